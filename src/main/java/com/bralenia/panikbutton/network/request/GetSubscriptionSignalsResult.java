/*
 * Pairs a Response status with a Signal list.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.Response;
import com.bralenia.panikbutton.network.response.Signal;

import java.util.ArrayList;

public class GetSubscriptionSignalsResult {

    public Response Response;

    /**
     * Starts empty, so readers get a list unless it is replaced with null.
     */
    public ArrayList<Signal> Signal = new ArrayList<Signal>();

}

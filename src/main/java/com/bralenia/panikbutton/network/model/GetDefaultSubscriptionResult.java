/*
 * Holds the default Subscription list alongside the response status.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class GetDefaultSubscriptionResult {
    public ArrayList<Subscription> Subscription;
    public Response Response;

    
}

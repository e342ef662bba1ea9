/*
 * Holds a user's Subscription list alongside the response status.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class GetUserSubscriptionsResult {
    public ArrayList<Subscription> Subscription;
    public Response Response;

    
}

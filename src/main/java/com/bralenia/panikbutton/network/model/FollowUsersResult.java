/*
 * Pairs the response status with a list of FollowUser entries held under Subscription.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class FollowUsersResult {
    public Response Response;
    public ArrayList<FollowUser> Subscription;
}

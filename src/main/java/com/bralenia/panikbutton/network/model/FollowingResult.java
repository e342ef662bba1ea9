/*
 * Pairs the response status with a list of FollowUser entries held under Data.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class FollowingResult {
    public Response Response;
    public ArrayList<FollowUser> Data;

    
}

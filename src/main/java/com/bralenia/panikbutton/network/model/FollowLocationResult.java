/*
 * Carries a list of follow locations, a single follow location and the response status.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class FollowLocationResult {
    public ArrayList<FollowLocation> FollowLocationList;
    public Response Response;
    public FollowLocation FollowLocation;
}

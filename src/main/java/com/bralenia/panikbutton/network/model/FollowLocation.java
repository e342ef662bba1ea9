/*
 * One location record for a user: date, location text, battery, error and alarm state.
 */
package com.bralenia.panikbutton.network.model;

public class FollowLocation {
    public int FollowLocationID;
    public int UserID;
    public String RecordDate;
    public String Location;
    public String Battery;
    public String Error;
    public Boolean IsAlarmActive;
}

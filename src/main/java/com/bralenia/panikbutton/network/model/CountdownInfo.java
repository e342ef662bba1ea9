/*
 * Describes one countdown for a user: its start state, location, battery, note, start time, time,
 * name and geocode, set through the public fields and read through the getters.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

public class CountdownInfo implements Serializable {
    public int UserID = 0;
    public Boolean IsStarted = null;
    public String Location = null;
    public int Battery = 0;
    public String Note = null;
    public String StartTime = null;
    public String Time = null;
    public String Name = null;
    public String Geocode = null;

    public String getGeoCode() {
        return this.Geocode;
    }

    public int getUserID() {
        return this.UserID;
    }

    /**
     * Returns the Boolean as it is, so the result is null until IsStarted is set.
     */
    public Boolean getStarted() {
        return this.IsStarted;
    }

    public String getLocation() {
        return this.Location;
    }

    public int getBattery() {
        return this.Battery;
    }

    public String getNote() {
        return this.Note;
    }

    public String getStartTime() {
        return this.StartTime;
    }

    public String getTime() {
        return this.Time;
    }

    public String getName() {
        return this.Name;
    }
}

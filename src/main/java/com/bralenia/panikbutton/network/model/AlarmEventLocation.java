/*
 * Carries one alarm location reading; only Location can be read from outside.
 */
package com.bralenia.panikbutton.network.model;

public class AlarmEventLocation {
    private String RecordDate;
    public String Location;
    private String Error;

    public AlarmEventLocation() {
    }
}

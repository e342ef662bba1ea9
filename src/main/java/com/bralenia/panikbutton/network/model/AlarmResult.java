/*
 * Groups an alarm response: an event list, a location list, a single event and the Result status.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class AlarmResult {
    public ArrayList<AlarmEvent> AlarmEventList;
    public ArrayList<AlarmEventLocation> AlarmEventLocation;
    public AlarmEvent AlarmEvent;
    public Result Response;
}

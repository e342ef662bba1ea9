/*
 * Holds one alarm event: its ID, location reference, error text, active flag, user name, start
 * date and battery level, with plain getters and setters and no checks.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

/**
 * Serializable, so an instance can be put whole into an Intent extra or a Bundle.
 */
public class AlarmEvent implements Serializable {
    private int AlarmEventId;
    private String AlarmLocationId;
    private String Error;
    /**
     * A Boolean rather than a boolean, so it is null until set; callers that unbox
     * getIsAlarmActive must allow for that.
     */
    private Boolean IsAlarmActive;
    private String UserName;
    /**
     * StartDate and BatteryLevel are kept as text and are never parsed here.
     */
    private String StartDate;
    private String BatteryLevel;

    public int getAlarmEventId() {
        return AlarmEventId;
    }

    public void setAlarmEventId(int alarmEventId) {
        this.AlarmEventId = alarmEventId;
    }

    public String getAlarmLocationId() {
        return AlarmLocationId;
    }

    public void setAlarmLocationId(String alarmLocationId) {
        this.AlarmLocationId = alarmLocationId;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        this.Error = error;
    }
    public Boolean getIsAlarmActive() {
        return IsAlarmActive;
    }
    public void setIsAlarmActive(Boolean alarmActive) {
        IsAlarmActive = alarmActive;
    }

    public String getUserName() {
        return UserName;
    }
    public void setUserName(String userName) {
        this.UserName = userName;
    }


    public String getStartDate() { return this.StartDate; }

    public void setStartDate(String startDate) { this.StartDate = startDate; }

    public String getBatteryLevel() { return this.BatteryLevel; }

    public void setBatteryLevel(String batteryLevel) { this.BatteryLevel = batteryLevel; }
}

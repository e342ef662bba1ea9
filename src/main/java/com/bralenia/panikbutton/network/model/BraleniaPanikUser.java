/*
 * Holds a user's profile, relatives list, SMS and family flags and a token string. One method
 * reads the shared LoginUser singleton instead of this object's own fields.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class BraleniaPanikUser {

    public boolean stateForCheckMembership = false;

    private boolean isSms = true;

    public boolean isFamily;

    public String Token = "";
    private boolean isBraleniaUser;
    private User userInfo;
    private ArrayList<Person> relatives;

    /**
     * Starts with an empty User and an empty relatives list, so both getters return objects, not
     * null, until a setter passes null.
     */
    public BraleniaPanikUser() {
        userInfo = new User();
        relatives = new ArrayList<>();
    }

    public ArrayList<Person> getRelatives() {
        return relatives;
    }

    public void setRelatives(ArrayList<Person> relatives) {
        this.relatives = relatives;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Answers from the LoginUser singleton's isExOrStd flag, negated, not from the field that
     * setIsBraleniaUser writes.
     */
    public boolean isBraleniaUser() {
        return !LoginUser.getInstance().isExOrStd;
    }

    public void setIsBraleniaUser(boolean isBraleniaUser) {
        this.isBraleniaUser = isBraleniaUser;
    }

    public boolean isSms() {
        return isSms;
    }

    /**
     * Updates isFamily and isSms together in one call.
     */
    public void setSms(boolean sms, boolean isFamily) {
        this.isFamily = isFamily;
        isSms = sms;
    }
}

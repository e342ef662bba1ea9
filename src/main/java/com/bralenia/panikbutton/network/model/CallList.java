/*
 * Describes one entry in a call list, a contact with its flags, ordered by RowOrder and identified
 * by whichever of its two user IDs is set.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallList implements Comparable, Serializable {
    public String Email;
    public String Name;
    public int ID;
    public Boolean IsDeleted;
    public int RowOrder;
    public String RecordDate;
    public int MemberCode;
    public String SendSMS;
    public String ApproveProcess;
    public int Index;
    public int MakeCall;
    public int AlarmCode;
    public String ExtUserName;
    public Boolean IsShared = false;
    public Boolean IsReSendSms = false;
    public List<String> flags = new ArrayList<>();
    private int ExtUserID;
    private int UserID;
    private String MobilePhone;

    public CallList() {
    }

    public void setExtUserID(int extUserID) {
        this.ExtUserID = extUserID;
    }

    public void setUserID(int userID) {
        this.UserID = userID;
    }

    /**
     * Strips one leading '0' when the number has more than one character, e.g. "05321234567"
     * becomes "5321234567". The field keeps the number as it was set.
     */
    public String getMobilePhone() {
        if (MobilePhone != null)
            if (MobilePhone.length() > 1)
                if (MobilePhone.charAt(0) == '0')
                    return MobilePhone.substring(1);
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.MobilePhone = mobilePhone;
    }

    /**
     * Prefers UserID; if that is not positive but ExtUserID is, it copies ExtUserID into UserID so
     * that later calls take the first branch. For UserID 0 and ExtUserID 42 it returns 42 and
     * UserID becomes 42; if neither ID is positive it returns -1.
     */
    public int getId() {
        if (this.UserID > 0)
            return this.UserID;
        else if (this.ExtUserID > 0) {
            this.UserID = this.ExtUserID;
            return this.ExtUserID;
        } else
            return -1;
    }

    @Override
    public int compareTo(Object o) {
        // Sorts in ascending RowOrder, so 3 against 5 gives -2. The raw Comparable casts its
        // argument, so comparing with anything other than a CallList throws ClassCastException.
        return this.RowOrder - ((CallList) o).RowOrder;
    }

}

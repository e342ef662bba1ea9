/*
 * Holds a list of family entries together with the response status.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class FamilyListModel {
    private ArrayList<CallList> ExtUserList;
    public Response Response;

    public FamilyListModel() {
    }

    /**
     * The list is stored in ExtUserList but is read and written under the CallList names.
     */
    public ArrayList<CallList> getCallList() {
        return ExtUserList;
    }

    public void setCallList(ArrayList<CallList> ExtUserList) {
        this.ExtUserList = ExtUserList;
    }
}

package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class ResultGetAlarmCallListResponse {
   public Response Response;
    /**
     * Null until set. The getter hands out the stored list itself, or an empty list when none was
     * sent.
     */
    private ArrayList<CallList> CallList;


    public ArrayList<CallList> getCallList() {
        return CallList != null ? CallList : new ArrayList<>();
    }

    public void setCallList(ArrayList<CallList> callList) {
        CallList = callList;
    }
}

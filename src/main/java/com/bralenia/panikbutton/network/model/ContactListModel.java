/*
 * Pairs the list of added call-list entries with the response status.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class ContactListModel {
    public ArrayList<CallList> AddedCallList;
    public Response Response;
}

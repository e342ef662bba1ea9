/*
 * Exposes the contact list model as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.ContactListModel;

public class ContactListResponse {

    public ContactListModel Result;

}

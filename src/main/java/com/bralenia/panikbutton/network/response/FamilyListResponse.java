/*
 * Exposes the family list model as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.FamilyListModel;

public class FamilyListResponse {
    public FamilyListModel Result;
}

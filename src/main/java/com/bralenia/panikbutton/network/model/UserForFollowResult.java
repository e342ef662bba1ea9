/*
 * Pairs a Response status with a Data list of UsersForFollow entries, null until assigned.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class UserForFollowResult {
    public Response Response;

    public ArrayList<UsersForFollow> Data;


}

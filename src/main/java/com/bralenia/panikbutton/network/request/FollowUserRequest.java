/*
 * Carries a user ID, a list of FollowUser entries, a Time string and the token copied from
 * LoginUser; the list is null until assigned.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;

import java.util.ArrayList;

public class FollowUserRequest {

    public int UserID;
    public ArrayList<FollowUser> JsonFollowData;
    public String token = LoginUser.getInstance().token;
    public String Time;


}

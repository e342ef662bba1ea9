/*
 * Bundles a Response status, a Subscription list, a User and a token string; every field starts
 * null.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class ResultGetUserResponse {

    public  Response Response;
    public ArrayList<Subscription> Subscription;
    public User User;
    public String Token;


}

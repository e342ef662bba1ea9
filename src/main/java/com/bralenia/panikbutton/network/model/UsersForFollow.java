/*
 * Holds one followable user with ID, name, phone and three nullable Boolean list flags.
 */
package com.bralenia.panikbutton.network.model;

public class UsersForFollow {

    public int ID;

    public String Name;
    public String MobilePhone;
    public Boolean IsFollow;
    public Boolean IsFamilyList;
    public Boolean IsCallList;

}

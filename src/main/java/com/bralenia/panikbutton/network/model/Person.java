/*
 * Holds a contact's name, mobile phone and email as public fields with no behavior.
 */
package com.bralenia.panikbutton.network.model;

public class Person {

    public  String Name;
    public  String MobilePhone;
    public  String Email;

}

/*
 * Contact entry fields: email, mobile phone, name, and an SMS flag held as a string.
 */
package com.bralenia.panikbutton.network.response;

public class JsonCallData {

    public String Email;
    public String MobilePhone;
    public String Name;
    public String SendSMS;

}

/*
 * Holds a phone number and a code for a request; getjson returns the text "req " followed by
 * MobilePhone, and Code is not part of that text.
 */
package com.bralenia.panikbutton.network.request;

public class PhoneAndCodeRequest {

    public String Code;
    public String MobilePhone;

    public String getjson() {
        return "req " + MobilePhone;
    }
}

/*
 * Carries only a phone number; getjson yields "req " followed by it, or "req null" if unset.
 */
package com.bralenia.panikbutton.network.request;

public class JustMobileRequest {

    public String MobilePhone;

    public String getjson(){
        return  "req " + MobilePhone;
    }
}

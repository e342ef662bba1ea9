/*
 * Holds status, code and text strings, the same three as Response.
 */
package com.bralenia.panikbutton.network.model;

public class SetDefaultSubscriptionResult {

    public String Status;
    public String ResponseCode;
    public String ResponseText;

}

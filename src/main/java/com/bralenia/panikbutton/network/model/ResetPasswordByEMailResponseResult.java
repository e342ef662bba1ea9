/*
 * Holds status, code and text strings, the same three that Response and Result carry.
 */
package com.bralenia.panikbutton.network.model;

public class ResetPasswordByEMailResponseResult {

    public String Status;
    public String ResponseCode;
    public String ResponseText;

}

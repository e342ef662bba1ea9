/*
 * Holds a status, code and text as strings; other models embed it as their Response field.
 */
package com.bralenia.panikbutton.network.model;

public class Response {
    public String Status;
    public String ResponseCode;
    public String ResponseText;
}

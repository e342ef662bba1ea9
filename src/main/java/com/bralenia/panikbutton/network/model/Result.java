/*
 * Holds the same status, code and text strings as Response; UserIdModel2 embeds it under its
 * Response field.
 */
package com.bralenia.panikbutton.network.model;

public class Result {
    public String Status;
    public String ResponseCode;
    public String ResponseText;
}

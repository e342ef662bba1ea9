/*
 * Holds status, code and text, plus a Display flag that starts false rather than null.
 */
package com.bralenia.panikbutton.network.model;

public class PromotionResult {
    public String Status;
    public String ResponseCode;
    public String ResponseText;
    public Boolean Display =false;
}

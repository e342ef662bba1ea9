/*
 * Carries a text ID, an IP, an external type, a stage ID and an external ID.
 */
package com.bralenia.panikbutton.network.model;

public class KVKKInnerRequest {
    public String TEXT_ID;
    public String IP;
    public String EXTERNAL_TYPE;
    public int STAGE_ID;
    public int EXTERNAL_ID;
}

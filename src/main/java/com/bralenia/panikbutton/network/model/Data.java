/*
 * Holds one text record with its dates, display flags, link, type and version fields, each kept as
 * a String.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

public class Data implements Serializable {

    /**
     * A fixed serialVersionUID keeps saved or passed instances readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;
    public String ID;
    public String NAME_DECODED;
    public String START_DATE;
    public String IS_LAST_TEXT;
    public String POSTPONE_BTN;
    public String IS_SHOW_SHORT_TEXT;
    public String SHORT_TEXT_DECODED;
    public String FULL_TEXT_DECODED;
    public String TEXT_LINK;
    public String APPLICATION_TYPE;
    public String TEXT_TYPE;
    public String IS_REQUIRED_VERSION;
    public String REQUIRED_NUMBER;
    public String VERSION;
}

/*
 * Holds a status, a numeric code, text and a Data payload.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

public class ResultKVKK implements Serializable {

    /**
     * Fixed so the serialized form stays readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    public  String Status;
    public  int Code;
    public  String Text;
    public  Data Data;
}

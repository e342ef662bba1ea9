/*
 * Carries only an Id field, which starts as an empty string.
 */
package com.bralenia.panikbutton.network.request;

public class EmptyRequest {
    public String Id = "";
}

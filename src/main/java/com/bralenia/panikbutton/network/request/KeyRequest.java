/*
 * Carries a single Key string, null until assigned.
 */
package com.bralenia.panikbutton.network.request;

public class KeyRequest {
    public String Key;
}

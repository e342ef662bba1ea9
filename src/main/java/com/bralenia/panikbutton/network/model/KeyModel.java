/*
 * Exposes NameValue as an int.
 */
package com.bralenia.panikbutton.network.model;

public class KeyModel {
    public Response Response;
    public String NameValue;
    private int KeyValue;

    public KeyModel() {
    }

    /**
     * Parses NameValue on every call and overwrites any value from setKeyValue: "45" gives 45,
     * while null or "abc" gives 120.
     */
    public int getKeyValue() {
        try {
            this.KeyValue = Integer.parseInt(NameValue);
        } catch (Exception e) {
            this.KeyValue = 120;
        }
        return KeyValue;
    }

    public void setKeyValue(int keyValue) {
        this.KeyValue = keyValue;
    }
}

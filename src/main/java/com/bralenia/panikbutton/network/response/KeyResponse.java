/*
 * Exposes a KeyModel as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.KeyModel;

public class KeyResponse {

    public KeyModel Result;
}

/*
 * Exposes a Response model as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.Response;

public class ExtSetAlarmCallListReponse {

    public Response Result;
}

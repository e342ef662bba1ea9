/*
 * Wraps one KVKKInnerRequest in a field named request, null until assigned.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.KVKKInnerRequest;

public class KVKKRequest {

    public KVKKInnerRequest request;
}

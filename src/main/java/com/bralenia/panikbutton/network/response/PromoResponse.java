/*
 * Exposes a PromoModel as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.PromoModel;

public class PromoResponse {

    public PromoModel Result;
}

/*
 * Pairs a Response status with a PromoCodes payload; both are null until assigned.
 */
package com.bralenia.panikbutton.network.model;

public class PromoModel {

    public Response Response;
    public PromoCodes PromoCodes;
}

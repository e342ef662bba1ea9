/*
 * Reports whether an SMS should be sent, the family-package flag, and message titles and details
 * in English and Turkish. The two flag getters accept a null Result, while the four text getters
 * need it set.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.SMSResponse;

public class SendSMSResponse {

    public SMSResponse Result;

    /**
     * Returns true when Result or IsSendSms is null; otherwise it unboxes IsSendSms.
     */
    public boolean getStatus() {

        if (Result != null && Result.IsSendSms != null) {
            return Result.IsSendSms;
        } else {
            return true;
        }
    }

    /**
     * Requires a non-null Result; a null title comes back as "".
     */
    public String getENTitle() {

        if (Result.MessageTitleEN != null) {
            return Result.MessageTitleEN;
        } else {
            return "";
        }
    }

    /**
     * Requires a non-null Result; a null title comes back as "".
     */
    public String getTRTitle() {

        if (Result.MessageTitleTR != null) {
            return Result.MessageTitleTR;
        } else {
            return "";
        }
    }

    /**
     * Requires a non-null Result; a null detail comes back as "".
     */
    public String getTRDetail() {

        if (Result.MessageTR != null) {
            return Result.MessageTR;
        } else {
            return "";
        }

    }

    /**
     * Requires a non-null Result; a null detail comes back as "".
     */
    public String getENDetail() {

        if (Result.MessageEN != null) {
            return Result.MessageEN;
        } else {
            return "";
        }

    }

    /**
     * Returns false when Result or IsFamilyPackage is missing, and the unboxed flag otherwise.
     */
    public boolean isFamily() {


        if (Result != null && Result.IsFamilyPackage != null) {
            return Result.IsFamilyPackage;
        } else {
            return false;
        }
    }

}

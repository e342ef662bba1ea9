package com.bralenia.panikbutton.network.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Two contacts match on name and mobileNumber together.
 */
public class ContactModel implements Comparable<ContactModel> {

    public String id;
    public String name;
    public String mobileNumber;
    public Boolean isSend = false;
    public Uri photoURI;
    public Bitmap photo;

    @Override
    public int compareTo(ContactModel contactModel) {
        // Returns 0 on a match and 1 otherwise; it gives no ordering.
        if (this.name.equals(contactModel.name) && this.mobileNumber.equals(contactModel.mobileNumber))
            return 0;
        return 1;
    }

    @Override
    public boolean equals(Object object) {
        // The argument must be a ContactModel, and both names and numbers must be non-null.
        return name.equals(((ContactModel) object).name) && mobileNumber.equals(((ContactModel) object).mobileNumber);
    }

}

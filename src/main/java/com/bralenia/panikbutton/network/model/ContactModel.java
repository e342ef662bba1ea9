/*
 * Holds one phone contact with a name, a number, a photo and a send flag, ordered and compared by
 * name and number.
 */
package com.bralenia.panikbutton.network.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class ContactModel implements Comparable<ContactModel> {

    public String id;
    public String name;
    public String mobileNumber;
    public Boolean isSend = false;
    public Uri photoURI;
    public Bitmap photo;

    @Override
    public int compareTo(ContactModel contactModel) {
        // Orders by name, then by number; 0 exactly on a match.
        int byName = this.name.compareTo(contactModel.name);
        if (byName != 0)
            return byName;
        return this.mobileNumber.compareTo(contactModel.mobileNumber);
    }

    /**
     * Uses the same two fields as compareTo, so equal contacts compare as 0; isSend, id and the
     * photo are ignored.
     */
    @Override
    public boolean equals(Object object) {
        return name.equals(((ContactModel) object).name) && mobileNumber.equals(((ContactModel) object).mobileNumber);
    }

}

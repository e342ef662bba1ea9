// Stand-in for the Insider SDK's user identifiers (com.useinsider.insider), which no registry serves.
package com.useinsider.insider;

public class InsiderIdentifiers {

    public void addEmail(String email) {
    }

    public void addPhoneNumber(String phoneNumber) {
    }
}

// Stand-in for the Insider SDK's current user (com.useinsider.insider), which no registry serves:
// it accepts the attributes and the login the app sets, and sends nothing.
package com.useinsider.insider;

public class InsiderUser {

    public void setEmailOptin(boolean emailOptin) {
    }

    public void setCustomAttributeWithString(String key, String value) {
    }

    public InsiderUser setName(String name) {
        return this;
    }

    public void login(InsiderIdentifiers identifiers) {
    }
}

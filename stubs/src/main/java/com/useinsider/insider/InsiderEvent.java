// Stand-in for the Insider SDK's event (com.useinsider.insider), which no registry serves: build() sends nothing.
package com.useinsider.insider;

public class InsiderEvent {

    public void build() {
    }
}

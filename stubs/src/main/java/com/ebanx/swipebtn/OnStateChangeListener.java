// Stand-in for the ebanx swipe-button library's listener, which no registry serves.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {

    void onStateChange(boolean active);
}

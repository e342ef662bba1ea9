package com.bralenia.panikbutton.common;

import android.content.Context;
import android.util.AttributeSet;

import com.ebanx.swipebtn.SwipeButton;

/**
 * Swipe-to-confirm button whose collapseButton can be called from the screens, e.g. to bring the
 * countdown swipe back after its popup.
 */
public class CustomSwipeButton extends SwipeButton {

    public CustomSwipeButton(Context context) {
        super(context);
    }

    public CustomSwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void collapseButton() {
        super.collapseButton();
    }
}

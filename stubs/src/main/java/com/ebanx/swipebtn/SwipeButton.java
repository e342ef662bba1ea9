// Stand-in for the ebanx swipe-button library, which no registry serves: a track with a handle
// that the user drags from the start; released past 85% of the width it stays at the end, the
// button is active and the listener hears onStateChange(true); released earlier it slides back.
// An active button's handle can be dragged back: released past 85% of the way to the start it
// stays there, the button is inactive and the listener hears onStateChange(false).
// collapseButton() returns an active button to the start and the listener hears
// onStateChange(false).
package com.ebanx.swipebtn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class SwipeButton extends RelativeLayout {
    private static final float ACTIVATE_AT = 0.85f;

    private final View handle;
    private boolean active;
    private OnStateChangeListener onStateChangeListener;
    private float downX;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_VERTICAL);
        addView(handle, params);
        if (getBackground() == null) setBackgroundColor(Color.LTGRAY);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public boolean isActive() {
        return active;
    }

    protected void collapseButton() {
        handle.setTranslationX(0);
        if (active) {
            active = false;
            if (onStateChangeListener != null) onStateChangeListener.onStateChange(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int end = getWidth() - handle.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                handle.setTranslationX(Math.max(0, Math.min(end, (active ? end : 0) + event.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
                if (active) {
                    if (downX - event.getX() > ACTIVATE_AT * getWidth()) {
                        collapseButton();
                    } else {
                        handle.setTranslationX(end);
                    }
                } else if (event.getX() - downX > ACTIVATE_AT * getWidth()) {
                    handle.setTranslationX(end);
                    active = true;
                    if (onStateChangeListener != null) onStateChangeListener.onStateChange(true);
                } else {
                    handle.setTranslationX(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                handle.setTranslationX(active ? end : 0);
                return true;
        }
        return super.onTouchEvent(event);
    }
}

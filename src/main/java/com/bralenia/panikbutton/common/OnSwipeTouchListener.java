/*
 * Turns touches on a view into four swipe callbacks. onTouch passes each event to a
 * GestureDetector whose inner listener classifies every fling by its dominant axis. It then calls
 * one of the empty onSwipe methods, which subclasses override.
 */
package com.bralenia.panikbutton.common;

import static java.lang.Math.abs;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * Swipe listening implementation for Android
 */
public class OnSwipeTouchListener implements OnTouchListener {

  private final GestureDetector gestureDetector;

  public OnSwipeTouchListener(Context context) {
    gestureDetector = new GestureDetector(context, new GestureListener());
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    return gestureDetector.onTouchEvent(event);
  }

  public void onSwipeLeft() {
  }

  public void onSwipeRight() {
  }

  public void onSwipeTop() {
  }

  public void onSwipeBottom() {
  }

  private final class GestureListener extends SimpleOnGestureListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    @Override
    public boolean onDown(MotionEvent e) {
      // Claiming the down event lets the detector keep tracking the gesture so it can report the
      // fling.
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean result = false;
      try {
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // Example: diffX -150, diffY 40 and velocityX -800 make a horizontal fling that passes
        // both thresholds of 100 and calls onSwipeLeft. Equal distances go to the vertical test.
        if (abs(diffX) > abs(diffY)) {
          if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
            if (diffX > 0) {
              onSwipeRight();
            } else {
              onSwipeLeft();
            }
            result = true;
          }
        } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
          if (diffY > 0) {
            onSwipeBottom();
          } else {
            onSwipeTop();
          }
          result = true;
        }

      } catch (Exception exception) {
        exception.printStackTrace();
      }
      return result;
    }
  }
}

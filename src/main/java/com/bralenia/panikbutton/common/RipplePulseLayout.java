package com.bralenia.panikbutton.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * Draws rings that grow from its first child's edge to its own edge and fade out while the
 * animation runs. The ring colour is android:color in the layout, white when absent.
 */
public class RipplePulseLayout extends RelativeLayout {
    private static final int RINGS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int ringAlpha;
    private ValueAnimator animator;
    private float phase;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.color});
        paint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        ringAlpha = paint.getAlpha();
    }

    public void startRippleAnimation() {
        // A running animation is kept, so repeated starts don't stack.
        if (animator != null)
            return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float outer = Math.min(cx, cy);
            float inner = getChildCount() > 0 ? Math.min(getChildAt(0).getWidth(), getChildAt(0).getHeight()) / 2f : 0;
            // The rings are evenly spaced in time, each a third of a cycle behind the one before.
            for (int i = 0; i < RINGS; i++) {
                float f = (phase + (float) i / RINGS) % 1f;
                paint.setAlpha((int) (ringAlpha * (1 - f)));
                canvas.drawCircle(cx, cy, inner + (outer - inner) * f, paint);
            }
        }
        super.dispatchDraw(canvas);
    }
}

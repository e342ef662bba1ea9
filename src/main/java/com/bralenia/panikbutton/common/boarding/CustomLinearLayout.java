/*
 * A RelativeLayout that scales its own drawing about its center by a factor set through
 * setScaleBoth. Setting the factor triggers a redraw, and onDraw applies the scale to the canvas
 * before the default drawing.
 */
package com.bralenia.panikbutton.common.boarding;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomLinearLayout extends RelativeLayout {
    /**
     * 1 draws at normal size; 0.8 draws at 80% of the size.
     */
    private float mScale = 1;

    public CustomLinearLayout(Context context) {
        super(context);
        // A view group skips onDraw unless told it draws, and the scale is applied there.
        setWillNotDraw(false);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setScaleBoth(float scale) {
        this.mScale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The pivot uses integer division, so a width of 401 pivots at 200.
        canvas.scale(mScale, mScale, width / 2, height / 2);
        super.onDraw(canvas);
    }
}

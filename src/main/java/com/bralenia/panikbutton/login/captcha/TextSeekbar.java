/*
 * Seek bar that draws a single line of text centred over the bar after the normal seek bar
 * drawing. The three-argument constructor prepares an anti-aliased grey paint with centred
 * alignment and a 14 dp size, and onDraw uses that paint.
 */
package com.bralenia.panikbutton.login.captcha;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.Utils;

class TextSeekbar extends AppCompatSeekBar {

    private Paint textPaint;

    public TextSeekbar(Context context) {
        super(context);
    }

    public TextSeekbar(Context context, AttributeSet attrs) {
        // Inflation from XML applies the theme's seek bar style as the default style.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public TextSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 dp is converted to pixels so the text keeps the same physical size at any screen
        // density.
        textPaint.setTextSize(Utils.dp2px(context, 14));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#545454"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String sliderText = " ";
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Baseline that centers the text vertically
        int baseLineY = (int) (getHeight() / 2 - top / 2 - bottom / 2);
        int centerX = getWidth() / 2;

        // With centre alignment, centerX is the horizontal midpoint of the string rather than its
        // left edge.
        canvas.drawText(sliderText, centerX, baseLineY, textPaint);
    }


}

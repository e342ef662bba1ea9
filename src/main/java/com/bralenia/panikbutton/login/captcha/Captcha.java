package com.bralenia.panikbutton.login.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralenia.panikbutton.R;

import java.util.Random;

/**
 * Slider captcha: a piece cut from the picture must be slid into its hole. The slider's progress
 * (0..max) moves the piece across the picture; a release within TOLERANCE of the hole's progress
 * is a fit. Each miss places the hole anew; the MAX_FAILED-th miss ends the captcha. The text the
 * listener returns is shown under the slider.
 */
public class Captcha extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failCount);

        String onMaxFailed();
    }

    static final int MAX_FAILED = 3;
    static final int TOLERANCE = 3;

    private final ImageView pictureIV, pieceIV;
    private final View holeV;
    private final SeekBar seekbar;
    private final TextView infoTV;
    private final Random random = new Random();
    private CaptchaListener captchaListener;
    /** Progress at which the piece sits in its hole. */
    int target;
    private float holeTop;
    private int failCount = 0;
    private long startTime;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.captcha_view, this, true);
        pictureIV = findViewById(R.id.captchaIV);
        pieceIV = findViewById(R.id.pieceIV);
        holeV = findViewById(R.id.holeV);
        seekbar = findViewById(R.id.captchaSB);
        infoTV = findViewById(R.id.captchaInfoTV);
        seekbar.setOnSeekBarChangeListener(this);
        reset();
    }

    public void setBitmap(int drawableRes) {
        pictureIV.setImageResource(drawableRes);
        reset();
    }

    public void setCaptchaListener(CaptchaListener listener) {
        captchaListener = listener;
    }

    /** A new hole between 30% and 90% of the way, so the piece never starts in it. */
    private void reset() {
        int max = seekbar.getMax();
        target = max * 3 / 10 + random.nextInt(max * 6 / 10);
        holeTop = random.nextFloat();
        seekbar.setProgress(0);
        cutPiece();
    }

    /** Places the hole and copies the picture under it into the piece; needs the laid-out sizes. */
    private void cutPiece() {
        int width = pictureIV.getWidth();
        int height = pictureIV.getHeight();
        int size = pieceIV.getLayoutParams().width;
        if (width <= size || height <= size)
            return;
        int x = target * (width - size) / seekbar.getMax();
        int y = (int) (holeTop * (height - size));
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pictureIV.draw(new Canvas(shot));
        pieceIV.setImageBitmap(Bitmap.createBitmap(shot, x, y, size, size));
        holeV.setTranslationX(x);
        holeV.setTranslationY(y);
        pieceIV.setTranslationY(y);
        onProgressChanged(seekbar, seekbar.getProgress(), false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed)
            cutPiece();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int width = pictureIV.getWidth() - pieceIV.getLayoutParams().width;
        pieceIV.setTranslationX(width > 0 ? progress * width / seekBar.getMax() : 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (Math.abs(seekBar.getProgress() - target) <= TOLERANCE) {
            seekBar.setEnabled(false);
            infoTV.setText(captchaListener.onAccess(System.currentTimeMillis() - startTime));
        } else if (++failCount >= MAX_FAILED) {
            seekBar.setEnabled(false);
            infoTV.setText(captchaListener.onMaxFailed());
        } else {
            infoTV.setText(captchaListener.onFailed(failCount));
            reset();
        }
    }
}

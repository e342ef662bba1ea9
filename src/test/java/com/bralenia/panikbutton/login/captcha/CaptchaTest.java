/*
 * Shows SliderCaptchaView on a bare Activity and drives its SeekBar with synthetic touches, as a
 * finger would. The listener records every callback in heard and returns the text the view then
 * shows. The test checks that a miss resets the slider and that misses are counted. A fit calls
 * onAccess and a third miss calls onMaxFailed, and either one disables the slider.
 */
package com.bralenia.panikbutton.login.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CaptchaTest extends JobTestBase {
    /**
     * Holds the callbacks in the order they came, and is compared whole against an expected list.
     */
    private final List<String> heard = new ArrayList<>();

    private Captcha show() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SliderCaptchaView dialog = new SliderCaptchaView(a);
        dialog.setCaptchaListener(new Captcha.CaptchaListener() {
            public String onAccess(long time) { heard.add("access"); return "Doğrulandı"; }
            public String onFailed(int count) { heard.add("failed " + count); return "Tekrar deneyin"; }
            public String onMaxFailed() { heard.add("max"); return "Çok fazla deneme"; }
        });
        dialog.show();
        // The main looper is idled so the dialog's layout and posted work have run before its
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(R.id.captCha);
    }

    /** Drags the slider's thumb from its start to the given progress and lets go, as a finger would. */
    private static void drag(SeekBar sb, int progress) {
        // The thumb's range excludes the padding, so positions are measured from the left padding
        // across the inner width, at half the height.
        int left = sb.getPaddingLeft(), width = sb.getWidth() - left - sb.getPaddingRight(), y = sb.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // For example, with max 100, width 400 and left 20, progress 50 gives x = 20 + 400 * 50 /
        // 100 = 220.
        float x = left + (float) width * progress / sb.getMax();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aFitPassesMissesAreCountedAndTheThirdMissEndsIt() {
        Captcha c = show();
        SeekBar sb = c.findViewById(R.id.captchaSB);
        TextView info = c.findViewById(R.id.captchaInfoTV);
        // drag computes its positions from the width, so an unmeasured slider would put every
        // touch at the left edge.
        assertTrue("slider laid out", sb.getWidth() > 0);
        assertTrue("slider shows its track and thumb", sb.getProgressDrawable() != null && sb.getThumb() != null);

        int hole = c.target;
        // A sure miss lies far from the target: a target above 60 is missed at 10, any other at
        // 95. A target of 30, for example, gets 95.
        drag(sb, hole > 60 ? 10 : 95);
        assertEquals("Tekrar deneyin", info.getText().toString());
        // A miss sends the thumb back to 0, so the next drag again starts from the thumb.
        assertEquals(0, sb.getProgress());
        drag(sb, hole > 60 ? 10 : 95);
        // A fit after two misses still passes, so misses below the limit do not end the captcha.
        drag(sb, c.target);
        assertEquals(List.of("failed 1", "failed 2", "access"), heard);
        assertEquals("Doğrulandı", info.getText().toString());
        assertFalse(sb.isEnabled());

        heard.clear();
        // A new dialog starts its count again, so its failures are numbered from 1.
        c = show();
        sb = c.findViewById(R.id.captchaSB);
        for (int i = 0; i < 3; i++) drag(sb, c.target > 60 ? 10 : 95);
        assertEquals(List.of("failed 1", "failed 2", "max"), heard);
        assertFalse(sb.isEnabled());
    }
}

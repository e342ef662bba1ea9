/*
 * Shows a slider captcha inside a title-less dialog and lets callers observe its outcome. The
 * constructor inflates the layout, gives the embedded Captcha view a randomly chosen background
 * image and installs a relay listener. The relay forwards captcha events to whatever listener the
 * caller stored with setCaptchaListener. A close control inside the captcha dismisses the dialog.
 */
package com.bralenia.panikbutton.login.captcha;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bralenia.panikbutton.R;

import java.util.Random;

public class SliderCaptchaView extends Dialog {
    /**
     * Caller-supplied listener; it may be null, and it may be set after construction because the
     * relay reads it only when the captcha fires an event.
     */
    private Captcha.CaptchaListener captchaListener;
    private Captcha captcha;

    public SliderCaptchaView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_slider_captcha_view);
        captcha = findViewById(R.id.captCha);

        // Pick one of the captcha background images at random
        Random random = new Random();
        // nextInt(7) yields 0 to 6, so the index is 1 to 7 and always matches one of the switch
        // cases below.
        int imageIndex = random.nextInt(7) + 1;
        int imageRes=0;
        switch (imageIndex) {
            case 1:
                imageRes = R.drawable.c1;
                break;
            case 2:
                imageRes = R.drawable.c2;
                break;
            case 3:
                imageRes = R.drawable.c8;
                break;
            case 4:
                imageRes = R.drawable.c4;
                break;
            case 5:
                imageRes = R.drawable.c5;
                break;
            case 6:
                imageRes = R.drawable.c6;
                break;
            case 7:
                imageRes = R.drawable.c7;
                break;

        }
        captcha.setBitmap(imageRes);

        // Each relay method returns null while no external listener is set; otherwise it passes
        // its argument through and returns that listener's string.
        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                return captchaListener != null ? captchaListener.onAccess(time) : null;
            }

            @Override
            public String onFailed(int count) {
                return captchaListener != null ? captchaListener.onFailed(count) : null;
            }

            @Override
            public String onMaxFailed() {
                return captchaListener != null ? captchaListener.onMaxFailed() : null;
            }
        });
        // The close control is looked up inside the captcha view's own hierarchy, not the
        // dialog's.
        captcha.findViewById(R.id.close2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        System.out.println("asdasd");
    }

    public void setCaptchaListener(Captcha.CaptchaListener listener) {
        captchaListener = listener;
    }

    public void dismissDialog() {
        dismiss();
    }
}

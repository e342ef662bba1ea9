/*
 * Runs the SMS code screen for an OIM login. It covers the countdown, the resend that opens once
 * the countdown ends, three wrong codes that raise the stored brute-force count, and an incoming
 * SMS broadcast that fills the six code fields. After the failures, submitting shows a slider
 * captcha before any code check is sent, and solving it completes the login.
 */
package com.bralenia.panikbutton.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.SmsReceiverTest;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.login.AccountJobTestBase;
import com.bralenia.panikbutton.login.captcha.SliderCaptchaView;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

public class SmsCodeJobTest extends AccountJobTestBase {

    @Test
    public void theCodeScreenCountsDownResendsRefusesWrongCodesAndTakesTheIncomingSms() {
        Backend.User u = oimUser();
        SMSDialogActivity sms = start(new Intent(app(), SMSDialogActivity.class).putExtra("phone", u.phone).putExtra("refNum", "OIMLOGIN")
                .putExtra("controlNum", "OIMLOGIN").putExtra("userId", 0).putExtra("smsType", BaseActivity.SMSTYPE.OIMLOGIN));
        // The countdown starts between two and three minutes, shown as "02:ss" or "03:ss".
        assertTrue(text(sms, R.id.countDownTV).matches("0[23]:[0-5][0-9]"));
        assertFalse(sms.findViewById(R.id.sendAgainTV).isEnabled());
        // Idling the main looper for three minutes runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("", text(sms, R.id.countDownTV));
        String before = backend.code(u.phone);
        click(sms, R.id.sendAgainTV);
        patiently("new code", () -> !sms.findViewById(R.id.sendAgainTV).isEnabled());
        String code = backend.code(u.phone);
        // Resending replaces the backend's code for the phone.
        assertNotEquals(before, code);

        for (int i = 0; i < 3; i++) {
            // The entered code always differs from the real one, whatever its digits are.
            enterCode(sms, code.equals("000000") ? "111111" : "000000");
            click(sms, R.id.goBtn);
            assertEquals("Doğrulama kodu hatalı veya süresi dolmuş", info());
        }
        assertEquals(3, BraleniaHelper.getSmsBruteForceValue(app()));

        Bundle sent = new Bundle();
        sent.putSerializable("pdus", new Object[]{SmsReceiverTest.pdu("Panik Butonu dogrulama kodunuz: " + code)});
        sent.putString("format", "3gpp");
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(sent));
        // The SMS text ends with the code, so the sixth field receives its last digit and the
        // first field its first digit.
        waitFor("code filled in", () -> text(sms, R.id.code6ET).equals(code.substring(5)));
        assertEquals(code.substring(0, 1), text(sms, R.id.code1ET));
        int checks = calls("checkOimUserVerificationCode");
        click(sms, R.id.goBtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SliderCaptchaView);
        // No check call has been made yet; the captcha comes first.
        assertEquals(checks, calls("checkOimUserVerificationCode"));
        solveCaptcha();
        toMain();
        assertEquals(u.id, LoginUser.getInstance().userID);
    }
}

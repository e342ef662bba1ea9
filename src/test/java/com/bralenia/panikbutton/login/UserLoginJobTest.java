/*
 * Drives UserLoginActivity against the test backend through two logins. A subscriber logs in by
 * phone with the SMS code the backend issued. An e-mail login is refused three times, then gated
 * by the slider captcha. After each login it checks what BraleniaHelper stored.
 */
package com.bralenia.panikbutton.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.SMSDialogActivity;
import com.bralenia.panikbutton.login.captcha.SliderCaptchaView;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class UserLoginJobTest extends AccountJobTestBase {

    @Test
    public void aSubscriberLogsInByPhoneWithTheCodeSentToIt() {
        Backend.User u = oimUser();
        UserLoginActivity a = loginScreen();
        type(a, R.id.phoneNumberET, "12345");
        click(a, R.id.loginBtn);
        // "12345" fails the phone check on the screen: the error text is shown and its error row
        // becomes visible.
        assertTrue(text(a, R.id.errorDescTV).contains(a.getString(R.string.text_wrongphone)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.phoneNumberErrorRL).getVisibility());
        type(a, R.id.phoneNumberET, newPhone());
        click(a, R.id.loginBtn);
        // A well-formed but unknown phone reaches the server, whose refusal is shown.
        assertEquals("Bu numaraya kayıtlı kullanıcı bulunamadı", info());

        type(a, R.id.phoneNumberET, u.phone);
        click(a, R.id.loginBtn);
        Intent code = next(SMSDialogActivity.class);
        assertEquals(BaseActivity.SMSTYPE.OIMLOGIN, code.getSerializableExtra("smsType"));
        // The recorded intent is only stored, not run, so the SMS dialog is started from it by
        // hand.
        SMSDialogActivity sms = start(code);
        // The code is the one the backend issued for this phone.
        enterCode(sms, backend.code(u.phone));
        click(sms, R.id.goBtn);
        toMain();
        assertEquals(u.id, LoginUser.getInstance().userID);
        assertEquals(u.id, (int) BraleniaHelper.getOimUserId(app()));
        assertEquals(LoginUser.getInstance().token, BraleniaHelper.getOimLoginToken(app()));
    }

    @Test
    public void eMailLoginRefusesAWrongPasswordShowsTheCaptchaAfterThreeAndLogsIn() {
        Backend.User u = oimUser();
        knownPassword(u);
        UserLoginActivity a = loginScreen();
        click(a, R.id.emailLoginLL);
        type(a, R.id.usernameET, u.email);
        type(a, R.id.passwordET, "Yanlis123");
        // Each of the three wrong passwords gets the same refusal.
        for (int i = 0; i < 3; i++) {
            click(a, R.id.loginBtn);
            assertEquals("E-posta adresi veya şifre hatalı", info());
        }
        // The userLogin count is taken before the right password is sent. An unchanged count once
        // the captcha shows proves the captcha comes before any request.
        int logins = calls("userLogin");
        type(a, R.id.passwordET, PASSWORD);
        click(a, R.id.loginBtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SliderCaptchaView);
        assertEquals(logins, calls("userLogin"));
        solveCaptcha();
        toMain();
        assertEquals(u.id, LoginUser.getInstance().userID);
        // After login the e-mail and password are stored on the device.
        assertEquals(u.email, BraleniaHelper.retrieveUsername(app()));
        assertEquals(PASSWORD, BraleniaHelper.retrievePassword(app()));
    }
}

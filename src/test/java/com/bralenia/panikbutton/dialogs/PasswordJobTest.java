/*
 * Covers the two password flows of the e-mail login. A forgotten password is mailed anew by the
 * backend, and the app refuses more than three requests within sixty seconds. A login with a
 * mailed password forces a change, whose two entries must match and pass a length check. Requests
 * are counted through calls("forgotPasswordByEmail"), and the mailed text is read from the backend
 * log.
 */
package com.bralenia.panikbutton.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.login.AccountJobTestBase;
import com.bralenia.panikbutton.login.UserLoginActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

public class PasswordJobTest extends AccountJobTestBase {

    static ForgotPasswordDialogActivity forgotScreen(UserLoginActivity login) {
        click(login, R.id.forgotPasswordRL);
        return start(next(ForgotPasswordDialogActivity.class));
    }

    @Test
    public void forgotPasswordMailsANewOneAtMostThreeTimesAMinute() {
        Backend.User u = newExUser();
        UserLoginActivity login = loginScreen();
        int requests = calls("forgotPasswordByEmail");
        ForgotPasswordDialogActivity f = forgotScreen(login);
        type(f, R.id.emailET, "deniz@");
        click(f, R.id.goBtn);
        // "deniz@" fails the e-mail format check.
        assertTrue(text(f, R.id.errorDescTV).contains(f.getString(R.string.username_format_wrong)));
        type(f, R.id.emailET, "yok" + u.email);
        click(f, R.id.goBtn);
        assertEquals("Bu e-posta adresiyle kayıtlı kullanıcı bulunamadı", info());
        String mailed = null;
        for (int i = 0; i < 2; i++) {
            if (i > 0) f = forgotScreen(login);
            type(f, R.id.emailET, u.email);
            click(f, R.id.goBtn);
            next(ForgotPasswordSendDialogActivity.class);
            assertTrue(f.isFinishing());
            // The old value is read before the assignment, so each pass needs a password different
            // from the one before; the first pass compares against null.
            assertNotEquals(mailed, mailed = u.password);
            assertEquals(mailed, lastLogged("E-mail to " + u.email + ": password "));
        }
        f = forgotScreen(login);
        type(f, R.id.emailET, u.email);
        click(f, R.id.goBtn);
        // The unknown address and the two mails make three requests, so this fourth one is refused
        // and, as the count below shows, never reaches the backend.
        assertEquals("Çok fazla şifre yenilendi. Lütfen 60 saniye bekleyiniz", ShadowToast.getTextOfLatestToast());
        assertEquals(requests + 3, calls("forgotPasswordByEmail"));
        // Advancing the main looper's clock past sixty seconds lets a request through again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        f = forgotScreen(login);
        type(f, R.id.emailET, u.email);
        click(f, R.id.goBtn);
        next(ForgotPasswordSendDialogActivity.class);
        assertEquals(requests + 4, calls("forgotPasswordByEmail"));
    }

    @Test
    public void aMailedPasswordMustBeChangedAndTheNewOneMustMatchAndBeLongEnough() {
        Backend.User u = oimUser();
        String mailed = mailedPassword(u);
        UserLoginActivity login = loginScreen();
        click(login, R.id.emailLoginLL);
        type(login, R.id.usernameET, u.email);
        type(login, R.id.passwordET, mailed);
        click(login, R.id.loginBtn);
        ChangePasswordDialogActivity change = start(next(ChangePasswordDialogActivity.class));
        // While the change is pending, AppController holds the mailed password.
        assertEquals(mailed, AppController.getInstance().controlNumber);
        type(change, R.id.passET, "Yeni1234");
        type(change, R.id.passAgainET, "Yeni1235");
        click(change, R.id.goBtn);
        assertEquals(change.getString(R.string.pass_match), info());
        type(change, R.id.passET, "Ye123");
        type(change, R.id.passAgainET, "Ye123");
        click(change, R.id.goBtn);
        // A five-character password fails the length rule, and nothing is sent: the backend still
        // has the mailed password.
        assertEquals(change.getString(R.string.pass_new), info());
        assertEquals(mailed, u.password);

        type(change, R.id.passET, PASSWORD);
        type(change, R.id.passAgainET, PASSWORD);
        click(change, R.id.goBtn);
        toMain();
        assertEquals(PASSWORD, u.password);
        assertFalse(u.passwordChangeRequired);
        assertEquals(PASSWORD, BraleniaHelper.retrievePassword(app()));
        // After the change the device keeps the new password and uses the e-mail address as the
        // username.
        assertEquals(u.email, BraleniaHelper.retrieveUsername(app()));
    }
}

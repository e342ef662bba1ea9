/*
 * Opens InfoDialogActivity with MESSAGE, TITLE and TYPE extras and checks what its button does for
 * each type. ERROR only closes the dialog, and LOGOUT clears the stored session and returns to the
 * login screen. CHANGENUMBER goes to a code screen for the new number, and CANCELACCOUNT deletes
 * the account on the backend. The dialog helper builds the intent each case starts from.
 */
package com.bralenia.panikbutton.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.login.AccountJobTestBase;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class InfoDialogJobTest extends AccountJobTestBase {

    static Intent dialog(String message, BaseActivity.TYPE type) {
        // TYPE is passed as the enum value itself, which travels as a Serializable extra.
        return new Intent(app(), InfoDialogActivity.class).putExtra("MESSAGE", message).putExtra("TITLE", "Uyarı").putExtra("TYPE", type);
    }

    @Test
    public void aMessageShowsAndLogoutReturnsToTheLoginScreenWithTheSessionGone() {
        InfoDialogActivity message = start(dialog("Lütfen öncelikle kodu giriniz", BaseActivity.TYPE.ERROR));
        assertEquals("Lütfen öncelikle kodu giriniz", text(message, R.id.descTV));
        assertEquals("Uyarı", text(message, R.id.titleTV));
        click(message, R.id.goBtn);
        // The ERROR dialog's button only finishes it.
        assertTrue(message.isFinishing());

        Backend.User u = newExUser();
        String token = tokenOf(u);
        storeExternal(u, token);
        // Stored so the test can see that logout clears the password too.
        BraleniaHelper.storePassword(PASSWORD, app()); // as his e-mail login keeps it
        signIn(u, token);
        InfoDialogActivity logout = start(dialog("Çıkış yapmak istediğinize emin misiniz?", BaseActivity.TYPE.LOGOUT));
        assertEquals("Evet", text(logout, R.id.goBtn));
        click(logout, R.id.goBtn);
        Intent login = next(LoginMainActivity.class);
        assertEquals("TRUE", login.getStringExtra("logout"));
        assertNull(BraleniaHelper.retrieveUserInfo(app()));
        assertNull(BraleniaHelper.getLoginToken(app()));
        assertNull(BraleniaHelper.retrievePassword(app()));
        assertEquals(0, LoginUser.getInstance().userID);
        int lookups = calls("extGetUserInformation");
        LoginMainActivity main = start(login);
        patiently("login buttons", () -> main.findViewById(R.id.splashRL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.exLoginBtn).getVisibility());
        // With nothing stored, the login screen drops its splash and shows the login buttons
        // without asking the backend for user information.
        assertEquals(lookups, calls("extGetUserInformation"));
    }

    @Test
    public void aChangeOfNumberGoesThroughACodeSentToTheNewNumber() {
        Backend.User u = oimUser();
        signIn(u, tokenOf(u));
        String number = newPhone();
        // as the personal info screen asks for it
        click(start(dialog("Numaranız değişecek", BaseActivity.TYPE.CHANGENUMBER).putExtra("USERTYPE", true).putExtra("NEWNUMBER", number)), R.id.goBtn);
        Intent code = next(SMSDialogActivity.class);
        assertEquals(BaseActivity.SMSTYPE.OIMCHANGEPHONE, code.getSerializableExtra("smsType"));
        assertEquals(number, code.getStringExtra("phone"));
        SMSDialogActivity sms = start(code);
        // The code is read from the backend for the new number, so the change goes through only if
        // the code was sent there.
        enterCode(sms, backend.code(number));
        click(sms, R.id.goBtn);
        patiently("number changed", sms::isFinishing);
        assertEquals(number, u.phone);
        // The new number is saved both on the backend user and in the signed-in LoginUser.
        assertEquals(number, LoginUser.getInstance().user.getUserInfo().PhoneNumber);
        assertEquals("Telefon numaranız güncellendi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheAccountDeletesItOnTheServerAndLogsOut() {
        Backend.User u = newExUser();
        signIn(u, tokenOf(u));
        click(start(dialog("Üyeliğiniz silinecek", BaseActivity.TYPE.CANCELACCOUNT)), R.id.goBtn);
        assertEquals("TRUE", next(LoginMainActivity.class).getStringExtra("logout"));
        assertFalse(backend.users.containsKey(u.id));
        // The backend logs the deletion exactly once for this user id.
        assertEquals(1, logged("account " + u.id + " deleted"));
    }
}

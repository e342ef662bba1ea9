/*
 * Walks both registration paths end to end through the real screens and the test backend. An
 * external user is first refused on empty and malformed fields and on an e-mail already taken,
 * without any registration call. With valid data they go through the SMS code, a store purchase
 * and the membership offer, then skip contacts and health to reach MainActivity. A subscriber from
 * the data file activates with the SMS code, survives one backend outage on activation and
 * finishes by setting a new password.
 */
package com.bralenia.panikbutton.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.ChangePasswordDialogActivity;
import com.bralenia.panikbutton.dialogs.ContactsDialogActivity;
import com.bralenia.panikbutton.dialogs.HealthInfoDialogActivity;
import com.bralenia.panikbutton.dialogs.SMSDialogActivity;
import com.bralenia.panikbutton.login.register.ExternalRegisterActivity;
import com.bralenia.panikbutton.login.register.OIMRegisterActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

public class RegisterJobTest extends AccountJobTestBase {

    @Test
    public void aNewExternalUserGoesOnThroughCodeTermsContactsAndHealthToMain() throws Exception {
        LoginMainActivity main = start(LoginMainActivity.class);
        click(main, R.id.exRegisterBtn);
        ExternalRegisterActivity r = start(next(ExternalRegisterActivity.class));
        // The call count taken here shows that the rejected attempts below never reach the
        // backend.
        int registrations = calls("extRecordNewUserWithAddressesByJwt");
        click(r, R.id.loginRL);
        String errors = text(r, R.id.errorDescTV);
        // With every field empty the form lists all its errors at once, the missing consent and
        // the surname among them.
        assertTrue(errors, errors.contains(r.getString(R.string.kvkk_checkItFirst)) && errors.contains("Soyisim"));

        type(r, R.id.nameET, "Deniz");
        type(r, R.id.surnameET, "Kaya");
        type(r, R.id.phoneET, "0212");
        type(r, R.id.emailET, "deniz@");
        ((CheckBox) r.findViewById(R.id.usingCB)).setChecked(true);
        ((CheckBox) r.findViewById(R.id.kvkkCB)).setChecked(true);
        click(r, R.id.loginRL);
        errors = text(r, R.id.errorDescTV);
        assertTrue(errors, errors.contains(r.getString(R.string.text_EnterValidPhone)) && errors.contains(r.getString(R.string.username_format_wrong)));
        // Name, surname and both boxes are now filled, so only the phone and e-mail format errors
        // may remain.
        assertFalse(errors, errors.contains("İsim") || errors.contains(r.getString(R.string.kvkk_checkItFirst)));
        assertEquals(registrations, calls("extRecordNewUserWithAddressesByJwt"));

        String phone = newPhone();
        type(r, R.id.phoneET, phone);
        // The e-mail of a user just created makes the otherwise valid form collide with an
        // existing account.
        type(r, R.id.emailET, newExUser().email);
        click(r, R.id.loginRL);
        assertEquals(r.getString(R.string.existsuser_text), info());

        type(r, R.id.emailET, phone + "@example.com");
        click(r, R.id.loginRL);
        Intent code = next(SMSDialogActivity.class);
        assertEquals(BaseActivity.SMSTYPE.EXTERNALREGISTER, code.getSerializableExtra("smsType"));
        // The registration call has already created the user before the code screen, and its id is
        // held in LoginUser. The name and surname fields arrive joined by a space.
        Backend.User u = backend.users.get(LoginUser.getInstance().userID);
        assertEquals("Deniz Kaya", u.name);
        SMSDialogActivity sms = start(code);
        enterCode(sms, backend.code(phone));
        // the store already holds this user's monthly subscription: the app reports it
        BillingClient.testPurchases = new ArrayList<>(List.of(new Purchase("{\"productId\":\"com.panikbutonu.aylik\",\"purchaseToken\":\"t-" + u.id + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "")));
        // The purchase is placed just before the code is confirmed, so it is present when the app
        // next queries the store.
        click(sms, R.id.goBtn);
        HomeMembershipDialogActivity offer = start(next(HomeMembershipDialogActivity.class));
        // By the time the membership offer shows, both the KVKK consent and the store purchase
        // have been recorded for this user; the lock keeps the backend's lists steady while they
        // are searched.
        synchronized (backend) {
            assertTrue(backend.consents.stream().anyMatch(c -> c.get("EXTERNAL_ID").getAsInt() == u.id));
            assertTrue(backend.purchases.stream().anyMatch(p -> p.user == u.id));
        }
        // Closing the offer from its first row declines membership, which moves the flow on to
        // contacts.
        row(offer, R.id.dataLL, 0).findViewById(R.id.closeBtnHomeMembership).performClick();
        ContactsDialogActivity contacts = start(next(ContactsDialogActivity.class));
        click(contacts, R.id.skipLL);
        HealthInfoDialogActivity health = start(next(HealthInfoDialogActivity.class));
        click(health, R.id.skipLLHealthInfoBoard);
        next(MainActivity.class);
    }

    @Test
    public void aSubscriberActivatesWithTheCodeSentAndSetsANewPassword() {
        String phone = null;
        synchronized (backend) {
            // Only the first subscriber with no user yet is kept; activated ones are skipped so
            // the test can run against a backend that earlier tests have already used.
            for (JsonElement s : backend.data.getAsJsonArray("subscribers")) {
                String p = s.getAsJsonObject().get("GSMNumber").getAsString();
                if (phone == null && backend.users.values().stream().noneMatch(u -> p.equals(u.phone))) phone = p;
            }
        }
        assertTrue("a subscriber of the data file not yet activated", phone != null);
        click(loginScreen(), R.id.oimRegisterRL);
        OIMRegisterActivity r = start(next(OIMRegisterActivity.class));
        type(r, R.id.nameET, "Ali");
        type(r, R.id.surnameET, "Vural");
        type(r, R.id.emailET, "ali" + phone + "@example.com");
        type(r, R.id.phoneET, phone);
        click(r, R.id.loginRL);
        Intent code = next(SMSDialogActivity.class);
        assertEquals(BaseActivity.SMSTYPE.OIMREGISTER, code.getSerializableExtra("smsType"));
        SMSDialogActivity sms = start(code);
        enterCode(sms, backend.code(phone));
        // Marking setNewOIMMember as down makes the first confirm fail with a 500 shown in an info
        // dialog. Clearing it lets the same SMS screen retry without a new code.
        backend.down.add("setNewOIMMember");
        click(sms, R.id.goBtn);
        assertTrue(info().startsWith("500 "));
        backend.down.clear();
        click(sms, R.id.goBtn);

        ChangePasswordDialogActivity change = start(next(ChangePasswordDialogActivity.class));
        Backend.User u = backend.users.get(LoginUser.getInstance().userID);
        assertTrue(u.oim && u.passwordChangeRequired && phone.equals(u.phone));
        // Every subscription the data file lists for this phone must be attached to the activated
        // user, checked by count.
        assertEquals(backend.data.getAsJsonArray("subscribers").asList().stream()
                .filter(s -> s.getAsJsonObject().get("GSMNumber").getAsString().equals(u.phone)).findFirst().get()
                .getAsJsonObject().getAsJsonArray("Subscriptions").size(), u.subscriptions.size());
        type(change, R.id.passET, "YeniParola1");
        type(change, R.id.passAgainET, "YeniParola1");
        click(change, R.id.goBtn);
        toMain();
        // The password change reaches the backend and clears the forced-change flag. The stored
        // username is the e-mail, not the phone.
        assertEquals("YeniParola1", u.password);
        assertFalse(u.passwordChangeRequired);
        assertEquals(u.email, BraleniaHelper.retrieveUsername(app()));
    }
}

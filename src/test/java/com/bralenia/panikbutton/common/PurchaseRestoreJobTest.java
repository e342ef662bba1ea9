/*
 * Checks that reopening the app restores the purchases the billing library reports. Each purchase
 * is acknowledged, logged to the backend and sent as a plan with an expiry, after which the user's
 * membership state is read back. BillingClient.testPurchases is the store's answer: setting it and
 * calling StoredUser.reopen starts a new restore pass, and clearing it after each test makes the
 * store report nothing again. The helpers read the backend's lists under its monitor and return
 * new filtered lists.
 */
package com.bralenia.panikbutton.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.network.model.LoginUser;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

public class PurchaseRestoreJobTest extends JobTestBase {

    @After
    public void storeAnswersUnpaidAgain() {
        BillingClient.testPurchases = null;
    }

    private static List<String> logTitles(int user) {
        // The stream runs under the backend's monitor, the same lock the other helper takes, and
        // collects into a new list so callers poll a snapshot.
        synchronized (backend) {
            return backend.purchaseLogs.stream().filter(l -> l.get("UserID").getAsInt() == user)
                    .map(l -> l.get("Title").getAsString() + " " + l.get("Status").getAsString()).collect(Collectors.toList());
        }
    }

    private static List<Backend.Purchase> purchases(int user) {
        synchronized (backend) {
            return backend.purchases.stream().filter(p -> p.user == user).collect(Collectors.toList());
        }
    }

    @Test
    public void sendsNothingWithoutPurchasesAndRestoresWhatTheStoreReports() throws Exception {
        StoredUser u = StoredUser.register("5421112233");
        u.start();
        assertTrue(purchases(u.id).isEmpty());
        assertTrue(logTitles(u.id).isEmpty());
        assertTrue(LoginUser.getInstance().user.isSms());

        // the user reopens the app: the store now reports a monthly plan bought 40 days ago and never acknowledged
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.DAY_OF_MONTH, -40);
        Purchase p = new Purchase("{\"productId\":\"com.panikbutonu.aylik\",\"purchaseToken\":\"tok-1\",\"orderId\":\"GPA.1\",\"purchaseTime\":"
                + bought.getTimeInMillis() + "}", "sig");
        BillingClient.testPurchases = new ArrayList<>(List.of(p));
        u.reopen();
        waitFor("restored purchase", () -> !purchases(u.id).isEmpty());
        // Two entries are awaited because the SKU log and the plan log are written separately.
        waitFor("acknowledgement logs", () -> logTitles(u.id).size() >= 2);

        assertTrue(p.isAcknowledged());
        // checkAllAcknowledge logs the SKU; getAutoSubs logs the plan and sends its expiry
        assertTrue(logTitles(u.id).containsAll(List.of("com.panikbutonu.aylik OK", "1 Aylık OK")));
        Backend.Purchase recorded = purchases(u.id).get(0);
        assertEquals("1 Aylık", recorded.pkg);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar expiry = (Calendar) bought.clone();
        // Worked example: bought is 40 days ago, and the expected expiry is that purchase time
        // plus two calendar months, which falls after today. Formatting to whole seconds leaves
        // the milliseconds out of the comparison.
        expiry.add(Calendar.MONTH, 2);
        assertEquals(f.format(expiry.getTime()), f.format(recorded.expiry));
        waitFor("member state read back", () -> !LoginUser.getInstance().user.isSms());

        // a six-month family plan bought the same day is reported too: it takes precedence and runs six months
        Purchase family = new Purchase("{\"productId\":\"com.bralenia.aile.6aylik\",\"purchaseToken\":\"tok-2\",\"purchaseTime\":"
                + bought.getTimeInMillis() + "}", "sig");
        BillingClient.testPurchases.add(family);
        u.reopen();
        waitFor("family plan sent", () -> purchases(u.id).size() == 2 && purchases(u.id).get(1).family);
        assertTrue(family.isAcknowledged());
        assertTrue(logTitles(u.id).contains("com.bralenia.aile.6aylik OK"));
        assertEquals("6 Aylık", purchases(u.id).get(1).pkg);
        // expiry already holds bought plus two months, so adding four gives bought plus six
        // months: the six-month term counted from the same purchase time.
        expiry.add(Calendar.MONTH, 4);
        assertEquals(f.format(expiry.getTime()), f.format(purchases(u.id).get(1).expiry));
        waitFor("family member read back", () -> LoginUser.getInstance().isFamily);
    }
}

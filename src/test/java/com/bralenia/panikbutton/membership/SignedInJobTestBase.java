package com.bralenia.panikbutton.membership;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import backend.Backend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Support for the contacts, settings and membership job tests: an external user the backend knows,
 * logged in again by LoginMainActivity from what the app stores; membership bought through the
 * app's own purchase screen with the billing stand-in made to pay from here.
 */
public abstract class SignedInJobTestBase extends JobTestBase {
    protected int userId;
    protected String phone;

    @Before
    @After
    public void storeUnpaid() {
        BillingClient.testPurchases = null;
    }

    /** JobTestBase.waitFor with more patience, for a machine under load. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; ; i++)
            try { JobTestBase.waitFor(what, condition); return; } catch (AssertionError e) { if (i == 3) throw e; }
    }

    /** Registers a user through the app's service, stores him as the app does, and has LoginMainActivity log him in. */
    protected void signIn(String name) {
        waitForStartUp();
        phone = "53" + (10000000 + new Random().nextInt(89999999));
        ExtRecordNewUserWithAddressesRequest r = new ExtRecordNewUserWithAddressesRequest();
        r.Name = name;
        r.MobilePhone = phone;
        r.Email = phone + "@example.com";
        ExtRecordNewUserResponse[] got = {null};
        AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(r, new Callback<ExtRecordNewUserResponse>() {
            @Override public void success(ExtRecordNewUserResponse o, Response response) { got[0] = o; }
            @Override public void failure(RetrofitError error) { throw error; }
        });
        waitFor("registration", () -> got[0] != null);
        userId = got[0].Result.UserID;
        BraleniaPanikUser stored = new BraleniaPanikUser();
        stored.getUserInfo().UserID = userId;
        stored.getUserInfo().Name = name;
        stored.getUserInfo().PhoneNumber = phone;
        stored.Token = stored.getUserInfo().Token = got[0].Result.getToken();
        BraleniaHelper.storeUserInfo(stored, RuntimeEnvironment.getApplication());
        LoginUser.getInstance().token = got[0].Result.getToken();
        BraleniaHelper.storeLoginToken(RuntimeEnvironment.getApplication());
        int from = backend.log.size();
        Robolectric.buildActivity(LoginMainActivity.class).setup();
        waitFor("auto-login", () -> {
            for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) confirmTerms(i);
            // The new user is no member: until the app has read that, isSms may still be the last test's member's
            return LoginUser.getInstance().userID == userId && logged(from, "isSendSMSByJwt") && LoginUser.getInstance().user.isSms();
        });
    }

    /** Whether the backend logged this call since line from. */
    protected static boolean logged(int from, String call) {
        synchronized (backend.log) {
            for (String l : backend.log.subList(from, backend.log.size())) if (l.startsWith(call + ":")) return true;
        }
        return false;
    }

    protected Backend.Purchase lastPurchase() {
        Backend.Purchase p = null;
        synchronized (backend) { for (Backend.Purchase x : backend.purchases) if (x.user == userId) p = x; }
        return p;
    }

    /** Buys a monthly plan on the screen the settings tab opens (HomeMembershipDialogActivity), the store paying. */
    protected void buyMonthly(boolean family) {
        BillingClient.testPurchases = new ArrayList<>();
        HomeMembershipDialogActivity a = start(HomeMembershipDialogActivity.class, new Intent().putExtra("showSkip", false));
        View plans = row(a, R.id.dataLL, 1);
        if (family) plans.findViewById(R.id.selectFamilyRL).performClick();
        plans = row(a, R.id.dataLL, 1);
        plans.findViewById(R.id.membershipBuyLL).performClick();
        waitFor("membership", () -> !LoginUser.getInstance().user.isSms());
        assertEquals(family, LoginUser.getInstance().isFamily);
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return launch(c, intent).get();
    }

    protected static <T extends Activity> ActivityController<T> launch(Class<T> c, Intent intent) {
        ActivityController<T> ac = Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup();
        waitFor(c.getSimpleName() + " ready", () -> true);
        return ac;
    }

    /** Starts the activity that this intent, which a screen started, names. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> launch(Intent started) throws ClassNotFoundException {
        return launch((Class<T>) Class.forName(started.getComponent().getClassName()), started);
    }

    /** The view of item pos of the RecyclerView with this id, once laid out. */
    protected static View item(Activity a, int listId, int pos) {
        RecyclerView list = a.findViewById(listId);
        waitFor("item " + pos, () -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Chooses row pos of the list in the pop-up picker shown last. */
    protected static void pick(int pos) {
        ListView l = ShadowDialog.getLatestDialog().findViewById(R.id.cityListView);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
    }

    /** The view of row i of the list with this id, scrolled to when the screen does not show it. */
    protected static View row(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        waitFor("list laid out", () -> list.getChildCount() > 0);
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) list.setSelection(i);
        waitFor("row " + i, () -> i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition());
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The message of the InfoDialogActivity the screen opened next, or null. */
    protected static String infoShown(Activity a) {
        Intent i;
        while ((i = nextStarted(a)) != null)
            if (InfoDialogActivity.class.getName().equals(i.getComponent().getClassName())) return i.getStringExtra("MESSAGE");
        return null;
    }

    /** The text of the TextView with this id under parent, or null when there is none. */
    protected static String text(View parent, int id) {
        TextView t = parent.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }
}

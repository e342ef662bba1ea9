/*
 * Builds every activity declared under the app's package with the extras its callers supply and
 * checks each one reaches resumed without finishing. It then shows five dialog fragments on the
 * MainActivity that loop produced, and inflates the widget layout to check its view ids. A user
 * registered against the backend replacement is stored as logged in first, because the screens
 * read that login and the SMS screen's extras take its id. Failures are collected rather than
 * thrown, so one broken screen does not hide the others, and the list must be empty at the end.
 */
package com.bralenia.panikbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.AlertExistDialogActivity;
import com.bralenia.panikbutton.dialogs.CountDownExistDialogActivity;
import com.bralenia.panikbutton.dialogs.CountDownPasswordPopUpDialogActivity;
import com.bralenia.panikbutton.dialogs.NotMemberDialogActivity;
import com.bralenia.panikbutton.dialogs.PermissionContactDialogActivity;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.network.model.AlarmEvent;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.CountdownInfo;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Every screen the manifest declares opens from the intent its callers build; every dialog shows; the widget applies. */
public class ScreensTest extends JobTestBase {

    /**
     * Takes alternating key and value arguments, so extras("title", "Kapat") yields one String
     * extra. An odd count throws at kv[k + 1], and a non-String key throws ClassCastException.
     */
    static Intent extras(Object... kv) {
        Intent i = new Intent();
        for (int k = 0; k < kv.length; k += 2) {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            if (v instanceof Boolean) i.putExtra(key, (Boolean) v);
            else if (v instanceof Integer) i.putExtra(key, (Integer) v);
            else if (v instanceof String) i.putExtra(key, (String) v);
            else i.putExtra(key, (Serializable) v);
        }
        // Boolean, Integer and String values go through their own typed putExtra so the screens'
        // typed getters find them. Any other value, such as an enum or a model object, is cast to
        // Serializable and throws if it is not one.
        return i;
    }

    /** Runs the main looper for twenty frames' time. */
    static void frames() {
        // Twenty 16 ms steps advance the clock by 320 ms. With the choreographer paused, frames
        // and timers only run as these steps move the clock.
        for (int f = 0; f < 20; f++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** A user the replacement knows, stored as the app's e-mail login stores it. */
    static void logIn() {
        // Registers through the app's own service, so the backend replacement knows the user and
        // returns its id and token.
        ExtRecordNewUserWithAddressesRequest q = new ExtRecordNewUserWithAddressesRequest();
        q.Name = "Ekran Deneme";
        q.MobilePhone = "5559870010";
        q.Email = "ekran@example.com";
        Object[] got = {null};
        AppController.getInstance().service.extRecordNewUserWithAddresses(q, new Callback<ExtRecordNewUserResponse>() {
            @Override public void success(ExtRecordNewUserResponse r, Response response) { got[0] = r; }
            @Override public void failure(RetrofitError error) { got[0] = error; }
        });
        // waitFor idles the main looper, where the callback fills got[0]. A RetrofitError lands
        // there too, and the cast below then fails with ClassCastException.
        waitFor("registration", () -> got[0] != null);
        ExtRecordNewUserResponse r = (ExtRecordNewUserResponse) got[0];
        // Fills the LoginUser singleton and the helper's stored values the way the e-mail login
        // stores them. Screens built later read this state.
        User u = new User();
        u.UserID = r.Result.UserID;
        u.Name = q.Name;
        u.PhoneNumber = q.MobilePhone;
        u.Email = q.Email;
        LoginUser l = LoginUser.getInstance();
        l.user = new BraleniaPanikUser();
        l.user.setUserInfo(u);
        l.user.setIsBraleniaUser(false);
        l.userID = u.UserID;
        l.token = r.Result.getToken();
        l.isExOrStd = true;
        BraleniaHelper.storeUserInfo(l.user, RuntimeEnvironment.getApplication());
        BraleniaHelper.storeLoginToken(RuntimeEnvironment.getApplication());
        BraleniaHelper.storeIfIsMoimUser(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void logOut() {
        // Clears the singleton after each test so a later test does not start logged in.
        LoginUser.getInstance().user = null;
        LoginUser.getInstance().token = "";
        LoginUser.getInstance().userID = 0;
    }

    @Test
    public void everyScreenOpensEveryDialogShowsAndTheWidgetApplies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // frames only as the clock moves: else one idle plays the home screen's 1,000,000-repeat fades (and its timers) for hours
        ShadowChoreographer.setPaused(true);
        // Waits until the start-up replies have set alertCountDown before registering the screen
        // user.
        waitForStartUp();
        logIn();
        // These models stand in for server data. The same objects feed both the screens' extras
        // and the dialogs' constructors.
        AlarmEvent alarm = new AlarmEvent();
        alarm.setAlarmEventId(1);
        alarm.setUserName("Ayşe");
        alarm.setStartDate("01.01.2024 10:00:00");
        alarm.setIsAlarmActive(true);
        FollowUser follow = new FollowUser();
        follow.FollowingName = "Ali";
        follow.RemainingTime = "30";
        CountdownInfo countdown = new CountdownInfo();
        countdown.UserID = 1;
        countdown.IsStarted = true;
        countdown.StartTime = "01.01.2024 10:00:00";
        countdown.Time = "00:30:00";
        countdown.Name = "Ayşe";
        countdown.Note = "";
        countdown.Location = "";
        countdown.Geocode = "41.0,29.0";
        CallList person = new CallList();
        person.Name = "Ali";
        person.setMobilePhone("5559870011");
        person.ExtUserName = "Ali";
        person.RecordDate = "01.01.2024 10:00:00";

        // the extras each screen's callers put in
        Map<String, Intent> callers = new HashMap<>();
        // Keys are simple class names. A screen with no entry gets an empty Intent.
        callers.put("BoardingViaVideoActivity", extras("title", "Kapat"));
        callers.put("LiveTrackActivity", extras("alarmEvent", alarm));
        callers.put("CountDownTrackActivity", extras("countDownEvent", countdown));
        callers.put("AddCallListDialogActivity", extras("person", person, "contactType", ContactsFragment.ContactType.FAMILY));
        callers.put("HealthInfoDialogActivity", extras("isFromContactBoard", false));
        callers.put("InfoDialogActivity", extras("MESSAGE", "Mesaj", "TITLE", "Başlık", "TYPE", BaseActivity.TYPE.INFO));
        callers.put("PromotionDialogActivity", extras("deepLinkValue", "membershipPromoCode"));
        // The userID read here is the one logIn stored, so the SMS screen receives the registered
        // user's id.
        callers.put("SMSDialogActivity", extras("phone", "5559870010", "refNum", "", "controlNum", "", "userId", LoginUser.getInstance().userID,
                "smsType", BaseActivity.SMSTYPE.EXTERNALREGISTER, "email", "ekran@example.com", "fullname", "Ekran Deneme"));
        callers.put("TermReadDialogActivity", extras("termType", BaseActivity.TERMTYPE.KVKK));
        callers.put("FirstMembershipDialogActivity", extras("isFamily", false));
        callers.put("FirstMembershipSellerDialogActivity", extras("deepLink", "membershipPromoCode"));
        callers.put("HomeMembershipDialogActivity", extras("showSkip", false));
        callers.put("PersonelInfoDialogActivity", extras("isOimUserPhoneNumberEmpty", true));

        // Registered before any activity is built, so every resume is recorded by class name.
        Set<String> resumed = new HashSet<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a.getClass().getName()); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is opened with the ACTION_MAIN launcher intent instead of caller
        // extras. get(0) throws if no activity answers that intent.
        String launcherName = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;

        List<String> failed = new ArrayList<>();
        FragmentActivity host = null;
        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : declared) {
            // Skips activities that belong to libraries and not to the app's package.
            if (!info.name.startsWith(app.getPackageName())) continue;
            Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
            Intent i = info.name.equals(launcherName) ? launcher : callers.getOrDefault(c.getSimpleName(), new Intent());
            // This call sets the target on the chosen Intent in place. Each caller Intent is used
            // for only one class, so no Intent is reused for another screen.
            i.setClassName(app, info.name);
            try {
                // setup() runs create, start and resume. frames() then lets posted work run before
                // the checks.
                Activity a = Robolectric.buildActivity(c, i).setup().get();
                frames();
                // A screen fails here if it never resumed or if it called finish during start-up.
                if (!resumed.contains(info.name) || a.isFinishing()) failed.add(c.getSimpleName() + ": not resumed");
                // MainActivity is kept as the FragmentActivity that will host the dialogs.
                if (c.getSimpleName().equals("MainActivity")) host = (FragmentActivity) a;
            } catch (Throwable e) {
                failed.add(c.getSimpleName() + ": " + e);
                e.printStackTrace();
            }
        }

        // Applies the same quiet rule as backendQuiet: seen starts at -1, so the first check
        // stamps the time. If the last call arrives at 0.3 s, the wait ends after 1.3 s.
        int[] seen = {-1};
        long[] since = {0};
        waitFor("the screens' replies", () -> {
            if (backend.log.size() != seen[0]) { seen[0] = backend.log.size(); since[0] = System.currentTimeMillis(); }
            return System.currentTimeMillis() - since[0] > 1000;
        });
        ArrayList<AlarmEvent> alarms = new ArrayList<>(List.of(alarm));
        ArrayList<FollowUser> follows = new ArrayList<>(List.of(follow));
        // Five dialog fragments are built from the same models.
        DialogFragment[] dialogs = {new AlertExistDialogActivity(alarms, follows), new CountDownExistDialogActivity(new ArrayList<>(List.of(countdown))),
                new CountDownPasswordPopUpDialogActivity(), new NotMemberDialogActivity(), new PermissionContactDialogActivity(person)};
        // Fails here if MainActivity was not built, because there would be nothing to host the
        // dialogs.
        assertNotNull("MainActivity hosts the dialogs", host);
        for (DialogFragment d : dialogs)
            try {
                // show() commits the fragment; frames() lets that commit and the dialog's creation
                // run before isShowing is checked.
                d.show(host.getSupportFragmentManager(), "dialog");
                frames();
                if (d.getDialog() == null || !d.getDialog().isShowing()) failed.add(d.getClass().getSimpleName() + ": not shown");
                // Each dialog is dismissed before the next one is shown in the same host.
                d.dismiss();
            } catch (Throwable e) {
                failed.add(d.getClass().getSimpleName() + ": " + e);
                e.printStackTrace();
            }

        // Applying RemoteViews inflates the layout as a widget host does, into a throwaway
        // FrameLayout.
        View widget = new RemoteViews(app.getPackageName(), R.layout.panik_butonu_widget).apply(app, new FrameLayout(app));
        for (int id : new int[]{R.id.backWidgetRL, R.id.biggestCircleRL, R.id.middleCircleRL, R.id.smallCircleRL, R.id.alertRL, R.id.alarmStateIV,
                R.id.appwidget_text, R.id.panic_btn, R.id.panic_cancel_btn, R.id.cancelAlarmWithoutStart, R.id.loadingPanel, R.id.errorRL, R.id.errorTV, R.id.openAppBtn})
            if (widget.findViewById(id) == null) failed.add("widget: no " + app.getResources().getResourceEntryName(id));
        // Comparing against an empty list puts every failure message into the assertion output.
        assertEquals(new ArrayList<String>(), failed);
        // Requires more than thirty declared activities, so the test cannot pass because the
        // package info listed too few.
        assertTrue(declared.length > 30);
    }
}

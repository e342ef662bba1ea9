/*
 * Runs the countdown feature end to end against the in-process backend: picking a duration,
 * recording it on the server, scheduling a warning, sharing with contacts, ending it with a
 * four-digit code, adding minutes, running out, and contact calls that fail. Each test registers
 * users, then pays or starts a countdown directly, then logs in before touching the screens. The
 * helpers read the backend record under its lock, peek the next scheduled AlarmManager entry and
 * check that it targets CountDownNotification, and compare times by minute of day. Some tests mark
 * endpoints down in backend.down and clear them before the passing path.
 */
package com.bralenia.panikbutton.main.tabs.home.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.AddTimeDialogActivity;
import com.bralenia.panikbutton.dialogs.CountDownPasswordPopUpDialogActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.CountDownInfoResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Backend;

public class CountdownJobTest extends HomeJobTestBase {

    private Backend.Countdown countdownOf(int user) {
        // Returns null once the backend holds no countdown for the user; the cancel tests wait on
        // that.
        synchronized (backend) { return backend.countdowns.get(user); }
    }

    private ShadowAlarmManager.ScheduledAlarm warning() {
        // Only the next scheduled alarm is examined, and it must be the countdown warning, or the
        // assertion fails here.
        ShadowAlarmManager.ScheduledAlarm a = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(CountDownNotification.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return a;
    }

    /**
     * Compares hour×60+minute in the default zone and ignores the date and seconds. For example,
     * 14:25:59 (865) against 14:26:02 (866) differs by 1 and passes.
     */
    private static void assertAtMinute(long expected, long actual) {
        Calendar e = Calendar.getInstance(), a = Calendar.getInstance();
        e.setTimeInMillis(expected);
        a.setTimeInMillis(actual);
        assertTrue(Math.abs((e.get(Calendar.HOUR_OF_DAY) * 60 + e.get(Calendar.MINUTE)) - (a.get(Calendar.HOUR_OF_DAY) * 60 + a.get(Calendar.MINUTE))) <= 1);
    }

    /** Taps this button of the first contact and waits for the list that the server's answer reloads. */
    private static void choose(RecyclerView people, int button) {
        // The server's answer installs a new adapter, so the old instance is kept and the wait
        // ends when a different one appears.
        RecyclerView.Adapter<?> shown = people.getAdapter();
        row(people, 0).findViewById(button).performClick();
        waitLong("reloaded", () -> people.getAdapter() != shown);
    }

    private static int countdownsSeenBy(String phone) {
        MobilePhoneRequest r = new MobilePhoneRequest();
        r.MobilePhone = phone;
        // Asks the server which countdowns this phone can see and returns how many there are.
        return HomeJobTestBase.<CountDownInfoResponse>call(cb -> AppController.getInstance().service.getPncWhoStartCountDownByPhone(r, cb)).Result.CountdownInfoList.size();
    }

    /** Swipes the home countdown button and returns the code popup that it opens. */
    private static android.view.View swipeToCodePopup(MainActivity main) {
        swipe(main.findViewById(R.id.swipeCD_btn));
        waitLong("code popup", () -> shown(main, CountDownPasswordPopUpDialogActivity.class) != null);
        return shown(main, CountDownPasswordPopUpDialogActivity.class).getView();
    }

    private static void typeCode(android.view.View in, String code) {
        int[] ids = {R.id.code1ET, R.id.code2ET, R.id.code3ET, R.id.code4ET};
        // The code must have at least four characters; field i gets character i, so "1234" puts
        // "1" in code1ET and "4" in code4ET.
        for (int i = 0; i < 4; i++) ((EditText) in.findViewById(ids[i])).setText(code.substring(i, i + 1));
    }

    @Test
    public void aCountdownIsRecordedRunsAtHomeGrowsAndWarnsFiveMinutesBeforeItsEnd() throws Exception {
        String nurPhone = newPhone();
        registerExternal("Nur Aydın", nurPhone);
        int me = registerExternal("Mert Can", newPhone());
        addToCallList(me, "Nur", nurPhone);
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        main.findViewById(R.id.countDownBtn).performClick();
        // Main stays paused while the pick and share dialogs run. It is resumed once sharing ends,
        // and then the home clock is awaited.
        mainController.pause();
        CountDownDialogActivity pick = Robolectric.buildActivity(CountDownDialogActivity.class, started(main, CountDownDialogActivity.class)).setup().get();

        // Four wheel steps alone leave dknullRB checked, so saving is refused with the
        // invalid-time toast.
        dragWheel(pick.findViewById(R.id.loopViewMinute), 4);
        assertTrue(((RadioButton) pick.findViewById(R.id.dknullRB)).isChecked());
        pick.findViewById(R.id.saveRL).performClick();
        assertEquals("Lütfen Geçerli Bir Zaman Girin", ShadowToast.getTextOfLatestToast());
        pick.findViewById(R.id.dk30RB).performClick();
        ((EditText) pick.findViewById(R.id.countDownNoteET)).setText("Eve yürüyorum");
        // Captured just before saving: a 30-minute countdown should warn at start + 25 minutes,
        // which is 30 minus the 5-minute lead.
        long start = System.currentTimeMillis();
        pick.findViewById(R.id.saveRL).performClick();
        // A one-slot array lets the wait lambda hand the started intent back, since lambdas cannot
        // assign locals.
        Intent[] next = new Intent[1];
        waitLong("share screen", () -> (next[0] = started(pick, CountDownShareDialogActivity.class)) != null);
        Backend.Countdown c = countdownOf(me);
        assertEquals(30, c.minutes);
        assertEquals("Eve yürüyorum", c.note);
        // The geocode and address come from the location the test environment supplies.
        assertEquals("41.0082376,28.9783589", c.geocode);
        assertEquals("Divanyolu Cd. No:1 34122 Fatih/Istanbul ", c.location);
        assertAtMinute(start + 25 * 60000L, warning().getTriggerAtMs());

        CountDownShareDialogActivity share = Robolectric.buildActivity(CountDownShareDialogActivity.class, next[0]).setup().get();
        RecyclerView people = share.findViewById(R.id.contacts_list_view);
        waitLong("contacts", () -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        // Adding, then deleting, then adding the only contact checks that the local phone list and
        // the server's follower count change together (1, then 0).
        choose(people, R.id.addLL);
        assertEquals(Collections.singletonList(nurPhone), BraleniaHelper.getPhoneListForCountDown(app));
        assertEquals(1, countdownsSeenBy(nurPhone));
        choose(people, R.id.deleteLL);
        assertEquals(0, countdownsSeenBy(nurPhone));
        choose(people, R.id.addLL);
        assertEquals(Collections.singletonList(nurPhone), BraleniaHelper.getPhoneListForCountDown(app));
        share.findViewById(R.id.saveRL).performClick();
        // The code fields of the share screen live in its own window, so the decor view is
        // searched.
        typeCode(share.getWindow().getDecorView(), "1234");
        share.findViewById(R.id.finishRL).performClick();
        assertEquals("1234", BraleniaHelper.getCountDownKey(app));
        assertTrue(share.isFinishing());

        mainController.resume();
        // The clock reads 29 or 30 minutes depending on how many seconds passed before home
        // resumed.
        waitLong("home clock", () -> visible(main, R.id.countDownClock) && text(main, R.id.countDownClock).matches("00:(29|30):\\d\\d"));
        assertTrue(visible(main, R.id.swipeCD_btn));
        String before = text(main, R.id.countDownClock);
        // Sixty-one seconds of main-looper time must change the shown clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotEquals(before, text(main, R.id.countDownClock));

        main.findViewById(R.id.countDownAdd).performClick();
        AddTimeDialogActivity more = Robolectric.buildActivity(AddTimeDialogActivity.class, started(main, AddTimeDialogActivity.class)).setup().get();
        // Ten more minutes on a 30-minute countdown gives 40, so the warning moves to start + 35
        // minutes.
        dragWheel(more.findViewById(R.id.loopViewMinute), 10);
        more.findViewById(R.id.saveRL).performClick();
        waitLong("home again", () -> started(more, MainActivity.class) != null);
        assertEquals(40, countdownOf(me).minutes);
        ShadowAlarmManager.ScheduledAlarm warn = warning();
        assertAtMinute(start + 35 * 60000L, warn.getTriggerAtMs());

        // Fires the warning's PendingIntent directly instead of waiting for its trigger time.
        warn.operation.send();
        NotificationManager notes = app.getSystemService(NotificationManager.class);
        waitLong("warning", () -> !shadowOf(notes).getAllNotifications().isEmpty());
        assertEquals("Geri sayım 5dk içerisinde sona erecek. Gideceğiniz yere güvenle vardıysanız, geri sayımı sonlandırın.",
                shadowOf(notes).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void addingMinutesFreesTheScreenWhenRefusedAndLandsWhileTheScreenIsAway() throws Exception {
        // Starts its countdown on the backend directly, without the pick dialog, so home shows the
        // clock right after login.
        int me = registerExternal("Deniz Ak", newPhone());
        startCountdown(me, 30, "");
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        waitLong("home clock", () -> visible(main, R.id.countDownClock));
        main.findViewById(R.id.countDownAdd).performClick();
        ActivityController<AddTimeDialogActivity> more = Robolectric.buildActivity(AddTimeDialogActivity.class, started(main, AddTimeDialogActivity.class)).setup();
        dragWheel(more.get().findViewById(R.id.loopViewMinute), 10);

        // Removing the countdown makes the server refuse the add with its not-found error, and the
        // screen must drop its spinner.
        synchronized (backend) { backend.countdowns.remove(me); }
        more.get().findViewById(R.id.saveRL).performClick();
        waitLong("refused", () -> backend.log.contains("setExtCountDownInfo: NOTFOUND ERR#016 Aktif geri sayım yok"));
        waitLong("spinner gone", () -> !spinnerShown());

        startCountdown(me, 30, "");
        more.get().findViewById(R.id.saveRL).performClick();
        // Pausing the add dialog right after saving checks that the answer still takes the user
        // home and stores 40 minutes (30 + 10).
        more.pause();
        waitLong("home again", () -> started(more.get(), MainActivity.class) != null);
        assertEquals(40, countdownOf(me).minutes);
    }

    @Test
    public void theRightCodeEndsTheCountdownAndTellsTheChosenPhonesAWrongOneOrAFailedCancelDoesNot() throws Exception {
        String nurPhone = newPhone();
        registerExternal("Nur Aydın", nurPhone);
        int me = registerExternal("Sena Ok", newPhone());
        startCountdown(me, 30, "Okuldan dönüyorum");
        // The code and the chosen phone are stored on the device, as the share screen would have
        // stored them.
        BraleniaHelper.createCountDownKey("1234", app);
        BraleniaHelper.addPhoneToListForCountDown(app, nurPhone);
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        waitLong("home clock", () -> visible(main, R.id.countDownClock));

        android.view.View popup = swipeToCodePopup(main);
        // A code with two digits swapped is rejected locally with a toast, and the backend
        // countdown stays.
        typeCode(popup, "1243");
        popup.findViewById(R.id.finishCDRL).performClick();
        assertEquals("Hatalı Şifre", ShadowToast.getTextOfLatestToast());
        assertNotNull(countdownOf(me));

        // With the cancel endpoint down, the right code ends in an info dialog. The stored key,
        // the countdown and the contact's SMS must all be unchanged.
        backend.down.add("setExtCountDownInfo");
        typeCode(popup, "1234");
        popup.findViewById(R.id.finishCDRL).performClick();
        waitLong("failed cancel told", () -> started(main, InfoDialogActivity.class) != null);
        // Waiting for the backend to go quiet means any late SMS would already be logged before
        // the negative check.
        waitFor("backend quiet", backendQuiet());
        assertEquals("1234", BraleniaHelper.getCountDownKey(app));
        assertNotNull(countdownOf(me));
        assertFalse(backend.log.contains("SMS to " + nurPhone + ": Sena Ok geri sayımını sonlandırdı."));

        backend.down.clear();
        popup = swipeToCodePopup(main);
        typeCode(popup, "1234");
        popup.findViewById(R.id.finishCDRL).performClick();
        // The static remaining time on HomeFragment reaching zero shows that home has also dropped
        // the countdown.
        waitLong("cancelled", () -> countdownOf(me) == null && HomeFragment.remainingTimeInMillis == 0);
        waitLong("told", () -> backend.log.contains("SMS to " + nurPhone + ": Sena Ok geri sayımını sonlandırdı."));
        assertEquals("", BraleniaHelper.getCountDownKey(app));
    }

    @Test
    public void aCountdownEndingAfterMidnightWarnsTheNextDayAndOnceCancelledWarnsNoMore() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Sets the zone so that local time at start is 23:52. For example, at 10:00 UTC the gap is
        // 13:52, which is above 12 h, so it becomes −10:08, and 10:00 − 10:08 is 23:52. The
        // 30-minute countdown then ends at 00:22 the next day.
        long start = System.currentTimeMillis(), offset = Math.floorMod(Duration.ofMinutes(23 * 60 + 52).toMillis() - start, 86400000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "23:52"));
        try {
            registerExternal("Oya Tan", newPhone());
            storePays("com.panikbutonu.yillik");
            MainActivity main = login();
            main.findViewById(R.id.countDownBtn).performClick();
            mainController.pause();
            CountDownDialogActivity pick = Robolectric.buildActivity(CountDownDialogActivity.class, started(main, CountDownDialogActivity.class)).setup().get();
            pick.findViewById(R.id.dk30RB).performClick();
            pick.findViewById(R.id.saveRL).performClick();
            Intent[] next = new Intent[1];
            waitLong("share screen", () -> (next[0] = started(pick, CountDownShareDialogActivity.class)) != null);
            // Checked in absolute milliseconds with 90 s of slack, because the warning falls after
            // midnight, at 00:17.
            assertTrue(Math.abs(warning().getTriggerAtMs() - (start + 25 * 60000L)) < 90000L);

            CountDownShareDialogActivity share = Robolectric.buildActivity(CountDownShareDialogActivity.class, next[0]).setup().get();
            share.findViewById(R.id.saveRL).performClick();
            typeCode(share.getWindow().getDecorView(), "4321");
            share.findViewById(R.id.finishRL).performClick();
            mainController.resume();
            waitLong("home clock", () -> visible(main, R.id.countDownClock));
            android.view.View popup = swipeToCodePopup(main);
            typeCode(popup, "4321");
            popup.findViewById(R.id.finishCDRL).performClick();
            waitLong("cancelled", () -> HomeFragment.remainingTimeInMillis == 0);
            // Once the countdown is cancelled, no alarm stays scheduled.
            assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aCountdownThatRunsOutRaisesTheAlarm() throws Exception {
        int me = registerExternal("Ayla Kurt", newPhone());
        startCountdown(me, 15, "");
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        waitLong("home clock", () -> visible(main, R.id.countDownClock));

        // The backend clock is moved ahead 16 minutes and the main looper is idled 16 minutes, so
        // the 15-minute countdown has expired on both sides.
        backend.passTime(16 * 60000L);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
            waitLong("alarm", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        } finally {
            // Moving the backend clock back restores its time for whatever runs next.
            backend.passTime(-16 * 60000L);
        }
        assertTrue(backend.log.contains("countdown of " + me + " ran out"));
        assertEquals("Alarm Verildi", text(main, R.id.stateTV));
        assertTrue(visible(main, R.id.swipe_btn));
    }

    @Test
    public void contactsThatFailToLoadOrSaveAreToldAndLeaveNoSpinner() throws Exception {
        String nurPhone = newPhone();
        registerExternal("Nur Aydın", nurPhone);
        int me = registerExternal("Efe Şahin", newPhone());
        addToCallList(me, "Nur", nurPhone);
        MainActivity main = login();
        // The contact load fails first; then the save on add fails. Each failure must open an info
        // dialog and leave no spinner behind.
        backend.down.add("getUsersForFollowingByJwt");
        CountDownShareDialogActivity share = Robolectric.buildActivity(CountDownShareDialogActivity.class, new Intent(main, CountDownShareDialogActivity.class)).setup().get();
        waitLong("load failure told", () -> started(share, InfoDialogActivity.class) != null);
        assertFalse(spinnerShown());

        backend.down.clear();
        backend.down.add("setPncFollowerUsersByJwt");
        CountDownShareDialogActivity again = Robolectric.buildActivity(CountDownShareDialogActivity.class, new Intent(main, CountDownShareDialogActivity.class)).setup().get();
        RecyclerView people = again.findViewById(R.id.contacts_list_view);
        waitLong("contacts", () -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        row(people, 0).findViewById(R.id.addLL).performClick();
        waitLong("save failure told", () -> started(again, InfoDialogActivity.class) != null);
        assertFalse(spinnerShown());
    }
}

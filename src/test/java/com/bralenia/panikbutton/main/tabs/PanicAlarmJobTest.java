/*
 * Exercises raising and cancelling the panic alarm from the home screen. It covers the
 * external-member and subscriber request paths, a location fix from a non-GPS provider, the
 * offline SMS fallback, a user with no membership, a failed cancel, and a cancel sent while the
 * raise is still unanswered. Most tests click alertRL and then wait for BraleniaHelper's stored
 * alarm event id to turn positive. They then compare the newest backend alarm for the user, and
 * lines in backend.log, with what the screen shows. A stored id of -1 is what the tests expect
 * after a successful cancel.
 */
package com.bralenia.panikbutton.main.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.dialogs.NotMemberDialogActivity;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import backend.Backend;

public class PanicAlarmJobTest extends HomeJobTestBase {

    /**
     * Returns the last alarm in the backend list that belongs to the user, or null if there is
     * none. The reduce keeps the later element of each pair. Taking the newest matters when one
     * user raises a second alarm after cancelling the first.
     */
    private Backend.Alarm alarmOf(int user) {
        synchronized (backend) {
            return backend.alarms.stream().filter(a -> a.user == user).reduce((a, b) -> b).orElse(null);
        }
    }

    @Test
    public void externalMemberRaisesTheAlarmWithLocationAndAddress() throws Exception {
        int me = registerExternal("Deniz Kaya", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        // Broadcasts recorded during login are cleared, so the widget-update check below only
        // counts broadcasts sent after the click.
        shadowOf(app).clearBroadcastIntents();
        main.findViewById(R.id.alertRL).performClick();
        waitLong("alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);

        Backend.Alarm alarm = alarmOf(me);
        assertEquals(alarm.id, BraleniaHelper.getAlarmEventId(app));
        // Each location entry is an array whose second element holds the geocode as "lat,lng" with
        // six decimals.
        assertEquals("41.008237,28.978358", alarm.locations.get(0)[1]);
        assertTrue(backend.log.contains("alarm " + alarm.id + " raised by Deniz Kaya at 41.008237,28.978358 (Divanyolu Cd. No:1 34122 Fatih/Istanbul )"));
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("createPanicButtonSignal: SUCCESS")));
        long left = BraleniaHelper.getMiliSecond(app);
        // The remaining time must be at most 120 minutes (7,200,000 ms) and more than 119, which
        // leaves a minute of slack for the time the test takes.
        assertTrue(left > 119 * 60000L && left <= 120 * 60000L);
        assertEquals("Alarm Verildi", text(main, R.id.stateTV));
        assertTrue(visible(main, R.id.swipe_btn));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())));
        Intent info = started(main, InfoDialogActivity.class);
        // The message must end with the address, including its trailing space, as in the backend
        // log line above.
        assertTrue(info.getStringExtra("MESSAGE").endsWith("Divanyolu Cd. No:1 34122 Fatih/Istanbul "));
    }

    @Test
    public void aFixKnownOnlyToAnotherProviderIsSentRatherThanZero() throws Exception {
        LocationManager places = app.getSystemService(LocationManager.class);
        // With GPS reporting no last fix, the only fix available is the passive one set up below.
        shadowOf(places).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Location passive = new Location(LocationManager.PASSIVE_PROVIDER);
        passive.setLatitude(39.9207759);
        passive.setLongitude(32.8540497);
        shadowOf(places).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        shadowOf(places).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, passive);
        int me = registerExternal("Irmak Ateş", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        main.findViewById(R.id.alertRL).performClick();
        waitLong("alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        // The geocode is cut after six decimals rather than rounded. 39.9207759 becomes 39.920775
        // where rounding would give 39.920776, and 32.8540497 becomes 32.854049 rather than
        // 32.854050.
        assertEquals("39.920775,32.854049", alarmOf(me).locations.get(0)[1]);
    }

    @Test
    public void subscriberAlarmGoesToTheAlarmCentre() throws Exception {
        int me = registerSubscriber("5054445566");
        storePays("com.panikbutonu.aylik");
        MainActivity main = login();
        main.findViewById(R.id.alertRL).performClick();
        waitLong("alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        assertEquals(alarmOf(me).id, BraleniaHelper.getAlarmEventId(app));
        // A subscriber's alarm is recorded through actAlarmCall, not through
        // createPanicButtonSignal as on the external path.
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("actAlarmCall: SUCCESS")));
    }

    @Test
    public void offlineTheSmsAppOpensToTheCallListWithTheMapLink() throws Exception {
        registerExternal("Ece Yıldız", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        ArrayList<CallList> calls = new ArrayList<>();
        // Two locally saved contacts with ApproveProcess "1" are the recipients of the SMS. This
        // is the same value the start-up test expects after an accept.
        for (String p : new String[]{"5301112233", "5304445566"}) {
            CallList c = new CallList();
            c.setMobilePhone(p);
            c.ApproveProcess = "1";
            calls.add(c);
        }
        BraleniaHelper.saveCallList(calls, app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Resuming makes the screen read the disconnected network again and switch to its offline
        // look.
        mainController.pause().resume();
        waitLong("offline look", () -> visible(main, R.id.noConnectionRL));
        waitFor("start-up calls answered", backendQuiet());
        // The log size is taken only once the start-up calls have settled, so the equality check
        // at the end counts just requests caused by the click.
        int before = backend.log.size();

        main.findViewById(R.id.alertRL).performClick();
        Intent sms = started(main, null);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Each number gets +90 and a trailing semicolon, so 5301112233 becomes +905301112233;.
        assertEquals("smsto:+905301112233;+905304445566;", sms.getDataString());
        // Unlike the six-decimal geocode sent to the backend, the map link keeps seven decimals
        // (41.0082376).
        assertEquals("Ece Yıldız panik butonuna bastı. Adres: https://www.google.com/maps/search/?api=1&query=41.0082376,28.9783589", sms.getStringExtra("sms_body"));
        assertEquals(before, backend.log.size());
    }

    @Test
    public void aUserWhoIsNotAMemberSeesWhyAndAPassiveButton() throws Exception {
        // No purchase is stored for this user, which is the non-member case.
        registerExternal("Can Demir", newPhone());
        MainActivity main = login();
        waitLong("not-member dialog", () -> shown(main, NotMemberDialogActivity.class) != null);
        assertEquals("Alarm Verilemez", text(main, R.id.stateTV));
        assertTrue(visible(main, R.id.passiveLL));
        int before = backend.log.size();
        main.findViewById(R.id.alertRL).performClick();
        waitLong("idle", () -> true);
        assertEquals(before, backend.log.size());
        // The dialog's go button has to lead on to the membership screen.
        shown(main, NotMemberDialogActivity.class).getDialog().findViewById(R.id.goBtn).performClick();
        assertNotNull(started(main, HomeMembershipDialogActivity.class));
    }

    @Test
    public void theSwipeCancelsTheAlarmOnTheServer() throws Exception {
        int me = registerExternal("Ali Şen", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        main.findViewById(R.id.alertRL).performClick();
        waitLong("alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);

        // The swipe must cancel on the server, log the cancel for the newest alarm, reset the
        // stored id to -1 and bring back the normal state.
        swipe(main.findViewById(R.id.swipe_btn));
        waitLong("normal screen", () -> "Alarm Ver".equals(text(main, R.id.stateTV)));
        assertTrue(backend.log.contains("alarm " + alarmOf(me).id + " cancelled"));
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("setPncAlarmEventForCancelByJwt: SUCCESS")));
        assertEquals(-1, BraleniaHelper.getAlarmEventId(app));
        assertTrue(visible(main, R.id.normalStateRL));

        // A second raise-and-cancel shows the swipe still works after a cancel. Because alarmOf
        // returns the newest alarm, the log check below refers to this second alarm.
        main.findViewById(R.id.alertRL).performClick();
        waitLong("second alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        assertTrue(visible(main, R.id.swipe_btn));
        swipe(main.findViewById(R.id.swipe_btn));
        waitLong("normal screen again", () -> "Alarm Ver".equals(text(main, R.id.stateTV)));
        assertTrue(backend.log.contains("alarm " + alarmOf(me).id + " cancelled"));
        assertEquals(-1, BraleniaHelper.getAlarmEventId(app));
    }

    @Test
    public void aFailedCancelLeavesTheSwipeToTryAgain() throws Exception {
        int me = registerExternal("Selin Ak", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        main.findViewById(R.id.alertRL).performClick();
        waitLong("alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        started(main, InfoDialogActivity.class);

        // Naming the cancel call in backend.down is what makes the first swipe fail in this test;
        // clearing it lets the retry go through.
        backend.down.add("setPncAlarmEventForCancelByJwt");
        swipe(main.findViewById(R.id.swipe_btn));
        waitLong("the error", () -> started(main, InfoDialogActivity.class) != null);
        // After the failure there is no spinner and the swipe is still visible, so the user can
        // try again.
        assertFalse(spinnerShown());
        assertTrue(visible(main, R.id.swipe_btn));
        backend.down.clear();
        swipe(main.findViewById(R.id.swipe_btn));
        waitLong("normal screen", () -> "Alarm Ver".equals(text(main, R.id.stateTV)));
        assertTrue(backend.log.contains("alarm " + alarmOf(me).id + " cancelled"));
    }

    @Test
    public void aCancelWhileTheAlarmRequestIsInFlightCancelsItOnTheServer() throws Exception {
        // Runs the subscriber path and then the external path, because each raises the alarm
        // through a different call, named in reply.
        for (boolean subscriber : new boolean[]{true, false}) {
            int me = subscriber ? registerSubscriber("5054445566") : registerExternal("Efe Aksoy", newPhone());
            storePays(subscriber ? "com.panikbutonu.aylik" : "com.panikbutonu.yillik");
            MainActivity main = login();
            // Marks the log size so that lines from the login and the earlier pass are skipped
            // when looking for the reply.
            int mark = backend.log.size();
            main.findViewById(R.id.alertRL).performClick();
            // The swipe comes straight after the click, before the raise has been answered.
            swipe(main.findViewById(R.id.swipe_btn));
            String reply = subscriber ? "actAlarmCall: SUCCESS" : "createPanicButtonSignal: SUCCESS";
            // The log is read under its own lock while replies are still being appended to it.
            waitLong("the late reply", () -> { synchronized (backend.log) { return backend.log.stream().skip(mark).anyMatch(l -> l.startsWith(reply)); } });
            // The late reply has to be followed by a cancel on the server and then a stored id of
            // -1, with the screen back at "Alarm Ver".
            waitLong("the alarm cancelled on the server", () -> !alarmOf(me).active);
            waitLong("the cancel's reply", () -> BraleniaHelper.getAlarmEventId(app) == -1);
            assertEquals("Alarm Ver", text(main, R.id.stateTV));
            assertFalse(spinnerShown());
        }
    }
}

/*
 * Drives the home screen's start-up work against the in-process test backend. It covers approval
 * prompts from people who put this user's phone on their call list, and a running countdown that
 * is restored and then ended by an alarm. Each test seeds backend state first, buys a plan with
 * storePays, logs in, and then polls with waitLong until the screen or the backend reaches the
 * expected state. Reads of backend collections hold the backend's monitor, as approval shows.
 */
package com.bralenia.panikbutton.main.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.PermissionContactDialogActivity;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

public class HomeStartUpJobTest extends HomeJobTestBase {

    /**
     * Scans every contact row for one whose owner and phone both match and returns its approve
     * value, or null when none matches. The lock keeps the scan from running while the backend
     * changes the list. The test expects "1" after accept and "2" after reject.
     */
    private String approval(int owner, String phone) {
        synchronized (backend) {
            for (Backend.Contact c : backend.contacts) if (c.owner == owner && c.phone.equals(phone)) return c.approve;
        }
        return null;
    }

    @Test
    public void someoneWhoAddedMeIsAcceptedAndAnotherRejected() throws Exception {
        // Two other users add this phone before its own account exists, so two requests are
        // already pending when it logs in.
        String myPhone = newPhone();
        int oya = registerExternal("Oya Tan", newPhone());
        addToCallList(oya, "Kardeşim", myPhone);
        int umut = registerExternal("Umut Er", newPhone());
        addToCallList(umut, "Arkadaşım", myPhone);
        registerExternal("Selin Ak", myPhone);
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();

        // Only one prompt is on screen at a time, and the assertion expects the earlier adder's
        // request first.
        waitLong("who added me", () -> shown(main, PermissionContactDialogActivity.class) != null);
        PermissionContactDialogActivity asked = shown(main, PermissionContactDialogActivity.class);
        assertEquals("Oya Tan sizi yakınları arasına eklemek istiyor. Kabul ediyor musunuz?",
                ((TextView) asked.getDialog().findViewById(R.id.descTV)).getText().toString());
        asked.getDialog().findViewById(R.id.acceptRL).performClick();
        // Both conditions are awaited, so the accept has reached the backend and the prompt is
        // gone before the activity is cycled.
        waitLong("accepted", () -> "1".equals(approval(oya, myPhone)) && shown(main, PermissionContactDialogActivity.class) == null);

        // The second pending request is only awaited after a pause and resume, which runs the
        // start-up checks again.
        mainController.pause().resume();
        waitLong("the next one", () -> shown(main, PermissionContactDialogActivity.class) != null);
        asked = shown(main, PermissionContactDialogActivity.class);
        assertTrue(((TextView) asked.getDialog().findViewById(R.id.descTV)).getText().toString().startsWith("Umut Er "));
        asked.getDialog().findViewById(R.id.rejectRL).performClick();
        // Rejection and closing are awaited separately, so a prompt that lingers after the stored
        // "2" still fails the test.
        waitLong("rejected", () -> "2".equals(approval(umut, myPhone)));
        waitLong("closed", () -> shown(main, PermissionContactDialogActivity.class) == null);
    }

    @Test
    public void homeRestoresARunningCountdownKeepsAnAlarmPressedDuringItAndRestoresThatAlarm() throws Exception {
        int me = registerExternal("Kaan Işık", newPhone());
        // The pattern below accepts 45 or 44 in the middle field, which allows for a tick between
        // starting the countdown and logging in.
        startCountdown(me, 45, "Koşu");
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        assertTrue(text(main, R.id.countDownClock).matches("00:(44|45):\\d\\d"));
        assertTrue(visible(main, R.id.countDownClock) && visible(main, R.id.swipeCD_btn));

        main.findViewById(R.id.alertRL).performClick();
        // An alarm raised during a countdown must both store a positive event id and zero the
        // static remaining time; the backend entry for the countdown must also be gone.
        waitLong("alarm, countdown ended", () -> BraleniaHelper.getAlarmEventId(app) > 0 && HomeFragment.remainingTimeInMillis == 0);
        assertFalse(backend.countdowns.containsKey(me));
        assertEquals("Alarm Verildi", text(main, R.id.stateTV));
        assertTrue(visible(main, R.id.swipe_btn));
        assertFalse(visible(main, R.id.countDownClock));

        // A fresh MainActivity has to rebuild the alarm state from what the first instance stored,
        // not from that instance's views.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertEquals("Alarm Verildi", text(again, R.id.stateTV));
        assertTrue(visible(again, R.id.swipe_btn));
    }
}

/*
 * Drives the are-you-safe screen through Robolectric against the in-process backend of the base
 * class, checking each answer on both the screen and the backend. askedScreen marks the user as
 * not yet answered and then builds the activity, asked returns just the activity, and lastAnswer
 * reads the newest recorded answer. The tests cover a safe answer that shows the call list, a help
 * answer with a note that raises the alarm, the same help path while the save and cancel endpoints
 * fail, and whistle and torch playback that stops when the screen is left.
 */
package com.bralenia.panikbutton.main.tabs.home.areyousafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.tabs.WhistleTorchJobTest;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AreYouSafeJobTest extends HomeJobTestBase {

    private AreYouSafeMainActivity asked(int me) throws Exception {
        return askedScreen(me).get();
    }

    private ActivityController<AreYouSafeMainActivity> askedScreen(int me) throws Exception {
        // The flag is cleared under the backend monitor before setup, so the activity's first load
        // sees the question as still open. lastAnswer takes the same lock.
        synchronized (backend) { backend.users.get(me).areYouSafe = false; }
        return Robolectric.buildActivity(AreYouSafeMainActivity.class, launch(AreYouSafeMainActivity.class)).setup();
    }

    private JsonObject lastAnswer() {
        // Fails with an index error if no answer has been stored yet, so callers use it only after
        // waiting for an answer.
        synchronized (backend) { return backend.safeAnswers.get(backend.safeAnswers.size() - 1); }
    }

    @Test
    public void safeIsRecordedWithTheContactsShownAndHelpTakesANoteAndRaisesTheAlarm() throws Exception {
        String momPhone = newPhone();
        registerExternal("Gül Er", momPhone);
        int me = registerExternal("Derya Su", newPhone());
        addToCallList(me, "Annem", momPhone);
        storePays("com.panikbutonu.yillik");
        login();

        AreYouSafeMainActivity safe = asked(me);
        // The count is taken before the click, so the check below proves exactly one new answer
        // was stored.
        int answers = backend.safeAnswers.size();
        safe.findViewById(R.id.safeRL).performClick();
        RecyclerView contacts = safe.findViewById(R.id.contacts_list_view);
        // The call list fills in asynchronously, so the wait needs both the visible layout and at
        // least one adapter row.
        waitLong("safe screen", () -> visible(safe, R.id.callListLL) && contacts.getAdapter() != null
                && contacts.getAdapter().getItemCount() > 0);
        assertEquals(answers + 1, backend.safeAnswers.size());
        assertEquals("true", lastAnswer().get("SafeStatus").getAsString());
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Annem", text(row(contacts, 0), R.id.nameTV));

        // A second screen for the same user; askedScreen reopens the question, so the help path
        // starts fresh.
        AreYouSafeMainActivity help = asked(me);
        // The comment checkboxes get their labels from a load, so the test waits until the first
        // one is filled before using them.
        waitLong("comments", () -> "Yaralıyım, yardıma ihtiyacım var".equals(text(help, R.id.help1CB)));
        help.findViewById(R.id.helpMeRL).performClick();
        assertTrue(visible(help, R.id.helpMeNoteLL));
        ((EditText) help.findViewById(R.id.areYouSafeNoteET)).setText("Evdeyim");
        ((CheckBox) help.findViewById(R.id.help2CB)).setChecked(true);
        help.findViewById(R.id.startAlarmCDRL).performClick();
        waitLong("alarm", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        assertEquals("false", lastAnswer().get("SafeStatus").getAsString());
        // Only the second box is ticked, so the expected message is the typed note, a space, and
        // that box's label.
        assertEquals("Evdeyim Enkaz altındayım", lastAnswer().get("Message").getAsString());
        // The log line carries the alarm id stored on the device, the user's name and the reported
        // coordinates; startsWith lets any trailing text pass.
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("alarm " + BraleniaHelper.getAlarmEventId(app) + " raised by Derya Su at 41.008237,28.978358")));
        assertEquals("Alarm Verildi", text(help, R.id.topTV));
    }

    /** Help raises the alarm though the status cannot be saved, and a cancel that fails takes its spinner away. */
    private void helpWhileTheServerFails(int me, String sku) throws Exception {
        // Used by both the external user and the subscriber case, each with its own SKU.
        storePays(sku);
        login();
        // Both safe-status saves and both cancel variants fail from here on, so the alarm call is
        // the only step that can succeed.
        backend.down.addAll(Arrays.asList("SetPncOimSafeInfo", "SetPncExtSafeInfo", "setPncAlarmEventForCancel", "setPncAlarmEventForCancelByJwt"));
        AreYouSafeMainActivity help = asked(me);
        // Log entries before this mark are skipped, so a success from an earlier step cannot
        // satisfy the wait.
        int mark = backend.log.size();
        help.findViewById(R.id.helpMeRL).performClick();
        help.findViewById(R.id.startAlarmCDRL).performClick();
        // The log is read under its own monitor while streamed. The pattern accepts either alarm
        // call name followed by SUCCESS.
        waitLong("alarm", () -> { synchronized (backend.log) { return backend.log.stream().skip(mark).anyMatch(l -> l.matches("(actAlarmCall|createPanicButtonSignal): SUCCESS.*")); } });
        waitLong("alarm stored", () -> BraleniaHelper.getAlarmEventId(app) > 0);

        // The swipe sends a cancel, which fails because its endpoints are down. The spinner must
        // show at once and then clear.
        swipe(help.findViewById(R.id.swipeAYS_btn));
        assertTrue(spinnerShown());
        waitLong("spinner gone", () -> !spinnerShown());
    }

    @Test
    public void externalHelpWhileTheServerFails() throws Exception {
        helpWhileTheServerFails(registerExternal("Kerem Ay", newPhone()), "com.panikbutonu.yillik");
    }

    @Test
    public void subscriberHelpWhileTheServerFails() throws Exception {
        helpWhileTheServerFails(registerSubscriber("5054445566"), "com.panikbutonu.aylik");
    }

    @Test
    public void theWhistleAndTheTorchStopWhenTheScreenIsLeft() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay, so players
        // become ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each player as it is created, so the newest one is always the last element.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // Registers camera "0" so that torch calls have a device to act on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        int me = registerExternal("Nil Öz", newPhone());
        storePays("com.panikbutonu.yillik");
        login();
        ActivityController<AreYouSafeMainActivity> screen = askedScreen(me);
        AreYouSafeMainActivity help = screen.get();
        help.findViewById(R.id.helpMeRL).performClick();
        help.findViewById(R.id.startAlarmCDRL).performClick();
        waitLong("alarm", () -> BraleniaHelper.getAlarmEventId(app) > 0);

        // The first player is captured after one tap. After two more taps, the assertions show it
        // was released (END) while a newer player is playing.
        help.findViewById(R.id.alarmHornLL).performClick();
        MediaPlayer first = players.get(players.size() - 1);
        help.findViewById(R.id.alarmHornLL).performClick();
        help.findViewById(R.id.alarmHornLL).performClick();
        MediaPlayer whistle = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(whistle.isPlaying());

        help.findViewById(R.id.alarmFlashLL).performClick();
        // Idling 100 ms runs the work posted by the first torch tap before the next two taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        help.findViewById(R.id.alarmFlashLL).performClick();
        help.findViewById(R.id.alarmFlashLL).performClick();
        assertEquals(2, WhistleTorchJobTest.torchChanges(cameras));

        help.findViewById(R.id.finishCDRL).performClick();
        // The finish tap and full teardown must together leave the whistle released, the torch off
        // and no torch changes counted.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(whistle).getState());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(0, WhistleTorchJobTest.torchChanges(cameras));

        // A reopened screen checks that the back press path releases the newest whistle on
        // destroy.
        ActivityController<AreYouSafeMainActivity> back = askedScreen(me);
        back.get().findViewById(R.id.alarmHornLL).performClick();
        back.get().findViewById(R.id.alarmHornLL).performClick();
        whistle = players.get(players.size() - 1);
        assertTrue(whistle.isPlaying());
        back.get().onBackPressed();
        back.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(whistle).getState());
    }
}

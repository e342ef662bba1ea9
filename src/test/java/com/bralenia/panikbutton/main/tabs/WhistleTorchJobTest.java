/*
 * Checks the home screen's whistle, torch and offline emergency button using Robolectric shadows.
 * A media-player create listener collects every player the app makes, camera "0" is registered so
 * the torch can be switched, and the main looper is advanced by hand to step the blinking. The
 * test then checks that coming back to the screen replaces the whistle and restarts the blink once
 * each. It also checks that a second press stops both, and that going offline offers a dial to
 * 112.
 */
package com.bralenia.panikbutton.main.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WhistleTorchJobTest extends HomeJobTestBase {

    /** How often the torch goes on or off in the second after its next change (twice while it blinks once a second). */
    public static int torchChanges(CameraManager cameras) {
        // Waits up to 500 ms in 50 ms steps for the torch to change, so counting starts on a
        // change rather than partway through a phase.
        boolean was = shadowOf(cameras).getTorchMode("0");
        for (int ms = 0; ms < 500 && shadowOf(cameras).getTorchMode("0") == was; ms += 50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean lit = shadowOf(cameras).getTorchMode("0");
        int changes = 0;
        // Then counts changes over 20 steps of 50 ms, one second in all. A blink of 500 ms on and
        // 500 ms off gives 2.
        for (int ms = 0; ms < 1000; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (shadowOf(cameras).getTorchMode("0") != lit) { lit = !lit; changes++; }
        }
        return changes;
    }

    @Test
    public void theWhistleLoopsTheTorchBlinksAndTheEmergencyButtonDials112() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every source gets a 1000 ms duration, so the player still playing after 2500 ms shows
        // that it loops.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        registerExternal("Oğuz Tan", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();

        main.findViewById(R.id.hornBackRL).performClick();
        MediaPlayer whistle = players.get(players.size() - 1);
        assertEquals(R.raw.whistle, shadowOf(whistle).getSourceResId());
        assertTrue(whistle.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(whistle.isPlaying());

        main.findViewById(R.id.flashRL).performClick();
        // At 100 ms the torch is on, at 600 ms it is off and at 1100 ms it is on again, which is a
        // 500 ms half-period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // Coming back to the screen plays the whistle and blinks the torch anew, each only once.
        int made = players.size();
        mainController.pause().resume();
        waitLong("the whistle anew", () -> players.size() > made);
        waitFor("the screen's calls", backendQuiet());
        // After the resume the old player must be in the END state and a new one must be playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(whistle).getState());
        whistle = players.get(players.size() - 1);
        assertTrue(whistle.isPlaying());
        assertEquals(2, torchChanges(cameras));

        // A second press stops the whistle and turns off the torch and the flashOn flag; the
        // button's background goes back to the white circle.
        main.findViewById(R.id.hornBackRL).performClick();
        assertFalse(whistle.isPlaying());
        assertFalse(AppController.getInstance().flashOn);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.white_circle_background, shadowOf(main.findViewById(R.id.alarmHornBackRL).getBackground()).getCreatedFromResId());

        // With the network disconnected, the resume brings up the emergency button, which must
        // open the dialer on tel:112.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        mainController.pause().resume();
        waitLong("emergency button", () -> visible(main, R.id.emergencyLL));
        main.findViewById(R.id.emergencyLL).performClick();
        Intent dial = started(main, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }
}

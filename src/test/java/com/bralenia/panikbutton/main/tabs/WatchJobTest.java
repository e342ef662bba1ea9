/*
 * Checks what this user is shown about other people: a countdown started by someone who has the
 * user on an approved call list, and a mix of alarm and location-share cards. Each test creates
 * the other people and their actions first, partly through the app's own service calls. It then
 * calls useExternal on the user, pays and logs in. From there it follows a popup row into a map
 * screen and checks the single marker, battery text and links. Log lines are read in slices from a
 * remembered size, under the log's lock.
 */
package com.bralenia.panikbutton.main.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.AlertExistDialogActivity;
import com.bralenia.panikbutton.dialogs.CountDownExistDialogActivity;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.main.live.LiveTrackActivity;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownTrackActivity;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.request.FollowLocationRequest;
import com.bralenia.panikbutton.network.request.FollowUserRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.SignalRequest;
import com.bralenia.panikbutton.network.response.AlarmResponse;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;

/** Alarms, countdowns and locations of the people who put this user on their call list or share with him. */
public class WatchJobTest extends HomeJobTestBase {

    /**
     * Waits until the map holds exactly one marker, then checks its position to within 1e-9
     * degrees and its title. A map with two markers keeps the wait from passing instead of letting
     * the check pick one of them.
     */
    private static void assertMarker(GoogleMap map, double lat, double lng, String title) {
        waitLong("marker", () -> map.getMarkers().size() == 1);
        Marker m = map.getMarkers().get(0);
        assertEquals(lat, m.getPosition().latitude, 1e-9);
        assertEquals(lng, m.getPosition().longitude, 1e-9);
        assertEquals(title, m.getTitle());
    }

    @Test
    public void someonesCountdownOpensItsTrackScreen() throws Exception {
        String myPhone = newPhone();
        int me = registerExternal("Ece Naz", myPhone);
        int can = registerExternal("Can Ersoy", newPhone());
        addToCallList(can, "Komşum", myPhone);
        approve(can, myPhone);
        // The countdown of 30 is expected to show as 00:30 or 00:29 in the row below.
        startCountdown(can, 30, "Parka gidiyorum");
        useExternal(me);
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();

        waitLong("countdown popup", () -> shown(main, CountDownExistDialogActivity.class) != null);
        RecyclerView list = shown(main, CountDownExistDialogActivity.class).getView().findViewById(R.id.horizantalRV);
        waitLong("its row", () -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals("Can Ersoy", text(row, R.id.nameTV));
        // The battery level and place name are not set in this test; the row must show the values
        // the backend reports for the other user.
        assertEquals("15", text(row, R.id.batteryLevelTV));
        assertEquals("Sultanahmet Meydanı", text(row, R.id.topInfoLabel));
        assertEquals("Parka gidiyorum", text(row, R.id.bottomInfoLabel));
        assertTrue(text(row, R.id.countDownLevelTV).matches("00:(29|30):\\d\\d"));
        row.findViewById(R.id.bodyLL).performClick();

        CountDownTrackActivity track = Robolectric.buildActivity(CountDownTrackActivity.class, started(main, CountDownTrackActivity.class)).setup().get();
        assertMarker(map(track), 41.0054, 28.9768, "Can Ersoy");
        assertEquals("15", text(track, R.id.batteryLevelTV));
        assertEquals("Parka gidiyorum", text(track, R.id.bottomInfoLabel));
        int asked = backend.log.size();
        track.findViewById(R.id.reloadRL).performClick();
        // Only log lines added after the reload click are searched, so the countdown request made
        // at login can't satisfy the wait.
        waitLong("reloaded", () -> { synchronized (backend.log) { return backend.log.subList(asked, backend.log.size()).contains("getPncWhoStartCountDownByPhone: SUCCESS"); } });

        // Answers that come while the user is away can't show the popup; they are dropped, and it shows on return.
        track.finish();
        int away = backend.log.size();
        // The resume starts the screen's requests, and the pause and stop straight after it make
        // their answers arrive while the screen is stopped.
        mainController.pause().resume().pause().stop();
        waitLong("answers while away", () -> { synchronized (backend.log) { return backend.log.subList(away, backend.log.size()).contains("getPncFollowingUserByJwt: SUCCESS"); } });
        // A further request through the same service is made and answered before the check, which
        // gives the earlier answers time to be handled.
        HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.appLogin(new LoginRequest(), cb));
        assertNull(shown(main, CountDownExistDialogActivity.class));
        mainController.start().resume();
        waitLong("countdown popup on return", () -> shown(main, CountDownExistDialogActivity.class) != null);
    }

    @Test
    public void alarmsAndPeopleIFollowOpenTheLiveScreen() throws Exception {
        String myPhone = newPhone();
        int me = registerExternal("Zeynep Ay", myPhone);
        // This user is created through member rather than registerExternal.
        int bora = member("Bora Tekin", newPhone());
        addToCallList(bora, "Ablam", myPhone);
        approve(bora, myPhone);
        // What Bora's phone sends: his location shared with me, where he is, and his alarm.
        FollowUser share = new FollowUser();
        share.FollowerID = me;
        // The share names this user as follower, with IsFollow set, and is later sent as the other
        // user's follow data.
        share.FollowerType = 2;
        share.IsFollow = true;
        FollowUserRequest follow = new FollowUserRequest();
        follow.UserID = bora;
        follow.JsonFollowData = new ArrayList<>(Collections.singletonList(share));
        follow.Time = "30";
        HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.setPncFollowerUsersByJwt(follow, cb));
        FollowLocationRequest at = new FollowLocationRequest();
        at.UserID = bora;
        at.Geocode = "41.0422,29.0083";
        at.Battery = "35";
        HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.setPncFollowLocation(at, cb));
        SignalRequest alarm = new SignalRequest();
        alarm.UserID = bora;
        alarm.Geocode = "41.008237,28.978358";
        alarm.Address = "Divanyolu Cd. No:1";
        alarm.BatteryLevel = "57";
        // This request raises the other user's alarm at a fixed place with battery 57, which the
        // live screen later shows as "%57".
        HomeJobTestBase.<AlarmResponse>call(cb -> AppController.getInstance().service.createPanicButtonSignal(alarm, cb));
        // Five more people share their location with me: seven cards, more than the screen holds.
        for (int i = 1; i <= 5; i++) {
            // The same request object is reused with only UserID changed, so every neighbour
            // shares with the user in the same way. The count comes to one alarm card, one share
            // card for the first person, and five neighbour cards.
            follow.UserID = registerExternal("Komşu " + i, newPhone());
            HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.setPncFollowerUsersByJwt(follow, cb));
        }
        useExternal(me);
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();

        waitLong("alarm popup", () -> shown(main, AlertExistDialogActivity.class) != null);
        RecyclerView list = shown(main, AlertExistDialogActivity.class).getView().findViewById(R.id.horizantalRV);
        waitLong("rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        View row = row(list, 0);
        assertEquals("Bora Tekin", text(row, R.id.nameTV));
        row.findViewById(R.id.goToLiveLL).performClick();
        LiveTrackActivity live = Robolectric.buildActivity(LiveTrackActivity.class, started(main, LiveTrackActivity.class)).setup().get();
        assertMarker(map(live), 41.008237, 28.978358, "Bora Tekin");
        assertEquals("%57", text(live, R.id.batteryLevelTV));
        live.findViewById(R.id.directionRL).performClick();
        Intent way = started(live, null);
        // The directions link leaves the start address empty and uses the alarm's coordinates as
        // the destination.
        assertEquals("http://maps.google.com/maps?saddr=&daddr=41.008237,28.978358&directionsmode=driving", way.getDataString());

        mainController.pause().resume();
        waitLong("alarm popup again", () -> shown(main, AlertExistDialogActivity.class) != null);
        RecyclerView again = shown(main, AlertExistDialogActivity.class).getView().findViewById(R.id.horizantalRV);
        waitLong("rows", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 7);
        // Swiped on by one card, so that the first is out of sight.
        again.scrollBy(row(again, 0).getWidth(), 0);
        // The second card is the first person's location share, so the live screen must show the
        // shared position and battery 35, not the alarm's.
        row(again, 1).findViewById(R.id.goToLiveLL).performClick();
        live = Robolectric.buildActivity(LiveTrackActivity.class, started(main, LiveTrackActivity.class)).setup().get();
        assertMarker(map(live), 41.0422, 29.0083, "Bora Tekin");
        assertEquals("%35", text(live, R.id.batteryLevelTV));
    }
}

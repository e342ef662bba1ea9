/*
 * Covers the follow-me popup, in which a user picks a duration and a contact to share their live
 * location with. Each test checks that sharing is refused until a duration is chosen, that a share
 * is recorded in the backend, and that a location broadcast is reported with its geocode and
 * battery. It also checks that a failing list or share call is reported with no spinner left on
 * screen. Backend follow and location tables are read under the backend's lock.
 */
package com.bralenia.panikbutton.main.tabs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.location.LocationUpdatesBroadcastReceiver;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.main.MainActivity;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import backend.Backend;

public class FollowMeJobTest extends HomeJobTestBase {

    /**
     * True if any stored follow has this followed/follower pair, scanned under the backend's lock.
     */
    private boolean follows(int followed, int follower) {
        synchronized (backend) {
            for (Backend.Follow f : backend.follows) if (f.followed == followed && f.follower == follower) return true;
        }
        return false;
    }

    /** Durations load apart from the contacts, so the popup is reopened until they are in. */
    private void chooseFirstDuration(FollowMeDialogActivity share) throws Exception {
        // A one-element array lets the lambda hand the list view out to the click after the wait.
        ListView[] times = new ListView[1];
        waitLong("durations", () -> {
            share.findViewById(R.id.clicker).performClick();
            times[0] = ShadowDialog.getLatestDialog().findViewById(R.id.cityListView);
            // A list with more than one entry is treated as loaded; otherwise the dialog is
            // dismissed, so the next pass opens a fresh one.
            if (times[0].getCount() > 1) return true;
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        // Position 1 is clicked, which the test below expects to fill in "30 dk".
        times[0].performItemClick(null, 1, 1);
    }

    @Test
    public void aFamilyUserSharesHerLocationForAChosenTimeAndItIsReported() throws Exception {
        String berkPhone = newPhone();
        int berk = registerExternal("Berk Ulu", berkPhone);
        int me = registerExternal("Lale Uçar", newPhone());
        addToCallList(me, "Berk", berkPhone);
        // With this purchase the follow-me button is expected on the home screen.
        storePays("com.bralenia.aile.yillik");
        MainActivity main = login();
        assertTrue(visible(main, R.id.followmeBackRL));
        main.findViewById(R.id.followmeBackRL).performClick();
        FollowMeDialogActivity share = Robolectric.buildActivity(FollowMeDialogActivity.class, started(main, FollowMeDialogActivity.class)).setup().get();
        RecyclerView people = share.findViewById(R.id.contacts_list_view);
        waitLong("people", () -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        assertEquals("Berk", text(row(people, 0), R.id.nameTV));

        int asked = backend.log.size();
        row(people, 0).findViewById(R.id.addLL).performClick();
        assertEquals("Canlı konumunuzu paylaşmak istediğiniz süreyi seçmelisiniz", text(share, R.id.errorTitleTV));
        // Without a chosen duration the click only shows the error; the log size proves no request
        // was sent.
        assertEquals(asked, backend.log.size());

        chooseFirstDuration(share);
        assertEquals("30 dk", share.<android.widget.TextView>findViewById(R.id.sureET).getText().toString());
        row(people, 0).findViewById(R.id.addLL).performClick();
        // Both the backend follow row and the app's followMeOn flag are awaited.
        waitLong("shared", () -> follows(me, berk) && AppController.getInstance().followMeOn);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.0422);
        here.setLongitude(29.0083);
        // The broadcast carries a LocationResult under the extra name that the location library
        // uses, sent straight to the app's receiver.
        app.sendBroadcast(new Intent(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES).setClass(app, LocationUpdatesBroadcastReceiver.class)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(here))));
        waitLong("reported", () -> {
            synchronized (backend) {
                List<String[]> at = backend.followLocations.get(me);
                // Each reported entry holds the geocode at index 1 and the battery at index 2. The
                // battery value 57 is not set in this test.
                return at != null && at.stream().anyMatch(l -> l[1].equals("41.0422,29.0083") && l[2].equals("57"));
            }
        });
    }

    @Test
    public void aListOrShareThatFailsIsToldAndLeavesNoSpinner() throws Exception {
        registerExternal("Selin Aksu", newPhone());
        MainActivity main = login();
        // Both calls fail before the popup is built, so its first list load already fails.
        backend.down.add("getUsersForFollowingByJwt");
        backend.down.add("setPncFollowerUsersByJwt");
        FollowMeDialogActivity share = Robolectric.buildActivity(FollowMeDialogActivity.class, new Intent(main, FollowMeDialogActivity.class)).setup().get();
        waitLong("list failure told", () -> started(share, InfoDialogActivity.class) != null);
        assertFalse(spinnerShown());

        chooseFirstDuration(share);
        // Sharing with everyone after choosing a duration reaches the failing share call, whose
        // error must be reported just like the list's.
        share.findViewById(R.id.allProcessLL).performClick();
        waitLong("share failure told", () -> started(share, InfoDialogActivity.class) != null);
        assertFalse(spinnerShown());
    }
}

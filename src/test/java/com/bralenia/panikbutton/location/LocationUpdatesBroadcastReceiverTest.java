/*
 * Feeds location results to the broadcast receiver as broadcasts shaped like Play services' own
 * and checks what the app keeps and reports. The first test step runs follow-me off, where each
 * result only replaces AppController's current location. With follow-me on, the backend is polled
 * for the user's location reports.
 */
package com.bralenia.panikbutton.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.StoredUser;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class LocationUpdatesBroadcastReceiverTest extends JobTestBase {

    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Delivers what Play services sends to BaseActivity's PendingIntent. */
    private static void deliver(Location... result) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, LocationUpdatesBroadcastReceiver.class).setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // With no locations the extra is left out entirely, which mimics an update intent without
        // a LocationResult.
        if (result.length > 0) i.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(result)));
        app.sendBroadcast(i);
        // Idling the main looper runs the receiver before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aResultBecomesTheAppsLocationAndIsReportedOncePerPeriodWhileFollowMeIsOn() {
        StoredUser u = StoredUser.register("5367778899");
        u.start();
        AppController ac = AppController.getInstance();
        ac.myLocation = null;

        // An update without a result must leave the location untouched, here still null.
        deliver();
        assertNull(ac.myLocation);

        Location first = at(41.0451, 29.0342);
        deliver(first);
        assertSame(first, ac.myLocation);

        ac.followMeOn = true;
        deliver();
        assertSame(first, ac.myLocation);
        Location last = at(41.04711234, 29.03655678);
        // From a result with two locations only the last is kept.
        deliver(at(41.0461, 29.0351), last);
        assertSame(last, ac.myLocation);
        Location next = at(41.0480, 29.0370);
        deliver(next);
        assertSame(next, ac.myLocation);

        waitFor("follow-me report", () -> !u.locationReports(backend).isEmpty());
        assertEquals(1, u.locationReports(backend).size());
        // Exactly one report arrives. It carries the two-location result's last fix rather than
        // the later one, with coordinates cut to six decimals: 41.04711234 becomes 41.047112 and
        // 29.03655678 becomes 29.036556, which is truncation, not rounding.
        assertEquals("41.047112,29.036556", u.locationReports(backend).get(0)[1]);
    }
}

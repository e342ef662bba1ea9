/*
 * Drives MyFirebaseMessagingService.onMessageReceived directly with messages built from a Bundle.
 * In the first test, a logged-in user on the login screen gets a data message. The message must
 * post a notification on the "panikbutonu" channel and open InfoDialogActivity with its texts. A
 * getLocation message must then report the simulated GPS fix and battery level to the backend
 * replacement. The second test sends deep-link messages with a "source" key and checks the scheme
 * and promo code the controller keeps, and that no notification is posted or stored.
 */
package com.bralenia.panikbutton.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.StoredUser;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PushMessageJobTest extends JobTestBase {

    /** A message as Firebase hands it over: the sender and the data keys. */
    private static RemoteMessage message(String... data) {
        // "from" and "google.message_id" are the keys RemoteMessage reads for the sender and the
        // message id. The remaining arguments are key and value pairs, and an odd count throws.
        Bundle b = new Bundle();
        b.putString("from", "123456789012");
        b.putString("google.message_id", "0:1700000000000000%abc");
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        return new RemoteMessage(b);
    }

    @Test
    public void aDataMessageIsNotifiedAndShownOnTheCurrentScreenALocationRequestIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        StoredUser u = StoredUser.register("5051234567");
        // The screen start() returns is needed later, because waitForScreen reads the activity it
        // starts next.
        LoginMainActivity screen = u.start();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(message("messageTitle", "Tatbikat", "message", "Yarın 10:00'da deprem tatbikatı var.",
                "urlForMove", "https://www.example.com/tatbikat"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Reads the first posted notification; this throws if the message posted none.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("panikbutonu", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("panikbutonu"));
        assertEquals("Tatbikat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Yarın 10:00'da deprem tatbikatı var.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LoginMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same message must also reach the screen in front, as an InfoDialogActivity with TYPE
        // NOTIFICATION.
        Intent shown = StoredUser.waitForScreen(screen, InfoDialogActivity.class);
        assertEquals("Yarın 10:00'da deprem tatbikatı var.", shown.getStringExtra("MESSAGE"));
        assertEquals("Tatbikat", shown.getStringExtra("TITLE"));
        assertEquals("https://www.example.com/tatbikat", shown.getStringExtra("URLFORMOVE"));
        assertEquals(BaseActivity.TYPE.NOTIFICATION, shown.getSerializableExtra("TYPE"));

        // a family member asks where the user is: the phone's location and battery go to the server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.92077123);
        here.setLongitude(32.85411123);
        here.setAccuracy(5);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        // A sticky broadcast is kept by the system, so the app can read it later without having
        // registered in time. Level 57 on a scale of 100 is reported as "57".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        service.onMessageReceived(message("additionalData", "{\"getLocation\":true}"));
        waitFor("location report", () -> !u.locationReports(backend).isEmpty());
        // Coordinates are reported to six decimals: 39.92077123 becomes "39.920771" and
        // 32.85411123 becomes "32.854111".
        assertEquals("39.920771,32.854111", u.locationReports(backend).get(0)[1]);
        assertEquals("57", u.locationReports(backend).get(0)[2]);
    }

    @Test
    public void deepLinksSetTheSchemeAndPromoCodeTheHomeScreenActsOn() {
        AppController ac = AppController.getInstance();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Each row holds a link, the scheme the controller must keep and the promo code. The last
        // link splits into the scheme membershipPromoCode and the code YAZ2024; the others leave
        // the code empty.
        String[][] links = {
                {"panikbutonu://membership1YearFamily", "membership1YearFamily", ""},
                {"panikbutonu://membership6Month", "membership6Month", ""},
                {"panikbutonu://homeMembership", "homeMembership", ""},
                {"panikbutonu://membershipPromoCodeYAZ2024", "membershipPromoCode", "YAZ2024"}};
        for (String[] l : links) {
            service.onMessageReceived(message("source", "Insider", "ins_dl_external", l[0], "message", "Kampanya"));
            // The link is the assertion message, so a failure names the row that broke.
            assertEquals(l[0], l[1], ac.activeScheme);
            assertEquals(l[0], l[2], ac.activePromoCode);
        }
        assertTrue("Insider shows its own notification", shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // No notification model is stored for these messages either, so the app has nothing to
        // show for them later.
        assertEquals(null, ac.getNotificationModel(RuntimeEnvironment.getApplication()));
    }
}

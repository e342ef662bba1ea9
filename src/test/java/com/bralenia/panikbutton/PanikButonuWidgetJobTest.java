package com.bralenia.panikbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bralenia.panikbutton.common.StoredUser;
import com.bralenia.panikbutton.location.LocationUpdatesBroadcastReceiver;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import backend.Backend;

@Config(shadows = PanikButonuWidgetJobTest.KnownAddresses.class)
public class PanikButonuWidgetJobTest extends JobTestBase {
    /** Robolectric's geocoder keeps its answer per instance; the app makes its own, so this one answers every instance. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        static List<Address> addresses = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    private ShadowAppWidgetManager host;
    private int id;

    @After
    public void storeAnswersUnpaidAgain() {
        BillingClient.testPurchases = null;
    }

    private View view(int viewId) {
        return host.getViewFor(id).findViewById(viewId);
    }

    private String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    /** Presses a widget button; the update it causes reads the membership back, as it does well before a next press. */
    private void press(int viewId) {
        LoginUser.getInstance().messageTitleTR = "";
        view(viewId).performClick();
        waitFor("the update's membership reply", () -> !LoginUser.getInstance().messageTitleTR.isEmpty());
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<Backend.Alarm> alarms(int user) {
        synchronized (backend) {
            return backend.alarms.stream().filter(a -> a.user == user).collect(Collectors.toList());
        }
    }

    @Test
    public void showsMembershipRaisesTheAlarmAfterTheWaitCancelsItAndOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Caferağa Mah. Moda Cad. No:1");
        address.setAddressLine(1, "Kadıköy/İstanbul");
        KnownAddresses.addresses = List.of(address);
        StoredUser u = StoredUser.register("5443216789");
        u.start();

        host = shadowOf(AppWidgetManager.getInstance(app));
        id = host.createWidget(PanikButonuWidget.class, R.layout.panik_butonu_widget);
        waitFor("not-a-member strip", () -> view(R.id.errorRL).getVisibility() == View.VISIBLE);
        assertEquals("Üye Olunuz", text(R.id.errorTV));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        view(R.id.openAppBtn).performClick();
        assertEquals(LoginMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // not a member: a press sends nothing and the widget goes back to idle
        press(R.id.panic_btn);
        idleFor(5);
        assertEquals(View.VISIBLE, view(R.id.panic_btn).getVisibility());
        assertTrue(alarms(u.id).isEmpty());

        // the store reports a purchase, which the app restores on its next start; the widget's next update reads it back
        BillingClient.testPurchases = new ArrayList<>(List.of(new Purchase(
                "{\"productId\":\"com.panikbutonu.aylik\",\"purchaseToken\":\"w-1\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "")));
        u.start();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, PanikButonuWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        waitFor("member: strip hidden", () -> view(R.id.errorRL).getVisibility() == View.GONE);

        // the phone has no fix of its own; the app's location updates know where the user is (after the app's
        // start-up retries, which read the phone's fix for 12 s)
        idleFor(13);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.98712345);
        here.setLongitude(29.02612345);
        app.sendBroadcast(new Intent(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES).setClass(app, LocationUpdatesBroadcastReceiver.class)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(here))));

        // pressed and cancelled within the five seconds: nothing is raised
        press(R.id.panic_btn);
        assertEquals(View.VISIBLE, view(R.id.loadingPanel).getVisibility());
        idleFor(3);
        press(R.id.cancelAlarmWithoutStart);
        idleFor(3);
        assertEquals(View.GONE, view(R.id.loadingPanel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.panic_btn).getVisibility());
        assertEquals("the pulse keeps the member look", View.GONE, view(R.id.errorRL).getVisibility());

        // pressed and left: after five seconds the alarm is raised with the location and the whole address
        press(R.id.panic_btn);
        idleFor(5);
        waitFor("alarm raised", () -> !alarms(u.id).isEmpty());
        assertEquals(1, alarms(u.id).size());
        Backend.Alarm alarm = alarms(u.id).get(0);
        assertEquals("40.987123,29.026123", alarm.locations.get(0)[1]);
        assertTrue(backend.log.contains("alarm " + alarm.id + " raised by Deniz Kaya at 40.987123,29.026123 (Caferağa Mah. Moda Cad. No:1 Kadıköy/İstanbul )"));
        waitFor("alarm kept", () -> BraleniaHelper.getAlarmEventId(app) == alarm.id);
        assertEquals("Alarm Veriliyor", text(R.id.appwidget_text));
        assertEquals(View.VISIBLE, view(R.id.panic_cancel_btn).getVisibility());

        press(R.id.panic_cancel_btn);
        waitFor("alarm cancelled", () -> !alarm.active);
        waitFor("idle look", () -> view(R.id.panic_btn).getVisibility() == View.VISIBLE && BraleniaHelper.getAlarmEventId(app) <= 0);
        assertEquals(1, alarms(u.id).size());

        // cancelled while the server is still taking the alarm: the alarm it took is cancelled as well
        press(R.id.panic_btn);
        synchronized (backend) {
            idleFor(5);
            view(R.id.panic_cancel_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor("late alarm cancelled", () -> alarms(u.id).size() == 2 && !alarms(u.id).get(1).active);
        waitFor("idle look again", () -> view(R.id.panic_btn).getVisibility() == View.VISIBLE && BraleniaHelper.getAlarmEventId(app) <= 0);

        // a second widget pulses with the first; the widgets keep one GPS request between them
        int first = id;
        id = host.createWidget(PanikButonuWidget.class, R.layout.panik_butonu_widget);
        idleFor(1);
        for (int circle : new int[]{R.id.biggestCircleRL, R.id.middleCircleRL, R.id.smallCircleRL})
            assertEquals(host.getViewFor(first).findViewById(circle).getVisibility(), view(circle).getVisibility());
        assertEquals(1, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER)
                .stream().filter(l -> l instanceof PanikButonuWidget).count());
    }
}

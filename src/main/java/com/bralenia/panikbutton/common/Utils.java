package com.bralenia.panikbutton.common;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.network.request.FollowLocationRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.CountDownInfoResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Static helpers used across the app. There is a device IP lookup. There is one location
 * notification, which createNoti posts and removeNotification cancels under the same id.
 * setFollowMeLocationSuccess reports the follow-me location, re-posting itself on the main looper
 * while no location is known. getLastKnownLocation supplies its fallback fix. dp2px converts
 * sizes.
 */
public class Utils {

    /**
     * Id of the location notification; the push notifications use 0 and 1.
     */
    private static final int LOCATION_NOTIFICATION_ID = 2;

    /**
     * First non-loopback address of the device in the asked family, IPv6 without its zone; "" when
     * there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        // Any exception while listing interfaces is swallowed, and the method falls through to "".
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    String sAddr = addr.getHostAddress();
                    // The family is told from the text alone: an address with no ':' is IPv4.
                    boolean isIPv4 = sAddr.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) return sAddr;
                    if (!useIPv4 && !isIPv4) {
                        int delim = sAddr.indexOf('%');
                        // The zone after '%' is cut off and the rest upper-cased, so
                        // "fe80::1%wlan0" becomes "FE80::1".
                        return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static void removeNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the location notification's id is cancelled, so notifications posted under other
        // ids stay.
        notificationManager.cancel(LOCATION_NOTIFICATION_ID);
    }

    /**
     * Posts text on the "panikbutonu" channel, replacing the previous location notification.
     */
    public static void createNoti(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel. Creating one whose id already exists
            // leaves the existing channel in place, so calling this each time is allowed.
            notificationManager.createNotificationChannel(new NotificationChannel("panikbutonu", "Panik Butonu", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "panikbutonu")
                .setSmallIcon(R.drawable.panik_app_icon_android)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true);
        // Posting under the same id replaces the previous location notification instead of adding
        // another.
        notificationManager.notify(LOCATION_NOTIFICATION_ID, builder.build());
    }

    /**
     * Reports the current location ("lat,lon", each cut to 9 characters as in the alarm requests)
     * and the battery level of userId through setPncFollowLocation. With no location known yet it
     * tries again 2 s later until tryCount reaches maxTry, then reports an empty Geocode, as the
     * alarm requests do. countDown and isFromNotification are not read.
     */
    public static void setFollowMeLocationSuccess(final int userId, final int tryCount, final int maxTry, final Context context, final CountDownInfoResponse countDown, final boolean isFromNotification) {
        // The app's own held location is preferred, and the system's cached fix is used only when
        // it is null.
        Location location = AppController.getInstance().myLocation;
        if (location == null) {
            location = getLastKnownLocation(context);
        }
        // With tryCount 0 and maxTry 3, calls run at 0, 2, 4 and 6 s. The one with tryCount 3
        // sends even without a location. The handler is bound to the main looper, so the retries
        // run there whatever thread started them.
        if (location == null && tryCount < maxTry) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFollowMeLocationSuccess(userId, tryCount + 1, maxTry, context, countDown, isFromNotification);
                }
            }, 2000);
            return;
        }

        FollowLocationRequest request = new FollowLocationRequest();
        request.UserID = userId;
        // The battery level is rounded to a whole number and sent as text.
        request.Battery = String.valueOf(Math.round(BraleniaHelper.getBatteryLevel(context)));
        if (location == null) {
            request.Geocode = "";
        } else {
            String latitudeString = location.getLatitude() + "";
            String longitudeString = location.getLongitude() + "";
            // Each coordinate's text is cut to its first 9 characters, sign and dot included.
            // 41.0123456789 becomes "41.012345" and -41.0123456789 becomes "-41.01234".
            request.Geocode = latitudeString.substring(0, Math.min(latitudeString.length(), 9)) + "," + longitudeString.substring(0, Math.min(longitudeString.length(), 9));
        }

        if (AppController.getInstance().isDebugMode)
            System.out.println("setPncFollowLocation start");
        // There is no retry on failure, and the outcome only reaches the debug log.
        AppController.getInstance().service.setPncFollowLocation(request, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("setPncFollowLocation back");
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Most precise cached fix of the enabled providers; null without a location permission.
     */
    private static Location getLastKnownLocation(Context context) {
        // Either fine or coarse permission is enough. Without both, no provider is asked.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;
        // getProviders(true) lists only enabled providers.
        for (String provider : locationManager.getProviders(true)) {
            Location l = locationManager.getLastKnownLocation(provider);
            // A smaller accuracy value is a tighter radius, so the most precise fix wins. The
            // fix's age is not compared.
            if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public static int dp2px(Context context, int dp) {
        // The dp value is scaled by the display density and rounded: 16 dp at density 2.75 gives
        // 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

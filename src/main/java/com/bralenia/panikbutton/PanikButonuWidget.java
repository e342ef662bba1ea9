/*
 * Runs a home-screen panic button widget: a press starts a 5 s wait, then sends an alarm with the
 * device's coordinates and geocoded address to the server and stores the event id it returns, and
 * a cancel press withdraws it. Each tap arrives as an update broadcast. onReceive copies the tap's
 * extras into static flags and refreshes the location, then super.onReceive routes the broadcast
 * to onUpdate, which rebuilds the views from those flags. Timers, flags and the GPS listener are
 * static so they outlast one provider instance, while location fields belong to the instance.
 * Every update also runs an auto-login and membership check that can show an error strip.
 */
package com.bralenia.panikbutton;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.request.ActAlarmRequest;
import com.bralenia.panikbutton.network.request.AlarmCancelRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.SignalRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.response.AlarmResponse;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementation of App Widget functionality.
 */
public class PanikButonuWidget extends AppWidgetProvider implements LocationListener {

    /**
     * Geocoded text set by getUserLocation; empty when reverse geocoding finds nothing or throws.
     */
    private String userAddress;
    /**
     * Degrees of the current fix, kept in step with mLocation by getUserLocation and
     * onLocationChanged; 0.0 until a fix is found, and getAddress geocodes them either way.
     */
    private double latitude;
    private double longitude;

    /**
     * Set by onReceive and updateAppWidget; the location, geocoding and toast code reads it, so
     * one of those must run first on an instance.
     */
    private Context mContext;
    /**
     * Created once per process by setCircles; alarmIsOn, alarmIsOff and alarmIsWaiting restart or
     * stop it.
     */
    private static CountDownTimer pulseTimer;
    /**
     * Holds only the latest 5 s wait started by setTimerForStartAlarm, so alarmIsOff can cancel
     * that one.
     */
    private static CountDownTimer startAlarmTimer;

    /**
     * One-shot abort flag shared by every widget. A cancel press or a failure sets it. The next
     * send step or successful response that checks it resets it to false and stops; an alarm that
     * the server accepted while it was set has its event id stored and is then cancelled.
     */
    private static Boolean alarmCancelWithoutStart = false;
    /**
     * True from a start press until the next broadcast that carries extras; makes updateAppWidget
     * show the waiting look and start the 5 s timer.
     */
    private static Boolean isAlarmStart = false;
    /**
     * Whether the widget currently shows the alarm-on look: alarmIsOn sets it, alarmIsOff and
     * alarmIsWaiting clear it. updateAppWidget compares it with the stored event id.
     */
    private static Boolean isAlarmOnState = false;
    /**
     * Set only from the cancel buttons' extras in onReceive; tells updateAppWidget to withdraw a
     * stored alarm on the server.
     */
    private Boolean callAlarmCancelMethod;

    //location
    private LocationManager mLocationManager;
    /**
     * Best current fix, GPS preferred over network, with myLocation as fallback; null when none
     * was found.
     */
    private Location mLocation;
    /**
     * Set only by sendSMSOrSignal; doPanicButtonCallService reads it to choose where the
     * coordinates come from.
     */
    private boolean hasLocation;
    /**
     * Fallback fix from getLastKnownLocation, its retries in getLocAgain, or the app-wide location
     * in AppController.
     */
    private Location myLocation;
    /** The provider instance whose GPS request is registered; each new one withdraws it first. */
    private static LocationListener gpsListener;

    private static final String COUNT_KEY = "count";
    private static final String SHARED_PREF_FILE = "com.example.android.appwidgetsample";

    /**
     * Builds the full look of one widget from the static flags and the stored event id, pushes it,
     * then starts the login check. Click targets are wired first so the pushed views carry them.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {

        this.mContext = context;
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.panik_butonu_widget);

        // While waiting, the start button gives way to the wait-cancel button, which sends the
        // same extras as the alarm-on cancel button.
        if(!isAlarmStart){
            setAlarmClick(appWidgetId, context, views);
        }else{
            setCancelAlarmWithoutStartClick(appWidgetId, context, views);
        }

        // The pulse timer is created once per process and keeps the context and manager of the
        // update that created it; each tick reaches every widget. Later updates only restart it.
        if(pulseTimer == null){
            setCircles(appWidgetManager, context, appWidgetId, views);
        }

        // Waiting, cancelling and idle are exclusive here: a start press shows the loading panel
        // and arms the 5 s timer, a cancel press shows the idle look and withdraws any stored
        // alarm, and anything else just keeps the circles pulsing.
        if(isAlarmStart){
            alarmIsWaiting(views);
            setTimerForStartAlarm(appWidgetManager, context, appWidgetId, views);
        }else if(alarmCancelWithoutStart){
            alarmIsOff(views);
            if (callAlarmCancelMethod){
                cancelAlarm(appWidgetManager, context, appWidgetId, views);
            }
        }else{
            pulseTimer.start();
        }


        // A stored event id above 0 marks an alarm the server accepted, and cancelAlarm resets it
        // to -1 on success. The widget look is re-synced from it here. An alarm found active is
        // only shown, not sent again (callEmerImmediately is false). The update that a cancel press
        // starts keeps the idle look, since the id stays stored until the cancel's reply comes.
        int eventId = BraleniaHelper.getAlarmEventId(mContext);
        // Trace: a cancel press whose server call failed leaves the id at, say, 57. The next
        // ordinary update, with no cancel flags, sees 57 > 0 and isAlarmOnState false, so the
        // widget shows the alarm as on again with its cancel button.
        if(eventId <= 0 && isAlarmOnState){
            alarmIsOff(views);
        }else if(eventId > 0 && !isAlarmOnState && !(alarmCancelWithoutStart && callAlarmCancelMethod)){
            Boolean callEmerImmediately = false;
            alarmIsOn(appWidgetManager, context, appWidgetId, views, callEmerImmediately);
            setCancelAlarmClick(appWidgetId, context, views);
        }

        // Pushed before goAutoLogin because the login replies arrive later and push the same views
        // again with the error strip shown or hidden.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        goAutoLogin(appWidgetManager, context, appWidgetId, views);

    }

    private void setCircles(AppWidgetManager appWidgetManager,Context context, int appWidgetId, RemoteViews views){
        // Runs 50,000,000 ms (about 13.9 h) with 300 ms ticks and restarts itself in onFinish, so
        // it runs until cancelled. Each tick shows one circle chosen by millisUntilFinished % 3.
        // Tick times vary, so the order is not a fixed big, middle, small cycle. Every tick pushes
        // only the circles, so the look the later updates gave the other views stays.
        pulseTimer = new CountDownTimer(50000000, 300) {

            public void onTick(long millisUntilFinished) {
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.panik_butonu_widget);

                // 300 is a multiple of 3, so ticks landing exactly 300 ms apart keep the same
                // remainder: 49,999,700 and 49,999,400 both leave 2 and show the small circle.
                // Only drift in tick times moves the choice to another circle.
                if (millisUntilFinished % 3 == 0) {
                    views.setViewVisibility(R.id.biggestCircleRL, View.VISIBLE);
                    views.setViewVisibility(R.id.middleCircleRL, View.GONE);
                    views.setViewVisibility(R.id.smallCircleRL, View.GONE);
                } else if (millisUntilFinished % 3 == 1) {
                    views.setViewVisibility(R.id.biggestCircleRL, View.GONE);
                    views.setViewVisibility(R.id.middleCircleRL, View.VISIBLE);
                    views.setViewVisibility(R.id.smallCircleRL, View.GONE);
                } else if (millisUntilFinished % 3 == 2) {
                    views.setViewVisibility(R.id.biggestCircleRL, View.GONE);
                    views.setViewVisibility(R.id.middleCircleRL, View.GONE);
                    views.setViewVisibility(R.id.smallCircleRL, View.VISIBLE);
                }
                // The ids are looked up on each tick, so widgets placed after the timer was
                // created are pulsed too.
                appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, PanikButonuWidget.class)), views);
            }

            public void onFinish() {
                // Restarting from onFinish makes the pulse endless; only cancel() in
                // alarmIsWaiting stops it.
                pulseTimer.start();
            }
        };
    }

    /**
     * Switches to the red alarm-on look with the cancel button in place of the start button. Only
     * the start timer's finish passes callEmerImmediately as true; the re-sync in updateAppWidget
     * passes false so a stored alarm is shown without being sent again.
     */
    private void alarmIsOn(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views, Boolean callEmerImmediately){
        pulseTimer.start();

        isAlarmOnState = true;
        views.setViewVisibility(R.id.loadingPanel, View.GONE);
        views.setViewVisibility(R.id.panic_cancel_btn, View.VISIBLE);

        views.setViewVisibility(R.id.panic_btn, View.GONE);
        views.setInt(R.id.backWidgetRL, "setBackgroundResource", R.drawable.neon_red_circle_background);
        views.setInt(R.id.alertRL, "setBackgroundResource", R.drawable.neon_red_circle_background);
        views.setTextViewText(R.id.appwidget_text, "Alarm Veriliyor");
        views.setImageViewResource(R.id.alarmStateIV, R.mipmap.group_1);

        if (callEmerImmediately){
            callEmer(appWidgetManager, context, appWidgetId, views);
        }
    }

    /**
     * Puts back the idle look with the start button. Every failure path and the cancel press come
     * through here.
     */
    private void alarmIsOff(RemoteViews views){
        pulseTimer.start();

        isAlarmOnState = false;
        views.setViewVisibility(R.id.panic_cancel_btn, View.GONE);
        views.setViewVisibility(R.id.panic_btn, View.VISIBLE);
        views.setViewVisibility(R.id.loadingPanel, View.GONE);
        views.setTextViewText(R.id.appwidget_text, "Vendra Panik Butonu");
        views.setInt(R.id.backWidgetRL, "setBackgroundResource", R.drawable.mango_circle_background);
        views.setInt(R.id.alertRL, "setBackgroundResource", R.drawable.mango_circle_background);

        // Cancelling the pending 5 s wait is what stops a start press from sending when cancel is
        // tapped during the wait.
        if(startAlarmTimer!=null){
            startAlarmTimer.cancel();
        }
    }

    /**
     * Stops the pulse and shows the loading panel for the 5 s wait; the buttons were wired by the
     * caller.
     */
    private void alarmIsWaiting(RemoteViews views){
        pulseTimer.cancel();
        isAlarmOnState = false;
        views.setViewVisibility(R.id.loadingPanel, View.VISIBLE);
    }

    /**
     * The request code is the widget id for the start button and its negative for the cancel
     * buttons, so each widget gets its own start and cancel PendingIntent. Extras are not part of
     * PendingIntent identity, and FLAG_UPDATE_CURRENT gives each the extras of its latest call.
     */
    private void setAlarmClick(int appWidgetId, Context context, RemoteViews views){
        int[] ids = new int[]{appWidgetId};
        Intent intent = new Intent(context, PanikButonuWidget.class);
        // The update action with an ids extra makes super.onReceive hand the tap to onUpdate for
        // just this widget, after onReceive has read the flags.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("AlarmStart", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                intent,  PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.panic_btn, pendingIntent);
    }

    /**
     * Builds the same intent and request code as setCancelAlarmClick, so both buttons share one
     * PendingIntent and differ only in the view that receives it.
     */
    private void setCancelAlarmWithoutStartClick(int appWidgetId, Context context, RemoteViews views) {
        int[] ids = new int[]{appWidgetId};
        Intent intent = new Intent(context, PanikButonuWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("AlarmCancelWithoutStart", true);
        intent.putExtra("CallAlarmCancelMethod", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -appWidgetId,
                intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.cancelAlarmWithoutStart, pendingIntent);
    }

    private void setCancelAlarmClick(int appWidgetId, Context context, RemoteViews views) {
        int[] ids = new int[]{appWidgetId};
        Intent intent = new Intent(context, PanikButonuWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intent.putExtra("AlarmCancelWithoutStart", true);
        intent.putExtra("CallAlarmCancelMethod", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -appWidgetId,
                intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.panic_cancel_btn, pendingIntent);

    }

    /**
     * The 5 s wait before sending; ticks do nothing. The anonymous timer keeps this instance, its
     * views and its location fields, so the alarm is sent with what the start press gathered.
     */
    private void setTimerForStartAlarm(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views){
        startAlarmTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Checked again because a cancel may have set the flag without this timer being
                // cancelled first.
                if(!alarmCancelWithoutStart) {
                    Boolean callEmerImmediately = true;
                    alarmIsOn(appWidgetManager, context, appWidgetId, views, callEmerImmediately);
                    setCancelAlarmClick(appWidgetId, context, views);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }
        }.start();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each widget id also triggers its own goAutoLogin, so n widgets mean n login requests
            // per update.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras skip the flag and location steps but still reach
        // super.onReceive.
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            this.mContext = context;
            // getBoolean gives false for missing keys, so any broadcast with extras but none of
            // these keys, such as an ordinary update, clears all three flags.
            isAlarmStart = extras.getBoolean("AlarmStart");
            alarmCancelWithoutStart = extras.getBoolean("AlarmCancelWithoutStart");
            callAlarmCancelMethod = extras.getBoolean("CallAlarmCancelMethod");

            // Location work runs before super.onReceive so the fields are being filled before
            // onUpdate can arm the timer. getUserLocation runs before myLocation is set here, so
            // its fallback to myLocation finds nothing on this first call.
            getUserLocation();
            myLocation = getLastKnownLocation();
            // retry the last known location a few times, falling back to the app's location
            getLocAgain(0);
            requestLocationUpdates();
        }

        // Routes update broadcasts to onUpdate and the other widget actions to the matching
        // callbacks.
        super.onReceive(context, intent);
    }

    private void cancelAlarm(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views) {
        int eventId = BraleniaHelper.getAlarmEventId(context);
        // A cancel during the 5 s wait comes here before any alarm was stored, so nothing is sent
        // to the server.
        if(eventId <= 0){
            return;
        }
        final AlarmCancelRequest request = new AlarmCancelRequest();
        request.UserID = LoginUser.getInstance().userID;
        request.AlarmEventID = eventId;

        if(AppController.getInstance().isDebugMode) System.out.println("setPncAlarmEventForCancelByJwt setPncAlarmEventForCancel start");
        // isExOrStd picks the JWT endpoint; both branches handle the reply the same way.
        if(LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.setPncAlarmEventForCancelByJwt(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("setPncAlarmEventForCancelByJwt return");
                    // Only a SUCCESS reply clears the stored id, writing -1 with -10 in the second
                    // slot that storeTakenAlarm fills with the countdown.
                    if(baseResponse.Result.Status.equals("SUCCESS")){
                        int eventId = -1;
                        int minutesToCall = -10;
                        BraleniaHelper.setAlarmEventId(eventId, minutesToCall, context);
                    }
                }

                // On failure the id stays stored, so later updates show the alarm as on again.
                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            AppController.getInstance().service.setPncAlarmEventForCancel(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("setPncAlarmEventForCancel return");
                    if(baseResponse.Result.Status.equals("SUCCESS")){
                        int eventId = -1;
                        int minutesToCall = -10;
                        BraleniaHelper.setAlarmEventId(eventId, minutesToCall, context);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * These callbacks only defer to AppWidgetProvider; nothing here stops the static timers or the
     * GPS request.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Checks permissions, refreshes the location if it is missing, then sends the alarm by one of
     * two routes. Runs from the start timer's finish after alarmIsOn has already shown the
     * alarm-on look.
     */
    public  void callEmer (AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views){
        int coarsePermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        int finePermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int backgroundPermission = ActivityCompat.checkSelfPermission(context,
              Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // With fine or coarse but no background permission the user is warned and sending goes on;
        // with neither fine nor coarse it stops here.
        if(backgroundPermission!= PackageManager.PERMISSION_GRANTED&&(finePermission ==
                PackageManager.PERMISSION_GRANTED || coarsePermission ==
                PackageManager.PERMISSION_GRANTED)){
            Toast.makeText(context,"Arka planda konum alma kapalı, takip için izniniz gerekmektedir.", Toast.LENGTH_LONG).show();
        }else if(coarsePermission!=PackageManager.PERMISSION_GRANTED&&finePermission!=PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context,"Konum bilgisi için izin vermelisiniz.", Toast.LENGTH_LONG).show();
            return;
        }
        // A missing fix or address triggers a fresh lookup; myLocation from getLocAgain can fill
        // mLocation at this point.
        if(mLocation == null||userAddress==null||userAddress.equals("")) {
            requestLocationUpdates();
            getLastKnownLocation();
            getUserLocation();
        }

        if(BraleniaHelper.isConnected(context)){

            requestLocationUpdates();
            // Users for whom isBraleniaUser is true get the alarm call with an activity event
            // logged; all others go through the signal route.
            if(LoginUser.getInstance().user.isBraleniaUser()) {
                doPanicButtonCallService(appWidgetManager, context, appWidgetId, views);
            }else{
                sendSMSOrSignal(appWidgetManager, context, appWidgetId, views);
            }

        }else{
            Toast.makeText(context,"Lütfen internet bağlantınızı kontrol ediniz", Toast.LENGTH_LONG).show();
        }

    }
    private void sendSMSOrSignal(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views){
        // When isSms is true nothing is sent from here: the user is told "Üye Olunuz", as
        // getMembershipInfo's strip does, and the widget goes back to idle.
        if(!LoginUser.getInstance().user.isSms()) {
            // Stays "0" only on the no-location path, where sendSignal returns before sending.
            String newLatNow = "0";
            String newLngNow = "0";
             // Needs both a fix and a non-empty address; either missing stops the send.
             if (mLocation != null && userAddress != null && !userAddress.equals("")) {
                 hasLocation = true;
                 String latNow = "" + latitude;
                 // Coordinates are cut to their first 9 characters: 41.0082376 becomes "41.008237"
                 // and -122.4194155 becomes "-122.4194".
                 newLatNow = latNow.substring(0, Math.min(latNow.length(), 9));
                 String lngNow = "" + longitude;
                 newLngNow = lngNow.substring(0, Math.min(lngNow.length(), 9));

            } else {
                Toast.makeText(mContext,"Konum alınamadı", Toast.LENGTH_LONG).show();
                // Setting the flag before sendSignal makes it reset the flag and return without a
                // request, after the idle look is pushed.
                alarmCancelWithoutStart = true;
                alarmIsOff(views);
                appWidgetManager.updateAppWidget(appWidgetId, views);
                hasLocation = false;

                 }
            // Sent as "lat,lng", for example "41.008237,28.978358".
            String coordinateNow = newLatNow+","+newLngNow;
            sendSignal(appWidgetManager, mContext, appWidgetId, views, coordinateNow,userAddress);
        }else{
            Toast.makeText(mContext, "Üye Olunuz", Toast.LENGTH_LONG).show();
            alarmIsOff(views);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    public void sendSignal(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views, String coordinateNow, String userAddress) {


        // Checked before the request so an earlier cancel stops it, and again in success for a
        // cancel made during the call, which then withdraws the stored alarm.
        if(alarmCancelWithoutStart){
            alarmCancelWithoutStart = false;
            return;
        }

        // Reads the user held by LoginUser, so a user must be loaded before an alarm is sent.
        int userID = LoginUser.getInstance().user.getUserInfo().UserID;
        final SignalRequest signalRequest = new SignalRequest();
        signalRequest.UserID = userID;
        signalRequest.Geocode = coordinateNow;
        signalRequest.Address = userAddress;

        if (AppController.getInstance().isDebugMode) System.out.println("createPanicButtonSignal start");
        AppController.getInstance().service.createPanicButtonSignal(signalRequest, new Callback<AlarmResponse>() {
            @Override
            public void success(AlarmResponse alarmEvent, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("createPanicButtonSignal back");
                // A FAIL status shows the server's text and goes back to idle; any other status
                // counts as an accepted alarm.
                if (response == null || alarmEvent.Result.Response.Status.equals("FAIL")) {

                    //show error
                    Toast.makeText(mContext, alarmEvent.Result.Response.ResponseText, Toast.LENGTH_LONG).show();
                    alarmCancelWithoutStart = true;
                    alarmIsOff(views);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                } else {
                    if (storeTakenAlarm(alarmEvent, appWidgetManager, appWidgetId, views)) return;
                    Toast.makeText(mContext, mContext.getString(R.string.text_your_location_sent_to_bralenia_alarm_center), Toast.LENGTH_LONG).show();
                }
            }

            @Override

            public void failure(RetrofitError error) {
                Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                alarmCancelWithoutStart = true;
                alarmIsOff(views);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        });

    }

    /**
     * Stores the event id of an alarm the server took; updateAppWidget and cancelAlarm read it
     * later. A cancel made during the call withdraws that alarm at once. Returns whether it did.
     */
    private boolean storeTakenAlarm(AlarmResponse alarmEvent, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        // A countdown of 0 or less is replaced by 120 before it is stored alongside the event id.
        if (AppController.getInstance().alertCountDown <= 0) AppController.getInstance().alertCountDown = 120;
        BraleniaHelper.setAlarmEventId(alarmEvent.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
        // The id is stored before this check so cancelAlarm has an id to send when a cancel came
        // in during the call.
        if(alarmCancelWithoutStart){
            alarmCancelWithoutStart = false;
            cancelAlarm(appWidgetManager, mContext, appWidgetId, views);
            return true;
        }
        return false;
    }

    /**
     * Sends the alarm call: logs an activity event, builds the coordinates and address, and stores
     * the returned event id on success. Any failure shows a message and goes back to idle.
     */
    private void doPanicButtonCallService(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views){
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent("Panik Aktivasyon");

        final ActAlarmRequest alarmRequest = new ActAlarmRequest();

        alarmRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        // With hasLocation the coordinates come from mLocation itself; an empty Geocode is sent
        // when there is no fix.
        if(hasLocation){
            if(mLocation==null){
                alarmRequest.Geocode = "";
                if (userAddress != null && !userAddress.equals("")) {
                    alarmRequest.Address = userAddress;
                }else {
                    alarmRequest.Address = "Konum alınamadı";
                }

            }else {
                String latNow = "" + mLocation.getLatitude();
                String newLatNow = latNow.substring(0, Math.min(latNow.length(), 9));
                String lngNow = "" + mLocation.getLongitude();
                String newLngNow = lngNow.substring(0, Math.min(lngNow.length(), 9));

                alarmRequest.Geocode = newLatNow+","+newLngNow;
                alarmRequest.Address = userAddress;


            }
        }else{
            // Without hasLocation the latitude and longitude fields are used, and the address
            // falls back to "Konum alınamadı" when empty.
            if(mLocation!=null){
                String latNow = "" + latitude;
                String newLatNow = latNow.substring(0, Math.min(latNow.length(), 9));
                String lngNow = "" + longitude;
                String newLngNow = lngNow.substring(0, Math.min(lngNow.length(), 9));

                alarmRequest.Geocode = newLatNow+","+newLngNow;
            }else {
                alarmRequest.Geocode = "";

            }
            if (userAddress != null &&!userAddress.equals("")) {
                alarmRequest.Address = userAddress;
            }else {
                alarmRequest.Address = "Konum alınamadı";
            }

        }



        // Checked after the request is built and before it is sent, so a cancel made during the
        // wait stops it.
        if(alarmCancelWithoutStart){
            alarmCancelWithoutStart = false;
            return;
        }

        if(AppController.getInstance().isDebugMode) System.out.println("actAlarmCall start");
        AppController.getInstance().service.actAlarmCall(alarmRequest, new Callback<AlarmResponse>() {
            @Override
            public void success(AlarmResponse alarmEvent, Response response) {
                if(AppController.getInstance().isDebugMode) System.out.println("actAlarmCall back");
                // A cancel made during the call withdraws the alarm the server took, once its event
                // id is stored.
                if (alarmEvent.Result.Response.Status.equals("SUCCESS")) {
                    if (storeTakenAlarm(alarmEvent, appWidgetManager, appWidgetId, views)) return;

                    Toast.makeText(mContext,mContext.getString(R.string.text_your_location_sent_to_bralenia_alarm_center), Toast.LENGTH_LONG).show();

                } else if (alarmEvent.Result.Response.ResponseCode.equals("ERR#004")) {
                    // This response code gets a fixed resource message instead of the server's
                    // text; the widget then returns to idle as with other errors.
                    Toast.makeText(mContext, mContext.getString(R.string.text_select_system), Toast.LENGTH_LONG).show();
                    alarmCancelWithoutStart = true;
                    alarmIsOff(views);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                else {
                    Toast.makeText(mContext, alarmEvent.Result.Response.ResponseText, Toast.LENGTH_LONG).show();
                    alarmCancelWithoutStart = true;
                    alarmIsOff(views);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or parse failures show the error text and reset the widget to idle.
                Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                alarmCancelWithoutStart = true;
                alarmIsOff(views);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        });
    }
    @Override
    public void onLocationChanged(Location location) {
        // Removing this listener on the first fix makes the GPS request one-shot; the next
        // broadcast registers a new one.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(this);
        }
        // The delivered location is not read directly; GPS's last known fix is preferred over
        // network's, and mLocation becomes null when neither has one.
        Location gpsloc = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location netloc = getLocationByProvider(LocationManager.NETWORK_PROVIDER);

        if(gpsloc!=null){
            mLocation = gpsloc;
            latitude = gpsloc.getLatitude();
            longitude = gpsloc.getLongitude();
            Log.d("gpsLocationLatitude",String.valueOf(gpsloc.getLatitude()));
            Log.d("gpsLocationLongitude",String.valueOf(gpsloc.getLongitude()));
        }else if(netloc!=null){
            mLocation = netloc;
            latitude = netloc.getLatitude();
            longitude = netloc.getLongitude();
        }else{
            mLocation = null;
        }
        getAddress();
    }
    /**
     * Returns the provider's last known fix, or null when the provider is disabled, fine
     * permission is missing, the lookup throws SecurityException, or the provider name is
     * rejected.
     */
    private Location getLocationByProvider(String provider) {
        Location location = null;
        LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        location = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                       e.getLocalizedMessage();
                    }
                }
                locationManager.removeUpdates(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.removeUpdates(this);
                        }
                        Location gpsloc = getLocationByProvider(LocationManager.GPS_PROVIDER);
                        Location netloc = getLocationByProvider(LocationManager.NETWORK_PROVIDER);

                        if(gpsloc!=null){
                            mLocation = gpsloc;
                            latitude = gpsloc.getLatitude();
                            longitude = gpsloc.getLongitude();
                            Log.d("gpsLocationLatitude",String.valueOf(gpsloc.getLatitude()));
                            Log.d("gpsLocationLongitude",String.valueOf(gpsloc.getLongitude()));
                        }else if(netloc!=null){
                            mLocation = netloc;
                            latitude = netloc.getLatitude();
                            longitude = netloc.getLongitude();
                        }else{
                            mLocation = null;
                        }
                        getAddress();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(String provider) {

                    }

                    @Override
                    public void onProviderDisabled(String provider) {

                    }
                });
            }
        }catch (IllegalArgumentException e){

        }
        // Null is a normal result here; callers fall through to the next provider or to
        // myLocation.
        return location;
    }

    /**
     * Reverse-geocodes the latitude and longitude fields into one line of text. Returns an empty
     * string when the lookup returns null, finds no address or throws.
     */
    public String getAddress() {

        String addressLines="";
        String addressText="";
        List<Address> addresses = null;
        // Locale.ENGLISH fixes the language of the address parts regardless of the device setting.
        Geocoder geocoder = new Geocoder(mContext, Locale.ENGLISH);
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Log.w("latitude", String.valueOf(latitude));
            Log.w("longitude",String.valueOf(longitude));
            if (addresses == null) {
                return addressText;
            }
            // An empty list throws here, and the catch below turns that into an empty result.
            Address address=addresses.get(0);
            StringBuilder sb = new StringBuilder("");
            // An address with no lines (index -1) adds nothing here and uses the field-by-field form below.
            for(int i=0;i<=address.getMaxAddressLineIndex();i++) {
                sb.append(address.getAddressLine(i)).append(" ");
            }
            addressLines=sb.toString();
            // Each of the eight fields is followed by a space, so this path never yields an empty
            // string: with every field null it returns eight spaces.
            if (addressLines.length() <=0){
                addressText += address.getLocality() != null ? address.getLocality() : "";
                addressText += " ";
                addressText += address.getSubLocality() != null ? address.getSubLocality() : "";
                addressText += " ";
                addressText += address.getThoroughfare() != null ? address.getThoroughfare() : "";
                addressText += " ";
                addressText += address.getSubThoroughfare() != null ? address.getSubThoroughfare() : "";
                addressText += " ";
                addressText += address.getPostalCode() != null ? address.getPostalCode() : "";
                addressText += " ";
                addressText += address.getSubAdminArea() != null ? address.getSubAdminArea() : "";
                addressText += " ";
                addressText += address.getAdminArea() != null ? address.getAdminArea() : "";
                addressText += " ";
                addressText += address.getCountryName() != null ? address.getCountryName() : "";
                addressText += " ";

            }
            else {
                addressText = addressLines;
            }
            Log.w("Adress", String.valueOf(addressLines));
            Log.w("Adressmulaa",String.valueOf(addressText));
            Log.w("AdressKoordinat",String.valueOf(addresses));



        }
        catch (Exception ex) {

        }
        return addressText;
    }
    private void requestLocationUpdates() {
        // Requests GPS only, at most every 5000 ms or 10 m. Does nothing until getUserLocation or
        // getLastKnownLocation has set mLocationManager. Errors are ignored. Each broadcast reaches a
        // new instance, so the request of the one before is withdrawn and only one stays.
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if(mLocationManager!=null) {
                    if (gpsListener != null) mLocationManager.removeUpdates(gpsListener);
                    gpsListener = this;
                    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,5000,10,this);
                }
            }
        } catch(Exception ex) {
        }
    }

    /**
     * Picks the most accurate last known fix across enabled providers: with GPS at 12 m and
     * network at 40 m accuracy, GPS wins. Returns null when no provider has a fix or a permission
     * is missing.
     */
    private Location getLastKnownLocation() {
        // Also sets mLocationManager, which requestLocationUpdates needs before it does anything.
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // All three permissions are required, so without background permission this returns
            // null even when fine and coarse are granted.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)== PackageManager.PERMISSION_GRANTED){
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * Fills mLocation, latitude and longitude from GPS, then network, then myLocation, and
     * geocodes the result into userAddress.
     */
    public void getUserLocation(){
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        Location gpsloc = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location netloc = getLocationByProvider(LocationManager.NETWORK_PROVIDER);

        if(gpsloc!=null){
            mLocation = gpsloc;
            latitude = gpsloc.getLatitude();
            longitude = gpsloc.getLongitude();
            Log.d("gpsLocationLatitude",String.valueOf(gpsloc.getLatitude()));
            Log.d("gpsLocationLongitude",String.valueOf(gpsloc.getLongitude()));
        }else if(netloc!=null){
            mLocation = netloc;
            latitude = netloc.getLatitude();
            longitude = netloc.getLongitude();
        }else{
            mLocation = null;
        }
        // myLocation is only a fallback; a fresh provider fix always takes precedence.
        if(mLocation==null&&myLocation!=null){
            mLocation = myLocation;
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        }
        // Runs even with no fix, so geocoding then uses the previous coordinates or 0.0.
        userAddress = getAddress();
    }

    /**
     * Retries the last known lookup every 2000 ms while it finds nothing: count 0 runs at 2 s and
     * can schedule count 1 at 4 s, up to count 5 at 12 s, which stops. A non-null app-wide
     * location ends the retries early and is used instead.
     */
    private void getLocAgain(int count){
        Runnable refresh = new Runnable() {
            @Override
            public void run() {

                myLocation = getLastKnownLocation();
                //if location is null we will check from AppController
                if (myLocation == null && count<5) {
                    if(AppController.getInstance().myLocation==null) {
                        getLocAgain(count + 1);
                    }else{
                        myLocation = AppController.getInstance().myLocation;

                    }
                }
            }
        };
        // The Handler posts to the calling thread's looper, which is the main thread when
        // onReceive calls it.
        Handler handler = new Handler();
        handler.postDelayed(refresh, 2000);

}

    /**
     * Restores the token first: JWT mode asks BraleniaHelper for it, otherwise the stored token is
     * copied into LoginUser. Login goes on when a saved user and a token exist, or when
     * retrieveOimUserInfo returns a user. Otherwise the widget asks the user to sign in.
     */
    private void goAutoLogin(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views){

        // Runs after every widget update; its replies only toggle the error strip and never touch
        // the alarm flags.
        final BraleniaPanikUser savedUserInfo = BraleniaHelper.retrieveUserInfo(mContext);
        final BraleniaPanikUser oimUserInfo = BraleniaHelper.retrieveOimUserInfo(mContext);

        if(LoginUser.getInstance().isExOrStd){
            if(LoginUser.getInstance().token==null || LoginUser.getInstance().token.length() <= 0){
                BraleniaHelper.getLoginToken(mContext);
            }
        }else {
            if(LoginUser.getInstance().token==null || LoginUser.getInstance().token.length() <= 0){
                LoginUser.getInstance().token = BraleniaHelper.getOimLoginToken(mContext);
            }
        }
        // Proceeds when a saved user and a non-empty token both exist, or when a user is stored by
        // retrieveOimUserInfo even without a token.
        if (!(savedUserInfo == null || LoginUser.getInstance().token==null || LoginUser.getInstance().token.length() <= 0) || oimUserInfo!=null) {

            if (BraleniaHelper.isConnected(mContext)) {
                String userGCMToken = FirebaseInstanceId.getInstance().getToken();
                if( userGCMToken != null){
                    if(userGCMToken.equals("")){
                    }
                }
                // The app-level login uses fixed credentials from Constants, not the user's own.
                final LoginRequest loginRequest = new LoginRequest();
                loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
                loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

                if(AppController.getInstance().isDebugMode) System.out.println("appLogin start");
                AppController.getInstance().service.appLogin(loginRequest, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        if(AppController.getInstance().isDebugMode) System.out.println("appLogin back");
                        // Only a SUCCESS status goes on to the membership check; anything else
                        // shows the server's text in the strip.
                        if (baseResponse.Result.Status.equals("SUCCESS")) {
                            getMembershipInfo(appWidgetManager, context, appWidgetId, views);
                        }
                        else{
                            showError(appWidgetManager, context, appWidgetId, views, baseResponse.Result.ResponseText);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showError(appWidgetManager, context, appWidgetId, views, error.getLocalizedMessage());
                    }
                });
            }
            else{
                showError(appWidgetManager, context, appWidgetId, views, "İnternet yok");
            }
        } else {
            showError(appWidgetManager, context, appWidgetId, views, "Üye Girişi Yap");
        }
    }

    /**
     * Asks the server whether this user gets the SMS route and stores the answer in LoginUser,
     * which sendSMSOrSignal reads when an alarm is sent.
     */
    private void getMembershipInfo(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views) {
        final UserSpecialRequest smsRequest = new UserSpecialRequest();
        smsRequest.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        smsRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if(AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt start");
        // Same request and reply handling on both endpoints; isExOrStd picks the JWT one.
        if(LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.isSendSMSByJwt(smsRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sms, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt back");
                    if (sms.Result.Response.Status.equals("SUCCESS")) {
                        LoginUser.getInstance().user.setSms(sms.getStatus(), sms.isFamily());
                        LoginUser.getInstance().setSendSMS(sms, false);
                        // A user for whom isSms is true sees "Üye Olunuz" in the strip; anyone
                        // else has the strip hidden.
                        if(LoginUser.getInstance().user.isSms()) {
                            showError(appWidgetManager, context, appWidgetId, views, "Üye Olunuz");
                        }
                        else{
                            hideError(appWidgetManager, appWidgetId, views);
                        }
                    } else {
                        showError(appWidgetManager, context, appWidgetId, views, sms.Result.Response.ResponseText);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showError(appWidgetManager, context, appWidgetId, views, error.getLocalizedMessage());
                }
            });
        }
        else{
            AppController.getInstance().service.isSendSMS(smsRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sms, Response response) {
                    if(AppController.getInstance().isDebugMode) System.out.println("isSendSMSByJwt back");
                    if (sms.Result.Response.Status.equals("SUCCESS")) {
                        LoginUser.getInstance().user.setSms(sms.getStatus(), sms.isFamily());
                        LoginUser.getInstance().setSendSMS(sms, false);
                        if(LoginUser.getInstance().user.isSms()) {
                            showError(appWidgetManager, context, appWidgetId, views, "Üye Olunuz");
                        }
                        else{
                            hideError(appWidgetManager, appWidgetId, views);
                        }
                    } else {
                        showError(appWidgetManager, context, appWidgetId, views, sms.Result.Response.ResponseText);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showError(appWidgetManager, context, appWidgetId, views, error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Shows the message both as a toast and in the strip, and makes the strip's button open the
     * login screen before pushing the views.
     */
    private void showError(AppWidgetManager appWidgetManager, Context context, int appWidgetId, RemoteViews views, String errorText){
        views.setViewVisibility(R.id.errorRL, View.VISIBLE);
        Toast.makeText(context, errorText, Toast.LENGTH_LONG).show();
        views.setTextViewText(R.id.errorTV, errorText);
        openApp(context, views);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Only hides the strip; the rest of the look stays as updateAppWidget set it.
     */
    private void hideError(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views){
        views.setViewVisibility(R.id.errorRL, View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void openApp(Context context, RemoteViews views) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        // Request code 0 with the same intent for every widget, so all strips share one
        // PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.openAppBtn, pIntent);
    }

    /**
     * The listener's remaining callbacks are no-ops; only onLocationChanged acts.
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}

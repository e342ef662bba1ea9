/*
 * Shows where a person is on a Google map, either the sender of an alarm event or a followed user,
 * both passed in through the launching intent. onCreate reads the extras and calls setUI, which
 * fills the name, elapsed time and battery views, wires the reload and directions buttons and asks
 * for the map asynchronously. When the map is ready, onMapReady fetches locations through one of
 * four Retrofit calls, picked by mode and by the login flag. The success handlers parse each
 * location string, replace the old markers, move the camera and store the last point for the
 * directions button. When an alarm event is present, it always takes priority over the followed
 * user.
 */
package com.bralenia.panikbutton.main.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.AlarmEvent;
import com.bralenia.panikbutton.network.model.AlarmEventLocation;
import com.bralenia.panikbutton.network.model.FollowLocation;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.AlarmRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.AlarmListResponse;
import com.bralenia.panikbutton.network.response.FollowResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity runs in one of two modes, chosen by which extra is non-null, and it checks
 * alarmEvent first everywhere.
 */
public class LiveTrackActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set only when the intent carried an alarm event; it selects alarm mode and supplies the
     * name, start time, battery and event id.
     */
    private AlarmEvent alarmEvent;
    /**
     * Used only when alarmEvent is null; its FollowingID is the user whose locations are
     * requested.
     */
    private FollowUser followUser;

    private TextView nameTV, timeTV, batteryLevelTV;
    private ImageView imgBatteryLevel;
    private LinearLayout reloadRL;
    private RelativeLayout directionRL, cantGetLocationRL;

    private GoogleMap mMap;
    /**
     * Last coordinate parsed from a response, read by the directions button; both stay null until
     * a location string has been parsed.
     */
    private Double mLatitude, mLongitude;

    /**
     * Markers added by the latest successful load, kept so the next load can remove them first and
     * pins do not pile up across reloads.
     */
    private List<Marker> currentMarkers;

    public LiveTrackActivity() {
        // Sets the inherited isLL flag to false at construction, before any lifecycle callback
        // runs.
        isLL = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_live);

        // If reading the alarm extra throws, the catch reads only the follow extra, so one bad
        // extra does not also lose the other; either field may stay null.
        try {
        alarmEvent = (AlarmEvent) getIntent().getSerializableExtra("alarmEvent");
        followUser = (FollowUser) getIntent().getSerializableExtra("followUser");
        } catch (Exception ex) {
            try {
                followUser = (FollowUser) getIntent().getSerializableExtra("followUser");
            } catch (Exception ex2) {}
        }

        currentMarkers = new ArrayList<Marker>();

        // Widens the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setUI();
    }

    private void setUI() {
        nameTV = (TextView) findViewById(R.id.nameTV);
        imgBatteryLevel = (ImageView) findViewById(R.id.imgBatteryLevel);
        batteryLevelTV = (TextView) findViewById(R.id.batteryLevelTV);
        timeTV = (TextView) findViewById(R.id.timeTV);
        reloadRL = (LinearLayout) findViewById(R.id.reloadRL);
        directionRL = (RelativeLayout) findViewById(R.id.directionRL);
        cantGetLocationRL = (RelativeLayout) findViewById(R.id.cantGetLocationRL);

        // The name comes from the alarm when present, otherwise from the followed user, otherwise
        // it is empty.
        nameTV.setText(alarmEvent != null ? alarmEvent.getUserName() : followUser != null ? followUser.FollowingName : "");

        // Default text kept when no start date exists or the elapsed time is under one whole
        // minute; any parse failure below replaces it with an empty string.
        String timeDiff = "az önce";
        try {
            String startDate = null;
            String timePattern = "dd.MM.yyyy HH:mm:ss";
            String elapsedText = "";
            Date startTime = null, now = null;

            if (alarmEvent != null && alarmEvent.getStartDate() != null) {
                startDate = alarmEvent.getStartDate();

                now = new Date();
                // Both branches parse the date with the same pattern, so a string in another
                // format throws and the time label ends up blank.
                startTime = new SimpleDateFormat(timePattern).parse(startDate);

                // Get msec from each, and subtract.
                long diff = now.getTime() - startTime.getTime();
                // TimeUnit.convert truncates, so 119 seconds gives 1 minute and anything under 60
                // seconds gives 0, which keeps the default label.
                long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);

                // 1440 dakika bir gündür
                if (diffMinutes > 0) {
                    // Splits the minutes into days, hours and minutes and writes only the non-zero
                    // parts. Example: 1505 minutes gives 1 day with 65 left, then 1 hour with 5
                    // left, so the label reads "1 gün 1 saat 5 dk önce".
                    long day = diffMinutes / 1440;
                    elapsedText += "" + (day > 0 ? day + " gün " : "");
                    diffMinutes -= day * 1440;

                    long hour = diffMinutes / 60;
                    elapsedText += "" + (hour > 0 ? hour + " saat " : "");
                    diffMinutes -= hour * 60;

                    long minute = diffMinutes;
                    elapsedText += "" + (minute > 0 ? minute + " dk " : "");

                    timeDiff = elapsedText + "önce";
                }

            } else if (followUser != null && followUser.RecordDate != null) {
                // Same computation as the alarm branch, based on the followed user's record date.
                startDate = followUser.RecordDate;

                now = new Date();
                startTime = new SimpleDateFormat(timePattern).parse(startDate);

                // Get msec from each, and subtract.
                long diff = now.getTime() - startTime.getTime();
                long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);

                // 1440 dakika bir gündür
                if (diffMinutes > 0) {
                    long day = diffMinutes / 1440;
                    elapsedText += "" + (day > 0 ? day + " gün " : "");
                    diffMinutes -= day * 1440;

                    long hour = diffMinutes / 60;
                    elapsedText += "" + (hour > 0 ? hour + " saat " : "");
                    diffMinutes -= hour * 60;

                    long minute = diffMinutes;
                    elapsedText += "" + (minute > 0 ? minute + " dk " : "");

                    timeDiff = elapsedText + "önce";
                }
            }
        } catch (Exception ex) {
            timeDiff = "";
        }

        timeTV.setText(timeDiff);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back once the map exists, and the first location load happens there
        // rather than here.
        mapFragment.getMapAsync(this);

        reloadRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload repeats the same request that onMapReady made, again choosing the alarm
                // mode first.
                if (alarmEvent != null) {
                    getLocations();
                } else if (followUser != null) {
                    getFollowerLocations();
                }
            }
        });

        directionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The directions button uses the last stored point, so it only works after at
                // least one location has been parsed.
                if (mLatitude != null && mLongitude != null) {
                    // The empty saddr leaves the start point to the maps handler, and daddr is the
                    // stored latitude and longitude.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=&daddr=" + mLatitude + "," + mLongitude + "&directionsmode=driving"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);

                } else {
                    showInfo("Konum bulunamadı!", "Konum Hatası", TYPE.ERROR, "");
                }
            }
        });

        // In follow mode this shows 0 until a follow response carries a battery value.
        showBatteryLevel(alarmEvent != null ? alarmEvent.getBatteryLevel() : "0");
    }

    /**
     * Stores the map once available and loads the locations to show on it.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Stored here because the success handlers add markers and move the camera on this map.
        mMap = map;

        if (alarmEvent != null) {
            getLocations();
        } else if (followUser != null) {
            getFollowerLocations();
        }
    }

    /**
     * Handles a location list for alarm mode; from names the request that produced it and is
     * passed on to showInfo on error.
     */
    private void getLocationsSuccess(final AlarmListResponse alarmList, String from) {

        if (AppController.getInstance().isDebugMode) System.out.println("getPncAlarmLocationByJwt back");

        dismissDialog();

        if (alarmList.Result.Response.Status.equals("SUCCESS")) {
            // An empty list leaves the existing markers and stored point untouched.
            if (alarmList.Result.AlarmEventLocation.size() > 0) {

                // Removes the previous load's pins from the map before drawing the new ones.
                if (currentMarkers.size() > 0){
                    for (Marker marker : currentMarkers) {
                        marker.remove();
                    }
                }

                currentMarkers = new ArrayList<Marker>();

                // Every item overwrites the stored point and moves the camera, so the last
                // parsable item decides the directions target and the final view.
                for (AlarmEventLocation item : alarmList.Result.AlarmEventLocation) {
                    if (item.Location != null) {

                        // Accepts either a bare "lat,lng" string or one wrapped in angle brackets
                        // with leading plus signs. Example: "x <+41.0,+29.0> y" becomes
                        // "+41.0,+29.0> y", then "+41.0,+29.0", then "41.0,29.0", giving latitude
                        // 41.0 and longitude 29.0.
                        int startIndex = item.Location.indexOf("<");
                        String location = startIndex < 0 ? item.Location : item.Location.substring(startIndex + 1);

                        if (startIndex >= 0) {
                            location = location.substring(0, location.indexOf(">"));
                            location = location.replace("+", "");
                        }

                        String[] locationArr = location.split(",");

                        // Strings without a comma produce no marker, and any fields after the
                        // second are ignored.
                        if (locationArr.length > 1) {
                            String latitude = locationArr[0];
                            String longitude = locationArr[1];

                            Double lat = Double.parseDouble(latitude);
                            Double lng = Double.parseDouble(longitude);
                            LatLng latLn = new LatLng(lat, lng);

                            mLatitude = lat;
                            mLongitude = lng;

                            // Mark the location and move the camera to it.
                            currentMarkers.add(mMap.addMarker(new MarkerOptions().position(latLn).title(alarmEvent.getUserName())));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLn));
                            // moveCamera centers the map at once, and the animation then zooms to
                            // level 12 on the same point.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLn, 12f));
                        }
                        // Tested on the raw string, so a literal "0,0" or an empty value shows the
                        // no-location panel, and any other value hides it; the last non-null item
                        // decides what is shown.
                        if (item.Location.equals("0,0") || item.Location.isEmpty() || item.Location.equals("")) {
                            cantGetLocationRL.setVisibility(View.VISIBLE);
                        } else {
                            cantGetLocationRL.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            showInfo(alarmList.Result.Response.ResponseText, "", TYPE.ERROR, from);
        }
    }

    /**
     * Requests the alarm event's location history for the logged-in user; only one dialog is
     * shown, and either callback dismisses it.
     */
    private void getLocations() {

        showDialog();

        AlarmRequest alarmRequest = new AlarmRequest();

        alarmRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        alarmRequest.AlarmEventID = alarmEvent.getAlarmEventId();

            if (AppController.getInstance().isDebugMode)
                System.out.println("getPncAlarmLocationByJwt start");

            // The login flag picks the JWT endpoint or the plain one; both return the same
            // response type and share one success handler.
            if(LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.getPncAlarmLocationByJwt(alarmRequest, new Callback<AlarmListResponse>() {
                    @Override
                    public void success(AlarmListResponse responseData, Response response) {
                        getLocationsSuccess(responseData, "getPncAlarmLocationByJwt");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getPncAlarmLocationByJwt");
                    }
                });
            } else {
                AppController.getInstance().service.getPncAlarmLocation(alarmRequest, new Callback<AlarmListResponse>() {
                    @Override
                    public void success(AlarmListResponse responseData, Response response) {
                        getLocationsSuccess(responseData, "getPncAlarmLocation");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getPncAlarmLocation");
                    }
                });
            }
    }

    /**
     * Follow-mode counterpart of getLocationsSuccess, with the same marker replacement and
     * parsing; it also updates the battery display but never changes the no-location panel.
     */
    private void getFollowerLocationsSuccess(final FollowResponse followList, String from) {

        if (AppController.getInstance().isDebugMode) System.out.println("getPncFollowLocationByJwt back");

        dismissDialog();

        if (followList.Result.Response.Status.equals("SUCCESS")) {
            if (followList.Result.FollowLocationList.size() > 0) {

                if (currentMarkers.size() > 0){
                    for (Marker marker : currentMarkers) {
                        marker.remove();
                    }
                }

                currentMarkers = new ArrayList<Marker>();

                for (FollowLocation item : followList.Result.FollowLocationList) {
                    if (item.Location != null) {

                        // Each item with a non-empty battery value updates the display, so the
                        // last such item is what remains shown.
                        if (item.Battery != null && !item.Battery.equals("")) {
                            showBatteryLevel(item.Battery);
                        }

                        int startIndex = item.Location.indexOf("<");
                        String location = startIndex < 0 ? item.Location : item.Location.substring(startIndex + 1);

                        if (startIndex >= 0) {
                            location = location.substring(0, location.indexOf(">"));
                            location = location.replace("+", "");
                        }

                        String[] locationArr = location.split(",");

                        if (locationArr.length > 1) {
                            String latitude = locationArr[0];
                            String longitude = locationArr[1];

                            Double lat = Double.parseDouble(latitude);
                            Double lng = Double.parseDouble(longitude);
                            LatLng latLn = new LatLng(lat, lng);

                            mLatitude = lat;
                            mLongitude = lng;

                            // Mark the location and move the camera to it.
                            currentMarkers.add(mMap.addMarker(new MarkerOptions().position(latLn).title(followUser.FollowingName)));
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLn));
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLn, 12f));
                        }
                    }
                }
            }
        } else {
            showInfo(followList.Result.Response.ResponseText, "", TYPE.ERROR, from);
        }
    }

    /**
     * Asks for the followed user's locations; the request's UserID is the followed person's ID,
     * not the logged-in user's.
     */
    private void getFollowerLocations() {

        showDialog();

        UserRequest followRequest = new UserRequest();
        followRequest.UserID = followUser.FollowingID;

        if (AppController.getInstance().isDebugMode) System.out.println("getPncFollowLocationByJwt start");

        // Same endpoint choice as getLocations, by the login flag.
        if(LoginUser.getInstance().isExOrStd){
            AppController.getInstance().service.getPncFollowLocationByJwt(followRequest, new Callback<FollowResponse>() {
                @Override
                public void success(FollowResponse responseData, Response response) {
                    getFollowerLocationsSuccess(responseData, "getPncFollowLocationByJwt");
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getPncFollowLocationByJwt");
                }
            });
        } else {
            AppController.getInstance().service.getPncFollowLocation(followRequest, new Callback<FollowResponse>() {
                @Override
                public void success(FollowResponse responseData, Response response) {
                    getFollowerLocationsSuccess(responseData, "getPncFollowLocation");
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getPncFollowLocation");
                }
            });
        }
    }

    /**
     * Shows the level as "%" followed by the number, for example "%45", and picks an icon: above
     * 80 is high, 21 to 80 is mid, and 20 or below, including the 0 used for a null level, is low.
     */
    private void showBatteryLevel(String level) {
        Integer battery = Integer.parseInt(level == null ? "0" : level);
        batteryLevelTV.setText("%" + battery);
        if (battery > 80) {
            imgBatteryLevel.setImageResource(R.drawable.battery_high);
        } else if (battery > 20 && battery <= 80) {
            imgBatteryLevel.setImageResource(R.drawable.battery_mid);
        } else if (battery <= 20) {
            imgBatteryLevel.setImageResource(R.drawable.battery_low);
        }
    }
}

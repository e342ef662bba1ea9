/*
 * Shows one countdown handed in through the intent: location, note, name, battery level, time
 * left, and a map marker at its reported position. setCountDownEvent fills the views and requests
 * the map, and onMapReady then draws the marker, so the map is updated only after that
 * asynchronous callback. The reload button fetches the countdown list for the user's phone number,
 * replaces the held event with the entry for the same user, and repaints everything through the
 * same path.
 */
package com.bralenia.panikbutton.main.tabs.home.countdown;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bralenia.panikbutton.network.model.CountdownInfo;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.response.CountDownInfoResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountDownTrackActivity extends BaseActivity implements OnMapReadyCallback {

    private List<Marker> currentMarkers;
    private GoogleMap mMap;
    private TextView topLabel, bottomLabel, name,countDownLevelTV, batteryLevelTV;
    private ImageView imgBatteryLevel;

    /**
     * Read from the "countDownEvent" intent extra and replaced on each successful reload; it is
     * null if the extra was absent or could not be read.
     */
    private CountdownInfo countDownEvent;
    private Double mLatitude, mLongitude;
    private long countDownValue;
    private String  countDownStartTime,countDownTime;
    private LinearLayout reloadRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_countdowninfo);

        // Any failure reading the extra is ignored, which leaves countDownEvent null and makes
        // setUI skip both the reload button and the display.
        try {
            countDownEvent = (CountdownInfo) getIntent().getSerializableExtra("countDownEvent");
        } catch (Exception ignored) {
        }

        currentMarkers = new ArrayList<>();
        setUI();
    }

    private void setUI() {
        topLabel = (TextView) this.findViewById(R.id.topInfoLabel);
        bottomLabel = (TextView) this.findViewById(R.id.bottomInfoLabel);
        name = (TextView) this.findViewById(R.id.nameTV);
        countDownLevelTV = (TextView) this.findViewById(R.id.countDownLevelTV);
        batteryLevelTV = (TextView) this.findViewById(R.id.batteryLevelTV);
        imgBatteryLevel = (ImageView) this.findViewById(R.id.imgBatteryLevel);
        reloadRL = (LinearLayout) this.findViewById(R.id.reloadRL);

        // Without an event nothing is shown or wired, so the reload button does nothing in that
        // case.
        if(countDownEvent != null) {
            reloadRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCountDownLocations();
                }
            });
            setCountDownEvent();
        }
    }

    /**
     * Fills the labels from countDownEvent, choosing the battery image by level: above 80 is high,
     * 21 to 80 is mid, 20 and below is low. An empty note is replaced by a fixed text. It then
     * requests the map and shows the time left.
     */
    private void setCountDownEvent(){
        topLabel.setText(countDownEvent.getLocation());
        bottomLabel.setText(countDownEvent.getNote());
        name.setText(countDownEvent.getName());
        countDownLevelTV.setText("10.00");
        batteryLevelTV.setText(String.valueOf(countDownEvent.getBattery()));

        // empty note

        if (countDownEvent.getNote().equals(""))
            bottomLabel.setText("Not bilgisi girilmemiştir");

        // battery level visual
        if (countDownEvent.getBattery() > 80 )
            imgBatteryLevel.setImageResource(R.drawable.battery_high);
        else if ((countDownEvent.getBattery() > 20) && (countDownEvent.getBattery() <= 80))
            imgBatteryLevel.setImageResource(R.drawable.battery_mid);
        else if (countDownEvent.getBattery() <= 20)
            imgBatteryLevel.setImageResource(R.drawable.battery_low);

        // google map

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Each call, including each reload, asks for the map again, and onMapReady redraws the
        // marker for the current event.
        mapFragment.getMapAsync(this);

        // time

        long remainingMillis = countDownTotalTimeCalculate(countDownEvent);
        // Stored as well as shown; it is the time left as worked out at this moment and does not
        // count down by itself.
        countDownValue = remainingMillis;

        // For 4,200,000 ms left: seconds are 4200 % 60 = 0, minutes 70 % 60 = 10, hours 4200 /
        // 3600 = 1, shown as "01:10:00".
        int seconds = (int) (remainingMillis / 1000) % 60 ;
        int minutes = (int) ((remainingMillis / (1000*60)) % 60);
        int hours   = (int) (remainingMillis / 1000) / 3600;

        String timerText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        countDownLevelTV.setText(timerText);
    }

    /**
     * Looks up the countdowns linked to the current user's phone number and refreshes the screen
     * with the entry whose user ID matches the shown event.
     */
    private void getCountDownLocations(){
        MobilePhoneRequest mobilePhoneRequest = new MobilePhoneRequest();
        mobilePhoneRequest.MobilePhone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getPncWhoStartCountDownByPhone start");

        AppController.getInstance().service.getPncWhoStartCountDownByPhone(mobilePhoneRequest, new Callback<CountDownInfoResponse>() {
            @Override
            public void success(CountDownInfoResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("getPncWhoStartCountDownByPhone back");

                if (result.Result.Response.Status.equals("SUCCESS")) {
                    for (CountdownInfo mem: result.Result.CountdownInfoList) {
                        // Takes the first match and stops; if none matches, the screen keeps the
                        // old event with no message.
                        if (mem.getUserID() == countDownEvent.UserID) {
                            countDownEvent = mem;
                            setCountDownEvent();
                            return;
                        }
                    }
                } else {
                    showInfo(result.Result.Response.ResponseText, "", TYPE.ERROR, "getPncWhoStartCountDownByPhone");
                }
            }
            @Override
            public void failure(RetrofitError retrofitError) {
                showInfo(retrofitError.getLocalizedMessage(), "", TYPE.ERROR, "getPncWhoStartCountDownByPhone");
            }
        });
    }

    /**
     * Expects a "latitude,longitude" geo code; with no comma or a null code the map is left
     * unchanged.
     */
    public void setmMap(CountdownInfo countdownInfo) {
        if (countdownInfo.getGeoCode() != null) {
            String[] splitLat = countdownInfo.getGeoCode().split(",");
            if (splitLat.length > 1) {
                String lat = splitLat[0];
                String lng = splitLat[1];

                Double dlat = Double.parseDouble(lat);
                Double dlng = Double.parseDouble(lng);

                LatLng latLng = new LatLng(dlat, dlng);
                mLatitude = dlat;
                mLongitude = dlng;
                // Clearing first leaves only one marker, the latest position, after each reload.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(latLng).title(countdownInfo.getName()));

                //move map camera
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                // The camera jumps to the point and then animates to zoom level 12 around it.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
            }
        }
    }

    /**
     * Computes the time left in ms as the countdown duration minus the time since its start.
     * Example: Time "01:30:00" gives 5,400,000 ms; 20 minutes after StartTime, elapsed is
     * 1,200,000 ms, leaving 4,200,000 ms. After the duration has passed the result is negative.
     */
    public long countDownTotalTimeCalculate(CountdownInfo countdownInfo) {
        countDownStartTime = countdownInfo.StartTime;
        countDownTime = countdownInfo.Time;

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        long elapsedMillis, durationMillis, remainingMillis;

        try {
            Date dateStart = dateTimeFormat.parse(countDownStartTime);
            Date duration = timeFormat.parse(countDownTime);

            Date now = new Date();
            elapsedMillis = now.getTime() - dateStart.getTime();
            // Only the hours and minutes of Time count; its seconds are dropped, so "00:10:30"
            // gives 600,000 ms.
            durationMillis = duration.getHours() * 60 * 60 * 1000 + duration.getMinutes() * 60 * 1000;

            remainingMillis = durationMillis - elapsedMillis;
        } catch (Exception e) {
            // If either time fails to parse, 0 is returned and the label shows "00:00:00".
            return 0;
        }

        return remainingMillis;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setmMap(countDownEvent);
    }
}

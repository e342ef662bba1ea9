/*
 * Lets the user pick a countdown length and sends it to the server with the battery level, a note
 * and the current location. The length is either a preset of 15, 30, 45 or 60 minutes or an hour
 * and minute taken from two scroll wheels. Moving a wheel switches the radio group to the custom
 * option, and any radio change copies the chosen time into countDownHour and countDownMinute; Save
 * repeats that copy before it validates. Once the server reports success, the end time is stored,
 * an alarm is set five minutes before it, and the share dialog replaces this screen. Location is
 * the last known GPS or network fix, geocoded into an address.
 */
package com.bralenia.panikbutton.main.tabs.home.countdown;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountDownDialogActivity extends BaseActivity {
    private LoopView loopViewHour, loopViewMinute;
    /**
     * The chosen countdown, filled only by selectTime. Both stay 0 if Save is pressed while no
     * radio button is checked, and timeControl then rejects 0:00.
     */
    private int countDownHour = 0, countDownMinute = 0;
    private RelativeLayout saveRl;
    private RadioButton dk15RB, dk30RB, dk45RB, dk60RB, dknullRB;
    private RadioGroup selectTimeRG;
    private EditText countDownNoteET;
    public String userAddress;
    private LocationManager mLocationManager;
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    private static final String CHANNEL_ID = "NotificationChannelID";
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private Location myLocation;
    /**
     * Coordinates of the last fix found by getUserLocation. They start at 0.0 and keep their
     * previous values when no provider returns a fix, and getAddress geocodes whatever they hold.
     */
    double longitude, latitude;
    public Location mLocation;
    HomeFragment home = new HomeFragment();


    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_down_dialog);
        countDownNoteET = findViewById(R.id.countDownNoteET);
        loopViewHour = findViewById(R.id.loopViewHour);
        loopViewMinute = findViewById(R.id.loopViewMinute);
        saveRl = findViewById(R.id.saveRL);
        dk15RB = findViewById(R.id.dk15RB);
        dk30RB = findViewById(R.id.dk30RB);
        dk45RB = findViewById(R.id.dk45RB);
        dk60RB = findViewById(R.id.dk60RB);
        selectTimeRG = findViewById(R.id.selectTimeRG);
        dknullRB = findViewById(R.id.dknullRB);

        // The wheels must have their items before the listeners below can read selected positions.
        hourAndMinInfo();


        loopViewHour.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemScrollStateChanged(LoopView loopView, int headPosition,
                                                 int firstVisibleItem, int currentItemPosition, int state) {
                // Any wheel scroll marks the custom option. If that changes the checked button,
                // the group listener calls selectTime(false), which then reads the wheel positions
                // because dknullRB is now checked.
                dknullRB.setChecked(true);
            }

            @Override
            public void onItemScrolling(LoopView loopView, int headPosition,
                                        int firstVisibleItem, int currentItemPosition) {

            }
        });

        loopViewMinute.setOnItemScrollListener(new OnItemScrollListener() {
            @Override
            public void onItemScrollStateChanged(LoopView loopView, int headPosition,
                                                 int firstVisibleItem, int currentItemPosition, int state) {
                dknullRB.setChecked(true);
            }

            @Override
            public void onItemScrolling(LoopView loopView, int headPosition,
                                        int firstVisibleItem, int currentItemPosition) {

            }
        });

        selectTimeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only syncs the fields and the wheels; nothing is sent until Save.
                selectTime(false);
            }
        });


        saveRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the current choice, so a wheel moved after the last radio change is
                // still picked up, then validates and sends.
                selectTime(true);
            }
        });

    }

    /**
     * With a preset checked, sets the fields and moves the wheels to match, so 30 gives 0 hours
     * and 30 minutes. With the custom option checked, reads the wheel indexes, which equal the
     * values because both lists start at 0. If no button is checked, the fields keep their old
     * values.
     */
    private void selectTime(Boolean save) {
        if (!dknullRB.isChecked()) {
            if (dk15RB.isChecked()) {
                countDownHour = 0;
                countDownMinute = 15;
                loopViewSelecter(0, 15);
            } else if (dk30RB.isChecked()) {
                countDownHour = 0;
                countDownMinute = 30;
                loopViewSelecter(0, 30);
            } else if (dk45RB.isChecked()) {
                countDownHour = 0;
                countDownMinute = 45;
                loopViewSelecter(0, 45);
            } else if (dk60RB.isChecked()) {
                countDownHour = 1;
                countDownMinute = 0;
                loopViewSelecter(1, 0);
            }
        } else {
            countDownHour = loopViewHour.getSelectedItem();
            countDownMinute = loopViewMinute.getSelectedItem();
        }
        if (save)
            timeControl();
    }

    /**
     * Positions are list indexes, and they equal hour and minute values because hourAndMinInfo
     * fills the lists from 0.
     */
    private void loopViewSelecter(int hour, int min) {
        loopViewHour.setCurrentPosition(hour);
        loopViewMinute.setCurrentPosition(min);
        loopViewHour.animate();
        loopViewMinute.animate();
    }

    private void timeControl() {
        // Rejects anything shorter than five minutes, because the warning alarm fires five minutes
        // before the end. For example, 0:04 is refused and 0:05 is sent.
        if (countDownHour == 0 && countDownMinute < 5) {
            Toast.makeText(this, "Lütfen Geçerli Bir Zaman Girin", Toast.LENGTH_LONG).show();
        } else {
            BraleniaHelper.removeAllPhoneListForCountDown(mContext);
            // Zero-padded to HH:MM:00, so 1 hour 5 minutes becomes "01:05:00".
            setCountDownTime(String.format("%02d:%02d:00", countDownHour, countDownMinute));
            logFirebase("geri_sayim_olustur_tamam");
        }
    }

    /**
     * The hour wheel holds 0 to 12 and the minute wheel 0 to 59, so the longest custom countdown
     * is 12:59.
     */
    private void hourAndMinInfo() {
        List<String> hour = new ArrayList<>();
        List<String> min = new ArrayList<>();

        for (int i = 0; i <= 12; i++)
            hour.add(i + "");

        for (int i = 0; i < 60; i++)
            min.add(i + "");

        loopViewHour.setItems(hour);
        loopViewMinute.setItems(min);
    }

    private void setCountDownTime(String time) {
        // The progress dialog opened here is dismissed in both the success and the failure
        // callbacks.
        showDialog();
        CountDownInfoRequest request = new CountDownInfoRequest();
        request.Battery = Math.round(BraleniaHelper.getBatteryLevel(mActivity));
        request.IsStarted = false;
        request.ItsDone = false;
        request.Time = time;
        // Location receives the geocoded address text and Geocode receives "latitude,longitude".
        // Each getUserLocation call queries the providers and the geocoder again.
        request.Location = getUserLocation(true);
        request.Note = countDownNoteET.getText().toString();
        request.Geocode = getUserLocation(false);

        if (AppController.getInstance().isDebugMode)
            System.out.println("setCountDownTime setOimCountDownInfo start");
        // Bralenia users and other users go to different endpoints. Both get the same request and
        // the same handling of success.
        if (LoginUser.getInstance().user.isBraleniaUser()) {
            AppController.getInstance().service.setOimCountDownInfo(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setCountDownTime setOimCountDownInfo return");
                    dismissDialog();
                    // The success steps run in order: event, alarm, then replacing this screen.
                    // The alarm reads countDownHour and countDownMinute as selectTime left them
                    // before the request.
                    if (baseResponse.Result.Status.equals("SUCCESS")) {

                        sendAdjustEvent("iqg4x4", "", "", 0.0);
                        startAlarmBroadcastReceiver(mContext, countDownHour, countDownMinute);

                        // finish only marks this activity to close, so the share dialog below
                        // still starts from it.
                        finish();
                        Intent i = new Intent(CountDownDialogActivity.this, CountDownShareDialogActivity.class);
                        startActivity(i);
                    } else {
                        // A non-SUCCESS status shows the server's ResponseText; no alarm is set.
                        showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "setOimCountDownInfo");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setOimCountDownInfo");
                }
            });
        } else {
            AppController.getInstance().service.setExtCountDownInfo(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setCountDownTime setExtCountDownInfo return");
                    dismissDialog();
                    if (baseResponse.Result.Status.equals("SUCCESS")) {

                        sendAdjustEvent("iqg4x4", "", "", 0.0);
                        startAlarmBroadcastReceiver(mContext, countDownHour, countDownMinute);

                        finish();
                        Intent i = new Intent(CountDownDialogActivity.this, CountDownShareDialogActivity.class);
                        startActivity(i);
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "setOimCountDownInfo");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "setExtCountDownInfo");
                }
            });
        }
    }


    @SuppressLint("MissingPermission")
    public String getUserLocation(Boolean isAdress) {

        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        if (gpsLocation != null) {
            mLocation = gpsLocation;
            latitude = gpsLocation.getLatitude();
            longitude = gpsLocation.getLongitude();
        } else if (networkLocation != null) {
            mLocation = networkLocation;
            latitude = networkLocation.getLatitude();
            longitude = networkLocation.getLongitude();
        } else {
            mLocation = null;

        }
        if (mLocation == null) {
            mLocation = myLocation;
        }


        userAddress = getAddress();
        if (isAdress) {
            return userAddress;
        } else {
            return latitude + "," + longitude;
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLocationByProvider(String provider) {
        Location location = null;
        LocationManager locationManager = (LocationManager) mActivity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        location = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        e.getLocalizedMessage();
                    }
                }
                locationManager.removeUpdates(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.removeUpdates(this);
                        }
                        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
                        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
                        if (gpsLocation != null) {
                            mLocation = gpsLocation;
                            latitude = gpsLocation.getLatitude();
                            longitude = gpsLocation.getLongitude();
                            Log.d("gpsLocationLatitude", String.valueOf(gpsLocation.getLatitude()));
                            Log.d("gpsLocationLongitude", String.valueOf(gpsLocation.getLongitude()));
                        } else if (networkLocation != null) {
                            mLocation = networkLocation;
                            latitude = networkLocation.getLatitude();
                            longitude = networkLocation.getLongitude();
                        } else {
                            mLocation = null;
                        }
                        getAddress();
                    }
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                    }
                    @Override
                    public void onProviderEnabled(String s) {
                    }
                    @Override
                    public void onProviderDisabled(String s) {
                    }
                });
            }
        } catch (IllegalArgumentException e) {
        }
        return location;

    }


    /**
     * Reverse-geocodes the current latitude and longitude fields in English, so getUserLocation
     * must set them first. Address lines are joined with a trailing space each, so lines "A" and
     * "B" give "A B ". Any exception, including an empty result list at get(0), leaves the empty
     * result.
     */
    public String getAddress() {
        String result = "";
        try {
            Geocoder geocoder = new Geocoder(mActivity, Locale.ENGLISH);
            List<android.location.Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Log.w("latitude", String.valueOf(latitude));
            Log.w("longitude", String.valueOf(longitude));
            if (addresses != null) {
                android.location.Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
                }
                result = strReturnedAddress.toString();
                // The fallback runs only when the address has no lines. It joins locality,
                // sub-locality, street, number, postal code, districts and country, and a missing
                // part leaves only its separating space.
                if (result.length() <= 0) {
                    result += returnedAddress.getLocality() != null ? returnedAddress.getLocality() : "";
                    result += " ";
                    result += returnedAddress.getSubLocality() != null ? returnedAddress.getSubLocality() : "";
                    result += " ";
                    result += returnedAddress.getThoroughfare() != null ? returnedAddress.getThoroughfare() : "";
                    result += " ";
                    result += returnedAddress.getSubThoroughfare() != null ? returnedAddress.getSubThoroughfare() : "";
                    result += " ";
                    result += returnedAddress.getPostalCode() != null ? returnedAddress.getPostalCode() : "";
                    result += " ";
                    result += returnedAddress.getSubAdminArea() != null ? returnedAddress.getSubAdminArea() : "";
                    result += " ";
                    result += returnedAddress.getAdminArea() != null ? returnedAddress.getAdminArea() : "";
                    result += " ";
                    result += returnedAddress.getCountryName() != null ? returnedAddress.getCountryName() : "";
                    result += " ";
                }

                Log.w("Adress", String.valueOf(strReturnedAddress));
                Log.w("Adressmulaa", String.valueOf(result));
                Log.w("AdressKoordinat", String.valueOf(addresses));


            }
        } catch ( Exception e) {

        }
        return result;
    }


    /**
     * Schedules the warning alarm five minutes before the countdown ends. For example, at 10:20
     * with a 1:00 countdown: 620 + 60 - 5 = 675 minutes from midnight, which is 11:15. The end
     * (11:20) is stored for AddTimeDialogActivity to move.
     */
    private static void startAlarmBroadcastReceiver(Context context, int hour, int min) {
        Intent intent = new Intent(context, CountDownNotification.class);

        final Calendar cal = Calendar.getInstance();
        int timeAsMinutesFromMidnight = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        int totalMinutesOfSelectedTime = hour * 60 + min + timeAsMinutesFromMidnight;
        // Stores the end time as hour and minute of the day without wrapping, so 23:30 plus 1:00
        // gives 1470 minutes, stored as hour 24, minute 30.
        BraleniaHelper.setCountDownHour(totalMinutesOfSelectedTime / 60, context);
        BraleniaHelper.setCountDownMin(totalMinutesOfSelectedTime % 60, context);
        // fire 5 minutes before the countdown ends
        totalMinutesOfSelectedTime = totalMinutesOfSelectedTime - 5;
        // An hour above 23 is kept: Calendar is lenient, so it rolls into the next day.
        int tempHourOfSelectedTime = totalMinutesOfSelectedTime / 60;
        int tempMinOfSelectedTime = totalMinutesOfSelectedTime % 60;
        // Request code 0 with this same intent each time, so a new countdown's PendingIntent
        // matches the earlier one and replaces its alarm rather than adding a second.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmMgr;
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep their current values, so a countdown set at 10:20:37 warns
        // at 11:15:37.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, tempHourOfSelectedTime);
        calendar.set(Calendar.MINUTE, tempMinOfSelectedTime);
        // RTC_WAKEUP wakes the device at the wall-clock time. With set, the system may deliver the
        // broadcast later than requested.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

}

/*
 * Lets the user add minutes to a running countdown: a wheel of minute values from 0 to 59 sits
 * beside a live display of the remaining time, and the save button sends the chosen length to the
 * server. onCreate fills the wheel, starts a one-second CountDownTimer that reads and writes
 * HomeFragment.remainingTimeInMillis, and wires the save button to updateCountDownTime. A SUCCESS
 * reply schedules a wake-up alarm through startAlarmBroadcastReceiver, clears
 * HomeFragment.isCountDownStart, stops the local timer and leaves the screen. The timer is
 * cancelled in onPause and onDestroy and is started only from onCreate.
 */
package com.bralenia.panikbutton.dialogs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownNotification;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddTimeDialogActivity extends BaseActivity {

    /**
     * The selected index is also the minute count, because the items are the strings 0 to 59 in
     * order.
     */
    private LoopView loopViewMinute;
    /**
     * Non-null only while the on-screen countdown runs; stopTimer sets it back to null.
     */
    private CountDownTimer mCountDownTimer;
    private long mEndTime;
    private boolean mTimerRunning;
    private TextView countDownValueTV;
    private RelativeLayout saveRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time_dialog);
        loopViewMinute = findViewById(R.id.loopViewMinute);
        countDownValueTV = findViewById(R.id.CountDownValueTV);
        saveRL = findViewById(R.id.saveRL);
        minInfo();
        timerControl();
        saveRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 means zero minutes, so a toast is shown and no request is sent.
                if (loopViewMinute.getSelectedItem() == 0){
                    Toast.makeText(mContext, "Süre Girin", Toast.LENGTH_SHORT).show();
                }else{
                    // The index becomes an HH:MM:SS string with hours and seconds fixed at zero;
                    // for example, index 7 gives 00:07:00.
                    String time = String.format("00:%02d:00", loopViewMinute.getSelectedItem());
                    updateCountDownTime(time);
                }
            }
        });
    }

    @Override
    protected void onPause(){
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        stopTimer();
    }

    /**
     * Cancels and drops the timer; the null check lets onPause, onDestroy and the success
     * callbacks all call it even when no timer is running.
     */
    private void stopTimer() {
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void minInfo(){
        List<String> data = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            data.add("" + i);
        }
        loopViewMinute.setItems(data);
    }

    private void startTimer() {
        // Counts down from the remaining time shared with HomeFragment, one tick per second; each
        // tick writes the new value back to that static field, so both screens see the same
        // remaining time.
        mCountDownTimer = new CountDownTimer(HomeFragment.remainingTimeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                HomeFragment.remainingTimeInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void updateCountDownText() {
        // Example: 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, shown as
        // 01:02:05.
        int hours = (int) (HomeFragment.remainingTimeInMillis / 1000) / 3600;
        int minutes = (int) (((HomeFragment.remainingTimeInMillis / 1000) % 3600) / 60);
        int seconds = (int) (HomeFragment.remainingTimeInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        countDownValueTV.setText(timeLeftFormatted);
    }

    private void timerControl(){
        // The text is drawn once before the timer starts, so the display is filled before the
        // first tick arrives.
        updateCountDownText();
        startTimer();
    }

    private void updateCountDownTime(String time) {
        // The progress dialog opened here is dismissed in the success callbacks.
        showDialog();
        CountDownInfoRequest request = new CountDownInfoRequest();
        // The request marks the countdown as started and not finished, and carries the formatted
        // length from the wheel.
        request.IsStarted = true;
        request.ItsDone = false;
        request.Time = time;
        if (AppController.getInstance().isDebugMode) {
            System.out.println("setOimCountDownInfo start");
        }
        // Bralenia users and other users use different endpoints. On success the first returns to
        // the previous screen and the second goes to the main home screen.
        if(LoginUser.getInstance().user.isBraleniaUser()) {
            AppController.getInstance().service.setOimCountDownInfo(request, new Callback<BaseResponse>(){
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setOimCountDownInfo back");
                    }
                    dismissDialog();
                    // Only a SUCCESS status schedules the alarm and closes the screen; any other
                    // status logs an analytics event and leaves the screen open.
                    if(baseResponse.Result.Status.equals("SUCCESS")){
                        startAlarmBroadcastReceiver(mContext, loopViewMinute.getSelectedItem());
                        HomeFragment.isCountDownStart = false;
                        stopTimer();
                        onBackPressed();
                    }else{
                        logFirebase("yeni_sure_ekle_oim");
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    // On failure, the error message is shown together with the request as JSON.
                    showInfo(error.getLocalizedMessage(),"",TYPE.ERROR,"setOimCountDownInfo"+request.getJson());
                }
            });
        }else{
            AppController.getInstance().service.setExtCountDownInfo(request, new Callback<BaseResponse>(){
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setOimCountDownInfo back");
                    }
                    dismissDialog();
                    // Same handling as the other branch, except that success goes to the main home
                    // screen.
                    if(baseResponse.Result.Status.equals("SUCCESS")){
                        startAlarmBroadcastReceiver(mContext, loopViewMinute.getSelectedItem());
                        HomeFragment.isCountDownStart = false;
                        stopTimer();
                        goHomeMain();
                    }else{
                        logFirebase("yeni_sure_ekle_ext");
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(),"",TYPE.ERROR,"setExtCountDownInfo"+request.getJson());
                }
            });
        }
    }

    /**
     * Builds a PendingIntent equal to the one startAlarmBroadcastReceiver uses (request code 0,
     * same target class), so cancel removes that scheduled alarm.
     */
    public void stopAlarmBroadcastReceiver(Context context){
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(context, CountDownNotification.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        alarmManager.cancel(sender);
    }

    /**
     * Moves the stored countdown end time forward by selectedItem minutes, saves the new hour and
     * minute, and sets a one-shot wake-up alarm for CountDownNotification five minutes before that
     * end time.
     */
    public static void startAlarmBroadcastReceiver(Context context, int selectedItem){
        int hour = BraleniaHelper.getCountDownHour(context);
        int minute = BraleniaHelper.getCountDownMin(context) + selectedItem;
        Intent alarmIntent = new Intent(context, CountDownNotification.class);
        // Carries whole hours out of the minute total: stored 10:50 plus 20 gives 70 minutes,
        // which becomes 11:10. A total of exactly 60 stays as minute 60.
        if(minute > 60){
            hour = hour + (minute / 60);
            minute = minute % 60;
        }
        // Borrows an hour so that minute-5 below is not negative: stored 14:02 plus 1 gives 3,
        // which becomes hour 13 and minute 63, so the alarm lands at 13:58. These adjusted values
        // are the ones saved.
        if(minute < 5){
            hour --;
            minute += 60;
        }
        BraleniaHelper.setCountDownHour(hour, context);
        BraleniaHelper.setCountDownMin(minute, context);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // so a new alarm replaces any earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The alarm goes on today's date at the computed hour, five minutes before the end minute
        // with seconds zeroed; for example, 11:10 becomes 11:05:00.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute-5);
        calendar.set(Calendar.SECOND, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}

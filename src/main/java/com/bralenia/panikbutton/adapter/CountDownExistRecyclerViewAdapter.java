/*
 * Shows the existing countdowns as cards in a dialog, one card per CountdownInfo in the list
 * passed in. Each card is filled once, when its ViewHolder is created, rather than in
 * onBindViewHolder. This works because getItemViewType returns the position, and
 * onCreateViewHolder hands that position to the holder. setUI then reads the alarm at that index
 * and turns countDownTotalTimeCalculate's result into HH:mm:ss. It also wires the close button to
 * dismiss the dialog and the card body to goLive. goLive opens the tracking screen with that
 * alarm.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.CountDownExistDialogActivity;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownTrackActivity;
import com.bralenia.panikbutton.network.model.CountdownInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the caller's list itself, not a copy, so getItemCount and every holder see later changes
 * to it.
 */
public class CountDownExistRecyclerViewAdapter
    extends RecyclerView.Adapter<CountDownExistRecyclerViewAdapter.ViewHolder> {


    @Override
    public int getItemCount() {
        return alarms.size();
    }

    private LayoutInflater mInflater;
    private ArrayList<CountdownInfo> alarms;
    /**
     * Card width used in onCreateViewHolder; a lone card gets 100 more, e.g. 600 gives 700 for one
     * alarm and 600 each for two or more.
     */
    private int width = 0;
    private Context mContext;
    /**
     * Scratch values overwritten on every countDownTotalTimeCalculate call and every holder setup;
     * they hold only the most recent alarm's data.
     */
    private String countDownTime,countDownStartTime;
    long countDownValue = 0;
    /**
     * Hosting dialog: the close button and goLive both dismiss it.
     */
    private CountDownExistDialogActivity dialogActivity;

    // data is passed into the constructor
    public CountDownExistRecyclerViewAdapter(Context context, ArrayList<CountdownInfo> data,
                                             int width, CountDownExistDialogActivity dialogActivity) {
        this.mInflater = LayoutInflater.from(context);
        this.dialogActivity = dialogActivity;
        this.alarms = data;
        this.width = width;
        this.mContext = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the view layout params without attaching
        // it, which the width assignments below need.
        View view = mInflater.inflate(R.layout.dialog_countdown_exist, parent, false);
        if (alarms.size() == 1) {
            view.getLayoutParams().width = width + 100;
        } else {
            view.getLayoutParams().width = width;
        }
        view.requestLayout();
        // viewType is the adapter position (see getItemViewType), so the holder learns which alarm
        // it shows.
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own type means RecyclerView only reuses a holder for the same
        // position, keeping the content set at creation matched to its row.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    // remaining countdown time in millis: configured duration minus time elapsed since start
    public long countDownTotalTimeCalculate(CountdownInfo countDownEvent) {
        // Start time is parsed as "dd.MM.yyyy HH:mm:ss" and duration as "HH:mm:ss"; only the
        // duration's hours and minutes count, and its seconds are dropped.
        countDownStartTime = countDownEvent.StartTime;
        countDownTime = countDownEvent.Time;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date oldDate = null, timeForHoursMinutes = null;
        try {
            oldDate = dateFormat.parse(countDownStartTime);
            timeForHoursMinutes = sdf.parse(countDownTime);
            Date now = new Date();
            // Elapsed milliseconds from the parsed start to the device's current clock.
            long timeDiff = now.getTime() - oldDate.getTime();
            // Example: Time "01:30:00" started 20 minutes ago gives 5,400,000 − 1,200,000 =
            // 4,200,000 ms; once more time has passed than the duration, the result goes negative.
            return timeForHoursMinutes.getHours() * 1000 * 60 * 60 +
                timeForHoursMinutes.getMinutes() * 1000 * 60 - timeDiff;
        } catch (Exception ex) {
            // Any parse error or null field ends here with 0, which the card shows as 00:00:00.
            return 0;
        }
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameTV, batteryLevelTV, countDownLevelTV, bottomInfoLabel, topInfoLabel;
        private ImageView imgBatteryLevel;
        /**
         * Fixed at construction; it indexes alarms for both setUI and goLive.
         */
        private int position = 0;


        View innerView;
        ViewHolder(View v, int pos) {
            super(v);
            position = pos;
            innerView = v;
            v.setOnClickListener(this);
            // Runs inside the constructor, so a card's text reflects the list and clock at the
            // moment the holder is created.
            setUI();
        }


        private void setUI() {
            ImageButton cancelBtn = (ImageButton) innerView.findViewById(R.id.closeBtn);
            LinearLayout bodyLl = (LinearLayout)innerView.findViewById(R.id.bodyLL);
            // All wiring and filling is skipped when the inflated layout has no close button.
            if(cancelBtn != null) {
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogActivity.dismiss();
                    }
                });
                bodyLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goLive();
                    }
                });
                nameTV = (TextView) innerView.findViewById(R.id.nameTV);
                batteryLevelTV = (TextView) innerView.findViewById(R.id.batteryLevelTV);
                countDownLevelTV = (TextView)innerView.findViewById(R.id.countDownLevelTV);
                topInfoLabel = (TextView) innerView.findViewById(R.id.topInfoLabel);
                bottomInfoLabel = (TextView)innerView.findViewById(R.id.bottomInfoLabel);
                imgBatteryLevel = (ImageView)innerView.findViewById(R.id.imgBatteryLevel);

                // The guard keeps alarms.get in range if the list is shorter than the position.
                if(position < alarms.size()) {
                    nameTV.setText(alarms.get(position).getName());
                    batteryLevelTV.setText(String.valueOf(alarms.get(position).getBattery()));
                    topInfoLabel.setText(alarms.get(position).getLocation());
                    bottomInfoLabel.setText(alarms.get(position).getNote());

                    // Icon bands: above 80 is high, above 20 up to 80 is mid, 20 or less is low;
                    // e.g. 80 shows mid and 20 shows low.
                    if (alarms.get(position).getBattery() > 80) {
                        imgBatteryLevel.setImageResource(R.drawable.battery_high);
                    } else if (alarms.get(position).getBattery() > 20 && alarms.get(position)
                        .getBattery() <= 80) {
                        imgBatteryLevel.setImageResource(R.drawable.battery_mid);
                    } else if (alarms.get(position).getBattery() <= 20) {
                        imgBatteryLevel.setImageResource(R.drawable.battery_low);
                    }

                    // Runs after the plain setText calls, so the fixed fallback text replaces an
                    // empty location or note.
                    if (alarms.get(position).getLocation().equals("")) {
                        topInfoLabel.setText("Lokasyon bilgilerine ulaşılamadı");
                    }
                    if(alarms.get(position).getNote().equals("")) {
                        bottomInfoLabel.setText("Geri sayım notu eklenilmedi.");
                    }
                    countDownValue = countDownTotalTimeCalculate(alarms.get(position));
                    // Example: 4,200,000 ms → 4,200 s → 1 hour, 10 minutes, 0 seconds.
                    int hours = (int) (countDownValue / 1000) / 3600;
                    int minutes = (int) ((countDownValue / 1000) % 3600) / 60;
                    int seconds = (int) (countDownValue / 1000) % 60;
                    String timeLeftFormatted = String.format(Locale.getDefault(),
                            "%02d:%02d:%02d", hours, minutes, seconds);

                    countDownLevelTV.setText(timeLeftFormatted);



                }

            }

        }

        private void goLive() {
            if (position < alarms.size()) {
                // Logs, then dismisses the dialog before starting the tracking activity from the
                // adapter's context.
                dialogActivity.logFirebase("alarm_gerisayim_baslangic_lokasyonu_gor");
                dialogActivity.dismiss();
                Intent CountDownTrackIntent = new Intent(mContext, CountDownTrackActivity.class);
                // The cast requires the CountdownInfo at runtime to be Serializable; it is sent
                // under the key "countDownEvent".
                CountDownTrackIntent.putExtra("countDownEvent", (Serializable) alarms.get(position));
                mContext.startActivity(CountDownTrackIntent);
            }
        }

        @Override
        public void onClick(View view) {

        }



    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Dialog that shows existing alarm events and followed users in a horizontal RecyclerView, pinned
 * to the top of the screen in a transparent full-size window. The lists come in through the
 * constructor, onCreateView inflates the layout and sizes the window, and setUI attaches the
 * adapter once the view has been laid out. Closing the dialog logs an analytics event unless
 * logged was set to true first.
 */
package com.bralenia.panikbutton.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.adapter.AlertExistRecyclerViewAdapter;
import com.bralenia.panikbutton.network.model.AlarmEvent;
import com.bralenia.panikbutton.network.model.FollowUser;

import java.util.ArrayList;

public class AlertExistDialogActivity extends BaseDialogActivity implements AlertExistRecyclerViewAdapter.ItemClickListener {

    private AlertExistDialogActivity dialogActivity;
    private ArrayList<AlarmEvent> alarmEvents;
    private ArrayList<FollowUser> followUsers;
    /**
     * Callers set this to true to keep dismiss from logging the close event.
     */
    public Boolean logged = false;

    public AlertExistDialogActivity(ArrayList<AlarmEvent> alarmEventList, ArrayList<FollowUser> followUserList) {
        // Null lists are replaced with empty ones, so the adapter never receives null.
        this.alarmEvents = (alarmEventList == null)? new ArrayList<AlarmEvent>() : alarmEventList;
        this.followUsers = (followUserList == null)? new ArrayList<FollowUser>() : followUserList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogActivity = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // innerView must be assigned here, because the base class's onResume looks up the close
        // button inside it.
        innerView = inflater.inflate(R.layout.dialog_alert_exist_old, null);
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        getDialog().getWindow().setAttributes(params);
        setUI();
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return innerView;
    }

    private void setUI() {
        final RecyclerView recyclerView = innerView.findViewById(R.id.horizantalRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        // The adapter needs the measured width, so it is created once the view is laid out
        innerView.post(new Runnable() {
            @Override
            public void run() {
                int parentWidth = innerView.getWidth();
                // The adapter receives the measured width less 100 pixels (a 1080-pixel view
                // passes 980), and this dialog as its click listener.
                AlertExistRecyclerViewAdapter adapter = new AlertExistRecyclerViewAdapter(mContext, alarmEvents, followUsers, (parentWidth -100), dialogActivity);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        return;
    }

    @Override
    public void dismiss() {
        // The close event is logged only while logged is false; dismissal then proceeds as usual.
        if(!logged){
            logFirebase("alarm_ani_kapat");
        }
        super.dismiss();
    }
}

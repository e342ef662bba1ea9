/*
 * Shows a list of countdown entries scrolling horizontally in a dialog pinned to the top of the
 * screen. The constructor stores the list, replacing null with an empty one. onCreateView inflates
 * the layout, sets up the window, and calls setUI, which installs a horizontal layout manager and
 * posts adapter creation until the root view has been measured. The dialog registers itself as the
 * adapter's item click listener, and onItemClick ignores the clicks.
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
import com.bralenia.panikbutton.adapter.CountDownExistRecyclerViewAdapter;
import com.bralenia.panikbutton.network.model.CountdownInfo;

import java.util.ArrayList;

public class CountDownExistDialogActivity extends BaseDialogActivity implements CountDownExistRecyclerViewAdapter.ItemClickListener {

    private ArrayList<CountdownInfo> countdowns;
    private CountDownExistDialogActivity dialogActivity;

    /**
     * Null is replaced by an empty list, so the adapter always receives a list.
     */
    public CountDownExistDialogActivity(ArrayList<CountdownInfo> countdowns) {
        if (countdowns == null)
            countdowns = new ArrayList<>();
        this.countdowns = countdowns;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialogActivity = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.dialog_alert_exist_old, null);
        // Pins the window to the top centre with a transparent background, full width and height,
        // and asks to keep the soft keyboard visible.
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        getDialog().getWindow().setAttributes(wmlp);
        setUI();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return innerView;
    }

    private void setUI() {
        final RecyclerView recyclerView = (RecyclerView) innerView.findViewById(R.id.horizantalRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false); // (Context context, int orientation, boolean reverseLayout)
        recyclerView.setLayoutManager(layoutManager);

        // The adapter needs the measured width, so it is created after layout
        innerView.post(new Runnable() {
            @Override
            public void run() {
                // The measured width is in pixels and becomes meaningful only after layout. For
                // example, a 1080-pixel view gives the adapter 980.
                int width = innerView.getWidth();
                CountDownExistRecyclerViewAdapter countDownExistRecyclerViewAdapter =
                        new CountDownExistRecyclerViewAdapter(mContext, countdowns, width - 100, dialogActivity);
                recyclerView.setAdapter(countDownExistRecyclerViewAdapter);
            }
        });
    }
    /**
     * Receives item clicks because this dialog is passed to the adapter as its listener, but does
     * nothing with them.
     */
    @Override
    public void onItemClick(View view, int position) {
    }
}

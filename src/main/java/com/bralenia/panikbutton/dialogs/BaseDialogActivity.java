/*
 * Base DialogFragment for the app's dialogs. It captures the context, host activity and Firebase
 * Analytics instance in onCreate, then provides analytics logging, a close-button hookup and a way
 * to open InfoDialogActivity. Subclasses assign innerView in onCreateView, and onResume then looks
 * for a closeBtn in it.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;

public class BaseDialogActivity extends DialogFragment {

    protected Context mContext;
    protected FragmentActivity mActivity;
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected View innerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getContext();
        mActivity = this.getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved
    }

    public void logFirebase(String activityName) {
        // A null analytics instance skips logging, and any exception is swallowed, so logging
        // cannot crash the dialog; events carry an empty parameter bundle.
        try {
            if(mFirebaseAnalytics!=null) {
                Bundle analyticsBundle;
                analyticsBundle = new Bundle();
                mFirebaseAnalytics.logEvent(activityName, analyticsBundle);
            }
        }catch(Exception exc){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // innerView stays null until a subclass inflates it, and a layout without closeBtn gets no
        // close handler.
        if(innerView!=null) {
            ImageButton closeButton = (ImageButton) innerView.findViewById(R.id.closeBtn);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    public void showInfo(String description, String title, BaseActivity.TYPE type) {
        // The message, title and type travel as the MESSAGE, TITLE and TYPE extras; this relies on
        // mActivity having been set in onCreate.
        Intent show = new Intent(mActivity, InfoDialogActivity.class);
        show.putExtra("MESSAGE", description);
        show.putExtra("TITLE", title);
        show.putExtra("TYPE", type);
        mActivity.startActivity(show);
    }
}

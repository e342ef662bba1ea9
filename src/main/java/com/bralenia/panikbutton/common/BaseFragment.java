/*
 * Base for the app's fragments that holds the hosting activity, context, fragment manager, a
 * non-cancelable progress dialog and Firebase Analytics for subclasses. onAttach runs before
 * onCreate in the fragment lifecycle; it fetches the fragment manager and begins a transaction.
 * onCreate then builds the dialog and the analytics instance. Subclasses wrap work in showDialog
 * and dismissDialog and report results through showInfo, which opens InfoDialogActivity. They log
 * events with logFirebase and open onboarding with goBoarding.
 */
package com.bralenia.panikbutton.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.boarding.BoardingViaVideoActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;

import dmax.dialog.SpotsDialog;

public class BaseFragment extends Fragment {

    protected FragmentManager    fm;
    protected FragmentTransaction ft;
    protected FragmentActivity mActivity;
    private SpotsDialog progressDialog;
    public Context mContext;
    protected FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = getContext();
        progressDialog = new SpotsDialog(mContext, R.style.Custom);
        progressDialog.setCancelable(false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fm = getFragmentManager();
        if (fm == null) {
            fm = getParentFragmentManager();
        }

        if (fm != null) {
            // A FragmentTransaction can be committed only once, so this single transaction serves
            // one commit per attach.
            ft = fm.beginTransaction();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Exceptions from the dialog are logged to Crashlytics rather than propagated.
     */
    public void showDialog() {
        try{
            progressDialog.show();
        }catch (Exception ex){
            ex.getLocalizedMessage();
            FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
        }
    }

    public void dismissDialog() {
        try{
            progressDialog.dismiss();
        }catch (Exception ex){
            FirebaseCrashlytics.getInstance().log(ex.getLocalizedMessage());
        }
    }

    /**
     * The response body is appended only in debug mode. Messages containing timeout or timed out
     * in any letter case are dropped after the progress dialog closes, so Read timed out shows
     * nothing.
     */
    public void showInfo(String msg, BaseActivity.TYPE type, String responseBody){
        dismissDialog();
        if(!AppController.getInstance().isDebugMode ) {
            responseBody="";
        }

            if(msg.toLowerCase().contains("timeout"))
                return;

            if(msg.toLowerCase().contains("timed out"))
                return;

            Intent i = new Intent(mActivity, InfoDialogActivity.class);
            i.putExtra("MESSAGE", msg + responseBody);
            i.putExtra("TYPE", type);
            mActivity.startActivity(i);
    }

    /**
     * Logs the event with an empty parameter bundle. Nothing is logged when analytics is null, and
     * any exception is ignored.
     */
    public void logFirebase(String event){
        try{
            if (mFirebaseAnalytics != null) {
                Bundle params = new Bundle();
                mFirebaseAnalytics.logEvent(event, params);
            }
        }catch( Exception e ) {
        }
    }

    /**
     * The title reaches BoardingViaVideoActivity as the string extra title.
     */
    protected void goBoarding(String title) {
        Intent i = new Intent(mActivity, BoardingViaVideoActivity.class);
        Bundle bnd = new Bundle();
        bnd.putString("title", title);
        i.putExtras(bnd);
        mActivity.startActivity(i);
    }

}

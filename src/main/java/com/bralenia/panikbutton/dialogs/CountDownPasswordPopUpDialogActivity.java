/*
 * Ends a running countdown behind a code check. With no stored countdown key it shows only a
 * finish layout whose button closes the popup. Otherwise four code fields are read through the
 * focus and joining helpers of a CountDownShareDialogActivity. A code matching the stored key
 * switches the popup to its closed state and calls cancelCountDown. A "SUCCESS" reply then runs
 * cancelSuccess, which clears the key, notifies the saved phones and resets HomeFragment's static
 * countdown state. Pressing cancelRL closes the popup and recreates the host activity so it reads
 * the new state.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownShareDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequestCD;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountDownPasswordPopUpDialogActivity extends BaseDialogActivity {

    /**
     * The four code parts, always passed in this order to focusPass and getCode, so the joined
     * code follows the field order on screen.
     */
    private TextInputEditText code1ET, code2ET, code3ET, code4ET;
    private RelativeLayout finishCDRL, cancelRL;
    private TextView finishCDTV,detailInfoBottom,detailInfoTop;
    private LinearLayout passwordCDLL;
    /**
     * Set only in the password branch of onCreateView; cancelSuccess uses it, and cancelSuccess is
     * reachable only through that branch.
     */
    private CountDownShareDialogActivity countDownShareDialogActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null or empty key means there is no countdown to cancel. cancelSuccess stores "" as
        // the key, so the next time this popup opens it takes this branch.
        if(BraleniaHelper.getCountDownKey(mContext) == null || BraleniaHelper.getCountDownKey(mContext).isEmpty() ) {
            innerView = inflater.inflate(R.layout.activity_count_down_finish, null);
            finishCDRL = innerView.findViewById(R.id.finishCDRL);
            // Both branches use the same window setup: a transparent background, full width, and
            // the soft keyboard kept visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            getDialog().getWindow().setAttributes(wlp);
            finishCDRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the popup; no request is sent and no countdown state changes on
                    // this path.
                    dismiss();
                }
            });
            return innerView;
        }
        else {
            innerView = inflater.inflate(R.layout.activity_count_down_password_pop_up_dialog, null);
            code1ET = innerView.findViewById(R.id.code1ET);
            code2ET = innerView.findViewById(R.id.code2ET);
            code3ET = innerView.findViewById(R.id.code3ET);
            code4ET = innerView.findViewById(R.id.code4ET);
            finishCDRL = innerView.findViewById(R.id.finishCDRL);
            cancelRL = innerView.findViewById(R.id.cancelRL);
            passwordCDLL = innerView.findViewById(R.id.passwordCDLL);
            detailInfoBottom = innerView.findViewById(R.id.detailInfoBottom);
            detailInfoTop = innerView.findViewById(R.id.infoPasswordTopCD);
            finishCDTV = innerView.findViewById(R.id.finishText);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            getDialog().getWindow().setAttributes(wlp);
            // This instance, never started, supplies only the field-focus and code-joining helpers.
            countDownShareDialogActivity = new CountDownShareDialogActivity();
            countDownShareDialogActivity.focusPass(code1ET, code2ET, code3ET, code4ET);
            finishCDRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null, empty or "warning" result counts as an incomplete code and shows
                    // "Eksik Şifre". Only other values are compared with the stored key, using
                    // exact string equality.
                    String code = countDownShareDialogActivity.getCode(code1ET, code2ET, code3ET, code4ET);
                    if(code != null && !code.isEmpty() && !code.equals("warning")){
                        if(BraleniaHelper.getCountDownKey(mContext).equals(code)){
                            // Hides the code input and the finish button and changes the texts to
                            // the closed state. After this, cancelRL with its "Kapat" label is the
                            // only way out.
                            passwordCDLL.setVisibility(View.GONE);
                            finishCDRL.setVisibility(View.GONE);
                            detailInfoBottom.setText(R.string.countDownFinishInfo2);
                            detailInfoTop.setText(R.string.countDownFinishInfo);
                            finishCDTV.setText("Kapat");
                            cancelRL.setBackground(getResources().getDrawable(R.drawable.background_twilightblue));
                            finishCDTV.setTextColor(Color.WHITE);
                            // The request runs asynchronously, and the screen above already shows
                            // the closed state whatever the server answers. A failure only adds an
                            // error message.
                            cancelCountDown();

                        }else {
                            Toast.makeText(mContext,"Hatalı Şifre",Toast.LENGTH_LONG).show();
                        }

                    }
                    else {
                        Toast.makeText(mContext,"Eksik Şifre",Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Recreating the host after the dismiss rebuilds its screen from the countdown state
            // as cancelSuccess left it.
            cancelRL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    mActivity.recreate();

                }
            });
            return innerView;
        }

    }

    /**
     * Reports the countdown as finished: done and started both true, with time "0". Bralenia users
     * go to the Oim endpoint and others to the Ext endpoint. Only a "SUCCESS" status clears the
     * countdown state here; any other answer is shown as an error and leaves the key, so the
     * countdown can be cancelled again.
     */
    public void cancelCountDown() {

        // Location and Note are sent as the literal text "null", not as a Java null. Geocode is
        // the text "00".
        CountDownInfoRequest request = new CountDownInfoRequest();

        request.ItsDone = true;
        request.IsStarted = true;
        request.Time = "0";
        request.Location = "null";
        request.Note = "null";
        request.Geocode = "00";

        if (AppController.getInstance().isDebugMode) System.out.println("setOimCountDownInfo start");


        if (LoginUser.getInstance().user.isBraleniaUser()) {

            AppController.getInstance().service.setOimCountDownInfo(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {

                    if (AppController.getInstance().isDebugMode) System.out.println("setOimCountDownInfo back");

                    if (baseResponse.Result.Status.equals("SUCCESS")) {

                        cancelSuccess();
                    } else {

                        showInfo(baseResponse.Result.ResponseText, "", BaseActivity.TYPE.ERROR);
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    // A transport failure shows only the error message. The key and HomeFragment
                    // state stay as they were, so the countdown can be cancelled again.
                    showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR);
                }
            });
        }
        else {
            AppController.getInstance().service.setExtCountDownInfo(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {

                    if (AppController.getInstance().isDebugMode) System.out.println("setOimCountDownInfo back");

                    if (baseResponse.Result.Status.equals("SUCCESS")) {
                        cancelSuccess();
                    } else {
                        showInfo(baseResponse.Result.ResponseText, "", BaseActivity.TYPE.ERROR);
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    showInfo(error.getLocalizedMessage(), "", BaseActivity.TYPE.ERROR);
                }
            });
        }
    }

    /**
     * Clears the local key, tells the saved phones and resets the static HomeFragment countdown
     * state so the home tab sees no countdown. The dismissDialog call closes no window (no
     * progress dialog is shown here); this popup stays on its finish text until its close button
     * (cancelRL) dismisses it and recreates the host.
     */
    private void cancelSuccess() {

        // Clearing the key first makes every later check of getCountDownKey treat the countdown as
        // gone, even while the phone notifications are still in flight.
        BraleniaHelper.createCountDownKey("", mContext);
        // These notifications are fire-and-forget: their outcome does not affect the local reset
        // that follows.
        sendCountdownCancellationNotification(mContext);
        HomeFragment.remainingTimeInMillis = 0;
        HomeFragment.isCountDownExist = false;
        HomeFragment.isCountDownStart = false;
        // The countdown alarm broadcast receiver is stopped so nothing fires for a countdown that
        // has just been ended.
        HomeFragment.stopAlarmBroadcastReceiver(mContext);
        countDownShareDialogActivity.dismissDialog();

    }
    /**
     * Sends one request per phone in the saved countdown phone list, each marked with
     * IsCountDownActive "0". The endpoint is chosen per phone by the user type, just as in
     * cancelCountDown. Replies and failures are only printed, with no retry. An empty list sends
     * nothing.
     */
    public void sendCountdownCancellationNotification(Context mContext) {
        MobilePhoneRequestCD mobilePhoneRequestCD;
        List<String> phoneList = BraleniaHelper.getPhoneListForCountDown(mContext);

        for (String phone: phoneList) {
            // A fresh request object is built on each pass so every asynchronous call keeps its
            // own phone number.
            mobilePhoneRequestCD = new MobilePhoneRequestCD();
            mobilePhoneRequestCD.MobilePhone = phone;
            mobilePhoneRequestCD.IsCountDownActive = "0";

            if (LoginUser.getInstance().user.isBraleniaUser()) {
                AppController.getInstance().service.SetPncOimNotificaitonsForCountDownByPhone(mobilePhoneRequestCD, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        System.out.println("a");

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("a");
                    }
                });
            }
            else {

                AppController.getInstance().service.SetPncExtNotificaitonsForCountDownByPhone(mobilePhoneRequestCD, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        System.out.println("a");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("a");
                    }
                });
            }

        }
    }
}

/*
 * Handles the forgot-password screen. It checks the entered email, limits how many reset requests
 * can be sent through a stored counter, and posts the reset request. A "SUCCESS" reply closes this
 * screen and opens ForgotPasswordSendDialogActivity. Three requests are allowed in a row. The next
 * attempt starts a 60-second timer, and when it finishes the counter is reset to 0. The logged
 * flag decides whether leaving by the back button logs a cancel event.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.request.ResetPasswordByEMailRequest;
import com.bralenia.panikbutton.network.response.ResetPasswordByEMailResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordDialogActivity extends BaseActivity {

    private RelativeLayout swipeRL;
    private RelativeLayout emailRL;
    private RelativeLayout emailErrorRL;
    private TextInputEditText emailET;
    private Button goBtn;

    /**
     * Seconds left in the lockout, updated once a second by the timer. Zero means no timer is
     * running.
     */
    private long countDownTime =0;

    /**
     * Becomes true on the first tap of goBtn, so a later back press no longer logs the cancel
     * event.
     */
    private Boolean logged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        isLL = false;

        setUI();
    }

    private void setUI() {

        emailET = (TextInputEditText) findViewById(R.id.emailET);

        goBtn = (Button) findViewById(R.id.goBtn);


        emailRL = (RelativeLayout) mActivity.findViewById(R.id.emailRL);
        emailErrorRL = (RelativeLayout) mActivity.findViewById(R.id.emailErrorRL);


        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });


    }

    private void resetPassword() {

        String errorStr = "";
        // Clears the error text from any earlier attempt before checking again.
        addErrorInfo("");
        // Set even when the check below fails, so any tap on goBtn stops the cancel event from
        // being logged.
        logged = true;
        logFirebase("sifremi_unuttum_tamam");

        String email = emailET.getText().toString();

        // Only one message is added: an empty email and a badly formed email are checked as
        // exclusive cases.
        if (email.isEmpty()) {
            errorStr += "\n• " + getResources().getString(R.string.username_wrong);
            setError(emailET, emailErrorRL, emailRL, true);
        } else if (!BraleniaHelper.isValidEmail(email)) {
            errorStr += "\n• " + getResources().getString(R.string.username_format_wrong);
            setError(emailET, emailErrorRL, emailRL, true);
        }

        if (errorStr.length() >0) {
            addErrorInfo(errorStr);
            return;
        }


        // Stored values 0, 1 and 2 let a request through, and the counter is raised before the
        // call, so failed requests count too. For example, a stored 2 becomes 3 and the request is
        // sent; the next tap reads 3 and goes to the lockout branch.
        int bruteForceValue = BraleniaHelper.getForgotPasswordBruteForceValue(mContext);

        if (bruteForceValue < 3)
        {
            BraleniaHelper.setForgotPasswordBruteForceValue((bruteForceValue + 1), mContext);

            final ResetPasswordByEMailRequest passwordByEMailRequest = new ResetPasswordByEMailRequest();
            passwordByEMailRequest.Email = email;

            showDialog();

            if (AppController.getInstance().isDebugMode) System.out.println("forgotPasswordByEmail start");

            AppController.getInstance().service.forgotPasswordByEmail(passwordByEMailRequest, new Callback<ResetPasswordByEMailResponse>() {
                @Override
                public void success(ResetPasswordByEMailResponse passwordByEMailResponse, Response response) {

                    if (AppController.getInstance().isDebugMode) System.out.println("forgotPasswordByEmail back");

                    dismissDialog();

                    if (passwordByEMailResponse.Result.Status.equals("SUCCESS")) {

                        showForgotPasswordSend();

                    } else {

                        showInfo(passwordByEMailResponse.Result.ResponseText, "", TYPE.ERROR,  "");
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "forgotPasswordByEmail");
                }
            });
        }
        else
        {
            // A zero value means no timer is running, so one is started with the full 60-second
            // message. While it runs, the message shows the remaining seconds instead, for example
            // 42.
            if (countDownTime == 0 ){

                startTimerForBruteForce();

                Toast.makeText(mContext, "Çok fazla şifre yenilendi. Lütfen 60 saniye bekleyiniz", Toast.LENGTH_SHORT).show();

            }
            else
            {
                Toast.makeText(mContext, "Çok fazla şifre yenilendi. Lütfen "+countDownTime+" saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startTimerForBruteForce() {

        // Runs for 60000 ms and ticks every 1000 ms. Each tick stores whole seconds left, so 41500
        // ms becomes 41. When it finishes, the stored counter goes back to 0, which allows three
        // more requests.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

                countDownTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
            }

            public void onFinish() {
                BraleniaHelper.setForgotPasswordBruteForceValue(0,mContext);
                countDownTime = 0;
            }
        }.start();
    }

    private void showForgotPasswordSend() {
        // onBackPressed runs with logged already true, so closing this screen logs no cancel event
        // before the confirmation screen is started.
        logged = true;
        logFirebase("sifremi_unuttum_girisi_don");
        onBackPressed();
        Intent forgotPasswordSendDialog = new Intent(mActivity, ForgotPasswordSendDialogActivity.class);
        mActivity.startActivity(forgotPasswordSendDialog);
    }



    @Override
    public void onBackPressed() {
        // Only a user who never tapped goBtn logs "sifremi_unuttum_vazgec" when leaving.
        if (!logged)
        {
            logFirebase("sifremi_unuttum_vazgec");
        }
        super.onBackPressed();
    }
}

/*
 * One dialog screen serves several cases, chosen by the TYPE extra. onCreate sets the title, the
 * message and the button label, and the button calls go(). go() branches on type to log out,
 * cancel the account, or request a number-change code. Any other type opens URLFORMOVE, if it is a
 * notification with a link, and closes. The network branches show a progress dialog and finish
 * this screen once the server answers.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.CancelMembershipRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneWithUserIdRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Message dialog started with the extras MESSAGE, TITLE and TYPE. LOGOUT, CANCELACCOUNT and
 * CHANGENUMBER ask for a confirmation and do their work on it; NOTIFICATION opens URLFORMOVE when
 * it has one; every other type just closes.
 */
public class InfoDialogActivity extends BaseActivity {

    /**
     * Read once in onCreate; go() branches on it.
     */
    private TYPE type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        isLL = false;

        String title = getIntent().getStringExtra("TITLE");
        // A missing TYPE extra leaves type null. go() then takes the last branch and only closes.
        type = (TYPE) getIntent().getSerializableExtra("TYPE");

        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText(title);
        // The title row is hidden when the title is null or empty.
        titleTV.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.descTV)).setText(getIntent().getStringExtra("MESSAGE"));

        Button goBtn = (Button) findViewById(R.id.goBtn);
        // Only the three confirming types relabel the button; the others keep the layout's text.
        if (type == TYPE.LOGOUT || type == TYPE.CANCELACCOUNT || type == TYPE.CHANGENUMBER)
            goBtn.setText("Evet");
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go();
            }
        });
    }

    private void go() {
        if (type == TYPE.LOGOUT) {
            logout();
        } else if (type == TYPE.CANCELACCOUNT) {
            cancelAccount();
        } else if (type == TYPE.CHANGENUMBER) {
            changeNumber();
        } else {
            // The link is used only for NOTIFICATION and only when it is not empty.
            String url = getIntent().getStringExtra("URLFORMOVE");
            if (type == TYPE.NOTIFICATION && url != null && url.length() > 0)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            finish();
        }
    }

    /**
     * Clears the stored session and the signed-in user, then opens the login screen with the
     * "logout" extra so it does not log in again.
     */
    private void logout() {
        // Stored data is cleared first, then the in-memory user, so no later screen can read the
        // old session.
        BraleniaHelper.deleteAllInfo(mContext);
        BraleniaHelper.logoutIfKVKKAccepted(mContext);
        LoginUser.getInstance().user = null;
        LoginUser.getInstance().userID = 0;
        LoginUser.getInstance().token = "";

        Intent intent = new Intent(mActivity, LoginMainActivity.class);
        intent.putExtra("logout", "TRUE");
        // NEW_TASK with CLEAR_TASK removes the task's other activities, so back cannot return to
        // the signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The account is deleted on the server, so a success also logs out.
     */
    private void cancelAccount() {
        showDialog();
        AppController.getInstance().service.cancelMembership(new CancelMembershipRequest(), new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                // Any status other than "SUCCESS" shows ResponseText as an error and closes this
                // screen without logging out.
                if (baseResponse.Result.Status.equals("SUCCESS")) {
                    logout();
                } else {
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "cancelMembership");
                    finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "cancelMembership");
                finish();
            }
        });
    }

    /**
     * Asks for a code to NEWNUMBER and opens the SMS screen for it; USERTYPE true is a
     * subscriber (OIM) user.
     */
    private void changeNumber() {
        // Without USERTYPE, the regular user endpoint and SMS type are used.
        final boolean isOimUser = getIntent().getBooleanExtra("USERTYPE", false);
        final String newNumber = getIntent().getStringExtra("NEWNUMBER");

        MobilePhoneWithUserIdRequest request = new MobilePhoneWithUserIdRequest();
        request.MobilePhone = newNumber;
        request.UserID = LoginUser.getInstance().userID;

        // One callback serves both endpoints. This screen finishes after every answer, whether it
        // is a success, an error status or a failure.
        Callback<BaseResponse> callback = new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                dismissDialog();
                if (baseResponse.Result.Status.equals("SUCCESS")) {
                    // The new number goes to the SMS screen with OIMCHANGEPHONE for a subscriber
                    // and CHANGEPHONE otherwise.
                    goSMS(newNumber, "", "", LoginUser.getInstance().userID, isOimUser ? SMSTYPE.OIMCHANGEPHONE : SMSTYPE.CHANGEPHONE);
                } else {
                    showInfo(baseResponse.Result.ResponseText, "", TYPE.ERROR, "createUserVerificationCodeMobilePhone");
                }
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "createUserVerificationCodeMobilePhone");
                finish();
            }
        };
        showDialog();
        // The code request goes to the endpoint that matches the user type.
        if (isOimUser)
            AppController.getInstance().service.createOimUserVerificationCodeMobilePhone(request, callback);
        else
            AppController.getInstance().service.createUserVerificationCodeMobilePhone(request, callback);
    }
}

/*
 * Lets a signed-in user pick a new password, typed twice, and then signs them in again with it. A
 * tap on the button checks the two entries and the length, then sends a set-password request that
 * uses AppController's controlNumber as the old password. If the server reports SUCCESS, doLogin
 * signs in with the user's stored email and the new password. A successful sign-in updates the
 * LoginUser singleton, saves the credentials, sends device token info and subscription data, and
 * calls callGetDefaultSubs, which may set the static sHasDefaultSystem flag. A progress dialog is
 * shown before each request and dismissed in most callbacks.
 */
package com.bralenia.panikbutton.dialogs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.GetDefaultSubscriptionRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.SetOIMPasswordRequest;
import com.bralenia.panikbutton.network.request.TokenInfoRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.CustomerInformationResponse;
import com.bralenia.panikbutton.network.response.GetDefaultSubscriptionResponse;
import com.bralenia.panikbutton.network.response.GetUserInfoResponse;
import com.bralenia.panikbutton.network.response.SetOIMPasswordResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Full-screen dialog-style activity, and its own click listener for the single submit button.
 */
public class ChangePasswordDialogActivity extends BaseActivity implements View.OnClickListener {

    private TextInputEditText passET, passAgainET;
    private Button goBtn;
    private CustomerInformationResponse getCustomerInfoResponse, customerInformationResponse;
    private GetUserInfoResponse getUserInfoResponse;
    private boolean disclaimerSelection = true;
    /**
     * SubscriptionID of the first default subscription the server returns; zero means no default
     * system was found.
     */
    private int defaultSystemID;
    /**
     * Static, so other screens can read it without an instance; it is only ever set to true here,
     * once a non-zero default subscription ID arrives.
     */
    public static boolean sHasDefaultSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_password);
        // Stretches the window to fill the screen, so the dialog layout does not wrap to its
        // content size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        isLL = false;

        setUI();
    }

    /**
     * Binds the two password fields and the button and registers this activity for clicks; it must
     * run after setContentView or findViewById returns null.
     */
    private void setUI() {
        passET = (TextInputEditText) findViewById(R.id.passET);
        passAgainET = (TextInputEditText) findViewById(R.id.passAgainET);
        goBtn = (Button) findViewById(R.id.goBtn);
        goBtn.setOnClickListener(this);

    }

    /**
     * Compares the raw text of both fields exactly, with no trimming, so "abc123" and "abc123 " do
     * not match; two empty fields count as equal.
     */
    private boolean isFirstPasswordEqualSecondPassword() {
        if (passET.getText().toString().equals(passAgainET.getText().toString())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBtn:
                changePassword();
                break;
        }
    }

    /**
     * Validates the input, then starts the server-side password change; the next step, doLogin,
     * runs only after the server reports success.
     */
    private void changePassword() {
        // The dialog is shown before validation, so each failing branch below must dismiss it
        // before showing its error.
        showDialog();
        if (isFirstPasswordEqualSecondPassword()) {
            // Needs at least six characters: "abc12" (5) fails with the pass_new message and
            // "abc123" (6) passes. This runs only after the match check, so the length of one
            // field covers both.
            if (passET.length() > 5) {
                SetOIMPasswordRequest setOIMPasswordRequest = new SetOIMPasswordRequest();
                // The old password sent to the server is the control number held by AppController,
                // not anything the user typed on this screen.
                setOIMPasswordRequest.OldPassword = AppController.getInstance().controlNumber;
                setOIMPasswordRequest.NewPassword = passET.getText().toString();
                setOIMPasswordRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
                // The target account is the userID already held by LoginUser, and the same ID is
                // added to the error texts below.
                setOIMPasswordRequest.OIMUserID = LoginUser.getInstance().userID;


                if (AppController.getInstance().isDebugMode)
                    System.out.println("setOIMUserPassword start");
                AppController.getInstance().service.setOIMUserPassword(setOIMPasswordRequest, new Callback<SetOIMPasswordResponse>() {
                    @Override
                    public void success(SetOIMPasswordResponse baseResponse, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("setOIMUserPassword back");
                        dismissDialog();
                        // Only the exact status string SUCCESS goes on to sign in again; any other
                        // status shows the server's ResponseText with the user ID appended.
                        if (baseResponse.Result.Status.equals("SUCCESS")) {
                            doLogin();
                        } else {
                            showInfo(baseResponse.Result.ResponseText.toString() + ".. " + LoginUser.getInstance().userID, "", TYPE.ERROR, "setOIMUserPassword");
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(mActivity.getString(R.string.error_text) + error.getLocalizedMessage() + "..." + LoginUser.getInstance().userID, "", TYPE.ERROR, "setOIMUserPassword");
                    }
                });

            } else {
                dismissDialog();
                showInfo(mActivity.getString(R.string.pass_new), "", TYPE.ERROR, "");
            }

        } else {
            dismissDialog();
            showInfo(mActivity.getString(R.string.pass_match), "", TYPE.ERROR, "");
        }
    }

    /**
     * Signs in with the stored email and the new password, then sets up the session from the
     * response. On ERR#024 it calls appLogin with the constant credentials and, if that succeeds,
     * runs itself again.
     */
    private void doLogin() {

        // The email comes from the logged-in user's profile, not from any field, so the
        // user.getUserInfo() chain must already be filled in.
        final String email = LoginUser.getInstance().user.getUserInfo().Email;
        final String password = passET.getText().toString();

        // Error messages are joined one after another, so an empty email and an empty password
        // give both texts in one message.
        String validationErr = "";
        // validate
        if (email.isEmpty()) {
            validationErr = validationErr + getResources().getString(R.string.username_wrong);
        } else {
            if (!BraleniaHelper.isValidEmail(email))
                validationErr = validationErr + getResources().getString(R.string.username_format_wrong);
        }

        if (password.isEmpty()) {
            validationErr = validationErr + getResources().getString(R.string.password_wrong);
        }

        // Any collected error stops the request and shows the combined text together with a fixed
        // second message.
        if (validationErr.length() > 0) {
            showInfo(validationErr, "Girdiğiniz bilgiler hatalı veya eksik olabilir, lütfen kontrol ederek tekrar deneyiniz", TYPE.ERROR, "");
        } else {
            // With no connection no request is sent and only the no-internet message appears.
            if (BraleniaHelper.isConnected(mActivity)) {
                GetUserInformationDeviceInfoRequest getUserInformationDeviceInfoRequest = new GetUserInformationDeviceInfoRequest();
                getUserInformationDeviceInfoRequest.Email = email;
                getUserInformationDeviceInfoRequest.Password = password;
                getUserInformationDeviceInfoRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
                // A fixed device type code of 2 is sent with every login request here.
                getUserInformationDeviceInfoRequest.MobileDeviceType = 2;
                // The SDK level is sent as a string, for example API 30 becomes "30".
                getUserInformationDeviceInfoRequest.SystemVersion = Build.VERSION.SDK_INT + "";
                getUserInformationDeviceInfoRequest.DeviceModel = BraleniaAppData.getDeviceName();

                showDialog();
                if (AppController.getInstance().isDebugMode)
                    System.out.println("userLogin start");
                AppController.getInstance().service.userLogin(getUserInformationDeviceInfoRequest, new Callback<GetUserInfoResponse>() {
                    @Override
                    public void success(GetUserInfoResponse getUserInfoResponse, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("userLogin back");
                        dismissDialog();
                        // Only the exact SUCCESS status stores the session; other codes go to the
                        // ERR#024 check below.
                        if (getUserInfoResponse.Result.Response.Status.equals("SUCCESS")) {
                            // The profile is updated before the token request below reads UserID
                            // from LoginUser, so that request uses the freshly returned user.
                            LoginUser.getInstance().setOimUserInfo(getUserInfoResponse);
                            // Email and new password are saved through BraleniaHelper.
                            BraleniaHelper.storePassword(password, mContext);
                            BraleniaHelper.storeUsername(email, mContext);
                            TokenInfoRequest tokenInfoRequest = new TokenInfoRequest();
                            tokenInfoRequest.SystemVersion = Build.VERSION.SDK_INT + "";
                            tokenInfoRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
                            tokenInfoRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
                            PackageManager manager = mActivity.getPackageManager();
                            PackageInfo info = null;
                            // NameNotFoundException is caught with an empty block, so info stays
                            // null if the package lookup throws.
                            try {
                                info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {

                            }
                            tokenInfoRequest.AppVersion = info.versionName;
                            if (AppController.getInstance().isDebugMode)
                                System.out.println("createTokenInfoByJwt start");
                            // isExOrStd chooses between the createTokenInfoByJwt and
                            // createTokenInfo endpoints; both send the same request and ignore
                            // failures.
                            if (LoginUser.getInstance().isExOrStd) {
                                // Fire-and-forget: nothing below waits for this call, so
                                // subscriptions, default-subscription lookup and checkTerms run
                                // while it is still in flight.
                                AppController.getInstance().service.createTokenInfoByJwt(tokenInfoRequest, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse baseResponse, Response response) {
                                        if (AppController.getInstance().isDebugMode)
                                            System.out.println("createTokenInfoByJwt back");
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                            } else {
                                AppController.getInstance().service.createTokenInfo(tokenInfoRequest, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse baseResponse, Response response) {
                                        if (AppController.getInstance().isDebugMode)
                                            System.out.println("createTokenInfoByJwt back");
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {

                                    }
                                });
                            }

                            // Stores the subscription list from the login response on the
                            // LoginUser singleton.
                            LoginUser.getInstance().userSubscriptions = getUserInfoResponse.Result.Subscription;

                            // The moim-user flag is stored only when at least one subscription
                            // exists; an empty list leaves any stored value as it is.
                            if (getUserInfoResponse.Result.Subscription.size() > 0) {
                                BraleniaHelper.storeIfIsMoimUser(mContext, true);
                            }
                            // callGetDefaultSubs starts its own request and returns at once, so
                            // checkTerms(true) runs before the default subscription is known.
                            callGetDefaultSubs();
                            checkTerms(true);
                        } else {
                            // ERR#024 is the one response code that triggers appLogin with the
                            // constant credentials, and after that a second doLogin.
                            if (getUserInfoResponse.Result.Response.ResponseCode.equals("ERR#024")) {
                                LoginRequest loginRequest = new LoginRequest();
                                loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
                                loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;
                                if (AppController.getInstance().isDebugMode)
                                    System.out.println("applogin start");
                                AppController.getInstance().service.appLogin(loginRequest, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse baseResponse, Response response) {
                                        if (AppController.getInstance().isDebugMode)
                                            System.out.println("applogin back");
                                        if (baseResponse.Result.Status.equals("SUCCESS")) {
                                            // Re-runs the whole login with the same email and new
                                            // password; if the retry gets ERR#024 again, the cycle
                                            // repeats.
                                            doLogin();
                                        } else {
                                            showInfo(baseResponse.Result.ResponseText + "...." + LoginUser.getInstance().userID, "", TYPE.ERROR, "appLogin");
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        showInfo(error.getLocalizedMessage() + "." + LoginUser.getInstance().userID, "", TYPE.ERROR, "appLogin");
                                    }
                                });
                            } else {
                                showInfo(getUserInfoResponse.Result.Response.ResponseText + "!" + LoginUser.getInstance().userID, "", TYPE.ERROR, "userLogin");
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "userLogin");
                    }
                });
            } else {
                showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
            }
        }
    }


    /**
     * Gets the user's default subscriptions and records whether one exists. It sends nothing and
     * shows nothing when offline.
     */
    private void callGetDefaultSubs() {
        if (BraleniaHelper.isConnected(mActivity)) {
            GetDefaultSubscriptionRequest getDefaultSubscriptionRequest = new GetDefaultSubscriptionRequest();
            getDefaultSubscriptionRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
            showDialog();

            if (AppController.getInstance().isDebugMode)
                System.out.println("getDefaultSubscriptions start");
            AppController.getInstance().service.getDefaultSubscriptions(getDefaultSubscriptionRequest, new Callback<GetDefaultSubscriptionResponse>() {
                @Override
                public void success(GetDefaultSubscriptionResponse getDefaultSubscriptionResponse, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("getDefaultSubscriptions back");
                    dismissDialog();
                    // Both conditions are needed: status SUCCESS and a non-empty list, because
                    // get(0) on an empty list would throw.
                    if (getDefaultSubscriptionResponse.Result.Response.Status.equals("SUCCESS") && getDefaultSubscriptionResponse.Result.Subscription.size() > 0) {
                        // Only the first returned subscription is used; any others are ignored.
                        defaultSystemID = getDefaultSubscriptionResponse.Result.Subscription.get(0).SubscriptionID;
                        // An ID of 0 is treated as no default system, and neither the static flag
                        // nor the stored preference changes.
                        if (defaultSystemID != 0) {
                            sHasDefaultSystem = true;
                            // The preference is written only while mActivity is non-null; the
                            // static flag above is set in either case.
                            if (mActivity != null)
                                BraleniaHelper.storeIfHasDefaultSub(mActivity, true);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the dialog is dismissed and nothing changes, so sHasDefaultSystem
                    // keeps its earlier value.
                    dismissDialog();
                }
            });
        }
    }
}

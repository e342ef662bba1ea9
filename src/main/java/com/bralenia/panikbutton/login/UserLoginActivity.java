/*
 * Drives the login screen, which offers two modes toggled by tapping phoneNumberLoginLL or
 * emailLoginLL: phone login asks the server for an SMS verification code and hands off through
 * goSMS, while email login sends credentials plus device details to userLogin and, on success,
 * finishes the session in completeEmailLogin. Both paths keep attempt counters read and written
 * through BraleniaHelper, and they stop calling the server once a counter reaches its limit,
 * starting a 60-second timer that clears the counters. Results go into the LoginUser singleton
 * (token, user id, subscriptions, flags), which later steps read, so on the email path userLogin,
 * completeEmailLogin and callGetDefaultSubs must run in that order. Server calls use asynchronous
 * Retrofit callbacks, with showDialog and dismissDialog around several of them.
 */
package com.bralenia.panikbutton.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.ForgotPasswordDialogActivity;
import com.bralenia.panikbutton.login.captcha.Captcha;
import com.bralenia.panikbutton.login.captcha.SliderCaptchaView;
import com.bralenia.panikbutton.login.register.OIMRegisterActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.GetDefaultSubscriptionRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequest;
import com.bralenia.panikbutton.network.request.JustMobileRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.request.TokenInfoRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.GetDefaultSubscriptionResponse;
import com.bralenia.panikbutton.network.response.GetUserInfoResponse;
import com.bralenia.panikbutton.network.response.MobilePhoneResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Relies on helpers that are not defined here and so come from the superclass chain: showDialog,
 * dismissDialog, showInfo, setError, addErrorInfo, goSMS, logFirebase, sendAdjustEvent,
 * showChangePassword and checkTerms.
 */
public class UserLoginActivity extends BaseActivity {


    private TextInputEditText phoneNumberET, usernameET, passwordET;
    /**
     * Subscription id of the first default subscription returned by getDefaultSubscriptions; a
     * value of 0 leaves sHasDefaultSystem unchanged.
     */
    private int defaultSystemID;
    private RelativeLayout passwordErrorRL;
    private RelativeLayout passwordRL;
    private RelativeLayout forgotPasswordRL;
    private RelativeLayout usernameErrorRL;
    private RelativeLayout usernameRL;
    private RelativeLayout phoneNumberErrorRL, phoneNumberRL;
    private LinearLayout phoneNumberLoginLL, emailLoginLL;
    private RelativeLayout oimRegisterRL;
    private Button loginBtn;

    /**
     * Seconds left on the lockout timer, written on every tick and reset to 0 in onFinish; both
     * login paths read 0 as no timer running, so the next over-limit attempt starts one.
     */
    private long countDownTime = 0;
    /**
     * Counts email submissions that passed field validation in this activity instance; the first
     * three go straight to the server, and the fourth and later ones must pass the slider captcha
     * first. Nothing in this class resets it.
     */
    private int captchaCountMail = 0;
    /**
     * Selects which form the login button submits; it starts true, so onCreate shows phone mode.
     */
    private Boolean isPhoneNumberLoginEnabled = true;
    /**
     * Static, so it is shared across instances and outlives this activity; it is set to true once
     * a nonzero default subscription is found and is never set back to false in this class.
     */
    public static boolean sHasDefaultSystem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oim_login);
        // setUI must run before handleLoginMethod, because the mode switch changes the visibility
        // of views that setUI looks up.
        setUI();
        handleLoginMethod();
    }


    private void setUI() {

        forgotPasswordRL = mActivity.findViewById(R.id.forgotPasswordRL);

        usernameErrorRL = mActivity.findViewById(R.id.usernameErrorRL);
        usernameRL = mActivity.findViewById(R.id.usernameRL);

        passwordErrorRL = mActivity.findViewById(R.id.passwordErrorRL);
        passwordRL = mActivity.findViewById(R.id.passwordRL);

        phoneNumberRL = mActivity.findViewById(R.id.phoneNumberRL);
        phoneNumberErrorRL = mActivity.findViewById(R.id.phoneNumberErrorRL);

        phoneNumberLoginLL = mActivity.findViewById(R.id.phoneNumberLoginLL);
        emailLoginLL = mActivity.findViewById(R.id.emailLoginLL);

        oimRegisterRL = mActivity.findViewById(R.id.oimRegisterRL);

        loginBtn = mActivity.findViewById(R.id.loginBtn);
        // One button serves both forms; the current mode flag decides which validator runs on each
        // tap.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhoneNumberLoginEnabled) {
                    doLoginWithPhoneNumberSecure();
                } else {
                    doLoginWithEmail();
                }
            }
        });

        passwordET = mActivity.findViewById(R.id.passwordET);
        usernameET = mActivity.findViewById(R.id.usernameET);
        phoneNumberET = mActivity.findViewById(R.id.phoneNumberET);

        forgotPasswordRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPassword();
            }
        });

        oimRegisterRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOIMRegister();
            }
        });

        // Opens the dialer with a fixed number filled in; ACTION_DIAL needs no call permission
        // because the user still places the call.
        TextView callBraleniaTV = mActivity.findViewById(R.id.callBraleniaTV);
        callBraleniaTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logFirebase("home_haber_alma_merkezini_ara");
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4441911"));
                startActivity(callIntent);
            }
        });

        // Tapping either mode header swaps which input rows are visible and dims the other header.
        phoneNumberLoginLL.setOnClickListener(view -> {
            enablePhoneNumberLogin();
        });
        emailLoginLL.setOnClickListener(view -> {
            enableEmailLogin();
        });

    }

    /**
     * Validates the email form, collecting one bullet line per problem into message. It moves on
     * to the captcha gate and the server call only when no problem was found.
     */
    private void doLoginWithEmail() {

        String message = "";
        addErrorInfo(message);

        logFirebase("bralenia_login_login");

        final String username = usernameET.getText().toString();
        final String password = passwordET.getText().toString();

        // An empty username takes precedence over the format check, so at most one username bullet
        // is added.
        if (username.isEmpty()) {
            message = "\n• " + getResources().getString(R.string.username_wrong);
            setError(usernameET, usernameErrorRL, usernameRL, true);
        } else if (!BraleniaHelper.isValidEmail(username)) {
            message = "\n• " + getResources().getString(R.string.username_format_wrong);
            setError(usernameET, usernameErrorRL, usernameRL, true);
        }

        // Appends with += so a username error and a password error both show, as two bullet lines.
        if (password.isEmpty()) {
            message += "\n• " + getResources().getString(R.string.password_wrong);
            setError(passwordET, passwordErrorRL, passwordRL, true);
        }
        if (message.length() > 0) {
            addErrorInfo(message);
        } else if (captchaCountMail < 3) {
            captchaCountMail += 1;
            emailCaptchaSuccess(username, password);
        } else {
            // The server step runs only from onAccess; the other callbacks just return a message
            // string to the captcha view, so failed captchas never reach the server.
            SliderCaptchaView sliderCaptchaView = new SliderCaptchaView(this);
            sliderCaptchaView.setCaptchaListener(new Captcha.CaptchaListener() {
                @Override
                public String onAccess(long time) {
                    emailCaptchaSuccess(username, password);
                    return "Doğrulama Başarılı";
                }

                @Override
                public String onFailed(int failedCount) {
                    return "Yenileyin ve Tekrar Deneyin";
                }

                @Override
                public String onMaxFailed() {
                    return "Başarısız Limit";
                }
            });
            sliderCaptchaView.show();
        }
    }

    /**
     * Gates the userLogin call on two counters: it goes ahead only while both the mail and login
     * counters are under 10. The attempt is counted before the connectivity check, so an offline
     * tap still uses up one try.
     */
    private void emailCaptchaSuccess(String username, String password) {
        int mailBruteForceWrong = BraleniaHelper.getMailBruteForceValue(mContext);
        int loginBruteForceWrong = BraleniaHelper.getLoginBruteForceValue(mContext);
        // Example: a mail counter of 9 and a login counter of 4 passes, the mail counter becomes
        // 10, and the next tap falls into the lockout branch until the timer clears the counters.
        if (mailBruteForceWrong < 10 && loginBruteForceWrong < 10) {
            mailBruteForceWrong += 1;
            BraleniaHelper.setMailBruteForceValue(mailBruteForceWrong, mContext);
            // Marks the session as email-based in LoginUser; the phone path sets this to true.
            LoginUser.getInstance().isExOrStd = false;
            if (BraleniaHelper.isConnected(mActivity)) {

                GetUserInformationDeviceInfoRequest tokenRequest = new GetUserInformationDeviceInfoRequest();
                tokenRequest.Email = username;
                tokenRequest.Password = password;
                // Device identity sent with the credentials: the registration id from
                // AppController, a fixed device type code, the SDK level as text and the device
                // name.
                tokenRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
                tokenRequest.MobileDeviceType = 2;

                tokenRequest.SystemVersion = "" + Build.VERSION.SDK_INT;
                tokenRequest.DeviceModel = BraleniaAppData.getDeviceName();

                // On the SUCCESS path, this progress dialog is closed in takeTokenAndEmailLogin.
                showDialog();

                if (AppController.getInstance().isDebugMode) {
                    System.out.println("userLogin start");
                }
                AppController.getInstance().service.userLogin(tokenRequest, new Callback<GetUserInfoResponse>() {
                    @Override
                    public void success(GetUserInfoResponse responseBody, Response response) {

                        if (AppController.getInstance().isDebugMode) {
                            System.out.println("userLogin back");
                        }
                        try {
                            // Blocks for one second before the result is handled; an interrupt is
                            // ignored and processing continues.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                        // On SUCCESS the JWT is kept both in LoginUser and through
                        // setOimLoginToken, and the mail counter drops back to 0. Only attempts
                        // that do not succeed build up toward the limit of 10.
                        if (responseBody.Result.Response.Status.equals("SUCCESS")) {
                            String jwtToken = responseBody.Result.Token;
                            LoginUser.getInstance().token = jwtToken;
                            BraleniaHelper.setOimLoginToken(jwtToken, mContext);

                            // User can be absent from the response, in which case userID keeps its
                            // previous value.
                            if (responseBody.Result.User != null) {
                                LoginUser.getInstance().userID = responseBody.Result.User.UserID;
                            }

                            BraleniaHelper.setMailBruteForceValue(0, mContext);

                            takeTokenAndEmailLogin(username, password, responseBody);

                        } else {
                            showInfo(responseBody.Result.Response.ResponseText, "", TYPE.ERROR, "userLogin TOKEN : " + LoginUser.getInstance().token + " " + tokenRequest.getjson());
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

        } else {

            // Lockout branch: a countDownTime of 0 means no timer is counting, so one is started
            // and the full 60 seconds is reported; otherwise the toast shows the seconds left, for
            // example 42.
            if (countDownTime == 0) {
                startTimerForBruteForce();
                Toast.makeText(mContext, "Çok fazla hatalı giriş yapıldı. Lütfen 60" +
                        "saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Çok fazla hatalı giriş yapıldı. Lütfen " + countDownTime + " saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Finishes an email login from a userLogin response. It stores the credentials, fills
     * LoginUser, registers the device token and loads default subscriptions, then routes to either
     * the password change or the terms step. from is used only as the tag passed to showInfo when
     * the status is not recognised.
     */
    private void completeEmailLogin(final String username, final String password, GetUserInfoResponse responseBody, String from) {

        if (responseBody.Result.Response.Status.equals("SUCCESS")) {

            // Username and password are stored through BraleniaHelper only after the server has
            // accepted them.
            BraleniaHelper.storePassword(password, mContext);
            BraleniaHelper.storeUsername(username, mContext);

            // The lines below read LoginUser.user, so this call has to come first.
            LoginUser.getInstance().setOimUserInfo(responseBody);

            // userID falls back to 0 when user or its info is missing, so the analytics event and
            // the token request still get a value.
            int userID = 0;
            if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.getUserInfo() != null) {
                userID = LoginUser.getInstance().user.getUserInfo().UserID;
            }

            // Reports the login with the user id as a text parameter.
            sendAdjustEvent("gxoasi", "user_id", "" + userID, 0.0);

            Insider.Instance.tagEvent("oim_login")
                    .build();

            // Device registration request for the signed-in user. It is sent without waiting, and
            // both outcomes are ignored apart from a debug print, so a failure here does not stop
            // the login.
            TokenInfoRequest tokenRequest = new TokenInfoRequest();
            tokenRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);

            tokenRequest.UserID = userID;
            LoginUser.getInstance().userID = LoginUser.getInstance().user.getUserInfo().UserID;

            tokenRequest.SystemVersion = "" + Build.VERSION.SDK_INT;

            // WantsBraleniaInformation is an integer flag; only the value 1 counts as true.
            LoginUser.getInstance().wantsBraleniaInformation = responseBody.Result.User.WantsBraleniaInformation == 1;

            PackageManager packageManager = mActivity.getPackageManager();

            // Family package state, package and parent id are copied directly from the response
            // user into LoginUser.
            LoginUser.getInstance().isFamily = responseBody.Result.User.IsFamilyPackage;
            LoginUser.getInstance().packageMem = responseBody.Result.User.Package;
            LoginUser.getInstance().parentId = responseBody.Result.User.ParentID;


            // Reads this app's own version name for the token request; a NameNotFoundException is
            // caught and ignored.
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {

            }

            if (AppController.getInstance().isDebugMode) {
                System.out.println("createTokenInfoByJwt start");
            }

            tokenRequest.AppVersion = packageInfo.versionName;
            AppController.getInstance().service.createTokenInfoByJwt(tokenRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse responseBody, Response response) {

                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("createTokenInfoByJwt back");
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

            // Keeps the subscription list in LoginUser and, when the list is not empty, records
            // through storeIfIsMoimUser that the user has a subscription.
            LoginUser.getInstance().userSubscriptions = responseBody.Result.Subscription;

            if (responseBody.Result.Subscription.size() > 0) {
                BraleniaHelper.storeIfIsMoimUser(mContext, true);
            }

            // Starts the default-subscription lookup without waiting for it. The password or terms
            // step below runs at once, so sHasDefaultSystem may still be false when that step
            // begins.
            callGetDefaultSubs();

            // When a password change is required, the entered password is kept in
            // AppController.controlNumber before showChangePassword; otherwise checkTerms(true)
            // continues the login.
            if (LoginUser.getInstance().user.getUserInfo().IsPassworChangeRequired) {
                AppController.getInstance().controlNumber = password;
                showChangePassword();
            } else {
                checkTerms(true);
            }
        } else if (responseBody.Result.Response.ResponseCode.equals("ERR#024")) {
            LoginRequest credentialsRequest = new LoginRequest();
            credentialsRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
            credentialsRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

            if (AppController.getInstance().isDebugMode) {
                System.out.println("appLogin start");
            }
            AppController.getInstance().service.appLogin(credentialsRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse responseBody, Response response) {

                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("appLogin back");
                    }

                    if (responseBody.Result.Status.equals("SUCCESS")) {
                        doLoginWithEmail();
                    } else {
                        showInfo(responseBody.Result.ResponseText, "", TYPE.ERROR, "appLogin");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "appLogin");
                }
            });
        } else {
            showInfo(responseBody.Result.Response.ResponseText, "", TYPE.ERROR, from);
        }
    }

    /**
     * Closes the progress dialog opened in emailCaptchaSuccess before the completion step, which
     * may open its own dialog in callGetDefaultSubs.
     */
    private void takeTokenAndEmailLogin(final String username, final String password, GetUserInfoResponse responseBody) {
        dismissDialog();
        completeEmailLogin(username, password, responseBody, "checkOimUserByMobilePhone");


    }


    /**
     * Validates the phone form; an empty number and an invalid one produce the same
     * text_wrongphone bullet, and the request is sent only if no bullet was added. No captcha is
     * used on this path.
     */
    private void doLoginWithPhoneNumberSecure() {
        String message = "";
        addErrorInfo(message);

        logFirebase("bralenia_phone_number_login");

        final String phoneNumber = phoneNumberET.getText().toString();


        if (phoneNumber.isEmpty()) {
            message = "\n• " + getResources().getString(R.string.text_wrongphone);
            setError(phoneNumberET, phoneNumberErrorRL, phoneNumberRL, true);
        } else if (!BraleniaHelper.isValidPhone(phoneNumber)) {
            message = "\n• " + getResources().getString(R.string.text_wrongphone);
            setError(phoneNumberET, phoneNumberErrorRL, phoneNumberRL, true);
        }

        if (message.length() > 0) {
            addErrorInfo(message);
        } else {
            phoneCaptchaSuccess(phoneNumber);
        }


    }

    /**
     * Requests an SMS code for the number. It is gated like the email path but with a limit of 15
     * on each counter, and the attempt is added to the login counter before the connectivity
     * check.
     */
    private void phoneCaptchaSuccess(String phoneNumber) {
        int loginBruteForceWrong = BraleniaHelper.getLoginBruteForceValue(mContext);
        int mailBruteForceWrong = BraleniaHelper.getMailBruteForceValue(mContext);
        // Example: a login counter of 14 and a mail counter of 3 passes, and the login counter
        // becomes 15, so the next tap hits the lockout branch. Both counters feed both checks, so
        // a login counter of 10 or more from phone attempts also blocks email login, whose limit
        // is 10.
        if (loginBruteForceWrong < 15 && mailBruteForceWrong < 15) {
            loginBruteForceWrong += 1;
            BraleniaHelper.setLoginBruteForceValue(loginBruteForceWrong, mContext);
            // Marks the session as phone-based in LoginUser.
            LoginUser.getInstance().isExOrStd = true;
            if (BraleniaHelper.isConnected(mActivity)) {
                JustMobileRequest request = new JustMobileRequest();
                request.MobilePhone = phoneNumber;
                AppController.getInstance().service.createOimUserVerificationCode(request, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse responseBody, Response response) {

                        if (AppController.getInstance().isDebugMode) {
                            System.out.println("createOimUserVerificationCode back");
                        }

                        // A status other than SUCCESS shows the server text and stops here, so the
                        // SMS screen is not opened.
                        if (!responseBody.Result.Status.equals("SUCCESS")) {
                            showInfo(responseBody.Result.ResponseText, "", TYPE.ERROR, "createOimUserVerificationCode");
                            return;
                        }

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }

                        // This response carries no user id, so the value is whatever LoginUser
                        // already held from an earlier assignment.
                        int userid = LoginUser.getInstance().userID;

                        // Resets the mail and SMS counters; the login counter that was just raised
                        // is cleared only by the lockout timer's onFinish.
                        BraleniaHelper.setMailBruteForceValue(0, mContext);
                        BraleniaHelper.setSmsBruteForceValue(0, mContext);


                        sendAdjustEvent("s36kyd", "user_id", "" + userid, 0.0);

                        // Hands off to the SMS verification screen with user id 0 and type
                        // OIMLOGIN.
                        goSMS(phoneNumber, "OIMLOGIN", "OIMLOGIN", 0, SMSTYPE.OIMLOGIN);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "createOimUserVerificationCode");
                    }
                });
            } else {
                showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
            }

        } else {

            if (countDownTime == 0) {
                startTimerForBruteForce();
                Toast.makeText(mContext, "Çok fazla hatalı giriş yapıldı. Lütfen 60 saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Çok fazla hatalı giriş yapıldı. Lütfen " + countDownTime + " saniye bekleyiniz", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Runs a 60-second countdown with one-second ticks. Each tick stores the whole seconds
     * remaining in countDownTime (42500 ms gives 42), and onFinish clears the login and mail
     * counters and countDownTime, which lifts the lockout on both paths. The SMS counter is not
     * touched.
     */
    private void startTimerForBruteForce() {
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                countDownTime = millisUntilFinished / 1000;
            }

            public void onFinish() {
                BraleniaHelper.setLoginBruteForceValue(0, mContext);
                BraleniaHelper.setMailBruteForceValue(0, mContext);
                countDownTime = 0;
            }
        }.start();
    }

    /**
     * Phone mode: only the phone row is visible, and the active header is fully opaque while the
     * other is dimmed to 0.4.
     */
    private void enablePhoneNumberLogin() {
        isPhoneNumberLoginEnabled = true;
        phoneNumberRL.setVisibility(View.VISIBLE);
        usernameRL.setVisibility(View.GONE);
        passwordRL.setVisibility(View.GONE);

        phoneNumberLoginLL.setAlpha(1f);
        emailLoginLL.setAlpha(0.4f);
    }

    /**
     * Email mode mirrors enablePhoneNumberLogin, showing the username and password rows instead of
     * the phone row.
     */
    private void enableEmailLogin() {
        isPhoneNumberLoginEnabled = false;
        phoneNumberRL.setVisibility(View.GONE);
        usernameRL.setVisibility(View.VISIBLE);
        passwordRL.setVisibility(View.VISIBLE);

        emailLoginLL.setAlpha(1f);
        phoneNumberLoginLL.setAlpha(0.4f);
    }

    /**
     * Used when checkUserByMobilePhone reports NOTFOUND. The dialog cannot be dismissed without
     * pressing OK, which switches the form to email mode and makes the username field focusable.
     */
    private void directingEmailLoginAlert() {
        dismissDialog();
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.warning))
                .setMessage(getResources().getString(R.string.directing_email_login))
                .setPositiveButton(getResources().getString(R.string.okey), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        isPhoneNumberLoginEnabled = false;
                        handleLoginMethod();
                        usernameET.setFocusable(true);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Applies the current mode flag to the views; it runs at start-up and after the alert switches
     * to email.
     */
    private void handleLoginMethod() {
        if (isPhoneNumberLoginEnabled) {
            enablePhoneNumberLogin();
        } else {
            enableEmailLogin();
        }
    }


    /**
     * Looks up the user's default subscription. When the first entry has a nonzero SubscriptionID,
     * it sets the static sHasDefaultSystem and stores the flag. Nothing is sent when offline, and
     * a failed call changes nothing.
     */
    private void callGetDefaultSubs() {
        if (BraleniaHelper.isConnected(mActivity)) {

            GetDefaultSubscriptionRequest request = new GetDefaultSubscriptionRequest();
            // Reads LoginUser.user, so this must run after setOimUserInfo has been called.
            request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

            showDialog();

            if (AppController.getInstance().isDebugMode) {
                System.out.println("getDefaultSubscriptions start");
            }

            AppController.getInstance().service.getDefaultSubscriptions(request, new Callback<GetDefaultSubscriptionResponse>() {
                @Override
                public void success(GetDefaultSubscriptionResponse responseBody, Response response) {

                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("getDefaultSubscriptions back");
                    }

                    dismissDialog();
                    // Only the first subscription in the list is considered; an empty list or a
                    // status other than SUCCESS leaves defaultSystemID and the flag unchanged.
                    if (responseBody.Result.Response.Status.equals("SUCCESS") && responseBody.Result.Subscription.size() > 0) {
                        defaultSystemID = responseBody.Result.Subscription.get(0).SubscriptionID;
                        if (defaultSystemID != 0) {
                            sHasDefaultSystem = true;
                            if (mActivity != null) {
                                BraleniaHelper.storeIfHasDefaultSub(mActivity, true);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }

            });

        }
    }


    /**
     * Checks whether the phone belongs to an existing external user. NOTFOUND sends the user to
     * email login, EXISTSUSER requests a verification code for the returned user id and opens the
     * SMS screen with type EXTERNALLOGIN, and any other status shows the server text.
     */
    private void tryExUserLogin(String phone, final MobilePhoneRequest mobilePhoneRequest) {

        if (AppController.getInstance().isDebugMode) {
            System.out.println("checkUserByMobilePhone start");
        }
        AppController.getInstance().service.checkUserByMobilePhone(mobilePhoneRequest, new Callback<MobilePhoneResponse>() {
            @Override
            public void success(MobilePhoneResponse responseBody, Response response) {

                if (AppController.getInstance().isDebugMode) {
                    System.out.println("checkUserByMobilePhone back");
                }

                // The token is stored before the status is checked, so it is replaced even on
                // NOTFOUND.
                LoginUser.getInstance().token = responseBody.getResult().getToken();

                dismissDialog();
                if (responseBody.getResult().getResponse().Status.equals("NOTFOUND")) {
                    directingEmailLoginAlert();
                } else if (responseBody.getResult().getResponse().Status.equals("EXISTSUSER")) {
                    final UserRequest userRequest = new UserRequest();
                    userRequest.UserID = responseBody.getResult().getUserID();
                    LoginUser.getInstance().userID = userRequest.UserID;

                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("createUserVerificationCode start");
                    }
                    AppController.getInstance().service.createUserVerificationCode(userRequest, new Callback<BaseResponse>() {
                        @Override
                        public void success(BaseResponse codeResponse, Response response) {

                            if (AppController.getInstance().isDebugMode) {
                                System.out.println("createUserVerificationCode back");
                            }

                            if (codeResponse.Result.Status.equals("SUCCESS")) {


                                sendAdjustEvent("s36kyd", "user_id", "" + LoginUser.getInstance().userID, 0.0);

                                // Passes the user id from the outer response and the phone
                                // argument given to this method.
                                goSMS(phone, "EXLOGIN", "EXLOGIN", responseBody.getResult().getUserID(), SMSTYPE.EXTERNALLOGIN);
                            } else {
                                showInfo(codeResponse.Result.ResponseText, "", TYPE.ERROR, "createUserVerificationCode");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "createUserVerificationCode");
                        }
                    });
                } else {
                    showInfo(responseBody.getResult().getResponse().ResponseText, "", TYPE.ERROR, "createUserVerificationCode");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any transport failure is reported as no internet rather than with the error's
                // own message.
                showInfo(mActivity.getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
            }
        });
    }

    /**
     * Logs the tap, then opens the forgot-password screen as a separate activity.
     */
    private void showForgotPassword() {
        logFirebase("bralenia_login_forgot_password");
        Intent intent = new Intent(mActivity, ForgotPasswordDialogActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Logs the tap, then opens the registration screen as a separate activity.
     */
    private void goOIMRegister() {
        logFirebase("bralenia_login_oim_activate");
        Intent intent = new Intent(mActivity, OIMRegisterActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Drops one leading zero only: "0123" becomes "123", and "00123" becomes "0123".
     */
    private String processPhoneNumber(String phoneNumber) {
        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    /**
     * Logs the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        logFirebase("bralenia_login_geri");
        super.onBackPressed();
    }
}

/*
 * Entry screen that either restores a stored session in the background while a splash covers the
 * layout, or hides the splash to show the login and register buttons. onCreate records any
 * deep-link scheme, binds the views, passes the Firebase push token to Adjust, then calls
 * goAutoLogin unless the intent marks a logout. goAutoLogin first calls appLogin with fixed
 * credentials, then follows one of two chains of Retrofit callbacks: getUserDetails for an ex
 * user, or tokenControl for the other stored user, which routes to a phone-number or an
 * email/customer-id login. Each chain writes the LoginUser singleton and ends in checkTerms, in
 * AreYouSafeMainActivity for a user the service reports as unregistered, or in hideSplash. The
 * same screen also drives a looping whistle and a blinking torch, with their on/off state kept in
 * AppController's soundOn, flashOn and flashTickOn so it outlives this activity.
 */
package com.bralenia.panikbutton.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.main.tabs.home.areyousafe.AreYouSafeMainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.GetCustomerInformationByCustomerIDDetailRequest;
import com.bralenia.panikbutton.network.request.GetDefaultSubscriptionRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequestByPhoneNumber;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.request.TokenInfoRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.CustomerInformationResponse;
import com.bralenia.panikbutton.network.response.GetDefaultSubscriptionResponse;
import com.bralenia.panikbutton.network.response.GetUserInfoResponse;
import com.bralenia.panikbutton.network.response.MobilePhoneResponse;
import com.bralenia.panikbutton.network.response.UserDetailResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.DeepLink;
import com.bralenia.panikbutton.utilityclasses.BraleniaAppData;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity that owns the splash, the auto-login chains, the whistle player and the torch timer;
 * the session it restores lives in the LoginUser and AppController singletons, not in this object.
 */
public class LoginMainActivity extends BaseActivity {

    /**
     * Whistle player; setSoundOn replaces it with a fresh player each time and setSoundOff only
     * stops it.
     */
    private MediaPlayer mp;
    private RelativeLayout flashRl;
    private RelativeLayout hornBackRL;
    private RelativeLayout splashRL;
    private ImageView hornIconIV;
    private ImageView flashIV;
    private TextView flashTV;
    private TextView earthquakeTV;
    /**
     * Blink timer for the torch; setFlashOn creates a new one on each call and only the most
     * recent is kept here for setFlashOff to cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * Legacy camera, opened only on devices below API 23 and released by setFlashOff or onDestroy.
     */
    private Camera mCamera;
    private Camera.Parameters parameters;
    /**
     * Torch controller for API 23 and up, fetched lazily by setFlashOn or closeFlash.
     */
    private CameraManager camManager;

    private Button exRegisterBtn;
    private Button exLoginBtn;
    private Button oimLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides the splash, the whistle and flash buttons and the login/register
        // buttons that setUI binds.
        setContentView(R.layout.activity_exlogin_main_ndesign);

        // Compared against exactly "TRUE"; any other value, or no extra at all, lets the screen
        // try auto login.
        String logout = getIntent().getStringExtra("logout");
        // Ekstradan handle islemleri
        handleDeepLink();

        checkAllAcknowledge();

        // setUI binds the views. It must run before goAutoLogin or hideSplash use splashRL and
        // before the listeners below use hornBackRL and flashRl.
        setUI();

        // A failure here is logged and swallowed, so it never stops the rest of onCreate.
        setAdjustPushToken();

        // Any exception thrown while goAutoLogin builds its request falls back to hideSplash, so
        // the user is never left behind the splash by a synchronous error.
        try {
            if (logout == null || !logout.equals("TRUE")) // LogoutDan geliyorsa otomatik giris yapma
                goAutoLogin();
            else
                hideSplash();

        } catch (Exception ex) {
            hideSplash();
        }

        // The toggle reads AppController.soundOn rather than a field here, so a second instance of
        // this screen sees the state left by the first.
        hornBackRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().soundOn)
                    setSoundOff();
                else
                    setSoundOn();
            }
        });

        // The flash button is made visible by setSoundOn and hidden by setSoundOff, so the torch
        // can only be toggled while the whistle is on.
        flashRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().flashOn)
                    setFlashOff();
                else
                    setFlashOn();
            }
        });

    }

    /**
     * Sends the current Firebase token to Adjust; getToken can return null before the token
     * exists, and any exception is only logged to Crashlytics.
     */
    private void setAdjustPushToken() {
        try {
            String firebasePushToken = FirebaseInstanceId.getInstance().getToken();
            Adjust.setPushToken(firebasePushToken, mContext);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("Push token adjust : " + ex.getLocalizedMessage());
        }
    }


    /**
     * Binds every view the rest of the activity touches; the sound and flash handlers and
     * hideSplash would throw without these assignments.
     */
    private void setUI() {
        flashRl = findViewById(R.id.flashRL);
        flashIV = findViewById(R.id.flashIV);
        flashTV = findViewById(R.id.flashTV);
        earthquakeTV = findViewById(R.id.earthquakeTV);
        hornIconIV = findViewById(R.id.hornIconIV);
        hornBackRL = findViewById(R.id.hornBackRL);
        exLoginBtn = findViewById(R.id.exLoginBtn);
        exRegisterBtn = findViewById(R.id.exRegisterBtn);
        splashRL = findViewById(R.id.splashRL);
        // The login button opens UserLoginActivity through goOIMLogin; the register button
        // delegates to goExRegister.
        exLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goOIMLogin();
            }
        });
        exRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goExRegister();
            }
        });
    }


    /**
     * Logs a Firebase event, then starts UserLoginActivity on top of this one without finishing
     * it, so back returns here.
     */
    private void goOIMLogin() {
        logFirebase("gateway_bralenia_abonesiyim");
        Intent intent = new Intent(mActivity, UserLoginActivity.class);
        mActivity.startActivity(intent);
    }


    /**
     * Startup auto login: shows the splash and restores the stored session,
     * either as an ex user or as an OIM user. Without a stored user the splash is hidden.
     */
    private void goAutoLogin() {
        // The splash is shown first and stays until one of the chains below hides it or leaves the
        // screen.
        splashRL.setVisibility(View.VISIBLE);
        // Online, the stored session is checked against the service; offline, it is trusted as
        // stored.
        if (BraleniaHelper.isConnected(mActivity)) {

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            // A null or empty Firebase token becomes "---", so the value passed on to tokenControl
            // is never empty.
            if (refreshedToken == null) {
                refreshedToken = "---";
            } else if (refreshedToken.equals("")) {
                refreshedToken = "---";
            }

            final String deviceTokenForService = refreshedToken;

            // These are the app's own credentials from Constants, not the user's; the call only
            // tells whether the service is reachable and accepting logins.
            LoginRequest request = new LoginRequest();
            request.UserName = Constants.AUTH_REQUEST_USERNAME;
            request.Password = Constants.AUTH_REQUEST_PASSWORD;

            if (AppController.getInstance().isDebugMode) {
                System.out.println("applogin start");
            }

            // The stored users below are read inside the callback, so they reflect preferences at
            // the moment the reply arrives.
            AppController.getInstance().service.appLogin(request, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResult, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("applogin back");
                    }
                    // GetInfo from memory
                    BraleniaPanikUser exUser = BraleniaHelper.retrieveUserInfo(mContext);
                    // The stored ex login token is loaded into LoginUser before the status check,
                    // so it is set even if the branch below ends in hideSplash.
                    LoginUser.getInstance().token = BraleniaHelper.getLoginToken(mContext);
                    BraleniaPanikUser oimUser = BraleniaHelper.retrieveOimUserInfo(mContext);

                    // Only a SUCCESS status continues to a user login; any other status shows the
                    // login buttons.
                    if (baseResult.Result.Status.equals("SUCCESS")) {

                        // An ex user wins over a stored other user, but only with a non-empty
                        // login token; an ex user with an empty token falls through to the next
                        // check.
                        if (exUser != null && (LoginUser.getInstance().token != null && LoginUser.getInstance().token.length() > 0)) { // Ex kullanici ve token var
                            // Marks this session as not a moim user in preferences before its
                            // details are loaded.
                            BraleniaHelper.storeIfIsMoimUser(mContext, false);

                            LoginUser.getInstance().isExOrStd = true;
                            getUserDetails(exUser.getUserInfo().UserID);
                        } else if (oimUser != null) { // OIM kullanici
                            String uName = BraleniaHelper.retrieveUsername(mContext);
                            String pWord = BraleniaHelper.retrievePassword(mContext);

                            LoginUser.getInstance().isExOrStd = false;
                            // This stored token is what LoginUser holds if tokenControl finds no
                            // separate stored login token.
                            LoginUser.getInstance().token = oimUser.getUserInfo().Token;

                            if (uName != null && uName.length() > 0 && pWord != null && pWord.length() > 0)
                                tokenControl(2, uName, pWord, deviceTokenForService);
                            else
                                tokenControl(1, null, null, null);
                        } else
                            hideSplash();
                    } else
                        hideSplash();
                }

                @Override
                public void failure(RetrofitError error) {
                    // If the app login call fails, a stored user goes home with whatever session is
                    // in memory; without one the login buttons are shown, as offline.
                    if (BraleniaHelper.retrieveUserInfo(mContext) == null && BraleniaHelper.retrieveOimUserInfo(mContext) == null)
                        hideSplash();
                    else
                        goHomeMain();
                }
            });


        } else {
            // Internet yok
            BraleniaPanikUser exUser = BraleniaHelper.retrieveUserInfo(mContext);
            // Offline, both stored users are read and the session token is picked without any
            // server call.
            BraleniaPanikUser oimUser = BraleniaHelper.retrieveOimUserInfo(mContext);

            // Token order: the ex user's stored login token, else the other user's own token, else
            // an empty string when neither user is stored.
            LoginUser.getInstance().token = exUser != null ? BraleniaHelper.getLoginToken(mContext) : oimUser != null ? oimUser.getUserInfo().Token : "";


            // With either user stored the app goes home offline; with none the login buttons are
            // shown.
            if (exUser == null && oimUser == null) {
                hideSplash();
            } else
                goHomeMain();

        }
    }

    /**
     * Loads an ex user's details by ID and, for a registered user, rebuilds LoginUser.user from
     * them before moving on to checkTerms.
     */
    private void getUserDetails(int userID) {

        UserRequest userRequest = new UserRequest();
        userRequest.UserID = userID;

        // The progress dialog stays up until the reply or failure dismisses it.
        showDialog();
        if (AppController.getInstance().isDebugMode) {
            System.out.println("extGetUserInformation start");
        }

        AppController.getInstance().service.extGetUserInformation(userRequest, new Callback<UserDetailResponse>() {
            @Override
            public void success(UserDetailResponse userDetailResponse, Response response) {
                if (AppController.getInstance().isDebugMode) {
                    System.out.println("extGetUserInformation back");
                }
                dismissDialog();
                // A SUCCESS status with AreYouSafe true fills the session, SUCCESS with AreYouSafe
                // false sends the user to AreYouSafeMainActivity, and any other status shows the
                // login buttons.
                if (userDetailResponse.Result.Response.Status.equals("SUCCESS")) {

                    if (userDetailResponse.Result.AreYouSafe) {

                        LoginUser.getInstance().isExOrStd = true;
                        // The ex path stores 2 here, and this user is marked as not a Bralenia user.
                        // The relogin path marks its user as a Bralenia user.
                        BraleniaHelper.storeCallListAdded(mActivity, 2);
                        LoginUser.getInstance().user = new BraleniaPanikUser();
                        LoginUser.getInstance().user.setIsBraleniaUser(false);

                        // A new User is built from the reply field by field; LoginUser also
                        // receives the flags, package and parent ID directly.
                        User user = new User();
                        user.Name = userDetailResponse.Result.Name;
                        user.UserID = userDetailResponse.Result.UserID;
                        LoginUser.getInstance().wantsBraleniaInformation = userDetailResponse.Result.WantsBraleniaInformation;
                        LoginUser.getInstance().userID = userDetailResponse.Result.UserID;
                        user.PhoneNumber = userDetailResponse.Result.MobilePhone;
                        user.TCKN = userDetailResponse.Result.TCKN;
                        user.City = userDetailResponse.Result.City;
                        user.Town = userDetailResponse.Result.Town;
                        user.Address = userDetailResponse.Result.Address;
                        user.Gender = userDetailResponse.Result.Gender;
                        LoginUser.getInstance().isFamily = userDetailResponse.Result.IsFamilyPackage;
                        LoginUser.getInstance().packageMem = userDetailResponse.Result.Package;
                        LoginUser.getInstance().parentId = userDetailResponse.Result.ParentID;
                        LoginUser.getInstance().user.setUserInfo(user);
                        // Called only after setUserInfo, so it runs once LoginUser.user holds the
                        // new info.
                        LoginUser.getInstance().setNotUserInfo();

                        // The user ID goes to Adjust as a string, for example 1234 becomes "1234".
                        sendAdjustEvent("s36kyd", "user_id", LoginUser.getInstance().userID + "", 0.0);

                        // checkTerms receives false on this path and on the customer-ID relogin,
                        // and true after the email and phone-number logins.
                        checkTerms(false);


                    } else {

                        // Kullanici sisteme kayitli degil.
                        Intent intent = new Intent(mContext, AreYouSafeMainActivity.class);
                        // NEW_TASK with CLEAR_TASK clears the back stack, so back cannot return to
                        // this splash.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(intent);
                    }

                } else {
                    hideSplash();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network failure the stored ex user still goes home with the session already
                // in memory.
                dismissDialog();
                goHomeMain();
            }
        });
    }

    /**
     * Common exit for every path that does not end logged in; it shows the login buttons and, on
     * first run, the onboarding.
     */
    private void hideSplash() {
        forceUpdate();
        dismissDialog();

        splashRL.setVisibility(View.GONE);

        // Onboarding opens only while the stored flag says it has not been shown yet.
        if (!BraleniaHelper.boardIsShowed(mContext))
            goBoarding("Atla");
    }

    /**
     * Requires LoginUser.user and its user info to be set, because the request takes their phone
     * number; it fetches a login token by phone and then hands off to oimAutoLoginWithEmail2 with
     * the same arguments.
     */
    private void oimAutoLoginWithEmail(final String uName, final String pWord, final String deviceToken) {
        final MobilePhoneRequest mobilePhoneRequest = new MobilePhoneRequest();
        mobilePhoneRequest.MobilePhone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("checkOimUserByMobilePhone start");
        }

        AppController.getInstance().service.checkOimUserByMobilePhone(mobilePhoneRequest, new Callback<MobilePhoneResponse>() {
            @Override
            public void success(MobilePhoneResponse mobilePhoneResponse, Response response) {
                if (AppController.getInstance().isDebugMode) {
                    System.out.println("checkOimUserByMobilePhone back");
                }
                // Both SUCCESS and EXISTSUSER count as success and both carry a token to use.
                if (mobilePhoneResponse.getResult().getResponse().Status.equals("SUCCESS") || mobilePhoneResponse.getResult().getResponse().Status.equals("EXISTSUSER")) {

                    String token = mobilePhoneResponse.getResult().getToken();
                    LoginUser.getInstance().token = token;
                    if (AppController.getInstance().isDebugMode) {
                        // Shown only in debug mode, because it displays the token and the request
                        // JSON.
                        Toast.makeText(mContext, "checkOimUserByMobilePhone : " + LoginUser.getInstance().token + " " + mobilePhoneRequest.getjson(), Toast.LENGTH_LONG).show();
                    }
                    // The token is kept both in memory and in preferences, where tokenControl
                    // looks for it on the next start.
                    BraleniaHelper.setOimLoginToken(token, mContext);
                    oimAutoLoginWithEmail2(uName, pWord, deviceToken);

                } else {
                    hideSplash();
                    // The last argument adds the token and the request JSON as detail for the
                    // error info.
                    showInfo(mobilePhoneResponse.getResult().getResponse().ResponseText, "", TYPE.ERROR, "checkOimUserByMobilePhone" + " TOKEN : " + LoginUser.getInstance().token + " " + mobilePhoneRequest.getjson());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideSplash();
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "checkOimUserByMobilePhone" + " TOKEN : " + LoginUser.getInstance().token + " " + mobilePhoneRequest.getjson());
            }

        });
    }

    /**
     * Same phone check as oimAutoLoginWithEmail, also requiring LoginUser.user to hold a phone
     * number, but on success it continues with oimAutoLoginWithPhoneNumber; tokenControl uses it
     * when no login token is stored.
     */
    private void oimAutoLoginWithPhone() {
        final MobilePhoneRequest mobilePhoneRequest = new MobilePhoneRequest();
        mobilePhoneRequest.MobilePhone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("checkOimUserByMobilePhone start");
        }

        AppController.getInstance().service.checkOimUserByMobilePhone(mobilePhoneRequest, new Callback<MobilePhoneResponse>() {
            @Override
            public void success(MobilePhoneResponse mobilePhoneResponse, Response response) {
                if (AppController.getInstance().isDebugMode) {
                    System.out.println("checkOimUserByMobilePhone back");
                }
                if (mobilePhoneResponse.getResult().getResponse().Status.equals("SUCCESS") || mobilePhoneResponse.getResult().getResponse().Status.equals("EXISTSUSER")) {

                    String tokenMP = mobilePhoneResponse.getResult().getToken();
                    LoginUser.getInstance().token = tokenMP;
                    // Stored so that the next start skips this call and tokenControl goes straight
                    // to oimAutoLoginWithPhoneNumber.
                    BraleniaHelper.setOimLoginToken(tokenMP, mContext);
                    oimAutoLoginWithPhoneNumber();

                } else {
                    hideSplash();
                    showInfo(mobilePhoneResponse.getResult().getResponse().ResponseText, "", TYPE.ERROR, "checkOimUserByMobilePhone" + " TOKEN : " + LoginUser.getInstance().token + " " + mobilePhoneRequest.getjson());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideSplash();
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "checkOimUserByMobilePhone" + " TOKEN : " + LoginUser.getInstance().token + " " + mobilePhoneRequest.getjson());
            }

        });
    }

    /**
     * With both credentials it logs in by email and password; without them it re-logs the user in
     * by customer ID from LoginUser.user, using the given device token.
     */
    private void oimAutoLoginWithEmail2(final String uName, final String pWord, final String deviceToken) {

        if (uName != null && uName.length() > 0 && pWord != null && pWord.length() > 0) {

            //oimLoginEmail
            GetUserInformationDeviceInfoRequest request = new GetUserInformationDeviceInfoRequest();
            request.Email = uName;
            request.Password = pWord;
            // The device is identified by the registration ID from AppController, with type 2 and
            // the SDK level as a string, for example "29".
            request.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
            request.MobileDeviceType = 2;
            request.SystemVersion = "" + Build.VERSION.SDK_INT;
            request.DeviceModel = BraleniaAppData.getDeviceName();

            showDialog();
            if (AppController.getInstance().isDebugMode) {
                System.out.println("userLogin start");
            }
            AppController.getInstance().service.userLogin(request, new Callback<GetUserInfoResponse>() {
                @Override
                public void success(GetUserInfoResponse userLoginInfoResult, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("userLogin back");
                    }
                    // Any status other than SUCCESS shows the login buttons.
                    if (!userLoginInfoResult.Result.Response.Status.equals("SUCCESS")) {

                        hideSplash();
                    } else if (userLoginInfoResult.Result.Response.Status.equals("SUCCESS")) {

                        //TOKEN
                        String token = userLoginInfoResult.Result.Token;
                        LoginUser.getInstance().token = token;
                        // The fresh token replaces the one in memory and in preferences.
                        BraleniaHelper.setOimLoginToken(token, mContext);

                        if (userLoginInfoResult.Result.User.AreYouSafe) {

                            // Credentials are saved only after a successful login of a registered
                            // user, so goAutoLogin can repeat this email login on the next start.
                            BraleniaHelper.storePassword(pWord, mContext);
                            BraleniaHelper.storeUsername(uName, mContext);

                            // setOimUserInfo must run before the reads of LoginUser.user below,
                            // which use the user info it sets.
                            LoginUser.getInstance().setOimUserInfo(userLoginInfoResult);

                            // Stays 0 when no user info is present, and is then sent to Adjust and
                            // the token request as 0.
                            int promoUserID = 0;
                            if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.getUserInfo() != null) {
                                promoUserID = LoginUser.getInstance().user.getUserInfo().UserID; // USER-ID
                            }

                            sendAdjustEvent("gxoasi", "user_id", promoUserID + "", 0.0);

                            TokenInfoRequest tokenInfoRequest = new TokenInfoRequest();
                            tokenInfoRequest.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
                            tokenInfoRequest.UserID = promoUserID;
                            LoginUser.getInstance().userID = LoginUser.getInstance().user.getUserInfo().UserID;
                            tokenInfoRequest.SystemVersion = "" + Build.VERSION.SDK_INT;
                            // WantsBraleniaInformation is an int here; 1 means true.
                            LoginUser.getInstance().wantsBraleniaInformation = userLoginInfoResult.Result.User.WantsBraleniaInformation == 1;

                            PackageManager manager = mActivity.getPackageManager();
                            LoginUser.getInstance().isFamily = userLoginInfoResult.Result.User.IsFamilyPackage;
                            LoginUser.getInstance().packageMem = userLoginInfoResult.Result.User.Package;
                            LoginUser.getInstance().parentId = userLoginInfoResult.Result.User.ParentID;

                            PackageInfo info = null;
                            try {
                                // Looks up this app's own version name for the token request.
                                info = manager.getPackageInfo(mActivity.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e2) {
                            }

                            tokenInfoRequest.AppVersion = info.versionName;

                            if (AppController.getInstance().isDebugMode) {
                                System.out.println("createTokenInfoByJwt start");
                            }

                            // isExOrStd selects which token endpoint records the device; both
                            // calls are fire-and-forget, their results are ignored and the flow
                            // below does not wait for them.
                            if (LoginUser.getInstance().isExOrStd) {
                                AppController.getInstance().service.createTokenInfoByJwt(tokenInfoRequest, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse result, Response response) {
                                        if (AppController.getInstance().isDebugMode) {
                                            System.out.println("createTokenInfoByJwt back");
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                            } else {
                                AppController.getInstance().service.createTokenInfo(tokenInfoRequest, new Callback<BaseResponse>() {
                                    @Override
                                    public void success(BaseResponse baseResult, Response response) {
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                    }
                                });
                            }

                            //Kullanici aboneliklerimiz

                            LoginUser.getInstance().userSubscriptions = userLoginInfoResult.Result.Subscription;
                            if (userLoginInfoResult.Result.Subscription.size() > 0) {
                                BraleniaHelper.storeIfIsMoimUser(mContext, true);
                            }


                            // When a password change is required, the current password is kept in
                            // AppController.controlNumber for the change screen and checkTerms is
                            // skipped.
                            if (LoginUser.getInstance().user.getUserInfo().IsPassworChangeRequired) {
                                AppController.getInstance().controlNumber = pWord;
                                showChangePassword();
                            } else
                                checkTerms(true);


                        }
                        else {

                            // Kullanici sisteme kayitli degil.
                            Intent intent = new Intent(mContext, AreYouSafeMainActivity.class); // AreYouSafeMainActivity'e yolladik.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);

                        }

                    } else
                        showInfo(userLoginInfoResult.Result.Response.ResponseText, "", TYPE.ERROR, "userLogin");

                }

                @Override
                public void failure(RetrofitError error) {
                    hideSplash();
                }
            });
        } else { // Kayitli kullanici bilgisi olmadan musteri numarasiyla yeniden giris

            // Relogin without stored credentials: the request takes its customer ID from the
            // UserID already in LoginUser.user.
            final GetCustomerInformationByCustomerIDDetailRequest customerInformationByCustomerIDDetailRequest
                    = new GetCustomerInformationByCustomerIDDetailRequest();

            customerInformationByCustomerIDDetailRequest.CustomerID = LoginUser.getInstance().user.getUserInfo().UserID;

            // deviceToken is the Firebase token from goAutoLogin, or "---" when that was empty.
            customerInformationByCustomerIDDetailRequest.MobileDeviceNumber = deviceToken == null ? "" : deviceToken;
            // Same device type and version fields as the email login, but identified by the
            // Firebase token instead of the registration ID.
            customerInformationByCustomerIDDetailRequest.MobileDeviceType = 2;
            customerInformationByCustomerIDDetailRequest.SystemVersion = "" + Build.VERSION.SDK_INT;
            customerInformationByCustomerIDDetailRequest.DeviceModel = BraleniaAppData.getDeviceName();


            if (AppController.getInstance().isDebugMode) {
                System.out.println("reLogin2 start");
            }

            // Only a SUCCESS status rebuilds the session; any other status or a network failure
            // shows the login buttons.
            AppController.getInstance().service.reLogin2(customerInformationByCustomerIDDetailRequest, new Callback<CustomerInformationResponse>() {
                @Override
                public void success(CustomerInformationResponse customerInformationResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("reLogin2 back");
                    }
                    if (!customerInformationResponse.Result.Response.Status.equals("SUCCESS")) {
                        hideSplash();
                    } else // Else Status SUCCESS
                    {

                        // Unlike the ex path, a relogin by customer id marks the user as a Bralenia
                        // user.
                        LoginUser.getInstance().user = new BraleniaPanikUser();
                        LoginUser.getInstance().user.setIsBraleniaUser(true);
						
                        User user = new User();
                        // The customer fields map onto User, with the login GSM number used as
                        // PhoneNumber.
                        user.Name = customerInformationResponse.Result.CustomerInfo.CustomerName;
                        user.UserID = customerInformationResponse.Result.CustomerInfo.CustomerID;
                        // WantsBraleniaInformation is an int here; 1 means true.
                        LoginUser.getInstance().wantsBraleniaInformation = customerInformationResponse.Result.CustomerInfo.WantsBraleniaInformation == 1;
                        LoginUser.getInstance().userID = customerInformationResponse.Result.CustomerInfo.CustomerID;
                        user.PhoneNumber = customerInformationResponse.Result.CustomerInfo.GSMNoForLogin;
                        user.TCKN = customerInformationResponse.Result.CustomerInfo.TCKN;
                        user.City = customerInformationResponse.Result.CustomerInfo.City;
                        user.Town = customerInformationResponse.Result.CustomerInfo.Town;
                        user.Address = customerInformationResponse.Result.CustomerInfo.Address;
                        user.Gender = customerInformationResponse.Result.CustomerInfo.Gender;
                        LoginUser.getInstance().isFamily = customerInformationResponse.Result.CustomerInfo.IsFamilyPackage;
                        LoginUser.getInstance().packageMem = customerInformationResponse.Result.CustomerInfo.Package;
                        LoginUser.getInstance().parentId = customerInformationResponse.Result.CustomerInfo.ParentID;


                        LoginUser.getInstance().user.setUserInfo(user);

                        // Same fallback to 0 as the email path, although UserID was just set from
                        // the reply.
                        int promoUserID = 0;
                        if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.getUserInfo() != null) {
                            promoUserID = LoginUser.getInstance().user.getUserInfo().UserID; // USER-ID
                        }

                        sendAdjustEvent("s36kyd", "user_id", promoUserID + "", 0.0);

                        checkTerms(false);

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideSplash();
                }
            });
        }
    }


    /**
     * Logs in with the stored user ID for this device; without a connection it makes no call and
     * changes nothing.
     */
    private void oimAutoLoginWithPhoneNumber() {
        //oimLoginPhoneNumber
        if (BraleniaHelper.isConnected(mActivity)) {
            final GetUserInformationDeviceInfoRequestByPhoneNumber request = new GetUserInformationDeviceInfoRequestByPhoneNumber();
            // The user ID comes from preferences, not from LoginUser, so this works without user
            // info in memory.
            request.UserID = BraleniaHelper.getOimUserId(mContext);
            request.MobileDeviceNumber = AppController.getInstance().getRegistrationId(mActivity);
            request.MobileDeviceType = 2;
            request.DeviceModel = BraleniaAppData.getDeviceName();
            request.SystemVersion = "" + Build.VERSION.SDK_INT;
            // Login app type 1 sits next to the same device type 2 as the other login requests.
            request.LoginAppType = 1;

            if (AppController.getInstance().isDebugMode) {
                System.out.println("oimLoginWithPhoneNumber start");
            }

            AppController.getInstance().service.oimLoginWithPhoneNumber(request, new Callback<GetUserInfoResponse>() {
                @Override
                public void success(GetUserInfoResponse userLoginInfoResult, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("oimLoginWithPhoneNumber back");
                    }
                    if (userLoginInfoResult.Result.Response.Status.equals("SUCCESS"))
                    {
                        dismissDialog();

                        if (userLoginInfoResult.Result.User.AreYouSafe) {
                            // Records the login with Insider before the session is filled.
                            Insider.Instance.tagEvent("oim_login").build();

                            // setOimUserInfo runs first; the lines after it overwrite the ID,
                            // family flag, package, parent ID and subscriptions from the same
                            // reply.
                            LoginUser.getInstance().setOimUserInfo(userLoginInfoResult);
                            LoginUser.getInstance().userID = userLoginInfoResult.Result.User.UserID;
                            LoginUser.getInstance().isFamily = userLoginInfoResult.Result.User.IsFamilyPackage;
                            LoginUser.getInstance().packageMem = userLoginInfoResult.Result.User.Package;
                            LoginUser.getInstance().parentId = userLoginInfoResult.Result.User.ParentID;
                            LoginUser.getInstance().userSubscriptions = userLoginInfoResult.Result.Subscription;
                            if (userLoginInfoResult.Result.Subscription.size() > 0) {
                                BraleniaHelper.storeIfIsMoimUser(mContext, true);
                                // Reads back the flag stored just above, so a non-empty
                                // subscription list sets isExOrStd to false; with no subscriptions
                                // isExOrStd keeps its earlier value.
                                LoginUser.getInstance().isExOrStd = !BraleniaHelper.retrieveIfIsMoimUser(AppController.getInstance());
                            }

                            // Runs in the background; checkTerms below is called at once and does
                            // not wait for its result.
                            callGetDefaultSubs();

                            checkTerms(true);


                        } else
                        {

                            // Kullanici sisteme kayitli degil.
                            Intent intent = new Intent(mContext, AreYouSafeMainActivity.class); // AreYouSafeMainActivity'e yolladik.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mContext.startActivity(intent);

                        }

                    } else
                    {
                        // A failed status or network failure shows the login buttons and closes
                        // any open dialog.
                        hideSplash();
                        dismissDialog();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    hideSplash();
                    dismissDialog();

                }
            });

        }

    }

    /**
     * Asks for the user's default subscription and stores a flag when one exists; it reads the
     * user ID from LoginUser.user, so setOimUserInfo must have run first.
     */
    private void callGetDefaultSubs() {

        if (BraleniaHelper.isConnected(mActivity)) {

            final GetDefaultSubscriptionRequest request = new GetDefaultSubscriptionRequest();
            request.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

            if (AppController.getInstance().isDebugMode) {
                System.out.println("getDefaultSubscriptions start");
            }
            showDialog();
            AppController.getInstance().service.getDefaultSubscriptions(request, new Callback<GetDefaultSubscriptionResponse>() {
                @Override
                public void success(GetDefaultSubscriptionResponse getDefaultSubscriptionResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("getDefaultSubscriptions back");
                    }
                    dismissDialog();
                    // Only a SUCCESS reply with at least one subscription is examined, and only
                    // its first entry.
                    if (getDefaultSubscriptionResponse.Result.Response.Status.equals("SUCCESS") && getDefaultSubscriptionResponse.Result.Subscription.size() > 0) {

                        // A first SubscriptionID of 0 counts as no default; the stored flag is set
                        // to true and never cleared here.
                        if (getDefaultSubscriptionResponse.Result.Subscription.get(0).SubscriptionID != 0)
                            BraleniaHelper.storeIfHasDefaultSub(mActivity, true);

                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getDefaultSubscriptions");
                }
            });

        } else {
            // Offline, no request is sent; the dialog is closed and a no-internet message is
            // shown.
            dismissDialog();
            showInfo(getString(R.string.text_No_Internet), "", TYPE.ERROR, "");
        }
    }

    // login 1: telefon numarasiyla, login 2: e-posta ile giris
    private void tokenControl(int login, String uName, String pWord, String deviceToken) {
        // A stored login token is reused; without one the phone path first fetches a token by
        // phone number.
        String token = BraleniaHelper.getOimLoginToken(mContext);
        if (token == null || token.equals("")) {
            // Example: login 1 with no stored token runs oimAutoLoginWithPhone, which stores a
            // token and then calls oimAutoLoginWithPhoneNumber; login 2 goes to
            // oimAutoLoginWithEmail2 in both branches, and any other value does nothing.
            if (login == 1)
                oimAutoLoginWithPhone();
            else if (login == 2)
                oimAutoLoginWithEmail2(uName, pWord, deviceToken);
        } else {
            // The stored token replaces the one goAutoLogin took from the stored user info.
            LoginUser.getInstance().token = token;
            if (login == 1)
                oimAutoLoginWithPhoneNumber();
            else if (login == 2)
                oimAutoLoginWithEmail2(uName, pWord, deviceToken);
        }
    }

    /**
     * Maps the launch URI to one scheme name in AppController.activeScheme by substring tests; the
     * first match in this order wins and no match leaves the previous value.
     */
    private void handleDeepLink() {

        Uri uri = getIntent().getData();
        if (uri != null) {

            String schemeUri = uri.toString();

            if (schemeUri.contains("homeMembership")) {
                AppController.getInstance().activeScheme = "homeMembership";
            } else if (schemeUri.contains("firstMembership")) {
                AppController.getInstance().activeScheme = "firstMembership";
            } else if (!schemeUri.toLowerCase().contains("family") && schemeUri.contains(DeepLink.membership1Month.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membership1Month.toString();
            } else if (!schemeUri.toLowerCase().contains("family") && schemeUri.contains(DeepLink.membership6Month.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membership6Month.toString();
            } else if (!schemeUri.toLowerCase().contains("family") && schemeUri.contains(DeepLink.membership1Year.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membership1Year.toString();
            } else if (schemeUri.contains(DeepLink.membership1MonthFamily.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membership1MonthFamily.toString();
            } else if (schemeUri.contains(DeepLink.membership6MonthFamily.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membership6MonthFamily.toString();
            } else if (schemeUri.contains(DeepLink.membership1YearFamily.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membership1YearFamily.toString();
            }else if (schemeUri.contains(DeepLink.membershipPromoCode1YearFamily.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membershipPromoCode1YearFamily.toString();
            }else if (schemeUri.contains(DeepLink.membershipPromoCode.toString())) {
                AppController.getInstance().activeScheme = DeepLink.membershipPromoCode.toString();
            }

        }

    }

    /**
     * Starts a new looping whistle, shows the flash button and re-applies the stored flash state;
     * if the player cannot be created nothing else changes.
     */
    private void setSoundOn() { //Sound

        logFirebase("deprem_butonu");

        // Any earlier player is stopped before the new one replaces it.
        if (mp != null)
            mp.stop();

        mp = MediaPlayer.create(mContext, R.raw.whistle);
        // A null player means the sound resource could not be prepared; the user sees a toast,
        // Crashlytics gets a log, and soundOn stays as it was.
        if (mp == null) {
            Toast.makeText(mContext, "Ses oynatılamıyor!", Toast.LENGTH_SHORT).show();

            FirebaseCrashlytics.getInstance().log("Ses oynatılamıyor!");
            return;
        } else {
            AppController.getInstance().soundOn = true;

            hornBackRL.setBackground(mContext.getResources().getDrawable(R.drawable.earthquake_clicked));
            earthquakeTV.setTextColor(Color.WHITE);
            hornIconIV.setImageResource(R.mipmap.duduk);

            flashRl.setVisibility(View.VISIBLE);

            // Brings the flash button and torch in line with AppController.flashOn, which can
            // outlive this activity.
            if (AppController.getInstance().flashOn)
                setFlashOn();
            else
                setFlashOff();
            mp.start();
            // Restarts the sound each time it completes, for as long as soundOn stays true, which
            // makes it loop until setSoundOff.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (AppController.getInstance().soundOn)
                        mediaPlayer.start();
                }
            });

            AudioManager audiomanager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            int volume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxvolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Warns at or below half of the music stream's maximum volume, using integer division:
            // with a maximum of 15 the limit is 7, so 7 warns and 8 does not.
            if (volume <= maxvolume / 2) {

                Toast.makeText(mContext, "Lütfen sesi yükseltin!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Stops the whistle and the torch and hides the flash button.
     */
    private void setSoundOff() { //Sound

        logFirebase("deprem_butonu_kapat");

        // Cleared first, so the completion listener in setSoundOn no longer restarts playback.
        AppController.getInstance().soundOn = false;

        hornBackRL.setBackground(mContext.getResources().getDrawable(R.drawable.sky_blue_circle_background));
        hornIconIV.setImageResource(R.mipmap.duduk_blue);
        earthquakeTV.setTextColor(getResources().getColor(R.color.sky_blue_two));
        // Turns the torch off before the flash button is hidden, so no timer keeps blinking behind
        // a hidden button.
        setFlashOff();
        flashRl.setVisibility(View.GONE);
        if (mp != null)
            mp.stop();

    }

    /**
     * Starts the torch blinking with a timer; the torch is switched on or off on each tick.
     */
    private void setFlashOn() { //Flas
        logFirebase("flas_ac");
        // flashTickOn true makes the first tick switch the torch on.
        AppController.getInstance().flashOn = AppController.getInstance().flashTickOn = true;
        flashRl.setBackground(mContext.getResources().getDrawable(R.drawable.sandy_two_circle_background));
        flashIV.setImageResource(R.mipmap.flas_acik);
        flashTV.setText("Flaşı Kapat");
        // API 23 and up use CameraManager torch mode; older devices drive the legacy Camera
        // parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (camManager == null)
                camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // A total of 1,000,000,000 ms, about 11.6 days, so in practice the timer runs until it
            // is cancelled.
            countDownTimer = new CountDownTimer(1000000000, 500) {

                // Ticks alternate every 500 ms: with flashTickOn true the torch goes on and the
                // flag is cleared; on the next tick the flag is set and closeFlash turns it off,
                // giving one blink per second.
                public void onTick(long millisUntilFinished) {

                    if (AppController.getInstance().flashTickOn) {
                        if (AppController.getInstance().flashOn) {
                            try {
                                String cameraId = null;
                                // Uses the first camera ID in the list.
                                cameraId = camManager.getCameraIdList()[0];
                                camManager.setTorchMode(cameraId, true);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Flaş açılamıyor", Toast.LENGTH_SHORT).show();
                                setFlashOff();
                            }
                        }
                        AppController.getInstance().flashTickOn = false;
                    } else {
                        AppController.getInstance().flashTickOn = true;
                        closeFlash();
                    }
                }

                public void onFinish() {
                }

            }.start();

        } else {
            try {
                // The legacy camera is opened once and kept until setFlashOff or onDestroy
                // releases it.
                if (mCamera == null)
                    mCamera = Camera.open();
                countDownTimer = new CountDownTimer(1000000000, 500) {

                    public void onTick(long millisUntilFinished) {

                        if (AppController.getInstance().flashTickOn) {
                            if (AppController.getInstance().flashOn) {
                                // Torch mode with a running preview lights the legacy flash;
                                // closeFlash undoes both.
                                parameters = mCamera.getParameters();
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                mCamera.setParameters(parameters);
                                mCamera.startPreview();
                            }
                            AppController.getInstance().flashTickOn = false;
                        } else {
                            AppController.getInstance().flashTickOn = true;
                            closeFlash();
                        }
                    }

                    public void onFinish() {
                    }

                }.start();
            } catch (Exception ex) {
                Toast.makeText(mContext, "Flaş açılamıyor", Toast.LENGTH_SHORT).show();
                setFlashOff();
            }
        }
    }

    /**
     * Switches the torch off without touching the timer or flashOn; it is called on every off-tick
     * as well, so the Firebase event is logged once per blink too.
     */
    private void closeFlash() { // Flas

        logFirebase("flas_kapat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (camManager == null)
                camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            // Errors while switching the torch off are ignored.
            try {
                String cameraId;
                cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false);
            } catch (Exception e) {
            }
        } else {
            try {
                // On the legacy path nothing is done until setFlashOn has opened the camera.
                if (mCamera != null) {
                    parameters = mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                    mCamera.stopPreview();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Clears flashOn, turns the torch off, cancels the timer and releases the legacy camera, which
     * setFlashOn opens again. flashTickOn is left as it is because setFlashOn resets it to true.
     */
    private void setFlashOff() { //Flas
        AppController.getInstance().flashOn = false;
        flashRl.setBackground(mContext.getResources().getDrawable(R.drawable.silver_three_circle_background));
        flashIV.setImageResource(R.mipmap.flas_kapali);
        flashTV.setText("Flaşı Aç");
        closeFlash();
        // Only the most recent timer can be cancelled here, since the field holds just the last
        // one created.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (mCamera != null) {
            // Released so that the next setFlashOn opens the camera again and other apps can use
            // it meanwhile.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The legacy camera held for the blinking goes with this screen, so other apps can open it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The legacy camera and its timer are released together when the activity goes away.
        if (mCamera != null) {
            countDownTimer.cancel();
            mCamera.release();
            mCamera = null;
        }
    }
}

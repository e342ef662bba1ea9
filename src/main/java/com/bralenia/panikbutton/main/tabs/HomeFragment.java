/*
 * Runs the home screen of a panic-button app. One fragment switches the screen between normal,
 * alert, countdown, passive and no-internet states, raises and cancels alarms through Retrofit
 * callbacks, and toggles a looping whistle and a blinking camera torch. onCreateView binds the
 * views and listeners, starts three endless text fades and reads a first location. Each onResume
 * then picks a state from the logged-in user, the stored alarm event id and the server's countdown
 * info. A press runs callEmer, which calls the alarm service or sends a panic signal, and opens an
 * SMS composer when offline. Server replies chain into further lookups that may open popups, and
 * cancelAlarmed, state, the text indexes and the static countdown fields are shared between UI
 * clicks, timers and those callbacks.
 */
package com.bralenia.panikbutton.main.tabs;

import android.Manifest.permission;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.ebanx.swipebtn.OnStateChangeListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.BaseFragment;
import com.bralenia.panikbutton.common.CustomSwipeButton;
import com.bralenia.panikbutton.common.RipplePulseLayout;
import com.bralenia.panikbutton.dialogs.AddTimeDialogActivity;
import com.bralenia.panikbutton.dialogs.AlertExistDialogActivity;
import com.bralenia.panikbutton.dialogs.CountDownExistDialogActivity;
import com.bralenia.panikbutton.dialogs.CountDownPasswordPopUpDialogActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.dialogs.NotMemberDialogActivity;
import com.bralenia.panikbutton.dialogs.PermissionContactDialogActivity;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.main.tabs.home.FollowMeDialogActivity;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownDialogActivity;
import com.bralenia.panikbutton.main.tabs.home.countdown.CountDownNotification;
import com.bralenia.panikbutton.main.tabs.settings.PersonelInfoDialogActivity;
import com.bralenia.panikbutton.membership.FirstMembershipDialogActivity;
import com.bralenia.panikbutton.membership.FirstMembershipSellerDialogActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.AlarmEvent;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.CountdownInfo;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.UsersForFollow;
import com.bralenia.panikbutton.network.request.ActAlarmRequest;
import com.bralenia.panikbutton.network.request.AlarmCancelRequest;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequestCD;
import com.bralenia.panikbutton.network.request.SignalRequest;
import com.bralenia.panikbutton.network.request.TokenInfoRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.response.AlarmListResponse;
import com.bralenia.panikbutton.network.response.AlarmResponse;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.ContactListResponse;
import com.bralenia.panikbutton.network.response.CountDownInfoResponse;
import com.bralenia.panikbutton.network.response.FollowingResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.network.response.UserForFollowResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.DeepLink;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own LocationListener: requestLocationUpdates registers it for GPS updates,
 * and onLocationChanged unregisters it after the first update arrives. The state field drives the
 * panic button. It is -1 when a press may raise an alarm, 1 in the alert state and 0 when passive.
 * alertRL only reacts at -1, and the two "exist" popups are skipped at 1. Most fields are view
 * references bound in onCreateView and setHornUI, and every state setter depends on those bindings
 * being done.
 */
public class HomeFragment extends BaseFragment implements LocationListener {
    /**
     * Static, so the value outlives any one fragment instance. It is set true when the user opens
     * the countdown or add-time screen, and cleared at the start of cancelCountDown. Together with
     * isCountDownExist it decides in countDownTimeControl whether showDialog runs before the
     * countdown query.
     */
    public static boolean isCountDownStart = false;
    /**
     * True while a server-side countdown is running, as set by controlCountDownSuccess. The
     * timer's onTick and onFinish do nothing once it is false, and that is how
     * cancelCountDownSuccess keeps a cancelled countdown from raising the alert.
     */
    public static boolean isCountDownExist = false;
    /**
     * Request code given to ActivityCompat.requestPermissions in requestPermissionsForLoc.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Coordinates of the last chosen fix, written by getUserLocation and onLocationChanged.
     * getAddress geocodes these fields, not mLocation, so they must be set before it runs. As
     * plain double fields they stay 0.0 until the first fix.
     */
    double latitude;
    double longitude;
    private Camera mCamera;
    /**
     * Whistle player. setSoundOn releases any previous instance before creating a new one, so at
     * most one player is held. setSoundOff only stops it.
     */
    private MediaPlayer mp;
    /**
     * Legacy camera parameters, fetched again on each blink tick before the flash mode is changed
     * and written back.
     */
    private Camera.Parameters parameters;
    private RipplePulseLayout mRipplePulseLayout, mRipplePulseLayout2;
    private ConstraintLayout mainBackCL;
    private RelativeLayout countDownRL, normalStateRL, alarmStateRL, countDownBtn, noConnectionRL, sendSmsRL, passiveLL, rejectLocationRequestRL, acceptLocationRequestRL, animRL, hornBackRL, followmeBackRL, flashRl, alarmHornBackRL, alarmFlashRL, howtoplayRL, alertRL;
    private ImageView hornIconIV, flashIV, followmeIconIV, alarmHornIconIV, alarmFlashIV, imgPanikButonu;
    private ImageButton btnCloseLocationRequest;
    private RipplePulseLayout mRipplePulseLayoutRed, mRipplePulseLayoutRed2, mRipplePulseLayoutWhite, mRipplePulseLayoutWhite2;
    private CameraManager camManager;
    private LinearLayout emergencyLL, locationPermissionDeniedLL, alarmStateLL, alarmHornLL, alarmFlashLL, alertExistLL;
    private TextView animTV, animTV2, countDownClock, bottomTV, clickInfoTV, stateTV, animTV3, userTV, flashTV, alarmFlashTV, followmeTV, earthquakeTV;
    private RelativeLayout countDownAdd;
    /**
     * Delays showing alarmStateRL for alertHornCountDown seconds after setAlert. setNormal,
     * setCountDown and setNormalWithoutInternet cancel it, so a pending finish does not reveal the
     * alarm controls after leaving the alert state.
     */
    private CountDownTimer alertHornCountTimer;
    private CountDownTimer flashTimer;
    private boolean isCountDownCancel;
    private boolean mTimerRunning;
    private long mEndTime;
    /**
     * Countdown ticker built by startTimer from remainingTimeInMillis, ticking once a second.
     * onStop cancels it, and cancelCountDownSuccess cancels it, runs its finish by hand and drops
     * it.
     */
    private CountDownTimer mCountDownTimer;
    private View mView;
    private int text2Index = 0;
    /**
     * Guard so startTimer does not restart a running countdown on every pass through
     * setPanicButtonUI. controlCountDownSuccess clears it before calling startTimer, so each
     * server reply restarts the timer with the fresh remaining time. onStop cancels the timer but
     * leaves this flag set, so after a resume the restart comes through that reply.
     */
    private boolean isCountDownTimerStarted = false;
    /**
     * Guards textIndex, text2Index, noticeIndex and animRL visibility between the state setters and the
     * animation callbacks.
     */
    private final Object lock = new Object();
    /**
     * Messages rotated one per animation repeat by animTV (through textIndex) and animTV2 (through
     * text2Index). Both indexes are reduced modulo texts.length, so the array can grow or shrink
     * without other changes.
     */
    private String[] texts = {"Bralenia Merkezinde Alarm Oluşsun", "Önce Siz Aranın, Ulaşılamazsanız Yakınlarınıza Haber Verilsin", "Şüphe Halinde Konumunuz ile Birlikte Kolluk Kuvvetlerine Acil Durum Bilgisi Verilsin", "Acil durumda Panik Butonuna dokunun."};
    private String[] panicTexts = {"Bralenia'e Haber Veriliyor!"};
    /**
     * Last HH:mm:ss string written to countDownClock. Both updateCountDownText overloads compare
     * against it, so the TextView is only set when the shown second changes. It starts empty, so
     * the first call always writes.
     */
    private String timeLeftFormatted = "";
    private LinearLayout flashLL;
    private AlertDialog ad;
    private CustomSwipeButton enableButton, swipeCD_btn;
    /**
     * Raw strings from the server's countdown info, stored by countDownTotalTimeCalculate. The
     * start is parsed as dd.MM.yyyy HH:mm:ss and the duration as HH:mm:ss.
     */
    private String countDownStartTime, countDownTime;
    /**
     * Set true by sendSMSOrSignal once mLocation and a non-empty address are both known, and no
     * line here sets it back to false. doPanicButtonCallService chooses how to fill the geocode
     * from it.
     */
    private boolean hasLocation;
    private String shortUrl;

    /**
     * textIndex >= 0 indexes texts for animTV and -1 blanks it. noticeIndex >= 0 shows the fixed notice on
     * animTV3 and -1 blanks it.
     */
    private int textIndex = 0;
    private int noticeIndex = -1;

    /**
     * Each popup's last instance is kept so the next show can dismiss it before making a new one.
     * isFollowingExistSuccess also uses the alert popup's instance to dismiss it when nothing is
     * active.
     */
    private AlertExistDialogActivity alertExistDialogActivity;
    private NotMemberDialogActivity notMemberDialogActivity;
    private CountDownExistDialogActivity countDownExistDialogActivity;
    private PermissionContactDialogActivity permissionContactDialogActivity;
    /**
     * Written only by the state setters: -1 by setNormal, setCountDown and
     * setNormalWithoutInternet, 1 by setAlert, 0 by setPassive. A countdown therefore still leaves
     * the panic button pressable.
     */
    private int state = -1;


    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Most accurate last-known fix over the enabled providers, from getLastKnownLocation.
     * getUserLocation falls back to it when neither GPS nor network gives a fix, and getLocAgain
     * keeps refreshing it for a short while after the view is created.
     */
    Location myLocation;
    public String userAddress;
    /**
     * Static milliseconds left on the countdown. Zero means no countdown. callEmer and cancelAlarm
     * compare it with 0L to decide whether a countdown must be cancelled on the server too, and
     * cancelCountDownSuccess resets it to 0.
     */
    public static long remainingTimeInMillis = 0;
    private String mParam1;
    private String mParam2;
    /**
     * Fix used for alarm requests and for the SMS link. It is null when no provider had a
     * last-known fix and myLocation was also null.
     */
    public Location mLocation;
    private LocationManager mLocationManager;

    private int tryCountAlert = 5;
    /**
     * Checked before and after the alarm and signal requests. When set, a request not yet sent is
     * skipped and an alarm already created is cancelled on the server, and the flag is cleared.
     * callEmer also clears it.
     */
    private Boolean cancelAlarmed = false;


    public HomeFragment() {
    }


    /**
     * Stores both strings in the arguments Bundle instead of constructor fields, because the
     * framework recreates fragments through the empty constructor and only keeps the arguments.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores login state before any view code runs. onCreateView and onResume read
     * LoginUser.getInstance().user, so the token and the profile are reloaded from local storage
     * here when they are missing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The two login kinds use separate stores. When isExOrStd is true, a present token is
        // stored with storeLoginToken and a missing one triggers getLoginToken. Otherwise a
        // missing token is read back with getOimLoginToken and assigned.
        if (LoginUser.getInstance().isExOrStd) {
            if (LoginUser.getInstance().token != null && LoginUser.getInstance().token.length() > 0 ) {
                BraleniaHelper.storeLoginToken(mContext);
            } else {
                BraleniaHelper.getLoginToken(mContext);
            }
            System.out.println(LoginUser.getInstance());

            // Reloads the saved profile when the singleton has no user or a non-positive id, then
            // copies the id from it. Later code dereferences user.getUserInfo() without checks, so
            // this has to happen first.
            if (LoginUser.getInstance().user == null || LoginUser.getInstance().userID <= 0) {
                LoginUser.getInstance().user = BraleniaHelper.retrieveUserInfo(mContext);
                LoginUser.getInstance().userID = LoginUser.getInstance().user.getUserInfo().UserID;
            }
        } else {
            if ((LoginUser.getInstance().token == null || LoginUser.getInstance().token.length() <= 0)) {
                LoginUser.getInstance().token = BraleniaHelper.getOimLoginToken(mContext);
            }

            if (LoginUser.getInstance().user == null || LoginUser.getInstance().userID <= 0) {
                LoginUser.getInstance().user = BraleniaHelper.retrieveOimUserInfo(mContext);
                LoginUser.getInstance().userID = LoginUser.getInstance().user.getUserInfo().UserID;
            }
        }

        BraleniaHelper.wakeWidget(mContext);
    }


    /**
     * Binds the views, wires every listener, starts the ripple and text animations and reads an
     * initial location. The screen state is not chosen here but in onResume, so until then the
     * layout's defaults show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home, container, false);


        mRipplePulseLayout = mView.findViewById(R.id.layout_ripplepulse);
        alertRL = mView.findViewById(R.id.alertRL);
        mRipplePulseLayout2 = mView.findViewById(R.id.layout_ripplepulse2);
        mRipplePulseLayoutRed = mView.findViewById(R.id.layout_ripplepulseRed);
        mRipplePulseLayoutWhite = mView.findViewById(R.id.layout_ripplewhite);
        mRipplePulseLayoutWhite2 = mView.findViewById(R.id.layout_ripplepulsewhite2);
        stateTV = mView.findViewById(R.id.stateTV);
        mRipplePulseLayoutRed2 = mView.findViewById(R.id.layout_ripplepulseRed2);
        mainBackCL = mView.findViewById(R.id.mainBackCL);

        // The two base ripples start at once. The state setters later swap them for the red pair
        // in alert or the white pair in countdown, and stop all of them when passive.
        mRipplePulseLayout.startRippleAnimation();
        mRipplePulseLayout2.startRippleAnimation();
        animTV = (TextView) mView.findViewById(R.id.animTV);
        animTV2 = (TextView) mView.findViewById(R.id.animTV2);
        animTV3 = (TextView) mView.findViewById(R.id.animTV3);
        countDownBtn = (RelativeLayout) mView.findViewById(R.id.countDownBtn);
        countDownClock = (TextView) mView.findViewById(R.id.countDownClock);
        countDownAdd = (RelativeLayout) mView.findViewById(R.id.countDownAdd);
        earthquakeTV = (TextView) mView.findViewById(R.id.earthquakeTV);
        animRL = (RelativeLayout) mView.findViewById(R.id.animRL);
        userTV = (TextView) mView.findViewById(R.id.userTV);
        passiveLL = (RelativeLayout) mView.findViewById(R.id.passiveLL);
        bottomTV = (TextView) mView.findViewById(R.id.bottomTV);
        howtoplayRL = (RelativeLayout) mView.findViewById(R.id.howtoplayRL);
        countDownRL = (RelativeLayout) mView.findViewById(R.id.countDownBtn);
        imgPanikButonu = (ImageView) mView.findViewById(R.id.imgPanikButonu);
        locationPermissionDeniedLL = (LinearLayout) mView.findViewById(R.id.locationPermissionDeniedLL);
        acceptLocationRequestRL = (RelativeLayout) mView.findViewById(R.id.acceptLocationRequestRL);
        noConnectionRL = (RelativeLayout) mView.findViewById(R.id.noConnectionRL);
        sendSmsRL = (RelativeLayout) mView.findViewById(R.id.sendSmsRL);
        swipeCD_btn = mView.findViewById(R.id.swipeCD_btn);

        // The clock and the add-time button stay hidden until countDownDesigner(true) shows them
        // for a running countdown.
        countDownClock.setVisibility(View.INVISIBLE);
        countDownAdd.setVisibility(View.GONE);

        // Opens the general system settings screen so the user can change location access. It does
        // not run a runtime permission prompt.
        acceptLocationRequestRL.setOnClickListener(v -> {
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
        });
        rejectLocationRequestRL = (RelativeLayout) mView.findViewById(R.id.rejectLocationRequestRL);
        rejectLocationRequestRL.setOnClickListener(v -> {
            locationPermissionDeniedLL.setVisibility(View.GONE);
        });
        btnCloseLocationRequest = (ImageButton) mView.findViewById(R.id.btnCloseLocationRequest);
        btnCloseLocationRequest.setOnClickListener(v -> {
            locationPermissionDeniedLL.setVisibility(View.GONE);
        });

        alertExistLL = (LinearLayout) mView.findViewById(R.id.alertExistLL);
        // Re-opens the alerts popup with the lists that isPanicExist and isFollowingExistSuccess
        // last stored in AppController, without a new server call.
        alertExistLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
            }
        });

        countDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the countdown screen opens. On return, countDownTimeControl then sees
                // (true, false) and calls showDialog while the new countdown is fetched. The event
                // token sent to analytics is used as given.
                isCountDownStart = true;
                Intent countDownPage = new Intent(mContext, CountDownDialogActivity.class);
                BaseActivity.sendAdjustEvent("j60drx", "", "", 0.0);
                startActivity(countDownPage);
            }
        });

        countDownAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCountDownStart = true;
                Intent addTimePage = new Intent(mContext, AddTimeDialogActivity.class);
                startActivity(addTimePage);
            }
        });

        // The badge is shown at view creation when any alarm event or followed user was stored
        // earlier. The network lookups started later in the chain update it.
        if ((AppController.getInstance().alarmEvents != null && AppController.getInstance().alarmEvents.size() > 0) || (AppController.getInstance().followUsers != null && AppController.getInstance().followUsers.size() > 0)) {
            alertExistLL.setVisibility(View.VISIBLE);
        } else {
            alertExistLL.setVisibility(View.GONE);
        }
        // The three text animations run for the view's lifetime. What they show is switched
        // through textIndex, text2Index and noticeIndex.
        startAnim();
        startAnim2();
        startAnim3();


        enableButton = mView.findViewById(R.id.swipe_btn);
        // Any state change of the cancel swipe hides it and cancels the alarm, whatever the active
        // flag. cancelAlarm's failure paths make the swipe visible again so the user can retry.
        enableButton.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                enableButton.setVisibility(View.GONE);
                cancelAlarm();
            }
        });

        // Sistemden geri sayım için
        swipeCD_btn.setOnStateChangeListener(new OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                // Only a swipe to active does anything. With a stored countdown key, the password
                // popup opens and cancellation is left to it. Without one, the countdown is
                // cancelled now and contacts are notified, through cancelCountDown(false, true).
                if (active) {

                    String countDownKey = BraleniaHelper.getCountDownKey(mContext);
                    if (countDownKey != null && countDownKey != "") {
                        // Any fragment tagged "dialog" is removed in the same transaction that
                        // adds the popup. Adding to the back stack lets back close the popup.
                        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                        Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        // Create and show the dialog.
                        CountDownPasswordPopUpDialogActivity countDownPasswordPopUpDialogActivity = new CountDownPasswordPopUpDialogActivity();
                        countDownPasswordPopUpDialogActivity.show(ft, "dialog");
                        return;
                    } else {
                        cancelCountDown(false, true);

                    }

                }
            }
        });

        alertRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Presses only count in state -1. In alert (1) or passive (0) a tap does nothing,
                // so a second press cannot raise another alarm while one stands.
                if (state == -1) {
                    callEmer();
                    Adjust.trackEvent(new AdjustEvent("lvkqse"));
                    Insider.Instance.tagEvent("panik_butonu").build();
                }
            }
        });


        if (LoginUser.getInstance().user != null) {
            userTV.setText("Hoş geldiniz\n" + LoginUser.getInstance().user.getUserInfo().Name);
        }

        // Location is gathered three ways. getUserLocation takes the provider fixes and the
        // address. getLastKnownLocation picks the most accurate enabled provider. getLocAgain
        // re-polls every 2 s for a while when nothing was found.
        getUserLocation();
        myLocation = getLastKnownLocation();
        getLocAgain(0);

        // setHornUI binds the horn, flash, follow-me and emergency views. It must run before the
        // follow-me check below and before any state setter, since all of them use those fields.
        setHornUI();
        // For non-isExOrStd users with a present but empty phone number, this opens the personal
        // info dialog.
        checkOimUserPhoneNumber();

        Insider.Instance.tagEvent("homepage_view").build();

        // Follow-me is hidden for users with no profile, users flagged isSms and non-family
        // accounts. setSoundOn, setSoundOff and setNormal repeat this test because they also
        // change this view's visibility.
        if (LoginUser.getInstance().user == null || LoginUser.getInstance().user.isSms() || !LoginUser.getInstance().isFamily) {
            followmeBackRL.setVisibility(View.GONE);
        }

        return mView;
    }

    /**
     * Reached from countDownExistMyContacts for family users. It first starts isPanicExist, the
     * next step of the lookup chain. It then sets followMeOn when any listed user has IsFollow and
     * repaints the follow-me button to match. A null Result or a non-success status leaves
     * followMeOn false, so the button shows as stopped.
     */
    private void getFollowUserExistSuccess(UserForFollowResponse result) {
        if (AppController.getInstance().isDebugMode)
            System.out.println("getUsersForFollowingByJwt back");
        isPanicExist();
        dismissDialog();
        boolean isFollow = false;
        if (result.Result != null && result.Result.Response.Status.equals("SUCCESS")) {

            for (UsersForFollow item :
                    result.Result.Data) {
                if (item.IsFollow) {
                    isFollow = true;
                    break;
                }
            }
        }
        AppController.getInstance().followMeOn = isFollow;

        if (AppController.getInstance().followMeOn) {
            startFollowing(AppController.getInstance().followMeOn);
        } else {
            stopFollowing(AppController.getInstance().followMeOn);
        }
    }

    /**
     * Uses the JWT endpoint for isExOrStd users and the plain one otherwise, and both successes go
     * to getFollowUserExistSuccess. On failure, the JWT branch still continues the chain with
     * isPanicExist, and the plain branch does nothing.
     */
    private void getFollowUserExist() {


        UserRequest req = new UserRequest();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode) System.out.println("getUsersForFollowingByJwt start");
        if(LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.getUsersForFollowingByJwt(req, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse result, Response response) {
                    getFollowUserExistSuccess(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    isPanicExist();

                }
            });
        } else {
            AppController.getInstance().service.getUsersForFollowing(req, new Callback<UserForFollowResponse>() {
                @Override
                public void success(UserForFollowResponse result, Response response) {
                    getFollowUserExistSuccess(result);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1340 with its first permission granted, location is read again and
        // callEmer raises the alarm straight away. Any other code or result is ignored.
        if (requestCode == 1340 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getUserLocation();
            myLocation = getLastKnownLocation();
            callEmer();
        }
    }

    /**
     * Plays the whistle in a loop. An existing player is released first so only one plays. If the
     * sound cannot be created, the method returns before any flag or UI change.
     */
    private void setSoundOn() {
        logFirebase("deprem_butonu");
        if (mp != null) {
            mp.release();
        }
        mp = MediaPlayer.create(mContext, R.raw.whistle);
        if (mp == null) {
            Toast.makeText(mContext, "Ses oynatılamıyor!", Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log("Ses oynatılamıyor!");
            return;
        }


        // Without the follow-me button, the horn button gets a fixed width of 500 pixels and
        // wrap-content height. The follow-me button is hidden either way while the whistle plays.
        if (LoginUser.getInstance().user == null || LoginUser.getInstance().user.isSms() || !LoginUser.getInstance().isFamily)
        {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT);
            hornBackRL.setLayoutParams(param);
        }
        followmeBackRL.setVisibility(View.GONE);

        AppController.getInstance().soundOn = true;
        hornBackRL.setBackground(mView.getResources().getDrawable(R.drawable.earthquake_clicked));
        alarmHornBackRL.setBackground(mView.getResources().getDrawable(R.drawable.deprem_basili_red));

        earthquakeTV.setTextColor(Color.WHITE);

        hornIconIV.setImageResource(R.mipmap.duduk);
        clickInfoTV.setText(" ");
        alarmHornIconIV.setImageResource(R.mipmap.duduk);
        flashRl.setVisibility(View.VISIBLE);
        alarmFlashLL.setVisibility(View.VISIBLE);

        // Re-applies the saved flash choice, which also paints flashRl and alarmFlashLL correctly.
        // setFlashOn cancels and rebuilds the blink timer, so calling this again does not start a
        // second timer.
        if (AppController.getInstance().flashOn) {
            setFlashOn();
        } else {
            setFlashOff();
        }
        mp.start();
        // Restarts the player on each completion while soundOn holds. setSoundOff clears the flag
        // before it stops the player, so no restart follows.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (AppController.getInstance().soundOn) {
                    mp.start();
                }
            }
        });
        // Warns when the music stream is at or below half its maximum, with integer division. For
        // example a maximum of 15 gives 15 / 2 = 7, so a volume of 7 warns and 8 does not. The
        // volume is only read, never changed.
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (originalVolume <= maxVolume / 2) {
            Toast.makeText(mContext, "Lütfen sesi yükseltin!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Stores the flag passed in and paints the follow-me button as inactive; startFollowing is the
     * active counterpart. Neither calls the server, so AppController.followMeOn can differ from
     * the server until the next lookup.
     */
    private void stopFollowing(Boolean isFollow) {
        AppController.getInstance().followMeOn = isFollow;

        followmeBackRL.setBackground(mView.getResources().getDrawable(R.drawable.barney_rounded_circle_background));
        followmeIconIV.setImageResource(R.mipmap.konum_pasif);
        followmeTV.setText("Konumu Paylaş");
        followmeTV.setTextColor(mContext.getResources().getColor(R.color.pinkish_purple));
    }

    private void startFollowing(Boolean isFollow) {
        AppController.getInstance().followMeOn = isFollow;

        followmeBackRL.setBackground(mView.getResources().getDrawable(R.drawable.barney_circle_background));
        followmeIconIV.setImageResource(R.mipmap.konum_aktif);
        followmeTV.setText("Paylaşımı Durdur");
        followmeTV.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Clears soundOn and restores the idle horn look. It switches the flash off and hides both
     * flash controls, since only setSoundOn shows them. The player is stopped but not released;
     * setSoundOn releases it before making a new one.
     */
    private void setSoundOff() {
        logFirebase("deprem_butonu_kapat");
        AppController.getInstance().soundOn = false;

        hornBackRL.setBackground(mContext.getResources().getDrawable(R.drawable.sky_blue_circle_background));
        alarmHornBackRL.setBackground(mView.getResources().getDrawable(R.drawable.white_circle_background));

        hornIconIV.setImageResource(R.mipmap.duduk_blue);

        followmeBackRL.setVisibility(View.VISIBLE);
        alarmHornBackRL.setBackground(mView.getResources().getDrawable(R.drawable.white_circle_background));
        earthquakeTV.setTextColor(mContext.getResources().getColor(R.color.sky_blue_two));
        clickInfoTV.setText(" ");
        alarmHornIconIV.setImageResource(R.mipmap.duduk_pasif);

        setFlashOff();
        if (emergencyLL.getVisibility() == View.GONE) {
            flashRl.setVisibility(View.GONE);
        } else {
            flashRl.setVisibility(View.GONE);
        }
        alarmFlashLL.setVisibility(View.GONE);

        if (mp != null) {
            mp.stop();
        }

        // Hides follow-me again, because it was made visible above, for users who do not get it.
        if (LoginUser.getInstance().user == null || LoginUser.getInstance().user.isSms() || !LoginUser.getInstance().isFamily) {
            followmeBackRL.setVisibility(View.GONE);
            if (emergencyLL.getVisibility() == View.GONE) {
                flashRl.setVisibility(View.GONE);
            } else {
                flashRl.setVisibility(View.GONE);
            }
            alarmFlashLL.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the torch blink rather than stay lit. A CountDownTimer of 1,000,000,000 ms (about 11.6
     * days) ticks every 500 ms, and each tick flips flashTickOn, so the torch goes on one tick and
     * off the next: one blink per second. Any earlier timer is cancelled first so only one runs.
     * The torch is only lit while flashOn is true.
     */
    private void setFlashOn() {
        logFirebase("flas_ac");
        if (flashTimer != null) flashTimer.cancel();
        AppController.getInstance().flashTickOn = AppController.getInstance().flashOn = true;

        flashRl.setBackground(mView.getResources().getDrawable(R.drawable.sandy_two_circle_background));
        alarmFlashRL.setBackground(mView.getResources().getDrawable(R.drawable.sandy_two_circle_background));
        alarmFlashIV.setImageResource(R.mipmap.flas_acik);
        flashIV.setImageResource(R.mipmap.flas_acik);
        flashTV.setText("Flaşı Kapat");
        alarmFlashTV.setText("Flaşı Kapat");
        // From API 23 the CameraManager torch mode is used. Older versions open the legacy Camera,
        // set torch mode and start a preview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (camManager == null) {
                camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            }

            flashTimer = new CountDownTimer(1000000000, 500) {

                public void onTick(long millisUntilFinished) {
                    if (AppController.getInstance().flashTickOn) {
                        if (AppController.getInstance().flashOn) {
                            try {
                                // Uses the first camera id in the list. Any failure, including an
                                // empty list, shows a Toast and calls setFlashOff, which cancels
                                // this timer.
                                String cameraId = camManager.getCameraIdList()[0];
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
                if (mCamera == null) {
                    // The legacy camera is opened once and reused by every tick until setFlashOff
                    // or onDestroy releases it.
                    mCamera = Camera.open();
                }
                flashTimer = new CountDownTimer(1000000000, 500) {

                    public void onTick(long millisUntilFinished) {
                        if (AppController.getInstance().flashTickOn) {
                            if (AppController.getInstance().flashOn) {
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
            } catch (Exception e) {
                // If opening the camera or starting the timer throws, the controls go back to the
                // off look and any partly opened camera is released by setFlashOff.
                Toast.makeText(mContext, "Flaş açılamıyor", Toast.LENGTH_SHORT).show();
                setFlashOff();
            }

        }
    }

    /**
     * Switches the torch off and swallows any error, since it runs on every off tick of the blink
     * and from setFlashOff even when the torch was not on. It logs the flas_kapat event each time
     * it runs, including each blink-off tick.
     */
    private void closeFlash() {
        logFirebase("flas_kapat");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            try {
                if (camManager == null) {
                    camManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                }
                String cameraId;

                cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false);

            } catch (Exception e) {
            }
        else {
            try {
                if (mCamera != null) {
                    parameters = mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                    mCamera.stopPreview();
                }
            } catch (Exception e) {
            }
        }

    }


    /**
     * flashTimer is the flash blink timer, not the countdown feature's timer
     * (mCountDownTimer). Cancelling it here stops the blinking after the torch is switched off; the
     * legacy camera is released, and setFlashOn opens it again.
     */
    private void setFlashOff() {
        AppController.getInstance().flashOn = false;

        flashRl.setBackground(mView.getResources().getDrawable(R.drawable.silver_three_circle_background));
        alarmFlashRL.setBackground(mView.getResources().getDrawable(R.drawable.silver_three_circle_background));
        alarmFlashIV.setImageResource(R.mipmap.flas_kapali);
        flashIV.setImageResource(R.mipmap.flas_kapali);
        flashTV.setText("Flaşı Aç");
        alarmFlashTV.setText("Flaşı Aç");
        closeFlash();
        if (flashTimer != null) flashTimer.cancel();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Binds the horn, flash, follow-me and emergency views and sets their clicks. The normal-state
     * and alarm-state horn controls share one toggle on AppController.soundOn, and both flash
     * controls share one on flashOn. The follow-me button is painted from the stored followMeOn
     * before any server reply arrives.
     */
    private void setHornUI() {
        normalStateRL = (RelativeLayout) mView.findViewById(R.id.normalStateRL);
        hornBackRL = (RelativeLayout) mView.findViewById(R.id.hornBackRL);
        alarmStateRL = (RelativeLayout) mView.findViewById(R.id.alarmStateRL);

        alarmHornBackRL = (RelativeLayout) mView.findViewById(R.id.alarmHornBackRL);
        alarmFlashRL = (RelativeLayout) mView.findViewById(R.id.alarmFlashRL);


        followmeIconIV = (ImageView) mView.findViewById(R.id.followmeIconIV);
        followmeBackRL = (RelativeLayout) mView.findViewById(R.id.followmeBackRL);
        followmeTV = (TextView) mView.findViewById(R.id.followmeTV);

        flashRl = (RelativeLayout) mView.findViewById(R.id.flashRL);
        emergencyLL = (LinearLayout) mView.findViewById(R.id.emergencyLL);
        clickInfoTV = (TextView) mView.findViewById(R.id.clickInfoTV);
        alarmStateLL = (LinearLayout) mView.findViewById(R.id.alarmStateLL);
        alarmHornLL = (LinearLayout) mView.findViewById(R.id.alarmHornLL);
        alarmFlashLL = (LinearLayout) mView.findViewById(R.id.alarmFlashLL);

        hornIconIV = (ImageView) mView.findViewById(R.id.hornIconIV);
        flashIV = (ImageView) mView.findViewById(R.id.flashIV);

        alarmHornIconIV = (ImageView) mView.findViewById(R.id.alarmHornIconIV);
        alarmFlashIV = (ImageView) mView.findViewById(R.id.alarmFlashIV);

        flashTV = (TextView) mView.findViewById(R.id.flashTV);
        alarmFlashTV = (TextView) mView.findViewById(R.id.alarmFlashTV);

        hornBackRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().soundOn) {
                    setSoundOff();
                } else {
                    setSoundOn();
                }
            }
        });

        if (AppController.getInstance().followMeOn) {
            startFollowing(AppController.getInstance().followMeOn);
        } else {
            stopFollowing(AppController.getInstance().followMeOn);
        }
        followmeBackRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFollowMe();
            }
        });
        alarmHornLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().soundOn) {
                    setSoundOff();
                } else {
                    setSoundOn();
                }
            }
        });
        flashRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().flashOn) {
                    setFlashOff();
                } else {
                    setFlashOn();
                }
            }
        });
        alarmFlashLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().flashOn) {
                    setFlashOff();
                } else {
                    setFlashOn();
                }
            }
        });

        // Opens the dialer prefilled with tel:112. ACTION_DIAL needs no call permission and leaves
        // placing the call to the user.
        emergencyLL.setOnClickListener(view -> {
            logFirebase("acil_yardim");
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"));
            startActivity(intent);
        });
    }


    /**
     * Ready state -1. Cancels the pending alert-horn reveal, lets animTV cycle the texts, blanks
     * animTV3. cancelAlarmed is kept for a late alarm reply to check; callEmer clears it.
     */
    private void setNormal() {
        alertRL.setBackgroundResource(R.drawable.mango_circle_background);
        if (alertHornCountTimer != null) alertHornCountTimer.cancel();
        normalStateRL.setVisibility(View.VISIBLE);
        alarmStateLL.setVisibility(View.GONE);
        howtoplayRL.setVisibility(View.GONE);
        alarmStateRL.setVisibility(View.INVISIBLE);
        emergencyLL.setVisibility(View.GONE);
        flashRl.setVisibility(View.GONE);
        if (LoginUser.getInstance().user == null || LoginUser.getInstance().user.isSms() || !LoginUser.getInstance().isFamily) {
            followmeBackRL.setVisibility(View.GONE);
        }
        // Re-applies the current sound choice to redraw the horn and flash controls for this
        // state. flashRl was hidden just above, and setSoundOn shows it again when the whistle is
        // on.
        if (AppController.getInstance().soundOn) {
            setSoundOn();
        } else {
            setSoundOff();
        }

        mainBackCL.setBackgroundResource(R.color.white);
        mRipplePulseLayout.startRippleAnimation();
        mRipplePulseLayout2.startRippleAnimation();
        mRipplePulseLayoutRed.stopRippleAnimation();
        mRipplePulseLayoutRed2.stopRippleAnimation();
        passiveLL.setVisibility(View.GONE);
        synchronized (lock) {
            textIndex = 0;
            noticeIndex = -1;
            animRL.setVisibility(View.GONE);

        }
        enableButton.setVisibility(View.GONE);
        userTV.setTextColor(mView.getResources().getColor(R.color.slate));
        bottomTV.setVisibility(View.VISIBLE);
        bottomTV.setText(mView.getResources().getString(R.string.panic_button_desc));
        stateTV.setText("Alarm Ver");

        countDownClock.setVisibility(View.GONE);
        countDownAdd.setVisibility(View.GONE);
        stateTV.setVisibility(View.VISIBLE);
        animTV.setVisibility(View.VISIBLE);
        animTV2.setVisibility(View.VISIBLE);
        animTV3.setVisibility(View.VISIBLE);


        noConnectionRL.setVisibility(View.GONE);
        sendSmsRL.setVisibility(View.GONE);
        bottomTV.setTextColor(mView.getResources().getColor(R.color.light_navy));
        state = -1;
        imgPanikButonu.setImageResource(R.mipmap.group_5_copy);

        // Shows the location banner when neither coarse nor fine location is granted.
        checkLocationPermission();
    }


    /**
     * Enters alert state 1. It sets the red ripples, the cherry background and the cancel swipe,
     * and hides the countdown swipe. alarmStateRL appears only when alertHornCountTimer finishes
     * after alertHornCountDown seconds; for example 5 gives a 5000 ms timer that does nothing on
     * its ticks.
     */
    private void setAlert() {

        normalStateRL.setVisibility(View.GONE);
        if (alertHornCountTimer != null) alertHornCountTimer.cancel();
        alertHornCountTimer = new CountDownTimer(AppController.getInstance().alertHornCountDown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                alarmStateRL.setVisibility(View.VISIBLE);
            }
        }.start();

        alarmStateLL.setVisibility(View.VISIBLE);


        emergencyLL.setVisibility(View.GONE);
        flashRl.setVisibility(View.GONE);

        if (AppController.getInstance().soundOn) {
            setSoundOn();
        } else {
            setSoundOff();
        }
        howtoplayRL.setVisibility(View.GONE);


        mRipplePulseLayout.stopRippleAnimation();
        mRipplePulseLayout2.stopRippleAnimation();
        mRipplePulseLayoutRed.startRippleAnimation();
        mRipplePulseLayoutRed2.startRippleAnimation();
        mainBackCL.setBackgroundResource(R.color.cherry);
        alertRL.setBackgroundResource(R.drawable.neon_red_circle_background);
        enableButton.setVisibility(View.VISIBLE);
        synchronized (lock) {
            // textIndex = -1 blanks the rotating text; noticeIndex = 0 starts the fixed notice on animTV3.
            textIndex = -1;
            noticeIndex = 0;
            animRL.setVisibility(View.GONE);
        }
        countDownClock.setVisibility(View.GONE);
        countDownAdd.setVisibility(View.GONE);
        swipeCD_btn.setVisibility(View.GONE);
        animTV.setVisibility(View.VISIBLE);
        animTV2.setVisibility(View.VISIBLE);
        animTV3.setVisibility(View.VISIBLE);
        bottomTV.setVisibility(View.GONE);
        passiveLL.setVisibility(View.GONE);
        stateTV.setText("Alarm Verildi");
        stateTV.setVisibility(View.VISIBLE);

        noConnectionRL.setVisibility(View.GONE);
        sendSmsRL.setVisibility(View.GONE);
        userTV.setTextColor(mView.getResources().getColor(R.color.white));

        imgPanikButonu.setImageResource(R.mipmap.group_5_copy);
        state = 1;
        locationPermissionDeniedLL.setVisibility(View.GONE);

        swipeCD_btn.setVisibility(View.GONE);
    }

    /**
     * Countdown state: a navy background with the white ripples, the rotating texts hidden and the
     * countdown swipe shown. state stays -1, so the panic button can still be pressed, and
     * callEmer then cancels the countdown after raising the alarm.
     */
    private void setCountDown() {
        normalStateRL.setVisibility(View.GONE);
        if (alertHornCountTimer != null) alertHornCountTimer.cancel();
        alarmStateLL.setVisibility(View.VISIBLE);


        emergencyLL.setVisibility(View.GONE);
        flashRl.setVisibility(View.GONE);
        howtoplayRL.setVisibility(View.GONE);
        animRL.setVisibility(View.GONE);
        animTV.setVisibility(View.GONE);
        animTV2.setVisibility(View.GONE);
        animTV3.setVisibility(View.GONE);
        mRipplePulseLayout.stopRippleAnimation();
        mRipplePulseLayout2.stopRippleAnimation();
        mRipplePulseLayoutWhite.startRippleAnimation();
        mRipplePulseLayoutWhite2.startRippleAnimation();
        mainBackCL.setBackgroundResource(R.color.light_navy);
        enableButton.setVisibility(View.GONE);
        swipeCD_btn.setVisibility(View.VISIBLE);

        synchronized (lock) {
            textIndex = -1;
            noticeIndex = 0;
            animRL.setVisibility(View.GONE);
        }
        bottomTV.setVisibility(View.VISIBLE);
        bottomTV.setTextColor(mView.getResources().getColor(R.color.white));
        passiveLL.setVisibility(View.GONE);
        stateTV.setVisibility(View.VISIBLE);


        noConnectionRL.setVisibility(View.GONE);
        sendSmsRL.setVisibility(View.GONE);
        userTV.setTextColor(mView.getResources().getColor(R.color.white));

        imgPanikButonu.setImageResource(R.mipmap.group_5_copy);
        state = -1;
        locationPermissionDeniedLL.setVisibility(View.GONE);
    }

    /**
     * Passive state 0, for users who cannot raise alarms. It shows a grey button, no ripples and
     * the how-to panel that opens onboarding. The emergency dial appears only when offline. Both
     * textIndex and noticeIndex are -1, so animTV and animTV3 fade blank while animRL is shown.
     */
    private void setPassive() {

        normalStateRL.setVisibility(View.VISIBLE);
        followmeBackRL.setVisibility(View.GONE);
        alarmStateLL.setVisibility(View.GONE);
        alarmStateRL.setVisibility(View.GONE);
        if (BraleniaHelper.isConnected(mContext)) {
            emergencyLL.setVisibility(View.GONE);
        } else {
            emergencyLL.setVisibility(View.VISIBLE);
        }
        flashRl.setVisibility(View.GONE);
        if (AppController.getInstance().soundOn) {
            setSoundOn();
        } else {
            setSoundOff();
        }
        howtoplayRL.setVisibility(View.VISIBLE);
        howtoplayRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBoarding("Kapat");
            }
        });
        countDownBtn.setVisibility(View.GONE);
        alertRL.setBackgroundResource(R.drawable.pale_circle_background);
        mainBackCL.setBackgroundResource(R.color.white);
        mRipplePulseLayout.stopRippleAnimation();
        mRipplePulseLayout2.stopRippleAnimation();
        mRipplePulseLayoutRed2.stopRippleAnimation();
        mRipplePulseLayoutRed.stopRippleAnimation();
        passiveLL.setVisibility(View.VISIBLE);
        userTV.setTextColor(mView.getResources().getColor(R.color.silver_three));
        bottomTV.setVisibility(View.VISIBLE);
        bottomTV.setText(getString(R.string.panic_button_desc));
        stateTV.setText("Alarm Verilemez");
        stateTV.setVisibility(View.VISIBLE);


        noConnectionRL.setVisibility(View.GONE);
        sendSmsRL.setVisibility(View.GONE);
        enableButton.setVisibility(View.GONE);
        bottomTV.setTextColor(mView.getResources().getColor(R.color.silver_three));
        state = 0;
        synchronized (lock) {
            textIndex = -1;
            noticeIndex = -1;
            animRL.setVisibility(View.VISIBLE);

        }

        imgPanikButonu.setImageResource(R.mipmap.group_5_copy);
    }

    /**
     * Offline variant of the normal state. state stays -1, so a press still reaches callEmer,
     * which then takes the SMS path. The emergency dial, no-connection and send-SMS panels are
     * shown, and the button image switches to the offline icon.
     */
    private void setNormalWithoutInternet() {
        alertRL.setBackgroundResource(R.drawable.blue_circle_background);
        if (alertHornCountTimer != null) alertHornCountTimer.cancel();
        howtoplayRL.setVisibility(View.GONE);
        countDownBtn.setVisibility(View.GONE);
        normalStateRL.setVisibility(View.VISIBLE);
        alarmStateRL.setVisibility(View.GONE);
        emergencyLL.setVisibility(View.VISIBLE);
        flashRl.setVisibility(View.GONE);
        alarmStateLL.setVisibility(View.GONE);
        followmeBackRL.setVisibility(View.GONE);
        if (AppController.getInstance().soundOn) {
            setSoundOn();
        } else {
            setSoundOff();
        }

        mainBackCL.setBackgroundResource(R.color.white);
        mRipplePulseLayout.startRippleAnimation();
        mRipplePulseLayout2.startRippleAnimation();
        mRipplePulseLayoutRed.stopRippleAnimation();
        mRipplePulseLayoutRed2.stopRippleAnimation();
        passiveLL.setVisibility(View.GONE);
        synchronized (lock) {
            textIndex = 0;
            noticeIndex = -1;
            animRL.setVisibility(View.GONE);

        }
        enableButton.setVisibility(View.GONE);
        userTV.setTextColor(mView.getResources().getColor(R.color.slate));
        bottomTV.setVisibility(View.VISIBLE);
        bottomTV.setText(getString(R.string.panic_button_desc_without_internet));
        stateTV.setText("");
        stateTV.setVisibility(View.GONE);


        noConnectionRL.setVisibility(View.VISIBLE);
        sendSmsRL.setVisibility(View.VISIBLE);
        bottomTV.setTextColor(mView.getResources().getColor(R.color.light_navy));
        state = -1;
        imgPanikButonu.setImageResource(R.mipmap.no_internet);

        checkLocationPermission();
    }

    /**
     * Fades animTV3 from opaque to clear over 2 s and repeats 1,000,000 times, about 23 days. The
     * text changes only on a repeat, so a state change takes effect at the next 2 s boundary.
     */
    public void startAnim3() {
        AlphaAnimation inAnimation = new AlphaAnimation(1, 0);
        inAnimation.setDuration(2000);
        inAnimation.setRepeatCount(1000000);
        inAnimation.setRepeatMode(Animation.INFINITE);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                synchronized (lock) {
                    if (noticeIndex >= 0) {
                        animTV3.setText("Bralenia'e haber veriliyor!");
                        // Counting up keeps it non-negative, and only its sign is ever read.
                        noticeIndex++;

                    } else {
                        animTV3.setText("");
                    }
                }
            }
        });
        animTV3.startAnimation(inAnimation);
    }

    /**
     * Same 2 s fade for animTV. While textIndex >= 0 it cycles through texts, and at -1 it shows
     * nothing. setNormal and setNormalWithoutInternet reset the index to 0, so the cycle restarts
     * at the first text.
     */
    public void startAnim() {
        AlphaAnimation inAnimation = new AlphaAnimation(1, 0);
        inAnimation.setDuration(2000);
        inAnimation.setRepeatCount(1000000);
        inAnimation.setRepeatMode(Animation.INFINITE);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                synchronized (lock) {
                    // Text index wraps over texts: textIndex = 5 with 4 texts shows texts[1].
                    if (textIndex >= 0) {
                        animTV.setText(texts[textIndex % texts.length]);
                        textIndex++;

                    } else {
                        animTV.setText("");
                    }
                }
            }
        });
        animTV.startAnimation(inAnimation);
    }

    /**
     * Rotates whatever the state; text2Index is never reset.
     */
    public void startAnim2() {
        AlphaAnimation inAnimation = new AlphaAnimation(1, 0);
        inAnimation.setDuration(2000);
        inAnimation.setRepeatCount(1000000);
        inAnimation.setRepeatMode(Animation.INFINITE);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                synchronized (lock) {
                    animTV2.setText(texts[text2Index % texts.length]);
                    text2Index++;
                }
            }
        });
        animTV2.startAnimation(inAnimation);
    }

    /**
     * Skipped while an alarm is raised. Any earlier instance is dismissed first. fm is kept across
     * calls; each popup begins its own transaction, since one commits only once. Any exception
     * retries up to 5 times, then the counter resets to 5.
     */
    private void showAlertExist(ArrayList<AlarmEvent> alarmEvents, ArrayList<FollowUser> followItems){
        if (state != 1) {
            try {
                if (alertExistDialogActivity != null) {
                    try {
                        if (alertExistDialogActivity.getShowsDialog()) {
                            alertExistDialogActivity.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }

                ft = null;
                if(ft == null) {
                    if(fm == null)
                        fm = getFragmentManager();
                    if(fm == null)
                        fm = getParentFragmentManager();
                    if(fm == null)
                        return;
                    ft = fm.beginTransaction();
                    if(ft == null)
                        return;
                }
                // The previous popup under the shared "dialog" tag is removed in the same
                // transaction that adds the new one, so one tagged popup remains.
                Fragment prev = fm.findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                alertExistDialogActivity = new AlertExistDialogActivity(alarmEvents, followItems);
                alertExistDialogActivity.show(ft, "dialog");

            } catch (Exception e) {
                if (tryCountAlert > 0) {
                    tryCountAlert--;
                    showAlertExist(alarmEvents, followItems);
                } else
                    tryCountAlert = 5;
            }
        }
    }

    /**
     * Shows the not-member popup only when connected, after dismissing an earlier one. The
     * "dialog" tag is shared with the other popups, so this replaces whichever of them is showing.
     */
    private void showNotMember() {
        if (notMemberDialogActivity != null && notMemberDialogActivity.getShowsDialog()) {
            try {
                notMemberDialogActivity.dismiss();
            } catch (Exception e) {
            }
        }
        boolean isConn = BraleniaHelper.isConnected(mActivity);
        if (isConn) {
            ft = null;
            if(ft == null) {
                if(fm == null)
                    fm = getFragmentManager();
                if(fm == null)
                    fm = getParentFragmentManager();
                if(fm == null)
                    return;
                ft = fm.beginTransaction();
                if(ft == null)
                    return;
            }
            Fragment prev = fm.findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            try {
                ft.addToBackStack(null);
            } catch (Exception e) {

            }
            notMemberDialogActivity = new NotMemberDialogActivity();
            // Create and show the dialog.

            notMemberDialogActivity.show(ft, "dialog");
        }
    }

    /**
     * Starts InfoDialogActivity with a message, a title and the LOGOUT type in its extras.
     */
    private void showLogoutDialog() {
        Intent intent = new Intent(mActivity, InfoDialogActivity.class);
        intent.putExtra("MESSAGE", "Çıkış yapmak istediğinize emin misiniz?");
        intent.putExtra("TITLE", "Çıkış");
        intent.putExtra("TYPE", BaseActivity.TYPE.LOGOUT);
        mActivity.startActivity(intent);
    }

    /**
     * Each goTo method starts one screen from the host activity, and handleDeepLink chooses among
     * the membership ones. showSkip false is passed here.
     */
    private void goToHomeMembership() {
        Intent intent = new Intent(mActivity, HomeMembershipDialogActivity.class);
        intent.putExtra("showSkip", false);
        mActivity.startActivity(intent);
    }

    private void goToMainMembership() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        mActivity.startActivity(intent);
    }

    private void goToFirstMembership() {
        Intent intent = new Intent(mActivity, FirstMembershipDialogActivity.class);
        intent.putExtra("showSkip", false);
        mActivity.startActivity(intent);
    }

    /**
     * The matched plan name is passed unchanged as the "deepLink" extra.
     */
    private void goToFirstMembershipSeller(String deepLink) {
        Intent intent = new Intent(mActivity, FirstMembershipSellerDialogActivity.class);
        intent.putExtra("deepLink", deepLink);
        mActivity.startActivity(intent);
    }
    /**
     * Starts the personal info screen with CLEAR_TOP and the isOimUserPhoneNumberEmpty extra set
     * to true. Only checkOimUserPhoneNumber calls it.
     */
    private void goToPersonalInfoDialog() {
        Intent intent = new Intent(mActivity, PersonelInfoDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isOimUserPhoneNumberEmpty", true);
        mActivity.startActivity(intent);
    }


    /**
     * Shows a popup for the first contact who added this user, as found by isSomeoneAddedMe. Any
     * earlier instance and any fragment tagged "dialog" are removed first.
     */
    private void showPermissionContact(CallList item){
        if (permissionContactDialogActivity != null && permissionContactDialogActivity.getShowsDialog()) {
            try {
                permissionContactDialogActivity.dismiss();
            } catch (Exception e) {
            }
        }

        ft = null;
        if(ft == null) {
            if(fm == null)
                fm = getFragmentManager();
            if(fm == null)
                fm = getParentFragmentManager();
            if(fm == null)
                return;
            ft = fm.beginTransaction();
            if(ft == null)
                return;
        }
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            try {
                ft.remove(prev);
            } catch (Exception e) {
            }
        }
        ft.addToBackStack(null);
        permissionContactDialogActivity = new PermissionContactDialogActivity(item);
        permissionContactDialogActivity.show(ft, "dialog");
    }

    /**
     * Registers the push token with the server. A null or empty token becomes "---", so
     * MobileDeviceNumber is never empty and the request is always sent. The same value is stored
     * locally first. sendedToken is set only on success, so startCallBackServices tries again next
     * time after a failure.
     */
    private void getToken() {
        TokenInfoRequest req = new TokenInfoRequest();


        String registrationId = FirebaseInstanceId.getInstance().getToken();
        if (registrationId == null || registrationId.equals("")) {
            registrationId = "---";
        }

        if (registrationId != null && !registrationId.equals("")) {
            req.MobileDeviceNumber = registrationId;
        }

        // SystemVersion is the numeric API level as a string, for example "30".
        int version = Build.VERSION.SDK_INT;
        req.SystemVersion = "" + version;
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(mActivity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        req.AppVersion = pInfo.versionName;

        AppController.getInstance().storeRegistrationId(mContext, registrationId);
        if (AppController.getInstance().isDebugMode)
            System.out.println("createTokenInfoByJwt start");

        if (req.MobileDeviceNumber != null && !req.MobileDeviceNumber.equals("")) {

            if(LoginUser.getInstance().isExOrStd) {
                AppController.getInstance().service.createTokenInfoByJwt(req, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse result, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("createTokenInfoByJwt back");

                        AppController.getInstance().sendedToken = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            } else {
                AppController.getInstance().service.createTokenInfo(req, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse result, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("createTokenInfoByJwt back");

                        AppController.getInstance().sendedToken = true;
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }
    }

    /**
     * Prefers the last-known GPS fix over the network fix and copies the chosen one into
     * mLocation, latitude and longitude. With neither, myLocation is used when set. userAddress is
     * then geocoded from latitude and longitude.
     */
    public void getUserLocation() {
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        if (gpsLocation != null) {
            mLocation = gpsLocation;
            latitude = gpsLocation.getLatitude();
            longitude = gpsLocation.getLongitude();
            Log.d("gpsLocationLatitude", String.valueOf(gpsLocation.getLatitude()));
            Log.d("gpsLocationLongitude", String.valueOf(gpsLocation.getLongitude()));
        } else if (networkLocation != null) {
            mLocation = networkLocation;
            latitude = networkLocation.getLatitude();
            longitude = networkLocation.getLongitude();
        } else {
            mLocation = null;
        }
        if (mLocation == null && myLocation != null) {
            mLocation = myLocation;
            latitude = myLocation.getLatitude();
            longitude = myLocation.getLongitude();
        }
        userAddress = getAddress();
    }

    /**
     * On API 29 background location is requested with fine location; otherwise coarse and fine, as
     * from API 30 on a request for both foreground and background access is ignored.
     */
    private void requestPermissionsForLoc() {
        // Request permission. It's possible this can be auto answered if device policy
        // sets the permission in a given state or the user denied the permission
        // previously and checked "Never ask again".
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
        {
            ActivityCompat.requestPermissions(mActivity, new String[]{permission.ACCESS_FINE_LOCATION,permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } else
            ActivityCompat.requestPermissions(mActivity, new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Scans the enabled providers and keeps the fix with the smallest accuracy radius; for example
     * 12 m beats 40 m. A provider is read only when fine, coarse and background location are all
     * granted, and otherwise startLocationPermissionRequest is called for it. Returns null when no
     * provider has a fix.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            } else {
                startLocationPermissionRequest();
            }
        }
        return bestLocation;
    }

    /**
     * Reverse-geocodes latitude and longitude with an English-locale Geocoder, asking for one
     * result. The address lines are joined, each followed by a space, so one line "X" gives "X ".
     * If there are no lines, locality, sublocality, street, number, postal code, sub-admin area,
     * admin area and country are joined instead, each followed by a space and blank when missing.
     * Any exception returns what was built so far.
     */
    public String getAddress() {
        String finalAddress = "";
        Geocoder gcd = new Geocoder(mActivity, Locale.ENGLISH);
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);

            Log.w("latitude", String.valueOf(latitude));
            Log.w("longitude", String.valueOf(longitude));
            if (addresses == null) {
                return finalAddress;
            }
            // An empty result list throws here, and the outer catch returns the empty
            // finalAddress. Callers treat "" as no address.
            Address address = addresses.get(0);
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                stringBuilder.append(address.getAddressLine(i)).append(" ");
            }
            String calculated = stringBuilder.toString();

            try {
                if (calculated.length() <= 0) {
                    finalAddress += (address.getLocality() != null ? address.getLocality() : "") + " ";
                    finalAddress += (address.getSubLocality() != null ? address.getSubLocality() : "") + " ";
                    finalAddress += (address.getThoroughfare() != null ? address.getThoroughfare() : "") + " ";
                    finalAddress += (address.getSubThoroughfare() != null ? address.getSubThoroughfare() : "") + " ";
                    finalAddress += (address.getPostalCode() != null ? address.getPostalCode() : "") + " ";
                    finalAddress += (address.getSubAdminArea() != null ? address.getSubAdminArea() : "") + " ";
                    finalAddress += (address.getAdminArea() != null ? address.getAdminArea() : "") + " ";
                    finalAddress += (address.getCountryName() != null ? address.getCountryName() : "") + " ";
                } else {
                    finalAddress = calculated;
                }
                Log.w("Adress", String.valueOf(stringBuilder));
                Log.w("Adressmulaa", String.valueOf(finalAddress));
                Log.w("AdressKoordinat", String.valueOf(addresses));
            } catch (Exception e) {
                return calculated;
            }

        } catch (Exception e) {
            return finalAddress;
        }
        return finalAddress;
    }

    /**
     * Polls getLastKnownLocation after 2 s on a Handler bound to the calling thread's looper.
     * While there is still no fix and i < 5, it schedules itself again with i + 1, unless
     * AppController already holds a location, which is copied instead. Started at 0 it runs at
     * most six times, about 12 s in total.
     */
    private void getLocAgain(int i) {
        Handler mHandler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                myLocation = getLastKnownLocation();

                if (myLocation == null && i < 5) {
                    if (AppController.getInstance().myLocation == null)
                        getLocAgain(i + 1);
                    else
                        myLocation = AppController.getInstance().myLocation;
                }
            }
        };
        mHandler.postDelayed(runnable, 2000);

    }

    /**
     * Returns the provider's last-known fix when the provider is enabled and fine location is
     * granted, and null otherwise. A provider name the manager does not know raises
     * IllegalArgumentException, which also yields null. No fresh fix is awaited.
     */
    private Location getLocationByProvider(String provider) {
        Location location = null;
        final LocationManager locationManager = (LocationManager) mActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(provider)) {
                if (ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        location = locationManager.getLastKnownLocation(provider);
                    } catch (SecurityException ex) {
                        String msg = ex != null ? ex.getLocalizedMessage() : "";
                    }
                } else {

                    // Kullanıcıdan konum izni isteyin
                    startLocationPermissionRequest();
                }

                locationManager.removeUpdates(new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {

                        if (ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationManager.removeUpdates(this);
                        }
                        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
                        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
                        if (gpsLocation != null) {
                            mLocation = gpsLocation;
                            latitude = gpsLocation.getLatitude();
                            longitude = gpsLocation.getLongitude();
                            Log.d("gpsLocationLatitude", String.valueOf(gpsLocation.getLatitude()));
                            Log.d("gpsLocationLongitude", String.valueOf(gpsLocation.getLongitude()));
                        } else if (networkLocation != null) {
                            mLocation = networkLocation;
                            latitude = networkLocation.getLatitude();
                            longitude = networkLocation.getLongitude();
                        } else {
                            mLocation = null;
                        }
                        getAddress();
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(@NonNull String provider) {

                    }

                    @Override
                    public void onProviderDisabled(@NonNull String provider) {

                    }

                });
            }
        } catch (IllegalArgumentException e) {
        }
        return location;
    }

    /**
     * Raises the alarm. It clears cancelAlarmed first so a cancel from an earlier alarm cannot
     * swallow this one, and reads location again when mLocation or userAddress is missing. Online,
     * it switches to the alert UI before any reply arrives; offline, it goes straight to the SMS
     * composer.
     */
    public void callEmer() {
        cancelAlarmed = false;
        int coarseLocation = ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION);
        int backgroundLocation = ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_BACKGROUND_LOCATION);
        // The Toast appears only when background location is denied while at least one foreground
        // permission is granted. With no location permission at all, nothing is shown here.
        if (backgroundLocation != PackageManager.PERMISSION_GRANTED && (fineLocation == PackageManager.PERMISSION_GRANTED || coarseLocation == PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(mContext, "Arka planda konum alma kapalı, takip için izniniz gerekmektedir.", Toast.LENGTH_LONG).show();
        }

        // These calls read cached fixes only, so the request may still leave without a location.
        // requestLocationUpdates lets onLocationChanged fill it in for later presses.
        if (mLocation == null || userAddress == null || userAddress.equals(""))
        {
            requestLocationUpdates();
            getLastKnownLocation();
            getUserLocation();
        }


        logFirebase("home_panik_butonu");
        boolean isConn = BraleniaHelper.isConnected(mActivity);
        if (isConn) {

            setAlert();
            requestLocationUpdates();
            // isBraleniaUser accounts go through the alarm call; all others send a panic signal.
            if(LoginUser.getInstance().user.isBraleniaUser()) {
                doPanicButtonCall();
            } else {
                sendSMSOrSignal();
            }

        } else {
            doPanicButtonCallWithoutInternet();
        }

        // isAlarm is true so cancelCountDownSuccess skips the password popup and keeps the alert
        // UI, and no cancel notification goes to contacts. The stored countdown key is cleared as well.
        if(remainingTimeInMillis != 0L) {
            cancelCountDown(true, false);
            BraleniaHelper.createCountDownKey("", mContext);
        }

    }

    private void doPanicButtonCallWithoutInternet() {
        sendSmsWithoutInternet();
    }

    /**
     * Builds an SMS composer for every stored contact and leaves sending to the user, since
     * ACTION_SENDTO only opens the messaging app. The body carries the stored user name and either
     * a map search address built from mLocation's coordinates or a fixed no-location text.
     */
    private void sendSmsWithoutInternet() {
        String name = BraleniaHelper.getUserName(mActivity);
        ArrayList<CallList> list = BraleniaHelper.getCallList(mActivity);
        Uri smsUri = Uri.parse("smsto:");

        if (list != null) {
            for (CallList item :
                    list) {
                // Each number is prefixed with +90 and, when the list has more than one entry,
                // followed by ";". For example contacts A and B give smsto:+90A;+90B; while a
                // single contact C gives smsto:+90C.
                smsUri = Uri.parse(smsUri + "+90"+ item.getMobilePhone());
                if (list.size() > 1) {
                    smsUri = Uri.parse(smsUri + ";");
                }
            }
        }
        String myAdress = "Konum alınamadı.";
        if (mLocation != null) {
            myAdress = "https://www.google.com/maps/search/?api=1&query=" + mLocation.getLatitude() + "," + mLocation.getLongitude();
        }

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        sendIntent.putExtra("sms_body", name + " panik butonuna bastı. Adres: " + myAdress);

        startActivity(sendIntent);
    }

    /**
     * Only users not flagged isSms send a signal. Coordinates go out only when mLocation and a
     * non-empty address both exist, and "0,0" is sent otherwise. Any exception falls back to
     * sendSignal("0,0", userAddress).
     */
    private void sendSMSOrSignal() {
        try {
            if (!LoginUser.getInstance().user.isSms()) {
                String latitudeString = "0";
                String longitudeString = "0";
                boolean canFindLocation = false;
                if (mLocation != null && userAddress != null && !userAddress.equals("")) {
                    canFindLocation = true;
                    hasLocation = canFindLocation;
                    latitudeString = (latitude + "");
                    // Each coordinate string is cut to at most 9 characters. For example
                    // 41.0082376 becomes 41.008237, and -122.4194155 becomes -122.4194.
                    latitudeString = latitudeString.substring(0, Math.min(latitudeString.length(), 9));
                    longitudeString = (longitude + "");
                    longitudeString = longitudeString.substring(0, Math.min(longitudeString.length(), 9));

                }
                sendSignal(latitudeString + "," + longitudeString, userAddress);

            }
        } catch (Exception e) {

            sendSignal("0,0", userAddress);
        }
    }

    /**
     * Registers this fragment for GPS updates at most every 5000 ms or every 10 m of movement. It
     * does nothing without fine location or while mLocationManager is still null, and any
     * exception is swallowed.
     */
    private void requestLocationUpdates() {
        try {
            if (ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Request location updates for GPS provider
            if(mLocationManager != null)
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the screen state each time the fragment returns. With no user it shows the not-member
     * popup and the passive state. isSms users are checked with the server first in
     * checkUserMembership. Everyone else resumes the alert from a stored alarm id or goes through
     * setPanicButtonUI. A countdown swipe left active is collapsed first, and pending deep links
     * are handled last.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(swipeCD_btn.isActive()){
            swipeCD_btn.collapseButton();
        }

        if (LoginUser.getInstance().user == null) {
            showNotMember();
            setPassive();
        } else {
            if (LoginUser.getInstance().user.isSms()) {
                checkUserMembership();
            } else {

                requestLocationUpdates();
                if (BraleniaHelper.getAlarmEventId(mContext) != -1) {
                    // A stored alarm id means an alarm was raised earlier, so setTimer decides
                    // between the alert and normal states.
                    setTimer();
                } else {
                    setPanicButtonUI();
                    checkLocationPermission();
                }

                if (BraleniaHelper.isConnected(mActivity)) {
                    BraleniaHelper.saveUserName(LoginUser.getInstance().user.getUserInfo().Name, mActivity);
                }
            }
        }

        handleDeepLink();
    }

    /**
     * Matches AppController.activeScheme against the membership links by substring, in the order
     * shown, and clears it after a match so it fires once. The plain plan branches are skipped for
     * any link containing "family" in any case, which leaves such links to the family branches
     * below.
     */
    private void handleDeepLink() {

        String deepLink = AppController.getInstance().activeScheme;
        if (deepLink != null && !deepLink.isEmpty()) {
            if (deepLink.contains("homeMembership")) {
                goToHomeMembership();
                AppController.getInstance().activeScheme = "";
            } else if (deepLink.contains("firstMembership")) {
                goToFirstMembership();
                AppController.getInstance().activeScheme = "";
            } else if (!deepLink.toLowerCase().contains("family")
                    && deepLink.contains(DeepLink.membership1Month.toString())) {
                goToFirstMembershipSeller(DeepLink.membership1Month.toString());
                AppController.getInstance().activeScheme = "";
            } else if (!deepLink.toLowerCase().contains("family")
                    && deepLink.contains(DeepLink.membership6Month.toString())) {
                goToFirstMembershipSeller(DeepLink.membership6Month.toString());
                AppController.getInstance().activeScheme = "";
            } else if (!deepLink.toLowerCase().contains("family")
                    && deepLink.contains(DeepLink.membership1Year.toString())) {
                goToFirstMembershipSeller(DeepLink.membership1Year.toString());
                AppController.getInstance().activeScheme = "";
            } else if (deepLink.contains(DeepLink.membership1MonthFamily.toString())) {
                goToFirstMembershipSeller(DeepLink.membership1MonthFamily.toString());
                AppController.getInstance().activeScheme = "";
            } else if (deepLink.contains(DeepLink.membership6MonthFamily.toString())) {
                goToFirstMembershipSeller(DeepLink.membership6MonthFamily.toString());
                AppController.getInstance().activeScheme = "";
            } else if (deepLink.contains(DeepLink.membership1YearFamily.toString())) {
                goToFirstMembershipSeller(DeepLink.membership1YearFamily.toString());
                AppController.getInstance().activeScheme = "";
            } else if (deepLink.contains(DeepLink.membershipPromoCode1YearFamily.toString())) {
                goToMainMembership();
                AppController.getInstance().activeScheme = "";

                // The promotion popup opens only when the link equals the promo name exactly, not
                // when it merely contains it.
                if (deepLink != null && !deepLink.equals("") && deepLink.equals("membershipPromoCode1YearFamily")) {
                    Intent intent = new Intent(mContext, PromotionDialogActivity.class);
                    intent.putExtra("deepLinkValue", "membershipPromoCode1YearFamily");
                    mContext.startActivity(intent);
                }
            } else if (deepLink.contains(DeepLink.membershipPromoCode.toString())) {
                goToMainMembership();
                AppController.getInstance().activeScheme = "";

                if (deepLink.equals("membershipPromoCode")) {
                    Intent intent = new Intent(mContext, PromotionDialogActivity.class);
                    intent.putExtra("deepLinkValue", "membershipPromoCode");
                    mContext.startActivity(intent);
                }
            }
        }

        // When the host activity's intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity is
        // finished after routing, whether or not a link matched.
        if ((mActivity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            mActivity.finish();
        }
    }

    private void checkLocationPermission() {
        int coarseLocation = ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_COARSE_LOCATION);
        int fineLocation = ActivityCompat.checkSelfPermission(mContext, permission.ACCESS_FINE_LOCATION);

        if (coarseLocation != PackageManager.PERMISSION_GRANTED && fineLocation != PackageManager.PERMISSION_GRANTED) {
            locationPermissionDeniedLL.setVisibility(View.VISIBLE);
        } else {
            locationPermissionDeniedLL.setVisibility(View.GONE);
        }
    }

    /**
     * Resumes the alert state only when the stored alarm time is still positive; otherwise
     * setNormal runs.
     */
    private void setTimer() {
        long miliSecond = BraleniaHelper.getMiliSecond(mContext);
        if (miliSecond > 0) {
            setAlert();
        }
        else {
            setNormal();
        }
    }


    public void startLocationPermissionRequest() {
    }


    private void doPanicButtonCall() {
        doPanicButtonCallService();
    }

    /**
     * Builds the alarm request with the rounded battery level, the user id, a geocode and an
     * address. With hasLocation set, a null mLocation sends an empty geocode, and otherwise the
     * 9-character trimmed lat,lng of mLocation. Without hasLocation, the latitude and longitude
     * fields are used when mLocation exists. An empty address becomes a fixed no-location text in
     * both branches.
     */
    private void doPanicButtonCallService() {
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        logger.logEvent("Panik Aktivasyon");

        ActAlarmRequest req = new ActAlarmRequest();
        // Math.round takes the battery level to a whole number; for example 57.6 is sent as "58".
        req.BatteryLevel = String.valueOf(Math.round(BraleniaHelper.getBatteryLevel(mActivity)));
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (hasLocation) {
            if (mLocation == null) {
                req.Geocode = "";
                if (userAddress != null && !userAddress.equals("")) {
                    req.Address = userAddress;
                } else {
                    req.Address = "Konum alınamadı";
                }
            } else {
                String latitudeString = (mLocation.getLatitude() + "");
                latitudeString = latitudeString.substring(0, Math.min(latitudeString.length(), 9));
                String longitudeString = (mLocation.getLongitude() + "");
                longitudeString = longitudeString.substring(0, Math.min(longitudeString.length(), 9));
                String locString = latitudeString + "," + longitudeString;

                req.Geocode = locString;
                req.Address = userAddress;
            }
        }
        else
        {
            if (mLocation != null) {
                String latitudeString = (latitude + "");
                latitudeString = latitudeString.substring(0, Math.min(latitudeString.length(), 9));
                String longitudeString = (longitude + "");
                longitudeString = longitudeString.substring(0, Math.min(longitudeString.length(), 9));
                String locString = latitudeString + "," + longitudeString;

                req.Geocode = locString;
            } else {
                req.Geocode = "";
            }

            if (userAddress != null && !userAddress.equals("")) {
                req.Address = userAddress;
            } else {
                req.Address = "Konum alınamadı";
            }
        }

        if (cancelAlarmed) {
            cancelAlarmed = false;
            return;
        }
        if (AppController.getInstance().isDebugMode)
            System.out.println("actAlarmCall start");

        AppController.getInstance().service.actAlarmCall(req, new Callback<AlarmResponse>() {
            @Override
            public void success(AlarmResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("actAlarmCall back");

                if (result.Result.Response.Status.equals("SUCCESS")) {

                    // Checked again on the response, because the cancel swipe can happen while the
                    // request is in flight. The alarm id is then stored and cancelled on the server.
                    if (cancelAlarmed) {
                        cancelAlarmed = false;
                        BraleniaHelper.setAlarmEventId(result.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                        cancelAlarm();
                        return;
                    }

                    // A non-positive alertCountDown is replaced by 120 before it is stored with
                    // the alarm id.
                    if (AppController.getInstance().alertCountDown <= 0) {
                        AppController.getInstance().alertCountDown = 120;
                    }
                    BraleniaHelper.setAlarmEventId(result.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                    showInfo(mActivity.getString(R.string.text_your_location_sent_to_bralenia_alarm_center) + "\n\n" + req.Address, BaseActivity.TYPE.WARNING, "");
                } else if (result.Result.Response.ResponseCode.equals("ERR#004")) {
                    doPanicButtonCallWithoutInternet();
                } else
                    doPanicButtonCallWithoutInternet();
            }

            @Override
            public void failure(RetrofitError error) {
                doPanicButtonCallWithoutInternet();
            }
        });
    }

    /**
     * Cancels the countdown, blink and alert-reveal timers. soundOn, flashOn and the whistle
     * player are left as they are.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        if (flashTimer != null)
            flashTimer.cancel();
        if (alertHornCountTimer != null)
            alertHornCountTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The legacy camera held for the blinking goes with this screen, so other apps can open it.
        if (mCamera != null) mCamera.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Posts a panic signal with the user id, geocode, address and rounded battery level. A reply
     * whose status is not FAIL stores the alarm event id with alertCountDown (120 when not
     * positive) and shows the location-sent message. A FAIL status or a network failure falls back
     * to the SMS composer.
     */
    public void sendSignal(final String locString, final String address) {
        if (cancelAlarmed) {
            cancelAlarmed = false;
            return;
        }
        int userId = LoginUser.getInstance().user.getUserInfo().UserID;

        SignalRequest req = new SignalRequest();
        req.UserID = userId;
        req.Geocode = locString;
        req.Address = address;
        req.BatteryLevel = String.valueOf(Math.round(BraleniaHelper.getBatteryLevel(mActivity)));

        if (AppController.getInstance().isDebugMode)
            System.out.println("createPanicButtonSignal start");
        AppController.getInstance().service.createPanicButtonSignal(req, new Callback<AlarmResponse>() {


            @Override
            public void success(AlarmResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("createPanicButtonSignal back");

                // Same late-cancel check as for the alarm request, so a created signal is cancelled
                // on the server.
                if (cancelAlarmed) {
                    cancelAlarmed = false;
                    if (response != null && !result.Result.Response.Status.equals("FAIL")) {
                        BraleniaHelper.setAlarmEventId(result.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                        cancelAlarm();
                    }
                    return;
                }
                if (AppController.getInstance().alertCountDown <= 0) {
                    AppController.getInstance().alertCountDown = 120;
                }
                if (response != null && !result.Result.Response.Status.equals("FAIL")) {
                    BraleniaHelper.setAlarmEventId(result.Result.AlarmEvent.getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                    showInfo(mActivity.getString(R.string.text_your_location_sent_to_bralenia_alarm_center) + "\n\n" + address, BaseActivity.TYPE.WARNING, "");
                } else {
                    doPanicButtonCallWithoutInternet();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                doPanicButtonCallWithoutInternet();
            }
        });
    }

    /**
     * Unregisters after the first update, then reads the last-known GPS and network fixes again,
     * preferring GPS, instead of the location passed in. With neither, mLocation becomes null.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        if (ActivityCompat.checkSelfPermission(mActivity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.removeUpdates(this);
        }
        Location gpsLocation = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);
        if (gpsLocation != null) {
            mLocation = gpsLocation;
            latitude = gpsLocation.getLatitude();
            longitude = gpsLocation.getLongitude();
            Log.d("gpsLocationLatitude", String.valueOf(gpsLocation.getLatitude()));
            Log.d("gpsLocationLongitude", String.valueOf(gpsLocation.getLongitude()));
        } else if (networkLocation != null) {
            mLocation = networkLocation;
            latitude = networkLocation.getLatitude();
            longitude = networkLocation.getLongitude();
        } else {
            mLocation = null;
        }
        getAddress();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }

    /**
     * Asks which contacts pressed their panic button, by this user's phone number. On success with
     * a non-empty list, alarmEvents is rebuilt holding at most one event: the first active one
     * that differs from AppController.alarmEvent. The badge shows as soon as any active event is
     * seen. An empty list leaves the earlier alarmEvents in place. Success or failure, the chain
     * continues with isFollowingExist, and in debug mode the call is skipped and the request JSON
     * printed.
     */
    private void isPanicExist() {
        MobilePhoneRequest req = new MobilePhoneRequest();
        req.MobilePhone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getPncWhoPressButtonByPhone start");

        if (!AppController.getInstance().isDebugMode) {
            AppController.getInstance().service.getPncWhoPressButtonByPhone(req, new Callback<AlarmListResponse>() {
                @Override
                public void success(AlarmListResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("getPncWhoPressButtonByPhone back");

                    if (result.Result.Response.Status.equals("SUCCESS")) {
                        if (result.Result.AlarmEventList.size() > 0) {
                            AppController.getInstance().alarmEvents = new ArrayList<>();
                            for (AlarmEvent obj : result.Result.AlarmEventList) {
                                if (obj.getIsAlarmActive()) {
                                    alertExistLL.setVisibility(View.VISIBLE);
                                    if (AppController.getInstance().alarmEvent != null) {
                                        if (obj.getAlarmEventId() == AppController.getInstance().alarmEvent.getAlarmEventId())
                                            continue;
                                    }
                                    AppController.getInstance().alarmEvents.add(obj);

                                    break;
                                }
                            }
                        }
                    }

                    isFollowingExist();
                }

                @Override
                public void failure(RetrofitError error) {
                    isFollowingExist();

                }
            });
        } else {
            System.out.println("getPncWhoPressButtonByPhone req" + req.getjson());
            isFollowingExist();
        }
    }

    /**
     * Stores the followed users and opens the alerts popup when there are followed users or stored
     * alarm events. With neither, an open popup is dismissed and the badge hidden, but only when a
     * popup instance exists. An empty or failed reply leaves the earlier followUsers in
     * AppController.
     */
    private void isFollowingExistSuccess(FollowingResponse result) {
        if (AppController.getInstance().isDebugMode)
            System.out.println("getPncFollowingUserByJwt back");
        if (result.Result.Response.Status.equals("SUCCESS")) {
            if (result.Result.Data.size() > 0) {
                AppController.getInstance().followUsers = result.Result.Data;
                if (AppController.getInstance().followUsers.size() > 0) {
                    alertExistLL.setVisibility(View.VISIBLE);
                    showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
                } else if (AppController.getInstance().alarmEvents != null && AppController.getInstance().alarmEvents.size() > 0) {
                    showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
                }
            } else if (AppController.getInstance().alarmEvents != null && AppController.getInstance().alarmEvents.size() > 0) {
                showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
            } else {
                if (alertExistDialogActivity != null) {
                    try {
                        if (alertExistDialogActivity.getShowsDialog()) {
                            alertExistDialogActivity.dismiss();
                        }
                        alertExistLL.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            }

        } else if (AppController.getInstance().alarmEvents != null && AppController.getInstance().alarmEvents.size() > 0) {
            showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
        } else {
            if (alertExistDialogActivity != null) {
                try {
                    if (alertExistDialogActivity.getShowsDialog()) {
                        alertExistDialogActivity.dismiss();
                    }
                    alertExistLL.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Last step of the lookup chain. It needs a user with user info and a positive id. isExOrStd
     * picks the JWT or plain endpoint, and on failure the popup still opens when alarm events were
     * found.
     */
    private void isFollowingExist() {

        if (LoginUser.getInstance().user == null || LoginUser.getInstance().user.getUserInfo() == null || LoginUser.getInstance().user.getUserInfo().UserID <= 0)
            return;

        UserRequest req = new UserRequest();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getPncFollowingUserByJwt start");

        if(LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.getPncFollowingUserByJwt(req, new Callback<FollowingResponse>() {
                @Override
                public void success(FollowingResponse result, Response response) {
                    isFollowingExistSuccess(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (AppController.getInstance().alarmEvents != null && AppController.getInstance().alarmEvents.size() > 0) {
                        showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
                    }
                }
            });
        } else {
            AppController.getInstance().service.getPncFollowingUser(req, new Callback<FollowingResponse>() {
                @Override
                public void success(FollowingResponse result, Response response) {
                    isFollowingExistSuccess(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (AppController.getInstance().alarmEvents != null && AppController.getInstance().alarmEvents.size() > 0) {
                        showAlertExist(AppController.getInstance().alarmEvents, AppController.getInstance().followUsers);
                    }
                }
            });
        }
    }


    /**
     * Start of the lookup chain. It strips one leading 0 from the phone number, so 05xxxxxxxxx
     * becomes 5xxxxxxxxx, then asks who added this user as a contact. Success or failure,
     * countDownExistMyContacts runs next. A success with entries shows a popup for the first one.
     */
    private void isSomeoneAddedMe() {
        MobilePhoneRequest req = new MobilePhoneRequest();
        String phoneNumber = LoginUser.getInstance().user.getUserInfo().PhoneNumber;
        if (phoneNumber != null && phoneNumber.length() > 0 && phoneNumber.charAt(0) == '0') {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }
        req.MobilePhone = phoneNumber;


        if (AppController.getInstance().isDebugMode)
            System.out.println("getPncWhoAddCallListByPhone start");


        AppController.getInstance().service.getPncWhoAddCallListByPhone(req, new Callback<ContactListResponse>() {
            @Override
            public void success(ContactListResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("getPncWhoAddCallListByPhone back");

                countDownExistMyContacts();
                if (result.Result.Response.Status.equals("SUCCESS")) {

                    if (result.Result.AddedCallList.size() > 0) {
                        CallList item = result.Result.AddedCallList.get(0);
                        showPermissionContact(item);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                countDownExistMyContacts();
                String json = new Gson().toJson(req);
                System.out.println("asdssss " + json);
                System.out.println("sad");
            }
        });
    }


    public void getAdId() {
        BraleniaHelper.isConnected(mActivity);
    }

    /**
     * Cancels the active alarm. With no stored alarm id, it sets cancelAlarmed so that a late
     * alarm reply cancels itself, clears the stored id and leaves the alarm UI. With an id, it
     * asks the server to cancel; success stores -1 and returns to normal, while a failure keeps
     * the alert state.
     */
    public void cancelAlarm() {
        int alarmEventId = BraleniaHelper.getAlarmEventId(mContext);

        if (alarmEventId <= 0) {
            cancelAlarmed = true;
            BraleniaHelper.setAlarmEventId(-1, -10, mContext); // -10 anlamsız deger
            if(remainingTimeInMillis != 0L) {
                // cancelCountDown(false, false) notifies no contacts, and on server success its
                // cancelCountDownSuccess(false) also opens the password popup.
                cancelCountDown(false, false);
            } else {
                // isAlarm true skips the password popup. Because cancelAlarmed was just set,
                // cancelCountDownSuccess goes to setNormal rather than setAlert.
                cancelCountDownSuccess(true);
            }

            return;
        }
        showDialog();


        AlarmCancelRequest req = new AlarmCancelRequest();
        req.UserID = LoginUser.getInstance().userID;
        req.AlarmEventID = alarmEventId;

        Gson gson = new Gson();
        String item = gson.toJson(req);

        if (AppController.getInstance().isDebugMode)
            System.out.println("setPncAlarmEventForCancelByJwt start");

        if(LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncAlarmEventForCancelByJwt(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncAlarmEventForCancelByJwt back");
                    dismissDialog();
                    if (result.Result.Status.equals("SUCCESS")) {
                        cancelAlarmed = true; // alarm iptal edildi
                        BraleniaHelper.setAlarmEventId(-1, -10, mContext);
                        setNormal();

                    } else {
                        showInfo(result.Result.ResponseText + "!", BaseActivity.TYPE.ERROR, "setPncAlarmEventForCancelByJwt");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // The cancel swipe is shown again so the user can retry.
                    enableButton.setVisibility(View.VISIBLE);
                    showInfo(error.getLocalizedMessage() + "...", BaseActivity.TYPE.ERROR, "setPncAlarmEventForCancelByJwt");
                }
            });
        } else {
            AppController.getInstance().service.setPncAlarmEventForCancel(req, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPncAlarmEventForCancelByJwt back");
                    dismissDialog();
                    if (result.Result.Status.equals("SUCCESS")) {
                        cancelAlarmed = true; // alarm iptal edildi
                        BraleniaHelper.setAlarmEventId(-1, -10, mContext);
                        setNormal();

                    } else {
                        showInfo(result.Result.ResponseText + "!", BaseActivity.TYPE.ERROR, "setPncAlarmEventForCancelByJwt");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    enableButton.setVisibility(View.VISIBLE);
                    showInfo(error.getLocalizedMessage() + "...", BaseActivity.TYPE.ERROR, "setPncAlarmEventForCancel");
                }
            });
        }


    }


    private void showFollowMe() {
        Intent followMe = new Intent(mActivity, FollowMeDialogActivity.class);
        mActivity.startActivity(followMe);
    }

    /**
     * Offline goes to the no-internet state. Online, a stored alarm id resumes the alert state.
     * Otherwise a known countdown is first redrawn from the static remainingTimeInMillis, and
     * countDownTimeControl then asks the server for the current countdown. That reply leads to the
     * alarm info and the lookup chain.
     */
    private void setPanicButtonUI() {
        boolean isConn = BraleniaHelper.isConnected(mActivity);

        if (!isConn) {
            setNormalWithoutInternet();
        } else {
            if (BraleniaHelper.getAlarmEventId(mContext) != -1) {
                setAlert();
            } else {
                if (isCountDownExist) {
                    countDownDesigner(isCountDownExist);
                    updateCountDownText();
                    startTimer();
                    setCountDown();
                }
                countDownTimeControl();

            }
        }
    }

    /**
     * For isSms users, asks the server whether this account may raise alarms and sets
     * stateForCheckMembership whatever the outcome. A reply goes to setGetMembershipInfoSuccess. A
     * failure shows the passive state and the error.
     */
    private void checkUserMembership() {
        if (LoginUser.getInstance().user == null)
            return;

        UserSpecialRequest req = new UserSpecialRequest();
        req.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("isSendSMSByJwt start");

        if(LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.isSendSMSByJwt(req, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("isSendSMSByJwt back");

                    LoginUser.getInstance().user.stateForCheckMembership = true;
                    setGetMembershipInfoSuccess(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    String json = new Gson().toJson(req);
                    System.out.println("asdssss " + json);

                    dismissDialog();
                    LoginUser.getInstance().user.stateForCheckMembership = true;
                    setPassive();
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "isSendSMSByJwt ->" + req.UserID + " " + req.IsSubscription);
                }
            });
        } else {
            AppController.getInstance().service.isSendSMS(req, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("isSendSMSByJwt back");

                    dismissDialog();
                    LoginUser.getInstance().user.stateForCheckMembership = true;
                    setGetMembershipInfoSuccess(result);
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    LoginUser.getInstance().user.stateForCheckMembership = true;
                    setPassive();
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "isSendSMS");
                }
            });
        }
    }

    /**
     * Writes the reply's status and family flag into the user and LoginUser, then reads isSms
     * again. An account that is now allowed takes the same path as onResume's main branch, and any
     * other gets the not-member popup and the passive state.
     */
    private void setGetMembershipInfoSuccess(SendSMSResponse result) {
        LoginUser.getInstance().user.setSms(result.getStatus(), result.isFamily());
        LoginUser.getInstance().setSendSMS(result, true);

        if (LoginUser.getInstance().user != null && !LoginUser.getInstance().user.isSms()) {
            requestLocationUpdates();
            if (BraleniaHelper.getAlarmEventId(mContext) != -1) {
                setTimer();
            } else {
                if(AppController.getInstance().isDebugMode)
                    System.out.println("setPanicButtonUI call setGetMembershipInfoSuccess");
                setPanicButtonUI();
                checkLocationPermission();
            }
            if (BraleniaHelper.isConnected(mActivity))
                BraleniaHelper.saveUserName(LoginUser.getInstance().user.getUserInfo().Name, mActivity);
        } else {
            showNotMember();
            setPassive();
        }
    }

    /**
     * Only for non-isExOrStd users: a present but empty phone number opens the personal info
     * dialog, while a null number does not.
     */
    private void checkOimUserPhoneNumber(){
        if(LoginUser.getInstance().isExOrStd == false) {
            if(LoginUser.getInstance().user != null &&
                    LoginUser.getInstance().user.getUserInfo().PhoneNumber != null &&
                    LoginUser.getInstance().user.getUserInfo().PhoneNumber.isEmpty()) {
                goToPersonalInfoDialog();
            }
        }
    }

    /**
     * Starts the countdown from the static remainingTimeInMillis, ticking every second, unless
     * isCountDownTimerStarted says one was already started. Each tick updates the clock, and the
     * finish clears the stored key, resets the UI, shows the alert and asks the server for the
     * alarm through alertControl. Both run only while isCountDownExist is true.
     */
    private void startTimer() {
        if (isCountDownTimerStarted) {
            return;
        }
        isCountDownTimerStarted = true;

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        Log.println(Log.INFO,"remainingTimeInMillis", remainingTimeInMillis+"");

        int seconds = 0;
        int minutes = 0;
        int hours = 0;

        // For example 3,725,000 ms is 3725 s: 3725 / 3600 = 1 h, (3725 % 3600) / 60 = 2 min, 3725
        // % 60 = 5 s, logged as 01:02:05.
        hours = (int) (remainingTimeInMillis / 1000) / 3600;
        minutes = (int) ((remainingTimeInMillis / 1000) % 3600) / 60;
        seconds = (int) (remainingTimeInMillis / 1000) % 60;
        String timerCount = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

        Log.println(Log.INFO,"ONTICk", "Timer başlatıldı" + timerCount);

        mCountDownTimer = new CountDownTimer(remainingTimeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isCountDownExist) {
                    updateCountDownText(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (isCountDownExist) {
                    logFirebase("geri_sayim_bitti");
                    BraleniaHelper.createCountDownKey("",mContext);
                    // countDownDesigner(false) already runs setNormal, so the setAlert call right
                    // after it sets the final state.
                    countDownDesigner(false);
                    setAlert();
                    alertControl();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Formats the ticker's remaining time as HH:mm:ss. Hours are not capped at 24, so 360,000,000
     * ms shows as 100:00:00.
     */
    private void updateCountDownText(long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000) % 60;
        int minutes = (int) ((millisUntilFinished / 1000) % 3600) / 60;
        int hours = (int) (millisUntilFinished / 1000) / 3600;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        if (!this.timeLeftFormatted.equals(timeLeftFormatted)) {
            this.timeLeftFormatted = timeLeftFormatted;
            countDownClock.setText(timeLeftFormatted);
        }
    }

    /**
     * Same formatting taken from the static remainingTimeInMillis, used to paint the clock before
     * the timer's first tick.
     */
    private void updateCountDownText() {
        int seconds = 0;
        int minutes = 0;
        int hours = 0;

        hours = (int) (remainingTimeInMillis / 1000) / 3600;
        minutes = (int) ((remainingTimeInMillis / 1000) % 3600) / 60;
        seconds = (int) (remainingTimeInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        if (!this.timeLeftFormatted.equals(timeLeftFormatted)) {
            this.timeLeftFormatted = timeLeftFormatted;
            Log.println(Log.INFO, "CHANGE TIME", timeLeftFormatted);
            countDownClock.setText(this.timeLeftFormatted);
        }
    }

    /**
     * When a user exists and the device is online, sends the push token unless it was already
     * sent, then starts the lookup chain with isSomeoneAddedMe. It is called from the countdown
     * and alarm-info replies.
     */
    private void startCallBackServices() {
        if (LoginUser.getInstance().user != null && BraleniaHelper.isConnected(mActivity)) {

            if (AppController.getInstance().sendedToken == false) {
                getToken();
            }
            isSomeoneAddedMe();


        }
    }

    /**
     * Asks the server for this user's alarm. SUCCESS stores the first listed event's id with
     * alertCountDown and enters the alert state, and any other status returns to normal. The
     * lookup chain starts on both success paths and on failure, where the screen is left as it is.
     */
    private void alertControl() {
        if (LoginUser.getInstance().user == null)
            return;

        UserRequest req = new UserRequest();
        req.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode)
            System.out.println("GetPncAlarmInfoByUserID start");

        AppController.getInstance().service.GetPncAlarmInfoByUserID(req, new Callback<AlarmListResponse>() {


            @Override
            public void success(AlarmListResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("GetPncAlarmInfoByUserID back");
                startCallBackServices();
                if (result.Result.Response.Status.equals("SUCCESS")) {
                    dismissDialog();
                    BraleniaHelper.setAlarmEventId(result.Result.AlarmEventList.get(0).getAlarmEventId(), AppController.getInstance().alertCountDown, mContext);
                    setAlert();
                } else {
                    dismissDialog();
                    setNormal();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                startCallBackServices();
                System.out.println("hello");
            }
        });
    }

    /**
     * Logs in with the username and password constants when the countdown reply's text contains
     * "Oturum". On success it runs setPanicButtonUI again, which repeats the countdown query. On
     * error it shows the message.
     */
    private void checkAuth() {
        showDialog();
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
        loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

        if (AppController.getInstance().isDebugMode)
            System.out.println("appLogin start");
        AppController.getInstance().service.appLogin(loginRequest, new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("appLogin back");

                if (result.Result.ResponseText.equals("SUCCESS")) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("setPanicButtonUI call applogin");
                    setPanicButtonUI();
                } else {
                    dismissDialog();
                    showInfo(result.Result.ResponseText, BaseActivity.TYPE.ERROR, "appLogin");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                System.out.println("test");
                dismissDialog();
                showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "appLogin");
            }
        });
    }

    /**
     * showDialog runs only when isCountDownStart and isCountDownExist differ, that is (true,
     * false) or (false, true). isBraleniaUser accounts query getOimCountDownInfo and others
     * getExtCountDownInfo. A success goes to controlCountDownSuccess, and any exception while
     * building or sending the request is swallowed.
     */
    private void countDownTimeControl() {
        if (isCountDownStart && isCountDownExist == false) {
            showDialog();
        } else if (isCountDownStart == false && isCountDownExist) {
            showDialog();
        }

        try {
            UserRequest request = new UserRequest(true);

            if (AppController.getInstance().isDebugMode)
                System.out.println("getOimCountDownInfo start");

            if (LoginUser.getInstance().user.isBraleniaUser()) {
                AppController.getInstance().service.getOimCountDownInfo(request, new Callback<CountDownInfoResponse>() {

                    @Override
                    public void success(CountDownInfoResponse result, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("getOimCountDownInfo back");
                        if (result.Result.Response.Status.equals("SUCCESS")) {
                            controlCountDownSuccess(result);
                        } else {
                            if (result.Result.Response.ResponseText.contains("Oturum")) {
                                checkAuth();
                            } else {
                                startCallBackServices();
                                dismissDialog();
                                showInfo(result.Result.Response.ResponseText, BaseActivity.TYPE.ERROR, "getOimCountDownInfo" + request.UserID);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        startCallBackServices();
                        dismissDialog();

                        showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "getOimCountDownInfo" + request.UserID);
                    }
                });
            } else {
                AppController.getInstance().service.getExtCountDownInfo(request, new Callback<CountDownInfoResponse>() {

                    @Override
                    public void success(CountDownInfoResponse result, Response response) {
                        if (AppController.getInstance().isDebugMode)
                            System.out.println("getOimCountDownInfo back");
                        if (result.Result.Response.Status.equals("SUCCESS")) {
                            controlCountDownSuccess(result);
                        } else {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * A started countdown sets both static flags and clears isCountDownTimerStarted, so startTimer
     * restarts with the fresh remaining time. It then shows the countdown UI and starts the lookup
     * chain. A countdown that is not started hands over to alertControl to learn whether an alarm
     * is active.
     */
    private void controlCountDownSuccess(CountDownInfoResponse result) {
        boolean isStarted = result.Result.CountdownInfo.IsStarted;
        Long timeInMillis = countDownTotalTimeCalculate(result);
        if (isStarted) {
            isCountDownExist = isStarted;
            isCountDownStart = isStarted;
            isCountDownTimerStarted = false;
            countDownDesigner(true);
            remainingTimeInMillis = timeInMillis;
            // A negative remainder is doubled in size; for example -4000 gives -4000 - 4000 =
            // -8000. A CountDownTimer with a non-positive length finishes at start, so
            // startTimer's finish then shows the alert.
            if (remainingTimeInMillis < 0) {
                Long plus = Math.abs(remainingTimeInMillis);
                remainingTimeInMillis = timeInMillis - plus;
            }

            updateCountDownText();
            startTimer();

            setCountDown();
            dismissDialog();
            startCallBackServices();
        } else {
            alertControl();
        }
    }

    /**
     * Remaining ms = duration hours and minutes in ms - (now - start) + 3000, and the duration's
     * seconds are ignored. For example a 00:30:00 duration that started 10 minutes ago gives
     * 1,800,000 - 600,000 + 3000 = 1,203,000 ms, shown as 00:20:03. A parse error returns 0. Both
     * formats parse in the device's default time zone.
     */
    public long countDownTotalTimeCalculate(CountDownInfoResponse result){
        countDownStartTime = result.Result.CountdownInfo.StartTime;
        countDownTime = result.Result.CountdownInfo.Time;
        // HH converts hour in 24 hours format (0-23)
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date startDate = null;
        Date duration = null;
        // current time
        Date currentTime = new Date();
        try {
            startDate = dateTimeFormat.parse(countDownStartTime);
            duration = timeFormat.parse(countDownTime);

            // in milliseconds
            long diff = currentTime.getTime() - startDate.getTime();

            int hourDiff = duration.getHours() * 60 * 60 * 1000;
            int minuteDiff = duration.getMinutes() * 60 * 1000;

            return (hourDiff + minuteDiff) - diff + 3000;

        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Clears the countdown locally and returns to the normal UI, or to the alert UI when an alarm
     * raised by callEmer stands (isAlarm and not cancelled). isCountDownExist is set to false
     * before the manual onFinish() call below, so that call skips its body and does not raise an
     * alarm. Keep this order.
     */
    private void cancelCountDownSuccess(boolean isAlarm) {
        // The scheduled countdown notification is cancelled first, so it cannot fire after the
        // countdown has been cleared.
        stopAlarmBroadcastReceiver(mContext);
        remainingTimeInMillis = 0l;
        isCountDownExist = false;
        countDownDesigner(false);
        if (isAlarm && !cancelAlarmed) setAlert(); else setNormal();
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.onFinish();
            mCountDownTimer = null;
        }
        dismissDialog();
        // Only a user-initiated cancel (isAlarm false) opens the password popup. The show catches
        // IllegalStateException, which the fragment manager raises once state has been saved.
        if (!isAlarm) {
            FragmentTransaction ft = getParentFragmentManager()
                    .beginTransaction();
            Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            CountDownPasswordPopUpDialogActivity countDownPasswordPopUpDialogActivity = new CountDownPasswordPopUpDialogActivity();
            try {
                countDownPasswordPopUpDialogActivity.show(ft, "dialog");
            } catch (IllegalStateException e) {
            }

        }
    }

    /**
     * Tells the server the countdown is done, with IsStarted and ItsDone true and the text fields
     * "null", on the isBraleniaUser endpoint or the other one. Only a SUCCESS reply clears the
     * local state, through cancelCountDownSuccess, after notifying contacts when asked. A failure
     * leaves the countdown running locally and shows the message. isCountDownStart is cleared
     * before the request either way.
     */
    public void cancelCountDown(boolean isAlarm, boolean sendCancelNotification) {
        isCountDownStart = false;

        CountDownInfoRequest req = new CountDownInfoRequest();
        req.IsStarted = true;
        req.ItsDone = true;
        req.Note = "null";
        req.Geocode = "null";
        req.Location = "null";
        if (AppController.getInstance().isDebugMode)
            System.out.println("cancelCountDown start");

        if (LoginUser.getInstance().user.isBraleniaUser()) {
            AppController.getInstance().service.setOimCountDownInfo(req, new Callback<BaseResponse>() {

                @Override
                public void success(BaseResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("cancelCountDown return");
                    if (result.Result.Status.equals("SUCCESS")) {
                        if(sendCancelNotification) {
                            sendCountdownCancellationNotification(mContext);
                        }
                        cancelCountDownSuccess(isAlarm);
                    } else {
                        String item = req.getJson();
                        showInfo(result.Result.ResponseText, BaseActivity.TYPE.ERROR, "setOimCountDownInfo");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "setOimCountDownInfo");
                }
            });
        } else {
            AppController.getInstance().service.setExtCountDownInfo(req, new Callback<BaseResponse>() {

                @Override
                public void success(BaseResponse result, Response response) {
                    if (AppController.getInstance().isDebugMode)
                        System.out.println("cancelCountDown return ex");
                    if (result.Result.Status.equals("SUCCESS")) {
                        if(sendCancelNotification) {
                            sendCountdownCancellationNotification(mContext);
                        }
                        cancelCountDownSuccess(isAlarm);
                    } else {
                        showInfo(result.Result.ResponseText, BaseActivity.TYPE.ERROR, "setExtCountDownInfo");
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showInfo(error.getLocalizedMessage(), BaseActivity.TYPE.ERROR, "setExtCountDownInfo");
                }
            });
        }
    }

    /**
     * Sends one request per stored countdown phone number with IsCountDownActive "0". The requests
     * are independent, and replies are only printed, so a failed contact is not retried.
     */
    public void sendCountdownCancellationNotification(Context context) {
        for (String phone : BraleniaHelper.getPhoneListForCountDown(context)) {
            MobilePhoneRequestCD req = new MobilePhoneRequestCD();
            req.MobilePhone = phone;
            req.IsCountDownActive = "0";

            if (LoginUser.getInstance().user.isBraleniaUser()) {
                AppController.getInstance().service.SetPncOimNotificaitonsForCountDownByPhone(req, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse result, Response response) {
                        System.out.println(result);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("aa");
                    }
                });
            } else {
                AppController.getInstance().service.SetPncExtNotificaitonsForCountDownByPhone(req, new Callback<BaseResponse>() {
                    @Override
                    public void success(BaseResponse result, Response response) {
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

    /**
     * Switches between the countdown controls (clock, add-time, swipe) and the three rotating
     * texts. Turning it off also runs setNormal, so a caller that wants another state must set it
     * afterwards, as startTimer's finish and cancelCountDownSuccess do.
     */
    private void countDownDesigner(Boolean isCountDownActive) {
        if (!isCountDownActive) {
            countDownClock.setVisibility(View.GONE);
            countDownAdd.setVisibility(View.GONE);
            swipeCD_btn.setVisibility(View.GONE);
            animTV.setVisibility(View.VISIBLE);
            animTV2.setVisibility(View.VISIBLE);
            animTV3.setVisibility(View.VISIBLE);

            setNormal();
        } else {
            countDownClock.setVisibility(View.VISIBLE);
            countDownAdd.setVisibility(View.VISIBLE);
            swipeCD_btn.setVisibility(View.VISIBLE);
            animTV.setVisibility(View.GONE);
            animTV2.setVisibility(View.GONE);
            animTV3.setVisibility(View.GONE);
        }
    }

    /**
     * Asks which contacts have a countdown running for this user's phone, and shows them when any
     * exist. Whatever the reply, the chain goes on: family users go through getFollowUserExist,
     * which calls isPanicExist itself, and others go straight to isPanicExist.
     */
    private void countDownExistMyContacts() {
        MobilePhoneRequest req = new MobilePhoneRequest();
        req.MobilePhone = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        if (AppController.getInstance().isDebugMode)
            System.out.println("getPncWhoStartCountDownByPhone start");

        AppController.getInstance().service.getPncWhoStartCountDownByPhone(req, new Callback<CountDownInfoResponse>() {
            @Override
            public void success(CountDownInfoResponse result, Response response) {
                if (AppController.getInstance().isDebugMode)
                    System.out.println("getPncWhoStartCountDownByPhone back");

                if(LoginUser.getInstance().isFamily) {
                    getFollowUserExist();
                } else {
                    isPanicExist();
                }
                if (result.Result.Response.Status.equals("SUCCESS") && result.Result.CountdownInfoList.size() > 0) {
                    showCountDownExist(result.Result.CountdownInfoList);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if(LoginUser.getInstance().isFamily) {
                    getFollowUserExist();
                } else {
                    isPanicExist();
                }
            }
        });
    }

    /**
     * Retry budget for showCountDownExist. Each exception uses one retry, and once it reaches 0
     * the next failure resets it to 5 instead of retrying.
     */
    private int tryCount = 5;

    /**
     * Skipped while an alarm is raised, and shares fm with the other popups.
     */
    private void showCountDownExist(ArrayList<CountdownInfo> countdownInfos) {
        if (state != 1) {
            try {
                ft = null;
                if(ft == null) {
                    if(fm == null)
                        fm = getFragmentManager();
                    if(fm == null)
                        fm = getParentFragmentManager();
                    if(fm == null)
                        return;

                    ft = fm.beginTransaction();
                    if(ft == null)
                        return;

                }
                Fragment prev = fm.findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                // Create and show the dialog.
                countDownExistDialogActivity = new CountDownExistDialogActivity(countdownInfos);
                countDownExistDialogActivity.show(ft, "dialog");


            } catch (Exception e) {
                if (tryCount > 0) {
                    tryCount--;
                    showCountDownExist(countdownInfos);
                } else {
                    tryCount = 5;
                }
            }
        }
    }

    /**
     * Cancels the AlarmManager entry for CountDownNotification by rebuilding a matching
     * PendingIntent with the same component and request code 0. AlarmManager.cancel matches by
     * Intent equality, not by instance. FLAG_IMMUTABLE is required for PendingIntents from API 31.
     */
    public static void stopAlarmBroadcastReceiver(Context context) {
        // Alarmı durdurmak için, aynı Intent ve RequestCode kullanılarak erişilebilir
        Intent intent = new Intent(context, CountDownNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        alarmManager.cancel(pendingIntent);
    }


}

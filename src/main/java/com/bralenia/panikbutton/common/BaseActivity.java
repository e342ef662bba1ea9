/*
 * Shared base activity that carries the app's common flows: info and error dialogs, the
 * terms-acceptance checks, membership and Play subscription checks that decide which screen opens
 * next, revenue events for Adjust and Insider, and background location plus activity-recognition
 * tracking. The terms path runs checkTerms → checkKVKKLogin → callKVKKGetText or goHomeOrContact →
 * getMembership → setGetMembershipSuccess → getAutoSubs. From there a subscription goes through
 * buyIt → setMembershipInfo → (addFamilyMember) → getMembershipInfoPr →
 * isSendSMSSuccess/isSendSMSFail, and each branch ends by starting the membership, contacts, TCKN
 * or main screen. State is shared through the LoginUser and AppController singletons and through
 * the progress dialog created in onCreate. Location tracking is rebuilt on each onResume and
 * routed through one broadcast PendingIntent, with permission prompts capped by callOnes.
 */
package com.bralenia.panikbutton.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.boarding.BoardingViaVideoActivity;
import com.bralenia.panikbutton.dialogs.ChangePasswordDialogActivity;
import com.bralenia.panikbutton.dialogs.ContactsDialogActivity;
import com.bralenia.panikbutton.dialogs.HealthInfoDialogActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.dialogs.SMSDialogActivity;
import com.bralenia.panikbutton.dialogs.TCKNControlDialogActivity;
import com.bralenia.panikbutton.dialogs.TermConfirmDialogActivity;
import com.bralenia.panikbutton.dialogs.TermReadDialogActivity;
import com.bralenia.panikbutton.location.LocationRequestHelper;
import com.bralenia.panikbutton.location.LocationUpdatesBroadcastReceiver;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.login.register.ExternalRegisterActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.membership.FirstMembershipDialogActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.KVKKInnerRequest;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.NotificationModel;
import com.bralenia.panikbutton.network.request.FamilyRequest;
import com.bralenia.panikbutton.network.request.KVKKRequest;
import com.bralenia.panikbutton.network.request.KeyRequest;
import com.bralenia.panikbutton.network.request.LogRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.PncUserForExpiryDate;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.BaseResponseKVKK;
import com.bralenia.panikbutton.network.response.KeyResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.useinsider.insider.Insider;
import com.useinsider.insider.InsiderProduct;

import dmax.dialog.SpotsDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the preference listener so onSharedPreferenceChanged can refresh the location UI
 * hook, and the billing listener because the BillingClient builder requires one.
 */
public class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, PurchasesUpdatedListener {

    public static boolean isActive = false;
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult when
     * the location-settings dialog returns.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;

    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private ActivityRecognitionClient mActivityRecognitionClient;

    /**
     * Matched in onRequestPermissionsResult; requestSmsPermission uses code 1 instead, so that
     * handler ignores the outcome of the SMS prompt.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Holds the application context, not the activity, so it is used for toasts and helper calls
     * that must not keep a screen alive.
     */
    public Context mContext;
    protected BaseActivity mActivity;
    /**
     * Picks which of swipeLL or swipeRL receives the swipe listener in onResume; both look up the
     * same view id.
     */
    protected boolean isLL = true;

    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Replaced by a new client on each call to getAutoSubs or checkAllAcknowledge, so the query
     * callbacks always use the client they connected.
     */
    private BillingClient billingClient;


    public interface OnNotificationMessageListener {
        void OnNotificationMessage(String message, String debugInfo);
    }

    public static OnNotificationMessageListener notificationMessageListener;

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The result is read and dropped; subscriptions are handled by querying them in
        // getAutoSubs and checkAllAcknowledge, not here.
        billingResult.getResponseCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields must be set before any helper runs, because every navigation method starts
        // activities through mActivity.
        mContext = getApplicationContext();
        mActivity = this;

        // The progress dialog must exist before showDialog or dismissDialog are used; calls made
        // before this point throw, and those methods catch the exception and log it.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        progressDialog.setCancelable(false);
        // Registers this activity as AppController's current base activity, so the newest created
        // screen replaces the previous one there.
        AppController.getInstance().baseActivity = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        String title = getIntent().getStringExtra("messageTitle");
        String body = getIntent().getStringExtra("message");
        String urlForMove = getIntent().getStringExtra("urlForMove");

        // No notification text in the launch intent: a logged-in user (userID above 0) gets any
        // stored notification replayed through showNotification.
        if (body == null || body.equals("")) {
            if (LoginUser.getInstance().userID > 0) {
                showNotification();
            }
        } else {
            // With a message but no logged-in user, the login screen opens with the "logout" extra
            // instead of the message.
            if (LoginUser.getInstance().userID <= 0) {
                Intent i = new Intent(mActivity, LoginMainActivity.class);
                i.putExtra("logout", "TRUE");
                startActivity(i);
            } else {
                // onBackPressed runs first, so this screen closes and only the info dialog opened
                // with the pushed title, body and link stays on top; null title or link become "".
                onBackPressed();
                showInfo(body, title != null ? title : "", urlForMove != null ? urlForMove : "", TYPE.NOTIFICATION, "");
            }
        }
    }

    /**
     * Opens the video boarding screen and passes name under the "title" key.
     */
    protected void goBoarding(String name) {
        Intent intent = new Intent(mActivity, BoardingViaVideoActivity.class);
        Bundle b = new Bundle();
        b.putString("title", name);
        intent.putExtras(b);
        mActivity.startActivity(intent);
    }

    /**
     * Logs an event with an empty parameter bundle; a missing analytics instance or any exception
     * from the SDK is skipped without effect.
     */
    public void logFirebase(String eventName) {
        try {
            if (mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                mFirebaseAnalytics.logEvent(eventName, bundle);
            }
        } catch (Exception e) {
        }
    }

    // region ACKNOWLEDGE
    private void buyIt(Purchase purchase, String title, boolean isFamily, String promoCode, boolean isLogin, boolean isShowProgress) {
        // tarih hesaplama
        Date sdate = new Date(purchase.getPurchaseTime());
        // Rolls the purchase time forward by whole billing periods until it is no longer before
        // now, which gives the next expiry. For example, a "6 Aylık" title bought seven months ago
        // moves once to one month ago, then once more to five months ahead, and stops there.
        Calendar cal = Calendar.getInstance();
        cal.setTime(sdate);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        while (cal.getTime().before(now)) {
            // Titles whose lowercase form contains "aylık" step in months (six if the title starts
            // with "6", otherwise one); any other title, such as "1 Yıllık", steps one year.
            if (title.toLowerCase().contains("aylık")) {
                cal.add(Calendar.MONTH, title.startsWith("6") ? 6 : 1);
            } else {
                cal.add(Calendar.YEAR, 1);
            }
        }
        // Formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone, which is the form
        // sent to the server as ExpiryDate.
        String expDate = formatter.format(cal.getTime());
        // The SMS flag is set to false and the family flag is recorded before the server update,
        // so later routing sees the user as a subscriber.
        LoginUser.getInstance().user.setSms(false, isFamily);

        // The promoCode argument is replaced by the code stored through BraleniaHelper; the value
        // callers pass is not used.
        promoCode = BraleniaHelper.getPromoCode(mContext);
        // The family variant appends " aile", which renewBack uses to choose the family revenue
        // amount.
        String type = title + (isFamily ? " aile" : "");
        renewBack(type);
        setMembershipInfo(title, expDate, isFamily, isLogin, promoCode, isShowProgress);
    }

    /**
     * Connects to Play Billing, reads the active subscriptions and, if any exist, acknowledges and
     * records the chosen one through buyIt; otherwise it routes to the next screen. isLogin
     * selects the shorter routing where every fallback ends in checkHomeMain.
     */
    protected void getAutoSubs(boolean isSendPurchase, boolean isLogin, boolean isShowProgress) {
        if (isShowProgress) {
            // The dialog shown here is dismissed when billing setup finishes, whatever the result.
            showDialog();
        }
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (isShowProgress) {
                    dismissDialog();
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Queries the active subscription purchases; the reply arrives on a separate
                    // callback, so all routing below happens asynchronously.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult != null && purchases != null && purchases.size() > 0) {

                                // Every returned purchase is reported to Adjust, not just the one
                                // that is acknowledged.
                                for (Purchase p : purchases) {
                                    adjustPurchased(p);
                                }

                                // The last purchase in the list is the default choice; only the
                                // first SKU of each purchase is read.
                                Purchase purchase = purchases.get(purchases.size() - 1);
                                Date sdate = new Date(purchase.getPurchaseTime());

                                String pname = purchase.getSkus().get(0);
                                String title = "1 Aylık";

                                // SKUs containing "aylik" or "aylık" map to "6 Aylık" when they
                                // contain "6aylik" and to "1 Aylık" otherwise; all other SKUs map
                                // to "1 Yıllık". These title strings drive the date stepping in
                                // buyIt and the amounts in renewBack.
                                if (pname.contains("aylik") || pname.contains("aylık")) {
                                    title = pname.contains("6aylik") ? "6 Aylık" : "1 Aylık";
                                } else {
                                    title = "1 Yıllık";
                                }

                                // isAcknowledged only becomes true inside the family branch below,
                                // so for a non-family purchase the acknowledge call is always
                                // made.
                                boolean isAcknowledged = false;
                                boolean isFamily = false;

                                // a family package, if present, takes precedence over the latest purchase
                                for (Purchase p : purchases) {
                                    // The first purchase whose SKU contains "aile" replaces the
                                    // chosen purchase and its title and marks the membership as
                                    // family.
                                    if (p.getSkus().get(0).contains("aile")) {
                                        purchase = p;
                                        isFamily = true;
                                        if (p.getSkus().get(0).contains("aylik") || p.getSkus().get(0).contains("aylık")) {

                                            title = p.getSkus().get(0).contains("6aylik") ? "6 Aylık" : "1 Aylık";
                                        } else {
                                            title = "1 Yıllık";
                                        }

                                        if (p.isAcknowledged()) {
                                            isAcknowledged = true;
                                        }
                                        break;
                                    }
                                }

                                // An unacknowledged purchase is acknowledged first, and buyIt runs
                                // only after Play confirms with OK; the values are copied into
                                // final locals so the listener can capture them.
                                if (!isAcknowledged) {
                                    Purchase finalPurchase = purchase;
                                    String finalTitle = title;
                                    boolean finalIsFamily = isFamily;
                                    boolean finalIsLogin = isLogin;
                                    boolean finalIsShowProgress = isShowProgress;
                                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                buyIt(finalPurchase, finalTitle, finalIsFamily, "", finalIsLogin, finalIsShowProgress);
                                            } else {
                                                String err = billingResult.getDebugMessage();
                                                // On failure the user sees the billing debug message
                                                // and is routed without the membership being saved
                                                // on the server.
                                                Toast.makeText(mContext, "Ödeme onaylama süreci başarısız " + err, Toast.LENGTH_LONG).show();

                                                // Login flow goes straight to checkHomeMain;
                                                // otherwise SMS users see membership, users who saw
                                                // the upsell or are family go to main or contacts
                                                // depending on whether contacts were shown, and
                                                // everyone else gets membership.
                                                if (finalIsLogin) {
                                                    checkHomeMain();
                                                } else {
                                                    if (LoginUser.getInstance().user.isSms()) {
                                                        goMembership();
                                                    } else if (BraleniaHelper.upsellShowed(mContext) || LoginUser.getInstance().isFamily) {
                                                        if (BraleniaHelper.contactIsShowed(mContext)) {
                                                            // upsell gotu  and contact showed
                                                            checkHomeMain();
                                                        } else {
                                                            goContact();
                                                        }
                                                    } else {
                                                        goMembership();
                                                    }
                                                }
                                            }
                                            // Both acknowledge outcomes are reported to the server
                                            // log with status "OK" or "FAIL", after the routing
                                            // above has already started; the log call's result is
                                            // ignored.
                                            LogRequest lr = new LogRequest();
                                            lr.UserID = LoginUser.getInstance().userID;
                                            lr.Title = finalTitle;
                                            lr.Message = billingResult.getDebugMessage();
                                            lr.Status = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "OK" : "FAIL";
                                            if (AppController.getInstance().isDebugMode) {
                                                System.out.println("setPncLog start");
                                            }
                                            AppController.getInstance().service.setPncLog(lr, new Callback<BaseResponse>() {
                                                @Override
                                                public void success(BaseResponse baseResponse, Response response) {
                                                    if (AppController.getInstance().isDebugMode) {
                                                        System.out.println("setPncLog back");
                                                    }
                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                }
                                            });
                                        }
                                    };

                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                } else {
                                    // Already-acknowledged purchases skip the acknowledge call and
                                    // go straight to buyIt.
                                    buyIt(purchase, title, isFamily, "", isLogin, isShowProgress);

                                    // When isSendPurchase is set, an Insider purchase with package
                                    // "." and price "0.0" is tagged, and a Purchase built from "."
                                    // is passed to adjustPurchased; any exception from building it
                                    // is caught and dropped.
                                    if (isSendPurchase) {

                                        setInsiderPurchaseInfo(".", "0.0");
                                        try {
                                            Purchase p = new Purchase(".", ".");
                                            adjustPurchased(p);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else {
                                // No subscriptions (or a null result): the login flow goes to
                                // checkHomeMain; otherwise SMS users go to membership, and the
                                // others go to main or contacts.
                                if (isLogin) {
                                    checkHomeMain();
                                } else {
                                    if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.isSms()) {
                                        goMembership();
                                    } else if (!BraleniaHelper.upsellShowed(mContext) && !LoginUser.getInstance().isFamily) {
                                        if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.isSms()) {
                                            goMembership();
                                        } else {
                                            checkHomeMain();
                                        }
                                    } else {
                                        if (BraleniaHelper.contactIsShowed(mContext)) {
                                            // upsell gotu  and contact showed
                                            checkHomeMain();
                                        } else {
                                            goContact();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Billing setup failed: the same routing as the no-subscription case, except
                    // that the upsell and family flags are not consulted.
                    if (isLogin) {
                        checkHomeMain();
                    } else if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.isSms()) {
                        goMembership();
                    } else {
                        if (BraleniaHelper.contactIsShowed(mContext)) {
                            checkHomeMain();
                        } else {
                            goContact();
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped billing connection routes the user the same way as a failed setup, so
                // the flow still reaches a screen.
                if (isLogin) {
                    checkHomeMain();
                } else if (LoginUser.getInstance().user != null && LoginUser.getInstance().user.isSms()) {
                    goMembership();
                } else {
                    if (BraleniaHelper.contactIsShowed(mContext)) {
                        checkHomeMain();
                    } else {
                        goContact();
                    }
                }
            }
        });
    }
    // endregion

    public void goToBanner() {
        // Opens the configured banner link in a browser when one is set and otherwise opens a
        // fixed fallback site; FLAG_ACTIVITY_NEW_TASK lets the view intent start its own task.
        if (AppController.getInstance().bannerURLDesc != null && AppController.getInstance().bannerURLDesc.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppController.getInstance().bannerURLDesc));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(i);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example"));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(i);
        }
    }

    protected void showChangePassword() {
        Intent intent = new Intent(mActivity, ChangePasswordDialogActivity.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Each resume fires an app-level login with the constant credentials; its result is not
        // checked, and the screen continues to set itself up without waiting for it.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
        loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("appLogin start");
        }

        AppController.getInstance().service.appLogin(loginRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (AppController.getInstance().isDebugMode) {
                    System.out.println("appLogin back");
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        super.onResume();
        // Layouts that contain R.id.imageView or R.id.closeBtn get them wired to back navigation;
        // layouts without them skip this.
        ImageView backBtn = (ImageView) findViewById(R.id.imageView);

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }
        ImageButton closeBtn = (ImageButton) findViewById(R.id.closeBtn);

        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
        }

        // The location clients and requests are rebuilt on every resume, because
        // requestLocationUpdates at the end of this method needs mSettingsClient and
        // mLocationSettingsRequest.
        mSettingsClient = LocationServices.getSettingsClient(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);

        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // mLocationRequest to the settings request.
        createLocationRequest();

        buildLocationSettingsRequest();

        mActivityRecognitionClient = new ActivityRecognitionClient(this);

        Window window = this.getWindow();
        // Forces the window to full width and height, so activities with dialog themes fill the
        // screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Only a downward swipe does anything: it closes the screen like the back button. The
        // other three directions are empty.
        if (isLL) {
            swipeLL = (RelativeLayout) findViewById(R.id.swipeRL);

            if (swipeLL != null) {
                swipeLL.setOnTouchListener(new OnSwipeTouchListener(mContext) {
                    public void onSwipeLeft() {
                    }

                    public void onSwipeRight() {
                    }

                    public void onSwipeBottom() {
                        mActivity.onBackPressed();
                    }

                    public void onSwipeTop() {
                    }
                });
            }
        } else {
            swipeRL = (RelativeLayout) findViewById(R.id.swipeRL);

            if (swipeRL != null) {
                swipeRL.setOnTouchListener(new OnSwipeTouchListener(mContext) {
                    public void onSwipeLeft() {
                    }

                    public void onSwipeRight() {
                    }

                    public void onSwipeBottom() {
                        mActivity.onBackPressed();
                    }

                    public void onSwipeTop() {
                    }
                });
            }
        }
        updateTextField(this);

        // Restores the button state from the "RequestingLocationUpdates" flag saved by
        // changeStatusAfterGetLastLocation, defaulting to false.
        updateButtonsState(LocationRequestHelper.getInstance(this).getBoolanValue("RequestingLocationUpdates", false));

        requestLocationUpdates();
    }

    private RelativeLayout swipeLL;
    private RelativeLayout swipeRL;
    /**
     * Starts at -1 and is raised to 0 by the first startLocationPermissionRequest that passes its
     * checks, which then blocks later prompts from this activity instance.
     */
    protected int callOnes = -1;

    /**
     * Opens the shared info dialog with the message, title and TYPE. The debug detail is appended
     * to the message only in debug mode, and any progress spinner is closed first so it does not
     * cover the dialog.
     */
    public void showInfo(String body, String title, TYPE t, String debugInfo) {
        dismissDialog();

        String debugMessage = "";
        if (AppController.getInstance().isDebugMode) {
            debugMessage = debugInfo;
        }
        Intent intent = new Intent(mActivity, InfoDialogActivity.class);
        intent.putExtra("MESSAGE", body + debugMessage);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", t);

        // Calls saveNotificationModel with empty fields and false before the dialog opens; the
        // other showInfo overload does the same.
        AppController.getInstance().saveNotificationModel(mContext, "", "", "", false);

        mActivity.startActivity(intent);
    }

    /**
     * Switches a text field between its error look and its normal look. Tapping the error marker
     * clears the text and the error, and any edit also clears it. Each call adds another
     * TextWatcher to the field, and the watcher calls this method again.
     */
    public void setError(final TextInputEditText textET, final RelativeLayout errorLL, final RelativeLayout baseRL, Boolean isError) {
        if (isError == true) {
            errorLL.setVisibility(View.VISIBLE);
            baseRL.setBackground(mActivity.getResources().getDrawable(R.drawable.error_textfield_background));
            errorLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text also fires onTextChanged on the watchers, which resets the
                    // error state a second time.
                    textET.setText("");
                    setError(textET, errorLL, baseRL, false);
                    addErrorInfo("");
                }
            });
        } else {
            errorLL.setVisibility(View.GONE);
            baseRL.setBackground(mActivity.getResources().getDrawable(R.drawable.textfield_background));
            addErrorInfo("");
        }

        textET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setError(textET, errorLL, baseRL, false);
                addErrorInfo("");
            }
        });
    }

    /**
     * Shows errorAr in the top error bar, or hides the bar when it is empty; screens without
     * errorTopLL are left unchanged. The progress dialog is dismissed first so the message is
     * visible.
     */
    public void addErrorInfo(String errorAr) {
        dismissDialog();

        LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.errorTopLL);

        if (ll != null) {
            if (errorAr.length() > 0) {
                ll.setVisibility(View.VISIBLE);
                TextView tv = (TextView) findViewById(R.id.errorDescTV);
                tv.setText(errorAr);
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as the four-argument showInfo, but also passes urlForMove so the info dialog can offer
     * the notification's link.
     */
    public void showInfo(String body, String title, String urlForMove, TYPE t, String debugInfo) {
        dismissDialog();

        String debugMessage = "";
        if (AppController.getInstance().isDebugMode) {
            debugMessage = debugInfo;
        }
        Intent intent = new Intent(mActivity, InfoDialogActivity.class);
        intent.putExtra("MESSAGE", body + debugMessage);
        intent.putExtra("TITLE", title);
        intent.putExtra("TYPE", t);
        intent.putExtra("URLFORMOVE", urlForMove);

        AppController.getInstance().saveNotificationModel(mContext, "", "", "", false);

        mActivity.startActivity(intent);
    }

    private SpotsDialog progressDialog;
    private AlertDialog alertDialog;

    /**
     * Exceptions from showing, for example when the window is already gone, are logged to
     * Crashlytics instead of crashing the screen.
     */
    public void showDialog() {
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.getLocalizedMessage();
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }

    public void dismissDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getLocalizedMessage());
        }
    }

    /**
     * Replays a stored notification in the info dialog unless the model is marked as already
     * shown; the dialog is posted to the UI thread, so callers on other threads can use this
     * method.
     */
    public void showNotification() {
        final NotificationModel notificationModel = AppController.getInstance().getNotificationModel(this);
        if (notificationModel != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!notificationModel.getIsShowInfo()) {
                        showInfo(notificationModel.getBody(), notificationModel.getTitle(), notificationModel.getUrlForMove(), TYPE.NOTIFICATION, "");
                    }
                }
            });
        }
    }

    /**
     * Passed as the "TYPE" extra so InfoDialogActivity can choose how to present and handle the
     * message.
     */
    public enum TYPE {
        ERROR, WARNING, INFO, SETTING, LOGOUT, GPS, NOTIFICATION, CANCELACCOUNT, CHANGENUMBER, HEALTH_INFO
    }

    /**
     * Passed as the "smsType" extra to SMSDialogActivity to tell which login, register or
     * phone-change flow the code belongs to.
     */
    public enum SMSTYPE {
        EXTERNALLOGIN, EXTERNALREGISTER, CHANGEPHONE, OIMREGISTER, OIMLOGIN, OIMCHANGEPHONE
    }

    /**
     * Passed as the "termType" extra to TermReadDialogActivity to pick which text to show.
     */
    public enum TERMTYPE {
        KVKK, USING, ADINFO, SUBS, PRIVACYPOLICY, HEALTH_INFO
    }

    /**
     * Entry point for the terms step after login; it starts the chain that ends in membership
     * routing.
     */
    protected void checkTerms(Boolean isFromLogin) {
        checkKVKKLogin(isFromLogin);
    }

    protected void goConfirmTerm() {
        Intent intent = new Intent(mActivity, TermConfirmDialogActivity.class);
        mActivity.startActivity(intent);
    }

    public void goHomeMain() {
        Intent intent = new Intent(mActivity, MainActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * External or standard users whose TCKN is not exactly 11 characters are sent to the TCKN
     * control dialog unless their SMS flag is set; everyone else goes to the main screen. For
     * example, a TCKN of 10 characters with the SMS flag false opens TCKNControlDialogActivity.
     */
    protected void checkHomeMain() {
        if (LoginUser.getInstance().isExOrStd && LoginUser.getInstance().user.getUserInfo().TCKN.length() != 11) {
            System.out.println(LoginUser.getInstance().user.isSms());
            if (LoginUser.getInstance().user.isSms()) {
                goHomeMain();
            } else {
                Intent intent = new Intent(mActivity, TCKNControlDialogActivity.class);

                // Sends an Adjust event with an empty code and no revenue or parameters before the
                // TCKN dialog opens.
                sendAdjustEvent("", "", "", 0.0);
                mActivity.startActivity(intent);
            }
        } else {
            goHomeMain();
        }
    }

    /**
     * Always runs the membership check without its own progress dialog; isFromLogin becomes
     * getMembership's isSignedLogin.
     */
    protected void goHomeOrContact(Boolean isFromLogin) {
        getMembership(isFromLogin, false);
    }

    public void goContact() {
        Intent intent = new Intent(mActivity, ContactsDialogActivity.class);
        mActivity.startActivity(intent);
    }

    public void goHealthInfo() {
        Intent intent = new Intent(mActivity, HealthInfoDialogActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * The boolean travels as "isFromContactBoard", so the health screen can tell it was opened
     * from the contacts boarding.
     */
    public void goHealthInfo(Boolean isFromContact) {
        Intent intent = new Intent(mActivity, HealthInfoDialogActivity.class);
        intent.putExtra("isFromContactBoard", isFromContact);
        mActivity.startActivity(intent);
    }

    protected void goMembership() {
        Intent intent = new Intent(mActivity, HomeMembershipDialogActivity.class);
        // The "showSkip" extra is always true here, so the user can leave the membership screen
        // without subscribing.
        intent.putExtra("showSkip", true);
        mActivity.startActivity(intent);
    }

    protected void openMembershipNotify(Boolean isFamliy) {
        Intent intent = new Intent(mActivity, FirstMembershipDialogActivity.class);
        intent.putExtra("isFamily", isFamliy);
        mActivity.startActivity(intent);
    }

    /**
     * The email and full-name overload is for flows that need them after verification; the shorter
     * overload below sends only the phone, numbers, user id and type.
     */
    protected void goSMS(String phone, String requestNumber, String controlNumber, int userID, SMSTYPE smsType, String mail, String fullname) {
        Intent intent = new Intent(mActivity, SMSDialogActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("refNum", requestNumber);
        intent.putExtra("controlNum", controlNumber);
        intent.putExtra("userId", userID);
        intent.putExtra("smsType", smsType);
        intent.putExtra("email", mail);
        intent.putExtra("fullname", fullname);
        mActivity.startActivity(intent);
    }

    protected void goSMS(String phone, String requestNumber, String controlNumber, int userID, SMSTYPE smsType) {
        Intent intent = new Intent(mActivity, SMSDialogActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("refNum", requestNumber);
        intent.putExtra("controlNum", controlNumber);
        intent.putExtra("userId", userID);
        intent.putExtra("smsType", smsType);
        mActivity.startActivity(intent);
    }

    protected void goTermRead(TERMTYPE termType) {
        Intent intent = new Intent(mActivity, TermReadDialogActivity.class);
        intent.putExtra("termType", termType);
        mActivity.startActivity(intent);
    }

    /**
     * Checks the terms service first and, only when it answers 200, saves the acceptance through
     * callSendAnswer2; any other code or a transport failure shows an error.
     */
    protected void callSendAnswer(Boolean isFromLogin) {
        AppController.getInstance().serviceForKVKK.getKVKKLogin(new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK baseResponseKVKK, Response response) {
                dismissDialog();
                if (baseResponseKVKK.Result.Code != 200) {
                    showInfo(baseResponseKVKK.Result.Text, "", TYPE.ERROR, "getKVKKLogin");
                } else {
                    callSendAnswer2(isFromLogin);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage() + " " + error.getMessage() + " " + error.getLocalizedMessage(), "", TYPE.ERROR, "getKVKKLogin");
            }
        });
    }

    /**
     * Records acceptance of the text whose ID was stored in AppController.textId by
     * callKVKKGetText, at stage 1, together with the client IP and the user id. On a 200 reply the
     * user continues to membership routing and acceptance is stored locally as 1.
     */
    void callSendAnswer2(Boolean isFromLogin) {
        KVKKInnerRequest innerRequest = new KVKKInnerRequest();
        innerRequest.STAGE_ID = 1;
        innerRequest.TEXT_ID = AppController.getInstance().textId;
        innerRequest.IP = AppController.getInstance().IP;

        int userID = LoginUser.getInstance().userID;
        innerRequest.EXTERNAL_ID = userID;
        // Standard users are sent as "EXTERNAL_OIM_USER" and others as "OIM_USER", the same
        // mapping as in callKVKKGetText.
        innerRequest.EXTERNAL_TYPE = !LoginUser.getInstance().isExOrStd ? "OIM_USER" : "EXTERNAL_OIM_USER";

        KVKKRequest kr = new KVKKRequest();
        kr.request = innerRequest;

        showDialog();
        AppController.getInstance().serviceForKVKK.saveText(kr, new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK baseResponseKVKK, Response response) {
                dismissDialog();
                if (baseResponseKVKK.Result.Code == 200) {
                    goHomeOrContact(isFromLogin);
                    // The local acceptance flag is written only after navigation has been started.
                    BraleniaHelper.storeIfKVKKAccepted(mActivity, 1); //Accepted
                } else {
                    showInfo(baseResponseKVKK.Result.Text, "", TYPE.ERROR, "saveText");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showInfo(error.getLocalizedMessage() + " " + error.getMessage() + " " + error.getLocalizedMessage(), "", TYPE.ERROR, "saveText");
            }
        });
    }

    /**
     * A non-200 reply means there is nothing to confirm, so the user moves on to membership
     * routing. On 200 the current text is fetched, and the progress dialog is shown again because
     * the dismiss above already closed it.
     */
    private void checkKVKKLogin(Boolean isFromLogin) {
        showDialog();
        AppController.getInstance().serviceForKVKK.getKVKKLogin(new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK baseResponseKVKK, Response response) {
                dismissDialog();
                if (baseResponseKVKK.Result.Code != 200) {
                    goHomeOrContact(isFromLogin);
                } else {
                    showDialog();
                    callKVKKGetText(isFromLogin);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Even when the service cannot be reached, the flow continues to membership
                // routing and the error is shown on top.
                goHomeOrContact(isFromLogin);
                showInfo(error.getLocalizedMessage(), "", TYPE.ERROR, "getKVKKLogin");
            }
        });
    }

    /**
     * Fetches the terms text for the app language, with a keyword of "PANIC_" followed by
     * R.string.lang. On 200 its ID is kept in AppController.textId for callSendAnswer2 and the
     * confirm screen opens.
     */
    private void callKVKKGetText(Boolean isFromLogin) {
        String keyword = "PANIC_" + mActivity.getString(R.string.lang);
        String type = LoginUser.getInstance().isExOrStd ? "EXTERNAL_OIM_USER" : "OIM_USER";
        int userID = LoginUser.getInstance().userID;
        AppController.getInstance().serviceForKVKK.getText(keyword, type, userID + "", new Callback<BaseResponseKVKK>() {
            @Override
            public void success(BaseResponseKVKK baseResponseKVKK, Response response) {
                dismissDialog();
                if (baseResponseKVKK.Result.Code != 200) {

                    // A non-200 reply still opens the confirm screen when the user's TCKN is
                    // shorter than 5 characters; longer TCKNs continue to membership routing.
                    if (LoginUser.getInstance().user.getUserInfo().TCKN.length() < 5) {
                        goConfirmTerm();
                    } else {
                        goHomeOrContact(isFromLogin);
                    }

                } else {
                    int userID = LoginUser.getInstance().userID;
                    AppController.getInstance().textId = baseResponseKVKK.Result.Data.ID;
                    goConfirmTerm();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                goHomeOrContact(isFromLogin);
                showInfo(error.getLocalizedMessage() + "\n\n", "", TYPE.ERROR, "getText");
            }
        });
    }

    /**
     * Asks for RECEIVE_SMS only when it is not already granted, using request code 1.
     */
    protected void requestSmsPermission() {
        // check permission is given
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},
                    1);
        }
    }

    /**
     * Logs "gateway_register" before opening the external registration screen.
     */
    protected void goExRegister() {
        logFirebase("gateway_register");
        Intent intent = new Intent(mActivity, ExternalRegisterActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Reports a subscription to Adjust. The amount is chosen from SKU substrings: with "aile",
     * "6aylik" gives 459.99, another "aylik" gives 90.99 and anything else 909.99; without "aile"
     * the same tests give 174.99, 34.99 or 349.99.
     */
    public void adjustPurchased(Purchase purchase) {
        try {
            double amount = 60.99;
            if (purchase.getSkus().get(0).contains("aile")) {
                if (purchase.getSkus().get(0).contains("aylik")) {
                    amount = purchase.getSkus().get(0).contains("6aylik") ? 459.99 : 90.99;
                } else {
                    amount = 909.99;
                }
            } else {
                if (purchase.getSkus().get(0).contains("aylik")) {
                    amount = purchase.getSkus().get(0).contains("6aylik") ? 174.99 : 34.99;
                } else {
                    amount = 349.99;
                }
            }
            // The (long) cast drops the fraction, so 90.99 is sent as 90; the currency is fixed to
            // TRY and the SKU, order id, signature and token come from Play.
            AdjustPlayStoreSubscription subscription =
                    new AdjustPlayStoreSubscription(
                            (long) amount,
                            "TRY",                   // ISO 4217 currency code
                            purchase.getSkus().get(0),        // product SKU id
                            purchase.getOrderId(),   // order id
                            purchase.getSignature(),    // signature (from Google)
                            purchase.getPurchaseToken()); // purchase token (from Google)

            subscription.setPurchaseTime(purchase.getPurchaseTime());
            // Any exception, such as an empty SKU list, is swallowed, so reporting never
            // interrupts the purchase flow.
            Adjust.trackPlayStoreSubscription(subscription);
        } catch (Exception e) {
        }
    }


    // region Adjust
    public void purchaseBack(String title) {
        boolean isAile = title.contains("aile");
        double amount = 0;
        if (isAile) {
            // A title counts as monthly when it contains "aylik" or "Aylık"; every other title is
            // priced as yearly.
            if (title.contains("aylik") || title.contains("Aylık")) {
                amount = 24.99;
                sendAdjustEvent("u7ulge", "", "", 0.0);
            } else {
                amount = 249.99;
                sendAdjustEvent("iu3tja", "", "", 0.0);
            }
        } else {
            if (title.contains("aylik") || title.contains("Aylık")) {
                amount = 59.99;
                sendAdjustEvent("s3akt7", "", "", 0.0);
            } else {
                amount = 599.99;
                sendAdjustEvent("paj2zc", "", "", 0.0);
            }
        }

        sendAdjustEvent("iqoeog", "uyelik_tipi", title, amount);
    }

    /**
     * Sends one renewal event carrying the same amount table as purchaseBack. buyIt passes titles
     * such as "1 Aylık aile", which yields 24.99 TRY.
     */
    public void renewBack(String title) {
        boolean isAile = title.contains("aile");
        double amount = 0;
        if (isAile) {
            if (title.contains("aylik") || title.contains("Aylık")) {
                amount = 24.99;
            } else {
                amount = 249.99;
            }
        } else {
            if (title.contains("aylik") || title.contains("Aylık")) {
                amount = 59.99;
            } else {
                amount = 599.99;
            }
        }

        sendAdjustEvent("zaj4ks", "uyelik_tipi", title, amount);
    }

    /**
     * Revenue is attached only when amount is above zero, so callers pass 0.0 for events without
     * revenue; the callback parameter is added only when the key is non-empty.
     */
    public static void sendAdjustEvent(String code, String key, String value, Double amount) {
        AdjustEvent adjustEvent = new AdjustEvent(code);
        if (amount > 0) {
            adjustEvent.setRevenue(amount, "TRY");
        }
        if (key.length() > 0) {
            adjustEvent.addCallbackParameter(key, value);
            adjustEvent.addCallbackParameter(key, value);
        }
        Adjust.trackEvent(adjustEvent);
    }
    // endregion

    // region FAMILY
    private void addFamilyMember(boolean isSignedBralenia, boolean isShowProgress) {
        showDialog();

        FamilyRequest familyRequest = new FamilyRequest();
        familyRequest.IsFamilyPackage = 1;
        familyRequest.IsSendSms = 0;
        // IsPanicButtonUser is 1 for non-standard users and 0 for external or standard ones, the
        // opposite of the JWT choice below.
        familyRequest.IsPanicButtonUser = !LoginUser.getInstance().isExOrStd ? 1 : 0;
        familyRequest.UserID = LoginUser.getInstance().userID;
        familyRequest.ParentId = 0;

        String phoneNum = LoginUser.getInstance().user.getUserInfo().PhoneNumber;

        // Drops exactly one leading zero, so "05..." is sent as "5..."; an empty number is sent as
        // is.
        if (phoneNum.length() > 0 && phoneNum.charAt(0) == '0') {
            phoneNum = phoneNum.substring(1, phoneNum.length());
        }

        if (AppController.getInstance().isDebugMode) {
            System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt addFamilyMember start");
        }

        familyRequest.MobilePhone = phoneNum;

        // Standard or external users go through the JWT endpoint; all others use the plain
        // endpoint with the same request.
        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackageByJwt(familyRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    getMembershipInfoPr(isSignedBralenia, isShowProgress);
                }

                @Override
                public void failure(RetrofitError error) {
                    getMembershipInfoPr(isSignedBralenia, isShowProgress);
                }
            });
        } else {
            AppController.getInstance().service.setPncOimAndExternalUserForFamilyPackage(familyRequest, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    getMembershipInfoPr(isSignedBralenia, isShowProgress);
                }

                @Override
                public void failure(RetrofitError error) {
                    getMembershipInfoPr(isSignedBralenia, isShowProgress);
                }
            });
        }
    }

    /**
     * Checks whether a newer version is required: it logs in to the service, reads the value
     * stored under the force-update key, and passes the installed versionName with that value to
     * ForceUpdateAsync, which does the comparison.
     */
    protected void forceUpdate() {

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
        loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("applogin start");
        }
        AppController.getInstance().service.appLogin(loginRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {
                if (AppController.getInstance().isDebugMode) {
                    System.out.println("applogin back");
                }
                KeyRequest keyRequest = new KeyRequest();
                keyRequest.Key = "PanicButtonForceUpdateAndroid"; // Android

                if (AppController.getInstance().isDebugMode) {
                    System.out.println("getDefaultItemByName start");
                }
                AppController.getInstance().service.getDefaultItemByName(keyRequest, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse baseResponse, Response response) {
                        if (AppController.getInstance().isDebugMode) {
                            System.out.println("getDefaultItemByName back");
                        }

                        // Only a "SUCCESS" status starts the comparison; a missing NameValue is
                        // treated as "1.0.0".
                        if (baseResponse.Result.Response.Status.equals("SUCCESS")) {

                            PackageManager manager = mActivity.getPackageManager();
                            PackageInfo info = null;

                            try {
                                info = manager.getPackageInfo(
                                        getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            String currentVersion = info.versionName;
                            String latestVersion = baseResponse.Result.NameValue == null ? "1.0.0" : baseResponse.Result.NameValue;

                            new ForceUpdateAsync(currentVersion, latestVersion, mActivity).execute();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });


            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Has no body in this class; onResume, onStart and preference changes call it, so it currently
     * does nothing.
     */
    public static void updateTextField(final Context context) {
    }

    /**
     * Saves the store subscription with its package title, expiry date and promo code for the user
     * id taken from user info. On success it goes on to family registration or straight to the SMS
     * status check; on failure it routes the user directly.
     */
    protected void setMembershipInfo(String membershipType, String membershipExpiryDate, boolean isSignedBralenia, boolean isSignedLogin, String promoCode, boolean isShowProgress) {
        if (isShowProgress) {
            showDialog();
        }
        PncUserForExpiryDate pncUserForExpiryDate = new PncUserForExpiryDate();
        pncUserForExpiryDate.IsActiveAppStore = true;
        pncUserForExpiryDate.ExpiryDate = membershipExpiryDate;
        pncUserForExpiryDate.Package = membershipType;

        int userID = LoginUser.getInstance().user.getUserInfo().UserID;
        pncUserForExpiryDate.UserID = userID;
        pncUserForExpiryDate.PromoStoreCode = promoCode;
        if (AppController.getInstance().isDebugMode) {
            System.out.println("setPncUserForExpiryDateByJwt start");
        }

        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.setPncUserForExpiryDateByJwt(pncUserForExpiryDate, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setPncUserForExpiryDateByJwt back");
                    }
                    if (isShowProgress) {
                        dismissDialog();
                    }
                    // isSignedBralenia is the family flag from buyIt, so family purchases also
                    // register a family member before the SMS status check.
                    if (isSignedBralenia) {
                        addFamilyMember(isSignedLogin, isShowProgress);

                    } else {
                        getMembershipInfoPr(isSignedLogin, isShowProgress);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isShowProgress) {
                        dismissDialog();
                    }
                    // Failure routing: SMS users go to membership, then users whose contacts were
                    // already shown go to main, and the rest go to contacts.
                    if (LoginUser.getInstance().user.isSms()) {
                        goMembership();
                    } else if (BraleniaHelper.contactIsShowed(mContext)) {
                        // upsell gotu  and contact showed
                        checkHomeMain();
                    } else {
                        goContact();
                    }
                }
            });
        } else {
            AppController.getInstance().service.setPncUserForExpiryDate(pncUserForExpiryDate, new Callback<BaseResponse>() {
                @Override
                public void success(BaseResponse baseResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("setPncUserForExpiryDateByJwt back");
                    }
                    if (isShowProgress) {
                        dismissDialog();
                    }
                    if (isSignedBralenia) {
                        addFamilyMember(isSignedLogin, isShowProgress);

                    } else {
                        getMembershipInfoPr(isSignedLogin, isShowProgress);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isShowProgress) {
                        dismissDialog();
                    }
                    if (LoginUser.getInstance().user.isSms()) {
                        goMembership();
                    } else if (BraleniaHelper.contactIsShowed(mContext)) {
                        // upsell gotu  and contact showed
                        checkHomeMain();
                    } else {
                        goContact();
                    }
                }
            });
        }
    }

    /**
     * Fallback when the SMS status request fails: it closes the progress dialog and routes by the
     * SMS flag that was last stored.
     */
    protected void isSendSMSFail(boolean isShowProgress) {
        if (isShowProgress) {
            dismissDialog();
        }

        if (LoginUser.getInstance().user.isSms()) {
            goMembership();
        } else if (BraleniaHelper.contactIsShowed(mContext)) {
            // upsell gotu  and contact showed
            checkHomeMain();
        } else {
            goContact();
        }
    }

    /**
     * Stores the fresh SMS and family status and then routes. The login flow goes to
     * checkHomeMain; SMS users go to membership; users who saw the upsell or are family go to main
     * or contacts; all others go to membership.
     */
    protected void isSendSMSSuccess(boolean isSignedLogin, boolean isShowProgress, SendSMSResponse sendSMSResponse, Response response) {
        if (isShowProgress) {
            dismissDialog();
        }

        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());

        // The second argument is true here and in setGetMembershipInfoSuccess, but false in
        // setGetMembershipSuccess.
        LoginUser.getInstance().setSendSMS(sendSMSResponse, true);

        if (isSignedLogin) {
            checkHomeMain();
        } else if (LoginUser.getInstance().user.isSms()) {
            goMembership();
        } else if (BraleniaHelper.upsellShowed(mContext) || LoginUser.getInstance().isFamily) {
            if (BraleniaHelper.contactIsShowed(mContext)) {
                // upsell gotu  and contact showed
                checkHomeMain();
            } else {
                goContact();
            }
        } else {
            goMembership();
        }
    }

    /**
     * Final SMS status request of the purchase chain. It marks stateForCheckMembership true
     * whether the request succeeds or fails, then hands off to isSendSMSSuccess or isSendSMSFail.
     */
    private void getMembershipInfoPr(boolean isSignedLogin, boolean isShowProgress) {
        if (isShowProgress) {
            showDialog();
        }
        if (AppController.getInstance().isDebugMode) {
            System.out.println("setPncOimAndExternalUserForFamilyPackageByJwt addFamilyMember back");
        }
        UserSpecialRequest userRequest = new UserSpecialRequest();
        userRequest.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        userRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;
        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt start");
        }

        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.isSendSMSByJwt(userRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("isSendSMSByJwt back");
                    }

                    LoginUser.getInstance().user.stateForCheckMembership = true;

                    isSendSMSSuccess(isSignedLogin, isShowProgress, sendSMSResponse, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    LoginUser.getInstance().user.stateForCheckMembership = true;

                    isSendSMSFail(isShowProgress);
                }
            });
        } else {
            AppController.getInstance().service.isSendSMS(userRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    if (AppController.getInstance().isDebugMode) {
                        System.out.println("isSendSMSByJwt back");
                    }

                    LoginUser.getInstance().user.stateForCheckMembership = true;

                    isSendSMSSuccess(isSignedLogin, isShowProgress, sendSMSResponse, response);
                }

                @Override
                public void failure(RetrofitError error) {
                    LoginUser.getInstance().user.stateForCheckMembership = true;

                    isSendSMSFail(isShowProgress);
                }
            });
        }
    }

    /**
     * Background refresh of the SMS and membership state with no navigation. It returns early when
     * no user is loaded, and a failed request leaves the stored state as it is.
     */
    protected void getMembershipInfo() {
        if (LoginUser.getInstance().user == null) {
            return;
        }
        UserSpecialRequest userRequest = new UserSpecialRequest();
        userRequest.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        userRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt start");
        }

        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.isSendSMSByJwt(userRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    setGetMembershipInfoSuccess(sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        } else {
            AppController.getInstance().service.isSendSMS(userRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    setGetMembershipInfoSuccess(sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    /**
     * Fetches SMS and subscription status and routes through setGetMembershipSuccess or
     * setGetMembershipFail; it reads LoginUser.user without a null check, so a user must already
     * be loaded.
     */
    protected void getMembership(boolean isSignedLogin, boolean isShowProgress) {

        UserSpecialRequest userRequest = new UserSpecialRequest();
        userRequest.IsSubscription = LoginUser.getInstance().user.isBraleniaUser();
        userRequest.UserID = LoginUser.getInstance().user.getUserInfo().UserID;

        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt start");
        }

        if (LoginUser.getInstance().isExOrStd) {
            AppController.getInstance().service.isSendSMSByJwt(userRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    setGetMembershipSuccess(isSignedLogin, isShowProgress, sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    setGetMembershipFail();
                }
            });
        } else {
            AppController.getInstance().service.isSendSMS(userRequest, new Callback<SendSMSResponse>() {
                @Override
                public void success(SendSMSResponse sendSMSResponse, Response response) {
                    setGetMembershipSuccess(isSignedLogin, isShowProgress, sendSMSResponse);
                }

                @Override
                public void failure(RetrofitError error) {
                    setGetMembershipFail();
                }
            });
        }
    }

    /**
     * Stores the reply and either finishes routing or hands over to getAutoSubs. The routing test
     * holds only when isSms() is false and isFamily is true.
     */
    private void setGetMembershipSuccess(boolean isSignedLogin, boolean isShowProgress, SendSMSResponse sendSMSResponse) {
        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt back");
        }
        dismissDialog();
        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());

        LoginUser.getInstance().setSendSMS(sendSMSResponse, false);

        if (!isSignedLogin) {
            if (!LoginUser.getInstance().user.isSms() && (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily)) {
                checkHomeMain();
            } else {
                // getAutoSubs receives isLogin as the inverse of isSignedLogin, so here
                // (isSignedLogin false) its fallbacks go to checkHomeMain.
                getAutoSubs(false, !isSignedLogin, isShowProgress);
            }
        } else {
            if (!LoginUser.getInstance().user.isSms() && (LoginUser.getInstance().user.isSms() || LoginUser.getInstance().user.isFamily)) {
                // For the signed-login case the upsell and contacts flags decide between main,
                // contacts and membership.
                if (BraleniaHelper.upsellShowed(mContext) || LoginUser.getInstance().isFamily) {
                    if (BraleniaHelper.contactIsShowed(mContext)) {
                        checkHomeMain();
                    } else {
                        goContact();
                    }
                } else {
                    goMembership();
                }
            } else {
                getAutoSubs(false, !isSignedLogin, isShowProgress);
            }
        }
    }

    private void setGetMembershipFail() {
        // A failed status request sets the SMS flag to true and non-family before routing by that
        // flag.
        LoginUser.getInstance().user.setSms(true, false);
        if (LoginUser.getInstance().user.isSms()) {
            goMembership();
        } else if (BraleniaHelper.contactIsShowed(mContext)) {
            checkHomeMain();
        } else {
            goContact();
        }
    }

    /**
     * Used by getMembershipInfo: updates the SMS and family state and does not navigate.
     */
    private void setGetMembershipInfoSuccess(SendSMSResponse sendSMSResponse) {
        if (AppController.getInstance().isDebugMode) {
            System.out.println("isSendSMSByJwt back");
        }
        LoginUser.getInstance().user.setSms(sendSMSResponse.getStatus(), sendSMSResponse.isFamily());

        LoginUser.getInstance().setSendSMS(sendSMSResponse, true);
    }

    // endregion

    // region TrackLoc

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so preference changes reach this activity only
        // while it is visible.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        // checkPermissions looks only at fine location; the request it starts is still limited by
        // the checks in startLocationPermissionRequest.
        if (!checkPermissions()) {
            requestPermissions();
        }
        updateTextField(this);
        updateButtonsState(LocationRequestHelper.getInstance(this).getBoolanValue("RequestingLocationUpdates", false));
    }

    @Override
    protected void onStop() {
        // Cancels any alert dialog so it does not outlive the visible screen;
        // startLocationPermissionRequest gives up while alertDialog is set.
        if (alertDialog != null)
            alertDialog.cancel();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check for the integer request code originally supplied to startResolutionForResult().
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // After the settings dialog returns OK, tracking starts only if fine or coarse
                    // location is granted; when neither is granted the GPS info dialog explains
                    // why.
                    case Activity.RESULT_OK:
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            showInfo("Konum bilgisi için izin vermelisiniz", "Konum", TYPE.GPS, "");
                        } else {
                            changeStatusAfterGetLastLocation("1", "Manual");
                        }
                        break;
                    // A declined settings change leads to another permission prompt if fine
                    // location is missing, which callOnes may still suppress.
                    case Activity.RESULT_CANCELED:
                        if (!checkPermissions()) {
                            requestPermissions();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result means the prompt was interrupted, so the request is repeated through
            // the same callOnes-limited path.
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
                requestPermissions();
            } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                try {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        showInfo("Konum bilgisi red edilmiştir. Lütfen ayarlardan izni açınız", "", TYPE.GPS, "");
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, R.string.permission_denied_explanation, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Does not call super, so the framework does not save the view state into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

        updateTextField(this);
    }

    /**
     * Does nothing in this class; subclasses can override it to show the
     * "RequestingLocationUpdates" flag read from LocationRequestHelper.
     */
    public void updateButtonsState(boolean requestingLocationUpdates) {
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Asks for low-power updates about every 5 s and never faster than every 2.5 s. The 10 s max
     * wait lets up to two intervals (10000 / 5000) be batched into one delivery.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(5000L);
        mLocationRequest.setFastestInterval(2500L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        mLocationRequest.setMaxWaitTime(10000);
    }

    /**
     * Location and activity-recognition updates share this PendingIntent. It is rebuilt with the
     * same receiver, action and request code 0, so the remove calls match the registration.
     * FLAG_UPDATE_CURRENT reuses that PendingIntent.
     */
    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        // Mutable, so that the location and activity results can be filled in as extras.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private boolean checkPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        startLocationPermissionRequest(true);
    }

    /**
     * Prompts for location at most once per activity instance, and only after the tab bar has
     * loaded, a user is loaded and no alert dialog is open. callOnes is raised before permissions
     * are checked, so even a call with isDialogShow false uses up the single attempt. Both coarse
     * and fine must be granted for the prompt to be skipped.
     */
    protected void startLocationPermissionRequest(boolean isDialogShow) {
        if (!AppController.getInstance().tabbarIsLoaded) return;
        if (LoginUser.getInstance().user == null) return;
        if (callOnes >= 0) {
            return;
        }
        if (alertDialog != null) return;
        callOnes++;

        boolean hasLocationPermission = false;

        int coarseResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (coarseResult == PackageManager.PERMISSION_GRANTED && fineResult == PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
        }
        if (!hasLocationPermission && isDialogShow)
            requestPermissionsForLoc();
    }

    private void requestPermissionsForLoc() {
        // From Android 11 on, a request that asks for background access together with foreground
        // access is ignored, so only Android 10 asks for both at once.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Without fine location it only starts the permission request. Otherwise it checks the device
     * settings: when they pass, tracking starts; when the user can fix them, the system settings
     * dialog opens and its result returns through onActivityResult.
     */
    public void requestLocationUpdates() {
        if (!checkPermissions()) {
            requestPermissions();
            return;
        }

        try {
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    changeStatusAfterGetLastLocation("1", "Manual");
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is cast to ApiException to read its status code.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                    "location settings ");
                            try {
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                ResolvableApiException rae = (ResolvableApiException) e;
                                rae.startResolutionForResult(BaseActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sie) {
                                Log.i(TAG, "PendingIntent unable to execute request.");
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorMessage = "Location settings are inadequate, and cannot be " +
                                    "fixed here. Fix in Settings.";
                            Log.e(TAG, errorMessage);

                            Toast.makeText(BaseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        case LocationSettingsStatusCodes.DEVELOPER_ERROR:
                            Log.e(TAG, "DEVELOPER_ERROR");
                            break;
                        case CommonStatusCodes.SUCCESS:
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (SecurityException e) {
            // A SecurityException clears the stored tracking flag, so the UI state does not claim
            // tracking is on.
            LocationRequestHelper.getInstance(getApplicationContext()).setValue("RequestingLocationUpdates", false);
        }
    }

    /**
     * Takes a View so a layout click handler can call it; it turns tracking off.
     */
    public void removeLocationUpdates(View view) {
        changeStatusAfterGetLastLocation("0", "Manual");
    }

    /**
     * Status "1" starts location and 5-second activity-recognition updates into the shared
     * PendingIntent and saves the flag as true. It returns early when neither fine nor coarse is
     * granted. Status "0" saves false, removes both updates and the tracking notification, and
     * posts a notification. The from argument is not read.
     */
    private void changeStatusAfterGetLastLocation(String status, String from) {
        if (status == "1") {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent());
            LocationRequestHelper.getInstance(getApplicationContext()).setValue("RequestingLocationUpdates", true);

            int intervalMillis = 5 * 1000;

            Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(intervalMillis, getPendingIntent());
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {

                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i(TAG, "addOnFailureListener mActivityRecognitionClient " + e);
                }
            });
        } else if (status == "0") {
            LocationRequestHelper.getInstance(getApplicationContext()).setValue("RequestingLocationUpdates", false);
            mFusedLocationClient.removeLocationUpdates(getPendingIntent());
            Utils.removeNotification(getApplicationContext());

            Utils.createNoti(mContext, "PSREMOVED NOTIFI");

            Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(getPendingIntent());
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i(TAG, "removeActivityUpdates addOnFailureListener " + e);
                }
            });
        }
        // Both branches, and any other status, end by refreshing the button hook from the saved
        // flag.
        updateButtonsState(LocationRequestHelper.getInstance(this).getBoolanValue("RequestingLocationUpdates", false));
    }
    // endregion

    protected void checkAllAcknowledge() {
        if (LoginUser.getInstance().userID <= 0) return;
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult != null && purchases != null && purchases.size() > 0) {
                                for (Purchase p : purchases) {
                                    if (!p.isAcknowledged()) {
                                        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                LogRequest lr = new LogRequest();
                                                lr.UserID = LoginUser.getInstance().userID;
                                                if (p.getSkus() != null)
                                                    lr.Title = p.getSkus().get(0);
                                                else
                                                    lr.Title = "";
                                                lr.Message = billingResult.getDebugMessage();
                                                lr.Status = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "OK" : "FAIL";
                                                if (AppController.getInstance().isDebugMode) {
                                                    System.out.println("setPncLog start");
                                                }
                                                AppController.getInstance().service.setPncLog(lr, new Callback<BaseResponse>() {
                                                    @Override
                                                    public void success(BaseResponse baseResponse, Response response) {
                                                        if (AppController.getInstance().isDebugMode) {
                                                            System.out.println("setPncLog back");
                                                        }
                                                    }

                                                    @Override
                                                    public void failure(RetrofitError error) {
                                                    }
                                                });
                                            }
                                        };
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(p.getPurchaseToken())
                                                        .build();
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    // region ACCEPTGOOGLEPAY
    public void setInsiderPurchaseInfo(String packageName, String price) {
        double p = 24.99;
        try {
            p = Double.parseDouble(price);
        } catch (Exception ex) {
        }

        Insider.Instance.tagEvent("purchase").build();
        Insider.Instance.getCurrentUser().setCustomAttributeWithString("package", packageName);
        String[] cats = new String[1];
        cats[0] = ".";
        InsiderProduct product = Insider.Instance.createNewProduct(packageName, packageName, cats, ".", p, "TRY");
        Insider.Instance.itemPurchased(UUID.randomUUID().toString(), product);
    }
    // endregion
}

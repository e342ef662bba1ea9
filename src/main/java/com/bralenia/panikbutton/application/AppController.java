/*
 * Android Application subclass that holds app-wide state as a singleton and builds the network
 * clients that activities reach through getInstance(). onCreate starts the analytics SDKs and
 * resolves the device IP. It then sets mInstance, loads the stored user and schedules location
 * polling. It builds three Retrofit services, and only then calls setCities and setKeys, which log
 * in and asynchronously fill allCity, the banner texts and the timing fields. Until each server
 * reply arrives, those fields keep their defaults (-1, 120000, 10000). Notification text and the
 * registration token are kept in the "userToken" shared preferences file.
 */
package com.bralenia.panikbutton.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.Utils;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.network.model.AlarmEvent;
import com.bralenia.panikbutton.network.model.CityTownItem;
import com.bralenia.panikbutton.network.model.FollowUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.NotificationModel;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.request.EmptyRequest;
import com.bralenia.panikbutton.network.request.KeyRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.response.AllCityResponse;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.CityResponse;
import com.bralenia.panikbutton.network.response.KeyResponse;
import com.bralenia.panikbutton.network.response.PromotionResponse;
import com.bralenia.panikbutton.network.retrofitnetwork.BraleniaPanikCookieManager;
import com.bralenia.panikbutton.network.retrofitnetwork.BraleniaPanikService;
import com.bralenia.panikbutton.network.retrofitnetwork.ShortUrlService;
import com.bralenia.panikbutton.utilityclasses.Constants;
import com.bralenia.panikbutton.utilityclasses.LocaleManager;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.useinsider.insider.Insider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class AppController extends MultiDexApplication {

    public enum TrackerName {
        APP_TRACKER,
    }

    /**
     * Assigned partway through onCreate; getInstance() returns null before that point.
     */
    private static AppController mInstance;
    /**
     * getLastKnownLocation needs this activity for the location service and permission checks;
     * while it is null, no location is read.
     */
    public BaseActivity baseActivity;
    public Context mContext;
    public String registrationID;
    public BasicCookieStore cookieStore;
    public HttpClientContext localContext;
    public String bannerURL;
    public String bannerURLDesc;

    public String deviceToken;
    public PromotionDialogActivity promotionDialogActivity;
    public String sessionId;

    public BraleniaPanikService service;
    public BraleniaPanikService serviceForKVKK;
    public ShortUrlService urlService;
    public Boolean isDebugMode = false;

    public String activeScheme = "";
    public String activePromoCode = "";
    public List<CityTownItem> allCity;
    public boolean tabbarIsLoaded = false;

    public int TABBER = -1;
    public boolean hasSub;

    public boolean sendedToken = false;
    public ArrayList<FollowUser> followUsers;
    public ArrayList<AlarmEvent> alarmEvents;
    private Dialog mDialog;

    /**
     * Both base URLs can be overridden through JVM system properties. They are read when the
     * object is constructed, so the services built in onCreate use whatever value was present
     * then.
     */
    public String ServiceBaseKVKKUrl = System.getProperty("panikbutton.serviceBaseKVKKUrl", "https://pcm.service.example/MobileIQ/KVKKService.svc/");

    public String ServiceBaseUrl = System.getProperty("panikbutton.serviceBaseUrl", "https://ws.service.example/panicButton/OIMEDIService.svc");

    /**
     * -1 means not yet loaded; setKeys replaces these with server values. smsCountDown ends up in
     * milliseconds, alertHornCountDown is the server value times 60, and alertCountDown is stored
     * as returned.
     */
    public int smsCountDown = -1;
    public int alertCountDown = -1;
    public int alertHornCountDown = -1;
    public String IP = "-1";

    public String controlNumber = null;
    public AlarmEvent alarmEvent = null;
    public Boolean soundOn = false;
    public Boolean followMeOn = false;
    public Boolean flashOn = false;
    public Boolean flashTickOn = false;
    public String textId;

    /**
     * Defaults are in milliseconds: 120000 (two minutes) and 10000 (ten seconds). setKeys
     * overwrites them with the server's value times 1000.
     */
    public int PanicButtonLocationPeriod = 1000 * 120;
    public int PanicButtonAlarmLocationPeriod = 1000 * 10;

    private LocationManager mLocationManager;
    public Location myLocation;

    /**
     * Logs in, then fires eight independent requests that each write one field on the singleton;
     * their replies may arrive in any order. It also replaces allCity with an empty list, so any
     * cities that setCities has already added are dropped. In onCreate that cannot happen, because
     * callbacks run on the main thread only after onCreate returns.
     */
    public void setKeys() {
        allCity = new ArrayList<>();

        final LoginRequest loginRequest = new LoginRequest();
        loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
        loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

        service.appLogin(loginRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {

                KeyRequest keyRequest = new KeyRequest();
                keyRequest.Key = "PanicScreenEarthquakeButtonInvisibility";
                service.getDefaultItemByName(keyRequest, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        // Only a "SUCCESS" status updates the field; any other status leaves the
                        // default. Result is dereferenced without a null check here, unlike the
                        // promotion reply below.
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            // Server value multiplied by 60, e.g. 5 becomes 300.
                            getInstance().alertHornCountDown = keyResponse.Result.getKeyValue() * 60;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures only evaluate the error message and discard it, so the field
                        // keeps its previous value; the sibling callbacks below behave the same
                        // way.
                        error.getLocalizedMessage();
                    }
                });

                KeyRequest bannerKey = new KeyRequest();
                // The key depends on LoginUser's isExOrStd flag, which onCreate restores from the
                // device before calling setKeys; true selects the key without the _OIM suffix.
                bannerKey.Key = LoginUser.getInstance().isExOrStd ? "PANIC_BUTTON_BANNER_URL" : "PANIC_BUTTON_BANNER_URL_OIM";

                service.getDefaultItemByName(bannerKey, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            getInstance().bannerURL = keyResponse.Result.NameValue;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });

                KeyRequest bannerKeyDesc = new KeyRequest();
                bannerKeyDesc.Key = LoginUser.getInstance().isExOrStd ? "PANIC_BUTTON_BANNER_URL_DESCRIPTION" : "PANIC_BUTTON_BANNER_URL_DESCRIPTION_OIM";

                service.getDefaultItemByName(bannerKeyDesc, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            getInstance().bannerURLDesc = keyResponse.Result.NameValue;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });

                KeyRequest maxAlarmTimeKey = new KeyRequest();
                maxAlarmTimeKey.Key = "PANIC_BUTTON_MAX_TIME_ALARM_LOCATION";
                service.getDefaultItemByName(maxAlarmTimeKey, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            // Stored with no unit conversion, unlike the neighbouring timing
                            // values.
                            getInstance().alertCountDown = keyResponse.Result.getKeyValue();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });

                KeyRequest maxVerificationTimeKey = new KeyRequest();
                maxVerificationTimeKey.Key = "PANIC_BUTTON_MAX_TIME_VERIFICATION_CODE";
                service.getDefaultItemByName(maxVerificationTimeKey, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            getInstance().smsCountDown = keyResponse.Result.getKeyValue();
                            // Converts minutes to milliseconds, e.g. 3 becomes 3 * 60 * 1000 =
                            // 180000.
                            getInstance().smsCountDown = getInstance().smsCountDown * 60 * 1000;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });


                KeyRequest alarmLocationPeriodKey = new KeyRequest();
                alarmLocationPeriodKey.Key = "PanicButtonAlarmLocationPeriod";
                service.getDefaultItemByName(alarmLocationPeriodKey, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            getInstance().PanicButtonAlarmLocationPeriod = keyResponse.Result.getKeyValue();
                            // Seconds to milliseconds, e.g. 15 becomes 15000.
                            getInstance().PanicButtonAlarmLocationPeriod = getInstance().PanicButtonAlarmLocationPeriod * 1000;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });

                service.promotionalCodeDisplay(new EmptyRequest(), new Callback<PromotionResponse>() {
                    @Override
                    public void success(PromotionResponse promotionResponse, Response response) {
                        // A null Result leaves promotionDisplay unchanged.
                        if (promotionResponse.Result != null) {
                            LoginUser.getInstance().promotionDisplay = promotionResponse.Result.Display;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });


                KeyRequest locationPeriodKey = new KeyRequest();
                locationPeriodKey.Key = "PanicButtonLocationPeriod";
                service.getDefaultItemByName(locationPeriodKey, new Callback<KeyResponse>() {
                    @Override
                    public void success(KeyResponse keyResponse, Response response) {
                        if (keyResponse.Result.Response.Status.equals("SUCCESS")) {
                            getInstance().PanicButtonLocationPeriod = keyResponse.Result.getKeyValue();
                            // E.g. a server value of 120 gives 120000 ms, the same as the default.
                            getInstance().PanicButtonLocationPeriod = getInstance().PanicButtonLocationPeriod * 1000;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        error.getLocalizedMessage();
                    }
                });

            }

            // If login fails, none of the keyed requests are sent and every field keeps its
            // default.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Logs in, then fetches cities and counties in one reply. It attaches to each city the names
     * of the counties whose parent id equals that city's id, and appends the city to allCity. For
     * example, a city with id 34 collects every county whose itemParent is 34; a county whose
     * parent matches no city is not kept anywhere.
     */
    public void setCities() {
        allCity = new ArrayList<>();
        final LoginRequest loginRequest = new LoginRequest();
        loginRequest.UserName = Constants.AUTH_REQUEST_USERNAME;
        loginRequest.Password = Constants.AUTH_REQUEST_PASSWORD;

        service.appLogin(loginRequest, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse baseResponse, Response response) {

                service.panicButtonCityAndCountyList(new EmptyRequest(), new Callback<CityResponse>() {
                    @Override
                    public void success(CityResponse cityResponse, Response response) {

                        AllCityResponse result = cityResponse.getResult();
                        List<CityTownItem> cities = result.getCityList();

                        for (CityTownItem item : cities) {

                            // The county list is scanned once per city, so the work grows as
                            // cities times counties.
                            List<CityTownItem> towns = result.getCountyList();
                            List<String> citysTowns = new ArrayList<>();
                            for (CityTownItem townItem : towns) {
                                if (item.getItemId() == townItem.getItemParent()) {
                                    citysTowns.add(townItem.getItemText());
                                }
                            }
                            item.setTowns(citysTowns);
                            // Appends to whatever list allCity refers to when the reply arrives.
                            allCity.add(item);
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
                error.getLocalizedMessage();
            }
        });
    }

    /**
     * Reads the stored flag into hasSub on every call. setHasDefaultSub writes only to storage, so
     * hasSub reflects a new value only after this getter runs again.
     */
    public boolean getHasDefaultSub() {
        hasSub = BraleniaHelper.retrieveHasDefaultSub(mInstance);
        return hasSub;

    }

    public void setHasDefaultSub(boolean mHasDefaultSub) {
        BraleniaHelper.setHasDefaultSub(mInstance, mHasDefaultSub);
    }

    /**
     * Synchronized static accessor; returns null until onCreate assigns mInstance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed before super.attachBaseContext so classes in secondary dex
        // files can load; the base context is then wrapped by LocaleManager.
        MultiDex.install(base);
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the LocaleManager locale to this application after each configuration change.
        LocaleManager.setLocale(this);
    }


    double longitude;
    double latitude;
    public String bestProvider;


    /**
     * The order matters. The SDKs start before mInstance is set, so getInstance() is null during
     * their setup. The services must exist before setCities and setKeys run, because both call
     * service immediately.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(AppController.this);
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

            }
        });

        // The address is looked up with true first and then false. If both give null or an empty
        // string, IP falls back to the "-1" sentinel it started with.
        IP = Utils.getIPAddress(true);
        if (IP != null && IP.length() > 0) {

        } else {
            IP = Utils.getIPAddress(false);
        }

        if (IP != null && IP.length() > 0) {

        } else {
            IP = "-1";
        }

        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(this, appToken, environment);
            config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        // Lets Adjust see resume and pause for every activity; see AdjustLifecycleCallbacks.
        this.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        FirebaseApp.initializeApp(this);

        mInstance = this;
        LoginUser.getInstance().user = new BraleniaPanikUser();
        // An Apache cookie store wrapped in an HttpClientContext and exposed through the public
        // fields cookieStore and localContext.
        cookieStore = new BasicCookieStore();
        localContext = HttpClientContext.create();
        localContext.setCookieStore(cookieStore);

        LoginUser.getInstance().getUserInfoFromDevice();
        getHasDefaultSub();

        // No activity has been created yet during Application.onCreate, so baseActivity is
        // normally null now. The delayed retries give an activity time to set it.
        getLocAgain(0);


        OkHttpClient client = new OkHttpClient();
        // Forces HTTP/1.1 and gives the client its own cookie manager and 60-second connect, write
        // and read timeouts.
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        client.setCookieHandler(new BraleniaPanikCookieManager());
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setWriteTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);

        service = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // The interceptor reads sessionId on every request, so later changes to
                        // the field apply to later calls. A null sessionId produces
                        // "ASP.NET_SessionId=null".
                        requestFacade.addHeader("Set-Cookies", "ASP.NET_SessionId=" + sessionId);
                    }
                })
                .setEndpoint(ServiceBaseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(BraleniaPanikService.class);

        /////KVKK/////
        OkHttpClient clientForKVKK = new OkHttpClient();
        // A separate client with its own cookie manager, configured the same way, backs the second
        // endpoint.
        clientForKVKK.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
        clientForKVKK.setCookieHandler(new BraleniaPanikCookieManager());
        clientForKVKK.setConnectTimeout(60, TimeUnit.SECONDS);
        clientForKVKK.setWriteTimeout(60, TimeUnit.SECONDS);
        clientForKVKK.setReadTimeout(60, TimeUnit.SECONDS);

        serviceForKVKK = new RestAdapter.Builder()
                .setClient(new OkClient(clientForKVKK))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        requestFacade.addHeader("Set-Cookies", "ASP.NET_SessionId=" + sessionId);
                    }
                })
                .setEndpoint(ServiceBaseKVKKUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(BraleniaPanikService.class);
        Log.d("Cookie", "Set-Cookies");
        // Nothing in onCreate assigns sessionId, so this logs its value at startup, which is null
        // unless another component set it earlier.
        Log.d("Cookie+++", "ASP.NET_SessionId=" + sessionId);

        //ShortURL
        urlService = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setRequestInterceptor(new RequestInterceptor() {
                    // The short-URL service reuses client, sharing its cookie manager and
                    // timeouts, and its interceptor adds no header.
                    @Override
                    public void intercept(RequestFacade requestFacade) {

                    }
                })
                .setEndpoint("https://www.googleapis.com")
                .build().create(ShortUrlService.class);

        // Must follow the service construction above, since both methods call service straight
        // away.
        setCities();
        setKeys();


        try {
            // Any exception from Insider initialisation is swallowed, so startup continues without
            // it.
            Insider.Instance.init(this, "YOUR_INSIDER_PARTNER_NAME");
        } catch (Exception e) {
        }
    }

    /**
     * Posts a check two seconds later on a Handler bound to the calling thread's looper, the main
     * thread when called from onCreate. Attempts run with count 0 through 5, six in all, about 12
     * seconds end to end; the attempt at count 5 does not reschedule. Polling stops early once
     * myLocation is non-null.
     */
    private void getLocAgain(final int count) {
        try {
            Runnable letsCheckAgain = new Runnable() {
                @Override
                public void run() {
                    try {
                        // An exception here leaves myLocation at its previous value, null on the
                        // first pass.
                        myLocation = getLastKnownLocation();
                    } catch (Exception e) {
                    }
                    // retry up to five times while no location is known
                    if (myLocation == null && count < 5) {
                        getLocAgain(count + 1);
                    }
                }
            };

            Handler handler = new Handler();
            handler.postDelayed(letsCheckAgain, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null without a user or baseActivity. Otherwise it checks every enabled provider and
     * keeps the fix with the smallest accuracy radius: a 5 m fix from one provider beats a 30 m
     * fix from another. A provider is skipped when neither fine nor coarse location permission is
     * granted, and a null fix from a provider is also skipped.
     */
    private Location getLastKnownLocation() {
        final BraleniaPanikUser user = LoginUser.getInstance().user;

        if (user == null)
            return null;

        if (baseActivity == null)
            return null;

        mLocationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // commit() writes synchronously, so the token is on disk before this method returns.
        edit.putString("gcmToken", regId);
        edit.commit();

    }

    /**
     * The stored token takes priority, and the Firebase token is only a fallback. "---" is
     * returned when neither is available, so callers never receive null or an empty string.
     */
    public String getRegistrationId(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("gcmToken", "");
        if (registrationId.equals("")) {
            registrationId = FirebaseInstanceId.getInstance().getToken();
        }
        if (registrationId == null || registrationId.equals("")) {
            return "---";
        }
        return registrationId;
    }

    /**
     * Shares the "userToken" file with the registration token and overwrites any notification
     * stored earlier.
     */
    public void saveNotificationModel(Context context, String title, String desc, String url, boolean isShowInfo) {
        final SharedPreferences prefs = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("title", title);
        edit.putString("body", desc);
        edit.putString("urlForMove", url);
        edit.putBoolean("isShowInfo", isShowInfo);
        edit.commit();

    }

    public NotificationModel getNotificationModel(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("userToken", Context.MODE_PRIVATE);

        String body = prefs.getString("body", "");
        String title = prefs.getString("title", "");
        String url = prefs.getString("urlForMove", "");

        Boolean isShowInfo = prefs.getBoolean("isShowInfo", false);

        // An empty or missing body means no notification is stored, and null is returned.
        if (body == null || body.equals("")) {
            return null;
        }
        // the stored notification is consumed once it has been read
        saveNotificationModel(context, "", "", "", false);

        // Because the stored fields were cleared above, a second call returns null until a new
        // notification is saved.
        return new NotificationModel(title, body, url, isShowInfo);
    }

    /**
     * Forwards activity resume and pause to Adjust; the other lifecycle events do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}

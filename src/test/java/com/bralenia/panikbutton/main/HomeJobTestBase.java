package com.bralenia.panikbutton.main;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.ContactPermissionRequest;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationRequest;
import com.bralenia.panikbutton.network.request.SetNewOIMMemberRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.MobilePhoneResponse;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationResponse;
import com.bralenia.panikbutton.network.response.SetAlarmCallListRequest;
import com.bralenia.panikbutton.network.response.SetAlarmCallListResponse;
import com.bralenia.panikbutton.network.response.SetNewOIMMemberResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home-tab jobs: users made through the backend's API the way the app calls it, logged in by the
 * app's own launcher (LoginMainActivity's auto-login), at a known GPS fix with a known address.
 */
@Config(shadows = HomeJobTestBase.Places.class)
public abstract class HomeJobTestBase extends JobTestBase {
    protected static final double LAT = 41.0082376, LNG = 28.9783589;
    private static int nextPhone = (int) (System.nanoTime() % 90000);
    protected Application app;
    protected ActivityController<MainActivity> mainController;
    private final Map<Integer, String[]> people = new HashMap<>();

    /** The geocoder's answer: Robolectric's own keeps it per Geocoder, and the app makes a new one each time. */
    @Implements(Geocoder.class)
    public static class Places {
        static List<Address> found = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() { return true; }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) { return found; }
    }

    @Before
    public void setUpHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames only as time is moved on: the home screen's endless animations would otherwise
        // push the clock (and its countdown) hours ahead while the looper idles.
        ShadowChoreographer.setPaused(true);
        forgetLoginUser();
        HomeFragment.isCountDownStart = HomeFragment.isCountDownExist = false;
        HomeFragment.remainingTimeInMillis = 0;
        BillingClient.testPurchases = null;
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address a = new Address(Locale.ENGLISH);
        a.setAddressLine(0, "Divanyolu Cd. No:1");
        a.setAddressLine(1, "34122 Fatih/Istanbul");
        Places.found = Collections.singletonList(a);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        BraleniaHelper.upsellIsShowed(app, true);
        BraleniaHelper.contactIsShowed(app, true);
        BraleniaHelper.boardIsShowed(app, true);
        waitForStartUp();
    }

    /** The process-wide LoginUser goes, as with a new process. */
    private static void forgetLoginUser() throws Exception {
        Field f = LoginUser.class.getDeclaredField("user_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the app's last calls be answered here: answers posted later would run in the next test. */
    @After
    public void tearDownHome() {
        int[] quiet = {0};
        waitLong("the app's calls", () -> {
            boolean calling = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Retrofit-/"));
            quiet[0] = calling || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet[0] + 1;
            return quiet[0] > 5;
        });
        BillingClient.testPurchases = null;
    }

    /**
     * waitFor that also lets one frame's time pass on each poll (frames only come as time moves,
     * see setUpHome), with room for a loaded machine: the app's chains make many calls in a row.
     */
    protected static void waitLong(String what, BooleanSupplier condition) {
        for (int i = 0; ; i++)
            try {
                waitFor(what, () -> {
                    shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
                    return condition.getAsBoolean();
                });
                return;
            } catch (AssertionError e) {
                if (i == 3) throw e;
            }
    }

    /** Calls the app's backend service and waits for the answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Consumer<Callback<T>> request) {
        Object[] box = new Object[1];
        request.accept(new Callback<T>() {
            @Override public void success(T t, Response response) { box[0] = t; }
            @Override public void failure(RetrofitError error) { box[0] = error; }
        });
        waitLong("backend reply", () -> box[0] != null);
        if (box[0] instanceof RetrofitError) throw new AssertionError((RetrofitError) box[0]);
        return (T) box[0];
    }

    protected static String newPhone() { return "55" + String.format("%08d", nextPhone++); }

    /** Registers an external user as ExternalRegisterActivity does and stores it as the app does after login. */
    protected int registerExternal(String name, String phone) {
        ExtRecordNewUserWithAddressesRequest r = new ExtRecordNewUserWithAddressesRequest();
        r.Name = name;
        r.MobilePhone = phone;
        r.Email = phone + "@example.com";
        r.TC = "10000000146";
        r.City = "İstanbul";
        r.Town = "Fatih";
        r.Address = "Divanyolu";
        ExtRecordNewUserResponse res = call(cb -> AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(r, cb));
        people.put(res.Result.UserID, new String[]{name, phone, res.Result.getToken()});
        useExternal(res.Result.UserID);
        return res.Result.UserID;
    }

    /** Stores this registered external user as the one the app logs in. */
    protected void useExternal(int id) {
        String[] p = people.get(id);
        BraleniaPanikUser u = new BraleniaPanikUser();
        User info = new User();
        info.UserID = id;
        info.Name = p[0];
        info.PhoneNumber = p[1];
        u.setUserInfo(info);
        BraleniaHelper.storeUserInfo(u, app);
        LoginUser.getInstance().token = p[2];
        BraleniaHelper.storeLoginToken(app);
        BraleniaHelper.storeIfIsMoimUser(app, false);
    }

    /** Makes the subscriber of this phone a user (OIMRegisterActivity's calls) if needed and stores it as the app does. */
    protected int registerSubscriber(String phone) {
        if (backend.users.values().stream().noneMatch(u -> phone.equals(u.phone))) {
            RequestMemberRegistrationRequest q = new RequestMemberRegistrationRequest();
            q.GSMNumber = phone;
            q.FullName = "Abone Ayşe";
            q.EMail = phone + "@example.com";
            RequestMemberRegistrationResponse reg = call(cb -> AppController.getInstance().service.requestMemberRegistration(q, cb));
            SetNewOIMMemberRequest m = new SetNewOIMMemberRequest();
            m.GSMNumber = phone;
            m.FullName = q.FullName;
            m.EMail = q.EMail;
            m.RefNumber = reg.Result.Data.replaceAll(".*RefNumber:(\\d+).*", "$1");
            m.ControlNumber = reg.Result.Data.replaceAll(".*ControlNumber:(\\d+).*", "$1");
            m.SelectedSubscriptions.add(7101);
            HomeJobTestBase.<SetNewOIMMemberResponse>call(cb -> AppController.getInstance().service.setNewOIMMember(m, cb));
        }
        MobilePhoneRequest p = new MobilePhoneRequest();
        p.MobilePhone = phone;
        MobilePhoneResponse res = call(cb -> AppController.getInstance().service.checkOimUserByMobilePhone(p, cb));
        int id = res.getResult().getUserID();
        BraleniaPanikUser u = new BraleniaPanikUser();
        u.setIsBraleniaUser(true);
        User info = new User();
        info.UserID = id;
        info.PhoneNumber = phone;
        u.setUserInfo(info);
        BraleniaHelper.storeOimUserInfo(u, app);
        BraleniaHelper.setOimUserId(id, app);
        BraleniaHelper.setOimLoginToken(res.getResult().getToken(), app);
        BraleniaHelper.storeIfIsMoimUser(app, true);
        return id;
    }

    /** The stored user (the last registered) puts this phone on its call list, as the contacts screen saves it. */
    protected void addToCallList(int owner, String name, String phone) {
        CallList c = new CallList();
        c.Name = name;
        c.setMobilePhone(phone);
        c.SendSMS = "1";
        c.MakeCall = 1;
        SetAlarmCallListRequest r = new SetAlarmCallListRequest();
        r.UserID = owner;
        r.JsonCallData = new ArrayList<>(Collections.singletonList(c));
        HomeJobTestBase.<SetAlarmCallListResponse>call(cb -> AppController.getInstance().service.extSetAlarmCallList(r, cb));
    }

    /** Makes the store answer paid with one purchase of this SKU (test code only). */
    protected static void storePays(String sku) throws Exception {
        BillingClient.testPurchases = new ArrayList<>(Collections.singletonList(new Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t-" + System.nanoTime() + "\",\"purchaseTime\":" + System.currentTimeMillis() + "}", "")));
    }

    /**
     * Starts the launcher with the stored user; its auto-login ends on the main screen (a user who
     * is not a member is led to the membership screen first, which goes on to the main screen).
     */
    protected MainActivity login() throws Exception {
        int mark = backend.log.size();
        Intent main = launch(MainActivity.class);
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        // A member's home screen asks the server a chain of questions; the last asks whom the user follows.
        if (BillingClient.testPurchases != null) {
            waitLong("home start-up", () -> {
                synchronized (backend.log) {
                    return backend.log.subList(mark, backend.log.size()).stream().anyMatch(l -> l.startsWith("getPncFollowingUser"));
                }
            });
            HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.appLogin(new LoginRequest(), cb));
        }
        return mainController.get();
    }

    /** Starts the app anew (process start, then the launcher) and returns the intent it opens this screen with. */
    protected Intent launch(Class<?> screen) throws Exception {
        forgetLoginUser();
        LoginUser.getInstance().getUserInfoFromDevice();
        LoginMainActivity launcher = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitLong(screen.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                String c = i.getComponent() == null ? "" : i.getComponent().getClassName();
                if (c.equals(screen.getName())) next[0] = i;
                confirmTerms(i);
                if (c.equals(HomeMembershipDialogActivity.class.getName()) && screen == MainActivity.class) next[0] = new Intent(launcher, MainActivity.class);
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Another user who is a member: registered, and his purchase reported by his own login. */
    protected int member(String name, String phone) throws Exception {
        int id = registerExternal(name, phone);
        storePays("com.panikbutonu.yillik");
        login();
        return id;
    }

    /** The stored user accepts being on the owner's call list, as PermissionContactDialogActivity sends it. */
    protected void approve(int owner, String phone) {
        ContactPermissionRequest r = new ContactPermissionRequest();
        r.ExtUserID = owner;
        r.CallMobilePhone = phone;
        r.ConfirmOrReject = "1";
        HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.setPanicButtonApproveForCallList(r, cb));
    }

    /** The user starts a countdown, as CountDownDialogActivity sends it. */
    protected void startCountdown(int user, int minutes, String note) {
        CountDownInfoRequest r = new CountDownInfoRequest();
        r.UserID = user;
        r.IsStarted = false;
        r.ItsDone = false;
        r.Time = String.format("%02d:%02d:00", minutes / 60, minutes % 60);
        r.Note = note;
        r.Location = "Sultanahmet Meydanı";
        r.Geocode = "41.0054,28.9768";
        r.Battery = 15;
        HomeJobTestBase.<BaseResponse>call(cb -> AppController.getInstance().service.setExtCountDownInfo(r, cb));
    }

    /** The DialogFragment of this type that the activity shows, or null. */
    protected static <T extends DialogFragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return type.cast(f);
        return null;
    }

    /** The next started activity of this class (null: the next implicit intent), skipping others. */
    protected static Intent started(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (type == null ? i.getComponent() == null : i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    /** Lays out the view's window now, without running the main looper. */
    protected static void layOut(View view) {
        View root = view.getRootView();
        int w = view.getResources().getDisplayMetrics().widthPixels, h = view.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** Drags a wheel picker up by this many rows, as a finger does. */
    protected static void dragWheel(View wheel, int rows) {
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
    }

    /** Drags the swipe button's handle across, as a finger does: from its start to its end, or back when active. */
    protected static void swipe(View button) {
        layOut(button);
        int w = button.getWidth();
        int from = ((SwipeButton) button).isActive() ? w : 1;
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2f, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w + 1 - from, 5, 0));
    }

    /** The row at this position of a list, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The map stand-in of the screen's map fragment. */
    protected static GoogleMap map(FragmentActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitLong("map", () -> map[0] != null);
        return map[0];
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}

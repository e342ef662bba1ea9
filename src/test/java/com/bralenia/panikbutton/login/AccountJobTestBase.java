package com.bralenia.panikbutton.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.KVKKInnerRequest;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.KVKKRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationRequest;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationSubscriptionListRequest;
import com.bralenia.panikbutton.network.request.ResetPasswordByEMailRequest;
import com.bralenia.panikbutton.network.request.SetNewOIMMemberRequest;
import com.bralenia.panikbutton.network.request.SetOIMPasswordRequest;
import com.bralenia.panikbutton.network.response.BaseResponseKVKK;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.MobilePhoneResponse;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationResponse;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationSubscriptionListResponse;
import com.bralenia.panikbutton.network.response.ResetPasswordByEMailResponse;
import com.bralenia.panikbutton.network.response.SetNewOIMMemberResponse;
import com.bralenia.panikbutton.network.response.SetOIMPasswordResponse;
import com.bralenia.panikbutton.network.retrofitnetwork.BraleniaPanikService;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.Backend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Support for the start-up and account job tests: each test begins as a fresh process; users the
 * backend knows are made through the app's own service; screens are followed by the intents they start.
 */
public abstract class AccountJobTestBase extends JobTestBase {
    protected static final String PASSWORD = "Parola123";

    @Before
    public void freshProcess() throws Exception {
        try {
            settle();
        } catch (RuntimeException fromAnEarlierTest) {
            settle();
        }
        while (Shadows.shadowOf(app()).getNextStartedActivity() != null) ;
        Field f = LoginUser.class.getDeclaredField("user_instance");
        f.setAccessible(true);
        f.set(null, null);
        BillingClient.testPurchases = null;
        patiently("start-up", () -> AppController.getInstance().alertCountDown > 0 && AppController.getInstance().smsCountDown > 0);
    }

    /** Idles the main looper until the backend has had no call for a second: the chains the screens began have ended. */
    @After
    public void settle() {
        patiently("backend quiet", backendQuiet());
    }

    /** waitFor with room for a loaded machine. */
    protected static void patiently(String what, BooleanSupplier condition) {
        for (int attempt = 1; ; attempt++)
            try {
                waitFor(what, condition);
                return;
            } catch (AssertionError e) {
                if (attempt == 4) throw e;
            }
    }

    protected static Application app() { return RuntimeEnvironment.getApplication(); }

    protected static BraleniaPanikService service() { return AppController.getInstance().service; }

    /** Calls the backend through the app's own service and waits for the answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T call(Class<T> answer, Consumer<Callback<T>> request) {
        Object[] got = {null};
        request.accept(new Callback<T>() {
            @Override public void success(T t, Response response) { got[0] = t; }
            @Override public void failure(RetrofitError error) { got[0] = error; }
        });
        patiently("backend answer", () -> got[0] != null);
        if (got[0] instanceof RetrofitError) throw (RetrofitError) got[0];
        return (T) got[0];
    }

    protected static String newPhone() { return "53" + (10000000 + new Random().nextInt(89999999)); }

    /** A newly registered external user, as the register screen's call makes one. */
    protected static Backend.User newExUser() {
        ExtRecordNewUserWithAddressesRequest r = new ExtRecordNewUserWithAddressesRequest();
        r.Name = "Deniz Kaya";
        r.MobilePhone = newPhone();
        r.Email = r.MobilePhone + "@example.com";
        return backend.users.get(call(ExtRecordNewUserResponse.class, cb -> service().extRecordNewUserWithAddressesByJwt(r, cb)).Result.UserID);
    }

    /** A subscriber user: the one the backend has, else one activated from the data file's last subscriber. */
    protected static Backend.User oimUser() {
        synchronized (backend) { for (Backend.User u : backend.users.values()) if (u.oim) return u; }
        RequestMemberRegistrationRequest q = new RequestMemberRegistrationRequest();
        q.GSMNumber = "5054445566";
        q.EMail = "abone" + q.GSMNumber + "@example.com";
        q.FullName = "Ayşe Demir";
        String[] data = call(RequestMemberRegistrationResponse.class, cb -> service().requestMemberRegistration(q, cb)).Result.Data.split("#");
        SetNewOIMMemberRequest m = new SetNewOIMMemberRequest();
        RequestMemberRegistrationSubscriptionListRequest s = new RequestMemberRegistrationSubscriptionListRequest();
        s.GSMNumber = m.GSMNumber = q.GSMNumber;
        s.RefNumber = m.RefNumber = data[0].split(":")[1];
        s.ControlNumber = m.ControlNumber = data[1].split(":")[1];
        for (RequestMemberRegistrationSubscriptionListResponse.SubscriptionInfo i : call(RequestMemberRegistrationSubscriptionListResponse.class, cb -> service().requestMemberRegistrationSubsList(s, cb)).Result.Data)
            m.SelectedSubscriptions.add(i.SubscriptionID);
        m.EMail = q.EMail;
        m.FullName = q.FullName;
        call(SetNewOIMMemberResponse.class, cb -> service().setNewOIMMember(m, cb));
        synchronized (backend) { return backend.users.values().stream().filter(u -> u.oim).findFirst().get(); }
    }

    /** A token the backend issues for this user, as the app gets one by phone. */
    protected static String tokenOf(Backend.User u) {
        MobilePhoneRequest r = new MobilePhoneRequest();
        r.MobilePhone = u.phone;
        return call(MobilePhoneResponse.class, cb -> {
            if (u.oim) service().checkOimUserByMobilePhone(r, cb);
            else service().checkUserByMobilePhone(r, cb);
        }).getResult().getToken();
    }

    /** Stores an external user as the app does after his login: the user and the login token. */
    protected static void storeExternal(Backend.User u, String token) {
        BraleniaPanikUser stored = new BraleniaPanikUser();
        stored.getUserInfo().UserID = u.id;
        BraleniaHelper.storeUserInfo(stored, app());
        LoginUser.getInstance().token = token;
        BraleniaHelper.storeLoginToken(app());
        LoginUser.getInstance().token = "";
    }

    /** Stores a subscriber as the SMS screen does after his phone login. */
    protected static void storeSubscriber(Backend.User u, String token) {
        BraleniaPanikUser stored = new BraleniaPanikUser();
        stored.getUserInfo().UserID = u.id;
        stored.getUserInfo().PhoneNumber = u.phone;
        stored.getUserInfo().Token = token;
        BraleniaHelper.storeOimUserInfo(stored, app());
        BraleniaHelper.setOimUserId(u.id, app());
        BraleniaHelper.setOimLoginToken(token, app());
        BraleniaHelper.storeIfIsMoimUser(app(), true);
    }

    /** The session a login leaves in memory for u. */
    protected static void signIn(Backend.User u, String token) {
        LoginUser l = LoginUser.getInstance();
        l.user = new BraleniaPanikUser();
        l.user.getUserInfo().UserID = l.userID = u.id;
        l.user.getUserInfo().Name = u.name;
        l.user.getUserInfo().PhoneNumber = u.phone;
        l.user.getUserInfo().Email = u.email;
        l.token = token;
        l.isExOrStd = !u.oim;
    }

    /** Records u's consent to the KVKK text, as his first login did. */
    protected static void consented(Backend.User u) {
        call(BaseResponseKVKK.class, cb -> AppController.getInstance().serviceForKVKK.getKVKKLogin(cb));
        KVKKRequest r = new KVKKRequest();
        r.request = new KVKKInnerRequest();
        r.request.STAGE_ID = 1;
        r.request.TEXT_ID = backend.data.getAsJsonObject("kvkkTexts").getAsJsonObject("PANIC_tr").get("ID").getAsString();
        r.request.EXTERNAL_ID = u.id;
        r.request.EXTERNAL_TYPE = u.oim ? "OIM_USER" : "EXTERNAL_OIM_USER";
        call(BaseResponseKVKK.class, cb -> AppController.getInstance().serviceForKVKK.saveText(r, cb));
    }

    /** Has the backend mail u a new password and returns it; the user must change it at the next login. */
    protected static String mailedPassword(Backend.User u) {
        ResetPasswordByEMailRequest r = new ResetPasswordByEMailRequest();
        r.Email = u.email;
        call(ResetPasswordByEMailResponse.class, cb -> service().forgotPasswordByEmail(r, cb));
        return lastLogged("E-mail to " + u.email + ": password ");
    }

    /** Sets u's password to PASSWORD, with no change asked for. */
    protected static void knownPassword(Backend.User u) {
        SetOIMPasswordRequest r = new SetOIMPasswordRequest();
        r.OIMUserID = u.id;
        r.OldPassword = mailedPassword(u);
        r.NewPassword = PASSWORD;
        call(SetOIMPasswordResponse.class, cb -> service().setOIMUserPassword(r, cb));
    }

    /** The rest of the last backend log line that starts with prefix. */
    protected static String lastLogged(String prefix) {
        String found = null;
        synchronized (backend.log) { for (String l : backend.log) if (l.startsWith(prefix)) found = l.substring(prefix.length()); }
        return found;
    }

    protected static int logged(String line) {
        synchronized (backend.log) { return (int) backend.log.stream().filter(l -> l.equals(line)).count(); }
    }

    /** How many times the backend was called by this method name. */
    protected static int calls(String method) {
        synchronized (backend.log) { return (int) backend.log.stream().filter(l -> l.startsWith(method + ": ")).count(); }
    }

    /** Takes the started screens in order until one of the classes given, and returns its intent. */
    protected static Intent next(Class<?>... classes) {
        List<String> seen = new ArrayList<>(), wanted = new ArrayList<>();
        for (Class<?> c : classes) wanted.add(c.getName());
        Intent[] found = {null};
        try {
            patiently("screen", () -> {
                Intent i;
                while (found[0] == null && (i = Shadows.shadowOf(app()).getNextStartedActivity()) != null) {
                    String name = i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName();
                    if (wanted.contains(name)) found[0] = i;
                    else if (!confirmTerms(i)) seen.add(name + (i.hasExtra("MESSAGE") ? " " + i.getStringExtra("MESSAGE") : ""));
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + wanted + " started; started: " + seen);
        }
        return found[0];
    }

    protected static boolean started(Intent i, Class<?> c) { return i.getComponent().getClassName().equals(c.getName()); }

    /** The message of the next InfoDialogActivity started. */
    protected static String info() { return next(InfoDialogActivity.class).getStringExtra("MESSAGE"); }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(c, intent).setup().get();
            waitFor(c.getSimpleName(), () -> true);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> c) { return start(new Intent(app(), c)); }

    protected static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    protected static void enterCode(Activity sms, String code) {
        int[] ids = {R.id.code1ET, R.id.code2ET, R.id.code3ET, R.id.code4ET, R.id.code5ET, R.id.code6ET};
        for (int i = 0; i < 6; i++) type(sms, ids[i], code.substring(i, i + 1));
    }

    /** The login screen as the launcher's login button opens it. */
    protected static UserLoginActivity loginScreen() {
        click(start(LoginMainActivity.class), R.id.exLoginBtn);
        return start(next(UserLoginActivity.class));
    }

    /** Follows the app to MainActivity; a user who is not a member is offered membership first, and closes the offer. */
    protected static void toMain() {
        Intent i = next(MainActivity.class, HomeMembershipDialogActivity.class);
        if (started(i, MainActivity.class)) return;
        HomeMembershipDialogActivity m = start(i);
        row(m, R.id.dataLL, 0).findViewById(R.id.closeBtnHomeMembership).performClick();
        next(MainActivity.class);
    }

    /** Row i of the list, the list laid out tall enough to hold it. */
    protected static View row(Activity a, int listId, int i) {
        ListView list = a.findViewById(listId);
        waitFor("row " + i, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    /** Drags the shown slider captcha's piece to where the user sees the hole. */
    protected static void solveCaptcha() {
        waitFor("captcha laid out", () -> ShadowDialog.getLatestDialog().findViewById(R.id.captchaSB).getWidth() > 0);
        View captcha = ShadowDialog.getLatestDialog().findViewById(R.id.captCha);
        SeekBar bar = captcha.findViewById(R.id.captchaSB);
        int room = captcha.findViewById(R.id.captchaIV).getWidth() - captcha.findViewById(R.id.pieceIV).getWidth();
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + captcha.findViewById(R.id.holeV).getTranslationX() / room * track;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        waitFor("captcha answer", () -> true);
    }
}

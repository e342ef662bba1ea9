package com.bralenia.panikbutton.common;

import static com.bralenia.panikbutton.JobTestBase.confirmTerms;
import static com.bralenia.panikbutton.JobTestBase.nextStarted;
import static com.bralenia.panikbutton.JobTestBase.waitFor;
import static com.bralenia.panikbutton.JobTestBase.waitForStartUp;

import android.app.Activity;
import android.content.Intent;

import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.ContactsDialogActivity;
import com.bralenia.panikbutton.dialogs.TCKNControlDialogActivity;
import com.bralenia.panikbutton.login.LoginMainActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.User;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * An external user registered with the backend through the app's own service, kept on the device as the app keeps
 * a signed-in user (user record and login token); start() opens the app from cold, whose auto-login restores him.
 */
public class StoredUser {
    public final int id;

    private StoredUser(int id) {
        this.id = id;
    }

    public static StoredUser register(String phone) {
        waitForStartUp();
        ExtRecordNewUserWithAddressesRequest r = new ExtRecordNewUserWithAddressesRequest();
        r.Name = "Deniz Kaya";
        r.MobilePhone = phone;
        r.Email = phone + "@example.com";
        r.City = "İstanbul";
        r.Town = "Kadıköy";
        r.Address = "Moda Cad. 1";
        ExtRecordNewUserResponse[] got = {null};
        AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(r, new Callback<ExtRecordNewUserResponse>() {
            public void success(ExtRecordNewUserResponse res, Response response) { got[0] = res; }
            public void failure(RetrofitError error) { throw new AssertionError(error); }
        });
        waitFor("registration", () -> got[0] != null);
        LoginUser lu = LoginUser.getInstance();
        lu.user = new BraleniaPanikUser();
        User info = new User();
        info.Name = r.Name;
        info.UserID = got[0].Result.UserID;
        info.PhoneNumber = phone;
        lu.user.setUserInfo(info);
        lu.setNotUserInfo();
        lu.token = got[0].Result.getToken();
        BraleniaHelper.storeLoginToken(AppController.getInstance());
        return new StoredUser(info.UserID);
    }

    /** Opens the launcher as a fresh process would and waits for the screen the auto-login ends on. */
    public LoginMainActivity start() {
        LoginUser.getInstance().userID = 0;
        return reopen();
    }

    /** Opens the launcher again in the process the user is signed in to. */
    public LoginMainActivity reopen() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        waitForScreen(a, HomeMembershipDialogActivity.class, MainActivity.class, TCKNControlDialogActivity.class, ContactsDialogActivity.class);
        return a;
    }

    /** The follow-me location reports (date, geocode, battery) the backend holds for this user. */
    public List<String[]> locationReports(Backend backend) {
        synchronized (backend) {
            return new ArrayList<>(backend.followLocations.getOrDefault(id, List.of()));
        }
    }

    /** Waits until the activity starts one of the screens and returns that intent. */
    public static Intent waitForScreen(Activity from, Class<?>... screens) {
        List<Class<?>> l = Arrays.asList(screens);
        Intent[] found = {null};
        waitFor("one of " + l, () -> {
            for (Intent i = nextStarted(from); i != null && found[0] == null; i = nextStarted(from)) {
                confirmTerms(i);
                for (Class<?> c : l) if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}

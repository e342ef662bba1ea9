/*
 * Runs the app's launcher, LoginMainActivity, under Robolectric against the test backend and
 * checks where its splash leads. On a new install it leads to the login and register buttons and
 * the onboarding video. A stored external or subscriber user is logged in again. A failing or
 * refusing server falls back to the login buttons, an offline start goes on with the stored token,
 * and a deep link sets the active scheme. Several tests run more than one case in a row, so each
 * later case first clears the "braleniaPanik" preferences and calls freshProcess. Without that, a
 * user stored by the earlier case would still be found at start.
 */
package com.bralenia.panikbutton.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.boarding.BoardingViaVideoActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.network.model.LoginUser;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

public class StartJobTest extends AccountJobTestBase {

    @Test
    public void newInstallShowsLoginAndRegisterAndTheOnboardingVideo() {
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // The splash is hidden later, not during setup, so the test polls until it is gone before
        // looking at the buttons.
        patiently("splash hidden", () -> a.findViewById(R.id.splashRL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.exLoginBtn).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exRegisterBtn).getVisibility());
        // On a new install the first screen the launcher starts is the onboarding video.
        assertEquals(BoardingViaVideoActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The server is asked even when no user is stored.
        assertTrue(calls("appLogin") > 0);
    }

    @Test
    public void aStoredExternalOrSubscriberUserIsLoggedInAgainFromTheSplash() throws Exception {
        Backend.User ex = newExUser();
        consented(ex);
        storeExternal(ex, tokenOf(ex));
        // The log count is taken before the start, so the assertion after it proves exactly one
        // new successful SMS check during this start.
        int checks = logged("isSendSMSByJwt: SUCCESS");
        start(LoginMainActivity.class);
        toMain();
        assertEquals(checks + 1, logged("isSendSMSByJwt: SUCCESS"));
        assertEquals(ex.id, LoginUser.getInstance().userID);

        // The stored external user is wiped so the subscriber case that follows cannot log it in
        // by mistake.
        app().getSharedPreferences("braleniaPanik", 0).edit().clear().commit();
        freshProcess();
        Backend.User oim = oimUser();
        consented(oim);
        storeSubscriber(oim, tokenOf(oim));
        start(LoginMainActivity.class);
        toMain();
        assertEquals(oim.id, LoginUser.getInstance().userID);
        // The phone comes from the subscriber's record, so it shows the stored user info was
        // filled from the login.
        assertEquals(oim.phone, LoginUser.getInstance().user.getUserInfo().PhoneNumber);
    }

    @Test
    public void aFailingOrRefusingServerAtStartShowsTheLoginButtons() throws Exception {
        // With appLogin marked down the server call fails, yet the splash must still give way to
        // the login buttons.
        backend.down.add("appLogin");
        LoginMainActivity n = start(LoginMainActivity.class);
        patiently("splash hidden", () -> n.findViewById(R.id.splashRL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, n.findViewById(R.id.exLoginBtn).getVisibility());

        backend.down.clear();
        freshProcess();
        storeSubscriber(oimUser(), "");
        backend.down.add("checkOimUserByMobilePhone");
        // LoginUser is loaded from the device before the launcher starts, as at process start, so
        // the launcher sees the stored subscriber with its empty token.
        LoginUser.getInstance().getUserInfoFromDevice();
        LoginMainActivity a = start(LoginMainActivity.class);
        info();
        patiently("splash hidden", () -> a.findViewById(R.id.splashRL).getVisibility() == View.GONE);

        backend.down.clear();
        app().getSharedPreferences("braleniaPanik", 0).edit().clear().commit();
        freshProcess();
        // Id 1 with a fresh phone matches no subscriber the backend knows, so the server refuses
        // the stored user.
        Backend.User gone = new Backend.User();
        gone.id = 1;
        gone.phone = newPhone();
        storeSubscriber(gone, "");
        LoginUser.getInstance().getUserInfoFromDevice();
        LoginMainActivity b = start(LoginMainActivity.class);
        assertEquals("Bu numaraya kayıtlı abone bulunamadı", info());
        patiently("splash hidden", () -> b.findViewById(R.id.splashRL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, b.findViewById(R.id.exLoginBtn).getVisibility());
    }

    @Test
    public void offlineAStoredUserOpensTheMainScreenWithItsStoredToken() throws Exception {
        // With no active network the launcher takes its offline path.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        storeExternal(newExUser(), "ex-token");
        start(LoginMainActivity.class);
        next(MainActivity.class);
        // The token is exactly the stored one, so no new login replaced it.
        assertEquals("ex-token", LoginUser.getInstance().token);

        app().getSharedPreferences("braleniaPanik", 0).edit().clear().commit();
        freshProcess();
        storeSubscriber(oimUser(), "oim-token");
        start(LoginMainActivity.class);
        next(MainActivity.class);
        assertEquals("oim-token", LoginUser.getInstance().token);
    }

    @Test
    public void aDeepLinkSetsTheSchemeAFamilyLinkNeverTakenForAPlainPlan() {
        // Each scheme is passed as the link's host part and must come back unchanged as the active
        // scheme, family plans and plain plans alike.
        for (String scheme : new String[]{"membership1Month", "membership1MonthFamily", "membershipPromoCode1YearFamily", "membershipPromoCode"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("panikbutonu://" + scheme));
            // The link is pointed at whatever activity the package manager resolves for it. A
            // scheme with no matching intent filter makes resolveActivity return null, and the
            // test then fails with an exception.
            link.setClassName(app(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
            start(link);
            assertEquals(scheme, AppController.getInstance().activeScheme);
        }
    }
}

/*
 * Buys a monthly plan, lets the main screen re-read the membership from the server, then opens the
 * my-membership dialog. It checks the package, price, active title and banner shown there. It also
 * checks that upgrading opens the home membership screen without a skip option, and that
 * cancelling opens the store's subscriptions page.
 */
package com.bralenia.panikbutton.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.MainActivity;

import org.junit.Test;

public class MyMembershipJobTest extends SignedInJobTestBase {

    @Test
    public void showsThePackageTheServerKnowsWithBannerUpgradeAndCancelLinks() {
        signIn("Selin Aydın");
        buyMonthly(false);
        int from = backend.log.size();
        start(MainActivity.class, new Intent());
        // MainActivity asks isSendSMSByJwt after the mark, and the test waits for that call before
        // the membership screen reads the state.
        waitFor("membership read", () -> logged(from, "isSendSMSByJwt"));

        MyMembershipDialogActivity a = start(MyMembershipDialogActivity.class, new Intent());
        assertEquals("Aylık Üyelik", text(a, R.id.packageTypeTV));
        assertEquals("34.99 TL", text(a, R.id.priceTV));
        assertEquals("Üyeliğiniz aktif", text(a, R.id.membershipTitleTV));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bannerLL).getVisibility());

        a.findViewById(R.id.upgradeLL).performClick();
        Intent upgrade = nextStarted(a);
        assertEquals(HomeMembershipDialogActivity.class.getName(), upgrade.getComponent().getClassName());
        assertFalse(upgrade.getBooleanExtra("showSkip", true));
        a.findViewById(R.id.cancelLL).performClick();
        // Cancelling hands the user to the store's subscriptions page rather than cancelling
        // through the app.
        assertEquals("https://play.google.com/store/account/subscriptions", nextStarted(a).getDataString());
    }
}

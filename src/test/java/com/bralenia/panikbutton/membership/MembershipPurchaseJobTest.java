package com.bralenia.panikbutton.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.utilityclasses.DeepLink;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.Backend;

public class MembershipPurchaseJobTest extends SignedInJobTestBase {

    @Test
    public void homeMembershipListsPlansADeclinedPurchaseChangesNothingAndAPaidFamilyPlanMakesAMember() {
        signIn("Ayşe Yılmaz");
        HomeMembershipDialogActivity a = start(HomeMembershipDialogActivity.class, new Intent().putExtra("showSkip", false));
        View plans = row(a, R.id.dataLL, 1);
        // Row 1 of the list holds the plan card with the monthly price and the buy button.
        assertEquals("34,90 TL / ay", text(plans, R.id.monthPriceTV));

        // testPurchases is still null from the base class reset, so this purchase is declined.
        plans.findViewById(R.id.membershipBuyLL).performClick();
        waitFor("declined", () -> "No payment was made".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(lastPurchase());
        // isSms staying true means the user is still not a member.
        assertTrue(LoginUser.getInstance().user.isSms());

        BillingClient.testPurchases = new ArrayList<>();
        // Selecting the family option first turns the monthly purchase into the family plan,
        // reported at "90.99".
        plans.findViewById(R.id.selectFamilyRL).performClick();
        plans.findViewById(R.id.membershipBuyLL).performClick();
        waitFor("member", () -> !LoginUser.getInstance().user.isSms());
        Backend.Purchase p = lastPurchase();
        assertEquals("1 Aylık", p.pkg);
        assertEquals("90.99", p.price);
        assertTrue(p.family);
        // The store's record of the payment, the first and only entry, must have been acknowledged
        // by the app.
        assertTrue(BillingClient.testPurchases.get(0).isAcknowledged());
        assertTrue(LoginUser.getInstance().isFamily);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstMembershipAndSellerScreensReportThePlanBoughtAtItsPrice() {
        signIn("Deniz Kaya");
        BillingClient.testPurchases = new ArrayList<>();
        FirstMembershipDialogActivity first = start(FirstMembershipDialogActivity.class, new Intent().putExtra("showSkip", false));
        // The header row 0 carries both the displayed price and the try-it button.
        View header = row(first, R.id.dataLL, 0);
        assertEquals("34,90 TL / ay", text(header, R.id.priceTV));
        header.findViewById(R.id.tryItRL).performClick();
        waitFor("member", () -> !LoginUser.getInstance().user.isSms());
        assertEquals("Aylık", lastPurchase().pkg);
        assertEquals("34.99 TL", lastPurchase().price);
        assertTrue(first.isFinishing());

        FirstMembershipSellerDialogActivity seller = start(FirstMembershipSellerDialogActivity.class,
                new Intent().putExtra("deepLink", DeepLink.membership1YearFamily.toString()));
        header = row(seller, R.id.dataLL, 0);
        assertEquals("909.99 TL / 1 Yıl", text(header, R.id.priceTV));
        header.findViewById(R.id.tryItRL).performClick();
        // A family purchase is awaited through isFamily, because isSms has already turned false
        // from the monthly purchase.
        waitFor("family member", () -> LoginUser.getInstance().isFamily);
        Backend.Purchase p = lastPurchase();
        assertEquals("com.bralenia.aile.yillik", p.pkg);
        assertEquals("909.99 TL", p.price);
        assertTrue(p.family);
        assertTrue(bought("com.bralenia.aile.yillik").isAcknowledged());

        seller = start(FirstMembershipSellerDialogActivity.class,
                new Intent().putExtra("deepLink", DeepLink.membershipPromoCode1YearFamily.toString()));
        row(seller, R.id.dataLL, 0).findViewById(R.id.tryItRL).performClick();
        // The promo-code deep link leads to PromotionDialogActivity with the link's name as
        // deepLinkValue. The loop below skips any other screens started first.
        Intent promo = nextStarted(seller);
        while (!PromotionDialogActivity.class.getName().equals(promo.getComponent().getClassName())) promo = nextStarted(seller);
        assertEquals("membershipPromoCode1YearFamily", promo.getStringExtra("deepLinkValue"));
    }

    @Test
    public void billingAndMembershipScreensRunFromTheirIntents() {
        signIn("Emre Demir");
        BillingClient.testPurchases = new ArrayList<>();
        BillingActivity b = start(BillingActivity.class, new Intent());
        assertEquals(View.VISIBLE, b.findViewById(R.id.monthRL).getVisibility());
        // This screen shows the monthly price as "9.99 TL" yet records the package as "1 Aylık".
        assertEquals("Aylık: 9.99 TL", text(b, R.id.monthPriceTV));
        b.findViewById(R.id.btn_month).performClick();
        waitFor("member", () -> !LoginUser.getInstance().user.isSms());
        assertEquals("1 Aylık", lastPurchase().pkg);

        // With the store back to declining, a second buy must leave the same purchase object as
        // the latest one.
        BillingClient.testPurchases = null;
        Backend.Purchase before = lastPurchase();
        b.findViewById(R.id.btn_month).performClick();
        // This screen reports the decline in an InfoDialogActivity rather than a toast.
        waitFor("the store's answer", () -> "No payment was made".equals(infoShown(b)));
        assertSame(before, lastPurchase());
        MembershipDialogActivity m = start(MembershipDialogActivity.class, new Intent().putExtra("showSkip", false));
        assertEquals("9.99 TL / Ay", text(m, R.id.stdMonthPriceTV));
        m.findViewById(R.id.stdMonthRL).performClick();
        waitFor("declined", () -> "No payment was made".equals(infoShown(m)));
        assertSame(before, lastPurchase());

        BillingClient.testPurchases = new ArrayList<>();
        // The high tier's yearly row buys the family yearly plan, recorded as "1 Yıllık" at
        // "909.99".
        m.findViewById(R.id.highYearRL).performClick();
        waitFor("family member", () -> LoginUser.getInstance().isFamily);
        assertEquals("1 Yıllık", lastPurchase().pkg);
        assertEquals("909.99", lastPurchase().price);
        assertTrue(bought("com.bralenia.aile.yillik").isAcknowledged());
    }

    /**
     * Returns the first store purchase whose SKUs include this one. If none does, it throws an
     * AssertionError so the test fails.
     */
    static Purchase bought(String sku) {
        for (Purchase p : BillingClient.testPurchases) if (p.getSkus().contains(sku)) return p;
        throw new AssertionError("no purchase of " + sku);
    }
}

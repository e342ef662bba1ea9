/*
 * Checks the promotion dialog. A deep-link value fills in a code, and unknown or ended codes are
 * refused with a message while the stored promo code stays empty. A valid code opens the store's
 * redeem link, and the code the user typed is the one kept.
 */
package com.bralenia.panikbutton.membership;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.PromotionDialogActivity;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PromotionJobTest extends SignedInJobTestBase {

    @Test
    public void aKnownCodeOpensItsStoreLinkAndIsKeptAnUnknownOneIsRefused() {
        signIn("Can Öztürk");
        PromotionDialogActivity a = start(PromotionDialogActivity.class, new Intent().putExtra("deepLinkValue", "membershipPromoCode1YearFamily"));
        EditText code = a.findViewById(R.id.emailET);
        // The field with id emailET holds the promo code, filled in from the deep link's value.
        assertEquals("1YearFamily", code.getText().toString());

        code.setText("YOKBOYLEKOD");
        a.findViewById(R.id.goBtn).performClick();
        waitFor("refused", () -> "Geçersiz promosyon kodu".equals(infoShown(a)));
        code.setText("BOSKOD");
        a.findViewById(R.id.goBtn).performClick();
        waitFor("ended campaign", () -> "Bu kampanya sona ermiştir".equals(infoShown(a)));
        // Neither refused code was stored, so the saved promo code is still the empty string.
        assertEquals("", BraleniaHelper.getPromoCode(RuntimeEnvironment.getApplication()));

        code.setText("PANIK2024");
        a.findViewById(R.id.goBtn).performClick();
        // Each poll reads the next started activity and compares its data. Any other started
        // screens are skipped over this way.
        waitFor("store link", () -> {
            Intent i = nextStarted(a);
            return i != null && "https://play.google.com/redeem?code=PANIK1AY".equals(i.getDataString());
        });
        // The code the user entered is stored, not the one inside the redeem link.
        assertEquals("PANIK2024", BraleniaHelper.getPromoCode(RuntimeEnvironment.getApplication()));
    }
}

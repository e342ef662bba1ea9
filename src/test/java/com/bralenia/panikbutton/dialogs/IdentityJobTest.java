/*
 * Fills in the identity screen, which needs both agreement boxes, a TC number that passes
 * BraleniaHelper.isValidTC, a city, a town and an address. Only then does the user move on to the
 * contacts screen and the values reach the backend user. City and town come from pick lists built
 * from server data. A second test checks the TC rule on fixed numbers.
 */
package com.bralenia.panikbutton.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.login.AccountJobTestBase;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class IdentityJobTest extends AccountJobTestBase {

    /** Opens the picker behind the view and taps the row that reads text; returns the rows offered. */
    static int pick(TCKNControlDialogActivity screen, int viewId, String text) {
        click(screen, viewId);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.cityListView);
        // Each row view is built from the adapter so its cityTV text can be read. A matching row
        // is clicked, and the loop carries on over the remaining rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cityTV)).getText().toString().equals(text))
                list.performItemClick(row, i, i);
        }
        return list.getAdapter().getCount();
    }

    @Test
    public void identityNeedsBothAgreementsAValidTcAndACityAndTownFromTheServer() {
        Backend.User u = newExUser();
        signIn(u, tokenOf(u));
        patiently("cities", () -> !AppController.getInstance().allCity.isEmpty());
        TCKNControlDialogActivity t = start(TCKNControlDialogActivity.class);
        click(t, R.id.goRL);
        String refused = info();
        assertTrue(refused, refused.contains("Gizlilik") && refused.contains("Abonelik"));
        ((CheckBox) t.findViewById(R.id.ppCB)).setChecked(true);
        ((CheckBox) t.findViewById(R.id.subsCB)).setChecked(true);
        type(t, R.id.tcET, "19000000089");
        click(t, R.id.goRL);
        String errors = text(t, R.id.errorDescTV);
        assertTrue(errors, errors.contains("TC alanını") && errors.contains("Şehir") && errors.contains("İlçe") && errors.contains("Adres"));

        // The city picker offers one row more than the server's city list.
        assertEquals(backend.data.getAsJsonArray("cities").size() + 1, pick(t, R.id.cityTV, "Ankara"));
        assertEquals(6, pick(t, R.id.townTV, "Çankaya"));
        type(t, R.id.addressTV, "Atatürk Bulvarı No:1");
        type(t, R.id.tcET, "19000000088");
        click(t, R.id.goRL);
        next(ContactsDialogActivity.class);
        assertEquals("19000000088", u.tc);
        assertEquals("Ankara/Çankaya/Atatürk Bulvarı No:1", u.city + "/" + u.town + "/" + u.address);
    }

    @Test
    public void theTcNumberRuleChecksLengthLeadingZeroAndBothCheckDigits() {
        // By the national ID checksum, 19000000088 gives (1+0+0+0+0)·7 − (9+0+0+0) = −2, so 8 as
        // the tenth digit, and 1+9+0+…+8 = 18, so 8 as the eleventh. 19000000089 fails only on the
        // last digit.
        assertTrue(BraleniaHelper.isValidTC("19000000088"));
        assertTrue(BraleniaHelper.isValidTC("10000000146"));
        for (String bad : new String[]{"19000000089", "19000000077", "09000000088", "1900000008", "190000000888", "1900000008a", ""})
            assertFalse(bad, BraleniaHelper.isValidTC(bad));
        // null yields false rather than an exception.
        assertFalse(BraleniaHelper.isValidTC(null));
    }
}

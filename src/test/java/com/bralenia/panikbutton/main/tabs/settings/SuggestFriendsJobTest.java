/*
 * Puts a phone address book in place, opens the suggest-friends dialog and checks that only mobile
 * numbers are listed. Tapping a row's button must open an SMS to that number, with the server's
 * recommend text as the body. Typing in the search field must filter the list.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.membership.JobTestContactsProvider;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;

import org.junit.Test;

public class SuggestFriendsJobTest extends SignedInJobTestBase {

    @Test
    public void thePhonesMobileContactsAreListedAndAnInviteOpensAnSmsWithTheServersText() {
        waitForStartUp();
        // Of these three contacts, only two are expected in the list. The "+90 212" number is the
        // one left out.
        JobTestContactsProvider.install(new String[]{"Zeynep Yıldız", "0532 111 22 33"},
                new String[]{"Ofis", "+90 212 000 00 00"}, new String[]{"Çağla Er", "5331112233"});
        SuggestFriendsDialogActivity a = start(SuggestFriendsDialogActivity.class, new Intent());
        ListView list = a.findViewById(R.id.contacts_list_view);
        waitFor("contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Çağla Er is expected at row 0 even though she was added last, so the screen does not
        // keep insertion order.
        assertEquals("Çağla Er", text(row(a, R.id.contacts_list_view, 0), R.id.nameTV));

        row(a, R.id.contacts_list_view, 1).findViewById(R.id.goBtn).performClick();
        Intent sms = nextStarted(a);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The spaces of "0532 111 22 33" are stripped in the SMS address.
        assertEquals("smsto:05321112233", sms.getDataString());
        assertEquals(backend.data.getAsJsonObject("settings").get("PANIC_BUTTON_RECOMMEND_TO_A_FRIEND").getAsString(), sms.getStringExtra("sms_body"));

        ((EditText) a.findViewById(R.id.searchET)).setText("zey");
        // The lower-case "zey" matches only "Zeynep Yıldız".
        assertEquals(1, list.getAdapter().getCount());
    }
}

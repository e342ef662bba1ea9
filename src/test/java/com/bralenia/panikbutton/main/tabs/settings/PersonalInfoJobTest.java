/*
 * Drives the personal-information dialog against the test backend with a freshly signed-in user.
 * The first test waits until the form shows the user's e-mail and checks the name fields. It then
 * picks a city and town from the pop-up picker, types an address and chooses a gender. It tries
 * two TC numbers: the first must be refused on the screen with no save call logged, and the second
 * must reach the backend's user record. The second test clears city, town and address beforehand
 * and saves without picking them.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;

import org.junit.Test;

import backend.Backend;

public class PersonalInfoJobTest extends SignedInJobTestBase {

    @Test
    public void loadsTheUserAndSavesAddressCityTownGenderWithARightTcNumberOnly() {
        signIn("Zeynep Nur Arslan");
        PersonelInfoDialogActivity a = start(PersonelInfoDialogActivity.class, new Intent());
        // The e-mail is the last field checked to fill, so it serves as the sign that the user's
        // data has arrived.
        waitFor("loaded", () -> (phone + "@example.com").equals(text(a, R.id.emailET)));
        // The full name is split at its last word: "Zeynep Nur Arslan" becomes "Zeynep Nur " with
        // its trailing space kept, and "Arslan" goes to the surname field.
        assertEquals("Zeynep Nur ", text(a, R.id.nameET));
        assertEquals("Arslan", text(a, R.id.surnameET));
        assertEquals(phone, text(a, R.id.phoneET));

        click(a, R.id.cityTV);
        // Row 1 of the city picker is expected to be Ankara, as the stored city asserts below.
        pick(1);
        click(a, R.id.townTV);
        // The town list depends on the city just chosen, and its row 2 is expected to be Keçiören.
        pick(2);
        ((EditText) a.findViewById(R.id.addressTV)).setText("Atatürk Cad. 5");
        // The right toggle is the one that must end up as gender "KADIN" on the backend.
        click(a, R.id.rightTB);
        ((EditText) a.findViewById(R.id.tcET)).setText("19000000089");
        // This marks the log position, so that only calls made by the coming save are checked.
        int from = backend.log.size();
        click(a, R.id.saveRL);
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorTopLL).getVisibility());
        assertTrue(text(a, R.id.errorDescTV).contains("TC"));
        // The first number is refused on the screen before any request is made, so no
        // extSetUserInformation entry follows the mark.
        assertFalse(logged(from, "extSetUserInformation"));

        ((EditText) a.findViewById(R.id.tcET)).setText("19000000088");
        click(a, R.id.saveRL);
        // Once the save succeeds the screen reloads with the TC field disabled, and the test waits
        // for that.
        waitFor("saved and reloaded", () -> !a.findViewById(R.id.tcET).isEnabled());
        Backend.User u = backend.users.get(userId);
        assertEquals("19000000088", u.tc);
        assertEquals("KADIN", u.gender);
        assertEquals("Ankara", u.city);
        assertEquals("Keçiören", u.town);
        assertEquals("Atatürk Cad. 5", u.address);
        assertEquals("Keçiören", text(a, R.id.townTV));
    }

    @Test
    public void aUserWithNoCityTownOrAddressSavesWithoutPickingThem() {
        signIn("Kerem Aksoy");
        Backend.User u = backend.users.get(userId);
        // The backend's record is changed directly, so the screen loads a user with no city, town
        // or address.
        u.city = u.town = u.address = null;
        PersonelInfoDialogActivity a = start(PersonelInfoDialogActivity.class, new Intent());
        waitFor("loaded", backendQuiet());
        // With no city stored, the city label shows the placeholder "Seçiniz".
        assertEquals("Seçiniz", text(a, R.id.cityTV));
        // The left toggle is the one that must yield gender "ERKEK".
        click(a, R.id.leftTB);
        click(a, R.id.saveRL);
        waitFor("saved", () -> "ERKEK".equals(u.gender));
        // An unpicked city is saved as an empty string, not as null.
        assertEquals("", u.city);
    }
}

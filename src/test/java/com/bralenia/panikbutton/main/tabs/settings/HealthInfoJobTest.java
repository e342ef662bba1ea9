/*
 * Fills the health form from its pickers and saves it as a signed-in user. The test first checks
 * the empty state, then sets the birthday, blood group, weight and allergies. It proves that
 * saving is blocked until the KVKK box is ticked, then compares the stored backend record field by
 * field.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.dialogs.HealthInfoDialogActivity;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HealthInfoJobTest extends SignedInJobTestBase {

    @Test
    public void pickersFillTheFormWhichIsSavedOnlyWithTheKvkkBoxTicked() {
        signIn("Mert Şahin");
        HealthInfoDialogActivity a = start(HealthInfoDialogActivity.class, new Intent());
        waitFor("nothing stored yet", () -> a.findViewById(R.id.noHealthInfoRL).getVisibility() == View.VISIBLE);
        click(a, R.id.addHealthInfoBoardBtn);
        assertEquals(View.VISIBLE, a.findViewById(R.id.contentRL).getVisibility());

        click(a, R.id.birthdayET);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so month 0 is January and the field shows 05.01.1990.
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("date set", () -> "05.01.1990".equals(text(a, R.id.birthdayET)));
        click(a, R.id.bloodGroupLL);
        // Option 4 of the blood-group picker is the one shown as A+.
        pick(4);
        assertEquals("A+", text(a, R.id.bloodGroupTV));
        ((EditText) a.findViewById(R.id.weightET)).setText("70");
        ((EditText) a.findViewById(R.id.allergiesET)).setText("Penisilin");

        // Only log entries after this mark count, so neither call may appear before the box is
        // ticked.
        int from = backend.log.size();
        click(a, R.id.addHealthInfoBtn);
        assertTrue(infoShown(a).contains(a.getString(R.string.kvkk_checkItFirst)));
        assertFalse(logged(from, "updateUserHealthInfoExt"));

        click(a, R.id.kvkkCBHealtInfo);
        click(a, R.id.addHealthInfoBtn);
        // A save writes the record and then reads it back, so both calls must be logged.
        waitFor("saved", () -> logged(from, "updateUserHealthInfoExt") && logged(from, "getUserHealthInfoExt"));
        JsonObject h = backend.users.get(userId).health;
        assertEquals("A+", h.get("UserBloodGroup").getAsString());
        assertEquals(70, h.get("UserWeight").getAsInt());
        assertEquals("Penisilin", h.get("UserAllergies").getAsString());
        // The stored birthday carries a midnight time after the date.
        assertEquals("05.01.1990 00:00:00", h.get("UserBirthday").getAsString());
    }
}

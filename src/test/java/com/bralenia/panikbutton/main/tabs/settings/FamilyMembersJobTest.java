/*
 * Checks the family members screen reached from settings as a signed-in owner, using the backend's
 * user records as ground truth. The first test adds a member through the add form, renames him,
 * removes him in edit mode, and checks parentId and the listed name after each step. The second
 * test links seven users to the owner directly on the backend and checks that every one of them is
 * listed.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.AddCallListDialogActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Random;

import backend.Backend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamilyMembersJobTest extends SignedInJobTestBase {

    @Test
    public void aFamilyOwnerAddsAMemberWhoIsListedAndThenRemovesHim() throws Exception {
        signIn("Hakan Çelik");
        buyMonthly(true);
        MainActivity main = start(MainActivity.class, new Intent());
        // The fourth settings row opens the family screen.
        Intent family = SettingsJobTest.tap(main, SettingsJobTest.settingsTab(main), 3);
        ActivityController<FamilyMembersDialogActivity> fc = launch(family);
        FamilyMembersDialogActivity f = fc.get();
        RecyclerView list = f.findViewById(R.id.contacts_list_view);
        // Even an empty family list has two adapter rows, and the second one opens the add form.
        waitFor("empty list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        item(f, R.id.contacts_list_view, 1).performClick();
        Intent add = nextStarted(f);
        assertEquals(ContactsFragment.ContactType.FAMILY, add.getSerializableExtra("contactType"));
        AddCallListDialogActivity a = (AddCallListDialogActivity) launch(add).get();
        // Builds a ten-digit number from "54" plus eight digits. nextInt(89999999) gives
        // 0–89999998, so the suffix runs from 10000000 to 99999998.
        String memberPhone = "54" + (10000000 + new Random().nextInt(89999999));
        ((EditText) a.findViewById(R.id.nameET)).setText("Elif");
        ((EditText) a.findViewById(R.id.surnameET)).setText("Çelik");
        ((EditText) a.findViewById(R.id.phoneET)).setText(memberPhone);
        click(a, R.id.loginRL);
        waitFor("member added", a::isFinishing);
        Backend.User member = null;
        // The new member is found by phone. He must be linked to the signed-in owner through
        // parentId.
        for (Backend.User u : backend.users.values()) if (memberPhone.equals(u.phone)) member = u;
        assertEquals(userId, member.parentId);

        // Pausing and resuming the screen makes it reload the list with the new member.
        fc.pause().resume();
        waitFor("member listed", () -> "Elif Çelik".equals(text(item(f, R.id.contacts_list_view, 0), R.id.nameTV)));
        item(f, R.id.contacts_list_view, 0).findViewById(R.id.editBtn).performClick();
        AddCallListDialogActivity edit = (AddCallListDialogActivity) launch(nextStarted(f)).get();
        ((EditText) edit.findViewById(R.id.surnameET)).setText("Yılmaz");
        click(edit, R.id.loginRL);
        waitFor("member renamed", edit::isFinishing);
        // member is the backend's own record, so the rename shows on it without another lookup.
        assertEquals("Elif Yılmaz", member.name);
        fc.pause().resume();
        waitFor("new name listed", () -> "Elif Yılmaz".equals(text(item(f, R.id.contacts_list_view, 0), R.id.nameTV)));
        // Edit mode shows the delete control on each row.
        click(f, R.id.editRL);
        item(f, R.id.contacts_list_view, 0).findViewById(R.id.deleteLL).performClick();
        // A final copy so the wait lambda can read it; the member must be unlinked and gone from
        // the list.
        Backend.User removed = member;
        waitFor("member removed", () -> removed.parentId == 0 && text(item(f, R.id.contacts_list_view, 0), R.id.nameTV) == null);
    }

    @Test
    public void aFamilyOfSevenIsListedInFull() throws Exception {
        signIn("Hakan Çelik");
        // Seven people in his family package: more than the six rows a folded contacts list shows.
        for (int i = 1; i <= 7; i++) {
            ExtRecordNewUserWithAddressesRequest r = new ExtRecordNewUserWithAddressesRequest();
            r.Name = "Üye " + i;
            // Same ten-digit pattern as in the first test. Each member is created through the
            // app's service, and any failure is rethrown.
            r.MobilePhone = "54" + (10000000 + new Random().nextInt(89999999));
            ExtRecordNewUserResponse[] got = {null};
            AppController.getInstance().service.extRecordNewUserWithAddressesByJwt(r, new Callback<ExtRecordNewUserResponse>() {
                @Override public void success(ExtRecordNewUserResponse o, Response response) { got[0] = o; }
                @Override public void failure(RetrofitError error) { throw error; }
            });
            waitFor("member " + i, () -> got[0] != null);
            // Linking to the owner is done directly on the backend record.
            backend.users.get(got[0].Result.UserID).parentId = userId;
        }
        FamilyMembersDialogActivity f = start(FamilyMembersDialogActivity.class, new Intent());
        RecyclerView list = f.findViewById(R.id.contacts_list_view);
        // Eight rows are the seven members plus one extra row.
        waitFor("listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // Scrolls so that row 6, the seventh member, is bound before it is read.
        list.scrollToPosition(6);
        assertEquals("Üye 7", text(item(f, R.id.contacts_list_view, 6), R.id.nameTV));
    }
}

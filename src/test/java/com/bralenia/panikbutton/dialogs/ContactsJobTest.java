/*
 * Walks the contact call-list screen through adding, picking from the address book, the family
 * flag, editing, reordering, resending the SMS and deleting. Each step is checked against the
 * backend's stored contacts and its log. Every redraw of the list saves the order through
 * extSetAlarmCallList, so each step marks the log size first and redrawn waits for enough such
 * entries after that mark. saved and smsTo read the backend's contacts and log under their
 * monitors.
 */
package com.bralenia.panikbutton.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.membership.JobTestContactsProvider;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;

public class ContactsJobTest extends SignedInJobTestBase {
    /**
     * FATMA is the ten-digit form the picked address-book number should reduce to; ALI replaces
     * the second contact's number when it is edited.
     */
    static final String FATMA = "5327654321", ALI = "5441112233";

    List<Backend.Contact> saved() {
        synchronized (backend) {
            // Rows come back sorted by rowOrder, so get(0) is the first contact in the saved
            // order.
            return backend.contacts.stream().filter(x -> x.owner == userId).sorted((x, y) -> x.rowOrder - y.rowOrder).toList();
        }
    }

    int smsTo(String phone) {
        synchronized (backend.log) { return (int) backend.log.stream().filter(l -> l.startsWith("SMS to " + phone)).count(); }
    }

    /** Waits until the list was reloaded and drawn: each drawing saves the order again (extSetAlarmCallList), the saves-th since from. */
    static void redrawn(int from, int saves) {
        waitFor("list redrawn", () -> {
            synchronized (backend.log) {
                // Only entries after index from are counted, so saves from earlier steps do not
                // end the wait.
                return backend.log.subList(from, backend.log.size()).stream().filter(l -> l.startsWith("extSetAlarmCallList:")).count() >= saves;
            }
        });
    }

    AddCallListDialogActivity form(ContactsDialogActivity c, View opener) throws Exception {
        opener.performClick();
        // The opener's click starts the form, and the next started intent is launched to obtain
        // the form activity.
        return (AddCallListDialogActivity) launch(nextStarted(c)).get();
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void contactsAreAddedPickedLinkedEditedReorderedResentAndDeleted() throws Exception {
        signIn("Burak Yıldırım");
        ActivityController<ContactsDialogActivity> cc = launch(ContactsDialogActivity.class, new Intent());
        ContactsDialogActivity c = cc.get();
        int from = backend.log.size();
        // Before buyMonthly, two taps on editRL log no order save.
        click(c, R.id.editRL);
        click(c, R.id.editRL);
        assertFalse(logged(from, "extSetAlarmCallList"));

        buyMonthly(true);
        from = backend.log.size();
        cc.pause().resume();
        redrawn(from, 1);
        RecyclerView list = c.findViewById(R.id.contacts_list_view);
        // After the purchase and a reload, the list has two rows; the row at position 1 is used to
        // open the add form here and below.
        assertEquals(2, list.getAdapter().getItemCount());

        AddCallListDialogActivity a = form(c, item(c, R.id.contacts_list_view, 1));
        fill(a, R.id.phoneET, "12345");
        click(a, R.id.loginRL);
        // A five-digit phone and an empty name produce both errors at once in errorDescTV.
        assertTrue(text(a, R.id.errorDescTV).contains(a.getString(R.string.text_EnterValidPhone)));
        assertTrue(text(a, R.id.errorDescTV).contains("İsim"));
        JobTestContactsProvider.install(new String[]{"Fatma Korkmaz", "+90 212 555 00 00/+90 532 765 43 21", "fatma@example.com"});
        click(a, R.id.addFromAddressBookRL);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The contact offers two numbers separated by "/" and the result selects the second one.
        // The form keeps "Fatma" as the name and the ten digits after +90 as the phone.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(JobTestContactsProvider.picked(0, 1)));
        assertEquals("Fatma", text(a, R.id.nameET));
        assertEquals(FATMA, text(a, R.id.phoneET));
        assertEquals("fatma@example.com", text(a, R.id.emailET));
        // Switched on so that the first contact later shows familyFlagRL.
        click(a, R.id.addToFamilyTB);
        click(a, R.id.loginRL);
        waitFor("first saved", a::isFinishing);
        a = form(c, item(c, R.id.contacts_list_view, 1));
        fill(a, R.id.nameET, "Ali");
        fill(a, R.id.surnameET, "Kaya");
        fill(a, R.id.phoneET, "5441112200");
        click(a, R.id.loginRL);
        waitFor("second saved", a::isFinishing);

        // A load the server refuses (its session ran out, a new login fails) saves no empty order over the saved one.
        Set<String> sessions;
        synchronized (backend) { sessions = new HashSet<>(backend.sessions); backend.sessions.clear(); }
        backend.down.add("appLogin");
        int refused = backend.log.size();
        cc.pause().resume();
        waitFor("load refused", () -> logged(refused, "getExtAlarmCallList"));
        waitFor("backend quiet", backendQuiet());
        assertFalse(logged(refused, "extSetAlarmCallList"));
        backend.down.remove("appLogin");
        // Putting the saved sessions back lets the next reload run as before.
        synchronized (backend) { backend.sessions.addAll(sessions); }

        from = backend.log.size();
        cc.pause().resume();
        redrawn(from, 1);
        View first = item(c, R.id.contacts_list_view, 0);
        // The first row is the contact picked from the address book, with both of its flags shown.
        assertEquals("Fatma Korkmaz ", text(first, R.id.nameTV));
        assertEquals(View.VISIBLE, first.findViewById(R.id.processFlagRL).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.familyFlagRL).getVisibility());
        int sent = smsTo(FATMA);
        from = backend.log.size();
        first.findViewById(R.id.reSendSmsLL).performClick();
        redrawn(from, 1);
        // One resend adds exactly one "SMS to" log line for that number, and its redraw saves the
        // order once.
        assertEquals(sent + 1, smsTo(FATMA));

        a = form(c, item(c, R.id.contacts_list_view, 1).findViewById(R.id.editBtn));
        assertEquals("Ali", text(a, R.id.nameET));
        fill(a, R.id.phoneET, ALI);
        click(a, R.id.loginRL);
        waitFor("edited", a::isFinishing);
        from = backend.log.size();
        cc.pause().resume();
        redrawn(from, 1);
        // Index 1 of saved() is the edited second contact, which now holds ALI.
        assertEquals(ALI, saved().get(1).phone);

        from = backend.log.size();
        click(c, R.id.editRL);
        redrawn(from, 1);
        // Moving row 1 onto position 0 through the list's move callback puts Ali first. Leaving
        // editing then waits for two order saves since the mark.
        c.simpleCallback.onMove(list, list.getChildViewHolder(item(c, R.id.contacts_list_view, 1)), list.findViewHolderForAdapterPosition(0));
        from = backend.log.size();
        click(c, R.id.editRL);
        redrawn(from, 2);
        assertEquals(ALI, saved().get(0).phone);

        from = backend.log.size();
        click(c, R.id.editRL);
        redrawn(from, 1);
        from = backend.log.size();
        // With Ali first, row 1 is Fatma, so deleting it leaves one saved contact.
        item(c, R.id.contacts_list_view, 1).findViewById(R.id.deleteLL).performClick();
        redrawn(from, 1);
        assertEquals(1, saved().size());

        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.navigation_contacts);
        waitFor("contacts tab", () -> main.findViewById(R.id.contacts_list_view) != null);
        // MainActivity's contacts tab shows the same remaining contact, its name starting with
        // "Ali Kaya".
        waitFor("listed", () -> String.valueOf(text(item(main, R.id.contacts_list_view, 0), R.id.nameTV)).startsWith("Ali Kaya"));
    }
}

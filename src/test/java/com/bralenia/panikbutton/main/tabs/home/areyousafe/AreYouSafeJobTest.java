package com.bralenia.panikbutton.main.tabs.home.areyousafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.HomeJobTestBase;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AreYouSafeJobTest extends HomeJobTestBase {

    private AreYouSafeMainActivity asked(int me) throws Exception {
        synchronized (backend) { backend.users.get(me).areYouSafe = false; }
        return Robolectric.buildActivity(AreYouSafeMainActivity.class, launch(AreYouSafeMainActivity.class)).setup().get();
    }

    private JsonObject lastAnswer() {
        synchronized (backend) { return backend.safeAnswers.get(backend.safeAnswers.size() - 1); }
    }

    @Test
    public void safeIsRecordedWithTheContactsShownAndHelpTakesANoteAndRaisesTheAlarm() throws Exception {
        String momPhone = newPhone();
        registerExternal("Gül Er", momPhone);
        int me = registerExternal("Derya Su", newPhone());
        addToCallList(me, "Annem", momPhone);
        storePays("com.panikbutonu.yillik");
        login();

        AreYouSafeMainActivity safe = asked(me);
        int answers = backend.safeAnswers.size();
        safe.findViewById(R.id.safeRL).performClick();
        RecyclerView contacts = safe.findViewById(R.id.contacts_list_view);
        waitLong("safe screen", () -> visible(safe, R.id.callListLL) && contacts.getAdapter() != null
                && contacts.getAdapter().getItemCount() > 0);
        assertEquals(answers + 1, backend.safeAnswers.size());
        assertEquals("true", lastAnswer().get("SafeStatus").getAsString());
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Annem", text(row(contacts, 0), R.id.nameTV));

        AreYouSafeMainActivity help = asked(me);
        waitLong("comments", () -> "Yaralıyım, yardıma ihtiyacım var".equals(text(help, R.id.help1CB)));
        help.findViewById(R.id.helpMeRL).performClick();
        assertTrue(visible(help, R.id.helpMeNoteLL));
        ((EditText) help.findViewById(R.id.areYouSafeNoteET)).setText("Evdeyim");
        ((CheckBox) help.findViewById(R.id.help2CB)).setChecked(true);
        help.findViewById(R.id.startAlarmCDRL).performClick();
        waitLong("alarm", () -> BraleniaHelper.getAlarmEventId(app) > 0);
        assertEquals("false", lastAnswer().get("SafeStatus").getAsString());
        assertEquals("Evdeyim Enkaz altındayım", lastAnswer().get("Message").getAsString());
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("alarm " + BraleniaHelper.getAlarmEventId(app) + " raised by Derya Su at 41.008237,28.978358")));
        assertEquals("Alarm Verildi", text(help, R.id.topTV));
    }
}

/*
 * Opens the settings tab of the main screen for a signed-in user and taps each row in turn. It
 * checks which screen each intent names, along with the extras it carries. Taps go through
 * settingsTab and tap, which read the next started activity. For that reason settingsTab first
 * drains every activity already started, so later reads see only what a tap starts.
 */
package com.bralenia.panikbutton.main.tabs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.dialogs.HealthInfoDialogActivity;
import com.bralenia.panikbutton.dialogs.InfoDialogActivity;
import com.bralenia.panikbutton.main.MainActivity;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.membership.HomeMembershipDialogActivity;
import com.bralenia.panikbutton.membership.SignedInJobTestBase;

import org.junit.Test;

public class SettingsJobTest extends SignedInJobTestBase {

    /** Opens the settings tab of the main screen as a tap on the bottom navigation does. */
    static ListView settingsTab(MainActivity main) {
        click(main, R.id.navigation_settings);
        // Wait until the tab's list exists. The loop after this line then throws away any activity
        // starts queued by the main screen.
        waitFor("settings tab", () -> main.findViewById(R.id.settings_list_view) != null);
        while (nextStarted(main) != null) ;
        return main.findViewById(R.id.settings_list_view);
    }

    /**
     * Clicks row pos with item id 0 and returns the next activity intent started. This may be null
     * when the row starts nothing.
     */
    static Intent tap(MainActivity main, ListView list, int pos) {
        list.performItemClick(row(main, R.id.settings_list_view, pos), pos, 0);
        return nextStarted(main);
    }

    @Test
    public void eachRowOpensItsScreen() {
        signIn("Oğuz Polat");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = settingsTab(main);
        assertEquals("Oğuz Polat", text(main, R.id.userTV));
        // The array is indexed by row position. Rows 0 and 4 hold null and are skipped by the
        // loop, so only positions 1 to 7 are checked here. Rows 4 and 8 are checked after the
        // loop.
        Class<?>[] screens = {null, PersonelInfoDialogActivity.class, HomeMembershipDialogActivity.class, HealthInfoDialogActivity.class,
                null, HelpDialogActivity.class, SuggestFriendsDialogActivity.class, InfoDialogActivity.class};
        for (int pos = 1; pos < screens.length; pos++) {
            if (screens[pos] == null) continue;
            Intent i = tap(main, list, pos);
            assertEquals(screens[pos].getName(), i.getComponent().getClassName());
            // The intent must carry showSkip as false, because the default passed here is true.
            if (pos == 2) assertFalse(i.getBooleanExtra("showSkip", true));
            if (pos == 7) assertEquals(BaseActivity.TYPE.LOGOUT, i.getSerializableExtra("TYPE"));
        }
        // Row 8 opens a link whose data is the backend's PANIC_BUTTON_BANNER_URL_DESCRIPTION
        // setting.
        assertEquals(backend.data.getAsJsonObject("settings").get("PANIC_BUTTON_BANNER_URL_DESCRIPTION").getAsString(), tap(main, list, 8).getDataString());
        // Row 4 starts no screen. It switches the main screen's container to the contacts fragment
        // instead.
        tap(main, list, 4);
        waitFor("contacts tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContactsFragment);
        assertTrue(MainActivity.bottomNavigation.getSelectedItemId() == R.id.navigation_contacts);
    }
}

/*
 * Logs a registered external user in through HomeJobTestBase and checks the main screen. The
 * bottom bar swaps the fragment in R.id.container between home, contacts and settings. A user who
 * lacks location access is asked for it by the next screen opened.
 */
package com.bralenia.panikbutton.main;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.tabs.SettingsFragment;
import com.bralenia.panikbutton.main.tabs.settings.PersonelInfoDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainScreenJobTest extends HomeJobTestBase {

    @Test
    public void theBottomBarSwitchesHomeContactsAndSettings() throws Exception {
        registerExternal("Pelin Gür", newPhone());
        // A reported purchase makes this user a member, so login waits for the home screen's
        // start-up chain of calls.
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        int[] tabs = {R.id.navigation_contacts, R.id.navigation_settings, R.id.navigation_home};
        Class<?>[] screens = {ContactsFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Class<?> screen = screens[i];
            // The fragment changes after the click is handled, so waitLong polls, letting frame
            // time pass each time.
            waitLong(screen.getSimpleName(), () -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        }
        assertTrue(visible(main, R.id.alertRL));
    }

    @Test
    public void aUserWithoutLocationAccessIsAskedForIt() throws Exception {
        // This takes back the location access setUpHome granted.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        registerExternal("Pelin Gür", newPhone());
        // Without a purchase, login returns without waiting for the member's start-up chain.
        login();
        // the main screen is up; the next screen the user opens asks
        PersonelInfoDialogActivity screen = Robolectric.buildActivity(PersonelInfoDialogActivity.class).setup().get();
        // The request is read from the new screen's shadow. Only fine location is required among
        // the requested permissions.
        assertTrue(Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions).contains(ACCESS_FINE_LOCATION));
    }
}

package com.bralenia.panikbutton.main;

import static org.junit.Assert.assertTrue;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.tabs.SettingsFragment;

import org.junit.Test;

public class MainScreenJobTest extends HomeJobTestBase {

    @Test
    public void theBottomBarSwitchesHomeContactsAndSettings() throws Exception {
        registerExternal("Pelin Gür", newPhone());
        storePays("com.panikbutonu.yillik");
        MainActivity main = login();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        int[] tabs = {R.id.navigation_contacts, R.id.navigation_settings, R.id.navigation_home};
        Class<?>[] screens = {ContactsFragment.class, SettingsFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Class<?> screen = screens[i];
            waitLong(screen.getSimpleName(), () -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        }
        assertTrue(visible(main, R.id.alertRL));
    }
}

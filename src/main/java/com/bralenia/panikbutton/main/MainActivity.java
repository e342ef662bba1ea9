/*
 * Tab host that shows one of three fragments, home, contacts or settings, in a single container.
 * The first tab is chosen from AppController.TABBER, and later tabs come from the bottom
 * navigation bar. onCreate marks the tab bar as loaded, fetches membership info and opens the
 * starting tab, then runs the onboarding, force-update and notification steps. onResume rechecks
 * acknowledgements each time the screen returns. The navigation bar is kept in a static field and
 * handed to SettingsFragment.
 */
package com.bralenia.panikbutton.main;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.common.BaseActivity;
import com.bralenia.panikbutton.common.BaseFragment;
import com.bralenia.panikbutton.main.tabs.ContactsFragment;
import com.bralenia.panikbutton.main.tabs.HomeFragment;
import com.bralenia.panikbutton.main.tabs.SettingsFragment;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

/**
 * Main activity class for handling lots of thing.
 */

public class MainActivity extends BaseActivity {

    // Bottom navigation bar for setting visible.
    public static BottomNavigationView bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Global tabbar loaded control.
        AppController.getInstance().tabbarIsLoaded = true;

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Every tap builds a new fragment instance through newInstance rather than reusing the one
        // already shown.
        bottomNavigation.setOnNavigationItemSelectedListener(navigationItemSelectedListener);

        getMembershipInfo();

        // TABBER 0 opens contacts and 2 opens settings; any other value, such as 1, falls back to
        // home.
        if(AppController.getInstance().TABBER == 0) {
            openFragment(ContactsFragment.newInstance("", ""));
            bottomNavigation.setSelectedItemId(R.id.navigation_contacts);
        }
        else if(AppController.getInstance().TABBER == 2) {
            openFragment(SettingsFragment.newInstance(bottomNavigation));
            bottomNavigation.setSelectedItemId(R.id.navigation_settings);
        }
        else {
            openFragment(HomeFragment.newInstance("", ""));
            bottomNavigation.setSelectedItemId(R.id.navigation_home);
        }

        // Show the boarding screen if it hasn't been shown yet.
        if (!BraleniaHelper.boardIsShowed(mContext)) {
            goBoarding("Atla");
        }

        // Force update
        forceUpdate();

        // Show notification
        showNotification();
    }

    /**
     * This runs on every return to the foreground, not only after creation, so acknowledgement
     * state is checked again after other screens close.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Check membership acknowledge info.
        checkAllAcknowledge();
    }

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            BaseFragment selectedFragment = null;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Home resets callOnes to -1 and requests location permission with false
                    // before opening its fragment, while the other tabs only log an analytics
                    // event.
                    callOnes = -1;
                    startLocationPermissionRequest(false);

                    selectedFragment = HomeFragment.newInstance("", "");
                    openFragment(selectedFragment);
                    return true;
                case R.id.navigation_contacts:
                    logSpecial("home", "navigasyon_kisiler");

                    selectedFragment = ContactsFragment.newInstance("", "");
                    openFragment(selectedFragment);
                    return true;
                case R.id.navigation_settings:
                    logSpecial("home", "navigasyon_ayarlar");

                    selectedFragment = SettingsFragment.newInstance(bottomNavigation);
                    openFragment(selectedFragment);
                    return true;
            }
            // Returning false for an unknown id tells BottomNavigationView not to mark that item
            // as selected.
            return false;
        }
    };

    // Open selected fragment.
    public void openFragment(BaseFragment fragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in the container, so only one tab is shown at a
        // time.
        transaction.replace(R.id.container, fragment);
        // Each switch is pushed onto the back stack, but the empty onBackPressed below means the
        // back key never pops these entries.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // Log a Firebase event with the page type.
    private void logSpecial(String page, String screen) {
        // Nothing is logged when analytics is not set up; otherwise the screen name becomes the
        // event name and the page goes in page_type.
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("page_type", page);
            mFirebaseAnalytics.logEvent(screen, bundle);
        }
    }

    // Disable onbackpressed.
    @Override
    public void onBackPressed() {

    }

}

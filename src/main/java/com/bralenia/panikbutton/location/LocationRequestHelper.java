package com.bralenia.panikbutton.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the location-update flags in the default preferences, which BaseActivity listens to.
 */
public class LocationRequestHelper {

    private final SharedPreferences prefs;

    private LocationRequestHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * A light wrapper made per call, so it always reads the current application's preferences.
     */
    public static LocationRequestHelper getInstance(Context context) {
        return new LocationRequestHelper(context);
    }

    public boolean getBoolanValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}

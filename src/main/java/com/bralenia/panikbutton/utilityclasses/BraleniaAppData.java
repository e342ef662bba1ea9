/*
 * Keeps app-wide values: a registration flag held only in a static field, and a registration token
 * and language code persisted in the SharedPreferences file "userToken". Instance methods that
 * take a Context read and write the stored values. getDeviceName builds a readable label from the
 * Build manufacturer and model fields.
 */
package com.bralenia.panikbutton.utilityclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class BraleniaAppData {
    /**
     * The flag lives only in memory, so it reads false again after the process restarts.
     */
    private  static   boolean didUserRegistered   = false;



    public static boolean isDidUserRegistered() {
        return didUserRegistered;
    }

    public static void setDidUserRegistered(boolean didUserRegistered) {
        BraleniaAppData.didUserRegistered = didUserRegistered;
    }



    public void storeRegistrationId(Context context,String regId) {
        SharedPreferences prefs = context.getSharedPreferences("userToken",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gcmToken", regId);
        // commit writes synchronously, and the boolean result it returns is ignored.
        editor.commit();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive: manufacturer "acme" with model "acme A1" gives "Acme
        // A1", while model "Acme A1" gives "Acme Acme A1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        // A null or empty input returns "", and only the first character is ever changed.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getRegistrationId(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("userToken",0);
        // Returns "" until storeRegistrationId has stored a token.
        return prefs.getString("gcmToken", "");
    }
    public String getLang(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("userToken",0);
        // Returns "tr" until storeLang has stored a language.
        return prefs.getString("lang", "tr");
    }
    public void storeLang(Context context,String lang) {
        SharedPreferences prefs = context.getSharedPreferences("userToken",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lang", lang);
        editor.commit();
    }

}

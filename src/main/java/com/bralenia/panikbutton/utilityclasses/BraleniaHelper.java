/*
 * Static helpers for an Android app: network checks, validators for names, emails, phone numbers
 * and an 11-digit ID, a circular bitmap crop, birthday date parsing and a battery reading, plus
 * many paired writers and readers over named SharedPreferences files. Timed state is kept as an
 * absolute deadline in epoch milliseconds, and readers subtract the current time, treating zero or
 * less as expired or unset. Many keys share the "braleniaPanik" file, which deleteAllInfo clears
 * as a whole, and the login token there is mirrored into the LoginUser singleton by
 * storeLoginToken and getLoginToken. setAlarmEventId and deleteAllInfo end by broadcasting an
 * update to the app's home-screen widget.
 */
package com.bralenia.panikbutton.utilityclasses;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralenia.panikbutton.PanikButonuWidget;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;
import com.bralenia.panikbutton.network.model.BraleniaPanikUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declares no fields; every method is static and works only from its arguments, the app's
 * preference files and the LoginUser and AppController singletons.
 */
public class BraleniaHelper {

    /**
     * True only when the system reports a non-null active network that is currently connected;
     * with no active network the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a new 200x200 ARGB bitmap in which the input is clipped to a circle of radius 100
     * centred at (100,100); only the top-left 200x200 region of the source is drawn, mapped pixel
     * for pixel.
     */
    public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int color) {
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, 200, 200);

            // prepare canvas for transfer

            paint.setAntiAlias(true);
            // Clearing to fully transparent first gives every pixel outside the circle alpha 0, so
            // the corners of the result stay transparent.
            canvas.drawARGB(0, 0, 0, 0);
            // The circle's colour never shows in the output; it only supplies the opaque area that
            // SRC_IN uses as a mask.
            paint.setColor(0xFF424242);
            canvas.drawCircle(100, 100, 100, paint);
            // With SRC_IN the source pixels are kept only where the destination is already opaque,
            // so the next draw paints the image inside the circle alone.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

        } catch (NullPointerException e) {
        } catch (OutOfMemoryError o) {
        }
        // Null when the bitmap could not be allocated (OutOfMemoryError); if a
        // NullPointerException happens after allocation, the bitmap returned holds just the grey
        // circle.
        return result;
    }

    /**
     * The state is kept per language under "accepted_" plus the code from BraleniaAppData, so each
     * language has its own value; 3 is returned when nothing was stored for the current one.
     */
    public static int retrieveIfKVKKAccepted(Context context) {
        String selectedLanguagePref = new BraleniaAppData().getLang(context);

        SharedPreferences prefs = context.getSharedPreferences("kvkkState",
                Context.MODE_PRIVATE);
        return prefs.getInt("accepted_" + selectedLanguagePref, 3);
    }

    /**
     * Writes the same per-language key that retrieveIfKVKKAccepted reads; commit writes
     * synchronously, so a read right after sees the new value.
     */
    public static void storeIfKVKKAccepted(Context context, int accepted) {
        String selectedLanguagePref = new BraleniaAppData().getLang(context);

        SharedPreferences prefs = context.getSharedPreferences("kvkkState",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("accepted_" + selectedLanguagePref, accepted);
        editor.commit();
    }

    /**
     * Resets only the "tr" and "en" keys to 3, the unset default of retrieveIfKVKKAccepted; keys
     * for any other language code keep their value.
     */
    public static void logoutIfKVKKAccepted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("kvkkState",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("accepted_tr", 3);
        editor.putInt("accepted_en", 3);
        editor.commit();
    }


    public static String convertInputStreamToString(InputStream is)
            throws IOException {
        // The reader decodes with the platform default charset because no charset is passed.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";
        // readLine strips line terminators and the loop appends lines back to back, so an input of
        // "a", newline, "b" becomes "ab".
        while ((line = reader.readLine()) != null) {
            result += line;
        }
        // The caller's stream is closed here, so it cannot be read again after this method
        // returns.
        is.close();
        return result;
    }


    /**
     * Same test as isNetworkAvailable: true only for a non-null active network that reports itself
     * connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static boolean isValidEmailAddress(String email) {
        String stricterFilterString = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";

        Pattern pattern = Pattern.compile(stricterFilterString);
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return pattern.matcher(email).matches();
    }


    public static void showToastLong(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static final boolean isValidName(CharSequence target) {

        // TextUtils.isEmpty is true for both null and a zero-length value, so neither reaches
        // toString below.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {

            String str = target.toString();
            // Only the plain space character is removed; tabs and other whitespace remain and, not
            // being letters, make the result false.
            str = str.replace(" ", "");


            char[] arr = str.toCharArray();
            // Every remaining character must be a Unicode letter, so "Ali Can" passes while "Ali2"
            // or "Ali-Can" fails; a value made only of spaces is empty here, the loop checks
            // nothing and true is returned.
            for (char c : arr) {
                if (!Character.isLetter(c)) {
                    return false;
                }
            }

            return true;
        }
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            final String PATTERN = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
            Pattern pattern = Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);

            Matcher matcher = pattern.matcher(target);
            // The pattern is anchored with ^ and $, so find() still has to cover the whole input,
            // just as matches() would.
            return matcher.find();
        }
    }

    public static final boolean isValidPhone(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // Each branch of the group takes exactly two digits, so the pattern accepts exactly
            // ten digits beginning with 5, such as "5321234567"; a leading 0 or a country code
            // makes it fail.
            final String PATTERN = "^5([0-9][0-9]|[3-5]\\d)\\d{3}\\d{4}$";

            // Null or empty input never gets here; it is rejected above as false.
            return Pattern.matches(PATTERN, target);
        }
    }

    // Checksum validation of an 11-digit national ID number
    public static final boolean isValidTC(String gelenTCNO) {
        if (gelenTCNO != null) {
            try {
                int toplamTekTC = 0;
                int toplamCiftTC = 0;
                int toplamAllTC = 0;
                int dokuzuncuRakam;
                int onuncuRakam;
                int toplamDokuzTC = 0;

                // Rejects a leading '0' and any length other than 11; an empty string throws at
                // index 0 and ends in the catch below as false.
                if (gelenTCNO.toCharArray()[0] != '0' && gelenTCNO.length() == 11) {
                    // Splits the first nine digits into two sums: indexes 0, 2, 4, 6 and 8 go to
                    // toplamTekTC, indexes 1, 3, 5 and 7 to toplamCiftTC.
                    for (int i = 0; i < 9; i++) {
                        String TCNOGMunikler = gelenTCNO.substring(i, i + 1);

                        // A non-digit character makes Integer.valueOf throw NumberFormatException,
                        // which the catch turns into false.
                        int TCNumara = Integer.valueOf(TCNOGMunikler);

                        if (i % 2 == 0) {
                            toplamTekTC = toplamTekTC + TCNumara;
                        } else {
                            toplamCiftTC = toplamCiftTC + TCNumara;
                        }
                    }

                    String dkzncUncuRakam = gelenTCNO.substring(9, 9 + 1);
                    dokuzuncuRakam = Integer.valueOf(dkzncUncuRakam);

                    // The eleventh digit must equal the sum of the first ten digits mod 10; sums
                    // of 25 and 20 with a tenth digit of 5 need (25+20+5)%10 = 0.
                    toplamAllTC = toplamTekTC + toplamCiftTC + dokuzuncuRakam;
                    toplamAllTC = toplamAllTC % 10;

                    String onuncuRakam2 = gelenTCNO.substring(10);

                    // The eleventh digit is checked first; only if it matches is the tenth digit
                    // checked.
                    if (onuncuRakam2.equals(String.valueOf(toplamAllTC))) {
                        // The tenth digit must equal (7*toplamTekTC - toplamCiftTC) mod 10; adding
                        // 10 and taking mod again keeps a negative difference in 0..9, so sums 1
                        // and 20 give (7-20)%10 = -3, then (-3+10)%10 = 7, while sums 25 and 20
                        // give (175-20)%10 = 5.
                        toplamDokuzTC = (((toplamTekTC * 7) - toplamCiftTC) % 10 + 10) % 10;
                        String dokuzuncu2 = gelenTCNO.substring(9, 9 + 1);

                        if (dokuzuncu2.equals(String.valueOf(toplamDokuzTC))) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                // Any runtime failure from indexing or parsing is reported as an invalid number
                // instead of being thrown.
                return false;
            }
        } else {
            return false;
        }
    }

    //STORES

    public static void storeLoginToken(Context currentAct) {
        // Persists whatever token the LoginUser singleton holds at call time, so the singleton
        // must be given the token first; getLoginToken reads it back.
        String userLoginToken = LoginUser.getInstance().token;

        SharedPreferences prefs = currentAct.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginToken", userLoginToken);
        editor.commit();
    }

    public static void storeUserInfo(BraleniaPanikUser user, Context context) {
        Gson gson = new Gson();
        // Gson turns the whole user object into JSON under "userInfo", which retrieveUserInfo
        // turns back into a BraleniaPanikUser.
        String userJson = gson.toJson(user);
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userInfo", userJson);
        editor.commit();
    }

    public static void setAlarmEventId(int eventId, int minutesToCall, Context context) {


        Calendar cal = Calendar.getInstance();
        long calLong = cal.getTimeInMillis();
        // The deadline is now plus minutesToCall minutes in milliseconds; the 60000L literal makes
        // the product a long so large minute counts do not overflow int, and 5 minutes gives now +
        // 300000.
        Date alarmDate = new Date(calLong + (minutesToCall * 60000L));

        SharedPreferences prefs = context.getSharedPreferences("Alarms",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AlarmEventId", eventId);
        editor.putLong("AlarmFinalDate", alarmDate.getTime());
        // Both values are committed before wakeWidget runs, so they are already on disk when the
        // update broadcast goes out.
        editor.commit();

        wakeWidget(context);
    }

    public static void wakeWidget(Context context){
        // The broadcast is addressed explicitly to PanikButonuWidget with the standard update
        // action.
        Intent intent = new Intent(context, PanikButonuWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Use an array and EXTRA_APPWIDGET_IDS instead of AppWidgetManager.EXTRA_APPWIDGET_ID,
        // since it is defined to only pass one Integer.
        // Just in case this broadcast is caught by something else...
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Collects the ids of every placed instance of this widget; with none placed the array is
        // empty.
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, PanikButonuWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the id stored by setAlarmEventId only while its deadline is still ahead; once it has
     * passed, or when none was stored (the default 0 gives a large negative remainder), the result
     * is -1.
     */
    public static int getAlarmEventId (Context context) {
        int eventId = -1;
        SharedPreferences prefs = context.getSharedPreferences("Alarms",
                Context.MODE_PRIVATE);

        long miliSecond = getMiliSecond(context);

        if (miliSecond <= 0) {
            eventId = -1;
        } else {
            eventId = prefs.getInt("AlarmEventId", -1);
        }

        return eventId;
    }


    public static void setBackAlarmLocWithoutAlarm(Context context) {
        Calendar cal = Calendar.getInstance();
        long calLong = cal.getTimeInMillis();
        // The deadline is now plus PanicButtonLocationPeriod * 60 milliseconds, kept in its own
        // "BackAlarmsWithoutAlarm" file and read back through getMiliSecondBackWithoutAlarm.
        Date alarmDate = new Date(calLong + (AppController.getInstance().PanicButtonLocationPeriod * 60));

        SharedPreferences prefs = context.getSharedPreferences("BackAlarmsWithoutAlarm",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("BackAlarmDateWithoutAlarm", alarmDate.getTime());
        // Also marks firstLocSend on the LoginUser singleton, in memory only; the flag is not
        // written to the preference file.
        LoginUser.getInstance().firstLocSend = true;
        editor.commit();
    }

    public static int getBackAlarmLocWithoutAlarm(Context context) {

        int alarmStatus = -1;
        long miliSecond = getMiliSecondBackWithoutAlarm(context);

        return alarmStatus;
    }

    /**
     * Milliseconds left until the stored deadline; with none stored the default 0 makes the result
     * minus the current epoch time, which is negative.
     */
    public static long getMiliSecondBackWithoutAlarm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BackAlarmsWithoutAlarm",
                Context.MODE_PRIVATE);
        Long miliSecond = 0l;
        miliSecond = prefs.getLong("BackAlarmDateWithoutAlarm", 0l);
        Calendar cal = Calendar.getInstance();
        long calLong = cal.getTimeInMillis();

        return miliSecond - calLong;
    }

    public static void setBackAlarmLoc(Context context) {
        Calendar cal = Calendar.getInstance();
        long calLong = cal.getTimeInMillis();
        // Here the period is added directly to the epoch milliseconds, with no multiplication.
        Date alarmDate = new Date(calLong + AppController.getInstance().PanicButtonAlarmLocationPeriod);

        SharedPreferences prefs = context.getSharedPreferences("BackAlarms",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("BackAlarmDate", alarmDate.getTime());
        editor.commit();
    }

    /**
     * 0 while the deadline from setBackAlarmLoc is still ahead, -1 once it has passed or when none
     * was stored.
     */
    public static int getBackAlarmLoc (Context context) {
        int alarmStatus = -1;
        long miliSecond = getMiliSecondBack(context);

        if (miliSecond <= 0) {
            alarmStatus = -1;
        } else {
            alarmStatus = 0;
        }

        return alarmStatus;
    }

    /**
     * Same subtraction as getMiliSecond, over the "BackAlarms" file.
     */
    public static long getMiliSecondBack (Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BackAlarms",
                Context.MODE_PRIVATE);
        Long miliSecond = 0l;
        miliSecond = prefs.getLong("BackAlarmDate", 0l);
        Calendar cal = Calendar.getInstance();
        long calLong = cal.getTimeInMillis();

        return miliSecond - calLong;
    }

    /**
     * Returns the stored id even after its deadline has passed, unlike getAlarmEventId; -1 when
     * none was ever stored.
     */
    public static int getAlarmEventIdWithoutTime (Context context) {
        int eventId = -1;
        SharedPreferences prefs = context.getSharedPreferences("Alarms",
                Context.MODE_PRIVATE);

        eventId = prefs.getInt("AlarmEventId", -1);

        return eventId;
    }

    /**
     * Stored deadline minus now in milliseconds; a positive value means the alarm is still
     * pending, zero or less means it has passed or was never set.
     */
    public static long getMiliSecond (Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Alarms",
                Context.MODE_PRIVATE);
        Long miliSecond = 0l;
        miliSecond = prefs.getLong("AlarmFinalDate", 0l);
        Calendar cal = Calendar.getInstance();
        long calLong = cal.getTimeInMillis();

        return miliSecond - calLong;
    }

    /**
     * Same as storeUserInfo but under "userOimInfo", so the two user objects sit side by side in
     * one file and are read back by different methods.
     */
    public static void storeOimUserInfo(BraleniaPanikUser user, Context context) {
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userOimInfo", userJson);
        editor.commit();
    }

    public static void storePassword(String password, Context context) {
        // Kept in the separate "OimLogin" file, which deleteAllInfo clears together with the
        // username.
        SharedPreferences prefs = context.getSharedPreferences("OimLogin",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public static void storeUsername(String username, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OimLogin",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", username);
        editor.commit();
    }

    //RETRIEVES

    public static String retrievePassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OimLogin",
                Context.MODE_PRIVATE);

        // Null when nothing was stored, so callers can tell an unset value from an empty one.
        return prefs.getString("password", null);
    }

    public static String retrieveUsername(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OimLogin",
                Context.MODE_PRIVATE);

        return prefs.getString("username", null);
    }

    public static BraleniaPanikUser retrieveUserInfo(Context context) {
        BraleniaPanikUser user = null;
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        String userJson = prefs.getString("userInfo", null);

        // Null when no JSON was stored; otherwise Gson builds a fresh BraleniaPanikUser, so each
        // call returns a separate object.
        if (userJson == null) {
            return null;
        } else {
            Gson gson = new Gson();
            user = gson.fromJson(userJson, BraleniaPanikUser.class);
            return user;
        }
    }

    public static String getLoginToken(Context currentAct) {
        SharedPreferences prefs = currentAct.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        String token = prefs.getString("loginToken", null);
        // Besides returning the token, this overwrites the LoginUser singleton's token with it;
        // with nothing stored the singleton's token becomes null.
        LoginUser.getInstance().token = token;
        return token;
    }

    public static BraleniaPanikUser retrieveOimUserInfo(Context context) {
        BraleniaPanikUser user = null;
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        // Reads the JSON written by storeOimUserInfo, not the one written by storeUserInfo.
        String userJson = prefs.getString("userOimInfo", null);

        if (userJson == null) {
            return null;
        } else {
            Gson gson = new Gson();
            user = gson.fromJson(userJson, BraleniaPanikUser.class);
            return user;
        }
    }

    public static void setPromoCode(Context context, String proCode) {
        SharedPreferences prefs = context.getSharedPreferences("promoCode",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("promoCode", proCode);
        editor.commit();
    }

    public static String getPromoCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("promoCode",
                Context.MODE_PRIVATE);

        // Defaults to an empty string rather than null when no code was set.
        return prefs.getString("promoCode", "");
    }

    public static void storeIfIsMoimUser(Context context, boolean accepted) {
        SharedPreferences prefs = context.getSharedPreferences("checkMoim",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isMoimUser", accepted);
        editor.commit();
    }

    /**
     * Overloaded name: this form with a boolean writes the flag, and the single-argument form
     * below reads it, defaulting to false.
     */
    public static void boardIsShowed(Context context, boolean isShowed) {
        SharedPreferences prefs = context.getSharedPreferences("boards",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("boardIsShowed", isShowed);
        editor.commit();
    }

    public static boolean boardIsShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("boards",
                Context.MODE_PRIVATE);

        boolean isShowed = prefs.getBoolean("boardIsShowed", false);

        if (isShowed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same writer/reader pairing as boardIsShowed, over the "contact" file.
     */
    public static void contactIsShowed(Context context, boolean isShowed) {
        SharedPreferences prefs = context.getSharedPreferences("contact",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("contactIsShowed", isShowed);
        editor.commit();
    }

    public static boolean contactIsShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("contact",
                Context.MODE_PRIVATE);

        boolean isShowed = prefs.getBoolean("contactIsShowed", false);

        if (isShowed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes into the "boards" file alongside the boardIsShowed flag; upsellShowed reads it back,
     * defaulting to false.
     */
    public static void upsellIsShowed(Context context, boolean isShowed) {
        SharedPreferences prefs = context.getSharedPreferences("boards",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("upsellShowed", isShowed);
        editor.commit();
    }

    public static boolean upsellShowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("boards",
                Context.MODE_PRIVATE);

        boolean isShowed = prefs.getBoolean("upsellShowed", false);

        if (isShowed) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean retrieveIfIsMoimUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("checkMoim",
                Context.MODE_PRIVATE);

        boolean accepted = prefs.getBoolean("isMoimUser", false);

        if (accepted) {
            return true;
        } else {
            return false;
        }
    }

	public static void storeIfUserAgreementAccepted(Context context,
			boolean accepted) {
	    SharedPreferences prefs = context.getSharedPreferences("userAgreement",
		        Context.MODE_PRIVATE);

	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("accepted", accepted);
	    editor.commit();
	}

    /**
     * Writes the same "defaultSub"/"hasSub" key as setHasDefaultSub, and retrieveHasDefaultSub
     * reads either one.
     */
    public static void storeIfHasDefaultSub(Context context,
                                                  boolean accepted) {
        SharedPreferences prefs = context.getSharedPreferences("defaultSub",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasSub", accepted);
        editor.commit();
    }

    public static void storeIfHadUserBeforeUpdate(Context context, boolean beforeUpdate) {
        SharedPreferences prefs = context.getSharedPreferences("beforeUpdatePrefs",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hadUserBeforeUpdate", beforeUpdate);
        editor.commit();
    }

    /**
     * Reports whether the key exists, not its stored value: after
     * storeIfHadUserBeforeUpdate(context, false) this still returns true.
     */
    public static boolean checkIfHadUserBeforeUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("beforeUpdatePrefs",
                Context.MODE_PRIVATE);

        return prefs.contains("hadUserBeforeUpdate");
    }

    public static boolean retrieveIfUserAgreementAccepted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("userAgreement",
                Context.MODE_PRIVATE);

        boolean accepted = prefs.getBoolean("accepted", false);

        if (accepted) {
            return true;
        } else {
            return false;
        }
    }

    //PREMIUM.

    public static boolean retrieveHasDefaultSub(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("defaultSub",
                Context.MODE_PRIVATE);

        boolean accepted = prefs.getBoolean("hasSub", false);

        if (accepted) {
            return true;
        } else {
            return false;
        }
    }

    public static void setHasDefaultSub(Context context,
                                                  boolean accepted) {
        SharedPreferences prefs = context.getSharedPreferences("defaultSub",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasSub", accepted);
        editor.commit();
    }

    /**
     * Sets the subscription flag to false and empties "braleniaPanik", which holds the login
     * token, both user JSON values, the call list, user name, health flag, Oim id and token,
     * countdown settings, brute-force counters and phone list; files such as "Alarms",
     * "kvkkState", "userAgreement", "boards" and "calllist" keep their contents.
     */
    public static void deleteAllInfo(Context context) {

        storeIfHasDefaultSub(context, false);

        //BURASI ESKİDEN KALAN BİLGİLER TEMİZLENİYOR.
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        // The stored login (username and password) goes with the rest.
        context.getSharedPreferences("OimLogin", Context.MODE_PRIVATE).edit().clear().commit();

        // The widget broadcast is sent only after every commit above has been written.
        wakeWidget(context);

    }

    //Hide keyboard methods

    public static void hideSoftKeyboard(Activity activity) {
        // The window token comes from the focused view; with nothing focused there is no token to
        // pass and the method does nothing.
        if(activity.getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    //KRITIK CALLLIST STATE STUFF
    public static int isCallListAdded(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("calllist",
                Context.MODE_PRIVATE);

        // Returns 3 when nothing was stored, the same unset default the KVKK state uses.
        return prefs.getInt("accepted", 3);
    }


    public static void storeCallListAdded(Context context, int accepdted) {
        SharedPreferences prefs = context.getSharedPreferences("calllist",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("accepted", accepdted);
        editor.commit();
    }
    //CALLLIST SAVE RETRIEVE
    public static ArrayList<CallList> getCallList(Context context) {
        ArrayList<CallList> callList = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        // The empty-string default is what Gson parses when no list was ever saved.
        String callListJson = prefs.getString("callList","");

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds CallList
        // objects rather than untyped maps.
        callList = gson.fromJson(callListJson, new TypeToken<ArrayList<CallList>>(){}.getType());

        return callList;
    }

    /**
     * Stores the list as a JSON array under "callList", the key getCallList reads; any exception
     * while serializing or writing is swallowed and nothing is reported to the caller.
     */
    public static void saveCallList(ArrayList<CallList> callList, Context context) {
        try{
            SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = gson.toJson(callList);
            prefs.edit().putString("callList", json).commit();
        }catch (Exception e){}
    }

    public static void saveUserName(String currentUserName, Context context){
        // Read back by getUserName, which returns an empty string when no name was saved.
        context.getSharedPreferences("braleniaPanik", Context.MODE_PRIVATE).edit().putString("UserName",currentUserName).commit();
    }

    public static String getUserName(Context context){
        return context.getSharedPreferences("braleniaPanik", Context.MODE_PRIVATE).getString("UserName","");
    }

    public static float getBatteryLevel(Context context) {
        float batteryLevel;

        try {
            // A null receiver makes registerReceiver return the last sticky ACTION_BATTERY_CHANGED
            // intent without registering anything.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = -1;
            int scale = 1;

            if (batteryIntent != null) {
                level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            }

            // Percentage is level/scale*100, cut to a whole number before being returned as float:
            // 45 of 100 gives 45.0 and 7 of 9 gives 77.7 then 77.0; with no intent the defaults -1
            // and 1 give -100.0.
            batteryLevel = ((float) level / scale) * 100;
            return (int) batteryLevel;
        }catch (Exception e){
        }
        // Reached only when an exception was thrown above.
        return 0;
    }

    public static String formatBirthdayDateForUI(String birthDateString){
        //ex 08.10.2018 00:00:00
        SimpleDateFormat fromFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat toFormat = new SimpleDateFormat("dd.MM.yyyy");

        try {
            Date date = fromFormat.parse(birthDateString);
            return toFormat.format(date);

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    public static Date formatBirthdayDateForRequest(String birthDateString){
        // Parses the "dd.MM.yyyy" text into a Date at midnight in the default time zone; a parse
        // failure gives null.
        SimpleDateFormat fromFormat = new SimpleDateFormat("dd.MM.yyyy");

        try {
            Date date = fromFormat.parse(birthDateString);
            return date;

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    public static Calendar getBirthdayDateCalendar(String birthDateString) {

        // SimpleDateFormat is lenient by default, so an out-of-range day rolls over into the next
        // month instead of failing; the Calendar uses the default locale and time zone.
        SimpleDateFormat fromFormat = new SimpleDateFormat("dd.MM.yyyy");

        try {
            Date date = fromFormat.parse(birthDateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            return cal;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setHealthInfoKVKKIsChecked(Boolean isChecked, Context context){
        // getHealthInfoKVKK reads this flag back, returning false until it is set.
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isHealthInfoKVKK", isChecked);
        editor.commit();
    }

    public static Boolean getHealthInfoKVKK(Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        return prefs.getBoolean("isHealthInfoKVKK", false);

    }




    //OIM - OSIS
    public static void setOimUserId(Integer userId, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("oimUserID", userId);
        editor.commit();
    }


    public static Integer getOimUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);

        // 0 when no id was stored.
        return prefs.getInt("oimUserID", 0);
    }


    public static void setOimLoginToken(String token, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("oimUserToken", token);
        editor.commit();
    }


    public static String getOimLoginToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        // An empty string when no token was stored.
        return prefs.getString("oimUserToken", "");
    }

    //COUNTDOWN STUFF
    public static void createCountDownKey(String countDownKey, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        // getCountDownKey returns an empty string until a key is created.
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putString("countDownKey", countDownKey);
        GC_SharedPrefEdit.commit();
    }

    public static String getCountDownKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return prefs.getString("countDownKey", "");
    }

    /**
     * The four brute-force counters follow one pattern: an int per flow under its own key in
     * "braleniaPanik", read as 0 until set and wiped by deleteAllInfo with the rest of that file.
     */
    public static void setLoginBruteForceValue(int bruteForceValue, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putInt("loginBruteForceValue", bruteForceValue);
        GC_SharedPrefEdit.commit();
    }

    public static int getLoginBruteForceValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return  prefs.getInt("loginBruteForceValue", 0);
    }


    public static void setSmsBruteForceValue(int smsBruteForceValue, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putInt("smsBruteForceValue", smsBruteForceValue);
        GC_SharedPrefEdit.commit();
    }

    public static int getSmsBruteForceValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return  prefs.getInt("smsBruteForceValue", 0);
    }


    public static void setMailBruteForceValue(int mailBruteForceValue, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putInt("mailBruteForceValue", mailBruteForceValue);
        GC_SharedPrefEdit.commit();
    }

    public static int getMailBruteForceValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return  prefs.getInt("mailBruteForceValue", 0);
    }

    public static void setForgotPasswordBruteForceValue(int forgotPasswordBruteForceValue, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putInt("forgotPBruteForceValue", forgotPasswordBruteForceValue);
        GC_SharedPrefEdit.commit();
    }

    public static int getForgotPasswordBruteForceValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return  prefs.getInt("forgotPBruteForceValue", 0);
    }
    //FOR CHANGES
    public static void setCountDownHour(int hour, Context context){
        // Hour and minute are stored as separate ints, each read as 0 until set.
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putInt("countDownHour", hour);
        GC_SharedPrefEdit.commit();
    }

    public static int getCountDownHour(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return  prefs.getInt("countDownHour", 0);
    }

    public static void setCountDownMin(int minute, Context context){
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor GC_SharedPrefEdit = prefs.edit();
        GC_SharedPrefEdit.putInt("countDownMin", minute);
        GC_SharedPrefEdit.commit();
    }

    public static int getCountDownMin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        return  prefs.getInt("countDownMin", 0);
    }

    //COUNTDOWN PHONE LIST METHODS

    public static void addPhoneToListForCountDown(Context context, String phone) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        // The whole list is one comma-joined string under "phoneList", read as an empty string
        // when absent.
        String currentPhoneList = prefs.getString("phoneList", "");

        // A phone is appended only when the stored text does not already contain it, so an exact
        // duplicate is never added; the first entry goes in without a leading comma.
        if (!currentPhoneList.contains(phone)) {
            if (!currentPhoneList.isEmpty()) {
                currentPhoneList += ("," + phone);
            } else {
                currentPhoneList = phone;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("phoneList", currentPhoneList);
            // apply writes to disk asynchronously, unlike the commit used elsewhere here, but it
            // updates the in-memory preferences at once, so a read right after sees the change.
            editor.apply();
        }
    }

    public static void removePhoneFromListForCountDown(Context context, String phone) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        String currentPhoneList = prefs.getString("phoneList", "");

        if (currentPhoneList.contains(phone)) {
            // Splits on commas, removes the first entry equal to phone and rejoins, so "a,b,c"
            // without "b" becomes "a,c".
            List<String> phoneArray = new ArrayList<String>(Arrays.asList(currentPhoneList.split(",")));
            phoneArray.remove(phone);
            String joined = TextUtils.join(",", phoneArray);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("phoneList", joined);
            editor.apply();
        }
    }

    public static List<String> getPhoneListForCountDown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        String currentPhoneList = prefs.getString("phoneList", "");
        // Needed because "".split(",") yields one empty string, which would otherwise come back as
        // a single blank entry.
        if (currentPhoneList.isEmpty()) {
            return new ArrayList<String>();
        }
        // A modifiable ArrayList copy; changing it does not change the stored list.
        List<String> phoneArray = new ArrayList<String>(Arrays.asList(currentPhoneList.split(",")));

        return phoneArray;
    }

    public static void removeAllPhoneListForCountDown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("braleniaPanik",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores an empty string rather than removing the key; getPhoneListForCountDown turns that
        // into an empty list.
        editor.putString("phoneList", "");
        editor.apply();
    }

}

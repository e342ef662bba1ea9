/*
 * Decides on a background thread whether the installed version is older than the latest, then acts
 * in onPostExecute on the main thread. When it is older, a dialog that cannot be cancelled offers
 * only an update button. That button opens the store page for this package. isOlder and toNumber
 * do the comparison: a numeric, part-by-part test of dotted version strings.
 */
package com.bralenia.panikbutton.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.bralenia.panikbutton.R;

/**
 * Compares the installed version with the server's latest one and, when the installed one is
 * older, asks the user to update and leads to the store page.
 */
public class ForceUpdateAsync extends AsyncTask<Void, Void, Boolean> {

    private final String currentVersion;
    private final String latestVersion;
    private final BaseActivity activity;

    public ForceUpdateAsync(String currentVersion, String latestVersion, BaseActivity activity) {
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Only the comparison runs off the main thread, and its result goes to onPostExecute.
        return isOlder(currentVersion, latestVersion);
    }

    @Override
    protected void onPostExecute(Boolean isOlder) {
        // Nothing is shown when the app is up to date or the activity is finishing. A dialog
        // cannot be attached to a window that is going away.
        if (!isOlder || activity.isFinishing()) return;
        // setCancelable(false) blocks back and outside taps, so the update button is the only way
        // to close the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.warning))
                .setMessage("Uygulamanın yeni bir sürümü var. Devam etmek için lütfen güncelleyin.")
                .setPositiveButton("Güncelle", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = activity.getPackageName();
                        try {
                            // The market: scheme opens the store app. Without one,
                            // ActivityNotFoundException falls back to the store's web page.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Compares dotted versions part by part as numbers ("3.0.10" is newer than "3.0.5"); a missing
     * part counts as 0 and the non-digits of a part are ignored.
     */
    static boolean isOlder(String current, String latest) {
        // split takes a regex, so the dot is escaped.
        String[] c = current.split("\\.");
        String[] l = latest.split("\\.");
        // Parts are compared in order until one differs. "3.0.5" against "3.0.10" gives 3=3, 0=0,
        // then 5<10, so it is older. "3.1" against "3.1.0" pads to 0=0 and is not older.
        for (int i = 0; i < Math.max(c.length, l.length); i++) {
            int cp = i < c.length ? toNumber(c[i]) : 0;
            int lp = i < l.length ? toNumber(l[i]) : 0;
            if (cp != lp) return cp < lp;
        }
        // Versions that are equal in every part are not older.
        return false;
    }

    private static int toNumber(String part) {
        // Non-digits are stripped, so "10-beta" becomes 10 and a part with no digits becomes 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}

/*
 * Drives the app's forced-update check against the test backend's "PanicButtonForceUpdateAndroid"
 * setting, and checks the version comparison on its own. Each opening of LoginMainActivity runs
 * its check through the paused AsyncTask executor. The test replaces that executor with one that
 * runs each task inline and then counts it, so openWithLatest can wait for the check it started.
 * The setting is put back in a finally block because backend is a static field that other tests
 * also use.
 */
package com.bralenia.panikbutton.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.login.LoginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public class ForceUpdateJobTest extends JobTestBase {

    /** Opens the app with the server's latest version set so, once its version check has run. */
    private static LoginMainActivity openWithLatest(String latest, AtomicInteger checks) {
        backend.setSetting("PanicButtonForceUpdateAndroid", latest);
        // The count is read before the activity is built, so the wait ends only on the check this
        // opening starts and not on an earlier one.
        int before = checks.get();
        LoginMainActivity a = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        waitFor("version check", () -> checks.get() > before);
        return a;
    }

    @Test
    public void aNewerVersionLeadsTheUserToTheStoreAnEqualOrOlderOneShowsNothing() {
        AtomicInteger checks = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(r -> { r.run(); checks.incrementAndGet(); });
        try {
            openWithLatest("3.0.5", checks);
            openWithLatest("3.0.4", checks);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // "3.0.10" must count as newer than "3.0.5", which a plain string comparison would
            // rank lower.
            LoginMainActivity a = openWithLatest("3.0.10", checks);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals("Uygulamanın yeni bir sürümü var. Devam etmek için lütfen güncelleyin.", shadowOf(d).getMessage().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] store = {null};
            // store[0] is filled inside the lambda. Each poll takes the next started intent and
            // passes over any that is not a VIEW intent.
            waitFor("store page", () -> (store[0] = nextStarted(a)) != null && Intent.ACTION_VIEW.equals(store[0].getAction()));
            assertEquals("market://details?id=com.bralenia.panikbutton", store[0].getDataString());
            assertEquals(3, checks.get());
        } finally {
            backend.setSetting("PanicButtonForceUpdateAndroid", "3.0.5");
        }
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(ForceUpdateAsync.isOlder("3.0.5", "3.0.10"));
        assertTrue(ForceUpdateAsync.isOlder("3.0", "3.0.1"));
        assertTrue(ForceUpdateAsync.isOlder("2.9.9", "3"));
        assertTrue(ForceUpdateAsync.isOlder("3.0.5-beta", "3.0.6"));
        assertFalse(ForceUpdateAsync.isOlder("3.0.10", "3.0.9"));
        assertFalse(ForceUpdateAsync.isOlder("3.0.5", "3.0.5"));
        assertFalse(ForceUpdateAsync.isOlder("3.0.5", "3.0"));
        assertFalse(ForceUpdateAsync.isOlder("3.1", "3.0.9"));
    }
}

package com.bralenia.panikbutton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.dialogs.TermConfirmDialogActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;
import dmax.dialog.SpotsDialog;

/**
 * Runs the app under Robolectric with its real AppController pointed at the backend replacement
 * (stubs/backend), started once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) backend = Backend.start();
    }

    /** Lets the test's own late replies arrive (the backend quiet for a second) before the next test starts. */
    @After
    public void settle() {
        waitFor("backend quiet", backendQuiet());
    }

    /** Brings back the methods that a test made fail (backend.down). */
    @After
    public void serverUp() {
        backend.down.clear();
    }

    /** Whether a progress dialog (the app's SpotsDialog) is still on screen. */
    public static boolean spinnerShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof SpotsDialog && d.isShowing()) return true;
        return false;
    }

    /** Holds once the backend has had no call for a second, counted from the supplier's first check. */
    protected static BooleanSupplier backendQuiet() {
        long[] quietSince = {System.currentTimeMillis()};
        int[] calls = {-1};
        return () -> {
            if (backend.log.size() != calls[0]) {
                calls[0] = backend.log.size();
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 1000;
        };
    }

    /** Lets the main looper run (Retrofit delivers its callbacks there) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits until the app's start-up calls (appLogin and the settings) have been answered. */
    public static void waitForStartUp() {
        waitFor("start-up", () -> AppController.getInstance().alertCountDown > 0);
    }

    public static Intent nextStarted(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /**
     * When this started intent opens the login's consent step, ticks both its boxes and goes on as the user does;
     * returns whether it did.
     */
    public static boolean confirmTerms(Intent step) {
        if (step.getComponent() == null || !step.getComponent().getClassName().equals(TermConfirmDialogActivity.class.getName())) return false;
        TermConfirmDialogActivity confirm = Robolectric.buildActivity(TermConfirmDialogActivity.class, step).setup().get();
        ((CheckBox) confirm.findViewById(R.id.kvkkCB)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.usingCB)).setChecked(true);
        click(confirm, R.id.goRL);
        return true;
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
    }
}

/*
 * Gives every screen test a fresh backend, shared preferences and helpers that act on views
 * directly. Results arrive from background threads, so they are read by polling. waitFor keeps
 * running the main looper until a condition holds. awaitDialog and awaitToast return only a dialog
 * or toast newer than the last one they handed out.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.RechargeBackend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend for each test and points the app at it; helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected RechargeBackend backend;
    /**
     * The last dialog and toast returned, so the next await call waits for a newer one instead of
     * returning the same one again.
     */
    private AlertDialog lastDialog;
    private Toast lastToast;

    @Before
    public void startBackend() throws Exception {
        backend = RechargeBackend.start(0);
        // Activities read this static address when they build each URL, so it must be set before
        // any activity is created.
        clsVariables.Url = backend.url();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected SharedPreferences prefs() {
        // The same preference file that the activities read under the name "MyPrefs".
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** The prefs Login keeps for a logged-in user. */
    protected void signIn(String username, String password, String usertype) {
        // commit writes synchronously, so the values are in place before the test builds its
        // activity.
        prefs().edit().putString("Username", username).putString("Password", password).putString("Usertype", usertype)
                .putString("pinsecurity", "off").putString("color", "#1565C0").putString("news", "News")
                .putString("Balance", "0").putString("Balance2", "0").commit();
    }

    protected void waitFor(BooleanSupplier condition) {
        // After 15 seconds a condition that is still false fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Request threads post their results to the main looper; idling it runs those messages
            // so the condition can change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next message dialog (R.layout.my_dialog) and returns its text. */
    protected String awaitDialog() {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Requiring tvDialogText matches only message dialogs and skips the edit forms and
            // confirmation dialogs that the same screens show.
            return d != null && d != lastDialog && d.isShowing() && d.findViewById(R.id.tvDialogText) != null;
        });
        lastDialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) lastDialog.findViewById(R.id.tvDialogText)).getText().toString();
    }

    /** Waits for the next toast and returns its text. */
    protected String awaitToast() {
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast);
        lastToast = ShadowToast.getLatestToast();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text directly, without key events or focus changes.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        // performClick runs the click listener synchronously on the calling thread.
        activity.findViewById(id).performClick();
    }
}

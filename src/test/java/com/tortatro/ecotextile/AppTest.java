/*
 * Base class for the Robolectric tests. Once per class it waits for the local web service to
 * accept connections, and before each test it resets the static sign-in and font state. Its
 * helpers start activities, pump the main looper until a condition holds, sign in through
 * Settings, tap list rows, press dialog buttons and read the next started intent. App code posts
 * results from background threads to the main looper, which Robolectric runs only when it is
 * idled, so tests wait with waitUntil.
 */
package com.tortatro.ecotextile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared helpers: the web-service stand-in must be up, and the app starts signed out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Two accounts the service knows. ArchiveTest shows that the first gets full content and the
     * second is offered the shop.
     */
    static final String FULL = "fullreader", FULL_PASS = "full-pass";
    static final String RESTRICTED = "guestreader", RESTRICTED_PASS = "restricted-pass";

    @BeforeClass
    public static void waitForService() throws Exception {
        // Up to 300 tries 100 ms apart, about 30 seconds in all. A connection that opens and
        // closes proves the HTTPS port is listening.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the web-service stand-in is not listening");
    }

    @Before
    public void signedOut() {
        // These statics outlive a single test in the same JVM, so each test starts from level 0.
        Settings.log = 0;
        Settings.font = 0;
        Home.fsize = 0;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitUntil(BooleanSupplier condition) {
        // Up to 400 rounds of 50 ms, about 20 seconds. Each round first runs the queued
        // main-thread messages, so the condition sees their effects.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Takes the device off the network. */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, connectivity checks in the app report offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** Waits for the loading dialog to go and returns the dialog left, if any. */
    static AlertDialog loaded() {
        // The wait ends once the latest dialog is not a progress dialog or is no longer showing.
        // With no dialog at all, null fails instanceof and the wait ends at once.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null for a progress dialog, a hidden dialog or no dialog.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits until the list shows rows besides its header. */
    static void rows(ListView list) {
        waitUntil(() -> {
            // Robolectric lays nothing out by itself, so the list is measured and laid out at 480
            // by 2000 to make it create row views. Headers are subtracted so that a header alone
            // does not count as loaded.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            return list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount();
        });
    }

    /** Taps row i (header rows counted) as a user would. */
    static void tapRow(ListView list, int i) {
        rows(list);
        // The child index is used as the adapter position, which holds only while the first
        // visible row is position 0.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    /** Signs in through Settings, as a user does. */
    static void signIn(String user, String password) {
        // The token before sign-in is kept so the wait can tell a new token from an old one, for
        // example "" becoming the service's token.
        String token = app().getSharedPreferences("Eco", 0).getString("Token", "");
        Settings s = start(Settings.class);
        ((EditText) s.findViewById(R.id.usertext)).setText(user);
        ((EditText) s.findViewById(R.id.passtext)).setText(password);
        s.findViewById(R.id.loginbt).performClick();
        // Settings must finish and the stored token must change, so a failed sign-in times out.
        waitUntil(() -> s.isFinishing() && !app().getSharedPreferences("Eco", 0).getString("Token", "").equals(token));
    }

    /** Presses a dialog's button and lets its handler run. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The click posts the dialog's handler, and idling runs it before the test reads the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        // Each call removes and returns the oldest started intent not yet read, or null when there
        // is none.
        return shadowOf(a).getNextStartedActivity();
    }
}

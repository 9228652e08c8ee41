package com.welrator.ppob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welrator.ppob.activity.LoginActivity;
import com.welrator.ppob.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import server.PpobServer;

/** Test helpers: the server stand-in in-process, waiting for background replies, and a login. */
public final class Support {
    /**
     * Null until the first startServer call. The server is never stopped, so later calls reuse it.
     */
    private static PpobServer server;

    /** Starts the server stand-in once on a free port and points the app at it. */
    public static void startServer() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port. A start failure is rethrown
                // unchecked, so callers need not declare it.
                server = PpobServer.start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            // The property is set only on the first start, so a test that points it elsewhere has
            // to restore it.
            System.setProperty("ppob.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** Runs the main looper until the condition holds (HTTP callbacks come from other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked after each idle, so a condition that is
        // already true returns after a single idle, which is how callers just flush the looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The 20 ms sleep gives background threads time to deliver before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so the one found inside the lambda
        // is kept in the array rather than fetched again.
        Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a new alert dialog and returns its message. */
    public static String nextAlert() {
        // Compares against the alert that was latest before the call, so an alert already on
        // screen does not count as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil("an alert", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && d.isShowing();
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses a button of the latest alert dialog and runs what it posts. */
    public static void press(int which) {
        // Throws NullPointerException if no alert has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        waitUntil("the click", () -> true);
    }

    /** Logs the seeded member in through the login screen, as a user would. */
    public static void login() {
        // Types the seeded credentials. ProfileTest restores the password after changing it, so
        // this keeps working.
        startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("demo");
        ((EditText) login.findViewById(R.id.password)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the layout.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Follows the app's real launch path: the first activity is the class the launcher intent names,
 * loaded by reflection, and the landing screen is whatever that activity starts. Native graphics
 * mode lets the decor view be drawn into a bitmap. A failure to draw is only printed, so the run
 * still finishes.
 */
package com.welrator.ppob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README), not a test: plays the host's part. It starts the server stand-in,
 * launches the manifest's MAIN/LAUNCHER activity, lets the splash run out and prints the screen it
 * lands on, with its visible texts and a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Support.startServer();
        System.out.println("Server stand-in at " + System.getProperty("ppob.server"));
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent resolves the MAIN/LAUNCHER entry of the manifest that Robolectric
        // loaded. asSubclass throws ClassCastException if the named class is not an Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        Intent next = Support.nextStarted(first);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // A condition that is already true runs the main looper once, so posted work finishes
        // before the texts are read.
        Support.waitUntil("the screen", () -> true);
        System.out.println("Landed on " + screen.getClass().getSimpleName() + "; its texts:");
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        try {
            // A root of zero width or height makes createBitmap throw IllegalArgumentException,
            // which the catch below turns into a printed note. The catch also covers LinkageError,
            // which is what failing to load native code throws.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory. A missing target directory raises
            // FileNotFoundException, which is not caught and fails the run.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start-screen.png");
        } catch (RuntimeException | LinkageError e) {
            System.out.println("No picture: " + e);
        }
    }

    /**
     * Walks the tree depth first and skips every subtree that is not visible. It prints the
     * non-empty text of any TextView subclass, such as buttons and edit fields, indented by two
     * spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

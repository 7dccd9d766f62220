/*
 * Run through main, JUnit executes the show test under Robolectric with native graphics on a
 * 360x640dp screen at mdpi, and the process exit code reflects the result. The test optionally
 * logs in, builds the named activity as visible, and lets network answers arrive. It then prints
 * the next started activity if there is one, along with the visible text of the window and of any
 * showing dialog. Finally it draws the window into a PNG.
 */
package com.dorrerex.carleton;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrerex.carleton.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: runs the app in Robolectric with the server stand-in, starts the activity
 * named by -Dscreen.activity (HomeActivity by default; with -Dscreen.login=true, logging in first
 * through the login page as its script would), then prints the screen's visible text and saves it
 * as a PNG in -Dscreen.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScreenShot {

    public static void main(String[] args) {
        // Host.server() is called before any activity is built, so the server is running and the
        // campus.server property is set when the app reads it.
        System.out.println("University server stand-in at " + Host.server().address());
        int failures = 0;
        // Every failure's stack trace goes to standard error and is counted.
        for (Failure failure : JUnitCore.runClasses(ScreenShot.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        // Exits with 0 only when no test failed, so a calling script can tell success from
        // failure.
        System.exit(failures == 0 ? 0 : 1);
    }

    @Test
    public void show() throws Exception {
        // Plays the login page's finished load and script call, so the later activity finds a
        // logged-in profile; the login activity itself is not kept.
        if (Boolean.getBoolean("screen.login")) {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Host.login(login, Host.student().get("userid").getAsString(), Host.student().get("key").getAsString());
        }
        String name = System.getProperty("screen.activity", "home.HomeActivity");
        // For example, the default "home.HomeActivity" becomes
        // "com.dorrerex.carleton.home.HomeActivity", while a name starting with "com." is used as
        // written. asSubclass throws if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(name.startsWith("com.") ? name : "com.dorrerex.carleton." + name).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view has a size to draw into.
        Activity activity = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().visible().get();
        // the network's answers arrive on the main thread
        for (int i = 0; i < 3; i++) Host.settle();

        // peek leaves the intent queued; it is only printed to show where the screen navigated.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("started: " + next.getComponent() + " " + next.getDataString() + " " + next.getExtras());
        View root = activity.getWindow().getDecorView();
        System.out.println("--- " + type.getSimpleName());
        printText(root);
        // The latest dialog may have been closed already, hence the isShowing check before
        // printing its text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("--- dialog");
            printText(dialog.getWindow().getDecorView());
        }

        // The bitmap matches the decor view's size; with the configured qualifiers that is 360x640
        // pixels at mdpi.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File folder = new File(System.getProperty("screen.out", "target/screen"));
        // The folder may already exist, and the result of mkdirs is not checked.
        folder.mkdirs();
        File png = new File(folder, type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- saved " + png.getAbsolutePath());
    }

    private static void printText(View view) {
        // Returning here skips the whole subtree, because a hidden parent's children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, and printed text is trimmed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
    }
}

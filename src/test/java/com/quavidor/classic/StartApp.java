/*
 * start follows the app from one activity to the next. It builds each activity from the intent the
 * previous one started, and lets runUntilNextActivity drive the looper until another intent
 * appears or the app goes quiet. A round is quiet when the API server's request count has not
 * changed since the previous round, and ten quiet rounds in a row end the wait. In every round, a
 * pending permission request is granted and a visible OK button is pressed before the next intent
 * is checked. The last activity reached is printed and drawn by show.
 */
package com.quavidor.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * The start command (README, "Start"): starts the API stand-in, boots the app from the manifest's launcher intent,
 * runs the main looper past the splash delay as a user would wait (allowing a permission the app asks for and
 * pressing OK on a dialog it shows), follows each activity the app starts, and shows the screen it reaches: the
 * visible texts of its window are printed and a PNG of the window is written to target/start-screen.png.
 * Not a test: the default test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = TestHost.start();
        System.out.println("API stand-in at " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The loop begins from the launcher activity that the manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("Starting " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // A null result means the screen settled, which ends the loop with the last activity
            // kept for show.
            intent = runUntilNextActivity(activity, server);
        }
        show(activity, new File("target/start-screen.png"));
    }

    /** Runs the looper as a waiting user would until the activity starts another one or its screen settles. */
    private static Intent runUntilNextActivity(Activity activity, ApiServer server) throws InterruptedException {
        // served starts at -1 so the first round always counts as a change. With ten quiet rounds
        // needed, the screen must stay quiet for at least 5 s of looper time (10 × 500 ms) and 1 s
        // of real time.
        int served = -1, quiet = 0;
        while (quiet < 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            answerPermission(activity);
            pressOk(activity);
            // Intents without a component do not end the wait, so the loop keeps running the
            // current activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            int now = server.requestCount("");
            // Any new request resets quiet to 0, so a screen that keeps calling the server keeps
            // the loop running.
            quiet = now == served ? quiet + 1 : 0;
            served = now;
            // A real-time pause lets network calls on background threads reach the server between
            // rounds.
            Thread.sleep(100);
        }
        return null;
    }

    private static void answerPermission(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is tested, so once the grant goes through the same
        // request is not answered again.
        if (request != null && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("Allowing " + String.join(", ", request.requestedPermissions));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // permission is reported as granted.
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Presses OK on a dialog that asks for it, as the user would (the trial dialog of a first login). */
    private static void pressOk(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View ok = ((DialogFragment) f).getDialog().findViewById(R.id.ok_button);
                // Only a visible OK button is clicked; if the dialog is still shown in the next
                // round, it is pressed again.
                if (ok != null && ok.isShown()) {
                    System.out.println("Pressing OK on " + f.getClass().getSimpleName() + ":");
                    printTexts(((DialogFragment) f).getDialog().getWindow().getDecorView());
                    ok.performClick();
                }
            }
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen reached: " + activity.getClass().getName());
        printTexts(decor);
        // The window size comes from the configured qualifiers. At xhdpi, which is twice mdpi, 360
        // × 640 dp comes to about 720 × 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode makes draw produce real pixels in the bitmap.
        decor.draw(new Canvas(bitmap));
        // target/ is resolved against the working directory and created if it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks are replaced with spaces so that each text prints on one line.
            System.out.println("  | " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

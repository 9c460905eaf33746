/*
 * Drives a fresh guest from the launcher intent through NewSplashActivity to a laid-out
 * HomeActivity under Robolectric. splashIntent gives the device a new ANDROID_ID, runs the splash
 * until the guest login is stored, answers the trial dialog if one is shown, and returns the
 * intent the splash started. fromSplash builds Home from that intent and waits for the category
 * grid. runFrames then advances the main looper while drawing. Every step depends on idling the
 * main looper, since the activities post their work there.
 */
package com.quavidor.classic.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.ClassicUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.UUID;

/** Starts Home as the launcher splash starts it, for a new guest on a device of its own. */
public final class HomeStart {

    private HomeStart() {
    }

    /** Runs the splash to its end: guest login at the stand-in, then OK on the new guest's trial dialog if any. */
    public static Intent splashIntent() {
        TestHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // A random suffix gives each call a device no earlier run has registered, so the splash
        // has to log a new guest in.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + UUID.randomUUID());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<NewSplashActivity> splash = Robolectric.buildActivity(NewSplashActivity.class, launcher).setup();
        // This polls the guest login flag instead of waiting a fixed time, because the login goes
        // to the test server. The 3 seconds of main-looper time that follow let the splash's
        // posted work run before its fragments are read.
        TestHost.idleUntil(() -> ClassicUtil.isGuestLoggedIn(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A new guest on trial gets the trial dialog; one whose stand-in gives no trial goes on to Home at once.
        DialogFragment trial = (DialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("showUserStatus");
        if (trial != null) {
            trial.getDialog().findViewById(R.id.ok_button).performClick();
        }
        // getNextStartedActivity takes the next started intent off the application's queue. The
        // assert fails if that intent is not Home, and an empty queue ends in a
        // NullPointerException here.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Home started from the splash's intent, once its category grid has come from the stand-in. */
    public static HomeActivity fromSplash() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, splashIntent()).setup().get();
        // Polls until the adapter holds at least one item, which shows that the grid's data has
        // arrived.
        TestHost.idleUntil(() -> grid(home).getAdapter().getItemCount() > 0);
        // The next frames lay the tiles out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    public static RecyclerView grid(HomeActivity home) {
        return home.findViewById(R.id.recycler_view_categories);
    }

    /** Draws frames for two seconds, as a screen would, so that animations such as the drawer's run to their end. */
    public static void runFrames(HomeActivity home) {
        View decor = home.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so Home must already be laid out: a width or
        // height of 0 makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 100 steps of 20 ms give 2000 ms of looper time, and the decor view is drawn after each
        // step.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
        }
    }
}

/*
 * Robolectric tests of HomeActivity, started through HomeStart against the TestHost API server.
 * They cover drawer navigation to My Account, relaunching Home after its state was saved, category
 * tiles, the retry layout when the category fetch is refused, the forced update for a retired
 * version, and the permission chain from notifications to the foreground service. Tests that
 * change the server do so after the splash intent exists and before Home is built. The change then
 * meets Home's own requests and not the guest login.
 */
package com.quavidor.classic.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.musiclisting.MusicListingFragment;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void drawerHeaderRowOpensMyAccount() {
        HomeActivity home = HomeStart.fromSplash();
        // The toolbar's android.R.id.home item is what opens the drawer.
        shadowOf(home).clickMenuItem(android.R.id.home);
        // runFrames lets the drawer finish opening before its state is read.
        HomeStart.runFrames(home);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        ListView rows = home.findViewById(R.id.list_slidermenu);
        // Position 0 is the drawer's header row.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        HomeStart.runFrames(home);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_frame_container) instanceof ClassicProfileFragment);
    }

    /** Home launched once the activity has saved its state, as a late callback launches it, replaces the screen. */
    @Test
    public void homeLaunchedAfterStateSavedReplacesTheScreen() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, HomeStart.splashIntent()).setup();
        HomeActivity home = controller.get();
        Fragment before = home.getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        // Once saveInstanceState has run, a plain fragment commit would throw
        // IllegalStateException. This sets up the case in which launchHome must still swap the
        // screen.
        controller.pause().saveInstanceState(new Bundle()).stop();
        home.launchHome();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment after = home.getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        assertTrue(after instanceof HomeFragment);
        // The screen must be a new HomeFragment instance, not the one that was there before.
        assertNotSame(before, after);
    }

    @Test
    public void categoryTileOpensItsListing() {
        HomeActivity home = HomeStart.fromSplash();
        View carnatic = HomeStart.grid(home).findViewHolderForAdapterPosition(0).itemView;
        // The server lists Carnatic as the first tile.
        assertEquals("Carnatic", ((TextView) carnatic.findViewById(R.id.title)).getText().toString());
        carnatic.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) instanceof MusicListingFragment);
    }

    @Test
    public void categoryFetchRefusedShowsTheRetryLayout() throws IOException {
        ApiServer server = TestHost.start();
        // Making the splash intent performs the guest login and stores its access token.
        Intent intent = HomeStart.splashIntent();
        // The server ends the guest's session before Home asks for the categories; nothing is cached yet.
        HttpURLConnection logout = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/auth/logout").openConnection();
        // The logout uses the guest's own token, so it is the app's session that the server ends.
        logout.setRequestProperty("Authorization", "Bearer " + ClassicUtil.getAccessToken(RuntimeEnvironment.getApplication()));
        assertEquals(200, logout.getResponseCode());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        View retry = home.findViewById(R.id.reload_layout);
        // isShown is true only when the view and all its ancestors are visible.
        TestHost.idleUntil(retry::isShown);
        assertEquals(0, HomeStart.grid(home).getAdapter().getItemCount());
    }

    @Test
    public void retiredVersionGetsTheMandatoryUpdate() {
        ApiServer server = TestHost.start();
        Intent intent = HomeStart.splashIntent();
        // A release retires this version between the splash and Home's update check.
        String current = server.setMinVersion("99.0");
        HomeActivity home;
        try {
            home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            // onResume's work waits 100 ms, so the clock is moved past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("MandatoryUpdate") != null);
            // Home's other requests meet the retired version too.
            long answered = System.currentTimeMillis() + 1000;
            // Spends a second of wall time idling so Home's other requests are answered too. The
            // count below then checks that those answers did not stack a second dialog.
            TestHost.idleUntil(() -> System.currentTimeMillis() > answered);
        } finally {
            server.setMinVersion(current);
        }
        DialogFragment update = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MandatoryUpdate");
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> "MandatoryUpdate".equals(f.getTag())).count());
        // With the negative action hidden, the dialog offers no way to continue without updating.
        assertFalse(update.getDialog().findViewById(R.id.alert_negative_action).isShown());
        TextView message = update.getDialog().findViewById(R.id.alert_message);
        assertEquals("This version is no longer supported. Please update the app to continue.", message.getText().toString());
        update.getDialog().findViewById(R.id.alert_positive_action).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.quavidor.classic", store.getDataString());
    }

    @Test
    public void grantingNotificationsGoesOnToTheForegroundServiceRequest() {
        HomeActivity home = HomeStart.fromSplash();
        // Home asks for the notification permission first when it opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // The user allows notifications; the chain towards the messaging token goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The permission is granted in the shadow before the result arrives, so a check inside the
        // callback sees it as granted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.FOREGROUND_SERVICE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}

package com.quavidor.classic.ui.loginphase2.newsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestHost.start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void launcherLogsInAsGuestAndOpensHome() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<NewSplashActivity> splash = Robolectric.buildActivity(NewSplashActivity.class, launcher).setup();
        TestHost.idleUntil(() -> ClassicUtil.isGuestLoggedIn(splash.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A new guest is on trial: its first login shows the trial dialog, whose OK goes on to Home.
        DialogFragment trial = (DialogFragment) splash.get().getSupportFragmentManager().findFragmentByTag("showUserStatus");
        assertNotNull(trial);
        trial.getDialog().findViewById(R.id.ok_button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("guest", ClassicUtil.getUserType(splash.get()));

        Robolectric.buildActivity(HomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

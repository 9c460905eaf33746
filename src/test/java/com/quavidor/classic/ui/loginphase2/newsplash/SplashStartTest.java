/*
 * Exercises NewSplashActivity's start-up branches against the test ApiServer that TestHost.start
 * brings up. The branches are a guest login that leads to Home, no network, a guest login refused
 * because someone is signed in on the device, and a guest login refused as a bad request. The
 * device identity comes from Settings.Secure.ANDROID_ID, which the tests set before startSplash
 * runs. The splash's delayed navigation is driven by idling the main looper for three seconds
 * before the next started activity is read from the application shadow.
 */
package com.quavidor.classic.ui.loginphase2.newsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * Preferences, system services and the record of started activities are all read through this
     * one application instance.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void launcherLogsInAsGuestAndHomeShowsTheCategories() {
        // Launcher, guest login, the new guest's trial dialog, then Home from the splash's intent.
        HomeActivity home = HomeStart.fromSplash();
        // A guest user type together with a non-empty access token shows that the guest login both
        // completed and was persisted.
        assertEquals("guest", ClassicUtil.getUserType(mApp));
        assertFalse(TextUtils.isEmpty(ClassicUtil.getAccessToken(mApp)));

        ArrayList<Categories> cached = ClassicUtil.getCategoryResponse(mApp).getData();
        // The grid's adapter count must equal the 13 cached categories. Its first title must match
        // the first cached name, which ties the grid's order to the cached response's order.
        assertEquals(13, cached.size());
        assertEquals(13, HomeStart.grid(home).getAdapter().getItemCount());
        TextView first = HomeStart.grid(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals(cached.get(0).getName(), first.getText().toString());
    }

    @Test
    public void withoutNetworkTheSplashOffersRetry() {
        TestHost.start();
        // The default network is marked inactive before the activity is built, so the splash's
        // first connectivity check fails. The splash then shows the reload layout and hides its
        // image instead of logging in.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        NewSplashActivity splash = startSplash();
        assertTrue(splash.findViewById(R.id.reload_layout).isShown());
        assertEquals(View.GONE, splash.findViewById(R.id.img_splash).getVisibility());
        TextView message = splash.findViewById(R.id.error_message);
        assertEquals(mApp.getString(R.string.internet_connection_message), message.getText().toString());
    }

    @Test
    public void guestLoginRefusedWhereSomeoneSignedInOpensSignIn() throws IOException {
        ApiServer server = TestHost.start();
        // The nanoTime suffix gives each run a device id that the server has not seen, so no
        // sign-in left by another run can affect this one.
        String device = "signed-in-" + System.nanoTime();
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // Someone signs in on this device; its next guest login is refused with meta code 2007.
        HttpURLConnection signIn = (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/auth/phone/firebase").openConnection();
        // Enabling output turns the request into a POST that carries the form body written below.
        // This binds a phone user to the device id before the splash asks for a guest login.
        signIn.setDoOutput(true);
        try (OutputStream out = signIn.getOutputStream()) {
            out.write(("access_token=phone:+919800012345&deviceID=" + device).getBytes(StandardCharsets.UTF_8));
        }
        // Asserting 200 here makes sure the setup sign-in took effect, so a later failure points
        // at the splash and not at the setup.
        assertEquals(200, signIn.getResponseCode());

        startSplash();
        // The test waits until the stored user type becomes "user". It then advances three seconds
        // of looper time so the splash delay expires and the splash starts its next activity.
        TestHost.idleUntil(() -> "user".equals(ClassicUtil.getUserType(mApp)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(mApp).getNextStartedActivity();
        // After the refusal the sign-in screen is expected, not Home.
        assertEquals(FirebaseUIActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guestLoginRefusedByTheServerStaysOnTheRetryLayout() {
        TestHost.start();
        // A device that reports no id: the server refuses the guest login with a bad request, not 2007.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        NewSplashActivity splash = startSplash();
        TestHost.idleUntil(() -> splash.findViewById(R.id.reload_layout).isShown());
        // The splash delay runs out after the refusal; the splash stays, offering retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A null next activity shows that when the delay expired after the refusal, nothing was
        // started.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(splash.findViewById(R.id.reload_layout).isShown());
    }

    /**
     * Grants READ_PHONE_STATE, then builds the activity from the package's own launcher intent so
     * it starts as a launcher tap would. setup() takes it through create, start and resume, and
     * the looper is drained once so that work posted during start-up runs before the caller checks
     * anything.
     */
    private NewSplashActivity startSplash() {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }
}

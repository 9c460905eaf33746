package com.quavidor.classic.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * Home as a signed-in user reaches it: phone sign-in on the login screen (through the phone stand-in), on a
 * device of its own so that other tests' guests on the shared stand-in are not refused.
 */
public final class SignedInHome {

    private static ApiServer sServer;

    private SignedInHome() {
    }

    /** The API stand-in that signIn started for this test. */
    public static ApiServer server() {
        return sServer;
    }

    /** Signs in with the phone number and returns the Home intent the login screen starts. */
    public static Intent signIn(String phone) {
        sServer = TestHost.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + phone);
        FirebaseUIActivity login = Robolectric.buildActivity(FirebaseUIActivity.class).setup().get();
        login.findViewById(R.id.login_with_mobile_button).performClick();
        ShadowActivity.IntentForResult phoneScreen = shadowOf(login).getNextStartedActivityForResult();
        phoneScreen.intent.putExtra(PhoneSignInActivity.EXTRA_PHONE_NUMBER, phone);
        PhoneSignInActivity phoneActivity = Robolectric.buildActivity(PhoneSignInActivity.class, phoneScreen.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(login).receiveResult(phoneScreen.intent, shadowOf(phoneActivity).getResultCode(),
                shadowOf(phoneActivity).getResultIntent());
        shadowOf(login).getNextStartedActivity();
        Intent[] home = new Intent[1];
        TestHost.idleUntil(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        return home[0];
    }

    /** Home after sign-in, with its resume work (run 100 ms after onResume) done: user-app-info read and stored. */
    public static ActivityController<HomeActivity> open(String phone) {
        return resume(Robolectric.buildActivity(HomeActivity.class, signIn(phone)).setup());
    }

    public static ActivityController<HomeActivity> resume(ActivityController<HomeActivity> home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.idleUntil(() -> !ClassicPrefUtils.getInstance(home.get()).getPrefString("rate_review_alert_status", "").isEmpty());
        shadowOf(home.get()).clearNextStartedActivities(); // the notification permission request
        return home;
    }

    /** Picks a drawer row as the user does: opens the drawer, taps the row; the screen opens when the drawer has closed. */
    public static void pickDrawerRow(HomeActivity home, int row) {
        shadowOf(home).clickMenuItem(android.R.id.home);
        HomeStart.runFrames(home);
        ListView list = home.findViewById(R.id.list_slidermenu);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        HomeStart.runFrames(home);
    }

    /** The signed-in user's record at the stand-in (GET users/<id>), with the app's stored token. */
    public static JsonObject userAtServer(Context context) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.getBaseUrl() + "users/"
                + ClassicUtil.getUserId(context)).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + ClassicUtil.getAccessToken(context));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data");
        }
    }
}

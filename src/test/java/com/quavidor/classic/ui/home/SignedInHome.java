/*
 * Builds HomeActivity for a newly signed-in TestUser account and reads that user's record back
 * from the test API server. signIn starts the server and keeps it in a static field for server().
 * open builds Home from the intent signIn returns and hands it to resume, which waits until Home's
 * post-resume work has stored its result. userAtServer queries the server with the id and token
 * the app stored. server() returns null until signIn has run, and each signIn replaces the field.
 */
package com.quavidor.classic.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import apiserver.ApiServer;

/**
 * Home for a signed-in user (TestUser's sign-in on a device of its own), with its resume work done, and the user's
 * record at the stand-in.
 */
public final class SignedInHome {

    private static ApiServer sServer;

    private SignedInHome() {
    }

    /** The API stand-in that signIn started for this test. */
    public static ApiServer server() {
        return sServer;
    }

    /** Signs in a new account for the address (TestUser) and returns the intent that opens Home. */
    public static Intent signIn(String email) {
        sServer = TestHost.start();
        TestUser.signIn(email);
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    /** Home after sign-in, with its resume work (run 100 ms after onResume) done: user-app-info read and stored. */
    public static ActivityController<HomeActivity> open(String email) {
        return resume(Robolectric.buildActivity(HomeActivity.class, signIn(email)).setup());
    }

    public static ActivityController<HomeActivity> resume(ActivityController<HomeActivity> home) {
        // 500 ms of main-looper time covers the work Home posts 100 ms after onResume. The poll
        // that follows waits until the rate_review_alert_status preference is non-empty, the sign
        // that the app-info answer has been stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.idleUntil(() -> !ClassicPrefUtils.getInstance(home.get()).getPrefString("rate_review_alert_status", "").isEmpty());
        shadowOf(home.get()).clearNextStartedActivities(); // the notification permission request
        return home;
    }

    /** The signed-in user's record at the stand-in (GET users/<id>), with the app's stored token. */
    public static JsonObject userAtServer(Context context) throws IOException {
        // The URL is Constants.getBaseUrl() followed by users/ and the stored user id. On a
        // non-2xx answer, getInputStream throws an IOException, which this method passes on to the
        // caller.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.getBaseUrl() + "users/"
                + ClassicUtil.getUserId(context)).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + ClassicUtil.getAccessToken(context));
        try (InputStream in = c.getInputStream()) {
            // Only the top-level data member is returned; Gson gives null when the answer has
            // none.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data");
        }
    }
}

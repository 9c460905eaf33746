/*
 * Helpers for sign-in tests. device starts the test API server, keeps it in a static field, and
 * sets this test's ANDROID_ID, permissions and night mode. loginScreen, signInWith and phone drive
 * the login screen through the sign-in activity it starts for a result. nextStarted and home pick
 * the started Home out of the application's queue of started activities. signInElsewhere and api
 * send requests straight to the same server. device must run first, because server() and api read
 * the field it sets.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import apiserver.ApiServer;

/** A test's own device, the login screen with the sign-in stand-ins, and the API stand-in as another phone reaches it, for tests. */
public final class SignInHelper {

    /**
     * This is null until device() runs, and each call to device() replaces it.
     */
    private static ApiServer sServer;

    private SignInHelper() {
    }

    /** The API stand-in that device() started; asking it has no side effects (TestHost.start() clears the session). */
    public static ApiServer server() {
        return sServer;
    }

    /** Starts the API stand-in and gives this test a device of its own, so accounts of other tests do not meet it. */
    public static void device(String name) {
        sServer = TestHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device id is the fixed prefix plus the name the test passes, so two tests that pass
        // the same name share a device at the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "w1213-" + name);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.FOREGROUND_SERVICE);
        // The login screen turns the app's night mode on; on a phone the activities behind it are recreated when they
        // come back, under Robolectric at once, while the test holds them. Start with it on, as after a first login screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    public static FirebaseUIActivity loginScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirebaseUIActivity.class).putExtra("from_home_screen", true);
        return Robolectric.buildActivity(FirebaseUIActivity.class, intent).setup().get();
    }

    /**
     * Taps the button, runs the sign-in stand-in that the login screen starts for a result, with what the user
     * gives it (its start extra), and hands its result back to the login screen.
     */
    public static <T extends Activity> void signInWith(FirebaseUIActivity login, int button, Class<T> standIn, String extra, String given) {
        login.findViewById(button).performClick();
        // The click must have started an activity for a result. If it started none, sent is null
        // and the next use of sent.intent throws.
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        // Clearing the application's queue here means later nextStarted calls only see activities
        // started after this point.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The given value is put on a copy of the sent intent, so sent.intent stays as it was for
        // receiveResult.
        T screen = Robolectric.buildActivity(standIn, new Intent(sent.intent).putExtra(extra, given)).setup().get();
        // receiveResult hands the sign-in screen's result code and data to the login screen, as if
        // that screen had finished.
        shadowOf(login).receiveResult(sent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    public static void phone(FirebaseUIActivity login, String number) {
        signInWith(login, R.id.login_with_mobile_button, PhoneSignInActivity.class, PhoneSignInActivity.EXTRA_PHONE_NUMBER, number);
    }

    /** The next activity of the class that the app starts, once it has started one; others started meanwhile are passed over. */
    public static Intent nextStarted(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        // The one-slot array lets the lambda hand out the match, because a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        TestHost.idleUntil(() -> {
            // Each poll drains the queue. Intents that do not match, or have no component, are
            // dropped for good, so a later call for their class will not see them.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Home as the app started it, once its resume work (posted 100 ms after onResume) has run. */
    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get();
        // 200 ms of looper time covers the work Home posts 100 ms after onResume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return home;
    }

    /** A user signed in with the number on the login screen, at Home. */
    public static HomeActivity signedInHome(String device, String number) {
        // device must run before the login screen is built, so the sign-in uses this test's device
        // id and the server device() started.
        device(device);
        phone(loginScreen(), number);
        return home();
    }

    /** Signs the identity token ("phone:+91...") in on another device, as that phone would; the answer's data. */
    public static JsonObject signInElsewhere(String token, String deviceId) {
        // A token starting with phone: goes to auth/phone/firebase, and any other token goes to
        // auth/email/firebase. Each '+' becomes %2B because a plain '+' in a form body decodes as
        // a space, so "phone:+91..." is sent as "phone:%2B91...". The device id is also used as
        // the device name, and no access token is sent.
        return api("auth/" + (token.startsWith("phone:") ? "phone/firebase" : "email/firebase"), null,
                "access_token=" + token.replace("+", "%2B") + "&deviceID=" + deviceId + "&deviceName=" + deviceId);
    }

    /** A request straight at the API stand-in (v1): a POST of the form, or a GET without one; the answer's data. */
    public static JsonObject api(String path, String accessToken, String form) {
        try {
            // The URL is the server's base URL, then /api/v1/, then the path. The path may carry
            // its own query string, as "playlists?type=song" does.
            HttpURLConnection post = (HttpURLConnection) new URL(sServer.baseUrl() + "/api/v1/" + path).openConnection();
            if (accessToken != null) {
                post.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            // setDoOutput(true) turns the request into a POST, so a request with a null form stays
            // a GET.
            if (form != null) {
                post.setDoOutput(true);
                post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails the test with the path and the code. An IOException
            // is rethrown as an AssertionError, so callers need no throws clause.
            if (post.getResponseCode() != 200) {
                throw new AssertionError(path + ": HTTP " + post.getResponseCode());
            }
            try (Reader in = new InputStreamReader(post.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

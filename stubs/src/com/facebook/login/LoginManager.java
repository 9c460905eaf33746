/*
 * Stand-in for com.facebook.login.LoginManager (Facebook SDK, com.facebook.android:facebook-login), which
 * the registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FacebookLoginPresenter, FirebaseUIPresenter, FirebaseUIActivity) and the
 * stand-in's LoginButton.
 *
 * A login starts the stand-in's login screen (FacebookLoginActivity) for a result under
 * LOGIN_REQUEST_CODE. The activity passes its onActivityResult on to a CallbackManager; the one given
 * to registerCallback hands the result here, which makes the current AccessToken and calls the
 * FacebookCallback (onSuccess with a LoginResult, onCancel, or onError). Nothing leaves this machine.
 *
 * While a login started from an activity is waiting for its result, another login from the same
 * activity (the presenter's call followed by LoginButton.performClick() in FirebaseUIActivity) does
 * not open a second login screen.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final String TAG = "LoginManager";
    /** Request code of the login screen's result. */
    static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager sInstance;

    private WeakReference<Activity> mPendingActivity;
    private boolean mPendingActivityPaused;
    private Application mWatchedApplication;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Opens the login screen for the read permissions; publish permissions are refused. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (isPublishPermission(permission)) {
                throw new FacebookException("Cannot pass a publish or manage permission (" + permission + ") to a request for read authorization");
            }
        }
        synchronized (this) {
            Activity pending = mPendingActivity == null ? null : mPendingActivity.get();
            if (pending == activity) {
                Log.d(TAG, "A login from this activity is already waiting for its result");
                return;
            }
            mPendingActivity = new WeakReference<>(activity);
            mPendingActivityPaused = false;
            watch(activity.getApplication());
        }
        Intent intent = new Intent(activity, FacebookLoginActivity.class);
        intent.putExtra(FacebookLoginActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    /** Login results reaching this CallbackManager go to the callback. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logOut() {
        // Here this clears only the in-memory token. The Facebook SDK's logOut also clears the
        // current Profile and authentication token.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        synchronized (this) {
            mPendingActivity = null;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(FacebookLoginActivity.EXTRA_RESULT_TOKEN) != null) {
            String[] granted = data.getStringArrayExtra(FacebookLoginActivity.EXTRA_RESULT_GRANTED);
            Set<String> grantedSet = granted == null ? Collections.<String>emptySet() : new HashSet<>(Arrays.asList(granted));
            AccessToken token = new AccessToken(data.getStringExtra(FacebookLoginActivity.EXTRA_RESULT_TOKEN),
                    data.getStringExtra(FacebookLoginActivity.EXTRA_RESULT_USER_ID), grantedSet,
                    Collections.<String>emptySet(), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            // Only the access token is set here. After a login, the Facebook SDK also stores the
            // token and fetches and sets the current Profile.
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                // The declined set is always empty here. Facebook's LoginResult lists the
                // permissions the user turned down.
                callback.onSuccess(new LoginResult(token, grantedSet, Collections.<String>emptySet()));
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onError(new FacebookException("The login screen returned no access token"));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }

    private static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || permission.equals("ads_management") || permission.equals("create_event") || permission.equals("rsvp_event"));
    }

    /**
     * Forgets the waiting login when its activity comes back to the front after being paused, or is
     * destroyed, so a result that nobody passed on does not block later logins.
     */
    private void watch(Application application) {
        if (application == null || application == mWatchedApplication) {
            return;
        }
        mWatchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                synchronized (LoginManager.this) {
                    if (mPendingActivity != null && mPendingActivity.get() == activity) {
                        mPendingActivityPaused = true;
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (LoginManager.this) {
                    if (mPendingActivity != null && mPendingActivity.get() == activity && mPendingActivityPaused) {
                        mPendingActivity = null;
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (LoginManager.this) {
                    if (mPendingActivity != null && mPendingActivity.get() == activity) {
                        mPendingActivity = null;
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}

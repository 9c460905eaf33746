/*
 * Stand-in for com.facebook.CallbackManager (Facebook SDK, com.facebook.android:facebook-core), which
 * the registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FirebaseUIActivity, FacebookLoginPresenter): an activity passes its
 * onActivityResult calls on, and the manager hands each result to the callback registered for its
 * request code (LoginManager.registerCallback registers the login's).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** True when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}

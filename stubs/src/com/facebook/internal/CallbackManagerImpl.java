/*
 * Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook SDK, com.facebook.android:facebook-core),
 * which the registry here does not serve. Own code: the CallbackManager that CallbackManager.Factory
 * creates, holding one callback per request code.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /** Takes an activity result for the request code it was registered under. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this instance's callbacks are tried here. The Facebook SDK also falls back to
        // statically registered callbacks.
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}

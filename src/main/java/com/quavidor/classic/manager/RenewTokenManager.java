/*
 * Renews the access token when the session check calls for it and reports the outcome through a
 * listener. validateToken decides; performRenewTokenOperation posts the stored refresh token on
 * its own Volley queue and, on success, saves the new access token, access time and expiry before
 * calling onSuccess. On an error, onFailed is called only for the refresh-token failure code or an
 * unreadable error body.
 */
package com.quavidor.classic.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.model.RefreshToken;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.DateTimeHelper;
import com.quavidor.classic.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewTokenManager {

    private static final String TAG = "RenewTokenManager";
    /**
     * Set from the holder on demand; the holder keeps the one object, so clearInstance only resets
     * this field and the next getInstance returns that same object, queue included.
     */
    private static RenewTokenManager mInstance = null;
    private RequestQueue mVolleyQueue;

    private RenewTokenManager() {
    }

    public static synchronized RenewTokenManager getInstance() {
        if (mInstance == null) {
            mInstance = RefreshTokenHolder.INSTANCE;
        }
        return mInstance;
    }

    /**
     * The JVM initialises this class, and so creates the object, only when getInstance first reads
     * INSTANCE.
     */
    private static class RefreshTokenHolder {
        private static RenewTokenManager INSTANCE = new RenewTokenManager();
    }

    public static synchronized void clearInstance() {
        mInstance = null;
    }

    /**
     * When classicSessionCheck returns true a renewal request is sent and the listener is answered
     * later; otherwise onSuccess runs at once on the calling thread. renewTokenListener must be
     * non-null on that second path, as it is called without a check.
     */
    public void validateToken(Context appContext, IRenewTokenListener renewTokenListener, String refreshToken) {
        if (DateTimeHelper.classicSessionCheck(appContext)) {
            performRenewTokenOperation(appContext, renewTokenListener, refreshToken);
        } else {
            renewTokenListener.onSuccess();
        }
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    private void performRenewTokenOperation(final Context appContext, final IRenewTokenListener renewTokenListener,
                                            String refreshToken) {
        // The request queue is created on the first renewal and reused afterwards.
        if (mVolleyQueue == null) {
            mVolleyQueue = Volley.newRequestQueue(appContext);
        }

        final Uri.Builder builder = Uri.parse(Constants.BASE_URL + "auth/refreshToken").buildUpon();
        final Map<String, String> params = new HashMap<String, String>();
        // The refresh token goes out as a request parameter when non-empty and also as a header
        // from getHeaders, which sets it even when empty.
        if (!TextUtils.isEmpty(ClassicUtil.getRefreshToken(appContext))) {
            params.put("refreshToken", ClassicUtil.getRefreshToken(appContext));
        }

        GsonRequest<RefreshToken> mGsonRequest = new GsonRequest<RefreshToken>(Request.Method.POST, builder.toString(),
                RefreshToken.class, params, null, new Response.Listener<RefreshToken>() {

            @Override
            public void onResponse(RefreshToken response) {
                Log.d(TAG, "RETURNING TOKEN FROM SERVER");
                // The server's current date becomes the access time. Only the access token is
                // replaced; the stored refresh token is written back unchanged beside it.
                ClassicUtil.setAcssesTime(appContext, response.getMeta().getCurrentDate());
                ClassicUtil.setAccessTokens(appContext, response.getData().getAccessToken(),
                        ClassicUtil.getRefreshToken(appContext));
                ClassicUtil.setExpiryTime(appContext, response.getData().getExpires());
                if (renewTokenListener != null) {
                    renewTokenListener.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "REFRESH TOKEN FAILED" + error);
                // onFailed fires only when the body's meta code equals REFRESH_TOKEN_FAILURE or
                // parsing fails. Any other code, or an error with no response or no body such as a
                // timeout, gives the listener no callback at all.
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            Log.d(TAG, "REFRESH TOKEN FAILED" + Arrays.toString(error.networkResponse.data));
                            // Decoded with the platform default charset.
                            String json = new String(error.networkResponse.data);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // A body without a "meta" object throws JSONException here and so
                                // counts as a failure.
                                JSONObject metaObject = jsonObject.getJSONObject("meta");
                                if (ClassicUtil.getErrorMessage(metaObject).getCode() == Constants.REFRESH_TOKEN_FAILURE) {
                                    if (renewTokenListener != null) {
                                        renewTokenListener.onFailed();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (renewTokenListener != null) {
                                    renewTokenListener.onFailed();
                                }
                            }
                        }
                    }
                }
            }
        }) {
            // Runs when Volley sends the request, so it uses the refresh token stored at that
            // moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<String, String>();
                Log.d(TAG, "Refresh Token header set");
                header.put("refreshToken", ClassicUtil.getRefreshToken(appContext));

                return header;
            }
        };
        // Added directly to this manager's own queue, not VolleyWrapper's, and under no tag.
        mVolleyQueue.add(mGsonRequest);

    }

    /**
     * At most one of these is called per renewal, and on some errors neither is.
     */
    public interface IRenewTokenListener {
        void onSuccess();
        void onFailed();
    }
}

/*
 * Adapts Volley's success and error listeners to a single ResponseCallback. A success passes the
 * parsed object straight through, while an error is turned into an ErrorResponse built from the
 * HTTP status code, headers and JSON body.
 */
package com.quavidor.classic.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyCallback<T> implements Response.Listener<T>,Response.ErrorListener {
    private ResponseCallback<T> mCallback;
    public VolleyCallback(ResponseCallback<T> callback){
        mCallback=callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        try {
            mCallback.onFailure(getError(volleyError));
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            mCallback.onFailure(null);
        }
    }
    /**
     * Decodes the body using the charset named in the response headers. It returns null when the
     * error carries no network response. A body that is not JSON throws, and onErrorResponse then
     * reports onFailure(null).
     */
    private ErrorResponse getError(VolleyError error) throws UnsupportedEncodingException, JSONException {
        if(error.networkResponse!=null){
            String err = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            JSONObject data = new JSONObject(err);
            return new ErrorResponse(error.networkResponse.statusCode,data,error.networkResponse.headers);
        }
        return null;
    }

    @Override
    public void onResponse(T o) {
        mCallback.onSuccess(o);
    }
}

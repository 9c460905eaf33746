/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader backed by LruBitmapCache, handed
 * out through a synchronized lazy singleton. Requests are added with or without a tag, and tags
 * are later used to cancel them.
 */
package com.quavidor.classic.apiclient;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * This class serves as the implementation of the wrapper for Volley.
 */
public class VolleyWrapper {

    public RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private static VolleyWrapper mInstance;
    private static Context mCtx;

    /**
     * Only the first getInstance call reaches this; the queue is built on the application context,
     * while mCtx keeps the context as passed.
     */
    private VolleyWrapper(Context context) {
        mCtx = context;
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        mImageLoader = new ImageLoader(mRequestQueue,
                new LruBitmapCache(context));
    }

    public static synchronized VolleyWrapper getInstance(Context context) {
        // Later calls ignore their context argument and return the instance built by the first
        // call.
        if (mInstance == null) {
            mInstance = new VolleyWrapper(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // A non-null tag also turns off caching for that request; with a null tag the request is
        // queued unchanged.
        if (tag != null)
            req.setTag(tag).setShouldCache(false);
        mRequestQueue.add(req);
    }

    private VolleyWrapper() {
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void cancelRequest(String TAG) {
        // Null or empty tags are skipped, so no cancelAll call is made for them.
        if (!TextUtils.isEmpty(TAG)) {
            mRequestQueue.cancelAll(TAG);
        }
    }

    public void cancelAllRequestsWithTag(Object tag) {
        mRequestQueue.cancelAll(tag);
    }


}

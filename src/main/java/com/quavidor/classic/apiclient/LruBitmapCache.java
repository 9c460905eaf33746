/*
 * ImageLoader reads and stores bitmaps by URL through getBitmap and putBitmap, which go straight
 * to LruCache. The least recently used bitmaps are evicted once their byte total passes the
 * screen-based limit.
 */
package com.quavidor.classic.apiclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader. Its size is counted in bytes and holds about
 * three screens' worth of full-screen ARGB bitmaps.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context context) {
        super(getCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counting bytes makes the size given to the constructor a byte limit, not an entry count.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    private static int getCacheSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1920 screen gives 8,294,400 bytes, and
        // times 3 that is 24,883,200.
        int screenBytes = displayMetrics.widthPixels * displayMetrics.heightPixels * 4;
        return Math.max(screenBytes * 3, 1);
    }
}

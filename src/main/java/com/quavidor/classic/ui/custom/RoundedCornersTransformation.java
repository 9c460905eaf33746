/*
 * Glide transformation that draws the source bitmap through a clamped shader into a rounded
 * rectangle on a same-size bitmap from the pool. equals, hashCode and the disk cache key depend on
 * radius and margin only, so Glide treats transformations with equal values as the same.
 */
package com.quavidor.classic.ui.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Draws the image with rounded corners of the given radius, inset by margin pixels on every side;
 * pixels outside the rounded rectangle stay transparent.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.quavidor.classic.ui.custom.RoundedCornersTransformation";

    private final int mRadius;
    private final int mMargin;

    /**
     * @param pool   kept for the callers' signature; Glide hands the pool to transform itself
     * @param radius corner radius in pixels
     * @param margin inset in pixels
     */
    public RoundedCornersTransformation(BitmapPool pool, int radius, int margin) {
        mRadius = radius;
        mMargin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source size; outWidth and outHeight are not used.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Alpha is enabled so the corners and the margin can stay transparent.
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader maps source pixels to the same positions without scaling, so the margin crops
        // the edge of the image rather than shrinking it.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 100 by 100 source with margin 4, the rectangle runs from (4, 4) to (96, 96).
        canvas.drawRoundRect(new RectF(mMargin, mMargin, width - mMargin, height - mMargin), mRadius, mRadius, paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransformation)) {
            return false;
        }
        RoundedCornersTransformation other = (RoundedCornersTransformation) o;
        return other.mRadius == mRadius && other.mMargin == mMargin;
    }

    @Override
    public int hashCode() {
        // Radius 8 and margin 2 give the hash of ID plus 8020.
        return ID.hashCode() + mRadius * 1000 + mMargin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // Radius and margin are written as two 4-byte big-endian ints, 8 bytes in all, after the
        // id.
        messageDigest.update(ByteBuffer.allocate(8).putInt(mRadius).putInt(mMargin).array());
    }
}

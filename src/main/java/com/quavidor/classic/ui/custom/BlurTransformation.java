/*
 * Blurs a Glide bitmap resource. transform shrinks the source by the sampling factor into a pooled
 * or new ARGB_8888 bitmap, runs RenderScript's intrinsic blur over it in place, and wraps the
 * result so Glide can return it to the pool. The two shorter constructors fill in MAX_RADIUS as
 * the radius, and a sampling of 1, which means no shrinking.
 */
package com.quavidor.classic.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class BlurTransformation implements Transformation<Bitmap> {

    private static int DEFAULT_DOWN_SAMPLING = 1;
    private static int MAX_RADIUS = 25;

    private Context mContext;
    private BitmapPool mBitmapPool;

    private int mRadius;
    private int mSampling;

    public BlurTransformation(Context context, BitmapPool pool) {
        this(context, pool, MAX_RADIUS, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius) {
        this(context, pool, radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(Context context, BitmapPool pool, int radius, int sampling) {
        mContext = context;
        mBitmapPool = pool;
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division truncates: a 401x300 source with sampling 4 gives a 100x75 target.
        int scaledWidth = width / mSampling;
        int scaledHeight = height / mSampling;

        Bitmap bitmap = mBitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling makes the full-size source drawn at the origin land
        // shrunk inside the smaller bitmap, by 0.25 in the example above; FILTER_BITMAP_FLAG
        // smooths the downscale.
        canvas.scale(1 / (float) mSampling, 1 / (float) mSampling);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        // Uses mContext from the constructor, not the context passed to transform.
        bitmap = renderScriptBlur(bitmap, mRadius, mContext);

        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    private Bitmap renderScriptBlur(Bitmap source, int radius, Context context) {
        // A RenderScript context is created and destroyed on every call, and the blurred output is
        // copied back into the same bitmap, so the method returns its own argument.
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(
                rs, source,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setInput(input);
        blur.setRadius(radius);
        blur.forEach(output);
        output.copyTo(source);
        rs.destroy();

        return source;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}

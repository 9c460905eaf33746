/*
 * The constructor turns the dip sizes into pixels and sets up the stroke paint. onMeasure asks for
 * a 40 dip square plus padding, and onSizeChanged fits the circle into the padded area. Each
 * onDraw advances the start angle by the time since the last frame and asks for another frame.
 * mLastDrawTime links the frames, and zero means there was no previous frame, so the next draw
 * leaves the angle where it is.
 */
package com.quavidor.classic.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quavidor.classic.R;

/**
 * Indeterminate loading indicator: an arc that spins round a circle for as long as the view is
 * shown. Screens show and hide it with setVisibility.
 */
public class ProgressWheel extends View {

    private static final float BAR_WIDTH_DIPS = 3f;
    private static final float DEFAULT_SIZE_DIPS = 40f;
    /**
     * The arc always covers a quarter of the circle; only its start angle moves.
     */
    private static final float SWEEP_DEGREES = 90f;
    /** Rotation speed in degrees per second. */
    private static final float SPIN_SPEED = 230f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private final float mBarWidth;
    private final int mDefaultSize;

    private float mStartAngle;
    private long mLastDrawTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBarWidth = BAR_WIDTH_DIPS * density;
        // At density 2 the wheel asks for 80 px and draws a 6 px bar.
        mDefaultSize = (int) (DEFAULT_SIZE_DIPS * density);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(mBarWidth);
        mBarPaint.setColor(ContextCompat.getColor(context, R.color.very_soft_orange));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact spec wins, an AT_MOST spec caps this size, and an unspecified spec takes it as
        // it is.
        int width = resolveSize(mDefaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(mDefaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest circle that fits inside the padding, centred, with the bar inside it.
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the path, so taking off one bar width leaves half a bar on each
        // side inside the view: an 80 px square with a 6 px bar gives a 74 px circle starting at 3
        // px.
        float diameter = Math.min(contentWidth, contentHeight) - mBarWidth;
        float left = getPaddingLeft() + (contentWidth - diameter) / 2f;
        float top = getPaddingTop() + (contentHeight - diameter) / 2f;
        mCircleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restart the clock so a wheel shown again does not jump.
        mLastDrawTime = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (mLastDrawTime != 0) {
            // At 230 degrees per second a 16 ms frame moves the arc about 3.7 degrees; the modulo
            // keeps the angle below 360.
            mStartAngle = (mStartAngle + SPIN_SPEED * (now - mLastDrawTime) / 1000f) % 360f;
        }
        mLastDrawTime = now;
        // drawArc measures from three o'clock, so the 90 degree shift puts angle 0 at twelve
        // o'clock.
        canvas.drawArc(mCircleBounds, mStartAngle - 90f, SWEEP_DEGREES, false, mBarPaint);
        // Drawing stops by itself once the view is hidden or detached.
        postInvalidateOnAnimation();
    }
}

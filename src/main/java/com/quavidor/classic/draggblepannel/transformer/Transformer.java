/*
 * Base for the strategies that shrink a draggable panel's top view. A subclass implements
 * updateScale, updatePosition and getMinimizedTop, and all three share getSizeFactor and the
 * configured height, scale factors and margins. The owner sets these through the setters before
 * dragging, since the subclasses read them on every call. The height starts at 0, both factors at
 * 2 and both margins at 0.
 */
package com.quavidor.classic.draggblepannel.transformer;

import android.view.View;

/**
 * Shrinks the top view of a DraggableView while it is dragged from maximised (offset 0) to
 * minimised (offset 1), and tells where its top sits once minimised. The minimised view ends in the
 * bottom right corner of the parent, marginRight and marginBottom away from its edges, at
 * 1 / xScaleFactor of its width and 1 / yScaleFactor of its height.
 */
public abstract class Transformer {

    /**
     * The view being shrunk and the parent it is measured against; both are fixed at construction.
     */
    private final View mView;
    private final View mParent;
    /**
     * The maximised height is stored so that the resized height and the minimised top do not
     * depend on the view's size partway through a drag.
     */
    private int mViewHeight;
    /**
     * A factor of 2 ends the drag at half size; a factor of 1 keeps the full size throughout.
     */
    private float mXScaleFactor = 2f;
    private float mYScaleFactor = 2f;
    private int mMarginRight;
    private int mMarginBottom;

    public Transformer(View view, View parent) {
        mView = view;
        mParent = parent;
    }

    /**
     * Shrinks the view for the given vertical drag offset, from 0 (full size) to 1 (minimised).
     */
    public abstract void updateScale(float verticalDragOffset);

    /**
     * Moves the view sideways toward its minimised place for the given vertical drag offset.
     */
    public abstract void updatePosition(float verticalDragOffset);

    /**
     * The top of the view, in parent coordinates, when it is minimised.
     */
    public abstract int getMinimizedTop();

    protected View getView() {
        return mView;
    }

    protected View getParent() {
        return mParent;
    }

    /**
     * Height of the view when maximised.
     */
    public int getViewHeight() {
        return mViewHeight;
    }

    public void setViewHeight(int viewHeight) {
        mViewHeight = viewHeight;
    }

    public float getXScaleFactor() {
        return mXScaleFactor;
    }

    public void setXScaleFactor(float xScaleFactor) {
        mXScaleFactor = xScaleFactor;
    }

    public float getYScaleFactor() {
        return mYScaleFactor;
    }

    public void setYScaleFactor(float yScaleFactor) {
        mYScaleFactor = yScaleFactor;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public void setMarginRight(int marginRight) {
        mMarginRight = marginRight;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        mMarginBottom = marginBottom;
    }

    /**
     * The size factor at the given offset: 1 at offset 0 and 1 / scaleFactor at offset 1. For
     * example a factor of 2 gives 0.75 half way.
     */
    protected float getSizeFactor(float scaleFactor, float verticalDragOffset) {
        // The factor is linear in the offset: with a factor of 4, offset 1 gives 1 - 0.75 = 0.25
        // and offset 0.5 gives 0.625. Offsets outside 0..1 are not clamped, so offset 1.2 with
        // factor 2 gives 0.4.
        return 1f - verticalDragOffset * (1f - 1f / scaleFactor);
    }
}

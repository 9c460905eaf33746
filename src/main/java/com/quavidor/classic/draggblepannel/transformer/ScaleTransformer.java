/*
 * Shrinks a draggable panel's view by scaling it about its bottom right corner, so its layout box
 * never changes. updatePosition only adds a leftward shift that grows to marginRight, and
 * getMinimizedTop uses the stored maximised height.
 */
package com.quavidor.classic.draggblepannel.transformer;

import android.view.View;

/**
 * Shrinks the view with scaleX/scaleY around its bottom right corner, so its layout size never
 * changes (a video surface inside is not re-laid out while dragging).
 */
public class ScaleTransformer extends Transformer {

    public ScaleTransformer(View view, View parent) {
        super(view, parent);
    }

    @Override
    public void updateScale(float verticalDragOffset) {
        View view = getView();
        // The pivot is read again on every call, so it follows the view's current size; with it at
        // the bottom right, the left and top edges move in as the scale drops.
        view.setPivotX(view.getWidth());
        view.setPivotY(view.getHeight());
        view.setScaleX(getSizeFactor(getXScaleFactor(), verticalDragOffset));
        view.setScaleY(getSizeFactor(getYScaleFactor(), verticalDragOffset));
    }

    @Override
    public void updatePosition(float verticalDragOffset) {
        // The shift is negative, so the right-anchored view slides left: margin 30 at offset 0.5
        // gives -15.
        getView().setTranslationX(-getMarginRight() * verticalDragOffset);
    }

    /**
     * The pivot is the bottom edge, so the scaled view's bottom is the unscaled one: the view is
     * minimised when that edge is marginBottom above the parent's bottom.
     */
    @Override
    public int getMinimizedTop() {
        // A parent 1920 high, a height of 600 and margin 30 give 1290, the top of the unscaled
        // layout box; the visible scaled content starts lower.
        return getParent().getHeight() - getViewHeight() - getMarginBottom();
    }
}

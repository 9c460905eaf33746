/*
 * Resizes and slides a draggable panel's view for a drag offset. updateScale rewrites the view's
 * layout width and height from the parent's width and the stored maximised height. updatePosition
 * shifts the view right by the width it lost. getMinimizedTop gives the top at which the shrunken
 * height plus marginBottom meets the parent's bottom. Both update methods recompute the same
 * width, so they agree whichever runs first.
 */
package com.quavidor.classic.draggblepannel.transformer;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks the view by changing its layout width and height, so its content is laid out again at
 * the smaller size. The view keeps its top and is shifted right so it stays right-aligned.
 */
public class ResizeTransformer extends Transformer {

    public ResizeTransformer(View view, View parent) {
        super(view, parent);
    }

    @Override
    public void updateScale(float verticalDragOffset) {
        ViewGroup.LayoutParams layoutParams = getView().getLayoutParams();
        // The width follows the parent rather than the view's own width, which this method keeps
        // changing; a parent 1080 wide with factor 2 and offset 0.5 gives round(1080 * 0.75) =
        // 810.
        int width = Math.round(getParent().getWidth() * getSizeFactor(getXScaleFactor(), verticalDragOffset));
        // The height uses the stored maximised height for the same reason: 600 at offset 0.5 with
        // factor 2 gives 450. It stays 0 until setViewHeight is called.
        int height = Math.round(getViewHeight() * getSizeFactor(getYScaleFactor(), verticalDragOffset));
        // Setting unchanged params would request a layout for nothing.
        if (layoutParams.width != width || layoutParams.height != height) {
            layoutParams.width = width;
            layoutParams.height = height;
            getView().setLayoutParams(layoutParams);
        }
    }

    @Override
    public void updatePosition(float verticalDragOffset) {
        int width = Math.round(getParent().getWidth() * getSizeFactor(getXScaleFactor(), verticalDragOffset));
        // With a parent 1080 wide, factor 2, margin 30 and offset 1 the width is 540 and the shift
        // is 1080 - 540 - 30 = 510, so the right edge sits 30 from the parent's.
        getView().setTranslationX(getParent().getWidth() - width - getMarginRight() * verticalDragOffset);
    }

    @Override
    public int getMinimizedTop() {
        // A parent 1920 high, a maximised height of 600, factor 2 and margin 30 give 1920 - 300 -
        // 30 = 1590.
        return getParent().getHeight() - Math.round(getViewHeight() / getYScaleFactor()) - getMarginBottom();
    }
}

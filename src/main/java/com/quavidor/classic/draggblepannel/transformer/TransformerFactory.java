/*
 * Picks how a draggable panel's view is transformed: a ResizeTransformer when the view should be
 * resized, otherwise a ScaleTransformer, both built from the same pair of views.
 */
package com.quavidor.classic.draggblepannel.transformer;

import android.view.View;

public class TransformerFactory {
    public Transformer getTransformer(final boolean shouldResizeView,
                                      final View fromView,
                                      final View toView) {
        Transformer transformer = null;
        if (shouldResizeView) {
            transformer = new ResizeTransformer(fromView, toView);
        } else {
            transformer = new ScaleTransformer(fromView, toView);
        }
        return transformer;
    }
}

/*
 * Declares the callbacks a sliding player panel sends as it collapses, slides, expands or closes.
 */
package com.quavidor.classic.ui.miniplayer;

import android.view.View;

public interface SlidingPanelListener {
    void onPlayerCollapsed();
    void onPlayerSlide(float slideOffset,View panel);
    void onPlayerExpanded();
    void onPlayerClosed();
}

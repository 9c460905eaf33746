/*
 * Declares the calls for opening, closing and querying the state of a sliding panel.
 */
package com.quavidor.classic.ui.miniplayer;

public interface SlidingPanelController {
    public void expandPanel();
    public void collapsePanel();
    public boolean isExpanded();
}

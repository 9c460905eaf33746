package com.quavidor.classic.ui.widgets;

import com.quavidor.classic.ui.search.SearchFragment;

/**
 * Interface to switch tab from desired fragment
 */

public interface OnSwitchTab {

    /**
     * Receives the category and the index of the tab to select.
     */
    void onResult(SearchFragment.Categories categories, int tabIndex);

}

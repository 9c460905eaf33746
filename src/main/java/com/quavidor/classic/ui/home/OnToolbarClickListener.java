package com.quavidor.classic.ui.home;

/**
 * This interface will be implemented by the Activity which
 * handles the menu item clicks triggered by the Fragments
 */
public interface OnToolbarClickListener {

    /**
     * This callback will notify the Toolbar menu item that was clicked
     *
     * @param tag that corresponds to the menu item that was clicked
     */
    void onToolbarClicked(int tag);

    /**
     * This callback will close the toolbar popup menu
     */
    void closeToolbarMenu();
}

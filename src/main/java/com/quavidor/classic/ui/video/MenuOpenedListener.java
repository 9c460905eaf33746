package com.quavidor.classic.ui.video;

import com.quavidor.classic.model.Video;

/**
 * Implemented by the host of a video player and its up-next list, which keeps only one options
 * menu open at a time and marks the video now playing in the list.
 */
public interface MenuOpenedListener {

    /**
     * @param isMenuOpened true when a row menu of the list opened, false when the menu of the
     *                     current video opened and the row menus must close
     */
    void menuOpened(boolean isMenuOpened);

    void videoPlayed(Video video);
}

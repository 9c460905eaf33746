package com.quavidor.classic.ui.video;

import android.content.res.Configuration;

/**
 * Told by the video player when the screen turns, so the host can hide its toolbar in landscape
 * and give the player the new height.
 */
public interface VideoPlayerEventsListener {

    /**
     * @param newConfig the new configuration
     * @param height    the height the video surface now takes (the full screen in landscape)
     */
    void onConfigurationChange(Configuration newConfig, int height);
}

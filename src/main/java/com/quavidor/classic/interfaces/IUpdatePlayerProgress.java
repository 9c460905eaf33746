/*
 * Callbacks carrying playback progress as current and total duration, and the playing position.
 */
package com.quavidor.classic.interfaces;

public interface IUpdatePlayerProgress {
        void updateProgressBar(long currentDuration, long totalDuration);
        void CurrentPlayingSong(int position);
}

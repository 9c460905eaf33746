package com.quavidor.classic.play;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Interface representing either Local or Remote Playback. The {@link MusicService}
 * works directly with an implementation of  this interface to play the music.
 */
public interface Playback {
    /**
     * CastPlayback checks for a null callback before each call, so setting none silences its
     * notifications.
     */
    void setCallback(Callback callback);

    void start();

    /**
     * Stop the current playback. If notifyListeners if false, the callback won't
     * be called.
     *
     * @param notifyListeners Boolean indicating whether the listeners should be
     * notified of playback stopped, false otherwise.
     */
    void stop(boolean notifyListeners, boolean pMediaSessionActive, boolean pMediaSessionReady);

    /**
     * In CastPlayback this only records the value; no callback fires.
     */
    void setState(int state);

    /**
     * Get the current playback state, as defined by PlaybackState.STATE_* constants.
     */
    int getState();

    /**
     * @return boolean indicating whether the "current" source is playing.
     */
    boolean isPlaying();

    /**
     * Get the current stream position, expressed in milliseconds.
     */
    int getCurrentStreamPosition();

    /**
     * Set the latest playback position, expressed in milliseconds.
     */
    void setCurrentStreamPosition(int pos);

    /**
     * Store the current stream position as the last known position.
     */
    void updateLastKnownStreamPosition();

    /**
     * Get the total duration of the current stream, in milliseconds.
     */
    int getTotalDuration();

    /**
     * @return true if connected to a remote player.
     */
    boolean isConnected();

    /**
     * Start/setup the playback of the given queue item.
     */
    void play(MediaSessionCompat.QueueItem item);

    /**
     * Pause the current playback.
     */
    void pause();

    /**
     * Seek Playback to the passed position in milliseconds.
     */
    void seekTo(int position);

    /**
     * Set the current mediaId.
     */
    void setCurrentMediaId(String mediaId);

    /**
     * Get the current mediaId.
     */
    String getCurrentMediaId();

    /**
     * Set the current streamType.
     */
    void setCurrentStreamType(String mStreamType);

    /**
     * Get the current streamType.
     */
    String getCurrentStreamType();

    /**
     * CastPlayback ignores the playlist id.
     */
    void setPlaylistId(String id);

    /**
     * Events sent from a playback to its owner. CastPlayback raises only onPlaybackStatusChanged
     * and onError.
     */
    interface Callback {
        void onPlaybackStatusChanged(int state);

        void onCompletion();

        void onError(String error);

        void setCurrentMediaId(String mediaId);

        void onMetadataChanged(String mediaId);

        void onPreviewTimeUp();
    }
}

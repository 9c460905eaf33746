package com.quavidor.classic.ui.video;

import android.support.v4.media.session.PlaybackStateCompat;

import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.Video;

/**
 * Plays videos for the screens of the host activity (HomeActivity implements it). Fragments reach
 * it by casting their context; the players report back through {@link Callback}. The current video
 * and its playback state are kept here and sent to observers registered with
 * {@link #registerVideoCallbacks(NotificationManager.Observer)} as the VIDEO_META_CHANGED and
 * VIDEO_PLAY_STATE_CHANGED notifications.
 */
public interface VideoController {

    /**
     * Plays a video of a studio or artist list. videoListType ("video_list_none",
     * "video_list_download" or "video_list_favorite") picks the up-next list shown in the player,
     * and needListRefresh asks an open player to rebuild that list.
     */
    void playVideo(String videoId, String studioId, String artistId, Video video, String videoListType,
                   boolean needListRefresh);

    /**
     * Plays a video of a playlist; the playlist's videos become the up-next list.
     */
    void playVideo(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh);

    void pause();

    void playNext();

    void playPrevious();

    void stop();

    /**
     * Closes the video player.
     */
    void close();

    /**
     * Stores the video now in the player (null when the player is gone) and notifies observers.
     */
    void updateVideoMeta(Video video);

    Video getVideoMeta();

    void updatePlaybackState(PlaybackStateCompat state);

    PlaybackStateCompat getPlaybackState();

    void registerVideoCallbacks(NotificationManager.Observer callback);

    void unregisterVideoCallbacks(NotificationManager.Observer callback);

    void setPlaylistId(String playlistId);

    String getPlayListId();

    /**
     * Events of a video player (TextureVideoFragment) to the object that hosts it.
     */
    interface Callback {

        /**
         * The current video played to its end.
         */
        void onCompletion();

        /**
         * Playback failed; error is a message for the playback state.
         */
        void onError(String error);

        /**
         * state is a PlaybackState constant.
         */
        void onPlaybackStatusChanged(int state);

        void setCurrentMediaId(String mediaId);

        void onMetadataChanged(String mediaId);

        /**
         * Asks the host to minimise the player.
         */
        void minimize();

        boolean isMaximized();
    }
}

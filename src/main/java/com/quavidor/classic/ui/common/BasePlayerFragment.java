/*
 * Connects a fragment to the host activity's audio media controller and its video controller, and
 * forwards their events to abstract hooks that subclasses implement. onAttach casts the context to
 * both provider types. onStart pushes the current audio metadata and state if a controller already
 * exists, registers with the video controller and subscribes to notification-manager events, and
 * onStop undoes all three. Notifications are routed by type in update, and
 * MEDIA_CONTROLLER_CONNECTED registers the controller callback late. Playback commands go through
 * the controller's transport controls and do nothing when no controller is available.
 */
package com.quavidor.classic.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.MediaQueueItem;
import com.quavidor.classic.R;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.chromecast.CastAddToQueueDialog;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

public abstract class BasePlayerFragment extends BaseFragment {

    private static final String TAG = "BasePlayerFragment";

    private static final int ACTION_NEXT = 1;
    private static final int ACTION_PREVIOUS = 2;
    private static final int ACTION_NONE = 3;

    /**
     * Receives the Video parcel from a VIDEO_META_CHANGED bundle; it is null when the bundle lacks
     * that key.
     */
    protected abstract void onVideoMetaChanged(Video video);

    /**
     * Receives the state parcel from a VIDEO_PLAY_STATE_CHANGED bundle, null when the key is
     * absent.
     */
    protected abstract void onVideoPlayStateChanged(PlaybackStateCompat state);

    /**
     * Both values are read with getInt, so a missing key arrives as 0.
     */
    protected abstract void onVideoCastPlayStateChanged(int state, int idleReason);

    protected abstract void onFavoriteVideoStatusChanged();

    protected abstract void onFavoriteSongStatusChanged();

    /**
     * Called from the controller callback, which drops null states, and from onConnected, which
     * checks only metadata, so the state passed from there may be null.
     */
    protected abstract void onPlaybackStateChanged(PlaybackStateCompat state);

    /**
     * Both callers pass only non-null metadata.
     */
    protected abstract void onMetadataChanged(MediaMetadataCompat metadata);
    /**
     * Both fields refer to the host activity from onAttach until onDetach, and most helpers below
     * check them for null so they become no-ops after detach.
     */
    private MediaControllerProvider mMediaControllerProvider;

    private VideoController mVideoController;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts share one try, so a context missing either interface is rethrown with the
            // context's text in the message.
            mMediaControllerProvider = (MediaControllerProvider) context;
            mVideoController = (VideoController) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement MediaControllerProvider");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): " + hidden + " Fragment: " + this);
        // Hiding and showing a fragment does not rerun onStart, so becoming visible is a second
        // point where the controller callback is registered.
        if (!hidden) {
            registerControllerCallback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "fragment.onStop");
        // Mirrors onStart in the reverse order. It relies on the provider still being set, which
        // holds because onStop runs before onDetach.
        unRegisterControllerCallback();
        unregisterVideoCallbacks();
        unRegisterCallbacks();
    }

    /**
     * Removes the observers added in onStart.
     */
    private void unRegisterCallbacks() {
        NotificationManager.getInstance().removeObserver(Notification.SONGS_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().removeObserver(Notification.VIDEOS_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().removeObserver(Notification.PLAYLIST_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().removeObserver(Notification.MEDIA_CONTROLLER_CONNECTED, this);
    }

    private void unRegisterControllerCallback() {
        if (mMediaControllerProvider.getSupportableMediaController() != null) {
            mMediaControllerProvider.getSupportableMediaController().unregisterCallback(mCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the fields keeps the fragment from holding the activity after detach; the
        // getters then return null.
        mMediaControllerProvider = null;
        mVideoController = null;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "fragment.onStart");
        // With a controller already present, the current metadata and state are pushed at once.
        // Otherwise the MEDIA_CONTROLLER_CONNECTED observer added below registers the callback
        // later, without that initial push.
        if (mMediaControllerProvider.getSupportableMediaController() != null) {
            onConnected();
        }
        registerVideoCallbacks();
        NotificationManager.getInstance().addObserver(Notification.SONGS_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.VIDEOS_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.PLAYLIST_FAVORITE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.MEDIA_CONTROLLER_CONNECTED, this);
    }

    @Override
    public void update(Notification notification, Bundle bundle) {
        super.update(notification, bundle);
        // PLAYLIST_FAVORITE_CHANGED is subscribed in onStart but has no case here, so super.update
        // is the only handler it reaches.
        switch (notification) {
            case VIDEO_META_CHANGED:
                // A null bundle skips the hook entirely, so subclasses never see these events
                // without a bundle.
                if (bundle != null) {
                    Video video = bundle.getParcelable("key_extra_video_meta");
                    onVideoMetaChanged(video);
                }
                break;
            case VIDEO_PLAY_STATE_CHANGED:
                if (bundle != null) {
                    PlaybackStateCompat playbackState = bundle.getParcelable("key_extra_video_play_state");
                    onVideoPlayStateChanged(playbackState);
                }
                break;
            case VIDEO_CAST_PLAY_STATE_CHANGED:
                if (bundle != null) {
                    int state = bundle.getInt("state");
                    int idleResone = bundle.getInt("idlereson");
                    onVideoCastPlayStateChanged(state, idleResone);
                }
                break;
            case SONGS_FAVORITE_CHANGED:
                onFavoriteSongStatusChanged();
                break;
            case VIDEOS_FAVORITE_CHANGED:
                onFavoriteVideoStatusChanged();
                break;
            case MEDIA_CONTROLLER_CONNECTED:
                // Only registers the callback; the hooks first fire on the next metadata or state
                // change.
                registerControllerCallback();
                break;
        }
    }

    /**
     * Registers the callback and then pushes the current track and state once. With no metadata it
     * returns after registering, so the hooks are not called without a track.
     */
    public void onConnected() {
        registerControllerCallback();
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController != null) {
            MediaMetadataCompat metadata = mediaController.getMetadata();
            if (metadata == null) {
                return;
            }
            onMetadataChanged(mediaController.getMetadata());
            onPlaybackStateChanged(mediaController.getPlaybackState());
        }
    }

    /**
     * One instance is kept so that unregisterCallback removes exactly what registerCallback added.
     * Null states and metadata are filtered before any hook runs.
     */
    private MediaControllerCompat.Callback mCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (state == null) {
                return;
            }
            Log.d(TAG, "Received playback state change to state " + state.getState());
            // The qualified call is needed because this callback method has the same name as the
            // fragment's hook.
            BasePlayerFragment.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            Log.d(TAG, "Received metadata state change to mediaId=" +
                    metadata.getDescription().getMediaId() +
                    " song=" + metadata.getDescription().getTitle());
            BasePlayerFragment.this.onMetadataChanged(metadata);
        }
    };

    /**
     * Reached from onConnected, onHiddenChanged and MEDIA_CONTROLLER_CONNECTED. The provider null
     * check makes it a no-op after detach.
     */
    private void registerControllerCallback() {
        if (mMediaControllerProvider == null) {
            return;
        }
        MediaControllerCompat mediaController = mMediaControllerProvider.getSupportableMediaController();
        Log.d(TAG, "onConnected, mediaController==null? " + String.valueOf(mediaController == null));
        if (mediaController != null) {
            mediaController.registerCallback(mCallback);
        }
    }

    /**
     * Returns null after detach or while the controller is not yet available; pause, play, skip
     * and playNewMedia all return early on that null.
     */
    protected MediaControllerCompat getMediaController() {
        return mMediaControllerProvider == null ? null : mMediaControllerProvider.getSupportableMediaController();
    }

    protected MediaControllerProvider getMediaControllerProvider() {
        return mMediaControllerProvider;
    }

    protected PlaybackStateCompat getPlaybackState() {
        MediaControllerCompat controllerCompat = getMediaController();
        return controllerCompat != null ? controllerCompat.getPlaybackState() : null;
    }

    protected void pause() {
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        controller.getTransportControls().pause();
    }

    protected void play() {
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        controller.getTransportControls().play();
    }

    protected void sendSkipNextCommand() {
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        controller.getTransportControls().skipToNext();
    }

    protected void sendSkipPreviousCommand() {
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        controller.getTransportControls().skipToPrevious();
    }

    protected String getCurrentPlayingId() {
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return null;
        }
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata == null) {
            return null;
        }

        return metadata.getDescription().getMediaId();
    }

    /**
     * Returns false when there is no controller, no metadata or an empty current id; otherwise it
     * is an exact string match, so a null mediaId gives false.
     */
    protected boolean isCurrentPlaying(String mediaId) {
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return false;
        }
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata == null) {
            return false;
        }
        String currentMediaId = metadata.getDescription().getMediaId();
        if (TextUtils.isEmpty(currentMediaId)) {
            return false;
        }
        return currentMediaId.equals(mediaId);
    }

    protected void playFromMediaId(ArrayList<? extends MediaModel> mediaList, String mediaId, boolean cancelPreviousNotifications) {
        setNewMediaListAndPlay(mediaList, mediaId, cancelPreviousNotifications);
    }

    protected void playFromMediaId(ArrayList<? extends MediaModel> mediaList, String mediaId, boolean cancelPreviousNotifications, String playListId) {
        setNewMediaListAndPlay(mediaList, mediaId, cancelPreviousNotifications, playListId);
    }

    /**
     * The provider's list is replaced only when the requested id is not already playing. For
     * example, with "a" playing, passing list L and "a" skips setSongsList and just calls
     * playFromMediaId("a"). A null list keeps the existing list.
     */
    private void setNewMediaListAndPlay(ArrayList<? extends MediaModel> mediaList, String mediaId, boolean cancelPreviousNotifications) {
        if (mediaList != null) {
            if (!isCurrentPlaying(mediaId)) {
                MusicProvider.getInstance(getActivity()).setSongsList(mediaList);
            }
        }
        playNewMedia(mediaId, cancelPreviousNotifications);
    }

    /**
     * Same as the overload above except that the playlist id is forwarded to playNewMedia.
     */
    private void setNewMediaListAndPlay(ArrayList<? extends MediaModel> mediaList, String mediaId, boolean cancelPreviousNotifications, String playListId) {
        if (mediaList != null) {
            if (!isCurrentPlaying(mediaId)) {
                MusicProvider.getInstance(getActivity()).setSongsList(mediaList);
            }
        }
        playNewMedia(mediaId, cancelPreviousNotifications, playListId);
    }

    private void playNewMedia(String mediaId, boolean cancelPreviousNotifications) {
        Log.d(TAG, "playNewMedia()");
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        // The flag travels to the session's playFromMediaId handler under "extra_key_should_stop".
        Bundle extraBundle = new Bundle();
        extraBundle.putBoolean("extra_key_should_stop", cancelPreviousNotifications);
        controller.getTransportControls().playFromMediaId(mediaId, extraBundle);
    }

    private void playNewMedia(String mediaId, boolean cancelPreviousNotifications, String playListId) {
        Log.d(TAG, "playNewMedia()");
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        Bundle extraBundle = new Bundle();
        extraBundle.putBoolean("extra_key_should_stop", cancelPreviousNotifications);
        // A null playListId is stored as a null string under this key.
        extraBundle.putString("extra_key_playlist_id", playListId);
        controller.getTransportControls().playFromMediaId(mediaId, extraBundle);
    }

    private void registerVideoCallbacks() {
        if (mVideoController != null) {
            // Registers this fragment itself; onStop removes the same object through
            // unregisterVideoCallbacks.
            mVideoController.registerVideoCallbacks(this);
        }
    }

    private void unregisterVideoCallbacks() {
        if (mVideoController != null) {
            mVideoController.unregisterVideoCallbacks(this);
        }
    }

    protected VideoController getVideoController() {
        return mVideoController;
    }

    /**
     * Forwards all arguments unchanged, or does nothing once detached.
     */
    public void playVideo(String videoId, String studioId, String artistId, Video video, String videoListType, boolean needListRefresh) {
        if (mVideoController != null) {
            mVideoController.playVideo(videoId, studioId, artistId, video, videoListType, needListRefresh);
        }
    }

    private void showAddToQueueDialog(String videoId, String studioId, String artistId, Video video, String videoListType, boolean needListRefresh) {
        CastAddToQueueDialog castAddToQueueDialog = CastAddToQueueDialog.newInstance(videoId, studioId, artistId
                , video, videoListType, needListRefresh);
        castAddToQueueDialog.setVideoController(mVideoController);
        castAddToQueueDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Must be called while attached, because getActivity() is dereferenced to get the fragment
     * manager. The dialog receives the current video controller, which may be null.
     */
    public void showAddToQueueDialog(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh) {
        CastAddToQueueDialog castAddToQueueDialog = CastAddToQueueDialog.newInstance(videoId, playlist, video, needListRefresh);
        castAddToQueueDialog.setVideoController(mVideoController);
        castAddToQueueDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Calls the same VideoController.playVideo overload as playVideo(String, AddPlaylist, Video,
     * boolean) below.
     */
    public void playCastVideo(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh) {
        if (mVideoController != null) {
            mVideoController.playVideo(videoId, playlist, video, needListRefresh);
        }
    }

    public void playVideo(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh) {
        if (mVideoController != null) {
            mVideoController.playVideo(videoId, playlist, video, needListRefresh);
        }
    }

    /**
     * These three do nothing here; only an override gives them behavior.
     */
    public void playCastVideo() {
    }

    public void pauseCastVideo() {
    }

    public void queueJumpToItem(MediaQueueItem item, MediaModel playlistModel) {
    }

    protected void pauseVideo() {
        if (mVideoController != null) {
            mVideoController.pause();
        }
    }

    protected void closeVideoPlayer() {
        if (mVideoController != null) {
            mVideoController.close();
        }
    }

    /**
     * Returns null when there is no video controller or it has no current video.
     */
    protected String getCurentPlayingVideoId() {
        if (mVideoController != null) {
            Video video = mVideoController.getVideoMeta();
            return video != null ? video.get_id() : null;
        }
        return null;
    }

    protected Video getCurentPlayingVideo() {
        return mVideoController != null ? mVideoController.getVideoMeta() : null;
    }

    protected PlaybackStateCompat getVideoPlaybackState() {
        PlaybackStateCompat playbackState = null;
        if (mVideoController != null) {
            playbackState = mVideoController.getPlaybackState();
        }
        return playbackState;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    /**
     * Shows an alert that cannot be cancelled, with an OK button, an empty cancel label, a
     * positive listener that does nothing and no negative listener. mFragmentInteractionListener
     * comes from BaseFragment.
     */
    protected void showErrorMessage(String title, String message) {
        String okString = getString(R.string.ok);
        mFragmentInteractionListener.showAlert(title, message, okString, "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    /**
     * Controls are hidden without a controller, metadata and playback state, and also in the
     * ERROR, NONE and STOPPED states. Any other state shows them; for example, a paused track
     * returns true.
     */
    protected boolean shouldShowControls() {
        MediaControllerCompat mediaControllerCompat = getMediaController();
        if (mediaControllerCompat == null ||
                mediaControllerCompat.getMetadata() == null ||
                mediaControllerCompat.getPlaybackState() == null) {
            return false;
        }
        switch (mediaControllerCompat.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                return false;
            default:
                return true;
        }
    }
}

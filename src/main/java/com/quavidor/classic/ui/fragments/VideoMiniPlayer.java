/*
 * Hosts a video player fragment and a companion list fragment inside a draggable panel of an
 * activity, and relays player, panel and list events between them and a VideoController. init
 * stores the activity views and ids, clears any earlier fragments, adds the player and then the
 * list, pushes the current video's metadata and lays out the panel. The playVideo overloads
 * replace the current item and either reuse the attached player or add a new one, optionally
 * rebuilding the list. The list reports its contents back as the playing queue, which onCompletion
 * walks in a loop. Player state changes are turned into PlaybackStateCompat objects for the
 * controller. Most methods dereference the activity, so init must run first.
 */
package com.quavidor.classic.ui.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quavidor.classic.R;
import com.quavidor.classic.draggblepannel.DraggableListener;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.download.VideoDownloadListFragment;
import com.quavidor.classic.ui.myfavourites.VideoFavoriteListFragment;
import com.quavidor.classic.ui.video.MenuOpenedListener;
import com.quavidor.classic.ui.video.TextureVideoFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoListFragment;
import com.quavidor.classic.ui.video.VideoListUpdateListener;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.QueueHelper;

import java.util.ArrayList;

/**
 * Implements five listener interfaces so one instance can be handed to the player fragment, the
 * list fragments and the draggable panel. Most callbacks find their target fragment again through
 * the fragment manager by tag.
 */
public class VideoMiniPlayer implements VideoPlayerEventsListener, MenuOpenedListener, DraggableListener, VideoController.Callback,
        VideoListUpdateListener {
    public static final String TAG = VideoMiniPlayer.class.getSimpleName();
    private final VideoController mVideoController;
    private Video mVideo;
    /**
     * Selects which list fragment addVideoListFragment creates when no playlist is set. Values
     * other than the download and favorite ones fall through to the generic VideoListFragment.
     */
    private String mVideoListType = "video_list_none";
    private String mVideoId;
    /**
     * When non-null, this takes priority over mVideoListType. The playlist overload of playVideo
     * sets it and the other overload clears it.
     */
    private AddPlaylist mPlaylist;
    private View mDragViewContainer;
    private VideoPlayerEventsListener mVideoPlayerEventsListener;
    private AppCompatActivity mActivity;
    private DraggableView mDraggableView;
    private View mToolbarContainer;
    private String mArtistId;
    private String mStudioId;
    private VideoListFragment mVideoListFragment;
    /**
     * Set on each playVideo call. onCompletion resets it to false, so advancing through the queue
     * keeps the existing list.
     */
    private boolean mNeedListRefresh;
    private int mDragViewMargin;
    /**
     * Set by minimize when it first has to release forced landscape. onConfigurationChange
     * consumes it once.
     */
    private boolean mShouldMinimize;
    /**
     * Holds the most recently added player fragment. pause, stop and playback-state reporting use
     * this reference, while the other methods look the player up by tag.
     */
    private TextureVideoFragment mVideoFragment;
    /**
     * Filled from the list fragment through onVideoListUpdated. While it is null or empty,
     * onCompletion stops playback instead of advancing.
     */
    private ArrayList<MediaModel> mPlayingQueue;
    /**
     * Position of mVideoId inside mPlayingQueue. It is recomputed when the queue or the current
     * video changes, and onCompletion advances it.
     */
    private int mCurrentIndexOnQueue;

    public VideoMiniPlayer(VideoController videoController) {
        mVideoController = videoController;
    }

    /**
     * Sets up the panel for a studio, artist or list-type source. removeFragments runs before
     * addFragments so a second init does not stack a new player and list over the old ones under
     * the same tags. video must be non-null because its id is read for the metadata call.
     * mPlaylist is not touched here, so a playlist set by an earlier call stays in effect.
     */
    public void init(AppCompatActivity activity, View toolbarContainer, DraggableView draggableView, View dragViewContainer
            , int dragViewMargin, String videoId, String studioId
            , String artistId, Video video, String videoListType) {
        mActivity = activity;
        mToolbarContainer = toolbarContainer;
        mDraggableView = draggableView;
        mVideoId = videoId;
        mStudioId = studioId;
        mArtistId = artistId;
        mVideo = video;
        mVideoListType = videoListType;
        mDragViewContainer = dragViewContainer;
        mDragViewMargin = dragViewMargin;
        removeFragments();
        addFragments();
        onMetadataChanged(mVideo.get_id());
        setDraggableView();
    }

    /**
     * Playlist variant of init. With a non-null playlist, the list is built from the playlist
     * whatever mVideoListType holds, and the player fragment receives the playlist id.
     */
    public void init(AppCompatActivity activity, View toolbarContainer, DraggableView draggableView, View dragViewContainer
            , int dragViewMargin, String videoId, AddPlaylist playlist, Video video) {
        mActivity = activity;
        mToolbarContainer = toolbarContainer;
        mDraggableView = draggableView;
        mVideoId = videoId;
        mPlaylist = playlist;
        mVideo = video;
        mDragViewContainer = dragViewContainer;
        mDragViewMargin = dragViewMargin;
        removeFragments();
        addFragments();
        onMetadataChanged(mVideo.get_id());
        setDraggableView();
    }

    /**
     * Receives the configuration changes forwarded by onConfigurationChange. It may be left null.
     */
    public void setVideoPlayerEventsListener(VideoPlayerEventsListener videoPlayerEventsListener) {
        mVideoPlayerEventsListener = videoPlayerEventsListener;
    }

    /**
     * The player transaction is committed at once, and the list follows 350 ms later on a Handler
     * bound to the calling thread's looper. The runnable reads the fields as they are when the
     * delay expires, not as they were when it was scheduled.
     */
    public void addFragments() {
        addVideoFragment(mStudioId, mArtistId, mVideoId, mVideo);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addVideoListFragment(mStudioId, mArtistId);
            }
        }, 350);
    }

    /**
     * Creates the player for the given id and video, and registers this object as its event,
     * callback and menu listener. The playlist id is attached only when a playlist is set. The tag
     * TextureVideoFragment.TAG is what getTextureVideoFragment searches for later.
     */
    private void addVideoFragment(String studioId, String artistId, String videoId, Video video) {
        TextureVideoFragment fragment = TextureVideoFragment.newInstance(videoId, video, true, false, "");
        fragment.setVideoPlayerEventsListener(this);
        fragment.setVideoCallbackListener(this);
        if (mPlaylist != null)
            fragment.setPlaylistId(mPlaylist.get_id());
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.video_player_container, fragment, TextureVideoFragment.TAG)
                .commit();
        fragment.setMenuOpenedListener(this);
        mVideoFragment = fragment;
    }

    /**
     * Chooses exactly one list fragment: the playlist comes first, then download, then favorite,
     * and otherwise the studio/artist list. Each is placed in videosList_container under its own
     * class TAG, and each reports queue changes back through onVideoListUpdated.
     */
    private void addVideoListFragment(String studioId, String artistId) {
        if (mPlaylist != null) {
            VideoListFragment fragment = VideoListFragment.create(mPlaylist, mVideo);
            fragment.setIsInPlayer(true);
            fragment.setVideoListUpdateListener(this);
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.videosList_container, fragment, VideoListFragment.TAG)
                    .commit();
            fragment.setMenuOpenedListener(this);
        } else {
            if ("video_list_download".equals(mVideoListType)) {
                if (mVideo instanceof Video) {
                    VideoDownloadListFragment fragment = VideoDownloadListFragment.getInstance(mVideo, false);
                    fragment.setIsInPlayer(true);
                    fragment.setVideoListUpdateListener(this);
                    mActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.videosList_container, fragment, VideoDownloadListFragment.TAG)
                            .commit();
                    fragment.setMenuOpenedListener(this);
                }
            } else if ("video_list_favorite".equals(mVideoListType)) {
                VideoFavoriteListFragment fragment = VideoFavoriteListFragment.getInstance(mVideo, false);
                fragment.setIsInPlayer(true);
                fragment.setVideoListUpdateListener(this);
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.videosList_container, fragment, VideoFavoriteListFragment.TAG)
                        .commit();
                fragment.setMenuOpenedListener(this);
            } else {
                VideoListFragment fragment = VideoListFragment.create(studioId, artistId, mVideo, false);
                fragment.setIsInPlayer(true);
                fragment.setVideoListUpdateListener(this);
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.videosList_container, fragment, VideoListFragment.TAG)
                        .commit();
                fragment.setMenuOpenedListener(this);
            }
        }
    }

    /**
     * Switches to a video from a studio/artist source and clears any playlist, so a later list
     * rebuild goes by mVideoListType. needListRefresh decides whether the list fragment is
     * replaced.
     */
    public void playVideo(String videoId, String studioId
            , String artistId, Video video, String videoListType, boolean needListRefresh) {
        mVideoId = videoId;
        mVideo = video;
        mStudioId = studioId;
        mArtistId = artistId;
        mVideoListType = videoListType;
        mPlaylist = null;
        mNeedListRefresh = needListRefresh;
        onPlayVideo();
    }

    /**
     * Shared by both playVideo overloads and onCompletion. If a player fragment is attached, it is
     * reused and the lists are told which item is current; otherwise a new player is added.
     * Example: with needListRefresh true and a favorites list on screen, all three list tags are
     * removed and a list for the current source is added straight away, without the 350 ms delay
     * used by addFragments.
     */
    private void onPlayVideo() {
        if (mVideoId != null) {
            mCurrentIndexOnQueue = QueueHelper.getVideoIndexOnQueue(mPlayingQueue, mVideoId);
        }
        onMetadataChanged(mVideoId);
        TextureVideoFragment fragment = getTextureVideoFragment();
        if (fragment != null) {
            fragment.playVideo(mVideoId, mVideo);
            setCurrentPlayingToList(mVideo);
        } else {
            addVideoFragment(mStudioId, mArtistId, mVideoId, mVideo);
        }
        if (mNeedListRefresh) {
            removeVideoListFragment();
            addVideoListFragment(mStudioId, mArtistId);
        }
    }

    /**
     * Playlist variant of playVideo. Unlike the other overload, it leaves mStudioId, mArtistId and
     * mVideoListType as they were; those are consulted only when mPlaylist is null.
     */
    public void playVideo(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh) {
        mVideoId = videoId;
        mVideo = video;
        mPlaylist = playlist;
        mNeedListRefresh = needListRefresh;
        onPlayVideo();
    }

    /**
     * Removes whichever of the three list fragments are present, so a list of a different type can
     * replace the current one. Each removal is its own transaction.
     */
    private void removeVideoListFragment() {
        Fragment videoListFragment = mActivity.getSupportFragmentManager()
                .findFragmentByTag(VideoListFragment.TAG);
        if (videoListFragment != null) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(videoListFragment).commit();
        }
        Fragment videoFavoriteListFragment = mActivity.getSupportFragmentManager()
                .findFragmentByTag(VideoFavoriteListFragment.TAG);
        if (videoFavoriteListFragment != null) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(videoFavoriteListFragment).commit();
        }
        Fragment videoDownloadListFragment = mActivity.getSupportFragmentManager()
                .findFragmentByTag(VideoDownloadListFragment.TAG);
        if (videoDownloadListFragment != null) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(videoDownloadListFragment).commit();
        }
    }


    @Override
    public void onConfigurationChange(Configuration newConfig, int screenType) {
        if (mVideoPlayerEventsListener != null) {
            mVideoPlayerEventsListener.onConfigurationChange(newConfig, screenType);
        }
        if (mShouldMinimize) {
            mShouldMinimize = false;
            int delay = (mActivity != null && mActivity.getResources().getBoolean(R.bool.isTablet)) ? 900 : 600;
            mDraggableView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDraggableView != null) {
                        mDraggableView.minimize();
                    }
                }
            }, delay);
        }
    }

    @Override
    public void menuOpened(boolean isMenuOpened) {
        if (!isMenuOpened) {
            VideoListFragment videoListFragment = (VideoListFragment) mActivity.getSupportFragmentManager()
                    .findFragmentByTag(VideoListFragment.TAG);
            VideoFavoriteListFragment videoFavoriteListFragment = (VideoFavoriteListFragment) mActivity.getSupportFragmentManager()
                    .findFragmentByTag(VideoFavoriteListFragment.TAG);
            VideoDownloadListFragment videoDownloadListFragment = (VideoDownloadListFragment) mActivity.getSupportFragmentManager()
                    .findFragmentByTag(VideoDownloadListFragment.TAG);
            if (videoListFragment != null) {
                videoListFragment.closeMenu();
            } else if (videoDownloadListFragment != null) {
                videoDownloadListFragment.closeMenu();
            } else if (videoFavoriteListFragment != null) {
                videoFavoriteListFragment.closeMenu();
            }
        }
    }

    @Override
    public void videoPlayed(Video video) {
        setCurrentPlayingToList(video);
    }

    /**
     * Marks the video as current in every list fragment that exists. The instanceof test also
     * skips a fragment of another type found under the same tag.
     */
    private void setCurrentPlayingToList(Video video) {
        Fragment videoListFragment = mActivity.getSupportFragmentManager().findFragmentByTag(VideoListFragment.TAG);
        if (videoListFragment instanceof VideoListFragment && videoListFragment != null) {
            ((VideoListFragment) videoListFragment).setCurrentPlayingVideo(video);
        }

        Fragment videoDownloadListFragment = mActivity.getSupportFragmentManager().findFragmentByTag(VideoDownloadListFragment.TAG);
        if (videoDownloadListFragment instanceof VideoDownloadListFragment && videoDownloadListFragment != null) {
            ((VideoDownloadListFragment) videoDownloadListFragment).setCurrentPlayingVideo(video);
        }

        Fragment videoFavoriteListFragment = mActivity.getSupportFragmentManager().findFragmentByTag(VideoFavoriteListFragment.TAG);
        if (videoFavoriteListFragment instanceof VideoFavoriteListFragment && videoFavoriteListFragment != null) {
            ((VideoFavoriteListFragment) videoFavoriteListFragment).setCurrentPlayingVideo(video);
        }
    }

    @Override
    public void onMaximized() {
        Log.d(TAG, "onMaximized()");
        TextureVideoFragment videoFragment = getTextureVideoFragment();
        if (videoFragment != null) {
            videoFragment.onMaximized();
        }
    }

    @Override
    public void onMinimized() {
        Log.d(TAG, "onMinimized()");
        TextureVideoFragment videoFragment = getTextureVideoFragment();
        if (videoFragment != null) {
            videoFragment.onMinimized();
        }
    }

    @Override
    public void onClosedToLeft() {
        Log.d(TAG, "onClosedToLeft()");
        removeFragments();
    }

    @Override
    public void onClosedToRight() {
        Log.d(TAG, "onClosedToRight()");
        removeFragments();
    }

    @Override
    public void onUpdateDragViewPosition(float percentage) {
        getTextureVideoFragment();
    }

    /**
     * Returns null when no fragment carries the tag. The cast assumes that anything under this tag
     * is a TextureVideoFragment.
     */
    private TextureVideoFragment getTextureVideoFragment() {
        return (TextureVideoFragment) mActivity.getSupportFragmentManager().findFragmentByTag(
                TextureVideoFragment.TAG);
    }

    private VideoListFragment getVideoListFragment() {
        return (VideoListFragment) mActivity.getSupportFragmentManager().findFragmentByTag(
                VideoListFragment.TAG);
    }

    @Override
    public void onUpdateDragViewHorizontalPosition(float percentage) {
        getTextureVideoFragment();
    }

    /**
     * Removes the player and all list fragments, then clears the controller's video metadata with
     * null. It runs before re-adding in init and when the panel is closed.
     */
    private void removeFragments() {
        Fragment videoFragment = mActivity.getSupportFragmentManager().findFragmentByTag(
                TextureVideoFragment.TAG);
        if (videoFragment != null) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(videoFragment).commit();
        }
        removeVideoListFragment();
        mVideoController.updateVideoMeta(null);
    }

    public void playNext() {
    }

    public void playPrevious() {
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
    }

    /**
     * Builds a PlaybackStateCompat from the player fragment and sends it to the controller. The
     * position stays PLAYBACK_POSITION_UNKNOWN unless the fragment's state is neither 1 nor 7. A
     * non-null error replaces the state with STATE_ERROR and attaches the message. The state is
     * stamped with elapsedRealtime at speed 1.0.
     */
    public void updatePlaybackState(String error) {
        Log.d(TAG, "updatePlaybackState, playback state=" + mVideoFragment.getState());
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (mVideoFragment != null && (1 != mVideoFragment.getState() &&
                7 != mVideoFragment.getState())) {
            position = mVideoFragment.getCurrentStreamPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        setCustomAction(stateBuilder);
        int state = mVideoFragment.getState();
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.STATE_ERROR, error);
            state = PlaybackStateCompat.STATE_ERROR;
        }
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        mVideoController.updatePlaybackState(stateBuilder.build());
    }

    private void setCustomAction(PlaybackStateCompat.Builder stateBuilder) {

    }

    /**
     * Play, play-from-media-id and play-from-search are always advertised. Pause is added only
     * while the fragment reports that it is playing.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;
        if (mVideoFragment.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    @Override
    public void onCompletion() {
        if (mPlayingQueue != null && !mPlayingQueue.isEmpty()) {
            mCurrentIndexOnQueue++;
            if (mCurrentIndexOnQueue >= mPlayingQueue.size()) {
                mCurrentIndexOnQueue = 0;
            }
            if (mPlayingQueue != null && mPlayingQueue.size() > 0) {
                Video video = (Video) mPlayingQueue.get(mCurrentIndexOnQueue);
                if (video != null) {
                    mVideoId = video.get_id();
                    mVideo = video;
                    mNeedListRefresh = false;
                    onPlayVideo();
                }
            }
        } else {
            stop();
        }
    }

    @Override
    public void onError(String error) {
        Log.d(TAG, "onError(): " + error);
        updatePlaybackState(error);
    }

    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState(null);
    }

    @Override
    public void onMetadataChanged(String metaData) {
        mVideoController.updateVideoMeta(mVideo);
    }

    @Override
    public void minimize() {
        // Leave forced landscape first; the actual minimize happens after the configuration change
        if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mShouldMinimize = true;
        } else {
            if (mDraggableView != null) {
                mDraggableView.minimize();
            }
        }
    }

    @Override
    public boolean isMaximized() {
        return (mDraggableView != null && mDraggableView.isMaximized());
    }

    /**
     * Acts on the last added player fragment held in mVideoFragment, not on a tag lookup.
     */
    public void pause() {
        if (mVideoFragment != null) {
            mVideoFragment.pause();
        }
    }


    /**
     * Passes true to the fragment's stop. onCompletion also reaches this method when there is no
     * queue.
     */
    public void stop() {
        if (mVideoFragment != null) {
            mVideoFragment.stop(true);
        }
    }

    @Override
    public void onVideoListUpdated(ArrayList<MediaModel> videos) {
        mPlayingQueue = videos;
        if (mVideoId != null) {
            mCurrentIndexOnQueue = QueueHelper.getVideoIndexOnQueue(mPlayingQueue, mVideoId);
        }
    }

    /**
     * Shows the toolbar, sets the container's top margin to the value given to init, and sizes the
     * panel's top view from video_view_height. The container's layout params are cast to
     * RelativeLayout.LayoutParams, so it must sit inside a RelativeLayout.
     */
    private void setDraggableView() {
        if (mDraggableView != null) {
            final Context context = mDraggableView.getContext();
            mToolbarContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDragViewContainer
                    .getLayoutParams();
            layoutParams.topMargin = mDragViewMargin;
            mDragViewContainer.setLayoutParams(layoutParams);
            mDraggableView.setTopViewHeight((int) context.getResources().getDimension(
                    R.dimen.video_view_height));
        }
    }

}

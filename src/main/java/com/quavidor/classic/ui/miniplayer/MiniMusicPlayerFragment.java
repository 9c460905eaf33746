/*
 * Drives a slide-up audio player panel that has a compact bar and an expanded view, and reacts to
 * media-session callbacks from the base player fragment. A metadata change fills in titles,
 * artwork, duration, favourite state, album/raaga/taal details and download status, then reshapes
 * the layout by the song's player type. A playback-state change swaps the play/pause icons and
 * starts or stops a once-a-second seekbar tick; the tick runs on a single-thread scheduler and is
 * posted to mHandler to touch views. Clicks go to transport commands, to favourite, share and
 * playlist actions, and to offline download, which polls its progress every two seconds on a
 * separate handler. The hosting activity must implement SlidingPanelController, and slide
 * callbacks switch between the compact bar and the toolbar.
 */
package com.quavidor.classic.ui.miniplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every control registered in initUi and receives the panel's slide
 * events as SlidingPanelListener.
 */
public class MiniMusicPlayerFragment extends BasePlayerFragment implements View.OnClickListener, SlidingPanelListener {

    private static final String TAG = "MiniMusicPlayerFragment";

    /**
     * Set in onAttach from the host activity; minimizePlayer and expandAndCollapsePlayer check it
     * for null before use.
     */
    private SlidingPanelController mSlidingPanelController;

    private RelativeLayout mMiniMusicPlayerContainer;

    private ClassicTextView mArtistSmall;
    private TextView mTitleSmall;
    private ImageView mMiniPlayerSongImage;
    private ImageView mMiniMusicPlayerDownArrow;

    private ProgressWheel mLoading;
    private ProgressWheel mLoadingLarge;
    private TextView mStart, mEnd;
    private Drawable mPauseDrawableLarge;
    private Drawable mPlayDrawableLarge;
    private ImageButton mPlayPause;
    private ImageButton mPlayPauseLarge;

    private SeekBar mSeekbar;
    private LinearLayout mTimerContainer;

    /**
     * Period of the seekbar tick in milliseconds; updateProgress extrapolates the position at each
     * tick, so the bar moves about once a second.
     */
    private static final long PROGRESS_UPDATE_INTERNAL = 1000;

    /**
     * Delay in milliseconds before the first tick after scheduling, so the bar catches up almost
     * at once when playback starts or a drag ends.
     */
    private static final long PROGRESS_UPDATE_INITIAL_INTERVAL = 100;

    /**
     * Handle to the repeating tick. stopSeekbarUpdate cancels it and scheduleSeekbarUpdate cancels
     * and then replaces it, so this field drives at most one tick at a time.
     */
    private ScheduledFuture<?> mScheduleFuture;

    private Drawable mPauseDrawableMini;
    private Drawable mPlayDrawableMini;

    /**
     * Last state passed to updatePlaybackState; updateProgress reads its position, last update
     * time and speed to work out where playback is now.
     */
    private PlaybackStateCompat mLastPlaybackState;

    private ImageView btnPrevious, btnNext;
    private ImageView mButtonPrevious, mButtonNext;


    /**
     * Only schedules the tick; the view work is posted to mHandler. Shut down in onDestroy, after
     * which scheduleSeekbarUpdate does nothing.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * One shared instance is posted on every tick, so onDestroy can drop any pending copy with a
     * single removeCallbacks.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Tied to the looper of the thread that constructs the fragment; it receives
     * mUpdateProgressTask from the scheduler thread.
     */
    private Handler mHandler = new Handler();

    private ImageView mCoverImage;
    private Toolbar mMiniMusicPlayerToolbar;
    private ClassicTextView mArtistLarge;
    private ClassicTextView mTitleLarge;
    private ClassicTextView mAlbumTitle;
    private ClassicTextView mTaal;
    private ClassicTextView mRaaga;
    private TextView mCastDeviceName;

    /** Favorites and Additional Buttons related */
    private RelativeLayout mFavourite;
    private ClassicTextView mFavoriteIcon;
    private boolean mIsFavourite;
    private RelativeLayout mAddToPlaylist;
    private RelativeLayout mShareSong;
    private RelativeLayout mDownloadButton;
    /**
     * Media item of the current track, assigned only in setFavouriteStatus. The favourite, share,
     * playlist, download and artist-detail code all read it, so it keeps the previous item until
     * metadata for a media id that MusicProvider knows arrives.
     */
    private MediaModel mMediaModel;
    /**
     * Runs the two-second download-progress poll held in mRunnable.
     */
    private Handler mDownloadHandler = new Handler();
    /**
     * The current poll. updateDownloadProgress removes it before building a new one, so only one
     * poll chain is active at a time.
     */
    private Runnable mRunnable;

    private LinearLayout mDownloadProgressContainer;
    private ProgressBar mDownloadProgress;
    private ClassicTextView mDownloadStart;
    private ClassicTextView mDownloadSuccess;
    private LinearLayout mMiniPlayerPlayerTopContainer;

    /**
     * True once the panel has slid to an offset of 0.1 or more. onPlayerSlide changes views only
     * when this flips, and onPlayerCollapsed resets it.
     */
    private boolean mIsExpanded;
    private ClassicTextView mMiniPlayerThemeOfDay;
    private LinearLayout mMenuOptionsLayout;
    private View mMenuTopView, mMenuBottomView;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Casts the host to SlidingPanelController. A host that does not implement it fails here, with
     * a ClassCastException that names the context, instead of failing later on a click.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            mSlidingPanelController = (SlidingPanelController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SlidingPanelController");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Ignores null metadata and a detached fragment. Order matters: updateMediaDescription writes
     * the subtitle into mArtistLarge, setFavouriteStatus then sets mMediaModel for
     * updateArtistDetail to read, and adjustUiForMediaType runs last so its theme or talent text
     * overrides the subtitle. updateDownloadInfo looks the item up by the current playing id, not
     * by mMediaModel.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        Log.d(TAG, "onMetadataChanged(): Hidden: " + isHidden() );
        if (mediaMetadata == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        updateMediaDescription(mediaMetadata);
        updateDuration(mediaMetadata);
        updateDownloadInfo();
        setFavouriteStatus(mediaMetadata);
        updateArtistDetail();
        adjustUiForMediaType(mediaMetadata);
    }

    /**
     * Reshapes the expanded view by the Song's player type; a non-Song item or an unknown media id
     * leaves the layout unchanged. "raagas" and "theme" hide the option row and pad the timer row,
     * "talent" only rewrites the artist and album text, and any other type restores the standard
     * layout.
     */
    private void adjustUiForMediaType(MediaMetadataCompat mediaMetadata) {
        String mediaId = mediaMetadata.getDescription().getMediaId();
        if (mediaId == null) {
            return;
        }

        ClassicMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }

        MediaModel mediaModel = musicMetaData.getMediaItem();
        if (mediaModel instanceof Song) {
            Song song = (Song) mediaModel;
            if ("raagas".equals(song.getPlayerType()) || "theme".equals(song.getPlayerType())) {
                mMenuOptionsLayout.setVisibility(View.GONE);
                // The bottom padding takes up the space of the hidden option row; the default
                // branch resets it to zero.
                int padding = (int) getResources().getDimension(R.dimen.dimen_20_dp);
                mTimerContainer.setPadding(0, 0, 0, padding);
                // Both names come from preferences. When the stored value is empty, the theme
                // label is hidden and mArtistLarge keeps its subtitle.
                String themeOfTheDay = ClassicPrefUtils.getInstance(getActivity()).getPrefString("theme_of_day_type_name", "");
                String raagaOfTheDay = ClassicPrefUtils.getInstance(getActivity()).getPrefString("theme_of_day_content_name", "");

                // INVISIBLE rather than GONE keeps the space of the divider views in the layout.
                mMenuTopView.setVisibility(View.INVISIBLE);
                mMenuBottomView.setVisibility(View.INVISIBLE);
                // The theme label shows only for the "theme" type; a "raagas" song hides it even
                // when a name is stored.
                if (!TextUtils.isEmpty(themeOfTheDay) && "theme".equals(song.getPlayerType())) {
                    mMiniPlayerThemeOfDay.setVisibility(View.VISIBLE);
                    mMiniPlayerThemeOfDay.setText(themeOfTheDay);
                } else {
                    mMiniPlayerThemeOfDay.setVisibility(View.GONE);
                }

                // Overwrites the subtitle set by updateMediaDescription. There is no else branch,
                // so without a stored name the subtitle stays.
                if (!TextUtils.isEmpty(raagaOfTheDay) && "theme".equals(song.getPlayerType())) {
                    mArtistLarge.setVisibility(View.VISIBLE);
                    mArtistLarge.setText(raagaOfTheDay);
                }

            } else if ("talent".equals(song.getPlayerType())) {
                // For "talent", the school name replaces the artist line and the subtitle moves to
                // the album line. The visibility of the option row and labels stays as the
                // previous item left it.
                if (!TextUtils.isEmpty(song.getSchoolName())) {
                    mArtistLarge.setText(song.getSchoolName());
                }

                MediaDescriptionCompat descriptionCompat = mediaMetadata.getDescription();
                if (descriptionCompat != null) {
                    mAlbumTitle.setText(descriptionCompat.getSubtitle());
                }

            } else {
                // Undoes every change made by the "raagas"/"theme" branch, so going from a theme
                // track back to a normal song restores the menu, dividers and padding.
                mTimerContainer.setPadding(0, 0, 0, 0);

                mMenuTopView.setVisibility(View.VISIBLE);
                mMenuBottomView.setVisibility(View.VISIBLE);
                mMenuOptionsLayout.setVisibility(View.VISIBLE);
                mMiniPlayerThemeOfDay.setVisibility(View.GONE);
                mArtistLarge.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Each update goes to updatePlaybackState, which also keeps the state for seekbar
     * extrapolation.
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        updatePlaybackState(state);
    }

    @Override
    protected void onVideoMetaChanged(Video video) {}

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat mLastPlaybackState) {}

    @Override
    protected void onVideoCastPlayStateChanged(int playState, int positionMillis) {}

    /**
     * All view setup happens here through initUi, because initializeUi from the base class has an
     * empty body.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.mini_music_layout, container, false);
        initUi(rootView);
        return rootView;
    }

    @Override
    protected void initializeUi() {}

    /**
     * Looks up every view by id, loads the four play/pause drawables and registers this fragment
     * as the click listener for the transport, menu and panel controls.
     */
    private void initUi(View view) {
        // Draws the notification badge count once at creation; updateNotificationCount redraws it
        // later on the root view.
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        mCoverImage = (ImageView) view.findViewById(R.id.player_cover_img_mini);
        mMiniMusicPlayerToolbar = (Toolbar) view.findViewById(R.id.mini_player_toolbar);
        mArtistLarge = (ClassicTextView) view.findViewById(R.id.mini_player_artist_name);
        mTitleLarge = (ClassicTextView) view.findViewById(R.id.song_title_mini);
        mAlbumTitle = (ClassicTextView) view.findViewById(R.id.album_title_mini);
        mTaal = (ClassicTextView) view.findViewById(R.id.txt_taal_mini);
        mRaaga = (ClassicTextView) view.findViewById(R.id.txt_raag_mini);


        mLoading = (ProgressWheel) view.findViewById(R.id.music_loading_progress);
        mLoadingLarge = (ProgressWheel) view.findViewById(R.id.music_loading_progress_main);
        mStart = (TextView) view.findViewById(R.id.song_current_duration_mini);
        mEnd = (TextView) view.findViewById(R.id.song_total_duration_mini);

        mFavourite = (RelativeLayout) view.findViewById(R.id.fav_btn_mini);
        mFavoriteIcon = (ClassicTextView) view.findViewById(R.id.fav_icon_tv);
        mAddToPlaylist = (RelativeLayout) view.findViewById(R.id.btn_player_addToplaylist_mini);
        mShareSong = (RelativeLayout) view.findViewById(R.id.btn_player_share_mini);
        mDownloadButton = (RelativeLayout) view.findViewById(R.id.btn_player_offline_mini);

        mMiniMusicPlayerContainer = (RelativeLayout) view.findViewById(R.id.mini_music_player_main_container);
        mArtistSmall = (ClassicTextView) view.findViewById(R.id.mini_title_player_artist_name);
        mTitleSmall = (TextView) view.findViewById(R.id.song_name);
        mMiniPlayerSongImage = (ImageView) view.findViewById(R.id.mini_artist_bg);
        mTimerContainer = (LinearLayout) view.findViewById(R.id.timerDisplay);
        mSeekbar = (SeekBar) view.findViewById(R.id.song_progressbar_mini);

        mMiniMusicPlayerDownArrow = (ImageView) view.findViewById(R.id.mini_player_down_arrow);
        mDownloadProgressContainer = (LinearLayout) view.findViewById(R.id.download_progress_view);
        mDownloadProgress = (ProgressBar) view.findViewById(R.id.media_download_progress);
        mDownloadStart = (ClassicTextView) view.findViewById(R.id.download_main_button);
        mDownloadSuccess = (ClassicTextView) view.findViewById(R.id.download_success);
        mMiniPlayerPlayerTopContainer = (LinearLayout) view.findViewById(R.id.mini_music_player_container);
        mMenuOptionsLayout = (LinearLayout) view.findViewById(R.id.layout_options);
        mMiniPlayerThemeOfDay = (ClassicTextView) view.findViewById(R.id.mini_player_theme_name);

        mMenuTopView = (View) view.findViewById(R.id.menu_top_view);
        mMenuBottomView = (View) view.findViewById(R.id.bottom_view);
        mCastDeviceName = (TextView) view.findViewById(R.id.cast_device_name);

        // The mini and large drawables are loaded once, so updatePlaybackState only swaps
        // references.
        mPauseDrawableMini = ActivityCompat.getDrawable(getActivity(), R.drawable.pause_button_mini);
        mPlayDrawableMini = ActivityCompat.getDrawable(getActivity(), R.drawable.play_button_mini);

        mPauseDrawableLarge = ActivityCompat.getDrawable(getActivity(), R.drawable.player_pause_button);
        mPlayDrawableLarge = ActivityCompat.getDrawable(getActivity(), R.drawable.player_play_button);
        // The route button sits inside the toolbar, so it is found through it. It starts GONE and
        // is then handed to the base class.
        mMediaRouteButton = (MediaRouteButton) mMiniMusicPlayerToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
        setMediaRouteButton(mMediaRouteButton);

        mMiniMusicPlayerDownArrow.setOnClickListener(this);
        mMiniMusicPlayerToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minimizePlayer();
            }
        });

        // Temporary maximum until updateDuration replaces it with the track length in
        // milliseconds; from then on progress values are millisecond positions.
        mSeekbar.setMax(100);

        mMiniMusicPlayerContainer.setOnClickListener(this);

        mPlayPause = (ImageButton) view.findViewById(R.id.mini_btn_play);
        mPlayPauseLarge = (ImageButton) view.findViewById(R.id.mini_btn_play_main);
        btnNext = (ImageView) view.findViewById(R.id.mini_btn_next);
        btnPrevious = (ImageView) view.findViewById(R.id.mini_btn_previous);

        mButtonNext = (ImageView) view.findViewById(R.id.btn_next);
        mButtonPrevious = (ImageView) view.findViewById(R.id.btn_previous);

        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);

        mButtonNext.setOnClickListener(this);
        mButtonPrevious.setOnClickListener(this);
        mPlayPauseLarge.setOnClickListener(this);

        mPlayPause.setOnClickListener(this);

        mAddToPlaylist.setOnClickListener(this);
        mFavourite.setOnClickListener(this);
        mShareSong.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        mMiniPlayerPlayerTopContainer.setOnClickListener(this);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Runs for drags and for programmatic setProgress alike, since fromUser is ignored, so
            // the elapsed-time label follows both the tick and the finger.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mStart.setText(ClassicUtil.formatMillis(progress));
            }

            // Stops the tick while the user drags, so updateProgress does not snap the thumb back
            // to the playing position.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopSeekbarUpdate();
            }

            // Seeks to the released position in milliseconds and then restarts the tick.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getMediaController().getTransportControls().seekTo(seekBar.getProgress());
                scheduleSeekbarUpdate();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Any download notification triggers a fresh read of the current track's status from the
     * database.
     */
    @Override
    protected void onDownloadStatusChanged(Notification event, Bundle bundle) {
        updateDownloadInfo();
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * Handles clicks on the playback controls and the player menu options
     * */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // A null playback state ignores the tap. None, stopped, paused and the 777 state resume
        // with play(); playing and buffering pause; any other state is only logged.
        if (id == R.id.mini_btn_play || id == R.id.mini_btn_play_main) {
            PlaybackStateCompat state = getPlaybackState();
            if (state == null) {
                return;
            }

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_NONE :
                case PlaybackStateCompat.STATE_STOPPED :
                case PlaybackStateCompat.STATE_PAUSED :
                case 777 :
                    play();
                    break;
                case PlaybackStateCompat.STATE_PLAYING :
                case PlaybackStateCompat.STATE_BUFFERING :
                    pause();
                    break;
                default :
                    Log.d(TAG, "onClick with state " + state.getState());
            }
        } else if (id == R.id.btn_next || id == R.id.mini_btn_next) {
            sendSkipNextCommand();
        } else if (id == R.id.btn_previous || id == R.id.mini_btn_previous) {
            sendSkipPreviousCommand();
        } else if (id == R.id.btn_player_addToplaylist_mini) {

            addToPlaylist();

        } else if (id == R.id.btn_player_offline_mini) {
            // The download path checks the allowSampling gate first and connectivity second; this
            // is the only call that passes true to allowSampling. Failing the gate posts
            // SHOW_USAGE_OVER_DIALOG to observers instead of acting.
            if (getActivity() == null) {
                return;
            }

            // Without a connection, the host's no-network dialog opens through
            // mFragmentInteractionListener, which is not declared in this class.
            if (ClassicUtil.allowSampling(getActivity(), true)) {
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    downloadOfflineSong();
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            } else {
                NotificationManager.getInstance()
                        .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
            }
        } else if (id == R.id.fav_btn_mini) {
            if (getActivity() == null) {
                return;
            }

            // Same gate and connectivity order as the download path, but called with false.
            if (ClassicUtil.allowSampling(getActivity(), false)) {
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    favouriteSong();
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            } else {
                NotificationManager.getInstance()
                        .notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
            }
        } else if (id == R.id.btn_player_share_mini) {
            shareSong();
        } else if (id == R.id.mini_player_down_arrow) {
            minimizePlayer();
        } else if (id == R.id.mini_music_player_container) {
            expandAndCollapsePlayer();
        }
    }

    /**
     * Collapses only; the down arrow and the toolbar tap both use it.
     */
    private void minimizePlayer() {
        if (mSlidingPanelController != null) {
            mSlidingPanelController.collapsePanel();
        }
    }

    /**
     * A tap on the compact bar flips the panel based on the controller's current expanded state.
     */
    private void expandAndCollapsePlayer() {
        if (mSlidingPanelController != null) {
            if (mSlidingPanelController.isExpanded()) {
                mSlidingPanelController.collapsePanel();
            } else {
                mSlidingPanelController.expandPanel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterMusicPlayerListener();
    }

    public void unRegisterMusicPlayerListener() {}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Order: cancel the current tick, shut down the scheduler so its isShutdown check refuses any
     * later scheduleSeekbarUpdate, then remove a tick already posted to mHandler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSeekbarUpdate();
        mExecutorService.shutdownNow();
        mHandler.removeCallbacks(mUpdateProgressTask);
    }

    /**
     * Skips while hidden or without a media controller. Otherwise it reads metadata from the
     * controller and refreshes the heart icon, which also reassigns mMediaModel.
     */
    @Override
    protected void onFavoriteSongStatusChanged() {
        if (isHidden()) {
            return;
        }

        if (getMediaController() == null)
            return;
        MediaMetadataCompat mediaMetadata = getMediaController().getMetadata();
        if (mediaMetadata != null) {
            setFavouriteStatus(mediaMetadata);
        }
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {}

    /**
     * Acts only on a Song. The favourite flag is rebuilt from FavoriteManager's id list: a match
     * sets it true and stops the loop, each non-matching id before a match sets it false, and an
     * empty list leaves the flag unchanged. The tap then toggles: a favourited song is
     * unfavourited; otherwise it is favourited and SHOW_RATE_AND_REVIEW_DIALOG is posted. Example:
     * with list [a, b] and song b, the flag is false after a and true at b, so the tap
     * unfavourites b.
     */
    private void favouriteSong() {
        if (getActivity() == null) {
            return;
        }

        if (!(mMediaModel instanceof Song)) {
            return;
        }
        Song song = (Song) mMediaModel;
        for (String id : FavoriteManager.getInstance().getFavouriteSongsList()) {
            if (song.get_id().equals(id)) {
                mMediaModel.setSongFavourited(true);
                break;
            } else {
                mMediaModel.setSongFavourited(false);
            }
        }

        if (mMediaModel.isSongFavourited()) {
            FavoriteManager.getInstance().unFavoriteMedia(getActivity(), song.get_id(), "song");
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
            mIsFavourite = false;
        } else {
            FavoriteManager.getInstance().favoriteMedia(getActivity(), song.get_id(), "song");
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
            mIsFavourite = true;
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        }
    }

    /**
     * The usage gate runs before the Song check, so a non-Song item passes the gate and then does
     * nothing. The caption is the song name, and the link is built from the song id.
     */
    private void shareSong() {
        if (getActivity() == null) {
            return;
        }

        if (ClassicUtil.allowSampling(getActivity(), false)) {
            ShareModel shareModel = new ShareModel();
            if (!(mMediaModel instanceof Song)) {
                return;
            }
            Song shareSong = (Song) mMediaModel;
            shareModel.setmCaption(shareSong.getName());
            shareModel.setmLink(ClassicUrlUtils.getSongShareLinkUrl(getActivity(), shareSong.get_id()));
            ClassicUtil.shareSongUrl(getActivity(), shareModel);
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Passes the song to the playlist dialog under the key "song". The dialog is shown only while
     * this fragment is added to its activity.
     */
    private void addToPlaylist() {
        if (getActivity() == null) {
            return;
        }

        if (ClassicUtil.allowSampling(getActivity(), false)) {
            if (!(mMediaModel instanceof Song)) {
                return;
            }
            Song proprtySong = (Song) mMediaModel;
            PlaylistDialogFragment fragmentDialog = PlaylistDialogFragment.newInstance();
            Bundle args = getMediaModel(proprtySong, new Bundle());
            fragmentDialog.setArguments(args);
            if (this.isAdded()) {
                fragmentDialog.show(getActivity().getSupportFragmentManager()
                        .beginTransaction(), "playlist_dialog");
            }
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Puts a Song or a Video under the same "song" key; any other model, or null, returns the
     * bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel proprtySong, Bundle args) {
        if (proprtySong instanceof Song) {
            args.putParcelable("song", (Song) proprtySong);
        } else if (proprtySong instanceof Video) {
            args.putParcelable("song", (Video) proprtySong);
        }

        return args;
    }

    /**
     * Reads the stored status for this song and user. When a new download is started,
     * checkIsSongOfflined reads the status back at once to switch the button views.
     */
    private void downloadOfflineSong() {
        if (getActivity() == null) return;
        if (!(mMediaModel instanceof Song)) return;
        Song currentSong = (Song) mMediaModel;
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(currentSong.get_id(), ClassicUtil.getUserId(getActivity()));

        // Skip songs that are already downloaded (1) or whose download is in progress (3)
        if (downloadStatus != 1 && downloadStatus != 3) {
            downloadSong();
            checkIsSongOfflined();
        }
    }

    /**
     * When getWiFiEnaled returns true, a download starts only on WiFi, and on other networks a
     * popup explains the setting. When it returns false, WiFi or mobile data both start the
     * download, and with neither nothing happens. A false from startDownload shows the "Failed to
     * Offline" popup. The only caller, downloadOfflineSong, checks that mMediaModel is a Song
     * before the cast here.
     */
    private void downloadSong() {
        if (getActivity() == null)
            return;
        String errorTitle = "Failed to Offline";
        String errorDescription = "Can't download media";

        Song currentSong = (Song) mMediaModel;
        boolean downloadEnabled = ClassicUtil.getWiFiEnaled(getActivity());

        if (downloadEnabled) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                MediaDownloadManager mediaDownloadManager = MediaDownloadManager.getInstance();
                boolean downloadStatus = mediaDownloadManager.startDownload(getActivity(), currentSong);
                if (!downloadStatus) {
                    ClassicUtil.showPopupMessage(getActivity(), errorTitle, errorDescription);
                    return;
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network",
                        "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                MediaDownloadManager mediaDownloadManager = MediaDownloadManager.getInstance();
                boolean downloadStatus = mediaDownloadManager.startDownload(getActivity(), currentSong);
                if (!downloadStatus) {
                    ClassicUtil.showPopupMessage(getActivity(), errorTitle, errorDescription);
                    return;
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                MediaDownloadManager mediaDownloadManager = MediaDownloadManager.getInstance();
                boolean downloadStatus = mediaDownloadManager.startDownload(getActivity(), currentSong);
                if (!downloadStatus) {
                    ClassicUtil.showPopupMessage(getActivity(), errorTitle, errorDescription);
                    return;
                }
            }
        }
    }

    /**
     * Maps the status read back from the database to the button views and to the Song's
     * download-clicked flag, which then sets the selected state of mDownloadButton. Status 0 shows
     * the bar held at 95; 1 shows the success label; 3 resets the bar to 0, broadcasts the song id
     * and starts polling; 2, 4 and any other value restore the start button. Any exception is
     * printed and the remaining steps are skipped.
     */
    private void checkIsSongOfflined() {
        if (getActivity() == null) {
            return;
        }

        int downloadStatus;
        try {
            Song activeSong = (Song) mMediaModel;
            downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(activeSong.get_id(), ClassicUtil.getUserId(getActivity()));
            Log.e(TAG, "Download Status " + downloadStatus);

            if (downloadStatus == 0) {
                activeSong.setDownloadClicked(true);
                showUpdateProgressView();
                setMiniPlayerProgress(95);
            } else if (downloadStatus == 1) {
                showDownloadSuccessView();
                activeSong.setDownloadClicked(false);
            } else if (downloadStatus == 2) {
                activeSong.setDownloadClicked(false);
                hideUpdateProgressView();
            } else if (downloadStatus == 3) {
                setMiniPlayerProgress(0);
                activeSong.setDownloadClicked(true);
                sendSongStatusBroadCast(getActivity(), activeSong.get_id());
                updateDownloadProgress(activeSong, getOfflineTrackList());
            } else if (downloadStatus == 4) {
                hideUpdateProgressView();
                activeSong.setDownloadClicked(false);
            } else {
                hideUpdateProgressView();
                activeSong.setDownloadClicked(false);
            }

            if (activeSong.isDownloadClicked()) {
                mDownloadButton.setSelected(true);
            } else {
                mDownloadButton.setSelected(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloaded-audio rows for the current user; updateDownloadProgress searches them for the
     * download id.
     */
    private ArrayList<MediaModel> getOfflineTrackList() {
        return DatabaseHelper.getHelperInstance(getActivity()).getDownloadAudioInfo(ClassicUtil.getUserId(getActivity()));
    }

    /**
     * Each of these three helpers shows exactly one of the start button, the progress row and the
     * success label.
     */
    private void showUpdateProgressView() {
        mDownloadStart.setVisibility(View.GONE);
        mDownloadProgressContainer.setVisibility(View.VISIBLE);
        mDownloadSuccess.setVisibility(View.GONE);
    }

    private void hideUpdateProgressView() {
        mDownloadStart.setVisibility(View.VISIBLE);
        mDownloadProgressContainer.setVisibility(View.GONE);
        mDownloadSuccess.setVisibility(View.GONE);
    }

    private void showDownloadSuccessView() {
        mDownloadStart.setVisibility(View.GONE);
        mDownloadProgressContainer.setVisibility(View.GONE);
        mDownloadSuccess.setVisibility(View.VISIBLE);
    }

    private void setMiniPlayerProgress(int songProgress) {
        mDownloadProgress.setProgress(songProgress);
    }

    /**
     * Reads the progress from MediaDownloadManager, shows at most 95 and returns the raw value, so
     * the poll can keep running past the displayed cap. Example: a reading of 97 shows 95 and
     * returns 97, which is still below the stop threshold of 98.
     */
    private int updateProgress(long downloadId, String mediaId) {
        MediaDownloadManager mediaDownloadManager = MediaDownloadManager.getInstance();

        int downloadProgress = mediaDownloadManager.getProgress(getActivity(), mediaId, downloadId);

        if (downloadProgress >= 95) {
            setMiniPlayerProgress(95);
        } else {
            setMiniPlayerProgress(downloadProgress);
        }

        return downloadProgress;
    }

    private void sendSongStatusBroadCast(Context context, String id) {
        ClassicUtil.sendSongStatusBroadcast(context, id);
    }

    /**
     * Finds the download id through a case-insensitive id match in the offline list and shows the
     * progress row when a match is found. The first poll runs after 2000 ms; with no match the id
     * stays 0, and that run returns at once without posting itself again.
     */
    private void updateDownloadProgress(final Song song, ArrayList<MediaModel> offlineSongList) {
        long downloadId = 0;
        if (offlineSongList != null && song != null) {
            for (MediaModel mediaItem : offlineSongList) {
                if (song.get_id().equalsIgnoreCase(mediaItem.get_id())) {
                    showUpdateProgressView();
                    downloadId = mediaItem.getDownloadId();
                    break;
                }
            }
        }

        /** Reset previous if set */
        if (mRunnable != null && mDownloadHandler != null) {
            mDownloadHandler.removeCallbacks(mRunnable);
        }

        final long finalDownloadId = downloadId;
        mRunnable = new Runnable() {
            public void run() {
                if (finalDownloadId == 0) {
                    return;
                }

                // Ends the chain once the fragment is no longer added, so a detached fragment's
                // views are not updated.
                if (!MiniMusicPlayerFragment.this.isAdded()) {
                    return;
                }

                int downloadProgress = updateProgress(finalDownloadId, song.get_id());

                // At 98 or more the chain ends; below that it posts itself again every 2000 ms.
                // Example: readings of 40, 70 and 99 take polls at about 2, 4 and 6 seconds, then
                // stop.
                if (downloadProgress >= 98) {
                    mDownloadHandler.removeCallbacks(mRunnable);
                } else {
                    mDownloadHandler.postDelayed(this, 2000L);
                }
            }
        };

        mDownloadHandler.postDelayed(mRunnable, 2000L);
    }

    /**
     * Resets mIsExpanded and shows the compact bar in place of the toolbar.
     */
    @Override
    public void onPlayerCollapsed() {
        Log.i(TAG, "onPanelCollapsed");
        mIsExpanded = false;
        mMiniMusicPlayerToolbar.setVisibility(View.GONE);
        mMiniPlayerPlayerTopContainer.setVisibility(View.VISIBLE);
    }

    /**
     * An offset of 0.1 is the one switch point. Below it the compact bar shows, and the passed
     * view is revealed only when shouldShowControls returns true. At or above it the toolbar shows
     * and the passed view is hidden. mIsExpanded makes each switch happen once per crossing:
     * offsets 0.05, 0.12, 0.3 switch only at 0.12.
     */
    @Override
    public void onPlayerSlide(float slideOffset, View view) {
        if (mIsExpanded && slideOffset < 0.1) {
            mIsExpanded = false;
            mMiniMusicPlayerToolbar.setVisibility(View.GONE);
            mMiniPlayerPlayerTopContainer.setVisibility(View.VISIBLE);
            if (shouldShowControls()) {
                view.setVisibility(View.VISIBLE);
            }
        } else if (!mIsExpanded && slideOffset >= 0.1) {
            mIsExpanded = true;
            mMiniPlayerPlayerTopContainer.setVisibility(View.GONE);
            mMiniMusicPlayerToolbar.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerExpanded() {}

    @Override
    public void onPlayerClosed() {}

    /**
     * Cancels any existing tick first, then schedules a new one unless the executor was shut down.
     * The scheduler thread only posts mUpdateProgressTask to mHandler.
     */
    private void scheduleSeekbarUpdate() {
        stopSeekbarUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, PROGRESS_UPDATE_INITIAL_INTERVAL,
                    PROGRESS_UPDATE_INTERNAL, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stores the state for updateProgress before changing views. Playing shows pause icons and
     * starts the tick. Paused, none, stopped and 777 show play icons and stop it. Buffering swaps
     * the buttons for spinners and stops it. Any other state is logged and the views stay as they
     * were.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        mLastPlaybackState = state;

        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPauseDrawableMini);
                mPlayPauseLarge.setImageDrawable(mPauseDrawableLarge);
                scheduleSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawableMini);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);
                stopSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawableMini);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);
                stopSeekbarUpdate();
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                mPlayPause.setVisibility(View.INVISIBLE);
                mPlayPauseLarge.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mLoadingLarge.setVisibility(View.VISIBLE);
                stopSeekbarUpdate();
                break;
            case 777:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawableMini);
                mPlayPauseLarge.setImageDrawable(mPlayDrawableLarge);
                stopSeekbarUpdate();
                break;
            default:
                Log.d(TAG, "Unhandled state " + state.getState());
        }
    }

    /**
     * cancel(false) lets a running tick finish but stops further runs. mScheduleFuture is not
     * cleared, so calling this twice has no extra effect.
     */
    private void stopSeekbarUpdate() {
        if (mScheduleFuture != null) {
            mScheduleFuture.cancel(false);
        }
    }

    /**
     * Returns when no state has been stored; in the paused state the stored position is used as it
     * is.
     */
    private void updateProgress() {
        if (mLastPlaybackState == null) {
            return;
        }
        long currentPosition = mLastPlaybackState.getPosition();
        if (mLastPlaybackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Unless paused, (delta * speed) + last position approximates the current position,
            // where delta is the time elapsed since the last position update.
            long timeDelta = SystemClock.elapsedRealtime() -
                    mLastPlaybackState.getLastPositionUpdateTime();
            // The int cast applies to timeDelta only, and the float product is narrowed back to
            // long by the compound assignment. Example: position 30000, last update 1500 ms ago,
            // speed 1.0 gives 31500, which goes into the bar as milliseconds.
            currentPosition += (int) timeDelta * mLastPlaybackState.getPlaybackSpeed();
        }
        mSeekbar.setProgress((int) currentPosition);
    }

    /**
     * Copies the title and subtitle into both the compact and the expanded labels and loads the
     * icon URI into both image views; a null description leaves the old text.
     */
    private void updateMediaDescription(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        MediaDescriptionCompat description = metadata.getDescription();
        if (description == null) {
            return;
        }

        Log.d(TAG, "updateMediaDescription called ");
        mTitleSmall.setText(description.getTitle());
        mArtistSmall.setText(description.getSubtitle());
        mTitleLarge.setText(description.getTitle());
        mArtistLarge.setText(description.getSubtitle());
        loadImages(description.getIconUri(), metadata);
        setCastDeviceName();
    }

    /**
     * Only hides the device label; updateMediaDescription and castIconVisibility both call it.
     */
    private void setCastDeviceName() {
        mCastDeviceName.setVisibility(View.GONE);
    }

    /**
     * Makes two Glide requests for the same URI, one per image view, each with center crop, a
     * square placeholder and a cross-fade. Glide.with(this) ties both requests to the fragment's
     * lifecycle.
     */
    private void loadImages(Uri icon, MediaMetadataCompat metadata) {
        Logger.d("Image url " + icon);
        Glide.with(this).load(icon).apply(new RequestOptions().centerCrop()).apply(new RequestOptions().placeholder(R.drawable.default_bg_square)).transition(new DrawableTransitionOptions().crossFade()).into(mCoverImage);
        Glide.with(this).load(icon).apply(new RequestOptions().centerCrop()).apply(new RequestOptions().placeholder(R.drawable.default_bg_square)).transition(new DrawableTransitionOptions().crossFade()).into(mMiniPlayerSongImage);
    }

    /**
     * getLong returns 0 when METADATA_KEY_DURATION is absent, which gives a zero maximum. Example:
     * a duration of 245000 ms sets the maximum to 245000 and the end label to
     * formatMillis(245000).
     */
    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        mSeekbar.setMax(duration);
        Log.d(TAG, "updateDuration called : " + duration);
        mEnd.setText(ClassicUtil.formatMillis(duration));
    }

    /**
     * Besides the heart icon, this is the only place that assigns mMediaModel, so it must run
     * before updateArtistDetail and before any click handler that reads the model. Its favourite
     * loop works like the one in favouriteSong, including keeping the old flag when the list is
     * empty.
     */
    private void setFavouriteStatus(MediaMetadataCompat mediaMetadata) {
        String mediaId = mediaMetadata.getDescription().getMediaId();
        if (mediaId == null) {
            return;
        }

        ClassicMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }
        mMediaModel = musicMetaData.getMediaItem();
        if (mMediaModel == null) {
            return;
        }

        for (String id : FavoriteManager.getInstance().getFavouriteSongsList()) {
            if (mMediaModel.get_id().equals(id)) {
                mMediaModel.setSongFavourited(true);
                break;
            } else {
                mMediaModel.setSongFavourited(false);
            }
        }
        if (mMediaModel.isSongFavourited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        }
    }

    /**
     * Radio items are skipped, and a null model also ends here. The album falls back to an empty
     * string and raaga and taal to "--"; only the first raaga is shown.
     */
    private void updateArtistDetail() {
        if (mMediaModel instanceof RadioModel) {
            return;
        }
        Song radioArtistDetail = (Song) mMediaModel;

        if (radioArtistDetail == null) {
            return;
        }

        if (!TextUtils.isEmpty(radioArtistDetail.getAlbumName())) {
            mAlbumTitle.setText(radioArtistDetail.getAlbumName());
        } else {
            mAlbumTitle.setText("");
        }

        if (radioArtistDetail.getRaagas() != null && radioArtistDetail.getRaagas().length > 0) {
            if (!TextUtils.isEmpty(radioArtistDetail.getRaagas()[0]))
                mRaaga.setText(radioArtistDetail.getRaagas()[0]);
            else
                mRaaga.setText("--");
        } else {
            mRaaga.setText("--");
        }

        if (!TextUtils.isEmpty(radioArtistDetail.getTaal())) {
            mTaal.setText(radioArtistDetail.getTaal());
        } else {
            mTaal.setText("--");
        }
    }

    /**
     * Reads everything from the current playing id instead of mMediaModel. It returns quietly for
     * a detached fragment, an empty id or an item MusicProvider does not know.
     */
    @Override
    protected void updateDownloadInfo() {
        if (getActivity() == null) {
            return;
        }

        String mediaId = getCurrentPlayingId();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        ClassicMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(mediaId);
        if (musicMetaData == null) {
            return;
        }
        MediaModel mediaModel = musicMetaData.getMediaItem();
        if (mediaModel == null) {
            return;
        }

        if (!TextUtils.isEmpty(getCurrentPlayingId())) {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelperInstance(getActivity());
            int downloadStatus = databaseHelper.getDownloadStatus(getCurrentPlayingId(), ClassicUtil.getUserId(getActivity()));
            updateSongOfflineStatus(downloadStatus, mediaModel);
        }
    }

    @Override
    protected void castIconVisibility(boolean isVisible) {
        // Returns while the fragment is not added, so a late callback does not change its views.
        if (!isAdded()) {
            return;
        }
        if (mMediaRouteButton != null) {
            if(isVisible) {
                mMediaRouteButton.setVisibility(View.GONE);
                setCastDeviceName();
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same status-to-view mapping as checkIsSongOfflined, without polling or a broadcast. Status 3
     * with a download id of zero or less returns before any view or the flag changes; otherwise
     * its progress is shown without the 95 cap. Status 0 holds the bar at 95.
     */
    private void updateSongOfflineStatus(int downloadStatus, MediaModel activeSong) {
        int progress = 0;
        if (downloadStatus == 0) {
            activeSong.setDownloadClicked(true);
            mDownloadStart.setVisibility(View.GONE);
            mDownloadProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mDownloadProgress.setProgress(95);
        } else if (downloadStatus == 1) {
            activeSong.setDownloadClicked(false);
            mDownloadStart.setVisibility(View.GONE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (downloadStatus == 2) {
            activeSong.setDownloadClicked(false);
            mDownloadStart.setVisibility(View.VISIBLE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (downloadStatus == 3) {
            if (activeSong.getDownloadId() <= 0) {
                return;
            }
            activeSong.setDownloadClicked(true);
            progress = MediaDownloadManager.getInstance().getProgress(getActivity(), getCurrentPlayingId(), activeSong.getDownloadId());
            mDownloadStart.setVisibility(View.GONE);
            mDownloadProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mDownloadProgress.setProgress(progress);
        } else if (downloadStatus == 4) {
            activeSong.setDownloadClicked(false);
            mDownloadStart.setVisibility(View.VISIBLE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else {
            activeSong.setDownloadClicked(false);
            mDownloadStart.setVisibility(View.VISIBLE);
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        }

        // The selected state follows the flag, so the button's drawable state matches the stored
        // status.
        if (activeSong.isDownloadClicked()) {
            mDownloadButton.setSelected(true);
        } else {
            mDownloadButton.setSelected(false);
        }
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {}

    /**
     * Public entry for position updates that come from outside the session callbacks; skipped
     * while hidden and run on the UI thread through the activity. It sets the maximum on every
     * call, so the bar's scale follows the caller's total. Example: 60000 of 180000 puts the thumb
     * a third of the way along.
     */
    public void updateSeekbar(final int mediaProgress, final int mediaTotalDuration) {
        if (isHidden()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSeekbar == null && mStart == null && mEnd == null) {
                    return;
                }
                mSeekbar.setMax(mediaTotalDuration);
                mSeekbar.setProgress(mediaProgress);
                mStart.setText(ClassicUtil.formatMillis(mediaProgress));
                mEnd.setText(ClassicUtil.formatMillis(mediaTotalDuration));
            }
        });
    }
}

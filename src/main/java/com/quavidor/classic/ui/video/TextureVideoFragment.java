/*
 * Plays one video in a TextureView through an ExoPlayer, with a touch-driven controller,
 * audio-focus handling, orientation-driven fullscreen, a preview countdown for users without a
 * subscription, and a cast panel that only mirrors remote state. playVideo either decrypts a
 * downloaded file or fetches a play URL with a Volley GsonRequest. Both routes end in playFromUrl,
 * which builds the player and sets it playing 250 ms later. Player.Listener callbacks then drive
 * onPrepared, onCompletion, onError and adjustAspectRatio. mState, mPlayOnFocusGain, mAudioFocus
 * and mCurrentPosition are shared by every step, and state changes go to the
 * VideoController.Callback when one is set.
 */
package com.quavidor.classic.ui.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.draggblepannel.DraggableListener;
import com.quavidor.classic.encrypt.EncryptManager;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.SensorEventListener;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.PlayUrl;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.CountDownTimerWithPause;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Utils;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The fragment registers itself as the listener for the texture, touches, the controller, audio
 * focus, dragging, the orientation sensor, system UI changes and ExoPlayer events, so every one of
 * these callbacks reads and writes the same playback fields declared below.
 */
public class TextureVideoFragment extends BasePlayerFragment
        implements TextureView.SurfaceTextureListener, View.OnTouchListener, VideoControllerView.MediaPlayerControl,
        AudioManager.OnAudioFocusChangeListener, DraggableListener, SensorEventListener.OrientationCallback,
        View.OnSystemUiVisibilityChangeListener, View.OnClickListener, Player.Listener {

    /**
     * Volley tag for live TV play-URL requests, and the media type sent in live start and stop
     * reports; playVideo and onStop cancel requests by this tag when mIsLiveTv is set.
     */
    public static final String TAG_TV = "tv";
    /**
     * Serves as the log tag and as the Volley tag for non-live requests, so a new playVideo call
     * or onStop can cancel an older request that is still pending.
     */
    public static final String TAG = TextureVideoFragment.class.getName();
    /**
     * A value outside the PlaybackState range; playFromUrl has a branch for it that rebuilds the
     * player from the URL without scheduling the delayed start.
     */
    public static final int STATE_IDLE = 99;
    public static final int UNDEFINED_STATUS_CODE = -1;
    public static final String VIDEO_TASK_TAG = "video_cast_task";
    /**
     * Volume passed to setVolume while focus is lost with ducking allowed; VOLUME_NORMAL restores
     * full volume once focus is held again.
     */
    public static final float VOLUME_DUCK = 0.2F;
    public static final float VOLUME_NORMAL = 1.0F;
    /**
     * The video controller
     */
    private VideoControllerView mController;
    // Audio focus states
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    /**
     * The three focus states are set from AudioManager results in tryToGetAudioFocus,
     * giveUpAudioFocus and onAudioFocusChange, and configMediaPlayerState reads them.
     */
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    private LinearLayout mCastControllerContainer;
    private ExoPlayer mPlayer;
    /**
     * Last saved position in milliseconds. It is set to 0 when the media changes, on completion
     * and by stop(true), and saved by pause(); a value above 0 when a player is built makes
     * configMediaPlayerState seek before it plays.
     */
    private volatile long mCurrentPosition;
    //current state of the media player/mCallback
    private int mState = PlaybackState.STATE_NONE;
    /**
     * Starts without focus, so the first playFromUrl always asks AudioManager for it.
     */
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    /**
     * Id of the media loaded last; playVideo and playFromUrl compare the requested id with it to
     * decide whether to resume or rebuild the player.
     */
    private String mCurrentMediaId;
    private DefaultBandwidthMeter BANDWIDTH_METER;
    private TextureView mVideoSurface;
    private RelativeLayout.LayoutParams mParamsNotFullscreen;
    private boolean mIsInLandscape;
    private View mVideoProgress;
    private VideoController.Callback mCallback;
    private AudioManager mAudioManager;
    /**
     * Set when playback is requested and cleared by pause(); configMediaPlayerState uses it to
     * start the player once focus allows, and isPlaying reports true while it is set.
     */
    private boolean mPlayOnFocusGain;
    private Video mVideo;
    /**
     * Holds 2 after the local file has been decrypted for playback and 1 after it has been
     * encrypted again; onPrepared and onDestroy check it so the toggling call runs once in each
     * direction.
     */
    private int mEncryptionStatus;
    private boolean shouldRenameWhileEncrypting;
    /**
     * Full border in pixels at a drag offset of 1; setMiniPlayerBorder scales it by the current
     * offset.
     */
    private int miniPlayerBorder;
    private SensorEventListener mSensorEventListener;
    private ContentObserver mAccelerometerSettingObserver;
    private Surface mSurface;
    private VideoPlayerEventsListener mVideoPlayerEventsListener;
    private int mLastSystemUiVis;
    private String mVideoId;
    private String mContentType;
    /**
     * Flags kept between hideSystemUi and showSystemUi, which add and remove the fullscreen and
     * hide-navigation bits on top of the layout flags.
     */
    private int mSystemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * Set only when a network pause command stopped active playback, so a later network play
     * command resumes just that case.
     */
    private boolean mIsPausedNetwork;
    /**
     * For live TV, pause() clears this and a resume through configMediaPlayerState sets it again;
     * onOrientationChanged only lets a live stream go landscape while it is true.
     */
    private boolean mIsTvVisible = true;
    private MenuOpenedListener mMenuOpenedListener;
    /**
     * Play URL of the current online stream; start() and the live restart paths replay it. It
     * stays null for downloaded videos, which resume through the paused branch of playFromUrl.
     */
    private String mCurrentUrl;
    /**
     * Set from the DIALOG_VISIBILITY notification; while true a non-live video is not rotated to
     * landscape.
     */
    private boolean mPlayerInBackGround;
    /**
     * Exists only for expired or not-subscribed users; it is created in createTimerIfRequired and
     * paused and resumed alongside playback.
     */
    private CountDownTimerWithPause mCountDownTimerWithPause;
    private String mPlaylistId;
    private RelativeLayout mChromeCastView;
    private ImageView mChromeCastVideoBackground;
    private SeekBar mRemoteSeekBar;
    private ImageButton mRemotePlayPauseButton;
    private ClassicTextView mStart, mEnd, mCastTitle, mCastSubTitle;
    private String mTvBanner;
    private boolean mIsLiveTv;
    /**
     * Last size reported by onVideoSizeChanged, kept so onConfigurationChanged can refit the
     * picture after the container changes size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * When true, the next resume in configMediaPlayerState seeks to the player's current position
     * before playing and moves mState to buffering.
     */
    private boolean playerNeedsPrepare;
    private long playerPosition = 0L;
    private boolean mInBackground;
    private Handler mHandler = new Handler();
    private final ScheduledExecutorService mExecutorService =
            Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * Built once in onCreate from the application; buildMediaSource uses it for every HLS,
     * progressive and offline source.
     */
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * Packs the arguments that onActivityCreated reads back under the same keys; the video id is
     * read twice there, once for the local variable and once for mVideoId.
     */
    public static TextureVideoFragment newInstance(String videoId, Video video, boolean playImmediately, boolean isLiveTv, String banner) {
        TextureVideoFragment textureVideoFragment = new TextureVideoFragment();
        Bundle args = new Bundle();
        args.putString("key_video_id", videoId);
        args.putBoolean("key_play_immediately", playImmediately);
        args.putBoolean("key_live_tv", isLiveTv);
        args.putParcelable("video", video);
        args.putString("tv_banner", banner);
        textureVideoFragment.setArguments(args);
        return textureVideoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be attached here, because the audio manager, the orientation listener
        // and the default orientation lookup all go through getActivity().
        BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(getContext()).build();
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The listener gets the device's natural orientation and this fragment as its callback, so
        // accelerometer readings arrive in onOrientationChanged once registerOrientationSensor
        // adds it to the SensorManager.
        mSensorEventListener = new SensorEventListener(getActivity(), this, getDeviceDefaultOrientation());
        // Registered for the whole window, so revealed system bars reach
        // onSystemUiVisibilityChange; onConfigurationChanged sets it again in landscape and
        // removes it in portrait.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        // Must exist before any player is built, since buildMediaSource reads it directly.
        mediaDataSourceFactory = buildDataSourceFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View rootView = inflater.inflate(R.layout.texture_video_fragment, container, false);
        initUI(rootView);
        initiliseCastManager();
        setupCastListener();
        return rootView;
    }

    private DataSource.Factory buildDataSourceFactory() {
        ClassicApplication application = (ClassicApplication) getActivity().getApplication();
        return application.buildDataSourceFactory();
    }

    private void initUI(View rootView) {
        // If the texture is already available, no availability callback will follow, so the method
        // is called by hand to create mSurface; otherwise the listener set below delivers it.
        mVideoSurface = rootView.findViewById(R.id.videoSurface);
        Log.d(TAG, "Alpha: " + mVideoSurface.getAlpha());
        if (mVideoSurface.isAvailable()) {
            Log.d(TAG, "Surface already available");
            onSurfaceTextureAvailable(mVideoSurface.getSurfaceTexture(), mVideoSurface.getWidth(), mVideoSurface.getHeight());
        }
        // The black background is set only on API levels below N.
        if (Utils.getAPILevel() < Build.VERSION_CODES.N) {
            mVideoSurface.setBackgroundResource(android.R.color.black);
        }
        mVideoProgress = rootView.findViewById(R.id.video_progress);
        mVideoSurface.setSurfaceTextureListener(this);
        // The controller is created here but bound to this fragment and anchored to the surface
        // container only in playFromUrl.
        mController = new VideoControllerView(getActivity());
        // Passed unchanged to every EncryptManager call in this fragment.
        shouldRenameWhileEncrypting = false;
        // Converted to whole pixels by getDimensionPixelOffset, which truncates rather than
        // rounds.
        miniPlayerBorder = getResources().getDimensionPixelOffset(R.dimen.mini_video_player_border);
        //Video Cast Controller setup
        mChromeCastView = rootView.findViewById(R.id.chrome_cast_container);
        mChromeCastVideoBackground = rootView.findViewById(R.id.chrome_cast_video_background);
        mRemoteSeekBar = rootView.findViewById(R.id.chrome_cast_media_controller_progress);
        mRemotePlayPauseButton = rootView.findViewById(R.id.chrome_cast_play_pause_video);
        mStart = rootView.findViewById(R.id.chrome_cast_current_time);
        mEnd = rootView.findViewById(R.id.chrome_cast_total_time);
        mCastTitle = rootView.findViewById(R.id.chrome_cast_title);
        mCastSubTitle = rootView.findViewById(R.id.chrome_cast_sub_title);
        mCastControllerContainer = rootView
                .findViewById(R.id.chrome_cast_bottom_controls_container);
        mRemotePlayPauseButton.setOnClickListener(this);
        // Dragging the cast seek bar only rewrites the elapsed-time label; nothing here sends a
        // seek to the remote player.
        mRemoteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mStart.setText(ClassicUtil.formatMillis(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments the method returns before playing anything or attaching the touch
        // listener.
        if (args == null) {
            return;
        }
        mIsLiveTv = args.getBoolean("key_live_tv", false);
        final String videoId = args.getString("key_video_id");
        mVideo = args.getParcelable("video");
        mVideoId = args.getString("key_video_id");
        mTvBanner = args.getString("tv_banner");
        final boolean playImmediately = args.getBoolean("key_play_immediately", false);
        // Only an immediate-play request starts playback here; otherwise a later playVideo call
        // does it.
        if (playImmediately) {
            playVideo(videoId, mVideo);
        }
        // The root view forwards touches to onTouch, which shows the controller.
        getView().setOnTouchListener(this);
        updateDownloadInfo();
    }

    public void setMenuOpenedListener(MenuOpenedListener listener) {
        // A null listener is ignored, so the previous listener stays in place.
        if (listener != null) {
            mMenuOpenedListener = listener;
        }
    }

    private void playFromUrl(final String videoUrl, String videoId) {

        // Called with the fetched URL, the local encrypted path, or null when resuming; the null
        // case only works through the paused or ended branch below.
        Log.d(TAG, "Play from url: " + videoUrl);
        final Bundle info = new Bundle();
        info.putBoolean("key_live_tv", mIsLiveTv);
        // Live TV does not send the VIDEO_STARTED notification.
        if (!mIsLiveTv) {
            NotificationManager.getInstance().notifyObservers(Notification.VIDEO_STARTED, info);
        }
        // Live TV always counts as changed, so every call rebuilds the player and resets the
        // position. Replaying id "a" while "a" is loaded gives false for other content.
        boolean mediaHasChanged = !TextUtils.equals(videoId, mCurrentMediaId) || mIsLiveTv;
        if (mediaHasChanged) {
            mCurrentPosition = 0;
            mCurrentMediaId = videoId;
            // A new item cancels any running preview timer and starts a fresh one when the user
            // status requires it.
            if (mCountDownTimerWithPause != null) {
                mCountDownTimerWithPause.cancel();
            }
            createTimerIfRequired();
        } else {
            // For the same item with a finished preview: expired or not-subscribed users are
            // paused and shown the subscription dialog, while trial or subscribed users have the
            // timer dropped, so seekTo stops enforcing a limit.
            if (mCountDownTimerWithPause != null && mCountDownTimerWithPause.isFinished()) {
                if ("expired".equals(ClassicUtil.getUserStatus(getActivity())) || "notSubscribed".equals(ClassicUtil.getUserStatus(getActivity()))) {
                    pause();
                    ((HomeActivity) getActivity()).showSubscriptionDialog("video");
                    return;
                } else if ("trial".equals(ClassicUtil.getUserStatus(getActivity())) || "subscribed".equals(ClassicUtil.getUserStatus(getActivity()))) {
                    if (mCountDownTimerWithPause != null) {
                        mCountDownTimerWithPause.cancel();
                        mCountDownTimerWithPause = null;
                    }
                }
            }
        }
        // Set before asking for focus so that configMediaPlayerState, reached later through
        // onPrepared or a focus change, knows playback was requested.
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();

        // state 5: playback has ended
        if ((mState == PlaybackState.STATE_PAUSED || mState == 5) && !mediaHasChanged && mPlayer != null) {
            // Resume path: same item, player present, paused or ended; configMediaPlayerState sets
            // playWhenReady and no URL is needed, which is how playVideo resumes with a null URL.
            configMediaPlayerState();
            return; // ready to start playing
        }
        // Rebuilds from the URL but returns without anchoring the controller or scheduling the
        // delayed start.
        if (mState == STATE_IDLE && mPlayer != null) {
            Log.d(TAG, "Player State Idle");
            Log.d(TAG, "Player Position " + getCurrentPosition());
            if (!TextUtils.isEmpty(videoUrl)) {
                createMediaPlayerIfNeeded(videoUrl, mediaHasChanged);
            } else {
                updateUiOnError();
            }
            return;
        }
        boolean isPlayerNull = mPlayer == null;
        // Binds the controller to this fragment and anchors it to the surface container on each
        // fresh start.
        mController.setMediaPlayer(this);
        mController.setAnchorView((FrameLayout) getView().findViewById(R.id.videoSurfaceContainer));
        // not paused? state is stopped or uninitialized, either way we restart
        mState = PlaybackState.STATE_BUFFERING;
        Log.e(TAG, "Media Player " + isPlayerNull);
        if (!TextUtils.isEmpty(videoUrl)) {
            // The player is prepared at once, but the surface is attached and playWhenReady set
            // only 250 ms later in playVideoWithDelay, on the looper of the calling thread.
            createMediaPlayerIfNeeded(videoUrl, mediaHasChanged);
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              playVideoWithDelay(videoUrl);
                                          }
                                      },
                    250);
        } else {
            // An empty URL hides the spinner and may show the no-network dialog instead of
            // building a player.
            updateUiOnError();
        }
    }

    private void createTimerIfRequired() {
        // Only expired or not-subscribed users get a preview countdown; other statuses play
        // without a time limit.
        if ("expired".equals(ClassicUtil.getUserStatus(getActivity())) || "notSubscribed".equals(ClassicUtil.getUserStatus(getActivity()))) {
            createPreviewTimer();
        }
    }

    public void setPlaylistId(String playlistId) {
        // Forwarded with start and stop reports for non-live videos.
        mPlaylistId = playlistId;
    }

    /**
     * Plays the video with the given id.
     *
     * @param videoId Video ID to play
     * @param video   Pass Videoobject (if playing local song)
     */
    public void playVideo(String videoId, Video video) {
        // Users who are not subscribed or expired and whose preview time is 0 get the dialog
        // before any field changes, and the spinner is hidden.
        if ((ClassicUtil.getUserStatus(getActivity()).equals("notSubscribed") || ClassicUtil.getUserStatus(getActivity()).equals("expired")) && ClassicUtil.getPreviewTime(getActivity()) == 0) {
            ((HomeActivity) getActivity()).showSubscriptionDialog("video");
            if (mVideoProgress != null) {
                mVideoProgress.setVisibility(View.GONE);
            }
            return;
        }
        mIsPausedNetwork = false;
        mVideo = video;
        mVideoId = videoId;
        mController.hide();
        // Besides a new id or live TV, having no network also counts as a change, so a resume
        // without network goes through the offline or error branches below.
        boolean mediaHasChanged = !TextUtils.equals(videoId, mCurrentMediaId)
                || mIsLiveTv || !ClassicUtil.isNetworkConnected(getActivity());
        // Resume path: same item paused or ended with a player present; a null URL is passed
        // because playFromUrl returns from its paused branch before reading it.
        if ((mState == PlaybackState.STATE_PAUSED || mState == 5) && !mediaHasChanged && mPlayer != null) {
            playFromUrl(null, videoId);
            return;
        }
        // A download status of 1 marks the video as available offline; any other status marks it
        // as online, and both results are written onto the passed Video.
        int offlineStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mVideoId, ClassicUtil.getUserId(getActivity()));
        if (video != null) {
            if (1 == offlineStatus) {
                video.setIsSongOfflined(true);
            } else {
                video.setIsSongOfflined(false);
            }
        }
        // Offline playback uses the local encrypted path and never stores it in mCurrentUrl. The
        // file is decrypted in place for the player (mEncryptionStatus 2, MEDIA_DECRYPTED), and
        // onPrepared, or onDestroy if the player never got ready, encrypts it again (1).
        if (video != null && video.isSongOfflined()) {
            // play local song
            mContentType = "OFFLINE";
            // The same EncryptManager call is used to decrypt here and to encrypt again in
            // onPrepared or onDestroy, which is why mEncryptionStatus tracks the direction.
            EncryptManager.encryptDecryptVideo(getActivity(), shouldRenameWhileEncrypting,
                    video.getEncryptedMediaPath(), "");
            mEncryptionStatus = 2;
            mState = PlaybackState.STATE_BUFFERING;
            mCurrentUrl = null;
            // Playback of the local file starts 500 ms after the decrypt call; the getView check
            // skips it when the view has been destroyed in the meantime.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (getView() == null) {
                                                  return;
                                              }
                                              playFromUrl(video.getEncryptedMediaPath(), video.get_id());
                                          }
                                      },
                    500);
        } else if (ClassicUtil.isNetworkConnected(getActivity())) {
            // Cancels earlier pending play-URL requests with the same tag, so only the newest
            // request's response starts playback.
            if (mIsLiveTv) {
                VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG_TV);
            } else {
                VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
            }
            // The spinner appears 100 ms later; getVideoPlayUrl then starts the request, and the
            // callback hears the unchanged mState.
            showProgressDelay();
            getVideoPlayUrl(videoId, false);
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        } else {
            updateUiOnError();
        }
    }

    private void getVideoPlayUrl(final String videoId, final boolean isFromCast) {
        String vq;
        // mContentType is set together with the quality string, and buildMediaSource later uses it
        // to pick the source type.
        if (playPmdLink()) {
            vq = "PMD";
            mContentType = "PMD";
        } else {
            vq = "HLS";
            mContentType = "HLS";
        }
        String userId = ClassicUtil.getUserId(getActivity());
        // The URL is built from mVideoId, while the videoId parameter travels to the success
        // listener; playVideo sets both to the same id before calling here.
        String url = UrlConstants.getMediaPlayUrl(mVideoId, mIsLiveTv ? TAG_TV : "video", vq, false, userId);
        final GsonRequest<PlayUrl> gson = new GsonRequest<>(Request.Method.GET, url,
                PlayUrl.class, null,
                handelPlayUrlSuccess(videoId, isFromCast),
                handelPlayUrlError());
        if (mIsLiveTv) {
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gson, TAG_TV);
        } else {
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gson, TAG);
        }
    }

    private Response.ErrorListener handelPlayUrlError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A response after the fragment has left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                updateUiOnError();
            }
        };
    }

    private Response.Listener<PlayUrl> handelPlayUrlSuccess(final String musicId, final boolean isFromCast) {
        return new Response.Listener<PlayUrl>() {
            @Override
            public void onResponse(PlayUrl playUrl) {

                // Responses that arrive after detachment are ignored, so no player is built for a
                // fragment that is gone.
                if (getActivity() == null) {
                    return;
                }
                if (playUrl != null) {
                    String url = playUrl.getData().getPlayURL();
                    Log.d(TAG, "MusicId: " + musicId + " PlayUrl Response: " + url);
                    // Offline videos never keep the online URL, so start() cannot replay a stream
                    // for a downloaded item.
                    if ((mVideo != null && mVideo.isSongOfflined())) {
                        mCurrentUrl = null;
                    } else {
                        mCurrentUrl = url;
                    }
                    // A cast request does not start local playback: live TV rebuilds the cast
                    // queue with the URL and the banner, and any cast request then shows the cast
                    // panel.
                    if (isFromCast) {
                        if (mIsLiveTv) {
                            QueueDataProvider.getInstance().removeAll();
                            ClassicUtil.constructLiveVideoCastQueueAndPlay(musicId,
                                    getString(R.string.classic_studio),
                                    mTvBanner, url, 2);
                        }
                        showCastView();
                    } else {
                        playFromUrl(url, musicId);
                    }
                } else {
                    updateUiOnError();
                }
            }
        };
    }

    private void showProgressDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner 100 ms after being posted.
                mVideoProgress.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Creates and prepares the media player if none exists, otherwise releases the existing one
     * and creates a new one.
     */

    private void createMediaPlayerIfNeeded(String videoUrl, boolean isVideoChanged) {
        // A changed item releases the old player first, so the null branch below builds a fresh
        // one.
        if (isVideoChanged) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
        // The player is built from the activity and reports every event to this fragment through
        // Player.Listener.
        if (mPlayer == null) {
            new DefaultBandwidthMeter.Builder(getContext()).build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            new DefaultTrackSelector(getContext(), videoTrackSelectionFactory);
            mPlayer = new ExoPlayer.Builder(requireActivity()).build();
            mPlayer.addListener(this);
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(requireActivity(), "exoplayer2example"));
            DefaultDataSource.Factory dataSourceFactory =
                    new DefaultDataSource.Factory(requireContext(), httpDataSourceFactory);
            // buildMediaSource uses mContentType and mediaDataSourceFactory; an unknown content
            // type throws there.
            MediaSource videoSource =
                    buildMediaSource(Uri.parse(videoUrl), mContentType);
            // A saved position above 0 makes the next resume seek before it plays. For example, a
            // pause at 42,000 ms followed by a rebuild gives true.
            if (mCurrentPosition > 0) {
                playerNeedsPrepare = true;
            } else {
                playerNeedsPrepare = false;
            }

            // The player is prepared without playWhenReady and without a surface;
            // playVideoWithDelay or configMediaPlayerState starts it later.
            mPlayer.prepare(videoSource);
        } else {
            // With an existing player for the same item, it is released and rebuilt through the
            // null branch, and the flag is then forced to true whatever the saved position was.
            mPlayer.release();
            mPlayer = null;
            createMediaPlayerIfNeeded(videoUrl, false);
            playerNeedsPrepare = true;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable()");
        // The Surface is kept in mSurface so a player built later can be given it in
        // playVideoWithDelay.
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setVideoSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged()");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onSurfaceTextureDestroyed()");
        // Returning false tells TextureView not to release the SurfaceTexture itself when the view
        // is destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }


    public void onPrepared() {
        // Called from the READY state; a detached fragment skips all of it.
        if (getActivity() == null) {
            return;
        }
        mVideoProgress.setVisibility(View.GONE);
        mController.updatePausePlay();
        // Keeps the screen on while the video plays; pause() clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts the player if a play request is pending and focus allows; this is also where the
        // first start report is sent.
        configMediaPlayerState();
        if (mVideo != null && mVideo.isSongOfflined()) {
            // A status of 1 means the file was already encrypted again, so repeated READY events
            // do not flip it back to plain form.
            if (mEncryptionStatus == 1) {
                return;
            }
            EncryptManager.encryptDecryptVideo(getActivity(), shouldRenameWhileEncrypting,
                    mVideo.getEncryptedMediaPath(), "");
            mEncryptionStatus = 1;
        }
    }

    public void stop(boolean releasePlayer) {
        // The player is not released and playWhenReady is not changed here; the method reports the
        // stopped state, gives up focus and sends the stop report.
        mState = PlaybackState.STATE_STOPPED;
        if (releasePlayer) {
            mCurrentPosition = 0;
        } else {
            mCurrentPosition = getCurrentStreamPosition();
        }

        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
        giveUpAudioFocus();
        sendSongStopEvent();
    }

    public long getCurrentStreamPosition() {
        // Reads the live player position unless there is no player or the state is stopped, in
        // which case the saved mCurrentPosition is used.
        return mPlayer != null
                && PlaybackState.STATE_STOPPED != getState() ? mPlayer.getCurrentPosition() : mCurrentPosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, "onTouch() ");
        // The controller is not shown while buffering; returning false leaves the touch
        // unconsumed.
        if (mState != PlaybackState.STATE_BUFFERING) {
            mController.show();
        }
        return false;
    }

    //--------MediaController methods--------

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Live streams cannot seek in either direction; the same flag hides progress controls and
        // the fullscreen toggle.
        return !mIsLiveTv;
    }

    @Override
    public boolean canSeekForward() {
        return !mIsLiveTv;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        int total = 0;
        // Returns milliseconds cast to int, or 0 when there is no player.
        if (mPlayer != null) {
            total = (int) mPlayer.getCurrentPosition();
        }
        return total;
    }

    @Override
    public int getDuration() {
        return getVideoDuration();
    }

    private int getVideoDuration() {
        int duration = 0;
        // A duration is reported only while playing, paused or in state 5; during buffering or
        // before the first start it is 0.
        if (mState == PlaybackState.STATE_PLAYING || mState == PlaybackState.STATE_PAUSED || mState == 5) {
            if (mPlayer != null) {
                duration = (int) mPlayer.getDuration();
            }
        }
        return duration;
    }

    public int getCurrentCastStreamPosition() {
        return -1;
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void initializeUi() {

    }


    @Override
    public boolean isPlaying() {
        // True during buffering or while waiting for focus as long as a play request is pending or
        // the player is set to play; a stopped state makes it false.
        return PlaybackState.STATE_STOPPED != getState() && (mPlayOnFocusGain || (mPlayer != null && mPlayer.getPlayWhenReady()));
    }

    @Override
    public void pause() {
        // Only a playing state saves the position, pauses the preview timer, sends the stop report
        // and reports PAUSED; any other state skips straight to releasing focus.
        if (mState == PlaybackState.STATE_PLAYING) {
            // Pause media player.
            if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                mPlayer.setPlayWhenReady(false);
                // A paused live stream is marked not visible, so the orientation sensor cannot
                // switch it to landscape.
                if (mIsLiveTv) {
                    mIsTvVisible = false;
                }
                mCurrentPosition = mPlayer.getCurrentPosition();
                Log.d(TAG, "pause() Position: " + mCurrentPosition);
            }
            pausePreviewTimer();
            sendSongStopEvent();
            if (getActivity() != null)
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mState = PlaybackState.STATE_PAUSED;
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
        // Focus is dropped and the pending play request cleared in every state, so a later focus
        // gain does not restart playback.
        giveUpAudioFocus();
        mPlayOnFocusGain = false;
    }

    private void sendSongStopEvent() {
        // Stop reports are sent only when a media id is loaded; non-live videos also need mVideo
        // set.
        if (mVideo != null && !TextUtils.isEmpty(mCurrentMediaId)) {
            MediaModel offlineVideo = DatabaseHelper.getHelperInstance(getActivity()).getOfflineIdForVideo(mCurrentMediaId, ClassicUtil.getUserId(getActivity()));
            boolean encrypt = false;
            String storageType = null;
            if (offlineVideo != null && offlineVideo.getMediaEncrypted() == 1) {
                encrypt = true;
                if (offlineVideo.getStorageType() != null) {
                    storageType = offlineVideo.getStorageType();
                }
            }

            // An encrypted download played without network also logs an offline event, whose start
            // time comes from the preference that sendVideoStartEvent saved under the media id, or
            // 0 if none was saved.
            if (null != offlineVideo && offlineVideo.getMediaEncrypted() == 1 && !ClassicUtil.isNetworkConnected(getActivity())) {
                long startEventTime = ClassicPrefUtils.getInstance(getActivity()).getPrefLong(mCurrentMediaId, 0L);
                AnalyticsManager.getInstance(getActivity()).logOfflineEvent(startEventTime,
                        "stop", mCurrentMediaId, mVideo.getMediaType(),
                        (int) getCurrentStreamPosition(), offlineVideo);
            }
            ClassicUtil.sendSongStartAndStopTime(getActivity(), mCurrentMediaId,
                    String.valueOf(getCurrentStreamPosition()), "stop",
                    "video", mPlaylistId, encrypt, storageType);
        } else if (mIsLiveTv && !TextUtils.isEmpty(mCurrentMediaId)) {
            // Live TV reports use the tv type, no playlist and no encryption data.
            ClassicUtil.sendSongStartAndStopTime(getActivity(), mCurrentMediaId,
                    String.valueOf(getCurrentStreamPosition()), "stop",
                    TAG_TV, null, false, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observers are only registered between onStart and onStop, so update() receives
        // network and dialog events only while the fragment is started.
        NotificationManager.getInstance().addObserver(Notification.NETWORK_STATE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.DIALOG_VISIBILITY, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationManager.getInstance().removeObserver(Notification.NETWORK_STATE_CHANGED, this);
        NotificationManager.getInstance().removeObserver(Notification.DIALOG_VISIBILITY, this);
        // Pending play-URL requests for the current mode are cancelled so no response restarts
        // playback after stop.
        if (mIsLiveTv) {
            VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG_TV);
        } else {
            VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
        }
        unregisterSensorOrientation();
        pause();
        mController.hide();
        // Leaving the screen in landscape forces portrait and clears the landscape flag.
        if (mIsInLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsInLandscape = false;
        }
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int idleReason) {
        // Remote player states only update the cast panel through updatePlaybackState.
        updatePlaybackState(state, idleReason);
    }

    @Override
    public void seekTo(int i) {

        // The preview limit is converted from seconds to milliseconds. With a 30 s preview the
        // limit is 30,000 ms.
        long previewLimit = TimeUnit.SECONDS.toMillis(ClassicUtil.getPreviewTime(getActivity()));
        if (mCountDownTimerWithPause != null) {
            // A seek at or past the limit pauses, marks the preview finished and shows the dialog
            // without seeking. With a 30 s preview, a seek to 35,000 ms stops here, while a seek
            // to 10,000 ms resumes the timer with 20,000 ms left.
            if (i >= TimeUnit.SECONDS.toMillis(ClassicUtil.getPreviewTime(getActivity()))) {
                pause();
                mCountDownTimerWithPause.setIsFinished(true);
                ((HomeActivity) getActivity()).showSubscriptionDialog("video");
                return;
            } else {
                mCountDownTimerWithPause.resumeFromPosition(previewLimit - i);
            }
        }
        // Without a preview timer a seek passes straight to the player.
        if (mPlayer != null) {
            mPlayer.seekTo(i);
        }
    }

    @Override
    public void start() {
        // Live TV is closed and played again to get a fresh stream; other content resumes through
        // playFromUrl with the stored URL, which is null for downloaded videos.
        if (mIsLiveTv) {
            // Refresh the video live stream
            closeVideoPlayer();
            playVideo(mVideoId, mVideo);
        } else {
            playFromUrl(mCurrentUrl, mCurrentMediaId);
        }
    }

    @Override
    public boolean isFullScreen() {
        if (getActivity() == null) {
            return false;
        }
        // Reads the orientation requested from the activity, not mIsInLandscape, which only
        // changes in onConfigurationChanged.
        return getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleFullScreen() {
        // Only the requested orientation changes here; the layout follows in
        // onConfigurationChanged.
        if (mIsInLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void minimizePlayer() {
        // Without a callback nothing happens.
        if (mCallback != null) {
            mCallback.minimize();
        }
    }

    @Override
    public boolean shouldShowProgressControls() {
        return !mIsLiveTv;
    }

    @Override
    public boolean shouldShowToggleButton() {
        return !mIsLiveTv;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is resized when the view or the surface container is missing.
        if (getView() == null) {
            return;
        }

        final FrameLayout layout = getView().findViewById(R.id.videoSurfaceContainer);
        if (layout == null) {
            return;
        }

        final RelativeLayout layoutCast = getView().findViewById(R.id.cast_video_surface_container);

        Log.d(TAG, "Height: " + layout.getHeight());

        // A one-shot layout listener refits the video with the stored size after the new layout
        // pass, then removes itself so it does not run on every later layout.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Log.d(TAG, "Height: " + layout.getHeight());
                        adjustAspectRatio(mVideoWidth, mVideoHeight);
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                mIsInLandscape = true;
                // The portrait layout params are saved before they are replaced, so the portrait
                // branch can restore them.
                mParamsNotFullscreen = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                // Real display metrics include the system bar areas, so the container covers the
                // whole screen.
                int height = getScreenSize()[1];
                int width = getScreenSize()[0];
                if (mVideoPlayerEventsListener != null) {
                    // The events listener gets the new height before the layout params change.
                    mVideoPlayerEventsListener.onConfigurationChange(newConfig, height);
                }
                final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,
                        height);
                param.setMargins(0, 0, 0, 0);
                layout.setLayoutParams(param);
                layoutCast.setLayoutParams(param);
                getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
                // On JELLY_BEAN or newer the bars are hidden through setNavVisibility; older
                // devices use the window fullscreen flag.
                if (ClassicUtil.hasJELLYBEAN()) {
                    setNavVisibility(false);
                } else {
                    goFullscreen(true);
                }
            } catch (Exception exception) {
                Logger.e("we got error in Landscape mode ", exception);
                FirebaseCrashlytics.getInstance().log(exception.toString());
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                mIsInLandscape = false;
                // The system UI listener is removed in portrait, so a bar reveal there does not
                // trigger hiding again.
                getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
                goFullscreen(false);
                if (mVideoPlayerEventsListener != null) {
                    mVideoPlayerEventsListener.onConfigurationChange(newConfig, mParamsNotFullscreen.height);
                }
                // Restores the params saved in the landscape branch and clears padding on both
                // containers.
                layout.setLayoutParams(mParamsNotFullscreen);
                layout.setPadding(0, 0, 0, 0);
                layoutCast.setLayoutParams(mParamsNotFullscreen);
                layoutCast.setPadding(0, 0, 0, 0);
                if (mController != null) {
                    mController.resetPadding();
                }
            } catch (Exception exception) {
                Logger.e("we got error in Landscape mode ", exception);
                FirebaseCrashlytics.getInstance().log(exception.toString());
            }
        }
    }


    /**
     * @return Size of the screen in a int array [x,y]
     */
    private int[] getScreenSize() {
        // Returns width at index 0 and height at index 1, in real pixels including system bar
        // areas.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        int[] screenSize = new int[2];

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        screenSize[0] = realDisplayMetrics.widthPixels;
        screenSize[1] = realDisplayMetrics.heightPixels;
        return screenSize;
    }

    @Override
    public void onPause() {
        // The sensor is unregistered while paused and registered again in onResume.
        mInBackground = true;
        unregisterSensorOrientation();
        super.onPause();
    }

    /**
     * Unregisters accelerometer orientation updates
     */

    private void unregisterSensorOrientation() {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        SensorManager sensorManager = (SensorManager) requireActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(mSensorEventListener);
        }
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {
        // Any download status change triggers updateDownloadInfo.
        updateDownloadInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        mInBackground = false;
        registerOrientationSensor();
    }


    private void registerOrientationSensor() {
        // Returns quietly when detached.
        if (getActivity() == null) {
            return;
        }
        SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Accelerometer readings at UI rate go to mSensorEventListener, which calls
            // onOrientationChanged.
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(mSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            Log.d(TAG, "Default Orientation: " + getDeviceDefaultOrientation());
        }
    }

    public int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        // Works out the natural orientation from the current rotation and configuration: at
        // rotation 0 or 180 a landscape configuration means a landscape device, and at 90 or 270 a
        // portrait configuration means the same. A phone held sideways has rotation 90 and a
        // landscape configuration, so it gives portrait.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }


    private int getAccelerometerSetting() {
        int mode = 0;
        try {
            // Returns 0 when the setting cannot be found.
            mode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            Log.d(TAG, "registerOrientationSensor(): " + mode);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return mode;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        // A file that was decrypted and never encrypted again is encrypted before the fragment
        // goes away.
        if (mVideo != null && mVideo.isSongOfflined() && mEncryptionStatus != 1) {

            EncryptManager.encryptDecryptVideo(getActivity(), shouldRenameWhileEncrypting
                    , mVideo.getEncryptedMediaPath(), "");
        }

        super.onDestroy();

        Log.d(TAG, "onDestroy()");
        final Bundle info = new Bundle();
        info.putBoolean("key_live_tv", mIsLiveTv);

        // Observers get VIDEO_STOPPED with a null bundle.
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_STOPPED, null);

        // The player is released here, so any callback that arrives later finds mPlayer null.
        releaseMediaPlayer();

        // The stopped state is set and reported only when a callback is registered.
        if (mCallback != null) {
            mState = PlaybackState.STATE_STOPPED;
            mCallback.onPlaybackStatusChanged(mState);
        }
    }


    private void releaseMediaPlayer() {

        // Setting the field to null makes every null check treat the fragment as having no player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            Log.e(TAG, "player released ");
        }
    }

    //--------MediaPlayer callbacks--------

    public void onCompletion() {
        // Reached from the ENDED state and from a cast idle state with reason 1.
        Log.d(TAG, "onCompletion()");
        // The stop report is sent before the position is reset.
        sendSongStopEvent();
        if (mController != null) {
            mController.hide();
        }
        // Only offline videos move to state 5, which lets playVideo and playFromUrl resume them in
        // place; online videos keep the stopped state set by onPlaybackStateChanged.
        if ((mVideo != null && mVideo.isSongOfflined())) {
            // playback has ended
            mState = 5;
        }
        // A later replay starts from the beginning.
        mCurrentPosition = 0;
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {

    }

    public boolean onError() {
        // The stop report is sent before the callback and the UI hear of the error.
        sendSongStopEvent();
        if (mCallback != null) {
            mCallback.onError("MediaPlayer error)");
        }
        updateUiOnError();
        // The next resume seeks to the current position before playing.
        playerNeedsPrepare = true;
        return true; // true indicates we handled the error
    }

    private void updateUiOnError() {
        // Hides the spinner; the no-network dialog, from the base class listener, appears only
        // when the device is disconnected.
        mVideoProgress.setVisibility(View.GONE);
        if (!ClassicUtil.isNetworkConnected(getActivity())) {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    public void setVideoPlayerEventsListener(VideoPlayerEventsListener videoPlayerEventsListener) {
        mVideoPlayerEventsListener = videoPlayerEventsListener;
    }

    /**
     * Used to stop the video and give up audio focus. So that the video won't
     * play in the background.
     */
    public void pauseVideo(boolean moveFromFullScreen) {
        // pause() changes mState only from playing, so PAUSED is forced afterwards for any state;
        // a later playVideo for the same item then takes the resume branch.
        pause();
        mState = PlaybackState.STATE_PAUSED;
        // Leaves fullscreen only when asked to and only while in landscape.
        if (moveFromFullScreen && mIsInLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mIsInLandscape = false;
        }
    }

    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        // Before the size is known a dimension is 0, and nothing is changed.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        int viewWidth = mVideoSurface.getWidth();
        int viewHeight = mVideoSurface.getHeight();
        // The picture is scaled to fit inside the view and centred. A 1920x1080 video in a
        // 1080x1920 view gives ratio 0.5625, new height 607, width 1080, and offsets 0 and 656.
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        newHeight = (int) (viewWidth * aspectRatio);
        // A 640x480 video in a 1000x600 view gives new height 750, which does not fit, so the
        // height becomes 600, the width 800, and the x offset 100.
        if (viewHeight > newHeight) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
        } else {
            // limited by short height; restrict width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Log.d(TAG, "video=" + videoWidth + "x" + videoHeight +
                " view=" + viewWidth + "x" + viewHeight +
                " newView=" + newWidth + "x" + newHeight +
                " off=" + xoff + "," + yoff);

        Matrix txform = new Matrix();
        mVideoSurface.getTransform(txform);
        // setScale overwrites whatever getTransform copied, so repeated calls start from a plain
        // scale instead of compounding.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
        mVideoSurface.setTransform(txform);
    }

    /**
     * Called by AudioManager on audio focus changes. We update the focus state
     * and reconfigure the player accordingly.
     */

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss that allows ducking maps to AUDIO_NO_FOCUS_CAN_DUCK; the other two losses map
        // to AUDIO_NO_FOCUS_NO_DUCK.
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mAudioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // A playing video that loses focus without ducking remembers the play request, so
            // regaining focus resumes it.
            mAudioFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            if (mState == PlaybackState.STATE_PLAYING && mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                mPlayOnFocusGain = true;
            }
        } else {
            Log.d(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }
        // Runs for every change, including ignored values, so the player always matches the
        // current focus.
        configMediaPlayerState();
    }

    /**
     * Pauses, ducks or resumes the player according to the current audio focus.
     */

    private void configMediaPlayerState() {
        // Without focus a playing video is paused; pause() clears mPlayOnFocusGain, so the value
        // is saved and restored so that focus regain still resumes.
        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);
        if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            if (mState == PlaybackState.STATE_PLAYING) {
                boolean playOnFocusGain = mPlayOnFocusGain;
                pause();
                mPlayOnFocusGain = playOnFocusGain;
            }
        } else { // we have audio focus:
            // With focus, or loss with ducking allowed, the volume is set to 0.2 or 1.0 before any
            // resume.
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mPlayer != null)
                    mPlayer.setVolume(VOLUME_DUCK);
            } else {
                if (mPlayer != null)
                    mPlayer.setVolume(VOLUME_NORMAL);
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (mPlayOnFocusGain) {
                // A stopped player with a pending request is started; when playerNeedsPrepare is
                // set it first seeks to its own position and the state becomes buffering until
                // READY sets PLAYING.
                if (mPlayer != null && !mPlayer.getPlayWhenReady()) {
                    Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to " +
                            mCurrentPosition + " " + mPlayer.getCurrentPosition());

                    // playerNeedsPrepare is set when a player is built with a saved position above
                    // 0, and after an error. In that case a seek to the current position is
                    // issued before playing and the state becomes buffering. The flag is then
                    // cleared, so the next call takes the plain resume branch.
                    if (playerNeedsPrepare) {
                        mPlayer.seekTo(mPlayer.getCurrentPosition());
                        mPlayer.setPlayWhenReady(true);
                        mState = PlaybackState.STATE_BUFFERING;
                        playerNeedsPrepare = false;
                        resumePreviewTimer();
                    } else {
                        mPlayer.setPlayWhenReady(true);
                        mState = PlaybackState.STATE_PLAYING;
                        resumePreviewTimer();
                    }

                } else if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                    if (mIsLiveTv) {
                        mIsTvVisible = true;
                    }
                    sendVideoStartEvent();
                    resumePreviewTimer();
                }
                // The request is consumed in both branches, so the start report is sent once per
                // request.
                mPlayOnFocusGain = false;
            }
        }
        // Every call reports mState to the callback.
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Landscape is applied for live TV only while it is visible, and for other videos only
        // when maximized and not behind a dialog; any other orientation is applied directly.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (mIsLiveTv) {
                if (mIsTvVisible) {
                    getActivity().setRequestedOrientation(orientation);
                }
            } else {
                if (mCallback != null && mCallback.isMaximized() && !mPlayerInBackGround) {
                    getActivity().setRequestedOrientation(orientation);
                }
            }
        } else {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    public void setVideoCallbackListener(VideoController.Callback callback) {
        // The callback receives state changes, errors, completion and minimize requests; a null
        // value switches those reports off.
        mCallback = callback;
    }


    // shows the system bars again when the navigation bar has been revealed
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSystemUiVisibilityChange(int vis) {
        // XOR finds the flags that changed. With last = HIDE_NAVIGATION|FULLSCREEN and vis = 0,
        // the hide-navigation bit changed and is now clear, so the bars and controller are shown
        // and hidden again after 3 s.
        int diff = mLastSystemUiVis ^ vis;
        mLastSystemUiVis = vis;
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            setNavVisibility(true);
        }
    }

    /**
     * XOR flips FLAG_FULLSCREEN on each call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void toggleFullscreen() {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags ^= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void goFullscreen(boolean on) {
        if (on) {
            if (!ClassicUtil.hasJELLYBEAN()) {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else {
            if (!ClassicUtil.hasJELLYBEAN()) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // unhide user interface
                Handler view = getView().getHandler();
                if (view != null) {
                    view.removeCallbacks(mNavHider);
                }
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void tryToGetAudioFocus() {
        // Asks for permanent music focus only when it is not already held; only a granted result
        // changes mAudioFocus.
        Log.d(TAG, "tryToGetAudioFocus");
        if (mAudioFocus != AUDIO_FOCUSED) {
            int result =
                    mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_FOCUSED;
            }
        }
    }

    private void giveUpAudioFocus() {
        // Abandons focus only when held, and the state changes only if the abandon is granted.
        Log.d(TAG, "giveUpAudioFocus");
        if (mAudioFocus == AUDIO_FOCUSED) {
            if (mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
            }
        }
    }

    private void createPreviewTimer() {
        // The countdown length is the preview time converted from seconds to milliseconds, with
        // 1,000 ms ticks.
        mCountDownTimerWithPause = new CountDownTimerWithPause(
                TimeUnit.SECONDS.toMillis(ClassicUtil.getPreviewTime(getActivity())), 1000, false) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "Time finished " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // When the countdown ends it leaves landscape, marks itself finished for
                // playFromUrl to check, pauses playback and shows the subscription dialog.
                if (getActivity() == null) {
                    return;
                }
                if (mIsInLandscape) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mIsInLandscape = false;
                }
                mCountDownTimerWithPause.setIsFinished(true);
                TextureVideoFragment.this.pause();
                ((HomeActivity) getActivity()).showSubscriptionDialog("video");
            }
        }.create();
    }

    private void resumePreviewTimer() {
        // No timer exists for subscribed or trial users, so these calls do nothing for them.
        if (mCountDownTimerWithPause != null) {
            mCountDownTimerWithPause.resume();
        }
    }

    private void pausePreviewTimer() {
        if (mCountDownTimerWithPause != null) {
            mCountDownTimerWithPause.pause();
        }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    @Override
    protected void castIconVisibility(boolean visible) {
    }

    @Override
    public void onClosedToLeft() {

    }

    @Override
    public void onClosedToRight() {

    }

    @Override
    public void onMaximized() {
        // The orientation sensor is registered 300 ms after maximizing; the controller is shown at
        // once unless buffering.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerOrientationSensor();
            }
        }, 300);
        if (mState != PlaybackState.STATE_BUFFERING) {
            if (mController != null) {
                mController.show();
            }
        }
    }

    @Override
    public void onMinimized() {
        // A minimized player stops reading the sensor, so rotating the device does not turn it
        // fullscreen.
        unregisterSensorOrientation();
        if (mController != null) {
            mController.hide();
        }
    }

    @Override
    public void onUpdateDragViewPosition(final float offset) {
        // The border is applied at once and again 100 ms later with the same offset.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setMiniPlayerBorder(offset);
            }
        }, 100);
        setMiniPlayerBorder(offset);
    }

    @Override
    public void onUpdateDragViewHorizontalPosition(float offset) {
        if (mPlayer != null) {
            // Volume falls as the player is dragged sideways: 1 − 1.1 × offset, clamped at 0. An
            // offset of 0.5 gives 0.45, and offsets from about 0.91 upwards give silence; this
            // overrides the focus volume.
            float fVolume = 1 - (float) (offset * 1.1);
            if (fVolume < 0.0) {
                fVolume = 0.0f;
            }
            mPlayer.setVolume(fVolume);
        }
    }

    private void setMiniPlayerBorder(float offset) {
        View view = getView();
        // Padding is the full border times the offset, truncated; a 20 px border at offset 0.5
        // gives 10 px on each side.
        int border = (int) (miniPlayerBorder * offset);
        if (view != null) {
            view.setPadding(border, border, border, border);
            mVideoSurface.invalidate();
        }
    }

    // hides the system bars after a delay
    Runnable mNavHider = new Runnable() {
        // The same Runnable instance is posted and removed, so removeCallbacks can cancel a
        // pending hide.
        @Override
        public void run() {
            setNavVisibility(false);
        }
    };

    // updates the visibility of the system bars and the controller
    @TargetApi(Build.VERSION_CODES.KITKAT)
    void setNavVisibility(boolean visible) {
        // The layout flags keep content stable under the bars, and KITKAT or newer adds sticky
        // immersive mode. Hiding adds low-profile, hide-navigation and fullscreen flags.
        int newVis = ClassicUtil.hasKITKAT() ?
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                :
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!visible) {
            newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Showing the bars schedules them to hide again in 3 s, replacing any earlier pending
        // hide.
        if (visible && getView() != null) {
            final Handler view = getView().getHandler();
            if (view != null) {
                view.removeCallbacks(mNavHider);
                view.postDelayed(mNavHider, 3000);
            }
        }
        // The controller follows the bars: shown with them and hidden with them.
        if (getView() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(newVis);
            }
            if (visible) {
                mController.show();
            } else {
                mController.hide();

            }
        }

    }

    @Override
    public void update(Notification notification, Bundle info) {
        super.update(notification, info);
        switch (notification) {
            case NETWORK_STATE_CHANGED:
                String cmdName = null;
                if (info != null) {
                    cmdName = info.getString("cmd_name");
                }
                // The command names are compared exactly as spelled; a play command resumes only
                // if a network pause stopped playback earlier.
                if ("cmd_pause_netowrk".equals(cmdName)) {
                    Log.d(TAG, "Network onPause");
                    handleNetworkPauseCmd();
                } else if ("cmd_play_netowrk".equals(cmdName)) {
                    Log.d(TAG, "Network onPlay");
                    if (mIsPausedNetwork) {
                        handlePlayNetworkCmd();
                    }
                }
                break;
            case DIALOG_VISIBILITY:
                // A visible dialog pauses playback and sets the flag that blocks landscape; the
                // dialog closing calls start(), which resumes or restarts.
                if (info != null) {
                    mPlayerInBackGround = info.getBoolean("status", false);
                    if (mPlayerInBackGround) {
                        pause();
                    } else {
                        start();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handlePlayNetworkCmd() {
        start();
    }

    private void handleNetworkPauseCmd() {
        // Downloaded videos keep playing through network changes; online playback shows the dialog
        // when disconnected and is paused only if it was playing.
        if (!isOfflinePlay()) {
            if (!ClassicUtil.isNetworkConnected(getActivity())) {
                mFragmentInteractionListener.showNoNetworkDialog();
            }
            if (isPlaying()) {
                mIsPausedNetwork = true;
                pause();
            }
        }

    }

    private boolean isOfflinePlay() {
        return mVideo != null && mVideo.isSongOfflined();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideSystemUi() {
        // Hide the status bar and the navigation bar.
        mSystemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Applies the accumulated flags to the fragment's root view, not to the window's decor
        // view.
        getView().setSystemUiVisibility(mSystemUiVisibility);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showSystemUi() {
        mSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        mSystemUiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getView().setSystemUiVisibility(mSystemUiVisibility);
    }

    /**
     * Adds Authorization key for authentication of http connection
     *
     * @param headerMap Header map which contains all required header elements
     * @param context   Activity Context
     */
    private void addAccessToken(Map<String, String> headerMap, Context context) {
        // The Authorization header is added only when an access token is stored.
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            headerMap.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
        }

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The size is kept for onConfigurationChanged and applied to the texture transform at
        // once.
        Player.Listener.super.onVideoSizeChanged(videoSize);
        mVideoWidth = videoSize.width;
        mVideoHeight = videoSize.height;
        adjustAspectRatio(videoSize.width, videoSize.height);
    }

    private void initiliseCastManager() {
    }

    private void setupCastListener() {
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
    }

    private void showCastView() {
        // Skipped when not added; INVISIBLE keeps the texture's layout space while the cast panel
        // covers it, and live TV hides the cast controls.
        if (!isAdded())
            return;
        mChromeCastView.setVisibility(View.VISIBLE);
        mVideoSurface.setVisibility(View.INVISIBLE);
        if (mIsLiveTv)
            hideCastController();
    }

    private void hideCastView() {
        mVideoSurface.setVisibility(View.VISIBLE);
        mChromeCastView.setVisibility(View.GONE);

    }

    private void setVideoCastBackgroundImage(final String imageUrl) {
        if (!isAdded())
            return;
        if (TextUtils.isEmpty(imageUrl))
            return;
        // The image URL is adjusted for screen density before loading.
        String finalUrl = ClassicUtil.getImageDensityUrlCategory(getActivity(), imageUrl);

        // The listener returns false in both cases, so Glide handles failures and results itself;
        // the later transition call sets the options used.
        Glide.with(getActivity())
                .load(finalUrl)
                .transition(new DrawableTransitionOptions().crossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .into(mChromeCastVideoBackground);
    }

    public void updateCastPlayPauseButton(boolean isPlaying, int state) {
        // The icon follows isPlaying; states 1 and 4 show the spinner and hide the button and
        // controls.
        if (isPlaying) {
            mRemotePlayPauseButton.setImageResource(R.drawable.pause_video);
        } else {
            mRemotePlayPauseButton.setImageResource(R.drawable.play_video);
        }
        if (state == 1 || state == 4) {
            mVideoProgress.setVisibility(View.VISIBLE);
            mRemotePlayPauseButton.setVisibility(View.GONE);
            hideCastController();
        } else {
            mVideoProgress.setVisibility(View.GONE);
            mRemotePlayPauseButton.setVisibility(View.VISIBLE);
            showCastController();
        }
    }


    private void hideCastController() {
        mCastControllerContainer.setVisibility(View.INVISIBLE);
    }

    private void showCastController() {
        // Live TV keeps the cast controls invisible even when they would otherwise be shown.
        if (mIsLiveTv) {
            mCastControllerContainer.setVisibility(View.INVISIBLE);
        } else {
            mCastControllerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTvVisibility(boolean isTvVisible) {
    }

    @Override
    protected void onFavoriteSongStatusChanged() {

    }

    /**
     * Update the remote mRemotePlayPauseButton once the play back state of the Casting device changes
     *
     * @param state cast player state
     * @param error idle reason of the cast player
     */
    private void updatePlaybackState(int state, int error) {
        // Idle with reason 1 is treated as a completed video and runs onCompletion; unknown states
        // are only logged.
        switch (state) {
            case 2: // playing
                updateCastPlayPauseButton(true, state);
                break;
            case 3: // paused
                updateCastPlayPauseButton(false, state);
                break;
            case 1: // idle
                updateCastPlayPauseButton(false, state);
                if (error == 1) { // finished
                    onCompletion();
                }
                break;
            case 4: // buffering
                updateCastPlayPauseButton(false, state);
                break;
            default:
                Log.d(TAG, "State default : " + state);
                break;
        }
    }

    public void updateSeekBar(final int progress, final int duration) {
        // Skipped while the fragment is hidden; the update is posted to the UI thread so callers
        // may be on any thread.
        if (isHidden()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Returns only when all three views are null.
                if (mRemoteSeekBar == null && mStart == null && mEnd == null) {
                    return;
                }

                mRemoteSeekBar.setMax(duration);
                mRemoteSeekBar.setProgress(progress);

                mStart.setText(ClassicUtil.formatMillis(progress));
                mEnd.setText(ClassicUtil.formatMillis(duration));
            }
        });
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    public void onClick(View v) {
    }

    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    @Override
    public void onTracksChanged(@NonNull Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        // ExoPlayer states are mapped onto mState, and each mapping runs its own follow-up.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                mVideoProgress.setVisibility(View.VISIBLE);
                mState = PlaybackState.STATE_BUFFERING;
                Log.d(TAG, "State: Buffering");
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            // READY is reported whether or not playWhenReady is set, and it is always mapped to
            // PLAYING before onPrepared runs.
            case Player.STATE_READY:
                mState = PlaybackState.STATE_PLAYING;
                mVideoProgress.setVisibility(View.GONE);
                Log.d(TAG, "State: Ready");
                onPrepared();
                break;
            // ENDED becomes STOPPED here; onCompletion then moves offline videos to state 5.
            case Player.STATE_ENDED:
                mState = PlaybackState.STATE_STOPPED;
                Log.d(TAG, "State: Ended");
                onCompletion();
                break;
            // Live TV reloads its stream from the stored URL on IDLE, while other content treats
            // IDLE as an error.
            case Player.STATE_IDLE:
                if (mIsLiveTv) {
                    playFromUrl(mCurrentUrl, mCurrentMediaId);
                } else {
                    handelPlayerError();
                    updateUiOnError();
                }
                Log.d(TAG, "State: Idle");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException e) {
        Player.Listener.super.onPlayerError(e);
        // Falling behind the live window reloads a live stream from the stored URL; for non-live
        // content that cause is ignored, and any other cause goes to onError.
        if (e.getCause() instanceof BehindLiveWindowException) {
            if (mIsLiveTv) {
                Log.d(TAG, "TV BehindLiveWindowException");
                playFromUrl(mCurrentUrl, mCurrentMediaId);
            }
        } else {
            onError();
        }
    }

    private MediaSource buildMediaSource(Uri uri, String contentType) {
        // HLS uses HlsMediaSource; PMD and OFFLINE use a progressive source; any other string
        // throws, and a null type throws NullPointerException from the string switch.
        switch (contentType) {
            case "HLS":
                MediaItem mediaItem;
                mediaItem = MediaItem.fromUri(uri);
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            case "PMD":
            case "OFFLINE":
                MediaItem singleSample;
                singleSample = MediaItem.fromUri(uri);
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(singleSample);
            default:
                throw new IllegalStateException("Unsupported type: ");
        }
    }

    private void playVideoWithDelay(String videoUrl) {
        // An empty URL sets the error state only when a callback is registered.
        if (TextUtils.isEmpty(videoUrl)) {
            if (mCallback != null) {
                mState = PlaybackState.STATE_ERROR;
                mCallback.onError("");
            }
        } else {
            try {
                // Attaches the stored surface and starts the player; the listed exceptions set the
                // error state and pass their message to the callback.
                if (mPlayer != null) {
                    mPlayer.setVideoSurface(mSurface);
                    mPlayer.setPlayWhenReady(true);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mState = PlaybackState.STATE_ERROR;
                    mCallback.onError(e.getMessage());
                }

            } catch (SecurityException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mState = PlaybackState.STATE_ERROR;
                    mCallback.onError(e.getMessage());
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mState = PlaybackState.STATE_ERROR;
                    mCallback.onError(e.getMessage());
                }

            }
        }
        // The current state, still buffering unless READY already arrived, is always reported at
        // the end.
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    private boolean playPmdLink() {
        // Live TV always gets HLS. Below KITKAT, a lower-cased manufacturer name containing any
        // entry of the fixed list gets the progressive PMD link; every other device gets HLS.
        if (mIsLiveTv) {
            return false;
        }
        if (!Utils.hasKITKAT()) {
            java.lang.String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
            if (manufacturer.contains("samsung") ||
                    manufacturer.contains("coolpad") ||
                    manufacturer.contains("micromax") ||
                    manufacturer.contains("lava") ||
                    manufacturer.contains("lenovo") ||
                    manufacturer.contains("asus") ||
                    manufacturer.contains("gionee") ||
                    manufacturer.contains("vivo") ||
                    manufacturer.contains("huawei") ||
                    manufacturer.contains("intex")) {
                return true;
            }
        }
        return false;
    }

    private void handelPlayerError() {
        // Stops requesting playback without releasing the player, then tells the callback.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        if (mCallback != null) {
            mCallback.onError("MediaPlayer error)");
        }
    }

    private void sendVideoStartEvent() {
        if (mVideo != null && !TextUtils.isEmpty(mCurrentMediaId)) {
            // The start time is saved under the media id so sendSongStopEvent can pair it with the
            // stop event.
            long startOfflineEventTime = Calendar.getInstance().getTimeInMillis();
            ClassicPrefUtils.getInstance(getActivity()).editPrefLong(mCurrentMediaId, startOfflineEventTime);
            MediaModel offlineVideo = DatabaseHelper.getHelperInstance(getActivity()).getOfflineIdForVideo(mCurrentMediaId, ClassicUtil.getUserId(getActivity()));
            boolean encrypt = false;
            String storageType = null;
            if (offlineVideo != null && offlineVideo.getMediaEncrypted() == 1) {
                encrypt = true;
                if (offlineVideo.getStorageType() != null) {
                    storageType = offlineVideo.getStorageType();
                }
            }

            // Encrypted downloads played without network also log an offline start event with the
            // same timestamp.
            if (null != offlineVideo && offlineVideo.getMediaEncrypted() == 1 && !ClassicUtil.isNetworkConnected(getActivity())) {
                AnalyticsManager.getInstance(getActivity()).logOfflineEvent(startOfflineEventTime,
                        "start", mCurrentMediaId, mVideo.getMediaType(),
                        (int) getCurrentStreamPosition(), offlineVideo);
            }
            ClassicUtil.sendSongStartAndStopTime(getActivity(), mCurrentMediaId,
                    String.valueOf(getCurrentStreamPosition()), "start",
                    "video", mPlaylistId, encrypt, storageType);
        } else if (mIsLiveTv && !TextUtils.isEmpty(mCurrentMediaId)) {
            // Live TV starts are reported with the tv type, no playlist and no encryption data.
            ClassicUtil.sendSongStartAndStopTime(getActivity(), mCurrentMediaId,
                    String.valueOf(getCurrentStreamPosition()),
                    "start", TAG_TV, null, false, null);
        }
    }
}

/*
 * Drives a mini radio player panel that mirrors the media session's playback state and polls a
 * radio feed for now-playing and up-next details. Session callbacks from the base player fragment
 * reach updateMediaDescription and updatePlaybackState. When the playing radio's id differs from
 * the one being polled, fetchMetaData stores the id and feed URL and schedules a poll on a
 * single-thread executor, which posts back through a Handler. Each successful poll takes its next
 * delay from the response's balance time, reschedules itself, writes the metadata into the music
 * provider and the views, and sends a custom command to the controller. Polling starts in onStart
 * and when the fragment is shown, is cancelled in onStop and when hidden, and the executor is shut
 * down in onDestroy.
 */
package com.quavidor.classic.ui.miniplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.RadioData;
import com.quavidor.classic.model.RadioMediaMetadata;
import com.quavidor.classic.model.RadioMetaData;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Receives collapse, expand and slide events from the host panel, and acts as the single click
 * handler for both play buttons, the down arrow and the top container.
 */
public class MiniRadioPlayerFragment extends BasePlayerFragment
        implements SlidingPanelListener, View.OnClickListener {
    private static final String TAG = "MiniRadioPlayerFragment";

    /**
     * The small play button shows the pause drawable while playing and the play drawable in the
     * paused, stopped and none states.
     */
    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private ImageButton mPlayPause;
    /**
     * Spinner that takes the small play button's place while the session is buffering.
     */
    private ProgressWheel mLoading;
    private ImageView mPresentAlbumImage;
    private TextView mPresentSongName;
    private TextView mNextSongName;
    private ImageView mNextAlbumImage;
    private TextView mNextAlbumName;
    private TextView mPresentAlbumName;
    /**
     * Glide's shared bitmap pool, handed to CropCircleTransformation so the circular artist images
     * can reuse bitmaps.
     */
    private BitmapPool mPool;
    private ClassicTextView mRaagName;
    private ClassicTextView mTaalName;
    /**
     * Delay in seconds before the next poll. It is reset to 0 so a new or restarted radio is
     * fetched at once, then replaced by each response's balance time.
     */
    private long mMetaUpdateInterval = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. The timer posts through it
     * so the poll and its view updates run there, not on the executor thread.
     */
    private Handler mHandler = new Handler();
    private SlidingPanelController mSlidingPanelController;
    private ImageButton mPlayPauseLarge;
    private ProgressWheel mLoadingLarge;
    private ClassicTextView mUpNext;
    private ClassicTextView mRadioArtistName;
    private ImageView mRadioAlbumImage;
    private ImageView mRadioArtistRoundedImage;
    /**
     * Last radio item taken from a media description; its category picks the colours of the large
     * play button. It is null until the first radio description arrives.
     */
    private RadioModel mRadio;
    /**
     * Records which side of the 0.1 slide threshold was last applied, so the toolbar and top row
     * are swapped once per crossing rather than on every slide event.
     */
    private boolean mIsExpanded;
    private Toolbar mMiniRadioMusicPlayerToolbar;
    private ClassicTextView mMiniRadioPlayerArtistNameTop;
    private TextView mMiniRadioPlayerSongName;
    private LinearLayout mMiniRadioPlayerTopContainer;
    private ImageView mMiniRadioPlayerDownArrow;
    private MediaRouteButton mMediaRouteButton;
    private TextView mCastDeviceName;
    /**
     * The pending poll. Each scheduleMetaUpdate replaces it and stopMetaUpdate cancels it.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * A single timer thread. Once onDestroy shuts it down, scheduleMetaUpdate schedules nothing.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Posted to mHandler when the timer fires, so getRadioMetaDetail and the views it touches run
     * on the handler's thread.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateMeta();
        }
    };
    /**
     * mFeedUrl and mRadioId identify the radio being polled. fetchMetaData sets them together,
     * only when both are non-empty, and onStart and onHiddenChanged reuse them to restart polling.
     */
    private String mFeedUrl;
    private String mRadioId;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement SlidingPanelController. A failed cast is rethrown
            // with a message naming the host, so a misconfigured activity fails at attach time.
            mSlidingPanelController = (SlidingPanelController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SlidingPanelController");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pool is looked up once per creation and emptied immediately with clearMemory.
        mPool = Glide.get(getActivity()).getBitmapPool();
        mPool.clearMemory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container.
        View rootView = inflater.inflate(R.layout.mini_radio_layout, container, false);
        initUi(rootView);
        return rootView;
    }

    private void initUi(View view) {
        // Both the small and the large play buttons route to onClick, which treats them the same.
        mPlayPause = (ImageButton) view.findViewById(R.id.mini_radio_btn_play);
        mPlayPause.setOnClickListener(this);
        mPlayPauseLarge = (ImageButton) view.findViewById(R.id.mini_radio_btn_play_main);
        mPlayPauseLarge.setOnClickListener(this);
        mMiniRadioPlayerArtistNameTop = (ClassicTextView) view.findViewById(R.id.mini_title_player_artist_name);
        mMiniRadioPlayerSongName = (TextView) view.findViewById(R.id.song_name);
        mLoading = (ProgressWheel) view.findViewById(R.id.mini_radio_progress_loading);
        mLoadingLarge = (ProgressWheel) view.findViewById(R.id.mini_radio_progress_loading_main);
        // The two drawables are loaded once and swapped on the small button by
        // updatePlaybackState.
        mPauseDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.pause_button_mini);
        mPlayDrawable = ActivityCompat.getDrawable(getActivity(), R.drawable.play_button_mini);
        mPresentSongName = (TextView) view.findViewById(R.id.present_song_name);
        mPresentAlbumName = (TextView) view.findViewById(R.id.present_album_name);
        mNextSongName = (TextView) view.findViewById(R.id.next_song_name);
        mNextAlbumName = (TextView) view.findViewById(R.id.next_album_name);
        mNextAlbumImage = (ImageView) view.findViewById(R.id.btn_radio_next);
        mPresentAlbumImage = (ImageView) view.findViewById(R.id.image_radio_present);
        mRaagName = (ClassicTextView) view.findViewById(R.id.raag_name);
        mTaalName = (ClassicTextView) view.findViewById(R.id.taal_name);
        mUpNext = (ClassicTextView) view.findViewById(R.id.up_next);


        // Radio
        mRadioArtistName = (ClassicTextView) view.findViewById(R.id.txt_radio_title);
        mRadioAlbumImage = (ImageView) view.findViewById(R.id.img_album_image);
        mRadioArtistRoundedImage = (ImageView) view.findViewById(R.id.image_selected_circle);

        mMiniRadioMusicPlayerToolbar = (Toolbar) view.findViewById(R.id.mini_radio_player_toolbar);
        mMiniRadioPlayerTopContainer = (LinearLayout) view.findViewById(R.id.mini_radio_player_container);
        mMiniRadioPlayerDownArrow = (ImageView) view.findViewById(R.id.mini_radio_player_down_arrow);
        mCastDeviceName = (TextView) view.findViewById(R.id.cast_device_name);
        mMiniRadioPlayerDownArrow.setOnClickListener(this);
        mMiniRadioPlayerTopContainer.setOnClickListener(this);

        // The route button lives inside the toolbar and starts GONE. It is then passed to the base
        // class through setMediaRouteButton.
        mMediaRouteButton = (MediaRouteButton) mMiniRadioMusicPlayerToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
        setMediaRouteButton(mMediaRouteButton);

        // The badge starts from the stored notification count; later changes arrive through
        // updateNotificationCount.
        int notificationCount = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(view, notificationCount);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle reply) {

    }

    @Override
    public void onConnected() {
        super.onConnected();
        Log.d(TAG, "onConnected(): " + "Hidden: " + isHidden());
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // While hidden, metadata changes are dropped, so mRadio and the views keep the last radio
        // seen before hiding.
        if (isHidden()) return;

        if (metadata == null) {
            return;
        }
        updateMediaDescription(metadata.getDescription());
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        updatePlaybackState(state);
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        // Playing, paused, stopped and none all hide both spinners and show both buttons;
        // buffering does the reverse. Other states leave the views as they were.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPauseDrawable);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                // The large button's play or pause background needs the radio category, so it is
                // skipped until a radio description has set mRadio.
                if (mRadio == null) break;
                handelRadioButtonClick(true, mRadio.getRadioCategory());
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                if (mRadio == null) break;
                handelRadioButtonClick(false, mRadio.getRadioCategory());
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                mLoading.setVisibility(View.INVISIBLE);
                mLoadingLarge.setVisibility(View.INVISIBLE);
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setImageDrawable(mPlayDrawable);
                mPlayPauseLarge.setVisibility(View.VISIBLE);
                if (mRadio == null) break;
                handelRadioButtonClick(false, mRadio.getRadioCategory());
                break;
            // Buffering changes only visibility and leaves the large button's background as the
            // last play or pause state set it.
            case PlaybackStateCompat.STATE_BUFFERING:
                mPlayPause.setVisibility(View.INVISIBLE);
                mPlayPauseLarge.setVisibility(View.INVISIBLE);
                mLoading.setVisibility(View.VISIBLE);
                mLoadingLarge.setVisibility(View.VISIBLE);
                break;
            default:
                Log.d(TAG, "Unhandled state " + state.getState());
        }
    }


    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    protected void initializeUi() {

    }


    @Override
    protected void castIconVisibility(boolean isShow) {
        if (!isAdded()) return;

        if (mMediaRouteButton != null) {
            if (isShow) {
                mMediaRouteButton.setVisibility(View.GONE);
                setCastDeviceName();
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Refreshes the badge on the current root view.
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int loadingState) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    public void onStart() {
        super.onStart();
        mMetaUpdateInterval = 0;
        fetchMetaData(mRadioId, mFeedUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending poll so no timer fires while the fragment is stopped.
        stopMetaUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow drops queued tasks and interrupts the timer thread. Afterwards the
        // isShutdown check in scheduleMetaUpdate prevents new schedules.
        mExecutorService.shutdownNow();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding cancels polling. Showing again restarts it for the last known radio, as
            // onStart does.
            stopMetaUpdate();
        } else {
            // Polling restarts only if the fragment is at least STARTED; a fragment shown while
            // stopped waits for onStart to do the same.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                mMetaUpdateInterval = 0;
                fetchMetaData(mRadioId, mFeedUrl);
            }
            // If the panel is already expanded when the fragment is shown, the flag is set so that
            // the next slide below 0.1 performs the collapse swap.
            if (mSlidingPanelController.isExpanded()) {
                mIsExpanded = true;
            }
        }
    }

    private void checkRadioActive() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    checkRadioActive(ClassicPrefUtils.getInstance().getPrefString("radio_id", ""));
                }

                @Override
                public void onFailed() {

                }
            }, TAG);
        }
    }

    /**
     * Builds the URL from the radio data base URL followed by the id and queues a GET through
     * Volley. An inactive radio in the response, or any request error, removes the recently_played
     * preference.
     */
    public void checkRadioActive(String radioID) {
        String radioStreamURL = ClassicUrlUtils.getRadioDataUrl() + radioID;
        Uri.Builder uriBuilder = Uri.parse(radioStreamURL).buildUpon();
        GsonRequest<RadioData> jsObjRequest = new GsonRequest<RadioData>(Request.Method.GET, uriBuilder.toString(),
                RadioData.class, null, new Response.Listener<RadioData>() {
            @Override
            public void onResponse(RadioData response) {
                if (response != null) {
                    Log.d(TAG, "Radio Stream Success" + response);
                    if (!response.getData().isActive()) {
                        ClassicPrefUtils.getInstance().remove("recently_played");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Radio Stream Success" + error);
                ClassicPrefUtils.getInstance().remove("recently_played");
            }
        });
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    private void initRadioMediaButton(int radioCategory) {
        // Colours the toolbar by radio category: 0 is green, 1 and 3 are red, and 2 is purple. Any
        // other value leaves the previous colour.
        switch (radioCategory) {
            case 0:
                mMiniRadioMusicPlayerToolbar.setBackgroundColor(getResources().getColor(R.color.tab_carnatic_green));
                break;
            case 1:
                mMiniRadioMusicPlayerToolbar.setBackgroundColor(getResources().getColor(R.color.tab_hindustani_red));
                break;
            case 2:
                mMiniRadioMusicPlayerToolbar.setBackgroundColor(getResources().getColor(R.color.tab_fusion_purple));
                break;
            case 3:
                mMiniRadioMusicPlayerToolbar.setBackgroundColor(getResources().getColor(R.color.tab_hindustani_red));
                break;
        }
    }

    @Override
    public void onPlayerCollapsed() {
        Log.i(TAG, "onPanelCollapsed");
        mIsExpanded = false;
        mMiniRadioMusicPlayerToolbar.setVisibility(View.GONE);
        hideRadioPlayerTop(false);
    }

    @Override
    public void onPlayerExpanded() {
    }

    @Override
    public void onPlayerSlide(float slideOffset, View panelView) {
        // The threshold is 0.1. For example, sliding from 0.05 to 0.2 sets mIsExpanded once, hides
        // the top row and panelView, and shows the toolbar. Sliding back to 0.08 reverses this,
        // and panelView returns only if shouldShowControls allows it.
        if (mIsExpanded && (slideOffset < 0.1)) {
            mIsExpanded = false;
            mMiniRadioMusicPlayerToolbar.setVisibility(View.GONE);
            hideRadioPlayerTop(false);
            if (shouldShowControls()) {
                panelView.setVisibility(View.VISIBLE);
            }
        } else if (!mIsExpanded && (slideOffset >= 0.1)) {
            mIsExpanded = true;
            hideRadioPlayerTop(true);
            mMiniRadioMusicPlayerToolbar.setVisibility(View.VISIBLE);
            panelView.setVisibility(View.GONE);
        }
    }

    private void hideRadioPlayerTop(boolean hide) {
        // Slide and collapse callbacks can arrive when no view exists, before onCreateView or
        // after the view is destroyed, so the method returns quietly.
        if(getView()==null){
            return;
        }
        if (hide) {
            getView().findViewById(R.id.mini_radio_player_container).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.mini_radio_player_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerClosed() {

    }

    @Override
    public void onClick(View v) {
        // A tap does nothing when no media id is playing or the state is unknown. Paused, stopped
        // and none replay the current id through playFromMediaId. Playing and buffering both
        // pause, so tapping during buffering stops the load.
        if ((v.getId() == R.id.mini_radio_btn_play) || (v.getId() == R.id.mini_radio_btn_play_main)) {
            String currentPlaying = getCurrentPlayingId();
            if (TextUtils.isEmpty(currentPlaying)) {
                return;
            }
            PlaybackStateCompat state = getPlaybackState();
            if (state == null) {
                return;
            }
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                    playFromMediaId(null, currentPlaying, true);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    pause();
                    break;
                default:
                    Log.d(TAG, "onClick with state " + state.getState());
            }
        } else if (v.getId() == R.id.mini_radio_player_down_arrow) {
            minimizePlayer();
        } else if (v.getId() == R.id.mini_radio_player_container) {
            expandAndCollapsePlayer();
        }
    }

    private void expandAndCollapsePlayer() {
        // Toggles based on the controller's current state: an expanded panel collapses and a
        // collapsed one expands.
        if (mSlidingPanelController != null) {
            if (mSlidingPanelController.isExpanded()) {
                mSlidingPanelController.collapsePanel();
            } else {
                mSlidingPanelController.expandPanel();
            }
        }
    }

    private void minimizePlayer() {
        if (mSlidingPanelController != null)
            mSlidingPanelController.collapsePanel();
    }

    /**
     * Picks the large button's background from play state and category. Categories 2 and 3 share
     * the purple drawables, and other values leave the background unchanged. Offline, the play
     * variant is used whatever isPlaying says; for example, category 1 while playing online gets
     * radio_pause_button, but offline it gets radio_play_button.
     */
    private void handelRadioButtonClick(boolean isPlaying, int radioCategory) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (isPlaying) {
                switch (radioCategory) {
                    case 0:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_pause_button_green);
                        break;
                    case 1:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_pause_button);
                        break;
                    case 2:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_pause_button_purple);
                        break;
                    case 3:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_pause_button_purple);
                        break;
                }
            } else {
                switch (radioCategory) {
                    case 0:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button_green);
                        break;
                    case 1:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button);
                        break;
                    case 2:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button_purple);
                        break;
                    case 3:
                        mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button_purple);
                        break;
                }
            }
        } else {
            switch (radioCategory) {
                case 0:
                    mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button_green);
                    break;
                case 1:
                    mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button);
                    break;
                case 2:
                    mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button_purple);
                    break;
                case 3:
                    mPlayPauseLarge.setBackgroundResource(R.drawable.radio_play_button_purple);
                    break;
            }
        }
    }

    private void captureRadioPlayed(String bhajanName) {
        boolean isSubs = ClassicUtil.getIsUserSubscribed(getActivity());
        String userId = ClassicUtil.getUserId(getActivity());
    }


    /**
     * Requires an attached activity. Items whose provider metadata is not RadioMediaMetadata, or
     * that have no media item, are ignored, so the fragment keeps showing the previous radio.
     */
    private void updateMediaDescription(MediaDescriptionCompat description) {
        if (description == null || getActivity() == null) {
            return;
        }
        Log.d(TAG, "updateMediaDescription called ");
        String mediaId = description.getMediaId();
        ClassicMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity())
                .getMusicMetaData(mediaId);
        RadioMediaMetadata metadata = null;
        if (musicMetaData instanceof RadioMediaMetadata) {
            metadata = (RadioMediaMetadata) (musicMetaData);
        }
        if (metadata == null) return;
        RadioModel mediaItem = (RadioModel) metadata.getMediaItem();
        if (mediaItem == null) {
            return;
        }
        mRadio = mediaItem;
        Log.d(TAG, "updateMediaDescription : " + mediaItem.get_id() + " " + mRadioId);
        // Polling switches only when the id changes, so repeated metadata for the same radio does
        // not restart the timer. For example, while polling radio a, a description for radio b
        // calls fetchMetaData with b's id and feed URL, and the 0 interval makes the first fetch
        // immediate.
        if (!TextUtils.isEmpty(mediaItem.get_id()) && !mediaItem.get_id().equals(mRadioId)) {
            mMetaUpdateInterval = 0;
            fetchMetaData(mediaItem.get_id(), mediaItem.getFeedURL());
        }
        // The views are filled from the metadata already stored on the radio model, which
        // onMetaDataFetched keeps current through the provider.
        setRadioDetailsUi(mediaItem.getRadioMetaData(), mediaItem);
        setCastDeviceName();
    }

    private void setCastDeviceName() {
        // The cast device label is always hidden, whichever caller asks.
        mCastDeviceName.setVisibility(View.GONE);
    }

    /**
     * radioMetaData is dereferenced without a check, so callers must pass a non-null value. The
     * artist thumbnail goes into two images: the density-adjusted URL into the large album image
     * and the raw thumbnail into the present image. Both are cropped to a circle with the same
     * transformation.
     */
    private void setRadioDetailsUi(RadioMetaData radioMetaData, RadioModel radioModelData) {
        CropCircleTransformation circleTransformation = new CropCircleTransformation(mPool);

        String mediaURI = radioModelData.getArtistThumbnail();
        mediaURI = ClassicUtil.getImageDensityUrl(mediaURI);
        initRadioMediaButton(radioModelData.getRadioCategory());

        if (!TextUtils.isEmpty(radioModelData.getArtistThumbnail())) {
            try {
                Glide.with(getActivity())
                        .load(mediaURI)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().transform(circleTransformation))
                        .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mRadioAlbumImage);
                mediaURI = radioModelData.getArtistThumbnail();
                Glide.with(getActivity())
                        .load(mediaURI)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().transform(circleTransformation))
                        .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mPresentAlbumImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no thumbnail, only the large image gets the default drawable; the present image
            // keeps whatever it showed before.
            try {
                Glide.with(getActivity())
                        .load(R.drawable.default_bg)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().transform(circleTransformation))
                        .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mRadioAlbumImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // update artist name for radio
        String artistName = radioModelData.getArtistName();
        // Empty artist, album and song names keep the previous text. The next song and album names
        // are set unconditionally, so a null from the feed clears them.
        if (!TextUtils.isEmpty(artistName)) {
            mRadioArtistName.setText(artistName);
            mMiniRadioPlayerArtistNameTop.setText(artistName);
        }

        mRadioArtistRoundedImage.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(radioMetaData.getPresentAlbumName())) {
            mPresentAlbumName.setText(radioMetaData.getPresentAlbumName());
        }

        String presentSongName = radioMetaData.getPresentSongName();
        if (!TextUtils.isEmpty(presentSongName)) {
            mPresentSongName.setText(presentSongName);
            mMiniRadioPlayerSongName.setText(presentSongName);
        }

        mNextSongName.setText(radioMetaData.getNextSongName());
        mNextAlbumName.setText(radioMetaData.getNextAlbumName());

        // Raag and taal are read straight from the metadata fields, and "--" stands in when either
        // is empty.
        if (!TextUtils.isEmpty(radioMetaData.p_song_raag)) {
            mRaagName.setText(radioMetaData.p_song_raag);
        } else {
            mRaagName.setText("--");
        }


        if (!TextUtils.isEmpty(radioMetaData.p_song_taal)) {
            mTaalName.setText(radioMetaData.p_song_taal);
        } else {
            mTaalName.setText("--");
        }

        // Colours and shows the up-next label for categories 0 to 2. Category 3 and other values
        // leave its colour and visibility as they were.
        switch (radioModelData.getRadioCategory()) {
            case 0:
                mUpNext.setTextColor(getResources().getColor(R.color.green));
                mUpNext.setVisibility(View.VISIBLE);
                break;
            case 1:
                mUpNext.setTextColor(getResources().getColor(R.color.red));
                mUpNext.setVisibility(View.VISIBLE);
                break;
            case 2:
                mUpNext.setTextColor(getResources().getColor(R.color.purple));
                mUpNext.setVisibility(View.VISIBLE);
                break;
        }

        // The next album image is loaded only when the feed gives a path; otherwise the previous
        // image stays.
        if (!TextUtils.isEmpty(radioMetaData.getNextAlbumImagePath())) {
            String nextAlbumImagePath = ClassicUtil.getImageDensityUrl(radioMetaData.getNextAlbumImagePath());
            try {
                Glide.with(getActivity())
                        .load(nextAlbumImagePath)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mNextAlbumImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        captureRadioPlayed(artistName);
    }

    /**
     * Any pending poll is cancelled first, so at most one is queued. The timer thread only posts
     * to mHandler. For example, with an interval of 45, the poll runs on the handler's thread 45
     * seconds later.
     */
    private void scheduleMetaUpdate() {
        stopMetaUpdate();
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(mUpdateProgressTask);
                }
            }, mMetaUpdateInterval, TimeUnit.SECONDS);
        }
    }

    private void stopMetaUpdate() {
        if (mScheduleFuture != null) {
            // cancel(false) does not interrupt a running timer task. Because that task only posts,
            // a poll already handed to mHandler still runs.
            mScheduleFuture.cancel(false);
        }
    }

    private void updateMeta() {
        getRadioMetaDetail();
    }

    private void fetchMetaData(String radioId, String feedUrl) {
        // If either value is empty, the previous id, URL and any pending poll are left untouched.
        if (TextUtils.isEmpty(feedUrl) || TextUtils.isEmpty(radioId)) return;
        mRadioId = radioId;
        mFeedUrl = feedUrl;
        stopMetaUpdate();
        scheduleMetaUpdate();
    }

    /**
     * Polling continues through a response or a request error. When offline nothing is
     * rescheduled, so updates stop until fetchMetaData is called again.
     */
    private void getRadioMetaDetail() {
        // Offline, no request is made and nothing is rescheduled. currentPlaying is captured when
        // the request is sent, so the response is later matched against the item that was playing
        // at send time.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            final String currentPlaying = getCurrentPlayingId();
            GsonRequest<RadioMetaData> jsObjRequest = new GsonRequest<RadioMetaData>(Request.Method.GET, mFeedUrl,
                    RadioMetaData.class, null, new Response.Listener<RadioMetaData>() {
                @Override
                public void onResponse(RadioMetaData response) {
                    // A response arriving after the fragment has left its activity is dropped
                    // without rescheduling.
                    if (getActivity() == null) {
                        return;
                    }

                    if (response != null) {
                        handleRadioMetaSuccessResponse(currentPlaying, response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Radio Stream Success" + error);
                    if (getActivity() != null) {
                        // A retry reuses the current interval. That interval is 0 if no response
                        // has arrived since the last reset, and the retry is then immediate.
                        scheduleMetaUpdate();
                    }
                }
            });
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        }
    }

    private void handleRadioMetaSuccessResponse(String currentPlaying, RadioMetaData response) {
        if (getActivity() == null) {
            return;
        }
        onMetaDataFetched(currentPlaying, response);
    }


    /**
     * After rescheduling, the response is applied only if there is a current id, a controller and
     * session metadata, and the session's media id still equals the id captured at send time. For
     * example, a station switch while the request was in flight makes the ids differ and drops the
     * response.
     */
    private void onMetaDataFetched(final String currentPlaying, final RadioMetaData response) {
        if (response == null) {
            ClassicMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity())
                    .getMusicMetaData(currentPlaying);
            RadioMediaMetadata metadata = null;
            if (musicMetaData instanceof RadioMediaMetadata) {
                metadata = (RadioMediaMetadata) (musicMetaData);
            }
            if (metadata != null) {
                setRadioDetailsUi(response, ((RadioModel) metadata.getMediaItem()));
            }
            return;
        }
        // The balance time becomes the delay, which scheduleMetaUpdate reads in seconds.
        mMetaUpdateInterval = response.getBalanceTime();
        // Rescheduled before the checks below, so polling continues even when this particular
        // response is dropped. Nothing is rescheduled once the fragment is stopped or hidden.
        if (!isHidden() && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            scheduleMetaUpdate();
        }
        if (TextUtils.isEmpty(currentPlaying)) {
            return;
        }
        MediaControllerCompat controller = getMediaController();
        if (controller == null) {
            return;
        }
        MediaMetadataCompat metadata = controller.getMetadata();
        if (metadata == null) {
            return;
        }
        String mediaId = metadata.getDescription().getMediaId();
        if (TextUtils.isEmpty(mediaId) || !mediaId.equals(currentPlaying)) {
            return;
        }

        // Writes the response into the provider first, so later description updates for the same
        // id read the new metadata. The views update only when a radio model was found.
        RadioModel radioModelData = updateBhajanMetaInProvider(response, currentPlaying);
        if (radioModelData != null) {
            setRadioDetailsUi(response, radioModelData);
        }
        // Tells the media session that the radio metadata changed, after the provider already
        // holds the new values.
        controller.sendCommand("cmd_radio_meta_update", null, null);
    }

    /**
     * Returns null when the id has no radio metadata in the provider. Otherwise it attaches the
     * new metadata to the provider's radio model and passes that model back to the provider
     * through updateMusic.
     */
    private RadioModel updateBhajanMetaInProvider(RadioMetaData metaData, String currentPlaying) {
        ClassicMediaMetadata musicMetaData = MusicProvider.getInstance(getActivity())
                .getMusicMetaData(currentPlaying);
        RadioMediaMetadata metadata = null;
        if (musicMetaData instanceof RadioMediaMetadata) {
            metadata = (RadioMediaMetadata) (musicMetaData);
        }
        if (metadata == null) {
            return null;
        }
        RadioModel radioModelData = (RadioModel) metadata.getMediaItem();
        radioModelData.setRadioMetaData(metaData);
        MusicProvider.getInstance(getActivity()).updateMusic(radioModelData);
        return radioModelData;
    }
}

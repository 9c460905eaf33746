/*
 * Shows a studio's TV channel: create stores the studio, onAttach reads it back, and initUI fills
 * the views or shows an empty view when there is no active TV. Tapping play adds a
 * TextureVideoFragment as a child. While started, the fragment polls the TV's metadata URL.
 * fetchMetaData arms a one-shot delay on a background executor, and when it fires the task is
 * posted to mHandler, the token is validated and a Volley GET is sent. Each response sets the next
 * delay from its balance seconds and refreshes the now-playing and next labels; onStop cancels
 * pending work and onDestroy shuts the executor down.
 */
package com.quavidor.classic.ui.classicStudio;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.Studio;
import com.quavidor.classic.model.TvMeta;
import com.quavidor.classic.model.TvModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.video.TextureVideoFragment;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself as the click listener of both play buttons and as the events listener of the
 * player child it adds.
 */
public class ClassicTvFragment extends BasePlayerFragment implements VideoPlayerEventsListener, View.OnClickListener {
    private static final String TAG = ClassicTvFragment.class.getSimpleName();
    /**
     * The player child is added under this tag, and getTVPlayerFragment finds it by the same tag,
     * so the two uses must match.
     */
    public static final String TV_FRAGMENT_TAG = "tv_player";
    /**
     * Key for the studio parcelable; the boolean key is written literally in both create and
     * onAttach, so those two strings must stay equal.
     */
    private static final String STUDIO_DATA = "studioData";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * fetches posted from the executor thread run there and can touch views.
     */
    private Handler mHandler = new Handler();
    private ClassicTextView mTVTitle;
    private boolean mIsLiveTalent;
    private ClassicTextView mArtistName;
    private ClassicTextView mTVDescp;
    private TextureVideoFragment mTextureVideoFragment;
    private ClassicTextView mNextTitle;
    private ClassicTextView mNextArtistName;
    /**
     * Set true in onResume and false in onPause.
     */
    private boolean mIsTvVisible;
    private Studio mStudioData;
    private ImageButton mPlayTvBtn;
    private ImageButton mPlayCastTvBtn;
    private RelativeLayout mTvCastContainer;
    private LinearLayout mParentContainAllLayout;
    private ClassicTextView mEmptyView;
    private View mVideoProgress;
    /**
     * Interval at which TV Meta data will be updated.
     */
    private int mMetaUpdateInterval;
    /**
     * Scheduled meta update task handler.
     */
    private ScheduledFuture<?> mScheduleFuture;
    /**
     * The single background thread only waits out each delay; the fetch itself is posted to
     * mHandler.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * One shared instance, so that onStop can remove any pending post of it from mHandler.
     */
    private final Runnable mUpdateProgressTask = new Runnable() {
        @Override
        public void run() {
            updateMeta();
        }
    };

    /**
     * Set by fetchMetaData; passed to onMetaDataFetched and logged as ref_id.
     */
    private String mTvId;
    private VideoPlayerEventsListener mVideoPlayerEventsListener;
    /**
     * Set once addVideoFragment commits the player; pauseTv and setVisibilityToPlayer do nothing
     * until then.
     */
    private boolean mTvAdded;
    private ImageView mThumbImage;

    /**
     * The only place arguments are supplied; without them onAttach leaves mStudioData null.
     */
    public static ClassicTvFragment create(Studio studio, boolean isLiveTalent) {
        ClassicTvFragment fragment = new ClassicTvFragment();
        Bundle args = new Bundle();
        args.putParcelable(STUDIO_DATA, studio);
        args.putBoolean("isLivetalent", isLiveTalent);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() == null) {
            return;
        }

        Bundle args = getArguments();
        mStudioData = args.getParcelable(STUDIO_DATA);
        mIsLiveTalent = args.getBoolean("isLivetalent");
    }

    @Override
    public void onStart() {
        super.onStart();

        // With a zero delay, the first scheduled fetch after each start runs at once.
        mMetaUpdateInterval = 0; // initially this value will be 0
        fetchMetaData(mStudioData.getTv()); // TV Details
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv, container, false);
        initUI(view);
        checkTvIsCasting(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        mIsTvVisible = true;
        // Publishes the visibility to observers and then forwards it to the player child, if one
        // was added.
        NotificationManager.getInstance().notifyObservers(mIsTvVisible ? Notification.TV_FRAGMENT_VISIBLE : Notification.TV_FRAGMENT_HIDDEN, null);
        setVisibilityToPlayer(mIsTvVisible);
        if (!mIsTvVisible) {
            pauseTv(false);
        } else if (isAdded()) {
            // The isAdded guard matters because logScreenVisitEvent calls getString.
            logScreenVisitEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsTvVisible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling restarts from fetchMetaData in onStart.
        stopMetaUpdate();
        // Cancelling the future cannot reach a fetch already posted to the main thread but not yet
        // run; this removes it.
        mHandler.removeCallbacks(mUpdateProgressTask);
    }

    private void initUI(View view) {
        mTVTitle = view.findViewById(R.id.tv_current_playing_song_title);
        mArtistName = view.findViewById(R.id.tv_current_playing_singer_name);
        mTVDescp = view.findViewById(R.id.tv_current_playing_album_name);
        mNextTitle = view.findViewById(R.id.title_next);
        mNextArtistName = view.findViewById(R.id.artist_next);
        mThumbImage = view.findViewById(R.id.tv_thumb_image);
        mEmptyView = view.findViewById(R.id.empty_view_tv_not_available);
        mParentContainAllLayout = view.findViewById(R.id.parent_layout_contain_all);
        mTvCastContainer = view.findViewById(R.id.tv_cast_container);
        mPlayTvBtn = view.findViewById(R.id.play_tv);
        mPlayCastTvBtn = view.findViewById(R.id.play_cast_tv);
        mVideoProgress = view.findViewById(R.id.video_progress);
        setThumbnailImage();

        mPlayTvBtn.setOnClickListener(this);
        mPlayCastTvBtn.setOnClickListener(this);
        // A missing studio, a missing TV or an inactive TV hides all content and shows the empty
        // view instead.
        if (mStudioData == null || mStudioData.getTv() == null || !mStudioData.getTv().isActive()) {
            mParentContainAllLayout.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_tv) {
            TvModel tvData = mStudioData.getTv();
            if (tvData != null) {
                closeVideoPlayer();

                addVideoFragment(tvData.get_id());
                // Hides the tapped play button; showBanner shows it again after removeTV.
                v.setVisibility(View.GONE);
            }

        }
    }

    private void addVideoFragment(String id) {
        // A null or empty thumbnail becomes "", so newInstance never receives null here.
        String thumb_url = TextUtils.isEmpty(mStudioData.getThumbnail()) ? "" : mStudioData.getThumbnail();

        mTextureVideoFragment = TextureVideoFragment.newInstance(id, null, true, true, thumb_url);
        mTextureVideoFragment.setVideoPlayerEventsListener(this);
        // The transaction commits asynchronously, so a lookup by TV_FRAGMENT_TAG straight after
        // this may still return null.
        getChildFragmentManager().beginTransaction().add(R.id.video_fragment_container, mTextureVideoFragment, TV_FRAGMENT_TAG).commit();
        mTvAdded = true;
    }

    public TextureVideoFragment getTextureVideoFragment() {
        return mTextureVideoFragment;
    }

    @Override
    public void onConfigurationChange(Configuration newConfig, int orientation) {
        // Forwards unchanged; setVideoPlayerEventsListener must have been called first.
        mVideoPlayerEventsListener.onConfigurationChange(newConfig, orientation);

    }

    /**
     * This hook and the base-class hooks below have no work to do in this fragment.
     */
    @Override
    protected void castIconVisibility(boolean visible) {

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onFavoriteVideoStatusChanged() {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int playbackState, int extras) {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
    }

    @Override
    protected void updateDownloadInfo() {
    }

    private void setThumbnailImage() {
        if (mStudioData == null) {
            return;
        }

        // Loads the density-specific thumbnail URL with a fade-in and caches the decoded resource
        // on disk. Both listener callbacks return false, so Glide still sets the image or error on
        // mThumbImage itself.
        Glide.with(getActivity()).
                load(ClassicUtil.getImageDensityUrlCategory(getActivity(), mStudioData.getThumbnail()))
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(mThumbImage);

    }

    private void updateMeta() {
        getTvMetaDetail();
    }

    /**
     * On any of these early exits nothing schedules another run, so polling stays stopped until
     * fetchMetaData runs again from onStart.
     */
    private void getTvMetaDetail() {
        if (getActivity() == null) {
            return;
        }
        if (!ClassicUtil.isNetworkConnected(getActivity())) {
            return;
        }
        if (mStudioData.getTv() == null) {
            return;
        }

        // The token is validated before every metadata request; if it fails, the user is signed
        // out and no further fetch is scheduled.
        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                if (getActivity() == null) {
                    return;
                }
                getTvMeta();
            }

            @Override
            public void onFailed() {
                if (getActivity() == null) {
                    return;
                }
                ((BaseMiniPlayerActivity) getActivity()).SignOut();
            }
        }, TAG);
    }

    private void getTvMeta() {
        // Non-null because getTvMetaDetail checked getTv before validating the token.
        TvModel tvData = mStudioData.getTv();

        GsonRequest request = new GsonRequest<>
                (Request.Method.GET, tvData.getMetadataURL(), TvMeta.class, null,
                        handelTvMetaSuccess(), handelTvMetaError());

        // The request is tagged with TAG, so stopMetaUpdate also cancels it while it is in flight.
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request, TAG);
    }

    private Response.Listener<TvMeta> handelTvMetaSuccess() {
        return new Response.Listener<TvMeta>() {
            @Override
            public void onResponse(TvMeta response) {
                if (getActivity() == null) {
                    return;
                }
                if (response != null) {
                    // Passes mTvId as it is when the response arrives, not as it was when the
                    // request was sent.
                    onMetaDataFetched(mTvId, response);
                }
            }
        };
    }

    private Response.ErrorListener handelTvMetaError() {
        // A failed request schedules the next update with the last interval, as a response would.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                scheduleMetaUpdate();
            }
        };
    }

    /**
     * A null TV returns without scheduling. An empty id is stored but starts no polling. A
     * non-empty id restarts polling with the current interval, which is 0 from onStart.
     */
    private void fetchMetaData(TvModel data) {

        if (data == null) {
            return;
        }

        String tvId = data.get_id();

        if (TextUtils.isEmpty(tvId)) {
            mTvId = tvId;
        } else {
            mTvId = tvId;
            stopMetaUpdate();
            scheduleMetaUpdate();
        }
    }

    private void scheduleMetaUpdate() {

        // Cancelling first keeps at most one pending delay. It also cancels tagged requests,
        // though from the response path that request has already finished.
        stopMetaUpdate();
        // After onDestroy calls shutdownNow, schedule would throw RejectedExecutionException; this
        // check turns the call into a no-op instead.
        if (!mExecutorService.isShutdown()) {
            mScheduleFuture = mExecutorService
                    .schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Hops from the executor thread to mHandler's thread before fetching.
                            mHandler.post(mUpdateProgressTask);
                        }
                    }, mMetaUpdateInterval, TimeUnit.SECONDS);
        }
    }


    private void stopMetaUpdate() {
        if (mScheduleFuture != null) {
            // Passing false does not interrupt a delay that has already fired; the post it made is
            // cleared by removeCallbacks in onStop.
            mScheduleFuture.cancel(false);
        }

        VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
    }

    /**
     * Method to be called once the player meta data updates.
     *
     * @param videoId   The id of the TV the meta data belongs to.
     * @param meta      The fetched {@link TvMeta} data.
     */
    private void onMetaDataFetched(String videoId, TvMeta meta) {

        if (meta != null) {
            // update interval
            mMetaUpdateInterval = meta.getBalanceSeconds();
            // The next fetch is scheduled before the id check, so polling continues even when the
            // labels are skipped. For example, a balance of 42 schedules the next fetch 42 seconds
            // later, while 0 fetches again at once.
            scheduleMetaUpdate();  // Schedule the next meta update

            if (TextUtils.isEmpty(videoId)) {
                return;
            }

            mTVTitle.setText(meta.getP_video_name());

            // The two labels are shown or hidden together: hidden only when both values are empty,
            // otherwise both are shown, even if one of them is empty.
            if (meta.getP_artist_name().isEmpty() && meta.getP_album_name().isEmpty()) {
                mArtistName.setVisibility(View.GONE);
                mTVDescp.setVisibility(View.GONE);
            } else {
                mArtistName.setVisibility(View.VISIBLE);
                mTVDescp.setVisibility(View.VISIBLE);
                mArtistName.setText(meta.getP_artist_name());
                mTVDescp.setText(meta.getP_album_name());

            }
            // The next-up labels are set on every response that passes the id check.
            mNextTitle.setText(meta.getN_video_name());
            mNextArtistName.setText(meta.getN_artist_name());
        }

    }

    public void setVideoPlayerEventsListener(VideoPlayerEventsListener videoPlayerEventsListener) {
        this.mVideoPlayerEventsListener = videoPlayerEventsListener;
    }

    private void checkTvIsCasting(View view) {
    }

    private void logScreenVisitEvent() {
        Bundle params = new Bundle();
        // The screen name depends on the flag passed to create; the TV id from fetchMetaData goes
        // in as ref_id.
        if (mIsLiveTalent) {
            params.putString("screen_name", getString(R.string.live_talent));
        } else {
            params.putString("screen_name", getString(R.string.classical_studio));
        }
        params.putString("ref_id", mTvId);
        params.putString("tab_name", "Tv");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    private void setVisibilityToPlayer(boolean isTvVisible) {
        if (!mTvAdded) {
            return;
        }

        // Looked up by tag rather than taken from mTextureVideoFragment, so a player that has
        // already been removed gives null and is skipped.
        TextureVideoFragment fragment = getTVPlayerFragment();
        if (fragment != null) {
            fragment.setTvVisibility(isTvVisible);
        }
    }

    private void pauseTv(boolean isUserTriggered) {
        if (!mTvAdded) {
            return;
        }

        // Same lookup as setVisibilityToPlayer; nothing is paused when no player child is found.
        TextureVideoFragment fragment = getTVPlayerFragment();
        if (fragment != null) {
            fragment.pauseVideo(isUserTriggered);
        }

    }

    private TextureVideoFragment getTVPlayerFragment() {
        return (TextureVideoFragment) getChildFragmentManager().findFragmentByTag(TV_FRAGMENT_TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending delay and makes every later scheduleMetaUpdate a no-op through the
        // isShutdown check.
        mExecutorService.shutdownNow();
        // Sent on every destroy, pairing with the visible notification sent from onResume.
        NotificationManager.getInstance().notifyObservers(Notification.TV_FRAGMENT_HIDDEN, null);
    }

    public void hideCastView() {
        // Returns when the fragment is not attached, before any of the view fields are touched.
        if (!isAdded()) {
            return;
        }

        mTvCastContainer.setVisibility(View.GONE);
        mPlayTvBtn.setVisibility(View.VISIBLE);
        mPlayTvBtn.setImageResource(R.drawable.play_video);
    }

    private void updatePlaybackState(int state, int playbackPosition) {

        // Only states 1 to 4 change the button; state 2 shows the pause icon, and 1, 3 and 4 show
        // the play icon. Any other value is only logged.
        switch (state) {
            case 1:
                updateCastPlayPauseButton(false, state);
                break;
            case 2:
                updateCastPlayPauseButton(true, state);
                break;
            case 3:
                updateCastPlayPauseButton(false, state);
                break;
            case 4:
                updateCastPlayPauseButton(false, state);
                break;
            default:
                Log.d(TAG, "State default : " + state);
        }
    }

    public void updateCastPlayPauseButton(boolean play, int state) {
        if (play) {
            mPlayCastTvBtn.setImageResource(R.drawable.pause_video);
        } else {
            mPlayCastTvBtn.setImageResource(R.drawable.play_video);
        }

        // For example, state 4 shows the progress view and hides the button, while state 3 hides
        // the progress view and shows the play button.
        if (state == 1 || state == 4) {
            mVideoProgress.setVisibility(View.VISIBLE);
            mPlayCastTvBtn.setVisibility(View.GONE);
        } else {
            mVideoProgress.setVisibility(View.GONE);
            mPlayCastTvBtn.setVisibility(View.VISIBLE);
        }
    }

    public void removeTV() {
        if (mTextureVideoFragment != null) {
            if (getActivity() == null) {
                return;
            }
            // the player was added through the child fragment manager
            getChildFragmentManager().beginTransaction().remove(mTextureVideoFragment)
                    .commitAllowingStateLoss();
            // Clearing the reference makes a second call do nothing; showBanner then restores the
            // play button and thumbnail.
            mTextureVideoFragment = null;
            showBanner();
        }
    }

    private void showBanner(){
        mPlayTvBtn.setVisibility(View.VISIBLE);
        mThumbImage.setVisibility(View.VISIBLE);
    }

}

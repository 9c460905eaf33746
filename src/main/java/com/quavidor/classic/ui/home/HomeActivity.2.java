package com.quavidor.classic.ui.home;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavidor.classic.R;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.model.ClassicNavigationDrawerItem;
import com.quavidor.classic.model.InAppProductListResponse;
import com.quavidor.classic.model.OfferMessageDataResponse;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.fragments.VideoContainerFragment;
import com.quavidor.classic.ui.fragments.VideoMiniPlayer;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.miniplayer.SlidingPanelListener;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.DateTimeHelper;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The home screen hosts the navigation drawer, the sliding audio mini player and the draggable
 * video mini player. It relays video metadata and playback state to registered observers through
 * NotificationManager.
 */
public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener, DrawerLayout.DrawerListener,
        IFragmentInteractionListener, NotificationManager.Observer, IStartPlaylistSong, IFragmentLaunchListener,
        SubscriptionCallback, SlidingPanelController, VideoController, VideoPlayerEventsListener,
        OnToolbarMenuItemFetchedListener, OnToolbarClickListener, OnToolbarMenuItemClickListener,
        PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {

    private static final String TAG;

    // navigation_drawer stuff
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;
    private ListView mDrawerList;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;

    private DrawerLayout mDrawerLayout;
    private RequestQueue mVolleyQueue;
    private RelativeLayout relLayout;

    private TextView mCloseButton;

    private ImageView mProfilePic;
    private TextView mUserNameTextView;
    private View mVideoPlayerContainer;
    private View mVideoPlayerToolbar;
    private View mDragViewContainer;
    private int mDragViewMargin;
    private PlaybackStateCompat mVideoPlayerState;
    private DraggableView mVideoPlayerDragView;
    private String mCurrentPlaylistId;
    private Video mCurrentVideo;
    private boolean mVideoPlaying;

    private VideoMiniPlayer mVideoMiniPlayer;
    private ClassicToolbarMenuAdapter mClassicToolbarMenuAdapter;

    private ArrayList<ClassicNavigationDrawerItem> navDrawerItems;
    // UI
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private LinearLayout mControlsContainer;
    private LinearLayout mCloseContainer;

    private FrameLayout mMainContent;

    /**
     * Shows the grace period dialog for supported payment modes and the offer message for users
     * without auto renewal.
     *
     * @param subscription
     */
    private void handelSubscriptionResponseSuccess(Subscription subscription) {
        // A null subscription shows nothing.
        if (subscription != null) {
            String paymentMode = subscription.getPaymentMode();
            String status = subscription.getStatus();
            String messageInitials = DateTimeHelper.getDateWithoutTime(subscription.getCreatedTimestamp());
            boolean isAutorenewal = subscription.isAutorenewal();
            OfferMessageDataResponse offerMessageDataResponse = subscription.getOfferMessageDataResponse();

            String messagePeriod = "";
            // If either timestamp is missing, the period stays empty in the message. Otherwise it
            // is the day count between creation and expiry.
            if (subscription.getCreatedTimestamp() != null && subscription.getExpireTimestamp() != null)
                messagePeriod = String.valueOf(DateTimeHelper.getDaysDifference(subscription.getExpireTimestamp(), subscription.getCreatedTimestamp()));

            String messageTerminalDate = DateTimeHelper.getDateWithoutTime(subscription.getExpireTimestamp());

            // The grace dialog appears only for these four payment modes, compared without regard
            // to case, and only with status "grace" or "gracepause". A null mode or status skips
            // the dialog but still allows the offer check below.
            if (paymentMode != null && status != null && (paymentMode.equalsIgnoreCase("paytm") ||
                    paymentMode.equalsIgnoreCase("mobikwik") || paymentMode.equalsIgnoreCase("ccavenueSI") ||
                    paymentMode.equalsIgnoreCase("oxigen")) &&
                    (status.equalsIgnoreCase("grace") || status.equalsIgnoreCase("gracepause"))) {

                String message = null;
                // The outer condition guarantees one of these two branches runs, so message is
                // always set before the dialog is built.
                if (status.equalsIgnoreCase("grace")) {
                    message = getString(R.string.grace_period1, messageInitials, messagePeriod, messageTerminalDate, paymentMode);
                } else if (status.equalsIgnoreCase("gracepause")) {
                    if (paymentMode.equalsIgnoreCase("ccavenueSI")) {
                        message = getString(R.string.grace_period2_ccavenue, messageInitials);
                    } else {
                        message = getString(R.string.grace_period2, messageInitials, messagePeriod, paymentMode);
                    }
                }

                // No dialog is shown on an activity that is already finishing.
                if (!isFinishing()) {
                    FullScreenDialog fragment = FullScreenDialog.createFullScreenDialog(false, null, message, true, false, false,
                            false);
                    fragment.show(getSupportFragmentManager(), TAG);
                }
            }

            // Show offer message, for not subscribed user only
            if (!isAutorenewal && offerMessageDataResponse != null && !ClassicUtil.getIsUserSubscribed(this)) {
                int popupDaysInterval = offerMessageDataResponse.getPopupDaysInterval();
                // The interval is stored in milliseconds and written before the offer check runs.
                // For example, 3 days is stored as 259200000.
                ClassicPrefUtils.getInstance(this).editPrefLong("interval_days",
                        TimeUnit.MILLISECONDS.convert(popupDaysInterval, TimeUnit.DAYS));

                String popupMessage = offerMessageDataResponse.getPopupMessage();
                checkAndDisplayOfferMessageDialog(popupMessage);
            }
        }
    }

    /**
     * This must run before initSlidingPlayer, which attaches a listener to mCloseButton.
     */
    private void initUi() {
        mControlsContainer = (LinearLayout) findViewById(R.id.mini_player_view_container);
        mCloseContainer = (LinearLayout) findViewById(R.id.close_container);
        mCloseButton = (TextView) findViewById(R.id.close_btn);
        mMainContent = (FrameLayout) findViewById(R.id.main_content);
    }

    protected void initializeNavigationDrawer() {
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        relLayout = (RelativeLayout) findViewById(R.id.rel);

        mDrawerLayout.addDrawerListener(this);

        mVolleyQueue = Volley.newRequestQueue(this);
        // This needs mDrawerList to be set already, and it must run before setAdapter so that the
        // header can be attached.
        initProfileHeader();
        // This fills navDrawerItems, which the adapter on the next lines is built from, so it must
        // run first.
        addMenuItem();

        mDrawerAdapter = new ClassicMenuNavDrawerListAdapter(getApplicationContext(), navDrawerItems);

        mDrawerList.setAdapter(mDrawerAdapter);

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        // Position 0 is the profile header added in initProfileHeader, so position 1 is the first
        // menu entry (navMenuTitles[0]). Clicking it here selects that entry at startup.
        mDrawerList.performItemClick(mDrawerList, 1, mDrawerList.getItemIdAtPosition(1));
    }

    private void addMenuItem() {
        navDrawerItems = new ArrayList();

        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        // Entry 1 of the title and icon arrays is never added. Both resource arrays must hold at
        // least 13 entries, since indexes up to 12 are read.
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, -1)));

        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1)));

        // Exactly one of entries 11 and 12 is added, depending on login state, so the drawer
        // always has 11 items plus the header.
        if (ClassicUtil.isUserLoggedIn(this)) {
            navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[11], navMenuIcons.getResourceId(11, -1)));
        } else {
            navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[12], navMenuIcons.getResourceId(12, -1)));
        }
    }

    private void initSlidingPlayer() {
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.mini_player);
        SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The mini player fragment may be absent, in which case slide events are dropped.
                SlidingPanelListener playerListener = getMiniPlayerFragment();
                if (playerListener != null)
                    playerListener.onPlayerSlide(slideOffset, findViewById(R.id.close_container));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case COLLAPSED:
                        Log.d(TAG, "onPanelCollapsed()");
                        SlidingPanelListener playerListener = getMiniPlayerFragment();
                        if (playerListener != null) {
                            playerListener.onPlayerCollapsed();
                        }
                        break;
                    case EXPANDED:
                        Log.d(TAG, "onPanelExpanded()");
                        SlidingPanelListener listener = getMiniPlayerFragment();
                        if (listener != null) {
                            listener.onPlayerExpanded();
                        }
                        break;
                    // Anchored and hidden states are only logged.
                    case ANCHORED:
                        Log.d(TAG, "onPanelAnchored()");
                        break;
                    case HIDDEN:
                        Log.d(TAG, "onPanelHidden()");
                        break;
                }
            }
        };

        mSlidingUpPanelLayout.addPanelSlideListener(panelSlideListener);
        mCloseButton.setOnClickListener(this);
    }

    private void complain(String message) {
        Log.e(TAG, "**** Google inapp message: " + message);
    }

    /**
     * Inflates the profile header and adds it to the drawer list.
     */
    private void initProfileHeader() {
        View listHeaderView = getLayoutInflater().inflate(R.layout.drawer_profile_view, null);
        mProfilePic = (ImageView) listHeaderView.findViewById(R.id.img_profile);
        mUserNameTextView = (TextView) listHeaderView.findViewById(R.id.profile_name_txt);
        setProfileHeaderViewData();
        // The header must be added before setAdapter, which runs later in
        // initializeNavigationDrawer. It shifts every adapter position by one in click callbacks.
        mDrawerList.addHeaderView(listHeaderView);
    }

    @Override
    public void onGoogleInAppClicked(ArrayList<InAppProductListResponse.Data.Plans> productPlans) {
        new GetSkuProductDetail(productPlans).execute();
    }

    @Override
    public void collapsePanel() {
        // mSlidingUpPanelLayout is null until initSlidingPlayer has run.
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void expandPanel() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public boolean isExpanded() {
        return mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    @Override
    public void playVideo(String albumId, String albumName, String artNameUrl, Video category, String playFrom, boolean percentageToLastMinple) {
        // An existing VideoContainerFragment takes the request instead of the mini player. Only
        // album id, name and video are passed to it, so artNameUrl, playFrom and
        // percentageToLastMinple are dropped on that path.
        VideoContainerFragment videoFrag = (VideoContainerFragment) getSupportFragmentManager().findFragmentByTag(VideoContainerFragment.TAG);
        if (videoFrag == null) {
            launchVideoPlayer(albumId, albumName, artNameUrl, category, playFrom, percentageToLastMinple);
        } else {
            videoFrag.playVideo(albumId, albumName, category);
        }
    }

    protected void launchVideoPlayer(String albumId, String albumName, String artNameUrl, Video category, String playFrom, boolean percentageToLastMinple) {
        // The mini player is created on first use. Later calls reuse it and only switch what it
        // plays.
        if (mVideoMiniPlayer == null) {
            // The drag view is maximized and the container made visible before init, so the player
            // starts in its full-size state.
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer = new VideoMiniPlayer(this);
            mVideoMiniPlayer.setVideoPlayerEventsListener(this);
            mVideoPlayerContainer.setVisibility(View.VISIBLE);
            mVideoMiniPlayer.init(this, mVideoPlayerToolbar, mVideoPlayerDragView,
                    mDragViewContainer, mDragViewMargin, albumId, albumName, artNameUrl, category, playFrom);

        } else {
            mVideoMiniPlayer.playVideo(albumId, albumName, artNameUrl, category, playFrom, percentageToLastMinple);
            String strUserStatus = ClassicUtil.getUserStatus(HomeActivity.this);
            // Users who are "notSubscribed" or "expired" get the player maximized only while their
            // preview time is non-zero. A null status takes the else path and is always maximized.
            if (strUserStatus != null
                    && (strUserStatus.equals("notSubscribed") || strUserStatus
                    .equals("expired"))) {

                // check user preview time.
                if (ClassicUtil.getPreviewTime(this) != 0) {
                    mVideoPlayerDragView.maximize();
                }
            } else {

                mVideoPlayerDragView.maximize();
            }
        }
    }

    protected void launchVideoPlayer(String albumId, AddPlaylist category, Video type, boolean percentageToLastMinple) {
        if (mVideoMiniPlayer == null) {
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer = new VideoMiniPlayer(this);
            mVideoMiniPlayer.setVideoPlayerEventsListener(this);
            mVideoPlayerContainer.setVisibility(View.VISIBLE);
            mVideoMiniPlayer.init(this, mVideoPlayerToolbar, mVideoPlayerDragView,
                    mDragViewContainer, mDragViewMargin, albumId, category, type);
        } else {
            mVideoMiniPlayer.playVideo(albumId, category, type, percentageToLastMinple);
        }
    }

    @Override
    public void playVideo(String albumId, AddPlaylist category, Video type, boolean percentageToLastMinple) {
        VideoContainerFragment videoFrag = (VideoContainerFragment) getSupportFragmentManager().findFragmentByTag(VideoContainerFragment.TAG);
        if (videoFrag == null) {
            launchVideoPlayer(albumId, category, type, percentageToLastMinple);
        } else {
            // On this path the fragment receives no album name.
            videoFrag.playVideo(albumId, null, type);
        }
    }

    @Override
    public void pause() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.pause();
        }
    }

    @Override
    public void playNext() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.playNext();
        }
    }

    @Override
    public void playPrevious() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.playPrevious();
        }
    }

    @Override
    public void stop() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.stop();
        }
    }

    @Override
    public void close() {
        Log.d(TAG, "close()");
        closeVideoPlayer();
    }

    private void closeVideoPlayer() {
        Log.d(TAG, "closeVideoPlayer()");
        // This acts only while mVideoPlaying is true and then clears it, so repeated close calls
        // are no-ops.
        if (mVideoPlaying) {
            mVideoPlayerDragView.closeToLeft();
            mVideoPlayerContainer.setVisibility(View.GONE);
            mVideoPlaying = false;
        }
    }

    @Override
    public void updateVideoMeta(Video video) {
        mCurrentVideo = video;
        notifyVideoMetadataChange();
    }

    /**
     * Wrap the video metadata into a Bundle and notify all previously added observers through the observer pattern.
     */
    private void notifyVideoMetadataChange() {
        // When no video is set, observers are notified with a null bundle rather than being
        // skipped.
        Bundle bundle = null;
        if (mCurrentVideo != null) {
            bundle = new Bundle();
            bundle.putParcelable("key_extra_video_meta", mCurrentVideo);
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_META_CHANGED, bundle);
    }

    @Override
    public Video getVideoMeta() {
        return mCurrentVideo;
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        mVideoPlayerState = state;
        notifyVideoPlayStateChange();
    }

    /**
     * Wrap the play state into a Bundle and notify all previously added observers through the observer pattern.
     */
    private void notifyVideoPlayStateChange() {
        // When no state is set, observers receive a null bundle.
        Bundle bundle = null;
        if (mVideoPlayerState != null) {
            bundle = new Bundle();
            bundle.putParcelable("key_extra_video_play_state", mVideoPlayerState);
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_PLAY_STATE_CHANGED, bundle);
    }

    @Override
    public PlaybackStateCompat getPlaybackState() {
        return mVideoPlayerState;
    }

    @Override
    public void registerVideoCallbacks(NotificationManager.Observer callback) {
        NotificationManager.getInstance().addObserver(Notification.VIDEO_META_CHANGED, callback);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_PLAY_STATE_CHANGED, callback);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, callback);
        // The current meta and state are pushed right after registering, so a new observer starts
        // with up-to-date values. This notifies every registered observer, not just the new one.
        notifyVideoMetadataChange();
        notifyVideoPlayStateChange();
    }

    @Override
    public void unregisterVideoCallbacks(NotificationManager.Observer callback) {
        // Removal mirrors the three notifications added in registerVideoCallbacks. Keep both lists
        // in step, or observers will stay registered.
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_META_CHANGED, callback);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_PLAY_STATE_CHANGED, callback);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, callback);
    }

    @Override
    public void setPlaylistId(String playlistId) {
        mCurrentPlaylistId = playlistId;
    }

    @Override
    public String getPlayListId() {
        return mCurrentPlaylistId;
    }

    @Override
    public void onConfigurationChange(Configuration config, int height) {
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams();
            // The current top margin is saved before it is zeroed, so that the portrait branch can
            // put it back. The saved value is also what launchVideoPlayer passes to the mini
            // player's init.
            mDragViewMargin = param.topMargin;
            param.topMargin = 0;
            mDragViewContainer.setLayoutParams(param);
        } else {
            mVideoPlayerToolbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams();
            param.topMargin = mDragViewMargin;
            mDragViewContainer.setLayoutParams(param);
        }
        // The top view height is applied in both orientations.
        mVideoPlayerDragView.setTopViewHeight(height);
    }

    @Override
    public void onToolbarItemsFetched(ArrayList<Categories> categories) {
        mClassicToolbarMenuAdapter.setCategoriesList(categories);
    }

}

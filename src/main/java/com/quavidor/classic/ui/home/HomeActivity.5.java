package com.quavidor.classic.ui.home;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.SearchHintManger;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AddSongPlaylistResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.SongsData;
import com.quavidor.classic.model.UserContentUpdate;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.chromecast.CastAddToQueueDialog;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.fragments.VideoMiniPlayer;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.musiclisting.ClassicAllRagasFragment;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.ui.myplaylist.MyAudioPlayListDetailFragment;
import com.quavidor.classic.ui.myplaylist.MyVideoPlayListDetailFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseMiniPlayerActivity implements
                View.OnClickListener,
                DrawerLayout.DrawerListener,
                IFragmentInteractionListener,
                NotificationManager.Observer,
                IStartPlaylistSong,
                IFragmentLaunchListener,
                SubscriptionCallback,
                SlidingPanelController,
                VideoController,
                VideoPlayerEventsListener,
                OnToolbarMenuItemFetchedListener,
                OnToolbarClickListener,
                OnToolbarMenuItemClickListener,
                PlaylistListener,
                QueueDataProvider.OnQueueDataChangedListener {

    private static final String TAG;
    private ClassicToolbarMenuAdapter mClassicToolbarMenuAdapter;
    private DrawerLayout mDrawerLayout;
    private VideoMiniPlayer mVideoMiniPlayer;
    private View mVideoPlayerToolbar;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private DraggableView mVideoPlayerDragView;
    private View mVideoPlayerContainer;
    private boolean mRecentAvailable;

    private boolean mTvFragmentShowing;
    private RequestQueue mVolleyQueue;
    private boolean mVideoPlaying;
    /**
     * Set the first time the gift status request is sent from the GIFT_AVAILABLE notification. It
     * is never reset in this class.
     */
    private boolean mIsGiftApiCalled = false;


    /**
     * APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW is the flow passed when the GIFT_AVAILABLE
     * notification arrives.
     */
    public enum AppGiftFlowType {
        APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW,
        APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW
    }

    private void handelPlaylistResponseSuccess(String mediaType, AddSongPlaylistResponse addPlaylist) {
        if (addPlaylist != null && addPlaylist.getData() != null) {
            if ("video".equals(mediaType)) {
                AddPlaylist mediaModel = addPlaylist.getData();
                ArrayList<Video> videos = mediaModel.getVideos();
                MediaDownloadManager manager = MediaDownloadManager.getInstance();
                ArrayList modelArrayList = manager.addDownloadIdSong(this, videos);
                // Only the first entry of the list returned by addDownloadIdSong is played. A null
                // or empty result shows the empty-playlist toast instead.
                if (modelArrayList != null && modelArrayList.size() > 0) {
                    Video song = (Video) modelArrayList.get(0);
                    playVideo(song.get_id(), mediaModel, song, true);
                } else {
                    Toast.makeText(this, R.string.playlist_empty, Toast.LENGTH_SHORT).show();
                }
            } else {
                ArrayList<Song> songs = addPlaylist.getData().getSongs();
                if (songs != null && songs.size() > 0) {
                    ArrayList modelArrayList = MediaDownloadManager.getInstance().addDownloadIdSong(
                                    this, songs);
                    // The playlist replaces the provider's whole song list, and playback starts
                    // from its first entry.
                    MusicProvider.getInstance(this).setSongsList(modelArrayList);
                    String playingMediaId = ((MediaModel) modelArrayList.get(0)).get_id();
                    getSupportableMediaController().getTransportControls()
                                    .playFromMediaId(playingMediaId, null);
                } else {
                    Toast.makeText(this, R.string.playlist_empty, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void requestSongDetails(final String songId, final String mediaType) {
        String url;
        url = UrlConstants.getDeepLinkUrl(songId, mediaType);
        Type listType = new TypeToken<SongsData>() {
        }.getType();
        GsonRequest<SongsData> songDataGsonRequest = new GsonRequest<SongsData>(Request.Method.GET, url, listType,
                        SongsData.class, null,

                        new Response.Listener<SongsData>() {
                            @Override
                            public void onResponse(SongsData artistsResponse) {
                                handelGetSongDetailSuccess(artistsResponse, mediaType);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handelGetSongErrorCase(error);
                            }
                        });
        mVolleyQueue.add(songDataGsonRequest);
    }

    private void handelGetSongErrorCase(VolleyError volleyError) {
        // The error body is parsed as JSON with a "meta" object. If there is no response body, or
        // it is not that JSON, no popup appears. The progress indicator is hidden in every case.
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            String message = new String(volleyError.networkResponse.data);

            try {
                JSONObject json = new JSONObject(message).getJSONObject("meta");
                ClassicUtil.showPopupMessage(this, getResources().getString(R.string.error),
                                ClassicUtil.getErrorMessage(json).getDebugMessage());

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        hideProgress();
    }

    private void handelGetSongDetailSuccess(SongsData artistsResponse, String mediaType) {

        if ("video".equals(mediaType)) {

            Video video = (Video) artistsResponse.getData();

            AddPlaylist addPlaylist = new AddPlaylist();
            ArrayList<Video> videos = new ArrayList<>();
            videos.add(video);

            MediaDownloadManager manager = MediaDownloadManager.getInstance();
            ArrayList modelArrayList = manager.addDownloadIdSong(this, videos);

            // The single fetched video is wrapped in a one-item AddPlaylist, so the player gets
            // the same playlist shape as a full playlist.
            addPlaylist.setVideos(new ArrayList<>(modelArrayList));

            playVideo(video.get_id(), addPlaylist, (video), true);

        } else {
            Song song = (Song) artistsResponse.getData();
            if (song != null) {
                ArrayList<MediaModel> mediaModels =
                                MusicProvider.getInstance(getApplicationContext()).getSongsList();
                mediaModels.add(song);
                MediaDownloadManager manager = MediaDownloadManager.getInstance();
                ArrayList modelArrayList = manager.addDownloadIdSong(
                                this, mediaModels);
                MusicProvider.getInstance(this).setSongsList(modelArrayList);
                // The fetched song is appended to the current queue instead of replacing it, and
                // playback starts from the last entry of the rebuilt list. With a queue of 3
                // songs, the list grows to 4 and index 3 is played.
                String playingMediaId = ((MediaModel) modelArrayList.get(modelArrayList.size() - 1)).get_id();
                getSupportableMediaController().getTransportControls()
                                .playFromMediaId(playingMediaId, null);
            }
        }
    }

    public void showAddToQueueDialog(String mediaId, AddPlaylist addPlaylistResponse, Video video, boolean playerEntryPoint) {
        CastAddToQueueDialog addToQueueDialog = CastAddToQueueDialog.newInstance(mediaId, addPlaylistResponse, video, playerEntryPoint);
        // The dialog gets this activity as its VideoController so it can call back into the video
        // player.
        addToQueueDialog.setVideoController(this);
        loadDialogFragment(addToQueueDialog, TAG);
    }

    // Opens the playlist detail screen for the given media type
    @Override
    public void startPlaylistActivity(AddPlaylist addPlaylist, String mediaType) {
        // The audio panel is collapsed and portrait is forced before the detail fragment is added,
        // so the new screen opens in portrait under a collapsed player.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if ("video".equals(mediaType)) { // video
            MyVideoPlayListDetailFragment fragment = new MyVideoPlayListDetailFragment();
            Bundle bundle = new Bundle();
            // Despite the key name, the argument is the whole AddPlaylist parcel, not just an id.
            bundle.putParcelable("playlist_id", addPlaylist);
            fragment.setArguments(bundle);
            loadFragment(R.id.sub_frame_child_container, fragment, null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            // A maximized video player is minimized 250 ms after the fragment add is requested.
            // The runnable is posted on the drag view itself.
            if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
                mVideoPlayerDragView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlayerDragView.minimize();
                    }
                }, 250L);

            }
        } else {
            MyAudioPlayListDetailFragment fragment = new MyAudioPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", addPlaylist);
            fragment.setArguments(bundle);
            loadFragment(R.id.sub_frame_child_container, fragment, null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        }
    }

    // Requests search hints when the network is available
    private void downloadSearchHint() {
        // With no network, no hint request is made, and nothing here retries it later.
        if (ClassicUtil.isNetworkConnected(this)) {
            SearchHintManger searchHintManger = SearchHintManger.getInstance();
            searchHintManger.sendSearchHintRequest(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters here: an open toolbar menu is closed first, then a landscape screen is
        // returned to portrait. Each of these uses up the back press. Only after both does the
        // press close the drawer or pop the back stack.
        if (isMenuToolbarShown()) {
            NotificationManager.getInstance().notifyObservers(Notification.CLOSE_TOOLBAR_MENU, null);
            return;
        }
        hideSoftKeyBord();
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        collapseMiniPlayer();
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Glide adds headless SupportRequestManagerFragment instances that are not screens.
            // They are left out so the back-press analytics only see real fragments.
            if (!(fragment instanceof SupportRequestManagerFragment) && fragment != null)
                fragments.add(fragment);
        }
        AnalyticsManager.getInstance(this).logBackPressEvent(fragments);
        // When the left drawer is open, the press only closes it, and the fragment back stack is
        // left as it is.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // super.onBackPressed can throw IllegalStateException, for example once the fragment
            // manager has saved its state. It is logged and swallowed so a back press never
            // crashes the activity.
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // This refresh runs after every back press that reaches this point, whether the drawer
        // closed or a fragment was popped.
        mClassicToolbarMenuAdapter.notifyDataSetChanged();
        ArrayList<Fragment> fragmentToPagerList = ClassicUtil.getFragmentToPagerList();
        if (fragmentToPagerList == null) {
            return;
        }
        // The notification is sent once for each ClassicAllRagasFragment in the pager list, so two
        // such entries send it twice.
        for (int i = 0; i < fragmentToPagerList.size(); i++) {
            if (fragmentToPagerList.get(i) instanceof ClassicAllRagasFragment) {
                NotificationManager.getInstance().notifyObservers(Notification.UPDATE_RAGA_SIDE_INDEX_PADDING, null);
            }
        }
    }


    @Override
    public void update(Notification notification, Bundle args) {
        super.update(notification, args);
        switch (notification) {
            case SETTINGS_CHANGED:
                setProfileHeaderViewData();
                break;
            case VOUCHER_APPLIED_SUCCESSFULLY:
            case EXTRA_TRAIL_APPLIED_SUCCESSFULLY:
                updateSubscriptionStatus();
                checkRateAndReviewPopUpStatus();
                break;
            case NOTIFICATION_RECEIVED:
                renewTokenAndFetchNotificationCount();
                break;

            case DEVICE_DEELINKED:
                // With no args, no de-link message is shown.
                if (args != null)
                    showDeLinkMessage(args.getString("Error_title"), args.getString("Error_Message"));
                break;
            case MANDATORY_APP_UPDATE:
                // With no args, the generic app update title and message are used.
                if (args == null)
                    showMandatoryUpdateDialog(getString(R.string.app_update), getString(R.string.app_update_message));
                else {
                    String message = args.getString("Error_Message");
                    String title = args.getString("Error_title");
                    showMandatoryUpdateDialog(title, message);
                }
                break;
            case VIDEO_STARTED: {
                // Starting a video pauses audio playback and hides the mini-player controls, so
                // only one player is active at a time.
                mVideoPlaying = true;
                if (args != null) {
                    args.getBoolean("key_live_tv");
                }

                if (getSupportableMediaController() != null)
                    getSupportableMediaController().getTransportControls().pause();
                hidePlaybackControls();
                break;
            }
            case VIDEO_STOPPED:
                mVideoPlaying = false;
                if (shouldShowControls())
                    showPlaybackControls();
                break;
            case UPDATE_NOTIFICATION_COUNT:
                // args is read here without a null check, so this notification expects a bundle
                // carrying notification_count.
                updateNotificationCount(args.getInt("notification_count"));
                break;
            case TV_FRAGMENT_VISIBLE:
                mTvFragmentShowing = true;
                hidePlaybackControls();
                break;
            case TV_FRAGMENT_HIDDEN:
                mTvFragmentShowing = false;
                if (shouldShowControls())
                    showPlaybackControls();
                break;

            case UPDATE_USER_CONTENT:
                // Once the success flag has been stored, later UPDATE_USER_CONTENT notifications
                // return from update without posting again.
                if (ClassicUtil.getUpdateUserContentSuccess(this)) {
                    return;
                }
                updateUserContent();
                break;
            case CAST_SHOW_SUBSCRIPTION_DIALOG:
                showSubscriptionDialog("video");
                break;
            case GIFT_AVAILABLE:
                // The observer is removed before the request, and mIsGiftApiCalled also guards it.
                // Gift status is fetched at most once per activity instance, and only for users
                // with a stored mobile number.
                removeObserverForAppGifting();
                String accountdkitMobileNUmber = ClassicPrefUtils.getInstance().getPrefString("account_kit_logged_in_mobile_number", "");
                if (!TextUtils.isEmpty(accountdkitMobileNUmber) && !mIsGiftApiCalled) {
                    mIsGiftApiCalled = true;
                    downloadGiftStatus(AppGiftFlowType.APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW);
                }
                break;
            case STOP_VIDEO_CAST:
                closeVideoPlayer();
                mVideoPlaying = false;
                break;
            case UPDATE_PROFILE:
                updateProfile();
                break;
            case SHOW_USAGE_OVER_DIALOG:
                // Both the audio panel and a maximized video player are brought down before the
                // usage dialog is shown, so the dialog appears over collapsed players.
                if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                if (mVideoPlayerContainer.getVisibility() == View.VISIBLE && mVideoPlayerDragView.isMaximized()) {
                    if (null != mVideoMiniPlayer) {
                        mVideoPlayerToolbar.setVisibility(View.GONE);
                        mVideoPlayerDragView.minimize();
                    }
                }
                showUsageOverDialog(args);
                break;
            case SHOW_RATE_AND_REVIEW_DIALOG:
                checkRateAndReviewPopUpStatus();
                break;
            case NETWORK_STATE_CHANGED:
                AnalyticsManager.getInstance(this).postOfflineAnalyticFile();
                break;
            case POST_BROWSING_ANALYTICS_FILE:
                AnalyticsManager.getInstance(this).postBrowsingAnalyticFile();
                break;
        }
    }

    private FullScreenDialog mFullScreenDialog;

    private void showUsageOverDialog(Bundle args) {
        // Return if FullScreenDialog is already showing
        if (mFullScreenDialog != null && mFullScreenDialog.isVisible()) {
            return;
        }

        String currentStatus = ClassicUtil.getUserStatus(this);
        // Guests whose status is notSubscribed or expired, and all non-guest users, get the
        // full-screen dialog. Other guests get a sign-in prompt whose text depends on media_type.
        // The song message is the default when args is null or the type is unknown.
        if (ClassicUtil.isGuestLoggedIn(this)) {
            if ("notSubscribed".equalsIgnoreCase(currentStatus) || "expired".equalsIgnoreCase(currentStatus)) {
                mFullScreenDialog = FullScreenDialog.newInstance(true, null);
                loadDialogFragment(mFullScreenDialog, "FullScreenDialog");
            } else {
                String message = getString(R.string.login_to_offline_song);
                if (null != args) {
                    // The value "playlist_id" is what this code compares media_type against to
                    // choose the playlist message.
                    if ("playlist_id".equals(args.getString("media_type"))) {
                        message = getString(R.string.login_to_offline_playlist);
                    } else if ("video".equals(args.getString("media_type"))) {
                        message = getString(R.string.login_to_offline_video);
                    } else {
                        message = getString(R.string.login_to_offline_song);
                    }
                }
                showAlert(getString(R.string.login_mandatory), message, getString(R.string.sign_in), getString(R.string.skip), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        launchLoginScreen();
                    }
                }, null, true);
            }
        } else {
            mFullScreenDialog = FullScreenDialog.newInstance(true, null);
            loadDialogFragment(mFullScreenDialog, "FullScreenDialog");
        }
    }

    private void updateProfile() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        // If the profile screen is already in the home container, its subscription dates are
        // refreshed in place. Otherwise the accounts screen is launched.
        if (fragment != null && fragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) fragment).setSubscriptionDates();
        } else {
            launchMyAccounts();
        }
    }

    private void updateUserContent() {
        String url = UrlConstants.getUpdateUserContentUrl();
        Map<String, String> headers = new HashMap<>();
        addAccessToken(headers);
        GsonRequest<UserContentUpdate> songDataGsonRequest = new GsonRequest<>(
                        Request.Method.POST,
                        url,
                        UserContentUpdate.class,
                        headers,
                        null,
                        handelUserContentSuccessCase(),
                        handelUserContentErrorCase());
        VolleyWrapper.getInstance(this).addToRequestQueue(songDataGsonRequest, TAG);
    }

    private Response.ErrorListener handelUserContentErrorCase() {
        return error -> {
            hideProgress();
            handelGoogleInAppError(error);
        };
    }

    private Response.Listener<UserContentUpdate> handelUserContentSuccessCase() {

        return new Response.Listener<UserContentUpdate>() {
            @Override
            public void onResponse(UserContentUpdate userContentUpdate) {
                hideProgress();
                // The success flag is stored only when the returned status is true. A false status
                // leaves it unset, so a later UPDATE_USER_CONTENT posts again.
                if (userContentUpdate != null && userContentUpdate.getData().getStatus()) {
                    ClassicUtil.setUpdateUserContentSuccess(HomeActivity.this, userContentUpdate.getData().getStatus());
                }
            }
        };
    }

    // media controller callback
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        Log.d(TAG, "onMetadataChanged()");

        PlaybackStateCompat playbackState = getSupportableMediaController().getPlaybackState();
        if (playbackState != null && (playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING
                        || playbackState.getState() == PlaybackStateCompat.STATE_PLAYING)) {
            MediaControllerCompat controller = getSupportableMediaController();
            if (controller != null && controller.getMetadata() != null) {
                MediaMetadataCompat media = controller.getMetadata();
                if (media != null) {
                    Log.d(TAG, "track type() : " + media.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                    Log.d(TAG, "Video playing " + mVideoPlaying);
                    // Both branches close the video player. Any metadata change while audio is
                    // buffering or playing closes it, whatever the genre.
                    if ("video".equals(media.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
                        closeVideoPlayer();
                    } else {
                        closeVideoPlayer();
                    }
                }
            }
        }
        // Controls stay visible while a recent item is available, even when shouldShowControls is
        // false.
        if (!shouldShowControls() && !mRecentAvailable) {
            Log.d(TAG, "mediaControllerCallback.onMetadataChanged: " +
                            "hiding controls because metadata is null");
            hidePlaybackControls();
        } else {
            showPlaybackControls();
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Controls are shown or hidden before the null check, so a null state still hides them
        // when shouldShowControls is false.
        if (shouldShowControls()) {
            showPlaybackControls();
        } else {
            Log.d(TAG, "mediaControllerCallback.onPlaybackStateChanged: " +
                            "hiding controls because state is " + (state == null ? "null" : String.valueOf(state.getState())));
            hidePlaybackControls();
        }
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_ERROR:
                if (!ClassicUtil.isNetworkConnected(this)) {
                    showNoNetworkDialog();
                } else {
                    String currentSongName = getCurrentSongName();
                    // With a network connection but no current song name, nothing is shown. The
                    // return leaves the method, not just the switch.
                    if (TextUtils.isEmpty(currentSongName)) {
                        return;
                    }
                    String errorMessage = String.format(getString(R.string.failed_to_play), currentSongName);
                    showErrorMessage(getString(R.string.playback_error), errorMessage);
                }
                break;
            case 999: // app-specific state that asks for the subscription dialog
                // The expanded or anchored panel is collapsed first, so the subscription dialog is
                // not opened over the full player.
                if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                showSubscriptionDialog("audio");
                break;
        }
    }

}

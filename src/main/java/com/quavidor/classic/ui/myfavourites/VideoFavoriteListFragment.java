/*
 * Loads the signed-in user's favourite videos from the server and shows them in a RecyclerView,
 * with an optional header for the video now playing. initializeUi checks the network and validates
 * the token, then fetches the list. A non-empty result goes through setListToAdapter, which marks
 * each item as a favourite, adds download info, highlights the playing video and passes the list
 * to the VideoListUpdateListener. Player callbacks from the base fragment keep the highlight and
 * the header in step, and download callbacks plus the periodic updateDownloadInfo refresh the
 * offline status. The header menu and the row menus shut each other through MenuOpenedListener.
 */
package com.quavidor.classic.ui.myfavourites;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.MenuItemClickListener;
import com.quavidor.classic.interfaces.VideoItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.ArtistVideos;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.download.OfflineVideoQualityDialog;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.video.MenuOpenedListener;
import com.quavidor.classic.ui.video.VideoListAdapter;
import com.quavidor.classic.ui.video.VideoListUpdateListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * The user's favourite videos (v2 users/&lt;id&gt;/favorites?type=video): the "Videos" page of
 * My Favourites, and the up-next list under the video player. In the player a header shows the
 * video now playing with its options (share, favourite, offline, add to playlist); on the
 * favourites page the header is hidden.
 */
public class VideoFavoriteListFragment extends BasePlayerFragment
        implements MenuItemClickListener, VideoItemClickListener, View.OnClickListener {

    public static final String TAG = VideoFavoriteListFragment.class.getName();
    /**
     * Argument keys that getInstance writes and onAttach reads.
     */
    private static final String KEY_VIDEO = "video";
    private static final String KEY_IS_IN_PAGER = "key_is_in_pager";

    private ProgressBar mProgressBar;
    private LinearLayout mEmptyLayout;
    private ClassicTextView mEmptyTextView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private VideoListAdapter mVideosAdapter;

    private LinearLayout mVideoDetailContainer;
    private ClassicTextView mVideoTitle;
    private ClassicTextView mVideoAlbum;
    private ImageView mMenuIcon;
    private LinearLayout mMenuLayout;
    private ImageView mArrowImage;
    private ClassicTextView mFavoriteIcon;
    private RelativeLayout mOfflineButton;
    private ClassicTextView mDownloadStart;
    private LinearLayout mProgressContainer;
    private ProgressBar mMenuDownloadProgress;
    private ClassicTextView mDownloadSuccess;

    /**
     * mIsInPager hides the header. mIsInPlayer decides whether a row tap opens the player, and it
     * stays false until setIsInPlayer is called.
     */
    private boolean mIsInPager;
    private boolean mIsInPlayer;
    /**
     * The video shown in the header and used by the header's share, favourite, download and
     * add-to-playlist actions; null hides the header.
     */
    private Video mCurrentPlayingVideo;
    /**
     * Adapter position of the last row whose menu icon was tapped, polled by updateDownloadInfo;
     * -1 until any row menu icon is tapped.
     */
    private int mOpenedMenuPosition = -1;
    private MenuOpenedListener mMenuOpenedListener;
    private VideoListUpdateListener mVideoListUpdateListener;

    public VideoFavoriteListFragment() {
        // Required empty public constructor
    }

    /**
     * @param video     the video now playing, shown in the header; may be null
     * @param isInPager true on the My Favourites page, where the header stays hidden
     */
    public static VideoFavoriteListFragment getInstance(Video video, boolean isInPager) {
        // Arguments survive re-creation of the fragment, so onAttach reads the values back from
        // them rather than from fields.
        VideoFavoriteListFragment fragment = new VideoFavoriteListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VIDEO, video);
        bundle.putBoolean(KEY_IS_IN_PAGER, isInPager);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach so the values exist before onCreateView builds the header.
        if (getArguments() != null) {
            mIsInPager = getArguments().getBoolean(KEY_IS_IN_PAGER, false);
            mCurrentPlayingVideo = getArguments().getParcelable(KEY_VIDEO);
        }
        // With no video argument, the header falls back to what the video controller reports as
        // playing.
        if (mCurrentPlayingVideo == null && getVideoController() != null) {
            mCurrentPlayingVideo = getVideoController().getVideoMeta();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI must run before any header or list update, since setHeaderData and the adapter
        // calls check for the views it creates.
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mVideoDetailContainer = view.findViewById(R.id.video_detail_container);
        mVideoTitle = view.findViewById(R.id.video_title);
        mVideoAlbum = view.findViewById(R.id.video_album);
        mMenuIcon = view.findViewById(R.id.menu_icon);
        mMenuLayout = view.findViewById(R.id.menu_layout);
        mArrowImage = view.findViewById(R.id.menu_open_label);
        mFavoriteIcon = view.findViewById(R.id.menu_favorite_icon);
        mOfflineButton = view.findViewById(R.id.download_song);
        mDownloadStart = view.findViewById(R.id.download_start);
        mProgressContainer = view.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress = view.findViewById(R.id.media_download_progress);
        mDownloadSuccess = view.findViewById(R.id.download_success);
        // All five header controls share this fragment's onClick, which dispatches on the view id.
        mMenuIcon.setOnClickListener(this);
        view.findViewById(R.id.menu_share).setOnClickListener(this);
        view.findViewById(R.id.menu_favourite).setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        view.findViewById(R.id.menu_add_to_playlist).setOnClickListener(this);

        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyLayout = view.findViewById(R.id.fav_empty_layout);
        mEmptyTextView = view.findViewById(R.id.empty_view);
        mRecyclerView = view.findViewById(R.id.recyclerview_favorites);
        // Download progress redraws rows often; without change animations they update in place.
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts empty; setListToAdapter fills it once the request returns.
        mVideosAdapter = new VideoListAdapter(getActivity(), new ArrayList<MediaModel>(),
                getMediaControllerProvider(), getVideoController(), BaseFragment.FragmentType.MY_FAVORITE);
        mVideosAdapter.setMenuItemClickListener(this);
        mVideosAdapter.setVideoItemClickListener(this);
        mRecyclerView.setAdapter(mVideosAdapter);

        // Called here because onAttach may set the video before the views exist, when
        // setHeaderData would have returned early.
        setHeaderData(mCurrentPlayingVideo);
    }

    public void setIsInPlayer(boolean isInPlayer) {
        mIsInPlayer = isInPlayer;
    }

    public void setMenuOpenedListener(MenuOpenedListener menuOpenedListener) {
        // A null listener is ignored, so this setter can't clear an existing listener.
        if (menuOpenedListener != null) {
            mMenuOpenedListener = menuOpenedListener;
        }
    }

    public void setVideoListUpdateListener(VideoListUpdateListener videoListUpdateListener) {
        mVideoListUpdateListener = videoListUpdateListener;
    }

    /**
     * Marks the video now playing in the list and shows it in the header.
     */
    public void setCurrentPlayingVideo(Video video) {
        // Null is ignored, which keeps the previous video in the header and the list.
        if (video == null) {
            return;
        }
        mCurrentPlayingVideo = video;
        if (mVideosAdapter != null) {
            // Skipped before the views exist; setListToAdapter marks the playing video again from
            // mCurrentPlayingVideo when data arrives.
            mVideosAdapter.setCurrentPlaying(video.get_id());
        }
        setHeaderData(video);
    }

    /**
     * Closes the open row menu of the list.
     */
    public void closeMenu() {
        if (mVideosAdapter != null) {
            mVideosAdapter.closeMenuList();
        }
    }

    private void setHeaderData(Video video) {
        // Returns if the views aren't created yet; initUI calls this again.
        if (mVideoDetailContainer == null) {
            return;
        }
        // In the pager, or with nothing playing, the header is hidden and its fields are left
        // unfilled.
        if (mIsInPager || video == null) {
            mVideoDetailContainer.setVisibility(View.GONE);
            return;
        }
        mVideoDetailContainer.setVisibility(View.VISIBLE);
        mVideoTitle.setText(video.getName());
        mVideoAlbum.setText(video.getArtistName());
        setFavoriteIcon(isFavourite(video));
        updateHeaderDownloadStatus();
    }

    /**
     * The favourites cache of FavoriteManager decides, not the flag the video object carries.
     */
    private boolean isFavourite(Video video) {
        return FavoriteManager.getInstance().getFavouriteVideosList().contains(video.get_id());
    }

    private void setFavoriteIcon(boolean favourite) {
        mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0,
                favourite ? R.drawable.favourite_selected_button : R.drawable.favourite_unselected_button, 0, 0);
    }

    @Override
    protected void initializeUi() {
        // Offline, the empty view and a no-network dialog show at once and nothing is requested.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // A failed token renewal signs the user out instead of showing an error.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The isAdded checks cover a token callback that arrives after the fragment
                    // was detached, when getActivity would be null.
                    if (isAdded()) {
                        getFavouriteVideoList();
                    }
                }

                @Override
                public void onFailed() {
                    if (isAdded()) {
                        ((BaseMiniPlayerActivity) getActivity()).SignOut();
                    }
                }
            }, TAG);
        } else {
            showEmptyView();
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void getFavouriteVideoList() {
        // The spinner stays until setListToAdapter or showEmptyView hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        String url = UrlConstants.getFavouriteListUrl(ClassicUtil.getUserId(getActivity()), "video");
        GsonRequest<ArtistVideos> request = new GsonRequest<>(Request.Method.GET, url, ArtistVideos.class, null,
                new Response.Listener<ArtistVideos>() {
                    @Override
                    public void onResponse(ArtistVideos response) {
                        // Volley may answer after the fragment has left its activity.
                        if (!isAdded()) {
                            return;
                        }
                        // A missing or empty data array shows the same empty view as a network
                        // error.
                        if (response != null && response.getData() != null && !response.getData().isEmpty()) {
                            setListToAdapter(response.getData());
                        } else {
                            showEmptyView();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            showEmptyView();
                        }
                    }
                });
        // Queued under TAG, so cancelAllRequestsWithTag in onStop drops the request if the screen
        // stops first.
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request, TAG);
    }

    private void setListToAdapter(ArrayList<Video> videos) {
        // Every video of this list is a favourite, which its row's heart shows.
        for (Video video : videos) {
            // The flag on each object is set here, so every row starts with a filled heart
            // whatever the response carried.
            video.setSongFavourited(true);
        }
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        // addDownloadIdSong attaches download information to each video before the adapter gets
        // it, so rows show their offline state from the first bind.
        mVideosAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videos));
        // The playing video is marked again against the new rows.
        if (mCurrentPlayingVideo != null) {
            mVideosAdapter.setCurrentPlaying(mCurrentPlayingVideo.get_id());
        }
        updateVideoQueue();
    }

    private void updateVideoQueue() {
        if (mVideoListUpdateListener != null) {
            // Hands the listener the list now in the adapter, the same list that getPlaylist turns
            // into the player queue.
            mVideoListUpdateListener.onVideoListUpdated(mVideosAdapter.getAdapterData());
        }
    }

    private void showEmptyView() {
        if (!isAdded()) {
            return;
        }
        // The click-here part of the message opens the favourites FAQ in a web dialog. The span is
        // built again on each call.
        ClassicUtil.setSpannableText(mEmptyTextView, getString(R.string.favourite_video_faq_msg),
                getString(R.string.click_here), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The span can be tapped after the fragment has detached, so it checks
                        // again before using getActivity.
                        if (!isAdded()) {
                            return;
                        }
                        if (ClassicUtil.isNetworkConnected(getActivity())) {
                            DialogWebView dialog = new DialogWebView();
                            Bundle bundle = new Bundle();
                            bundle.putString("webview_title", Constants.WEBVIEW_FAQ);
                            // The FAQ address is the base link with the favourites tag string from
                            // resources appended.
                            bundle.putString("webview_url", Constants.FAQ_LINK + getString(R.string.favourite_faq_tag));
                            dialog.setArguments(bundle);
                            dialog.show(getActivity().getSupportFragmentManager(), TAG);
                        } else {
                            mFragmentInteractionListener.showNoNetworkDialog();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        // The underline and accent colour make the span look like a link.
                        ds.setColor(getResources().getColor(R.color.very_soft_orange));
                    }
                });
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a browse event for the favourites Videos tab on every resume, including a return
        // from another screen.
        if (!isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("screen_type", "favorite");
        bundle.putString("screen_name", getString(R.string.my_favourites));
        bundle.putString("tab_name", "Videos");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending list request; the response callbacks also check isAdded in case one
        // is already being delivered.
        VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
    }

    // ---- header of the video now playing ----

    @Override
    public void onClick(View v) {
        // The header actions pass mCurrentPlayingVideo. When it is null, the instanceof checks in
        // those actions reject it.
        int id = v.getId();
        if (id == R.id.menu_icon) {
            toggleHeaderMenu();
        } else if (id == R.id.menu_share) {
            shareVideo(mCurrentPlayingVideo);
        } else if (id == R.id.menu_favourite) {
            toggleHeaderFavourite();
        } else if (id == R.id.download_song) {
            downloadMedia(mCurrentPlayingVideo);
        } else if (id == R.id.menu_add_to_playlist) {
            showPlaylistDialog(mCurrentPlayingVideo);
        }
    }

    private void toggleHeaderMenu() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            // Only one menu is open at a time: the host closes the row menus.
            if (mMenuOpenedListener != null) {
                // Passes false here and true from onMenuIconClick, so the host can tell which menu
                // opened.
                mMenuOpenedListener.menuOpened(false);
            }
            mMenuLayout.setVisibility(View.VISIBLE);
            mArrowImage.setVisibility(View.VISIBLE);
            // The icon drawable marks the open state; closeCurrentMenu puts the other one back.
            mMenuIcon.setImageResource(R.drawable.ellipse_h);
        } else {
            closeCurrentMenu();
        }
    }

    /**
     * Used both by the toggle and by onMenuIconClick. It only changes visibility and does not
     * notify mMenuOpenedListener.
     */
    private void closeCurrentMenu() {
        mMenuLayout.setVisibility(View.GONE);
        mArrowImage.setVisibility(View.GONE);
        mMenuIcon.setImageResource(R.drawable.ellipse_v);
    }

    private void toggleHeaderFavourite() {
        if (mCurrentPlayingVideo == null) {
            return;
        }
        // Offline, a tap shows the dialog and leaves the icon as it was.
        if (!ClassicUtil.isNetworkConnected(getActivity())) {
            mFragmentInteractionListener.showNoNetworkDialog();
            return;
        }
        // The icon changes at once; FavoriteManager sends the request and updates its cache.
        if (isFavourite(mCurrentPlayingVideo)) {
            FavoriteManager.getInstance().unFavoriteMedia(getActivity(), mCurrentPlayingVideo.get_id(), "video");
            setFavoriteIcon(false);
        } else {
            FavoriteManager.getInstance().favoriteMedia(getActivity(), mCurrentPlayingVideo.get_id(), "video");
            setFavoriteIcon(true);
        }
    }

    /**
     * Status 1 is offlined, 0 and 3 are downloading; anything else offers the download.
     */
    private void updateHeaderDownloadStatus() {
        if (mCurrentPlayingVideo == null || getActivity() == null || mOfflineButton == null) {
            return;
        }
        // Read from the database for the signed-in user on each call, so the header reflects
        // downloads started from rows or other screens.
        int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(
                mCurrentPlayingVideo.get_id(), ClassicUtil.getUserId(getActivity()));
        // All three views are hidden first and then exactly one is shown, so a status change never
        // leaves two visible.
        mDownloadStart.setVisibility(View.GONE);
        mProgressContainer.setVisibility(View.GONE);
        mDownloadSuccess.setVisibility(View.GONE);
        if (status == 1) {
            // Disabled while offlined or downloading, so a header tap can't start another
            // download.
            mOfflineButton.setEnabled(false);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (status == 0 || status == 3) {
            mOfflineButton.setEnabled(false);
            mProgressContainer.setVisibility(View.VISIBLE);
            // The progress comes from MediaDownloadManager and uses both the video id and its
            // download id.
            mMenuDownloadProgress.setProgress(MediaDownloadManager.getInstance().getProgress(getActivity(),
                    mCurrentPlayingVideo.get_id(), mCurrentPlayingVideo.getDownloadId()));
        } else {
            mOfflineButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
        }
    }

    // ---- shared actions ----

    private void shareVideo(MediaModel mediaModel) {
        // instanceof is false for null, so a header action with no playing video does nothing.
        if (!(mediaModel instanceof Video)) {
            return;
        }
        ShareModel shareModel = new ShareModel();
        shareModel.setmCaption(((Video) mediaModel).getName());
        shareModel.setmDescription("Description of the Album or Songs");
        // The share link is built from the base URL and the video id.
        shareModel.setmLink(Constants.BASE_URL + "videos/" + mediaModel.get_id() + "/share");
        shareModel.setType("video");
        ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
    }

    private void showPlaylistDialog(MediaModel mediaModel) {
        if (!(mediaModel instanceof Video)) {
            return;
        }
        PlaylistDialogFragment playlistDialogFragment = new PlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("song", (Video) mediaModel);
        playlistDialogFragment.setArguments(bundle);
        // Shown on the activity's fragment manager, so the fragment must be attached at this
        // point.
        playlistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Offers the quality choice for a video that is neither offlined nor downloading. With
     * "download on Wi-Fi only" set, mobile data is refused.
     */
    private void downloadMedia(MediaModel mediaModel) {
        if (!(mediaModel instanceof Video)) {
            return;
        }
        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity())
                .getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));
        // Only statuses 1 and 3 stop here; other values, 0 included, go on to the network checks.
        if (downloadStatus == 1 || downloadStatus == 3) {
            return;
        }
        // Wi-Fi always allows the download, and the Wi-Fi-only setting is checked only off Wi-Fi.
        // With neither Wi-Fi nor mobile data, nothing happens.
        if (NetworkUtils.isConnectedWifi(getActivity())) {
            showVideoQualityDialog((Video) mediaModel);
        } else if (ClassicUtil.getVideoWiFiEnabled(getActivity())) {
            ClassicUtil.showPopupMessage(getActivity(), "Network",
                    "Download only on WiFi is enabled. Please Check your settings");
        } else if (NetworkUtils.isConnectedMobile(getActivity())) {
            showVideoQualityDialog((Video) mediaModel);
        }
    }

    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        // The dialog receives the video under the "video" key.
        bundle.putParcelable("video", video);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    // ---- rows ----

    @Override
    public void onVideoItemClick(Video video) {
        // If no video is current, or a different one is, the tapped video starts with the whole
        // favourites list as its queue.
        String playingVideoId = getCurentPlayingVideoId();
        // Outside the player a tap opens the player.
        boolean openPlayer = !mIsInPlayer;
        if (TextUtils.isEmpty(playingVideoId) || !playingVideoId.equals(video.get_id())) {
            playVideo(video.get_id(), getPlaylist(), video, openPlayer);
            return;
        }
        // The tapped video is the current one: play it again or pause it.
        PlaybackStateCompat playbackState = getVideoPlaybackState();
        if (playbackState == null) {
            return;
        }
        // Example: tapping the playing row in STATE_PLAYING pauses it. Tapping it again, now in
        // STATE_PAUSED, calls playVideo again with the same arguments.
        switch (playbackState.getState()) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
                playVideo(video.get_id(), getPlaylist(), video, openPlayer);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                pauseVideo();
                break;
            // Any other state ignores the tap.
            default:
                break;
        }
    }

    /**
     * The favourites become the player's up-next list.
     */
    private AddPlaylist getPlaylist() {
        AddPlaylist playlist = new AddPlaylist();
        ArrayList<Video> videos = new ArrayList<>();
        for (MediaModel mediaModel : mVideosAdapter.getAdapterData()) {
            // The cast requires every adapter item to be a Video.
            videos.add((Video) mediaModel);
        }
        playlist.setVideos(videos);
        return playlist;
    }

    @Override
    public void onVideoPlaylistClick(AddPlaylist addPlaylist) {
    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        // Stored first, so the two-second poll follows this row whether its menu is opening or
        // closing.
        mOpenedMenuPosition = position;
        // A row menu opening closes the header menu.
        if (mediaModel.isMenuClicked()) {
            if (mMenuOpenedListener != null) {
                mMenuOpenedListener.menuOpened(true);
            }
            closeCurrentMenu();
        }
        // The last visible row is scrolled into view so its opened menu is not cut off.
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {
    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {
        // Rows and the header use the same dialog; the row position is not needed.
        showPlaylistDialog(mediaModel);
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        shareVideo(mediaModel);
    }

    /**
     * The row has already switched its heart; the server is told the new state.
     */
    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        if (mediaModel == null || getActivity() == null) {
            return;
        }
        if (!ClassicUtil.isNetworkConnected(getActivity())) {
            // Nothing was sent, so the heart goes back.
            mediaModel.setSongFavourited(!mediaModel.isSongFavourited());
            mVideosAdapter.notifyItemChanged(position);
            mFragmentInteractionListener.showNoNetworkDialog();
            return;
        }
        // The flag already holds the new state, so true means the user has just favourited the
        // video.
        if (mediaModel.isSongFavourited()) {
            FavoriteManager.getInstance().favoriteMedia(getActivity(), mediaModel.get_id(), "video");
        } else {
            FavoriteManager.getInstance().unFavoriteMedia(getActivity(), mediaModel.get_id(), "video");
        }
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        downloadMedia(mediaModel);
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
    }

    // ---- player and download updates ----

    @Override
    protected void onVideoMetaChanged(Video video) {
        // Player metadata changes take the same path as an outside call to setCurrentPlayingVideo.
        setCurrentPlayingVideo(video);
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        if (mVideosAdapter != null) {
            // Rebinds every row, so each row's playback display follows the new state.
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int idleReason) {
        if (mVideosAdapter != null) {
            mVideosAdapter.setCastPlaybackStatus(state, idleReason);
        }
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        // Reads FavoriteManager's list again, so the header heart follows favourite changes made
        // anywhere, including from the rows.
        if (mCurrentPlayingVideo != null && mFavoriteIcon != null) {
            setFavoriteIcon(isFavourite(mCurrentPlayingVideo));
        }
        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        // The callback's thread isn't fixed, so the adapter is touched only inside runOnUiThread,
        // which checks attachment again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || mVideosAdapter == null) {
                    return;
                }
                // Works on a copy, so the adapter's own list is not handed back to it.
                ArrayList<MediaModel> videos = new ArrayList<>(mVideosAdapter.getAdapterData());
                // addDownloadIdSong refreshes the download data on the copy, and updateData gives
                // the result back to the adapter.
                mVideosAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videos));
                updateHeaderDownloadStatus();
            }
        });
    }

    /**
     * Runs every two seconds while resumed: refreshes the header and, while a row menu is open,
     * the download progress of that row.
     */
    @Override
    protected void updateDownloadInfo() {
        // The header is refreshed on every tick, even when no row menu is open.
        updateHeaderDownloadStatus();
        // With no opened row, or before the adapter exists, only the header is refreshed.
        if (mOpenedMenuPosition < 0 || getActivity() == null || mVideosAdapter == null) {
            return;
        }
        ArrayList<MediaModel> videos = mVideosAdapter.getAdapterData();
        // Covers a stored position that no longer exists after the list has shrunk.
        if (mOpenedMenuPosition >= videos.size()) {
            return;
        }
        MediaModel mediaModel = videos.get(mOpenedMenuPosition);
        int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.get_id(),
                ClassicUtil.getUserId(getActivity()));
        mediaModel.setDownloadStatus(status);
        // Only status 3 redraws the row. Other statuses update the model's status field without a
        // redraw.
        if (status == 3) {
            mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(),
                    mediaModel.get_id(), mediaModel.getDownloadId()));
            mVideosAdapter.notifyItemChanged(mOpenedMenuPosition);
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
    }

    @Override
    protected void castIconVisibility(boolean visible) {
    }
}

/*
 * Shows the signed-in user's offline videos and a detail panel for the current video. On resume,
 * the first pass validates the access token and asks the server for the user's download list. Each
 * returned video is saved to the local database, and the list is then always rebuilt from the
 * database. When offline or on a failed request, the database is read directly. The rebuilt list
 * is sorted, re-marked for pending deletion and handed to the adapter and to an optional
 * VideoListUpdateListener. Panel menu actions, multi-select delete, download and favourite
 * requests, and player and download notifications all update the panel or reload or redraw the
 * list.
 */
package com.quavidor.classic.ui.download;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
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
import com.quavidor.classic.encrypt.EncryptManager;
import com.quavidor.classic.interfaces.MenuItemClickListener;
import com.quavidor.classic.interfaces.VideoItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.ArtistVideos;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.video.MenuOpenedListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoListAdapter;
import com.quavidor.classic.ui.video.VideoListUpdateListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The hosting activity must implement MediaControllerProvider and VideoController, which onAttach
 * enforces. The fragment is also the click target for its own panel buttons, for the adapter's
 * per-row menu callbacks and for row taps.
 */
public class VideoDownloadListFragment extends BasePlayerFragment
        implements MenuItemClickListener, VideoItemClickListener, View.OnClickListener {
    /**
     * Used as the log tag, as the request tag for token validation and as the fragment-manager tag
     * for every dialog shown here.
     */
    public static final String TAG = VideoDownloadListFragment.class.getName();
    private ProgressBar mProgressBar;
    private ClassicTextView mEmptyTextView;
    private ClassicTextView mVideTitle;
    private ClassicTextView mVideoAlbum;
    private ImageView mMenuIcon;
    private LinearLayout mMenuLayout;
    private RelativeLayout mShareButton, mFavouriteButton, mOfflineButton, mAddToPlayList;
    private ClassicTextView mFavoriteIcon;
    private LinearLayout mVideoDetailContainer;
    private ClassicTextView mDownloadStart;
    private LinearLayout mProgressContainer;
    private ProgressBar mMenuDownloadProgress;
    private ClassicTextView mDownloadSuccess;
    /**
     * Set from outside through setIsInPlayer. onVideoItemClick passes its negation as the "playing
     * from mini player" flag, so the default false counts as the mini player.
     */
    private boolean mIsInPlayer;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Videos the user has ticked for deletion. The list outlives reloads so
     * getSortedDownloadedVideosList can re-mark them, and deleteMedia empties it once the files
     * are removed.
     */
    private ArrayList<Video> mDownloadDeleteMediaLists = new ArrayList<Video>();
    private LinearLayout mDeleteSelectedMedia;
    private String mStudioId;
    /**
     * Adapter position of the last row whose menu icon was tapped; -1 until a tap arrives.
     */
    private int mOpenedMenuPosition = -1;
    private ImageView mArrowImage;
    /**
     * The video shown in the detail panel and the target of the panel menu's share, favourite,
     * download and playlist actions. It is taken from the video controller in onAttach and
     * replaced by onVideoMetaChanged.
     */
    private Video mCurrentPlayingVideo;
    /**
     * Read from the "key_is_in_pager" argument; when true, setData hides the detail panel
     * entirely.
     */
    private boolean mIsInPager;
    /**
     * Becomes true once the server list request returns, whether it succeeds or fails. After that,
     * onResume stops re-validating the token and re-requesting the list.
     */
    private boolean mIsDownloadApiCalled;

    private LinearLayout mEmptyLayout;
    private RecyclerView mAudioDownloadRecyclerView;
    private VideoListAdapter mVideosAdapter;
    private boolean mIsLiveTv;
    private MediaControllerProvider mMediaControllerProvider;
    private VideoController mVideoController;
    private MenuOpenedListener mMenuOpenedListener;
    private VideoListUpdateListener mVideoListUpdateListener;
    private DownloadManager mDownloadManager;

    public VideoDownloadListFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the video and the pager flag into the arguments bundle. onAttach reads back only the
     * pager flag; the panel's video comes from the video controller.
     */
    public static VideoDownloadListFragment getInstance(Video video, boolean isInPager) {
        VideoDownloadListFragment videoDownloadListFragment = new VideoDownloadListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        bundle.putBoolean("key_is_in_pager", isInPager);
        videoDownloadListFragment.setArguments(bundle);
        return videoDownloadListFragment;
    }

    @Override
    protected void castIconVisibility(boolean mIsCastConnected) {

    }

    @Override
    protected void updateNotificationCount(int size) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    public void onAttach(Context context) {
        // The base class attaches first, so getVideoController() below can return the controller's
        // current video.
        super.onAttach(context);
        if (getArguments() != null) {
            mIsInPager = getArguments().getBoolean("key_is_in_pager", false);
        }

        // The video captured here is the one initUI later shows in the panel through setData.
        if (getVideoController() != null) {
            mCurrentPlayingVideo = getVideoController().getVideoMeta();
        }

        // A cast failure is rethrown with the host's name, so a wrong host fails at attach time
        // rather than on the first adapter callback.
        try {
            mMediaControllerProvider = (MediaControllerProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MediaControllerProvider");
        }
        try {
            mVideoController = (VideoController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VideoController");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download_audio_list, container, false);
        // initUI relies on mMediaControllerProvider, which onAttach sets, because the adapter is
        // built with it.
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        mVideTitle = (ClassicTextView) view.findViewById(R.id.video_title);
        mVideoAlbum = (ClassicTextView) view.findViewById(R.id.video_album);
        mMenuIcon = (ImageView) view.findViewById(R.id.menu_icon);
        mMenuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
        mShareButton = (RelativeLayout) view.findViewById(R.id.menu_share);
        mFavouriteButton = (RelativeLayout) view.findViewById(R.id.menu_favourite);
        mOfflineButton = (RelativeLayout) view.findViewById(R.id.download_song);
        mAddToPlayList = (RelativeLayout) view.findViewById(R.id.menu_add_to_playlist);
        mFavoriteIcon = (ClassicTextView) view.findViewById(R.id.menu_favorite_icon);
        mVideoDetailContainer = (LinearLayout) view.findViewById(R.id.video_detail_container);
        mDownloadStart = (ClassicTextView) view.findViewById(R.id.download_start);
        mProgressContainer = (LinearLayout) view.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress = (ProgressBar) view.findViewById(R.id.media_download_progress);
        mDownloadSuccess = (ClassicTextView) view.findViewById(R.id.download_success);
        mArrowImage = (ImageView) view.findViewById(R.id.menu_open_label);

        // All panel menu buttons route to onClick, which dispatches on view id.
        mMenuIcon.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mAddToPlayList.setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyTextView = (ClassicTextView) view.findViewById(R.id.empty_view);
        mAudioDownloadRecyclerView = (RecyclerView) view.findViewById(R.id.download_audio_recyclerview);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.offline_empty_layout);

        // With change animations off, the per-row notifyItemChanged calls in updateDownloadInfo
        // redraw the progress row in place instead of cross-fading it.
        RecyclerView.ItemAnimator itemAnimator = mAudioDownloadRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mAudioDownloadRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter starts with an empty list. fetchDownloadMediaListFromDb fills it once the
        // database or server path has run.
        mVideosAdapter = new VideoListAdapter(getActivity(), new ArrayList<>(),
                mMediaControllerProvider, getVideoController(), BaseFragment.FragmentType.MY_OFFLINE);
        mAudioDownloadRecyclerView.setAdapter(mVideosAdapter);
        mVideosAdapter.setMenuItemClickListener(this);
        mDeleteSelectedMedia = (LinearLayout) view.findViewById(R.id.delete_song);
        mDeleteSelectedMedia.setOnClickListener(this);
        mVideosAdapter.setVideoItemClickListener(this);
        // Used in deleteSingleMediaFile to drop the system download entry by its download id.
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        setCurrentPlayingVideo(mCurrentPlayingVideo);
        // Fills the panel from the video captured in onAttach. The list itself is loaded later,
        // from onResume.
        setData(mStudioId, null, mCurrentPlayingVideo);
    }

    public void setCurrentPlayingVideo(Video currentVideo) {

    }

    /**
     * The studio and category ids are not read. In a pager, the panel is only hidden. Otherwise
     * the panel is shown and the video stored. A null video returns early and leaves the old
     * texts. An empty name or artist keeps the previous label text.
     */
    private void setData(String studioId, String categroyId, Video video) {
        if (mIsInPager) {
            mVideoDetailContainer.setVisibility(View.GONE);
        } else {
            mVideoDetailContainer.setVisibility(View.VISIBLE);
            mCurrentPlayingVideo = video;
            if (mCurrentPlayingVideo == null) {
                return;
            }
            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getName())) {
                mVideTitle.setText(mCurrentPlayingVideo.getName());
            }

            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getArtistName())) {
                mVideoAlbum.setText(mCurrentPlayingVideo.getArtistName());
            }

            setFavoriteData();
        }
    }

    /**
     * Puts the favourite drawable in the top slot of the icon view: selected when the model is
     * flagged as favourited, unselected otherwise. A null current video changes nothing.
     */
    private void setFavoriteData() {
        if (mCurrentPlayingVideo == null) {
            return;
        }

        if (mCurrentPlayingVideo.isSongFavourited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        }
    }

    /**
     * Supplies the base class with the fragment transition duration read from the integer
     * resources.
     */
    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    public void setIsInPlayer(boolean isInPlayer) {
        mIsInPlayer = isInPlayer;
    }

    /**
     * Online, the token is renewed first. A successful renewal fetches the server list, and a
     * failed renewal signs the user out. Offline, the spinner is hidden and the database copy is
     * shown. Both callbacks return when the fragment has lost its activity before the answer
     * arrived.
     */
    private void validateToken() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().
                    validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() == null) {
                                return;
                            }

                            getVideoDownloadList();
                        }

                        @Override
                        public void onFailed() {
                            if (getActivity() == null) {
                                return;
                            }

                            launchLoginScreen();
                        }
                    }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            fetchDownloadMediaListFromDb();
        }
    }

    private void launchLoginScreen() {
        ((BaseMiniPlayerActivity) getActivity()).SignOut();
    }

    private void showMessage(String title, String msg) {
        mFragmentInteractionListener.showAlert(title, msg, getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                    }
                }, null, false);
    }

    /**
     * Sends a GET for the user's download list with type "video", parsed into ArtistVideos. The
     * network is checked again because this runs later, from the token callback, and falling back
     * to the database keeps the screen filled.
     */
    private void getVideoDownloadList() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            String url = UrlConstants.getDownloadListUrl(ClassicUtil.getUserId(getActivity()), "video");
            GsonRequest<ArtistVideos> request = new GsonRequest<ArtistVideos>(Request.Method.GET, url, ArtistVideos.class, null,
                    handelVideoResponseSuccess(), handelVideoResponseError());
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            fetchDownloadMediaListFromDb();
        }
    }

    /**
     * On failure, the request is marked done so onResume won't repeat it, and the locally stored
     * list is shown instead.
     */
    private Response.ErrorListener handelVideoResponseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }

                mIsDownloadApiCalled = true;
                fetchDownloadMediaListFromDb();
            }
        };
    }

    /**
     * A non-empty server list is written to the database by updateDownloadedList, which then
     * reloads. An empty or null response goes straight to the database reload. Either way, the
     * request is marked done first.
     */
    private Response.Listener<ArtistVideos> handelVideoResponseSuccess() {
        return new Response.Listener<ArtistVideos>() {
            @Override
            public void onResponse(ArtistVideos artistVideos) {
                if (getActivity() == null) {
                    return;
                }

                mIsDownloadApiCalled = true;
                // Insert into local DB
                if (artistVideos != null && artistVideos.getData().size() > 0) {
                    updateDownloadedList(artistVideos.getData());
                } else {
                    fetchDownloadMediaListFromDb();
                }
            }
        };
    }

    /**
     * For each video that the server reports as deleted, the local offline record is looked up.
     * When the record has a root download folder, its hidden file, encrypted file and database row
     * are removed. The log line is written for every deleted entry, even without a local record.
     */
    private void updateDBWithDeletedSongsFromServer(ArrayList<Video> videoList) {
        for (MediaModel deletedSong : videoList) {
            if (deletedSong.isDeleted()) {
                MediaModel offlineMedia = DatabaseHelper.getHelperInstance(getActivity()).
                        getOfflineIdForSong(deletedSong.get_id(), ClassicUtil.getUserId(getActivity()));

                if (offlineMedia != null && offlineMedia.getRootDownloadFolder() != null) {
                    EncryptManager.deleteHiddenFileFromPath(offlineMedia.get_id(), offlineMedia.getRootDownloadFolder());
                    deleteSingleMediaFile(offlineMedia);
                    deleteRowFromDB(offlineMedia.get_id());
                }

                Log.d(TAG, "Media file deleted from server");
            }
        }
    }

    /**
     * Removes the row for this media id and the current user id.
     */
    private void deleteRowFromDB(String mediaId) {
        DatabaseHelper.getHelperInstance(getActivity()).deleteRow(mediaId, ClassicUtil.getUserId(getActivity()));
    }

    /**
     * Dispatches panel clicks by view id. The delete bar asks for confirmation first, and ids not
     * listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_icon) {
            handleMenuIconClick();
        } else if (id == R.id.menu_favourite) {
            onFavoriteButtonClick();
        } else if (id == R.id.download_song) {
            onDownloadButtonClick();
        } else if (id == R.id.menu_share) {
            onShareClick();
        } else if (id == R.id.menu_add_to_playlist) {
            onAddToPlaylistClick();
        } else if (id == R.id.delete_song) {
            showDeleteDialog();
        }
    }

    /**
     * The current video goes into the bundle under the "song" key through getMediaModel, which the
     * playlist dialog receives as its arguments.
     */
    private void onAddToPlaylistClick() {
        PlaylistDialogFragment playlistDialogFragment = new PlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(mCurrentPlayingVideo, bundle);
        playlistDialogFragment.setArguments(bundle);
        playlistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * The share link is BASE_URL + "videos/" + id + "/share"; for id "v42" that gives BASE_URL
     * followed by "videos/v42/share". The description is a fixed text.
     */
    private void onShareClick() {
        ShareModel shareModel = new ShareModel();
        shareModel.setmCaption(mCurrentPlayingVideo.getName());
        shareModel.setmDescription("Description of the Album or Songs");
        shareModel.setmLink(Constants.BASE_URL + "videos/" + mCurrentPlayingVideo.get_id() + "/share");
        shareModel.setType("video");
        ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
    }

    /**
     * Opens the quality dialog for the current video directly, without the download-status and
     * Wi-Fi checks that downloadMedia performs for list rows.
     */
    private void onDownloadButtonClick() {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", mCurrentPlayingVideo);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Favouriting needs the network. Offline, only the no-network dialog appears.
     */
    private void onFavoriteButtonClick() {
        if (getActivity() == null) {
            return;
        }

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            favouriteVideo();
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Favourite a video
     */
    private void favouriteVideo() {
        // The loop syncs the flag with FavoriteManager's list: a matching id sets it true and
        // stops, and each non-matching id before a match sets it false. Example: with list
        // ["a","b"] and id "b", the first pass sets false and the second sets true, so the video
        // is unfavourited. An empty list leaves the flag as it was.
        if (getActivity() == null) {
            return;
        }

        Video audioVideo = mCurrentPlayingVideo;
        for (String favourteVideoId : FavoriteManager.getInstance().getFavouriteSongsList()) {
            if (audioVideo.get_id().equals(favourteVideoId)) {
                mCurrentPlayingVideo.setSongFavourited(true);
                break;
            } else {
                mCurrentPlayingVideo.setSongFavourited(false);
            }
        }

        // The request follows the synced flag: favourited becomes unfavourite and vice versa. The
        // icon switches right away, without waiting for the server.
        if (mCurrentPlayingVideo.isSongFavourited()) {
            FavoriteManager.getInstance().unFavoriteMedia(getActivity(), audioVideo.get_id(), "video");
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        } else {
            FavoriteManager.getInstance().favoriteMedia(getActivity(), audioVideo.get_id(), "video");
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);

        }
    }

    /**
     * Toggles on the layout's visibility. Before opening, the menu listener is told with false,
     * unlike onMenuIconClick, which passes true.
     */
    private void handleMenuIconClick() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            if (mMenuOpenedListener != null) {
                mMenuOpenedListener.menuOpened(false);
            }
            openMenu();
        } else {
            collapseMenu();
        }
    }

    /**
     * The layout must be VISIBLE and measured with UNSPECIFIED specs first, because its natural
     * height is the end value of the 0-to-height slide. Without measuring, a layout collapsed to
     * height 0 would slide to 0.
     */
    private void openMenu() {
        mMenuLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mMenuLayout.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mMenuLayout.getMeasuredHeight(), mMenuLayout);
        mAnimator.start();
        mMenuIcon.setImageResource(R.drawable.ellipse_h);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The arrow appears only after the expansion finishes, so it never shows beside a
                // half-open menu.
                mArrowImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Animates from the current height to 0 and only then hides the arrow and sets the layout
     * GONE. The height stays 0 afterwards, which is why openMenu re-measures before each open.
     */
    private void collapseMenu() {
        mMenuIcon.setImageResource(R.drawable.ellipse_v);
        ValueAnimator mAnimator = slideAnimator(mMenuLayout.getHeight(), 0, mMenuLayout);

        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mArrowImage.setVisibility(View.GONE);
                mMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mAnimator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height and re-applies the params
     * so the view is laid out again. Example: ofInt(0, 240) grows the height frame by frame up to
     * 240 pixels.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Each server video is saved as a local row with status text "Added", its name, artist and
     * thumbnail, and blank local-file fields. The list is then rebuilt from the database so the
     * server entries and any existing local state appear together.
     */
    private void updateDownloadedList(ArrayList<Video> data) {
        for (MediaModel mediaModel : data) {

            if (mediaModel == null) {
                return;
            }

            Video video = (Video) mediaModel;
            /* Update downloaded status */
            DatabaseHelper.getHelperInstance(getActivity()).saveDownloadMediaInfo(ClassicUtil.getUserId(getActivity()),
                    video.get_id(), video.getName(), video.getArtistName(), "", "", "Added",
                    0l, "", 0, "", video.getThumbnail(), "", null, "", false,
                    "video", "", "", "");
        }

        fetchDownloadMediaListFromDb();
        hideProgress();
    }

    /**
     * Hides the spinner and the empty message but leaves the empty layout as checkForEmptyData set
     * it.
     */
    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
    }

    /**
     * Reads the current user's video rows and toggles the empty view. It then sorts and marks the
     * rows, hands them to the adapter and passes the adapter's data to the update listener. The
     * adapter is set before the listener runs, so the listener sees the new list.
     */
    private void fetchDownloadMediaListFromDb() {
        // Query the list of offline tracks
        ArrayList<MediaModel> offlineDownloadedVideoList = DatabaseHelper.getHelperInstance(getActivity())
                .getDownloadMediaInfoForVideo(ClassicUtil.getUserId(getActivity()));
        checkForEmptyData(offlineDownloadedVideoList);
        mVideosAdapter.setData(getSortedDownloadedVideosList(offlineDownloadedVideoList));
        updateVideoQueue();
    }

    /**
     * Videos whose download is encrypted and complete come first, followed by the rest.
     * Videos already selected for deletion stay marked.
     */
    private ArrayList<? extends MediaModel> getSortedDownloadedVideosList(ArrayList<MediaModel> mediaModels) {
        // The two passes keep each group in database order. Example: rows A (not encrypted), B
        // (encrypted), C (not encrypted) give B, A, C. Each row is looked up in the database once
        // per pass.
        boolean isSongDownloaded;
        ArrayList<MediaModel> sortedList = new ArrayList<>();
        if (mediaModels != null && mediaModels.size() > 0) {
            for (MediaModel mediaModel : mediaModels) {
                isSongDownloaded = DatabaseHelper.getHelperInstance(getActivity()).
                        getEncryptedStatusForSong(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));

                if (isSongDownloaded) {
                    mediaModel.setIsSongOfflined(true);
                    sortedList.add(mediaModel);
                }
            }

            for (MediaModel mediaModel : mediaModels) {
                isSongDownloaded = DatabaseHelper.getHelperInstance(getActivity()).
                        getEncryptedStatusForSong(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));

                if (!isSongDownloaded) {
                    sortedList.add(mediaModel);
                }
            }
        }

        /* Check for already selected video for delete */
        if (!mDownloadDeleteMediaLists.isEmpty()) {
            for (MediaModel mediaModel : mDownloadDeleteMediaLists) {
                for (MediaModel sortedListMedia : sortedList) {
                    // Ids are compared ignoring case, so a selection still matches a reloaded row
                    // whose id differs only in letter case.
                    if (mediaModel.get_id().equalsIgnoreCase(sortedListMedia.get_id())) {
                        sortedListMedia.setDeleteSelected(true);
                    }
                }
            }
        }

        // The sorted list goes through MediaDownloadManager.addDownloadIdSong, and its result is
        // what the adapter receives.
        return MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), sortedList);
    }

    /**
     * An empty list shows the empty view, and any rows hide it. Both paths also hide the spinner.
     */
    private void checkForEmptyData(ArrayList<MediaModel> mediaModels) {
        if (mediaModels.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Returns when the fragment is not added, since getString and getResources need an attached
     * fragment.
     */
    private void showEmptyView() {

        if (!isAdded()) {
            return;
        }

        // The FAQ message carries a tappable "click here" span that opens a web view dialog at
        // FAQ_LINK plus the offline FAQ tag.
        ClassicUtil.setSpannableText(mEmptyTextView, getString(R.string.offline_faq_msg), getString(R.string.click_here),
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Checked again because the tap can come long after the text was set, when
                        // the fragment may be gone.
                        if (!isAdded()) {
                            return;
                        }

                        if (ClassicUtil.isNetworkConnected(getActivity())) {
                            DialogWebView dialog = new DialogWebView();
                            Bundle bundle = new Bundle();
                            bundle.putString("webview_title", "FAQs");
                            bundle.putString("webview_url", Constants.FAQ_LINK
                                    + getString(R.string.offline_faq_tag));
                            dialog.setArguments(bundle);
                            dialog.show(getActivity().getSupportFragmentManager(), TAG);
                        } else {
                            mFragmentInteractionListener.showNoNetworkDialog();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The span is drawn underlined and in the soft orange colour instead of
                        // the default link style.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.very_soft_orange));
                    }
                });

        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Runs in two parts. It first updates the panel from the current video's stored status, when
     * that video has an id. It then refreshes every adapter row's status.
     */
    @Override
    protected void updateDownloadInfo() {
        if (getActivity() != null &&
                mCurrentPlayingVideo != null && !TextUtils.isEmpty(mCurrentPlayingVideo.get_id())) {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(
                    mCurrentPlayingVideo.get_id(), ClassicUtil.getUserId(getActivity()));

            updateSongOfflineStatus(status, mCurrentPlayingVideo);
        }

        if (getActivity() == null || mVideosAdapter == null) {
            return;
        }

        ArrayList<MediaModel> mediaModels = mVideosAdapter.getAdapterData();
        if (!mediaModels.isEmpty()) {
            // A for-each has no index, so the position is counted by hand for notifyItemChanged.
            int index = 0;
            for (MediaModel mediaModel : mediaModels) {
                int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(
                        mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));
                mediaModel.setDownloadStatus(downloadStatus);
                // Only rows with status 3 get fresh progress and are redrawn. Other rows get their
                // new status on the model without a redraw. Example: statuses [1, 3, 1] redraw
                // only position 1.
                if (downloadStatus == 3) {
                    int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.get_id(),
                            mediaModel.getDownloadId());
                    mediaModel.setDownloadProgress(progress);
                    mVideosAdapter.notifyItemChanged(index);
                }

                index++;
            }
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored. Otherwise every row is rebound so the list reflects
        // the new media.
        if (metadata == null) {
            return;
        }

        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Every playback state change rebinds all rows.
        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        // Rebinds all rows on each video play-state change.
        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
        // The panel follows the controller's video: title, artist and favourite icon are refilled
        // by setData, unless the fragment is in a pager.
        mCurrentPlayingVideo = video;

        setData(null, null, video);

        if (mVideosAdapter != null) {
            mVideosAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoCastPlayStateChanged(int playbackState, int prevPlayingState) {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        // mVideosAdapter is set only in initUI, so these favourite callbacks must not arrive
        // before the view is created.
        mVideosAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mVideosAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDownloadStatusChanged(final Notification notificationName, Bundle extraData) {

        // The activity is checked before posting, and the runnable then moves the work to the UI
        // thread, since the adapter and views may only be touched there.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (notificationName) {
                    // Download start, download failure and encryption completion or failure reload
                    // the list from the database. Other notifications are ignored.
                    case DOWNLOAD_STARTED:
                    case ENCRYPTION_COMPLETE:
                    case ENCRYPTION_FAILED:
                    case DOWNLOAD_FAILED:
                        fetchDownloadMediaListFromDb();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {
        // Only Video models are handled. A null model or a missing activity does nothing.
        if (mediaModel != null && getActivity() != null) {
            if (mediaModel instanceof Video) {
                Video video = (Video) mediaModel;
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    // The adapter has already flipped the model's flag, so the request follows it.
                    // The flag itself is not changed here.
                    if (video.isSongFavourited()) {
                        FavoriteManager.getInstance().addMediaToFavorite(getActivity(), video.get_id(),
                                "favorite", "video");
                    } else {
                        FavoriteManager.getInstance().addMediaToFavorite(getActivity(), video.get_id(), "unfavorite",
                                "video");
                    }

                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            }
        }
    }

    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        // The model is cast to Video, so callers must pass a Video. The link format matches
        // onShareClick.
        ShareModel shareModel = new ShareModel();
        shareModel.setmCaption(((Video) mediaModel).getName());
        shareModel.setmDescription("Description of the Album or Songs");
        shareModel.setmLink(Constants.BASE_URL + "videos/" + mediaModel.get_id() + "/share");
        shareModel.setType("video");
        ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int i) {

    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        downloadMedia(mediaModel);
    }

    /**
     * Rows with status 1 or 3 stop here with no dialog and no adapter refresh.
     */
    private void downloadMedia(MediaModel mediaModel) {

        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).
                getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));

        // If the video is already downloaded, return.
        if (downloadStatus == 1) {
            return;
        }

        // If the video is being downloaded, return.
        if (downloadStatus == 3) {
            return;
        }

        Video video = (Video) mediaModel;

        // With the Wi-Fi-only setting on, the quality dialog opens only on Wi-Fi, and any other
        // connection gets a popup. With it off, Wi-Fi or mobile data opens the dialog, and with
        // neither nothing is shown.
        if (ClassicUtil.getVideoWiFiEnabled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {

                showVideoQualityDialog(video);
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network",
                        "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                showVideoQualityDialog(video);
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                showVideoQualityDialog(video);
            }
        }

        if (mVideosAdapter != null) {
            // The adapter's data is copied into a new list before addDownloadIdSong, and the
            // result replaces the adapter data whether or not a dialog was shown.
            ArrayList<MediaModel> songs = new ArrayList<MediaModel>(mVideosAdapter.getAdapterData());

            if (getActivity() == null) {
                return;
            }

            mVideosAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
        }
    }

    /**
     * The quality dialog receives the video under the "video" key.
     */
    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }


    /**
     * A null argument is ignored, so an existing listener cannot be cleared through this setter.
     */
    public void setMenuOpenedListener(MenuOpenedListener menuOpenedListener) {
        if (menuOpenedListener != null) {
            mMenuOpenedListener = menuOpenedListener;
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
        showDeleteButton(mediaModel, position);
    }

    /**
     * The adapter's toggled flag decides the action: a selected model is added and an unselected
     * one removed by equals. The bar shows while at least one listed model is still flagged.
     * Example: tick A, tick B, untick A leaves a count of 1, so the bar stays.
     */
    private void showDeleteButton(MediaModel mediaModel, int position) {
        if (mediaModel.isDeleteSelected()) {
            mDownloadDeleteMediaLists.add((Video) mediaModel);
        } else {
            mDownloadDeleteMediaLists.remove(mediaModel);
        }

        int deleteCount = 0;
        for (MediaModel listedModel : mDownloadDeleteMediaLists) {
            if (listedModel.isDeleteSelected()) {
                deleteCount++;
            }
        }

        if (deleteCount > 0) {
            mDeleteSelectedMedia.setVisibility(View.VISIBLE);
        } else {
            mDeleteSelectedMedia.setVisibility(View.GONE);
        }
    }

    /**
     * "Yes" runs deleteMedia. "No" only closes the dialog, and the selection stays as it was.
     */
    private void showDeleteDialog() {
        mFragmentInteractionListener.showAlert(getResources().getString(R.string.delete_selected_video_title),
                getResources().getString(R.string.are_you_sure_delete_selected_video),
                getString(R.string.yes), getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        deleteMedia();
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegetiveAction() {

                    }
                }, false);
    }

    /**
     * Removes the files of every still-flagged selection. The notification goes out before clear()
     * runs, so observers get the selected videos. The offline track list is refreshed, and then
     * the selection, the delete bar and the list are reset.
     */
    private void deleteMedia() {

        for (MediaModel mediaModel : mDownloadDeleteMediaLists) {
            if (mediaModel.isDeleteSelected()) {
                deleteSingleMediaFile(mediaModel);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("deleted_video", mDownloadDeleteMediaLists);
        NotificationManager.getInstance().notifyObservers(Notification.DOWNLOAD_DELETED, bundle);

        // Update list
        MediaDownloadManager.getInstance().setOfflineTrackList(getActivity());

        mDownloadDeleteMediaLists.clear();
        mDeleteSelectedMedia.setVisibility(View.GONE);
        fetchDownloadMediaListFromDb();
    }

    /**
     * The hidden file under the root download folder is removed, then the encrypted file. Whether
     * or not that delete returns true, the row is reset to "Added"/"0" and the system download
     * entry is removed by its download id.
     */
    private void deleteSingleMediaFile(MediaModel mediaModel) {
        EncryptManager.deleteHiddenFileFromPath(mediaModel.get_id(), mediaModel.getRootDownloadFolder());
        boolean isMediaDeleted = deleteMedia(mediaModel.getEncryptedMediaPath());
        if (isMediaDeleted) {
            Log.d(TAG, "Media file deleted");
            DatabaseHelper.getHelperInstance(getActivity())
                    .updateDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()), "Added", "0");
            Log.d(TAG, "Media row Updated " + mediaModel.get_id());
            mDownloadManager.remove(mediaModel.getDownloadId());
        } else {
            Log.d(TAG, "Media file deletion failed");
            DatabaseHelper.getHelperInstance(getActivity())
                    .updateDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()), "Added", "0");
            mDownloadManager.remove(mediaModel.getDownloadId());
            Log.d(TAG, "Media row Updated " + mediaModel.get_id());
        }
    }

    /**
     * File.delete returns false when the file is missing or can't be removed. A null path throws
     * from the File constructor.
     */
    private boolean deleteMedia(String mediaPath) {
        File file = new File(mediaPath);
        return file.delete();
    }

    /**
     * When the tapped row reports its menu as clicked and a listener exists, the listener is told
     * with true and the panel menu collapses. When the tapped row is the last visible one, the
     * list scrolls smoothly to it so the expanded row menu comes into view.
     */
    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        mOpenedMenuPosition = position;
        if (mediaModel.isMenuClicked()) {
            if (mMenuOpenedListener != null) {
                mMenuOpenedListener.menuOpened(true);
                closeCurrentMenu();
            }
        }

        int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
        if (position == lastVisibleItemPosition) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mAudioDownloadRecyclerView.smoothScrollToPosition(position);
        }

    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int i) {
        PlaylistDialogFragment playlistDialogFragment = new PlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(mediaModel, bundle);
        playlistDialogFragment.setArguments(bundle);
        playlistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onVideoPlaylistClick(AddPlaylist addPlaylist) {
    }

    /**
     * Collapses only a visible menu, so the animation never runs from a hidden, zero-height
     * layout.
     */
    public void closeCurrentMenu() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }

    }

    /**
     * Song and Video both go under the "song" key, so the playlist dialog reads one key for either
     * type. Other models leave the bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        if (mediaModel instanceof Song) {
            bundle.putParcelable("song", (Song) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }
        return bundle;
    }

    @Override
    public void onVideoItemClick(Video video) {
        String currentVideoId = video.get_id();
        String playingVideoId = getCurentPlayingVideoId();

        // Outside the player, the default case, playback is flagged as coming from the mini
        // player.
        boolean isPlayingFromMiniPlayer = !mIsInPlayer;

        // If there is no video playing or if the playing video is not this.
        if (TextUtils.isEmpty(playingVideoId) || !playingVideoId.equals(currentVideoId)) {
            checkForMediaAndPlayIfAvailable(video, isPlayingFromMiniPlayer);
        } else {

            PlaybackStateCompat playbackState = getVideoPlaybackState();
            if (playbackState == null) {
                return;
            }

            int state = playbackState.getState();

            // Idle, stopped, paused and error states start playback again. Playing or buffering
            // pauses. Any other state, or a null state, does nothing.
            switch (state) {
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_ERROR:
                    checkForMediaAndPlayIfAvailable(video, isPlayingFromMiniPlayer);
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    pauseVideo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays only when the video is in the adapter's list and its encrypted file exists on disk. A
     * listed video without its file gets the not-available dialog. The loop stops at the first id
     * match.
     */
    private void checkForMediaAndPlayIfAvailable(Video video, boolean isPlayingFromMiniPlayer) {
        if (video == null) {
            return;
        }
        for (MediaModel mediaModel : mVideosAdapter.getAdapterData()) {
            if (video.get_id().equals(mediaModel.get_id())) {
                String filePath = video.getEncryptedMediaPath();
                if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    // The queue passed to playback is built by getPlaylist from the adapter's
                    // videos, so it holds only encrypted rows.
                    playVideo(video.get_id(), getPlaylist(), video, isPlayingFromMiniPlayer);
                } else {
                    showOfflineVideoNotAvailableDialog(video);
                }
                break;
            }
        }
    }

    /**
     * OK clears the stale local files and row state, then runs downloadMedia, so the video goes
     * through the normal status and network checks again. Skip does nothing.
     */
    private void showOfflineVideoNotAvailableDialog(final Video video) {

        mFragmentInteractionListener.showAlert(getResources().getString(R.string.offline_media_not_found_title),
                getResources().getString(R.string.offline_media_not_found_message),
                getString(R.string.ok), getString(R.string.skip), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        deleteSingleMediaFile(video);
                        downloadMedia(video);
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegetiveAction() {

                    }
                }, false);
    }

    private AddPlaylist getPlaylist() {
        AddPlaylist addPlaylist = new AddPlaylist();
        // The playable list is a list of MediaModel, so it is cast through the raw ArrayList type
        // to fit AddPlaylist.setVideos.
        addPlaylist.setVideos((ArrayList) getPlayableVideos(mVideosAdapter.getVideoList()));
        return addPlaylist;
    }

    /**
     * Keeps only entries whose encrypted flag equals 1. Example: flags [1, 0, 1] keep the first
     * and third. A null list gives an empty list.
     */
    private ArrayList<MediaModel> getPlayableVideos(ArrayList<? extends MediaModel> list) {
        ArrayList<MediaModel> playableVideoList = new ArrayList<>();
        if (list == null) {
            return playableVideoList;
        }

        for (MediaModel mediaModel : list) {
            if (mediaModel.getMediaEncrypted() == 1) {
                playableVideoList.add(mediaModel);
            }
        }

        return playableVideoList;
    }

    /**
     * Asks the adapter to close every open row menu.
     */
    public void closeMenu() {
        mVideosAdapter.closeMenuList();
    }

    /**
     * The listener receives the adapter's current data after each database reload. Nothing happens
     * when no listener is set.
     */
    private void updateVideoQueue() {
        if (mVideoListUpdateListener != null) {
            mVideoListUpdateListener.onVideoListUpdated(mVideosAdapter.getAdapterData());
        }
    }

    @Override
    public void onDetach() {
        // The host references taken in onAttach are dropped so the detached fragment no longer
        // holds the activity.
        super.onDetach();
        mVideoController = null;
        mMediaControllerProvider = null;
    }

    private void updateSongOfflineStatus(int status, Video video) {

        // Status 0 disables the button and shows the progress bar fixed at 95. Status 1 shows the
        // success label. Status 3 shows live progress from MediaDownloadManager. Statuses 2, 4 and
        // any other value show the start label with the button enabled.
        if (status == 0) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(95);
        } else if (status == 1) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            mOfflineButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (status == 3) {
            int downloadProgress = MediaDownloadManager.getInstance().
                    getProgress(getActivity(), video.get_id(), video.getDownloadId());
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(downloadProgress);
        } else if (status == 4) {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setEnabled(true);
        } else {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setEnabled(true);
        }
    }

    public void setVideoListUpdateListener(VideoListUpdateListener videoListUpdateListener) {
        mVideoListUpdateListener = videoListUpdateListener;
    }

    /**
     * Adds "Authorization: Bearer <token>" only when the stored access token is non-empty.
     * Otherwise the map is left untouched.
     */
    private void addAccessToken(Map<String, String> headers, Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is not added returns before any work, since both the token check and the
        // analytics bundle need the activity and its resources.
        if (!isAdded()) {
            return;
        }

        // The server path runs on each resume until the first response or error arrives. After
        // that, the list is refreshed only by notifications and local actions.
        if (!mIsDownloadApiCalled) {
            validateToken();
        }

        // Logs a browse event on every resume, tagged as the offline screen's Videos tab.
        Bundle bundle = new Bundle();
        bundle.putString("screen_type", "offline");
        bundle.putString("screen_name", getString(R.string.my_offlined));
        bundle.putString("tab_name", "Videos");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }
}

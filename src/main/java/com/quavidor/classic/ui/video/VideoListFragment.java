/*
 * Shows a scrollable list of videos from one of three sources: a studio, optionally narrowed by an
 * artist; a search query URL; or a ready-made playlist. It also lets the user play, favorite,
 * share, download or add to a playlist both the header video and the individual rows. One of the
 * create factories stores the arguments, onAttach reads them into fields, and onCreateView builds
 * the views, the artist spinner and the header. initializeUi then shows the playlist's videos or,
 * after a token check, requests pages that the success and error handlers feed into
 * VideoListAdapter. Download notifications, cast queue changes and playback callbacks from the
 * base fragment refresh the adapter in place, and loaded lists are handed to the optional
 * VideoListUpdateListener.
 */
package com.quavidor.classic.ui.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dboperation.DatabaseHelper;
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
import com.quavidor.classic.model.Artists;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.classicStudio.ClassicArtistsAdapter;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.LinearLayoutManager;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.download.OfflineVideoQualityDialog;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.ui.widgets.OnSwitchTab;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header menu buttons, as the adapter's item and menu
 * listener, and as the artist spinner's selection listener, so all of these callbacks share the
 * fields below.
 */
public class VideoListFragment extends BasePlayerFragment implements View.OnClickListener, VideoItemClickListener, MenuItemClickListener,
        AdapterView.OnItemSelectedListener {
    public static final String TAG = VideoListFragment.class.getCanonicalName();
    /**
     * Evaluates to 50, the page-size threshold that handleVideoListSuccessResponse compares each
     * returned page against.
     */
    private static final int LIMIT = 100/2;
    private ClassicTextView mVideTitle;
    private ClassicTextView mVideoAlbum;

    private ImageView mMenuIcon;
    private RelativeLayout mShareButton;
    private RelativeLayout mFavouriteButton;
    private RelativeLayout mOfflineButton;
    private RelativeLayout mAddToPlayList;

    private RecyclerView mVideoRecyclerView;
    private LinearLayout mMenuLayout;
    private LinearLayoutManager mLinearlayoutManager;
    private LoadMoreItemRecyclerViewScrollListener mLoadMoreListener;
    private ProgressBar mProgressBar;
    private ClassicTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private VideoListAdapter mVideoListAdapter;
    private ClassicTextView mFavoriteIcon;
    private LinearLayout mVideoDetailContainer;
    private ClassicTextView mDownloadStart;
    private LinearLayout mProgressContainer;
    private ProgressBar mMenuDownloadProgress;
    private ClassicTextView mDownloadSuccess;

    /**
     * Set from outside through setIsInPlayer. It decides the openPlayer flag passed with playback
     * requests (openPlayer is true only when this is false), whether deleted downloads are removed
     * from the rows, and whether cast queue changes rebuild the list.
     */
    private boolean mIsInPlayer;
    private MenuOpenedListener mMenuOpenedListener;
    /**
     * Stays -1 until a row menu icon is tapped. updateDownloadInfo refreshes the per-row download
     * status only once this is 0 or more.
     */
    private int mOpenedMenuPosition = -1;
    private VideoListUpdateListener mVideoListUpdateListener;

    /**
     * Starts from the "artist" argument and is replaced by the spinner selection. Choosing the
     * prompt or "All" sets it to an empty string before the fetch URL is built.
     */
    private String mArtistsId;
    private boolean mIsInPager;
    private boolean mIsLiveTalent;
    private String mSearchText = null;
    private String mQuery;
    /**
     * Defaults to 1 when the argument is absent. The value 3 switches loading, item taps and
     * empty-state text to search behaviour.
     */
    private int mMediaType;
    /**
     * The video shown in the header, and the target of the header's share, favorite, download and
     * add-to-playlist actions. setData and setCurrentPlayingVideo overwrite it.
     */
    private Video mCurrentPlayingVideo;
    /**
     * When this is non-null the rows come from this playlist only: initializeUi skips the network
     * and onLoadMore ignores scrolling.
     */
    private AddPlaylist mPlaylist;

    private String mStudioId;
    private MediaControllerProvider mMediaControllerProvider;

    private OnSwitchTab mOnSwitchTab;

    private String mType;
    private LinearLayout mArtistsListContainer;

    private Spinner mCategoryDropdown;
    private ClassicArtistsAdapter mArtistsListAdapter;
    /**
     * Stays -1 until a real artist (spinner position 2 or higher) is picked. onItemSelected
     * triggers a fetch only after this has become 0 or more.
     */
    private int mCategoryCurrentSelection = -1;
    /**
     * Spinner backing list. After setArtistFilter it holds the prompt at index 0 and "All" at
     * index 1, so its indices match spinner positions.
     */
    private ArrayList<Artists> mArtists;
    private ImageView mVideoListBg;

    /**
     * Collects the video items found in the cast queue across queue updates. It is emptied only by
     * clearVideoCastQueueList.
     */
    private ArrayList<MediaModel> mCastVideoList = new ArrayList<>();


    /**
     * Builds a studio list with an artist spinner fed by artists. isLiveTalent only changes the
     * screen name and type reported by logScreenEvent.
     */
    public static VideoListFragment create(String studioId, ArrayList<Artists> artists, Video video, boolean isInPager, boolean isLiveTalent) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        bundle.putBoolean("key_is_in_pager", isInPager);
        bundle.putParcelableArrayList("artists_list", artists);
        bundle.putString("studio_id", studioId);
        bundle.putBoolean("isLivetalent", isLiveTalent);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    /**
     * Builds a studio list fixed to one artist id. No "artists_list" is stored, so setArtistFilter
     * finds mArtists null and hides the spinner.
     */
    public static VideoListFragment create(String studioId, String artist, Video video, boolean isInPager) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        bundle.putBoolean("key_is_in_pager", isInPager);
        bundle.putString("artist", artist);
        bundle.putString("studio_id", studioId);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    /**
     * Builds a search list. query is used as a full URL that searchWithQuery extends with
     * "&skip=". mediaType 3 routes loading to that search, and type "all" makes logScreenEvent
     * report a search screen.
     */
    public static VideoListFragment create(String query, int mediaType, String type, boolean isInPager, String mSearchText) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        bundle.putInt("media_type", mediaType);
        bundle.putString("type", type);
        bundle.putBoolean("key_is_in_pager", isInPager);
        bundle.putString("search_string", mSearchText);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    /**
     * Builds a list fixed to a playlist's videos. key_is_in_pager is not stored, so onAttach reads
     * false and the header is shown for video.
     */
    public static VideoListFragment create(AddPlaylist playlist, Video video) {
        VideoListFragment videoPlaylistFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlist", playlist);
        bundle.putParcelable("video", video);
        videoPlaylistFragment.setArguments(bundle);
        return videoPlaylistFragment;
    }

    /**
     * Copies the factory arguments into fields before any view exists, giving defaults when a key
     * is missing: media type 1, empty query and type. The host must implement
     * MediaControllerProvider; otherwise the ClassCastException is rethrown with the host named in
     * the message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mPlaylist = getArguments().getParcelable("playlist");
            mCurrentPlayingVideo = getArguments().getParcelable("video");
            mIsInPager = getArguments().getBoolean("key_is_in_pager", false);
            mIsLiveTalent = getArguments().getBoolean("isLivetalent", false);
            mQuery = getArguments().getString("query", "");
            mMediaType = getArguments().getInt("media_type", 1);

            mType = getArguments().getString("type", "");

            mArtists = getArguments().getParcelableArrayList("artists_list");
            mArtistsId = getArguments().getString("artist");


            mStudioId = getArguments().getString("studio_id");
            mSearchText = getArguments().getString("search_string");

        }
        try {
            mMediaControllerProvider = (MediaControllerProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MediaControllerProvider");
        }
    }

    public void setIsInPlayer(boolean isInPlayer) {
        mIsInPlayer = isInPlayer;
    }

    /**
     * A null argument is ignored, so once a listener is set it cannot be cleared through this
     * method.
     */
    public void setMenuOpenedListener(MenuOpenedListener menuOpenedListener) {
        if (menuOpenedListener != null) {
            mMenuOpenedListener = menuOpenedListener;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach so the fragment holds no pointer to a
        // detached activity.
        mMediaControllerProvider = null;
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        if(mVideoListAdapter!=null){
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoMetaChanged(Video metadata) {
        if(mVideoListAdapter!=null){
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View videoListView = inflater.inflate(R.layout.video_list_fragment, container, false);
        initUI(videoListView);
        createDropDownList();
        setArtistFilter(mArtists);
        setRemotePlayerPlayBackState();
        if (mType != null && !"all".equals(mType))
            logScreenEvent();
        return videoListView;
    }


    private void initUI(View rootView) {
        mVideTitle = rootView.findViewById(R.id.video_title);
        mVideoAlbum = rootView.findViewById(R.id.video_album);
        mMenuIcon = rootView.findViewById(R.id.menu_icon);
        mMenuLayout = rootView.findViewById(R.id.menu_layout);
        mShareButton = rootView.findViewById(R.id.menu_share);
        mFavouriteButton = rootView.findViewById(R.id.menu_favourite);
        mOfflineButton = rootView.findViewById(R.id.download_song);
        mAddToPlayList = rootView.findViewById(R.id.menu_add_to_playlist);
        mFavoriteIcon = rootView.findViewById(R.id.menu_favorite_icon);
        mVideoDetailContainer = rootView.findViewById(R.id.video_detail_container);
        mDownloadStart = rootView.findViewById(R.id.download_start);
        mProgressContainer = rootView.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress = rootView.findViewById(R.id.media_download_progress);
        mDownloadSuccess = rootView.findViewById(R.id.download_success);

        mMenuIcon.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mAddToPlayList.setOnClickListener(this);

        mVideoRecyclerView = rootView.findViewById(R.id.video_list);
        // Turns off change animations so the frequent notifyItemChanged calls from download
        // progress updates redraw a row in place instead of cross-fading it.
        RecyclerView.ItemAnimator animator = mVideoRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLinearlayoutManager = new LinearLayoutManager(getActivity());
        mVideoRecyclerView.setLayoutManager(mLinearlayoutManager);
        // The adapter starts with an empty list. initializeUi, the page handlers or the cast queue
        // fill it later.
        mVideoListAdapter = new VideoListAdapter(getActivity(), new ArrayList<MediaModel>(), mMediaControllerProvider, getVideoController(), BaseFragment.FragmentType.GENERAL);
        mVideoRecyclerView.setAdapter(mVideoListAdapter);

        mProgressBar = rootView.findViewById(R.id.progress_bar);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mEmptyLayout = rootView.findViewById(R.id.empty_layout);
        mVideoListAdapter.setVideoItemClickListener(this);
        // Must follow setLayoutManager, because the scroll listener is built with
        // mLinearlayoutManager.
        setPagination();
        mVideoListAdapter.setMenuItemClickListener(this);
        // setCurrentPlayingVideo returns early on null, so the setData call below is what still
        // hides the header in pager mode when no video was passed.
        setCurrentPlayingVideo(mCurrentPlayingVideo);
        setData(mStudioId, null, mCurrentPlayingVideo);

        mArtistsListContainer = (LinearLayout) rootView.findViewById(R.id.lin_spinner);
        mCategoryDropdown = (Spinner) rootView.findViewById(R.id.artist_spinner);


        mVideoListBg = (ImageView) rootView.findViewById(R.id.video_list_bg);


        // mOpenedMenuPosition is still -1 at this point, so only the header's offline indicator is
        // updated.
        updateDownloadInfo();

    }

    /**
     * In pager mode the header is hidden and the video is not stored. Otherwise the video becomes
     * mCurrentPlayingVideo, and title and artist text are replaced only when non-empty, so the
     * layout's text stays for blank fields. A null video returns with the header left as it was,
     * and player type "theme" hides the menu icon.
     */
    private void setData(String studioId, String artist, Video currentPlayingVideo) {
        if (mIsInPager) {
            mVideoDetailContainer.setVisibility(View.GONE);
        } else {
            mCurrentPlayingVideo = currentPlayingVideo;
            if (mCurrentPlayingVideo == null) {
                return;
            }
            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getName())) {
                mVideTitle.setText(mCurrentPlayingVideo.getName());
            }

            if (!TextUtils.isEmpty(mCurrentPlayingVideo.getArtistName())) {
                mVideoAlbum.setText(mCurrentPlayingVideo.getArtistName());
            }

            setFavouriteStatus(mCurrentPlayingVideo);
            if ("theme".equals(mCurrentPlayingVideo.getPlayerType())) {
                mMenuIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each page request skips currentPage * 20 items; for example, page 2 becomes skip 40.
     * Playlist lists are never paged because all their videos are already present.
     */
    private void setPagination() {
        mLoadMoreListener = new LoadMoreItemRecyclerViewScrollListener(mLinearlayoutManager, null) {
            @Override
            public void onLoadMore(int currentPage) {
                if (null == mPlaylist)
                    validateTokenAndFetchVideoList(currentPage * 20);
            }
        };
        mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
    }

    @Override
    protected void initializeUi() {
        if (!isAdded()) {
            return;
        }
        if (mPlaylist != null) {
            if (mPlaylist.getVideos() != null && !mPlaylist.getVideos().isEmpty()) {
                if (mIsInPlayer) {
                    setDataToList();
                } else {
                    setDataToList();
                }
                mProgressBar.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            validateTokenAndFetchVideoList(0);
        }
    }

    /**
     * The double cast through ArrayList<?> reinterprets the playlist's video list as a MediaModel
     * list. The list returned by addDownloadIdSong becomes the adapter data and is passed on
     * through updateVideoQueue.
     */
    private void setDataToList() {
        ArrayList<MediaModel> videoList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),
                (ArrayList<MediaModel>) (ArrayList<?>) mPlaylist.getVideos());
        mVideoListAdapter.setData(videoList);
        updateVideoQueue();
    }

    @Override
    protected int getInitialDelay() {
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerVideoCastConsumer();
        registerDataChangedListener();
        if (isAdded())
            logScreenEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterVideoCastConsumer();
        unRegisterDataChangedListener();
    }

    /**
     * skip is carried into both token callbacks so the loader knows the offset. Each callback
     * returns if the fragment has lost its activity. A failed token check signs the user out. When
     * offline, only the first page (skip 0) shows the empty view and the no-network dialog; later
     * pages do nothing.
     */
    private void validateTokenAndFetchVideoList(final int skip) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    // media type 3 lists search results fetched with mQuery
                    if (3 == mMediaType) {
                        searchWithQuery(skip);
                    } else {
                        fetchVideoList(skip);
                    }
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
            if (skip == 0) {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mFragmentInteractionListener.showNoNetworkDialog();
            }
        }
    }

    /**
     * Appends the offset to the stored query URL; with skip 40, "&skip=40" is added. Offline, a
     * later page returns silently, while the first page shows "no data" in the empty layout.
     */
    private void searchWithQuery(int skip) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            String url = mQuery + "&skip=" + skip;

            GsonRequest<ArtistVideos> request = new GsonRequest<>(Request.Method.GET, url, ArtistVideos.class, null, handelVideoResponseSuccess(skip),
                    handelVideoResponseError(skip));
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            if (skip > 0) {
                return;
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }


    private void registerDataChangedListener() {
        QueueDataProvider.getInstance().setOnQueueDataChangedListener(mOnQueueDataChangedListener);
    }

    private void unRegisterDataChangedListener() {
        QueueDataProvider.getInstance().setOnQueueDataChangedListener(null);
    }


    /**
     * Assumes the host is a BaseMiniPlayerActivity; any other host throws ClassCastException here.
     */
    private void launchLoginScreen() {
        ((BaseMiniPlayerActivity) getActivity()).SignOut();
    }

    /**
     * Builds the studio URL from mStudioId, mArtistsId and skip. Unlike searchWithQuery, going
     * offline shows the empty layout for any page, not only the first.
     */
    private void fetchVideoList(final int skip) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            String url = UrlConstants.getStudioArtistVideoUrl(mStudioId, mArtistsId, skip);

            GsonRequest<ArtistVideos> request = new GsonRequest<>(Request.Method.GET, url, ArtistVideos.class, null, handelVideoResponseSuccess(skip),
                    handelVideoResponseError(skip));
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_data_to_display);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A factory that captures skip so the error path can tell a first-page failure from a later
     * one.
     */
    private Response.ErrorListener handelVideoResponseError(final int skip) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                handleVideoListFailureResponse(error, skip);
            }
        };
    }


    /**
     * A factory that captures skip for the same reason. The response's getData list is handed on
     * as it is; null is handled downstream.
     */
    private Response.Listener<ArtistVideos> handelVideoResponseSuccess(final int skip) {
        return new Response.Listener<ArtistVideos>() {
            @Override
            public void onResponse(ArtistVideos listData) {
                if (getActivity() == null) {
                    return;
                }
                handleVideoListSuccessResponse(listData.getData(), skip);
            }
        };
    }

    /**
     * Only a failure of the first page changes the UI; failures on later pages leave the rows
     * already shown. The tab switcher gets a count of 0. Search shows a message naming mSearchText
     * when there is one. Other lists show the server's debug message from the "meta" object and
     * clear the rows, or show "no data" when the body could not be parsed.
     */
    private void handleVideoListFailureResponse(VolleyError error, int skip) {
        if (skip == 0) {
            if (mOnSwitchTab != null) {
                mOnSwitchTab.onResult(SearchFragment.Categories.VIDEOS, 0);
            }
            ErrorMessage errorMessage = getVolleyError(error);
            if (3 == mMediaType) {
                if (TextUtils.isEmpty(mSearchText)) {
                    mEmptyView.setText(getString(R.string.no_data_to_display));
                } else {
                    mEmptyView.setText(String.format(getResources().getString(R.string.global_search_no_result), mSearchText));
                }
            } else {
                if (null != errorMessage) {
                    mEmptyView.setText(errorMessage.getDebugMessage());
                    mVideoListAdapter.setData(new ArrayList<MediaModel>());

                } else {
                    mEmptyView.setText(getString(R.string.no_data_to_display));
                }
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * A later page (skip > 0) is appended, while the first page replaces the rows and reports its
     * size to the tab switcher. Both then go to the update listener. An empty or null first page
     * shows the empty layout; an empty later page changes nothing.
     */
    private void handleVideoListSuccessResponse(ArrayList<Video> videosList, int skip) {
        if (videosList != null && videosList.size() > 0) {
            if (skip > 0) {
                ArrayList<MediaModel> videoList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videosList);
                mVideoListAdapter.addData(videoList);
                updateVideoQueue();
            } else {
                if (mOnSwitchTab != null) {
                    mOnSwitchTab.onResult(SearchFragment.Categories.VIDEOS, videosList.size());
                }
                ArrayList<MediaModel> videoList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videosList);
                mVideoListAdapter.setData(videoList);
                updateVideoQueue();
            }
            if (videosList.size() < LIMIT) {
                mVideoRecyclerView.addOnScrollListener(mLoadMoreListener);
            }
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            if (skip == 0) {
                mProgressBar.setVisibility(View.GONE);
                mEmptyView.setText(getString(R.string.no_data_to_display));
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the adapter's current rows, including appended pages, to the listener, which can use
     * them as a play queue.
     */
    private void updateVideoQueue() {
        if (mVideoListUpdateListener != null) {
            mVideoListUpdateListener.onVideoListUpdated(mVideoListAdapter.getAdapterData());
        }
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.menu_icon) {
            handleMenuIconClick();

        } else if (viewId == R.id.menu_favourite) {
            onFavoriteButtonClick();

        } else if (viewId == R.id.download_song) {
            onDownloadButtonClick();

        } else if (viewId == R.id.menu_share) {
            onShareClick();

        } else if (viewId == R.id.menu_add_to_playlist) {
            onAddToPlaylistClick();
        }
    }

    /**
     * Passing false to allowSampling gates this action. When sampling is not allowed, a usage-over
     * dialog is requested through NotificationManager instead. The dialog receives the header
     * video under the key "song".
     */
    private void onAddToPlaylistClick() {
        if (ClassicUtil.allowSampling(getActivity(), false)) {
            PlaylistDialogFragment mPlaylistDialogFragment = new PlaylistDialogFragment();
            Bundle bundle = getMediaModel(mCurrentPlayingVideo, new Bundle());
            mPlaylistDialogFragment.setArguments(bundle);
            mPlaylistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Builds the link as BASE_URL + "videos/" + id + "/share"; for id "abc" the path ends in
     * "videos/abc/share". The description is a fixed string.
     */
    private void onShareClick() {
        if (ClassicUtil.allowSampling(getActivity(), false)) {
            ShareModel shareModel = new ShareModel();
            shareModel.setmCaption(mCurrentPlayingVideo.getName());
            shareModel.setmDescription("Description of the Album or Songs");
            shareModel.setmLink(Constants.BASE_URL + "videos" + "/" + mCurrentPlayingVideo.get_id() + "/share");
            shareModel.setType("video");
            ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Passes true to allowSampling, unlike the other header actions. The download status is read
     * for the current user, so status 1 returns without opening the quality dialog. No network
     * check is made before the dialog.
     */
    private void onDownloadButtonClick() {
        if (ClassicUtil.allowSampling(getActivity(), true)) {
            DatabaseHelper databaseHelper = DatabaseHelper.getHelperInstance(getActivity());
            int status = databaseHelper.getDownloadStatus(mCurrentPlayingVideo.get_id(), ClassicUtil.getUserId(getActivity()));
            // 1: already downloaded
            if (status == 1)
                return;
            OfflineVideoQualityDialog videoQualityDialog = new OfflineVideoQualityDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable("video", mCurrentPlayingVideo);
            videoQualityDialog.setArguments(bundle);
            videoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }


    /**
     * Returns when the fragment is detached, then checks sampling first and network second. Each
     * refusal shows a different dialog.
     */
    private void onFavoriteButtonClick() {
        if (getActivity() == null) {
            return;
        }
        if (ClassicUtil.allowSampling(getActivity(), false)) {
            if (ClassicUtil.isNetworkConnected(getActivity())) {
                favouriteVideo();
            } else {
                mFragmentInteractionListener.showNoNetworkDialog();
            }
        } else {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
        }
    }

    /**
     * Flips the local favorite flag right after sending the request, without waiting for its
     * result. The header icon and every row are then redrawn from that local flag.
     */
    private void favouriteVideo() {
        if (mCurrentPlayingVideo.isSongFavourited()) {
            FavoriteManager.getInstance().addMediaToFavorite(getActivity(), mCurrentPlayingVideo.get_id(), "unfavorite", "video");
            mCurrentPlayingVideo.setSongFavourited(false);
        } else {
            FavoriteManager.getInstance().addMediaToFavorite(getActivity(), mCurrentPlayingVideo.get_id(), "favorite", "video");
            mCurrentPlayingVideo.setSongFavourited(true);
        }
        setFavouriteStatus(mCurrentPlayingVideo);
        updateVideoList();
    }

    private void updateVideoList() {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Changes only the top compound drawable of the header favorite icon.
     */
    private void setFavouriteStatus(Video video) {
        if (getActivity() == null) {
            return;
        }
        if (video.isSongFavourited()) {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        } else {
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        }
    }

    /**
     * The menu layout's visibility is the open or closed state. The listener is told
     * menuOpened(false) before the header menu opens.
     */
    private void handleMenuIconClick() {
        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            if (null != mMenuOpenedListener) {
                mMenuOpenedListener.menuOpened(false);
            }
            openMenu();
        } else {
            collapseMenu();
        }
    }

    /**
     * Measuring with UNSPECIFIED specs gives the menu's natural height even if its current layout
     * height is 0, and the slide then grows it from 0 to that height. The listener added after
     * start has empty callbacks.
     */
    private void openMenu() {
        mMenuLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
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
     * Shrinks from the current height to 0 and sets GONE only when the animation ends, so the menu
     * stays visible while it collapses. openMenu always starts again from 0.
     */
    private void collapseMenu() {
        mMenuIcon.setImageResource(R.drawable.ellipse_v);
        ValueAnimator mAnimator = slideAnimator(mMenuLayout.getHeight(), 0, mMenuLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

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
     * Writes each animated integer into the view's layout-params height, then sets the params
     * again so the new height is laid out. For example, 0 to 120 passes through intermediate
     * heights frame by frame.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout linearLayout) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.height = value;
                linearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }



    @Override
    public void onVideoItemClick(Video video) {
        mVideoListAdapter.closeMenuList();
        if (3 == mMediaType) {
            onVideoClickSearchResult(video);
        } else {
            String currentPlayingId = video.get_id();
            String currentVideoId = getCurentPlayingVideoId();
            final boolean openPlayer = !mIsInPlayer;
            if (!TextUtils.isEmpty(currentVideoId) && currentVideoId.equals(currentPlayingId)) {
                PlaybackStateCompat playbackState = getVideoPlaybackState();
                if (null == playbackState) {
                    return;
                }
                int state = playbackState.getState();
                if (state == PlaybackStateCompat.STATE_NONE || state == PlaybackStateCompat.STATE_STOPPED
                        || state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_ERROR) {
                    playCastVideo(video.get_id(), getVideosInList(), video, openPlayer);
                } else if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
                    pauseVideo();
                }
            } else {
                playCastVideo(video.get_id(), getVideosInList(), video, openPlayer);
            }
        }
    }

    /**
     * Inside the player, a video already in the cast queue is jumped to and played. Outside the
     * player, or when the video is not in the queue, the add-to-queue dialog is shown instead.
     */
    private void handelCastPlayPauseButtonClick(Video video) {
        MediaModel media = null;
        if (null != QueueDataProvider.getInstance().getCurrentItem() && null != QueueDataProvider.getInstance().getCurrentItem().getMedia()
                && null != QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData()) {
            media = ClassicUtil.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (null != media && null != media.get_id()) {
                media.get_id().equals(video.get_id());
            }
        }
        final boolean openPlayer = !mIsInPlayer;
        if (mIsInPlayer) {
            MediaQueueItem item = getMediaQueueItemId(video);
            if (null != item) {
                queueJumpToItem(getMediaQueueItemId(video), video);
                playVideo(video.get_id(), getVideosInList(), video, openPlayer);
            } else {
                showAddToQueueDialog(video.get_id(), getVideosInList(), video, openPlayer);
            }
        } else {
            showAddToQueueDialog(video.get_id(), getVideosInList(), video, openPlayer);
        }
    }

    /**
     * Scans the cast queue in order and returns the first item whose custom data decodes to a
     * media model with the same id. Items without media or custom data are skipped, and no match
     * returns null.
     */
    private MediaQueueItem getMediaQueueItemId(Video video) {
        MediaQueueItem mediaQueueItem = null;
        for (MediaQueueItem item : QueueDataProvider.getInstance().getItems()) {
            if (null != item.getMedia() && null != item.getMedia().getCustomData()) {
                MediaModel media = ClassicUtil.getVideo(item.getMedia().getCustomData());
                if (null != media && null != media.get_id() && media.get_id().equals(video.get_id())) {
                    return item;
                }
            }
        }
        return mediaQueueItem;
    }

    /**
     * Wraps every adapter row in a new AddPlaylist. Each row is cast to Video, and a null adapter
     * gives an empty playlist.
     */
    private AddPlaylist getVideosInList() {
        AddPlaylist playlist = new AddPlaylist();
        ArrayList<Video> videos = new ArrayList<>();
        if (null != mVideoListAdapter) {
            ArrayList<MediaModel> list = mVideoListAdapter.getAdapterData();

            for (MediaModel media : list) {
                videos.add((Video) media);
            }
        }
        playlist.setVideos(videos);
        return playlist;
    }

    /**
     * Follows the same play-or-pause rules as onVideoItemClick. The queue, however, comes from a
     * copy of the rows passed through addDownloadIdSong, so the adapter's own list is not the one
     * handed over.
     */
    private void onVideoClickSearchResult(Video video) {
        final String currentPlayingId = video.get_id();
        String currentVideoId = getCurentPlayingVideoId();
        final boolean openPlayer = !mIsInPlayer;
        AddPlaylist playlist = new AddPlaylist();

        ArrayList<MediaModel> adapterData = new ArrayList<>(mVideoListAdapter.getAdapterData());
        ArrayList<MediaModel> videosList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData);

        ArrayList<Video> list = new ArrayList<>();
        for (MediaModel media : videosList) {
            list.add((Video) media);
        }
        playlist.setVideos(list);

        if (!TextUtils.isEmpty(currentVideoId) && currentVideoId.equals(currentPlayingId)) {
            PlaybackStateCompat playbackState = getVideoPlaybackState();
            if (null == playbackState) {
                return;
            }
            int state = playbackState.getState();
            if (state == PlaybackStateCompat.STATE_NONE || state == PlaybackStateCompat.STATE_STOPPED
                    || state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_ERROR) {
                playCastVideo(video.get_id(), playlist, video, openPlayer);
            } else if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
                pauseVideo();
            }
        } else {
            playCastVideo(video.get_id(), playlist, video, openPlayer);
        }

    }


    /**
     * A null argument is ignored, so the header keeps the previous video. Otherwise the adapter
     * highlights the row by id and the header is refilled through setData.
     */
    public void setCurrentPlayingVideo(Video video) {
        if (video == null) {
            return;
        }
        mCurrentPlayingVideo = video;
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCurrentPlaying(mCurrentPlayingVideo.get_id());
        }
        setData(null, null, mCurrentPlayingVideo);
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int mediaStatus) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackStatus(state, mediaStatus);
        }
    }


    @Override
    public void onFavoriteIconClick(MediaModel media, int position) {

        if (media != null && getActivity() != null && media instanceof Video) {
            setFavouriteStatus((Video) media);
        }
    }

    @Override
    public void onShareIconClick(MediaModel media) {
        ShareModel shareModel = new ShareModel();
        shareModel.setmCaption(((Video) media).getName());
        shareModel.setmDescription("Description of the Album or Songs");
        shareModel.setmLink(Constants.BASE_URL + "videos" + "/" + media.get_id() + "/share");
        shareModel.setType("video");
        ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
    }

    @Override
    public void onDownloadIconClick(MediaModel media) {
        Video video = (Video) media;
        if (ClassicUtil.getVideoWiFiEnabled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                showVideoQualityDialog(video);
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                showVideoQualityDialog(video);
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                showVideoQualityDialog(video);
            }
        }
        updateVideoListData();
    }

    private void showVideoQualityDialog(Video video) {
        OfflineVideoQualityDialog videoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        videoQualityDialog.setArguments(bundle);
        videoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Shows an alert with a single OK button whose positive action does nothing.
     */
    private void showMessage(String title, String message) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    protected void onDownloadStatusChanged(final Notification notificationName, final Bundle data) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (notificationName) {
                        case DOWNLOAD_STARTED:
                        case ENCRYPTION_COMPLETE:
                        case ENCRYPTION_FAILED:
                        case DOWNLOAD_FAILED:
                            updateVideoListData();
                            break;
                        case DOWNLOAD_DELETED:
                            if (mIsInPlayer) {
                                updateVideoListData();
                                updatePlayerVideoListData(data);
                            } else {
                                updateVideoListData();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    }

    /**
     * Removes from a copy of the rows each video listed under "deleted_video", matching by the
     * models' equals. The remaining rows are passed through addDownloadIdSong and then given to
     * the adapter.
     */
    private void updatePlayerVideoListData(Bundle data) {
        if (mVideoListAdapter != null && data != null) {
            ArrayList<MediaModel> adapterData = new ArrayList<>(mVideoListAdapter.getAdapterData());
            ArrayList<Video> videoList = data.getParcelableArrayList("deleted_video");
            for (Video video : videoList) {
                if (adapterData.contains(video)) {
                    adapterData.remove(video);
                }
            }
            mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData));
        }
    }

    /**
     * Copies the rows, reapplies download information through addDownloadIdSong, and hands the
     * result to the adapter with updateData.
     */
    private void updateVideoListData() {
        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> adapterData = new ArrayList<>(mVideoListAdapter.getAdapterData());
            if (getActivity() == null) {
                return;
            }
            mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), adapterData));
        }
    }

    @Override
    protected void updateDownloadInfo() {
        if (isAdded()) {
            if (null != mCurrentPlayingVideo && !TextUtils.isEmpty(mCurrentPlayingVideo.get_id())) {
                DatabaseHelper databaseHelper = DatabaseHelper.getHelperInstance(getActivity());
                int status = databaseHelper.getDownloadStatus(mCurrentPlayingVideo.get_id(), ClassicUtil.getUserId(getActivity()));
                updateSongOfflineStatus(status, mCurrentPlayingVideo);

            }

        }
        // Runs only after a row menu has been opened. Every row's status is refreshed, and
        // in-progress rows also get their progress, but only the opened row is redrawn. With
        // mOpenedMenuPosition 2 and rows 0 and 2 downloading, both values change and only row 2 is
        // notified.
        if (mOpenedMenuPosition >= 0) {

            if (getActivity() != null && null != mVideoListAdapter) {
                ArrayList<MediaModel> list = mVideoListAdapter.getAdapterData();
                if (!list.isEmpty()) {
                    DatabaseHelper databaseHelper = null;
                    int i = 0;
                    for (MediaModel mediaModel : list) {
                        databaseHelper = DatabaseHelper.getHelperInstance(getActivity());
                        int status = databaseHelper.getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));

                        mediaModel.setDownloadStatus(status);

                        // 3: download in progress
                        if (status == 3) {
                            int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.get_id(), mediaModel.getDownloadId());
                            mediaModel.setDownloadProgress(progress);
                            if (mOpenedMenuPosition == i) {
                                mVideoListAdapter.notifyItemChanged(i);
                            }
                        }
                        i++;
                    }
                }
            }


        }
    }


    @Override
    public void onMenuIconClick(MediaModel media, int position) {
        mOpenedMenuPosition = position;
        if (media.isMenuClicked()) {
            if (mMenuOpenedListener != null) {
                mMenuOpenedListener.menuOpened(true);
                closeCurrentMenu();
            }
        }
        if (position == mLinearlayoutManager.findLastVisibleItemPosition()){
            mLinearlayoutManager.setSmoothScrollbarEnabled(true);
            mVideoRecyclerView.smoothScrollToPosition(position);
        }
    }


    @Override
    public void onAddToPlaylistClick(MediaModel media, int position) {
        PlaylistDialogFragment mPlaylistDialogFragment = new PlaylistDialogFragment();
        Bundle bundle = getMediaModel(media, new Bundle());
        mPlaylistDialogFragment.setArguments(bundle);
        mPlaylistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Collapses the header menu only when it is visible, so calling this when it is already closed
     * starts no animation.
     */
    public void closeCurrentMenu() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }

    /**
     * Both Song and Video go under the key "song". Any other model type leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel media, Bundle bundle) {
        if (media instanceof Song) {
            bundle.putParcelable("song", (Song) media);
        } else if (media instanceof Video) {
            bundle.putParcelable("song", (Video) media);
        }
        return bundle;
    }

    /**
     * Has the same effect as closeCurrentMenu.
     */
    public void closeMenuCurrent() {
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            collapseMenu();
        }
    }

    /**
     * Closes the menus of the list rows through the adapter, not the header menu.
     */
    public void closeMenu() {
        mVideoListAdapter.closeMenuList();
    }

    /**
     * Shows exactly one of the start control, the progress container or the success label, and
     * sets the selected state of the offline button. Status 0 shows the progress bar at a fixed
     * 95. Status 3 shows the value getProgress returns. Status 2, 4 and any unknown value show the
     * start control.
     */
    private void updateSongOfflineStatus(int status, Video video) {
        if (status == 0) {
            mOfflineButton.setSelected(true);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(95);
        } else if (status == 1) {
            mOfflineButton.setSelected(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (status == 2) {
            mOfflineButton.setSelected(false);
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (status == 3) {
            int downloadId = MediaDownloadManager.getInstance().getProgress(getActivity(), video.get_id(), video.getDownloadId());
            mOfflineButton.setSelected(true);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(downloadId);
        } else if (status == 4) {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setSelected(false);
        } else {
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
            mOfflineButton.setSelected(false);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the list updates.
     */
    public void setVideoListUpdateListener(VideoListUpdateListener videoListUpdateListener) {
        mVideoListUpdateListener = videoListUpdateListener;
    }

    /**
     * Decodes the error body with the platform default charset, reads its "meta" object and maps
     * it to ErrorMessage with Gson. It returns null when there is no response or body, or when a
     * JSONException is thrown because the body is not JSON or has no "meta" object.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        ErrorMessage errorMsg = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String result = new String(error.networkResponse.data);

            try {
                JSONObject responseData = new JSONObject(result);
                JSONObject jsonError = responseData.getJSONObject("meta");
                if (TextUtils.isEmpty(jsonError.toString())) {
                    return null;
                }
                Type errorTypeType = new TypeToken<ErrorMessage>() {
                }.getType();
                errorMsg = new Gson().fromJson(jsonError.toString(), errorTypeType);
                return errorMsg;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errorMsg;
    }

    /**
     * Adds an "Authorization: Bearer <token>" entry to params only when a non-empty access token
     * is stored.
     */
    private void addAccessToken(Map<String, String> params, Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity())))
            params.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
    }


    /**
     * The adapter starts empty and setArtistFilter fills it. A Spinner reports its initial
     * selection of position 0 to onItemSelected, which then clears mArtistsId without fetching,
     * because mCategoryCurrentSelection is still -1.
     */
    private void createDropDownList() {
        mArtistsListAdapter = new ClassicArtistsAdapter(getActivity(), R.layout.video_spinner_item, new ArrayList<Artists>());
        mCategoryDropdown.setAdapter(mArtistsListAdapter);
        mCategoryDropdown.setOnItemSelectedListener(this);

    }

    /**
     * Inserts the prompt at index 0 and "All" at index 1 into the passed list itself, unless the
     * prompt is already at index 0. Real artists
     * therefore start at index 2, and onItemSelected indexes mArtists by spinner position on that
     * basis.
     */
    private void setArtistFilter(ArrayList<Artists> mArtists) {
        // When an artist list exists, the spinner is reset to the prompt. Without one the spinner
        // row is hidden; the background image is hidden for search and shown for other lists.
        if (mArtists != null) {
            if (mArtists.isEmpty() || !getString(R.string.video_filter_prompt).equals(mArtists.get(0).getName())) {
                mArtists.add(0, addPrompt());
                mArtists.add(1, addAll());
            }
            mCategoryDropdown.setSelection(0);

            mArtistsListAdapter.setData(mArtists);
        } else if (3 == mMediaType) {
            mArtistsListContainer.setVisibility(View.GONE);
            mVideoListBg.setVisibility(View.GONE);
        } else {
            mArtistsListContainer.setVisibility(View.GONE);
            mVideoListBg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a placeholder whose name matches the prompt string, which setArtistFilter uses to
     * detect a list it has already prepared.
     */
    private Artists addPrompt() {
        Artists artists = new Artists();
        artists.setName(getString(R.string.video_filter_prompt));
        return artists;
    }

    /**
     * Built already marked selected, so "All" appears chosen before the user touches the spinner.
     */
    private Artists addAll() {
        Artists artists = new Artists();
        artists.setName(getString(R.string.all));
        artists.setIsSelected(true);
        return artists;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        for (int i = 0; i < mArtists.size(); i++) {
            Artists artists = mArtists.get(i);
            artists.setIsSelected(false);
        }

        if (position == 0) {
            Artists artists = mArtists.get(1);
            artists.setIsSelected(true);
        } else {
            Artists artists = mArtists.get(position);
            artists.setIsSelected(true);
        }


        if (position == 0 || position == 1) {
            mArtistsId = "";
        } else {
            mCategoryCurrentSelection = position - 1;
            AppCompatSpinner spinner = ((AppCompatSpinner) parent);
            Artists artists = (Artists) spinner.getAdapter().getItem(position);
            mArtistsId = artists.get_id();
            logArtistFilterSelectedEvent(artists.get_id(), artists.getName());
        }

        if (mCategoryCurrentSelection >= 0) {
            validateTokenAndFetchVideoList(0);

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the artist id and name as event parameters under a "Filter" event with the action
     * "Filer_Applied".
     */
    private void logArtistFilterSelectedEvent(String artistsId, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Filter_ID", artistsId);
        params.put("Filter_Name", value);
        params.put("Filter_Type", "Artist");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", params, true);
    }

    /**
     * Type "all" reports a search screen together with the search text. Any other type reports a
     * live talent or studio screen, with the studio id as ref_id.
     */
    private void logScreenEvent() {
        Bundle params = new Bundle();
        params.putString("tab_name", "Videos");
        if (mType != null && "all".equals(mType)) {
            params.putString("search_string", mSearchText);
            params.putString("screen_name", getString(R.string.title_search));
            params.putString("screen_type", "search");
        } else {
            if (mIsLiveTalent) {
                params.putString("screen_name", getString(R.string.live_talent));
                params.putString("screen_type", "liveTalent");
            } else {
                params.putString("screen_name", getString(R.string.classical_studio));
                params.putString("screen_type", "studio");
            }
            params.putString("ref_id", mStudioId);
        }
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    /**
     * Receives the result count of the first page, or 0 when that page fails.
     */
    public void setTabSwitchListener(OnSwitchTab onTabSwitch) {
        mOnSwitchTab = onTabSwitch;
    }

    /**
     * Does nothing while casting to a TV. Otherwise it adds each queued "video" item not already
     * present, by equals, to mCastVideoList. A non-empty list replaces the rows only when its size
     * differs from the adapter's, so with 5 rows a list of 6 replaces them and a list of 5 does
     * not. An empty list leaves the progress bar showing.
     */
    private void updateVideoCastQueueList() {

        if (ClassicUtil.isCurrentCastingMediaIsTv()) {
            return;
        }
        for (MediaQueueItem item : QueueDataProvider.getInstance().getItems()) {
            MediaModel media = ClassicUtil.getVideo(item.getMedia().getCustomData());
            if ("video".equals(media.getMediaType())) {
                if (!mCastVideoList.contains(media))
                    mCastVideoList.add(media);
            }
        }

        if (null != mCastVideoList && !mCastVideoList.isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            if (mVideoListAdapter.getAdapterData().size() == mCastVideoList.size()) {
                return;
            }
            ArrayList<MediaModel> songs = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mCastVideoList);
            mVideoListAdapter.setData(songs);
            updateVideoQueue();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Public entry point with the same effect as onVideoCastPlayStateChanged, for callers outside
     * the base class.
     */
    public void setPlaybackStatus(int state, int mediastatus) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackStatus(state, mediastatus);
        }
    }

    private void clearVideoCastQueueList() {
        mCastVideoList.clear();
    }

    /**
     * Sets the adapter's data to mCastVideoList, so after clearVideoCastQueueList the list is
     * empty.
     */
    private void clearVideoList() {
        mVideoListAdapter.setData(mCastVideoList);
    }

    // refreshes the list from the cast queue while shown in the player
    private final QueueDataProvider.OnQueueDataChangedListener mOnQueueDataChangedListener = new QueueDataProvider.OnQueueDataChangedListener() {
        @Override
        public void onQueueDataChanged() {
            if (!isAdded()) {
                return;
            }

            if (mIsInPlayer) {
                updateVideoCastQueueList();
            }
        }
    };


    /**
     * Empty. onResume still calls it, paired with unRegisterVideoCastConsumer in onPause.
     */
    private void registerVideoCastConsumer() {

    }

    /**
     * Empty. onCreateView calls it after the spinner has been set up.
     */
    private void setRemotePlayerPlayBackState() {

    }

    private void unRegisterVideoCastConsumer() {

    }

    /**
     * Empty override, so this list shows no notification count.
     */
    @Override
    protected void updateNotificationCount(int count) {

    }

    /**
     * Empty override, so the cast icon's visibility is not changed by this fragment.
     */
    @Override
    protected void castIconVisibility(boolean visibility) {

    }

    @Override
    public void onPlaylistClicked(MediaModel media) {

    }

    /**
     * Empty override. Video metadata reaches this fragment through onVideoMetaChanged instead.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    /**
     * Empty override. Video playback state reaches this fragment through onVideoPlayStateChanged
     * instead.
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    /**
     * Empty, so a row's delete icon has no effect in this list.
     */
    @Override
    public void onDeleteIconClick(MediaModel media, int position) {

    }


    /**
     * Empty, so tapping a playlist does nothing here.
     */
    @Override
    public void onVideoPlaylistClick(AddPlaylist playlist) {
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel media, int position) {

    }



}

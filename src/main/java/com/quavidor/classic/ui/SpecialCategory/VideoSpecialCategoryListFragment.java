/*
 * Shows a single-column list of videos for one special category, or for a theme-of-day story, with
 * an optional detail panel and slide-open menu for the video the player currently holds. A static
 * factory packs arguments into a Bundle, onAttach unpacks them and casts the host activity to the
 * player interfaces, and onCreateView builds the views and then loads data. Theme-of-day data
 * comes straight from the bundled Story, while every other type renews the session token and pages
 * videos from the server through Volley, 15 per page. The shared VideoListAdapter and
 * mCurrentPlayingVideo are refreshed by base-class playback, favourite and download callbacks, and
 * tapping a row plays it with the whole loaded list as its playlist.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.interfaces.MenuItemClickListener;
import com.quavidor.classic.interfaces.VideoItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.ArtistVideos;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.SpecialCategory;
import com.quavidor.classic.model.Story;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.BlurTransformation;
import com.quavidor.classic.ui.custom.RoundedCornersTransformation;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.download.OfflineVideoQualityDialog;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.video.MenuOpenedListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoListAdapter;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AdapterView.OnItemSelectedListener methods are empty, so this fragment takes no action on
 * spinner selection; the other interfaces route row taps, row menu actions and header button
 * clicks to this class.
 */
public class VideoSpecialCategoryListFragment extends BasePlayerFragment implements View.OnClickListener, VideoItemClickListener, MenuItemClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "SpecialCategoryAudioFragment";
    private MediaControllerProvider mMediaControllerProvider;
    private RecyclerView mVideoRecyclerView;
    private ClassicTextView mVideTitle;
    private ClassicTextView mVideoAlbum;
    private ClassicTextView mEmptyView;
    private LinearLayout mEmptyLayout;
    private ImageView mMenuIcon;
    private LinearLayout mMenuLayout;
    private RelativeLayout mShareButton;
    private RelativeLayout mFavouriteButton;
    private RelativeLayout mOfflineButton;
    private RelativeLayout mAddToPlayList;
    /**
     * Set to true by the scroll listener before it asks for a later page, so success handlers
     * append rows instead of replacing them; the first load runs with it false and replaces the
     * adapter data.
     */
    private boolean mIsPagination = false;
    private VideoController mVideoController;
    private ClassicTextView mFavoriteIcon;
    private LinearLayout mVideoDetailContainer;
    /**
     * The video shown in the detail panel and used by the header share, download, favourite and
     * playlist buttons; it starts as the controller's current video in onAttach and is replaced in
     * setData.
     */
    private Video mCurrentPlayingVideo;
    private ProgressWheel mLoadingProgress;
    private String mSpecialCategoryId;
    /**
     * Despite its name this is a GridLayoutManager with one span, so it lays rows out like a
     * vertical list and is also handed to the pagination scroll listener.
     */
    private GridLayoutManager mLinearLayoutManager;
    private ClassicTextView mTxtNoRecordMessage;
    private ImageView mNothingFoundImage;
    private RelativeLayout mRecommendationHeaderContainer;
    private BaseFragment.FragmentType mFragmentType;
    /**
     * Header ImageView that receives the category banner from setAudioBannerImage and, in
     * theme-of-day mode, the blurred theme picture from loadBlurImage.
     */
    private ImageView mSpecialCategory;
    private RelativeLayout mThemeBannerContainer;
    private ImageView mThemeImageView;
    /**
     * Glide's shared bitmap pool, assigned in setThemeOfDayBannerImage and then reused by
     * loadBlurImage's BlurTransformation, so the banner must be set before the blur is loaded.
     */
    private BitmapPool mPool;
    private Story mThemeOfDayResponse;
    private VideoListAdapter mVideoListAdapter;
    private ArrayList<Video> mThemeSongList;
    private ProgressBar mProgressBar;
    private String mScreenName;
    private ProgressBar mMenuDownloadProgress;
    private ClassicTextView mDownloadStart;
    private LinearLayout mProgressContainer;
    private ClassicTextView mDownloadSuccess;
    private ImageView mArrowImage;
    /**
     * Adapter position of the open row menu, or -1 when none is open; updateDownloadInfo only
     * refreshes per-row download progress when this is zero or more.
     */
    private int mOpenedMenuPosition = -1;

    private boolean mIsInPager; // to use fragment in view pager
    private boolean mIsInPlayer;

    private MenuOpenedListener mMenuOpenedListener; // to expand / collapse the other open menu when clicking other menu


    /**
     * Builds the fragment for a server-backed category; the Bundle keys written here are the ones
     * onAttach reads back, so renaming a key on one side only drops that argument silently.
     */
    public static VideoSpecialCategoryListFragment getInstance(Video selectedVideo, boolean isInPager, String specialCategoryId, BaseFragment.FragmentType fragmentType) {

        VideoSpecialCategoryListFragment fragment = new VideoSpecialCategoryListFragment();
        Bundle args = new Bundle();
        args.putParcelable("video", selectedVideo);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putSerializable("special_category_id", specialCategoryId);
        args.putSerializable("fragment_type", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment for theme-of-day mode: the theme id goes under the same
     * "special_category_id" key as a category id, and the Story is only read back by onAttach when
     * fragmentType is THEME_OF_DAY.
     */
    public static VideoSpecialCategoryListFragment getInstance(Video selectedVideo, boolean isInPager, BaseFragment.FragmentType fragmentType, Story themeOfDayResponse, String themeId) {

        VideoSpecialCategoryListFragment fragment = new VideoSpecialCategoryListFragment();
        Bundle args = new Bundle();
        args.putParcelable("video", selectedVideo);
        args.putBoolean("key_is_in_pager", isInPager);
        args.putSerializable("special_category_id", themeId);
        args.putSerializable("fragment_type", fragmentType);
        args.putParcelable("theme_of_day_response", themeOfDayResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mIsInPager = arguments.getBoolean("key_is_in_pager", false);
            mSpecialCategoryId = arguments.getString("special_category_id");
            mFragmentType = (BaseFragment.FragmentType) arguments.getSerializable("fragment_type");
            if (BaseFragment.FragmentType.THEME_OF_DAY.equals(mFragmentType)) {
                mThemeOfDayResponse = arguments.getParcelable("theme_of_day_response");
            }
        }
        // The base-class controller can be absent at attach time; in that case the detail panel
        // starts with no video and setData returns early.
        if (getVideoController() != null) {
            mCurrentPlayingVideo = getVideoController().getVideoMeta();
        }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_recommendations_video, container, false);

        initUi(rootView);

        if (BaseFragment.FragmentType.THEME_OF_DAY.equals(mFragmentType)) {
            initBannerImageForTheme(rootView);
            // The banner call comes before loadBlurImage on purpose: it assigns mPool, which the
            // blur transformation uses.
            setThemeOfDayBannerImage(ClassicUtil.getImageDensityUrlCategory(getActivity(), mThemeOfDayResponse.getPicture()));
            loadBlurImage(mThemeOfDayResponse.getPicture());
            setThemeOfDayVideoData();
            setRemotePlayerPlayBackState();
        } else {
            validateToken();
            setPagination();
        }
        return rootView;
    }

    /**
     * Loads the picture into the header image at half opacity with a blur transformation
     * (arguments 10 and 2) built on mPool; an empty URL leaves the image untouched. Both listener
     * callbacks return false, so Glide still performs its normal placeholder and target handling.
     */
    private void loadBlurImage(final String url) {

        mSpecialCategory.setAlpha(0.5f);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getActivity()).load(url)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(getActivity(), mPool, 10, 2)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .into(mSpecialCategory);
        }


    }

    /**
     * Fetches Glide's bitmap pool, stores it in mPool, and loads the density-adjusted theme
     * picture into the banner ImageView with rounded corners (radius 30, margin 0) and a fade-in;
     * nothing happens for an empty URL.
     */
    private void setThemeOfDayBannerImage(String url) {

        if (!TextUtils.isEmpty(url)) {
            mPool = Glide.get(getActivity()).getBitmapPool();
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(mPool, 30, 0);

            Glide.with(getActivity()).load(url)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .into(mThemeImageView);
        }


    }

    /**
     * Reveals the banner container that initUi found and looks up the banner ImageView, which
     * initUi does not assign, so this must run before setThemeOfDayBannerImage.
     */
    private void initBannerImageForTheme(View view) {
        mThemeBannerContainer.setVisibility(View.VISIBLE);
        mThemeImageView = (ImageView) view.findViewById(R.id.theme_of_day_banner_image);
    }

    /**
     * Tags every theme video with player type "theme" so playback can tell these items apart,
     * hides the detail panel, then passes the list through addDownloadIdSong to attach stored
     * download ids before appending it to the adapter.
     */
    private void setThemeOfDayVideoData() {
        if (mThemeOfDayResponse != null && mThemeOfDayResponse.getVideos() != null && mThemeOfDayResponse.getVideos().size() > 0) {
            for (Video song : mThemeOfDayResponse.getVideos()) {
                song.setPlayerType("theme");
            }
        }
        mVideoDetailContainer.setVisibility(View.GONE);
        // This line runs even when the guard above fails, so it relies on mThemeOfDayResponse
        // being set for theme-of-day mode.
        mThemeSongList = mThemeOfDayResponse.getVideos();
        mVideoListAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mThemeSongList));
    }

    /**
     * Looks up all views, builds the adapter and wires listeners; it runs before data loading so
     * the success handlers always find mVideoListAdapter set.
     */
    private void initUi(View rootView) {
        mVideTitle = (ClassicTextView) rootView.findViewById(R.id.video_title);
        mVideoAlbum = (ClassicTextView) rootView.findViewById(R.id.video_album);
        mMenuIcon = (ImageView) rootView.findViewById(R.id.menu_icon);
        mMenuLayout = (LinearLayout) rootView.findViewById(R.id.menu_layout);
        mShareButton = (RelativeLayout) rootView.findViewById(R.id.menu_share);
        mFavouriteButton = (RelativeLayout) rootView.findViewById(R.id.menu_favourite);
        mOfflineButton = (RelativeLayout) rootView.findViewById(R.id.download_song);
        mAddToPlayList = (RelativeLayout) rootView.findViewById(R.id.menu_add_to_playlist);
        mFavoriteIcon = (ClassicTextView) rootView.findViewById(R.id.menu_favorite_icon);
        mVideoDetailContainer = (LinearLayout) rootView.findViewById(R.id.video_detail_container);
        mDownloadStart = (ClassicTextView) rootView.findViewById(R.id.download_start);
        mProgressContainer = (LinearLayout) rootView.findViewById(R.id.download_progress_view);
        mMenuDownloadProgress = (ProgressBar) rootView.findViewById(R.id.media_download_progress);
        mDownloadSuccess = (ClassicTextView) rootView.findViewById(R.id.download_success);
        mArrowImage = (ImageView) rootView.findViewById(R.id.menu_open_label);

        mLoadingProgress = (ProgressWheel) rootView.findViewById(R.id.favourites_loading);
        mTxtNoRecordMessage = (ClassicTextView) rootView.findViewById(R.id.txt_empty_list);
        mNothingFoundImage = (ImageView) rootView.findViewById(R.id.nothing_found);
        mSpecialCategory = (ImageView) rootView.findViewById(R.id.recommendation_header);
        mVideoRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_recommendation);
        mThemeBannerContainer = (RelativeLayout) rootView.findViewById(R.id.theme_of_day_banner_container);
        RecyclerView.ItemAnimator itemAnimator = mVideoRecyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading each time notifyItemChanged
        // rebinds them, which happens repeatedly while download progress is refreshed.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mLinearLayoutManager = new GridLayoutManager(getActivity(), 1);
        mVideoRecyclerView.setLayoutManager(mLinearLayoutManager);
        // The adapter is created with FragmentType.GENERAL whatever this fragment's own type is,
        // and starts from an empty list that later loads fill.
        mVideoListAdapter = new VideoListAdapter(getActivity(), new ArrayList<>(), mMediaControllerProvider, getVideoController(), FragmentType.GENERAL);
        mVideoRecyclerView.setAdapter(mVideoListAdapter);

        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.fav_empty_layout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mEmptyView = (ClassicTextView) rootView.findViewById(R.id.empty_view);

        mRecommendationHeaderContainer = (RelativeLayout) rootView.findViewById(R.id.recommendation_header_container);

        // The recommendation header image is hidden for WHATS_NEW, CLASSICAL_TALENT and FILM;
        // other types keep it visible for the banner.
        if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW ||
                mFragmentType == BaseFragment.FragmentType.CLASSICAL_TALENT) {
            mRecommendationHeaderContainer.setVisibility(View.GONE);
        } else if (mFragmentType == FragmentType.FILM) {
            mRecommendationHeaderContainer.setVisibility(View.GONE);
        }

        mMenuIcon.setOnClickListener(this);
        mShareButton.setOnClickListener(this);
        mFavouriteButton.setOnClickListener(this);
        mOfflineButton.setOnClickListener(this);
        mAddToPlayList.setOnClickListener(this);
        mVideoListAdapter.setVideoItemClickListener(this);
        mVideoListAdapter.setMenuItemClickListener(this);
        // Fills the detail panel from the video captured in onAttach, which may be null.
        setData(mCurrentPlayingVideo);
    }

    /**
     * In a pager the detail panel is hidden and mCurrentPlayingVideo is left as it was; otherwise
     * the panel shows the given video's name, artist and favourite icon. Empty name or artist
     * strings leave the previous text in place, and a null video leaves the panel visible but
     * unfilled.
     */
    private void setData(Video selectedVideo) {

        if (mIsInPager) {
            // hide the VideoDetailContainer when the video is in pager.
            mVideoDetailContainer.setVisibility(View.GONE);
        } else {
            mVideoDetailContainer.setVisibility(View.VISIBLE);

            mCurrentPlayingVideo = selectedVideo;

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
     * Chooses the selected or unselected heart drawable from the video's favourite flag, drawn
     * above the label as the top compound drawable.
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
     * A null listener is ignored and any earlier listener is kept, so handleMenuIconClick keeps
     * notifying the previous one.
     */
    public void setMenuOpenedListener(MenuOpenedListener menuOpenedListener) {

        if (menuOpenedListener != null) {
            mMenuOpenedListener = menuOpenedListener;
        }
    }

    /**
     * When online, renews the session token first and only then requests the first page (skip 0);
     * a failed renewal signs the user out through the host activity. When offline, the spinner is
     * hidden and the empty layout shows the no-data text, with no retry. Both callbacks return
     * early if the fragment has lost its activity in the meantime.
     */
    private void validateToken() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) return;
                    getSpecialCategoryVideoList(0);
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) return;
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setText(getString(R.string.no_data_to_display));
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void launchLoginScreen() {
        ((BaseMiniPlayerActivity) getActivity()).SignOut();
    }

    /**
     * Builds the paged URL from type, media kind "video", category id and skip offset, then picks
     * the response model: CLASSICAL_TALENT replies parse as ArtistVideos, whose data is a plain
     * video list, and all others parse as SpecialCategory, which also carries a banner URL. The
     * error listeners drop the result once the fragment is no longer added, so late replies cannot
     * touch detached views.
     */
    private void getSpecialCategoryVideoList(final int skip) {

        String url = UrlConstants.getSpecialCategoryUrl(mFragmentType, "video", mSpecialCategoryId, skip);
        if (mFragmentType.equals(BaseFragment.FragmentType.CLASSICAL_TALENT)) {
            GsonRequest<ArtistVideos> request = new GsonRequest<ArtistVideos>(Request.Method.GET, url, ArtistVideos.class, null,
                    handelClassicalTalentVideoListSuccess(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    handelGetVideoError(error, skip);
                }
            });

            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            GsonRequest<SpecialCategory> request = new GsonRequest<SpecialCategory>(Request.Method.GET, url, SpecialCategory.class, null, handelVideoListSuccess(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    handelGetVideoError(error, skip);
                }
            });
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        }
    }

    /**
     * Failures on later pages (skip > 0) only hide the loading wheel and keep the rows already
     * shown. A first-page failure hides the list and shows the server's debug message when the
     * error body could be parsed; otherwise WHATS_NEW and FILM get a no-data text,
     * MY_RECOMMENDATION gets a recommendation error text, and any other type is left with the list
     * hidden and no empty view.
     */
    private void handelGetVideoError(VolleyError error, int skip) {

        hideSongProgressWheel();

        if (skip > 0) {
            return;
        }

        mVideoRecyclerView.setVisibility(View.GONE);
        ErrorMessage errorMessage = getVolleyError(error);
        if (errorMessage != null) {
            showEmptyView(errorMessage.getDebugMessage());
        } else {
            if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW || mFragmentType == BaseFragment.FragmentType.FILM) {
                showEmptyView(getString(R.string.no_data_found));
            } else if (mFragmentType == BaseFragment.FragmentType.MY_RECOMMENDATION) {
                showEmptyView(getString(R.string.recommendation_error));
            }
        }
    }

    /**
     * Swaps the list and header for the nothing-found image and text; a null or empty message
     * keeps whatever text the view already holds.
     */
    private void showEmptyView(String showMessage) {
        mVideoRecyclerView.setVisibility(View.GONE);
        mTxtNoRecordMessage.setVisibility(View.VISIBLE);
        mNothingFoundImage.setVisibility(View.VISIBLE);
        mRecommendationHeaderContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(showMessage)) {
            mTxtNoRecordMessage.setText(showMessage);
        }
    }

    /**
     * Decodes the error response body with the platform default charset, parses it as JSON, and
     * maps its "meta" object to ErrorMessage with Gson. The result is null when there is no
     * response or body, or when the body is not JSON or has no "meta" object, because
     * getJSONObject throws JSONException and that exception is caught here.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        ErrorMessage errorMessage = null;

        if (error.networkResponse != null && error.networkResponse.data != null) {

            String json = new String(error.networkResponse.data);

            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject metaJson = jsonObject.getJSONObject("meta");
                if (!TextUtils.isEmpty(metaJson.toString())) {
                    Type type = new TypeToken<ErrorMessage>() {
                    }.getType();
                    errorMessage = new Gson().fromJson(metaJson.toString(), type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errorMessage;
    }

    /**
     * Returns a listener that ignores replies arriving after the fragment has lost its activity,
     * and otherwise hands the SpecialCategory on to be shown.
     */
    private Response.Listener<SpecialCategory> handelVideoListSuccess() {
        return new Response.Listener<SpecialCategory>() {
            @Override
            public void onResponse(SpecialCategory response) {
                if (getActivity() == null) {
                    return;
                }
                handelSpecialCategorySuccess(response);
            }

        };
    }

    /**
     * Hides the wheel, attaches download ids to the page's videos, then appends them for later
     * pages or replaces the list for the first page, and finally loads the category banner. The
     * response is expected to have non-null data.
     */
    private void handelSpecialCategorySuccess(SpecialCategory response) {
        hideSongProgressWheel();
        if (mIsPagination) {
            mVideoListAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData().getVideos()));
        } else {
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), response.getData().getVideos()));
        }
        setAudioBannerImage(response.getData().getBannerUrl());
    }

    /**
     * Same guard as handelVideoListSuccess, but it unwraps ArtistVideos to its video list and uses
     * the list overload, which loads no banner.
     */
    private Response.Listener<ArtistVideos> handelClassicalTalentVideoListSuccess() {
        return new Response.Listener<ArtistVideos>() {
            @Override
            public void onResponse(ArtistVideos response) {

                if (getActivity() == null) {
                    return;
                }
                handelSpecialCategorySuccess(response.getData());
            }

        };
    }

    /**
     * List-only counterpart of the handler above for the classical talent response: same
     * append-or-replace choice on mIsPagination, with no banner step.
     */
    private void handelSpecialCategorySuccess(ArrayList<Video> videoList) {
        hideSongProgressWheel();
        if (mIsPagination) {
            mVideoListAdapter.addData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videoList));
        } else {
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), videoList));
        }
    }

    /**
     * Converts the banner URL to the density-specific variant and fades it into the header image;
     * an empty URL keeps the current image.
     */
    private void setAudioBannerImage(String imageUrl) {

        if (!TextUtils.isEmpty(imageUrl)) {
            final String updatedUrl = ClassicUtil.getImageDensityUrlCategory(getActivity(), imageUrl);
            Glide.with(getActivity()).load(updatedUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .into(mSpecialCategory);
        }


    }

    /**
     * Requests the next page whenever the scroll listener reports one; the offset is currentPage *
     * 15, so currentPage 2 asks the server to skip 30 items. The flag is set before the request so
     * its success handler appends rather than replaces.
     */
    private void setPagination() {
        mVideoRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLinearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                mIsPagination = true;
                getSpecialCategoryVideoList(currentPage * 15);
            }

        });
    }

    private void hideSongProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    /**
     * Rebinds every row so each row's play state matches the new playback state.
     */
    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void castIconVisibility(boolean show) {

    }

    /**
     * The playing video changed, so all rows are rebound to move the now-playing indicator.
     */
    @Override
    protected void onVideoMetaChanged(Video videoMeta) {
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mVideoListAdapter.notifyDataSetChanged();
    }

    /**
     * The null check covers calls that arrive before onCreateView has created the adapter; the
     * status is forwarded with the cast item id so the adapter can mark the matching row.
     */
    @Override
    protected void onVideoCastPlayStateChanged(int playbackState, int itemId) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackStatus(playbackState, itemId);
        }
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    /**
     * Download events can arrive off the main thread, so the refresh is posted to the UI thread.
     * It copies the adapter data, re-attaches download ids through MediaDownloadManager, and
     * pushes the updated list back with updateData. The activity is checked again inside the
     * Runnable because the fragment may detach before it runs.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mVideoListAdapter != null) {
                        ArrayList<MediaModel> mediaModels = new ArrayList<>(mVideoListAdapter.getAdapterData());
                        if (getActivity() == null) return;
                        mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
                    }
                }
            });
        }

    }

    @Override
    protected void updateDownloadInfo() {
        if (getActivity() != null) {
            Video currentPlayingVideo = mCurrentPlayingVideo;
            if (currentPlayingVideo != null && !TextUtils.isEmpty(currentPlayingVideo.get_id())) {
                int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(currentPlayingVideo.get_id(), ClassicUtil.getUserId(getActivity()));
                updateSongOfflineStatus(downloadStatus, mCurrentPlayingVideo);
            }
        }
        if (mOpenedMenuPosition >= 0 && getActivity() != null) {
            if (mVideoListAdapter != null) {
                ArrayList<MediaModel> mVideoArraylist = mVideoListAdapter.getAdapterData();

                // An empty adapter list has nothing to refresh, so the method stops here.
                if (mVideoArraylist.isEmpty()) {
                    return;
                }
                int position = 0;
                for (MediaModel media : mVideoArraylist) {
                    int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(media.get_id(), ClassicUtil.getUserId(getActivity()));
                    media.setDownloadStatus(downloadStatus);
                    if (downloadStatus == 3) {
                        int percentage = MediaDownloadManager.getInstance().getProgress(getActivity(), media.get_id(), media.getDownloadId());
                        media.setDownloadProgress(percentage);
                        if (mOpenedMenuPosition == position) {
                            mVideoListAdapter.notifyItemChanged(position);
                        }
                    }
                    position++;
                }
            }
        }

    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {

        if (mediaModel != null && getActivity() != null && mediaModel instanceof Video) {

            Video video = (Video) mediaModel;

            if (ClassicUtil.isNetworkConnected(getActivity())) {

                if (video.isSongFavourited() == false) {
                    FavoriteManager.getInstance().addMediaToFavorite(getActivity(), video.get_id(), "unfavorite", "video");
                } else {
                    FavoriteManager.getInstance().addMediaToFavorite(getActivity(), video.get_id(), "favorite", "video");
                }

            } else {
                mFragmentInteractionListener.showNoNetworkDialog();
            }

        }
    }

    /**
     * Sets the detail menu's download controls by status code. Per the code's key, 0 shows the
     * progress bar set to 95, 1 shows the success label, and 2 enables the download button. Status
     * 3 reads the live percentage from MediaDownloadManager for the progress bar. Status 4 and any
     * other value re-enable the download button the same way as 2.
     */
    private void updateSongOfflineStatus(int downloadStatus, Video video) {

       /* 0=downloading
        1=downloaded
        2=no download request*/

        if (downloadStatus == 0) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(95);
        } else if (downloadStatus == 1) {
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.VISIBLE);
        } else if (downloadStatus == 2) {
            mOfflineButton.setEnabled(true);
            mDownloadStart.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);
            mDownloadSuccess.setVisibility(View.GONE);
        } else if (downloadStatus == 3) {
            int downloadProgress = MediaDownloadManager.getInstance().getProgress(getActivity(), video.get_id(), video.getDownloadId());
            mOfflineButton.setEnabled(false);
            mDownloadStart.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mDownloadSuccess.setVisibility(View.GONE);
            mMenuDownloadProgress.setProgress(downloadProgress);
        } else if (downloadStatus == 4) {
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

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onShareIconClick(MediaModel model) {
        ShareModel shareModel = new ShareModel();
        Video video = (Video) model;
        shareModel.setmCaption(video.getName());
        shareModel.setmDescription("Description of the Album or Songs");
        shareModel.setmLink(Constants.BASE_URL + "videos/" + model.get_id() + "/share");
        shareModel.setType("video");
        ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
    }

    @Override
    public void onDownloadIconClick(MediaModel model) {

        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.get_id(), ClassicUtil.getUserId(getActivity()));
        if (downloadStatus == 1) {
            return;
        } else if (downloadStatus == 3) {
            return;
        }

        Video selectedVideo = (Video) model;

        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                showVideoQualityDialog(selectedVideo);
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                showVideoQualityDialog(selectedVideo);
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                showVideoQualityDialog(selectedVideo);
            }
        }

        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> mediaModels = new ArrayList<>(mVideoListAdapter.getAdapterData());
            if (getActivity() == null) return;
            mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
        }
    }

    /**
     * Passes the video to OfflineVideoQualityDialog under the "video" key; the dialog is shown on
     * the activity's fragment manager with this class's TAG.
     */
    private void showVideoQualityDialog(Video selectedVideo) {

        DialogFragment offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", selectedVideo);
        offlineVideoQualityDialog.setArguments(args);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onAddToPlaylistClick(MediaModel media, int position) {

        DialogFragment playlistDialogFragment = new PlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(media, bundle);
        playlistDialogFragment.setArguments(bundle);
        playlistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onVideoPlaylistClick(AddPlaylist playlist) {

    }

    /**
     * Handles the detail panel's header controls by view id; row-level actions come through the
     * adapter callbacks instead.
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
        }
    }

    /**
     * Header version of the playlist action, using mCurrentPlayingVideo instead of a row's media.
     */
    private void onAddToPlaylistClick() {
        DialogFragment playlistDialogFragment = new PlaylistDialogFragment();
        Bundle bundle = new Bundle();
        bundle = getMediaModel(mCurrentPlayingVideo, bundle);
        playlistDialogFragment.setArguments(bundle);
        playlistDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Before opening, tells the registered listener with menuOpened(false) so other open menus can
     * collapse; clicking while the menu is visible collapses it.
     */
    private void handleMenuIconClick() {

        if (mMenuLayout.getVisibility() != View.VISIBLE) {
            // make the others close when opening the menu
            if (mMenuOpenedListener != null) {
                mMenuOpenedListener.menuOpened(false);
            }
            openMenu();

        } else {
            collapseMenu();
        }
    }

    @Override
    public void onVideoItemClick(Video video) {
        String videoId = video.get_id();
        String castingVideoId = getCurentPlayingVideoId();
        boolean shouldAutoPlay = !mIsInPlayer;
        if (!TextUtils.isEmpty(castingVideoId) && castingVideoId.equals(videoId)) {
            PlaybackStateCompat playbackState = getVideoPlaybackState();
            if (playbackState == null) {
                return;
            }
            int state = playbackState.getState();
            switch (state) {
                case 1:
                case 0: // None
                case 2:// Paused
                case 7:// Error
                    playCastVideo(videoId, getPlaylist(), video, shouldAutoPlay);
                    break;
                case 3: // Playing
                case 6: // Buffering
                    pauseVideo();
                    break;

            }

        } else {
            playCastVideo(videoId, getPlaylist(), video, shouldAutoPlay);
        }

    }

    /**
     * Wraps the adapter's current videos in an AddPlaylist; it assumes getVideoList returns an
     * ArrayList, because of the cast.
     */
    private AddPlaylist getPlaylist() {
        AddPlaylist addPlaylist = new AddPlaylist();
        addPlaylist.setVideos((ArrayList<Video>) mVideoListAdapter.getVideoList());
        return addPlaylist;
    }

    /**
     * The menu is made visible before measuring so it has a measured size; measuring with
     * UNSPECIFIED specs gives its natural height, which the animation then grows toward from 0.
     * The end listener is attached after start(), but the animation finishes on later frames, so
     * the arrow still appears when it ends.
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
            public void onAnimationEnd(Animator animator) {
                mArrowImage.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

    }

    /**
     * Stored only for the analytics event sent in onResume; if it is never set, that event carries
     * a null screen_name.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Shrinks the menu from its current laid-out height to 0 and only hides it and the arrow when
     * the animation ends, so the shrink stays visible. The layout height is left at 0, and
     * openMenu measures again before expanding.
     */
    private void collapseMenu() {
        mMenuIcon.setImageResource(R.drawable.ellipse_v);
        ValueAnimator mAnimator = slideAnimator(mMenuLayout.getHeight(), 0, mMenuLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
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

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height and reassigns the params so
     * the view is laid out again at that height. For example, 0 to 240 resizes the view step by
     * step until it is 240 pixels tall.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout targetView) {

        // animate between the two
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                layoutParams.height = value;
                targetView.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Both Songs and Videos are stored under the same "song" key, which is the key the playlist
     * dialog reads; any other media type leaves the Bundle unchanged.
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
     * Same link format as onShareIconClick but for mCurrentPlayingVideo, so it depends on setData
     * having set a video.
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
     * Opens the quality dialog for mCurrentPlayingVideo without the network and status checks that
     * onDownloadIconClick applies to rows.
     */
    private void onDownloadButtonClick() {
        DialogFragment offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle args = new Bundle();
        args.putParcelable("video", mCurrentPlayingVideo);
        offlineVideoQualityDialog.setArguments(args);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Checks for an activity and a connection before toggling; when offline, the no-network dialog
     * is shown and the favourite state is not changed.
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
     * Recomputes the favourite flag from FavoriteManager's cached id list: a matching id sets it
     * true and stops the loop, and each id that does not match sets it false. An empty list leaves
     * the flag as it was. It then sends the opposite action and switches the heart icon to the new
     * state.
     */
    private void favouriteVideo() {
        if (getActivity() == null) return;

        Video selectedVideo = mCurrentPlayingVideo;
        for (String songId : FavoriteManager.getInstance().getFavouriteSongsList()) {
            if (selectedVideo.get_id().equals(songId)) {
                mCurrentPlayingVideo.setSongFavourited(true);
                break;
            } else {
                mCurrentPlayingVideo.setSongFavourited(false);
            }

        }
        if (mCurrentPlayingVideo.isSongFavourited()) {
            FavoriteManager.getInstance().unFavoriteMedia(getActivity(), selectedVideo.get_id(), "video");
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        } else {
            FavoriteManager.getInstance().favoriteMedia(getActivity(), selectedVideo.get_id(), "video");
            mFavoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            Bundle bundle = new Bundle();
            if (mFragmentType == BaseFragment.FragmentType.MY_RECOMMENDATION) {
                bundle.putString("screen_type", "recommendationDetail");
            } else if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW) {
                bundle.putString("screen_type", "whatsnew");
            } else if (mFragmentType == FragmentType.FILM) {
                bundle.putString("screen_type", "filmusic");
            } else if (mFragmentType == FragmentType.THEME_OF_DAY) {
                bundle.putString("screen_type", "themeDetail");
            } else if (mFragmentType == FragmentType.CLASSICAL_TALENT) {
                bundle.putString("screen_type", "classicalTalent");
            }
            bundle.putString("screen_name", mScreenName);
            bundle.putString("ref_id", mSpecialCategoryId);
            bundle.putString("tab_name", "Videos");

            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mVideoController = null;
        mMediaControllerProvider = null;
    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {

    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int position) {

    }

    /**
     * Called in theme-of-day mode after the list is filled; it has an empty body, so it changes
     * nothing.
     */
    private void setRemotePlayerPlayBackState() {

    }
}

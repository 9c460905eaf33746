/*
 * Shows a single-column list of audio items for one special category or for the what's-new feed,
 * with a header banner and a toolbar holding back, search and notification buttons. onCreate reads
 * the category id, name and type from the arguments, and onCreateView builds the toolbar and list,
 * requests the first page and attaches a scroll listener that requests further pages. Each request
 * first validates the session token, then sends a Volley GET. Its success handler fills or extends
 * the adapter and loads the banner, and its error handler shows an empty-state message. The
 * mIsPagination flag, shared by the scroll listener and the success handler, decides whether a
 * response replaces the list or is appended to it.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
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
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.SpecialCategory;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.myplaylist.ClassicPlaylistAdapter;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.SongOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCategoryNew extends BasePlayerFragment implements IOnSongsListItemClickListener, ClassicPlaylistAdapter.OnListItemsClicked, ISongOptionsClick {

    private static final String TAG = SpecialCategoryNew.class.getSimpleName();
    private ClassicTextView mSpecialCategoryNameTextView,mTxtNoRecordMessage;
    private ProgressWheel mLoadingProgress;
    private RecyclerView mRecommendationRecyclerView;
    private RelativeLayout mNotificationBadge;
    private ImageView mToolbarSearch;
    private GridLayoutManager mLayoutManager;
    private ClassicPlaylistAdapter mRecommendationSongAdapter;
    private String mRecommendationId,mSpecialCategoryName;
    private ImageView mSpecialCategory,mNothingFoundImage;
    private BitmapPool mPool;
    private RelativeLayout mRecommendationHeaderContainer;
    private int mOpenedMenuPosition = -1;
    public ClassicTextView mToolbarTitle;
    private BaseFragment.FragmentType mFragmentType;
    /**
     * False until the scroll listener first asks for more items. After that it is never cleared,
     * so every later response is appended to the adapter instead of replacing its list.
     */
    private boolean mIsPagination=false;
    private Toolbar mToolbar;

    /**
     * Packs the category id, display name and fragment type into the arguments Bundle under the
     * keys that onCreate reads back. Arguments survive the fragment being re-created by the
     * framework, unlike constructor fields.
     */
    public static SpecialCategoryNew newInstance(BaseFragment.FragmentType fragmentType, String recommendationId,String specialCategoryName) {
        SpecialCategoryNew fragment = new SpecialCategoryNew();
        Bundle args = new Bundle();
        args.putString("special_category_id", recommendationId);
        args.putString("special_category_name", specialCategoryName);
        args.putSerializable("fragment_type", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id, type and name stay null. A null type then matches neither
        // WHATS_NEW nor MY_RECOMMENDATION in the later branches.
        if (getArguments() != null) {
            mRecommendationId = getArguments().getString("special_category_id");
            mFragmentType = (BaseFragment.FragmentType) getArguments().getSerializable("fragment_type");
            mSpecialCategoryName = getArguments().getString("special_category_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommendations_audio, container, false);
        // Order matters here. The toolbar title needs the name read in onCreate, the adapter needs
        // the RecyclerView found by initUi, and the pagination listener needs the layout manager
        // created there. The first request uses skip 0, and its response arrives asynchronously
        // into the adapter that is already attached.
        initializeToolBar(rootView);
        initUi(rootView);
        setSongAdapter();
        getSpecialCategory(0);
        setPagination();
        return rootView;
    }

    private void initUi(View fragmentView) {
        mRecommendationRecyclerView = fragmentView.findViewById(R.id.recycler_view_recommendation);
        // With change animations off, item updates rebind in place instead of cross-fading the old
        // and new views of a row.
        RecyclerView.ItemAnimator animator = mRecommendationRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations( false );
        }
        // A grid with a span count of 1 lays items out as a single vertical column; this same
        // layout manager is handed to the pagination listener.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecommendationRecyclerView.setLayoutManager(mLayoutManager);
        mSpecialCategoryNameTextView = fragmentView.findViewById(R.id.special_category_name);
        mTxtNoRecordMessage = fragmentView.findViewById(R.id.txt_empty_list);
        mNothingFoundImage = fragmentView.findViewById(R.id.nothing_found);
        mLoadingProgress = fragmentView.findViewById(R.id.favourites_loading);
        mSpecialCategory = fragmentView.findViewById(R.id.recommendation_header);
        mRecommendationHeaderContainer  = fragmentView.findViewById(R.id.recommendation_header_container);
        mPool = Glide.get(getActivity()).getBitmapPool();
        // The what's-new feed has no category banner, so its header container is hidden from the
        // start.
        if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW) {
            mRecommendationHeaderContainer.setVisibility(View.GONE);
        }
        setNotificationCount(fragmentView, ClassicUtil.getNotificationCount(getActivity()));
    }

    protected void initializeToolBar(View fragmentView) {
        // Set a Toolbar to replace the ActionBar.
        mToolbar = fragmentView.findViewById(R.id.toolbar);
        // if support lib is used and if onCreate of activity is called more than once
        // you may get a null pointer exception since toolbar might be null
        if (mToolbar != null) {

            mToolbar.setNavigationIcon(R.drawable.menu_icon);
            // The drawer is unlocked only when the host HomeActivity exposes a drawer layout.
            if (((HomeActivity)getActivity()).getDrawerLayoutInstance() != null) {
                ((HomeActivity)getActivity()).getDrawerLayoutInstance().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            ((BaseMiniPlayerActivity) getActivity()).setSupportActionBar(mToolbar);
        }
        ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        mToolbarTitle = mToolbar.findViewById(R.id.title_toolbar);
        // The title starts as the passed-in category name and WHATS_NEW overrides it with a fixed
        // string. For other types, the first successful response later replaces it with the name
        // from the server.
        if (mSpecialCategoryName != null) {
        mToolbarTitle.setText(mSpecialCategoryName);
        }
        if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW) {
            mToolbarTitle.setText(getString(R.string.whats_new));
        }
        // Search and the notification badge are hidden and the menu icon removed, then a back
        // button is shown. The lines below make search and the badge visible again, so the final
        // toolbar shows back, search and notification.
        ImageView imgFilterToolbar = mToolbar.findViewById(R.id.search_toolbar);
        imgFilterToolbar.setVisibility(View.GONE);
        mToolbar.findViewById(R.id.notification_badge).setVisibility(View.GONE);
        mToolbar.setNavigationIcon(null);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mNotificationBadge = mToolbar.findViewById(R.id.notification_badge);
        mToolbarSearch = mToolbar.findViewById(R.id.search_toolbar);
        mToolbarSearch.setVisibility(View.VISIBLE);
        mNotificationBadge.setVisibility(View.VISIBLE);

        // One listener serves both toolbar icons and dispatches on the clicked view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.notification_badge) {
                    launchNotificationList();
                } else if (id == R.id.search_toolbar) {
                    launchSearch();

                }
            }
        };
        mToolbarSearch.setOnClickListener(onClickListener);
        mNotificationBadge.setOnClickListener(onClickListener);
    }

    private void launchSearch() {
        // Search opens only with a network connection. It replaces the child container's content
        // and is pushed on the back stack, so Back returns here.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
            bundle.putInt("selected_category", 3);
            bundle.putBoolean("selected_toolbar", true);
            bundle.putSerializable("CATEGORY", new ClassicToolBar(getResources().getColor(R.color.header_brown),"Fusion",3));
            searchFragment.setArguments(bundle);
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment, "SearchFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void launchNotificationList() {
        // Two back-stack entries are popped before the notification list is added to the home
        // container. popBackStack only enqueues each pop, which runs when the fragment manager
        // executes its pending operations.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
        NotificationListFragment fragment = new NotificationListFragment();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, fragment, "NotificationListFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void setSongAdapter() {
        // The adapter starts from an empty list, and this fragment is passed for three of its
        // listener parameters.
        mRecommendationSongAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(), new ArrayList<>(), getActivity(), this, this, null, this, BaseFragment.FragmentType.GENERAL);
        mRecommendationRecyclerView.setAdapter(mRecommendationSongAdapter);
    }

    /**
     * The player, cast, notification, download and favorite callbacks from the base fragment have
     * empty bodies, so this screen reacts to none of them.
     */
    @Override
    protected void castIconVisibility(boolean connected) {

    }

    @Override
    protected void updateNotificationCount(int count) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoMetaChanged(Video mMedia) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int castState, int media_Position) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    /**
     * List-item, more, download, media-button and song-option clicks from the adapter are accepted
     * but do nothing here.
     */
    @Override
    public void onItemClick(String sourceScreen, ArrayList<MediaModel> listSong, MediaModel model, int playPosition) {

    }

    @Override
    public void onMoreButtonClicked(int position) {

    }

    @Override
    public void onDownloadButtonClicked(int position) {

    }

    @Override
    public void onSongDownloadClicked(MediaModel item) {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {

    }

    @Override
    protected void onFavoriteVideoStatusChanged() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {

    }

    @Override
    public void onMediaButtonClick() {

    }

    @Override
    public void SongOptionClicked(MediaModel item, SongOptions type) {

    }

    private void hideSongProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showSongProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    private void setPagination() {
        // Each page holds 15 items, so page 2 requests skip 30. The flag is set before the request
        // so that its response is appended.
        LoadMoreItemRecyclerViewScrollListener loadMoreItemRecyclerViewScrollListener = new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                mIsPagination=true;
                int skip = page * 15;
                getSpecialCategory(skip);

            }
        };
        mRecommendationRecyclerView.addOnScrollListener(loadMoreItemRecyclerViewScrollListener);
    }


    private void getSpecialCategory(int skip) {
        // Offline, no request is made and the no-network dialog is shown. Online, the progress
        // wheel appears before token validation and is hidden only by the success or error
        // handler.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showSongProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    getSpecialCategoryAudioList(skip);
                }

                // If the token cannot be renewed, the host activity signs the user out and no list
                // request is sent.
                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, SpecialCategoryNew.TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();

        }
    }

    private void getSpecialCategoryAudioList(int skip) {
        // The URL is built from the fragment type, the fixed media kind audio, the category id and
        // the skip offset. Gson parses the response body into SpecialCategory.
        String audioSpecialCategoryUrl = UrlConstants.getSpecialCategoryUrl(mFragmentType, "audio", mRecommendationId, skip);
        GsonRequest<SpecialCategory> gsonRequest = new GsonRequest<>(Request.Method.GET, audioSpecialCategoryUrl.toString(),
                SpecialCategory.class, null, handelRecommendationSuccess(), handelRecommendationError());
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gsonRequest); // Add the request to the queue
    }

    private Response.Listener<SpecialCategory> handelRecommendationSuccess() {
        return new Response.Listener<SpecialCategory>() {
            @Override
            public void onResponse(final SpecialCategory response) {
                // Responses that arrive after the fragment has left its activity are dropped,
                // because the handlers need the activity for strings, the download manager and
                // Glide.
                if (getActivity() == null)
                    return;

                handelRecommendationSuccess(response);
            }
        };
    }

    private Response.ErrorListener handelRecommendationError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The same detached-fragment guard applies to errors.
                if (getActivity() == null)
                    return;

                handelRecommendationError(error);
            }
        };
    }

    private void handelRecommendationError(VolleyError error) {
        hideSongProgressWheel();
        // A server error body with a parsed meta object supplies the message. Otherwise only
        // WHATS_NEW and MY_RECOMMENDATION get a fixed message, and any other type just hides the
        // wheel without showing an empty view.
        ErrorMessage errorMessages = getVolleyError(error);
        if (errorMessages != null)
            showEmptyView(errorMessages.getDebugMessage());
        else {
        if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW) {
            showEmptyView(getString(R.string.no_data_found));
        } else if (mFragmentType == BaseFragment.FragmentType.MY_RECOMMENDATION) {
            showEmptyView(getString(R.string.recommendation_error));
        }
        }
    }

    private void handelRecommendationSuccess(SpecialCategory response) {
        hideSongProgressWheel();
        // The song list passes through the download manager before it reaches the adapter.
        // Paginated loads append it, while the first load replaces the list and, except for
        // WHATS_NEW, takes the toolbar title from the response name.
        if (mIsPagination) {
            mRecommendationSongAdapter.addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),response.getData().getSongs()));
        } else {
            mRecommendationSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(),response.getData().getSongs()));
            if(mFragmentType!= BaseFragment.FragmentType.WHATS_NEW) {
                mToolbarTitle.setText(response.getData().getName());
            }

        }
        // The banner is reloaded with every response, including paginated ones.
        setAudioBannerImage(response.getData().getBannerUrl());
    }

    private void setAudioBannerImage(String bannerUrl) {
        // An empty or null banner URL skips loading and leaves the header image as it was.
        if (!TextUtils.isEmpty(bannerUrl)) {
            // Builds a density-specific image URL, with the default background shown as a
            // placeholder until it loads. The later transition call, a fade_in animation, replaces
            // the cross-fade set before it.
            final String imagePath = ClassicUtil.getImageDensityUrlCategory(getActivity(), bannerUrl);
            Glide.with(getActivity()).load(imagePath).apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .transition(new DrawableTransitionOptions().crossFade()).listener(new RequestListener<Drawable>() {
                // Both listener methods return false, so Glide applies its normal handling of the
                // failed or loaded image to the target view.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }

            }).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(mSpecialCategory);
        }

    }

    /**
     * Shows the empty-state text and image and hides the header. An empty message keeps the text
     * already in the layout.
     */
    private void showEmptyView(String message) {
        mTxtNoRecordMessage.setVisibility(View.VISIBLE);
        mNothingFoundImage.setVisibility(View.VISIBLE);
        mRecommendationHeaderContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message))
            mTxtNoRecordMessage.setText(message);
    }

    /**
     * Stores a Song or a Video under the same key, song; any other MediaModel leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel song, Bundle bundle) {
        if (song instanceof Song) {
            bundle.putParcelable("song", (Song) song);
        } else if (song instanceof Video) {
            bundle.putParcelable("song", (Video) song);
        }
        return bundle;
    }

    /**
     * Reads the error response body as JSON and maps its meta object to ErrorMessage with Gson.
     * Returns null when there is no network response or body. It also returns null when the body
     * is not JSON or has no meta object, because getJSONObject throws JSONException, which is
     * caught here.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        ErrorMessage errorObj = null;

        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                String data = new String(error.networkResponse.data);
                JSONObject responsJsonObj;

                try {
                    responsJsonObj = new JSONObject(data);
                    final JSONObject metaJsonObj = responsJsonObj.getJSONObject("meta");
                    if (TextUtils.isEmpty(metaJsonObj.toString())) {
                        return null;
                    }

                    Type type = new TypeToken<ErrorMessage>() {
                    }.getType();
                    errorObj = new Gson().fromJson(metaJsonObj.toString(), type);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return errorObj;
    }

}

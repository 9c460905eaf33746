/*
 * Shows one artist's or instrument's detail screen: a header with the name, a circular photo, a
 * blurred backdrop and a play-radio button, above a paged list of songs that can be narrowed by
 * raagas. newInstance fills the arguments, onCreate reads them, and onCreateView builds the views,
 * the adapter and the scroll pager. onActivityCreated then checks the token and calls
 * getArtistDetails, which queues the details request and starts the first songs page through
 * getArtistSongs. The details response fills the header, picks a radio through setRadioData,
 * fetches that radio's metadata and builds the raaga dialog, whose answer re-enters through
 * onSelectedRagas. The mIsPagination flag and the static mArtistSongs list are shared by every
 * songs callback and decide whether a page replaces or extends the rows.
 */
package com.quavidor.classic.ui.arstist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.dialogfragments.DialogRagaFilter;
import com.quavidor.classic.interfaces.IDialogData;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ArtistDetails;
import com.quavidor.classic.model.ArtistResponse;
import com.quavidor.classic.model.ArtistSongs;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RadioMetaData;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.BlurTransformation;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.myplaylist.ClassicPlaylistAdapter;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;
import com.quavidor.classic.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter, the raaga dialog and the playlist dialog all call back into this one instance
 * through these interfaces, so they share its state, such as the selected ragas and the position
 * of the open menu.
 */
public class ArtistFragment extends BasePlayerFragment implements IDialogData, View.OnClickListener,
        ISongOptionsClick, ClassicPlaylistAdapter.OnListItemsClicked, IOnSongsListItemClickListener {

    private static final String TAG = "ArtistFragment";
    private static final String DIALOG_FRAG_TAG = "raga_filter";
    /**
     * Appended to every songs query built in getSongs, always after the ?artist= or ?instrument=
     * part, which is why it begins with an ampersand.
     */
    private static final String SONG_FIELDS = "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary";

    /**
     * Set to true by each load-more and set back to false only in onSelectedRagas when the
     * selection is non-empty. handelGetSongSuccess and handelGetSongError read it to choose
     * between replacing rows and appending them, and to decide whether an empty result or an error
     * may show the empty-list text.
     */
    private boolean mIsPagination = false;
    /**
     * True while the radio header is expanded. The slide-up button reads it to choose between
     * collapsing and expanding, and each animation method flips it as soon as it starts.
     */
    private boolean mIsVisible = true;
    /**
     * The slide distance for the header animations, measured once on the first global layout as
     * the radio layout height minus the floatable header height.
     */
    private int mRadioLayoutHeight = 0;
    /**
     * Adapter position of the row whose more menu was opened last. -1 means no menu has been
     * opened, and updateDownloadInfo does nothing while the value is negative.
     */
    private int mOpenedMenuPosition = -1;
    private FragmentManager fragmentManager;
    private String mArtistId;
    private String mSelectedCategory;
    /**
     * Null until the raaga dialog answers. Load-more passes it to getSongs so later pages keep the
     * same filter.
     */
    private ArrayList<String> mSelectedRagas;
    private VolleyWrapper mvolley;

    private RelativeLayout mArtistContainer;
    private RecyclerView mPlaylistRecyclerView;
    private ImageView mArtistImage, mBackgroundImage, mCollapseButton, mArtistSelectedCircle;
    private TextView mArtistName, mArtistNameFull, mArtistType;
    private ClassicTextView mDropdownText, mToolbarTitle, mNoRecordsText;
    private FrameLayout mRadioLayout;
    private ClassicPlaylistAdapter mSongAdapter;
    private ProgressWheel mSongLoadingProgress;
    private ISongOptionsClick mSongOptionsClickListener;
    private LinearLayout mTxtFilterLayout;
    private LinearLayout mPlayRadioButton;
    private RelativeLayout mFloatableHeader;
    /**
     * Starts as the globally selected category index. setRadioColor overwrites it with 0, 1 or 2
     * when the details decide the category, and getCategory exposes it.
     */
    private int mCatagoryId;

    /**
     * Built only when the details response lists raagas. It stays null otherwise, and the filter
     * tap then does nothing.
     */
    private DialogFragment mDialogFragment;
    private String mSelectedVocalType;

    private GridLayoutManager mLayoutManager;
    private MediaRouteButton mMediaRouteButton;
    private Toolbar mToolbar;
    /**
     * Static and public, so every instance shares it. It holds only the list from the latest
     * successful songs response, not the rows gathered across pages. A raaga change clears it, and
     * so does a first-page error.
     */
    public static ArrayList<? extends MediaModel> mArtistSongs;
    /**
     * Null until the details response arrives. A radio tap before then shows the
     * radio-not-available toast.
     */
    private ArtistDetails mArtistDetails;
    private BitmapPool mPool;
    private SlidingPanelController mSlidingPanelController;
    private VocalData mArtistInstrumentDetail;
    private String mItemType;
    /**
     * When present in a general search, setRadioData only recolours the screen from this value and
     * never picks a radio, so the play button stays hidden.
     */
    private String mDropDownItem;
    private boolean mIsFromSearch;

    /**
     * Stores only the id, the category label and the fixed type "artist". The other keys that
     * onCreate reads (vocal_type, DROPDOWN_SELECTED, radio_from_search, artist_details) are absent
     * from this bundle, so they read as null or false.
     */
    public static ArtistFragment newInstance(String id, String category) {
        ArtistFragment artistFragment = new ArtistFragment();
        Bundle args = new Bundle();
        args.putString("selected_item_id", id);
        args.putString("selected_category", category);
        args.putString("selected_item_type", "artist");
        artistFragment.setArguments(args);
        return artistFragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so it only gathers shared helpers and the arguments. The
        // screen-visit event is logged only when arguments are present.
        mvolley = VolleyWrapper.getInstance(getActivity());
        fragmentManager = getFragmentManager();
        mCatagoryId = CategoryUtil.getCategorySelectedIndex();
        mPool = Glide.get(requireActivity()).getBitmapPool();
        if (getArguments() != null) {
            mArtistId = getArguments().getString("selected_item_id");
            mSelectedCategory = getArguments().getString("selected_category");
            mSelectedVocalType = getArguments().getString("vocal_type");
            mDropDownItem = getArguments().getString("DROPDOWN_SELECTED");
            mItemType = getArguments().getString("selected_item_type");
            mIsFromSearch = getArguments().getBoolean("radio_from_search", false);
            mArtistInstrumentDetail = getArguments().getParcelable("artist_details");
            logScreenVisitEvent();
        }
    }

    /**
     * screen_type is filled only for the "artist" and "instrument" types. screen_name is filled
     * only when the parcelable details were passed, so other cases send just ref_id.
     */
    private void logScreenVisitEvent() {
        Bundle params = new Bundle();
        if (mArtistInstrumentDetail != null) {
            params.putString("screen_name", mArtistInstrumentDetail.getName());
        }
        params.putString("ref_id", mArtistId);
        if ("artist".equals(mItemType)) {
            params.putString("screen_type", "artistDetail");
        } else if ("instrument".equals(mItemType)) {
            params.putString("screen_type", "instrumentDetail");
        }
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so mToolbarTitle already exists here. fetchArtistDetail starts
        // the whole network chain: token check, then details, then songs.
        super.onActivityCreated(savedInstanceState);
        mToolbarTitle.setText(mSelectedCategory);
        fetchArtistDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist, container,
                false);
        // The order matters: initToolbar assigns mMediaRouteButton and mToolbar, which
        // setMediaRouteButton and initUi use next. initUi creates mLayoutManager, which
        // setPagination needs.
        initToolbar(rootView);
        setMediaRouteButton(mMediaRouteButton);
        initUi(rootView);
        setSongAdapter();
        setPagination();
        // Fills the header from the parcelable details passed in the arguments, so it shows
        // something before the details request returns. handelArtistDetailSuccess overwrites these
        // values later.
        initArtistDetail();
        return rootView;
    }

    private void initToolbar(View rootView) {
        mToolbar = rootView.findViewById(R.id.toolbar);
        ImageView backButton = mToolbar.findViewById(R.id.back_btn);
        // Any exception thrown while going back, such as a null activity after detach, is caught
        // and logged to Crashlytics instead of crashing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }
        });
        mMediaRouteButton = mToolbar.findViewById(R.id.media_route_button);
        // castIconVisibility sets this button to GONE in both of its branches, so it stays hidden
        // on this screen.
        mMediaRouteButton.setVisibility(View.GONE);
    }

    private void initArtistDetail() {
        if (mArtistInstrumentDetail != null) {
            setArtistName(mArtistInstrumentDetail.getName());
            setArtistImage(mArtistInstrumentDetail.getThumbnail());
            setArtistBlurImage(mArtistInstrumentDetail.getThumbnail());
        }
    }

    private void initUi(View rootView) {
        mToolbarTitle = mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(mSelectedCategory);
        mRadioLayout = rootView.findViewById(R.id.radio_layout);
        mArtistContainer = rootView.findViewById(R.id.radio_detail_layout);
        mNoRecordsText = rootView.findViewById(R.id.txt_empty_list);
        mPlaylistRecyclerView = rootView.findViewById(R.id.recyclerview_artisttracks);
        // With change animations off, the notifyItemChanged calls made during download progress
        // redraw a row in place instead of cross-fading it.
        RecyclerView.ItemAnimator animator = mPlaylistRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mSongLoadingProgress = rootView.findViewById(R.id.songs_loading);
        mSongOptionsClickListener = this;
        mBackgroundImage = rootView.findViewById(R.id.img_artist_bg);
        mArtistImage = rootView.findViewById(R.id.img_artist_profile_pic);
        mCollapseButton = rootView.findViewById(R.id.slideup_button);
        mArtistSelectedCircle = rootView.findViewById(R.id.image_selected_circle);
        mCollapseButton.setOnClickListener(this);
        mArtistName = rootView.findViewById(R.id.txt_artist_name);
        mTxtFilterLayout = rootView.findViewById(R.id.txtfilter);
        mArtistNameFull = rootView.findViewById(R.id.txt_artistName);
        mFloatableHeader = rootView.findViewById(R.id.layout_filterby);
        mArtistType = rootView.findViewById(R.id.txt_artist_type);
        mDropdownText = rootView.findViewById(R.id.txt_filter_by);
        mDropdownText.setOnClickListener(this);
        mPlayRadioButton = rootView.findViewById(R.id.btn_play_radio);
        // Outside a general search the colours come from the category label passed in. In a
        // general search setRadioColor applies them later, once the details response is known.
        if (!ClassicUtil.isGeneralSearch()) {
            setPlayRadioButtonBackground(mPlayRadioButton, mSelectedCategory);
        }
        mPlayRadioButton.setOnClickListener(this);
        // A grid with a span of 1 behaves as a vertical list. Both the pager and
        // onMoreButtonClicked rely on this manager to find positions.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mPlaylistRecyclerView.setLayoutManager(mLayoutManager);
        // Registers a one-time layout listener. Besides measuring the slide distance, it starts
        // the reveal animation.
        calculateRadioLayoutHeight(rootView);
        setNotificationCount(rootView, ClassicUtil.getNotificationCount(getActivity()));
    }

    /**
     * From Lollipop on, the reveal waits for the root view's next layout change, because the
     * container has no size before layout. The listener removes itself first so the reveal runs
     * once per registration. Older devices just make the container visible.
     */
    private void performAnimation(View rootView) {
        if (ClassicUtil.getAPILevel() >= Build.VERSION_CODES.LOLLIPOP) {
            final View myView = rootView;
            // Check if the runtime version is at least Lollipop
            myView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // Remove the listener before proceeding
                    myView.removeOnLayoutChangeListener(this);
                    performRevelAnimation();
                }
            });
        } else {
            // Set the view to visible without a circular reveal animation below Lollipop
            mArtistContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centres the reveal on the container and grows it to the container's diagonal. For example,
     * with left 0, top 100, width 1080 and height 600: cx = 540, cy = 400, and finalRadius = (int)
     * hypot(1080, 600) = (int) 1235.46 = 1235.
     */
    private void performRevelAnimation() {
        // get the center for the clipping circle
        int halfArtistContainerWidth = mArtistContainer.getWidth()/2;
        int halfArtistContainerHeight = mArtistContainer.getHeight()/2;
        int cx = mArtistContainer.getLeft() + halfArtistContainerWidth;
        int cy = mArtistContainer.getTop() + halfArtistContainerHeight;
        // get the final radius for the clipping circle
        int finalRadius = (int) Math.hypot(mArtistContainer.getWidth(), mArtistContainer.getHeight());

        // create the animator for this view (the start radius is zero)
        Animator anim =
                ViewAnimationUtils.createCircularReveal(mArtistContainer, cx, cy, 0, finalRadius);
        anim.setDuration(700);

        // make the view visible and start the animation
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // The container is made visible just before start, so the clip grows from radius 0 rather
        // than the view appearing whole first.
        mArtistContainer.setVisibility(View.VISIBLE);
        anim.start();
    }

    /**
     * The adapter starts empty. Rows arrive later through setDataToList and addDataToList in
     * handelGetSongSuccess.
     */
    private void setSongAdapter() {
        mSongAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(),
                new ArrayList<MediaModel>(), getActivity(), this, mSongOptionsClickListener, null, this, BaseFragment.FragmentType.GENERAL);
        mPlaylistRecyclerView.setAdapter(mSongAdapter);
    }

    /**
     * Checks the network, then the token, then loads the details. isAdded guards each callback
     * because it can arrive after the fragment has left its activity. A failed token check signs
     * the user out through the host activity, which must be a BaseMiniPlayerActivity.
     */
    private void fetchArtistDetail() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    getArtistDetails();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    ((BaseMiniPlayerActivity) requireActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * setOnScrollListener keeps a single listener, so each call swaps in a new
     * LoadMoreItemRecyclerViewScrollListener instance. getArtistSongs and onSelectedRagas call it
     * again after requesting a first page.
     */
    private void setPagination() {
        mPlaylistRecyclerView.setOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                mIsPagination = true;
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) return;
                            // The offset is the page number times 100, which matches the limit=100
                            // in getSongs. Page 1 asks for skip=100 and page 2 for skip=200. The
                            // current mSelectedRagas is passed so the filter carries over.
                            getSongs(mSelectedRagas, current_page * 100);
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) return;
                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            }
        });
    }

    /**
     * A switch on a String throws NullPointerException when selectedCategory is null. Labels other
     * than the four cases change nothing. Fusion makes the filter row INVISIBLE, which keeps its
     * space, and Film only shows the filter row without changing colours.
     */
    private void setPlayRadioButtonBackground(LinearLayout mPlayradio, String selectedCategory) {
        switch (selectedCategory){
            case "Carnatic":
                mPlayradio.setBackgroundColor(getResources().getColor(R.color.green));
                mToolbarTitle.setText(selectedCategory);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.tab_carnatic_green));
                mTxtFilterLayout.setVisibility(View.VISIBLE);
                break;

            case "Hindustani":
                mPlayradio.setBackgroundColor(getResources().getColor(R.color.red));
                mToolbarTitle.setText(selectedCategory);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.tab_hindustani_red));
                mTxtFilterLayout.setVisibility(View.VISIBLE);
                break;

            case "Fusion":
                mPlayradio.setBackgroundColor(getResources().getColor(R.color.purple));
                mToolbarTitle.setText(selectedCategory);
                mToolbar.setBackgroundColor(getResources().getColor(R.color.tab_fusion_purple));
                mTxtFilterLayout.setVisibility(View.INVISIBLE);
                break;

            case "Film":
                mTxtFilterLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The URL is built only when mItemType is "artist" or "instrument". In any other case query
     * stays null when it reaches Uri.parse. The category parameter is left off for the "Artiste"
     * label.
     */
    private void getArtistDetails() {
        String query = null;
        if (mItemType != null) {
            if ("artist".equals(mItemType)) {
                query = Constants.BASE_URL + "artists/" + mArtistId;
                logArtistDetailScreenVisitEvent("Artist_Details", "Artist");
                Log.d(TAG, query);
            } else if ("instrument".equals(mItemType)) {
                query = Constants.BASE_URL + "instruments/" + mArtistId;
                logArtistDetailScreenVisitEvent("Instrument_Details", "Instrument");
                Log.d(TAG, query);
            }
        }
        Uri.Builder uri = Uri.parse(query).buildUpon();
        if (!"Artiste".equals(mSelectedCategory)) {
            uri.appendQueryParameter("category", mSelectedCategory);
        }
        Log.d(TAG, uri.toString());
        GsonRequest<ArtistResponse> GsonObjRequest = new GsonRequest<ArtistResponse>(
                Request.Method.GET, uri.toString(), ArtistResponse.class, null,
                new Response.Listener<ArtistResponse>() {
                    @Override
                    public void onResponse(ArtistResponse response) {
                        if (!isAdded()) return;
                        handelArtistDetailSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                handelArtistDetailError(error);
            }
        });

        // The details request and the songs fetch run independently. getArtistSongs starts right
        // away with its own token check and does not wait for this response.
        mvolley.addToRequestQueue(GsonObjRequest);
        getArtistSongs();
    }

    /**
     * Logs only when parcelable details were passed in, because the ID and Name come from them and
     * not from the server response.
     */
    private void logArtistDetailScreenVisitEvent(String eventName, String type) {
        if (mArtistInstrumentDetail != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ID", mArtistInstrumentDetail.get_id());
            params.put("Name", mArtistInstrumentDetail.getName());
            params.put("Type", type);
            ClassicTracker.get().logScreenVisits(eventName, params, true);
        }
    }

    /**
     * Requests the first page (offset 0) with no raaga filter, then installs a fresh pager
     * listener.
     */
    private void getArtistSongs() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    getSongs(null, 0);
                    setPagination();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    ((BaseMiniPlayerActivity) requireActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * A popup appears only when the error body is JSON with a "meta" object. Errors with no
     * response body, or with a body that is not JSON, show nothing.
     */
    private void handelArtistDetailError(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String jsonError = new String(error.networkResponse.data);
            JSONObject jObj;
            try {
                jObj = new JSONObject(jsonError);
                JSONObject errorObj = jObj.getJSONObject("meta");
                ClassicUtil.showPopupMessage(getActivity(), getResources().getString(R.string.error),
                        ClassicUtil.getErrorMessage(errorObj).getDebugMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The getActivity check comes first because the Glide calls and setRadioData need a context.
     * When there is no thumbnail, an empty model is loaded with default_bg as the placeholder,
     * still circle-cropped.
     */
    private void handelArtistDetailSuccess(ArtistResponse response) {
        if (getActivity() == null) return;
        if (response != null) {
            mArtistDetails = response.getData();
            mArtistSelectedCircle.setVisibility(View.VISIBLE);
            if (mArtistDetails != null) {
                if (mArtistDetails.getThumbnail() != null) {
                    String image = mArtistDetails.getThumbnail();
                    setArtistImage(image);
                    setArtistBlurImage(image);
                } else {
                    CropCircleTransformation circleTransformation = new CropCircleTransformation(mPool);
                    Glide.with(getActivity()).load("").apply(new RequestOptions().centerCrop())
                            .apply(new RequestOptions().transform(circleTransformation))
                            .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(mArtistImage);
                }
                // setRadioData runs before the name and role are filled. It may also recolour the
                // play button and toolbar and start the radio-metadata request.
                setRadioData(mArtistDetails);
                setArtistName(mArtistDetails.getName());
                if ("artist".equals(mItemType)) {
                    if (mArtistDetails.getRoles() != null && mArtistDetails.getRoles().length > 0) {
                        // The first role, if any, is shown as the subtitle.
                        mArtistType.setText(mArtistDetails.getRoles()[0]);
                    }
                } else {
                    if (mArtistDetails.getRoles() != null && mArtistDetails.getRoles() != null &&
                            mArtistDetails.getRoles().length > 0) {
                        mArtistType.setText(mArtistDetails.getRoles()[0]);
                    }
                }
                // The raaga dialog exists only when the artist has raagas. Setting this fragment
                // as its target lets the dialog reach this fragment when a selection is made.
                if (mArtistDetails.getRaagas() != null && mArtistDetails.getRaagas().size() > 0) {
                    mDialogFragment = new DialogRagaFilter();
                    Bundle args = new Bundle();
                    args.putStringArrayList("ragafilter_list", mArtistDetails.getRaagas());
                    mDialogFragment.setArguments(args);
                    mDialogFragment.setTargetFragment(ArtistFragment.this, 0);
                }
            }
        }
    }

    private void setArtistName(String name) {
        mArtistName.setText(name);
        mArtistNameFull.setText(name);
    }

    /**
     * Tablets of 10 inches get the higher-density image URL. The method returns early once the
     * view is gone, so no load is started into a detached backdrop.
     */
    private void setArtistBlurImage(String image) {
        BlurTransformation blurTransformation = new BlurTransformation(getActivity(), mPool, 10, 1);
        if (image != null) {
            final String url = ClassicUtil.getIs10InchTablet() ?
                    ClassicUtil.getImageOfHigherDensityUrl(image) :
                    ClassicUtil.getImageDensityUrl(image);
            if(getView() == null) return;
            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .apply(new RequestOptions().transform(blurTransformation))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(mBackgroundImage);
        }
    }

    /**
     * A null image loads the default_bg drawable with the same circle crop. Any exception from
     * Glide.with or from starting the load is caught and printed, so a late call cannot crash the
     * screen.
     */
    private void setArtistImage(String image) {
        CropCircleTransformation circleTransformation = new CropCircleTransformation(mPool);
        if (image != null) {
            final String url = ClassicUtil.getImageDensityUrl(image);
            try {
                Glide.with(this)
                        .load(url)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                        .apply(new RequestOptions().transform(circleTransformation))
                        .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mArtistImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Glide.with(this)
                        .load(R.drawable.default_bg)
                        .apply(new RequestOptions().centerCrop())
                        .apply(new RequestOptions().transform(circleTransformation))
                        .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(mArtistImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string until the details response has given a name.
     */
    public String getArtistInstrumentName() {
        String nameString = "";
        if (mArtistDetails != null && mArtistDetails.getName() != null) {
            nameString = mArtistDetails.getName();
        }
        return nameString;
    }

    /**
     * Picks the radio to offer. In a general search a dropdown item only recolours the screen,
     * while the "Artiste" and "Instrument" labels take the first active radio through changeUi.
     * Otherwise the global category index 0, 1 or 2 selects the active radio of the Carnatic,
     * Hindustani or Fusion category and tags it with that index. No radio, or an inactive one,
     * hides the button.
     */
    private void setRadioData(ArtistDetails artistDetails) {
        RadioModel radio = null;
        if (artistDetails.getRadios() != null) {
            if (ClassicUtil.isGeneralSearch()) {
                if (mDropDownItem != null) {
                    setRadioColor(null, mDropDownItem);
                } else if ("Artiste".equals(mSelectedCategory)) {
                    radio = changeUi(artistDetails);
                } else if ("Instrument".equals(mSelectedCategory)) {
                    radio = changeUi(artistDetails);
                }
            } else {
                switch (CategoryUtil.getCategorySelectedIndex()) {
                    case 0:
                        radio = checkForCategory(artistDetails.getRadios(), getResources().getString(R.string.carnatic));
                        if (radio != null) {
                            radio.setRadioCategory(0);
                        }
                        break;
                    case 1:
                        radio = checkForCategory(artistDetails.getRadios(), getResources().getString(R.string.hindustani));
                        if (radio != null) {
                            radio.setRadioCategory(1);
                        }
                        break;
                    case 2:
                        radio = checkForCategory(artistDetails.getRadios(), getResources().getString(R.string.fusion));
                        if (radio != null) {
                            radio.setRadioCategory(2);
                        }
                        break;
                }
            }
        }

        if (radio != null) {
            if (radio.getIsActive()) {
                setRadioButtonVisibility(true);
                // Only an active radio makes the button visible and has its feed URL fetched for
                // metadata.
                getRadioMetaData(radio, radio.getFeedURL());
            } else {
                setRadioButtonVisibility(false);
            }
        } else {
            setRadioButtonVisibility(false);
        }
    }
    /**
     * GETs the radio's feed URL. An error is only logged. The radio is attached to mArtistDetails
     * only in the success path.
     */
    private void getRadioMetaData(final RadioModel radio, final String urlStream) {
        GsonRequest<RadioMetaData> GsonObjectRequest = new GsonRequest<RadioMetaData>(
                Request.Method.GET, urlStream, RadioMetaData.class, null,
                new Response.Listener<RadioMetaData>() {
                    @Override
                    public void onResponse(RadioMetaData radioResponse) {
                        if (getActivity() == null) return;
                        if (radioResponse != null) {
                            handleRadioMetaSuccessResponse(radio, radioResponse);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Radio Stream Success" + error);
            }
        });
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(GsonObjectRequest);
    }

    /**
     * The guards stop the update when the response, the details or the radio id is missing.
     * Otherwise the radio takes the artist's id, name and thumbnail, is typed "radio", is stored
     * on mArtistDetails for the play button and is pushed into MusicProvider.
     */
    private void handleRadioMetaSuccessResponse(final RadioModel radio, final RadioMetaData radioResponse) {
        if (radioResponse == null) {
            return;
        }
        if (mArtistDetails == null) {
            return;
        }
        if (radio.get_id() == null) {
            return;
        }
        radio.setRadioMetaData(radioResponse);
        radio.setArtistId(mArtistDetails.get_id());
        radio.setArtistName(mArtistDetails.getName());
        radio.setArtistThumbnail(mArtistDetails.getThumbnail());

        radio.setType("radio");
        mArtistDetails.setRadio(radio);

        MusicProvider.getInstance(getActivity()).updateMusic(radio);

        // Update current only if new id is same as current
        MediaControllerCompat controller = getMediaController();
        if (controller != null) {
            MediaMetadataCompat metadata = controller.getMetadata();
            if (metadata != null) {
                String mediaId = metadata.getDescription().getMediaId();
                if (!TextUtils.isEmpty(mediaId)) {
                    if (mediaId.equals(radio.get_id())) {
                        controller.sendCommand("cmd_radio_meta_update", null, null);
                    }
                }
            }
        }
    }
    /**
     * Uses the first active radio's category when it has one. Otherwise it falls back to the first
     * vocal category, then the first instrumental one. For example, with no active radio and vocal
     * categories ["Hindustani"], it calls setRadioColor(null, "Hindustani"), which sets
     * mCatagoryId to 1. The radio is returned even when it is null or has no category.
     */
    private RadioModel changeUi(ArtistDetails artistDetails) {
        RadioModel radioModel = getLiveRadio(artistDetails.getRadios());
        String category = null;
        if (radioModel == null || radioModel.getCategory() == null) {
            if (artistDetails.getVocalCategory() != null &&
                    artistDetails.getVocalCategory().length != 0) {
                category = getCategoryFormVocalCategory(artistDetails.getVocalCategory());
            } else if (artistDetails.getInstrumentalCategory() != null
                    && artistDetails.getInstrumentalCategory().length != 0) {
                category = getCategoryFormInstrumentalCategory(artistDetails.getInstrumentalCategory());
            }
            if (!TextUtils.isEmpty(category)) {
                setRadioColor(radioModel, category);
            }
        } else {
            setRadioColor(radioModel, radioModel.getCategory());
        }
        return radioModel;
    }

    public int getCategory() {
        return mCatagoryId;
    }

    /**
     * Compares the label case-insensitively with the string resources. Every caller passes a
     * non-null category. Film only changes the filter row, and unknown labels change nothing,
     * mCatagoryId included.
     */
    private void setRadioColor(RadioModel radioModel, String category) {
        if (category.equalsIgnoreCase(getResources().getString(R.string.carnatic))) {
            mCatagoryId = 0;
            setPlayRadioButtonBackground(mPlayRadioButton, getResources().getString(R.string.carnatic));
            if (radioModel != null) {
                radioModel.setRadioCategory(0);
            }
        } else if (category.equalsIgnoreCase(getResources().getString(R.string.hindustani))) {
            mCatagoryId = 1;
            setPlayRadioButtonBackground(mPlayRadioButton, getResources().getString(R.string.hindustani));
            if (radioModel != null) {
                radioModel.setRadioCategory(1);
            }
        } else if (category.equalsIgnoreCase(getResources().getString(R.string.fusion))) {
            mCatagoryId = 2;
            setPlayRadioButtonBackground(mPlayRadioButton, getResources().getString(R.string.fusion));
            if (radioModel != null) {
                radioModel.setRadioCategory(2);
            }
        } else if ("Film".equalsIgnoreCase(category)) {
            setPlayRadioButtonBackground(mPlayRadioButton, "Film");
        }
    }

    /**
     * Takes the first entry. The only caller checks first that the array is non-null and
     * non-empty.
     */
    private String getCategoryFormInstrumentalCategory(String[] instrumentalCategory) {
        return instrumentalCategory[0];
    }

    private String getCategoryFormVocalCategory(String[] vocalCategory) {
        return vocalCategory[0];
    }

    /**
     * Returns the first active radio in list order. It returns null when mArtistDetails is unset,
     * even if radios were given, and relies on setRadioData having checked that the list is
     * non-null.
     */
    private RadioModel getLiveRadio(ArrayList<RadioModel> radios) {
        if (mArtistDetails != null) {
            for (RadioModel object : radios) {
                if (object.getIsActive()) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Looks the container up in the activity's view tree, not the fragment's. Hiding uses
     * INVISIBLE, so the button keeps its space in the layout.
     */
    private void setRadioButtonVisibility(boolean isActive) {
        if (getActivity() != null) {
            if (isActive) {
                getActivity().findViewById(R.id.radio_button_container).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(R.id.radio_button_container).setVisibility(View.INVISIBLE);
            }
        }
    }

    /*check for Category*/

    private RadioModel checkForCategory(ArrayList<RadioModel> radios, String category) {
        if (radios != null) {
            for (RadioModel object : radios) {
                if (object.getCategory() != null &&
                        object.getCategory().equalsIgnoreCase(category)) {
                    if (object.getIsActive()) {
                        return object;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins the ragas into one comma-separated parameter, so ["A", "B"] gives "&raagas=A,B", and
     * an empty or null list adds nothing. The branches then differ only in which type, category
     * and search parameters they add. Every branch ends with limit=100, the given skip, and spaces
     * replaced by %20; no other character is encoded.
     */
    private void getSongs(final ArrayList<String> mSongsObject, int offset) {

        showSongProgressWheel();
        StringBuilder builder = new StringBuilder();
        if (mSongsObject != null && mSongsObject.size() > 0) {
            builder.append("&raagas=");
            for (int i = 0; i < mSongsObject.size(); i++) {
                if (i == mSongsObject.size() - 1) {
                    builder.append(mSongsObject.get(i));
                } else {
                    builder.append(mSongsObject.get(i));
                    builder.append(",");
                }
            }
            Log.d(TAG, "Raga Params "+builder);
        }
        StringBuilder songUri = new StringBuilder(Constants.BASE_URL);
        String path;
        // For an artist: Fusion and the default branch add the category, the default branch also
        // adds the vocal type, and the "Artiste" label and search results add neither.
        if ("artist".equals(mItemType)) {
            if ("Fusion".equals(mSelectedCategory)) {
                path = songUri
                        .append("songs")
                        .append("?artist=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&&category=").append(mSelectedCategory)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            } else  if ("Artiste".equals(mSelectedCategory)) {
                path = songUri
                        .append("songs")
                        .append("?artist=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            } else  if (mIsFromSearch) {
                path = songUri
                        .append("songs")
                        .append("?artist=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            } else {
                path = songUri
                        .append("songs")
                        .append("?artist=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&type=").append(mSelectedVocalType)
                        .append("&category=").append(mSelectedCategory)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            }
        } else {
            if ("Instrument".equals(mSelectedCategory)) {
                path = songUri
                        .append("songs")
                        .append("?instrument=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            } else  if ("Artiste".equals(mSelectedCategory)) {
                path = songUri
                        .append("songs")
                        .append("?instrument=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            } else  if (mIsFromSearch) {
                path = songUri
                        .append("songs")
                        .append("?instrument=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&&category=").append(mSelectedCategory)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            } else {
                path = songUri
                        .append("songs")
                        .append("?instrument=").append(mArtistId)
                        .append(builder.toString())
                        .append(SONG_FIELDS)
                        .append("&type=").append(mSelectedVocalType)
                        .append("&category=").append(mSelectedCategory)
                        .append("&limit=").append(100)
                        .append("&skip=").append(offset)
                        .toString()
                        .replaceAll(" ", "%20");
            }
        }

        // Hides any earlier empty-list message before the new request, so stale text does not stay
        // up while it loads.
        mNoRecordsText.setVisibility(View.GONE);
        Uri.Builder uri = Uri.parse(path).buildUpon();

        Log.d(TAG, path);

        GsonRequest<ArtistSongs> GsonObjRequest = new GsonRequest<ArtistSongs>(
                Request.Method.GET, uri.toString(), ArtistSongs.class,
                null, new Response.Listener<ArtistSongs>() {
            @Override
            public void onResponse(ArtistSongs response) {
                if (!isAdded()) return;
                // Passes the raaga list captured when this request was made, not the field, which
                // may have changed by the time the response arrives.
                handelGetSongSuccess(response, mSongsObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                handelGetSongError(error);
            }
        });

        mvolley.addToRequestQueue(GsonObjRequest);
    }

    /**
     * Only a JSON error body with "meta" changes the screen. On a first page it empties the static
     * list and the adapter rows (only when mArtistSongs is non-null) and shows the server's debug
     * message. A failed later page leaves the loaded rows in place. The progress wheel is hidden
     * in every case.
     */
    private void handelGetSongError(VolleyError error) {
        Log.d(TAG, "SONGS FAILED TO LOAD" + error.toString());

        if (error.networkResponse != null && error.networkResponse.data != null) {
            Log.d(TAG, "SONGS FAILED TO LOAD");
            String jsonError = new String(error.networkResponse.data);
            JSONObject jObj;
            try {
                jObj = new JSONObject(jsonError);
                Log.d(TAG, "FILTERS FAILED" + jObj);
                JSONObject errorObj = jObj.getJSONObject("meta");
                ClassicUtil.getErrorMessage(errorObj);
                if (!mIsPagination) {
                    if (mArtistSongs != null) {
                        mArtistSongs.clear();
                        if (mSongAdapter != null) {
                            mSongAdapter.mPlaylist.clear();
                            mSongAdapter.notifyDataSetChanged();
                        }
                    }
                }
                if (!mIsPagination) {
                    mNoRecordsText.setText(ClassicUtil.getErrorMessage(errorObj).getDebugMessage());
                    mNoRecordsText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        hideSongProgressWheel();
    }

    /**
     * The outcome follows the result and the flag: a non-empty result on a first page replaces the
     * rows, with or without a filter, and a non-empty later page appends. An empty first page
     * shows "No Songs Found", while an empty later page changes nothing. Rows pass through
     * addDownloadIdSong first, so their download ids are attached.
     */
    private void handelGetSongSuccess(ArtistSongs response, ArrayList<String> mSongsObject) {
        if (getActivity() == null) return;
        if (response != null) {
            ArrayList songArtist = response.getData();
            if (songArtist != null) {
                // Replaced by this page alone, so after several pages it no longer matches the
                // adapter's full row list.
                mArtistSongs = songArtist;

                if (songArtist != null && songArtist.size() > 0) {
                    if (mSongsObject != null && mSongsObject.size() > 0 && !mIsPagination) {
                        // With a raaga filter active, the first page replaces the adapter rows
                        // instead of appending.
                        mSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songArtist));
                    } else {
                        if (mIsPagination) {
                            mSongAdapter.addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songArtist));
                        } else {
                            mSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songArtist));
                        }
                    }
                } else {
                    if (!mIsPagination) {
                        mNoRecordsText.setText("No Songs Found");
                        mNoRecordsText.setVisibility(View.VISIBLE);
                    }
                }
                Log.d(TAG, "SONGS: " + String.valueOf(songArtist.size()));
            }
        }
        hideSongProgressWheel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The host activity must implement SlidingPanelController, or attaching fails with a
     * ClassCastException that names it. showPlayer uses this reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSlidingPanelController = (SlidingPanelController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SlidingPanelController");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the raaga selection that onSelectedRagas stored under "selected_ragas".
        ClassicUtil.clearRagasList(getActivity(), "selected_ragas");
    }

    /**
     * Each player callback redraws every row so they all reflect the new playback or favourite
     * state. Null metadata is ignored.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mSongAdapter.notifyDataSetChanged();
    }

    /**
     * Re-reads each row's download status for the current user from the database, but only after a
     * more menu has been opened. For example, with mOpenedMenuPosition = 4 and row 4 in progress,
     * row 4 gets its new progress and is redrawn. Other rows are updated in memory but not
     * redrawn.
     */
    @Override
    protected void updateDownloadInfo() {
        if (mOpenedMenuPosition >= 0) {
            if (getActivity() == null) return;
            if (mSongAdapter == null) {
                return;
            }
            ArrayList<MediaModel> songIds = mSongAdapter.getAdapterData();
            if (!songIds.isEmpty()) {
                int position = 0;
                for (MediaModel song: songIds) {
                    DatabaseHelper dbHelper = DatabaseHelper.getHelperInstance(getActivity());
                    int downloadStatus = dbHelper.getDownloadStatus(song.get_id(), ClassicUtil.getUserId(getActivity()));
                    song.setDownloadStatus(downloadStatus);
                    // 3: download in progress
                    if (downloadStatus == 3) {
                        song.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(
                                getActivity(), song.get_id(), song.getDownloadId()));
                        if (mOpenedMenuPosition == position) {
                            mSongAdapter.notifyItemChanged(position);
                        }
                    }
                    position++;
                }
            }
        }
    }

    /**
     * Download notifications may arrive off the main thread, so the work is posted to the UI
     * thread. It copies the adapter rows into a new list before re-attaching download ids. The
     * notification and bundle arguments are not read.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongAdapter != null) {
                        ArrayList<MediaModel> songsList = new ArrayList<>(mSongAdapter.getAdapterData());
                        if (getActivity() == null) return;
                        mSongAdapter.updateData(MediaDownloadManager.getInstance()
                                .addDownloadIdSong(getActivity(), songsList));
                    }
                }
            });
        }
    }

    @Override
    protected void castIconVisibility(boolean isShow) {
        if (mMediaRouteButton != null) {
            if (isShow) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    private void hideSongProgressWheel() {
        mSongLoadingProgress.setVisibility(View.GONE);
    }

    private void showSongProgressWheel() {
        mSongLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter exists once onCreateView has run. Redrawing on resume picks up player or
     * download changes made while the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mSongAdapter!=null)
            mSongAdapter.notifyDataSetChanged();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onVideoMetaChanged(Video metadata) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int castState, int previousState) {

    }

    /**
     * The dialog must send an ArrayList of Strings, because the cast is unchecked. A non-empty
     * list is stored and logged, and an empty list clears what was stored, after which getSongs
     * adds no raagas parameter and so fetches unfiltered.
     */
    @Override
    public void onSelectedRagas(Object ragas) {
        mSelectedRagas = (ArrayList<String>) ragas;
        Log.d(TAG, "Selected Ragas on Parent Fragment" + ragas.toString());
        if (mSelectedRagas.size() > 0) {
            ClassicUtil.setSelectedRagas(getActivity(), mSelectedRagas);
            logRaagasSelectedEvent();
        } else {
            ClassicUtil.clearRagasList(getActivity(), "selected_ragas");
        }
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;

                    // mIsPagination is reset only for a non-empty selection. The static list and
                    // the adapter rows are cleared only when mArtistSongs is non-null, and then
                    // the first filtered page is requested and a fresh pager installed.
                    if (mSelectedRagas.size() > 0) {
                        mIsPagination = false;
                    }
                    if (ClassicUtil.isNetworkConnected(getActivity()) && mArtistSongs != null) {
                        mArtistSongs.clear();
                        if (mSongAdapter != null) {
                            mSongAdapter.clearData();
                            mSongAdapter.notifyDataSetChanged();
                        }
                    }
                    getSongs(mSelectedRagas, 0);
                    setPagination();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    ((BaseMiniPlayerActivity) requireActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * The list's toString becomes the filter name, for example "[A, B]".
     */
    private void logRaagasSelectedEvent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Filter_Name", mSelectedRagas.toString());
        params.put("Filter_Type", "Raaga");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", params, true);
    }

    /**
     * The filter opens only when a raaga dialog was built and is not already showing, which stops
     * a second tap from adding it twice. The radio needs a network, and the slide-up button
     * toggles the header according to mIsVisible.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_filter_by) {
            if (mDialogFragment != null && !mDialogFragment.isAdded()) {
                mDialogFragment.show(fragmentManager.beginTransaction(), DIALOG_FRAG_TAG);
            }
        } else if (v.getId() == R.id.btn_play_radio) {
            if (ClassicUtil.isNetworkConnected(getActivity())) {
                onListenRadioButtonClick();
            } else {
                mFragmentInteractionListener.showNoNetworkDialog();
            }
        } else if (v.getId() == R.id.slideup_button) {
            if (mIsVisible) {
                collapseHeaderView();
            } else {
                expandHeaderView();
            }
        }
    }

    /**
     * Uses the radio that handleRadioMetaSuccessResponse stored on the details. If it was never
     * stored, playRadio shows the same not-available toast.
     */
    private void onListenRadioButtonClick() {
        if (mArtistDetails != null) {
            playRadio(mArtistDetails.getRadio());
        } else {
            Toast.makeText(getActivity(), R.string.radio_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues only this radio. When the player is already on this radio, it restarts only if
     * playback is stopped, paused, errored or absent, so a playing radio is left alone. Either way
     * the player panel is shown.
     */
    private void playRadio(RadioModel radio) {
        if (radio == null ) {
            Toast.makeText(getActivity(), R.string.radio_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<MediaModel> playingQueue = new ArrayList<>();
        playingQueue.add(radio);
        if (isCurrentPlaying(radio.get_id())) {
            //only start the radio if the player is stopped or in pause
            if (isRadioStopped()) {
                playFromMediaId(playingQueue, radio.get_id(), true);
            }
        } else {
            playFromMediaId(playingQueue, radio.get_id(), true);
        }
        showPlayer();
    }

    /**
     * A missing playback state counts as not stopped, so playRadio then leaves the current radio
     * as it is.
     */
    private boolean isRadioStopped() {
        PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return false;
        }

        int playbackState = state.getState();
        return ((playbackState == PlaybackStateCompat.STATE_STOPPED) ||
                (playbackState == PlaybackStateCompat.STATE_NONE) ||
                (playbackState == PlaybackStateCompat.STATE_PAUSED) ||
                (playbackState == PlaybackStateCompat.STATE_ERROR));
    }

    /**
     * Calls collapsePanel and then expandPanel, in that order, and does nothing when no controller
     * was attached.
     */
    private void showPlayer() {
        if(mSlidingPanelController != null){
            mSlidingPanelController.collapsePanel();
            mSlidingPanelController.expandPanel();
        }
    }

    /**
     * Runs on the first global layout, when the views have real sizes. It sizes the blurred
     * backdrop to the artist container, sets the slide distance and starts the reveal, then
     * removes itself so all of this happens once. For example, a radio layout of 500 px with a 120
     * px floatable header gives mRadioLayoutHeight = 380.
     */
    private void calculateRadioLayoutHeight(final View rootview) {
        final ViewTreeObserver radioLayoutVto = mRadioLayout.getViewTreeObserver();
        radioLayoutVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mRadioLayoutHeight = mRadioLayout.getHeight();
                int artistContainerHeight = rootview.findViewById(R.id.artist_container).getMeasuredHeight();
                setBlurImageHeight(artistContainerHeight);
                mRadioLayoutHeight = mRadioLayoutHeight - mFloatableHeader.getHeight();
                if (getView() != null) {
                    performAnimation(getView());
                }
                if (Utils.hasJELLYBEAN()) {
                    mRadioLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRadioLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Slides the radio layout back by moving its top margin from -mRadioLayoutHeight to 0 over 300
     * ms, with a layout request each frame. The full name hides only when the animation ends.
     * mIsVisible is set at once, so a tap during the animation starts the reverse from its fixed
     * start value.
     */
    private void expandHeaderView() {
        mCollapseButton.setRotation(0);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRadioLayout.getLayoutParams();
        ValueAnimator slideAnimator = ValueAnimator.ofInt(-mRadioLayoutHeight, 0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                params.topMargin = value.intValue();
                mRadioLayout.requestLayout();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mArtistNameFull.setVisibility(View.GONE);
            }
        });
        slideAnimator.setDuration(300);
        slideAnimator.start();
        mIsVisible = true;
    }

    /**
     * Copies the measured artist-container height onto the backdrop so the blur covers exactly
     * that area.
     */
    private void setBlurImageHeight(int artistContainerHeight) {
        if (mBackgroundImage != null) {
            ViewGroup.LayoutParams params = mBackgroundImage.getLayoutParams();
            params.height = artistContainerHeight;
            mBackgroundImage.setLayoutParams(params);
        }
    }

    /**
     * Moves the top margin from 0 to -(mRadioLayoutHeight + 10), 10 px beyond the expand start.
     * With 380 that is 0 to -390. The full name becomes visible as soon as the slide starts.
     */
    private void collapseHeaderView() {
        mCollapseButton.setRotation(180);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRadioLayout.getLayoutParams();
        ValueAnimator slideAnimator = ValueAnimator.ofInt(0, (-mRadioLayoutHeight - 10));
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Integer value = (Integer) animator.getAnimatedValue();
                params.topMargin = value.intValue();
                mRadioLayout.requestLayout();
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                mArtistNameFull.setVisibility(View.VISIBLE);
            }
        });
        slideAnimator.setDuration(300);
        slideAnimator.start();
        mIsVisible = false;
    }

    /**
     * Add-to-playlist opens a dialog that carries the song under "song" and targets this fragment.
     * Share builds a caption and link from the song's name and id. Any other option does nothing.
     */
    @Override
    public void SongOptionClicked(MediaModel song, SongOptions songOptions) {
        Song selectedSong = (Song) song;
        Log.d(TAG, "Playlist Item Clicked");
        if (selectedSong != null) {
            switch (songOptions) {
                case ADDTOPLAYLIST:
                    Log.d(TAG, "Playlist Item Clicked");
                    PlaylistDialogFragment dialogFragment = PlaylistDialogFragment.newInstance();
                    Bundle args = new Bundle();
                    args = getMediaModel(selectedSong, args);
                    dialogFragment.setArguments(args);
                    dialogFragment.setTargetFragment(ArtistFragment.this, 0);
                    dialogFragment.show(fragmentManager.beginTransaction(), "playlist_dialog");
                    break;
                case SHARE:
                    ShareModel model = new ShareModel();
                    model.setmCaption(selectedSong.getName());
                    model.setmLink(ClassicUrlUtils.getSongShareLinkUrl(getActivity(), selectedSong.get_id()));
                    ClassicUtil.shareSongUrl(getActivity(), model);
                    break;
            }
        }
    }

    /**
     * Songs and videos go under the same "song" key. Any other model type leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel selectedSong, Bundle args) {
        if (selectedSong instanceof Song) {
            args.putParcelable("song", (Song) selectedSong);
        } else if (selectedSong instanceof Video) {
            args.putParcelable("song", (Video) selectedSong);
        }
        return args;
    }

    /**
     * Records the position for updateDownloadInfo. When the tapped row is the last fully laid-out
     * one, for example position 7 with the last visible position also 7, the list scrolls smoothly
     * to it.
     */
    @Override
    public void onMoreButtonClicked(int finalLeafIndex) {
        mOpenedMenuPosition = finalLeafIndex;
        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
        if (mLayoutManager != null && finalLeafIndex == lastVisiblePosition) {
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mPlaylistRecyclerView.smoothScrollToPosition(finalLeafIndex);
        }
    }

    /**
     * The position is not used. Download ids are re-attached to every row and the adapter is
     * refreshed.
     */
    @Override
    public void onDownloadButtonClicked(int position) {
        if (mSongAdapter != null) {
            ArrayList<MediaModel> songIds = mSongAdapter.getAdapterData();
            mSongAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songIds));
        }
    }

    /**
     * Does nothing without a playback state. While playing or buffering, tapping the current item
     * pauses it and any other item plays from the adapter's song list. In the paused, stopped,
     * none, error and 777 states the tapped item is played. States not listed, such as connecting,
     * are ignored.
     */
    @Override
    public void onItemClick(String mediaId, ArrayList<MediaModel> adapterData, MediaModel model, int position) {
        PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING: // fall through
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                    break;
                }
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
            case 777: // non-standard playback state
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongAdapter.getSongsList(), mediaId, false);
                }
                break;
        }
    }

    /**
     * With the Wi-Fi-only setting on, a download starts only on Wi-Fi, and otherwise a popup
     * explains why. With it off, either Wi-Fi or mobile data will do, and with neither connected
     * nothing happens. A refused start shows the can't-download popup.
     */
    @Override
    public void onSongDownloadClicked(MediaModel song) {
        Song songObject = (Song) song;
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), songObject)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), songObject)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), songObject)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMediaButtonClick() {

    }
}

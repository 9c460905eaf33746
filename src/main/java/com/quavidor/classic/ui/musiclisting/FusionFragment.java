/*
 * Shows Fusion songs that the user narrows by picking an artiste from a spinner, and opens
 * artiste, search and notification screens from its toolbar. On creation it reads its arguments,
 * builds its views, the song adapter and a load-more scroll listener. Once the activity exists, it
 * validates the token and fetches up to 50 Fusion artistes, putting a prompt entry first for the
 * spinner. Picking an entry stores its id in mArtistId and reloads songs from offset 0. Scrolling
 * to the end fetches the next 100-song page with mIsPagination set, so results are appended
 * instead of replacing the list.
 */
package com.quavidor.classic.ui.musiclisting;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IDialogData;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ArtistDetails;
import com.quavidor.classic.model.ArtistSongs;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.model.VocalArtists;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.arstist.ArtistFragment;
import com.quavidor.classic.ui.arstist.ArtistFragmentNew;
import com.quavidor.classic.ui.arstist.FusionArtistAdapter;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.home.ClassicToolbarMenuAdapter;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.myplaylist.ClassicPlaylistAdapter;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists Fusion songs, filtered by artiste through a drop-down.
 */

public class FusionFragment extends BasePlayerFragment implements
        IDialogData,
        ISongOptionsClick,
        ClassicPlaylistAdapter.OnListItemsClicked,
        IOnSongsListItemClickListener,
        Spinner.OnItemSelectedListener, IOnItemClickListener {

    private static final String TAG = "FusionFragment";
    /**
     * Set true by the load-more listener and reset to false by onSelectedRagas; decides whether a
     * song page is appended or replaces the list, and whether empty or error messages are shown.
     */
    private boolean mIsPagination = false;
    /**
     * Spinner position minus one, so the prompt entry at position 0 maps to -1.
     */
    private int mCategoryCurrentSelection = -1;
    private ClassicTextView mNoRecordsText;
    /**
     * Static, so it is shared by every instance of this fragment; it holds the last song page
     * received and is cleared before a reload and on a non-paged error.
     */
    public static ArrayList<? extends MediaModel> mArtistSongs;
    private ClassicToolbarMenuAdapter mClassicToolbarMenuAdapter;
    private Toolbar mToolbar;
    private GridLayoutManager mLayoutManager;
    private VolleyWrapper mvolley;
    private int mCatagoryId;
    private ISongOptionsClick mSongOptionsClickListener;
    /**
     * Row whose options menu was last opened, recorded by onMoreButtonClicked.
     */
    private int mOpenedMenuPosition = -1;
    private BitmapPool mPool;
    private DialogFragment mDialogFragment;
    private FragmentManager fragmentManager;
    private SlidingPanelController mSlidingPanelController;
    private ImageView mToolbarSearch;
    private ClassicTextView mToolbarTitle;
    private ArrayList<ClassicToolBar> mStringList;
    private MediaRouteButton mMediaRouteButton;
    private ImageView mDropDownIndicator;
    private RelativeLayout mNotificationBadge;
    /**
     * Index into mStringList (0 Carnatic, 1 Hindustani, 2 Fusion), taken from the
     * "selected_category" argument with 0 as default and changed by changeCustomBar.
     */
    private int mTitleTabPosition;
    private int mSubCategory;
    private RecyclerView mSongRecyclerView;
    private ClassicPlaylistAdapter mSongAdapter;
    /**
     * Artiste filter for song requests; starts from the "selected_item_id" argument and is
     * replaced by each spinner choice, where the prompt entry gives an empty id and so no filter.
     */
    private String mArtistId;
    private ProgressWheel mSongLoadingProgress;
    private String mDeepLinkId;
    private String mDeepLinkType;
    private ArtistDetails mArtistDetails;
    private ImageView mArtistSelectedCircle;
    private TextView mArtistType;
    private static final int VOCAL_SCREEN_POSITION = 0;
    private static final int INSTRUMENTAL_SCREEN_POSITION = 1;
    private static final int RAAGA_SCREEN_POSITION = 2;
    private LinearLayout mArtistsListContainer;
    private FusionArtistAdapter mArtistsListAdapter;
    private Spinner mArtistDropDown;
    private String mSelectedVocalType;
    private String mDeepLinkRagaType;
    private ArrayList<VocalData> artistlist;
    private boolean mIsFromSearch;
    /**
     * Item type sent as "selected_item_type" when opening artiste screens, except the instrument
     * path, which picks its own.
     */
    private final String mItemType = "artist";
    /**
     * Never reassigned in this class, so getSongs takes its Fusion branch and adds category=Fusion
     * to every song request.
     */
    private String mSelectedCategory = "Fusion";
    private RecyclerView mRecMenu;
    /**
     * Index into mStringList used for the CATEGORY extra; starts at 0 and is set by toolbar
     * choices and by the item-click callbacks.
     */
    private int mSelectedId;

    public FusionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fusion,
                container, false);
        // Every argument is optional; with no bundle the fields keep their defaults and the screen
        // opens on tab 0.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mTitleTabPosition = mBundle.getInt("selected_category", 0);
            // Written before initUi runs, because initUi reads the shared index back into
            // mCatagoryId.
            CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
            mSubCategory = mBundle.getInt("deeplink_category", -1);
            mDeepLinkId = mBundle.getString("deeplink_content_id");
            mDeepLinkType = mBundle.getString("deeplink_Type");
            mDeepLinkRagaType = mBundle.getString("deeplink_raga_type");
            mArtistId = getArguments().getString("selected_item_id");
            mSelectedVocalType = getArguments().getString("vocal_type");
            mIsFromSearch = getArguments().getBoolean("radio_from_search", false);
            logScreenVisitEvent(mTitleTabPosition);
            // This overload reads the shared CategoryUtil index set two lines above, so it logs
            // the same tab as the line before.
            logScreenVisitEvent();
        }
        // Order matters: initUi creates the recycler view, layout manager and options listener
        // that setSongAdapter and setPagination use. populateActionTabList must run before the
        // mStringList lookup below.
        initUi(rootView);
        populateActionTabList();
        customizeToolBar(rootView);
        setSongAdapter();
        setPagination();
        setMediaRouteButton(mMediaRouteButton);
        // mTitleTabPosition must be 0 to 2 or this lookup throws; for example, 2 gives the purple
        // Fusion entry with tag 2.
        ClassicToolBar classicToolBar = mStringList.get(mTitleTabPosition);
        mToolbar.setBackgroundColor(classicToolBar.getColor());
        mToolbar.setTag(classicToolBar.getTagPosition());
        //Forcefully view is redrawn
        mToolbar.invalidate();
        // A non-empty artiste id from the arguments immediately stacks an ArtistFragment on top of
        // this screen, while this screen still loads its own lists underneath.
        if (!TextUtils.isEmpty(mArtistId)) {
            deepLinkArtist(mArtistId);
        }
        return rootView;
    }

    /**
     * Starts with an empty list; songs arrive later through setDataToList or addDataToList. Relies
     * on initUi having set mSongOptionsClickListener to this fragment.
     */
    private void setSongAdapter() {
        mSongAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(), new ArrayList<MediaModel>(), getActivity(), this, mSongOptionsClickListener, null, this, BaseFragment.FragmentType.GENERAL);
        mSongRecyclerView.setAdapter(mSongAdapter);
    }

    /**
     * Writes into the given bundle under the key "song" and returns that same bundle; any other
     * MediaModel type leaves it unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        Bundle mBundle = bundle;
        if (mediaModel instanceof Song) {
            mBundle.putParcelable("song", (Song) mediaModel);
        } else if (mediaModel instanceof Video) {
            mBundle.putParcelable("song", (Video) mediaModel);
        }
        return mBundle;
    }

    private void initUi(View rootView) {
        mvolley = VolleyWrapper.getInstance(getActivity());
        fragmentManager = getFragmentManager();
        // Reads the shared category index that onCreateView has just set from the arguments.
        mCatagoryId = CategoryUtil.getCategorySelectedIndex();
        mPool = Glide.get(getActivity()).getBitmapPool();
        mNoRecordsText = (ClassicTextView) rootView.findViewById(R.id.txt_empty_list);
        mSongRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_artisttracks);
        RecyclerView.ItemAnimator animator = mSongRecyclerView.getItemAnimator();
        // With change animations off, rows updated by the frequent playback and download refreshes
        // are rebound in place instead of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mSongLoadingProgress = (ProgressWheel) rootView.findViewById(R.id.songs_loading);
        mSongOptionsClickListener = this;
        mArtistSelectedCircle = (ImageView) rootView.findViewById(R.id.image_selected_circle);
        mArtistType = (TextView) rootView.findViewById(R.id.txt_artist_type);
        // A one-column grid, so it behaves as a plain list; the pagination listener and
        // onMoreButtonClicked use this same manager.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mSongRecyclerView.setLayoutManager(mLayoutManager);
        mArtistsListContainer = (LinearLayout) rootView.findViewById(R.id.lin_spinner);
        mArtistDropDown = (Spinner) rootView.findViewById(R.id.artist_spinner);
        int unreadNotificationCount = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(rootView, unreadNotificationCount);
        // Starts empty until handelVocalArtistSuccess supplies the artiste list.
        mArtistsListAdapter = new FusionArtistAdapter(getActivity(), R.layout.video_spinner_item, new ArrayList<VocalData>());
        mArtistDropDown.setAdapter(mArtistsListAdapter);
        // A Spinner reports its current selection through onItemSelected once it has items, so
        // filling the artiste list can trigger a first song load for the prompt entry, whose id is
        // empty.
        mArtistDropDown.setOnItemSelectedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred to this callback because the request path calls getActivity for the network
        // check, token validation and the volley queue.
        fetchArtistDetail();
    }

    /**
     * Token validation completes asynchronously, so both callbacks first check isAdded and drop
     * the result if the fragment has been detached. On failure the host activity is cast to
     * BaseMiniPlayerActivity and signed out; without a network, only the no-network dialog is
     * shown.
     */
    private void fetchArtistDetail() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    logArtistDetailScreenVisitEvent("Artist_Details", "Artist");
                    getArtists();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);

        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Builds BASE_URL + "artists?category=Fusion&limit=50&skip=0"; only this first page of 50
     * artistes is ever requested.
     */
    private Uri.Builder requestVocalArtists() {
        String artistBaseUrl = Constants.BASE_URL + "artists";
        Uri.Builder builder = Uri.parse(artistBaseUrl).buildUpon();
        builder.appendQueryParameter("category", "Fusion");
        builder.appendQueryParameter("limit", "" + 50);
        builder.appendQueryParameter("skip", "" + 0);
        return builder;
    }

    private void setListToAdapter(ArrayList<VocalData> artistsList) {
        mArtistsListAdapter.setData(artistsList);
        hideSongProgressWheel();
    }

    /**
     * Drops the response if the fragment has no activity, since getString and the views below need
     * it.
     */
    private void handelVocalArtistSuccess(VocalArtists vocalArtists) {
        if (getActivity() == null) {
            return;
        } else {
            hideSongProgressWheel();
            artistlist = vocalArtists.getData();
            //insert empty object to artistlist to show prompt on spinner
            VocalData mVocalData = new VocalData();
            mVocalData.setName(getString(R.string.video_filter_prompt));
            mVocalData.set_id("");
            // Inserted only into a non-empty list, so an empty or missing response still reaches
            // the "No artistes found" branch.
            if (artistlist != null && artistlist.size() > 0) {
                artistlist.add(0, mVocalData);
            }
            if (artistlist != null && artistlist.size() > 0) {
                setListToAdapter(artistlist);
                setSelectedArtist();
                mNoRecordsText.setVisibility(View.GONE);
                mSongRecyclerView.setVisibility(View.VISIBLE);
            } else if (mArtistsListAdapter != null && !mIsPagination) {
                mNoRecordsText.setText("No artistes found");
                mNoRecordsText.setVisibility(View.VISIBLE);
                mSongRecyclerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Compares ids case-insensitively. The found index already counts the prompt entry, so an
     * artiste at response index 2 is selected at position 3; with no match the selection is left
     * alone.
     */
    private void setSelectedArtist() {
        if (!TextUtils.isEmpty(mArtistId) && artistlist != null && artistlist.size() > 0) {
            for (int i = 0; i < artistlist.size(); i++) {
                if (artistlist.get(i).get_id().equalsIgnoreCase(mArtistId)) {
                    mArtistsListAdapter.setSelected(i);
                    break;
                }
            }
        }
    }

    /**
     * Expects a JSON error body with a "meta" object; its debug message replaces the empty-list
     * text only when not paginating. A non-JSON body is just printed, and an error with no body
     * only hides the wheel.
     */
    private void handelVocalArtistError(VolleyError error) {
        hideSongProgressWheel();
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            String response = new String(error.networkResponse.data);
            try {
                JSONObject jSon = new JSONObject(response);
                JSONObject meta = jSon.getJSONObject("meta");
                ClassicUtil.getErrorMessage(meta);
                if (!mIsPagination) {
                    mNoRecordsText.setText(ClassicUtil.getErrorMessage(meta)
                            .getDebugMessage());
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Clears any earlier message and shows the wheel before the request; both callbacks are
     * ignored once the fragment has lost its activity.
     */
    public void getArtists() {
        showSongProgressWheel();
        mNoRecordsText.setText("");
        Uri.Builder builder = requestVocalArtists();
        String requesturl = builder.toString();
        GsonRequest<VocalArtists> gsonRequest = new GsonRequest(Request.Method.GET, requesturl, VocalArtists.class, null,
                new Response.Listener<VocalArtists>() {
                    @Override
                    public void onResponse(VocalArtists response) {
                        if (getActivity() == null) {
                            return;
                        }
                        handelVocalArtistSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }

                handelVocalArtistError(error);
            }
        });

        mvolley.addToRequestQueue(gsonRequest);
    }

    private void setPagination() {
        // Replaces any earlier scroll listener; onSelectedRagas calls this again after each
        // reload.
        mSongRecyclerView.setOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Set before the token check so the coming response is appended rather than
                // replacing the list.
                mIsPagination = true;
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }
                            // Passes no raga filter and converts the page number to an offset
                            // matching the request's limit of 100; for example, page 2 gives
                            // skip=200.
                            getSongs(null, current_page * 100);
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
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
     * For example, "abc" gives BASE_URL + "songs?artist=abc", and a null or empty id gives
     * BASE_URL + "songs?", to which getSongs appends parameters starting with "&".
     */
    private String doAddArtistInBase(String artistId) {
        String url = Constants.BASE_URL;
        url = TextUtils.isEmpty(artistId) ? url + "songs?" : url + "songs?artist=" + artistId;
        return url;
    }

    /**
     * pageNo is an item offset, not a page index. The filters list is passed on to the success
     * handler, where a non-empty list forces the results to replace the list even while
     * paginating.
     */
    private void getSongs(final ArrayList<String> filters, int pageNo) {

        showSongProgressWheel();
        StringBuilder builder = new StringBuilder();
        // Joins raga names with commas; for example, ["Yaman", "Bhairav"] becomes
        // "&raagas=Yaman,Bhairav".
        if (filters != null && filters.size() > 0) {
            builder.append("&raagas=");
            for (int i = 0; i < filters.size(); i++) {
                if (i == filters.size() - 1) {
                    builder.append(filters.get(i));
                } else {
                    builder.append(filters.get(i));
                    builder.append(",");
                }
            }
            Log.d(TAG, "Raga Params " + builder);
        }

        String requesturl = "";
        // The branch depends on mSelectedCategory, then on mIsFromSearch; every branch uses the
        // same field list and limit=100, with skip set to pageNo.
        if ("Fusion".equals(mSelectedCategory)) {
            requesturl = doAddArtistInBase(mArtistId) + builder.toString()
                    + "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&&category=" + mSelectedCategory + "&limit=100&skip="
                    + pageNo;
        } else if ("Artiste".equals(mSelectedCategory)) {

            requesturl = doAddArtistInBase(mArtistId) + builder.toString()
                    + "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&limit=100&skip="
                    + pageNo;
        } else if (mIsFromSearch) {
            requesturl = doAddArtistInBase(mArtistId) + builder.toString()
                    + "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&&limit=100&skip="
                    + pageNo;

        } else {
            requesturl = doAddArtistInBase(mArtistId) + builder.toString()
                    + "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&type=" + mSelectedVocalType + "&category=" + mSelectedCategory + "&limit=100&skip="
                    + pageNo;
        }
        // Names and ids are joined into the URL unencoded, so spaces are turned into %20 here; for
        // example, "Raag Yaman" becomes "Raag%20Yaman". Other characters pass through as they are.
        String replacedString = requesturl.replaceAll(" ", "%20");
        mNoRecordsText.setVisibility(View.GONE);
        Uri.Builder builtUri = Uri.parse(replacedString).buildUpon();
        Log.d(TAG, replacedString);
        GsonRequest<ArtistSongs> gsonRequest = new GsonRequest(Request.Method.GET,
                builtUri.toString(), ArtistSongs.class, null,
                new Response.Listener<ArtistSongs>() {
                    @Override
                    public void onResponse(ArtistSongs response) {
                        // The response can arrive after the fragment is detached; isAdded drops it
                        // before any view is touched.
                        if (!isAdded()) {
                            return;
                        }
                        handelGetSongSuccess(response, filters);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                handelGetSongError(error);
            }
        });

        mvolley.addToRequestQueue(gsonRequest);

    }

    /**
     * Calls toString on the error straight away, so the error must not be null.
     */
    private void handelGetSongError(VolleyError error) {
        Log.d(TAG, "SONGS FAILED TO LOAD" + error.toString());
        if (error.networkResponse != null && error.networkResponse.data != null) {
            Log.d(TAG, "SONGS FAILED TO LOAD");
            String response = new String(error.networkResponse.data);
            try {
                JSONObject jObj = new JSONObject(response);
                Log.d(TAG, "FILTERS FAILED" + jObj);
                JSONObject meta = jObj.getJSONObject("meta");
                ClassicUtil.getErrorMessage(meta);
                // On a first-page error, both the static list and the adapter's playlist are
                // emptied, so songs from a previous selection are not left on screen under the
                // error text.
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
                    mNoRecordsText.setText(ClassicUtil.getErrorMessage(meta)
                            .getDebugMessage());
                    mNoRecordsText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Runs whether or not the body could be parsed, so the wheel never stays visible after a
        // failed request.
        hideSongProgressWheel();
    }

    /**
     * Every non-null page is stored in the static mArtistSongs. Download info is attached through
     * the download manager before the adapter sees the songs.
     */
    private void handelGetSongSuccess(ArtistSongs response, ArrayList<String> filters) {
        if (getActivity() == null) {
            return;
        }
        if (response != null) {
            ArrayList songs = response.getData();
            if (songs != null) {
                mArtistSongs = songs;
                if (songs != null && songs.size() > 0) {
                    // Raga-filtered results always replace the list; unfiltered results are
                    // appended during pagination and replace the list otherwise.
                    if (filters != null && filters.size() > 0) {
                        mSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                    } else {
                        if (mIsPagination) {
                            mSongAdapter.addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                        } else {
                            mSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                        }
                    }
                } else {
                    // An empty page while paginating leaves both the list and the message
                    // untouched.
                    if (!mIsPagination) {
                        mNoRecordsText.setText("No Songs Found");
                        mNoRecordsText.setVisibility(View.VISIBLE);
                    }
                }
                Log.d(TAG, "SONGS: " + String.valueOf(songs.size()));
            }
        }
        hideSongProgressWheel();
    }

    /**
     * The argument is not read; every call reloads the first page with no raga filter for the
     * current mArtistId.
     */
    @Override
    public void onSelectedRagas(Object ragasArray) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    // Clears the static list and the adapter before refetching, so the first page
                    // of the new selection is not merged with the old rows.
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        if (mArtistSongs != null) {
                            mArtistSongs.clear();
                            if (mSongAdapter != null) {
                                mSongAdapter.clearData();
                                mSongAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Reset before getSongs so its response replaces the list; setPagination then
                    // installs a new load-more listener.
                    mIsPagination = false;
                    getSongs(null, 0);
                    setPagination();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Logs a Filter event with Filter_Type set to Raaga.
     */
    private void logRaagasSelectedEvent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Filter_Type", "Raaga");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", params, true);
    }


    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle extras) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSongAdapter != null) {
                    // Works on a copy of the adapter's data, and rechecks the activity inside the
                    // runnable because the fragment can detach between posting and running.
                    ArrayList<MediaModel> mediaModelArrayList = new ArrayList<>(mSongAdapter.getAdapterData());
                    if (getActivity() == null) {
                        return;
                    }
                    mSongAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModelArrayList));
                }
            }
        });
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    /**
     * The item is cast to Song. Add-to-playlist opens a dialog with this fragment as its target;
     * share builds a caption from the song name and a link from its id. Any other option does
     * nothing.
     */
    @Override
    public void SongOptionClicked(MediaModel mediaModel, SongOptions songOptions) {
        Song song = (Song) mediaModel;
        Log.d(TAG, "Playlist Item Clicked");
        if (song != null) {
            switch (songOptions) {
                case ADDTOPLAYLIST:
                    Log.d(TAG, "Playlist Item Clicked");
                    PlaylistDialogFragment frag = PlaylistDialogFragment.newInstance();
                    Bundle bundle = getMediaModel(song, new Bundle());
                    frag.setArguments(bundle);
                    // Setting this fragment as the dialog's target lets the dialog call back into
                    // this fragment.
                    frag.setTargetFragment(FusionFragment.this, 0);
                    frag.show(fragmentManager.beginTransaction(), "playlist_dialog");
                    break;
                case SHARE:
                    ShareModel mShareModelOb = new ShareModel();
                    mShareModelOb.setmCaption(song.getName());
                    mShareModelOb.setmLink(ClassicUrlUtils.getSongShareLinkUrl(getActivity(), song.get_id()));
                    ClassicUtil.shareSongUrl(getActivity(), mShareModelOb);
                    break;
            }
        }
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public void onMediaButtonClick() {

    }

    @Override
    protected void castIconVisibility(boolean visibility) {
        if (mMediaRouteButton != null) {
            if (visibility == true) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses getView, so it only has something to update once the view has been created.
     */
    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * Tag positions match the list indexes (0, 1, 2), so both mTitleTabPosition and getTagPosition
     * index straight into this list; it is also shared through ClassicUtil.
     */
    private void populateActionTabList() {
        mStringList = new ArrayList<>();
        mStringList.add(new ClassicToolBar(getResources().getColor(R.color.tab_carnatic_green), "Carnatic", 0));
        mStringList.add(new ClassicToolBar(getResources().getColor(R.color.tab_hindustani_red), "Hindustani", 1));
        mStringList.add(new ClassicToolBar(getResources().getColor(R.color.tab_fusion_purple), "Fusion", 2));
        ClassicUtil.setToolBarArrayList(mStringList);
    }

    protected void initializeToolBar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(mSelectedCategory);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        // Closes the toolbar menu before going back so it is not left open over the previous
        // screen.
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeToolbarMenu();
                getActivity().onBackPressed();
            }
        });
        calculateAndSetToolbarTitleWidth(mToolbar);
    }

    /**
     * A single listener serves the search icon, the notification badge and the toolbar itself,
     * telling them apart by view id.
     */
    private void customizeToolBar(View rootView) {
        initializeToolBar(rootView);
        mDropDownIndicator = (ImageView) mToolbar.findViewById(R.id.drop_down_arrow);
        mDropDownIndicator.setVisibility(View.VISIBLE);
        mNotificationBadge = (RelativeLayout) mToolbar.findViewById(R.id.notification_badge);
        mNotificationBadge.setVisibility(View.VISIBLE);
        mToolbarSearch = (ImageView) mToolbar.findViewById(R.id.search_toolbar);
        mToolbarSearch.setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int viewId = view.getId();
                if (viewId == R.id.notification_badge) {
                    closeToolbarMenu();
                    launchNotificationList();
                } else if (viewId == R.id.search_toolbar) {
                    closeToolbarMenu();
                    launchSearch();
                } else if (viewId == R.id.toolbar) {
                    String category = "";
                    // Turns the tab index into the upper-case category sent with the toolbar
                    // click; for example, 2 gives "FUSION", and an index outside 0 to 2 sends an
                    // empty string.
                    switch (mTitleTabPosition) {
                        case 0:
                            category = "CARNATIC";
                            break;
                        case 1:
                            category = "HINDUSTANI";
                            break;
                        case 2:
                            category = "FUSION";
                            break;
                    }
                    onToolbarClicked("1", category);
                }
            }
        };
        mToolbarSearch.setOnClickListener(onClickListener);
        mNotificationBadge.setOnClickListener(onClickListener);
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        // The cast button is hidden here when the toolbar is first built.
        mMediaRouteButton.setVisibility(View.GONE);
        mToolbar.setOnClickListener(onClickListener);
    }

    /**
     * Pops the top back-stack entry first, then adds the notification list on the home container.
     */
    private void launchNotificationList() {
        getActivity().getSupportFragmentManager().popBackStack();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, new NotificationListFragment(),
                "NotificationListFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void launchSearch() {
        SearchFragment searchInstance = new SearchFragment();
        Bundle args = new Bundle();
        // The search type follows the current tab, and "selected_category_type" passes the tab on,
        // while "selected_category" is fixed at 3.
        switch (mTitleTabPosition) {
            case 0:
                args.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_CARNATIC);
                break;
            case 1:
                args.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_HINDUSTANI);
                break;
            case 2:
                args.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_FUSION);
                break;
        }
        args.putSerializable("CATEGORY", mStringList.get(mTitleTabPosition));
        args.putInt("selected_category", 3);
        args.putBoolean("selected_toolbar", true);
        args.putInt("selected_category_type", mTitleTabPosition);
        searchInstance.setArguments(args);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchInstance, "SearchFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared category index back to this screen's tab each time it resumes, so code
        // that reads it sees this tab.
        CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
    }

    /**
     * Opens ArtistFragment for the given id, using the tab title as category and a fixed "vocal"
     * type. CATEGORY is the mStringList entry at mSelectedId, which is 0 until a toolbar or item
     * choice changes it.
     */
    public void deepLinkArtist(String id) {
        Fragment fusionFragment = new ArtistFragment();
        Bundle args = new Bundle();
        args.putString("selected_item_id", id);
        args.putString("selected_item_type", mItemType);
        args.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        args.putSerializable("CATEGORY", mStringList.get(mSelectedId));
        args.putString("vocal_type", "vocal");
        fusionFragment.setArguments(args);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fusionFragment, "ArtistFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    @Override
    protected void initializeUi() {
    }

    /**
     * Works in density-independent pixels on the smaller side of the screen; for example,
     * 1080x1920 at density 3 gives 360 dp and size 15, while 800 dp gives 24.
     */
    private int getTabStripTextSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        float smallestWidth = Math.min(width / displaymetrics.density, height / displaymetrics.density);
        if (smallestWidth > 720) {
            return 24;
        } else if (smallestWidth > 600) {
            return 20;
        } else {
            return 15;
        }
    }

    /**
     * Keeps the toolbar colour and tag, the tab position, the shared CategoryUtil index and
     * mSelectedId in step with the chosen entry, then logs the visit for the new tab.
     */
    private void changeCustomBar(ClassicToolBar classicToolBarOb) {
        mToolbar.setBackgroundColor(classicToolBarOb.getColor());
        mToolbar.setTag(classicToolBarOb.getTagPosition());
        mTitleTabPosition = classicToolBarOb.getTagPosition();
        CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
        logScreenVisitEvent(mTitleTabPosition);
        mSelectedId = classicToolBarOb.getTagPosition();
        mDropDownIndicator.setImageResource(R.drawable.dropdown_icon);
        //Forcefully view is redrawn
        mToolbar.invalidate();
    }

    @Override
    public void onItemClick(ClassicToolBar toolBarOb) {
        // Marks the drop-down arrow as selected, then applies the chosen entry and shows search
        // and notifications again.
        mToolbar.findViewById(R.id.drop_down_arrow).setSelected(true);
        changeCustomBar(toolBarOb);
        mToolbarSearch.setVisibility(View.VISIBLE);
        mNotificationBadge.setVisibility(View.VISIBLE);
    }

    /**
     * typeFlag becomes mSelectedId and is used as an index into mStringList, so it must be 0 to 2.
     * The tapped VocalData travels as "artist_details" to ArtistFragmentNew.
     */
    @Override
    public void onArtistItemClick(View view, VocalData dataItem, int typeFlag) {
        mSelectedId = typeFlag;
        Fragment fusionFragment = new ArtistFragmentNew();
        Bundle args = new Bundle();
        args.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        args.putString("selected_item_id", dataItem.get_id());
        args.putString("selected_item_type", mItemType);
        args.putSerializable("CATEGORY", mStringList.get(mSelectedId));
        args.putString("vocal_type", "vocal");
        args.putParcelable("artist_details", dataItem);
        fusionFragment.setArguments(args);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fusionFragment, "ArtistFragmentNew", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Same as onArtistItemClick but with no vocal_type; itemType is not read.
     */
    @Override
    public void onSearchItemClick(View view, VocalData dataItem, String itemType, int typeFlag) {
        mSelectedId = typeFlag;

        Fragment fusionFragment = new ArtistFragmentNew();
        Bundle args = new Bundle();
        args.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        args.putString("selected_item_id", dataItem.get_id());
        args.putString("selected_item_type", mItemType);
        args.putSerializable("CATEGORY", mStringList.get(mSelectedId));
        args.putParcelable("artist_details", dataItem);
        fusionFragment.setArguments(args);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fusionFragment, "ArtistFragmentNew", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Sends "artist" as the item type only for that exact string and "instrument" for anything
     * else; CATEGORY comes from the current tab, not from typeFlag.
     */
    @Override
    public void onInstrumentsItemClick(View view, VocalData dataItem, String itemType, int typeFlag) {

        mSelectedId = typeFlag;
        Fragment fusionFragment = new ArtistFragmentNew();
        Bundle args = new Bundle();
        args.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        args.putString("selected_item_id", dataItem.get_id());
        if (itemType.equals("artist")) {
            args.putString("selected_item_type", "artist");
        } else {
            args.putString("selected_item_type", "instrument");
        }
        args.putString("vocal_type", "instrumental");
        args.putSerializable("CATEGORY", mStringList.get(mTitleTabPosition));
        args.putParcelable("artist_details", dataItem);
        fusionFragment.setArguments(args);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fusionFragment, "ArtistFragmentNew", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    /**
     * When the row whose menu opened is the last visible one, it is smooth-scrolled fully into
     * view so its menu is not cut off at the bottom.
     */
    @Override
    public void onMoreButtonClicked(int position) {
        mOpenedMenuPosition = position;
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        if (mLayoutManager != null && position == lastVisibleItem) {
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mSongRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Unlike onDownloadStatusChanged, this passes the adapter's own list to the download manager
     * rather than a copy.
     */
    @Override
    public void onDownloadButtonClicked(int position) {
        if (mSongAdapter != null) {
            ArrayList<MediaModel> mediaModelArrayList = mSongAdapter.getAdapterData();
            mSongAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModelArrayList));
        }
    }

    private void hideSongProgressWheel() {
        mSongLoadingProgress.setVisibility(View.GONE);
    }

    private void showSongProgressWheel() {
        mSongLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs only when the page becomes visible while attached, since the log reads resources.
        if (isVisibleToUser && isAdded()) {
            logScreenVisitEvent();
        }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void onVideoMetaChanged(Video mUpdatedVideo) {
    }

    @Override
    protected void onVideoCastPlayStateChanged(final int state, final int position) {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        // Redraws every row so favourite marks match the new state.
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Redraws every row so the playing indicator follows the player.
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored.
        if (metadata == null) {
            return;
        }
        mSongAdapter.notifyDataSetChanged();
    }

    /**
     * With the Wi-Fi-only setting on, downloads start only on Wi-Fi, and otherwise a popup
     * explains why. With it off, Wi-Fi or mobile data both start the download, and neither does
     * nothing. A refused start always shows "Can't download media".
     */
    @Override
    public void onSongDownloadClicked(MediaModel songsitem) {
        Song songs = (Song) songsitem;
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if ((NetworkUtils.isConnectedWifi(getActivity()))) {
                //check settings, if wifi on
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), songs)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if ((NetworkUtils.isConnectedWifi(getActivity()))) {
                //check settings, if wifi on
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), songs)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else if ((NetworkUtils.isConnectedMobile(getActivity()))) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), songs)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }

    /**
     * Does nothing without a playback state. Tapping the item that is playing or buffering pauses
     * it.
     */
    @Override
    public void onItemClick(String mediaId, ArrayList<MediaModel> songs, MediaModel mSelectedSong, int clickType) {
        PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) { // this media is currently active
                    pause();
                    return;
                }
            // A playing or buffering state with a different item falls through into this branch
            // and plays the tapped item instead.
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:

                if (!TextUtils.isEmpty(mediaId)) {
                    // Plays from the adapter's full list, so playback continues through the songs
                    // shown; an empty media id is ignored.
                    playFromMediaId(mSongAdapter.getSongsList(), mediaId, false);
                }
                break;
        }
    }

    /**
     * Maps tab 0, 1 or 2 to its name; any other index logs an empty screen name.
     */
    private void logScreenVisitEvent(int checkedId) {
        String currentPlayingScreen = "";
        switch (checkedId) {
            case 0:
                currentPlayingScreen = "Carnatic";
                break;
            case 1:
                currentPlayingScreen = "Hindustani";
                break;
            case 2:
                currentPlayingScreen = "Fusion";
                break;
        }
        ClassicTracker.get().logScreenVisits(currentPlayingScreen, null, true);
    }

    private void logScreenVisitEvent() {
        // The title is picked from category_names by the shared index, which must be within that
        // array.
        String screenTitle = getResources().getStringArray(R.array.category_names)[CategoryUtil.getCategorySelectedIndex()];
        String screenType = null;
        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
            case 1:
                screenType = "Hindustani";
                break;
            case 2:
                screenType = "Fusion";
                // For the Fusion index the title is replaced by the first fusion_category_name
                // entry, and screen_type is sent as both screen_name and screen_type.
                screenTitle = getResources().getStringArray(R.array.fusion_category_name)[0];
                break;
        }
        Bundle params = new Bundle();
        params.putString("screen_name", screenType);
        params.putString("screen_type", screenType);
        params.putString("tab_name", screenTitle);

        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    private void logArtistDetailScreenVisitEvent(String event, String category) {
    }

    /**
     * Logs the chosen artiste's id and name as an Artist filter event.
     */
    private void logArtistFilterSelectedEvent(String filterId, String filterName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Filter_ID", filterId);
        params.put("Filter_Name", filterName);
        params.put("Filter_Type", "Artist");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", params, true);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the prompt entry; for example, position 3 stores 2 here and the id of the
        // third artiste.
        mCategoryCurrentSelection = position - 1;
        VocalData vocalArtistTemp = ((VocalData) ((AppCompatSpinner) adapterView).getAdapter().getItem(position));
        // The prompt entry's empty id clears the artiste filter, so selecting it reloads all
        // Fusion songs.
        mArtistId = vocalArtistTemp.get_id();
        mArtistsListAdapter.setSelected(position);
        logArtistFilterSelectedEvent(mArtistId, vocalArtistTemp.getName());
        // Reloads from the first page for the new artiste through the same path as a raga change.
        onSelectedRagas(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

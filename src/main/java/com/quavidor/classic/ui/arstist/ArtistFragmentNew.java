/*
 * Shows a dropdown of artists from the server's Fusion category and a paged list of songs for the
 * chosen artist, with playback, playlist, share and offline-download actions on each row. onCreate
 * reads the arguments, onCreateView builds the toolbar, song list, dropdown and scroll listener,
 * and onActivityCreated validates the session token and then fetches the artist list. Picking an
 * artist stores its id in mArtistId and calls onSelectedRagas, which clears the list, resets
 * mIsPagination and requests the first 100 songs. Scrolling to the end sets mIsPagination and
 * requests later blocks, which are appended rather than replacing the list. Playback, favourite
 * and download callbacks from the base fragment only refresh the adapter's rows.
 */
package com.quavidor.classic.ui.arstist;

import android.content.Context;
import android.net.Uri;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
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
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.interfaces.IDialogData;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ArtistDetails;
import com.quavidor.classic.model.ArtistSongs;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.model.VocalArtists;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistFragmentNew extends BasePlayerFragment implements IDialogData, ISongOptionsClick,
        ClassicPlaylistAdapter.OnListItemsClicked,
        IOnSongsListItemClickListener, AdapterView.OnItemSelectedListener
{

    /**
     * Used both as the log tag and as the tag passed to each token validation call.
     */
    private static final String TAG = "ArtistFragmentNew";
    private static final String ARTIST_AND_INSTRUMENTS_LISTING = "fields=name,thumbnail,artistNames,roles,progressiveURL&limit=50";
    private final String mItemType = "artist";
    /**
     * True once any load-more request has started and false again after a new artist is picked; it
     * decides whether a response replaces or appends to the list, and whether errors and empty
     * results are shown.
     */
    private boolean mIsPagination = false;
    /**
     * Index of the chosen artist with the prompt entry left out, set in onItemSelected; -1 until a
     * selection arrives.
     */
    private int mCategoryCurrentSelection = -1;
    /**
     * Adapter position of the row whose more-menu was last opened; updateDownloadInfo does nothing
     * while it is negative.
     */
    private int mOpenedMenuPosition = -1;
    /**
     * Static, so it is shared by every instance of this fragment; each successful song response
     * replaces it with that response's page alone, not with all pages loaded so far.
     */
    public static ArrayList<? extends MediaModel> mArtistSongs;
    private GridLayoutManager mLayoutManager;
    private ArtistDetails mArtistDetails;
    private VolleyWrapper mvolley;
    private Toolbar mToolbar;
    private MediaRouteButton mMediaRouteButton;
    private ImageView mArtistSelectedCircle;
    private ClassicTextView mToolbarTitle;
    private ClassicTextView mNoRecordsText;

    private BitmapPool mPool;
    /**
     * Starts as the id from the arguments and is overwritten with the id of each artist picked in
     * the dropdown; getSongs puts it into the artist query parameter.
     */
    private String mArtistId;
    private FragmentManager fragmentManager;

    private RecyclerView mSongRecyclerView;
    private ISongOptionsClick mSongOptionsClickListener;
    private ClassicPlaylistAdapter mSongAdapter;
    private SlidingPanelController mSlidingPanelController;
    private DialogFragment mDialogFragment;
    private ProgressWheel mSongLoadingProgress;
    private String mSelectedCategory;
    private String mSelectedVocalType;
    /**
     * Category index read from CategoryUtil once in onCreate and returned by getCategory.
     */
    private int mCatagoryId;
    private boolean mIsFromSearch;
    private LinearLayout mArtistsListContainer;
    private Spinner mArtistDropDown;
    private FusionArtistAdapter mArtistsListAdapter;
    /**
     * Artist list shown in the dropdown, with the prompt entry inserted at index 0 when the server
     * returned any artists.
     */
    private ArrayList<VocalData> artistlist;
    private TextView mArtistType;

    public ArtistFragmentNew()
    {
    }

    /**
     * The two parameters are not stored; the fragment gets an empty argument bundle.
     */
    public static ArtistFragmentNew newInstance(String mediaId, String title)
    {
        ArtistFragmentNew fragment = new ArtistFragmentNew();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    /**
     * Reads the artist id, category, vocal type and search flag from the arguments; the browse
     * event is logged only when arguments are present, so its ref_id is the id from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mvolley = VolleyWrapper.getInstance(getActivity());
        fragmentManager = getFragmentManager();
        mCatagoryId = CategoryUtil.getCategorySelectedIndex();
        mPool = Glide.get(getActivity()).getBitmapPool();
        if (getArguments() != null)
        {
            mArtistId = getArguments().getString("selected_item_id");
            mSelectedCategory = getArguments().getString("selected_category");
            mSelectedVocalType = getArguments().getString("vocal_type");
            mIsFromSearch = getArguments().getBoolean("radio_from_search", false);

            logScreenVisitEvent();

        }
    }

    private void logScreenVisitEvent()
    {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("ref_id", mArtistId);
        eventBundle.putString("screen_type", "artistDetail");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(eventBundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mToolbarTitle.setText(mSelectedCategory);
        fetchArtistDetail();
    }

    /**
     * Order matters: initToolbar assigns mToolbar and mMediaRouteButton, which setMediaRouteButton
     * and initUi use; initUi creates the RecyclerView and mLayoutManager, which setSongAdapter and
     * setPagination need.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_artist_new, container, false);
        initToolbar(view);
        setMediaRouteButton(mMediaRouteButton);
        initUi(view);
        setSongAdapter();
        setPagination();
        return view;
    }

    private void initToolbar(View root)
    {
        mToolbar = root.findViewById(R.id.toolbar);
        ImageView mBackButton = mToolbar.findViewById(R.id.back_btn);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    private void initUi(View view)
    {
        mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(mSelectedCategory);
        mNoRecordsText = (ClassicTextView) view.findViewById(R.id.txt_empty_list);
        mSongRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_artisttracks);
        RecyclerView.ItemAnimator animator = mSongRecyclerView.getItemAnimator();
        // Change animations are turned off so that the repeated notifyItemChanged calls, such as
        // those for download progress, rebind a row in place without the change cross-fade.
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mSongLoadingProgress = (ProgressWheel) view.findViewById(R.id.songs_loading);
        mSongOptionsClickListener = this;
        mArtistSelectedCircle = (ImageView) view.findViewById(R.id.image_selected_circle);
        mArtistType = view.findViewById(R.id.txt_artist_type);
        // A grid with a span count of 1 lays the songs out as a single column; the same manager is
        // handed to the load-more scroll listener.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mSongRecyclerView.setLayoutManager(mLayoutManager);
        mArtistsListContainer = (LinearLayout) view.findViewById(R.id.lin_spinner);
        mArtistDropDown = (Spinner) view.findViewById(R.id.artist_spinner);

        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));

        // The dropdown starts with an empty list; handelVocalArtistSuccess fills it later through
        // setListToAdapter.
        mArtistsListAdapter = new FusionArtistAdapter(getActivity(), R.layout.video_spinner_item, new ArrayList<>());
        mArtistDropDown.setAdapter(mArtistsListAdapter);
        mArtistDropDown.setOnItemSelectedListener(this);
    }

    /**
     * The fragment passes itself as the item-click, list-click and song-option listener, so row
     * taps reach onItemClick, onMoreButtonClicked, onDownloadButtonClicked and SongOptionClicked.
     */
    private void setSongAdapter()
    {
        mSongAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(), new ArrayList<>(), getActivity(),
                this, mSongOptionsClickListener, null, this, BaseFragment.FragmentType.GENERAL);
        mSongRecyclerView.setAdapter(mSongAdapter);
    }

    /**
     * Builds the artist-list request for the Fusion category, always asking for the first block of
     * 50 (skip 0), so the dropdown never holds more than the 50 artists the server returns for
     * that request.
     */
    private Uri.Builder requestVocalArtists()
    {
        StringBuilder mBuilder = new StringBuilder();
        // base url
        mBuilder.append(Constants.BASE_URL + "artists");
        Uri.Builder uriBuilder = Uri.parse(mBuilder.toString()).buildUpon();

        uriBuilder.appendQueryParameter("category","Fusion");
        uriBuilder.appendQueryParameter("limit", "50");
        uriBuilder.appendQueryParameter("skip", "0");
        return uriBuilder;
    }

    /**
     * When online, it validates the token first and loads artists only if the fragment is still
     * added when the callback arrives; a failed validation signs the user out through the host
     * activity. When offline, it shows the no-network dialog instead.
     */
    private void fetchArtistDetail()
    {
        if (ClassicUtil.isNetworkConnected(getActivity()))
        {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener()
            {
                @Override
                public void onSuccess()
                {
                    if (!isAdded())
                        return;
                    logArtistDetailScreenVisitEvent("Artist_Details", "Artist");
                    getArtists();

                }

                @Override
                public void onFailed()
                {
                    if (!isAdded())
                        return;
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            },TAG);
        }
        else
        {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void setPagination()
    {
        // A new listener replaces any earlier one. Each page requested skips current_page times
        // 100 songs, matching the limit of 100 per request, so a current_page of 2 asks the server
        // for songs 200 to 299.
        mSongRecyclerView.setOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager)
        {
            @Override
            public void onLoadMore(final int current_page)
            {
                // Set before the network check, so the next response or error is handled as a
                // later page even when this call ends at the no-network dialog.
                mIsPagination = true;
                if (ClassicUtil.isNetworkConnected(getActivity()))
                {
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener()
                    {
                        @Override
                        public void onSuccess()
                        {
                            if (!isAdded())
                                return;

                            // Passes null filters, so no raagas parameter is added to the request.
                            getSongs(null, current_page * 100);
                        }

                        @Override
                        public void onFailed()
                        {
                            if (!isAdded())
                                return;
                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    },TAG);
                }
                else
                {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }

            }
        });
    }

    public int getCategory()
    {
        return mCatagoryId;
    }

    /**
     * Gives the songs endpoint with an artist filter only when an id exists; for example "a1"
     * yields BASE_URL + "songs?artist=a1", while the dropdown prompt's empty id yields just
     * "songs?" and the query lists songs without an artist filter.
     */
    private String doAddArtistInBase(String artist)
    {
        String uri = Constants.BASE_URL + "songs?";
        if (TextUtils.isEmpty(artist))
            return uri;
        return uri + "artist=" + artist;
    }

    /**
     * Builds the query by hand and picks one of four field sets by category: Fusion adds category,
     * Artiste adds neither category nor type, search results add neither, and every other case
     * adds the vocal type and category. For Fusion, artist a1 and count 100 the URI is
     * "songs?artist=a1" followed by the fields, "&&category=Fusion&limit=100&skip=100".
     */
    private void getSongs(final ArrayList<String> filters, int count)
    {
        showSongProgressWheel();
        StringBuilder mBuilder = new StringBuilder();
        String uri;
        // Filters become a comma-separated raagas parameter; for ["x", "y"] the builder holds
        // "&raagas=x,y", with no trailing comma after the last value.
        if (filters != null && filters.size() > 0)
        {
            mBuilder.append("&raagas=");
            for (int i = 0; i < filters.size(); i++)
            {
                if (i == filters.size() - 1) // if its last append this way
                {
                    mBuilder.append(filters.get(i));
                }
                else
                    // delimted by , till lst
                {
                    mBuilder.append(filters.get(i));
                    mBuilder.append(",");
                }
            }
            Log.d(TAG, "Raga Params " + mBuilder);
        }

        // base url
        if ("Fusion".equals(mSelectedCategory))
        {
            uri = doAddArtistInBase(mArtistId) + mBuilder.toString() +
                    "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&" +
                    "&category=" + mSelectedCategory + "&limit=100&skip=" + count;
        }
        else if ("Artiste".equals(mSelectedCategory))
        {
            uri = doAddArtistInBase(mArtistId) + mBuilder.toString() +
                    "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary" +
                    "&limit=100&skip=" + count;
        }
        else if (mIsFromSearch)
        {
            uri = doAddArtistInBase(mArtistId) + mBuilder.toString() +
                    "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&" +
                    "&limit=100&skip=" + count;
        }
        else
        {
            uri = doAddArtistInBase(mArtistId) + mBuilder.toString() +
                    "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary&" +
                    "type=" + mSelectedVocalType + "&category=" + mSelectedCategory + "&limit=100&skip=" + count;
        }
        // Spaces in the category, vocal type or artist id are percent-encoded by hand because the
        // string is concatenated and never passed through Uri encoding.
        uri = uri.replaceAll(" ", "%20");

        // Any earlier "no records" message is hidden while the new request is pending.
        mNoRecordsText.setVisibility(View.GONE);

        Uri.Builder uriBuilder = Uri.parse(uri).buildUpon();
        Log.d(TAG, uri);
        GsonRequest<ArtistSongs> request = new GsonRequest<>(Request.Method.GET, uriBuilder.toString(), ArtistSongs.class, null, new Response.Listener<ArtistSongs>()
        {
            @Override
            public void onResponse(ArtistSongs response)
            {
                // Responses that arrive after the fragment is detached are dropped, so the
                // handlers never touch views of a fragment that is no longer added.
                if (!isAdded())
                    return;
                handelGetSongSuccess(response, filters);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (!isAdded())
                    return;
                handelGetSongError(error);
            }
        });
        mvolley.addToRequestQueue(request);
    }

    /**
     * Expects an error body holding a JSON object with a "meta" object, which ClassicUtil turns
     * into a message. On a first-page failure the shared list and the adapter are emptied and the
     * message is shown; on a later-page failure the loaded songs stay and nothing is shown. A body
     * that is not JSON is only logged, and the progress wheel is hidden in every case.
     */
    private void handelGetSongError(VolleyError error)
    {
        Log.d(TAG, "SONGS FAILED TO LOAD" + error.toString());
        if (error != null && error.networkResponse != null &&
                error.networkResponse != null && error.networkResponse.data != null)
        {
            Log.d(TAG, "SONGS FAILED TO LOAD" + Arrays.toString(error.networkResponse.data));
            String str = new String(error.networkResponse.data);
            try
            {
                JSONObject jsonObject = new JSONObject(str);
                Log.d(TAG, "FILTERS FAILED" + jsonObject);
                JSONObject metaobj = jsonObject.getJSONObject("meta");
                ClassicUtil.getErrorMessage(metaobj);
                if (!mIsPagination && mArtistSongs != null)
                {
                    mArtistSongs.clear();
                    if (mSongAdapter != null)
                    {
                        mSongAdapter.mPlaylist.clear();
                        mSongAdapter.notifyDataSetChanged();
                    }
                }
                if (!mIsPagination)
                {
                    mNoRecordsText.setText(ClassicUtil.getErrorMessage(metaobj).getDebugMessage());
                    mNoRecordsText.setVisibility(View.VISIBLE);
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        hideSongProgressWheel();
    }

    /**
     * Chooses how new songs reach the adapter: a request with filters replaces the list, a later
     * page is appended, and a first page replaces it. Each batch first passes through
     * MediaDownloadManager.addDownloadIdSong so that rows carry their download ids.
     */
    private void handelGetSongSuccess(ArtistSongs response, ArrayList<String> filters)
    {
        if (getActivity() == null)
        {
            return;
        }

        if (response != null)
        {
            ArrayList songs = response.getData();
            if (songs != null)
            {
                mArtistSongs = songs;
                if (songs != null && songs.size() > 0)
                {
                    if (filters != null && filters.size() > 0) // to reset the old lst and replace it by new one from user's selection.
                    {
                        mSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                    }
                    else if (mIsPagination)
                    {
                        mSongAdapter.addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                    }
                    else
                    {
                        mSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs));
                    }
                }
                else // If songs size is zero after applying filter
                {
                    if (!mIsPagination)
                    {
                        mNoRecordsText.setText("No Songs Found");
                        mNoRecordsText.setVisibility(View.VISIBLE);
                    }
                }
                Log.d(TAG, "SONGS: " + String.valueOf(songs.size()));
            }
        }
        hideSongProgressWheel();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * The host activity must implement SlidingPanelController; if it does not, the cast fails with
     * a ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            mSlidingPanelController = (SlidingPanelController) context;
        }
        catch (final ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement SlidingPanelController");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clear the stored raagas selection.
        ClassicUtil.clearRagasList(getActivity(), "selected_ragas");
    }

    /**
     * A null metadata leaves the list alone; any other change rebinds every row so they reflect
     * the current track.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata)
    {
        if (metadata == null)
        {
            return;
        }

        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state)
    {
        mSongAdapter.notifyDataSetChanged();
    }

    /**
     * getView may be null when this runs before the view exists or after it is destroyed.
     */
    @Override
    protected void updateNotificationCount(int notificationCount)
    {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void onFavoriteSongStatusChanged()
    {
        mSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged()
    {
        mSongAdapter.notifyDataSetChanged();
    }

    //Raagas listener
    @Override
    public void onSelectedRagas(Object ragasListObject)
    {
        //When ragas are changng reset it to 0th position so that new songs can be fetched.

        if (ClassicUtil.isNetworkConnected(getActivity()))
        {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener()
            {
                @Override
                public void onSuccess()
                {
                    if (!isAdded())
                        return;
                    // The list is cleared only if the device is still online when token validation
                    // finishes; the first page is requested either way.
                    if (ClassicUtil.isNetworkConnected(getActivity()))
                        if (mArtistSongs != null)
                        {
                            mArtistSongs.clear();
                            if (mSongAdapter != null)
                            {
                                mSongAdapter.clearData();
                                mSongAdapter.notifyDataSetChanged();
                            }
                        }
                    // Must be reset before getSongs so that the response replaces the list instead
                    // of appending to it, and so that a failure or empty result on this new first
                    // page is shown to the user.
                    mIsPagination = false;
                    getSongs(null, 0);
                    // Replaces the scroll listener with a new instance, so any paging state held
                    // by the old one is dropped for the new artist.
                    setPagination();
                }

                @Override
                public void onFailed()
                {
                    if (!isAdded())
                        return;
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            },TAG);
        }
        else
        {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Logs a raaga filter event through ClassicTracker; no method shown in this class calls it.
     */
    private void logRaagasSelectedEvent()
    {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Filter_Type", "Raaga");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", eventData, true);
    }


    /**
     * The item is cast to Song before the switch, so this handler expects song rows. Adding to a
     * playlist opens PlaylistDialogFragment with this fragment as its target, and sharing builds a
     * caption from the song name and a link from its id.
     */
    @Override
    public void SongOptionClicked(MediaModel item, SongOptions options)
    {
        Song mSong = (Song) item;
        Log.d(TAG, "Playlist Item Clicked");

        if (mSong != null)
        {
            switch (options)
            {
                case ADDTOPLAYLIST:
                    Log.d(TAG, "Playlist Item Clicked");
                    PlaylistDialogFragment mPlylstoptnFragment = PlaylistDialogFragment.newInstance();
                    mPlylstoptnFragment.setArguments(getMediaModel(item, new Bundle()));
                    mPlylstoptnFragment.setTargetFragment(ArtistFragmentNew.this, 0);
                    mPlylstoptnFragment.show(fragmentManager.beginTransaction(), "playlist_dialog");
                    break;
                case SHARE:
                    ShareModel mShareModel = new ShareModel();
                    mShareModel.setmCaption(mSong.getName());
                    String sharingLink = ClassicUrlUtils.getSongShareLinkUrl(getActivity(), mSong.get_id());
                    mShareModel.setmLink(sharingLink);
                    ClassicUtil.shareSongUrl(getActivity(), mShareModel);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Song and Video are both stored under the same "song" key; any other MediaModel leaves the
     * bundle unchanged.
     */
    private Bundle getMediaModel(MediaModel item, Bundle bundle)
    {
        if (item instanceof Song)
            bundle.putParcelable("song", (Song) item);
        else if (item instanceof Video)
            bundle.putParcelable("song", (Video) item);
        return bundle;
    }

    /**
     * Stores the position for updateDownloadInfo. If the row with the opened menu is the last
     * visible one, the list scrolls smoothly to it so that the row is brought fully into view.
     */
    @Override
    public void onMoreButtonClicked(int adapterPosition)
    {
        mOpenedMenuPosition = adapterPosition;
        int lastVisiblePostion = mLayoutManager.findLastVisibleItemPosition();
        if (mLayoutManager != null && adapterPosition == lastVisiblePostion)
        {
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mSongRecyclerView.smoothScrollToPosition(adapterPosition);
        }
    }

    /**
     * Rebuilds the download ids for every row, not just the tapped one, and pushes the updated
     * list back into the adapter.
     */
    @Override
    public void onDownloadButtonClicked(int adapterPosition)
    {
        if (mSongAdapter != null)
        {
            ArrayList<MediaModel> items = mSongAdapter.getAdapterData();
            ArrayList<MediaModel> updatedItems = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), items);
            mSongAdapter.updateData(updatedItems);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Runs only after a more-menu has been opened. For each row it reads the current user's
     * download status from the database and stores it; for downloads in progress it also stores
     * the progress, but redraws only the row at mOpenedMenuPosition, so other rows show their new
     * values at their next rebind.
     */
    @Override
    protected void updateDownloadInfo()
    {
        if (mOpenedMenuPosition < 0 || getActivity() == null || mSongAdapter == null)
        {
            return;
        }
        ArrayList<MediaModel> items = mSongAdapter.getAdapterData();
        if (items.isEmpty())
        {
            return;
        }
        // Counts rows in adapter order so that it matches the adapter position stored in
        // mOpenedMenuPosition.
        int jsopIndex = 0;
        for (MediaModel item : items)
        {
            int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(item.get_id(), ClassicUtil.getUserId(getActivity()));
            item.setDownloadStatus(status);
            // 3: download in progress
            if (status == 3)
            {
                int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), item.get_id(), item.getDownloadId());
                item.setDownloadProgress(progress);
                if (mOpenedMenuPosition == jsopIndex)
                {
                    mSongAdapter.notifyItemChanged(jsopIndex);
                }
            }
            jsopIndex++;
        }
    }

    @Override
    protected void castIconVisibility(boolean visible)
    {
        if (mMediaRouteButton != null)
        {
            if (visible)
            {
                mMediaRouteButton.setVisibility(View.GONE);
            }
            else
            {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mSongAdapter != null)
        {
            mSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onMediaButtonClick()
    {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int cast)
    {

    }

    @Override
    protected void onVideoMetaChanged(Video video)
    {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state)
    {

    }

    /**
     * Without a playback state the tap is ignored. When nothing is playing, the tapped song starts
     * from the adapter's song list. While playing or buffering, tapping the current song pauses it
     * and tapping another switches to it. An empty media id never starts playback, and any other
     * state is ignored.
     */
    @Override
    public void onItemClick(String mediaId, ArrayList<MediaModel> items, MediaModel item,
                            int position)
    {
        PlaybackStateCompat stateCompat = getPlaybackState();
        if (stateCompat == null)
        {
            return;
        }

        int state = stateCompat.getState();

        switch (state)
        {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            case 777: // non-standard state value
                if (!TextUtils.isEmpty(mediaId))
                {
                    playFromMediaId(mSongAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId))
                {
                    pause();
                }
                else
                {
                    if (!TextUtils.isEmpty(mediaId))
                    {
                        playFromMediaId(mSongAdapter.getSongsList(), mediaId, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * With the Wi-Fi-only setting on, a download starts only over Wi-Fi and a popup explains
     * otherwise. With it off, Wi-Fi or mobile data both start it, and with neither connection
     * nothing happens. A false result from startDownload shows a failure popup.
     */
    @Override
    public void onSongDownloadClicked(MediaModel song)
    {
        Song item = (Song) song;
        if (ClassicUtil.getWiFiEnaled(getActivity()))
        {
            if (NetworkUtils.isConnectedWifi(getActivity()))
            {
                boolean state = MediaDownloadManager.getInstance().startDownload(getActivity(), item);
                if (!state)
                {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
            else
            {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        }
        else
        {
            if (NetworkUtils.isConnectedWifi(getActivity()))
            {
                boolean state = MediaDownloadManager.getInstance().startDownload(getActivity(), item);
                if (!state)
                {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
            else if (NetworkUtils.isConnectedMobile(getActivity()))
            {
                boolean state = MediaDownloadManager.getInstance().startDownload(getActivity(), item);
                if (!state)
                {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }

    /**
     * Work is moved to the UI thread before the adapter is touched. The adapter data is copied so
     * that addDownloadIdSong works on a separate list, and the activity is checked again inside
     * the runnable because the fragment may detach before it runs.
     */
    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle options)
    {
        if (getActivity() == null)
        {
            return;
        }

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mSongAdapter == null)
                {
                    return;
                }
                ArrayList<MediaModel> items = new ArrayList<>(mSongAdapter.getAdapterData());
                if (getActivity() == null)
                {
                    return;
                }
                ArrayList<MediaModel> updatedItems = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), items);
                mSongAdapter.updateData(updatedItems);
            }
        });
    }

    /**
     * The dropdown's index 0 is the prompt entry, so position minus 1 is the index in the artist
     * list without it; for example, position 3 maps to 2. Choosing the prompt sets an empty artist
     * id, which drops the artist filter from the song query.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        mCategoryCurrentSelection = position - 1;
        AppCompatSpinner spinner = (AppCompatSpinner) adapterView;
        VocalData data = (VocalData) spinner.getAdapter().getItem(position);
        String filterId = data.get_id();
        mArtistId = filterId;
        logArtistFilterSelectedEvent(filterId, data.getName());
        // Passing null reloads the first page of songs for the newly set mArtistId.
        onSelectedRagas(null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    //region API to list the vocal artists

    public void getArtists()
    {
        showSongProgressWheel();
        mNoRecordsText.setText("");

        Uri.Builder uriBuilder = requestVocalArtists();

        GsonRequest<VocalArtists> request = new GsonRequest<>(
                Request.Method.GET,
                uriBuilder.toString(),
                VocalArtists.class,
                null,
                new Response.Listener<VocalArtists>()
                {
                    @Override
                    public void onResponse(VocalArtists response)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }

                        handelVocalArtistSuccess(response);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        handelVocalArtistError(error);
                    }
                });
        mvolley.addToRequestQueue(request);
    }

    /**
     * The progress wheel is hidden first so that it also goes away when the body cannot be parsed.
     * The server message replaces the text only while no later page is loading, and the message's
     * visibility is left as it is.
     */
    private void handelVocalArtistError(VolleyError error)
    {
        hideSongProgressWheel();
        if (error != null && error.networkResponse != null &&
                error.networkResponse != null && error.networkResponse.data != null)
        {
            String str = new String(error.networkResponse.data);
            try
            {
                JSONObject jsonObject = new JSONObject(str);
                JSONObject metaobj = jsonObject.getJSONObject("meta");

                ClassicUtil.getErrorMessage(metaobj);
                if (!mIsPagination)
                {
                    mNoRecordsText.setText(ClassicUtil.getErrorMessage(metaobj).getDebugMessage());
                }

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void setListToAdapter(ArrayList<VocalData> list)
    {
        mArtistsListAdapter.setData(list);
        hideSongProgressWheel();
    }

    /**
     * A "choose" prompt with an empty id is put at index 0 only when the server returned at least
     * one artist, so a non-empty dropdown always starts with the prompt. A null or empty list
     * shows "No artistes found" and hides the song list, unless a later page is loading.
     */
    private void handelVocalArtistSuccess(VocalArtists response)
    {
        if (getActivity() != null)
        {
            hideSongProgressWheel();
            artistlist = response.getData();

            VocalData data = new VocalData();
            data.setName(getString(R.string.video_filter_prompt));
            data.set_id("");

            if (artistlist != null && artistlist.size() > 0)
            {
                artistlist.add(0, data);
            }

            if (artistlist != null && artistlist.size() > 0)
            {
                setListToAdapter(artistlist);
                mNoRecordsText.setVisibility(View.GONE);
                mSongRecyclerView.setVisibility(View.VISIBLE);
            }
            else
                // No Artist's found from server
            {
                if (mArtistsListAdapter != null)
                {
                    if (!mIsPagination)
                    {
                        mNoRecordsText.setText("No artistes found");
                        mNoRecordsText.setVisibility(View.VISIBLE);
                        mSongRecyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The itemType parameter holds the artist's display name and is logged as the filter name,
     * with the artist id as the filter id.
     */
    private void logArtistFilterSelectedEvent(String eventValue, String itemType)
    {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("Filter_ID", eventValue);
        eventData.put("Filter_Name", itemType);
        eventData.put("Filter_Type", "Artist");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", eventData, true);
    }

    //endregion
    private void logArtistDetailScreenVisitEvent(String action, String category)
    {
    }

    /**
     * The songs request and the artists request share this single progress wheel, so whichever
     * finishes first hides it.
     */
    private void hideSongProgressWheel()
    {
        mSongLoadingProgress.setVisibility(View.GONE);
    }

    private void showSongProgressWheel()
    {
        mSongLoadingProgress.setVisibility(View.VISIBLE);
    }

}

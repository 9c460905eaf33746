/*
 * Shows one tab of song search results: it fetches pages of songs over Volley from the search URL
 * in its arguments, fills a single-column RecyclerView through ClassicPlaylistAdapter, and reports
 * the result count to an OnSwitchTab host. onAttach reads the arguments and onCreateView builds
 * the view and adapter. The first page (skip 0) is requested only after the token check succeeds;
 * scrolling to the end requests later pages, which are appended instead of replacing the list. Row
 * taps go to the media controller to play or pause. The options, download and playback callbacks
 * from the base class redraw rows or refresh their download state from MediaDownloadManager and
 * the database. These paths share the adapter, mOpenedMenuPosition and mIsPagination.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.SearchSong;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.myplaylist.ClassicPlaylistAdapter;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.ui.widgets.OnSwitchTab;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own options, list-item and song-click listener, so the adapter's callbacks all land
 * in the methods below.
 */
public class ClassicSongsListFragment extends BasePlayerFragment implements ISongOptionsClick,
        ClassicPlaylistAdapter.OnListItemsClicked, IOnSongsListItemClickListener {

    /**
     * Picks which switch case handles results; taken from the selected_category argument, 0 when
     * absent.
     */
    private int mCategoryId;
    private RecyclerView mSearchSongListRecyclerView;
    /**
     * Each response replaces this list, so it holds only the most recent page, not everything
     * shown.
     */
    public ArrayList<Song> songList;
    /**
     * Last non-empty page received; an empty or failed first page clears it and redraws the
     * adapter.
     */
    private ArrayList<Song> mArtistDetailsList;
    private ClassicPlaylistAdapter mSongsSearchRecyclerAdapter;
    /**
     * Must already carry a query string, since pages are requested by appending "&skip=N"; for
     * example a URL ending in ?q=x becomes ?q=x&skip=50.
     */
    private String mSearchUrl = null;
    private String mSearchText = null;
    private ProgressWheel mLoadingProgress;
    private GridLayoutManager mLayoutManager;
    /**
     * Row whose options menu was last opened, or -1 for none; updateDownloadInfo does nothing
     * while it is -1 and redraws only this row.
     */
    private int mOpenedMenuPosition = -1;
    private DialogFragment playlistDialog;
    private ISongOptionsClick mSongOptionsClickListener;
    /**
     * False until the first load-more; after that every response is appended, and empty or failed
     * pages leave the list and the tab count alone.
     */
    private boolean mIsPagination = false;
    private ClassicTextView txtNoRecordMessage;
    private Runnable mRunnable;
    private Handler mHandler;
    private static final String TAG = "ClassicSongsListFragment";
    private OnSwitchTab mOnSwitchTab;
    private Uri.Builder artistUriBuilder;

    /**
     * Stores the category, search URL and search text as arguments so they survive fragment
     * re-creation; onAttach reads them back.
     */
    public static ClassicSongsListFragment create(int pos, String mUrl, String searchText) {
        ClassicSongsListFragment f = new ClassicSongsListFragment();
        Bundle b = new Bundle();
        b.putInt("selected_category", pos);
        b.putString("search_url", mUrl);
        b.putString("search_string", searchText);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so songList is non-null before the first response arrives.
        songList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_songs_fragment, container, false);
        //for custom doanload progress bar animation turn off default animation
        mSearchSongListRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_searchtracks);
        RecyclerView.ItemAnimator itemAnim = mSearchSongListRecyclerView.getItemAnimator();
        if (itemAnim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnim).setSupportsChangeAnimations(false);
        }
        mLoadingProgress = view.findViewById(R.id.artist_loading);
        mSongOptionsClickListener = this;
        txtNoRecordMessage = view.findViewById(R.id.txt_empty_list);
        mSongOptionsClickListener = this;
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        // Single-column grid; it must exist before initializeSongsListUI and setPagination, which
        // both use it.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        // Builds artistUriBuilder from mCategoryId, which onAttach has already set.
        requestSongsLists();
        // Creates the adapter before any request is sent, so the response callbacks always find
        // it.
        initializeSongsListUI(view);

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // The first page is requested only after the token check passes; on failure the
            // hosting activity signs the user out, which assumes the host is a
            // BaseMiniPlayerActivity.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    createSongsListGSonRequest(mCategoryId, 0);
                }

                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            // Offline: no request is made and the host shows its no-network dialog.
            mFragmentInteractionListener.showNoNetworkDialog();
        }

        return view;
    }

    private void hideProgressWheel() {
        // Null only before onCreateView has run.
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
    }

    private void showProgressWheel() {
        // Assumes onCreateView has already set mLoadingProgress.
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one page of results starting at skip; through mIsPagination the listeners decide
     * whether it replaces or extends the shown list. The message text is blanked first so a stale
     * no-results line doesn't stay above new results.
     */
    private void createSongsListGSonRequest(final int categoryId, int skip) {
        showProgressWheel();
        txtNoRecordMessage.setText("");
        String mSongsListURL = mSearchUrl + "&skip=" + skip;
        Response.Listener<SearchSong> mListener = new Response.Listener<SearchSong>() {
            @Override
            public void onResponse(SearchSong response) {
                // The wheel is hidden before the isAdded check, so it goes away even when the
                // result itself is dropped.
                hideProgressWheel();
                // Results that arrive after the fragment is detached are dropped, since the
                // activity and resources used below are not available then.
                if (!isAdded()) {
                    return;
                }
                songList = response.getData();
                if (songList.size() > 0) {
                    // The three known categories handle results the same way; any other category
                    // id leaves the list, mArtistDetailsList and the tab count untouched.
                    switch (categoryId) {
                        case 0:
                            setListToAdapter(songList);
                            mArtistDetailsList = songList;
                            break;
                        case 1:
                            setListToAdapter(songList);
                            mArtistDetailsList = songList;
                            break;
                        case 2:
                            setListToAdapter(songList);
                            mArtistDetailsList = songList;
                            break;
                    }
                } else if (!mIsPagination) {
                    // An empty first page clears whatever was shown and reports 0 results to the
                    // tab host. An empty load-more page leaves the shown list as it is.
                    if (mArtistDetailsList != null) {
                        mArtistDetailsList.clear();
                        mSongsSearchRecyclerAdapter.notifyDataSetChanged();
                    }
                    txtNoRecordMessage.setText("No results matching your search criteria.");
                    if (mOnSwitchTab != null) {
                        mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, 0);
                    }
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressWheel();
                if (!isAdded()) {
                    return;
                }
                // Every failure with a non-null error reports 0 songs to the tab host when one is
                // set; only the JSON branch also clears the list and sets the message.
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            String responseBody = new String(error.networkResponse.data);
                            try {
                                // The body must be a JSON object holding a meta object, otherwise
                                // the JSONException branch runs. For example, a plain-text error
                                // body only reports 0 results and leaves the message text empty,
                                // as it was blanked when the request started.
                                JSONObject obj = new JSONObject(responseBody);
                                JSONObject metaObject = obj.getJSONObject("meta");
                                ClassicUtil.getErrorMessage(metaObject);
                                if (!mIsPagination) {
                                    if (mArtistDetailsList != null) {
                                        mArtistDetailsList.clear();
                                        if (mSongsSearchRecyclerAdapter != null) {
                                            mSongsSearchRecyclerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    if (mOnSwitchTab != null) {
                                        mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, 0);
                                    }
                                }
                                // Load-more failures change no text, so an error on page 3 leaves
                                // pages 1 and 2 on screen without a message.
                                if (!mIsPagination) {
                                    // With search text, the localized no-result string is
                                    // formatted with it; without it, the server's debug message
                                    // from meta is shown.
                                    if (mSearchText != null) {
                                        txtNoRecordMessage.setText(String.format(getResources().getString(R.string.global_search_no_result), mSearchText));
                                    } else {
                                        txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(metaObject).getDebugMessage());
                                    }
                                    txtNoRecordMessage.setVisibility(View.VISIBLE);
                                    if (mOnSwitchTab != null) {
                                        mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, 0);
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                if (mOnSwitchTab != null) {
                                    mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, 0);
                                }
                            }

                        } else {
                            if (mOnSwitchTab != null) {
                                mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, 0);
                            }
                        }
                    } else {
                        if (mOnSwitchTab != null) {
                            mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, 0);
                        }
                    }
                }
            }
        };
        // The response is mapped to SearchSong, whose getData list feeds the listener above; the
        // wrapper's shared queue runs the request asynchronously.
        GsonRequest<SearchSong> addSongs = new GsonRequest<SearchSong>(Request.Method.GET, mSongsListURL,
                SearchSong.class, null, mListener, mErrorListener);
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(addSongs);
    }

    /**
     * Both paths first pass the page through MediaDownloadManager.addDownloadIdSong so rows carry
     * download ids. A first page replaces the adapter data and reports its size to the tab host. A
     * load-more page is appended and reports nothing, so the tab count reflects only the first
     * page.
     */
    private void setListToAdapter(ArrayList<Song> songList) {
        if (mIsPagination) {
            mSongsSearchRecyclerAdapter
                    .addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songList));
        } else {
            if (mOnSwitchTab != null) {
                mOnSwitchTab.onResult(SearchFragment.Categories.SONGS, songList.size());
            }
            mSongsSearchRecyclerAdapter
                    .setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songList));
        }
    }

    private void initializeSongsListUI(View rootview) {
        // Normally already found in onCreateView; this lookup covers a call made before that.
        if (mSearchSongListRecyclerView == null) {
            mSearchSongListRecyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerview_searchtracks);
        }
        mSearchSongListRecyclerView.setLayoutManager(mLayoutManager);
        // Starts with an empty list; data arrives later through setListToAdapter.
        mSongsSearchRecyclerAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(), new ArrayList<MediaModel>(), getActivity(),
                this, mSongOptionsClickListener, null, this, BaseFragment.FragmentType.GENERAL);
        mSearchSongListRecyclerView.setAdapter(mSongsSearchRecyclerAdapter);
        setPagination();
    }

    /**
     * Builds a songs URI on artistUriBuilder. Ids 0 to 2 add a category filter taken from string
     * resources, and any other id adds a shorter fields list. Every id then gets the full fields
     * list and limit=10.
     */
    private void requestSongsLists() {
        artistUriBuilder = Uri.parse(Constants.BASE_URL + "songs/").buildUpon();
        switch (mCategoryId) {
            case 0:
                artistUriBuilder.appendQueryParameter("category",
                        getString(R.string.category_carnatic));
                break;
            case 1:
            artistUriBuilder.appendQueryParameter("category",
                    getString(R.string.category_hindustani));
                break;
            case 2:
                artistUriBuilder
                        .appendQueryParameter("category", getString(R.string.category_fusion));
                break;
            default:
                artistUriBuilder.appendQueryParameter("fields", "name,progressiveURL,artistNames");
                break;
        }
        artistUriBuilder.appendQueryParameter("fields", "name,album,progressiveURL,artistNames,categories");
        artistUriBuilder.appendQueryParameter("limit", String.valueOf(10));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("selected_category", 0);
            mSearchUrl = getArguments().getString("search_url");
            mSearchText = getArguments().getString("search_string");
        }
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
        // Null metadata is ignored; otherwise every row is rebound.
        if (mediaMetadata == null) {
            return;
        }
        mSongsSearchRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Every playback state change rebinds all rows; this assumes the view, and with it the
        // adapter, has been created.
        mSongsSearchRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mSongsSearchRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mSongsSearchRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void SongOptionClicked(MediaModel mediaModel, SongOptions opt) {
        Log.d("PLAYLIST", "Playlist Item Clicked");
        if (mediaModel != null) {
            switch (opt) {
                case ADDTOPLAYLIST:
                    // Only the newInstance result is shown; the song goes in as the "song"
                    // argument, and this fragment is set as target with request code 0.
                    playlistDialog = new PlaylistDialogFragment();
                    playlistDialog = PlaylistDialogFragment.newInstance();
                    Bundle songBundle = getMediaModel(mediaModel, new Bundle());
                    playlistDialog.setArguments(songBundle);
                    playlistDialog.setTargetFragment(this, 0);
                    playlistDialog.show(getFragmentManager().beginTransaction(), "playlist_dialog");
                    break;
                case SHARE:
                    ShareModel mModel = new ShareModel();
                    // Share assumes the model is a Song, and the cast throws for a Video. The link
                    // is BASE_URL + "songs/" + id + "/share", so id abc gives ...songs/abc/share.
                    mModel.setmCaption(((Song) mediaModel).getName());
                    mModel.setmLink(Constants.BASE_URL + "songs/" + mediaModel.get_id() + "/share");
                    ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), mModel);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Both Song and Video go under the same "song" key; any other MediaModel leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle songBundle) {
        if (mediaModel instanceof Song) {
            songBundle.putParcelable("song", (Song) mediaModel);
        } else if (mediaModel instanceof Video) {
            songBundle.putParcelable("song", (Video) mediaModel);
        }
        return songBundle;
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    /**
     * Rebinds rows and then re-derives download ids for all adapter data; onDownloadButtonClicked
     * does not read the 0.
     */
    public void updateSongStatus(String songId) {
        if (mSongsSearchRecyclerAdapter != null) {
            mSongsSearchRecyclerAdapter.notifyDataSetChanged();
        }
        onDownloadButtonClicked(0);
    }

    public void updateSongStatus() {
        if (mSongsSearchRecyclerAdapter != null) {
            mSongsSearchRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMoreButtonClicked(int item_position) {
        // Remembered so updateDownloadInfo knows which row to redraw.
        mOpenedMenuPosition = item_position;
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        // When the tapped row is the last visible one, it is scrolled fully into view.
        if (mLayoutManager != null && item_position == lastVisibleItemPosition) {
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mSearchSongListRecyclerView.smoothScrollToPosition(item_position);
        }
    }

    @Override
    public void onDownloadButtonClicked(int position) {
        if (mSongsSearchRecyclerAdapter != null) {
            // Ignores position: the whole adapter list is passed through addDownloadIdSong and
            // written back with updateData.
            ArrayList<MediaModel> songsList = mSongsSearchRecyclerAdapter.getAdapterData();
            mSongsSearchRecyclerAdapter
                    .updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songsList));
        }
    }

    @Override
    public void onResume() {
        // Rebinds rows on every resume so they show the current download and playback state, then
        // logs a browse event that carries the search text.
        super.onResume();
        if (mSongsSearchRecyclerAdapter != null) {
            mSongsSearchRecyclerAdapter.notifyDataSetChanged();
        }
        if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_type", "search");
            bundle.putString("screen_name", getString(R.string.title_search));
            bundle.putString("tab_name", getString(R.string.songs));
            bundle.putString("search_string", mSearchText);
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {
        if (getActivity() != null) {
            // The adapter update is posted to the UI thread because RecyclerView adapters must be
            // changed there; it does not assume which thread the caller is on.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSongsSearchRecyclerAdapter != null) {
                        // A copy is taken so addDownloadIdSong works on a list separate from the
                        // one the adapter holds.
                        ArrayList<MediaModel> songsList = new ArrayList<>(mSongsSearchRecyclerAdapter.getAdapterData());
                        // The fragment can detach between posting and running, so the activity is
                        // checked again.
                        if (getActivity() == null) {
                            return;
                        }
                        mSongsSearchRecyclerAdapter.updateData(
                                MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songsList));
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void updateDownloadInfo() {
        // Nothing is refreshed until a row's menu has been opened.
        if (mOpenedMenuPosition < 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mSongsSearchRecyclerAdapter != null) {
            ArrayList<MediaModel> mediaModels = mSongsSearchRecyclerAdapter.getAdapterData();
            if (mediaModels.isEmpty()) {
                return;
            }
            // Tracks adapter position by hand, since the for-each loop gives none.
            int index = 0;
            // Every row's status is reloaded from the database for the current user, but only the
            // opened-menu row is redrawn, and only while its status is 3. For example, with
            // mOpenedMenuPosition 2 and rows 0 to 4, the models of rows 0, 1, 3 and 4 are updated
            // but those rows stay as drawn until a later full rebind.
            for (MediaModel mediaModel : mediaModels) {
                int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.get_id(),
                        ClassicUtil.getUserId(getActivity()));
                mediaModel.setDownloadStatus(status);
                if (status == 3) {
                    mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(),
                            mediaModel.get_id(), mediaModel.getDownloadId()));
                    if (mOpenedMenuPosition == index) {
                        mSongsSearchRecyclerAdapter.notifyItemChanged(index);
                    }
                }
                index++;
            }
        }
    }

    /**
     * Attaches the load-more listener; each page number it reports becomes skip = page * 50, so
     * page 1 asks for skip 50 and page 2 for skip 100.
     */
    private void setPagination() {
        mSearchSongListRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Set before the request so its response is appended instead of replacing the
                // list; nothing in this listener sets it back to false.
                mIsPagination = true;
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    // Each page repeats the token check; on failure the user is signed out, as on
                    // the first page.
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            createSongsListGSonRequest(mCategoryId, current_page * 50);
                        }

                        @Override
                        public void onFailed() {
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
     * Must be set for the tab host to receive result counts; every onResult call is skipped while
     * it is null.
     */
    public void setTabSwitchListener(OnSwitchTab switchTab) {
        mOnSwitchTab = switchTab;
    }

    @Override
    public void onMediaButtonClick() {

    }

    /**
     * Plays or pauses based on the playback state. If the same item is playing or buffering it is
     * paused; otherwise a non-empty mediaId starts playback, with a copy of the adapter's list as
     * the queue. A null state returns without playing, and states not listed below are ignored.
     */
    @Override
    public void onItemClick(String mediaId, ArrayList<MediaModel> videos, MediaModel model, int pos) {
        PlaybackStateCompat stateCompat = getPlaybackState();
        ArrayList<? extends MediaModel> songs = mSongsSearchRecyclerAdapter.getSongsList();
        ArrayList<MediaModel> mSongs = copySongList(songs, mediaId);
        if (stateCompat == null) {
            return;
        }
        switch (stateCompat.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongs, mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            // 777 is not a PlaybackStateCompat constant; it is handled the same way as the stopped
            // and paused states.
            case 777:
                if (!TextUtils.isEmpty(mediaId)) {
                    playFromMediaId(mSongs, mediaId, false);
                }
                break;
            default:
                return;
        }
    }

    /**
     * Shallow copy: the models are shared but the list is not, so later adapter changes don't
     * alter the queue handed to playback.
     */
    private ArrayList<MediaModel> copySongList(ArrayList<? extends MediaModel> children,
                                              String mediaId) {
        return new ArrayList<>(children);
    }

    @Override
    public void onSongDownloadClicked(MediaModel model) {
        // The model must be a Song; a Video would make this cast throw.
        Song song = (Song) model;
        // With the Wi-Fi-only setting on, downloads start only on Wi-Fi and any other connection
        // gets a popup. With it off, Wi-Fi or mobile data start the download; with neither,
        // nothing happens and no message is shown. A false return from startDownload shows the
        // same failure popup in every branch.
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                boolean isDownloaded = MediaDownloadManager.getInstance().startDownload(getActivity(), song);
                if (!isDownloaded) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network",
                        "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                boolean isDownloaded = MediaDownloadManager.getInstance().startDownload(getActivity(), song);
                if (!isDownloaded) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                boolean isDownloaded = MediaDownloadManager.getInstance().startDownload(getActivity(), song);
                if (!isDownloaded) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }

    /**
     * The video and cast callbacks are empty; this list reacts only to audio playback, metadata,
     * favourite and download changes.
     */
    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }

    @Override
    protected void onVideoMetaChanged(Video mediaMetadata) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int newState, int oldState) {

    }

    @Override
    protected void castIconVisibility(boolean enable) {

    }
}

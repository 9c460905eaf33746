/*
 * Loads the signed-in user's audio playlists from the server and shows them in a one-column list
 * through ClassicUserPlaylistAdapter. Playlist options from that list (delete, download for
 * offline, share), row taps and per-song download taps come back to this fragment through its
 * adapter callbacks. On a row tap it starts, resumes or pauses playback according to the current
 * PlaybackStateCompat. The mPlaylists field holds the last server list and the adapter holds a
 * copy with download ids added, so a delete edits mPlaylists and then pushes it into the adapter
 * again. Playlist counts and detail navigation go to an OnPlayListListener that the host must set
 * with setPlayListResponseListener.
 */
package com.quavidor.classic.ui.myplaylist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.IDownloadPlaylist;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.IPlaylistCount;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AddPlaylistResponse;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RemovePlaylist;
import com.quavidor.classic.model.RemovePlaylistResponse;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment passes itself to the adapter several times, as option, download and click callback,
 * so every adapter event is handled by the methods below.
 */
public class AudioPlaylistFragment extends BasePlayerFragment implements
        IDownloadPlaylist,
        ClassicUserPlaylistAdapter.OnListItemsClicked, IPlaylistCount, IOnSongsListItemClickListener {

    /**
     * Used as the caller tag for token validation and as the fragment-manager tag of the FAQ
     * dialog.
     */
    private static final String TAG = "AudioPlaylistFragment";
    public ClassicTextView mToolbarTitle;
    private Toolbar mToolbar;
    private RecyclerView mPlaylistRecyclerView;
    private ProgressWheel mLoadingProgress;
    /**
     * Null until the first successful response; after that it is the server's list, and successful
     * deletes remove items from it.
     */
    private ArrayList<AddPlaylist> mPlaylists;
    private ClassicUserPlaylistAdapter mPlaylistRecyclerAdapter;
    /**
     * Stays false when the fragment has no arguments or the key is absent.
     */
    private boolean mIsFromProfile;

    /**
     * Assigned in onAttach, which runs before onCreateView, so the adapter receives this fragment
     * and not null.
     */
    private IDownloadPlaylist mDeletePlaylist;
    /**
     * While null, count updates and detail navigation are silently dropped.
     */
    private OnPlayListListener mOnPlayListListener;
    /**
     * Only forwarded to when non-null.
     */
    private IFragmentLaunchListener mFragmentLaunchListener;
    /**
     * Kept as a field because onMoreButtonClicked reads the last visible position from it.
     */
    private GridLayoutManager layoutManager;
    private ClassicTextView txtNoRecordMessage;
    private ImageView nothingFoundImage;

    /**
     * Shared Volley queue used for both the list request and the delete request.
     */
    private VolleyWrapper mvolley;


    public static AudioPlaylistFragment newInstance() {
        return new AudioPlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call, onPrepareOptionsMenu would not run for this fragment and the
        // notification and search items would stay in whatever state the activity left them.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // This flag is only stored; the rest of the class does not branch on it.
            mIsFromProfile = getArguments().getBoolean("is_from_profile", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);

        // Forces the options menu to be prepared again, so onPrepareOptionsMenu makes the
        // notification and search items visible on this screen.
        getActivity().invalidateOptionsMenu();
        txtNoRecordMessage = (ClassicTextView) rootView.findViewById(R.id.txt_empty_list);
        nothingFoundImage = (ImageView) rootView.findViewById(R.id.nothing_found);
        // Reads the stored notification count so the badge is correct before any update event
        // arrives.
        int count = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(rootView, count);
        mPlaylistRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_playlist);
        mvolley = VolleyWrapper.getInstance(getActivity());
        // A span count of 1 makes the grid behave as a plain vertical list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        mPlaylistRecyclerView.setLayoutManager(layoutManager);
        mLoadingProgress = (ProgressWheel) rootView.findViewById(R.id.playlist_loading);

        // The playlist request is sent only after the session token is validated. A failed
        // validation signs the user out through a cast to BaseMiniPlayerActivity, so the host
        // activity must be one.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    getPlaylist();
                }

                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            // Offline: no request is made. The empty-state views show the default FAQ message and
            // the no-network dialog opens.
            handlePlaylistEmpty(null);
            mFragmentInteractionListener.showNoNetworkDialog();
        }

        // The adapter starts with an empty list and is filled later by setData. This works because
        // the Volley response is delivered asynchronously, after onCreateView has returned and the
        // adapter exists. The "song" argument matches the type used in the request URL.
        mPlaylistRecyclerAdapter = new ClassicUserPlaylistAdapter(new ArrayList<MediaModel>(),
                getActivity(),
                getMediaControllerProvider(),
                this,
                this,
                mDeletePlaylist,
                this,
                "song");
        mPlaylistRecyclerView.setLayoutManager(layoutManager);
        mPlaylistRecyclerView.setAdapter(mPlaylistRecyclerAdapter);
        // Logged here and again in onResume, so a fresh creation records two browse events.
        logBrowsingData();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The fragment itself is the IDownloadPlaylist given to the adapter.
            mDeletePlaylist = this;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reports a count of 0 so the listener does not keep showing a stale number after this
        // fragment leaves.
        onPlaylistLoaded(0);
    }

    @Override
    protected void castIconVisibility(boolean isConnectionEstablished) {
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored. Otherwise every row is redrawn so the now-playing indicators
        // follow the current track.
        if (metadata == null) {
            return;
        }
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Any playback state change redraws all rows, so the play and pause icons stay in step
        // with the controller.
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoMetaChanged(Video video) {
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
    }


    @Override
    protected void onVideoCastPlayStateChanged(int PlaybackState, int castState) {
    }


    @Override
    public void onDownloadButtonClicked(int position) {

    }

    @Override
    protected void updateNotificationCount(int count) {
        // Redraws the badge on the current root view with the new count.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        // Favorite changes can affect any row, so the whole list is rebound.
        mPlaylistRecyclerAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();

    }

    /**
     * Does nothing at all when offline. Callers that need the empty state or the no-network dialog
     * must handle that case themselves, as onCreateView does.
     */
    private void getPlaylist() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgressWheel();
            // The URL comes only from UrlConstants for the "song" type. The builder adds no query
            // parameters and the extra header map stays empty.
            String url = UrlConstants.getAddPlayListUrl("song");
            Uri.Builder builder = Uri.parse(url).buildUpon();
            HashMap<String, String> extraParams = new HashMap<>();

            // An anonymous TypeToken subclass keeps the generic type at runtime so Gson can
            // deserialize the response.
            Type type = new TypeToken<AddPlaylistResponse>() {
            }.getType();

            GsonRequest<AddPlaylistResponse> request = new GsonRequest<>(Request.Method.GET, builder.toString(), type, AddPlaylistResponse.class, extraParams, null,
                    new com.android.volley.Response.Listener<AddPlaylistResponse>() {
                        @Override
                        public void onResponse(AddPlaylistResponse addPlaylistResponse) {
                            // The response can arrive after the fragment has been removed.
                            // Touching views or calling getString then would throw, so late
                            // responses are dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (addPlaylistResponse != null) {
                                mPlaylists = addPlaylistResponse.getData();
                                // A response with null data reports 0. For example, a list of 3
                                // playlists reports 3 to the listener before the adapter is
                                // filled.
                                onPlaylistLoaded(mPlaylists != null ? mPlaylists.size() : 0);
                                if (mPlaylists != null && !mPlaylists.isEmpty()) {

                                    // Before the list reaches the adapter, MediaDownloadManager
                                    // merges the local download ids for audio into each playlist's
                                    // songs.
                                    mPlaylistRecyclerAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), mPlaylists, "audio"));

                                } else {
                                    // A null or empty list shows the empty-state message with the
                                    // default text.
                                    handlePlaylistEmpty(null);
                                }
                            }
                            // A null response object skips both branches, but the spinner is still
                            // hidden here.
                            hideProgressWheel();
                        }
                    },

                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (!isAdded()) {
                                return;
                            }
                            // Errors go to the empty-state handler, which tries to show the
                            // server's own message.
                            handlePlaylistEmpty(volleyError);
                        }
                    });

            mvolley.addToRequestQueue(request);
        }
    }

    /**
     * Handles when Exception on Playlist
     */
    private void handlePlaylistEmpty(VolleyError volleyError) {

        // Reads the message from the error body. A body such as {"meta":{...}} yields the debug
        // message that ClassicUtil extracts from the meta object. A body that is not JSON, or has
        // no "meta" key, is logged and the fallback message is used.
        String errorMessage=null;
        if(volleyError!=null && volleyError.networkResponse!=null && volleyError.networkResponse.data!=null){
            String mJSONString=new String(volleyError.networkResponse.data);
            try {
                JSONObject jsonObject = new JSONObject(mJSONString);
                JSONObject metaResponse = jsonObject.getJSONObject("meta");
                errorMessage = ClassicUtil.getErrorMessage(metaResponse).getDebugMessage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Covers no error object, no response body, a parse failure or an empty debug message.
        if(TextUtils.isEmpty(errorMessage)) {
            errorMessage = getString(R.string.playlist_audio_faq_msg);
        }

        // Only a message containing the localized "click" text gets a clickable "click here" span
        // that opens the FAQ. Any other message leaves the text view with the text it already had.
        if(errorMessage.contains(getString(R.string.click))){
            ClassicUtil.setSpannableText(txtNoRecordMessage, errorMessage, getString(R.string.click_here), new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked at tap time, not when the span was built, because the
                // link may be tapped much later.
                if(ClassicUtil.isNetworkConnected(getActivity())) {
                    DialogWebView dialogWebView = new DialogWebView();
                    Bundle bundle = new Bundle();
                    bundle.putString("webview_title", "FAQs");
                    // The page URL is the FAQ base link followed by the playlist FAQ tag string.
                    bundle.putString("webview_url", Constants.FAQ_LINK + getString(R.string.playlist_faq_tag));
                    dialogWebView.setArguments(bundle);
                    dialogWebView.show(getActivity().getSupportFragmentManager(), TAG);
                }else{
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Draws the link underlined and in the app's orange so it stands out from the rest
                // of the message.
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        });
        }
        // The empty-state views are made visible on every call, including after a failed delete
        // while playlists are still listed.
        txtNoRecordMessage.setVisibility(View.VISIBLE);
        nothingFoundImage.setVisibility(View.VISIBLE);
        hideProgressWheel();
    }


    /**
     * Sends a DELETE for one playlist. The local list is changed only after the server replies
     * with success; item is the object to remove and id is the server id put into the URL.
     */
    private void deletePlaylist(final AddPlaylist item, String id) {

        String url = UrlConstants.getRemovePlayListUrl(id, "song");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        HashMap<String, String> extraParams = new HashMap<>();
        showProgressWheel();
        // This constructor takes the response class directly, not a TypeToken type as in
        // getPlaylist.
        GsonRequest<RemovePlaylistResponse> request = new GsonRequest<>(Request.Method.DELETE, builder.toString(), RemovePlaylistResponse.class, extraParams, null,
                new Response.Listener<RemovePlaylistResponse>() {
                    @Override
                    public void onResponse(RemovePlaylistResponse removePlaylistResponse) {
                        if (!isAdded()) {
                            return;
                        }
                        if (removePlaylistResponse != null) {
                            RemovePlaylist data = removePlaylistResponse.getData();
                            // The server's own message text is shown to the user as the popup
                            // body.
                            ClassicUtil.showPopupMessage(getActivity(), getActivity().getString(R.string.delete_playlist_title),
                                    data.getMessage());
                            // contains and remove use AddPlaylist equality, so the item must be an
                            // object the list can match. If it is not found, the adapter is left
                            // unchanged.
                            if (mPlaylists.contains(item)) {
                                mPlaylists.remove(item);
                                mPlaylistRecyclerAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), mPlaylists, "audio"));
                                // Deleting the last playlist switches the screen to the empty
                                // state.
                                if (mPlaylists.isEmpty()) {
                                    handlePlaylistEmpty(null);
                                }
                            }

                            // After each successful delete the listener gets -1, not a size, even
                            // when the item was not found locally.
                            onPlaylistLoaded(-1);
                        }
                        hideProgressWheel();
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!isAdded()) {
                            return;
                        }
                        // A failed delete shows the server's error message, or the FAQ fallback,
                        // in the empty-state views.
                        handlePlaylistEmpty(volleyError);

                    }
                });

        mvolley.addToRequestQueue(request);

    }

    @Override
    public void PlaylistOptionClicked(final AddPlaylist playlist, ArrayList<MediaModel> playlistSongs,
                                      final String playlistName, String playId, SongOptions options) {
        // Dispatches on the option chosen in the adapter's menu. Options not listed here are
        // ignored.
        switch (options) {
            case DELETE:

                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    // Copied into a final local so the anonymous token listener can use it.
                    final String playlistId = playId;
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            deletePlaylist(playlist, playlistId);
                        }

                        @Override
                        public void onFailed() {

                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }

                break;
            case OFFLINE:
                // With the Wi-Fi-only setting on, the confirmation dialog opens only on Wi-Fi; on
                // any other connection a popup explains the restriction.
                if (ClassicUtil.getWiFiEnaled(getActivity())) { // Restrict Download only when Wifi
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        showOfflineDialog(getActivity(), getResources().getString(R.string.add_offline_title),
                                getResources().getString(R.string.add_offline_song_description), playlistSongs);
                    } else {
                        ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
                    }
                } else { // Downlod with Mobile Data Networks
                    // With the setting off, either Wi-Fi or mobile data opens the dialog. With
                    // neither connection, nothing happens and no message is shown.
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        showOfflineDialog(getActivity(), getResources().getString(R.string.add_offline_title),
                                getResources().getString(R.string.add_offline_song_description), playlistSongs);
                    } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                        showOfflineDialog(getActivity(), getResources().getString(R.string.add_offline_title),
                                getResources().getString(R.string.add_offline_song_description), playlistSongs);
                    }
                }
                break;
            case SHARE:
                ShareModel model = new ShareModel();
                model.setmCaption(playlistName);
                model.setmDescription("Playlist");
                // For a playId of "42" the link is BASE_URL + "playlists/42/share?type=song".
                model.setmLink(Constants.BASE_URL + "playlists/" + playId + "/share?type=song");
                ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), model);

                break;
        }
    }

    /**
     * Builds a custom yes/no dialog for downloading a whole playlist. The message is parsed as
     * HTML, so string resources can contain markup.
     */
    private void showOfflineDialog(Context act, String title, String message, final ArrayList<MediaModel> playlistSongs) {
        View view_alertDialog = View.inflate(act, R.layout.view_yes_no_dialog, null);

        TextView tvAlertTitle = (TextView) view_alertDialog.findViewById(R.id.alert_title);
        tvAlertTitle.setText(title);

        TextView tvAlertMessage = (TextView) view_alertDialog.findViewById(R.id.alert_message);
        tvAlertMessage.setText(Html.fromHtml(message));

        final Dialog alertDialog = new Dialog(act);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view_alertDialog);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Tapping outside does not close the dialog; only the close, yes and no buttons do.
        alertDialog.setCanceledOnTouchOutside(false);

        View btn_close = view_alertDialog.findViewById(R.id.dlg_close_btn);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        View btn_yes = view_alertDialog.findViewById(R.id.btn_yes);

        btn_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The connection is checked again when the user confirms. Each item is cast to
                // Song, so the list must contain only Song instances.
                alertDialog.dismiss();

                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    // On Wi-Fi the loop stops at the first failed download and shows a single
                    // popup. Songs after that one are not attempted.
                    for (MediaModel mediaModel : playlistSongs) {
                        Song song = (Song) mediaModel;
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                            ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                            break;
                        }
                    }

                } else if (NetworkUtils.isConnectedMobile(getActivity())) {

                    // On mobile data the loop continues past failures, so a popup can appear for
                    // every song that fails.
                    for (MediaModel mediaModel : playlistSongs) {
                        Song song = (Song) mediaModel;
                        if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                            ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                        }
                    }
                }
            }
        });
        View btn_no = view_alertDialog.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        // Any exception from show is only logged, and the dialog simply does not appear.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMoreButtonClicked(int position) {

        // When the tapped row is the last visible one, the list scrolls smoothly to it so the row
        // is brought into view. Other rows cause no scrolling.
        int lastvisibleitem = layoutManager.findLastVisibleItemPosition();
        if (layoutManager != null) {
            if (position == lastvisibleitem) {
                layoutManager.setSmoothScrollbarEnabled(true);
                mPlaylistRecyclerView.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    protected void updateDownloadInfo() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Logs the browse event only while the fragment is attached, because logBrowsingData needs
        // resources and the activity.
        if (this.isAdded())
            logBrowsingData();


    }


    @Override
    protected void onDownloadStatusChanged(Notification paramNotification, Bundle paramBundle) {
        // Only the end of encryption of a download refreshes the counts; every other notification
        // is ignored.
        switch (paramNotification) {
            case ENCRYPTION_COMPLETE:
                setDownloadCountForPlaylist();
                break;
            default:
                break;
        }
    }


    private void setDownloadCountForPlaylist() {
        if (null != mPlaylistRecyclerAdapter) {
            // Copies the adapter's current playlists into a new list, so the download ids are
            // recomputed without changing the adapter's list in place. The cast requires the
            // adapter data to be an ArrayList of AddPlaylist.
            ArrayList<AddPlaylist> playlists = new ArrayList<>((ArrayList<AddPlaylist>) mPlaylistRecyclerAdapter.getPlayListAdapterData());
            // Returns when detached, since the download manager needs the activity as context.
            if (getActivity() == null) {
                return;
            }
            // Uses updateData rather than setData, the method getPlaylist and deletePlaylist use.
            mPlaylistRecyclerAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), playlists, "audio"));
        }
    }

    @Override
    protected int getInitialDelay() {
        // No initial delay is requested from the base fragment.
        return 0;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment pFragment) {
        if (mFragmentLaunchListener != null) {
            mFragmentLaunchListener.onFragmentCreated(pFragment);
        }
    }


    @Override
    public void onPlaylistLoaded(int size) {
        // Forwards both real sizes and the special values 0 (detach) and -1 (delete) unchanged.
        if (mOnPlayListListener != null) {
            mOnPlayListListener.updatedPlayListCount(size);
        }
    }

    @Override
    public void onPlaylistSelect(AddPlaylist item) {
        loadPlaylistSongsFragment(item);
    }

    private void loadPlaylistSongsFragment(AddPlaylist item) {
        if (mOnPlayListListener != null) {
            // Opens the detail screen of the chosen playlist through the listener, with "audio" as
            // the media type.
            mOnPlayListListener.onPlaylistDetailClicked("audio", item);
        }
    }

    @Override
    public void onItemClick(final String playlistId, ArrayList<MediaModel> songs, MediaModel model, int position) {
        // The playback state, the current media id and the current metadata are all read before
        // the branch, from the base fragment and MusicProvider.
        PlaybackStateCompat stateCompat = getPlaybackState();
        String currentPlayingIdForChannel = getCurrentPlayingId();
        ClassicMediaMetadata currentMetaData = MusicProvider.getInstance(getActivity()).
                getMusicMetaData(getCurrentPlayingIdForPlaylist(getMediaControllerProvider().getSupportableMediaController()));
        // The songs come from the adapter, which already holds the merged download ids, rather
        // than from mPlaylists.
        final ArrayList<MediaModel> songsList = mPlaylistRecyclerAdapter.getSongsInPlaylist(playlistId);

        // Without a playback state the tap is ignored.
        if (stateCompat == null) {
            return;
        }

        switch (stateCompat.getState()) {
            case PlaybackStateCompat.STATE_NONE: // Playback is none. Play Playlist Now
            case PlaybackStateCompat.STATE_STOPPED:
                // From stopped or no playback, the tapped playlist starts at its first song and is
                // recorded as the current playlist. Empty playlists and empty ids do nothing.
                if (!TextUtils.isEmpty(playlistId) && songsList != null && songsList.size() > 0) {
                    playFromMediaId(songsList, songsList.get(0).get_id(), false, playlistId);
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);//Here setting current playlistid
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED: // Resume the current song unless another playlist was playing
                if (!TextUtils.isEmpty(playlistId) && songsList != null && songsList.size() > 0) {
                    // For example, paused on playlist "A": a tap on "B" starts B from its first
                    // song, and a tap on "A" resumes the paused media id within A. If no current
                    // playlist is recorded yet, it also resumes the paused id.
                    if (!TextUtils.isEmpty(playlistId) && MusicProvider.getInstance(getActivity()).getCurrentPlaylistId() != null
                            && !MusicProvider.getInstance(getActivity()).getCurrentPlaylistId().equals(playlistId)) {
                        playFromMediaId(songsList, songsList.get(0).get_id(), false, playlistId);
                    } else {
                        playFromMediaId(songsList, currentPlayingIdForChannel, false, playlistId);
                    }
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);//Here setting current playlistid
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING: // Pause if this playlist is playing, else play it
            case PlaybackStateCompat.STATE_BUFFERING:

                // While playing or buffering, a null current metadata makes the tap do nothing.
                if (currentMetaData == null) {
                    return;
                }
                // Pauses only when the tapped playlist is the recorded current one and also
                // contains the playing item. Otherwise the tapped playlist replaces playback from
                // its first song.
                if (isCurrentPlayingPlaylist(playlistId) && songsList.contains(currentMetaData.getMediaItem())) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(playlistId) && songsList != null && songsList.size() > 0) {
                        playFromMediaId(songsList, songsList.get(0).get_id(), false, playlistId);
                        MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);//Here setting current playlistid
                    }
                }
                break;
            case PlaybackStateCompat.STATE_ERROR: // Playback error
            // Handled like an error: the tapped playlist restarts from its first song.
            case 777: // App-specific playback state
                if (!TextUtils.isEmpty(playlistId) && songsList != null && songsList.size() > 0) {
                    playFromMediaId(songsList, songsList.get(0).get_id(), false, playlistId);
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playlistId);//Here setting current playlistid
                }
                break;
        }
    }

    /**
     * Returns the media id in the controller's current metadata, or null when either the
     * controller or the metadata is missing.
     */
    protected String getCurrentPlayingIdForPlaylist(MediaControllerCompat mediaController) {
        if (mediaController == null) {
            return null;
        }
        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata == null) {
            return null;
        }
        return metadata.getDescription().getMediaId();
    }

    private boolean isCurrentPlayingPlaylist(String playlistId) {
        // Compares against the id MusicProvider stored at the last playlist start. The tapped id
        // must not be null.
        return playlistId.equals(MusicProvider.getInstance(getActivity()).getCurrentPlaylistId());
    }

    /**
     * Applies the same Wi-Fi-only rules as the offline option, but to one song. A popup is shown
     * when the download cannot start, and with no suitable connection nothing happens.
     */
    @Override
    public void onSongDownloadClicked(MediaModel model) {
        // The model must be a Song, or the cast throws.
        Song song = (Song) model;
        if (ClassicUtil.getWiFiEnaled(getActivity())) { // Restrict Download only when Wifi
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                    return;
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else { // Downlod with Mobile Data Networks
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                    return;
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                    return;
                }
            }
        }
    }

    public void setPlayListResponseListener(OnPlayListListener listener) {
        // Must be called for counts and detail navigation to reach the host. Until then those
        // events are dropped.
        mOnPlayListListener = listener;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each item is made visible only if the current menu contains it.
        if (null != menu.findItem(R.id.action_notification))
            menu.findItem(R.id.action_notification).setVisible(true);
        if (null != menu.findItem(R.id.action_search))
            menu.findItem(R.id.action_search).setVisible(true);
    }

    private void logBrowsingData() {
        // Fixed screen, tab and type values identify this screen in the analytics browse event.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", getString(R.string.my_playlists));
        bundle.putString("tab_name", "Audios");
        bundle.putString("screen_type", "playlist");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }
}

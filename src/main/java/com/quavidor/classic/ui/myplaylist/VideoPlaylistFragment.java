/*
 * Shows the user's video playlists in a one-column list and drives playback, deletion, offline
 * download and sharing from the adapter's callbacks. Loading starts in initializeUi, which calls
 * validateToken; that renews the session token and then calls getPlaylist, which either fills the
 * adapter or falls back to handleEmptyPlaylist. mPlaylists holds the last server list, and a
 * successful delete removes the entry from it before the adapter is rebuilt. Playback, metadata,
 * favorite and download notifications from BasePlayerFragment only redraw the adapter or refresh
 * download ids. Playlist counts and detail clicks reach the host only after
 * setPlayListResponseListener has supplied a listener.
 */
package com.quavidor.classic.ui.myplaylist;

import android.app.Dialog;
import android.content.Context;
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
import com.quavidor.classic.interfaces.VideoItemClickListener;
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
import com.quavidor.classic.ui.download.OfflineVideoQualityDialog;
import com.quavidor.classic.ui.video.VideoController;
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
 * Besides being a player fragment, this class is the adapter's callback target for option clicks,
 * count updates, song clicks and video clicks, so most public methods here are invoked from
 * ClassicUserPlaylistAdapter rows.
 */
public class VideoPlaylistFragment extends BasePlayerFragment implements IDownloadPlaylist, ClassicUserPlaylistAdapter.OnListItemsClicked, IPlaylistCount, IOnSongsListItemClickListener, VideoItemClickListener {

    private static final String TAG = VideoPlaylistFragment.class.getSimpleName();

    private RecyclerView mPlaylistRecyclerView;
    private ClassicUserPlaylistAdapter mPlaylistRecyclerAdapter;
    /**
     * Null until the first successful response and replaced wholesale by each fetch;
     * deletePlaylist removes entries from it in place before rebuilding the adapter.
     */
    private ArrayList<AddPlaylist> mPlaylists;
    private VolleyWrapper mvolley;
    private ClassicTextView mToolbarTitle;
    private ClassicTextView txtNoRecordMessage;
    private ProgressWheel mLoadingProgress;
    private ImageView nothingFoundImage;
    private Toolbar mToolbar;
    private GridLayoutManager layoutManager;
    /**
     * Read from the "is_from_profile" argument in onCreate and false when no arguments are given.
     */
    private boolean mIsFromProfile;
    /**
     * Handed to the adapter in onCreateView; onAttach assigns it first, because attach always
     * precedes view creation in the fragment lifecycle.
     */
    private IDownloadPlaylist mDeletePlaylist;
    /**
     * Receives count updates and detail clicks; each use checks for null, so calls before
     * setPlayListResponseListener do nothing.
     */
    private OnPlayListListener mOnPlayListListener;
    private IFragmentLaunchListener mFragmentLaunchListener;

    /**
     * Assigned only through setVideoControllerListener; playback checks in this class go through
     * getVideoController instead.
     */
    private VideoController mVideoController;

    public static VideoPlaylistFragment newInstance() {
        return new VideoPlaylistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Declaring the options menu makes the host call onPrepareOptionsMenu for this fragment,
        // which shows the notification and search items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsFromProfile = getArguments().getBoolean("is_from_profile", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_playlist, container, false);
        txtNoRecordMessage = (ClassicTextView) v.findViewById(R.id.txt_empty_list);
        nothingFoundImage = (ImageView) v.findViewById(R.id.nothing_found);
        // Forces the menu to be rebuilt so onPrepareOptionsMenu runs again now that this fragment
        // is showing.
        getActivity().invalidateOptionsMenu();
        // Seeds the toolbar badge from the stored count; updateNotificationCount refreshes it
        // later.
        setNotificationCount(v, ClassicUtil.getNotificationCount(getActivity()));
        mPlaylistRecyclerView = (RecyclerView) v.findViewById(R.id.list_playlist);
        mvolley = VolleyWrapper.getInstance(getActivity());
        // A grid with one span lays rows out as a single column; onMoreButtonClicked also uses
        // this manager to find the last visible row.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        mPlaylistRecyclerView.setLayoutManager(layoutManager);
        mLoadingProgress = (ProgressWheel) v.findViewById(R.id.playlist_loading);
        // The adapter starts empty and is filled by getPlaylist; this fragment fills several
        // listener roles, and the "video" argument puts the adapter in video mode.
        mPlaylistRecyclerAdapter = new ClassicUserPlaylistAdapter(new ArrayList<MediaModel>(), getActivity(), getMediaControllerProvider(), this, this, mDeletePlaylist, this, "video");
        // Gives the rows the same controller that isCurrentPlayingPlaylist and
        // setCurrentPlayingVideoPlaylist use, so row state and click handling agree on the active
        // playlist.
        mPlaylistRecyclerAdapter.setVideoController(getVideoController());
        mPlaylistRecyclerAdapter.setVideoItemClickListener(VideoPlaylistFragment.this);
        mPlaylistRecyclerView.setLayoutManager(layoutManager);
        mPlaylistRecyclerView.setAdapter(mPlaylistRecyclerAdapter);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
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
        // Reporting a count of 0 on detach lets a host that shows the playlist count reset it once
        // this fragment is gone.
        onPlaylistLoaded(0);
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {
        // Every playback change redraws all rows so each row's play or pause indicator matches the
        // current player state.
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoMetaChanged(Video state) {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoCastPlayStateChanged(int id, int state) {

    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // A null metadata update is ignored, leaving the rows as they are.
        if (metadata == null) {
            return;
        }
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(this.getView(), count);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    public void onVideoItemClick(Video model) {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void castIconVisibility(boolean isShowing) {
    }

    @Override
    protected int getInitialDelay() {
        // No delay before the base class starts its initial work.
        return 0;
    }

    private void getPlaylist() {
        // When offline this does nothing; validateToken handles that case before calling here, so
        // the offline message comes from there.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgressWheel();
            // The playlist address comes from UrlConstants with type "video"; the header map is
            // empty, so only what GsonRequest adds is sent.
            Uri.Builder builtUri = Uri.parse(UrlConstants.getAddPlayListUrl("video")).buildUpon();
            HashMap<String, String> headers = new HashMap<String, String>();
            // An anonymous TypeToken subclass keeps the generic type at runtime so Gson can build
            // AddPlaylistResponse.
            Type typeToken = new TypeToken<AddPlaylistResponse>() {
            }.getType();
            GsonRequest<AddPlaylistResponse> serverdata = new GsonRequest<AddPlaylistResponse>(
                    Request.Method.GET, builtUri.toString(), typeToken,
                    AddPlaylistResponse.class, headers, null,
                    new Response.Listener<AddPlaylistResponse>() {

                        @Override
                        public void onResponse(AddPlaylistResponse response) {
                            // The reply can arrive after the fragment is detached, when
                            // getActivity and getString are no longer usable, so it is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (response != null) {
                                mPlaylists = response.getData();
                                // The count is reported before the adapter changes; null data
                                // counts as 0, so an empty account reports 0 rather than skipping
                                // the update.
                                onPlaylistLoaded(mPlaylists != null ? mPlaylists.size() : 0);
                                if (mPlaylists != null && !mPlaylists.isEmpty()) {
                                    // MediaDownloadManager attaches stored download ids to the
                                    // playlist items so rows can show which videos are already
                                    // offline.
                                    mPlaylistRecyclerAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), mPlaylists, "video"));
                                } else {
                                    // An empty or null list shows the default empty-state message,
                                    // because no error is passed.
                                    handleEmptyPlaylist(null);
                                }
                            }
                            // A null response body hides the wheel without showing the empty
                            // state, so the list keeps whatever it showed before.
                            hideProgressWheel();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    // Passing the error lets handleEmptyPlaylist show the server's own debug
                    // message when the error body has one.
                    handleEmptyPlaylist(error);
                }
            });
            mvolley.addToRequestQueue(serverdata);
        }
    }

    /**
     * Picks the empty-state text: the debug message from the "meta" object of an error body when
     * present, otherwise the default FAQ string, then shows the text and image and hides the
     * wheel.
     */
    private void handleEmptyPlaylist(VolleyError error) {
        String debugMsg = null;
        if (error != null) {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The body bytes are decoded with the platform default charset before being parsed
                // as JSON.
                String json = new String(error.networkResponse.data
                );
                try {
                    JSONObject obj = new JSONObject(json);
                    // A body that isn't JSON or lacks "meta" throws JSONException, which leaves
                    // debugMsg null so the default text is used.
                    debugMsg = ClassicUtil.getErrorMessage(obj.getJSONObject("meta")).getDebugMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers null errors, missing bodies and parse failures alike: all of them end with the
        // FAQ string.
        if (TextUtils.isEmpty(debugMsg)) {
            debugMsg = getString(R.string.playlist_video_faq_msg);
        }
        // Only a message containing the "click" string gets the click_here part turned into a
        // link; otherwise the text is not set here, so the view keeps what it already holds.
        if (debugMsg.contains(getString(R.string.click))) {
            ClassicUtil.setSpannableText(txtNoRecordMessage, debugMsg, getString(R.string.click_here), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The span can be tapped after the fragment has left its activity, so the tap
                    // is ignored then.
                    if (!isAdded()) {
                        return;
                    }
                    // The FAQ page needs a connection; without one the shared no-network dialog is
                    // shown instead.
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        DialogWebView myDialogFragment = new DialogWebView();
                        Bundle b = new Bundle();
                        b.putString("webview_title", "FAQs");
                        // The page address is a fixed base joined with the playlist_faq_tag
                        // string, so the tag resource selects the FAQ section.
                        b.putString("webview_url", "http://www.media-portal.example/classic-static/faq" + getString(R.string.playlist_faq_tag));
                        myDialogFragment.setArguments(b);
                        // Checked again right before showing, since the fragment manager comes
                        // from the activity.
                        if (isAdded()) {
                            myDialogFragment.show(getActivity().getSupportFragmentManager(),
                                    TAG);
                        }
                    } else {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Underlined and tinted so the link stands out from the rest of the message.
                    ds.setUnderlineText(true);
                    ds.setColor(getResources().getColor(R.color.very_soft_orange));
                }

            });
        }
        // Both empty-state views are made visible whatever text was chosen above.
        txtNoRecordMessage.setVisibility(View.VISIBLE);
        nothingFoundImage.setVisibility(View.VISIBLE);
        hideProgressWheel();
    }

    /**
     * Sends a DELETE for one playlist; the second argument is the playlist id, and UrlConstants
     * turns it into the removal address. On success it shows the server's message, updates the
     * count, drops the playlist from mPlaylists and rebuilds the adapter.
     */
    private void deletePlaylist(final AddPlaylist playlist, final String playListUrl) {
        Uri.Builder builtUri = Uri.parse(UrlConstants.getRemovePlayListUrl(playListUrl, "video")).buildUpon();
        HashMap<String, String> headers = new HashMap<String, String>();
        // The wheel is shown before the request is queued and hidden on both success and error.
        showProgressWheel();
        GsonRequest<RemovePlaylistResponse> serverdata = new GsonRequest<RemovePlaylistResponse>(Request.Method.DELETE,
                builtUri.toString(), RemovePlaylistResponse.class, headers, null, new Response.Listener<RemovePlaylistResponse>() {

            @Override
            public void onResponse(RemovePlaylistResponse response) {
                if (!isAdded()) {
                    return;
                }
                if (response != null) {
                    RemovePlaylist removePlaylist = response.getData();
                    ClassicUtil.showPopupMessage(getActivity(), getActivity().getString(R.string.delete_playlist_title), removePlaylist.getMessage());
                    // Unlike getPlaylist, which reports the full size, this reports -1 after a
                    // removal and leaves its meaning to OnPlayListListener.
                    onPlaylistLoaded(-1);
                    // Removal goes through AddPlaylist equality, so the item passed back by the
                    // adapter must match an entry in mPlaylists; if it doesn't, the list and
                    // adapter are left as they were.
                    if (mPlaylists.contains(playlist)) {
                        mPlaylists.remove(playlist);
                        mPlaylistRecyclerAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), mPlaylists, "video"));
                        // Deleting the last playlist switches straight to the empty-state message.
                        if (mPlaylists.isEmpty()) {
                            handleEmptyPlaylist(null);
                        }
                    }
                }
                hideProgressWheel();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // A failed delete sends the server's error text through the empty-state views; the
                // extra hideProgressWheel repeats what handleEmptyPlaylist already does.
                handleEmptyPlaylist(error);
                hideProgressWheel();
            }
        });
        mvolley.addToRequestQueue(serverdata);
    }

    @Override
    public void onDownloadButtonClicked(int pos) {
    }

    @Override
    public void PlaylistOptionClicked(final AddPlaylist playlist, ArrayList<MediaModel> songs, final String playListname, final String playListId, SongOptions value) {
        // Dispatches one row's menu choice; options this fragment doesn't handle fall to default
        // and do nothing.
        switch (value) {
            case DELETE:
                // Deleting needs a connection and a valid token; the delete request is sent only
                // after validateToken succeeds.
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    RenewTokenManager.getInstance().validateToken(
                            getActivity(), new RenewTokenManager.IRenewTokenListener() {

                                @Override
                                public void onSuccess() {
                                    deletePlaylist(playlist, playListId);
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
                // With the WiFi-only setting on, the confirm dialog opens only on WiFi and mobile
                // data gets a popup; with it off, WiFi or mobile both open it and no connection
                // does nothing.
                if (ClassicUtil.getWiFiEnaled(getActivity())) {
                    if (NetworkUtils.isConnectedWifi(getActivity())) {
                        showOfflineDialog(playlist, getActivity(), getResources()
                                .getString(R.string.add_offline_title), getResources()
                                .getString(R.string.add_offline_video_description));
                    } else {
                        ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
                    }
                } else {
                    if (NetworkUtils.isConnectedWifi(getActivity())) { //WIFI is connected
                        showOfflineDialog(playlist, getActivity(), getResources()
                                .getString(R.string.add_offline_title), getResources()
                                .getString(R.string.add_offline_video_description));
                    } else if (NetworkUtils.isConnectedMobile(getActivity())) { //Mobile Data is connected
                        showOfflineDialog(playlist, getActivity(), getResources()
                                .getString(R.string.add_offline_title), getResources()
                                .getString(R.string.add_offline_video_description));
                    }
                }

                break;
            case SHARE:
                // Builds the share payload; for id "p1" the link is Constants.BASE_URL followed by
                // "playlists/p1/share?type=video".
                ShareModel shareModel = new ShareModel();
                shareModel.setmCaption(playListname);
                shareModel.setmDescription("Playlist");
                shareModel.setmLink(Constants.BASE_URL + "playlists/" + playListId + "/share?type=video");
                shareModel.setType("video");
                ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a yes/no dialog from a custom layout; only Yes leads to startDownload, and only if a
     * connection exists at that moment.
     */
    private void showOfflineDialog(final AddPlaylist playlist, Context mContext, String title, String message) {
        View view = View.inflate(mContext, R.layout.view_yes_no_dialog, null);
        TextView titleText = (TextView) view.findViewById(R.id.alert_title);
        titleText.setText(title);

        TextView msg = (TextView) view.findViewById(R.id.alert_message);
        // The message is parsed as HTML, so markup in the string resource is rendered.
        msg.setText(Html.fromHtml(message));

        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        // A zero-color drawable makes the window background transparent, so only the layout's own
        // background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Outside taps don't dismiss it; the close, No and Yes buttons are the only ways out.
        alertDialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The connection is checked again when Yes is tapped; if both WiFi and mobile are
                // down, the dialog closes with no download.
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    startDownload(playlist);
                } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                    startDownload(playlist);
                }
            }
        });

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Any exception from show, for example when the activity can no longer display windows, is
        // printed and the dialog is skipped.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole playlist to the quality dialog under "video_playlist"; choosing the quality
     * and starting the download happen there.
     */
    private void startDownload(AddPlaylist addPlaylist) {
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("video_playlist", addPlaylist);
        offlineVideoQualityDialog.setArguments(arg);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onMoreButtonClicked(int position) {
        // Scrolls only when the tapped row is the last visible one, so its opened options come
        // fully into view.
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        if (layoutManager != null && position == lastPosition) {
            layoutManager.setSmoothScrollbarEnabled(true);
            mPlaylistRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a browse event on every resume, tagged with the playlists screen name, tab "Videos"
        // and type "playlist".
        if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", getString(R.string.my_playlists));
            bundle.putString("tab_name", "Videos");
            bundle.putString("screen_type", "playlist");
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initializeUi() {
        // The base class calls this to start loading, so each call revalidates the token and
        // fetches the list again.
        validateToken();
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {
        // Only a finished encryption refreshes the rows; every other download notification is
        // ignored.
        switch (notification) {
            case ENCRYPTION_COMPLETE:
                setDownloadCountForPlaylist();
                break;
        }
    }

    /**
     * Reattaches download ids to a copy of the adapter's current data, so new offline videos show
     * without a server fetch; it returns early if the activity is gone.
     */
    private void setDownloadCountForPlaylist() {
        if (mPlaylistRecyclerAdapter != null) {
            // The cast expects the adapter's playlist data to hold AddPlaylist items; copying it
            // means the adapter receives a new list rather than its own.
            final ArrayList<AddPlaylist> adapterData = new ArrayList<>((ArrayList<AddPlaylist>) mPlaylistRecyclerAdapter.getPlayListAdapterData());
            if (getActivity() == null) return;
            mPlaylistRecyclerAdapter.updateData(
                    MediaDownloadManager.getInstance().addDownloadIdToPlaylistSong(getActivity(), adapterData, "video"));
        }
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
        if (mFragmentLaunchListener != null) {
            mFragmentLaunchListener.onFragmentCreated(fragment);
        }
    }

    /**
     * Forwards a count to the host; getPlaylist sends the size, deletePlaylist sends -1 and
     * onDetach sends 0.
     */
    @Override
    public void onPlaylistLoaded(int count) {
        if (mOnPlayListListener != null) {
            mOnPlayListListener.updatedPlayListCount(count);
        }
    }

    @Override
    public void onPlaylistSelect(AddPlaylist playlist) {
        // Opens the detail screen through the host, tagged as a "video" playlist; nothing happens
        // without a listener.
        if (mOnPlayListListener != null) {
            mOnPlayListListener.onPlaylistDetailClicked("video", playlist);
        }
    }

    @Override
    public void onItemClick(String playListId, ArrayList<MediaModel> allsongs, MediaModel currentSong, int pos) {
        PlaybackStateCompat playbackStateCompat = getPlaybackState();
        String currentSongId = getCurrentPlayingId();
        ClassicMediaMetadata metaData = MusicProvider.getInstance(getActivity()).getMusicMetaData(getCurrentPlayingIdForPlaylist(getMediaControllerProvider().getSupportableMediaController()));
        ArrayList<MediaModel> tracksInPlaylist = mPlaylistRecyclerAdapter.getSongsInPlaylist(playListId);
        // Without a playback state the tap is ignored, even though the lookups above have already
        // run.
        if (playbackStateCompat == null) {
            return;
        }
        int state = playbackStateCompat.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                // While playing or buffering, missing metadata means no current item to compare,
                // so the tap does nothing.
                if (metaData == null) {
                    break;
                }
                // The playlist match comes from the video controller's playlist id, and the
                // current item must also be one of this playlist's tracks before playback is
                // paused.
                if (isCurrentPlayingPlaylist(playListId) && tracksInPlaylist.contains(metaData.getMediaItem())) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(playListId) && tracksInPlaylist != null && tracksInPlaylist.size() > 0) {
                        // Starting fresh always begins at the first track and records this
                        // playlist as the current one in MusicProvider.
                        playFromMediaId(tracksInPlaylist, tracksInPlaylist.get(0).get_id(), false);
                        MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playListId);
                    }
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
                // From a stopped, idle or error state a tap starts the playlist from its first
                // track.
                if (!TextUtils.isEmpty(playListId) && tracksInPlaylist != null && tracksInPlaylist.size() > 0) {
                    playFromMediaId(tracksInPlaylist, tracksInPlaylist.get(0).get_id(), false);
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playListId);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                if (!TextUtils.isEmpty(playListId) && tracksInPlaylist != null && tracksInPlaylist.size() > 0) {
                    // Paused trace: if MusicProvider holds "A" and "B" is tapped, B starts from
                    // its first track; if it holds "B" or nothing, B resumes at the paused item.
                    if (!TextUtils.isEmpty(playListId) && MusicProvider.getInstance(getActivity()).getCurrentPlaylistId() != null && !MusicProvider.getInstance(getActivity()).getCurrentPlaylistId().equals(playListId)) {
                        playFromMediaId(tracksInPlaylist, tracksInPlaylist.get(0).get_id(), false);
                    } else {
                        playFromMediaId(tracksInPlaylist, currentSongId, false);
                    }
                    MusicProvider.getInstance(getActivity()).setCurrentPlaylistId(playListId);
                }
                break;
        }
    }

    /**
     * Reads the media id from the controller's current metadata description; a null controller or
     * null metadata gives null.
     */
    protected String getCurrentPlayingIdForPlaylist(MediaControllerCompat mediaController) {
        if (mediaController == null) return null;
        MediaMetadataCompat mediaMetaData = mediaController.getMetadata();
        if (mediaMetaData == null) {
            return null;
        }
        return mediaMetaData.getDescription().getMediaId();
    }

    /**
     * False when no video controller exists; otherwise true only when the controller's playlist id
     * equals the given id.
     */
    private boolean isCurrentPlayingPlaylist(String playListId) {
        if (getVideoController() != null) {
            return playListId.equals(getVideoController().getPlayListId());
        } else return false;
    }

    @Override
    public void onSongDownloadClicked(MediaModel song) {
        // The model must be a Song, since the cast fails for any other MediaModel subtype.
        Song dwnldSong = (Song) song;
        // The same WiFi-only rule as the OFFLINE option applies, and a failed start shows a "Can't
        // download media" popup.
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {//WIFI is connected
                boolean startDownload = MediaDownloadManager.getInstance().startDownload(getActivity(), dwnldSong);
                if (!startDownload) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) { //WIFI is connected
                boolean startDownload = MediaDownloadManager.getInstance().startDownload(getActivity(), dwnldSong);
                if (!startDownload) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) { //Mobile Data is connected
                boolean startDownload = MediaDownloadManager.getInstance().startDownload(getActivity(), dwnldSong);
                if (!startDownload) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }

    public void setFragmentLaunchListener(IFragmentLaunchListener listener) {
        mFragmentLaunchListener = listener;
    }

    public void setPlayListResponseListener(OnPlayListListener onPlayListListener) {
        mOnPlayListListener = onPlayListListener;
    }

    public void setVideoControllerListener(VideoController videoController) {
        mVideoController = videoController;
    }

    @Override
    public void onVideoPlaylistClick(AddPlaylist addPlaylist) {

        // Null playlists, empty video lists and a null first video are ignored, so mVideo below
        // always exists.
        if (addPlaylist == null) {
            return;
        }
        if (addPlaylist.getVideos() == null || addPlaylist.getVideos().size() == 0) {
            return;
        }
        Video mVideo = addPlaylist.getVideos().get(0);
        if (mVideo == null) {
            return;
        }
        String mVideoId = mVideo.get_id();

        PlaybackStateCompat playbackState = getVideoPlaybackState();
        String currentPlayingVideoId = getCurentPlayingVideoId();
        Video currentPlayingVideo = getCurentPlayingVideo();
        ArrayList<Video> videoList = addPlaylist.getVideos();
        String playlistId = addPlaylist.get_id();

        if (playbackState != null) {
            int state = playbackState.getState();
            switch (state) {
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    // Pauses only when the controller's playlist is this one and its list holds
                    // the playing video; otherwise it switches to this playlist's first video.
                    if (isCurrentPlayingPlaylist(playlistId) && videoList.contains(currentPlayingVideo)) {
                        pauseVideo();
                    } else {
                        if (!TextUtils.isEmpty(playlistId) && videoList != null && videoList.size() > 0) {
                            playVideo(mVideoId, addPlaylist, mVideo, true);
                            setCurrentPlayingVideoPlaylist(playlistId);
                        }
                    }
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_ERROR:
                    if (!TextUtils.isEmpty(playlistId) && videoList != null && videoList.size() > 0) {
                        playVideo(mVideoId, addPlaylist, mVideo, true);
                        setCurrentPlayingVideoPlaylist(playlistId);
                    }
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    // Resumes the paused video when it belongs to this playlist, and starts from
                    // the first video when it doesn't or no id is known.
                    if (!TextUtils.isEmpty(playlistId) && videoList != null && videoList.size() > 0) {
                        if (!TextUtils.isEmpty(currentPlayingVideoId) && videoList.contains(currentPlayingVideo)) {
                            playVideo(currentPlayingVideoId, addPlaylist, currentPlayingVideo, true);
                        } else {
                            playVideo(mVideoId, addPlaylist, mVideo, true);
                        }

                        // The controller's playlist id is updated after either branch, so later
                        // taps see this playlist as current.
                        setCurrentPlayingVideoPlaylist(playlistId);
                    }
                    break;
            }
        } else {
            // With no video playback state at all, the tap starts the first video of the playlist.
            if (!TextUtils.isEmpty(playlistId) && videoList != null && videoList.size() > 0) {
                playVideo(mVideoId, addPlaylist, mVideo, true);
                setCurrentPlayingVideoPlaylist(playlistId);
            }
        }
    }

    /**
     * Does nothing when no video controller is available, so isCurrentPlayingPlaylist keeps
     * returning false.
     */
    private void setCurrentPlayingVideoPlaylist(String playlistId) {
        if (getVideoController() != null) {
            getVideoController().setPlaylistId(playlistId);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.action_notification) != null) {
            menu.findItem(R.id.action_notification).setVisible(true);
        }
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(true);
        }
    }

    /**
     * Validates the token, then retrieves the list of playlists from the server
     */
    private void validateToken() {
        // Offline, the empty state and the no-network dialog appear at once; online, the token is
        // renewed first and getPlaylist runs only on success, while failure signs the user out.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(
                    getActivity(), new RenewTokenManager.IRenewTokenListener() {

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
            handleEmptyPlaylist(null);
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }
}

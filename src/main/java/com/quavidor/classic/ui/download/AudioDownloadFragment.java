/*
 * Shows the signed-in user's downloaded audio songs as a list where each row can be played,
 * downloaded again, shared, added to a playlist or ticked for deletion. On creation the fragment
 * builds its views and then either reads the local database directly (offline) or validates the
 * session token, fetches the server's download list, saves it into the database and rebuilds the
 * list from the database. Rows reach the adapter through fetchDownloadMediaListFromDb or
 * showOfflineData, which sort them and set the empty-state and commentary views. The adapter
 * reports taps back through the listener interfaces this fragment implements. Base-class callbacks
 * redraw rows on playback, favourite and download changes. The tick-box state last reported by the
 * adapter is kept in mDownloadMediaLists and drives both deletion and the carry-over of selections
 * across reloads.
 */
package com.quavidor.classic.ui.download;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.IFavourite;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.DownloadedSongs;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fragment passes itself to the adapter in several roles: menu-click callback,
 * download-options listener, favourite listener and play handler, so every row action ends up in a
 * method of this class.
 */
public class AudioDownloadFragment extends BasePlayerFragment implements View.OnClickListener, DownloadSongAdapter.OnMenuItemClick, IDownloadOptions, IFavourite, IPlayDownloadSongs {

    private static final String TAG = "AudioDownloadFragment";

    private RecyclerView mDownloadList;
    private DownloadSongAdapter mDownloadAdapter;
    /**
     * Holds the list the adapter last passed to onDeleteCheckboxClicked, not a copy. The delete
     * dialog reads its ticked rows, and getSortedDownloadedSongsList uses it to re-tick rows after
     * a reload. It stays empty until the first tick-box tap and is cleared after each delete.
     */
    private ArrayList<MediaModel> mDownloadMediaLists = new ArrayList<>();
    private LinearLayout mDeleteSelectedMedia;
    private GridLayoutManager mDownloadLayoutManager;
    private LinearLayout mEmptyLayout;
    private ClassicTextView mEmptyTextView;
    private ProgressWheel mProgressWheel;
    private boolean mUpdateTimerRunning = false;
    /**
     * Set to this fragment in initUi and handed to the adapter as its options listener.
     */
    private IDownloadOptions mSongOptionsListener;
    private IFragmentLaunchListener mFragmentLaunchListener;
    private DownloadManager mDownloadManager;
    private RelativeLayout mCommentaryContainer;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restore.
     */
    public AudioDownloadFragment() {

    }

    /**
     * The arguments bundle is empty; nothing is read back from it in this class.
     */
    public static Fragment newInstance() {
        AudioDownloadFragment fragment = new AudioDownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_fragment, container, false);
        // initUi must run before updateList, because updateList uses the progress wheel and the
        // adapter that initUi creates.
        initUi(view);
        updateList();
        logBrowsingData();
        return view;

    }

    @Override
    protected void castIconVisibility(boolean visibility) {
        //no cast icon on download
    }

    /**
     * A full rebind lets each row redraw its playing or paused indicator against the new track.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        //update view with latest meta data
        mDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoMetaChanged(Video videoMedia) {
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {
    }

    @Override
    protected void onVideoCastPlayStateChanged(int nState, int videoId) {
    }


    private void initUi(View rootView) {
        mSongOptionsListener = this;
        mDownloadList = (RecyclerView) rootView.findViewById(R.id.download_recyclerView);
        // A span count of 1 lays the grid out as a single-column list.
        mDownloadLayoutManager = new GridLayoutManager(getActivity(), 1);
        final RecyclerView.ItemAnimator itemAnimator = mDownloadList.getItemAnimator();
        // Turning off change animations stops the rows from cross-fading every time
        // updateDownloadInfo calls notifyItemChanged for a progress update.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mCommentaryContainer = (RelativeLayout) rootView.findViewById(R.id.commentary_container);

        mDownloadList.setLayoutManager(mDownloadLayoutManager);
        // The adapter starts with an empty list and gets real rows only once setData or
        // setSortedData is called later.
        mDownloadAdapter = new DownloadSongAdapter(getActivity(), getMediaControllerProvider(), new ArrayList<MediaModel>(), this, mSongOptionsListener, this);
        mDownloadList.setAdapter(mDownloadAdapter);
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.offline_empty_layout);
        mEmptyTextView = (ClassicTextView) rootView.findViewById(R.id.empty_view);
        mEmptyTextView.setText(getResources().getText(R.string.no_data));
        mDeleteSelectedMedia = (LinearLayout) rootView.findViewById(R.id.delete_song);
        mDeleteSelectedMedia.setOnClickListener(this);
        mProgressWheel = (ProgressWheel) rootView.findViewById(R.id.offline_loading);
        // Reads the stored notification count so the badge is correct as soon as the view is
        // created.
        int count = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(rootView, count);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void initializeUi() {
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }


    /**
     * Status notifications may arrive on a worker thread, so the handling is posted to the UI
     * thread. Only the end states, encryption done, encryption failed and download failed, reload
     * the list from the database. Any other notification is ignored here, and in-progress updates
     * are left to updateDownloadInfo.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notificationName, Bundle userInfo) {

        // A detached fragment has no activity to post to or to read the database through.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (notificationName) {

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

    /**
     * Polled refresh of in-progress downloads. For every adapter row the status is re-read from
     * the database and stored on the model. Only rows with status 3 get fresh progress from
     * MediaDownloadManager and a notifyItemChanged, so the rest of the list is not rebound. For
     * example, rows [A status 1, B status 3] rebind only position 1.
     */
    @Override
    protected void updateDownloadInfo() {

        if (getActivity() == null) {
            return;
        }

        if (mDownloadAdapter == null) {
            return;
        }

        // The models are changed in place, so the adapter's own objects carry the new status and
        // progress.
        ArrayList<MediaModel> mediaModels = mDownloadAdapter.getAdapterData();
        if (!mediaModels.isEmpty()) {
            // i mirrors the adapter position of the current model so the right row is notified.
            int i = 0;
            for (MediaModel mediaModel : mediaModels) {
                int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));
                mediaModel.setDownloadStatus(downloadStatus);
                // 3: download in progress
                if (downloadStatus == 3) {
                    mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.get_id(), mediaModel.getDownloadId()));
                    mDownloadAdapter.notifyItemChanged(i);
                }
                i++;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_song:
                deleteSelectedMedia();
                break;
        }
    }

    /**
     * Deletion always goes through a confirmation dialog first.
     */
    private void deleteSelectedMedia() {

        showDeleteSelectedMediaDialog(getActivity(), getResources().getString(R.string.deleted_selected_title), getResources().getString(R.string.deleted_selected_description));
    }

    private void showDeleteSelectedMediaDialog(final Context context, String title, String message) {

        View dialogView = View.inflate(context, R.layout.view_yes_no_dialog, null);

        ((TextView) dialogView.findViewById(R.id.alert_title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.alert_message)).setText(Html.fromHtml(message));

        // A plain Dialog with the custom yes/no layout, no title bar and a transparent window
        // background. Outside taps do not dismiss it, so it closes only through the close, yes or
        // no buttons.
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(dialogView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);

        dialogView.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // The session token is validated before any file is touched. If validation fails,
                // the user is signed out and nothing is deleted.
                RenewTokenManager.getInstance().validateToken(AudioDownloadFragment.this.getActivity(), new RenewTokenManager.IRenewTokenListener() {
                    @Override
                    public void onSuccess() {

                        // The token callback can arrive after the fragment has been detached, and
                        // the steps below need an activity.
                        if (!isAdded()) {
                            return;
                        }
                        // Only rows ticked in the last reported list are deleted. If no tick box
                        // was ever tapped, the list is empty and nothing is removed.
                        for (MediaModel mediaModel : mDownloadMediaLists) {
                            if (mediaModel.isCheckBoxSelected()) {
                                deleteSingleMediaFile(mediaModel);
                            }
                        }

                        // Tells MediaDownloadManager to rebuild its offline track list once the
                        // deleted rows are reset.
                        MediaDownloadManager.getInstance().setOfflineTrackList(AudioDownloadFragment.this.getActivity());

                        // The stored list is cleared before the reload so that
                        // getSortedDownloadedSongsList cannot re-tick rows that were just deleted.
                        // This also hides the delete button until something is ticked again.
                        mDownloadMediaLists.clear();
                        mDeleteSelectedMedia.setVisibility(View.GONE);
                        mDownloadAdapter.notifyDataSetChanged();
                        fetchDownloadMediaListFromDb();
                    }

                    @Override
                    public void onFailed() {

                        if (!isAdded()) {
                            return;
                        }
                        ((BaseMiniPlayerActivity) AudioDownloadFragment.this.getActivity()).SignOut();

                    }
                }, TAG);

            }
        });

        dialogView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Any exception thrown while showing the dialog is printed and swallowed, and the dialog
        // simply does not appear.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches reset the database row to "Added" with "0" and remove the system
     * DownloadManager entry; only the log line differs. A row whose file was already gone is reset
     * the same way. The row stays in the database, so it remains listed as not downloaded.
     */
    private void deleteSingleMediaFile(MediaModel mediaModel) {

        if (deleteMedia(mediaModel.getEncryptedMediaPath())) {
            Log.d(TAG, "Media file deleted");
            DatabaseHelper.getHelperInstance(getActivity()).updateDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()), "Added", "0");
            Log.d(TAG, "Media row Updated " + mediaModel.get_id());
            mDownloadManager.remove(mediaModel.getDownloadId());

        } else {
            Log.d(TAG, "Media file deletion failed");
            DatabaseHelper.getHelperInstance(getActivity()).updateDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()), "Added", "0");
            mDownloadManager.remove(mediaModel.getDownloadId());
            Log.d(TAG, "Media row Updated " + mediaModel.get_id());
        }
    }

    private void updateList() {

        // Online, the server list is merged into the database before the rows are shown. Offline,
        // the rows come straight from the database.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgress();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;

                    }
                    // The progress wheel stays visible here and is hidden by the request's
                    // response or error handler.
                    getDownLoadedSongList(ClassicUtil.getUserId(getActivity()));
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }

                    hideProgress();
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();

                }
            }, TAG);
        } else {
            showOfflineData();
        }
    }

    /**
     * Database-only fill used offline and after a failed server request. Unlike
     * fetchDownloadMediaListFromDb, the rows are not passed through addDownloadIdSong and are
     * given to the adapter with setData instead of setSortedData.
     */
    private void showOfflineData() {
        ArrayList<MediaModel> mediaModels = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfoForSong(ClassicUtil.getUserId(getActivity()));
        checkForEmptyData(mediaModels);
        checkForCommentarySongs(mediaModels);
        mDownloadAdapter.setData(getSortedDownloadedSongsList(mediaModels));
        Log.e(TAG, "Timer Status :" + mUpdateTimerRunning);
    }

    @Override
    public void onMenuButtonClicked(int position) {
        // When the menu is opened on the last visible row, the list smooth-scrolls to that row so
        // it comes fully into view. For example, with rows 0 to 7 on screen, a tap on row 7
        // scrolls and a tap on row 5 does not.
        int lastVisibleItemPosition = mDownloadLayoutManager.findLastVisibleItemPosition();
        if (mDownloadLayoutManager != null) {
            if (position == lastVisibleItemPosition) {
                mDownloadLayoutManager.setSmoothScrollbarEnabled(true);
                mDownloadList.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void onDeleteCheckboxClicked(ArrayList<MediaModel> mediaModels) {
        showDeleteButton(mediaModels);
    }

    @Override
    public void onDownloadButtonClicked(MediaModel mediaModel) {
        downloadMedia(mediaModel);
    }

    /**
     * The status is read from the database, not from the row, so a download already finished (1)
     * or running (3) is never started twice.
     */
    private void downloadMedia(MediaModel mediaModel) {

        final int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));

        // already encrypted
        if (downloadStatus == 1) {
            return;
        }

        // download in progress
        if (downloadStatus == 3) {
            return;

        }

        // Every row on this screen is cast to Song; any other MediaModel type would throw
        // ClassCastException here.
        Song song = (Song) mediaModel;

        // With the Wi-Fi-only setting on, a download starts only on a Wi-Fi connection. Any other
        // connection gets a popup explaining the setting.
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (!ClassicUtil.isNetworkConnected(getActivity())) {
                mFragmentInteractionListener.showNoNetworkDialog();
            } else {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    boolean result = MediaDownloadManager.getInstance().startDownload(getActivity(), song);
                    if (!result) {
                        ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                    }
                } else {
                    ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
                }
            }
        } else {

            // With the setting off, either a Wi-Fi or a mobile connection starts the download. A
            // connection that is neither gets no download and no message.
            if (!ClassicUtil.isNetworkConnected(getActivity())) {
                mFragmentInteractionListener.showNoNetworkDialog();
            } else {
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    if (!ClassicUtil.isNetworkConnected(getActivity())) {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    } else {

                        boolean result = MediaDownloadManager.getInstance().startDownload(getActivity(), song);
                        if (!result) {
                            ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                        }
                    }
                } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                    if (!ClassicUtil.isNetworkConnected(getActivity())) {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    } else {
                        boolean result = MediaDownloadManager.getInstance().startDownload(getActivity(), song);
                        if (!result) {
                            ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                        }
                    }
                }
            }
        }

        // The list is reloaded on every path, including the popup and no-network ones, so the row
        // shows whatever status startDownload left in the database.
        fetchDownloadMediaListFromDb();
    }

    /**
     * Keeps the adapter's list reference for the later delete, then counts ticked rows. One or
     * more ticked shows the delete button, zero hides it. For example, 3 rows with 1 ticked gives
     * j = 1, so the button is visible.
     */
    private void showDeleteButton(ArrayList<MediaModel> mediaModels) {
        mDownloadMediaLists = mediaModels;
        int j = 0;
        for (int i = 0; i < mediaModels.size(); i++) {
            if (mediaModels.get(i).isCheckBoxSelected()) {
                j++;
            }
        }
        if (j > 0) {
            mDeleteSelectedMedia.setVisibility(View.VISIBLE);
        } else {
            mDeleteSelectedMedia.setVisibility(View.GONE);
        }

    }

    /**
     * File.delete returns false both when the file is missing and when removal fails. A null path
     * makes the File constructor throw NullPointerException.
     */
    private boolean deleteMedia(String encryptedMedia) {
        return new File(encryptedMedia).delete();
    }

    /**
     * GET request for the user's downloads of type "song", parsed by Gson into DownloadedSongs.
     * The listeners run on the main thread, so they can touch the views directly.
     */
    private void getDownLoadedSongList(String userId) {

        String url = UrlConstants.getDownloadListUrl(userId, "song");

        GsonRequest<DownloadedSongs> downloadedSongGsonRequest = new GsonRequest<DownloadedSongs>(Request.Method.GET, url, DownloadedSongs.class, null, new Response.Listener<DownloadedSongs>() {
            @Override
            public void onResponse(DownloadedSongs downloadedSongs) {

                if (!isAdded()) {
                    return;
                }
                // An empty or null server response is not merged into the DB; the DB's list is
                // shown as it is.
                if (downloadedSongs != null && downloadedSongs.getDownloadedSong().size() > 0) {
                    updateDownloadedList(downloadedSongs);
                } else {
                    fetchDownloadMediaListFromDb();
                    hideProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }

                // On a network or parse failure the database copy is shown, so previously saved
                // rows stay visible.
                Log.d(TAG, "Downloading song list failed" + error);
                hideProgress();
                showOfflineData();
            }
        });

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(downloadedSongGsonRequest);
    }


    private void deleteRowFromDB(String mediaId) {
        DatabaseHelper.getHelperInstance(getActivity()).deleteRow(mediaId, ClassicUtil.getUserId(getActivity()));
    }

    /**
     * Logs the offline audio tab as a browse event. It is called from onCreateView and again from
     * every onResume, so a first display passes through it twice.
     */
    private void logBrowsingData() {
        Bundle params = new Bundle();
        params.putString("screen_type", "offline");
        params.putString("screen_name", getString(R.string.my_offlined));
        params.putString("tab_name", "Audios");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    /**
     * Saves each server song into the database as "Added", with blank paths and zero sizes, then
     * rebuilds the list from the database and hides the progress wheel. The loop stops at the
     * first null entry, so any songs after a null are not saved.
     */
    private void updateDownloadedList(DownloadedSongs downloadedSongs) {

        for (Song downloadedSong : downloadedSongs.getDownloadedSong()) {
            if (downloadedSong != null) {
                StringBuilder artistBuilder = null;
                // Arrays.toString of a non-null array is never empty (an empty array gives "[]"),
                // so in practice this only checks for null. An empty array leaves the builder
                // empty, and artistNames stays "".
                if (downloadedSong.getArtistNames() != null && !TextUtils.isEmpty(Arrays.toString(downloadedSong.getArtistNames()))) {

                    artistBuilder = new StringBuilder();

                    for (String artistName : downloadedSong.getArtistNames()) {
                        artistBuilder.append(artistName).append(",");
                    }
                }
                String artistNames = "";
                if (artistBuilder != null && artistBuilder.length() > 0) {
                    // Drops the trailing comma. For example, ["A","B"] builds "A,B," and becomes
                    // "A,B".
                    artistNames = artistBuilder.substring(0, artistBuilder.length() - 1);
                }
                DatabaseHelper.getHelperInstance(getActivity()).saveDownloadMediaInfo(ClassicUtil.getUserId(getActivity()), downloadedSong.get_id(), downloadedSong.getName(),
                        artistNames, "", "", "Added", 0L, "", 0, downloadedSong.getProgressiveURL(), (downloadedSong.getAlbum() != null ? downloadedSong.getAlbum().getImageURL() : null),
                        downloadedSong.getAlbumName(), downloadedSong.getRaagas(), downloadedSong.getTaal(), (downloadedSong.isCommentary()), "song", "", downloadedSong.getPlayerType(), downloadedSong.getSchoolName());

                continue;
            }
            break;
        }
        fetchDownloadMediaListFromDb();
        hideProgress();
    }

    @Override
    public void FavouriteNotify() {
    }

    /**
     * The common refresh used after downloads, deletes, status notifications and the server merge.
     * It reads the user's rows, updates the empty and commentary views, sorts the rows, lets
     * MediaDownloadManager attach download ids, and hands the result to the adapter.
     */
    public void fetchDownloadMediaListFromDb() {
        ArrayList<MediaModel> mediaModels = DatabaseHelper.getHelperInstance(getActivity()).getDownloadMediaInfoForSong(ClassicUtil.getUserId(getActivity()));
        checkForEmptyData(mediaModels);
        checkForCommentarySongs(mediaModels);
        mDownloadAdapter.setSortedData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), getSortedDownloadedSongsList(mediaModels)));
    }

    /**
     * Shows the commentary container as soon as one song is marked commentary, and hides it when
     * none is, including for an empty list. Each model is cast to Song.
     */
    private void checkForCommentarySongs(ArrayList<? extends MediaModel> mediaModelArrayList) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dimen_40_dp));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        for (MediaModel mediaModel : mediaModelArrayList) {
            Song song = (Song) mediaModel;
            if (song.isCommentary()) {
                mCommentaryContainer.setVisibility(View.VISIBLE);
                return;
            }
        }
        mCommentaryContainer.setVisibility(View.GONE);
    }

    /**
     * Stable partition: encrypted songs first, then the rest, each group in database order. For
     * example, [A no, B yes, C no] becomes [B, A, C]. Each row costs two encrypted-status queries.
     * A null or empty input returns an empty list.
     */
    private ArrayList<MediaModel> getSortedDownloadedSongsList(ArrayList<MediaModel> mediaModels) {
        ArrayList<MediaModel> encryptedMediaModel = new ArrayList<>();

        if (mediaModels != null && mediaModels.size() > 0) {
            for (MediaModel mediaModel : mediaModels) {
                if (DatabaseHelper.getHelperInstance(getActivity()).getEncryptedStatusForSong(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()))) {
                    encryptedMediaModel.add(mediaModel);
                }
            }

            for (MediaModel mediaModel : mediaModels) {
                if (!DatabaseHelper.getHelperInstance(getActivity()).getEncryptedStatusForSong(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()))) {
                    encryptedMediaModel.add(mediaModel);
                }
            }

        }

        // Re-ticks reloaded rows whose id matches, ignoring case, a row ticked in the last
        // reported list. This step only sets ticks and never clears them.
        if (!mDownloadMediaLists.isEmpty()) {
            for (MediaModel previousModel : mDownloadMediaLists) {
                for (MediaModel mediaModel : encryptedMediaModel) {
                    if (previousModel.get_id().equalsIgnoreCase(mediaModel.get_id())) {
                        if (previousModel.isCheckBoxSelected()) {
                            mediaModel.setCheckBoxSelected(true);
                        }
                    }
                }
            }
        }
        return encryptedMediaModel;
    }

    private void showProgress() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressWheel.setVisibility(View.GONE);
    }

    /**
     * A null model is ignored, and options other than SHARE and ADDTOPLAYLIST do nothing.
     */
    @Override
    public void SongOptionClicked(MediaModel mediaModel, SongOptions songOptions) {
        if (mediaModel != null) {
            switch (songOptions) {
                case SHARE:
                    ShareModel shareModel = new ShareModel();
                    // The share caption is the song name and the link comes from the song id.
                    shareModel.setmCaption(((Song) mediaModel).getName());
                    shareModel.setmLink(ClassicUrlUtils.getSongShareLinkUrl(getActivity(), mediaModel.get_id()));
                    ClassicUtil.shareSongUrl(((AppCompatActivity) getActivity()), shareModel);
                    break;

                case ADDTOPLAYLIST:
                    PlaylistDialogFragment playlistDialogFragment = new PlaylistDialogFragment();
                    // newInstance replaces the instance created on the line above, so only this
                    // one is shown.
                    playlistDialogFragment = PlaylistDialogFragment.newInstance();
                    Bundle args = getMediaModel(mediaModel, new Bundle());
                    playlistDialogFragment.setArguments(args);
                    // Setting this fragment as the target lets the playlist dialog return its
                    // result here.
                    playlistDialogFragment.setTargetFragment(this, 0);
                    playlistDialogFragment.show(getFragmentManager().beginTransaction(), "playlist_dialog");
                    break;

                default:
                    break;

            }
        }

    }

    /**
     * Both Song and Video are stored under the key "song"; any other type leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        Song song = null;
        Video video = null;

        if (mediaModel instanceof Song) {
            song = (Song) mediaModel;
            bundle.putParcelable("song", song);

        } else if (mediaModel instanceof Video) {
            video = (Video) mediaModel;
            bundle.putParcelable("song", video);
        }

        return bundle;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment attachedFragment) {
        // Does nothing unless setFragmentLaunchListener was called earlier.
        if (null != mFragmentLaunchListener) {
            mFragmentLaunchListener.onFragmentCreated(attachedFragment);
        }

    }

    /**
     * Sets the empty message with a tappable link, hides the progress wheel and the list, and
     * shows the empty layout. It returns early when detached because getString needs an attached
     * fragment.
     */
    private void showEmptyView() {
        if (!isAdded()) {
            return;
        }
        ClassicUtil.setSpannableText(mEmptyTextView, getString(R.string.offline_faq_msg),
                getString(R.string.click_here), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        // The FAQ web dialog opens only when a network is connected; otherwise the
                        // no-network dialog is shown.
                        if (ClassicUtil.isNetworkConnected(getActivity())) {
                            // Checked again at tap time, since the span can be tapped long after
                            // it was set.
                            if (!isAdded()) {
                                return;
                            }
                            DialogWebView faqView = new DialogWebView();
                            Bundle arg = new Bundle();
                            arg.putString("webview_title", "FAQs");
                            arg.putString("webview_url", "http://www.media-app.example/classic-static/faq" + getString(R.string.offline_faq_tag));
                            faqView.setArguments(arg);
                            faqView.show(getActivity().getSupportFragmentManager(), TAG);
                        } else {
                            mFragmentInteractionListener.showNoNetworkDialog();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The link is drawn underlined and in the theme's soft orange.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(getResources().getColor(R.color.very_soft_orange));
                    }
                });
        mProgressWheel.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mDownloadList.setVisibility(View.GONE);
    }

    /**
     * Unlike showEmptyView, this leaves the progress wheel alone; the request handlers hide it.
     */
    private void hideEmptyView() {
        mEmptyLayout.setVisibility(View.GONE);
        mDownloadList.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before the adapter gets new data, so an empty result switches straight to the empty
     * layout.
     */
    private void checkForEmptyData(ArrayList<MediaModel> mediaModels) {
        if (mediaModels.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            logBrowsingData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tapping the current track while it is playing or buffering pauses it. Any other tap, or any
     * tap while paused, stopped, idle, in error or in state 777, tries to play the tapped song. A
     * null playback state, or a state not listed here, does nothing.
     */
    @Override
    public void onSongPlayClicked(String songId, ArrayList<MediaModel> songList, int position) {

        PlaybackStateCompat playbackState = getPlaybackState();
        if (playbackState == null) {
            return;
        }
        int state = playbackState.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(songId)) {
                    pause();
                } else {
                    checkForMediaAndPlayIfAvailable(songId);
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                checkForMediaAndPlayIfAvailable(songId);
                break;
        }

    }

    /**
     * Finds the first row whose id matches exactly, case-sensitive unlike the tick-box matching.
     * If its encrypted file exists, playback starts. Otherwise the user is asked whether to
     * download it again. An empty id does nothing.
     */
    private void checkForMediaAndPlayIfAvailable(String songId) {

        if (!TextUtils.isEmpty(songId)) {

            ArrayList<MediaModel> songsList = mDownloadAdapter.getSongsList();

            for (final MediaModel mediaModel : songsList) {
                if (mediaModel.get_id().equals(songId)) {
                    String mediaPath = mediaModel.getEncryptedMediaPath();
                    if (!TextUtils.isEmpty(mediaPath) && new File(mediaPath).exists()) {
                        // The queue passed to the player is the filtered playable list, not every
                        // row.
                        playFromMediaId(getPlayableSongs(songsList), songId, false);
                    } else {
                        //show alert for media not found
                        showOfflineSongNotAvailableDialog(mediaModel);
                    }
                    break;
                }
            }

        }

    }

    /**
     * Choosing OK first resets the row and its DownloadManager entry, then starts a fresh
     * download. The reset must come first because downloadMedia reads the row's status from the
     * database. Choosing Skip leaves everything as it is.
     */
    private void showOfflineSongNotAvailableDialog(final MediaModel mediaModel) {

        mFragmentInteractionListener.showAlert(getResources().getString(R.string.offline_media_not_found_title), getResources().getString(R.string.offline_media_not_found_message),
                getString(R.string.ok), getString(R.string.skip), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {

                        deleteSingleMediaFile(mediaModel);
                        downloadMedia(mediaModel);

                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegetiveAction() {
                        //do nothing
                    }
                }, false);
    }

    /**
     * Keeps only rows whose encrypted flag and download status are both 1, in their original
     * order. A null list gives an empty result.
     */
    private ArrayList<? extends MediaModel> getPlayableSongs(ArrayList<? extends MediaModel> songsList) {
        ArrayList<MediaModel> playableSongList = new ArrayList<>();

        if (songsList == null) {
            return playableSongList;
        }

        for (MediaModel mediaModel : songsList) {
            if (mediaModel.getMediaEncrypted() == 1 && mediaModel.getDownloadStatus() == 1) {
                playableSongList.add(mediaModel);
            }
        }

        return playableSongList;

    }

    /**
     * Without this setter, updateLeftDrawerSelection has no one to notify.
     */
    public void setFragmentLaunchListener(IFragmentLaunchListener listener) {
        mFragmentLaunchListener = listener;
    }
}

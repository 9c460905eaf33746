/*
 * Shows the videos of one user playlist and lets the user rename it and remove videos from it. The
 * playlist arrives as a fragment argument in onAttach, and its videos are copied into a working
 * list. Edit mode swaps the toolbar title for a text field and opens a save/cancel bar, and each
 * delete moves a video from the working list into a deletion list. Saving asks for confirmation,
 * validates the session token, then sends one PUT with the new name and the removed ids; the
 * reply's alerts either keep the edited list or revert it through the cancel path. Player, cast
 * and download callbacks from the base class redraw or re-enrich the adapter's rows.
 */
package com.quavidor.classic.ui.myplaylist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.MenuItemClickListener;
import com.quavidor.classic.interfaces.VideoItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AddSongPlaylistResponse;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.LinearLayoutManager;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.download.OfflineVideoQualityDialog;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoListAdapter;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's menu and row-click listener and as the click listener for the edit
 * button, the title, and the save and cancel buttons; onClick dispatches on view id, and a click
 * whose id matches no branch does nothing.
 */
public class MyVideoPlayListDetailFragment extends BasePlayerFragment implements MenuItemClickListener, View.OnClickListener, VideoItemClickListener {

    private MediaRouteButton mMediaRouteButton;
    private Toolbar mToolbar;
    private RecyclerView mVideoRecyclerView;
    private LinearLayout mEmptyLayout;
    private ClassicTextView mEmptyTextView;
    private ProgressBar mProgressBar;
    private VideoListAdapter mVideoListAdapter;
    /**
     * The playlist passed in the arguments; its video list and name are the state that cancel and
     * a failed save revert to.
     */
    private AddPlaylist mPlaylist;
    private LinearLayout mButtonLayout;
    private Button mSaveChangesButton, mCancelButton;
    private ClassicTextView mTitle;
    private TextView mEditButton;
    private EditText mTitleEditText;

    private final static String KEY_PLAYLIST_NAME = "PlayListName";

    /**
     * Adapter position of the row whose menu was opened most recently; it stays -1 until a menu is
     * opened, and while it is -1 updateDownloadInfo does nothing.
     */
    private int mOpenedMenuPosition = -1;
    private LinearLayoutManager mLinearLayoutManager;
    private MediaControllerProvider mMediaControllerProvider;
    private VideoController mVideoController;

    /**
     * Set from outside through setIsInPlayer; its negation is passed to playVideo as the
     * isSmallPlayer flag.
     */
    private boolean mIsInPlayer;

    private String mDeityId;
    private ProgressWheel mProgressWheel;
    /**
     * Working copy of the playlist's videos for the current edit; filled from mPlaylist in
     * onAttach, shrunk by each delete, and refilled from mPlaylist on cancel.
     */
    private ArrayList<MediaModel> mEditPlaylist = new ArrayList<>();
    /**
     * Videos removed in the current edit session; their ids form the "videos" field on save.
     * Cleared on cancel and after a successful save.
     */
    private ArrayList<MediaModel> mDeletePlaylist = new ArrayList<>();

    private static final String TAG = "MyVideoPlayListDetailFragment";

    @Override
    public void onAttach(Context context) {
        // Both casts below make the host activity responsible for the media controller and the
        // video controller; if either interface is missing, attaching fails with a
        // ClassCastException that names it.
        super.onAttach(context);
        try {
            mMediaControllerProvider = (MediaControllerProvider) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement MediaControllerProvider");
        }
        try {
            mVideoController = (VideoController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement VideoController");
        }
        // The arguments are read here, before onCreateView, so mPlaylist is already set when
        // setToolbarTitle and logScreenVisitEvent run; without a "playlist_id" parcelable both of
        // those return early.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPlaylist = bundle.getParcelable("playlist_id");
            if (mPlaylist != null) {
                mEditPlaylist.addAll(mPlaylist.getVideos());
            }
        }
    }

    @Override
    protected void updateNotificationCount(int mNotificationCount) {
        // Forwards the count to the base class's badge helper, using the fragment's root view.
        setNotificationCount(getView(), mNotificationCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order matters: setToolBar assigns mMediaRouteButton, so it must run before that field is
        // handed to setMediaRouteButton on the next lines.
        View view = inflater.inflate(R.layout.fragment_my_play_list_detail, container, false);
        initUI(view);
        setToolBar(view);
        setMediaRouteButton(mMediaRouteButton);
        setToolbarTitle();
        logScreenVisitEvent();
        setRemotePlayerPlayBackState();
        return view;
    }

    /**
     * Logs a browse event with the playlist's name and id, the fixed screen type "playlistDetail"
     * and the tab "Videos"; nothing is logged without a playlist.
     */
    private void logScreenVisitEvent() {
        if (mPlaylist == null) return;
        Bundle mixPanelBundle = new Bundle();
        mixPanelBundle.putString("screen_name", mPlaylist.getName());
        mixPanelBundle.putString("screen_type", "playlistDetail");
        mixPanelBundle.putString("tab_name", "Videos");
        mixPanelBundle.putString("ref_id", mPlaylist.get_id());
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(mixPanelBundle);
    }

    /**
     * Finds the toolbar's title, edit field, edit button, cast button and back button, loads the
     * bold font from assets for the edit field, and makes the back button call the activity's back
     * handling.
     */
    private void setToolBar(View view) {
        mToolbar = view.findViewById(R.id.toolbar);
        mTitle = mToolbar.findViewById(R.id.title_toolbar);
        mTitleEditText = mToolbar.findViewById(R.id.edit_title_toolbar);
        Typeface mMerriweatherBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Merriweather-Bold.ttf");
        mTitleEditText.setTypeface(mMerriweatherBold);
        mEditButton = mToolbar.findViewById(R.id.edit_playlist_toolbar);
        mEditButton.setVisibility(View.VISIBLE);
        mTitle.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        mMediaRouteButton = mToolbar.findViewById(R.id.media_route_button);
        // The cast button starts hidden; castIconVisibility shows or hides it later.
        mMediaRouteButton.setVisibility(View.GONE);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    private void setToolbarTitle() {
        if (mPlaylist == null) return;
        mTitle.setText(mPlaylist.getName());

    }


    public void setIsInPlayer(boolean isInPlayer) {
        this.mIsInPlayer = isInPlayer;
    }

    /**
     * Looks up the list, empty, progress and save-bar views and creates the adapter with an empty
     * list; the real rows are supplied later by initializeUi.
     */
    private void initUI(View view) {
        mVideoRecyclerView = view.findViewById(R.id.my_playlist_recyclerview);
        RecyclerView.ItemAnimator animator = mVideoRecyclerView.getItemAnimator();
        // Change animations are turned off so the frequent notifyDataSetChanged and
        // notifyItemChanged calls from playback and download progress redraw rows in place.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mEmptyLayout = view.findViewById(R.id.offline_empty_layout);
        mEmptyTextView = view.findViewById(R.id.empty_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mProgressWheel = view.findViewById(R.id.progress_loading);
        mButtonLayout = view.findViewById(R.id.save_changes_container);
        mSaveChangesButton = view.findViewById(R.id.save_changes_btn);
        mCancelButton = view.findViewById(R.id.cancel_btn);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mVideoRecyclerView.setLayoutManager(mLinearLayoutManager);
        mVideoListAdapter = new VideoListAdapter(getActivity(), new ArrayList<MediaModel>(), getMediaControllerProvider(), mVideoController, BaseFragment.FragmentType.MY_PLAYLIST_DETAIL);
        mVideoRecyclerView.setAdapter(mVideoListAdapter);
        mVideoListAdapter.setMenuItemClickListener(this);
        mVideoListAdapter.setVideoItemClickListener(this);
        mSaveChangesButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        mVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {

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

    @Override
    protected void onVideoCastPlayStateChanged(int playbackState, int playWhenReady) {
        // The null checks in this and the next callbacks guard against calls that come before
        // initUI has created the adapter.
        if (mVideoListAdapter != null) {
            mVideoListAdapter.setCastPlaybackStatus(playbackState, playWhenReady);
        }
    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat playbackState) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVideoMetaChanged(Video metadata) {
        if (mVideoListAdapter != null) {
            mVideoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initializeUi() {
        if (!mPlaylist.getVideos().isEmpty()) {
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mPlaylist.getVideos()));
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        // Puts the FAQ message in the empty view with a clickable span; the span opens a web-view
        // dialog titled "FAQs" when online and the no-network dialog otherwise.
        ClassicUtil.setSpannableText(mEmptyTextView, getString(R.string.playlist_video_faq_msg), getString(R.string.click_here), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    DialogWebView dialogWebView = new DialogWebView();
                    Bundle bundle = new Bundle();
                    bundle.putString("webview_title", "FAQs");
                    // The page address joins a fixed base with the playlist_faq_tag string
                    // resource.
                    bundle.putString("webview_url", "http://www.musicstore.example/app-static/faq" + getString(R.string.playlist_faq_tag));
                    dialogWebView.setArguments(bundle);
                    dialogWebView.show(getActivity().getSupportFragmentManager(), TAG);
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                // Draws the clickable part underlined and in the very_soft_orange color.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        });
        // Runs both on first load of an empty playlist and after the last video is deleted in edit
        // mode; cancelling an edit hides it again if the saved playlist has videos.
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getInitialDelay() {
        // Waits for one fragment transition, using the duration held in an integer resource.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle extras) {
        // This callback can come from outside the UI thread, so the work is posted with
        // runOnUiThread.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoListAdapter != null) {
                    // The adapter's rows are copied into a new list before being enriched, so
                    // updateData gets a list separate from the adapter's current one.
                    ArrayList<MediaModel> mediaModels = new ArrayList<>(mVideoListAdapter.getAdapterData());
                    // Checked again inside run because the fragment may detach between posting and
                    // running.
                    if (getActivity() == null) return;
                    mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
                }
            }
        });
    }

    @Override
    protected void updateDownloadInfo() {
        // Works only after a row menu has been opened and while attached. Each row's download
        // status is re-read from the database for the current user and stored on its model; for
        // rows in status 3 the progress is also fetched. Only the row at mOpenedMenuPosition is
        // redrawn: with the menu open on row 2 and rows 2 and 4 downloading, both get new progress
        // but only row 2 refreshes now.
        if (mOpenedMenuPosition >= 0 && getActivity() != null) {
            if (mVideoListAdapter != null) {
                ArrayList<MediaModel> mediaModels = mVideoListAdapter.getAdapterData();
                if (!mediaModels.isEmpty()) {
                    int index = 0;
                    for (MediaModel mediaModel : mediaModels) {
                        int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));
                        mediaModel.setDownloadStatus(downloadStatus);
                        // status 3: download in progress
                        if (downloadStatus == 3) {
                            mediaModel.setDownloadProgress(MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.get_id(), mediaModel.getDownloadId()));
                            if (mOpenedMenuPosition == index) {
                                mVideoListAdapter.notifyItemChanged(index);
                            }

                        }
                        index++;
                    }
                }
            }

        }
    }

    @Override
    protected void castIconVisibility(boolean visible) {
        // The null check covers calls that come before setToolBar has found the button.
        if (mMediaRouteButton == null) {
            return;
        }
        if (visible) {
            mMediaRouteButton.setVisibility(View.VISIBLE);
        } else {
            mMediaRouteButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPlaylistClicked(MediaModel mediaModel) {
    }

    @Override
    public void onVideoPlaylistClick(AddPlaylist addPlaylist) {

    }

    @Override
    public void onAddToPlaylistClick(MediaModel mediaModel, int position) {

    }

    /**
     * Assumes every row is a Video, so another MediaModel throws ClassCastException. For id "abc"
     * the link is BASE_URL + "videos/abc/share", sent with type "video".
     */
    @Override
    public void onShareIconClick(MediaModel mediaModel) {
        ShareModel shareModel = new ShareModel();
        Video video = (Video) mediaModel;
        shareModel.setmCaption(video.getName());
        shareModel.setmDescription("Description of the Album or Songs");
        shareModel.setmLink(Constants.BASE_URL + "videos/" + mediaModel.get_id() + "/share");
        shareModel.setType("video");
        ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
    }

    @Override
    public void onDownloadIconClick(MediaModel mediaModel) {
        Video video = (Video) mediaModel;
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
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
        // Runs whether or not a dialog was shown, re-enriching a copy of the rows with their
        // download ids.
        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> mediaModels = new ArrayList<>(mVideoListAdapter.getAdapterData());
            if (getActivity() == null) return;
            mVideoListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModels));
        }
    }

    private void showVideoQualityDialog(Video video) {
        // Hands the video to the quality dialog as the "video" parcelable argument.
        OfflineVideoQualityDialog offlineVideoQualityDialog = new OfflineVideoQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        offlineVideoQualityDialog.setArguments(bundle);
        offlineVideoQualityDialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    @Override
    public void onFavoriteIconClick(MediaModel mediaModel, int position) {

    }

    @Override
    public void onMenuIconClick(MediaModel mediaModel, int position) {
        // Records which row's menu is open for updateDownloadInfo; when that row is the last
        // visible one, the list scrolls smoothly to bring it fully into view.
        mOpenedMenuPosition = position;
        if (position == mLinearLayoutManager.findLastVisibleItemPosition()) {
            mLinearLayoutManager.setSmoothScrollbarEnabled(true);
            mVideoRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onDeleteIconClick(MediaModel mediaModel, int position) {
        // Models not in the working list are ignored, matched by MediaModel equality, so a second
        // delete of the same row adds nothing. Otherwise the model moves to the deletion list and
        // the adapter is rebuilt from what remains; when nothing remains the empty view is shown.
        if (!mEditPlaylist.contains(mediaModel)) {
            return;
        } else {
            mDeletePlaylist.add(mediaModel);
            mEditPlaylist.remove(mediaModel);
            mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mEditPlaylist));
            if (mEditPlaylist.isEmpty()) {
                showEmptyView();
            }
        }
    }

    @Override
    public void onDeletePlaylistIconClick(MediaModel mediaModel, int postion) {

    }

    private void validateTokenForEditPlaylist() {
        // Offline, only the no-network dialog is shown. Online, the progress wheel is shown and
        // the token validated: success goes on to editPlaylistDetail, while failure hides the
        // wheel and signs out, which requires the host to be a BaseMiniPlayerActivity.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The activity checks in both callbacks stop work after the fragment has
                    // detached during validation.
                    if (getActivity() == null) return;
                    editPlaylistDetail();
                }

                @Override
                public void onFailed() {
                    if (getActivity() == null) return;
                    hideProgressWheel();
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void editPlaylistDetail() {
        // Sends the edit as a PUT to the remove URL for this playlist id with query parameters
        // type=video and action=remove_video. Deleting ids "a" and "b" under the title "Road"
        // sends name=Road and videos=["a","b"]; with no deletions, videos is "[]" and only the
        // name changes. The progress wheel is hidden by the response listeners.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            String playListId = mPlaylist.get_id();

            String url = UrlConstants.getRemoveSongPlayListUrl(playListId);

            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("type", "video");
            builder.appendQueryParameter("action", "remove_video");

            Map<String, String> fields = new HashMap<String, String>();
            // The ids are copied in the order the videos were deleted.
            String[] list = new String[mDeletePlaylist.size()];
            for (int i = 0; i < mDeletePlaylist.size(); i++) {
                list[i] = mDeletePlaylist.get(i).get_id();
            }
            JSONArray jsonArray = new JSONArray(Arrays.asList(list));
            fields.put("name", getUpdatedPlayListName());
            fields.put("videos", jsonArray.toString());

            GsonRequest<AddSongPlaylistResponse> gsonRequest = new GsonRequest<AddSongPlaylistResponse>(Request.Method.PUT,
                    builder.toString(), AddSongPlaylistResponse.class, fields,
                    null, handelDeleteVideoSuccess(), handelDeletevideoError());

            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gsonRequest);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private Response.ErrorListener handelDeletevideoError() {
        // On failure the server's error is parsed, the wheel hidden and the edit reverted by
        // clicking cancel, which runs onCancelButtonClick through onClick, and then the error is
        // shown.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) return;
                ErrorMessage errorMessage = getVolleyError(volleyError);
                hideProgressWheel();
                mCancelButton.performClick();
                handelEditPlaylistError(errorMessage);
            }
        };
    }

    private Response.Listener<AddSongPlaylistResponse> handelDeleteVideoSuccess() {
        // A non-null reply shows a success alert whose OK action restores the normal toolbar and
        // keeps the edited list; a null reply reverts through cancel and shows the generic failure
        // message.
        return new Response.Listener<AddSongPlaylistResponse>() {
            @Override
            public void onResponse(AddSongPlaylistResponse addSongPlaylistResponse) {
                if (getActivity() == null) return;
                hideProgressWheel();
                if (getActivity() == null) return;
                if (addSongPlaylistResponse != null) {
                    showSuccessMessage(getResources().getString(R.string.edit_playlist), getResources().getString(R.string.edit_playlist_successful));
                } else {
                    mCancelButton.performClick();
                    showMessage(getString(R.string.error), getString(R.string.failed_to_update_playlist));
                }
            }
        };
    }

    private ErrorMessage getVolleyError(VolleyError error) {
        // Parses the error body as JSON, takes its "meta" object and maps it to ErrorMessage with
        // Gson. It returns null when there is no network response or body, or when the body is not
        // JSON or has no "meta" object, since getJSONObject then throws JSONException.
        ErrorMessage errorMessage;
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null && networkResponse.data != null) {
            String jsonError = new String(networkResponse.data);
            JSONObject res = null;
            try {
                res = new JSONObject(jsonError);
                res = res.getJSONObject("meta");
                if (TextUtils.isEmpty(res.toString()))
                    return null;
                Type type = new TypeToken<ErrorMessage>() {
                }.getType();
                errorMessage = new Gson().fromJson(res.toString(), type);
                return errorMessage;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    private String getUpdatedPlayListName() {
        // Returns whatever is in the title edit field, which is seeded with the current title when
        // edit mode opens; the playlist's own name is used only before setToolBar has found the
        // field.
        if (mTitleEditText == null) {
            return mPlaylist.getName();
        }
        return mTitleEditText.getText().toString();
    }

    private void handelEditPlaylistError(ErrorMessage errorMessage) {
        // Shows the server's debug message when one was parsed, and the generic update-failure
        // string otherwise.
        if (errorMessage != null)
            showMessage(getString(R.string.error), errorMessage.getDebugMessage());
        else
            showMessage(getString(R.string.error), getString(R.string.failed_to_update_playlist));
    }

    private String getSongsOfMediaType(String mediaType) {
        ArrayList<MediaModel> editedData = mDeletePlaylist;
        ArrayList<String> songList = new ArrayList<>();
        for (MediaModel mediaModel : editedData) {
            if (mediaModel.getMediaType().equals(mediaType)) {
                songList.add(mediaModel.get_id());
            }
        }
        JSONArray jsonArray = new JSONArray(songList);
        return jsonArray.toString();
    }

    private void restoreNormalState() {
        // Runs after the success alert: the title shows the saved name, the adapter leaves edit
        // mode, the deletion list is cleared and the save bar collapses. The working list is kept,
        // since it already matches what was saved.
        mTitle.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.VISIBLE);
        mVideoListAdapter.enablePlayListEditMode(false);
        mTitleEditText.setVisibility(View.GONE);
        mTitle.setText(getUpdatedPlayListName());
        mDeletePlaylist.clear();
        collapseEditSaveLayout();
    }

    private void showSuccessMessage(String title, String Message) {
        // Success alert with an OK label and an empty second label; OK restores the normal state
        // and the negative action goes back.
        mFragmentInteractionListener.showAlert(title, Message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                restoreNormalState();
            }
        }, new AlertDialogFragment.AlertNegativeActionListener() {
            @Override
            public void onNegetiveAction() {
                getActivity().onBackPressed();
            }
        }, false);
    }

    private void showMessage(String title, String Message) {
        // Plain alert with OK; the positive action is empty and no negative listener is given.
        mFragmentInteractionListener.showAlert(title, Message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks on the save, cancel, edit and back views by id.
        int id = view.getId();
        if (id == R.id.save_changes_btn) {
            onSaveChangesClick();
        } else if (id == R.id.cancel_btn) {
            onCancelButtonClick();
        } else if (id == R.id.edit_playlist_toolbar) {
            enableEditMode(true);
        } else if (id == R.id.toolbar_back_button) {
            getActivity().onBackPressed();
        }
    }

    private void enableEditMode(boolean check) {
        // Switches the toolbar as requested and always opens the save bar.
        enableToolBarEditMode(check);
        openEditSaveLayout();
    }

    private void enableToolBarEditMode(boolean check) {
        // When true, the adapter enters edit mode and the title is swapped for the edit field,
        // seeded with the current title text. When false, only the toolbar is switched back and
        // the adapter's mode is left as it is.
        if (check) {
            mVideoListAdapter.enablePlayListEditMode(true);
            mTitle.setVisibility(View.GONE);
            mTitleEditText.setVisibility(View.VISIBLE);
            mTitleEditText.setText(mTitle.getText().toString());
            mEditButton.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.GONE);
            mEditButton.setVisibility(View.VISIBLE);
        }
    }

    private void onCancelButtonClick() {
        // Throws away the edit: deletions are cleared, and the adapter and working list are both
        // rebuilt from mPlaylist's videos. The title is reset to the playlist's name, dropping any
        // typed rename, and edit mode and the save bar are closed. The empty view is hidden only
        // if the saved playlist has videos.
        mDeletePlaylist.clear();
        mVideoListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mPlaylist.getVideos()));
        mEditPlaylist.clear();
        mEditPlaylist.addAll(mPlaylist.getVideos());
        if (!mPlaylist.getVideos().isEmpty()) {
            mProgressBar.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        }
        mTitle.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.VISIBLE);
        mVideoListAdapter.enablePlayListEditMode(false);
        mTitleEditText.setVisibility(View.GONE);
        mTitle.setText(mPlaylist.getName());
        collapseEditSaveLayout();
    }

    private void onSaveChangesClick() {
            /*checking for the playlist name is empty.*/
        if (!TextUtils.isEmpty(getUpdatedPlayListName())) {
            showDeleteVideoPlaylistConformationDialog();
        } else {
            showMessage(getString(R.string.error), getString(R.string.playlist_name_error));
        }
    }

    private void showDeleteVideoPlaylistConformationDialog() {
        // With deletions, a confirmation whose message includes their count is shown: yes
        // validates the token and saves, and no cancels the whole edit, rename included. With no
        // deletions the save goes ahead at once as a rename only.
        if (mDeletePlaylist.size() > 0) {
            if (getActivity() != null) {
                mFragmentInteractionListener.showAlert(getString(R.string.edit_playlist), getString(R.string.playlist_are_you_want_delete_selected_video, mDeletePlaylist.size()), getString(R.string.yes), getString(R.string.no), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        validateTokenForEditPlaylist();
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    @Override
                    public void onNegetiveAction() {
                        onCancelButtonClick();
                    }
                }, false);
            }
        } else {
            validateTokenForEditPlaylist();
        }
    }

    @Override
    public void onVideoItemClick(Video video) {

        // Compares the clicked id with the id of the video now playing. With no current video or a
        // different one, the clicked video starts with this playlist as context. For the same
        // video, playing or buffering pauses it; none, stopped, paused or error plays it again;
        // any other state, or no playback state at all, does nothing.
        String _videoId = video.get_id();
        String curentPlayingVideoId = getCurentPlayingVideoId();

        boolean isSmallPlayer = !mIsInPlayer;
        if (TextUtils.isEmpty(curentPlayingVideoId) || (!TextUtils.isEmpty(curentPlayingVideoId) && !curentPlayingVideoId.equals(_videoId))) {
            playVideo(_videoId, mPlaylist, video, isSmallPlayer);
        } else {
            //Same Video
            PlaybackStateCompat playbackState = getVideoPlaybackState();
            if (playbackState == null) {
                return;
            }

            int state = playbackState.getState();
            switch (state) {
                case PlaybackStateCompat.STATE_PLAYING:
                case PlaybackStateCompat.STATE_BUFFERING:
                    pauseVideo();
                    break;
                case PlaybackStateCompat.STATE_NONE:
                case PlaybackStateCompat.STATE_STOPPED:
                case PlaybackStateCompat.STATE_PAUSED:
                    playVideo(_videoId, mPlaylist, video, isSmallPlayer);
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    playVideo(_videoId, mPlaylist, video, isSmallPlayer);
                    break;
                default:

                    break;
            }

        }
    }

    private void handelCastPlayPauseButtonClick(Video mediaModel) {
        if ((QueueDataProvider.getInstance().getCurrentItem() != null) && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {

            MediaModel video = ClassicUtil.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());

            if ((video != null) && (video.get_id() != null)) {
                boolean isSameVideo = (video.get_id().equals(mediaModel.get_id()));
            }
        }

        boolean isSmallPlayer = !mIsInPlayer;


        if (mIsInPlayer) {
            if (getMediaQueueItemId(mediaModel) == null) {
                showAddToQueueDialog(mediaModel.get_id(), getVideosInList(), mediaModel, isSmallPlayer);
            } else {
                queueJumpToItem(getMediaQueueItemId(mediaModel), mediaModel);
                playVideo(mediaModel.get_id(), getVideosInList(), mediaModel, isSmallPlayer);
            }
        } else {
            showAddToQueueDialog(mediaModel.get_id(), getVideosInList(), mediaModel, isSmallPlayer);
        }
    }

    private MediaQueueItem getMediaQueueItemId(Video video) {
        // Linear search of the cast queue for the item whose custom data decodes to a video with
        // the same id; the first match is returned, and null when none matches.
        MediaQueueItem item = null;

        for (MediaQueueItem mediaQueueItem : QueueDataProvider.getInstance().getItems()) {
            if (mediaQueueItem.getMedia() != null && mediaQueueItem.getMedia().getCustomData() != null) {
                MediaModel custVideo = ClassicUtil.getVideo(mediaQueueItem.getMedia().getCustomData());
                if ((custVideo != null) && (custVideo.get_id() != null)) {
                    if (custVideo.get_id().equals(video.get_id())) {
                        return mediaQueueItem;
                    }
                }
            }
        }

        return item;
    }

    private AddPlaylist getVideosInList() {
        // Builds a playlist from the adapter's current rows, casting each to Video; it holds an
        // empty list when no adapter exists yet.
        AddPlaylist addPlaylist = new AddPlaylist();
        ArrayList<Video> videoArrayList = new ArrayList<>();
        if (mVideoListAdapter != null) {
            ArrayList<MediaModel> modelArrayList = mVideoListAdapter.getAdapterData();
            for (MediaModel model : modelArrayList) {
                videoArrayList.add((Video) model);
            }
        }
        addPlaylist.setVideos(videoArrayList);
        return addPlaylist;
    }


    private void openEditSaveLayout() {
        // The bar is measured with UNSPECIFIED specs to get its natural height even while its
        // layout height was left at 0 by a collapse, then animated from 0 up to that height.
        mButtonLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mButtonLayout.measure(widthSpec, heightSpec);
        ValueAnimator openAnimator = slideAnimator(0, mButtonLayout.getMeasuredHeight(), mButtonLayout);
        openAnimator.start();
    }

    private ValueAnimator slideAnimator(int start, int end, final LinearLayout button) {
        // Each frame writes the animated integer into the view's layout height and reapplies the
        // params, so the same animator serves opening and closing; no duration is set, so
        // ValueAnimator's default applies.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                layoutParams.height = value;
                button.setLayoutParams(layoutParams);
            }
        });
        return animator;

    }

    private void hideProgressWheel() {
        // The wheel is shown when token validation starts and hidden by the token failure and
        // request listeners.
        mProgressWheel.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    private void collapseEditSaveLayout() {
        // Animates from the bar's current height down to 0, then sets it GONE at the end so it
        // takes no space; an already collapsed bar runs from 0 to 0 and is simply hidden.
        ValueAnimator closeAnimator = slideAnimator(mButtonLayout.getHeight(), 0, mButtonLayout);
        closeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mButtonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        closeAnimator.start();
    }

    private void setRemotePlayerPlayBackState() {
    }


}

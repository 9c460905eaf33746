/*
 * Lets the user choose a video quality before saving one video, or every video of a playlist, for
 * offline use. The arguments read in onCreate decide the mode, and that mode steers both the
 * quality request and the action of the OK button. Once the activity exists, the access token is
 * validated and the quality list is requested over Volley; for a playlist the first video's id is
 * used. The reply fills a VideoQualityAdapter, and OK writes the selected resolution onto each
 * video before handing it to MediaDownloadManager under the Wi-Fi-only setting. Attaching and
 * detaching broadcast the dialog's visibility to NotificationManager observers.
 */
package com.quavidor.classic.ui.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.model.VideoQualityListResponse;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseDialogFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.custom.LinearLayoutManager;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Map;

public class OfflineVideoQualityDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "OfflineVideoQualityDialog";
    private ClassicTextView mOkButton;
    private ClassicTextView mErrorText;
    private ImageView mDialogCloseButton;
    private ProgressWheel mProgressWheel;
    private VideoQualityAdapter mVideoQualityAdapter;
    private AddPlaylist mPlaylist;
    private Video mVideo;
    private VideoDownloadType mVideoDownloadType;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mVideoQualityList;

    /**
     * Tells observers a dialog is now showing by posting DIALOG_VISIBILITY with status true;
     * onDetach posts the matching false.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean("status", true);
        NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, bundle);
    }
    @Override
    public void onDetach() {
        super.onDetach();

        Bundle bundle = new Bundle();
        bundle.putBoolean("status", false);
        NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, bundle);
    }



    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews(Dialog dialog) {

    }

    /**
     * Both arguments are optional parcelables; whether "video" is present decides the mode, so a
     * bundle holding only "video_playlist" gives playlist mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mVideo = getArguments().getParcelable("video");
            mPlaylist = getArguments().getParcelable("video_playlist");
        }
        setVideoDownloadType();
    }


    /**
     * A null video means playlist mode; for example, arguments with no "video" key leave mVideo
     * null and give DOWNLOAD_PLAYLIST_VIDEO.
     */
    private void setVideoDownloadType () {
        if (mVideo == null) {
            mVideoDownloadType = VideoDownloadType.DOWNLOAD_PLAYLIST_VIDEO;
        }
        else {
            mVideoDownloadType = VideoDownloadType.DOWNLOAD_VIDEO;
        }
    }

    /**
     * Builds a plain Dialog with no title bar and a transparent window background, so only the
     * inflated layout is drawn; touching outside it cancels it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.full_Screen_dialog_animation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_quality_dialog, container);
        initUi(rootView);
        return rootView;
    }

    /**
     * Starts the token check here, after onCreateView has run initUi, because the callbacks below
     * touch the views set up there.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        validateToken();
    }

    /**
     * The wheel is shown first and stays visible until a quality reply or error arrives. A failed
     * token renewal signs out through the host, which must be a BaseMiniPlayerActivity or the cast
     * throws. Without a network, the dialog closes and the host shows its no-network dialog.
     */
    private void validateToken() {
        showProgressWheel();
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (mVideoDownloadType == VideoDownloadType.DOWNLOAD_PLAYLIST_VIDEO) {
                        getPlaylistVideoQualityList();
                    }
                    else {
                        getVideoQualityList();
                    }
                }

                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity)getActivity()).SignOut();
                }
            }, TAG);
        } else {
            hideProgressWheel();
            getDialog().dismiss();
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }


    /**
     * The adapter starts with an empty list that setData later refills. The list stays hidden and
     * OK stays invisible until qualities arrive, so OK cannot be pressed before there is a choice.
     */
    private void initUi(View rootView) {
        mVideoQualityList = (RecyclerView) rootView.findViewById(R.id.video_quality_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mVideoQualityList.setLayoutManager(mLinearLayoutManager);
        mVideoQualityAdapter = new VideoQualityAdapter(getActivity(),new ArrayList<VideoQualityListResponse.Data>());
        mVideoQualityList.setAdapter(mVideoQualityAdapter);
        mVideoQualityList.setVisibility(View.GONE);

        mDialogCloseButton = (ImageView)rootView.findViewById(R.id.dlg_close_btn);
        mProgressWheel = (ProgressWheel)rootView.findViewById(R.id.progress_loading);
        mOkButton = (ClassicTextView)rootView.findViewById(R.id.btn_click_to_conform);
        mErrorText = (ClassicTextView)rootView.findViewById(R.id.video_quality_info_failed);
        mOkButton.setOnClickListener(this);
        mDialogCloseButton.setOnClickListener(this);
        mOkButton.setVisibility(View.INVISIBLE);
    }

    private void getVideoQualityList() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            fetchVideoQuality(mVideo.get_id());
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Queues a GET for the given video id on the shared Volley queue and parses the reply into
     * VideoQualityListResponse; the two listeners below receive the outcome.
     */
    private void fetchVideoQuality(String id) {
        String url = UrlConstants.getVideoQualityUrl(id);
        GsonRequest<VideoQualityListResponse> request = new GsonRequest<>(Request.Method.GET, url, VideoQualityListResponse.class, null, handelVideoQualitySuccessResponse(), handelVideoQualityErrorResponse());
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * A reply that arrives after the fragment has left its activity is ignored. A null response or
     * an empty data list is shown as the error state rather than an empty list.
     */
    private Response.Listener<VideoQualityListResponse> handelVideoQualitySuccessResponse() {
        return new Response.Listener<VideoQualityListResponse>() {
            @Override
            public void onResponse(final VideoQualityListResponse response) {
                if(getActivity() == null) return;
                hideProgressWheel();
                if (response != null && response.getData().size() > 0) {
                    showVideoQualityList(response.getData());
                } else {
                    handelErrorCase();
                }
            }
        };
    }

    /**
     * The error state also hides the progress wheel, so this path needs no separate
     * hideProgressWheel call.
     */
    private Response.ErrorListener handelVideoQualityErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if(getActivity() == null) return;
                handelErrorCase();
            }
        };
    }

    /**
     * A null playlist returns before any request, leaving the progress wheel as it is.
     */
    private void getPlaylistVideoQualityList() {

        String videoId = null;

        if (mPlaylist == null) {
            return;
        }

        // The qualities of the first playlist video are offered for the whole playlist
        for (MediaModel media : mPlaylist.getVideos()) {
            videoId = media.get_id();
            break;
        }

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            fetchVideoQuality(videoId);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * setData also moves the selection back to the first row, so OK always starts with a quality
     * chosen.
     */
    private void showVideoQualityList(ArrayList<VideoQualityListResponse.Data> videoQualityList) {
        mVideoQualityList.setVisibility(View.VISIBLE);
        mVideoQualityAdapter.setData(videoQualityList);
        mOkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the whole content with the error text, hiding OK so no download can start without a
     * listed quality.
     */
    private void handelErrorCase() {
        mOkButton.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.GONE);
        mVideoQualityList.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * OK runs the download path for the current mode; the close icon only dismisses.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_click_to_conform:
                if (mVideoDownloadType == VideoDownloadType.DOWNLOAD_PLAYLIST_VIDEO) {
                    downloadPlayListVideo();
                }
                else {
                    downloadVideo();
                }
                break;
            case R.id.dlg_close_btn:
                getDialog().dismiss();
                break;
        }
    }

    /**
     * The stored download status for this video and user is checked before anything else; statuses
     * 1 and 3 return with the dialog still open. In every other case the dialog is dismissed after
     * either starting the download or showing the no-network dialog.
     */
    private void downloadVideo() {
        if (mVideoQualityAdapter == null) return;

        VideoQualityListResponse.Data videoQuality = mVideoQualityAdapter.getSelectedVideoQuality();
        int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(mVideo.get_id(), ClassicUtil.getUserId(getActivity()));

        // Stored statuses 1 and 3 start no new download
        if (status == 1) {
            return;
        }
        else if (status == 3) {
            return;
        }

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (videoQuality != null) {
                mVideo.setVideoResolution(videoQuality.getResolution());
            }
            offlineVideo(mVideo);
        }
        else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
        getDialog().dismiss();
    }

    /**
     * With Wi-Fi-only enabled, only a Wi-Fi connection starts the download and anything else shows
     * the Wi-Fi message. Otherwise, Wi-Fi or mobile data both start it, and with neither, no
     * download starts. A successful start for a logged-in user raises the rate-and-review
     * notification.
     */
    private void offlineVideo(Video mVideo) {
        if (ClassicUtil.getVideoWiFiEnabled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (MediaDownloadManager.getInstance().startDownload(getActivity(), mVideo)) {
                    if (ClassicUtil.isUserLoggedIn(getActivity())) {
                        showRateAndReviewPopUp();
                    }
                }
                else {
                    ClassicUtil.showPopupMessage(getActivity(),  "Failed to Offline", "Can't download media");
                }
            }
            else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        }
        else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (MediaDownloadManager.getInstance().startDownload(getActivity(), mVideo)) {
                    if (ClassicUtil.isUserLoggedIn(getActivity())) {
                        showRateAndReviewPopUp();
                    }
                }
                else {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
            else if (NetworkUtils.isConnectedMobile(getActivity())) {
                if (MediaDownloadManager.getInstance().startDownload(getActivity(), mVideo)) {
                    if (ClassicUtil.isUserLoggedIn(getActivity())) {
                        showRateAndReviewPopUp();
                    }
                }
                else {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }

            }
        }
    }

    /**
     * Posts SHOW_RATE_AND_REVIEW_DIALOG with no bundle; observers of NotificationManager decide
     * what to show.
     */
    private void showRateAndReviewPopUp() {
        NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
    }

    private void downloadPlayListVideo() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            startDownload(mPlaylist);
        }
        else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * The argument must be an AddPlaylist whose videos are Video instances, or the casts throw.
     * Every video gets the same selected resolution and goes through offlineVideo one by one, so a
     * playlist of three videos can raise the rate-and-review notification up to three times.
     */
    private void startDownload(MediaModel mediaModel) {
        AddPlaylist playlist = (AddPlaylist) mediaModel;
        ArrayList<Video> videos = playlist.getVideos();
        VideoQualityListResponse.Data videoQuality = mVideoQualityAdapter.getSelectedVideoQuality();
        for (MediaModel media : videos) {
            Video video = (Video) media;
            if (videoQuality != null) {
                video.setVideoResolution(videoQuality.getResolution());
            }
            offlineVideo(video);
        }
        getDialog().dismiss();
    }


    private void hideProgressWheel() {
        mProgressWheel.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    private void showMessage(String heading, String message){
        mFragmentInteractionListener.showAlert(heading, message, getString(R.string.ok),"", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    /**
     * Adds an "Authorization: Bearer <token>" entry only when the stored access token is
     * non-empty; the context parameter is not read.
     */
    private void addAccessToken(Map<String, String> params, Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            params.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
        }
    }


    /**
     * Set once in onCreate and read by both the fetch path and the OK button.
     */
    private enum VideoDownloadType {
        DOWNLOAD_VIDEO,
        DOWNLOAD_PLAYLIST_VIDEO
    }

}

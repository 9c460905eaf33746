/*
 * Offers a choice for a video picked during a cast session: play it now through the
 * VideoController, or append it to the remote queue. The factory methods pack the picked video's
 * context into fragment arguments, and playNow reads them back, choosing the playlist or the list
 * overload by whether a playlist was stored. addToQueue uses the video's own HLS URL if present,
 * otherwise asks the server for one through a Volley request tagged with TAG, and appendToQueue
 * builds the queue item for QueueDataProvider. The controller comes from setVideoController or,
 * failing that, from the host activity in onAttach, and pending requests are cancelled in onStop.
 */
package com.quavidor.classic.ui.chromecast;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.PlayUrl;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseDialogFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

/**
 * Asked when a video is picked while casting: "Play now" hands the video to the VideoController
 * (with the list or playlist it was picked from), "Add to queue" appends it to the cast device's
 * queue.
 */
public class CastAddToQueueDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "CastAddToQueueDialog";
    private static final String KEY_VIDEO_ID = "key_video_id";
    private static final String KEY_STUDIO_ID = "key_studio_id";
    private static final String KEY_ARTIST_ID = "key_artist_id";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_VIDEO_LIST_TYPE = "key_video_list_type";
    private static final String KEY_PLAYLIST = "playlist";
    /**
     * Only the first factory stores the studio, artist and list-type keys, so after the playlist
     * factory they read back as null.
     */
    private static final String KEY_NEED_LIST_REFRESH = "key_need_list_refresh";

    /**
     * Stays null when neither setVideoController nor onAttach supplied one; Play now then only
     * dismisses the dialog.
     */
    private VideoController mVideoController;
    /**
     * Assigned in initViews, so showError depends on initViews having run before any click or
     * response.
     */
    private ClassicTextView mErrorText;

    /**
     * For a video of a studio, artist or typed list; the arguments are those of
     * VideoController.playVideo(videoId, studioId, artistId, video, videoListType, needListRefresh).
     */
    public static CastAddToQueueDialog newInstance(String videoId, String studioId, String artistId, Video video,
                                                   String videoListType, boolean needListRefresh) {
        CastAddToQueueDialog dialog = new CastAddToQueueDialog();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_ID, videoId);
        args.putString(KEY_STUDIO_ID, studioId);
        args.putString(KEY_ARTIST_ID, artistId);
        args.putParcelable(KEY_VIDEO, video);
        args.putString(KEY_VIDEO_LIST_TYPE, videoListType);
        args.putBoolean(KEY_NEED_LIST_REFRESH, needListRefresh);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * For a video of a playlist.
     */
    public static CastAddToQueueDialog newInstance(String videoId, AddPlaylist playlist, Video video,
                                                   boolean needListRefresh) {
        // playNow picks the playlist overload only from a non-null KEY_PLAYLIST; a null playlist
        // here sends it to the list overload with null studio, artist and list type.
        CastAddToQueueDialog dialog = new CastAddToQueueDialog();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_ID, videoId);
        args.putParcelable(KEY_PLAYLIST, playlist);
        args.putParcelable(KEY_VIDEO, video);
        args.putBoolean(KEY_NEED_LIST_REFRESH, needListRefresh);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * onAttach fills the field only while it is still null, so a controller set here takes
     * precedence over the host activity.
     */
    public void setVideoController(VideoController videoController) {
        mVideoController = videoController;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A dialog re-created by the system has lost its controller; the host activity is one.
        if (mVideoController == null && context instanceof VideoController) {
            mVideoController = (VideoController) context;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cast_add_to_playlist_dialog;
    }

    @Override
    public void initViews(Dialog dialog) {
        ClassicTextView deviceName = dialog.findViewById(R.id.cast_device_name);
        mErrorText = dialog.findViewById(R.id.cast_add_playlist_failed);
        dialog.findViewById(R.id.play_now).setOnClickListener(this);
        dialog.findViewById(R.id.add_to_queue).setOnClickListener(this);

        // The device name line is shown only when both a session and its device are known;
        // otherwise it is removed from the layout.
        CastSession castSession = getCurrentCastSession();
        if (castSession != null && castSession.getCastDevice() != null) {
            deviceName.setText(getString(R.string.cast_to, castSession.getCastDevice().getFriendlyName()));
            deviceName.setVisibility(View.VISIBLE);
        } else {
            deviceName.setVisibility(View.GONE);
        }
    }

    private CastSession getCurrentCastSession() {
        CastContext castContext = CastContext.getSharedInstance();
        // When getSharedInstance returns null, no session is reported and the dialog still works,
        // just without the device name.
        return castContext != null ? castContext.getSessionManager().getCurrentCastSession() : null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_now) {
            // Play now always closes the dialog, even if playNow returns early; Add to queue keeps
            // it open until queuing succeeds, so the error text can appear inside it.
            dismiss();
            playNow();
        } else if (v.getId() == R.id.add_to_queue) {
            addToQueue();
        }
    }

    private void playNow() {
        Bundle args = getArguments();
        if (mVideoController == null || args == null) {
            return;
        }
        String videoId = args.getString(KEY_VIDEO_ID);
        Video video = args.getParcelable(KEY_VIDEO);
        boolean needListRefresh = args.getBoolean(KEY_NEED_LIST_REFRESH);
        AddPlaylist playlist = args.getParcelable(KEY_PLAYLIST);
        // For example, a dialog built by the four-argument factory with a playlist calls
        // playVideo(videoId, playlist, video, needListRefresh).
        if (playlist != null) {
            mVideoController.playVideo(videoId, playlist, video, needListRefresh);
        } else {
            mVideoController.playVideo(videoId, args.getString(KEY_STUDIO_ID), args.getString(KEY_ARTIST_ID), video,
                    args.getString(KEY_VIDEO_LIST_TYPE), needListRefresh);
        }
    }

    /**
     * The queue needs the video's stream URL: the one the video carries, or else the one the
     * server gives for playing it.
     */
    private void addToQueue() {
        Bundle args = getArguments();
        // Without arguments or a stored video nothing can be queued, so the error is shown and no
        // request is sent.
        final Video video = args != null ? (Video) args.getParcelable(KEY_VIDEO) : null;
        if (video == null) {
            showError();
            return;
        }
        // A non-empty HLS URL is queued at once with no network call; a null or empty one falls
        // through to the server lookup.
        if (!TextUtils.isEmpty(video.getHlsURL())) {
            appendToQueue(video, video.getHlsURL());
            return;
        }
        // Builds the play-URL request from the video's id and the current user's id.
        String url = UrlConstants.getMediaPlayUrl(video.get_id(), "video", "HLS", false,
                ClassicUtil.getUserId(getActivity()));
        GsonRequest<PlayUrl> request = new GsonRequest<>(Request.Method.GET, url, PlayUrl.class, null,
                new Response.Listener<PlayUrl>() {
                    @Override
                    public void onResponse(PlayUrl playUrl) {
                        // The response can arrive after the fragment is detached; returning then
                        // avoids touching getActivity and the views.
                        if (!isAdded()) {
                            return;
                        }
                        // Any missing level (response, data or play URL) counts as a failure and
                        // shows the error.
                        if (playUrl != null && playUrl.getData() != null
                                && !TextUtils.isEmpty(playUrl.getData().getPlayURL())) {
                            appendToQueue(video, playUrl.getData().getPlayURL());
                        } else {
                            showError();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            showError();
                        }
                    }
                });
        // The tag lets onStop cancel this request by name.
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request, TAG);
    }

    private void appendToQueue(Video video, String streamUrl) {
        // The item plays automatically when reached and is preloaded two seconds ahead; the stream
        // is queued as buffered, not live.
        MediaQueueItem item = new MediaQueueItem.Builder(
                ClassicUtil.getVideoMedeaInfo(getActivity(), video, streamUrl, MediaInfo.STREAM_TYPE_BUFFERED))
                .setAutoplay(true)
                .setPreloadTime(2)
                .build();
        // The dialog closes only when the provider accepts the item; on false it stays open with
        // the error shown, so the user can try again or choose Play now.
        if (QueueDataProvider.getInstance().add(item)) {
            dismiss();
        } else {
            showError();
        }
    }

    private void showError() {
        // Nothing hides the error again; a later success simply dismisses the dialog.
        mErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling by tag stops a pending play-URL request from delivering to this dialog after
        // it stops; the isAdded checks cover the listeners otherwise.
        VolleyWrapper.getInstance(getActivity()).cancelAllRequestsWithTag(TAG);
    }
}

/*
 * Plays queue items on a Cast receiver through the RemoteMediaClient that the MusicService
 * supplies, and sends start and stop analytics around each track. play sends a stop event and
 * resets the position when the media id changes, then loadMedia looks the track up in the
 * MusicProvider. If the stream URL is already known it loads it directly; otherwise it resolves a
 * radio URL in an AsyncTask or requests a song play URL through Volley, and each successful path
 * ends in loadOnReceiver followed by a start event. mCurrentMediaId, mCurrentPosition and
 * mCurrentTrack are shared by these steps and the asynchronous callbacks, so they must be set
 * before a load reads them.
 */
package com.quavidor.classic.play;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.PlayUrl;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.model.TvCastModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of Playback that talks to Cast.
 */
public class CastPlayback implements Playback {
    /**
     * Used both as the log tag and as the tag under which play-URL requests are added to the
     * Volley queue.
     */
    private static final String TAG = CastPlayback.class
            .getSimpleName();
    private static final String CAST_PLAY_ERROR = "Cast_Play_Error";
    private static final String MIME_TYPE_AUDIO_MPEG = "audio/mpeg";
    private static final String ITEM_ID = "itemId";
    /**
     * Source of track metadata (getMusic) and of the richer model behind it (getMusicMetaData),
     * looked up by media id.
     */
    private final MusicProvider mMusicProvider;
    /**
     * Supplies the RemoteMediaClient, the Context for preferences, database and network checks,
     * and the error strings.
     */
    private final MusicService mMusicService;
    /**
     * May be null, so every notification checks it first.
     */
    private  Callback mCallback;
    /**
     * Playback offset in milliseconds; loadOnReceiver starts the receiver here and the start event
     * reports it, and it is reset to 0 whenever a different media id is played.
     */
    private volatile int mCurrentPosition;
    /**
     * Compared with the incoming id in play to decide whether a new track starts; volatile because
     * the asynchronous load callbacks also read it.
     */
    private volatile String mCurrentMediaId;
    /**
     * Holds a PlaybackStateCompat STATE_* value, changed only by stop, setState and playSong.
     */
    private int mState;
    /**
     * Metadata of the track last passed to loadMedia; the start and stop events send nothing while
     * it is null.
     */
    private MediaMetadataCompat mCurrentTrack;
    /**
     * Selects the "tv" or "video" branch in the video analytics methods; any other value sends
     * nothing there.
     */
    private String mCurrentStreamType;
    private boolean mOnCompleteCalled;

    public CastPlayback(MusicProvider musicProvider, MusicService musicService) {
        mMusicProvider = musicProvider;
        mMusicService = musicService;
    }

    @Override
    public void start() {
        Log.d(TAG, "start()");
    }

    /**
     * Only records STATE_STOPPED and optionally notifies the callback; the receiver itself is not
     * contacted here.
     */
    @Override
    public void stop(boolean notifyListeners, boolean pMediaSessionActive, boolean pMediaSessionReady) {
        Log.d(TAG, "stop()");
        mState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getCurrentStreamPosition() {
        return -1;
    }

    /**
     * The stored value becomes the start offset of the next loadOnReceiver call.
     */
    @Override
    public void setCurrentStreamPosition(int pos) {
        this.mCurrentPosition = pos;
    }

    @Override
    public void updateLastKnownStreamPosition() {
        mCurrentPosition = getCurrentStreamPosition();
    }

    @Override
    public int getTotalDuration() {
        return 0;
    }

    /**
     * For example, while "a" plays at 30000 ms, play("b") sends a stop event for "a", resets the
     * position to 0 and makes "b" current. Playing "a" again instead keeps 30000, so the reload
     * resumes there.
     */
    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        Log.d(TAG, "play()");
        if(item!=null && item.getDescription()!=null && item.getDescription().getMediaId()!=null){
            String mediaIdPlayNext = item.getDescription().getMediaId();
            if (!TextUtils.equals(mediaIdPlayNext, mCurrentMediaId)){
                // Must run before mCurrentMediaId is replaced, because the stop event reads the
                // previous id and mCurrentTrack.
                sendSongStopEvent();
                mCurrentPosition = 0;
                mCurrentMediaId = mediaIdPlayNext;
            }
        }
        // Also reached when item is null; the call inside the try block then throws, and the catch
        // passes the message to onError.
        playSong(item);
    }

    /**
     * loadMedia may only start an asynchronous lookup, so BUFFERING is reported as soon as it
     * returns, not when the receiver begins playing. An unknown media id
     * (IllegalArgumentException) or a JSONException ends in onError without changing mState.
     */
    private void playSong(MediaSessionCompat.QueueItem item) {
        try {
            if (item.getDescription() == null) {
                return;
            }
            if (item.getDescription().getMediaId() == null) {
                return;
            }
            loadMedia(item.getDescription().getMediaId(), true);
            mState = PlaybackStateCompat.STATE_BUFFERING;
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onError(e.getMessage());
            }

        }
    }

    /**
     * Pauses only on the receiver and leaves mState alone; with no client there is nothing to
     * pause.
     */
    @Override
    public void pause() {
        Log.d(TAG, "pause()");
        RemoteMediaClient client = mMusicService.getRemoteMediaClient();
        if (client != null) {
            client.pause();
        }
    }

    /**
     * A seek needs a current track; with no media id the callback gets an error and neither
     * position nor receiver changes.
     */
    @Override
    public void seekTo(int position) {
        Log.d(TAG, "seekTo()");
        if(mCurrentMediaId == null) {
            if (mCallback != null) {
                mCallback.onError("seekTo cannot be calling in the absence of mediaId.");
            }
            return;
        }
        try {
            // The position becomes the offset of the next start event and is sought on the receiver.
            this.mCurrentPosition = position;
            RemoteMediaClient client = mMusicService.getRemoteMediaClient();
            if (client != null) {
                // With no client only the stored position changes, and it takes effect at the next
                // load.
                client.seek(new MediaSeekOptions.Builder().setPosition(position).build());
            }

        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onError(e.getMessage());
            }
        }
    }

    /**
     * Setting the id here means a later play with the same id neither sends a stop event nor
     * resets the position.
     */
    @Override
    public void setCurrentMediaId(String mediaId) {
        this.mCurrentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public void setCurrentStreamType(String mStreamType) {
        this.mCurrentStreamType = mStreamType;
    }

    @Override
    public String getCurrentStreamType() {
        return mCurrentStreamType;
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setPlaylistId(String playlistId) {

    }

    private void setMetadataFromRemote() {
    }

    private void updatePlaybackState(String error) {
    }

    /** Helper class to retrieve Radio URL DATA
     */
    class GetRadioData extends AsyncTask<String, String, String> {

        /**
         * Id whose provider metadata is copied with the resolved stream URL once the request
         * finishes.
         */
        private String mMediaId;
        /**
         * Passed on to toCastMediaMetadataRadio, which casts it to RadioModel.
         */
        private MediaModel mMediaModel;

        public GetRadioData(String mediaId, MediaModel mediaModel) {
            this.mMediaId = mediaId;
            this.mMediaModel = mediaModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /** Resolves the radio stream URL in a background thread. **/
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the HLS URL from the RadioModel; the response body is taken as the
            // stream URL. An IOException yields null, which onPostExecute treats as a server
            // error.
            String hlsURl = null;
            try {
                hlsURl = getRedirectUrl(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                hlsURl = null;
            }
            return hlsURl;
        }

        @Override
        protected void onPostExecute(String hlsURl) {
            super.onPostExecute(hlsURl);
            // Runs on the main thread. An empty or null body goes to the error branch, so nothing
            // is loaded.
            if (!TextUtils.isEmpty(hlsURl)) {
                Log.d(TAG, "MusicId: " + mMediaId + " PlayUrl Response: " + hlsURl);
                MediaMetadataCompat currentMusic = mMusicProvider.getMusic(mMediaId);
                // The URL goes into a copy built from the provider metadata; nothing here writes
                // that copy back to the provider.
                MediaMetadataCompat mediaItemMetaData = new MediaMetadataCompat.Builder(currentMusic)
                        .putString("__SOURCE__", hlsURl)
                        .build();
                loadOnReceiver(toCastMediaMetadataRadio(mediaItemMetaData, mMediaModel));
                try {
                    // Sent after the load request so it reports the same position the receiver was
                    // told to start from.
                    sendSongStartEvent(mCurrentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                updatePlaybackState(mMusicService.getString(R.string.server_error));
            }
        }
    }

    /**
     * Reads the response body of the given URL without following redirects.
     */
    public String getRedirectUrl(String url) throws IOException {
        // With redirects turned off, the body of the first response is read as it is.
        URL urlObject = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
        connection.setInstanceFollowRedirects(false);
        InputStream inputStream = null;
        try {
            inputStream = connection.getInputStream();

            StringBuffer readBuffer = new StringBuffer();

            int character;
            while((character = inputStream.read()) != -1) {
                readBuffer.append((char)character);
            }

            // Returned unchanged, so any trailing whitespace in the body stays in the URL.
            return readBuffer.toString();
        } catch (IOException e) {
            throw e;
        } finally {
            // The stream is closed on both success and failure; a failure is still thrown to the
            // caller.
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * The network is checked before a task starts, and each call creates a new GetRadioData
     * because an AsyncTask instance can execute only once.
     */
    private void fetchPlayUrlForRadio(String url, String mediaId, MediaModel mediaModel) {
        if(ClassicUtil.isNetworkConnected(mMusicService)) {
            new GetRadioData(mediaId, mediaModel).execute(url);
        }else{
            updatePlaybackState(mMusicService.getString(R.string.internet_connection_message));
        }
    }

    /**
     * Resolves what to send to the receiver: a known stream URL (in the "__SOURCE__" metadata key)
     * is loaded at once, and otherwise the URL is fetched and loaded from the callback. The
     * autoPlay flag only reaches getSongPlayUrl.
     */
    private void loadMedia(String mediaId, boolean autoPlay) throws JSONException{
        Log.d(TAG, "loadMedia()");
        if (mMusicProvider == null) {
            return;
        }

        MediaMetadataCompat currentMusic = mMusicProvider.getMusic(mediaId);
        // Thrown rather than returned so that playSong reports it through onError.
        if (currentMusic == null) {
            throw new IllegalArgumentException("Invalid mediaId " + mediaId);
        }
        if (!TextUtils.equals(mediaId, mCurrentMediaId)) {
            this.mCurrentMediaId = mediaId;
            mCurrentPosition = 0;
        }

        // Set before any asynchronous branch starts, so the start event fired from a callback
        // describes this track.
        this.mCurrentTrack = currentMusic;

        ClassicMediaMetadata metadata = mMusicProvider.getMusicMetaData(mediaId);
        if(metadata!=null) {
            final MediaModel mediaModel = metadata.getMediaItem();

            if(mediaModel!=null) {
                switch (mediaModel.getMediaType()) {
                    // A "radio" model must be a RadioModel, because its HLS URL and artist fields
                    // are read through that cast.
                    case "radio":
                        String hlsUrl = ((RadioModel) mediaModel).getHlsURL();
                        if (TextUtils.isEmpty(currentMusic.getString("__SOURCE__"))) {
                            fetchPlayUrlForRadio(hlsUrl, mediaModel.get_id(), mediaModel);
                        } else {
                            loadOnReceiver(toCastMediaMetadataRadio(currentMusic, mediaModel));
                            sendSongStartEvent(mCurrentPosition);
                        }
                        break;
                    default:
                        if (TextUtils.isEmpty(currentMusic.getString("__SOURCE__"))) {
                            // Only songs with isSongOfflined fetch a play URL; other songs return
                            // without loading anything, yet playSong still reports BUFFERING.
                            if(mediaModel.isSongOfflined()) {
                                getSongPlayUrl(mediaId, mediaModel, autoPlay);
                            }else {
                                return;
                            }
                        } else {
                            // The media model is passed to the receiver as JSON custom data
                            // alongside the metadata.
                            loadOnReceiver(toCastMediaMetadata(currentMusic, ClassicUtil.getJsonObject(mediaModel)));
                            sendSongStartEvent(mCurrentPosition);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Stores the start time in preferences under the media id, and sendSongStopEvent reads it back
     * as the offline start timestamp. The offline analytics entry is written only when the song is
     * encrypted (getMediaEncrypted() == 1) and there is no network. The server start event is sent
     * whenever a track and an id exist, with the position as text, for example 30000 becomes
     * "30000".
     */
    private void sendSongStartEvent(int position) {
        long unixTime = Calendar.getInstance().getTimeInMillis();
        // Written before the track check, so a timestamp is kept even when no event follows.
        ClassicPrefUtils.getInstance(mMusicService).editPrefLong(mCurrentMediaId,unixTime);
        if (mCurrentTrack != null && !TextUtils.isEmpty(mCurrentMediaId)) {
            logSongPlayedEvent(mCurrentTrack);
            
            MediaModel mediaModel = DatabaseHelper.getHelperInstance(mMusicService).getOfflineIdForSong(mCurrentTrack.getDescription().getMediaId(), ClassicUtil.getUserId(mMusicService));
            if(mediaModel!=null){
                if(mediaModel.getMediaEncrypted() == 1 && !ClassicUtil.isNetworkConnected(mMusicService)){
                    AnalyticsManager.getInstance(mMusicService).logOfflineEvent(
                            unixTime,
                            "start",
                            mCurrentMediaId,
                            mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                            position,
                            mediaModel);
                }
            }
            ClassicUtil.sendSongStartAndStopTime(
                    mMusicService,
                    mCurrentMediaId,
                    String.valueOf(position),
                    "start",
                    mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                    null,
                    false,
                    null);
        }
    }

    /**
     * The parameter hides the field of the same name. A "radio" genre logs a radio event; any
     * other genre, including null, logs a song event with the provider's metadata.
     */
    private void logSongPlayedEvent(MediaMetadataCompat mCurrentTrack) {
        if(mCurrentTrack == null) return;

        String genre = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        String title = String.valueOf(mCurrentTrack.getDescription().getTitle());
        if("radio".equals(genre)){
            ClassicUtil.logRadioEvent(genre, title, mMusicService,mCurrentMediaId);
        }else {
            ClassicUtil.logSongEvent(genre, title, mMusicService,mCurrentMediaId, mMusicProvider.getMusicMetaData(mCurrentMediaId));
        }
    }

    /**
     * Mirrors sendSongStartEvent with "stop". The offline entry uses the start time stored under
     * the same media id, or 0 if none was stored.
     */
    private void sendSongStopEvent() {
        if (mCurrentTrack != null && !TextUtils.isEmpty(mCurrentMediaId)) {
            MediaModel mediaModel = DatabaseHelper.getHelperInstance(mMusicService).getOfflineIdForSong(mCurrentTrack.getDescription().getMediaId(), ClassicUtil.getUserId(mMusicService));
            if(mediaModel!=null){
                if(mediaModel.getMediaEncrypted() == 1 && !ClassicUtil.isNetworkConnected(mMusicService)){
                    AnalyticsManager.getInstance(mMusicService).logOfflineEvent(
                            ClassicPrefUtils.getInstance(mMusicService).getPrefLong(mCurrentMediaId, 0L),
                            "stop",
                            mCurrentMediaId,
                            mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                            getCurrentStreamPosition(),
                            mediaModel);
                }
            }
            ClassicUtil.sendSongStartAndStopTime(
                    mMusicService,
                    mCurrentMediaId,
                    String.valueOf(getCurrentStreamPosition()),
                    "stop",
                    mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE),
                    null,
                    false,
                    null);
        }
    }

    /**
     * Asks for an HLS play URL for the song using the current user id; the GsonRequest parses the
     * reply into PlayUrl. Without a network, no request is made.
     */
    private void getSongPlayUrl(final String mediaId, final MediaModel mediaItem, final boolean autoPlay) {
        if(ClassicUtil.isNetworkConnected(mMusicService)) {
            String url = UrlConstants.getMediaPlayUrl(mediaId, "song", "HLS", false, ClassicUtil.getUserId(mMusicService));
            GsonRequest<PlayUrl> playUrlRequest = new GsonRequest<>(Request.Method.GET, url, PlayUrl.class, null,
                    handelPlayUrlSuccess(mediaId, mediaItem, autoPlay), handelPlayUrlError());
            VolleyWrapper.getInstance(mMusicService).addToRequestQueue(playUrlRequest, TAG);
        }else{
            updatePlaybackState(mMusicService.getString(R.string.internet_connection_message));
        }
    }

    /**
     * Any Volley failure is reported with the internet-connection message and nothing is loaded.
     */
    private Response.ErrorListener handelPlayUrlError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                updatePlaybackState(mMusicService.getString(R.string.internet_connection_message));
            }


        };
    }

    /**
     * Copies the provider metadata with the returned HLS URL, loads it on the receiver and sends a
     * start event at the current position. A start-event exception is printed and does not stop
     * playback.
     */
    private Response.Listener<PlayUrl> handelPlayUrlSuccess(final String mediaId, final MediaModel mediaItem, final boolean autoPlay) {
        return new Response.Listener<PlayUrl>() {
            @Override
            public void onResponse(PlayUrl response) {
                if (response != null) {
                    String hlsURl = response.getData().getHlsURL();
                    Log.d(TAG, "MusicId: " + mediaId + " PlayUrl Response: " + hlsURl);
                    MediaMetadataCompat currentMusic = mMusicProvider.getMusic(mediaId);
                    MediaMetadataCompat mediaItemMetaData = new MediaMetadataCompat.Builder(currentMusic)
                            .putString("__SOURCE__", hlsURl)
                            .build();
                    loadOnReceiver(toCastMediaMetadata(mediaItemMetaData, ClassicUtil.getJsonObject(mediaItem)));
                    try {
                        sendSongStartEvent(mCurrentPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    updatePlaybackState(mMusicService.getString(R.string.internet_connection_message));
                }
            }
        };
    }

    /** Loads the media on the current cast session's receiver, playing from the stored position. */
    private void loadOnReceiver(MediaInfo media) {
        // With no client connected nothing is loaded and no error is raised; autoplay is always
        // on.
        RemoteMediaClient client = mMusicService.getRemoteMediaClient();
        if (client != null) {
            client.load(media, new MediaLoadOptions.Builder().setAutoplay(true).setPlayPosition(mCurrentPosition).build());
        }
    }

    /**
     * Builds generic Cast metadata with a null title or subtitle replaced by "". The subtitle
     * fills both the subtitle and album-title keys. The stream is sent as a buffered HLS playlist
     * whose URL is the "__SOURCE__" metadata value.
     */
    private static MediaInfo toCastMediaMetadata(MediaMetadataCompat mediaItem, JSONObject customData) {
        MediaMetadata music = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        music.putString(MediaMetadata.KEY_TITLE, mediaItem.getDescription().getTitle() == null ? "" : mediaItem.getDescription().getTitle().toString());
        music.putString(MediaMetadata.KEY_SUBTITLE, mediaItem.getDescription().getSubtitle() == null ? "" : mediaItem.getDescription().getSubtitle().toString());
        music.putString(MediaMetadata.KEY_ALBUM_TITLE, mediaItem.getDescription().getSubtitle() == null ? "" : mediaItem.getDescription().getSubtitle().toString());

        music.putString("media-type","audio");

        // encodedPath takes the album-art string as already encoded and does not escape it again.
        Uri uri = new Uri.Builder().encodedPath(mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)).build();
        WebImage thumbnail = new WebImage(uri);

        music.addImage(thumbnail);
        music.addImage(thumbnail);

        String trackUrl = mediaItem.getString("__SOURCE__");
        String mPlayUrl = trackUrl;

        return new MediaInfo.Builder(mPlayUrl)
                .setContentType("application/x-mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(music)
                .setCustomData(customData)
                .build();
    }

    /**
     * Like toCastMediaMetadata but marked as a live stream. The title is the radio model's artist
     * name and the thumbnail its artist image. metadata must be a RadioModel, or the cast throws
     * ClassCastException.
     */
    private static MediaInfo toCastMediaMetadataRadio(MediaMetadataCompat mediaItem, MediaModel metadata) {
        MediaMetadata radio = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        RadioModel radioModel = (RadioModel) metadata;

        radio.putString(MediaMetadata.KEY_TITLE, radioModel.getArtistName());
        radio.putString(MediaMetadata.KEY_ALBUM_ARTIST, mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST));
        radio.putString(MediaMetadata.KEY_ALBUM_TITLE, mediaItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        radio.putString("media-type", "radio");
        Uri uri = new Uri.Builder().encodedPath(((RadioModel) metadata).getArtistThumbnail()).build();
        WebImage thumbnail = new WebImage(uri);
        radio.addImage(thumbnail);
        radio.addImage(thumbnail);

        String mPlayUrl = mediaItem.getString("__SOURCE__");

        return new MediaInfo.Builder(mPlayUrl)
                .setContentType("application/x-mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setMetadata(radio)
                .setCustomData(ClassicUtil.getJsonObject(metadata))
                .build();
    }

    /**
     * Picks the id of the TV channel or video being cast according to the stream type, and sends a
     * stop event only when that object and its id exist.
     */
    private void sendCastVideoStopAnaylitcs() {
        if ("tv".equals(getCurrentStreamType())) {
            TvCastModel currentCastingTv = ClassicUtil.getCurrentCastingTv();
            if (currentCastingTv != null && currentCastingTv.get_id() != null) {
                sendVideoStopAnaylitcs(currentCastingTv.get_id(), getCurrentStreamType());
            }
        } else if ("video".equals(getCurrentStreamType())) {
            Video currentCastingVideo = ClassicUtil.getCurrentCastingVideo();
            if (currentCastingVideo != null && currentCastingVideo.get_id() != null) {
                sendVideoStopAnaylitcs(currentCastingVideo.get_id(), getCurrentStreamType());
            }
        }
    }

    /**
     * The genre argument is "video" or "tv" according to the branch taken; the position is
     * whatever getCurrentStreamPosition returns.
     */
    private void sendVideoStopAnaylitcs(String mediaId, String streamType) {
        if ("video".equals(streamType)) {
            ClassicUtil.sendSongStartAndStopTime(mMusicService, mediaId, String.valueOf(getCurrentStreamPosition()), "stop",
                    "video", null, false, null);
        } else if ("tv".equals(getCurrentStreamType())) {
            ClassicUtil.sendSongStartAndStopTime(mMusicService, mediaId, String.valueOf(getCurrentStreamPosition()), "stop",
                    "tv", null, false, null);
        }
    }

    /**
     * Start counterpart of sendCastVideoStopAnaylitcs, with the same choice of id by stream type.
     */
    private void sendCastVideoStartAnaylitcs() {
        if ("tv".equals(getCurrentStreamType())) {
            TvCastModel currentCastingTv = ClassicUtil.getCurrentCastingTv();
            if (currentCastingTv != null && currentCastingTv.get_id() != null) {
                sendVideoStartAnaylitcs(currentCastingTv.get_id(), getCurrentStreamType());
            }
        } else if ("video".equals(getCurrentStreamType())) {
            Video currentCastingVideo = ClassicUtil.getCurrentCastingVideo();
            if (currentCastingVideo != null && currentCastingVideo.get_id() != null) {
                sendVideoStartAnaylitcs(currentCastingVideo.get_id(), getCurrentStreamType());
            }
        }
    }

    /**
     * Sends a "start" event with genre "video" or "tv"; no other stream type sends anything.
     */
    private void sendVideoStartAnaylitcs(String mediaId, String streamType) {
        if ("video".equals(streamType)) {
            ClassicUtil.sendSongStartAndStopTime(mMusicService, mediaId, String.valueOf(getCurrentStreamPosition()), "start",
                    "video", null, false, null);
        } else if ("tv".equals(getCurrentStreamType())) {
            ClassicUtil.sendSongStartAndStopTime(mMusicService, mediaId, String.valueOf(getCurrentStreamPosition()), "start",
                    "tv", null, false, null);
        }
    }
}

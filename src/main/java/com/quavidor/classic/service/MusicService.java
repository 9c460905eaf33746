/*
 * Runs audio playback behind a media session. Transport controls, start commands and cast session
 * events all funnel into handlePlayRequest, handlePauseRequest and handleStopRequest, which act on
 * the current Playback. The queue and mCurrentIndexOnQueue are shared state that every path checks
 * with QueueHelper.isIndexPlayable before reading. Before a track plays, its source (a downloaded
 * file, a radio's URL or a fetched stream URL) is written into its MusicProvider metadata, and
 * Playback.Callback events come back to publish state and metadata. onCreate must set the session
 * token before it builds the notification manager. A cast connection swaps LocalPlayback for
 * CastPlayback in place.
 */
package com.quavidor.classic.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.MediaNotificationManager;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.PlayUrl;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.play.CastPlayback;
import com.quavidor.classic.play.LocalPlayback;
import com.quavidor.classic.play.Playback;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.receiver.NetworkStateChangeReceiver;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.QueueHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio playback service. It owns the MediaSessionCompat that the mini players control through
 * their MediaControllerCompat, keeps the playing queue built from MusicProvider, plays it through
 * LocalPlayback (or CastPlayback while a cast session is connected), publishes the playback state
 * and metadata, and keeps the MediaNotificationManager notification in step.
 * <p>
 * Bound by BaseMiniPlayerActivity through {@link LocalBinder}; started with {@link #ACTION_CMD}
 * intents carrying a {@link #CMD_NAME} extra by the receivers, the notification and LocalPlayback.
 */
public class MusicService extends MediaBrowserServiceCompat implements Playback.Callback {

    /**
     * The tag also names the media session and tags the play-URL request in the Volley queue.
     */
    private static final String TAG = "MusicService";

    // Start-command action and the extra holding the command name.
    public static final String ACTION_CMD = "com.quavidor.classic.ACTION_CMD";
    /**
     * onStartCommand drops any command intent that carries no such extra.
     */
    public static final String CMD_NAME = "cmd_name";

    // Commands from MediaButtonReceiver and LocalPlayback.
    public static final String CMD_PLAY_PAUSE = "cmd_play_pause";
    public static final String CMD_NEXT = "cmd_next";
    public static final String CMD_PREVIOUS = "cmd_previous";
    public static final String CMD_PAUSE = "cmd_pause";

    // Commands from NetworkStateChangeReceiver (the spelling is the one the receiver sends).
    public static final String CMD_PLAY_NETWORK = "cmd_play_netowrk";
    public static final String CMD_PAUSE_NETWORK = "cmd_pause_netowrk";

    // Commands from the casting actions of MediaNotificationManager.
    public static final String CMD_PAUSE_CASTING = "CMD_PAUSE_CASTING";
    public static final String CMD_PLAY_CASTING = "CMD_PLAY_CASTING";
    public static final String CMD_STOP_CASTING = "CMD_STOP_CASTING";

    // Sent by MiniRadioPlayerFragment through MediaControllerCompat.sendCommand.
    public static final String CMD_RADIO_META_UPDATE = "cmd_radio_meta_update";

    // Extras of playFromMediaId (BasePlayerFragment, HomeActivity).
    public static final String EXTRA_KEY_SHOULD_STOP = "extra_key_should_stop";
    public static final String EXTRA_KEY_PLAYLIST_ID = "extra_key_playlist_id";
    public static final String EXTRA_KEY_LOAD_QUEUE = "extra_key_load_queue";

    // Session extra naming the cast device; MediaNotificationManager reads it.
    public static final String EXTRA_CONNECTED_CAST = "com.quavidor.classic.CAST_NAME";

    /**
     * This is the only browse id with children; onLoadChildren answers any other parent with an
     * empty list.
     */
    private static final String MEDIA_ID_ROOT = "__ROOT__";

    /**
     * One binder serves every non-browser bind, so all such clients share this service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * The session is created in onCreate and released in onDestroy, and every state and metadata
     * change is published through it.
     */
    private MediaSessionCompat mSession;
    private MusicProvider mMusicProvider;
    /**
     * switchToPlayback replaces this field on cast connect and disconnect, so code must read the
     * field each time rather than keep a reference.
     */
    private Playback mPlayback;
    private MediaNotificationManager mMediaNotificationManager;

    /**
     * onPlay and onPlayFromMediaId replace the queue as a whole and also push it to the session,
     * so controllers see the same list.
     */
    private List<MediaSessionCompat.QueueItem> mPlayingQueue;
    /**
     * The index can point past a new, shorter queue until it is reassigned, so every reader checks
     * it with isIndexPlayable first.
     */
    private int mCurrentIndexOnQueue;

    // True once the service was started so that it outlives the unbinding of HomeActivity.
    private boolean mServiceStarted;
    // Set when a network loss paused a stream, so that only that pause is resumed.
    private boolean mPausedByNetwork;
    // Media id whose stream URL is being fetched; cleared by pause and stop.
    private String mPendingMediaId;

    private NetworkStateChangeReceiver mNetworkStateChangeReceiver;
    private SessionManager mCastSessionManager;
    /**
     * The session listener sets this field, and it is null while nothing is connected;
     * getRemoteMediaClient depends on it.
     */
    private CastSession mCastSession;

    /**
     * Only start, resume and end change anything. The other callbacks are empty, so a failed start
     * or a suspension keeps the current playback.
     */
    private final SessionManagerListener<CastSession> mCastSessionManagerListener =
            new SessionManagerListener<CastSession>() {
                @Override
                public void onSessionStarted(@NonNull CastSession session, @NonNull String sessionId) {
                    onCastSessionConnected(session);
                }

                @Override
                public void onSessionResumed(@NonNull CastSession session, boolean wasSuspended) {
                    // A resumed session is treated like a new one; onCastSessionConnected skips
                    // the swap when cast playback is already in place.
                    onCastSessionConnected(session);
                }

                @Override
                public void onSessionEnded(@NonNull CastSession session, int error) {
                    onCastSessionDisconnected();
                }

                @Override
                public void onSessionStarting(@NonNull CastSession session) {
                }

                @Override
                public void onSessionStartFailed(@NonNull CastSession session, int error) {
                }

                @Override
                public void onSessionEnding(@NonNull CastSession session) {
                }

                @Override
                public void onSessionResuming(@NonNull CastSession session, @NonNull String sessionId) {
                }

                @Override
                public void onSessionResumeFailed(@NonNull CastSession session, int error) {
                }

                @Override
                public void onSessionSuspended(@NonNull CastSession session, int reason) {
                }
            };

    /**
     * Binder handed to BaseMiniPlayerActivity, which reads the session token from the service.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // This shared provider is the source of both the queue and the track metadata.
        mMusicProvider = MusicProvider.getInstance(this);
        mPlayingQueue = new ArrayList<>();

        mSession = new MediaSessionCompat(this, TAG);
        // The token must be set before MediaNotificationManager is built, and it lets MediaBrowser
        // clients connect.
        setSessionToken(mSession.getSessionToken());
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // An empty bundle means readers of the cast name find no entry rather than no extras at
        // all.
        mSession.setExtras(new Bundle());

        mPlayback = new LocalPlayback(this, mMusicProvider);
        // Starting at STATE_NONE makes the first published state show nothing playing.
        mPlayback.setState(PlaybackStateCompat.STATE_NONE);
        mPlayback.setCallback(this);
        mPlayback.start();

        // This call runs while mMediaNotificationManager is still null; the null check in
        // updatePlaybackState keeps it from touching the manager.
        updatePlaybackState(null);

        // Needs the session token set above.
        mMediaNotificationManager = new MediaNotificationManager(this);

        // A manifest receiver for CONNECTIVITY_ACTION gets nothing on API 24+, so it lives here
        // for as long as the service does. It also feeds the video player through the bus.
        mNetworkStateChangeReceiver = new NetworkStateChangeReceiver();
        registerReceiver(mNetworkStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        try {
            // Any RuntimeException here leaves mCastSessionManager null, and every cast path
            // checks that before use.
            CastContext castContext = CastContext.getSharedInstance(this);
            if (castContext != null) {
                mCastSessionManager = castContext.getSessionManager();
                // onDestroy removes the listener again.
                mCastSessionManager.addSessionManagerListener(mCastSessionManagerListener, CastSession.class);
            }
        } catch (RuntimeException e) {
            // No Cast framework on this device: playback stays local.
            Log.e(TAG, "Cast unavailable", e);
            mCastSessionManager = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A MediaBrowser connects with SERVICE_INTERFACE and gets the browser binder; any other
        // intent, including the activity's, gets LocalBinder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CMD.equals(intent.getAction())) {
            // Intents without ACTION_CMD, such as the one handlePlayRequest starts the service
            // with, skip this block and only keep the service alive.
            String command = intent.getStringExtra(CMD_NAME);
            Log.d(TAG, "onStartCommand command=" + command);
            if (command != null) {
                handleCommand(command);
            }
        }
        // A command that started no playback must not keep the service alive once unbound.
        if (!mServiceStarted) {
            // This check runs after the command, so a command that began playback has already set
            // mServiceStarted and keeps the service. stopSelf with the start id has no effect if a
            // newer start request has arrived.
            stopSelf(startId);
        }
        // After a kill the system may restart the service with a null intent, which the null check
        // above absorbs.
        return START_STICKY;
    }

    private void handleCommand(String command) {
        switch (command) {
            case CMD_PLAY_PAUSE:
                // The command toggles on the playback's state at this moment.
                if (mPlayback.isPlaying()) {
                    handlePauseRequest();
                } else {
                    handlePlayRequest();
                }
                break;
            case CMD_NEXT:
                // Next wraps to the first item, while previous stops at the first.
                skipToNext();
                break;
            case CMD_PREVIOUS:
                skipToPrevious();
                break;
            case CMD_PAUSE:
                handlePauseRequest();
                break;
            case CMD_PAUSE_NETWORK:
                // Only a stream needs the network; a downloaded song keeps playing.
                if (mPlayback.isPlaying() && !isCurrentTrackLocal()) {
                    // The flag is remembered so that CMD_PLAY_NETWORK resumes only this pause,
                    // never one the user made.
                    mPausedByNetwork = true;
                    handlePauseRequest();
                }
                break;
            case CMD_PLAY_NETWORK:
                // A network return without an earlier network pause does nothing.
                if (mPausedByNetwork) {
                    mPausedByNetwork = false;
                    handlePlayRequest();
                }
                break;
            case CMD_PAUSE_CASTING: {
                // These commands act on the cast receiver directly; with no connected session the
                // client is null and the command is dropped.
                RemoteMediaClient client = getRemoteMediaClient();
                if (client != null) {
                    client.pause();
                }
                break;
            }
            case CMD_PLAY_CASTING: {
                RemoteMediaClient client = getRemoteMediaClient();
                if (client != null) {
                    client.play();
                }
                break;
            }
            case CMD_STOP_CASTING:
                // Ending the session brings onSessionEnded, which switches back to local playback.
                if (mCastSessionManager != null) {
                    mCastSessionManager.endCurrentSession(true);
                }
                break;
            default:
                // Unknown names are only logged.
                Log.d(TAG, "Unknown command " + command);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clearing the pending id first makes any play-URL reply that arrives later return without
        // playing.
        mPendingMediaId = null;
        mPlayback.stop(false, true, false);
        mMediaNotificationManager.stopNotification();
        // This pairs with the registration in onCreate.
        unregisterReceiver(mNetworkStateChangeReceiver);
        if (mCastSessionManager != null) {
            mCastSessionManager.removeSessionManagerListener(mCastSessionManagerListener, CastSession.class);
        }
        // The session is released after playback and the notification have stopped, so nothing
        // publishes to a released session.
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root with no extras, and no package check is made.
        return new BrowserRoot(MEDIA_ID_ROOT, null);
    }

    /**
     * The root lists the tracks of the current list as playable items.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (MEDIA_ID_ROOT.equals(parentId)) {
            // This lists MusicProvider's current list, which can differ from mPlayingQueue when a
            // random queue was built or the list changed since.
            for (MediaMetadataCompat track : mMusicProvider.getMusicsList()) {
                items.add(new MediaBrowserCompat.MediaItem(track.getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        // The result is sent at once; any parent other than the root gets an empty list.
        result.sendResult(items);
    }

    /*
     * Session callback - Code start
     * */

    private final class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            Log.d(TAG, "onPlay");
            // Play with no queue starts a random queue from the provider at its first item. If the
            // provider is empty, the queue stays empty and handlePlayRequest returns.
            if (mPlayingQueue == null || mPlayingQueue.isEmpty()) {
                mPlayingQueue = QueueHelper.getRandomQueue(mMusicProvider);
                mSession.setQueue(mPlayingQueue);
                mCurrentIndexOnQueue = 0;
            }
            handlePlayRequest();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.d(TAG, "onPlayFromMediaId mediaId=" + mediaId);
            if (TextUtils.isEmpty(mediaId)) {
                return;
            }
            // Missing extras mean no stop, no queue load and no playlist id.
            boolean shouldStop = extras != null && extras.getBoolean(EXTRA_KEY_SHOULD_STOP, false);
            boolean loadQueue = extras != null && extras.getBoolean(EXTRA_KEY_LOAD_QUEUE, false);
            String playlistId = extras != null ? extras.getString(EXTRA_KEY_PLAYLIST_ID) : null;

            // The caller has put the list into MusicProvider; the queue is rebuilt from it.
            mPlayingQueue = QueueHelper.getPlayingQueue(mediaId, mMusicProvider);
            // The queue is pushed to the session even when empty, so controllers drop the old one
            // before the early return below.
            mSession.setQueue(mPlayingQueue);
            if (mPlayingQueue == null || mPlayingQueue.isEmpty()) {
                return;
            }
            int index = QueueHelper.getMusicIndexOnQueue(mPlayingQueue, mediaId);
            // An id absent from the rebuilt queue leaves the old index in place, and nothing
            // plays.
            if (index < 0) {
                Log.d(TAG, "playFromMediaId: media id not in the list " + mediaId);
                return;
            }
            mCurrentIndexOnQueue = index;
            // The playlist id is passed on as is, null when the extras carry none.
            mPlayback.setPlaylistId(playlistId);

            if (loadQueue) {
                // Restoring the recently played list at start: show it paused, do not play.
                mPendingMediaId = null;
                // The state is set directly without touching the player, so nothing is loaded or
                // started.
                mPlayback.setState(PlaybackStateCompat.STATE_PAUSED);
                updateMetadata();
                updatePlaybackState(null);
                return;
            }
            if (shouldStop) {
                // Drop the current stream so that this one starts afresh (a radio rejoins live).
                mPendingMediaId = null;
                // Without this stop, a paused item with the same id would resume in
                // handlePlayRequest instead of restarting.
                mPlayback.stop(false, true, false);
            }
            handlePlayRequest();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            Log.d(TAG, "onSkipToQueueItem " + queueId);
            if (mPlayingQueue == null || mPlayingQueue.isEmpty()) {
                return;
            }
            // The lookup is by the queue id each QueueItem carries, not by position.
            int index = QueueHelper.getMusicIndexOnQueue(mPlayingQueue, queueId);
            if (index < 0) {
                return;
            }
            mCurrentIndexOnQueue = index;
            handlePlayRequest();
        }

        @Override
        public void onPause() {
            Log.d(TAG, "onPause");
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onStop");
            handleStopRequest();
        }

        @Override
        public void onSkipToNext() {
            Log.d(TAG, "onSkipToNext");
            skipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            Log.d(TAG, "onSkipToPrevious");
            skipToPrevious();
        }

        @Override
        public void onSeekTo(long position) {
            Log.d(TAG, "onSeekTo " + position);
            // The position goes straight to the current playback, local or cast.
            mPlayback.seekTo((int) position);
        }

        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            Log.d(TAG, "onCommand " + command);
            // Any other command is ignored.
            if (CMD_RADIO_META_UPDATE.equals(command)) {
                // MiniRadioPlayerFragment has written the feed's now-playing into MusicProvider.
                updateMetadata();
            }
        }
    }

    /*
     * Session callback - Code end
     * */

    /**
     * Past the last item the queue starts again from the first.
     */
    private void skipToNext() {
        if (mPlayingQueue == null || mPlayingQueue.isEmpty()) {
            return;
        }
        mCurrentIndexOnQueue++;
        // With three items, index 2 becomes 3 and wraps to 0.
        if (mCurrentIndexOnQueue >= mPlayingQueue.size()) {
            mCurrentIndexOnQueue = 0;
        }
        handlePlayRequest();
    }

    /**
     * On the first item this restarts it.
     */
    private void skipToPrevious() {
        if (mPlayingQueue == null || mPlayingQueue.isEmpty()) {
            return;
        }
        mCurrentIndexOnQueue--;
        // Index 0 becomes -1 and is clamped back to 0, so handlePlayRequest plays the first item
        // again.
        if (mCurrentIndexOnQueue < 0) {
            mCurrentIndexOnQueue = 0;
        }
        handlePlayRequest();
    }

    /**
     * Plays the current queue item. The player, local or the cast device's, needs the stream URL (LocalPlayback
     * also the downloaded file) in the track's metadata, so a missing source is looked up first.
     */
    private void handlePlayRequest() {
        Log.d(TAG, "handlePlayRequest: mState=" + mPlayback.getState());
        // An out-of-range index or an empty queue makes this a no-op, leaving the state and
        // notification as they were.
        if (!QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            return;
        }
        // A play request brings the player back after the user closed it.
        ClassicPrefUtils.getInstance(this).editPrefBool(Constants.SP_CLOSED_KEY, false);
        // Any play ends the wait for the network, so a later reconnect does not start a second
        // play.
        mPausedByNetwork = false;

        if (!mServiceStarted) {
            // Keeps the service running after HomeActivity unbinds.
            startService(new Intent(getApplicationContext(), MusicService.class));
            mServiceStarted = true;
        }
        if (!mSession.isActive()) {
            // The session must be active for media buttons to reach it.
            mSession.setActive(true);
        }

        MediaSessionCompat.QueueItem item = mPlayingQueue.get(mCurrentIndexOnQueue);
        String mediaId = item.getDescription().getMediaId();
        // Any URL fetch still in flight is abandoned, since its reply will no longer match.
        mPendingMediaId = null;
        // The metadata is published before the source is known, so the title shows while the
        // stream URL is fetched.
        updateMetadata();

        // A paused track resumes on the player that still holds it.
        if (mPlayback.getState() == PlaybackStateCompat.STATE_PAUSED
                && TextUtils.equals(mediaId, mPlayback.getCurrentMediaId())) {
            mPlayback.play(item);
            return;
        }
        MediaMetadataCompat track = mMusicProvider.getMusic(mediaId);
        // A track missing from the provider goes to the player as is; the lookup below runs only
        // for a known track without a source.
        if (track == null || hasSource(track)) {
            mPlayback.play(item);
            return;
        }
        // The lookup may play at once or only after a network reply.
        resolveSourceAndPlay(item, track);
    }

    private boolean hasSource(MediaMetadataCompat track) {
        // Either key counts, so a track resolved once is not looked up again.
        return !TextUtils.isEmpty(track.getString(MusicProvider.CUSTOM_METADATA_TRACK_SOURCE))
                || !TextUtils.isEmpty(track.getString(MusicProvider.CUSTOM_METADATA_LOCAL_SOURCE));
    }

    /**
     * A downloaded (encrypted) copy is played from its file, a radio from its HLS URL, and a song
     * from the HLS URL that the play endpoint returns.
     */
    private void resolveSourceAndPlay(final MediaSessionCompat.QueueItem item, MediaMetadataCompat track) {
        final String mediaId = item.getDescription().getMediaId();

        // The downloaded copy is checked first, so a song saved offline plays from its file even
        // when the device is online.
        MediaModel offlineMedia = DatabaseHelper.getHelperInstance(this)
                .getOfflineIdForSong(mediaId, ClassicUtil.getUserId(this));
        // Only an encrypted download with a path counts; otherwise the lookup goes on to the
        // network.
        if (offlineMedia != null && offlineMedia.getMediaEncrypted() == 1
                && !TextUtils.isEmpty(offlineMedia.getEncryptedMediaPath())) {
            putSourceAndPlay(item, track, MusicProvider.CUSTOM_METADATA_LOCAL_SOURCE, offlineMedia.getEncryptedMediaPath());
            return;
        }

        ClassicMediaMetadata metadata = mMusicProvider.getMusicMetaData(mediaId);
        MediaModel mediaModel = metadata != null ? metadata.getMediaItem() : null;
        // A radio already carries its URL in the model, so it needs no request; an empty URL is
        // reported as a server error.
        if (mediaModel instanceof RadioModel) {
            String hlsUrl = ((RadioModel) mediaModel).getHlsURL();
            if (TextUtils.isEmpty(hlsUrl)) {
                onError(getString(R.string.server_error));
                return;
            }
            putSourceAndPlay(item, track, MusicProvider.CUSTOM_METADATA_TRACK_SOURCE, hlsUrl);
            return;
        }

        // With no network the error is published at once and no request is made.
        if (!ClassicUtil.isNetworkConnected(this)) {
            onError(getString(R.string.internet_connection_message));
            return;
        }
        // The previous track must not go on playing while the URL is fetched.
        mPlayback.stop(false, false, false);
        // This id is the token the reply checks; pause, stop, onError and any newer play request
        // replace or clear it.
        mPendingMediaId = mediaId;
        mPlayback.setState(PlaybackStateCompat.STATE_BUFFERING);
        // Publishing BUFFERING also starts the notification.
        updatePlaybackState(null);

        // Asks the play endpoint for this song's HLS URL for the current user.
        String url = UrlConstants.getMediaPlayUrl(mediaId, "song", "HLS", false, ClassicUtil.getUserId(this));
        GsonRequest<PlayUrl> playUrlRequest = new GsonRequest<>(Request.Method.GET, url, PlayUrl.class, null,
                new Response.Listener<PlayUrl>() {
                    @Override
                    public void onResponse(PlayUrl response) {
                        // A pause, stop or another play request since then cancels this one.
                        if (!TextUtils.equals(mediaId, mPendingMediaId)) {
                            return;
                        }
                        mPendingMediaId = null;
                        String hlsUrl = response != null && response.getData() != null
                                ? response.getData().getHlsURL() : null;
                        if (TextUtils.isEmpty(hlsUrl)) {
                            onError(getString(R.string.server_error));
                            return;
                        }
                        Log.d(TAG, "MusicId: " + mediaId + " PlayUrl Response: " + hlsUrl);
                        // The track is read again rather than reused, since the provider's entry
                        // may have changed during the request.
                        MediaMetadataCompat current = mMusicProvider.getMusic(mediaId);
                        // A track dropped from the provider in the meantime is skipped silently.
                        if (current == null) {
                            return;
                        }
                        putSourceAndPlay(item, current, MusicProvider.CUSTOM_METADATA_TRACK_SOURCE, hlsUrl);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!TextUtils.equals(mediaId, mPendingMediaId)) {
                            return;
                        }
                        mPendingMediaId = null;
                        // Every request failure is shown as a connection problem, whatever its
                        // cause.
                        onError(getString(R.string.internet_connection_message));
                    }
                });
        VolleyWrapper.getInstance(this).addToRequestQueue(playUrlRequest, TAG);
    }

    private void putSourceAndPlay(MediaSessionCompat.QueueItem item, MediaMetadataCompat track, String key, String source) {
        String mediaId = item.getDescription().getMediaId();
        // The builder copies every existing key and adds the source, so the duration and art
        // survive.
        MediaMetadataCompat trackWithSource = new MediaMetadataCompat.Builder(track)
                .putString(key, source)
                .build();
        // The track is stored before play because the player reads the source from the provider.
        mMusicProvider.updateMusicMetaData(mediaId, trackWithSource);
        mPlayback.play(item);
    }

    private boolean isCurrentTrackLocal() {
        if (!QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            return false;
        }
        MediaMetadataCompat track = mMusicProvider.getMusic(
                mPlayingQueue.get(mCurrentIndexOnQueue).getDescription().getMediaId());
        // Only a downloaded file counts; a stream or radio URL sits under the other key and makes
        // this false.
        return track != null && !TextUtils.isEmpty(track.getString(MusicProvider.CUSTOM_METADATA_LOCAL_SOURCE));
    }

    private void handlePauseRequest() {
        Log.d(TAG, "handlePauseRequest: mState=" + mPlayback.getState());
        // Clearing the id keeps a fetch in flight from starting playback after the pause.
        mPendingMediaId = null;
        mPlayback.pause();
    }

    /**
     * Stops playback; the STOPPED state removes the notification and hides the mini player.
     */
    private void handleStopRequest() {
        Log.d(TAG, "handleStopRequest: mState=" + mPlayback.getState());
        mPendingMediaId = null;
        mPausedByNetwork = false;
        // After the stop, the notification is removed and the session is deactivated, so media
        // buttons no longer reach it.
        mPlayback.stop(true, true, false);
        mMediaNotificationManager.stopNotification();
        mSession.setActive(false);
        stopSelf();
        // The flag is cleared so that the next play request starts the service again.
        mServiceStarted = false;
    }

    /**
     * Publishes the metadata of the current queue item, as MusicProvider holds it now.
     */
    private void updateMetadata() {
        if (!QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            // The session then keeps whatever metadata it had.
            Log.d(TAG, "Can't retrieve current metadata.");
            return;
        }
        String mediaId = mPlayingQueue.get(mCurrentIndexOnQueue).getDescription().getMediaId();
        MediaMetadataCompat track = mMusicProvider.getMusic(mediaId);
        if (track == null) {
            Log.d(TAG, "No metadata for " + mediaId);
            return;
        }
        mSession.setMetadata(track);
    }

    /**
     * Publishes the playback's state, or STATE_ERROR with the message when error is given.
     */
    private void updatePlaybackState(String error) {
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // The position stays unknown while the playback has nothing connected.
        if (mPlayback != null && mPlayback.isConnected()) {
            position = mPlayback.getCurrentStreamPosition();
        }
        int state = mPlayback.getState();

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            // An error replaces the playback's own state in what is published, but the playback
            // itself is untouched.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        if (QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            // This lets controllers mark the current item in the queue they got from setQueue.
            stateBuilder.setActiveQueueItemId(mPlayingQueue.get(mCurrentIndexOnQueue).getQueueId());
        }
        mSession.setPlaybackState(stateBuilder.build());

        if ((state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING)
                && mMediaNotificationManager != null) {
            // The notification is started only for playing or buffering, and this method never
            // stops it.
            mMediaNotificationManager.startNotification();
        }
    }

    private long getAvailableActions() {
        // The same actions are offered in every state, so controllers can send any of them at any
        // time.
        return PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                | PlaybackStateCompat.ACTION_SEEK_TO
                | PlaybackStateCompat.ACTION_STOP;
    }

    /*
     * Playback.Callback - Code start
     * */

    @Override
    public void onPlaybackStatusChanged(int state) {
        // The state passed in is not used; the current playback's state is read again.
        updatePlaybackState(null);
    }

    /**
     * The next item follows; past the last one the queue starts again from the first.
     */
    @Override
    public void onCompletion() {
        if (mPlayingQueue != null && !mPlayingQueue.isEmpty()) {
            // The queue wraps, so playback loops through it, and a one-item queue replays its
            // item.
            skipToNext();
        } else {
            // An empty queue stops the service entirely.
            handleStopRequest();
        }
    }

    /**
     * Publishes STATE_ERROR (HomeActivity shows the no-network or failed-to-play message), then
     * stops the playback as failed, which publishes the custom state 777 that the mini player
     * shows with a play button.
     */
    @Override
    public void onError(String error) {
        Log.d(TAG, "onError " + error);
        // The pending id is cleared before publishing, so a late URL reply cannot start the track
        // after the error.
        mPendingMediaId = null;
        // A generic playback message is used when no error text is given.
        updatePlaybackState(error != null ? error : getString(R.string.playback_error));
        // The stop comes after the error state has gone out, so controllers see STATE_ERROR before
        // the state the stop publishes.
        mPlayback.stop(false, false, true);
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        // A null id or an id outside the queue is ignored, and the index stays as it was.
        if (mediaId == null || mPlayingQueue == null) {
            return;
        }
        int index = QueueHelper.getMusicIndexOnQueue(mPlayingQueue, mediaId);
        if (index >= 0) {
            mCurrentIndexOnQueue = index;
            updateMetadata();
        }
    }

    /**
     * LocalPlayback has put the track's duration into MusicProvider.
     */
    @Override
    public void onMetadataChanged(String mediaId) {
        if (!QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
            return;
        }
        // Other ids are ignored, since only the current item's metadata is on the session.
        if (TextUtils.equals(mediaId, mPlayingQueue.get(mCurrentIndexOnQueue).getDescription().getMediaId())) {
            updateMetadata();
        }
    }

    /**
     * The preview time of a not subscribed or expired user is over: playback pauses and the
     * custom state 999 asks HomeActivity for the subscription dialog. The paused state follows
     * so that the mini player's play button works again.
     */
    @Override
    public void onPreviewTimeUp() {
        Log.d(TAG, "onPreviewTimeUp");
        mPendingMediaId = null;
        // Playback is paused first so the player stops before the custom state goes out.
        mPlayback.pause();

        long position = mPlayback.isConnected()
                ? mPlayback.getCurrentStreamPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // The custom state is published directly, not through updatePlaybackState, which would
        // replace it with the playback's state.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions())
                .setState(Constants.SUBSCRIPTION_PREVIEW_STATE, position, 1.0f, SystemClock.elapsedRealtime())
                .build());
        // The regular state follows at once, so the custom one is only a momentary signal.
        updatePlaybackState(null);
    }

    /*
     * Playback.Callback - Code end
     * */

    /*
     * Casting - Code start
     * */

    /** The receiver of the connected cast session, null while none is connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        // The result is also null when the session has no remote client yet.
        return mCastSession != null ? mCastSession.getRemoteMediaClient() : null;
    }

    private void onCastSessionConnected(CastSession session) {
        mCastSession = session;
        // A fresh bundle replaces all session extras, and a session without a device publishes an
        // empty one.
        Bundle extras = new Bundle();
        if (session.getCastDevice() != null) {
            extras.putString(EXTRA_CONNECTED_CAST, session.getCastDevice().getFriendlyName());
        }
        mSession.setExtras(extras);
        // A resumed session with cast playback already in place only refreshes the extras.
        if (!(mPlayback instanceof CastPlayback)) {
            switchToPlayback(new CastPlayback(mMusicProvider, this), true);
        }
    }

    private void onCastSessionDisconnected() {
        mCastSession = null;
        mSession.setExtras(new Bundle());
        if (!(mPlayback instanceof LocalPlayback)) {
            // Playback returns to local without playing, so the track waits paused or idle.
            switchToPlayback(new LocalPlayback(this, mMusicProvider), false);
        }
    }

    /**
     * Hands the current item and position over to another playback. Playing goes on there only
     * when resumePlaying is set; otherwise the new playback is paused.
     */
    private void switchToPlayback(Playback playback, boolean resumePlaying) {
        // The state, position and id are read before the old playback stops, since the stop may
        // reset them.
        int oldState = mPlayback.getState();
        int position = mPlayback.getCurrentStreamPosition();
        String currentMediaId = mPlayback.getCurrentMediaId();
        mPlayback.stop(false, false, false);

        // The callback is attached before start so that the new playback's first events reach the
        // service.
        playback.setCallback(this);
        // A negative position, such as an unknown one, starts from 0, while 42000 ms carries over
        // as 42000.
        playback.setCurrentStreamPosition(position < 0 ? 0 : position);
        playback.setCurrentMediaId(currentMediaId);
        playback.start();
        // The field is assigned before the switch below, so pause and handlePlayRequest act on the
        // new playback.
        mPlayback = playback;

        switch (oldState) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_PAUSED:
                // A track that was only loading or paused lands paused on the new playback.
                mPlayback.pause();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (resumePlaying && QueueHelper.isIndexPlayable(mCurrentIndexOnQueue, mPlayingQueue)) {
                    // handlePlayRequest then plays the current queue item on the new playback.
                    handlePlayRequest();
                } else {
                    mPlayback.pause();
                }
                break;
            default:
                // Stopped, idle or failed states only republish the state.
                updatePlaybackState(null);
        }
    }

    /*
     * Casting - Code end
     * */
}

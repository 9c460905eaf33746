/*
 * Plays queue items through one ExoPlayer: a decrypted local file uses a progressive source, and a
 * remote URL uses an HLS source. State goes to a Callback. Service calls such as play, pause,
 * seekTo and stop update mState and mCurrentPosition. Player events arrive through the
 * Player.Listener methods, which lead into onPrepared, onCompletion and onError. Audio focus, the
 * noisy-audio receiver and a Wi-Fi lock are taken in play and released by pause or stop, while
 * configMediaPlayerState turns the focus level and the pending-start flag into volume and
 * playWhenReady. For expired or notSubscribed users a pausable countdown limits preview time, and
 * analytics start and stop events are sent around each track.
 */
package com.quavidor.classic.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.encrypt.EncryptManager;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.ui.custom.CountDownTimerWithPause;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * A class that implements local media playback using {@link ExoPlayer}.
 */
public class LocalPlayback implements Playback, AudioManager.OnAudioFocusChangeListener, Player.Listener {


    private static final String TAG = "LocalPlayback";
    // The volume we set the media player to when we lose audio focus, but are
    // allowed to reduce
    // the volume instead of stopping playback.
    public final static float VOLUME_DUCK = 0.2f;
    // The volume we set the media player when we have audio focus.
    public final static float VOLUME_NORMAL = 1.0f;

    // we don't have audio focus, and can't duck (play at a low volume)
    private final static int AUDIO_NO_FOCUS_NO_DUCK = 0;
    // we don't have focus, but can duck (play at a low volume)
    private final static int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    // we have full audio focus
    private final static int AUDIO_FOCUSED = 2;
    /**
     * Used as the Context for system services, receivers, preferences, the database and analytics,
     * and as the target of the pause command sent by the noisy receiver.
     */
    private final MusicService mService;
    /**
     * Acquired in play after a player is created and released by relaxResources and stop, so it is
     * held only while a track is loading or playing.
     */
    private final WifiManager.WifiLock mWifiLock;
    /**
     * PlaybackStateCompat value reported to the callback. Both service calls and player events set
     * it, and stop can set the custom value 777 instead.
     */
    private int mState;
    /**
     * True while a start is pending. configMediaPlayerState starts the player and clears it only
     * once focus is held and the player is prepared, and isPlaying counts it as playing.
     */
    private boolean mPlayOnFocusGain;
    private Callback mCallback;
    /**
     * Compared in play to decide whether the media changed. It also serves as the preference key
     * under which sendSongStartEvent stores the start time.
     */
    private volatile String mCurrentMediaId;
    /**
     * Last known position in milliseconds. It is returned while no player exists and is used as
     * the seek target when a player is created or re-prepared.
     */
    private volatile int mCurrentPosition;
    private MusicProvider mMusicProvider;
    /**
     * Metadata of the track last loaded by play. It stays set after stop, so start and stop events
     * keep referring to it.
     */
    private MediaMetadataCompat mCurrentTrack;
    private Handler mHandler;
    /**
     * Set when the player reports READY and cleared when play loads a new track.
     * configMediaPlayerState will not start playback while it is false.
     */
    private boolean mPrepared;
    private DefaultBandwidthMeter BANDWIDTH_METER;
    /**
     * Built once in the constructor from the application and shared by both the HLS and the
     * progressive source factories.
     */
    private DataSource.Factory mMediaDataSourceFactory;
    /**
     * When true, the next start in configMediaPlayerState seeks and calls prepare again instead of
     * only setting playWhenReady. onError sets it, and so does createMediaPlayerIfNeeded when a
     * player already existed.
     */
    private boolean mPlayerNeedsPrepare;
    // Type of audio focus we have:
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    private AudioManager mAudioManager;
    private String mPlaylistId;
    /**
     * Matches only the becoming-noisy broadcast, which the platform sends when audio output leaves
     * headphones or a similar device.
     */
    private IntentFilter mAudioNoisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Preview-time countdown. play creates it only for expired or notSubscribed users, and it is
     * paused and resumed together with playback.
     */
    private CountDownTimerWithPause mCountDownTimerWithPause;
    /**
     * Pauses by sending the service an ACTION_CMD intent with cmd_name cmd_pause, and only while
     * isPlaying is true, so an unplug while paused or stopped does nothing.
     */
    private BroadcastReceiver mAudioNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        Log.d(TAG, "Headphones disconnected.");
                        if (isPlaying()) {
                            Intent i = new Intent(context, MusicService.class);
                            i.setAction("com.quavidor.classic.ACTION_CMD");
                            i.putExtra("cmd_name", "cmd_pause");
                            mService.startService(i);
                        }
                    }
                }
            };

    /**
     * Null when no track is loaded. It is created in createMediaPlayerIfNeeded and released and
     * nulled by relaxResources(true), and many getters fall back to cached fields while it is
     * null.
     */
    private ExoPlayer mMediaPlayer;
    /**
     * Guards against registering the receiver twice and against unregistering one that is not
     * registered, which the platform rejects with IllegalArgumentException.
     */
    private volatile boolean mAudioNoisyReceiverRegistered;
    /**
     * Created only on the non-JELLYBEAN_MR1 path of updateDuration. While it is null,
     * updateDurationForMedia cannot schedule a retry.
     */
    private Handler mDurationHandler;
    /**
     * Re-reads the duration from the current player. It is posted with a 500 ms delay and reposts
     * itself until the duration is known.
     */
    private Runnable mDuraionTask =
            new Runnable() {
                @Override
                public void run() {
                    updateDurationForMedia(mMediaPlayer);
                }
            };

    /**
     * Only gathers system services and the data source factory; no player exists until play. The
     * Handler binds to the looper of the thread that constructs this object.
     */
    public LocalPlayback(MusicService service, MusicProvider musicProvider) {
        this.mService = service;
        this.mMusicProvider = musicProvider;
        this.mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        this.mWifiLock = ((WifiManager) service.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "uAmp_lock");
        mHandler = new Handler();
        mMediaDataSourceFactory = buildDataSourceFactory(true);
    }

    /**
     * Start/setup the playback.
     * Resources/listeners would be allocated by implementations.
     */
    @Override
    public void start() {
    }

    /**
     * Stop the playback. All resources can be de-allocated by implementations here.
     */
    @Override
    public void stop(boolean notifyListeners, boolean shouldReset, boolean isError) {
        // The state becomes STOPPED first. An error stop that is not asked to notify instead
        // reports 777, and only when a callback is set.
        mState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        } else if (isError) {
            if (mCallback != null) {
                mState = 777;
                mCallback.onPlaybackStatusChanged(mState);
            }
        }

        // The position must be read here, before relaxResources(true) below releases the player.
        // After that, getCurrentStreamPosition returns only this cached value.
        if (shouldReset)
            mCurrentPosition = 0;
        else
            mCurrentPosition = getCurrentStreamPosition();

        // Give up Audio focus
        giveUpAudioFocus();
        unregisterAudioNoisyReceiver();
        // Relax all resources
        relaxResources(true);
        // relaxResources has already released a held lock, so this check normally finds it free.
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * Reports the stop position of the current track and does nothing until both a track and a
     * media id exist. If the song is stored encrypted and there is no network, it also queues an
     * offline event stamped with the start time saved by sendSongStartEvent, or 0 if none was
     * saved. The regular report is sent in either case, tagged with the offline flag and storage
     * type.
     */
    private void sendSongStopEvent() {
        if (mCurrentTrack != null && !TextUtils.isEmpty(mCurrentMediaId)) {
            MediaModel offlineMusic = DatabaseHelper.getHelperInstance(mService).getOfflineIdForSong(
                    mCurrentTrack.getDescription().getMediaId(), ClassicUtil.getUserId(mService));
            boolean isOfflineSong = offlineMusic != null && offlineMusic.getMediaEncrypted() == 1;
            if (isOfflineSong && !ClassicUtil.isNetworkConnected(mService)) { //store offline event for later logging
                AnalyticsManager.getInstance(mService).logOfflineEvent(ClassicPrefUtils.getInstance(mService).getPrefLong(mCurrentMediaId, 0L), "stop", mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), getCurrentStreamPosition(), offlineMusic);
            }
            // Stays null for streamed songs, and also for encrypted ones with no recorded storage
            // type.
            String mediaType = null;
            if (offlineMusic != null && offlineMusic.getMediaEncrypted() == 1) {
                isOfflineSong = true;
                if (offlineMusic.getStorageType() != null)
                    mediaType = offlineMusic.getStorageType();
            } else
                isOfflineSong = false;
            ClassicUtil.sendSongStartAndStopTime(mService, mCurrentMediaId, String.valueOf(getCurrentStreamPosition()), "stop", mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), mPlaylistId, isOfflineSong, mediaType);
        }
    }

    /**
     * Set the latest playback state as determined by the caller.
     */
    @Override
    public void setState(int state) {
        mState = state;
    }

    /**
     * Get the current {@link android.media.session.PlaybackState#getState()}
     */
    @Override
    public int getState() {
        return mState;
    }

    /**
     * @return boolean indicating whether the player is playing or is supposed to be
     * playing when we gain audio focus.
     */
    @Override
    public boolean isPlaying() {
        // Counts a pending start as playing: after play sets mPlayOnFocusGain, this returns true
        // even before a player is ready. Otherwise it reflects playWhenReady, which can already be
        // true while buffering.
        if (mPlayOnFocusGain || mMediaPlayer != null && mMediaPlayer.getPlayWhenReady()) {
            return true;
        }
        return false;
    }

    /**
     * @return pos if currently playing an item
     */
    @Override
    public int getCurrentStreamPosition() {
        // Falls back to the cached position when no player exists, for example after stop has
        // released it.
        return mMediaPlayer != null ? (int) mMediaPlayer.getCurrentPosition() : mCurrentPosition;
    }

    /**
     * @return duration if currently playing an item
     */
    @Override
    public int getTotalDuration() {
        return mMediaPlayer != null ? (int) mMediaPlayer.getDuration() : mCurrentPosition;
    }

    @Override
    public void setCurrentStreamType(String streamType) {

    }

    /**
     * Get the current stream type.
     */
    @Override
    public String getCurrentStreamType() {
        return null;
    }

    /**
     * @return boolean indicating whether the player is connected or not
     */
    @Override
    public boolean isConnected() {
        // Local playback has no remote connection, so this returns true unconditionally.
        return true;
    }

    /**
     * Play the item with the given MediaId. May or may not be music.
     */
    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        // Expired or notSubscribed users with no preview time left are refused before any state
        // changes. mCallback is used here without a null check, so setCallback must have been
        // called first.
        if (((ClassicUtil.getUserStatus(mService).equals("notSubscribed") || ClassicUtil.getUserStatus(mService).equals("expired")) && ClassicUtil.getPreviewTime(mService) == 0)) {
            mCallback.onPreviewTimeUp();
            return;
        }

        String mediaId = item.getDescription().getMediaId();
        // TextUtils.equals handles nulls, so a null id matches a null current id. Any other
        // difference, including the first play after construction, counts as a change.
        boolean mediaHasChanged = !TextUtils.equals(mediaId, mCurrentMediaId);

        if (mediaHasChanged) {
            // The stop event must go out before mCurrentMediaId is overwritten, because it reports
            // the previous track's id and position.
            sendSongStopEvent();
            mCurrentPosition = 0;
            mCurrentMediaId = mediaId;
            // The previous track's timer is cancelled. For preview users a fresh full-length timer
            // is created for the new track.
            if (mCountDownTimerWithPause != null)
                mCountDownTimerWithPause.cancel();

            createTimerIfRequired();


        } else if (mCountDownTimerWithPause != null && mCountDownTimerWithPause.isFinished()) {
            // The same track is replayed after its preview timer finished. Expired and
            // notSubscribed users are refused again, while trial or subscribed users have the
            // timer dropped, so seekTo no longer limits them.
            if ("expired".equals(ClassicUtil.getUserStatus(mService)) || "notSubscribed".equals(ClassicUtil.getUserStatus(mService))) {
                mCallback.onPreviewTimeUp();
                return;
            } else if ("trial".equals(ClassicUtil.getUserStatus(mService)) || "subscribed".equals(ClassicUtil.getUserStatus(mService))) {
                if (mCountDownTimerWithPause != null) {
                    mCountDownTimerWithPause.cancel();
                    mCountDownTimerWithPause = null;
                }
            }
        }

        // Marks that playback is wanted. The actual start happens in configMediaPlayerState once
        // focus and preparation allow it.
        mPlayOnFocusGain = true;
        tryToGetAudioFocus();
        registerAudioNoisyReceiver();

        // Resuming the same paused track reuses the existing player and only reapplies focus.
        // Every other case releases the player and builds a new one.
        if (mState == PlaybackStateCompat.STATE_PAUSED && !mediaHasChanged && mMediaPlayer != null) {
            configMediaPlayerState();
        } else {
            mPrepared = false;
            mState = PlaybackStateCompat.STATE_STOPPED;
            // A live player means the track starts over; only a stop that already released the
            // player leaves a position for the new player to seek to.
            if (mMediaPlayer != null) {
                mCurrentPosition = 0;
            }
            // Releases and nulls the old player, so createMediaPlayerIfNeeded below always takes
            // its creating branch on this path.
            relaxResources(true);

            // If the provider has no metadata for the id, nothing is loaded and no callback is
            // made, although focus and the noisy receiver were already taken above.
            MediaMetadataCompat track = mMusicProvider.getMusic(item.getDescription().getMediaId());
            if (track != null && track.getDescription() != null) {
                setPlayerMode(track.getDescription().getMediaId());
                mCurrentTrack = track;
                // A local source wins over the remote one. The encrypted local file is decrypted
                // to a file path and played progressively, and otherwise the remote source is
                // played as HLS.
                String source = track.getString("__SOURCE__");
                String localSource = track.getString("__LOCAL_SOURCE__");
                Log.d(TAG, "Play(): " + source);
                if (TextUtils.isEmpty(localSource) && TextUtils.isEmpty(source)) {
                    if (mCallback != null) {
                        mCallback.onError(null);
                    }
                } else {
                    try {
                        // BUFFERING is reported now. READY later arrives through
                        // onPlaybackStateChanged and leads to onPrepared.
                        mState = PlaybackStateCompat.STATE_BUFFERING;
                        if (!TextUtils.isEmpty(localSource))
                            createMediaPlayerIfNeeded(EncryptManager.decrypt(mediaId, localSource, mService).getAbsolutePath(), "OFFLINE");
                        else
                            createMediaPlayerIfNeeded(source, "HLS");
                        // Reached only after the player was created, so an exception during
                        // decryption or creation skips acquiring the lock.
                        mWifiLock.acquire();

                        if (mCallback != null) {
                            mCallback.onPlaybackStatusChanged(mState);
                        }

                    } catch (FileNotFoundException e) {
                        Log.d(TAG, e + "Exception playing song");
                        if (mCallback != null) {
                            mCallback.onError(e.getMessage());
                        }
                    } catch (IOException ex) {
                        Log.d(TAG, ex + "Exception playing song");
                        if (mCallback != null) {
                            mCallback.onError(ex.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, e + "Exception playing song");
                        if (mCallback != null) {
                            mCallback.onError(e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a played event, using the radio variant when the genre is "radio". The track title,
     * not its id, is passed as the second argument.
     */
    private void logSongPlayedEvent() {
        if (mCurrentTrack == null)
            return;

        String genre = mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        String mediaid = String.valueOf(mCurrentTrack.getDescription().getTitle());
        if ("radio".equals(genre) == true)
            ClassicUtil.logRadioEvent(genre, mediaid, mService, mCurrentMediaId);
        else
            ClassicUtil.logSongEvent(genre, mediaid, mService, mCurrentMediaId, mMusicProvider.getMusicMetaData(mCurrentMediaId));
    }


    /**
     * Only expired or notSubscribed users get a preview timer. For other users
     * mCountDownTimerWithPause is left as it was.
     */
    private void createTimerIfRequired() {
        if ("expired".equals(ClassicUtil.getUserStatus(mService)) ||
                "notSubscribed".equals(ClassicUtil.getUserStatus(mService))) {
            createPreviewTimer();
        }

    }

    private void setPlayerMode(String currentMediaId) {
        mMusicProvider.setPlayerModeFor(currentMediaId);
    }


    /**
     * Pause the current playback
     */
    @Override
    public void pause() {

        // Player, timer and analytics work happen only when actually playing. From any other
        // state, pause just reports PAUSED and drops the noisy receiver. Focus is kept, so a later
        // tryToGetAudioFocus makes no new request.
        if (mState == PlaybackStateCompat.STATE_PLAYING) {
            // Pause media player.
            if (mMediaPlayer != null && mMediaPlayer.getPlayWhenReady()) {
                mMediaPlayer.setPlayWhenReady(false);
                // Saved so that a later stop, or a player created again, can seek back to this
                // point.
                mCurrentPosition = (int) mMediaPlayer.getCurrentPosition();
            }
            // while paused, retain the player but release the Wifi lock
            relaxResources(false);
            // Preview time stops counting while paused.
            pausePreviewTimer();
            // A pause is reported to analytics as a stop. The matching start is sent by
            // configMediaPlayerState on resume.
            sendSongStopEvent();
        }
        mState = PlaybackStateCompat.STATE_PAUSED;
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
        unregisterAudioNoisyReceiver();
    }

    /**
     * Seek to the given position
     */
    @Override
    public void seekTo(int position) {
        Log.d(TAG, "seekTo called with " + position);
        // Preview limit in milliseconds. With a 30 s preview this is 30000: seeking to 12000
        // leaves the timer 18000 ms, while seeking to 30000 or beyond ends the preview at once
        // without moving the player. Users without a timer skip this check.
        long mills = TimeUnit.SECONDS.toMillis(ClassicUtil.getPreviewTime(mService));
        if (mCountDownTimerWithPause != null) {
            long timerPosition = mills - position;
            if (position < mills) {
                mCountDownTimerWithPause.resumeFromPosition(timerPosition);
            } else {
                mCountDownTimerWithPause.setIsFinished(true);
                mCallback.onPreviewTimeUp();
                return;
            }
        }
        // With no player, only the cached position changes, and it becomes the seek target of the
        // next player created.
        if (mMediaPlayer == null) {

            // If we do not have a current media player, simply update the current position
            mCurrentPosition = position;
        } else {
            // While playback is wanted, the state becomes BUFFERING until the player reports its
            // next state through onPlaybackStateChanged.
            if (mMediaPlayer.getPlayWhenReady()) {
                mState = PlaybackStateCompat.STATE_BUFFERING;
            }
            mMediaPlayer.seekTo(position);
            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }
    }

    /**
     * Set the current/next playback status
     */
    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setPlaylistId(String playlistId) {
        this.mPlaylistId = playlistId;
    }

    @Override
    public void setCurrentStreamPosition(int pos) {
        this.mCurrentPosition = pos;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        this.mCurrentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return mCurrentMediaId;
    }

    @Override
    public void updateLastKnownStreamPosition() {
        // Caches the player position so it survives a later release of the player.
        if (mMediaPlayer != null) {
            mCurrentPosition = (int) mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Requests permanent music focus only when it is not already held. A denied request leaves
     * mAudioFocus as it was.
     */
    private void tryToGetAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");
        if (mAudioFocus != AUDIO_FOCUSED) {
            int result =
                    mAudioManager.requestAudioFocus(
                            this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = AUDIO_FOCUSED;
            }
        }
    }

    /**
     * The focus level drops to NO_DUCK only when the abandon request is granted.
     */
    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");
        if (mAudioFocus == AUDIO_FOCUSED && mAudioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Applies the focus level to the player. Without focus it pauses a playing track, with ducked
     * focus it sets volume 0.2, and with full focus it sets 1.0. In both focused cases it starts
     * playback if a start is pending and the player is prepared and not already playing. Every
     * path ends by reporting mState.
     */
    private void configMediaPlayerState() {
        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + mAudioFocus);
        if (mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause.
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                // pause sends its own PAUSED report, so the callback hears PAUSED twice on this
                // path.
                pause();
            }
        } else { // we have audio focus:
            if (mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mMediaPlayer != null)
                    mMediaPlayer.setVolume(
                            VOLUME_DUCK); // we'll be relatively quiet
            } else {
                if (mMediaPlayer != null)
                    mMediaPlayer.setVolume(VOLUME_NORMAL); // we can be loud again
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (mPlayOnFocusGain && mPrepared) {
                if (mMediaPlayer != null && !mMediaPlayer.getPlayWhenReady()) {
                    Log.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to "
                            + mCurrentPosition);
                    // The start event is sent before the player starts and carries the saved
                    // position, for example 0 for a new track or the pause position on resume.
                    sendSongStartEvent(mCurrentPosition);
                    // After an error the player is re-prepared at the saved position and started,
                    // reporting BUFFERING until it becomes ready again.
                    if (mPlayerNeedsPrepare) {
                        mMediaPlayer.seekTo(mCurrentPosition);
                        mMediaPlayer.prepare();
                        mMediaPlayer.setPlayWhenReady(true);
                        mState = PlaybackStateCompat.STATE_BUFFERING;
                        mPlayerNeedsPrepare = false;
                        resumePreviewTimer();
                        mPlayOnFocusGain = false;
                    } else {
                        // Plain resume: the prepared player only needs playWhenReady, so PLAYING
                        // is reported at once and the duration is refreshed.
                        mMediaPlayer.setPlayWhenReady(true);
                        updateDuration(mMediaPlayer);
                        mState = PlaybackStateCompat.STATE_PLAYING;
                        resumePreviewTimer();
                        mPlayOnFocusGain = false;
                    }
                }
            }
        }
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    private void resumePreviewTimer() {
        if (mCountDownTimerWithPause != null)
            mCountDownTimerWithPause.resume();
    }

    private void pausePreviewTimer() {
        if (mCountDownTimerWithPause != null)
            mCountDownTimerWithPause.pause();
    }


    /**
     * The countdown lasts the preview time, converted from seconds to milliseconds, and ticks
     * every second. onFinish marks it finished so that play and seekTo can detect the end, then
     * tells the callback without a null check.
     */
    private void createPreviewTimer() {
        long mills = TimeUnit.SECONDS.toMillis(ClassicUtil.getPreviewTime(mService));

        mCountDownTimerWithPause = new CountDownTimerWithPause(mills, 1000, false) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "Time finished " + (millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {

                LocalPlayback.this.mCountDownTimerWithPause.setIsFinished(true);
                LocalPlayback.this.mCallback.onPreviewTimeUp();
            }
        }.create();
    }

    /**
     * Maps system focus changes onto the three focus levels and reapplies them through
     * configMediaPlayerState, including for ignored values. Permanent loss is handled like
     * transient loss: while playing without the option to duck, mPlayOnFocusGain is set so that a
     * later AUDIOFOCUS_GAIN resumes playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mAudioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange
                == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck =
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            if (mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                mPlayOnFocusGain = true;
            }
        } else {
            // Unknown values keep the previous focus level, which is still reapplied below.
            Log.d(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
        }
        configMediaPlayerState();
    }

    /**
     * Stores the position reached by the seek. If the seek left the state BUFFERING, it starts the
     * ExoPlayer and reports PLAYING.
     */
    public void onSeekComplete(MediaPlayer mp) {
        Log.d(TAG, "onSeekComplete from MediaPlayer:" + mp.getCurrentPosition());
        mCurrentPosition = mp.getCurrentPosition();
        if (mState == PlaybackStateCompat.STATE_BUFFERING) {
            mMediaPlayer.setPlayWhenReady(true);
            mState = PlaybackStateCompat.STATE_PLAYING;
        }
        if (mCallback != null) {
            mCallback.onPlaybackStatusChanged(mState);
        }
    }

    /**
     * Stores the current wall-clock time under the media id before anything else, so the matching
     * stop event can log when this playback began; this happens even without a track. It then logs
     * the played event and the start report, and also queues an offline event when an encrypted
     * song starts without network.
     */
    private void sendSongStartEvent(int currentStreamPosition) {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        ClassicPrefUtils.getInstance(mService).editPrefLong(mCurrentMediaId, currentTime);

        if (mCurrentTrack != null && !TextUtils.isEmpty(mCurrentMediaId)) {
            logSongPlayedEvent();
            MediaModel offlineMusic = DatabaseHelper.getHelperInstance(mService).getOfflineIdForSong(
                    mCurrentTrack.getDescription().getMediaId(), ClassicUtil.getUserId(mService));
            boolean isOfflineSong = offlineMusic != null && offlineMusic.getMediaEncrypted() == 1;
            if (isOfflineSong && !ClassicUtil.isNetworkConnected(mService)) { //store offline event for later logging
                AnalyticsManager.getInstance(mService).logOfflineEvent(currentTime, "start", mCurrentMediaId, mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), currentStreamPosition, offlineMusic);
            }
            String mediaType = null;
            if (offlineMusic != null && offlineMusic.getMediaEncrypted() == 1) {
                isOfflineSong = true;
                if (offlineMusic.getStorageType() != null)
                    mediaType = offlineMusic.getStorageType();
            } else
                isOfflineSong = false;
            ClassicUtil.sendSongStartAndStopTime(mService, mCurrentMediaId, String.valueOf(currentStreamPosition), "start", mCurrentTrack.getString(MediaMetadataCompat.METADATA_KEY_GENRE), mPlaylistId, isOfflineSong, mediaType);
        }
    }

    /**
     * Reached from STATE_ENDED. The stop event reports the end position before the callback is
     * told.
     */
    public void onCompletion() {
        Log.d(TAG, "onCompletion from MediaPlayer");
        // The media player finished playing the current song, so we go ahead
        // and start the next.
        sendSongStopEvent();
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    /**
     * Runs on every READY report, including after seeks and rebuffering, so the recents update and
     * the duration refresh repeat each time.
     */
    public void onPrepared() {
        Log.d(TAG, "onPrepared from MediaPlayer");
        // The media player is done preparing, so we can start playing if
        // we're in audio focus.
        mPrepared = true;
        mMusicProvider.addMediaToRecents(mCurrentMediaId);
        configMediaPlayerState();
        updateDuration(mMediaPlayer);
    }

    /**
     * When ClassicUtil.hasJELLYBEAN_MR1() is true, the duration is read at once. Otherwise a new
     * handler is created and the read is delayed 500 ms.
     */
    private void updateDuration(ExoPlayer mMediaPlayer) {
        if (ClassicUtil.hasJELLYBEAN_MR1()) {
            updateDurationForMedia(mMediaPlayer);
        } else {
            mDurationHandler = new Handler();
            mDurationHandler.postDelayed(mDuraionTask, 500);
        }
    }

    /**
     * Copies the track metadata with the duration added and tells the callback. ExoPlayer reports
     * a negative unset value while the duration is unknown, which fails the test. In that case
     * non-radio tracks retry every 500 ms, but only if mDurationHandler exists.
     */
    private void updateDurationForMedia(ExoPlayer mediaPlayer) {
        if (mCallback != null) {
            MediaMetadataCompat track = mMusicProvider.getMusic(mCurrentMediaId);
            if (track != null && mediaPlayer != null) {
                long duration = mediaPlayer.getDuration();
                Log.d(TAG, "onPrepared from MediaPlayer: Duration: " + duration);
                if (duration > 0) {
                    MediaMetadataCompat trackM = new MediaMetadataCompat.Builder(track)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                            .build();
                    mMusicProvider.updateMusicMetaData(mCurrentMediaId, trackM);
                    mCallback.onMetadataChanged(mCurrentMediaId);
                } else {
                    // duration not known yet; retry later unless it is a radio stream
                    if (!"radio".equals(track.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
                        if (mDurationHandler != null) {
                            mDurationHandler.postDelayed(mDuraionTask, 500);
                        }
                    }
                }
            }
        }
    }

    /**
     * Create ExoPlayer player
     */
    private void createMediaPlayerIfNeeded(final String sourceUrl, String mediaType) {
        Log.d(TAG, "createMediaPlayerIfNeeded. needed? " + (mMediaPlayer == null));
        // Builds a player, registers this object as its listener, loads the source, seeks to
        // mCurrentPosition and prepares. The new player starts with playWhenReady false, so sound
        // begins only when configMediaPlayerState sets it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new ExoPlayer.Builder(mService.getApplicationContext()).build();
            mMediaPlayer.addListener(this);
            mPlayerNeedsPrepare = false;
            MediaSource mediaSource = buildMediaSource(Uri.parse(sourceUrl), mediaType);
            mMediaPlayer.setMediaSource(mediaSource);
            mMediaPlayer.seekTo(mCurrentPosition);
            mMediaPlayer.prepare();
        } else {
            mMediaPlayer.release();
            mPlayerNeedsPrepare = true;
        }
    }

    /**
     * Releases resources used by the service for playback.
     *
     * @param releaseMediaPlayer indicates whether the player should also be released or not
     */
    private void relaxResources(boolean releaseMediaPlayer) {
        // With false, only the Wi-Fi lock is released, and the paused player keeps its position.
        Log.d(TAG, "relaxResources. releaseMediaPlayer=" + releaseMediaPlayer);

        if (releaseMediaPlayer && mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mService.registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }


    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mService.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }


    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);

        switch (playbackState) {
            case Player.STATE_IDLE:
                // IDLE clears playWhenReady, so a player that is prepared again does not start on
                // its own. mState is left unchanged here.
                if (mMediaPlayer != null) {
                    mMediaPlayer.setPlayWhenReady(false);
                }
                Log.d(TAG, "State: Idle");
                break;
            case Player.STATE_BUFFERING:
                // Buffering is reported right away, so a seek or a stall shows as BUFFERING until
                // READY.
                mState = PlaybackStateCompat.STATE_BUFFERING;
                Log.d(TAG, "State: Buffering");
                if (mCallback != null) {
                    mCallback.onPlaybackStatusChanged(mState);
                }
                break;
            case Player.STATE_READY:

                // READY is reported as PLAYING only when playback is wanted, otherwise as PAUSED;
                // onPrepared then decides through configMediaPlayerState whether playback
                // actually starts.
                mState = mMediaPlayer != null && mMediaPlayer.getPlayWhenReady()
                        ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                Log.d(TAG, "State: Ready");
                onPrepared();
                break;
            case Player.STATE_ENDED:

                // ENDED is reported as STOPPED, and onCompletion then sends the stop event and
                // notifies the callback.
                mState = PlaybackStateCompat.STATE_STOPPED;
                Log.d(TAG, "State: Ended");
                onCompletion();
                break;
        }
    }


    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        // The player itself is not released here; only the stop event, the callback and the
        // re-prepare flag are handled.
        onError();
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((ClassicApplication) mService.getApplication()).buildDataSourceFactory();
    }

    private MediaSource buildMediaSource(Uri uri, String mediaType) {

        // "HLS" builds an HLS source for remote URLs, and "OFFLINE" builds a progressive source
        // for the decrypted file path. Any other type throws IllegalStateException, which play's
        // catch passes to onError.
        switch (mediaType) {
            case "HLS":
                MediaItem mediaItem = MediaItem.fromUri(uri);
                return new HlsMediaSource.Factory(mMediaDataSourceFactory).createMediaSource(mediaItem);
            case "OFFLINE":
                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(mMediaDataSourceFactory);

                MediaItem mItem = MediaItem.fromUri(uri);

                return factory.createMediaSource(mItem);
            default:
                throw new IllegalStateException("Unsupported type: " );
        }
    }

    public void onError() {
        // The stop event reports the position at which the error happened. mState is not changed
        // here.
        sendSongStopEvent();
        if (mCallback != null) {
            mCallback.onError("MediaPlayer error");
        }
        // The next start after an error takes the re-prepare path in configMediaPlayerState
        // instead of starting directly.
        mPlayerNeedsPrepare = true;
    }
}

/*
 * Drives MusicService through HomePlayback, which opens the home, plays songs through its media
 * controller and records every playback state in p.states. The tests cover a normal play, media
 * button and headphone broadcasts turned into service commands, network loss and return, and the
 * preview limit for an unsubscribed user compared with a trial user. Each broadcast is followed by
 * deliverServiceCommands so the commands it starts reach the service before states are checked.
 * Time is advanced with the main looper's idleFor.
 */
package com.quavidor.classic.service;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.view.KeyEvent;

import com.quavidor.classic.TestHost;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void songPlayedFromHomeReachesTheServiceAndPlays() {
        HomePlayback p = HomePlayback.open();
        ArrayList<MediaModel> songs = p.songs();
        Song song = (Song) songs.get(2);
        // Plays the third song of the home list, with the whole list passed as the queue.
        p.play(songs, song.get_id(), false);
        p.runUntil(() -> p.state() == STATE_PLAYING);

        // The session metadata must describe the chosen song: its title and its first artist.
        assertEquals(song.getName(), p.metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals(song.getArtistNames()[0], p.metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        // Buffering while the play URL is fetched and ExoPlayer reads the stream from the stand-in; the host has no
        // audio decoder, so ExoPlayer plays the stream's timeline without sound and reports no error.
        assertEquals(Arrays.asList(STATE_BUFFERING, STATE_PLAYING), changes(p.states));
    }

    @Test
    public void mediaButtonNextAndUnpluggedHeadphonesPauseThroughCommands() {
        HomePlayback p = HomePlayback.open();
        ArrayList<MediaModel> songs = p.playFirstSong();

        // A KEYCODE_MEDIA_NEXT key-up sent as a media button broadcast must skip to the second
        // song of the list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        p.deliverServiceCommands();
        p.runUntil(() -> p.state() == STATE_PLAYING);
        assertEquals(songs.get(1).get_id(), p.metadata().getDescription().getMediaId());

        // Audio becoming noisy must pause at once; the state is checked with no further wait.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        p.deliverServiceCommands();
        assertEquals(STATE_PAUSED, p.state());
    }

    @Test
    public void networkLossPausesTheStreamAndItsReturnResumesIt() {
        HomePlayback p = HomePlayback.open();
        p.playFirstSong();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // A null active network stands for offline. The saved NetworkInfo is put back afterwards
        // to restore the connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        p.deliverServiceCommands();
        assertEquals(STATE_PAUSED, p.state());

        shadowOf(cm).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        p.deliverServiceCommands();
        // Resuming is asynchronous, so the test waits until the state is playing again.
        p.runUntil(() -> p.state() == STATE_PLAYING);
    }

    @Test
    public void previewTimeUpAsksForTheSubscriptionWhenNotSubscribed() {
        // A stand-in that gives no trial: the new guest of another device is notSubscribed, with 30 s of preview.
        ApiServer server = TestHost.start();
        // trialDays 0 makes a new guest notSubscribed. The finally block sets it back to 7 so
        // later tests still get a trial.
        server.setSetting("trialDays", 0);
        try {
            HomePlayback p = HomePlayback.open("robolectric-device-no-trial");
            assertEquals("notSubscribed", ClassicUtil.getUserStatus(p.home));
            p.playFirstSong();
            // 29 s is inside the 30 s preview and 31 s in total is past it, so the preview state
            // must appear only in the second step, with playback paused.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            assertFalse(p.states.contains(Constants.SUBSCRIPTION_PREVIEW_STATE));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(p.states.contains(Constants.SUBSCRIPTION_PREVIEW_STATE));
            assertEquals(STATE_PAUSED, p.state());
        } finally {
            server.setSetting("trialDays", 7);
        }
    }

    @Test
    public void noPreviewLimitOnTrial() {
        HomePlayback p = HomePlayback.open();
        assertEquals("trial", ClassicUtil.getUserStatus(p.home));
        p.playFirstSong();
        // 31 s is past the 30 s preview limit, yet a trial user must never reach the preview
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(p.states.contains(Constants.SUBSCRIPTION_PREVIEW_STATE));
    }

    /** The states without their repeats. */
    private static List<Integer> changes(List<Integer> states) {
        List<Integer> out = new ArrayList<>();
        for (Integer s : states) {
            // Keeps a state only when it differs from the last one kept. [BUFFERING, BUFFERING,
            // PLAYING] gives [BUFFERING, PLAYING], while PLAYING, PAUSED, PLAYING keeps all three.
            if (out.isEmpty() || !out.get(out.size() - 1).equals(s)) {
                out.add(s);
            }
        }
        return out;
    }
}

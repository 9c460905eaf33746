/*
 * Plays the first song from Home through HomePlayback and checks the mini player end to end:
 * labels, play and pause, next and previous, seeking, expanding and collapsing the panel, and
 * closing. Every tap goes through click, which drains the main looper. State that reaches the
 * media session later is awaited with runUntil. The order matters: previous follows next so that
 * the first song comes back, and the close comes last because it stops playback and hides the
 * container.
 */
package com.quavidor.classic.ui.miniplayer;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.utils.ClassicPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MiniMusicPlayerFragmentTest {

    @Test
    public void songPlayedOnHomeShowsAndIsControlledInTheMiniPlayer() {
        HomePlayback p = HomePlayback.open();
        ArrayList<MediaModel> songs = p.playFirstSong();
        MiniMusicPlayerFragment mini = p.fragment(R.id.mini_player_view);
        Song song = (Song) songs.get(0);
        assertFalse(mini.isHidden());
        assertEquals(View.VISIBLE, p.home.findViewById(R.id.mini_player_view_container).getVisibility());
        assertEquals(song.getName(), text(mini, R.id.song_name));
        // The artist label shows only the first of the song's artist names.
        assertEquals(song.getArtistNames()[0], text(mini, R.id.mini_title_player_artist_name));

        click(p, mini, R.id.mini_btn_play);
        // The pause can already be seen once the looper has drained, whereas the return to playing
        // has to be polled.
        assertEquals(STATE_PAUSED, p.state());
        click(p, mini, R.id.mini_btn_play);
        p.runUntil(() -> p.state() == STATE_PLAYING);

        click(p, mini, R.id.mini_btn_next);
        p.runUntil(() -> p.state() == STATE_PLAYING);
        assertEquals(((Song) songs.get(1)).getName(), text(mini, R.id.song_name));
        click(p, mini, R.id.mini_btn_previous);
        p.runUntil(() -> p.state() == STATE_PLAYING);
        assertEquals(song.getName(), text(mini, R.id.song_name));

        // The seek bar runs over the track's duration in ms; letting go seeks there.
        SeekBar seekBar = mini.getView().findViewById(R.id.song_progressbar_mini);
        // Because the maximum exceeds 60,000 ms, a 60,000 ms seek lands inside the track.
        assertTrue(seekBar.getMax() > 60_000);
        seekBar.setProgress(60_000);
        // setProgress alone does not seek. The listener's stop-tracking callback is what starts
        // the seek, so the test calls it as releasing the thumb would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The check uses >= because playback keeps moving past the seek point before the poll
        // reads the position.
        p.runUntil(() -> p.session().getPlaybackState().getPosition() >= 60_000);

        click(p, mini, R.id.mini_music_player_container);
        // settlePanel lets the panel finish moving before isExpanded is read.
        p.settlePanel();
        assertTrue(p.home.isExpanded());
        click(p, mini, R.id.mini_player_down_arrow);
        p.settlePanel();
        assertFalse(p.home.isExpanded());

        p.home.findViewById(R.id.close_btn).performClick();
        p.runUntil(() -> p.state() == STATE_STOPPED);
        assertEquals(View.GONE, p.home.findViewById(R.id.mini_player_view_container).getVisibility());
        // Closing the player also stores "sp_closed_key" as true.
        assertTrue(ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false));
    }

    private static String text(MiniMusicPlayerFragment mini, int id) {
        return ((TextView) mini.getView().findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view inside the mini player and drains the main looper, so the click's handler and
     * any work it posted finish before the caller asserts.
     */
    private static void click(HomePlayback p, MiniMusicPlayerFragment mini, int id) {
        mini.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

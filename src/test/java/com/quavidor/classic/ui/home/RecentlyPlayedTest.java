/*
 * Checks that the last song played survives a new start. One HomePlayback session plays the first
 * song and is closed. A second session must then report the paused state, carry that song's id as
 * the metadata's media id, and show a visible mini player with the song's name and first artist.
 */
package com.quavidor.classic.ui.home;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.ui.miniplayer.MiniMusicPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentlyPlayedTest {

    @Test
    public void nextStartRestoresTheLastPlayedSongPausedInTheMiniPlayer() {
        HomePlayback first = HomePlayback.open();
        Song song = (Song) first.playFirstSong().get(0);
        // The first session is closed before the second opens, so the second has to find the song
        // on its own. The first session's Song object is kept only for the comparisons.
        first.close();

        HomePlayback p = HomePlayback.open();
        assertEquals(STATE_PAUSED, p.state());
        assertEquals(song.get_id(), p.metadata().getDescription().getMediaId());
        MiniMusicPlayerFragment mini = p.fragment(R.id.mini_player_view);
        assertFalse(mini.isHidden());
        // Both text views are read from the mini player's own view, so they reflect what the
        // restored session bound into it.
        assertEquals(song.getName(), ((TextView) mini.getView().findViewById(R.id.song_name)).getText().toString());
        assertEquals(song.getArtistNames()[0],
                ((TextView) mini.getView().findViewById(R.id.mini_title_player_artist_name)).getText().toString());
    }
}

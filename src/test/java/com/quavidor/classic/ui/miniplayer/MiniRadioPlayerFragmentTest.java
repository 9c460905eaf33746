/*
 * Tests that play a single radio through HomePlayback and check the mini radio player. They cover
 * which mini player is shown, the artist and the current and next song texts taken from the
 * radio's feed, the play/pause toggle, and that the feed is read again after a failed read.
 * HomePlayback supplies the test server, the radio model, play, state and runUntil. Each feed wait
 * compares the request count with a baseline taken before playing.
 */
package com.quavidor.classic.ui.miniplayer;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RadioMetaData;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.ui.common.HomePlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MiniRadioPlayerFragmentTest {

    @Test
    public void radioShowsInTheRadioPlayerWithWhatItsFeedSaysIsOnAndNext() {
        HomePlayback p = HomePlayback.open();
        // Looked up through HomePlayback; the same call later rereads the radio's feed.
        RadioModel radio = p.radio("ra01");
        ArrayList<MediaModel> queue = new ArrayList<>();
        queue.add(radio);
        // Taken before play, so the wait below counts only reads made by the player.
        int feedReads = p.server.requestCount("feeds/radio-ra01.json");
        // The queue holds just the radio, and its id is the item to start.
        p.play(queue, radio.get_id(), true);
        p.runUntil(() -> p.state() == STATE_PLAYING);

        MiniRadioPlayerFragment mini = p.fragment(R.id.mini_radio_player_view);
        assertFalse(mini.isHidden());
        // The radio mini player and the music mini player are not shown together; the music one is
        // hidden while the radio plays.
        assertTrue(((MiniMusicPlayerFragment) p.fragment(R.id.mini_player_view)).isHidden());
        // The player polls the radio's feed itself as soon as the radio shows.
        p.runUntil(() -> p.server.requestCount("feeds/radio-ra01.json") > feedReads);
        // The artist text comes from the radio model, so it can be checked once the feed has been
        // read.
        assertEquals(radio.getArtistName(), text(mini, R.id.mini_title_player_artist_name));
        // What plays goes by the stand-in's clock, so the feed is read again to compare.
        p.runUntil(() -> {
            // The feed is reread on each poll, so the texts are compared against whatever it
            // currently says is on and next.
            RadioMetaData feed = p.radio("ra01").getRadioMetaData();
            return feed.getPresentSongName().equals(text(mini, R.id.present_song_name))
                    && feed.getNextSongName().equals(text(mini, R.id.next_song_name));
        });

        // The same button both pauses and resumes. Two clicks go from playing to paused and back
        // to playing.
        mini.getView().findViewById(R.id.mini_radio_btn_play).performClick();
        p.runUntil(() -> p.state() == STATE_PAUSED);
        mini.getView().findViewById(R.id.mini_radio_btn_play).performClick();
        p.runUntil(() -> p.state() == STATE_PLAYING);
    }

    @Test
    public void radioFeedIsPolledAgainAfterAFailedRequest() {
        HomePlayback p = HomePlayback.open();
        RadioModel radio = p.radio("ra01");
        ArrayList<MediaModel> queue = new ArrayList<>();
        queue.add(radio);
        int feedReads = p.server.requestCount("feeds/radio-ra01.json");
        // Only the player's next feed read fails; the retry is answered normally.
        p.server.failNextRequest("feeds/radio-ra01.json");
        p.play(queue, radio.get_id(), true);
        p.runUntil(() -> p.state() == STATE_PLAYING);

        MiniRadioPlayerFragment mini = p.fragment(R.id.mini_radio_player_view);
        // The player's first read of the feed fails; it reads the feed again and shows what it says.
        p.runUntil(() -> p.server.requestCount("feeds/radio-ra01.json") >= feedReads + 2);
        // The shown song must match the feed after the retry, proving the retry's answer reached
        // the screen.
        p.runUntil(() -> p.radio("ra01").getRadioMetaData().getPresentSongName().equals(text(mini, R.id.present_song_name)));
    }

    /**
     * Reads the text of a TextView inside the mini player's view by id.
     */
    private static String text(MiniRadioPlayerFragment mini, int id) {
        return ((TextView) mini.getView().findViewById(id)).getText().toString();
    }
}

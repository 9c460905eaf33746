/*
 * Tests of the studio screen opened from home: its video list and artist filter, the live-TV tab's
 * play button starting the player, and the TV title arriving after a failed metadata request. The
 * studio's pager shows the TV tab at index 1. After switching to it, the main looper is idled so
 * the tab's fragment and views exist before they are looked up. Request counts on the test server
 * confirm what the screen fetched.
 */
package com.quavidor.classic.ui.classicStudio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.PlaybackState;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.model.Artists;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.video.TextureVideoFragment;
import com.quavidor.classic.ui.video.VideoHost;
import com.quavidor.classic.ui.video.VideoListAdapter;
import com.quavidor.classic.ui.video.VideoListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ClassicStudioFragmentTest {

    @Test
    public void studioListsItsVideosAndTheArtistFilterNarrowsThem() {
        HomeActivity home = HomeStart.fromSplash();
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        // The video list is the studio's first child fragment.
        VideoListFragment videos = (VideoListFragment) studio.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = VideoHost.videoList(() -> videos);
        assertEquals(List.of("vi01", "vi02", "vi03"), ids(list));

        Spinner artists = videos.getView().findViewById(R.id.artist_spinner);
        // The search starts at index 2, so the first two spinner entries are never cast to Artists
        // or selected. Only the entry whose id is ar03 is chosen.
        for (int i = 2; i < artists.getCount(); i++) {
            if ("ar03".equals(((Artists) artists.getItemAtPosition(i)).get_id())) {
                artists.setSelection(i);
            }
        }
        // Filtering to artist ar03 leaves one video. The list updates after the selection, hence
        // the wait before reading ids.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("vi02"), ids(list));
    }

    @Test
    public void liveTvPlaysFromTheTvPlayUrl() {
        // start() returns the server whose request counts this test checks.
        ApiServer server = TestHost.start();
        HomeActivity home = HomeStart.fromSplash();
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        ((ViewPager) studio.getView().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        ClassicTvFragment tv = studio.getTvFragment();
        tv.getView().findViewById(R.id.play_tv).performClick();
        shadowOf(getMainLooper()).idle();

        TextureVideoFragment player = studio.getTvTextureFragment();
        // Playback must reach STATE_PLAYING before the count is checked. Exactly one play request
        // for tv01 is expected.
        VideoHost.awaitState(player, PlaybackState.STATE_PLAYING);
        assertEquals(1, server.requestCount("tvs/tv01/play"));
    }

    @Test
    public void tvTitleStillArrivesWhenTheFirstMetadataRequestFails() {
        ApiServer server = TestHost.start();
        // The baseline is taken before the failure is set, because earlier work may already have
        // read the feed.
        int feedReads = server.requestCount("feeds/tv-tv01.json");
        // Only the next request to this path fails; later ones are answered normally.
        server.failNextRequest("feeds/tv-tv01.json");
        HomeActivity home = HomeStart.fromSplash();
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        ((ViewPager) studio.getView().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        TextView title = studio.getTvFragment().getView().findViewById(R.id.tv_current_playing_song_title);

        // The failed request is followed by another, whose answer names what the channel plays.
        TestHost.idleUntil(() -> title.length() > 0);
        // At least two new reads are expected: the one that failed and the retry whose answer
        // filled the title.
        assertTrue(server.requestCount("feeds/tv-tv01.json") >= feedReads + 2);
    }

    /**
     * Reads the adapter's data rather than the laid-out rows, so every item counts even if some
     * are off screen.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (MediaModel video : ((VideoListAdapter) list.getAdapter()).getAdapterData()) {
            ids.add(video.get_id());
        }
        return ids;
    }
}

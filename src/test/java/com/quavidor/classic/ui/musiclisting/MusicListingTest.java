package com.quavidor.classic.ui.musiclisting;

import static com.quavidor.classic.ui.home.HomeScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.arstist.ArtistFragment;
import com.quavidor.classic.ui.arstist.ArtistFragmentNew;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.ui.home.HomeScreen;
import com.quavidor.classic.ui.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicListingTest {

    /** Carnatic → Vocal → an artist: her songs, narrowed by the raga filter, and her radio played by Listen radio. */
    @Test
    public void vocalArtistShowsHerSongsNarrowedByRaga() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("Carnatic");
        assertEquals(List.of("Vocal", "Instrumental", "Raagas"), texts(home.find(R.id.pager_tab_strip)));
        RecyclerView vocal = home.waitFor(R.id.list_vocal, list -> home.item(list, "Kamala") != null);
        assertEquals(List.of("Vidushi Kamala Sundaresan", "Lalitha Ramaswaran"), texts(vocal));

        home.tap(home.item(vocal, "Kamala").findViewById(R.id.image_selected_circle));
        assertTrue(home.top() instanceof ArtistFragment);
        RecyclerView songs = home.waitFor(R.id.recyclerview_artisttracks, list -> list.getChildCount() == 2);
        assertTrue(texts(songs).containsAll(List.of("Dawn over the Kaveri", "Lamp at the Threshold")));

        // The filter opens once the artist's details (her ragas) have come, which may be after her songs.
        home.waitFor(() -> {
            home.find(R.id.txt_filter_by).performClick();
            return home.top().getParentFragmentManager().findFragmentByTag("raga_filter") != null;
        });
        DialogFragment filter = (DialogFragment) home.top().getParentFragmentManager().findFragmentByTag("raga_filter");
        ListView ragas = filter.getDialog().findViewById(R.id.list_ragafilter);
        assertEquals(List.of("Kalyani", "Bhairavi"), List.of(ragas.getAdapter().getItem(0), ragas.getAdapter().getItem(1)));
        ragas.getAdapter().getView(0, null, ragas).performClick();
        home.tap(filter.getDialog().findViewById(R.id.btn_filter_done));
        home.waitFor(() -> songs.getChildCount() == 1);
        assertTrue(texts(songs).contains("Dawn over the Kaveri"));

        // The radio plays once its feed has been read; a tap before that only shows that the radio is not available.
        MediaControllerCompat player = home.activity.getSupportableMediaController();
        home.waitFor(() -> {
            home.find(R.id.btn_play_radio).performClick();
            return player.getMetadata() != null;
        });
        HomePlayback.runUntil(() -> player.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("ra01", player.getMetadata().getDescription().getMediaId());
    }

    /** Hindustani → Raagas: the A–Z list and its filter box, a raga opening Search, and the ragas of this time of day. */
    @Test
    public void ragasAtoZAndByTimeOfDay() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("Hindustani");
        ListView ragas = home.waitFor(R.id.listview_ragas, list -> list.getCount() == 5);
        assertEquals(List.of("B", "M", "T", "Y"), texts(home.find(R.id.layout_sideIndex)));

        home.<EditText>find(R.id.edittext_ragas_search).setText("ma");
        home.waitFor(() -> ragas.getCount() == 1);
        ragas.performItemClick(ragas.getChildAt(0), 0, 0);
        home.idle();
        assertTrue(home.top() instanceof SearchFragment);
        assertEquals("Malkauns", home.top().getArguments().getString("Search_Raga_"));

        home.back();
        home.tap(home.find(R.id.tab_raga_by_part_layout));
        home.<RecyclerView>waitFor(R.id.day_part_raga_recyclerView, list -> list.getChildCount() > 0);
        assertTrue(home.<TextView>find(R.id.raga_tab_title).getText().toString().endsWith("Ragas"));
    }

    /** Fusion, picked from a listing's toolbar menu: its songs, narrowed to one artist through the artist drop-down. */
    @Test
    public void fusionSongsNarrowToTheChosenArtist() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("Hindustani");
        home.pickFromToolbarMenu("Fusion");
        assertTrue(home.top() instanceof FusionFragment);
        RecyclerView songs = home.waitFor(R.id.recyclerview_artisttracks, list -> list.getChildCount() == 3);

        Spinner artists = home.find(R.id.artist_spinner);
        assertEquals("Meera Dasmahapatra", texts(artists.getAdapter().getView(1, null, artists)).get(0));
        artists.setSelection(1, false);
        home.waitFor(() -> songs.getChildCount() == 1);
        assertEquals(List.of("Monsoon Circuit", "Meera Dasmahapatra, Pandit Somnath Kulkarni-Rao"), texts(songs));
    }

    /** An artist with more songs than a page: scrolling to the end fetches the second page. */
    @Test
    public void artistSongsPageOnScroll() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("Carnatic");
        RecyclerView artists = home.waitFor(R.id.list_instruments, list -> home.item(list, "Sruti") != null);
        home.tap(home.item(artists, "Sruti").findViewById(R.id.image_selected_circle));
        RecyclerView songs = home.waitFor(R.id.recyclerview_artisttracks, list -> list.getAdapter().getItemCount() == 100);

        songs.scrollToPosition(99);
        home.waitFor(() -> songs.getAdapter().getItemCount() >= 120);
        assertEquals(120, songs.getAdapter().getItemCount());
    }

    /** An artist without songs in the category, an unknown artist's error from the server, and the offline check. */
    @Test
    public void emptyErrorAndOfflineBranches() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("Hindustani");
        RecyclerView vocal = home.waitFor(R.id.list_vocal, list -> home.item(list, "Meera") != null);
        home.tap(home.item(vocal, "Meera").findViewById(R.id.image_selected_circle));
        home.waitFor(() -> texts(home.top().getView()).contains("No Songs Found"));

        home.back();
        ((MusicListingFragment) home.top()).deepLinkArtist("ar99");
        home.waitFor(() -> "Artist ar99 was not found.".equals(TestUser.popupMessage()));

        home.back();
        home.goOffline();
        home.tap(home.item(vocal, "Haridas").findViewById(R.id.image_selected_circle));
        assertEquals(home.activity.getString(R.string.internet_connection_message), TestUser.popupMessage());
    }

    /** Screens that nothing opens work when started: the instrumental pager with its raga pages, the two instrumental pages, and the Fusion artist page with its drop-down. */
    @Test
    public void screensNothingOpensWorkWhenStarted() {
        HomeScreen home = HomeScreen.open();
        home.show(new ClassicInstrumentalBaseFragment());
        home.<ListView>waitFor(R.id.listview_ragas, list -> list.getCount() > 0);
        home.show(new ClassicInstrumentalArtistFragment());
        assertTrue(home.find(R.id.artist_list) instanceof RecyclerView);
        home.show(new ClassicInstrumentalInstrumentsFragment());
        assertTrue(home.top() instanceof ClassicInstrumentalInstrumentsFragment);

        ArtistFragmentNew fusionArtist = new ArtistFragmentNew();
        Bundle args = new Bundle();
        args.putString("selected_category", "Fusion");
        fusionArtist.setArguments(args);
        home.show(fusionArtist);
        RecyclerView songs = home.waitFor(R.id.recyclerview_artisttracks, list -> list.getChildCount() == 3);
        home.<Spinner>find(R.id.artist_spinner).setSelection(1, false);
        home.waitFor(() -> songs.getChildCount() == 1);
        assertEquals("Monsoon Circuit", texts(songs).get(0));
    }

    /** The instrumental pager opened for category 1 has its single "ALL" tab. */
    @Test
    public void instrumentalPagerForCategoryOneHasOnlyTheAllTab() {
        HomeScreen home = HomeScreen.open();
        ClassicInstrumentalBaseFragment pager = new ClassicInstrumentalBaseFragment();
        Bundle args = new Bundle();
        args.putInt("selected_category", 1);
        pager.setArguments(args);
        home.show(pager);
        home.<ListView>waitFor(R.id.listview_ragas, list -> list.getCount() > 0);
        assertEquals(1, home.<ViewPager>find(R.id.ragas_viewpager).getAdapter().getCount());
    }
}

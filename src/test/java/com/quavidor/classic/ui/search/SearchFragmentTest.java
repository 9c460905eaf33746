/*
 * Drives SearchFragment through the TestUser helpers in Robolectric and checks what the user sees
 * in its song and artist tabs. Each test signs in, opens a search, and waits on row counts from
 * the tabs' child lists; it then checks titles, playback of a tapped song, navigation, the empty
 * message, the typed-ahead hints, raga search, and load-more paging. The private helpers at the
 * end find each tab's list or empty label among the fragment's child fragments, so they must be
 * polled until those children exist. Two tests also keep the ApiServer handle to count
 * /api/v1/search requests around an action.
 */
package com.quavidor.classic.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.ui.arstist.ArtistFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.ui.download.DownloadFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeFragment;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void queryFromHomeFindsSongsAndArtistsInTheirTabs() {
        TestUser.signIn("search1@example.com");
        HomeActivity home = TestUser.home();
        SearchFragment search = TestUser.search(home, "Kamala");
        // The two tabs fill independently, so the test waits for both counts before reading any
        // row.
        TestHost.idleUntil(() -> songs(search) == 2 && TestUser.rows(artists(search)) == 1);
        assertEquals("Vidushi Kamala Sundaresan", text(TestUser.row(artists(search), 0), R.id.txt_img));

        RecyclerView songs = TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks);
        assertEquals("Dawn over the Kaveri", text(TestUser.row(songs, 0), R.id.txt_song_name));
        TestUser.row(songs, 0).findViewById(R.id.lin_songs_item_lyt).performClick();
        // HomePlayback.runUntil is used instead of TestHost.idleUntil to wait for the media
        // controller to report STATE_PLAYING; the media id then shows the tapped first row was
        // so01.
        HomePlayback.runUntil(() -> home.getSupportableMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("so01", home.getSupportableMediaController().getMetadata().getDescription().getMediaId());

        // Tapping the artist row's container, not the row itself, is what opens ArtistFragment.
        TestUser.row(artists(search), 0).findViewById(R.id.search_artist_container).performClick();
        assertNotNull(TestUser.find(home, ArtistFragment.class));
    }

    @Test
    public void backFromAnotherScreenShowsTheResultsAgain() {
        TestUser.signIn("search5@example.com");
        HomeActivity home = TestUser.home();
        SearchFragment search = TestUser.search(home, "Kamala");
        TestHost.idleUntil(() -> songs(search) == 2);
        // Drawer row 5 leads to the downloads screen, as the next assertion checks.
        TestUser.drawerRow(home, 5);
        assertNotNull(TestUser.find(home, DownloadFragment.class));
        home.onBackPressed();
        // The same SearchFragment object is reused after back, but its view is rebuilt, so the
        // wait needs both a view and the two song rows again.
        TestHost.idleUntil(() -> search.getView() != null && songs(search) == 2);
        assertEquals("Dawn over the Kaveri", text(TestUser.row(TestUser.list(search, ClassicSongsListFragment.class,
                R.id.recyclerview_searchtracks), 0), R.id.txt_song_name));
    }

    @Test
    public void noMatchShowsNothingAndAnEmptyQueryIsNotSent() {
        ApiServer server = TestHost.start();
        TestUser.signIn("search2@example.com");
        HomeActivity home = TestUser.home();
        SearchFragment search = TestUser.search(home, "zzqx");
        String none = "No results matching your search criteria.";
        // emptyText returns null until the tab's fragment has a view, so the wait simply stays
        // false until both labels exist and show the message.
        TestHost.idleUntil(() -> none.equals(emptyText(search, ClassicSongsListFragment.class))
                && none.equals(emptyText(search, ClassicArtistListFragment.class)));
        assertEquals(0, songs(search));
        assertEquals(0, TestUser.rows(artists(search)));

        // Emptying the box reruns the search without a term: every song again, a first page of 50.
        AutoCompleteTextView box = search.getView().findViewById(R.id.edittext_ragas_search);
        box.setText("");
        TestHost.idleUntil(() -> songs(search) == 50);
        // The keyboard's search key with an empty box sends nothing.
        int sent = server.requestCount("/api/v1/search");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server.requestCount("/api/v1/search"));
    }

    @Test
    public void hintsAreDownloadedAtHomeStartAndOfferedInTheBox() {
        TestUser.signIn("search3@example.com");
        HomeActivity home = TestUser.home();
        // The home start is taken to have stored its hint files once all four path preferences are
        // set; the search box is opened only after that, so its adapter can be filled from them.
        TestHost.idleUntil(() -> ClassicPrefUtils.getInstance().getPrefString("song_file_path", null) != null
                && ClassicPrefUtils.getInstance().getPrefString("artist_file_path", null) != null
                && ClassicPrefUtils.getInstance().getPrefString("instrument_file_path", null) != null
                && ClassicPrefUtils.getInstance().getPrefString("video_file_path", null) != null);
        HomeFragment homeFragment = TestUser.find(home, HomeFragment.class);
        homeFragment.getView().findViewById(R.id.search_toolbar).performClick();
        SearchFragment search = TestUser.find(home, SearchFragment.class);
        AutoCompleteTextView box = search.getView().findViewById(R.id.edittext_ragas_search);
        TestHost.idleUntil(() -> box.getAdapter() != null);
        List<String> hints = new ArrayList<>();
        ListAdapter offered = box.getAdapter();
        for (int i = 0; i < offered.getCount(); i++) hints.add((String) offered.getItem(i));
        // 158 hints in all; index 0 is an artist and index 9 the first song, so the nine artists
        // come first and the songs follow.
        assertEquals(9 + 137 + 6 + 6, hints.size());
        assertEquals("Vidushi Kamala Sundaresan", hints.get(0));
        assertEquals("Dawn over the Kaveri", hints.get(9));
        // A threshold of 2 means AutoCompleteTextView offers hints only once two characters have
        // been typed.
        assertEquals(2, box.getThreshold());
    }

    @Test
    public void ragaSearchListsTheRagasSongs() {
        TestUser.signIn("search4@example.com");
        HomeActivity home = TestUser.home();
        // What ClassicAllRagasFragment hands over when a raga of the Carnatic listing is tapped.
        SearchFragment search = new SearchFragment();
        Bundle data = new Bundle();
        data.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_RAGAS);
        data.putString("Search_Raga_", "Kalyani");
        data.putInt("selected_category", 0);
        data.putSerializable("CATEGORY", new ClassicToolBar(0, "Fusion", 0));
        search.setArguments(data);
        home.loadFragment(R.id.sub_frame_child_container, search, "SearchFragment", 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        // Both Kalyani songs are expected, and the two assertions below also fix their order.
        TestHost.idleUntil(() -> songs(search) == 2);
        RecyclerView list = TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks);
        assertEquals("Dawn over the Kaveri", text(TestUser.row(list, 0), R.id.txt_song_name));
        assertEquals("First Lesson in Kalyani", text(TestUser.row(list, 1), R.id.txt_song_name));
    }

    @Test
    public void scrollingPastTheLastArtistsKeepsThem() {
        ApiServer server = TestHost.start();
        TestUser.signIn("search6@example.com");
        HomeActivity home = TestUser.home();
        // All nine artists have an "a" in their names: one page, and the load-more page after it is empty.
        SearchFragment search = TestUser.search(home, "a");
        TestHost.idleUntil(() -> TestUser.rows(artists(search)) == 9);
        int sent = server.requestCount("/api/v1/search");
        // The loading indicator sits beside the artist list, in its parent, not inside the list.
        View loading = ((View) artists(search).getParent()).findViewById(R.id.vocal_loading);
        // Position 8 is the last of nine rows, which should set off the load-more request; the
        // wait needs a new request and the indicator hidden, and the count must then still be 9.
        artists(search).scrollToPosition(8);
        TestHost.idleUntil(() -> server.requestCount("/api/v1/search") > sent && loading.getVisibility() == View.GONE);
        assertEquals(9, TestUser.rows(artists(search)));
    }

    /**
     * Counts the rows of the songs tab's list; TestUser.list is called on every use, so a rebuilt
     * view is picked up.
     */
    private static int songs(SearchFragment search) {
        return TestUser.rows(TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks));
    }

    private static RecyclerView artists(SearchFragment search) {
        return TestUser.list(search, ClassicArtistListFragment.class, R.id.list_vocal);
    }

    /**
     * Returns the empty-list label of the first child fragment of the given class that has a view,
     * or null if there is none yet.
     */
    private static String emptyText(SearchFragment search, Class<? extends Fragment> page) {
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) return text(f.getView(), R.id.txt_empty_list);
        }
        return null;
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

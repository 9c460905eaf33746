/*
 * Walks the special category screens of the home through HomeScreen. Tiles and a toolbar menu open
 * SpecialCategoryFragment pagers with Audios and Videos tabs or tabs per language. List screens
 * open the tapped collection or theme, and error and offline cases show their empty texts.
 * audioRows waits for the first page's list to hold an exact number of rows and returns their
 * texts, so each call both waits for loading and fixes the row count from the server's data.
 * Screens are stacked by taps and show, and popped with back, so one home is reused across steps.
 */
package com.quavidor.classic.ui.SpecialCategory;

import static com.quavidor.classic.ui.home.HomeScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.ui.common.BaseFragment.FragmentType;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.ui.home.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecialCategoryTest {

    /** The song rows of the pager's first page, once shown. */
    private static List<String> audioRows(HomeScreen home, int count) {
        // The exact count is part of the wait, so a page still loading is not read early.
        return texts(home.<RecyclerView>waitFor(R.id.recycler_view_recommendation, rows -> rows.getChildCount() == count));
    }

    /** What's New (3), a recommendation (4), Classical Talent (11) and Theme of the day (10) open their audio and video pager; a song in it plays. */
    @Test
    public void eachCategoryOpensItsPager() {
        HomeScreen home = HomeScreen.open();
        // Each entry is a tile title, the expected row count and a song that must be among those
        // rows.
        String[][] tiles = {{"What's New", "5", "Sarangi at Sundown"}, {"Picked for You", "4", "Dawn over the Kaveri"},
                {"Young Voices", "1", "First Lesson in Kalyani"}, {"Monsoon Melodies", "3", "Balcony in the Rain"}};
        for (String[] tile : tiles) {
            home.tapTile(tile[0]);
            assertTrue(home.top() instanceof SpecialCategoryFragment);
            assertTrue(audioRows(home, Integer.parseInt(tile[1])).contains(tile[2]));
            assertEquals(List.of("Audios", "Videos"), texts(home.find(R.id.pager_tab_strip)));
            // Back returns to the home so the next tile can be tapped.
            home.back();
        }

        home.tapTile("What's New");
        audioRows(home, 5);
        RecyclerView rows = home.find(R.id.recycler_view_recommendation);
        // The row is found by its song name, and its item layout is tapped. Playback must reach
        // playing with that song's id, so14.
        home.tap(home.item(rows, "Balcony in the Rain").findViewById(R.id.lin_songs_item_lyt));
        MediaControllerCompat player = home.activity.getSupportableMediaController();
        HomePlayback.runUntil(() -> player.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        assertEquals("so14", player.getMetadata().getDescription().getMediaId());
    }

    /** Film (8), picked from a special category's toolbar menu: a tab per language, and the raga filter narrowing that language's songs. */
    @Test
    public void filmRagaFilterNarrowsTheSongs() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("What's New");
        home.pickFromToolbarMenu("Ragas on Film");
        // Each row gives its song name and its raga, so two rows yield four strings in this order.
        assertEquals(List.of("Silver Screen Lullaby", "Mohanam", "Moonlit Terrace", "Abheri"), audioRows(home, 2));
        assertEquals(List.of("Tamil", "Hindi"), texts(home.find(R.id.pager_tab_strip)));

        Spinner ragas = home.find(R.id.filter);
        // Position 3 of the filter adapter must be Abheri; its view is built directly to read the
        // label.
        assertEquals("Abheri", texts(ragas.getAdapter().getView(3, null, ragas)).get(0));
        // Selecting without animation must narrow the Tamil page to the one Abheri song.
        ragas.setSelection(3, false);
        assertEquals(List.of("Moonlit Terrace", "Abheri"), audioRows(home, 1));
    }

    /** Recommendations (5) and Themes of the day (9) list their collections; a tap opens that one's pager. */
    @Test
    public void listScreensOpenTheTappedCategory() {
        HomeScreen home = HomeScreen.open();
        home.tapTile("Curated Collections");
        // Three collections must load; the second one opens the pager titled Strings and Breath.
        RecyclerView collections = home.waitFor(R.id.recyclerview_categories, list -> list.getChildCount() == 3);
        home.tap(collections.getChildAt(1).findViewById(R.id.img_category));
        home.waitFor(R.id.title_toolbar, title -> texts(title).contains("Strings and Breath"));
        assertTrue(audioRows(home, 4).contains("Seven Steps to the Well"));

        // Two backs: one out of the pager, one out of the collections list.
        home.back();
        home.back();
        home.tapTile("Themes of the Day");
        RecyclerView themes = home.waitFor(R.id.recyclerview_categories, list -> list.getChildCount() == 2);
        home.tap(themes.getChildAt(0).findViewById(R.id.theme_container));
        assertTrue(audioRows(home, 3).contains("Monsoon Circuit"));
        assertEquals("Monsoon Melodies", texts(home.find(R.id.title_toolbar)).get(0));
    }

    /** A theme the server does not know shows its error; offline, the pager shows the no-data text. */
    @Test
    public void errorAndOfflineBranches() {
        HomeScreen home = HomeScreen.open();
        // Shown directly with a theme id the server lacks; the error text must name that id.
        home.show(SpecialCategoryFragment.newInstance(FragmentType.THEME_OF_DAY, "sr99", "Gone", false));
        home.waitFor(R.id.empty, empty -> texts(empty).contains("Story sr99 was not found."));

        // Offline, the What's New pager shows the app's no_data_to_display string instead of rows.
        home.goOffline();
        home.show(SpecialCategoryFragment.newInstance(FragmentType.WHATS_NEW, "wn01", "What's new", true));
        assertEquals(List.of(home.activity.getString(R.string.no_data_to_display)), texts(home.find(R.id.empty)));
    }

    /** Screens nothing opens work when started: the paged special category list and the theme of the day page. */
    @Test
    public void screensNothingOpensWorkWhenStarted() {
        HomeScreen home = HomeScreen.open();
        // No title is passed, so the toolbar must show the recommendation's name as loaded from
        // the server.
        home.show(SpecialCategoryNew.newInstance(FragmentType.MY_RECOMMENDATION, "re03", null));
        assertTrue(audioRows(home, 4).contains("First Lesson in Kalyani"));
        assertEquals("Voices of the South", texts(home.find(R.id.title_toolbar)).get(0));

        // newInstance is called on a fresh object, and its result is what gets shown.
        home.show(new ThemeOfDayFragment().newInstance());
        assertTrue(home.top() instanceof ThemeOfDayFragment);
    }
}

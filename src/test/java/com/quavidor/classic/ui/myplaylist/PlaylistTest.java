/*
 * Covers playlists from Search's song list. It creates a playlist in the add-to-playlist dialog,
 * adds a second song, opens the playlist from the drawer, removes a song in edit mode and plays
 * what is left. It also checks that an empty name is refused and that a guest is told to sign in
 * before taking a playlist offline. The shared steps are songsFound, which searches and waits for
 * a given row count, and openAddToPlaylist, which taps a row's add button and returns the dialog
 * it opened.
 */
package com.quavidor.classic.ui.myplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.search.ClassicSongsListFragment;
import com.quavidor.classic.ui.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @Test
    public void createAddTwoSongsSeeThemRemoveOne() {
        TestUser.signIn("playlist1@example.com");
        HomeActivity home = TestUser.home();
        RecyclerView songs = songsFound(home, "Kamala", 2);

        PlaylistDialogFragment dialog = openAddToPlaylist(home, songs, 0);
        ((EditText) dialog.getDialog().findViewById(R.id.edittext_add_playlist)).setText("Morning");
        dialog.getDialog().findViewById(R.id.btn_playlist_done).performClick();
        // The dialog leaves the fragment manager once the playlist has been created, so waiting
        // for that ensures the playlist exists before the second song is added.
        TestHost.idleUntil(() -> !dialog.isAdded());

        PlaylistDialogFragment second = openAddToPlaylist(home, songs, 1);
        ListView playlists = second.getDialog().findViewById(R.id.lst_songplaylist);
        // The adapter is filled after the dialog opens, so the test waits until it lists exactly
        // the one playlist just made.
        TestHost.idleUntil(() -> playlists.getAdapter() != null && playlists.getAdapter().getCount() == 1);
        // A null view is enough because the item-click listener receives position 0 to choose the
        // first playlist.
        playlists.performItemClick(null, 0, 0);
        second.getDialog().findViewById(R.id.btn_playlist_done).performClick();
        TestHost.idleUntil(() -> !second.isAdded());

        // Drawer row 6 opens the playlists screen.
        TestUser.drawerRow(home, 6);
        PlaylistFragment mine = TestUser.find(home, PlaylistFragment.class);
        assertNotNull(mine);
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(mine, AudioPlaylistFragment.class, R.id.list_playlist)) == 1);
        RecyclerView lists = TestUser.list(mine, AudioPlaylistFragment.class, R.id.list_playlist);
        TestUser.row(lists, 0).findViewById(R.id.lin_songs_item_lyt).performClick();
        MyAudioPlayListDetailFragment detail = TestUser.find(home, MyAudioPlayListDetailFragment.class);
        RecyclerView items = detail.getView().findViewById(R.id.list_playlist_songs);
        assertEquals(2, TestUser.rows(items));

        // Edit mode must be on before the delete icon, save and confirmation below can act.
        detail.getView().findViewById(R.id.edit_playlist_toolbar).performClick();
        TestUser.row(items, 0).findViewById(R.id.img_delete_song).performClick();
        detail.getView().findViewById(R.id.savePlaylist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // The confirmation popup names the playlist, so matching its text shows that the right
        // playlist was saved.
        TestHost.idleUntil(() -> "Playlist Morning Updated".equals(TestUser.popupMessage()));
        assertEquals(1, TestUser.rows(items));

        TestUser.row(items, 0).findViewById(R.id.lin_songs_item_lyt).performClick();
        HomePlayback.runUntil(() -> home.getSupportableMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // Row 0, the first search result, was removed, so the remaining row is the second song and
        // its media id is the one playing.
        assertEquals("so02", home.getSupportableMediaController().getMetadata().getDescription().getMediaId());
    }

    @Test
    public void emptyPlaylistNameIsRefused() {
        TestUser.signIn("playlist2@example.com");
        HomeActivity home = TestUser.home();
        RecyclerView songs = songsFound(home, "Kaveri", 1);
        PlaylistDialogFragment dialog = openAddToPlaylist(home, songs, 0);
        dialog.getDialog().findViewById(R.id.btn_playlist_done).performClick();
        // Pressing done without typing a name shows the description prompt, and the dialog stays
        // open.
        assertEquals(home.getString(R.string.add_playlist_description), TestUser.popupMessage());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void guestGetsTheSignInPromptToTakeAPlaylistOffline() {
        TestUser.guest("playlist-guest");
        HomeActivity home = TestUser.home();
        RecyclerView songs = songsFound(home, "Kaveri", 1);
        PlaylistDialogFragment dialog = openAddToPlaylist(home, songs, 0);
        ((EditText) dialog.getDialog().findViewById(R.id.edittext_add_playlist)).setText("Guest list");
        dialog.getDialog().findViewById(R.id.btn_playlist_done).performClick();
        TestHost.idleUntil(() -> !dialog.isAdded());

        TestUser.drawerRow(home, 6);
        PlaylistFragment mine = TestUser.find(home, PlaylistFragment.class);
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(mine, AudioPlaylistFragment.class, R.id.list_playlist)) == 1);
        RecyclerView lists = TestUser.list(mine, AudioPlaylistFragment.class, R.id.list_playlist);
        TestUser.row(lists, 0).findViewById(R.id.download_song).performClick();
        // The refusal is checked after a single looper drain, with no server wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.login_to_offline_playlist), TestUser.popupMessage());
    }

    /** Searches from Home's toolbar and waits for the songs tab to list the given number of songs. */
    private static RecyclerView songsFound(HomeActivity home, String query, int count) {
        SearchFragment search = TestUser.search(home, query);
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks)) == count);
        return TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks);
    }

    /** Taps a song row's add-to-playlist button and returns the dialog it opens. */
    private static PlaylistDialogFragment openAddToPlaylist(HomeActivity home, RecyclerView songs, int row) {
        TestUser.row(songs, row).findViewById(R.id.btn_add_playlist).performClick();
        // The button is tapped without idling, and the dialog is looked up straight away through
        // TestUser.find.
        return TestUser.find(home, PlaylistDialogFragment.class);
    }
}

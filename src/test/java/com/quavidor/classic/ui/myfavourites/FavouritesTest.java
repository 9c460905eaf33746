/*
 * Favourites a searched song and checks that it reaches both the stored favourites list and
 * FavoriteManager. It then clears the local cache to show that a new start of Home fetches it
 * again. Finally it opens Favourites from the drawer, unfavourites the song there and checks the
 * empty view. The "pref_user_favourites" list and FavoriteManager's cache are shared state that
 * the test resets by hand partway through, so the steps depend on their order.
 */
package com.quavidor.classic.ui.myfavourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.search.ClassicSongsListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.utils.ClassicPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteAndUnfavouriteChangeTheList() {
        TestUser.signIn("favourite1@example.com");
        HomeActivity home = TestUser.home();
        SearchFragment search = TestUser.search(home, "Kaveri");
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks)) == 1);
        RecyclerView songs = TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks);
        TestUser.row(songs, 0).findViewById(R.id.fav_btn).performClick();
        // The favourite call completes asynchronously, so the test polls the stored id list
        // instead of checking it at once.
        TestHost.idleUntil(() -> ClassicPrefUtils.getInstance().getArrayList("pref_user_favourites").contains("so01"));
        assertTrue(FavoriteManager.getInstance().isSongFavorited("so01"));

        // A new start of Home fetches the favourites into the cache the lists read.
        ClassicPrefUtils.getInstance().clearList("pref_user_favourites");
        FavoriteManager.getInstance().updateFavoriteMediaList("song");
        // Rebuilding the manager from the emptied preference makes it forget the song. This proves
        // the cache is empty before Home is restarted, so a later true must come from the new
        // fetch.
        assertFalse(FavoriteManager.getInstance().isSongFavorited("so01"));
        HomeActivity restarted = TestUser.home();
        TestHost.idleUntil(() -> FavoriteManager.getInstance().isSongFavorited("so01"));

        // Drawer row 7 opens the favourites screen.
        TestUser.drawerRow(restarted, 7);
        FavoriteFragment favourites = TestUser.find(restarted, FavoriteFragment.class);
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(favourites, AudioFavouriteListFragment.class, R.id.recyclerview_favorites)) == 1);
        RecyclerView list = TestUser.list(favourites, AudioFavouriteListFragment.class, R.id.recyclerview_favorites);
        assertEquals("Dawn over the Kaveri", ((TextView) TestUser.row(list, 0).findViewById(R.id.txt_song_name)).getText().toString());

        TestUser.row(list, 0).findViewById(R.id.fav_icon).performClick();
        TestHost.idleUntil(() -> ClassicPrefUtils.getInstance().getArrayList("pref_user_favourites").isEmpty());
        // Going back and reopening the screen makes it build its list again after the removal.
        restarted.onBackPressed();
        TestUser.drawerRow(restarted, 7);
        TestHost.idleUntil(() -> TestUser.find(restarted, AudioFavouriteListFragment.class).getView()
                .findViewById(R.id.nothing_found).getVisibility() == View.VISIBLE);
        // The empty view being visible and zero rows are checked together, so the list is known to
        // be truly empty and not just hidden behind the message.
        assertEquals(0, TestUser.rows(TestUser.list(TestUser.find(restarted, FavoriteFragment.class),
                AudioFavouriteListFragment.class, R.id.recyclerview_favorites)));
    }
}

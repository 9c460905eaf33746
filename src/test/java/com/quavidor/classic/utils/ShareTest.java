/*
 * Signs a test user in, searches for Kaveri, taps share on the only song found and checks the
 * chooser this starts. The chooser must be started for result with code 5003 and wrap an
 * ACTION_SEND whose text opens with the song's blurb and ends with its share link.
 */
package com.quavidor.classic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.search.ClassicSongsListFragment;
import com.quavidor.classic.ui.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void songShareSendsItsLink() {
        TestUser.signIn("share1@example.com");
        HomeActivity home = TestUser.home();
        SearchFragment search = TestUser.search(home, "Kaveri");
        // The wait asks for exactly one row, so a search that returns more or fewer songs never
        // gets past this point.
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks)) == 1);
        RecyclerView songs = TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks);
        TestUser.row(songs, 0).findViewById(R.id.share_btn).performClick();

        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5003, chooser.requestCode);
        // A chooser intent carries the intent it offers in EXTRA_INTENT, so this unwraps the
        // actual share.
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is given as the failure message, so a mismatch shows what was actually shared.
        assertTrue(text, text.startsWith("Enjoy Dawn over the Kaveri on the Quavidor Classical app.\n"));
        assertTrue(text, text.endsWith(ClassicUrlUtils.getSongShareLinkUrl(home, "so01")));
    }
}

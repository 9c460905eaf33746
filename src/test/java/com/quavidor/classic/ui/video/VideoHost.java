/*
 * Helpers for the Robolectric video tests that drive the app from Home: open a studio by its Home
 * tile, wait for a fragment's video list to fill, tap one video's thumbnail and poll a player for
 * a state. Each wait is a condition handed to TestHost.idleUntil. The two list helpers first force
 * a fixed 1080 by 4000 layout so that RecyclerView rows exist to be found and clicked. A test
 * calls openStudio, then videoList on one of the studio's pages, then tapVideo and awaitState.
 */
package com.quavidor.classic.ui.video;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.home.HomeActivity;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * Steps the video tests share after Home (HomeStart): a Home tile, a studio's video list, a tap on
 * one of its videos and the player's state.
 */
public final class VideoHost {

    private VideoHost() {
    }

    /** Taps the Home tile of that name and waits for the studio's pages. */
    public static ClassicStudioFragment openStudio(HomeActivity home, String tile) {
        RecyclerView grid = home.findViewById(R.id.recycler_view_categories);
        // A RecyclerView creates its row views only during a layout pass, so without this the grid
        // reports no children and no tile is ever found.
        layOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Every row whose title matches is clicked, not only the first; if none matches,
            // nothing is clicked and the wait below is never met.
            if (tile.contentEquals(((TextView) child.findViewById(R.id.title)).getText())) {
                child.performClick();
            }
        }
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("ClassicStudioFragment") != null);
        ClassicStudioFragment studio = (ClassicStudioFragment) home.getSupportFragmentManager().findFragmentByTag("ClassicStudioFragment");
        // The studio fragment is attached before its own pages, so this second wait keeps callers
        // from reading its child fragments while that list is still empty.
        TestHost.idleUntil(() -> !studio.getChildFragmentManager().getFragments().isEmpty());
        return studio;
    }

    /** The video list of the fragment, once the fragment is there and its list has rows. */
    public static RecyclerView videoList(Supplier<Fragment> fragment) {
        TestHost.idleUntil(() -> {
            // Each poll advances the main looper by 50 ms, so delayed work posted to it gets to
            // run between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Fragment f = fragment.get();
            return f != null && f.getView() != null
                    && ((RecyclerView) f.getView().findViewById(R.id.video_list)).getAdapter().getItemCount() > 0;
        });
        return fragment.get().getView().findViewById(R.id.video_list);
    }

    /** Taps the thumbnail of the video at that position, as a user picks a video. */
    public static void tapVideo(RecyclerView list, int position) {
        layOut(list);
        // findViewHolderForAdapterPosition gives null for a row that did not fit in the 4000 px
        // layout, so such a position fails here with a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the player's state, running the clock on as ExoPlayer's own timers need it. */
    public static void awaitState(TextureVideoFragment player, int state) {
        TestHost.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return player.getState() == state;
        });
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}

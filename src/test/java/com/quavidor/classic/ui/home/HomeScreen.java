/*
 * Wraps a visible HomeActivity the way a user meets it. open builds Home from the splash intent
 * and waits for its grid. tap, back and show then drive the screen, and idle or waitFor run the
 * main looper after each step. Lookups go through top(), the last fragment in either Home
 * container, so find and waitFor(id, state) read the screen currently in front. item and texts
 * match rows by their visible text only.
 */
package com.quavidor.classic.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.common.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Home as a user reaches it, its category tiles and toolbar menu, the screen on top, and what it shows. */
public final class HomeScreen {

    public final HomeActivity activity;

    private HomeScreen(HomeActivity activity) {
        this.activity = activity;
    }

    /** Home as the launcher's splash opens it for a new guest, once its category grid is shown. */
    public static HomeScreen open() {
        // visible() attaches the window, so looper frames lay out and draw it.
        HomeScreen home = new HomeScreen(Robolectric.buildActivity(HomeActivity.class, HomeStart.splashIntent()).setup().visible().get());
        // The empty text matches any row with visible text, so this waits until at least one tile
        // is shown.
        home.waitFor(() -> home.item(HomeStart.grid(home.activity), "") != null);
        return home;
    }

    /** Taps the Home tile with this name, scrolling the grid to it. */
    public void tapTile(String name) {
        tap(scrollTo(activity.findViewById(R.id.recycler_view_categories), name));
    }

    /** Scrolls the list until a row with this text is shown, and returns that row. */
    public View scrollTo(RecyclerView list, String text) {
        // Scrolls to each position in turn until a matching row is attached, for at most the
        // adapter's item count. If no row ever matches, the result is null.
        for (int i = 0; item(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
        }
        return item(list, text);
    }

    /** Runs the main looper, whose frames lay out and draw the window as the host does at its own size. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the network while the condition is false, running the looper between tries. */
    public void waitFor(BooleanSupplier condition) {
        TestHost.idleUntil(() -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    /** Taps a view and lets the screen react. */
    public void tap(View view) {
        view.performClick();
        idle();
    }

    /** Opens a screen over Home the way the app's own launches do. */
    public void show(Fragment screen) {
        // The fragment's simple class name serves as its back-stack tag.
        activity.loadFragment(R.id.sub_frame_child_container, screen, screen.getClass().getSimpleName(), 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        idle();
    }

    public void back() {
        activity.onBackPressed();
        idle();
    }

    /** Takes the device off every network. */
    public void goOffline() {
        // No connectivity broadcast is sent, unlike OfflineHost.network. The app only notices the
        // next time it queries the connectivity manager.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.clearAllNetworks();
        cm.setActiveNetworkInfo(null);
    }

    /** Waits until the screen on top has this view in the given state, and returns it. */
    public <T extends View> T waitFor(int id, Predicate<T> state) {
        waitFor(() -> {
            T view = find(id);
            // The view may not exist yet, so null counts as not ready.
            return view != null && state.test(view);
        });
        return find(id);
    }

    /** A view of the screen on top. */
    public <T extends View> T find(int id) {
        return top().getView().findViewById(id);
    }

    /** Opens the toolbar's category menu and picks a category, as on any category screen. */
    public void pickFromToolbarMenu(String name) {
        tap(find(R.id.toolbar));
        // The menu list belongs to the activity, not the fragment, so it is looked up there.
        tap(scrollTo(activity.findViewById(R.id.rec_toolbar_menu), name));
    }

    /** The screen on top: the last fragment added over Home, or put in Home's place. */
    public Fragment top() {
        Fragment last = null;
        // getFragments lists fragments in the order they were added, so the last one in either
        // container wins. The result is null when neither holds one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.sub_frame_child_container || f.getId() == R.id.home_frame_container) last = f;
        }
        return last;
    }

    /** The shown row of the list whose text contains the given text ("" for any row), or null. */
    public View item(RecyclerView list, String text) {
        // A missing list gives null, so callers can wait on a list that has not appeared yet.
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose texts are all hidden or empty matches nothing, not even the empty text.
            for (String t : texts(row)) if (t.contains(text)) return row;
        }
        return null;
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            // Children are walked depth-first, which gives layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}

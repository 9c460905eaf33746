/*
 * Each sign-in helper calls freshDevice, which restarts TestHost and sets a per-device ANDROID_ID.
 * It then calls NetworkManager with a callback that stores the returned session through
 * ClassicUtil, and waits with idleUntil until a user id is stored. home, drawerRow and search then
 * drive the UI as a user would, after a session exists. list, find, rows, row and popupMessage
 * read what the screens show and return null or -1 while it is not there yet, so tests can poll
 * them with idleUntil.
 */
package com.quavidor.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.model.LoginData;
import com.quavidor.classic.model.LoginResponse;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.SocialLoginOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * A user for tests: an email sign-in (or a guest login) at the API stand-in through the app's NetworkManager, with
 * the session stored by the ClassicUtil setters that FirebaseUIPresenter.saveLoginResponse and SplashPresenter use;
 * then Home, its drawer and its search as a user reaches them, and small finders for what they show.
 */
public final class TestUser {

    private TestUser() {
    }

    /** Signs in (a new account for a new address) on a device of its own, so guest login elsewhere stays open. */
    public static void signIn(String email) {
        Context c = freshDevice("device-" + email);
        // The login token is the address prefixed with "email:".
        NetworkManager.getInstance(c).socialLogin(SocialLoginOption.ACCOUNT_KIT_EMAIL, "email:" + email, null, callback(c));
        // The wait ends once the callback has stored the user; on failure, the callback throws and
        // the wait fails.
        TestHost.idleUntil(() -> ClassicUtil.getUserId(c) != null);
        // The login option is stored separately, after the session.
        ClassicUtil.setLoginOption(c, "Account_Kit_Email");
    }

    /** A guest on a device of its own, stored as SplashPresenter stores it. */
    public static void guest(String device) {
        Context c = freshDevice(device);
        // The device id is passed to the guest login call as well as stored as ANDROID_ID.
        NetworkManager.getInstance(c).guestLoginUser(c, null, device, null, callback(c), "TestUser");
        TestHost.idleUntil(() -> ClassicUtil.getUserId(c) != null);
        ClassicUtil.setIsGuestLoggedIn(c, true);
        ClassicUtil.setUserType(c, "guest");
    }

    private static Context freshDevice(String device) {
        // Every sign-in restarts the host: the singletons are reset and MusicService is registered
        // again.
        TestHost.start();
        Context c = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        return c;
    }

    /** Stores the session with the ClassicUtil setters the app's login paths use. */
    private static ResponseCallback<LoginResponse> callback(Context c) {
        return new ResponseCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Copies the tokens, expiry, user status and user details from the response data
                // into the app's stored session.
                LoginData d = response.getData();
                ClassicUtil.setAccessTokens(c, d.getAccessToken(), d.getRefreshToken());
                ClassicUtil.setExpiryTime(c, d.getExpires());
                ClassicUtil.setUserStatus(c, d.getUser().getStatus());
                ClassicUtil.setUserDetails(c, d.getUser());
            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                // The error is thrown from a looper task, so it surfaces from the looper run
                // inside idleUntil instead of waiting for the timeout.
                throw new AssertionError("login failed");
            }
        };
    }

    public static HomeActivity home() {
        // setup() brings Home to resumed, and idle then runs the work it posted.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens Home's drawer from the toolbar and taps a row; the drawer's close then opens the row's screen. */
    public static void drawerRow(HomeActivity home, int position) {
        // android.R.id.home is the toolbar's navigation button, which opens the drawer.
        shadowOf(home).clickMenuItem(android.R.id.home);
        HomeStart.runFrames(home);
        ListView rows = home.findViewById(R.id.list_slidermenu);
        // The click passes the adapter's item id, as a real tap on the row would.
        rows.performItemClick(rows, position, rows.getItemIdAtPosition(position));
        HomeStart.runFrames(home);
    }

    /** Home's toolbar search with a query typed and sent from the keyboard. */
    public static SearchFragment search(HomeActivity home, String query) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        // The search fragment is found by the tag "SearchFragment".
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
        AutoCompleteTextView box = search.getView().findViewById(R.id.edittext_ragas_search);
        box.setText(query);
        // The text is sent as if from the keyboard's search key; the method returns before the
        // looper runs, so callers wait for results themselves.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    /** The list of the fragment's child page of the given type, once that page has a view. */
    public static RecyclerView list(Fragment parent, Class<? extends Fragment> page, int listId) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            // Returns null until a child page of the type has a view.
            if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(listId);
        }
        return null;
    }

    /** The first fragment of the type anywhere under the activity, once the looper has run. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * The search is depth-first: each fragment is tested before its children, in the order the
     * manager lists them.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The message of the last popup the app showed (ClassicUtil.showPopupMessage), null when there is none. */
    public static String popupMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(R.id.alert_message);
        return message == null ? null : message.getText().toString();
    }

    /** Number of rows the list shows, -1 while it is not there yet. */
    public static int rows(RecyclerView list) {
        // -1 is distinct from 0, so a list that is not there yet is not mistaken for a list with
        // no rows.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Measure specs of 0 are UNSPECIFIED. The layout box is 1080 × 5000 px, so only rows that
        // fall within that height get views; for any other position, findViewByPosition returns
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}

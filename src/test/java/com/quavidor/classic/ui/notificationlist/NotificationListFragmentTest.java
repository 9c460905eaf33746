/*
 * Follows the notification bell from home in a single test. The badge shows the server's count of
 * three, and tapping the bell lists three notifications. Opening the What's New one shows the
 * special category screen, lowers both the stored count and the list's count label to 2, and
 * reports a read to the server. Going back and opening the same row again must leave the count at
 * 2.
 */
package com.quavidor.classic.ui.notificationlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.SignedInHome;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationListFragmentTest {

    @Test
    public void bellListsTheServersNotificationsAndReadingOneLowersTheBadge() {
        HomeActivity home = SignedInHome.open("listener601@example.com").get();
        // The count comes from the server after home opens, so the badge is read only once it
        // reaches 3.
        TestHost.idleUntil(() -> ClassicUtil.getNotificationCount(home) == 3);
        Toolbar toolbar = home.getSupportFragmentManager().findFragmentById(R.id.home_frame_container).requireView().findViewById(R.id.toolbar);
        // The bell is a menu item's action view in the toolbar of home's current fragment.
        View bell = toolbar.getMenu().findItem(R.id.action_notification).getActionView();
        assertEquals("3", ((TextView) bell.findViewById(R.id.notification_count)).getText().toString());
        bell.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the bell is tapped, the home frame container holds the notification list.
        NotificationListFragment list = (NotificationListFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        RecyclerView rows = list.requireView().findViewById(R.id.notification_list);
        // The adapter may be attached after the fragment appears, so both conditions are checked
        // before rows are read.
        TestHost.idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 3);
        View whatsNew = null;
        // The row is matched by title, not position. If no title matches, whatsNew stays null and
        // the click below throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("New in What's New: Sarangi at Sundown".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.notification_title)).getText())) {
                whatsNew = rows.getChildAt(i);
            }
        }
        // The baseline is taken before the tap, so the later wait sees only the read this tap
        // reports.
        int reads = SignedInHome.server().requestCount("notifications/no01/read");
        whatsNew.findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) instanceof SpecialCategoryFragment);
        assertEquals(2, ClassicUtil.getNotificationCount(home));
        assertEquals("2", ((TextView) list.requireView().findViewById(R.id.playlist_count)).getText().toString());
        TestHost.idleUntil(() -> SignedInHome.server().requestCount("notifications/no01/read") > reads);

        // Going back returns to the list, and the same row view is clicked again.
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        whatsNew.findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a notification read twice lowers the count once", 2, ClassicUtil.getNotificationCount(home));
    }
}

/*
 * Tests the two subscription prompts on Home. The first is the gate dialog an expired user meets
 * on a gated action, and it must lead to the plans. The second is the server's offer dialog, which
 * appears once the stored time of the last offer is old enough. The first test ends the trial at
 * the test server after sign-in. The second backdates the stored time before Home opens.
 */
package com.quavidor.classic.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.discounts.SubscriptionOffFragment;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.FullScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogsTest {

    /** When the trial has run out, a gated action (a playlist's favourite) gets the subscribe dialog, which leads to the plans. */
    @Test
    public void expiredUserGetsTheSubscribeDialog() {
        HomeActivity home = SignInHelper.signedInHome("gate-1", "9812300014");
        SignInHelper.api("playlists?type=song", ClassicUtil.getAccessToken(home), "name=Evening ragas");
        // The trial ends at the server only after sign-in, so the expired status asserted below
        // must come from an answer Home receives later.
        SignInHelper.server().endTrial(ClassicUtil.getUserId(home));

        // After drawer row 6, the test waits for list_playlist to hold exactly the one playlist
        // created above.
        TestUser.drawerRow(home, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView playlists = home.findViewById(R.id.list_playlist);
        TestHost.idleUntil(() -> playlists.getAdapter() != null && playlists.getAdapter().getItemCount() == 1);
        assertEquals("expired", ClassicUtil.getUserStatus(home));
        // The row is created and bound by hand through the adapter, so the click does not depend
        // on the RecyclerView laying out its children.
        RecyclerView.ViewHolder row = playlists.getAdapter().createViewHolder(playlists, playlists.getAdapter().getItemViewType(0));
        playlists.getAdapter().bindViewHolder(row, 0);
        // No gate dialog exists before the click, so the one found afterwards was opened by it.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("FullScreenDialog"));
        row.itemView.findViewById(R.id.fav_icon_tv).performClick();
        // Idling runs the posted fragment transaction; without it, findFragmentByTag would not yet
        // see the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        FullScreenDialog gate = (FullScreenDialog) home.getSupportFragmentManager().findFragmentByTag("FullScreenDialog");
        assertNotNull(gate);
        gate.getDialog().findViewById(R.id.subscribe_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) instanceof SubscriptionOffFragment);
    }

    /** A user without a renewing plan sees the server's offer message at Home once its interval has passed since the last one. */
    @Test
    public void offerMessageShowsAfterItsInterval() {
        SignInHelper.device("offer-1");
        SignInHelper.phone(SignInHelper.loginScreen(), "9812300015");
        // The last offer time is set 10 days back before Home opens, so the interval counts as
        // passed on Home's first start.
        ClassicUtil.setRecentBrowseTimeForOfferMessage(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10));
        HomeActivity home = SignInHelper.home();
        // This polls because the offer follows a server answer. The dialog sits under the tag
        // HomeActivity, not under FullScreenDialog as the gate does.
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("HomeActivity") instanceof FullScreenDialog);
        FullScreenDialog offer = (FullScreenDialog) home.getSupportFragmentManager().findFragmentByTag("HomeActivity");
        assertEquals("Keep listening without limits: choose a plan that suits you.",
                ((TextView) offer.getDialog().findViewById(R.id.dialog_message)).getText().toString());
    }
}

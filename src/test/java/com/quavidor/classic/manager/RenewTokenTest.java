/*
 * Checks what happens when the stored access time is old. Opening My Account's linked devices must
 * renew the access token before the list is shown. A refresh token the server refuses must sign
 * the user out and restart at the splash screen. Expiry is forced by writing an old access time
 * through ClassicUtil instead of waiting.
 */
package com.quavidor.classic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenewTokenTest {

    /** A session whose time is up is renewed before My Account's linked devices are listed. */
    @Test
    public void expiredTokenIsRenewed() {
        HomeActivity home = SignInHelper.signedInHome("renew-1", "9812300007");
        String before = ClassicUtil.getAccessToken(home);
        // An access time long in the past makes the stored token count as expired on the next
        // authenticated call.
        ClassicUtil.setAcssesTime(home, "2020-01-01T00:00:00.000Z");

        // Drawer row 0 opens My Account, whose linked devices button makes the authenticated
        // request.
        TestUser.drawerRow(home, 0);
        home.findViewById(R.id.btn_link_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = home.findViewById(R.id.lst_link_devices);
        TestHost.idleUntil(() -> devices.getAdapter() != null);
        // One listed device shows the request succeeded, and a changed token shows a renewal took
        // place first.
        assertEquals(1, devices.getAdapter().getCount());
        assertNotEquals(before, ClassicUtil.getAccessToken(home));
    }

    /** A refresh token that the server refuses (5001) signs the user out. */
    @Test
    public void refusedRenewalSignsOut() {
        HomeActivity home = SignInHelper.signedInHome("renew-2", "9812300008");
        // Keeps the access token but swaps in a refresh token the server does not know, so the
        // renewal is refused.
        ClassicUtil.setAccessTokens(home, ClassicUtil.getAccessToken(home), "no-such-refresh-token");
        ClassicUtil.setAcssesTime(home, "2020-01-01T00:00:00.000Z");

        TestUser.drawerRow(home, 0);
        // Sign-out is observed as the splash activity being started next.
        SignInHelper.nextStarted(NewSplashActivity.class);
        assertFalse(ClassicUtil.isUserLoggedIn(home));
    }
}

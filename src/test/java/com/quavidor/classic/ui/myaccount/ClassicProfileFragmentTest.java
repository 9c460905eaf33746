/*
 * Signs in by phone through SignInHelper and starts a monthly subscription with auto-renewal
 * directly on the API. It then opens My Account from the drawer and waits for the server's
 * auto-renew flag to become false, which shows that opening the screen turns renewal off. The
 * labels are checked only after that wait, when the screen has loaded.
 */
package com.quavidor.classic.ui.myaccount;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicProfileFragmentTest {

    /** My Account shows the user's trial, and turns off the auto-renewal that a Paytm payment begun elsewhere asked for. */
    @Test
    public void showsTheTrialAndTurnsAutoRenewOff() {
        HomeActivity home = SignInHelper.signedInHome("account-1", "9812300012");
        String token = ClassicUtil.getAccessToken(home);
        SignInHelper.api("subscribe", token, "paymentMode=paytm&plan=monthly");
        // Renewal is confirmed on before the screen opens, so the later false can only come from
        // opening it.
        assertEquals(true, SignInHelper.api("subscriptions", token, null).get("autoRenewStatus").getAsBoolean());

        TestUser.drawerRow(home, 0);
        TestHost.idleUntil(() -> !SignInHelper.api("subscriptions", token, null).get("autoRenewStatus").getAsBoolean());
        assertEquals("Your Trial Pack", ((TextView) home.findViewById(R.id.subscription_title)).getText().toString());
        // The shown name ends with the last four digits of the number used to sign in:
        // "9812300012" gives "Listener 0012".
        assertEquals("Listener 0012", ((TextView) home.findViewById(R.id.txt_user_name)).getText().toString());
    }
}

/*
 * Follows one device from guest to phone user and back again. Home comes from the splash as a
 * guest, and drawer row 11 starts the login screen, which a guest may skip. The phone sign-in then
 * reaches Home with the number and login method stored. The same row signs out, which starts the
 * splash, and building the splash must log a guest in again.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    /** From the splash as a guest (who may skip the login screen), to Home as the phone user, and out again from the drawer. */
    @Test
    public void guestSignsInWithPhoneAndSignsOutFromTheDrawer() {
        SignInHelper.device("phone-1");
        HomeActivity guestHome = HomeStart.fromSplash();
        assertTrue(ClassicUtil.isGuestLoggedIn(guestHome));

        // For a guest, row 11 starts the login screen. For a signed-in user, the same row opens
        // the sign-out dialog that is confirmed further down.
        TestUser.drawerRow(guestHome, 11);
        Intent signIn = SignInHelper.nextStarted(FirebaseUIActivity.class);
        // A guest may skip: the login screen closes.
        FirebaseUIActivity skipped = Robolectric.buildActivity(FirebaseUIActivity.class, signIn).setup().get();
        skipped.findViewById(R.id.skip).performClick();
        assertTrue(skipped.isFinishing());
        // A second login screen is built from the same intent; the skipped one is only checked for
        // finishing.
        FirebaseUIActivity login = Robolectric.buildActivity(FirebaseUIActivity.class, signIn).setup().get();
        SignInHelper.phone(login, "9812300001");
        HomeActivity home = SignInHelper.home();
        assertTrue(ClassicUtil.isUserLoggedIn(home));
        assertEquals("+919812300001", ClassicPrefUtils.getInstance().getPrefString("phone", null));
        assertEquals("Account_Kit_Mobile", ClassicPrefUtils.getInstance().getPrefString("login_with", null));

        TestUser.drawerRow(home, 11);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Intent splash = SignInHelper.nextStarted(NewSplashActivity.class);
        assertFalse(ClassicUtil.isUserLoggedIn(home));
        Robolectric.buildActivity(NewSplashActivity.class, splash).setup();
        // The user was already logged out before the splash ran, so the guest login here must come
        // from the splash itself.
        TestHost.idleUntil(() -> ClassicUtil.isGuestLoggedIn(home));
    }
}

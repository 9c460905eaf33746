/*
 * Drives the Google and Facebook sign-in buttons under Robolectric and checks the signed-in state
 * that Home sees afterwards. Each test fixes a device id with SignInHelper.device. It then has
 * SignInHelper.signInWith press a button on the login screen and answer the picker activity it
 * expects with an account-name extra, and opens Home. The assertions read the login state and the
 * stored "login_with" and "email" preferences immediately, without idling, so they depend on the
 * sign-in having settled before home() returns.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.login.FacebookLoginActivity;
import com.google.android.gms.auth.api.signin.AccountPickerActivity;
import com.quavidor.classic.R;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Test
    public void googleAccountSignsInThroughTheApi() {
        SignInHelper.device("google-1");
        SignInHelper.signInWith(SignInHelper.loginScreen(), R.id.btn_google_signin, AccountPickerActivity.class,
                AccountPickerActivity.EXTRA_ACCOUNT_NAME, "meera.g@example.com");
        HomeActivity home = SignInHelper.home();
        assertTrue(ClassicUtil.isUserLoggedIn(home));
        // The provider key is stored in lowercase. The null default makes a missing key fail this
        // equality instead of matching some stored default.
        assertEquals("google", ClassicPrefUtils.getInstance().getPrefString("login_with", null));
        assertEquals("meera.g@example.com", ClassicPrefUtils.getInstance().getPrefString("email", null));
    }

    @Test
    public void facebookAccountSignsInThroughTheApi() {
        SignInHelper.device("facebook-1");
        SignInHelper.signInWith(SignInHelper.loginScreen(), R.id.btn_facebook_signin, FacebookLoginActivity.class,
                FacebookLoginActivity.EXTRA_LOGIN, "ravi.fb@example.com");
        HomeActivity home = SignInHelper.home();
        assertTrue(ClassicUtil.isUserLoggedIn(home));
        assertEquals("facebook", ClassicPrefUtils.getInstance().getPrefString("login_with", null));
        assertEquals("ravi.fb@example.com", ClassicPrefUtils.getInstance().getPrefString("email", null));
    }
}

/*
 * Runs the sign-up screen on a fresh device. The test waits until the mobile code field holds +91
 * from the API, fills in the name, email, password, confirmation and number, and taps sign-up. It
 * then expects Home with a logged-in user and the phone stored as the code followed by the typed
 * digits.
 */
package com.quavidor.classic.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicSignUpActivityTest {

    /** The screen takes the country code from the API, signs the user up (v4 users) and goes Home signed in. */
    @Test
    public void signsUpWithCountryCodeAndOpensHome() {
        SignInHelper.device("signup-1");
        ClassicSignUpActivity signUp = Robolectric.buildActivity(ClassicSignUpActivity.class).setup().get();
        EditText code = signUp.findViewById(R.id.edit_txt_signup_mobile_code);
        // The form is filled only after the code has arrived, so the API's answer cannot overwrite
        // anything typed. The stored phone joins that code and the typed number, as the final
        // assert checks.
        TestHost.idleUntil(() -> code.getText().toString().equals("+91"));
        ((EditText) signUp.findViewById(R.id.edit_txt_name)).setText("Lakshmi Rao");
        ((EditText) signUp.findViewById(R.id.edit_txt_signup_email)).setText("lakshmi.r@example.com");
        ((EditText) signUp.findViewById(R.id.edit_txt_signup_pwd)).setText("raga-2024");
        ((EditText) signUp.findViewById(R.id.edit_txt_signup_confirm_pwd)).setText("raga-2024");
        ((EditText) signUp.findViewById(R.id.edit_txt_signup_mobile)).setText("9812300009");
        signUp.findViewById(R.id.btn_email_signup).performClick();

        // SignInHelper.home waits until the app has started Home and then builds it from that
        // intent.
        HomeActivity home = SignInHelper.home();
        assertTrue(ClassicUtil.isUserLoggedIn(home));
        assertEquals("+919812300009", ClassicPrefUtils.getInstance().getPrefString("phone", null));
    }
}

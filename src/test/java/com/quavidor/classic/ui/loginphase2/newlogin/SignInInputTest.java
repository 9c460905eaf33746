/*
 * Checks input handling on the login screen. The phone test passes an empty number and a malformed
 * one through the phone sign-in screen, and expects no auth/phone request and no logged-in user.
 * The email test expects a popup and no FirebaseAuth log for a bad address. For a good address it
 * takes the link from the FirebaseAuth log, checks that the app resolves it to EmailLinkActivity,
 * and follows the login screen that activity starts through to Home.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.EmailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignInInputTest {

    /** An empty or malformed number never reaches the API: the phone screen keeps it, and a cancelled screen signs nobody in. */
    @Test
    public void emptyOrMalformedPhoneIsRefused() {
        SignInHelper.device("input-1");
        FirebaseUIActivity login = SignInHelper.loginScreen();
        // The count is taken before the attempts, so the compare only covers requests the attempts
        // could cause.
        int before = SignInHelper.server().requestCount("auth/phone");
        // Both values go through the same login screen in turn. Each result is handed back, and
        // the looper is idled, before the next value is tried.
        for (String typed : new String[]{"", "98-12ab"}) {
            SignInHelper.phone(login, typed);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before, SignInHelper.server().requestCount("auth/phone"));
        assertFalse(ClassicUtil.isUserLoggedIn(login));
    }

    /** A malformed address gets the app's popup and no link; a good one gets a link that, opened, signs the user in. */
    @Test
    public void emailLinkSignsInAndMalformedAddressIsRefused() {
        SignInHelper.device("email-1");
        FirebaseUIActivity login = SignInHelper.loginScreen();
        login.findViewById(R.id.login_with_email_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EmailFragment email = (EmailFragment) login.getSupportFragmentManager().findFragmentByTag("DIALOG_EMAIL_LOGIN");
        ((EditText) email.getView().findViewById(R.id.edit_txt_email)).setText("asha@@example");
        email.getView().findViewById(R.id.next_button).performClick();
        assertEquals(login.getString(R.string.txt_msg_valid_email),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_message)).getText().toString());
        // An empty FirebaseAuth log shows that no link was sent for the bad address.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());

        ((EditText) email.getView().findViewById(R.id.edit_txt_email)).setText("asha@example.com");
        email.getView().findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String link = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuth")) {
            link = item.msg.substring(item.msg.indexOf("https://"));
        }
        // BROWSABLE plus the app's own package makes the resolve step below check the app's link
        // filter, as a browser opening the link would match it.
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(EmailLinkActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(opened, 0).activityInfo.name);
        Robolectric.buildActivity(EmailLinkActivity.class, opened).setup();
        Intent emailLogin = SignInHelper.nextStarted(FirebaseUIActivity.class);
        // EmailLinkActivity must start the login screen with the action email_login. Building that
        // screen completes the sign-in and starts Home.
        assertEquals("email_login", emailLogin.getAction());
        Robolectric.buildActivity(FirebaseUIActivity.class, emailLogin).setup();
        assertTrue(ClassicUtil.isUserLoggedIn(SignInHelper.home()));
        assertEquals("Account_Kit_Email", ClassicPrefUtils.getInstance().getPrefString("login_with", null));
    }
}

/*
 * Covers the device limit of an account at the test server. The first test registers four other
 * devices for one phone identity and signs in from a fifth. It accepts the delink prompt, unchecks
 * one device in the linked-devices list, confirms, and accepts the next prompt to reach Home
 * signed in. The second test unlinks a signed-in device using another device's session. It then
 * expects Home's next server call to end in a dialog, the splash and a signed-out user.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.ui.mylinkeddevices.ClassicLinkDevicesFragment;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceLimitTest {

    /** A fifth device goes to the delink screen; removing one there links this device and signs it in. */
    @Test
    public void fifthDeviceDelinksOneAndSignsIn() {
        SignInHelper.device("limit-5");
        // Four sign-ins from other devices, each with its own device id, fill the account so that
        // this device is the fifth.
        for (int i = 1; i <= 4; i++) {
            SignInHelper.signInElsewhere("phone:+919812300005", "w1213-limit-" + i);
        }
        FirebaseUIActivity login = SignInHelper.loginScreen();
        SignInHelper.phone(login, "9812300005");
        // The delink prompt follows the sign-in answer, so the test polls for it.
        TestHost.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        DialogFragment delinkAsk = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        delinkAsk.getDialog().findViewById(R.id.alert_positive_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClassicLinkDevicesFragment devices = (ClassicLinkDevicesFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = devices.getView().findViewById(R.id.lst_link_devices);
        TestHost.idleUntil(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        // getView builds row 1 with no recycled view. Unchecking its switch is what opens the
        // dialog whose yes button is clicked next.
        CompoundButton secondRow = list.getAdapter().getView(1, null, list).findViewById(R.id.device_status);
        secondRow.setChecked(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // This waits for an AlertDialogFragment that is a different object from the first prompt,
        // because the first could still be found under the same tag.
        TestHost.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != delinkAsk
                && login.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment"))
                .getDialog().findViewById(R.id.alert_positive_action).performClick();

        HomeActivity home = SignInHelper.home();
        assertTrue(ClassicUtil.isUserLoggedIn(home));
    }

    /** A device removed from the account on another phone: the server answers 2002, and Home clears the user. */
    @Test
    public void removedDeviceClearsTheUser() {
        HomeActivity home = SignInHelper.signedInHome("removed-1", "9812300006");
        JsonObject other = SignInHelper.signInElsewhere("phone:+919812300006", "w1213-removed-2");
        // The unlink request carries the other device's access token, so that session is what
        // removes this device's id.
        SignInHelper.api("users/" + ClassicUtil.getUserId(home) + "/devices?action=unlink", other.get("accessToken").getAsString(),
                "deviceId=w1213-removed-1");

        // Opening drawer row 4 makes Home call the server as the removed device. The dialog with
        // btn_ok is Home's response to the 2002 answer.
        TestUser.drawerRow(home, 4);
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Passes over any other started activities until the splash appears.
        SignInHelper.nextStarted(NewSplashActivity.class);
        assertFalse(ClassicUtil.isUserLoggedIn(home));
    }
}

/*
 * Checks that the contact screen, opened from Home's drawer, shows details loaded from the server,
 * and that its email and call rows start mail and dialer intents carrying exactly those details.
 */
package com.quavidor.classic.ui.contactus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.SignedInHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {

    @Test
    public void contactDetailsFromTheServerOpenMailAndDialer() {
        HomeActivity home = SignedInHome.open("listener301@example.com").get();
        // Drawer row 10 opens the contact screen that the test then reads.
        TestUser.drawerRow(home, 10);
        TextView email = home.findViewById(R.id.contact_us_email);
        // The details arrive asynchronously, so the test waits until the email text is filled in.
        TestHost.idleUntil(() -> email.getText().length() > 0);

        home.findViewById(R.id.email_us).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent's recipient array holds only the address shown on screen.
        assertArrayEquals(new String[]{email.getText().toString()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        home.findViewById(R.id.call_us).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ((TextView) home.findViewById(R.id.contact_us_phone_no)).getText(), dial.getDataString());
    }
}

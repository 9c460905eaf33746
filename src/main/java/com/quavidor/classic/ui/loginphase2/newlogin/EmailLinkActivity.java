/*
 * Forwards an incoming link to the login screen and closes itself, so it shows no UI of its own.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the email sign-in link that EmailFragment had sent (a link on the app's links host,
 * opened from the mail) and hands it to the login screen as the "email_login" intent, with the
 * link in "login_link". The login screen is opened as from Home, so a guest session does not send
 * it straight back to Home before the link is used.
 */
public class EmailLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, FirebaseUIActivity.class);
        intent.setAction("email_login");
        // getDataString gives the full link as it was opened, or null if the activity starts
        // without data.
        intent.putExtra("login_link", getIntent().getDataString());
        intent.putExtra("from_home_screen", true);
        startActivity(intent);
        // finish right after startActivity takes this forwarding activity off the back stack.
        finish();
    }
}

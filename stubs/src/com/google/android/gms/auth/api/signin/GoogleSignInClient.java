/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google Sign-In,
 * com.google.android.gms:play-services-auth), which the registry here does not serve. Own code, written
 * from this app's caller (ui.loginphase2.newlogin.FirebaseUIActivity): getSignInIntent starts the
 * stand-in's account screen, com.google.android.gms.auth.api.signin.AccountPickerActivity, which the
 * app's manifest declares.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    /**
     * Opens the local AccountPickerActivity, where Google Sign-In opens Google's own account
     * chooser.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent(mContext, AccountPickerActivity.class);
        intent.putExtra(AccountPickerActivity.EXTRA_OPTIONS, mOptions);
        return intent;
    }
}

/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google Sign-In,
 * com.google.android.gms:play-services-auth), which the registry here does not serve. Own code, written
 * from this app's caller (ui.loginphase2.newlogin.FirebaseUIActivity). GoogleSignInOptions,
 * GoogleSignInAccount and the account Storage are the real ones from play-services-base (served), as
 * are ApiException and Status from play-services-basement and Task from play-services-tasks.
 *
 * The sign-in Intent (GoogleSignInClient.getSignInIntent) starts the stand-in's account screen,
 * AccountPickerActivity, where the user picks or types a Google account; the account it returns
 * carries that address and an ID token derived from it ("google:<address>"), which the app sends to its
 * own API server. The signed-in account is kept in play-services' own Storage, as Google Sign-In does,
 * so getLastSignedInAccount finds it afterwards.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Status code of a sign-in that the user left without choosing an account. */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account signed in last on this device, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    /**
     * The account in the sign-in screen's result Intent. The task is already complete: it fails with an
     * ApiException (status SIGN_IN_CANCELLED) when the user left without choosing an account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Every result without the account extra, null data included, becomes status 12501 here;
        // Google Sign-In instead passes on the status its screen returned, such as a failed
        // sign-in, so callers here see no other code.
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(AccountPickerActivity.EXTRA_SIGNED_IN_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        return Tasks.forResult(account);
    }
}

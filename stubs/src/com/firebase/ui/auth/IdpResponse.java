/*
 * Stand-in for com.firebase.ui.auth.IdpResponse (FirebaseUI Auth, com.firebaseui:firebase-ui-auth),
 * which the registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FirebaseUIActivity, FirebaseUIPresenter).
 *
 * The outcome of the stand-in's sign-in screen (PhoneSignInActivity), carried in its result Intent as
 * plain extras: the provider, the phone number signed in, or an error. A result Intent without them
 * (the user went back) gives null, as FirebaseUI does for a cancelled sign-in.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private static final String EXTRA_PROVIDER = "com.firebase.ui.auth.IdpResponse.PROVIDER";
    private static final String EXTRA_PHONE_NUMBER = "com.firebase.ui.auth.IdpResponse.PHONE_NUMBER";
    private static final String EXTRA_IDP_TOKEN = "com.firebase.ui.auth.IdpResponse.IDP_TOKEN";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.IdpResponse.ERROR_CODE";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.IdpResponse.ERROR_MESSAGE";

    private final String mProviderType;
    private final String mPhoneNumber;
    private final String mIdpToken;
    private final FirebaseUiException mError;

    private IdpResponse(String providerType, String phoneNumber, String idpToken, FirebaseUiException error) {
        mProviderType = providerType;
        mPhoneNumber = phoneNumber;
        mIdpToken = idpToken;
        mError = error;
    }

    static IdpResponse forPhoneNumber(String phoneNumber) {
        return new IdpResponse(AuthUI.PHONE_PROVIDER, phoneNumber, null, null);
    }

    static IdpResponse forError(FirebaseUiException error) {
        return new IdpResponse(null, null, null, error);
    }

    /** The response in a sign-in result Intent, or null when the user left without signing in. */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) {
            return null;
        }
        if (resultIntent.hasExtra(EXTRA_ERROR_CODE)) {
            return forError(new FirebaseUiException(resultIntent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR),
                    resultIntent.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        if (!resultIntent.hasExtra(EXTRA_PROVIDER)) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra(EXTRA_PROVIDER),
                resultIntent.getStringExtra(EXTRA_PHONE_NUMBER),
                resultIntent.getStringExtra(EXTRA_IDP_TOKEN), null);
    }

    /**
     * The identity provider's own token (Google, Facebook). Phone sign-in has no identity provider
     * token, so it is null there; the app takes the Firebase ID token from FirebaseUser instead.
     */
    public String getIdpToken() {
        return mIdpToken;
    }

    /** The error of a failed sign-in, null for a successful one. */
    public FirebaseUiException getError() {
        return mError;
    }

    Intent toIntent() {
        Intent intent = new Intent();
        if (mError != null) {
            intent.putExtra(EXTRA_ERROR_CODE, mError.getErrorCode());
            intent.putExtra(EXTRA_ERROR_MESSAGE, mError.getMessage());
        } else {
            intent.putExtra(EXTRA_PROVIDER, mProviderType);
            intent.putExtra(EXTRA_PHONE_NUMBER, mPhoneNumber);
            intent.putExtra(EXTRA_IDP_TOKEN, mIdpToken);
        }
        return intent;
    }

    @Override
    public String toString() {
        return mError != null
                ? "IdpResponse{error=" + mError.getErrorCode() + " " + mError.getMessage() + "}"
                : "IdpResponse{provider=" + mProviderType + ", phone=" + mPhoneNumber + "}";
    }
}

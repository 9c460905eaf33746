/*
 * Stand-in for com.firebase.ui.auth.ErrorCodes (FirebaseUI Auth, com.firebaseui:firebase-ui-auth),
 * which the registry here does not serve. Own code: the one error code that the stand-in's sign-in
 * screen reports (IdpResponse.getError().getErrorCode()).
 */
package com.firebase.ui.auth;

public final class ErrorCodes {

    /** Sign-in failed for a reason that has no code of its own. */
    public static final int UNKNOWN_ERROR = 0;

    private ErrorCodes() {
    }
}

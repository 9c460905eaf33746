/*
 * Stand-in for com.firebase.ui.auth.FirebaseUiException (FirebaseUI Auth, com.firebaseui:firebase-ui-auth),
 * which the registry here does not serve. Own code, written from this app's caller
 * (FirebaseUIPresenter: response.getError().getErrorCode()).
 */
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int mErrorCode;

    FirebaseUiException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    /** One of the ErrorCodes constants. */
    public final int getErrorCode() {
        return mErrorCode;
    }
}

/*
 * Stand-in for com.facebook.FacebookException (Facebook SDK, com.facebook.android:facebook-core),
 * which the registry here does not serve. Own code, written from this app's caller
 * (ui.loginphase2.newlogin.FacebookLoginPresenter: FacebookCallback.onError).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}

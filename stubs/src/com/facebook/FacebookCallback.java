/*
 * Stand-in for com.facebook.FacebookCallback (Facebook SDK, com.facebook.android:facebook-core),
 * which the registry here does not serve. Own code, written from this app's caller
 * (ui.loginphase2.newlogin.FacebookLoginPresenter): the outcome of a login, given to
 * LoginManager.registerCallback.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

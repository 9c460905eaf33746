/*
 * Stand-in for com.facebook.FacebookSdk (Facebook SDK, com.facebook.android:facebook-core), which the
 * registry here does not serve. Own code, written from this app's caller
 * (ui.loginphase2.newlogin.FacebookLoginPresenter: FacebookSdk.fullyInitialize()). Nothing here talks to
 * Facebook; the call records that the app allowed the SDK to start fully.
 */
package com.facebook;

public final class FacebookSdk {

    private static volatile boolean sFullyInitialized;

    private FacebookSdk() {
    }

    public static void fullyInitialize() {
        sFullyInitialized = true;
    }

    static boolean isFullyInitialized() {
        return sFullyInitialized;
    }
}

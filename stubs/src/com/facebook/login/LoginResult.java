/*
 * Stand-in for com.facebook.login.LoginResult (Facebook SDK, com.facebook.android:facebook-login), which
 * the registry here does not serve. Own code, written from this app's caller
 * (ui.loginphase2.newlogin.FacebookLoginPresenter: loginResult.getAccessToken().getToken()).
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LoginResult {

    private final AccessToken mAccessToken;
    private final Set<String> mRecentlyGrantedPermissions;
    private final Set<String> mRecentlyDeniedPermissions;

    LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions, Set<String> recentlyDeniedPermissions) {
        mAccessToken = accessToken;
        mRecentlyGrantedPermissions = Collections.unmodifiableSet(new HashSet<>(recentlyGrantedPermissions));
        mRecentlyDeniedPermissions = Collections.unmodifiableSet(new HashSet<>(recentlyDeniedPermissions));
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{" + mAccessToken + ", granted=" + mRecentlyGrantedPermissions
                + ", denied=" + mRecentlyDeniedPermissions + "}";
    }
}

/*
 * Stand-in for com.facebook.AccessToken (Facebook SDK, com.facebook.android:facebook-core), which the
 * registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FirebaseUIActivity: getCurrentAccessToken(); FacebookLoginPresenter:
 * getToken()). A login on this machine (com.facebook.FacebookActivity) makes the token
 * "facebook:<what the user gave>" (an email address or a phone number), which the app sends to its own
 * API server. The current token is held in memory for the life of the process.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Set<String> mDeclinedPermissions;
    private final Date mExpires;

    public AccessToken(String accessToken, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Date expirationTime) {
        mToken = accessToken;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        mDeclinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
        mExpires = expirationTime;
    }

    /** The token of the logged-in user, or null when nobody is logged in or the token has expired. */
    public static synchronized AccessToken getCurrentAccessToken() {
        // Here an expired token is dropped, null is returned, and the token lives only in memory.
        // The Facebook SDK keeps the token in storage across restarts and returns it even after
        // expiry, leaving the caller to check isExpired().
        if (sCurrentAccessToken != null && sCurrentAccessToken.mExpires.before(new Date())) {
            sCurrentAccessToken = null;
        }
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + mUserId + ", permissions=" + mPermissions
                + ", declined=" + mDeclinedPermissions + ", expires=" + mExpires + "}";
    }
}

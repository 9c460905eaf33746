/*
 * Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Auth, com.google.firebase:firebase-auth),
 * which the registry here does not serve. Own code, written from this app's callers: carries the ID
 * token that FirebaseUser.getIdToken(boolean) produced, which the app sends to its own API server.
 */
package com.google.firebase.auth;

/**
 * Lacks the expiration, issued-at and claims getters.
 */
public class GetTokenResult {

    private final String mToken;

    GetTokenResult(String token) {
        mToken = token;
    }

    /** The ID token: "phone:<E.164 number>" or "email:<address>" (see FirebaseUser). */
    public String getToken() {
        return mToken;
    }
}

/*
 * Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, com.google.firebase:firebase-auth),
 * which the registry here does not serve. Own code, written from this app's callers: the result of a
 * sign-in, from which FirebaseUIActivity reads the signed-in user.
 */
package com.google.firebase.auth;

/**
 * Lacks getAdditionalUserInfo and getCredential.
 */
public interface AuthResult {

    /** The user that the sign-in signed in. */
    FirebaseUser getUser();
}

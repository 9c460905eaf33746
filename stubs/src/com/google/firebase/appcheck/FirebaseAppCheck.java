/*
 * Stand-in for com.google.firebase.appcheck.FirebaseAppCheck (Firebase App Check,
 * com.google.firebase:firebase-appcheck), which the registry here does not serve. Own code, written from
 * this app's caller (ClassicApplication.onCreate: getInstance().installAppCheckProviderFactory(...)).
 * It keeps the installed provider factory and does nothing else: no attestation, no tokens.
 */
package com.google.firebase.appcheck;

public class FirebaseAppCheck {

    private static FirebaseAppCheck sInstance;

    private AppCheckProviderFactory mProviderFactory;

    private FirebaseAppCheck() {
    }

    public static synchronized FirebaseAppCheck getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAppCheck();
        }
        return sInstance;
    }

    /** Installs the factory, replacing one installed before. */
    public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        // Only stored here; Firebase App Check creates a provider from the factory and fetches
        // tokens with it.
        mProviderFactory = factory;
    }
}

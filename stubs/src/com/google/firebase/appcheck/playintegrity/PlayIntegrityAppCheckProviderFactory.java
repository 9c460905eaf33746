/*
 * Stand-in for com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory (Firebase
 * App Check with Play Integrity, com.google.firebase:firebase-appcheck-playintegrity), which the registry
 * here does not serve. Own code, written from this app's caller (ClassicApplication.onCreate: getInstance()
 * and new PlayIntegrityAppCheckProviderFactory()). A factory that FirebaseAppCheck installs; it makes no
 * Play Integrity calls.
 */
package com.google.firebase.appcheck.playintegrity;

import com.google.firebase.appcheck.AppCheckProviderFactory;

/**
 * Has no create method; Firebase's factory makes a provider that calls Play Integrity.
 */
public class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {

    private static final PlayIntegrityAppCheckProviderFactory sInstance = new PlayIntegrityAppCheckProviderFactory();

    public PlayIntegrityAppCheckProviderFactory() {
    }

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return sInstance;
    }
}

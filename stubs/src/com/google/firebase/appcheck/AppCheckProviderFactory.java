/*
 * Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (Firebase App Check,
 * com.google.firebase:firebase-appcheck), which the registry here does not serve. Own code: the type
 * that FirebaseAppCheck.installAppCheckProviderFactory takes (ClassicApplication passes
 * PlayIntegrityAppCheckProviderFactory).
 */
package com.google.firebase.appcheck;

/**
 * Empty here; Firebase's declares create(FirebaseApp).
 */
public interface AppCheckProviderFactory {
}

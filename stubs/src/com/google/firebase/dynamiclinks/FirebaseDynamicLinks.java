/*
 * Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links,
 * com.google.firebase:firebase-dynamic-links), whose service cannot be reached here and is withdrawn.
 * Own code, written from this app's caller (utils.EmailFragment): it hands out builders that make
 * the link on this machine (see DynamicLink.Builder).
 */
package com.google.firebase.dynamiclinks;

/**
 * Lacks getDynamicLink(Intent), so incoming links are not resolved here.
 */
public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks sInstance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDynamicLinks();
        }
        return sInstance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}

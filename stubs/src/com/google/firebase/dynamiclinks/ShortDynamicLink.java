/*
 * Stand-in for com.google.firebase.dynamiclinks.ShortDynamicLink (Firebase Dynamic Links,
 * com.google.firebase:firebase-dynamic-links), whose service cannot be reached here and is withdrawn.
 * Own code, written from this app's caller (utils.EmailFragment): the result of
 * DynamicLink.Builder.buildShortDynamicLink.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Lacks getWarnings.
 */
public interface ShortDynamicLink {

    Uri getShortLink();

    Uri getPreviewLink();
}

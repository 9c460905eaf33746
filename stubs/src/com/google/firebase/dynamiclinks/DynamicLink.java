/*
 * Stand-in for com.google.firebase.dynamiclinks.DynamicLink and its Builder (Firebase Dynamic Links,
 * com.google.firebase:firebase-dynamic-links), whose service cannot be reached here and is withdrawn.
 * Own code, written from this app's caller (utils.EmailFragment.createDynamicLink).
 *
 * The service would store the link under a short code of its own and resolve that code when the
 * short link is opened. Nothing here can resolve such a code, so buildShortDynamicLink gives the
 * link in the form that carries its target itself: the domain prefix with the given link as its
 * "link" parameter (https://<prefix>/?link=<link>), which opens on the prefix's host as the short
 * link would. The preview link is the same link with "d=1".
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    /**
     * Only these three methods exist; Firebase's builder also has buildDynamicLink and
     * per-platform parameters.
     */
    public static final class Builder {

        private Uri mLink;
        private String mDomainUriPrefix;

        Builder() {
        }

        /** The link the dynamic link opens. */
        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        /** The prefix the link is made on, for example "https://links.example.com". */
        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (mLink == null || TextUtils.isEmpty(mDomainUriPrefix)) {
                return Tasks.forException(new IllegalArgumentException("A dynamic link needs a link and a domain URI prefix."));
            }
            final Uri link = Uri.parse(mDomainUriPrefix + "/?link=" + Uri.encode(mLink.toString()));
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return link;
                }

                @Override
                public Uri getPreviewLink() {
                    return link.buildUpon().appendQueryParameter("d", "1").build();
                }
            });
        }
    }
}

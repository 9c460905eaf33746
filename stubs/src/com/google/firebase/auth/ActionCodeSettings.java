/*
 * Stand-in for com.google.firebase.auth.ActionCodeSettings (Firebase Auth, com.google.firebase:firebase-auth),
 * which the registry here does not serve. Own code, written from this app's caller (utils.EmailFragment):
 * the settings for an emailed sign-in link. FirebaseAuth.sendSignInLinkToEmail reads them to build
 * the link it issues on this machine.
 */
package com.google.firebase.auth;

public class ActionCodeSettings {

    /**
     * FirebaseAuth reads these fields directly; the public getters of Firebase's class, such as
     * getUrl and canHandleCodeInApp, are absent here.
     */
    final String mUrl;
    final String mIosBundleId;
    final String mAndroidPackageName;
    final boolean mAndroidInstallApp;
    final String mAndroidMinimumVersion;
    final boolean mHandleCodeInApp;
    final String mDynamicLinkDomain;

    private ActionCodeSettings(Builder builder) {
        mUrl = builder.mUrl;
        mIosBundleId = builder.mIosBundleId;
        mAndroidPackageName = builder.mAndroidPackageName;
        mAndroidInstallApp = builder.mAndroidInstallApp;
        mAndroidMinimumVersion = builder.mAndroidMinimumVersion;
        mHandleCodeInApp = builder.mHandleCodeInApp;
        mDynamicLinkDomain = builder.mDynamicLinkDomain;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mUrl;
        private String mIosBundleId;
        private String mAndroidPackageName;
        private boolean mAndroidInstallApp;
        private String mAndroidMinimumVersion;
        private boolean mHandleCodeInApp;
        private String mDynamicLinkDomain;

        Builder() {
        }

        /** The continue URL that the link carries. */
        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setIOSBundleId(String iOSBundleId) {
            mIosBundleId = iOSBundleId;
            return this;
        }

        /**
         * The install flag and minimum version are only stored; FirebaseAuth puts just the package
         * name into the issued link, as apn.
         */
        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            mAndroidPackageName = packageName;
            mAndroidInstallApp = installIfNotAvailable;
            mAndroidMinimumVersion = minimumVersion;
            return this;
        }

        /** Email sign-in links must be handled in the app, so sendSignInLinkToEmail requires true. */
        public Builder setHandleCodeInApp(boolean status) {
            mHandleCodeInApp = status;
            return this;
        }

        /** Host of the issued link; without it the continue URL's host is used. */
        public Builder setDynamicLinkDomain(String dynamicLinkDomain) {
            mDynamicLinkDomain = dynamicLinkDomain;
            return this;
        }

        public ActionCodeSettings build() {
            if (mUrl == null || mUrl.isEmpty()) {
                throw new IllegalArgumentException("Cannot build ActionCodeSettings with a missing continue URL");
            }
            return new ActionCodeSettings(this);
        }
    }
}

/*
 * Stand-in for com.firebase.ui.auth.AuthUI (FirebaseUI Auth, com.firebaseui:firebase-ui-auth), which the
 * registry here does not serve. Own code, written from this app's caller
 * (ui.loginphase2.newlogin.FirebaseUIActivity.loginWithMobile):
 *   AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).setTheme(theme).build()
 * with providers from new AuthUI.IdpConfig.PhoneBuilder().setDefaultCountryIso("IN").build().
 *
 * The Intent starts the stand-in's sign-in screen, com.firebase.ui.auth.PhoneSignInActivity (the app's
 * manifest declares it), where the user enters a phone number; the screen signs it in with
 * FirebaseAuth on this machine and returns RESULT_OK with an IdpResponse.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class AuthUI {

    static final String PHONE_PROVIDER = "phone";

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.AuthUI.PROVIDERS";
    static final String EXTRA_DEFAULT_COUNTRY_ISO = "com.firebase.ui.auth.AuthUI.DEFAULT_COUNTRY_ISO";
    static final String EXTRA_THEME = "com.firebase.ui.auth.AuthUI.THEME";

    private final Context mContext;

    private AuthUI(Context context) {
        mContext = context;
    }

    /** The instance for the default FirebaseApp, which ClassicApplication initialises. */
    public static AuthUI getInstance() {
        return new AuthUI(FirebaseApp.getInstance().getApplicationContext());
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in method offered on the sign-in screen. */
    public static final class IdpConfig {
        final String mProviderId;
        final String mDefaultCountryIso;

        private IdpConfig(String providerId, String defaultCountryIso) {
            mProviderId = providerId;
            mDefaultCountryIso = defaultCountryIso;
        }

        /** Sign-in with a phone number. */
        public static final class PhoneBuilder {
            private String mDefaultCountryIso;

            public PhoneBuilder() {
            }

            /** The country whose calling code is put before a number entered without "+". */
            public PhoneBuilder setDefaultCountryIso(String iso) {
                String upper = iso == null ? null : iso.toUpperCase(Locale.ROOT);
                if (upper == null || !Arrays.asList(Locale.getISOCountries()).contains(upper)) {
                    throw new IllegalStateException("Invalid country iso: " + iso);
                }
                mDefaultCountryIso = upper;
                return this;
            }

            public IdpConfig build() {
                return new IdpConfig(PHONE_PROVIDER, mDefaultCountryIso);
            }
        }
    }

    public final class SignInIntentBuilder {
        private final List<IdpConfig> mProviders = new ArrayList<>();
        private int mTheme;

        private SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            mProviders.clear();
            for (IdpConfig config : idpConfigs) {
                for (IdpConfig added : mProviders) {
                    if (added.mProviderId.equals(config.mProviderId)) {
                        throw new IllegalArgumentException("Each provider can only be set once. " + config.mProviderId + " was set twice.");
                    }
                }
                mProviders.add(config);
            }
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Intent build() {
            IdpConfig phone = null;
            for (IdpConfig config : mProviders) {
                if (PHONE_PROVIDER.equals(config.mProviderId)) {
                    phone = config;
                }
            }
            if (phone == null) {
                throw new IllegalStateException("This sign-in screen offers phone sign-in only; add AuthUI.IdpConfig.PhoneBuilder().build().");
            }
            String[] providerIds = new String[mProviders.size()];
            for (int i = 0; i < providerIds.length; i++) {
                providerIds[i] = mProviders.get(i).mProviderId;
            }
            Intent intent = new Intent(mContext, PhoneSignInActivity.class);
            intent.putExtra(EXTRA_PROVIDERS, providerIds);
            intent.putExtra(EXTRA_DEFAULT_COUNTRY_ISO, phone.mDefaultCountryIso);
            intent.putExtra(EXTRA_THEME, mTheme);
            return intent;
        }
    }
}

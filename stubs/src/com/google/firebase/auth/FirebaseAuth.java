/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, com.google.firebase:firebase-auth),
 * which the registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FirebaseUIActivity, FirebaseUIPresenter, utils.EmailFragment).
 *
 * Sign-in completes on this machine, with what the user gave:
 *  - phone: the FirebaseUI stand-in (com.firebase.ui.auth.PhoneSignInActivity) calls
 *    signInWithPhoneNumberOnThisDevice with the number the user typed; this method is the
 *    stand-in's own, in place of the SMS verification that Firebase does.
 *  - email link: sendSignInLinkToEmail issues a one-time link for the address and writes it to the
 *    log (tag "FirebaseAuth") instead of emailing it; signInWithEmailLink accepts that link once, for
 *    that address.
 * The signed-in user (FirebaseUser) gives ID tokens that name the phone number or address; the app
 * passes them to its own API server. State is held in memory for the life of the process.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static FirebaseAuth sInstance;

    private final SecureRandom mRandom = new SecureRandom();
    /** One-time codes of the sign-in links issued and not yet used, with the address each was sent to. */
    private final Map<String, String> mIssuedEmailLinkCodes = new HashMap<>();
    /**
     * Kept only in memory, so a new process starts signed out; Firebase persists the signed-in
     * user across restarts.
     */
    private FirebaseUser mCurrentUser;
    private String mLanguageCode;

    private FirebaseAuth() {
    }

    /**
     * Needs no FirebaseApp here; Firebase's getInstance throws IllegalStateException when the
     * default app is not initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    /** Language of the messages that Firebase sends; carried in the issued link as "lang". */
    public synchronized void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }

    /**
     * Issues a one-time sign-in link for the address. No mail leaves this machine: the link is written
     * to the log, from where the user (or a test) opens it.
     */
    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            // Failures here are plain FirebaseException; Firebase raises subclasses such as
            // FirebaseAuthInvalidCredentialsException for a badly formatted address, so handlers
            // that test for those types match nothing here.
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        }
        if (actionCodeSettings == null || !actionCodeSettings.mHandleCodeInApp) {
            return Tasks.forException(new FirebaseException("Email sign-in links must be handled in the app (setHandleCodeInApp(true))."));
        }
        byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        String oobCode = android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        // A code stays valid until it is used or the process ends; Firebase's links also expire
        // after a time.
        mIssuedEmailLinkCodes.put(oobCode, email.trim().toLowerCase(Locale.ROOT));

        String host = actionCodeSettings.mDynamicLinkDomain;
        if (host == null || host.isEmpty()) {
            host = Uri.parse(actionCodeSettings.mUrl).getHost();
        }
        Uri.Builder link = new Uri.Builder().scheme("https").authority(host).path("/__/auth/action")
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", oobCode)
                .appendQueryParameter("continueUrl", actionCodeSettings.mUrl);
        if (actionCodeSettings.mAndroidPackageName != null) {
            link.appendQueryParameter("apn", actionCodeSettings.mAndroidPackageName);
        }
        if (mLanguageCode != null) {
            link.appendQueryParameter("lang", mLanguageCode);
        }
        Log.i(TAG, "Sign-in link for " + email.trim() + ": " + link.build());
        return Tasks.forResult(null);
    }

    /** Whether the link has the form of an email sign-in link (also when wrapped in a "link" parameter). */
    public boolean isSignInWithEmailLink(String link) {
        return oobCodeOf(link) != null;
    }

    /** Signs in the address with a link that sendSignInLinkToEmail issued for it; each link works once. */
    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        String oobCode = oobCodeOf(link);
        if (oobCode == null) {
            return Tasks.forException(new FirebaseException("The link is not an email sign-in link."));
        }
        String issuedTo = mIssuedEmailLinkCodes.get(oobCode);
        if (issuedTo == null) {
            return Tasks.forException(new FirebaseException("The action code is invalid. It may be malformed, expired, or already used."));
        }
        if (email == null || !issuedTo.equals(email.trim().toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new FirebaseException("The email address does not match the one the sign-in link was sent to."));
        }
        mIssuedEmailLinkCodes.remove(oobCode);
        return signIn(FirebaseUser.withEmail(issuedTo));
    }

    /**
     * The stand-in's own entry, used by the FirebaseUI stand-in: signs in the phone number that the
     * user entered on this machine (E.164, for example "+919812345678").
     */
    public synchronized Task<AuthResult> signInWithPhoneNumberOnThisDevice(String phoneNumber) {
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) {
            return Tasks.forException(new FirebaseException("The format of the phone number provided is incorrect: " + phoneNumber));
        }
        return signIn(FirebaseUser.withPhoneNumber(phoneNumber));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        // No AuthStateListener or IdTokenListener is told, as Firebase would do; signOut likewise
        // only clears the field.
        mCurrentUser = user;
        Log.i(TAG, "Signed in " + user);
        return Tasks.forResult(new SignInResult(user));
    }

    private static String oobCodeOf(String link) {
        if (link == null || link.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(link);
        if (!uri.isHierarchical()) {
            return null;
        }
        String wrapped = uri.getQueryParameter("link");
        if (wrapped != null && !wrapped.isEmpty()) {
            Uri inner = Uri.parse(wrapped);
            if (inner.isHierarchical()) {
                uri = inner;
            }
        }
        String oobCode = uri.getQueryParameter("oobCode");
        if (!"signIn".equals(uri.getQueryParameter("mode")) || oobCode == null || oobCode.isEmpty()) {
            return null;
        }
        return oobCode;
    }

    private static final class SignInResult implements AuthResult {
        private final FirebaseUser mUser;

        SignInResult(FirebaseUser user) {
            mUser = user;
        }

        @Override
        public FirebaseUser getUser() {
            return mUser;
        }
    }
}

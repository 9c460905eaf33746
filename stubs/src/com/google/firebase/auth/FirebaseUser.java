/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, com.google.firebase:firebase-auth),
 * which the registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FirebaseUIActivity, FirebaseUIPresenter).
 *
 * A user signed in on this machine by FirebaseAuth, with a phone number (FirebaseUI's phone entry)
 * or an email address (email sign-in link). The uid is derived from that identity, so the same
 * number or address always gives the same uid. getIdToken answers with a token that names the
 * identity, which the app sends to its own API server as the social login's access_token:
 *   phone sign-in:  "phone:+919812345678"
 *   email sign-in:  "email:someone@example.com"
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseUser {

    private final String mUid;
    private final String mPhoneNumber;
    private final String mEmail;

    private FirebaseUser(String phoneNumber, String email) {
        mPhoneNumber = phoneNumber;
        mEmail = email;
        mUid = uidFor(identity());
    }

    static FirebaseUser withPhoneNumber(String e164PhoneNumber) {
        return new FirebaseUser(e164PhoneNumber, null);
    }

    static FirebaseUser withEmail(String email) {
        return new FirebaseUser(null, email.trim().toLowerCase(java.util.Locale.ROOT));
    }

    public String getUid() {
        return mUid;
    }

    /** The address of an email-link user, null for a phone user. */
    public String getEmail() {
        return mEmail;
    }

    /** The E.164 number of a phone user, null for an email-link user. */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * A completed task with this user's ID token. The token is derived from the identity alone, so a
     * forced refresh gives the same string.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Firebase returns a signed JWT that expires and is renewed on forceRefresh; here the
        // plain identity string comes back and the flag is ignored.
        return Tasks.forResult(new GetTokenResult(identity()));
    }

    private String identity() {
        return mPhoneNumber != null ? "phone:" + mPhoneNumber : "email:" + mEmail;
    }

    /** 28 characters, the length of a Firebase uid, from the SHA-256 of the identity. */
    private static String uidFor(String identity) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(StandardCharsets.UTF_8));
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            StringBuilder uid = new StringBuilder(28);
            for (int i = 0; i < 28; i++) {
                uid.append(alphabet.charAt((digest[i] & 0xff) % alphabet.length()));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + mUid + (mPhoneNumber != null ? ", phone=" + mPhoneNumber : ", email=" + mEmail) + "}";
    }
}

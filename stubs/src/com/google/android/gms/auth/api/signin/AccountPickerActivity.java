/*
 * Stand-in for Google Sign-In's account chooser (com.google.android.gms:play-services-auth), which the
 * registry here does not serve. Own code: the screen that GoogleSignInClient.getSignInIntent() starts.
 * The app's manifest declares it:
 *   <activity android:name="com.google.android.gms.auth.api.signin.AccountPickerActivity" android:exported="false"/>
 *
 * It lists the device's Google accounts (AccountManager, type "com.google") as buttons and offers a
 * field to type an address (tag "email") with a button (tag "submit"); views are built in code. The
 * chosen address is signed in on this machine: the returned GoogleSignInAccount (the real class) has
 * that address when the options asked for email, and the ID token "google:<address>" when they asked
 * for one. The account is saved where GoogleSignIn.getLastSignedInAccount finds it, and the screen
 * finishes with RESULT_OK. Back leaves with RESULT_CANCELED. Options that name an account
 * (setAccountName) or a start Intent with EXTRA_ACCOUNT_NAME sign that account in at once.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class AccountPickerActivity extends Activity {

    /** Optional start extra: an address to sign in as if the user had typed it. */
    public static final String EXTRA_ACCOUNT_NAME = "com.google.android.gms.auth.api.signin.AccountPickerActivity.ACCOUNT_NAME";

    static final String EXTRA_OPTIONS = "com.google.android.gms.auth.api.signin.AccountPickerActivity.OPTIONS";
    static final String EXTRA_SIGNED_IN_ACCOUNT = "googleSignInAccount";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private GoogleSignInOptions mOptions;
    private EditText mEmailField;
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOptions = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        if (mOptions == null) {
            mOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;
        }

        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Choose an account");
        title.setTextSize(20);
        root.addView(title);

        for (Account account : deviceAccounts()) {
            Button accountButton = new Button(this);
            accountButton.setText(account.name);
            accountButton.setAllCaps(false);
            accountButton.setOnClickListener(v -> signIn(account.name));
            root.addView(accountButton);
        }

        mEmailField = new EditText(this);
        mEmailField.setTag("email");
        mEmailField.setHint("Email");
        mEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailField.setSingleLine(true);
        root.addView(mEmailField);

        Button submit = new Button(this);
        submit.setTag("submit");
        submit.setText("Sign in");
        submit.setOnClickListener(v -> signIn(mEmailField.getText().toString()));
        root.addView(submit);

        setContentView(root);

        if (savedInstanceState == null) {
            String given = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
            if (given == null && mOptions.getAccount() != null) {
                given = mOptions.getAccount().name;
            }
            if (given != null) {
                mEmailField.setText(given);
                signIn(given);
            }
        }
    }

    private Account[] deviceAccounts() {
        try {
            return AccountManager.get(this).getAccountsByType("com.google");
        } catch (SecurityException e) {
            return new Account[0];
        }
    }

    private void signIn(String typed) {
        if (mDone) {
            return;
        }
        String email = typed.trim().toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) {
            mEmailField.setError("Enter a valid email address");
            return;
        }
        mDone = true;

        boolean emailRequested = false;
        for (Scope scope : mOptions.getScopes()) {
            if ("email".equals(scope.getScopeUri())) {
                emailRequested = true;
            }
        }
        String id = accountIdFor(email);
        String idToken = mOptions.isIdTokenRequested() ? "google:" + email : null;
        long expiresAtSeconds = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        Set<Scope> granted = new HashSet<>(mOptions.getScopes());
        // play-services-base's own factory of GoogleSignInAccount (obfuscated name in the served version):
        // id, idToken, email, displayName, givenName, familyName, photoUrl, expiry (s), obfuscated id, scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zab(id, idToken, emailRequested ? email : null,
                null, null, null, null, expiresAtSeconds, id, granted);
        Storage.getInstance(this).saveDefaultGoogleSignInAccount(account, mOptions);

        Intent result = new Intent();
        result.putExtra(EXTRA_SIGNED_IN_ACCOUNT, account);
        setResult(RESULT_OK, result);
        finish();
    }

    /** A 21-digit account id, the form of a Google account id, from the SHA-256 of the address. */
    private static String accountIdFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("1");
            for (int i = 0; id.length() < 21; i++) {
                id.append((digest[i] & 0xff) % 10);
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

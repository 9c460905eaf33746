/*
 * Stand-in for the Facebook SDK's login screen (com.facebook.android:facebook-login), which the registry
 * here does not serve. Own code: the screen that LoginManager's login starts. The app's manifest
 * declares it:
 *   <activity android:name="com.facebook.login.FacebookLoginActivity" android:exported="false"/>
 *
 * It asks for the Facebook account's email address or phone number (EditText tag "login", views built
 * in code) and shows the permissions asked for. "Continue" (tag "submit") logs in on this machine: the
 * result carries the access token "facebook:<address or number>", a user id derived from it, and the
 * permissions granted (those asked, plus public_profile). "Cancel" (tag "cancel") or Back leaves with
 * RESULT_CANCELED. A start Intent with EXTRA_LOGIN submits that address or number at once.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class FacebookLoginActivity extends Activity {

    /** Optional start extra: an email address or phone number to log in with, as if typed. */
    public static final String EXTRA_LOGIN = "com.facebook.login.FacebookLoginActivity.LOGIN";

    static final String EXTRA_PERMISSIONS = "com.facebook.login.FacebookLoginActivity.PERMISSIONS";
    static final String EXTRA_RESULT_TOKEN = "com.facebook.login.FacebookLoginActivity.TOKEN";
    static final String EXTRA_RESULT_USER_ID = "com.facebook.login.FacebookLoginActivity.USER_ID";
    static final String EXTRA_RESULT_GRANTED = "com.facebook.login.FacebookLoginActivity.GRANTED";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{7,15}");

    private EditText mLoginField;
    private String[] mRequestedPermissions;
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestedPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (mRequestedPermissions == null) {
            mRequestedPermissions = new String[0];
        }

        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        title.setTextSize(20);
        root.addView(title);

        TextView asked = new TextView(this);
        asked.setText("The app asks for: " + TextUtils.join(", ", grantedPermissions()));
        root.addView(asked);

        mLoginField = new EditText(this);
        mLoginField.setTag("login");
        mLoginField.setHint("Email address or phone number");
        mLoginField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mLoginField.setSingleLine(true);
        root.addView(mLoginField);

        Button submit = new Button(this);
        submit.setTag("submit");
        submit.setText("Continue");
        submit.setOnClickListener(v -> submit(mLoginField.getText().toString()));
        root.addView(submit);

        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);

        setContentView(root);

        String given = getIntent().getStringExtra(EXTRA_LOGIN);
        if (given != null && savedInstanceState == null) {
            mLoginField.setText(given);
            submit(given);
        }
    }

    private Set<String> grantedPermissions() {
        Set<String> granted = new LinkedHashSet<>();
        granted.add("public_profile");
        for (String permission : mRequestedPermissions) {
            granted.add(permission);
        }
        return granted;
    }

    private void submit(String typed) {
        if (mDone) {
            return;
        }
        String login = typed.trim();
        if (EMAIL.matcher(login).matches()) {
            login = login.toLowerCase(Locale.ROOT);
        } else {
            String compact = login.replaceAll("[\\s\\-().]", "");
            if (!PHONE.matcher(compact).matches()) {
                mLoginField.setError("Enter your email address or phone number");
                return;
            }
            login = compact;
        }
        mDone = true;
        Intent result = new Intent();
        // Facebook returns an opaque token issued by its servers. This token is built from the
        // login itself, so it carries the address or number the user typed.
        result.putExtra(EXTRA_RESULT_TOKEN, "facebook:" + login);
        result.putExtra(EXTRA_RESULT_USER_ID, userIdFor(login));
        // Every asked permission counts as granted here. On Facebook the user may turn some down,
        // and the result then lists those as declined.
        result.putExtra(EXTRA_RESULT_GRANTED, grantedPermissions().toArray(new String[0]));
        setResult(RESULT_OK, result);
        finish();
    }

    /** A 15-digit numeric id, the form of a Facebook user id, from the SHA-256 of the login. */
    private static String userIdFor(String login) {
        try {
            // Facebook assigns user ids on its servers. Here the id is computed from the login, so
            // the same login always gets the same id.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(login.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("1");
            for (int i = 0; id.length() < 15; i++) {
                id.append((digest[i] & 0xff) % 10);
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

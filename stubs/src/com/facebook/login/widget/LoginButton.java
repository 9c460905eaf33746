/*
 * Stand-in for com.facebook.login.widget.LoginButton (Facebook SDK, com.facebook.android:facebook-login),
 * which the registry here does not serve. Own code, written from this app's callers
 * (ui.loginphase2.newlogin.FirebaseUIActivity: findViewById + performClick(); databinding
 * ActivityLoginBinding) and its layout (activity_login, which inflates it from XML).
 *
 * A Button that, when clicked, starts a Facebook login through LoginManager from the activity it is
 * shown in (asking for public_profile), or logs out when a user is logged in. Its text says which.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        updateText();
        setOnClickListener(v -> {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            } else {
                Activity activity = activityOf(getContext());
                if (activity == null) {
                    throw new IllegalStateException("LoginButton must be shown in an Activity to log in");
                }
                LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
            }
            updateText();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateText();
    }

    private void updateText() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Continue with Facebook");
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

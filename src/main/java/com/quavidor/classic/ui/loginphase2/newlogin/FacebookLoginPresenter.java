/*
 * Runs Facebook sign-in as a FirebaseUIPresenter variant and hands the resulting access token to
 * the inherited socialLogin with the FACEBOOK option. onCreate must come first: it initializes the
 * SDK, creates the CallbackManager and starts the login at once. The login's outcome reaches the
 * registered callback only when the host forwards its activity result to onActivityResult, which
 * feeds mCallbackManager. Success shows progress before the backend call, while cancel and error
 * hide it and show a popup.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavidor.classic.R;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.ArrayList;

public class FacebookLoginPresenter extends FirebaseUIPresenter {

    private static final String TAG = FacebookLoginPresenter.class.getSimpleName();
    private CallbackManager mCallbackManager;

    FacebookLoginPresenter(NewLoginContract.View view) {
        super(view);
    }

    @Override
    public void onCreate() {
        FacebookSdk.fullyInitialize();
        mCallbackManager = CallbackManager.Factory.create();
        initializeFacebook();
    }

    /**
     * Checks for a null view before toggling the progress indicator; all three callbacks use it.
     */
    private void doProgressUpdate(Boolean show) {
        if (null != mLoginView)
            mLoginView.showProgress(show);
    }

    /**
     * Asks for the email and public_profile read permissions, using the view's Activity to launch
     * the Facebook login.
     */
    private void initializeFacebook() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(mLoginView.getActivity(), permissions);
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                doProgressUpdate(true);

                String fbAccessToken = loginResult.getAccessToken().getToken();
                Log.d(TAG, "Facebook Login Success");
                socialLogin(fbAccessToken, null, SocialLoginOption.FACEBOOK);
            }

            @Override
            public void onCancel() {
                doProgressUpdate(false);
                Log.d(TAG, "Facebook Login Cancelled");
                mLoginView.showPopupMessage(mLoginView.getContext().getString(R.string.facebook), mLoginView.getContext().getString(R.string.login_cancelled_message));
            }

            @Override
            public void onError(FacebookException error) {
                doProgressUpdate(false);
                Log.d(TAG, "Facebook Login Failed" + error.toString());
                // Any Facebook error is shown to the user as a connection problem; the exception
                // text only goes to the log.
                mLoginView.showPopupMessage(mLoginView.getContext().getString(R.string.facebook), mLoginView.getContext().getString(R.string.internet_connection_message));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleLoginFailure(ErrorResponse errorResponse) {
        // Replaces the base failure handling with a Facebook logout, which clears the session
        // LoginManager holds.
        LoginManager.getInstance().logOut();
    }
}

/*
 * Runs the login screen. Google sign-in comes back through the FirebaseUI result in
 * onActivityResult, and its token is posted to the app server. Facebook login is handed to a
 * FacebookLoginPresenter kept in mFirebaseUiPresenter, which also receives forwarded activity and
 * permission results. A server response with a refresh token either opens a device-delink dialog,
 * when too many devices are linked, or goes to handleLoginSuccess, which stores tokens and user
 * data, logs analytics and opens home. Each attempt saves its token and option in fields so that
 * update() can retry it when a delink notification arrives; observers are registered only between
 * onResume and onPause.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.APIClient;
import com.quavidor.classic.interfaces.IDialogClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.LoginResponse;
import com.quavidor.classic.model.UserLogin;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import retrofit2.Response;

public class FirebaseUIPresenter implements NewLoginContract.Presenter, NotificationManager.Observer {
    /**
     * Only activity results with this request code are parsed as a FirebaseUI IdpResponse.
     */
    private static final int RC_SIGN_IN = 123;
    NewLoginContract.View mLoginView;
    List<AuthUI.IdpConfig> providers;
    /**
     * Replaced on every socialLogin call and reset to an empty map by socialLoginForGoogle;
     * update() reuses this presenter's map when retrying a non-Google login.
     */
    Map<String, String> extraParams = new HashMap<>();
    /**
     * The token and option of the latest attempt, set before the network call so that update() can
     * repeat the same login after a device delink.
     */
    private String mAccessToken;
    private SocialLoginOption mSocialLoginOption;
    /**
     * Delegate for Facebook login, null until onFacebookLoginInitialize; update() prefers its
     * saved token and option once it has made an attempt.
     */
    private FirebaseUIPresenter mFirebaseUiPresenter;

    public FirebaseUIPresenter(NewLoginContract.View loginView) {
        this.mLoginView = loginView;

    }

    /**
     * Shared by the server callbacks, which can run after onDestroy has cleared the view.
     */
    private void doProgressUpdate(Boolean showProgress) {
        if (mLoginView != null)
            mLoginView.showProgress(showProgress);
    }

    @Override
    public void onCreate() {
        ClassicTracker.get().logScreenVisits("Login", null, false);
        // An already logged-in guest or user skips this screen, but only when the intent carries a
        // bundle whose "from_home_screen" flag is false; a missing bundle keeps the login screen
        // open.
        if ((ClassicUtil.isGuestLoggedIn(mLoginView.getContext()) || ClassicUtil.isUserLoggedIn(mLoginView.getContext())) && mLoginView.getIntentBundle() != null && !mLoginView.getIntentBundle().getBoolean("from_home_screen", false)) {
            mLoginView.launchHomeActivity(mLoginView.getIntentBundle());
        }
        // Sampling decides whether the skip button is in the layout at all. The guest flag below
        // then toggles it separately, so both calls shape what is shown.
        if (ClassicUtil.allowSampling(mLoginView.getContext(), false)) {
            mLoginView.showSkipButton(View.VISIBLE);
        } else {
            mLoginView.showSkipButton(View.GONE);
        }
        if (!ClassicUtil.isGuestLoggedIn(mLoginView.getContext())) {
            mLoginView.toggleSkipButtonVisibility(false);
        } else {
            mLoginView.toggleSkipButtonVisibility(true);
        }


    }

    @Override
    public void onResume() {

        // Delink notifications reach update() only while the screen is resumed; anything posted
        // while paused is not seen here.
        NotificationManager.getInstance().addObserver(Notification.DEVICE_DEELINKED, this);
        NotificationManager.getInstance().addObserver(Notification.LOGIN_DEVICES_DELINK, this);
    }

    @Override
    public void onPause() {
        NotificationManager.getInstance().removeObserver(Notification.DEVICE_DEELINKED, this);
        NotificationManager.getInstance().removeObserver(Notification.LOGIN_DEVICES_DELINK, this);

    }

    @Override
    public void onDestroy() {
        // After this, doProgressUpdate and the Google login callbacks check for a missing view.
        mLoginView = null;
    }


    public void onSkinping() {

    }

    @Override
    public void onFacebookLoginInitialize() {
        Logger.d("onFacebookLoginInitialize");
        // Each call replaces the previous delegate. The delegate shares this view, so its
        // callbacks drive the same screen.
        mFirebaseUiPresenter = new FacebookLoginPresenter(mLoginView);
        mFirebaseUiPresenter.onCreate();
    }

    @Override
    public void onLoginWithAccountKitEmail() {
        Logger.d("onLoginWithAccountKitEmail");

    }

    @Override
    public void onLoginWithAccountKitMobile() {
        Logger.d("onLoginWithAccountKitMobile");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == RC_SIGN_IN) {
                // IdpResponse is null when the user backs out of the sign-in flow. In that case
                // the code falls through to forwarding.
                IdpResponse response = IdpResponse.fromResultIntent(data);
                // Successfully signed in
                if (resultCode == Activity.RESULT_OK) {
                    // The identity provider token from FirebaseUI is what the app server receives,
                    // not a Firebase user token.
                    socialLoginForGoogle(response.getIdpToken());
                    Log.e("TAG", "user"+ FirebaseAuth.getInstance().getCurrentUser());
                } else if (response != null) {
                    // Sign in failed; a null response means the user cancelled the sign-in flow.
                    response.getError().getErrorCode();
                }
            }
            // Every result, including RC_SIGN_IN, is also passed to the Facebook delegate when one
            // exists, so that it can pick up the Facebook SDK's own request codes.
            if (mFirebaseUiPresenter != null) {
                mFirebaseUiPresenter.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Error e) {
            Logger.e(e, " found error while getting RC_SIGN_IN");

        }
    }

    @Override
    public void onPermissionStatusChanged(int requestCode, int grantResult) {
        // The delegate must already exist, which means onFacebookLoginInitialize has to run before
        // any permission result arrives.
        mFirebaseUiPresenter.onPermissionStatusChanged(requestCode, grantResult);
    }

    @Override
    public void onSkip() {
        Bundle bundle = mLoginView.getIntentBundle();
        // Coming from a deep link there may be no screen underneath, so skipping opens home with
        // the original extras. Otherwise finishing returns to the previous screen.
        if (bundle != null && bundle.getBoolean("from_deeplink")) {
            launchHomeActivity();
        } else {
            ((Activity) mLoginView.getContext()).finish();
        }
    }


    /**
     * The generic server login used by subclasses such as the Facebook delegate. It records the
     * token, option and extras first, then lets NetworkManager post them and handles the reply in
     * the callback.
     */
    protected void socialLogin(String authToken, Map<String, String> extraParams, SocialLoginOption socialLoginOption) {
        Logger.d("Social login called for " + socialLoginOption);
        doProgressUpdate(true);
        this.extraParams = extraParams;
        mAccessToken = authToken;
        mSocialLoginOption = socialLoginOption;
        NetworkManager.getInstance(mLoginView.getContext()).socialLogin(
                socialLoginOption, authToken, extraParams,
                new ResponseCallback<LoginResponse>() {


                    @Override
                    public void onSuccess(LoginResponse response) {
                        Logger.d(" We got login resposnse from our server" + (response.getData() != null ? response.getData().getUser().getStatus() : null));
                        doProgressUpdate(false);
                        // A reply without data, or with an empty refresh token, is treated as a
                        // failure with error null. That shows only the toast and no popup.
                        if (response.getData() == null
                                || TextUtils.isEmpty(response.getData().getRefreshToken())) {
                            handleLoginFailure(null);
                        } else {
                            // When the device limit is reached, the dialog appears only if the
                            // server sent a delink message. With a null message the progress is
                            // hidden and nothing else happens.
                            if (response.getData().isMaxDeviceConnected()) {
                                if (response.getData().getDelinkMessage() != null) {
                                    showDeviceDeLinkDialog(mLoginView.getContext().getString(R.string.maximum_device_connected),
                                            response.getData().getDelinkMessage(), response, socialLoginOption

                                   );
                                }
                            } else {
                                handleLoginSuccess(response, socialLoginOption);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ErrorResponse error) {

                        Logger.d(" We got error from our server");
                        doProgressUpdate(false);
                        handleLoginFailure(error);
                    }
                });
    }

    /**
     * Google login goes through APIClient instead of NetworkManager. It saves a Google token and
     * option for retries, then builds request headers by hand.
     */
    protected void socialLoginForGoogle(String authToken) {
        Logger.d("Social login called for " + SocialLoginOption.GOOGLEPLUS);
        doProgressUpdate(true);
        this.extraParams = new HashMap<>();
        mAccessToken = authToken;
        mSocialLoginOption = SocialLoginOption.GOOGLEPLUS;
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // An access token is already stored when, for example, a guest session exists; only then
        // is it sent as a Bearer Authorization header.
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(ClassicApplication.getContext()))) {
            headerMap.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(ClassicApplication.getContext()));
        }

        // Both "versionName" and "version" carry the version name string; no version code is sent.
        headerMap.put("versionName", ClassicUtil.getApplicationVersionName(ClassicApplication.getContext()));
        headerMap.put("version", ClassicUtil.getApplicationVersionName(ClassicApplication.getContext()));

        headerMap.put("platform", "android");

        // This callback can run off the main thread. Every view call below is therefore posted
        // with runOnUiThread, after first checking that onDestroy has not cleared the view.
        APIClient.Companion.doLoginForGooglePlus(headerMap, mLoginView.getContext(), authToken, new APIClient.RetrofitCallbackListener() {
            @Override
            public void onSuccessResponseListener(Response<Object> response) {
                if (response != null) {
                    Logger.d("ras response = " + response.toString());
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            try {
                                // The body arrives as Object and is cast to LoginResponse. The
                                // checks that follow mirror socialLogin: no refresh token means
                                // failure, too many devices opens the dialog when a message
                                // exists, and anything else is a success.
                                LoginResponse loginResponse = (LoginResponse) response.body();
                                Logger.d(" We got login resposnse from our server" + (loginResponse.getData() != null ? loginResponse.getData().getUser().getStatus() : null));

                                if (mLoginView == null) {
                                    return;
                                }
                                mLoginView.getActivity().runOnUiThread(() -> {
                                    doProgressUpdate(false);
                                });
                                if (loginResponse.getData() == null
                                        || TextUtils.isEmpty(loginResponse.getData().getRefreshToken())) {
                                    mLoginView.getActivity().runOnUiThread(() -> {
                                        handleLoginFailure(null);
                                    });

                                } else {
                                    if (loginResponse.getData().isMaxDeviceConnected()) {
                                        if (loginResponse.getData().getDelinkMessage() != null) {
                                            mLoginView.getActivity().runOnUiThread(() -> {
                                                showDeviceDeLinkDialog(mLoginView.getContext().getString(R.string.maximum_device_connected),
                                                        loginResponse.getData().getDelinkMessage(), loginResponse, SocialLoginOption.GOOGLEPLUS

                                                );
                                            });

                                        }
                                    } else {
                                        mLoginView.getActivity().runOnUiThread(() -> {
                                            handleLoginSuccess(loginResponse, SocialLoginOption.GOOGLEPLUS);
                                        });

                                    }
                                }
                            } catch (Error e) {
                                Logger.e("unable to cast response to Login response", e);
                            }
                        } else
                            Logger.d("google plus call body is null");
                        // This only logs. After a successful call with a null body the spinner
                        // stays up, because no branch here hides it.
                        if (response.errorBody() == null)
                            Logger.d("google plus call error body is null");

                    } else Logger.d("unsuccessful google plus call");
                } else Logger.d("response null for google plus call");
            }

            @Override
            public void onFailureResponseListener() {
                // A transport-level failure hides the progress and shows the generic failure
                // toast, with no server error details.
                Logger.e("We got some error while connecting to server");
                Logger.d(" We got error from our server");
                if (mLoginView == null) {
                    return;
                }
                mLoginView.getActivity().runOnUiThread(() -> {
                    doProgressUpdate(false);
                    handleLoginFailure(null);
                });
            }
        });
    }

    protected void handleLoginFailure(ErrorResponse error) {
        Logger.d("We got login failure response from our server");
        // The toast is always shown. A popup follows only when an ErrorResponse exists, with the
        // server's debug message if it is available and a fixed message otherwise.
        Toast.makeText(
                mLoginView.getContext(),
                mLoginView.getContext().getString(
                        R.string.login_failed),
                Toast.LENGTH_SHORT).show();
        if (error != null) {
            if (error.isErrorResponseAvailable()) {
                mLoginView.showPopupMessage(mLoginView.getContext().getString(
                        R.string.login_failed), error.meta.debugMessage);
            } else {
                mLoginView.showPopupMessage(mLoginView.getContext().getString(
                        R.string.login_failed),
                        mLoginView.getContext().getString(
                                R.string.unable_login_message));
            }
        }
    }

    // create and save user credentials

    // check for new user and send event

    // check for first login
    protected void handleLoginSuccess(LoginResponse response, SocialLoginOption socialLoginOption) {
        // The order matters: the guest flag is cleared and tokens and user data are stored before
        // analytics run and home is launched, so the next screen sees a logged-in user.
        Logger.d("Login successful from our server");
        Toast.makeText(mLoginView.getContext(),
                mLoginView.getContext().getString(
                        R.string.login_success),
                Toast.LENGTH_SHORT).show();

        ClassicUtil.setIsGuestLoggedIn(mLoginView.getContext(), false);
        saveLoginResponse(response, socialLoginOption);
        checkForFirstLogin(response, socialLoginOption);
        sendLoginEvent(socialLoginOption, "Success", false);
        launchHomeActivity();
    }

    private void launchHomeActivity() {
        // The current intent extras, such as deep-link data, are copied into a new bundle so they
        // reach the home screen.
        Bundle bundle = new Bundle();
        if (mLoginView.getIntentBundle() != null) {
            bundle.putAll(mLoginView.getIntentBundle());
        }
        mLoginView.launchHomeActivity(bundle);
    }

    protected void saveLoginResponse(LoginResponse loginResponse, SocialLoginOption loginOption) {
        String accessToken = loginResponse.getData().getAccessToken();
        String refreshToken = loginResponse.getData().getRefreshToken();
        // Tokens are stored only when both are non-empty, so a reply carrying just one of them
        // keeps the previously stored pair.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            ClassicUtil.setAccessTokens(mLoginView.getContext(), accessToken,
                    refreshToken);
        }
        if (loginResponse.getData().getUser() != null) {
            UserLogin u = loginResponse.getData().getUser();
            int expiry = loginResponse.getData().getExpires();
            // The trial start date is formatted twice, once into trialExpiryDate and once into
            // createdDate. Despite its name, trialExpiryDate ends up stored as the trial start
            // date.
            String trialExpiryDate = ClassicUtil.getStartDate(loginResponse.getData().getUser().getTrialStartDate());
            String currentDay = loginResponse.getMeta().getCurrentDate();
            boolean isSubscribed = loginResponse.getData().getUser().getSubscribed();
            boolean isFirstLogin = u.getFirstLogin();
            // A first login resets the welcome and expiry dialog flags, so both dialogs can appear
            // again for this account.
            if (isFirstLogin) {
                ClassicUtil.setIsWelcomeDialogShown(mLoginView.getContext(), false);
                ClassicUtil.setIsExpiryDialogShown(mLoginView.getContext(), false);
            }
            int trialDuration = loginResponse.getData().getTrialDuration();
            int trialDays = u.getTrialDays();
            String createdDate = ClassicUtil.getStartDate(loginResponse.getData().getUser().getTrialStartDate());
            String trialExpiryDateFinal = ClassicUtil.getStartDate(loginResponse.getData().getUser().getTrialExpiry());

            ClassicUtil.setPreviewTime(mLoginView.getContext(), loginResponse.getData().getPreview());
            ClassicUtil.setIsUserSubscribed(mLoginView.getContext(), isSubscribed);
            ClassicUtil.setIsFirstLogin(mLoginView.getContext(), isFirstLogin);
            ClassicUtil.setTrialDuration(mLoginView.getContext(), trialDuration);
            ClassicUtil.setTrialDays(mLoginView.getContext(), trialDays);
            ClassicUtil.setCreatedTimeStamp(mLoginView.getContext(), createdDate);
            ClassicUtil.setTrialExpiry(mLoginView.getContext(), trialExpiryDateFinal);
            ClassicUtil.setTrialStartlDate(mLoginView.getContext(), trialExpiryDate);
            ClassicUtil.setIsNewDevice(mLoginView.getContext(), loginResponse.getData().isNewDevice());
            ClassicUtil.setIsOptOut(mLoginView.getContext(), loginResponse.getData().getUser().isOptOut());
            ClassicUtil.setUserStatus(mLoginView.getContext(), loginResponse.getData().getUser().getStatus());
            ClassicUtil.setPramotionCoupenAvailableStatus(mLoginView.getContext(), loginResponse.getData().getUser().isClassicalPromotion());
            // The server's current date from meta is stored as access time only when present,
            // which keeps any earlier value otherwise.
            if (!TextUtils.isEmpty(currentDay)) {
                ClassicUtil.setAcssesTime(mLoginView.getContext(), currentDay);
            }
            // An expiry of 0 is treated as absent, and the stored expiry time is left unchanged.
            if (!(expiry == 0)) {
                ClassicUtil.setExpiryTime(mLoginView.getContext(), expiry);
            }
            ClassicUtil.setUserDetails(mLoginView.getContext(), u);
            // Facebook, Google and the two account-kit options map to fixed strings; any other
            // option is stored by its enum toString. Only the mobile option also stores the phone
            // number.
            if (loginOption.equals(SocialLoginOption.FACEBOOK)) {
                ClassicUtil.setLoginOption(mLoginView.getContext(), "facebook");
            } else if (loginOption.equals(SocialLoginOption.GOOGLEPLUS)) {
                ClassicUtil.setLoginOption(mLoginView.getContext(), "google");
            } else if (loginOption.equals(SocialLoginOption.ACCOUNT_KIT_MOBILE)) {
                ClassicUtil.setLoginOption(mLoginView.getContext(), "Account_Kit_Mobile");
                ClassicUtil.setMobileNumber(mLoginView.getContext(), u.getPhone());
            } else if (loginOption.equals(SocialLoginOption.ACCOUNT_KIT_EMAIL)) {
                ClassicUtil.setLoginOption(mLoginView.getContext(), "Account_Kit_Email");
            } else {
                ClassicUtil.setLoginOption(mLoginView.getContext(), loginOption.toString());
            }
        }
    }

    protected void checkForFirstLogin(LoginResponse response, SocialLoginOption socialLoginOption) {
        // Registration analytics fire only on a user's first login. Email logs a verification
        // event instead, and options not listed here log nothing.
        if (response.getData().getUser().getFirstLogin()) {

            if (socialLoginOption.equals(SocialLoginOption.EMAIL)) {
                ClassicTracker.get().logVerificationEvents();
            } else if (socialLoginOption.equals(SocialLoginOption.FACEBOOK)) {
                sendRegistrationEvent(SocialLoginOption.FACEBOOK, "Success");
            } else if (socialLoginOption.equals(SocialLoginOption.ACCOUNT_KIT_MOBILE)) {
                sendRegistrationEvent(SocialLoginOption.ACCOUNT_KIT_MOBILE, "Success");
            } else if (socialLoginOption.equals(SocialLoginOption.ACCOUNT_KIT_EMAIL)) {
                sendRegistrationEvent(SocialLoginOption.ACCOUNT_KIT_EMAIL, "Success");
            } else if (socialLoginOption.equals(SocialLoginOption.GOOGLEPLUS)) {
                sendRegistrationEvent(SocialLoginOption.GOOGLEPLUS, "Success");
            }
        }
    }

    private void sendRegistrationEvent(SocialLoginOption socialLoginOption, String loaginStatus) {
        HashMap<String, String> extraParam = new HashMap<>();
        extraParam.put("Login_Status", loaginStatus);

        extraParam.put("Type", ClassicTracker.get().getLoginType(socialLoginOption));

        // The event key depends on device type, so a tablet first login with Google logs
        // "Registration_Tablet" with Type set from getLoginType(GOOGLEPLUS).
        String key = "Registration_Phone";

        if (ClassicUtil.getIsTablet()) {
            key = "Registration_Tablet";
        }
        ClassicTracker.get().logEvent("Registration", key,
                "", extraParam, false);


    }

    /**
     * handleLoginSuccess, the only caller shown, passes isLinked false, so "Device_Link_Status" is
     * "Unlinked" there. The same key goes to several trackers below.
     */
    private void sendLoginEvent(SocialLoginOption socialLoginOption, String loaginStatus, boolean isLinked) {
        WeakHashMap<String, String> extraParam = new WeakHashMap<>();
        extraParam.put("Login_Status", loaginStatus);
        extraParam.put("Type", ClassicTracker.get().getLoginType(socialLoginOption));
        extraParam.put("Device_Link_Status", isLinked ? "Linked" : "Unlinked");

        String key = "Login_Phone";
        if (ClassicUtil.getIsTablet()) {
            key = "Login_Tablet";
        }
        ClassicTracker.get().logEvent("Login", key, "", extraParam, false);
        ClassicTracker.get().logLoginAdwords();
        ClassicTracker.get().logFBAnalyticsEvent(key, extraParam);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("Type", ClassicTracker.get().getLoginType(socialLoginOption));
        ClassicTracker.get().logEventForAppsFlyer(key,eventValue);

    }

    @Override
    public void update(Notification action, android.os.Bundle bundle) {
        // The login to retry or fail is the Facebook delegate's when it made one, otherwise this
        // presenter's own (phone, email, Google).
        FirebaseUIPresenter login = mFirebaseUiPresenter != null && mFirebaseUiPresenter.mSocialLoginOption != null
                ? mFirebaseUiPresenter : this;
        switch (action) {
            case LOGIN_DEVICES_DELINK:
                if (bundle != null) {
                    // A notification carrying a bundle, with no login option, ends here. logout
                    // returns at once for a null option.
                    if (login.mSocialLoginOption == null) {
                        logout(login.mSocialLoginOption);
                        return;
                    }
                }
                // Retries the login with the stored token and option. Google goes through its own
                // endpoint, while other providers reuse this presenter's extraParams.
                if (login.mSocialLoginOption.equals(SocialLoginOption.GOOGLEPLUS)) {
                    // The retry always runs on this presenter, even when the token came from the
                    // delegate. Its reply is handled here, and this presenter's fields take the
                    // token and option.
                    socialLoginForGoogle(login.mAccessToken);
                } else {
                    socialLogin(login.mAccessToken, extraParams, login.mSocialLoginOption);
                }
                break;
            case DEVICE_DEELINKED:
                // The notification without a bundle is ignored. With one, the server's title and
                // message are shown, and the failure toast comes from whichever presenter made the
                // login. Stored user preferences are then cleared and the spinner is hidden.
                if (bundle != null) {
                    String title = bundle.getString("Error_title");
                    String msg = bundle.getString("Error_Message");
                    mLoginView.showDeLinkMessage(title, msg);
                    login.handleLoginFailure(null);
                    ClassicUtil.clearUserPreferences(mLoginView.getContext());
                    doProgressUpdate(false);
                }
                break;
        }
    }

    /**
     * Hides progress before the dialog. Confirming opens the delink screen with the new access
     * token and user id from this response, while declining signs out of the provider.
     */
    public void showDeviceDeLinkDialog(String title, String message, LoginResponse response, final SocialLoginOption socialLoginOption) {
        doProgressUpdate(false);
        mLoginView.showDeviceDeLinkDialog(title, message, new IDialogClickListener() {
            @Override
            public void onPositiveAction() {
                mLoginView.launchDeviceDeLink(response.getData().getAccessToken(), response.getData().getUser().get_id());
            }

            @Override
            public void onNegativeAction() {
                logout(socialLoginOption);
            }
        });
    }

    /**
     * Only the Facebook option ends a provider session, through the SDK's LoginManager. Stored app
     * preferences are not touched here.
     */
    private void logout(SocialLoginOption loginOption) {
        if (loginOption == null) {
            return;
        }
        if (loginOption.equals(SocialLoginOption.FACEBOOK)) {
            LoginManager.getInstance().logOut();
        } else if (loginOption.equals(SocialLoginOption.ACCOUNT_KIT_MOBILE)) {

        } else if (loginOption.equals(SocialLoginOption.ACCOUNT_KIT_EMAIL)) {

        } else if (loginOption.equals(SocialLoginOption.GOOGLEPLUS)) {

        }
    }


}

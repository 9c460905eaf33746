/*
 * Decides where the splash screen goes and prepares a guest session on first launch. Navigation
 * waits for two things, the display timer and a login outcome, recorded in mSplashTimeout and
 * mGuestAPIResponse; whichever arrives last runs on through timerAction or showStatus. onCreate
 * must run first, because both paths write into mBundle. Without a stored session, login needs
 * READ_PHONE_STATE and then a guest login call whose response is saved through ClassicUtil before
 * a trial dialog or Home; a stored session or known user goes to Home or the login screen.
 */
package com.quavidor.classic.ui.loginphase2.newsplash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.IDialogClickListener;
import com.quavidor.classic.model.LoginResponse;
import com.quavidor.classic.model.UserLogin;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.FullScreenDialog;

public class SplashPresenter implements SplashContract.Presenter {
    private static final String TAG = SplashPresenter.class.getSimpleName();
    /**
     * Request code 124 (binary 1111100); onPermissionStatusChanged does not check which code comes
     * back.
     */
    private static final byte GET_READ_PHONE_STATE_REQUEST = 0b1111100;
    private SplashContract.View mSplashView;
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * True once the outcome is a stored session, a known user or error 2007; steers timerAction to
     * navigation instead of the guest status path.
     */
    private boolean mLaunchHomeScreen;
    /**
     * Sends a ready session to the login screen instead of Home.
     */
    private boolean mLaunchLogin;
    /**
     * Set only by the timer runnable.
     */
    private boolean mSplashTimeout;
    /**
     * Set when a login outcome is known; cleared again on a guest login error that shows Retry.
     */
    private boolean mGuestAPIResponse;
    private boolean mIsExpiryDialogShown;
    private Bundle mBundle;
    /**
     * Set on denial and consumed by the next onResume, so the settings popup shows once per
     * denial.
     */
    private boolean mShowPermissionDialog = false;
    /**
     * Once true, later resumes no longer restart the login check.
     */
    private boolean mPermissionGranted = false;

    public SplashPresenter(SplashContract.View mSplashView) {
        this.mSplashView = mSplashView;
    }

    @Override
    public void startSplashTimer(long _time) {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mSplashTimeout = true;
                timerAction();
            }
        };
        // Created on the calling thread, the main thread when started from onCreate, so the
        // runnable and its navigation run there.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, _time);
    }

    /**
     * Trace: if guest login succeeds at 1 s, showStatus waits; the timer at 3 s reaches showStatus
     * with both flags set and proceeds. If login ends at 5 s, the timer's call does nothing and
     * the success callback proceeds instead.
     */
    private void timerAction() {
        mBundle.putBoolean("is_expiry_dialog_shown", mIsExpiryDialogShown);
        if (mLaunchHomeScreen) {
            // Every path that sets mLaunchHomeScreen also sets mGuestAPIResponse, so in effect
            // this waits only for the timeout.
            if (mSplashTimeout && mGuestAPIResponse) {
                if (mLaunchLogin)
                    mSplashView.launchLoginActivity(mBundle);
                else
                    mSplashView.launchHomeActivity(mBundle);
            }
        } else {
            showStatus();
        }
    }

    @Override
    public void onPermissionStatusChanged(int _requestcode, int _grantResult) {
        if (_grantResult == PackageManager.PERMISSION_GRANTED) {
            mPermissionGranted = true;
            // An empty or guest user type means no account is known, so a guest login runs; any
            // other type goes to Home, or to login when the guest-logged-in flag is unset.
            if (TextUtils.isEmpty(ClassicUtil.getUserType(mSplashView.getContext())) || "guest".equalsIgnoreCase(ClassicUtil.getUserType(mSplashView.getContext()))) {
                loginGuestUser();
            } else {
                mLaunchHomeScreen = true;
                mGuestAPIResponse = true;
                if (!ClassicUtil.isGuestLoggedIn(mSplashView.getContext())) {
                    mLaunchLogin = true;
                }
                // Runs now in case the timer already fired; otherwise the timer's own call
                // navigates.
                timerAction();
            }
        } else {
            mShowPermissionDialog = true;
        }
    }

    @Override
    public void stopTimer() {
        // mHandler is only set in startSplashTimer, so this must come after it.
        mHandler.removeCallbacks(mRunnable);
    }

    private void loginGuestUser() {
        // With no network no request is made and Retry is shown straight away.
        if (ClassicUtil.isNetworkConnected(mSplashView.getContext())) {
            String deviceID = ClassicUtil.getDeviceId(mSplashView.getContext());
            NetworkManager.getInstance(mSplashView.getContext()).guestLoginUser(mSplashView.getContext(), null, deviceID, null, new ResponseCallback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    mGuestAPIResponse = true;
                    handleGuestLoginSuccess(response);
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    // The activity may have been destroyed while the request ran.
                    if (mSplashView == null) {
                        return;
                    }
                    if (response != null && response.isErrorResponseAvailable()) {
                        mGuestAPIResponse = true;
                        // Code 2007 is handled as an existing account: the type is stored as user
                        // and the flow goes to the login screen once the timer has fired.
                        if (response.meta.code == 2007) {
                            try {
                                ClassicUtil.setUserType(mSplashView.getContext(), "user");
                            } catch (Exception e) {
                                Logger.e("unable to get context while setting user type");
                                FirebaseCrashlytics.getInstance().log(e.toString());
                            }
                            mLaunchHomeScreen = true;
                            mLaunchLogin = true;
                            timerAction();
                        } else {
                            // Any other server error undoes the flag set above, so neither the
                            // timer nor showStatus moves on until a retry succeeds.
                            mGuestAPIResponse = false;
                            mSplashView.showRetryLayout(response.meta.debugMessage);
                        }
                    } else {
                        // An error with no readable body is shown as a connection problem.
                        mSplashView.showRetryLayout(mSplashView.getContext().getString(R.string.internet_connection_message));
                    }

                }
            }, TAG);
        } else {
            mSplashView.showRetryLayout(mSplashView.getContext().getString(R.string.internet_connection_message));
        }
    }

    private void handleGuestLoginSuccess(LoginResponse _response) {
        if (_response != null) {
            saveUserData(_response);
            showStatus();
        }
    }

    private void showStatus() {
        // Called from both the timer and the login callback; only the later of the two gets past
        // this check.
        if (mSplashView != null && mSplashTimeout && mGuestAPIResponse) {
            showStatusDialog();
        }
    }

    private void showStatusDialog() {
        String message = null;
        // Only a trial user on first login gets a message, e.g. 7 trial days gives the
        // free_for_days plural for 7; mIsExpiryDialogShown ends false only for a returning trial
        // user.
        if ("trial".equalsIgnoreCase(ClassicUtil.getUserStatus(mSplashView.getContext()))) {
            if (ClassicUtil.getIsFirstLogin(mSplashView.getContext())) {
                message = mSplashView.getContext().getResources().getQuantityString(R.plurals.free_for_days, ClassicUtil.getTrialDays(mSplashView.getContext()), ClassicUtil.getTrialDays(mSplashView.getContext()));
                mIsExpiryDialogShown = true;
            } else {
                mIsExpiryDialogShown = false;
            }
        } else {
            mIsExpiryDialogShown = true;
        }
        // Overwrites the value timerAction stored, so Home receives the result computed here.
        mBundle.putBoolean("is_expiry_dialog_shown", mIsExpiryDialogShown);
        // Without a message Home opens at once; with one, OK or Skip opens it.
        if (!TextUtils.isEmpty(message)) {
            mSplashView.showStatusDialog(message, new FullScreenDialog.FullScreenDialogCallback() {
                @Override
                public void onOkClicked() {
                    mSplashView.launchHomeActivity(mBundle);
                }

                @Override
                public void onSubscribeClicked() {
                }

                @Override
                public void onSkipClicked() {
                    mSplashView.launchHomeActivity(mBundle);
                }
            });
        } else {
            mSplashView.launchHomeActivity(mBundle);
        }
    }

    private void saveUserData(LoginResponse response) {
        // Relies on getData() and its user being present in a success response.
        UserLogin userLogin = response.getData().getUser();
        String accessToken = response.getData().getAccessToken();
        String refreshToken = response.getData().getRefreshToken();
        int expires = response.getData().getExpires();
        String currentDate = response.getMeta().getCurrentDate();
        boolean subscription = response.getData().getUser().getSubscribed();
        boolean isFirstLogin = userLogin.getFirstLogin();
        // A first login resets the stored welcome and expiry dialog flags.
        if (isFirstLogin) {
            if (mSplashView != null) {
                ClassicUtil.setIsWelcomeDialogShown(mSplashView.getContext(), false);
                ClassicUtil.setIsExpiryDialogShown(mSplashView.getContext(), false);
            }
        }
        if (mSplashView != null) {
            int trialDuration = response.getData().getTrialDuration();
            int trialDays = userLogin.getTrialDays();
            String createdTimestamp = ClassicUtil.getStartDate(response.getData().getUser().getCreatedTimestamp());
            String trialExpiry = ClassicUtil.getStartDate(response.getData().getUser().getTrialExpiry());
            ClassicUtil.setPreviewTime(mSplashView.getContext(), response.getData().getPreview());
            ClassicUtil.setIsUserSubscribed(mSplashView.getContext(), subscription);
            ClassicUtil.setIsFirstLogin(mSplashView.getContext(), isFirstLogin);
            ClassicUtil.setTrialDuration(mSplashView.getContext(), trialDuration);
            ClassicUtil.setTrialDays(mSplashView.getContext(), trialDays);
            ClassicUtil.setCreatedTimeStamp(mSplashView.getContext(), createdTimestamp);
            ClassicUtil.setTrialExpiry(mSplashView.getContext(), trialExpiry);
            ClassicUtil.setUserStatus(mSplashView.getContext(), response.getData().getUser().getStatus());

            // Tokens are stored only as a pair, the current date only when present and the expiry
            // only when nonzero; otherwise those setters are not called.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken))
                ClassicUtil.setAccessTokens(mSplashView.getContext(), accessToken, refreshToken);

            if (!TextUtils.isEmpty(currentDate))
                ClassicUtil.setAcssesTime(mSplashView.getContext(), currentDate);

            if (expires != 0)
                ClassicUtil.setExpiryTime(mSplashView.getContext(), expires);

            ClassicUtil.setUserDetails(mSplashView.getContext(), userLogin);
            // Set for every saved response, so on the next launch startLogin skips the permission
            // request.
            ClassicUtil.setIsGuestLoggedIn(mSplashView.getContext(), true);
            // The stored type decides, on a later permission grant, between guest login and the
            // known-user path.
            if (!response.getData().getUser().isGuest()) {
                ClassicUtil.setUserType(mSplashView.getContext(), "user");
            } else {
                ClassicUtil.setUserType(mSplashView.getContext(), "guest");
            }
        } else {
            FirebaseCrashlytics.getInstance().log("Splash view is null, User data will not be stored");
        }
    }

    @Override
    public void onCreate() {
        // The view's bundle already holds any share link extras; when there is no intent a fresh
        // bundle keeps later puts from failing.
        mBundle = mSplashView.getIntentBundle();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
    }

    @Override
    public void onResume() {
        // Returning from the system permission prompt resumes the activity, so a denial is
        // answered here with a popup leading to app settings.
        if (mShowPermissionDialog) {
            mSplashView.showPopupMessage(mSplashView.getContext().getString(R.string.permission_required), mSplashView.getContext().getString(R.string.read_phone_state_permission), mSplashView.getContext().getString(R.string.go_to_settings), new IDialogClickListener() {
                @Override
                public void onPositiveAction() {
                    mSplashView.launchSettingsActivity();
                }

                @Override
                public void onNegativeAction() {
                }
            });
            mShowPermissionDialog = false;
        } else if (!mPermissionGranted) {
            startLogin();
        }
    }

    /**
     * Called from onResume and the Retry button. A stored guest or user session skips the
     * permission and guest login, and the flags set here let the timer open Home.
     */
    public void startLogin() {
        if (!ClassicUtil.isGuestLoggedIn(mSplashView.getContext()) && !ClassicUtil.isUserLoggedIn(mSplashView.getContext())) {
            mSplashView.requestPermission(Manifest.permission.READ_PHONE_STATE, GET_READ_PHONE_STATE_REQUEST);
        } else {
            mGuestAPIResponse = true;
            mLaunchHomeScreen = true;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Clearing the view makes the null-checked callbacks stop touching the destroyed activity.
        mSplashView = null;
    }
}

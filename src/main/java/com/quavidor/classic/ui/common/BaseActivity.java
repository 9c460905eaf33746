/*
 * Shared base for the app's activities: it carries out the fragment, dialog and alert requests
 * that screens send through IFragmentInteractionListener, shows a single reusable progress dialog,
 * and runs sign-out. Every transaction is committed with state loss allowed, and popping the back
 * stack is skipped once state is saved. Sign-out sends a logout request through Volley. On success
 * or failure alike it then clears the session preferences, stops playback when the activity is a
 * MediaControllerProvider, and restarts the app at the splash screen in a new task. The
 * rate-and-review and My Account hooks do nothing here and are filled in by subclasses.
 */
package com.quavidor.classic.ui.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.android.volley.Request;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.model.LogoutResponse;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

/**
 * Base of every activity of the app. It hosts the fragments and dialogs that screens ask for
 * through {@link IFragmentInteractionListener}, the loading dialog, and the sign-out flow.
 */
public abstract class BaseActivity extends AppCompatActivity implements IFragmentInteractionListener {

    private static final String TAG = "BaseActivity";
    /**
     * Every generic alert uses this one tag and nothing checks for an existing one, so alerts can
     * stack; the no-network and update alerts check their tags first.
     */
    private static final String ALERT_DIALOG_TAG = "AlertDialogFragment";
    /**
     * Looked up before showing so repeated network failures do not open several copies.
     */
    private static final String NO_NETWORK_DIALOG_TAG = "NoNetworkDialog";

    /**
     * Preference keys that belong to the signed-in (or guest) session. Device settings, the FCM
     * token and the rate-review state stay.
     */
    private static final String[] USER_SESSION_KEYS = {"user_id", "access_token", "refresh_token",
            "user_type", "is_guest_logged_in", "user_status", "login_with", "current_time", "expiry_time",
            "is_user_subscribed", "subscription_date", "subscription_expiry_date", "trial_expiry",
            "preview_time", "email", "phone", "user_name", "name", "profile_image", "recently_played"};

    /**
     * Created on first use and reused; dismissed in onDestroy so it never outlives the activity's
     * window.
     */
    private ProgressDialog mProgressDialog;

    /*
     * Fragment loading - Code start
     */

    @Override
    public void loadFragment(@IdRes int fragmentId, Fragment fragment, String tag,
                             @AnimRes int enterAnim, @AnimRes int exitAnim,
                             BaseFragment.FragmentTransactionType fragmentTransactionType) {
        // Thin route from the host contract to performFragmentTranscation, which subclasses can
        // also call directly.
        performFragmentTranscation(fragmentId, fragment, tag, enterAnim, exitAnim, fragmentTransactionType);
    }

    /**
     * Puts the fragment into the container fragmentId. ADD and REPLACE keep the back stack as it
     * is; the ADD_TO_BACK_STACK types record the transaction under tag so Back undoes it;
     * POP_BACK_STACK_AND_REPLACE drops the top entry first and records the new one in its place;
     * CLEAR_BACK_STACK_AND_REPLACE empties the back stack and makes the fragment the root screen.
     * After the state is saved the back stack cannot be popped, so only the replace is committed.
     * Animations are used only when one of them is set.
     */
    public void performFragmentTranscation(@IdRes int fragmentId, Fragment fragment, String tag,
                                           @AnimRes int enterAnim, @AnimRes int exitAnim,
                                           BaseFragment.FragmentTransactionType fragmentTransactionType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (fragmentTransactionType) {
            case POP_BACK_STACK_AND_REPLACE:
                // popBackStack is asynchronous: it is queued and runs before the transaction
                // committed below. With back stack [A, B] and new fragment C, B is popped and C
                // replaces it with its own entry, giving [A, C].
                if (!fragmentManager.isStateSaved()) {
                    fragmentManager.popBackStack();
                }
                break;
            case CLEAR_BACK_STACK_AND_REPLACE:
                if (!fragmentManager.isStateSaved()) {
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. With [A, B] and
                    // fragment C, the stack ends empty and C replaces without an entry, so Back no
                    // longer returns to A or B.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            default:
                break;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // If only one id is set, the other stays 0 and that direction has no animation.
        if (enterAnim != 0 || exitAnim != 0) {
            transaction.setCustomAnimations(enterAnim, exitAnim);
        }
        switch (fragmentTransactionType) {
            case ADD:
                transaction.add(fragmentId, fragment, tag);
                break;
            case ADD_TO_BACK_STACK_AND_ADD:
                transaction.add(fragmentId, fragment, tag);
                transaction.addToBackStack(tag);
                break;
            case ADD_TO_BACK_STACK_AND_REPLACE:
            case POP_BACK_STACK_AND_REPLACE:
                transaction.replace(fragmentId, fragment, tag);
                transaction.addToBackStack(tag);
                break;
            case REPLACE:
            case CLEAR_BACK_STACK_AND_REPLACE:
            // REPLACE, CLEAR_BACK_STACK_AND_REPLACE and any other type replace without a back
            // stack entry; the clearing was already done in the first switch.
            default:
                transaction.replace(fragmentId, fragment, tag);
                break;
        }
        // Screens are often opened from network callbacks and delayed runnables, which may arrive
        // after the state has been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void loadDialogFragment(DialogFragment dialogFragment, String tag) {
        // Added without a container, so the DialogFragment shows as its own window. The commit is
        // asynchronous, so findFragmentByTag sees the dialog only after it runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialogFragment, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // Removal is committed allowing state loss, like the other transactions, so it can run
        // from late callbacks.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /*
     * Fragment loading - Code end
     */

    /*
     * Alerts - Code start
     */

    @Override
    public void showAlert(String title, String message, String okButton,
                          AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
                          AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener,
                          boolean cancelable) {
        // A null cancel text makes this the one-button form of the alert below.
        showAlert(title, message, okButton, null, positiveActionListener, alertNegativeActionListener, cancelable);
    }

    @Override
    public void showAlert(String title, String message, String okButton, String cancelButton,
                          AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
                          AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener,
                          boolean cancelable) {
        AlertDialogFragment alertDialog = AlertDialogFragment.create(title, message, okButton, cancelButton,
                positiveActionListener, alertNegativeActionListener, 0);
        alertDialog.setCancelable(cancelable);
        loadDialogFragment(alertDialog, ALERT_DIALOG_TAG);
    }

    /**
     * Same alert as the two-button showAlert, with its close button hidden once the dialog is
     * shown, so only the two actions lead out of it.
     */
    @Override
    public AlertDialogFragment showAlertWithoutCloseButton(String title, String message, String okButton, String cancelButton,
                                                           AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
                                                           AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener,
                                                           boolean cancelable) {
        final AlertDialogFragment alertDialog = AlertDialogFragment.create(title, message, okButton, cancelButton,
                positiveActionListener, alertNegativeActionListener, 0);
        alertDialog.setCancelable(cancelable);
        // By ON_START the DialogFragment has built its Dialog, so the close button can be found.
        // The observer runs on every start, so the button stays hidden after the app returns from
        // background; layouts without that view are left alone.
        alertDialog.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                Dialog dialog = alertDialog.getDialog();
                View closeButton = dialog != null ? dialog.findViewById(R.id.cancel_button) : null;
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }
        });
        loadDialogFragment(alertDialog, ALERT_DIALOG_TAG);
        // Returned so the caller can dismiss or inspect the dialog later.
        return alertDialog;
    }

    /**
     * The app-update alert (the mandatory update layout). The positive listener opens the store.
     * Only one such alert is shown at a time.
     */
    @Override
    public void showMandatoryUpdate(String title, String message, String okButton, String cancelButton,
                                    AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
                                    AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener,
                                    boolean cancelable) {
        if (getSupportFragmentManager().findFragmentByTag("MandatoryUpdate") != null) {
            return;
        }
        AlertDialogFragment alertDialog = AlertDialogFragment.create(title, message, okButton, cancelButton,
                positiveActionListener, alertNegativeActionListener, 2);
        alertDialog.setCancelable(cancelable);
        loadDialogFragment(alertDialog, "MandatoryUpdate");
        // Runs the queued add at once so the tag lookup above finds it; a second call right away
        // then returns early instead of adding a second dialog.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Tells the user there is no internet connection. Only one such alert is shown at a time.
     */
    @Override
    public void showNoNetworkDialog() {
        // The lookup sees only dialogs whose add has already executed.
        if (getSupportFragmentManager().findFragmentByTag(NO_NETWORK_DIALOG_TAG) != null) {
            return;
        }
        AlertDialogFragment alertDialog = AlertDialogFragment.create(getString(R.string.no_internet_connection),
                getString(R.string.internet_connection_message), getString(R.string.ok), null,
                null, null, 0);
        loadDialogFragment(alertDialog, NO_NETWORK_DIALOG_TAG);
    }

    /**
     * Rate and review runs on the home screen only, which overrides this.
     */
    @Override
    public void updateRateAndAndReviewStatus() {
    }

    /**
     * Rate and review runs on the home screen only, which overrides this.
     */
    @Override
    public void rateAndReview() {
    }

    /**
     * Opens the My Account screen on the host that has one (the home screen overrides this).
     */
    public void launchMyAccounts() {
    }

    /*
     * Alerts - Code end
     */

    /*
     * Progress - Code start
     */

    /**
     * Shows a non-cancelable "Loading..." dialog until hideProgress is called.
     */
    public void showProgress() {
        // A dialog shown on a finishing activity would outlive its window, so nothing is shown
        // then.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Loading...");
        }
        // Shows are not counted: several showProgress calls are undone by one hideProgress.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /*
     * Progress - Code end
     */

    public void hideSoftKeyBord() {
        View view = getCurrentFocus();
        // Nothing is done when no view has focus, because the window token comes from the focused
        // view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*
     * Sign out - Code start
     */

    /**
     * Logs the user out on the server (auth/logout for this device) and then clears the local
     * session whatever the answer, since the user asked to leave or the session can no longer be
     * renewed.
     */
    public void SignOut() {
        // The URL is the base URL, then the logout path, then this device's id. Both callbacks
        // hide the progress dialog before clearUserData, which finishes the activity. A network or
        // server error still signs the user out locally.
        showProgress();
        String url = Constants.getBaseUrl() + Constants.LOGOUT_URL + ClassicUtil.getDeviceId(this);
        GsonRequest<LogoutResponse> logoutRequest = new GsonRequest<>(Request.Method.GET, url, LogoutResponse.class, null,
                response -> {
                    Log.d(TAG, "Logout response received");
                    hideProgress();
                    clearUserData();
                }, error -> {
                    Log.d(TAG, "Logout failed " + error);
                    hideProgress();
                    clearUserData();
                });
        VolleyWrapper.getInstance(this).addToRequestQueue(logoutRequest);
    }

    /**
     * Forgets the stored session (tokens, user and subscription details, saved sign-in details),
     * stops playback and starts the app again from the splash screen, which opens a new guest
     * session.
     */
    public void clearUserData() {
        // commit writes synchronously, so the removed keys are gone from storage before the splash
        // screen starts and reads them. A session key missing from USER_SESSION_KEYS would survive
        // sign-out.
        ClassicUtil.ClearUserSignInDetails(this);
        SharedPreferences.Editor editor = ClassicPrefUtils.getInstance(this).getPrefs().edit();
        for (String key : USER_SESSION_KEYS) {
            editor.remove(key);
        }
        editor.commit();

        // Stopped before the restart so playback from the old session does not continue behind the
        // splash screen.
        stopPlayback();

        Intent intent = new Intent(this, NewSplashActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity of the task, so Back cannot return to
        // screens of the signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void stopPlayback() {
        // Only activities that implement MediaControllerProvider can stop playback; when the
        // controller is null, nothing is stopped.
        if (this instanceof MediaControllerProvider) {
            MediaControllerCompat mediaController = ((MediaControllerProvider) this).getSupportableMediaController();
            if (mediaController != null) {
                mediaController.getTransportControls().stop();
            }
        }
    }

    /*
     * Sign out - Code end
     */

    @Override
    protected void onDestroy() {
        // Dismissed here, before the activity's window goes away.
        hideProgress();
        super.onDestroy();
    }
}

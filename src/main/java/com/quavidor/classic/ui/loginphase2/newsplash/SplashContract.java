/*
 * Pairs the splash screen view with its presenter. The view opens the next screen, requests a
 * permission, supplies the launch intent's extras and shows status or retry screens; the presenter
 * adds a display timer and permission results to the base lifecycle calls.
 */
package com.quavidor.classic.ui.loginphase2.newsplash;

import android.os.Bundle;

import com.quavidor.classic.ui.loginphase2.BaseContract;
import com.quavidor.classic.utils.FullScreenDialog;

public interface SplashContract extends BaseContract {
    interface View extends BaseContract.View {
        void launchHomeActivity(Bundle _bundle);

        void launchLoginActivity(Bundle _bundle);

        void launchSettingsActivity();

        void requestPermission(String _strPermission, byte _permissioncode);

        Bundle getIntentBundle();

        void showStatusDialog(String _status, FullScreenDialog.FullScreenDialogCallback _callback);

        void showRetryLayout(String _errorMsg);
    }

    interface Presenter extends BaseContract.Presenter {
        void startSplashTimer(long _time);

        void onPermissionStatusChanged(int _requestcode, int _grantresults);

        void stopTimer();
    }
}

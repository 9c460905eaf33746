/*
 * Defines the two sides of the login screen: presenter callbacks for lifecycle, provider choice,
 * activity and permission results and skipping, and view operations such as navigation, progress,
 * dialogs and device delinking that FirebaseUIPresenter calls.
 */
package com.quavidor.classic.ui.loginphase2.newlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavidor.classic.interfaces.IDialogClickListener;
import com.quavidor.classic.ui.loginphase2.BaseContract;

public interface NewLoginContract {
    interface Presenter extends BaseContract.Presenter {

        void onFacebookLoginInitialize();

        void onLoginWithAccountKitEmail();

        void onLoginWithAccountKitMobile();

        void onActivityResult(int requestCode, int resultCode, Intent data);


        void onPermissionStatusChanged(int requestCode, int grantResult);

        void onSkip();

    }

    interface View extends BaseContract.View {
        void showSkipButton(int show);

        Bundle getIntentBundle();

        void toggleSkipButtonVisibility(boolean isGusetLogin);

        /**
         * FirebaseUIPresenter passes either the intent bundle itself or a copy of its extras, so
         * the home screen gets the same extras.
         */
        void launchHomeActivity(Bundle bundle);

        Activity getActivity();

        void launchSettingsActivity();

        void startAccountActivityForResult();

        void requestPermission(String permission, byte requestCode);

        void showDeLinkMessage(String title, String msg);

        void launchDeviceDeLink(String token, String userId);

        void showDeviceDeLinkDialog(String title, String message, IDialogClickListener iDialogClickListener);
    }

}

/*
 * Shows the splash screen and acts as the view for SplashPresenter, which it creates in onCreate
 * and drives through the activity lifecycle. onCreate binds the widgets, lets the presenter read
 * the launch intent's extras, then starts a 3000 ms timer. onResume hands control to the
 * presenter, which may ask this activity for the READ_PHONE_STATE permission and gets the outcome
 * back through onPermissionStatusChanged. The presenter then calls back here to open Home, the
 * login screen or app settings, show a status dialog or show the retry layout. onDestroy stops the
 * timer before the presenter drops its view reference.
 */
package com.quavidor.classic.ui.loginphase2.newsplash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IDialogClickListener;
import com.quavidor.classic.ui.common.BaseActivity;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.utils.FullScreenDialog;

import java.util.List;

public class NewSplashActivity extends BaseActivity implements SplashContract.View {
    private static final int SPLASH_DISPLAY_LENGTH = 3000;
    ProgressWheel mProgressWheel;
    RelativeLayout mReloadLayout;
    TextView mRetryBtn;
    ImageView mSplashImage;
    TextView mErrorMessage;

    private SplashPresenter mSplashPresenter;

    /**
     * Retry button handler: reruns the presenter's login check, which can request the permission
     * again or mark a stored session ready for the timer.
     */
    void onRetry() {
        mSplashPresenter.startLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        init();
        // The presenter is created after init() so the views it calls are already bound; its
        // onCreate must run before the timer starts, since the timer's action writes into the
        // bundle that onCreate loads.
        mSplashPresenter = new SplashPresenter(this);
        mSplashPresenter.onCreate();
        mSplashPresenter.startSplashTimer(SPLASH_DISPLAY_LENGTH);
    }

    private void init() {
        mProgressWheel = findViewById(R.id.progressbar);
        mSplashImage = findViewById(R.id.img_splash);
        mReloadLayout = findViewById(R.id.reload_layout);
        mErrorMessage = findViewById(R.id.error_message);
        mRetryBtn = findViewById(R.id.btn_retry);
        mRetryBtn.setOnClickListener(view -> onRetry());
    }

    @Override
    public void showPopupMessage(String title, String message) {
    }

    @Override
    public void showPopupMessage(String title, String message,String btnText, IDialogClickListener listener) {
        // Routes through BaseActivity.showMandatoryUpdate, passing the listener's positive action
        // as the button callback.
        showMandatoryUpdate(title, message, btnText,null,listener::onPositiveAction,null,false);
    }

    @Override
    public void showProgress(boolean _bEnabled) {
        mProgressWheel.setVisibility(_bEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void launchHomeActivity(Bundle _bundle) {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        // The presenter's bundle carries the launch intent's extras plus is_expiry_dialog_shown on
        // to Home.
        if (_bundle != null)
            intent.putExtras(_bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void launchLoginActivity(Bundle _bundle) {
        Intent intent = new Intent(getContext(), FirebaseUIActivity.class);
        if (_bundle != null)
            intent.putExtras(_bundle);
        finish();
        startActivity(intent);
    }

    @Override
    public void launchSettingsActivity() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void requestPermission(String _strPermission, byte _permissioncode) {
        // When the permission is already held no system prompt appears, so the result goes to the
        // presenter directly as granted, e.g. on resume after the user enabled it in Settings.
        if (ContextCompat.checkSelfPermission(this, _strPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{_strPermission}, _permissioncode);
        } else {
            mSplashPresenter.onPermissionStatusChanged(_permissioncode, PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public Bundle getIntentBundle() {
        if (getIntent() == null) {
            return null;
        }
        // The share link extras are written into this activity's own intent, so the getExtras()
        // call below includes them.
        putShareLinkExtras(getIntent());
        return getIntent().getExtras();
    }

    /**
     * A share link opened from outside the app (Constants.BASE_URL + songs/, videos/ or
     * playlists/ + id + /share, a playlist with ?type=song or ?type=video) becomes the deep link
     * extras that HomeActivity plays (deeplink_uri, deeplink_Type) and that let the login screen's
     * Skip go on to Home (from_deeplink).
     */
    private static void putShareLinkExtras(Intent intent) {
        Uri link = intent.getData();
        List<String> path = link == null ? null : link.getPathSegments();
        // Needs at least three path segments ending in share: for .../songs/42/share the segments
        // end songs, 42, share.
        if (path == null || path.size() < 3 || !"share".equals(path.get(path.size() - 1))) {
            return;
        }
        String type;
        // The kind is the third segment from the end, so segments before it are ignored; an
        // unknown kind adds no extras at all.
        switch (path.get(path.size() - 3)) {
            case "songs":
                type = "songId";
                break;
            case "videos":
                type = "video";
                break;
            case "playlists":
                // Only ?type=video gives playlist_video; a missing or any other type gives
                // playlistId.
                type = "video".equals(link.getQueryParameter("type")) ? "playlist_video" : "playlistId";
                break;
            default:
                return;
        }
        // For the example above, deeplink_uri is 42 and deeplink_Type is songId.
        intent.putExtra("deeplink_uri", path.get(path.size() - 2));
        intent.putExtra("deeplink_Type", type);
        intent.putExtra("from_deeplink", true);
    }

    @Override
    public void showStatusDialog(String _status, FullScreenDialog.FullScreenDialogCallback callback) {
        FullScreenDialog dialog = FullScreenDialog.newInstance(true, _status);
        // Not cancelable, so the user has to answer through the dialog's buttons.
        dialog.setCancelable(false);
        dialog.setFullScreenDialogCallback(callback);
        loadDialogFragment(dialog, "showUserStatus");
    }

    @Override
    public void showRetryLayout(String _errorMsg) {
        // Swaps the splash image for the error message and Retry button.
        mReloadLayout.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.VISIBLE);
        mSplashImage.setVisibility(View.GONE);
        mErrorMessage.setText(_errorMsg);
    }

    @Override
    protected void onDestroy() {
        // The pending timer is removed before the presenter drops its view, as the timer's action
        // calls the view with no null check.
        mSplashPresenter.stopTimer();
        mSplashPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSplashPresenter.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int _requestcode, String[] _permissions, int[] _grantresults) {
        super.onRequestPermissionsResult(_requestcode, _permissions, _grantresults);
        // An empty result array, as when the request is interrupted, is ignored; only the first
        // entry matters because one permission is requested.
        if (_grantresults == null || _grantresults.length == 0) {
            return;
        }
        mSplashPresenter.onPermissionStatusChanged(_requestcode, _grantresults[0]);
    }

    @Override
    public Context getContext() {
        return this;
    }
}

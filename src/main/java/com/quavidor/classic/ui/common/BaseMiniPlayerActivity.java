/*
 * Base for activities that host the mini player. It binds to the in-process MusicService, takes
 * the service's media session token, and builds a MediaControllerCompat whose playback and
 * metadata callbacks are forwarded to abstract hooks. Binding happens in onStart and unbinding in
 * onStop, but only for a HomeActivity, so other subclasses never get a controller. Once connected
 * it calls onMediaControllerConnected and broadcasts MEDIA_CONTROLLER_CONNECTED, so observers can
 * fetch the controller through the getters. It also picks between the radio and regular mini
 * player fragments and builds the de-link and SSL-error dialogs.
 */
package com.quavidor.classic.ui.common;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.miniplayer.SlidingPanelListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.Log;

public abstract class BaseMiniPlayerActivity extends BaseActivity implements View.OnClickListener, NotificationManager.Observer, MediaControllerProvider {

    private final String TAG = "BaseMiniPlayerActivity";

    /**
     * Set once the binder connects, and used here only to read the session token.
     */
    private MusicService mService;

    // Handles callbacks from the MediaController
    private final MediaControllerCompat.Callback mMediaControllerCallback
            = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            BaseMiniPlayerActivity.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            BaseMiniPlayerActivity.this.onMetadataChanged(metadata);
        }

    };
    /**
     * Null until the service connects. Both getters return it, so callers must handle null before
     * binding completes.
     */
    private MediaControllerCompat mMediaController;

    /*
    * Service bind - Code Start
    * */

    // Connects to the session of the bound MusicService
    private ServiceConnection mConnection = new ServiceConnection() {
        // The binder is cast to MusicService.LocalBinder, which works because the service runs in
        // this process. A session without a token aborts the connection with
        // IllegalArgumentException before any controller exists.
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "onConnected");
            MusicService.LocalBinder localBinder = (MusicService.LocalBinder) binder;
            mService = localBinder.getService();

            // Pass the token to the MediaController
            MediaSessionCompat.Token token = mService.getSessionToken();
            if (token == null) {
                throw new IllegalArgumentException("No Session token");
            }
            connectToSession(token);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            //Not Implemented
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. Each new connection builds a new
     * controller and replaces mMediaController.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this instanceof HomeActivity) {
            Intent intent = new Intent(this, MusicService.class);
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The callback is unregistered before unbinding so the old controller stops forwarding into a
     * stopped activity. The controller reference itself is kept until the next connection replaces
     * it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this instanceof HomeActivity) {
            Log.d(TAG, "Activity onStop");
            // Unregister Callback
            if (mMediaController != null) {
                mMediaController.unregisterCallback(mMediaControllerCallback);
            }
            unbindService(mConnection);
        }
    }

    /**
     * Picks the radio mini player only when the current metadata genre is exactly "radio". With no
     * controller, no metadata or any other genre, it returns the mini_player_view fragment. Either
     * result is cast to SlidingPanelListener.
     */
    public SlidingPanelListener getMiniPlayerFragment() {
        MediaMetadataCompat currentMeta = getCurrentMeta();
        if (currentMeta != null) {
            String genre = currentMeta.getString(android.media.MediaMetadata.METADATA_KEY_GENRE);
            if (!TextUtils.isEmpty(genre) && "radio".equals(genre)) { //for radio
                return ((SlidingPanelListener) getSupportFragmentManager().findFragmentById(R.id.mini_radio_player_view));
            }
        }
        return (SlidingPanelListener) getSupportFragmentManager().findFragmentById(R.id.mini_player_view);
    }

    /**
     * Returns null rather than throwing when no controller is connected yet.
     */
    private MediaMetadataCompat getCurrentMeta() {
        if (getSupportableMediaController() != null)
            return getSupportableMediaController().getMetadata();
        return null;
    }

    /*
    * Service Bind - Code end
    * */


    /*
      * Playback methods - Code start
      * */
    protected abstract void onPlaybackStateChanged(PlaybackStateCompat state);

    protected abstract void onMetadataChanged(MediaMetadataCompat metadata);

    /**
     * Runs right after the callback is registered and before the connected broadcast, so
     * subclasses can draw their initial UI from the new controller.
     */
    protected void onMediaControllerConnected() {
        //override this method
    }

    /*
    * Playback Methdos - Code end
    * */

    @Override
    public void update(Notification notification, Bundle param) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens My Account. The screens that host it (HomeActivity) override this; elsewhere it does nothing.
     */
    public void launchMyAccounts() {
    }

    /**
     * Always inflates menu_nav_drawer and returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nav_drawer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Displays a de-link message to the user; confirming it clears the user data.
     *
     * @param title
     * @param message
     */
    public void showDeLinkMessage(String title, String message) {

        // The close button is hidden and touches outside the dialog do not dismiss it, so OK is
        // the on-screen way out.
        View alertView = View.inflate(this, R.layout.view_success_dialog, null);
        alertView.findViewById(R.id.dlg_close_btn).setVisibility(View.GONE);
        TextView titleTv = alertView.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView messageTv = (TextView) alertView.findViewById(R.id.alert_message);
        messageTv.setText(message);

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        alertDialog.setCanceledOnTouchOutside(false);
        alertView.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then clears user data, then hides the progress indicator, in
                // that order.
                alertDialog.dismiss();
                BaseMiniPlayerActivity.this.clearUserData();
                hideProgress();
            }
        });
        alertDialog.show();
    }

    /**
     * The callback is registered before the hook and broadcast run, so both see a controller that
     * already forwards updates. Any exception, such as one from the controller constructor, is
     * logged and swallowed and no broadcast is sent.
     */
    private void connectToSession(MediaSessionCompat.Token token) {
        try {
            Log.d(TAG, "Session " +
                    "Token: " + token);

            mMediaController = new MediaControllerCompat(this, token);
            mMediaController.registerCallback(mMediaControllerCallback);
            // Initial UI state
            onMediaControllerConnected();
            NotificationManager
                    .getInstance().notifyObservers(Notification.MEDIA_CONTROLLER_CONNECTED, null);
        } catch (Exception e) {
            Logger.e("", e);
        }
    }

    @Override
    public MediaControllerCompat getSupportableMediaController() {
        return mMediaController;
    }

    /**
     * @return true if and only if session is active.
     */
    protected boolean shouldShowControls() {
        // Copies the field into a local so every check below reads the same controller.
        Log.d(TAG, "shouldShowControls()");
        final MediaControllerCompat mediaController = mMediaController;

        // A missing controller, metadata or playback state means there is nothing to control. Of
        // the remaining states, ERROR, NONE and STOPPED hide the controls, while playing, paused,
        // buffering and the rest show them.
        if (mediaController == null || mediaController.getMetadata() == null || mediaController.getPlaybackState() == null) {
            return false;
        }
        switch (mediaController.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                return false;
            default:
                return true;
        }
    }

    public MediaControllerCompat getSupportedMediaController() {
        return mMediaController;
    }

    /**
     * Asks whether to continue past an SSL error. OK calls handler.proceed, while the negative
     * action and cancel_button both call handler.cancel. Each button answers the handler before
     * dismissing the dialog. The message resource goes through Html.fromHtml, so markup in it is
     * rendered.
     */
    public void showSslErrorDialog(final SslErrorHandler handler) {
        String title = getString(R.string.redirecting);
        String message = getString(R.string.ssl_error);
        View alertView = View.inflate(this, R.layout.alert_dialog_fragment, null);
        TextView titleTv = alertView.findViewById(R.id.alert_title);
        titleTv.setText(title);
        TextView messageTv = alertView.findViewById(R.id.alert_message);
        messageTv.setText(Html.fromHtml(message));

        final Dialog noNetworkDialog = new Dialog(this);
        noNetworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noNetworkDialog.setContentView(alertView);
        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (noNetworkDialog.getWindow() != null)
            noNetworkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
        noNetworkDialog.setCanceledOnTouchOutside(false);

        ((ClassicTextView) alertView.findViewById(R.id.alert_positive_action)).setText(getString(R.string.ok));
        ((ClassicTextView) alertView.findViewById(R.id.alert_negative_action)).setText(getString(R.string.cancel).toUpperCase());
        alertView.findViewById(R.id.alert_positive_action).setVisibility(View.VISIBLE);
        alertView.findViewById(R.id.alert_negative_action).setVisibility(View.VISIBLE);
        alertView.findViewById(R.id.alert_positive_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.proceed();
                noNetworkDialog.dismiss();
            }
        });


        alertView.findViewById(R.id.alert_negative_action).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.cancel();
                noNetworkDialog.dismiss();

            }

        });

        alertView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.cancel();
                noNetworkDialog.dismiss();

            }

        });

        // An exception while showing, such as when the activity can no longer display windows, is
        // caught and only its stack trace is printed.
        try {
            if (!noNetworkDialog.isShowing()) {
                noNetworkDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Forwards connectivity changes to both players. onReceive asks ClassicUtil.isNetworkConnected and
 * picks a play or a pause command name from the result. It sends that name to MusicService as the
 * cmd_name extra of an ACTION_CMD intent. It also puts the same name in a Bundle under cmd_name
 * and hands it to NotificationManager observers of NETWORK_STATE_CHANGED, so listeners on either
 * path must match these exact strings.
 */
package com.quavidor.classic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

public class NetworkStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkStateChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Connectivity is queried on every broadcast instead of being read from the intent, so the
        // command reflects the state at the time of the call.
        boolean isInternetOn = ClassicUtil.isNetworkConnected(context);
        Log.d(TAG, "isInternetOn: " + isInternetOn);
        String cmd;
        if (isInternetOn) {
            cmd = "cmd_play_netowrk";
        } else {
            cmd = "cmd_pause_netowrk";
        }
        sendCommandToPlayer(context, cmd);
        sendCommandToVideoPlayer(cmd);

    }

    private void sendCommandToVideoPlayer(String commandName) {
        Bundle videoPlayerBundle = new Bundle();
        videoPlayerBundle.putString("cmd_name", commandName);
        NotificationManager.getInstance().notifyObservers(Notification.NETWORK_STATE_CHANGED, videoPlayerBundle);
    }

    private void sendCommandToPlayer(Context context, String commandName) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction("com.quavidor.classic.ACTION_CMD");
        intent.putExtra("cmd_name", commandName);
        context.startService(intent);
    }
}

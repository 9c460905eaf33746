/*
 * Each public check asks getNetworkInfo for the active network and then tests that network. A null
 * context, a missing ConnectivityManager or the absence of an active network all make every check
 * return false instead of throwing.
 */
package com.quavidor.classic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks of the active network: any connection, Wi-Fi, or mobile data.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return the active network's info, or null when there is none (or no context).
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // The connection state is checked before the type, so a Wi-Fi or mobile network that is
        // not yet connected reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}

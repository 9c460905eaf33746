/*
 * Supplies Google Cast configuration when the Cast framework asks for it. The receiver application
 * ID comes from a string resource. Both the media notification's tap target and the expanded
 * controller screen point at HomeActivity.
 */
package com.quavidor.classic.utils;

import com.quavidor.classic.R;
import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.quavidor.classic.ui.home.HomeActivity;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context appContext) {
        // The notification options are built first because CastMediaOptions takes them as a
        // component; tapping the notification opens HomeActivity.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(HomeActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(HomeActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(appContext.getString(R.string.chrome_cast_app_id))
                .setCastMediaOptions(mediaOptions)
                .build();

    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null supplies no session providers beyond the Cast one.
        return null;
    }
}

/*
 * Builds the Cast options the way the Cast framework would, from the provider class named in the
 * merged manifest. It then checks the receiver app id and the two notification actions in order.
 * It also checks that both the notification and the expanded controller open HomeActivity.
 */
package com.quavidor.classic.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.quavidor.classic.R;
import com.quavidor.classic.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {

    @Test
    public void theManifestsProviderGivesTheReceiverIdAndOpensHomeFromTheCastNotification() throws Exception {
        // The Cast framework reads the provider's class from the manifest and makes it itself.
        Application app = RuntimeEnvironment.getApplication();
        String provider = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        // The class is made by reflection with no arguments, so the provider needs an accessible
        // no-argument constructor; without one the test fails on this line.
        CastOptions options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(app);

        assertEquals(app.getString(R.string.chrome_cast_app_id), options.getReceiverApplicationId());
        NotificationOptions notification = options.getCastMediaOptions().getNotificationOptions();
        // List equality makes order count: toggle playback must come before stop casting, and no
        // third action may be present.
        assertEquals(List.of(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING),
                notification.getActions());
        assertEquals(HomeActivity.class.getName(), notification.getTargetActivityClassName());
        assertEquals(HomeActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
    }
}

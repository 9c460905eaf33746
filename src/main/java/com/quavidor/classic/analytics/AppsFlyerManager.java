package com.quavidor.classic.analytics;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.quavidor.classic.R;
import com.quavidor.classic.utils.ClassicUtil;

/**
 * This class holds the logic for AppsFlyer analytics
 */
public class AppsFlyerManager {

	/**
	 * Initialize AppsFlyer on whole app level from here by passing the application instance
	 *
	 * @param _application is the reference of Application instance to track the event
	 */
    public static void init(final Application _application) {
        // The tracking key is read from the APPSFLYER_KEY string resource.
        AppsFlyerLib.getInstance().startTracking(_application, _application.getResources().getString(R.string.APPSFLYER_KEY));
		// Events after this are attributed to the device id rather than to a user account.
		AppsFlyerLib.getInstance().setCustomerUserId(ClassicUtil.getDeviceId(_application));

    }
}

/*
 * Sends analytics events to several services: Google Analytics and Flurry get general events and
 * screen visits, while AppsFlyer, Facebook app events and AdWords conversion reports get account
 * milestones such as verification and renewal. A singleton, created on the first call to get,
 * holds the Application given to init; logEvent and logScreenVisits read it when they add a user
 * id, so init must run first. Map-based events go to Flurry as key-value pairs and to Google
 * Analytics as a JSON label. AppsFlyer calls run only when BuildConfig.buildType is true, and the
 * Facebook, AdWords and AppsFlyer calls use ClassicApplication's static context rather than the
 * held one.
 */
package com.quavidor.classic.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.quavidor.classic.BuildConfig;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * This class handle the necessary tasks to log events accross the application
 */
public class ClassicTracker {

    private static final String TAG = ClassicTracker.class.getSimpleName();
    /**
     * The constant EVENT_SCREEN_VISITED.
     */
    private static final String EVENT_SCREEN_VISITED = "Screen_Visited_";
    /**
     * The M context.
     */
    private Context mContext;
    /**
     * The constant sClassicTracker.
     */
    private static ClassicTracker sClassicTracker;

    /**
     * Instantiates a new Classic tracker.
     */
    private ClassicTracker() {
    }

    /**
     * Get an instance for this class
     *
     * @return - the instance of {@link ClassicTracker} class
     */
    public static ClassicTracker get() {
        // Created on the first call and reused by every later call.
        if (sClassicTracker == null) {
            sClassicTracker = new ClassicTracker();
        }
        return sClassicTracker;
    }

	/**
	 * Initialize the trackers
	 *
	 * @param _context the context
	 */
    public void init(Application _context) {
        // Kept for logEvent and logScreenVisits, which pass it to ClassicUtil.getUserId.
        mContext = _context;
        //Initialise Google Analytics
		GoogleAnalyticsManager.init(_context);
		FlurryManager.init(_context);
		// AppsFlyer is started only when this flag is true; Google Analytics and Flurry always
		// start.
		if (BuildConfig.buildType) {
			AppsFlyerManager.init(_context);
		}
    }


	/**
	 * Log an event with the passed label
	 *
	 * @param multiEventLabel - Pass the ("key","value") as {@link java.util.Map} to handle multiple
	 *                        events with equal Screen_Names but different events
	 */
    public void logEvent(String category, String action, String label, Map<String, String> multiEventLabel, boolean isAnyUserTrigger) {
        // With a map, the label argument is ignored: Flurry gets the map itself and Google
        // Analytics gets the map as JSON text. Without a map, the label string is used as given.
        if (multiEventLabel != null) {
            if (isAnyUserTrigger) {
                // Writes into the caller's map, so User_ID is still there after this method
                // returns.
                multiEventLabel.put("User_ID", ClassicUtil.getUserId(mContext));
            }
            Log.d(TAG, "Event Action: " + action + " Event Data: " + multiEventLabel);
			// Flurry gets only the action as the event name; the category is not passed to it.
			FlurryManager.logEvent(action, multiEventLabel);

			GoogleAnalyticsManager.logEvent(category, action, getMultipleEventLabel(multiEventLabel));
        } else {
			FlurryManager.logEvent(action);
			GoogleAnalyticsManager.logEvent(category, action, label);
        }
    }


	/**
	 * Log each screen visit with the passesd screen name
	 *
	 * @param screenName    - the event name pass to track when a user trigger the screen
	 * @param keyValueParam -Pass the ("key","value") as {@link java.util.Map} to handle multiple
	 *                      events with equal Screen_Names but different events
	 */
    public void logScreenVisits(String screenName, Map<String, String> keyValueParam, boolean isAnyUserTrigger) {

        String screenCategory = "";
        // The device type picks both the Flurry event name and the Google Analytics category.
        if (ClassicUtil.getIsTablet()) {
            //Tablet
            screenCategory = "Screen_Visited_Tablet";
        } else {
            //Mobile
            screenCategory = "Screen_Visited_Phone";
        }

        // A missing map is replaced so that User_ID and Screen_Name can still be added.
        if (keyValueParam == null) {
            keyValueParam = new HashMap<>();
        }
        if (isAnyUserTrigger) {
            keyValueParam.put("User_ID", ClassicUtil.getUserId(mContext));
        }
        // Replaces any Screen_Name already in the map. For "Settings" on a phone, Flurry logs
        // "Screen_Visited_Phone" with Screen_Name=Settings, and Google Analytics gets the category
        // "Screen_Visited_Phone", the action "Screen_Visited_Settings" and the label
        // {"Screen_Name":"Settings"}.
        keyValueParam.put("Screen_Name", screenName);
        FlurryManager.logEvent(screenCategory, keyValueParam);
        Log.d(TAG, "ScreenVisit Data: " + keyValueParam);

        GoogleAnalyticsManager.logEvent(screenCategory, EVENT_SCREEN_VISITED + screenName, getMultipleEventLabel(keyValueParam));

    }

	/**
	 * Converts the map to a JSON string used as the event label
	 */
    private static String getMultipleEventLabel(Map<String, String> multiEventLabel) {

        // Null when the map is null; otherwise the result is the JSON text built from the map's
        // entries.
        String mEventLabel = null;
        if (multiEventLabel != null) {
            JSONObject obj = new JSONObject(multiEventLabel);
            String jsonStr = obj.toString();
            Log.d("Event Label", "" + jsonStr);
            if (jsonStr != null) {
                return jsonStr;
            }
        }
        return mEventLabel;
    }

    public void logVerificationEvents() {
        // Empty params, so AppsFlyer receives only the event name.
        Map<String, Object> params = new HashMap<>();
        if (BuildConfig.buildType) {
            AppsFlyerLib.getInstance().trackEvent(ClassicApplication.getContext(), "Verification",  params);
        }

        // The AdWords report is sent whatever the value of buildType.
        logVerificationAdwords();
    }

	/**
	 * Log the Facebook Analytics events
	 */
    public void logFBAnalyticsEvent(final String eventName, final WeakHashMap<String, String> eventAttrb) {
        // A new logger is created on each call; parameters reach Facebook only as string values in
        // a Bundle.
        AppEventsLogger logger = AppEventsLogger.newLogger(ClassicApplication.getContext());
        Bundle bundle = getBundledParams(eventAttrb);
		logger.logEvent(eventName, bundle);
    }

	/**
	 * Log the renewal event to AppsFlyer, Facebook and AdWords
	 */
    public void logRenewalEvent() {
        Map<String, Object> params = new HashMap<>();
        if (BuildConfig.buildType) {
            AppsFlyerLib.getInstance().trackEvent(ClassicApplication.getContext(), ClassicTrackerConstants.EVENT_RENEWAL, params);
        }

		// Logged with no parameters, after the AppsFlyer event and before the AdWords report.
		AppEventsLogger.newLogger(ClassicApplication.getContext()).logEvent(ClassicTrackerConstants.EVENT_RENEWAL);
        logRenewalAdwords();
    }

	/**
	 * Log Appsflyer Analytics events
	 */
    public void logEventForAppsFlyer(final String eventName, Map<String, Object> data) {
        if (BuildConfig.buildType) {
            AppsFlyerLib.getInstance().trackEvent(ClassicApplication.getContext(), eventName, data);
        }

    }

    public void logLoginAdwords() {
        // Reported with the value "0.00" and the repeatable flag set to true, so each call counts
        // as a separate conversion.
        AdWordsConversionReporter.reportWithConversionId(ClassicApplication.getContext(),
                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_LOGIN_CONVERSION_LABEL",
                "0.00", true);
    }

    public void logRegistrationAdwords() {
        AdWordsConversionReporter.reportWithConversionId(ClassicApplication.getContext(),
                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_REGISTRATION_CONVERSION_LABEL",
                "0.00", true);
    }

    private void logRenewalAdwords() {
        AdWordsConversionReporter.reportWithConversionId(ClassicApplication.getContext(),
                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_RENEWAL_CONVERSION_LABEL",
                "0.00", true);
    }

    private void logSubscriptionAdwords() {
        AdWordsConversionReporter.reportWithConversionId(ClassicApplication.getContext(),
                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_SUBSCRIPTION_CONVERSION_LABEL",
                "0.00", true);
    }

    private void logVerificationAdwords() {
        AdWordsConversionReporter.reportWithConversionId(ClassicApplication.getContext(),
                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_VERIFICATION_CONVERSION_LABEL",
                "0.00", true);
    }


    private Bundle getBundledParams(WeakHashMap<String, String> params) {
        Bundle bundle = new Bundle();
        // Each key and value goes in through toString, so a null key or value throws a
        // NullPointerException.
        Set set = params.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry mEntry = (Map.Entry) i.next();
            Object mKey = mEntry.getKey();
            Object mValue = mEntry.getValue();
            bundle.putString(mKey.toString(), mValue.toString());
            Log.d("FBANALYTICS", "Params Key:" + mKey.toString() + "Value: " + mValue);

        }
        return bundle;
    }

    /**
     * Any option not listed below returns an empty string, and a null option throws when the
     * switch runs.
     */
    public String getLoginType(SocialLoginOption type){
        String data = "";
        switch (type) {
            case EMAIL:
                data = "Email";
                break;
            case FACEBOOK:
                data = "Facebook";
                break;
            case GOOGLEPLUS:
                data = "Google Plus";
                break;
            case ACCOUNT_KIT_MOBILE:
                data = "AccountKit PhoneNumber";
                break;
            case ACCOUNT_KIT_EMAIL:
                data = "AccountKit EmailID";
                break;
        }

        return data;
    }

}

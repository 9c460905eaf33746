/*
 * Wraps FirebaseAnalytics behind static methods: init stores the shared instance in
 * mFirebaseAnalytics, and logEvent reports every call under the single event name select_content,
 * with category, action and label as string parameters. init must run first, because until then
 * the field is null and logEvent throws NullPointerException.
 */
package com.quavidor.classic.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class GoogleAnalyticsManager {

	private static final String PRODUCTION_PROPERTY_ID = "UA-00000000-0";

	private static final String STAGING_PROPERTY_ID = "UA-00000000-0";

	private static final String GOOGLE_ANALYTICS_PROPERTY_ID = STAGING_PROPERTY_ID;

    private static FirebaseAnalytics mFirebaseAnalytics;

	/***
	 * Initialize FirebaseAnalytics
	 * @param context
	 */
	public static void init(Context context){
		initTracker(context);
	}

	/**
	 * Initialize FirebaseAnalytics
	 *
	 * @param context
	 */
	private static void initTracker(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Send an event to FirebaseAnalytics.
	 * 
	 * @param category
	 * @param action
	 * @param label
	 */
	public static void logEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category",category);
        bundle.putString("eventAction",action);
        bundle.putString("eventLabel",label);
        // Every call uses this one event name, so calls differ only by the three bundle
        // parameters.
        mFirebaseAnalytics.logEvent("select_content",bundle);
	}
}

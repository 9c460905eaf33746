package com.quavidor.classic.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

import java.util.Map;

public class FlurryManager {

	private static final String FLURRY_API_KEY_DEV = "YOUR_FLURRY_DEV_API_KEY";
	private static final String FLURRY_API_KEY_PROD = "YOUR_FLURRY_API_KEY";

	/**
	 * The key used by init. Pointing this at the dev key sends all events to the other project.
	 */
	private static final String FLURRY_API_KEY = FLURRY_API_KEY_PROD;


	/***
	 * Initialize Flurry SDK.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Verbose logging and crash capture are on. A user returning within 10*1000 ms, which is
		// 10 seconds, continues the same session.
		new FlurryAgent.Builder()
		.withLogEnabled(true)
		.withDataSaleOptOut(false)
		.withCaptureUncaughtExceptions(true)
		.withIncludeBackgroundSessionsInMetrics(true)
		.withLogLevel(Log.VERBOSE)
		.withPerformanceMetrics(FlurryPerformance.ALL)
		.withContinueSessionMillis(10*1000)
		.build(context, FLURRY_API_KEY);

	}


	/***
	 * Log an event with key value pair parameters.
	 * 
	 * @param eventName
	 * @param map
	 */
	public static void logEvent(String eventName, Map<String, String> map) {		
		// Flurry takes string values only, so numbers must be converted by the caller.
		FlurryAgent.logEvent(eventName, map);		
	}

	/***
	 * Log an event without parameters.
	 * 
	 * @param eventName
	 */
	public static void logEvent(String eventName){
		FlurryAgent.logEvent(eventName);
	}
}

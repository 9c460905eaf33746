/*
 * Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK, com.facebook.android:facebook-core),
 * which the registry here does not serve. Own code, written from this app's caller
 * (analytics.ClassicTracker: newLogger(context), logEvent(name), logEvent(name, bundle)).
 *
 * Events are recorded in memory, in the order logged, and written to the log (tag "AppEventsLogger");
 * nothing is sent. getLoggedEventsForTesting() is for tests only: the app does not call it.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";
    private static final List<LoggedEvent> sLoggedEvents = new ArrayList<>();

    /** One recorded event: its name, a copy of its parameters (may be null), and when it was logged. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle parameters;
        public final long timeMillis;

        LoggedEvent(String name, Bundle parameters, long timeMillis) {
            this.name = name;
            this.parameters = parameters;
            this.timeMillis = timeMillis;
        }

        @Override
        public String toString() {
            return name + (parameters == null ? "" : " " + parameters);
        }
    }

    private final String mPackageName;

    private AppEventsLogger(Context context) {
        mPackageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Here only a null or empty name is dropped. The Facebook SDK also drops names longer than
        // 40 characters, or names with characters other than letters, digits, underscore, hyphen
        // and space.
        if (eventName == null || eventName.isEmpty()) {
            Log.w(TAG, "Event name may not be empty; event dropped");
            return;
        }
        LoggedEvent event = new LoggedEvent(eventName, parameters == null ? null : new Bundle(parameters), System.currentTimeMillis());
        synchronized (sLoggedEvents) {
            sLoggedEvents.add(event);
        }
        Log.d(TAG, mPackageName + ": " + event);
    }

    /** Test-only: the events recorded so far in this process, oldest first. */
    public static List<LoggedEvent> getLoggedEventsForTesting() {
        synchronized (sLoggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(sLoggedEvents));
        }
    }
}

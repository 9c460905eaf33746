package com.quavidor.classic.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavidor.classic.ClassicApplication;

/**
 * Activity lifecycle callbacks registered by {@link ClassicApplication}. They drive its
 * background-detection timer: a paused activity starts it, and a resumed one stops it, so
 * ClassicApplication.wasInBackground turns true only when no activity of the app comes to the
 * foreground within the transition time.
 */
public class ApplicationEvent implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ApplicationEvent";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ClassicApplication application = getClassicApplication(activity);
        if (application != null) {
            if (application.wasInBackground) {
                Log.d(TAG, "App returned from the background");
            }
            application.stopActivityTransitionTimer();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ClassicApplication application = getClassicApplication(activity);
        if (application != null) {
            application.startActivityTransitionTimer();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private ClassicApplication getClassicApplication(Activity activity) {
        Application application = activity.getApplication();
        return application instanceof ClassicApplication ? (ClassicApplication) application : null;
    }
}

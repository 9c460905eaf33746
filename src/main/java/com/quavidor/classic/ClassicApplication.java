/*
 * Sets up process-wide services when the app process starts: Firebase with Play Integrity app
 * check, the music provider, the analytics trackers, the VolleyWrapper singleton, crash reporting
 * and a tagged logger. It also registers an ApplicationEvent for activity lifecycle callbacks. The
 * constructor stores the instance in a static field, so other classes can reach a Context through
 * getContext without one being passed in. A pair of timer methods tracks whether the app has gone
 * to the background: start schedules a task that sets wasInBackground after two seconds, and stop
 * cancels that task and clears the flag. Two factory methods build Media3 data sources for
 * playback.
 */
package com.quavidor.classic;

import android.app.Application;
import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.utils.ApplicationEvent;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is loaded before any other application component is created.
 */
public class ClassicApplication extends Application {
    /**
     * Assigned in the constructor, so it is set as soon as the instance exists, before onCreate
     * runs.
     */
    private static Context context;
    /**
     * Set to true on the timer thread once the 2000 ms delay passes with no stop call in between.
     */
    public boolean wasInBackground;// To check app lying in background or active
    public ApplicationEvent appLevelEvent;
    protected String mUserAgent;
    /**
     * A stop call within 2000 ms of start keeps wasInBackground false.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    public ClassicApplication() {
        context = this;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The default FirebaseApp must exist before FirebaseAppCheck.getInstance below, which
        // looks it up.
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
                new PlayIntegrityAppCheckProviderFactory());
        MusicProvider.getInstance(this);
        ClassicTracker.get().init(this);
        appLevelEvent = new ApplicationEvent();
        // From here on, the ApplicationEvent receives lifecycle callbacks for every activity the
        // app creates.
        registerActivityLifecycleCallbacks(appLevelEvent);
        VolleyWrapper.getInstance(context);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        initializeVideoCastManager();
        mUserAgent = ClassicUtil.getUserAgent(this, "Classic");

        // initialize the Logger
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("Quavidor Classical")   // Global tag for every log
                .build();

        // After this, every message logged through Logger goes to logcat under the global tag set
        // above.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded before any of the
        // initialization there needs them.
        MultiDex.install(this);
    }

    /**
     * Returns the application context held by this class.
     *
     * @return the application context, or null if not yet set.
     */
    public static Context getContext() {
        // Null only if no instance has been constructed yet.
        return context != null ? context : null;
    }

    private void initializeVideoCastManager() {
    }

    /**
     * Use this method to start the timer to know when user has gone to the background.
     */
    public void startActivityTransitionTimer() {
        // Each call creates a fresh Timer and task and overwrites both fields, so
        // stopActivityTransitionTimer cancels only the most recent pair.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                wasInBackground = true;
            }
        };
        // The task runs once, on the Timer's own background thread, 2000 ms after scheduling.
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);

    }

    /**
     * Use this method to stop the timer when activity moves to foreground.
     */
    public void stopActivityTransitionTimer() {
        // Guarded because stop can be called before start has ever run, while both fields are
        // still null.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }
        if (this.mActivityTransitionTimer != null) {
            // A cancelled Timer cannot schedule again, which is why start always builds a new one.
            this.mActivityTransitionTimer.cancel();
        }
        // Cleared whether or not the task had already fired.
        wasInBackground = false;
    }

    public DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSource.Factory handles local, asset and content URIs itself and passes
        // network URIs to the HTTP factory.
        return new DefaultDataSource.Factory(this, buildHttpDataSourceFactory());
    }

    DefaultHttpDataSource.Factory buildHttpDataSourceFactory() {
        // Built with default settings; mUserAgent is not applied to it.
        return new DefaultHttpDataSource.Factory();
    }
}

/*
 * start prepares a fresh app process on each call, while the server is created only once per
 * sandbox and returned again later. It points the app at the server, resets the app's singletons,
 * installs MediaSessionLink, then creates MusicService and registers its binder for bindService.
 * server() and musicService() return what the last start set up. idleUntil is the polling wait
 * that TestUser and other tests use while the app talks to the server.
 */
package com.quavidor.classic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What a phone gives the app and Robolectric does not, for tests and the start command: the API stand-in, started
 * once per Robolectric sandbox (once per JVM unless a test class needs a sandbox of its own) on a free loopback port
 * with the app pointed at it through the classic.api.host setting, a device id, MusicService's binder for the
 * activities that bind it and the link from its media session to their controllers (MediaSessionLink); and a wait
 * that runs the main looper while the app talks to the stand-in.
 */
public final class TestHost {

    private static ApiServer sServer;
    private static MusicService sMusicService;

    private TestHost() {
    }

    public static synchronized ApiServer start() {
        if (sServer == null) {
            // Port 0 lets the system choose a free port; later calls reuse this server.
            sServer = ApiServer.start(0);
        }
        // Each Robolectric sandbox (a test class with its own graphics mode, say) has its own stand-in; the setting
        // names this sandbox's, which its Constants read when first loaded.
        System.setProperty("classic.api.host", sServer.baseUrl());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device-1");
        Application app = RuntimeEnvironment.getApplication();
        // Each start is a fresh process for the app: the singletons made with an earlier Application go.
        ReflectionHelpers.setStaticField(ClassicPrefUtils.class, "mPrefUtils", null);
        ReflectionHelpers.setStaticField(MusicProvider.class, "sMusicProvider", null);
        ReflectionHelpers.setStaticField(NotificationManager.class, "sNotifier", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mDatabaseHelper", null);
        // This static is a boolean flag, so it is reset to false instead of null.
        ReflectionHelpers.setStaticField(ClassicUtil.class, "mIsFromSearch", false);
        // MediaSessionLink is installed before the service is created, so any media session the
        // service makes goes through the link.
        MediaSessionLink.install(app);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Activities that bind MusicService receive this instance's binder, which replaces the one
        // registered by an earlier start.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(app, MusicService.class)));
        sMusicService = service;
        return sServer;
    }

    /** The API stand-in that start() runs, for a test that has let a helper start the app. */
    public static ApiServer server() {
        return sServer;
    }

    /** The MusicService whose binder start() registered. */
    public static MusicService musicService() {
        return sMusicService;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, so the ten seconds pass even while the looper has
        // nothing to run.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is tested before the deadline, so a condition that first holds in the
            // final round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The short pause lets background threads deliver responses, which they post to
                // the looper for the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

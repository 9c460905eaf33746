/*
 * Boots the application from the manifest under Robolectric and checks that
 * ClassicApplication.onCreate ran to its end: Firebase has an instance, appLevelEvent is set, the
 * user agent is set, and the app name string resolves.
 */
package com.quavidor.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassicApplicationTest {

    @Test
    public void manifestApplicationBootsToTheEndOfOnCreate() {
        Application app = RuntimeEnvironment.getApplication();
        // RuntimeEnvironment builds the manifest's application class, so a wrong application name
        // in the manifest fails here, before the cast.
        assertTrue(app instanceof ClassicApplication);
        ClassicApplication classic = (ClassicApplication) app;
        assertNotNull(FirebaseApp.getInstance());
        assertNotNull(classic.appLevelEvent);
        // The user agent is the last value onCreate sets before the logger.
        assertTrue(classic.mUserAgent.startsWith("Classic"));
        assertEquals("Quavidor Classical", app.getString(R.string.app_name));
    }
}

/*
 * Checks that a guest's content moves to the signed-in account exactly once. The test counts
 * update-user-content requests at the test server before Home opens and waits for the stored
 * success flag. It then lets 2 more seconds of main-looper work run, so any repeat request would
 * be sent, and expects exactly one request more than the start count.
 */
package com.quavidor.classic.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.download.OfflineHost;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserContentUpdateTest {

    @Test
    public void guestWhoSignsInHasTheirContentMovedOnce() {
        Intent signedIn = OfflineHost.signIn("9812340007");
        ApiServer server = TestHost.server();
        // The count is taken after sign-in but before Home opens, so only requests made from Home
        // make up the difference.
        int before = server.requestCount("update-user-content");
        HomeActivity home = OfflineHost.home(signedIn);
        // Every answer to Home's first requests says updateusercontent=yes until the content has moved.
        TestHost.idleUntil(() -> ClassicUtil.getUpdateUserContentSuccess(home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before + 1, server.requestCount("update-user-content"));
    }
}

/*
 * Exercises the offline analytics upload end to end. A downloaded song played without network
 * leaves a record that is uploaded once when the network returns. The browsing log is uploaded
 * only after it passes its size limit, and is then emptied. Both tests count
 * server.offlineAnalyticsUploads() before acting, so uploads from earlier work on the same server
 * are ignored. TestHost.idleUntil waits out the asynchronous uploads.
 */
package com.quavidor.classic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.session.PlaybackStateCompat;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.ui.download.OfflineHost;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    @Test
    public void offlinePlaysAreUploadedOnceWhenTheNetworkReturns() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340005");
        ApiServer server = TestHost.server();
        String user = ClassicUtil.getUserId(home);
        OfflineHost.tapDownloadInFusion(home);
        OfflineHost.completeDownloads();
        // Offline play needs the finished local file, so the test waits until the first download
        // record reports getMediaEncrypted() == 1.
        TestHost.idleUntil(() -> DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(user).get(0).getMediaEncrypted() == 1);
        // The download list must show one row. The song id is read from the same database record
        // so the upload can be matched to it.
        RecyclerView list = OfflineHost.audioDownloads(home, 1);
        String song = DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(user).get(0).get_id();

        // The network is turned off before play, so the play itself happens offline, which is the
        // case being logged for later upload.
        OfflineHost.network(false);
        list.getChildAt(0).findViewById(R.id.btn_play_pause).performClick();
        MediaControllerCompat controller = home.getSupportableMediaController();
        OfflineHost.playUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        // Pausing ends the play, so the record gets both a start and a stop time, checked below.
        controller.getTransportControls().pause();
        OfflineHost.playUntil(() -> controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        // The baseline is taken while still offline, so restoring the network must cause exactly
        // one new upload.
        int before = server.offlineAnalyticsUploads().size();
        OfflineHost.network(true);
        TestHost.idleUntil(() -> server.offlineAnalyticsUploads().size() > before);

        List<String> uploads = server.offlineAnalyticsUploads();
        assertEquals(before + 1, uploads.size());
        String sent = uploads.get(before);
        // Matched by substring on the JSON body: the record must name this user and this song and
        // carry both time keys.
        assertTrue(sent, sent.contains("\"user\":\"" + user + "\"") && sent.contains("\"songId\":\"" + song + "\"")
                && sent.contains("\"startTime\"") && sent.contains("\"stopTime\""));
        // The log was emptied after the upload: another try sends nothing.
        AnalyticsManager.getInstance(home).postOfflineAnalyticFile();
        // Runs any posted work, so a second upload, if one were sent, would be counted before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(uploads.size(), server.offlineAnalyticsUploads().size());
    }

    @Test
    public void browsingLogIsUploadedOnlyPastItsLimitThenStartsAgain() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340006");
        ApiServer server = TestHost.server();
        File log = home.getFileStreamPath("browsing_analytics.json");
        Bundle visit = new Bundle();
        visit.putString("screen_type", "offline");
        visit.putString("screen_name", "Visit");
        int before = server.offlineAnalyticsUploads().size();
        int visits = 0;
        // The limit is more than 10 whole kilobytes; each visit is checked after it is written.
        while (log.length() < 11 * 1024) {
            // The check runs before each write, so no upload may happen while the file is still
            // under 11 * 1024 = 11264 bytes. Only the write that crosses the limit is followed by
            // the wait below.
            assertEquals(before, server.offlineAnalyticsUploads().size());
            AnalyticsManager.getInstance(home).logAppBrowseEvent(visit);
            visits++;
        }
        TestHost.idleUntil(() -> server.offlineAnalyticsUploads().size() > before);
        String sent = server.offlineAnalyticsUploads().get(before);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
        // number of visit records. For example, 3 occurrences give 4 pieces. Every visit written
        // must be in the upload.
        assertEquals(visits, sent.split("\"screenName\":\"Visit\"", -1).length - 1);

        // The log is cleared asynchronously after the upload, so the test waits for zero length
        // before writing again.
        TestHost.idleUntil(() -> log.length() == 0);
        AnalyticsManager.getInstance(home).logAppBrowseEvent(visit);
        shadowOf(Looper.getMainLooper()).idle();
        // One new visit leaves the file far below 1 KB and must cause no further upload.
        assertTrue(log.length() < 1024);
        assertEquals(before + 1, server.offlineAnalyticsUploads().size());
    }
}

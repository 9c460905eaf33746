/*
 * Checks that adding a video through Home's add-to-queue dialog reaches the cast queue only while
 * a cast session runs, and that clearing the queue and ending the session undo it. The test starts
 * and ends the session by calling QueueDataProvider's own session listener with a CastReceiver
 * session. The helper addToQueue opens and taps the dialog, then waits for one of its two
 * outcomes.
 */
package com.quavidor.classic.ui.chromecast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.gson.Gson;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.video.VideoHost;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueDataProviderTest {

    @Test
    public void videosAddedToTheCastQueueAreMirroredAndRemovedWithIt() throws Exception {
        // The server's base URL is kept so the stream address handed out for a video can be
        // checked.
        String base = TestHost.start().baseUrl();
        HomeActivity home = HomeStart.fromSplash();
        QueueDataProvider queue = QueueDataProvider.getInstance();

        // Without a cast session the dialog says the video could not be queued.
        DialogFragment dialog = addToQueue(home, "vi01");
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.cast_add_playlist_failed).getVisibility());
        // Dismissed so the next tag lookup finds the new dialog rather than this one.
        dialog.dismiss();

        CastReceiver device = new CastReceiver();
        CastSession session = device.session(home);
        // The queue's own listener, reached by its field name, so the session starts just as the
        // cast framework would start it.
        SessionManagerListener<CastSession> sessions = CastReceiver.listenerOf(queue, "mSessionManagerListener");
        sessions.onSessionStarted(session, "session-1");
        // A null dialog means it closed itself after queuing, the success outcome that addToQueue
        // waits for.
        assertNull(addToQueue(home, "vi01").getDialog());
        addToQueue(home, "vi02");
        assertEquals(List.of("vi01", "vi02"), ids(queue.getItems()));
        // The current item is the first one added, not the latest.
        assertEquals(List.of("vi01"), ids(List.of(queue.getCurrentItem())));
        assertEquals(base + "/media/video-vi01.m3u8", queue.getItems().get(0).getMedia().getContentId());

        // Clearing the queue here must also empty the device's queue.
        queue.removeAll();
        assertEquals(0, queue.getCount());
        assertTrue(device.queue.isEmpty());
        sessions.onSessionEnded(session, 0);
        assertTrue(queue.isQueueDetached());
    }

    /** Opens the cast dialog for the video and taps "Add to queue"; the dialog asks the stand-in for the stream. */
    private static DialogFragment addToQueue(HomeActivity home, String videoId) {
        Video video = new Gson().fromJson("{\"_id\": \"" + videoId + "\", \"name\": \"Video " + videoId + "\"}", Video.class);
        home.showAddToQueueDialog(videoId, null, video, false);
        // Runs the pending fragment transaction so the tag lookup below finds the dialog.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HomeActivity");
        dialog.getDialog().findViewById(R.id.add_to_queue).performClick();
        // Waits for either outcome, the dialog gone after queuing or its failure view shown; the
        // caller tells them apart by getDialog().
        TestHost.idleUntil(() -> dialog.getDialog() == null
                || dialog.getDialog().findViewById(R.id.cast_add_playlist_failed).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private static List<String> ids(List<MediaQueueItem> items) {
        List<String> ids = new ArrayList<>();
        for (MediaQueueItem item : items) {
            // The id is read from the media's custom data, so the result keeps the queue's order.
            ids.add(ClassicUtil.getVideo(item.getMedia().getCustomData()).get_id());
        }
        return ids;
    }
}

/*
 * Plays studio videos in TextureVideoFragment inside the home activity's draggable panel, under
 * native graphics. A test server is started for each instance, and its trialDays and
 * previewSeconds settings decide whether a user who is not subscribed may play, so tests change
 * them before the home starts and restoreSettings puts them back afterwards. One test plays a
 * video, checks the play request and the up-next list, saves a screenshot, minimises the player
 * and drags it away; the other two check the subscription dialog when no preview is allowed and
 * the pause when the preview runs out.
 */
package com.quavidor.classic.ui.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.utils.FullScreenDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureVideoFragmentTest {

    /**
     * A field initialiser, so every test gets a started server before its body runs.
     */
    private final ApiServer mServer = TestHost.start();

    @After
    public void restoreSettings() {
        mServer.putSetting("trialDays", 7);
        mServer.putSetting("previewSeconds", 30);
    }

    @Test
    public void aStudioVideoOpensTheDraggablePlayerWhichMinimisesAndClosesToTheSide() throws IOException {
        HomeActivity home = HomeStart.fromSplash();
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        // Taps the second video in the list of the studio's first child fragment; the metadata
        // assertion below shows that this is vi02.
        VideoHost.tapVideo(VideoHost.videoList(() -> studio.getChildFragmentManager().getFragments().get(0)), 1);

        FragmentManager fragments = home.getSupportFragmentManager();
        TextureVideoFragment player = (TextureVideoFragment) fragments.findFragmentByTag(TextureVideoFragment.TAG);
        VideoHost.awaitState(player, PlaybackState.STATE_PLAYING);
        // Exactly one play request is expected for the tapped video.
        assertEquals(1, mServer.requestCount("videos/vi02/play"));
        assertEquals("vi02", home.getVideoMeta().get_id());
        DraggableView panel = home.findViewById(R.id.draggable_view);
        assertTrue(panel.isMaximized());
        RecyclerView upNext = VideoHost.videoList(() -> fragments.findFragmentByTag(VideoListFragment.TAG));
        // The up-next list under the player holds three videos.
        assertEquals(3, upNext.getAdapter().getItemCount());
        // The whole window is saved as a PNG under target once the player is maximised.
        writePng(home, new File("target/video-player.png"));

        home.findViewById(R.id.video_mini_player_container).findViewById(R.id.back_btn).performClick();
        // One second of looper time lets the minimise animation finish before the panel state is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(panel.isMaximized());
        assertEquals(View.GONE, home.findViewById(R.id.video_mini_player_container).findViewById(R.id.toolbar).getVisibility());

        // Dragging the small player off the side must remove both player fragments and clear the
        // video metadata.
        dragSmallPlayerLeft(panel);
        assertNull(fragments.findFragmentByTag(TextureVideoFragment.TAG));
        assertNull(fragments.findFragmentByTag(VideoListFragment.TAG));
        assertNull(home.getVideoMeta());
    }

    @Test
    public void aNotSubscribedGuestWithoutPreviewTimeIsOfferedASubscriptionInsteadOfTheVideo() {
        // With no trial days and no preview seconds, the tapped video must not be requested for
        // play at all.
        mServer.putSetting("trialDays", 0);
        mServer.putSetting("previewSeconds", 0);
        HomeActivity home = HomeStart.fromSplash();
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        VideoHost.tapVideo(VideoHost.videoList(() -> studio.getChildFragmentManager().getFragments().get(0)), 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(TextureVideoFragment.TAG));
        assertEquals(0, mServer.requestCount("videos/vi01/play"));
        // A FullScreenDialog among the activity's fragments is the subscription offer shown
        // instead.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FullScreenDialog));
    }

    @Test
    public void aNotSubscribedUsersVideoPausesWhenItsPreviewTimeIsUp() {
        // Only trialDays is changed here, so previewSeconds keeps the 30 that restoreSettings sets
        // after any earlier test; the 35 seconds idled below go past it.
        mServer.putSetting("trialDays", 0);
        HomeActivity home = HomeStart.fromSplash();
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        VideoHost.tapVideo(VideoHost.videoList(() -> studio.getChildFragmentManager().getFragments().get(0)), 1);
        TextureVideoFragment player = (TextureVideoFragment) home.getSupportFragmentManager().findFragmentByTag(TextureVideoFragment.TAG);
        VideoHost.awaitState(player, PlaybackState.STATE_PLAYING);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(PlaybackState.STATE_PAUSED, player.getState());
        assertFalse(player.isPlaying());
        // The position read now must be the same after five more seconds, which shows that
        // playback stopped and did not just report a paused state.
        int stoppedAt = player.getCurrentPosition();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(stoppedAt, player.getCurrentPosition());
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FullScreenDialog));
    }

    /** Drags the minimised player off to the left, as a user closes it. */
    private static void dragSmallPlayerLeft(DraggableView panel) {
        Rect small = new Rect();
        // The hit rect of the panel's first child is in the panel's coordinates, so its centre is
        // where the drag starts.
        panel.getChildAt(0).getHitRect(small);
        long down = SystemClock.uptimeMillis();
        float x = small.centerX(), y = small.centerY();
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each a tenth of the panel width further left; on a 1000-pixel
        // panel the x values go x-100, x-200 and so on to x-1000.
        for (int step = 1; step <= 10; step++) {
            panel.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x - step * panel.getWidth() / 10f, y, 0));
        }
        // Lifting at 220 ms, one full panel width to the left, ends the drag past the edge.
        panel.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x - panel.getWidth(), y, 0));
        // One second of looper time lets the close animation settle before the fragments are
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void writePng(HomeActivity home, File png) throws IOException {
        View window = home.getWindow().getDecorView();
        // The bitmap has the size of the decor view, which draws the whole window onto it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // mkdirs creates the target folder if needed, so the output stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG the quality argument of 100 is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Robolectric tests of offline downloads, run on OfflineHost's signed-in or guest home. They cover
 * downloading a song and playing it decrypted with the network off, deleting it from the library,
 * the empty library, a guest being sent to sign in, and favouriting a video from its download row.
 * A download finishes only when OfflineHost.completeDownloads is called, which returns the served
 * bytes per download id. Tests then wait until the database marks the media as encrypted before
 * going on. Two static helpers read shared state: the user's first download row from the database,
 * and the first .mp3 file in the cache directory.
 */
package com.quavidor.classic.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.video.VideoHost;
import com.quavidor.classic.ui.video.VideoListFragment;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /** The user's one download, as the database has it. */
    static MediaModel downloaded(HomeActivity home) {
        // Takes the first row, so it throws if the user has no downloads yet. The tests call it
        // only after a download has been completed.
        return DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(ClassicUtil.getUserId(home)).get(0);
    }

    @Test
    public void songDownloadedFromHomeIsListedAndPlaysWithTheNetworkOff() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340001");
        OfflineHost.tapDownloadInFusion(home);
        // Maps each DownloadManager id to the exact bytes served for it, so the decrypted file can
        // be compared later.
        Map<Long, byte[]> served = OfflineHost.completeDownloads();
        // An encrypted flag of 1 means the finished file has been encrypted onto storage. Playing
        // or moving it before then would find nothing.
        TestHost.idleUntil(() -> downloaded(home).getMediaEncrypted() == 1);

        // With the network off, playback can only come from the local encrypted file.
        OfflineHost.network(false);
        RecyclerView list = OfflineHost.audioDownloads(home, 1);
        list.getChildAt(0).findViewById(R.id.btn_play_pause).performClick();
        File[] played = new File[1];
        // A one-element array lets the lambda keep the file it found while still returning a
        // boolean to idleUntil.
        TestHost.idleUntil(() -> (played[0] = decrypted(home)) != null);
        // The decrypted file must equal the served bytes exactly. This checks the full round trip
        // of download, encrypt and decrypt for that download id.
        assertArrayEquals(served.get(downloaded(home).getDownloadId()), Files.readAllBytes(played[0].toPath()));
        // The player would go on round its one-song queue into the next test.
        home.getSupportableMediaController().getTransportControls().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void songsDeletedFromTheLibraryAreResetAndNoLongerPlay() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340002");
        OfflineHost.tapDownloadInFusion(home);
        // Only one download was made, so the first key is its id. It is used later to check that
        // DownloadManager dropped the request.
        long id = OfflineHost.completeDownloads().keySet().iterator().next();
        TestHost.idleUntil(() -> downloaded(home).getMediaEncrypted() == 1);
        File file = new File(downloaded(home).getEncryptedMediaPath());
        assertTrue(file.exists());

        RecyclerView list = OfflineHost.audioDownloads(home, 1);
        // Ticking a row's delete checkbox is what makes the delete bar visible.
        list.getChildAt(0).findViewById(R.id.media_delete_checkbox).performClick();
        View deleteBar = home.findViewById(R.id.delete_song);
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        deleteBar.performClick();
        // Confirms the deletion in the dialog the delete bar opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        TestHost.idleUntil(() -> !file.exists());
        // After deletion, the database reports status 4 for the row and sets the encrypted flag
        // back to 0.
        assertEquals(4, DatabaseHelper.getHelperInstance(home).getDownloadStatus(downloaded(home).get_id(), ClassicUtil.getUserId(home)));
        assertEquals(0, downloaded(home).getMediaEncrypted());
        assertNull(shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));

        // The row stays, ready to download again; playing it offers that instead.
        OfflineHost.listed(list).getChildAt(0).findViewById(R.id.btn_play_pause).performClick();
        // Idles so the alert fragment is added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment alert = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertEquals(home.getString(R.string.offline_media_not_found_title), alert.getArguments().getString("title"));
        // No decrypted .mp3 file means nothing was handed to the player.
        assertNull(decrypted(home));
    }

    @Test
    public void userWithNoDownloadsSeesTheEmptyLibrary() {
        HomeActivity home = OfflineHost.signedInHome("9812340003");
        // Row 5 of the drawer opens the downloads library, here and in the favourite test below.
        TestUser.drawerRow(home, 5);
        TestHost.idleUntil(() -> home.findViewById(R.id.offline_empty_layout).getVisibility() == View.VISIBLE);
        // Once the empty layout shows, the loading view must be gone too, not shown alongside it.
        assertEquals(View.GONE, home.findViewById(R.id.offline_loading).getVisibility());
    }

    @Test
    public void guestTappingDownloadIsAskedToSignIn() {
        HomeActivity home = OfflineHost.guestHome();
        OfflineHost.tapDownloadInFusion(home);
        shadowOf(Looper.getMainLooper()).idle();
        // Zero queued requests shows that the guest was stopped before any download reached
        // DownloadManager.
        assertEquals(0, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        AlertDialogFragment alert = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertEquals(home.getString(R.string.login_mandatory), alert.getArguments().getString("title"));
        alert.getDialog().findViewById(R.id.alert_positive_action).performClick();
        // The positive action on the sign-in prompt starts FirebaseUIActivity.
        assertEquals(FirebaseUIActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoFavouritedFromItsDownloadRowStaysFavourited() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340009");
        OfflineHost.listed(home.findViewById(R.id.recycler_view_categories));
        ClassicStudioFragment studio = VideoHost.openStudio(home, "Baithak Studio");
        // Takes the first row of the studio's video list, which is its first child fragment.
        View video = OfflineHost.listed(VideoHost.videoList(() -> studio.getChildFragmentManager().getFragments().get(0))).getChildAt(0);
        video.findViewById(R.id.menu_icon).performClick();
        video.findViewById(R.id.download_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The quality dialog is registered under VideoListFragment.TAG. Its confirm button appears
        // only after a wait.
        DialogFragment quality = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(VideoListFragment.TAG);
        View ok = quality.getDialog().findViewById(R.id.btn_click_to_conform);
        TestHost.idleUntil(() -> ok.getVisibility() == View.VISIBLE);
        ok.performClick();
        OfflineHost.completeDownloads();

        TestUser.drawerRow(home, 5);
        ViewGroup tabs = home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container).getView().findViewById(R.id.pager_tab_strip);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        VideoDownloadListFragment videos = TestUser.find(home, VideoDownloadListFragment.class);
        View row = OfflineHost.listed(videos.getView().findViewById(R.id.download_audio_recyclerview)).getChildAt(0);
        row.findViewById(R.id.menu_icon).performClick();
        ApiServer server = TestHost.server();
        int unfavourites = server.requestCount("videos/vi01/unfavorite");
        // The baseline is the sum of both favourite and unfavourite requests, so the wait below
        // counts any two new requests of either kind.
        int sent = server.requestCount("videos/vi01/favorite") + unfavourites;
        row.findViewById(R.id.menu_favourite).performClick();
        // The row and the list each send a request; neither may take the favourite back.
        TestHost.idleUntil(() -> server.requestCount("videos/vi01/favorite") + server.requestCount("videos/vi01/unfavorite") == sent + 2);
        // An unchanged unfavourite count means both new requests were favourite requests.
        assertEquals(unfavourites, server.requestCount("videos/vi01/unfavorite"));
        // FavoriteManager's in-memory list must still hold vi01 after both requests are answered.
        assertTrue(FavoriteManager.getInstance().getFavouriteVideosList().contains("vi01"));
    }

    /** The file LocalPlayback decrypts a download into for the player. */
    static File decrypted(HomeActivity home) {
        // listFiles returns null when the cache directory cannot be listed. Both null and an empty
        // result yield null, meaning nothing has been decrypted.
        File[] files = home.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp3"));
        return files == null || files.length == 0 ? null : files[0];
    }
}

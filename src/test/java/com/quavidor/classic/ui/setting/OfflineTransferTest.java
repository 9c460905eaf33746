/*
 * Tests of moving downloads from the phone to an SD card in settings, and of downloading after
 * settings has been opened. A shadow makes getExternalFilesDirs report a second, removable folder,
 * and each move test registers StatFs figures for it. On success, the file ends up in the card's
 * Download folder with identical encrypted bytes, the phone copy is removed, and the storage type
 * becomes sd_card. When the card's app folder is a plain file, the transfer dialog shows the error
 * and the row is left as it was. Two more tests check that downloading after settings was closed,
 * or from favourites while settings is below, gives one DownloadManager request and one database
 * row.
 */
package com.quavidor.classic.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.download.OfflineHost;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.myfavourites.AudioFavouriteListFragment;
import com.quavidor.classic.ui.myfavourites.FavoriteFragment;
import com.quavidor.classic.ui.search.ClassicSongsListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/**
 * The shadow applies to every test in this class, so each test sees the extra card folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineTransferTest.PhoneWithSdCard.class)
public class OfflineTransferTest {

    /** A phone with a removable card: its app folders come second in getExternalFilesDirs, as Android lists them. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class PhoneWithSdCard extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // addExternalDir registers sdcard1 as an external storage directory. The app folder
            // path is built beneath it.
            File card = new File(ShadowEnvironment.addExternalDir("sdcard1"), "Android/data/com.quavidor.classic/files");
            // Keeps the default first entry. For a null type it returns the card's app folder
            // itself; otherwise it returns a subfolder named by the type.
            return new File[]{super.getExternalFilesDirs(type)[0], type == null ? card : new File(card, type)};
        }
    }

    @Test
    public void settingsMovesDownloadsFromPhoneToSdCard() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340004");
        OfflineHost.tapDownloadInFusion(home);
        OfflineHost.completeDownloads();
        TestHost.idleUntil(() -> downloaded(home).getMediaEncrypted() == 1);
        File onPhone = new File(downloaded(home).getEncryptedMediaPath());
        // The encrypted bytes are read before the move, to compare with the card copy afterwards.
        byte[] encrypted = Files.readAllBytes(onPhone.toPath());
        // Index 1 is the card folder supplied by the shadow.
        File card = home.getExternalFilesDirs(null)[1];
        // Registers 1000 total, free and available blocks for the card path, so a space check
        // there finds room.
        ShadowStatFs.registerStats(card, 1000, 1000, 1000);

        // Row 8 of the drawer opens settings, where the phone-to-SD control lives.
        TestUser.drawerRow(home, 8);
        home.findViewById(R.id.phone_to_sd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment confirm = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        confirm.getDialog().findViewById(R.id.alert_positive_action).performClick();
        // The storage type changes to sd_card once the move has finished.
        TestHost.idleUntil(() -> "sd_card".equals(downloaded(home).getStorageType()));

        File onCard = new File(downloaded(home).getEncryptedMediaPath());
        // The file must land in the Download folder directly under the card's app folder.
        assertEquals(new File(card, "Download"), onCard.getParentFile());
        assertFalse(onPhone.exists());
        assertArrayEquals(encrypted, Files.readAllBytes(onCard.toPath()));
    }

    @Test
    public void settingsShowsTheMoveErrorWhenTheSdCardCannotBeWritten() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340010");
        OfflineHost.tapDownloadInFusion(home);
        OfflineHost.completeDownloads();
        TestHost.idleUntil(() -> downloaded(home).getMediaEncrypted() == 1);
        String onPhone = downloaded(home).getEncryptedMediaPath();
        File card = home.getExternalFilesDirs(null)[1];
        ShadowStatFs.registerStats(card, 1000, 1000, 1000);
        // Creates the parent folders and then a plain file at the app-folder path, so no folder
        // can be made there.
        card.getParentFile().mkdirs();
        assertTrue(card.createNewFile()); // the card's app folder is a plain file: nothing can be written there

        TestUser.drawerRow(home, 8);
        home.findViewById(R.id.phone_to_sd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment confirm = (AlertDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        confirm.getDialog().findViewById(R.id.alert_positive_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog transfer = ShadowDialog.getLatestDialog();
        TextView error = transfer.findViewById(R.id.file_transfer_error);
        // Waits until either the dialog closes or the error shows, so the wait ends either way.
        // The assertions then tell which happened.
        TestHost.idleUntil(() -> !transfer.isShowing() || error.getVisibility() == View.VISIBLE);
        // The blocking file is removed before the assertions, so it is gone whatever they find.
        card.delete();

        assertEquals(home.getString(R.string.unable_to_move_sd), error.getText().toString());
        assertTrue(transfer.isShowing());
        // The row is untouched: still on the phone, with the same path and the file still present.
        assertEquals("phone", downloaded(home).getStorageType());
        assertEquals(onPhone, downloaded(home).getEncryptedMediaPath());
        assertTrue(new File(onPhone).exists());
    }

    @Test
    public void songCanBeDownloadedAfterSettingsWasClosed() {
        HomeActivity home = OfflineHost.signedInHome("9812340011");
        TestUser.drawerRow(home, 8);
        // Settings is closed before the download starts.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        OfflineHost.tapDownloadInFusion(home);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one request and one row: the tap made one download and no duplicate.
        assertEquals(1, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(1, DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(ClassicUtil.getUserId(home)).size());
    }

    @Test
    public void favouriteSongCanBeDownloadedWhileSettingsIsOpenBelowFavourites() {
        HomeActivity home = OfflineHost.signedInHome("9812340012");
        // Searching Kaveri is expected to give one song, so01, which is favourited here.
        SearchFragment search = TestUser.search(home, "Kaveri");
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks)) == 1);
        TestUser.row(TestUser.list(search, ClassicSongsListFragment.class, R.id.recyclerview_searchtracks), 0).findViewById(R.id.fav_btn).performClick();
        TestHost.idleUntil(() -> FavoriteManager.getInstance().isSongFavorited("so01"));
        // After going back, settings is opened and then favourites on top of it, without closing
        // settings.
        home.onBackPressed();
        TestUser.drawerRow(home, 8);

        TestUser.drawerRow(home, 7);
        FavoriteFragment favourites = TestUser.find(home, FavoriteFragment.class);
        TestHost.idleUntil(() -> TestUser.rows(TestUser.list(favourites, AudioFavouriteListFragment.class, R.id.recyclerview_favorites)) == 1);
        // Starts the download from the favourite row's download button.
        TestUser.row(TestUser.list(favourites, AudioFavouriteListFragment.class, R.id.recyclerview_favorites), 0).findViewById(R.id.download_song).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(1, DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(ClassicUtil.getUserId(home)).size());
    }

    private static MediaModel downloaded(HomeActivity home) {
        // Same as the first-row helper in DownloadsTest. It throws if the user has no download
        // rows.
        return DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(ClassicUtil.getUserId(home)).get(0);
    }
}

package com.quavidor.classic.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.SessionRelay;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionRelay.class, SessionRelay.Controls.class})
public class DownloadsTest {

    /** The user's one download, as the database has it. */
    static MediaModel downloaded(HomeActivity home) {
        return DatabaseHelper.getHelperInstance(home).getDownloadMediaInfo(ClassicUtil.getUserId(home)).get(0);
    }

    @Test
    public void songDownloadedFromHomeIsListedAndPlaysOffline() throws Exception {
        HomeActivity home = OfflineHost.signedInHome("9812340001");
        OfflineHost.tapDownloadInFusion(home);
        Map<Long, byte[]> served = OfflineHost.completeDownloads();
        TestHost.idleUntil(() -> downloaded(home).getMediaEncrypted() == 1);

        RecyclerView list = OfflineHost.audioDownloads(home, 1);
        OfflineHost.network(false);
        list.getChildAt(0).findViewById(R.id.btn_play_pause).performClick();
        File[] played = new File[1];
        TestHost.idleUntil(() -> (played[0] = decrypted(home)) != null);
        assertArrayEquals(served.get(downloaded(home).getDownloadId()), Files.readAllBytes(played[0].toPath()));
    }

    /** The file LocalPlayback decrypts a download into for the player. */
    static File decrypted(HomeActivity home) {
        File[] files = home.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp3"));
        return files == null || files.length == 0 ? null : files[0];
    }
}

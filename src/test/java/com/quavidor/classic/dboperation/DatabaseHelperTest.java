/*
 * For each schema version from 1 to 4, the test builds Download_list by hand from the first
 * version groups of COLUMNS, inserts one encrypted download, and stamps the file with that
 * version. Opening it with DatabaseHelper then upgrades it to version 5. The test checks that the
 * old row still reads back as a Song by user and by download id, that a new download saves with
 * the version-5 arguments, and that the upgraded columns match those of a freshly created
 * database.
 */
package com.quavidor.classic.dboperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** The columns of Download_list in version 1, then those each later version added. */
    private static final String[][] COLUMNS = {
            {"song_id TEXT PRIMARY KEY", "user_id TEXT", "song_name TEXT", "song_description TEXT",
                    "key_media_download_root_path TEXT", "download_path TEXT", "download_status TEXT", "download_size TEXT",
                    "media_encrypted_path TEXT", "progressive_url_path TEXT", "media_encrypted INTEGER", "download_id INTEGER"},
            {"album_art_image TEXT", "album_album_name TEXT", "raagas TEXT", "taal TEXT"},
            {"media_type TEXT", "commentary BOOLEAN"},
            {"storage_type TEXT"},
    };

    @Test
    public void everyOlderVersionUpgradesToTheFreshSchemaKeepingItsDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is removed first so the helper creates a fresh version-5 schema to serve as the
        // reference.
        app.deleteDatabase("OfflineMediaList");
        Set<String> freshColumns = columns(new DatabaseHelper(app, null, null, 0));
        for (int version = 1; version <= 4; version++) {
            app.deleteDatabase("OfflineMediaList");
            StringBuilder create = new StringBuilder("CREATE TABLE Download_list(");
            for (int v = 0; v < version; v++) {
                // A comma is added only between groups. For example, version 3 joins COLUMNS[0] to
                // COLUMNS[2]: 12 + 4 + 2 = 18 columns.
                create.append(v == 0 ? "" : ",").append(String.join(",", COLUMNS[v]));
            }
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("OfflineMediaList"), null);
            old.execSQL(create + ")");
            old.execSQL("INSERT INTO Download_list(song_id, user_id, song_name, download_status, media_encrypted, "
                    + "media_encrypted_path, download_id) VALUES ('so01', 'u1', 'Dawn', 'Encrypted', 1, '/x/so01_7', 7)");
            // The version is stored in the file, so the helper upgrades from exactly this version;
            // version 4, for example, has one step left to reach 5.
            old.setVersion(version);
            old.close();

            DatabaseHelper helper = new DatabaseHelper(app, null, null, 0);
            ArrayList<MediaModel> rows = helper.getDownloadMediaInfo("u1");
            assertEquals("from version " + version, 1, rows.size());
            assertTrue(rows.get(0) instanceof Song);
            assertEquals("/x/so01_7", rows.get(0).getEncryptedMediaPath());
            // The status lookup for this row must return 1.
            assertEquals(1, helper.getDownloadStatus("so01", "u1"));
            // The old row has no media_type; looking it up by its download id still builds a Song.
            assertTrue(helper.getOfflineMediaModelForDownloadId(7, "u1") instanceof Song);
            // Version 5's columns take new downloads.
            helper.saveDownloadMediaInfo("u1", "so02", "Lamp", "", "/x", "/x/.so02", "Started", 8, "0", 0, null, null, null,
                    new String[]{"Bhairavi"}, "Rupakam", true, "song", "phone", "PMD", "Gurukul");
            // A count of two shows that the new row was inserted next to the old one.
            assertEquals(2, helper.getDownloadMediaInfo("u1").size());
            // Columns are compared as sorted "name type" strings, so their order does not matter
            // but a missing or differently typed column fails.
            assertEquals(freshColumns, columns(helper));
        }
    }

    private static Set<String> columns(DatabaseHelper helper) {
        Set<String> names = new TreeSet<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Every call checks version 5, including the call on the fresh reference database.
        assertEquals(5, db.getVersion());
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(Download_list)", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")) + " " + cursor.getString(cursor.getColumnIndex("type")));
            }
        }
        // The helper is closed so that the next round can delete the file and open it raw without
        // an open connection.
        helper.close();
        return names;
    }
}

/*
 * Keeps a per-user record of downloaded media in one SQLite table and turns its rows back into
 * Song and Video models. Callers get the shared instance from getHelperInstance. SQLiteOpenHelper
 * then creates the table on first open, or runs the fall-through migration in onUpgrade when the
 * stored version is older. A download is first recorded by saveDownloadMediaInfo, which inserts a
 * row or updates the existing one. Later calls change its status, size, encryption fields or
 * storage location, either by media id and user id or by download id alone. Each read or write
 * method gets a database through getDb and closes it before returning, and the readers build their
 * results from the cursor through each model's buildMedia.
 */
package com.quavidor.classic.dboperation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most public data methods are synchronized on this instance, so calls made from different threads
 * through the shared helper run one at a time; saveDownloadMediaInfo and deleteRow are not
 * synchronized.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The table name and the column names below are stored in the database file, so renaming any
	 * of them would leave existing installs with a schema that no longer matches these queries.
	 */
	public static final String TABLE_DOWNLOAD = "Download_list";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade for databases created at a lower
	 * version, so each increase needs a matching case there.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Lazily created single instance returned by getHelperInstance; it keeps the Context given on
	 * the first call.
	 */
	private static DatabaseHelper mDatabaseHelper;

	public static final String KEY_USER_ID = "user_id";
	/**
	 * The media id is stored in a column named song_id for songs and videos alike, and that column
	 * is the table's primary key.
	 */
	public static final String KEY_MEDIA_ID = "song_id";
	public static final String KEY_MEDIA_NAME = "song_name";
	public static final String KEY_MEDIA_DESCRIPTION = "song_description";
	public static final String KEY_MEDIA_DOWNLOAD_ROOT_PATH = "key_media_download_root_path";
	public static final String KEY_MEDIA_DOWNLOAD_STATUS = "download_status";
	public static final String KEY_MEDIA_DOWNLOAD_SIZE = "download_size";
	public static final String KEY_PROGRESSIVE_URL_PATH = "progressive_url_path";
	public static final String KEY_MEDIA_ENCRYPTED_PATH = "media_encrypted_path";
	public static final String KEY_MEDIA_ENCRYPTED_STATUS = "media_encrypted";
	public static final String KEY_MEDIA_DOWNLOAD_ID = "download_id";
	public static final String KEY_ALBUM_ART_IMAGE = "album_art_image";
	public static final String KEY_ALBUM_NAME = "album_album_name";
	public static final String KEY_RAAGAS = "raagas";
	public static final String KEY_TAAL = "taal";
	public static final String KEY_MEDIA_TYPE = "media_type";
	public static final String KEY_MEDIA_DOWNLOADED_PATH = "download_path";
	public static final String KEY_COMMENTARY = "commentary";
	public static final String KEY_STORAGE_TYPE = "storage_type";
	public static final String KEY_PLAYER_TYPE = "player_type";
	public static final String KEY_SCHOOL_NAME = "school_name";

	private static final String DATABASE_NAME = "OfflineMediaList";
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private Context mContext;

	/**
	 * Each ALTER statement adds one column that CREATE_TABLE_DOWNLOAD_HISTORY already contains, so
	 * a database migrated through onUpgrade ends up with the same columns as a freshly created
	 * one.
	 */
	private static final String ADD_ALBUM_ART_IMAGE = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_ALBUM_ART_IMAGE + " TEXT ";
	private static final String ADD_ALBUM_NAME = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_ALBUM_NAME + " TEXT ";
	private static final String ADD_KEY_RAAGAS = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_RAAGAS + " TEXT ";
	private static final String ADD_KEY_TAAL = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_TAAL + " TEXT ";
	private static final String ADD_MEDIA_TYPE = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_MEDIA_TYPE + " TEXT ";
	private static final String ADD_KEY_COMMENTARY = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_COMMENTARY + " BOOLEAN ";
	private static final String ADD_STORAGE_TYPE = "ALTER TABLE " + TABLE_DOWNLOAD +" ADD COLUMN " + KEY_STORAGE_TYPE +" TEXT ";
	private static final String ADD_PLAYER_TYPE = "ALTER TABLE " + TABLE_DOWNLOAD +" ADD COLUMN " + KEY_PLAYER_TYPE +" TEXT ";
	private static final String ADD_SCHOOL_NAME = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD COLUMN " + KEY_SCHOOL_NAME + " TEXT ";



	/**
	 * Full current schema, run only when the database is first created. Because song_id alone is
	 * the primary key, a second insert with the same media id fails even when the user id differs.
	 * The encrypted flag and download id are INTEGER, commentary is declared BOOLEAN and holds 1
	 * or 0, and every other column is TEXT, the download size included.
	 */
	private static final String CREATE_TABLE_DOWNLOAD_HISTORY = "CREATE TABLE " + TABLE_DOWNLOAD + "("
			+ KEY_MEDIA_ID + " TEXT PRIMARY KEY," + KEY_USER_ID + " TEXT," + KEY_MEDIA_NAME + " TEXT,"
			+ KEY_MEDIA_DESCRIPTION + " TEXT," + KEY_MEDIA_DOWNLOAD_ROOT_PATH + " TEXT,"
			+ KEY_MEDIA_DOWNLOADED_PATH + " TEXT," + KEY_MEDIA_DOWNLOAD_STATUS + " TEXT,"
			+ KEY_MEDIA_DOWNLOAD_SIZE + " TEXT," + KEY_MEDIA_ENCRYPTED_PATH + " TEXT,"
			+ KEY_PROGRESSIVE_URL_PATH + " TEXT," + KEY_MEDIA_ENCRYPTED_STATUS + " INTEGER,"
			+ KEY_MEDIA_DOWNLOAD_ID + " INTEGER," + KEY_ALBUM_ART_IMAGE + " TEXT," + KEY_ALBUM_NAME + " TEXT,"
			+ KEY_RAAGAS + " TEXT," + KEY_TAAL + " TEXT," + KEY_COMMENTARY + " BOOLEAN,"+ KEY_STORAGE_TYPE+ " TEXT,"+KEY_PLAYER_TYPE+" TEXT,"+KEY_SCHOOL_NAME+" TEXT"+","+KEY_MEDIA_TYPE + " TEXT"+")";

	/**
	 * Markers passed to getDb to choose between a readable and a writable handle; only equality
	 * with DB_STATE_READABLE is tested.
	 */
	private static final byte DB_STATE_READABLE = 111;
	private static final byte DB_STATE_WRITABLE = 112;

	/**
	 * Creates the helper on the first call and returns that same object on every later call,
	 * ignoring the Context passed then.
	 */
	public static DatabaseHelper getHelperInstance(Context context) {
		if (mDatabaseHelper == null)
			mDatabaseHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		return mDatabaseHelper;
	}

	/**
	 * The name and version arguments are ignored; the super call always uses DATABASE_NAME and
	 * DATABASE_VERSION, so every instance opens the same file at the same version.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		this.mContext = context;
	}

	/**
	 * Runs only for a new database and creates the table with all its columns, so a fresh install
	 * never passes through the ALTER steps in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_DOWNLOAD_HISTORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.d(TAG, "Upgrading DataBase :" + DATABASE_NAME + "\n OldVersion :" + oldVersion + "\n New Version :" + newVersion);


		// each case falls through to the later upgrade steps
		switch (oldVersion) {

			// From version 1 every step runs: album art, album name, raagas and taal here, then
			// media type and commentary, then storage type, and after the switch player type and
			// school name, nine columns in all.
			case 1:
				updateDownloadTable(db);
			// From version 2 both media type and commentary are added here, then storage type and,
			// after the switch, player type and school name.
			case 2:
				updateDownloadTableV2(db);
				updateDownloadTableV3(db);
			// From version 3 only storage type is added before the version 5 columns.
			case 3:
				updateDownloadTableV4(db);
			// Version 4 already has storage type, so it goes straight to the version 5 columns
			// after the switch.
			case 4:
				break;
			// Any other old version returns without altering the table, so updateDownloadTable5 is
			// skipped as well.
			default:
				return;
		}

		// Reached only from cases 1 through 4, so every migration path ends by adding player type
		// and school name.
		updateDownloadTable5(db);

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);

	}

	/**
	 * Each ALTER runs and is then logged. If a column already exists, execSQL throws and the rest
	 * of this upgrade does not run.
	 */
	private void updateDownloadTable(final SQLiteDatabase db) {

		db.execSQL(ADD_ALBUM_ART_IMAGE);
		Log.d(TAG, ADD_ALBUM_ART_IMAGE);

		db.execSQL(ADD_ALBUM_NAME);
		Log.d(TAG, ADD_ALBUM_NAME);

		db.execSQL(ADD_KEY_RAAGAS);
		Log.d(TAG, ADD_KEY_RAAGAS);

		db.execSQL(ADD_KEY_TAAL);
		Log.d(TAG, ADD_KEY_TAAL);
	}

	private void updateDownloadTableV2(final SQLiteDatabase db) {

		db.execSQL(ADD_MEDIA_TYPE);
		Log.d(TAG, ADD_MEDIA_TYPE);
	}

	private void updateDownloadTableV3(final SQLiteDatabase db) {

		db.execSQL(ADD_KEY_COMMENTARY);
		Log.d(TAG, ADD_KEY_COMMENTARY);
	}

	private void updateDownloadTableV4(final SQLiteDatabase db) {
		db.execSQL(ADD_STORAGE_TYPE);
		Log.d(TAG, ADD_STORAGE_TYPE);
	}

	/**
	 * Returns a handle from SQLiteOpenHelper: readable for DB_STATE_READABLE and writable for any
	 * other value. Callers close the returned handle themselves after each operation.
	 */
	private synchronized SQLiteDatabase getDb(final byte mState) {

		SQLiteDatabase _db = null;

		if (mState == DB_STATE_READABLE)
			_db = this.getReadableDatabase();
		else
			_db = this.getWritableDatabase();

		return _db;
	}

	private void updateDownloadTable5(final SQLiteDatabase db) {
		db.execSQL(ADD_PLAYER_TYPE);
		Log.d(TAG, ADD_PLAYER_TYPE);

		db.execSQL(ADD_SCHOOL_NAME);
		Log.d(TAG, ADD_SCHOOL_NAME);
	}


	/**
	 * Records a download for a media id. An insert is tried first, and if it throws, the existing
	 * row is updated through one of the updateDownloadId overloads. Storage type, player type and
	 * school name are put only when non-empty, so on insert an empty value leaves that column
	 * NULL.
	 */
	public void saveDownloadMediaInfo(String user_id, String media_id, String name,
			String description, String rootPath, String downloadPath, String status, long downloadId,
			String size, int encFlag, String origPath, String album_image, String album_name,
			String[] raagas, String taal, boolean commentary, String media_type, String storage_state, String player_type, String school_name) {

		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);
		ContentValues values = new ContentValues();

		values.put(KEY_USER_ID, user_id);
		values.put(KEY_MEDIA_ID, media_id);
		values.put(KEY_MEDIA_NAME, name);
		values.put(KEY_MEDIA_DESCRIPTION, description);
		values.put(KEY_MEDIA_DOWNLOAD_ROOT_PATH, rootPath);
		values.put(KEY_MEDIA_DOWNLOADED_PATH, downloadPath);
		values.put(KEY_MEDIA_DOWNLOAD_STATUS, status);
		values.put(KEY_MEDIA_DOWNLOAD_ID, downloadId);
		values.put(KEY_MEDIA_DOWNLOAD_SIZE, size);
		values.put(KEY_MEDIA_ENCRYPTED_STATUS, encFlag);
		values.put(KEY_PROGRESSIVE_URL_PATH, origPath);
		values.put(KEY_ALBUM_ART_IMAGE, album_image);
		values.put(KEY_ALBUM_NAME, album_name);
        if (!TextUtils.isEmpty(storage_state)) {
            values.put(KEY_STORAGE_TYPE, storage_state);
        }
        if(!TextUtils.isEmpty(player_type)){
			values.put(KEY_PLAYER_TYPE,player_type);
		}
		if (!TextUtils.isEmpty(school_name)) {
			values.put(KEY_SCHOOL_NAME, school_name);
		}

		// Only the first raagas entry is stored: {"A","B"} stores "A", a null or empty array
		// stores an empty string, and a null first element is stored as the text "null".
		if (raagas != null && raagas.length > 0)
			values.put(KEY_RAAGAS, String.valueOf(raagas[0]));
		else
			values.put(KEY_RAAGAS, "");

		values.put(KEY_TAAL, taal);
		// The boolean is written as integer 1 or 0.
		values.put(KEY_COMMENTARY, commentary ? 1 : 0);
		values.put(KEY_MEDIA_TYPE, media_type);

		if (db != null) {
			// insertOrThrow raises SQLException on a constraint failure such as a duplicate
			// song_id, and that routes an existing record to the update path. A downloadId of 0
			// picks the narrower overload, which leaves status, paths and download id as they
			// were. Neither overload writes player type, school name, name or size. Both match on
			// media id and user id, so if the conflicting row belongs to another user, no row
			// changes.
			try {

			    // insert the record;
				db.insertOrThrow(TABLE_DOWNLOAD, null, values);
			} catch (SQLException ex) {

			    //	if record exist do update;
                if (downloadId != 0)
                    updateDownloadId(status, media_id, description, downloadId, user_id,
                            downloadPath, rootPath, origPath, album_image, album_name,
                            raagas, taal, media_type,storage_state);
                else
                    updateDownloadId(media_id, description, user_id,
                            album_image, album_name, raagas, taal, media_type,storage_state);

            } finally {

				// Closes the handle opened for the insert, whether the insert succeeded, fell
				// through to an update, or threw something other than SQLException.
				db.close();
			}

		}
	}

	/**
	 * Update used when a record already exists and no download id is known. It refreshes only
	 * description, album fields, raagas, taal, media type and a non-empty storage type, matching
	 * on media id and user id. Exceptions from the update are printed and swallowed, and the
	 * handle is closed afterwards.
	 */
	private void updateDownloadId(String media_id, String description, String user_id, String album_image,
								  String album_name, String[] raagas, String taal, String media_type,
								  String storage_state) {

		// updating row

		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);

		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(KEY_MEDIA_DESCRIPTION, description);
			values.put(KEY_ALBUM_ART_IMAGE, album_image);
			values.put(KEY_ALBUM_NAME, album_name);

			if (raagas != null && raagas.length > 0)
				values.put(KEY_RAAGAS, String.valueOf(raagas[0]));
			else
				values.put(KEY_RAAGAS, "");

			values.put(KEY_TAAL, taal);
			values.put(KEY_MEDIA_TYPE, media_type);
			if (!TextUtils.isEmpty(storage_state)) {
				values.put(KEY_STORAGE_TYPE, storage_state);
			}
			try {
				db.update(TABLE_DOWNLOAD, values, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
						new String[] { media_id, user_id });
			} catch ( Exception ex) {
				ex.printStackTrace();
			}
		}

		db.close();
	}

	/**
	 * This will update status, path, album etc.
	 * */
	private void updateDownloadId(String status, String media_id, String description, long downloadId,
			String user_id, String path, String downloadPath, String origPath, String album_image,
			String album_name, String[] raagas, String taal, String media_type, String storage_state) {

		// updating row

		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);

		// Fuller update for an existing record with a known download id. Status, both paths, the
		// source URL and the download id are replaced along with the descriptive fields, and
		// storage type only when it is non-empty.
		if (db != null) {
			ContentValues values = new ContentValues();
			// The parameter named path goes to the downloaded-path column and the one named
			// downloadPath to the root-path column. saveDownloadMediaInfo passes its downloadPath
			// and then its rootPath, so each value lands in the column it came from.
			values.put(KEY_MEDIA_DOWNLOAD_ID, downloadId);
			values.put(KEY_MEDIA_DOWNLOADED_PATH, path);
			values.put(KEY_MEDIA_DOWNLOAD_ROOT_PATH, downloadPath);
			values.put(KEY_MEDIA_DOWNLOAD_STATUS, status);
			values.put(KEY_PROGRESSIVE_URL_PATH, origPath);
			values.put(KEY_MEDIA_DESCRIPTION, description);
			values.put(KEY_ALBUM_ART_IMAGE, album_image);
			values.put(KEY_ALBUM_NAME, album_name);

			if (raagas != null && raagas.length > 0)
				values.put(KEY_RAAGAS, String.valueOf(raagas[0]));
			else
				values.put(KEY_RAAGAS, "");

			values.put(KEY_TAAL, taal);
			values.put(KEY_MEDIA_TYPE, media_type);
            if (!TextUtils.isEmpty(storage_state)) {
                values.put(KEY_STORAGE_TYPE, storage_state);
            }
			try {
				db.update(TABLE_DOWNLOAD, values, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
						new String[] { media_id, user_id });
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		db.close();
	}

	/**
	 * Returns the Downloaded Audio list
	 * */
	public synchronized ArrayList<MediaModel> getDownloadAudioInfo(String userId) {

		// Returns null, not an empty list, when getDb yields no database. Otherwise the list holds
		// each of the user's rows whose media type is not "video", each built as a Song. This uses
		// the same query and filter as getDownloadMediaInfoForSong.
		ArrayList<MediaModel> list = null;
		String query = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";
		Log.d(TAG, query);

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);

		if (db != null) {
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(userId) });
			list = getDownloadedMediaListForSong(cursor);
			db.close();
		}

		return list;
	}

	/**
	 * Returns the All Downloaded Media list
	 * */
	public synchronized ArrayList<MediaModel> getDownloadMediaInfo(String userId) {

		// Returns every row of the user, built as a Video when the media type is exactly "video"
		// and as a Song otherwise. The result is null only when getDb yields no database.
		ArrayList<MediaModel> list = null;
		String query = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";
		Log.d(TAG, query);

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		if (db != null) {
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(userId) });
			list = getDownloadedMediaList(cursor);
			db.close();
		}

		return list;
	}

	/**
	 * Returns the Downloaded Song list
	 * */
	public synchronized ArrayList<MediaModel> getDownloadMediaInfoForSong(String userId) {

		// Returns null when getDb yields no database; otherwise it returns each non-video row of
		// the user as a Song.
		ArrayList<MediaModel> list = null;
		String query = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";
		Log.d(TAG, query);

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		if (db != null) {
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(userId) });
			list = getDownloadedMediaListForSong(cursor);
			db.close();
		}

		return list;
	}

	/**
	 * Walks every row. A row whose media type is anything other than exactly "video", NULL and
	 * "Video" included, becomes a Song. Each model is added to the list before buildMedia fills
	 * it, which gives the same result because the list holds the reference. The cursor is closed
	 * here, so callers must not use it afterwards.
	 */
	private ArrayList<MediaModel> getDownloadedMediaListForSong(Cursor cursor) {
		ArrayList<MediaModel> list;Song song;
		list = new ArrayList<MediaModel>();

		if (cursor.moveToFirst()) {
			do {
				String type = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE));
				if (!"video".equals(type)) {
					song = new Song();
					list.add(song);
					song.buildMedia(cursor);
				}

			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}

	/**
	 * Returns the all type of Downloaded media list
	 * */
	private ArrayList<MediaModel> getDownloadedMediaList(Cursor cursor) {
		// The type test is case-sensitive and null-safe: "video" gives a Video, and every other
		// value, NULL included, gives a Song. The cursor is closed before returning.
		Song song;
		ArrayList<MediaModel> list;
		list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				String type = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE));
				if ("video".equals(type)) {
					Video video = new Video();
					list.add(video);
					video.buildMedia(cursor);

				} else {
					song = new Song();
					list.add(song);
					song.buildMedia(cursor);
				}

			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}

	private ArrayList<MediaModel> getDownloadedVideoList(Cursor cursor) {
		ArrayList<MediaModel> list;
		Song video;
		list = new ArrayList<MediaModel>();

		if (cursor.moveToFirst()) {
			do {
				String type = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE));
				if ("video".equals(type)) {
					video = new Song();
					list.add(video);
					video.buildMedia(cursor);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}

	private ArrayList<MediaModel> getDownloadedAudioList(Cursor cursor) {
		ArrayList<MediaModel> list;
		Song song;
		list = new ArrayList<MediaModel>();

		if (cursor.moveToFirst()) {
			do {
				String type = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE));
				if ("video".equals(type)) {
					song = new Song();
					list.add(song);
					song.buildMedia(cursor);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}

	/**
	 * Returns the Downloaded offline Status
	 * */
	public synchronized int getDownloadStatus(String id, String userId) {
		// Maps the row's status text, compared ignoring case, to a code: Success 0, Encrypted 1,
		// Failed 2, Started 3, Added 4. No matching row, or any other status text, leaves -1. A
		// matched row must have a non-null status, since equalsIgnoreCase is called on the value
		// read back.
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ? and "
				+ KEY_USER_ID + " = ?";

		SQLiteDatabase db = getDb(DB_STATE_READABLE);
		int status = -1;
		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(id), String.valueOf(userId) });

			if (cursor.moveToFirst()) {
				if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS)).equalsIgnoreCase(
						"Success")) {
					status = 0;
				} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Encrypted")) {
					status = 1;
				} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Failed")) {
					status = 2;
				} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Started")) {
					status = 3;
				} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Added")) {
					status = 4;
				}
			}

			cursor.close();
			db.close();
		}
		return status;
	}

	/**
	 * Returns the Encrypted offline Status
	 * */
	public synchronized boolean getEncryptedStatus(long id, String userId) {

		// Looks up by download id and user id. Returns true only when the first matching row's
		// encrypted flag is exactly 1; a missing row or any other flag gives false.
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID
				+ " = ? and " + KEY_USER_ID + " = ?";

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		boolean status = false;
		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(id), String.valueOf(userId) });

			if (cursor.moveToFirst()) {
				if (cursor.getInt(cursor.getColumnIndex(KEY_MEDIA_ENCRYPTED_STATUS)) == 1) {
					status = true;
					Log.e(TAG, "Status Success");
				}
			}

			cursor.close();
			db.close();
		}
		return status;
	}

	/**
	 * Returns the Downloaded Status List
	 * */
	public synchronized ArrayList<String> getDownloadStatusType(String userId) {
		// Adds one entry for each of the user's rows whose status is Success, Started or Added,
		// written in that capitalisation. Failed and Encrypted rows add nothing, so the list can
		// be shorter than the row count. For example, rows "success", "Failed" and "ADDED" give
		// ["Success", "Added"].
		ArrayList<String> list = new ArrayList<String>();

		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";

		SQLiteDatabase db = getDb(DB_STATE_READABLE);

		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(userId) });
			// looping through all rows and adding to list
           
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
							.equalsIgnoreCase("Success")) {
						list.add("Success");
						Log.e(TAG, "Status Success");
					} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
							.equalsIgnoreCase("Started")) {
						list.add("Started");
						Log.e(TAG, "Status Started");
					} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
							.equalsIgnoreCase("Added")) {
						list.add("Added");
						Log.e(TAG, "Status Added");
					}
				} while (cursor.moveToNext());
			}

			cursor.close();

			db.close();
		}
		return list;
	}

	/**
	 * Returns the download ids list from cursor for status started;
	 *
	 * */
	public synchronized ArrayList<Long> getPendingDownloadList(String userId) {
		// Returns, in cursor order, the download ids of the user's rows whose status is Started.
		// Success and Added rows are only logged, and all other rows are ignored.
		ArrayList<Long> downloadIds = new ArrayList<>();
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ?";

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);

		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(userId) });
			// looping through all rows and adding to list

			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
							.equalsIgnoreCase("Success")) {
						Log.e(TAG, "Status Success");
					} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
							.equalsIgnoreCase("Started")) {
						downloadIds.add(cursor.getLong(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_ID)));
						Log.e(TAG, "Status Started");
					} else if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
							.equalsIgnoreCase("Added")) {
						Log.e(TAG, "Status Added");
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();
		}
		return downloadIds;
	}

	/**
	 * Returns the Encrypted Status of the Downloaded Media
	 * */
	public synchronized boolean getDownloadStatusForSong(String songId, String userId) {
		
		// True only when the user's row for this media id has status Encrypted in any letter case.
		// Because song_id is the primary key, at most one row can match.
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ? and "
				+ KEY_USER_ID + " = ?";
		
		Log.e(TAG, selectQuery);
		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		boolean status = false;
		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(songId), String.valueOf(userId) });

			if (cursor.moveToFirst()) {
				if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Encrypted")) {
					status = true;
					Log.e(TAG, "Status Encrypted");
				}
			}

			cursor.close();
			db.close();
		}

		return status;
	}

	/**
	 * Returns download media size of the downloaded Media
	 * */

	public synchronized String getDownloadMediaSize(long id) {
		// Looks up by download id alone, with no user filter, and reads only the first matching
		// row. The stored size text is returned only when that row's status is Encrypted;
		// otherwise, or when no row matches, the result is the empty string.
		String downloadedSize = "";
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID
				+ " = ?";

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Encrypted")) {
					downloadedSize = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_SIZE));
					Log.e(TAG, "Size " + downloadedSize);
				}
			}

			cursor.close();
			db.close();
		}
		return downloadedSize;
	}

	/**
	 *  Used for updating status of the download media according to the download id
	 * */

	public synchronized void updateDownloadStatus(long downloadId, String status, String size) {

		// Sets status and size on every row carrying this download id, whichever user owns it.
		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);
		ContentValues values = new ContentValues();

		values.put(KEY_MEDIA_DOWNLOAD_STATUS, status);
		values.put(KEY_MEDIA_DOWNLOAD_SIZE, size);

		if (db != null) {
			db.update(TABLE_DOWNLOAD, values, KEY_MEDIA_DOWNLOAD_ID + " = ?",
					new String[] { String.valueOf(downloadId) });
		}
		db.close();
	}

	/**
	 *  Used for updating status of the download media
	 * */
	public synchronized void updateDownloadStatus(String mediaId, String userId, String status, String size) {

		// Matches on media id and user id. Writing those two keys back into their own columns
		// leaves them unchanged, because the WHERE clause already requires those values.
		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);
		ContentValues values = new ContentValues();

		values.put(KEY_MEDIA_ID, mediaId);
		values.put(KEY_USER_ID, userId);
		values.put(KEY_MEDIA_DOWNLOAD_STATUS, status);
		values.put(KEY_MEDIA_ENCRYPTED_STATUS, size);

		if (db != null)
			db.update(TABLE_DOWNLOAD, values, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
					new String[] { mediaId, userId });

		db.close();

	}

	/**
	 *  Used to update *_MEDIA_ENCRYPTED_PATH
	 * 	KEY_MEDIA_DOWNLOAD_STATUS
	 *  KEY_MEDIA_ENCRYPTED_STATUS
	 * */
	public synchronized void updateEncryptStatus(String mediaId, String downloadStatus,
			long downloadId, int encFlag, String encPath, String userId) {

		// Writes the encryption flag, encrypted file path and status for the row matching media id
		// and user id; all other columns keep their values.
		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);
		ContentValues values = new ContentValues();

		values.put(KEY_MEDIA_ENCRYPTED_STATUS, encFlag);
		values.put(KEY_MEDIA_ENCRYPTED_PATH, encPath);
		values.put(KEY_MEDIA_DOWNLOAD_STATUS, downloadStatus);

		if (db != null)
			db.update(TABLE_DOWNLOAD, values, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?",
					new String[] { mediaId, userId });

		db.close();
	}
		
	/**
	 * Records the new root path, encrypted path and storage type for the media and user. Unlike
	 * saveDownloadMediaInfo, storage type is written here even when it is empty or null.
	 */
	public synchronized void updateMediaStatusAfterMove(String mediaId, String userId, String rootPath ,String encPath, String storageState) {
		
		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);
		ContentValues values = new ContentValues();
		
		values.put(KEY_MEDIA_DOWNLOAD_ROOT_PATH, rootPath);
        values.put(KEY_MEDIA_ENCRYPTED_PATH, encPath);
        values.put(KEY_STORAGE_TYPE, storageState);
        
        if (db != null)
        	db.update(TABLE_DOWNLOAD, values, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?", new String[] { mediaId, userId });
	        
	    db.close();
	        
	    }

	/**
	 * Used to delete the specific row of the downloaded media
	 * */
	public boolean deleteRow(String media_id, String user_id) {

		// Deletes the user's row for this media id; when no row matches, nothing changes.
		SQLiteDatabase db = this.getDb(DB_STATE_WRITABLE);
        if (db != null) {
            db.delete(TABLE_DOWNLOAD, KEY_MEDIA_ID + " = ? AND " + KEY_USER_ID + " = ?", new String[] {
                    media_id, user_id });
            db.close();
        }
		// The result is false on every path, so it does not tell whether a row was removed.
		return false;
	}





	/**
	 * Returns path of Downloaded media
	 * */
	public synchronized HashMap<String, String> getDownloadedMediaPath(long downloadId, String userId) {

		// The result keys are media_id, download_path and media_downloaded_root_folder, filled
		// from the first row matching download id and user id. With no match, the map is empty
		// rather than null.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID
				+ " = ? and " + KEY_USER_ID + " = ?";

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(downloadId), String.valueOf(userId) });
			if (cursor.moveToFirst()) {
				String songPath = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOADED_PATH));
				String mediaId = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_ID));
				String downloadedFolder = cursor.getString(cursor
						.getColumnIndex(KEY_MEDIA_DOWNLOAD_ROOT_PATH));
				Log.e(TAG, "Downloaded Path " + songPath);
				Log.e(TAG, "Media Id " + mediaId);
				Log.e(TAG, "Downloaded Root Path " + downloadedFolder);

				hashMap.put("media_id", mediaId);
				hashMap.put("download_path", songPath);
				hashMap.put("media_downloaded_root_folder", downloadedFolder);
			}

			cursor.close();
			db.close();
		}

		return hashMap;
	}

	/**
	 * Returns whether the downloaded media is encrypted
	 * */
	public synchronized boolean getEncryptedStatusForSong(String songId, String userId) {
		// True only when the row's status text equals Encrypted ignoring case; unlike
		// getEncryptedStatus, the encrypted-flag column is not consulted.
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ? and "
				+ KEY_USER_ID + " = ?";

		Log.e(TAG, selectQuery);

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		boolean status = false;

		if (db != null) {

			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(songId), String.valueOf(userId) });

			if (cursor.moveToFirst()) {
				if (cursor.getString(cursor.getColumnIndex(KEY_MEDIA_DOWNLOAD_STATUS))
						.equalsIgnoreCase("Encrypted")) {
					status = true;
					Log.e(TAG, "Status Success");
				}
			}

			cursor.close();
			db.close();
		}

		return status;
	}

	/**
	 * Returns the offline song for the media id
	 * */
	public synchronized MediaModel getOfflineIdForSong(String mediaId, String userId) {

		// Always builds a Song from the matching row, whatever its media type; returns null when
		// no row matches.
		MediaModel media = null;
		String selectQuery = "SELECT  * FROM " + DatabaseHelper.TABLE_DOWNLOAD + " where "
				+ DatabaseHelper.KEY_MEDIA_ID + " = ? and " + DatabaseHelper.KEY_USER_ID + " = ?";

		Log.d(TAG, selectQuery);

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);

		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(mediaId), String.valueOf(userId) });
			if (cursor.moveToFirst()) {
				media = new Song();
				media.buildMedia(cursor);
			}
			cursor.close();
			db.close();
		}
		return media;
	}

	/**
	 * Returns the offline video for the media id
	 * */
	public synchronized MediaModel getOfflineIdForVideo(String id, String userId) {
		// Always builds a Video from the matching row, whatever its media type; returns null when
		// no row matches.
		Video media = null;
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_ID + " = ? and "
				+ KEY_USER_ID + " = ?";

		Log.d(TAG, selectQuery);

		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);

		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(id), String.valueOf(userId) });
			if (cursor.moveToFirst()) {
				media = new Video();
				media.buildMedia(cursor);
			}
			cursor.close();
			db.close();
		}
		return media;
	}

	/**
	 * Returns the offline media for the download id
	 * */
	public synchronized MediaModel getOfflineMediaModelForDownloadId(long downloadId, String userId) {
		// Takes the first row for this download id and user and lets getOfflineMediaModel choose
		// Song or Video from its media type; returns null when no row matches.
		MediaModel media = null;
		String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_MEDIA_DOWNLOAD_ID
				+ " = ? and " + KEY_USER_ID + " = ?";

		Log.d(TAG, selectQuery);
		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		if (db != null) {
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(downloadId), String.valueOf(userId) });
			if (cursor.moveToFirst()) {
				media = getOfflineMediaModel(cursor);
			}
			cursor.close();
			db.close();
		}
		return media;
	}

	/**
	 * Returns the Downloaded Video list
	 * */
	public synchronized ArrayList<MediaModel> getDownloadMediaInfoForVideo(String userId) {

		ArrayList<MediaModel> list = null;
		// The SQL keeps only rows whose media type equals 'video' exactly, which also excludes
		// NULL, so the type check in the helper never sees null.
		String query = "SELECT  * FROM " + TABLE_DOWNLOAD + " where " + KEY_USER_ID + " = ? and "
				+ KEY_MEDIA_TYPE + " = 'video'";
		Log.d(TAG, query);

		// The list is created before the database is fetched, so this method returns an empty list
		// rather than null when no database is available.
		list = new ArrayList<MediaModel>();
		SQLiteDatabase db = this.getDb(DB_STATE_READABLE);
		if (db != null) {

			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(userId) });
			// Fills the list passed in and closes the cursor itself.
			getDownloadedVideoList(list, cursor);

			db.close();
		}

		return list;
	}

	/**
	 * Appends a Video to the caller's list for each row whose type equals video ignoring case.
	 * Every row must have a non-null media type, since equalsIgnoreCase is called on it; the query
	 * in getDownloadMediaInfoForVideo guarantees that.
	 */
	private void getDownloadedVideoList(ArrayList<MediaModel> list, Cursor cursor) {

		Video video;
        if (cursor.moveToFirst()) {
            do {
                String type = cursor.getString(cursor.getColumnIndex(KEY_MEDIA_TYPE));
                if (type.equalsIgnoreCase("video")) {
                    video = new Video();
                    list.add(video);
                    video.buildMedia(cursor);
                }
            } while (cursor.moveToNext());
        }

		cursor.close();
	}

	/**
	 * Chooses the model class from the media type. Exactly "video" gives a Video; "song", any
	 * other text, or NULL gives a Song. NULL is mapped to "" first because a switch on a null
	 * String throws NullPointerException. The match is case-sensitive, so "Video" also yields a
	 * Song.
	 */
	private MediaModel getOfflineMediaModel(Cursor cursor) {
		MediaModel media;
		String type = cursor.getString (cursor.getColumnIndex(KEY_MEDIA_TYPE));
		switch (type == null ? "" : type) {
			case "video":
				media = new Video();
				break;
			case "song":
				media = new Song();
				break;
			default:
				media = new Song();
				break;
		}
		media.buildMedia(cursor);
		return media;
	}
}

/*
 * Queues song and video downloads with the Android DownloadManager, records each one in the local
 * database, and merges the stored download state back onto media lists shown in the UI.
 * startDownload builds an authenticated request, picks phone or SD card storage, logs an analytics
 * event, then writes a "Started" row that holds the DownloadManager id. Later, updateProgress
 * reads that id's status from DownloadManager and updates the row through checkDownloadStatus. The
 * cached list filled by setOfflineTrackList is shared by both addDownloadId methods; while it is
 * null they return their input unchanged. Progress polling is synchronized on the single shared
 * instance.
 */
package com.quavidor.classic.ui.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.encrypt.EncryptManager;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.Artists;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.setting.OfflineDataTransferDialog;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MediaDownloadManager {

	private static final String TAG = MediaDownloadManager.class.getSimpleName();
	/**
	 * Created lazily by getInstance and then reused.
	 */
	private static MediaDownloadManager sDownloadManager;
	/**
	 * Download records for the current user, loaded from the database; it stays null until
	 * setOfflineTrackList runs with a non-null context.
	 */
	private ArrayList<MediaModel> mOfflineDownloadMediaLists;

	/**
	 * Builds the instance on the first call and returns the same object on every later call.
	 */
	public static MediaDownloadManager getInstance() {
		if (sDownloadManager == null) {
			sDownloadManager = new MediaDownloadManager();
		}
		return sDownloadManager;
	}

	private MediaDownloadManager() {
		// make it singleton
	}

	/**
	 * @param context
	 * @param media   instance of song or video
	 * @return true in case of download started properly false otherwise
	 */
	public boolean startDownload(Context context, MediaModel media) {
		// The type picks the URL: a video needs its resolution as well as its id, a song only its
		// id. Any MediaModel that is not a Song is cast to Video here.
		String mediaType = getMediaType(media);
		String url;
		if ("video".equals(mediaType)) {
			url = UrlConstants.getVideoOfflineUrl(getMediaId(media), ((Video) media).getVideoResolution());
		} else {
			url = UrlConstants.getSongOfflineUrl(getMediaId(media));
		}
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// Wi-Fi and mobile data are both allowed here, but not roaming; the Wi-Fi-only setting is
		// checked earlier, in performSongDownload.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setAllowedOverRoaming(false);
		request.setTitle(getMediaName(media));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		// DownloadManager fetches the URL itself, so the request carries its own credentials: the
		// user's access token as a Bearer value, plus the device id and app version.
		String user_agent_device = "Bearer " + ClassicUtil.getAccessToken(context);
		request.addRequestHeader("Authorization", user_agent_device);
		request.addRequestHeader("deviceid", ClassicUtil.getDeviceId(context));
		request.addRequestHeader("versionName",
				ClassicUtil.getApplicationVersionName(ClassicApplication.getContext()));

		request.setVisibleInDownloadsUi(false);
		String path = "";
		String storageType = "";

		// If the SD card setting is on but external storage is not available, the setting is
		// switched off, so this download and later ones fall back to phone storage.
		if (!StorageHelper.isExternalStorageIsAvailable(context) && ClassicUtil.getSaveToSdCardEnabled(context)) {
			ClassicUtil.setSaveToSdCardEnabled(context, false);
		}

		if (!ClassicUtil.getSaveToSdCardEnabled(context)) {
			if (StorageHelper.isExternalStorageAvailableAndWriteable()) {
				// Phone storage uses the app's external Downloads directory, created first if it
				// is missing. The file is named with a dot before the media id, so id "abc"
				// becomes the hidden file ".abc".
				path = createExternalStorageDirectory(context);
				try {
					request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
							"." + media.get_id());
					storageType = "phone";
				} catch (IllegalStateException exception) {
					exception.printStackTrace();
					return false;
				}
			} else {
				return false;
			}

		} else {
			// For SD card storage an empty download path makes the call return false. Otherwise
			// the destination is a file URI made of that path plus the same hidden name.
			path = StorageHelper.getExternalMemoryDownloadPath(context);
			if (TextUtils.isEmpty(path)) {
				return false;
			} else {
				String fileUrl = "file:///" + path + "/" + "." + media.get_id();
				File file = new File(fileUrl);
				request.setDestinationUri(Uri.parse(file.toString()));
				storageType = "sd_card";
			}
		}
		// Both branches log the analytics event first, then enqueue and save. Afterwards the cache
		// is refreshed and observers are notified. True is returned even when the save step
		// skipped an item that is already downloaded.
		if ("video".equals(mediaType)) {
			logVideoOfflineEvent(media);
			saveVideoToDatabase(context, media, mediaType, dm, request, path, storageType);
		} else {
			logSongOfflineEvent(media);
			saveSongToDatabase(context, media, mediaType, dm, request, path, storageType);
		}
		setOfflineTrackList(context);
		NotificationManager.getInstance().notifyObservers(Notification.DOWNLOAD_STARTED, null);
		return true;
	}

	/**
	 * Enqueues only when the database does not report this media as downloaded for the current
	 * user. The returned DownloadManager id is stored with the row, and later status updates find
	 * the row by it. The row keeps the directory and the full file path, e.g. "/dir" and
	 * "/dir/.abc". The state starts as "Started", size "0" and progress 0. Album art is stored
	 * only when the song has an album.
	 */
	private void saveSongToDatabase(Context context, MediaModel media, String mediaType, DownloadManager dm,
	                                DownloadManager.Request request, String path, String storageType) {
		boolean isSongDownloaded = DatabaseHelper.getHelperInstance(context).getDownloadStatusForSong(media.get_id(),
				ClassicUtil.getUserId(context));
		Song song = (Song) media;
		if (!isSongDownloaded) {
			long downloadReference = dm.enqueue(request);
			String singleQuotedPath = path + "/" + "." + media.get_id();
			String art = null;
			if (song.getAlbum() != null) {
				art = song.getAlbum().getImageURL();
			}
			DatabaseHelper.getHelperInstance(context).saveDownloadMediaInfo(ClassicUtil.getUserId(context),
					media.get_id(), song.getName(),
					ClassicUtil.getArtistNames(song.getArtistNames()), path, singleQuotedPath, "Started",
					downloadReference, "0", 0,
					song.getProgressiveURL(), art, song.getAlbumName(),
					song.getRaagas(), song.getTaal(), song.isCommentary(), mediaType,
					storageType, song.getPlayerType(), song.getSchoolName());
		}
	}

	/**
	 * Uses the same per-user download lookup as songs. Before enqueuing, it deletes any hidden
	 * file for this id already in the directory. Song-only fields are stored as null, false or
	 * empty strings.
	 */
	private void saveVideoToDatabase(Context context, MediaModel media, String mediaType, DownloadManager dm,
	                                 DownloadManager.Request request, String path, String storageType) {
		boolean isSongDownloaded = DatabaseHelper.getHelperInstance(context).getDownloadStatusForSong(media.get_id(),
				ClassicUtil.getUserId(context));
		Video video = (Video) media;

		if (!isSongDownloaded) {
			EncryptManager.deleteHiddenFileFromPath(media.get_id(), path);
			long downloadReference = dm.enqueue(request);
			String singleQuotedPath = path + "/" + "." + media.get_id();
			DatabaseHelper.getHelperInstance(context).saveDownloadMediaInfo(ClassicUtil.getUserId(context),
					media.get_id(), video.getName(), video.getArtistName(), path, singleQuotedPath, "Started",
					downloadReference, "0", 0,
					null, video.getThumbnail(), null, null, null,
					false, mediaType, storageType, "", "");
		}
	}

	/**
	 * A null media gives null; anything that is not a Song counts as "video".
	 */
	private String getMediaType(MediaModel media) {
		if (media == null) return null;
		if (media instanceof Song) {
			return "song";
		} else {
			return "video";
		}

	}

	private String getMediaId(MediaModel media) {
		if (media == null) return null;
		if (media instanceof Song) {
			return ((Song) media).get_id();
		} else {
			return ((Video) media).get_id();
		}
	}

	private String getMediaName(MediaModel media) {
		if (media == null) return null;
		if (media instanceof Song) {
			return ((Song) media).getName();
		} else {
			return ((Video) media).getName();
		}
	}

	/**
	 * With si set, 1,500,000 bytes gives unit 1000 and exp = floor(log(1.5e6)/log(1000)) = 2.
	 * charAt(1) of "kMGTPE" is "M", so the result is "1.5 MB". Values below the unit return as
	 * plain bytes, such as "999 B".
	 */
	private String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Returns the absolute path of the app's external Downloads directory, creating it with mkdirs
	 * when it does not exist.
	 */
	private String createExternalStorageDirectory(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		String musicDirectoryPath = dir.getAbsolutePath();
		File musicDirectory = new File(musicDirectoryPath);
		if (!musicDirectory.exists()) {
			musicDirectory.mkdirs();
		}
		return musicDirectoryPath;
	}

	/**
	 * Does nothing for a logged-out user. For a nonzero id, it skips records already completed.
	 * Otherwise it reads the total size from DownloadManager, formats it in SI units and passes
	 * the cursor on so the database status is updated. Exceptions are logged and sent to
	 * Crashlytics, not thrown; this includes reading from an empty cursor when DownloadManager no
	 * longer knows the id.
	 */
	public synchronized void updateProgress(Context context, long enqueueId, String mediaId) {
		if (ClassicUtil.isUserLoggedIn(context)) {
			if (enqueueId != 0) {
				int downloadStatus = DatabaseHelper.getHelperInstance(context)
						.getDownloadStatus(mediaId, ClassicUtil.getUserId(context));
				// 1 means the download has already completed
				if (downloadStatus == 1) {
					return;
				}
				DownloadManager downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(enqueueId);
				if (downloadManager != null) {
					try {
						Cursor cursor = downloadManager.query(query);
						cursor.moveToFirst();
						int sizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
						int size = cursor.getInt(sizeIndex);
						String actualSize = humanReadableByteCount(size, true);
						checkDownloadStatus(context, cursor, enqueueId, actualSize);
						cursor.close();
					} catch (Exception e) {
						Logger.e("Got exception in updateProgress", e);
						FirebaseCrashlytics.getInstance().log(e.toString());
					}
				}
			} else {
				DownloadManager downloadManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				if (downloadManager != null) {
					downloadManager.remove(enqueueId);
				}
			}
		}
	}

	/**
	 * Returns percent complete from 0 to 100, and 0 for completed records, unknown totals or any
	 * error. Example: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
	 */
	public synchronized int getProgress(Context context, String mediaId, long enqueueId) {
		int downloadStatus = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaId,
				ClassicUtil.getUserId(context));
		if (downloadStatus == 1) {
			return 0;
		}
		try {
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(enqueueId);
			if (downloadManager != null) {
				Cursor cursor = downloadManager.query(query);
				cursor.moveToFirst();
				int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				cursor.close();
				if (totalBytes > 0) {
					// Multiplying by 100L makes the arithmetic long; an int product would overflow
					// once more than about 21,474,836 bytes have been downloaded.
					Log.d(TAG, "Downloaded bytes : " + downloadedBytes + " Progress " + (downloadedBytes * 100L / totalBytes));
					return (int) ((downloadedBytes * 100L) / totalBytes);
				} else {
					return 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().log(e.toString());
		}
		return 0;
	}

	/**
	 * Removes every download the database lists as pending for the current user from
	 * DownloadManager. The database rows themselves are not changed here.
	 */
	public void stopOnGoingDownloads(Context context) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		ArrayList<Long> downloadIDList = DatabaseHelper.getHelperInstance(context)
				.getPendingDownloadList(ClassicUtil.getUserId(context));
		for (long id : downloadIDList) {
			if (downloadManager != null) {
				downloadManager.remove(id);
			}
		}
	}

	/**
	 * An empty cursor updates nothing. A running download leaves the row as it is. A successful
	 * one stores the formatted size with "Success". Paused, pending and failed map to their own
	 * status strings.
	 */
	private void checkDownloadStatus(Context context, Cursor cursor, long id, String actualSize) {

		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

			switch (status) {
				case DownloadManager.STATUS_PAUSED:
					DatabaseHelper.getHelperInstance(context).updateDownloadStatus(id, "Paused", "");
					break;
				case DownloadManager.STATUS_PENDING:
					DatabaseHelper.getHelperInstance(context).updateDownloadStatus(id, "Pending", "");
					break;
				case DownloadManager.STATUS_RUNNING:
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					DatabaseHelper.getHelperInstance(context).updateDownloadStatus(id, "Success", actualSize);

					break;
				case DownloadManager.STATUS_FAILED:
					switch (reason) {
						case DownloadManager.ERROR_INSUFFICIENT_SPACE:
							// No break follows, so after the popup the insufficient-space case
							// falls through to the default branch and is also marked "Failed".
							ClassicUtil.showPopupMessage(ClassicApplication.getContext(),
									"Insufficient Memory",
									"There is not enough free memory on the SD card to complete the download process");
						default:
							DatabaseHelper.getHelperInstance(context).updateDownloadStatus(id, "Failed", "");
					}
					break;
			}
		}
	}

	/**
	 * A null context leaves the cache as it was.
	 */
	public void setOfflineTrackList(Context context) {
		if (context == null) {
			return;
		}
		mOfflineDownloadMediaLists = DatabaseHelper.getHelperInstance(context)
				.getDownloadMediaInfo(ClassicUtil.getUserId(context));
	}

	/**
	 * Matches each item against every cached record by id, ignoring case. Matching items are
	 * changed in place: download id and status always, progress when the status is 3, and offline
	 * flag, path and size when the encrypted flag is 1. The result is a new list holding the same
	 * objects in the same order.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<MediaModel> addDownloadIdSong(Context context,
	                                                         ArrayList<? extends MediaModel> mediaLists) {
		ArrayList<MediaModel> tempSongList = new ArrayList<MediaModel>();
		if (mOfflineDownloadMediaLists == null) {
			return (ArrayList<MediaModel>) mediaLists;
		}
		for (MediaModel model : (ArrayList<MediaModel>) mediaLists) {
			for (MediaModel downloadSong : mOfflineDownloadMediaLists) {
				if (model.get_id().equalsIgnoreCase(downloadSong.get_id())) {
					model.setDownloadId(downloadSong.getDownloadId());
					model.setDownloadStatus(downloadSong.getDownloadStatus());

					// 3 means the download is in progress
					if (downloadSong.getDownloadStatus() == 3) {
						int progress = MediaDownloadManager.getInstance().getProgress(context, model.get_id(), model.getDownloadId());
						model.setDownloadProgress(progress);
					}
					if (downloadSong.getMediaEncrypted() == 1) {
						model.setIsSongOfflined(true);
						model.setEncryptedMediaPath(downloadSong.getEncryptedMediaPath());
						model.setFileSize(downloadSong.getFileSize());
					}
				}
			}
			tempSongList.add((MediaModel) model);
		}
		return tempSongList;
	}

	/**
	 * A contentType of "video" selects each playlist's videos; any other value selects its songs.
	 * Unlike addDownloadIdSong, offline fields are set when the status is 1, not by the encrypted
	 * flag. The playlists come back in a new list in their original order.
	 */
	public ArrayList<AddPlaylist> addDownloadIdToPlaylistSong(Context context,
	                                                          ArrayList<AddPlaylist> playListsDetails, String contentType) {
		ArrayList<AddPlaylist> tempPlaylistDetail = new ArrayList<AddPlaylist>();
		if (mOfflineDownloadMediaLists == null) {
			return playListsDetails;
		}
		for (AddPlaylist model : playListsDetails) {
			for (MediaModel downloadSong : mOfflineDownloadMediaLists) {
				ArrayList<? extends MediaModel> mediaLists = null;
				if ("video".equals(contentType)) {
					mediaLists = model.getVideos();
				} else {
					mediaLists = model.getSongs();
				}

				for (MediaModel playlistSong : mediaLists) {
					if (playlistSong.get_id().equalsIgnoreCase(downloadSong.get_id())) {
						playlistSong.setDownloadId(downloadSong.getDownloadId());
						playlistSong.setDownloadStatus(downloadSong.getDownloadStatus());
						if (downloadSong.getDownloadStatus() == 3) {
							int progress = getInstance().getProgress(context, playlistSong.get_id(), playlistSong.getDownloadId());
							playlistSong.setDownloadProgress(progress);
						}
						if (downloadSong.getDownloadStatus() == 1) {
							playlistSong.setIsSongOfflined(true);
							playlistSong.setEncryptedMediaPath(downloadSong.getEncryptedMediaPath());
							playlistSong.setFileSize(downloadSong.getFileSize());
						}
					}
				}
			}
			tempPlaylistDetail.add(model);
		}
		return tempPlaylistDetail;
	}

	/**
	 * Arrays.toString plus removing the brackets turns {"A", "B"} into "A, B". Null or empty
	 * arrays leave their key out.
	 */
	private void logSongOfflineEvent(MediaModel model) {
		Song song = (Song) model;
		HashMap<String, String> mediaAttributes = new HashMap<>();
		mediaAttributes.put("Media_ID", song.get_id());
		mediaAttributes.put("Media_Name", song.getName());
		mediaAttributes.put("Media_Type", "Audio");

		if (song.getArtistNames() != null && song.getArtistNames().length >= 1) {
			mediaAttributes.put("Media_Artist", Arrays.toString(song.getArtistNames()).replace("[", "").replace("]", ""));
		}

		if (song.getInstrumentNames() != null && song.getInstrumentNames().length >= 1) {
			mediaAttributes.put("Media_Instrument", Arrays.toString(song.getInstrumentNames()).replace("[", "").replace("]", ""));
		}

		if (song.getRaagas() != null && song.getRaagas().length >= 1) {
			mediaAttributes.put("Media_Raaga", Arrays.toString(song.getRaagas()).replace("[", "").replace("]", ""));
		}

		ClassicTracker.get().logEvent("Media_Offline", "Media_Offline", "", mediaAttributes,
				true);
	}

	/**
	 * Artist names are copied into an array and joined the same way as in logSongOfflineEvent. The
	 * resolution is recorded as well.
	 */
	private void logVideoOfflineEvent(MediaModel model) {
		Video video = (Video) model;
		HashMap<String, String> mediaAttributes = new HashMap<>();
		mediaAttributes.put("Media_ID", video.get_id());
		mediaAttributes.put("Media_Name", video.getName());
		mediaAttributes.put("Media_Resolution", video.getVideoResolution());
		mediaAttributes.put("Media_Type", "Video");

		int artistsLength = video.getArtists() == null ? 0 : video.getArtists().size();
		if (video.getArtists() != null && artistsLength >= 1) {
			String[] artistNames = new String[artistsLength];
			ArrayList<Artists> artists = video.getArtists();
			for (int index = 0; index < artists.size(); index++) {
				artistNames[index] = artists.get(index).getName();
			}
			mediaAttributes.put("Media_Artist", Arrays.toString(artistNames).replace("[", "").replace("]", ""));
		}

		ClassicTracker.get().logEvent("Media_Offline", "Media_Offline", "", mediaAttributes,
				true);
	}

	/**
	 * Only songs are accepted, because the model is cast to Song. With the Wi-Fi-only setting on,
	 * the download starts only on Wi-Fi, otherwise a popup appears. With it off, Wi-Fi or mobile
	 * data both work. With neither connected, nothing happens and no message is shown.
	 */
	public void performSongDownload(Context context, MediaModel model) {
		Song song = (Song) model;
		if (ClassicUtil.getWiFiEnaled(context)) {
			if (NetworkUtils.isConnectedWifi(context)) {
				startSongDownload(context, song);
			} else {
				ClassicUtil.showPopupMessage(context, "Network", "Download only on WiFi is enabled. Please Check your settings");
			}
		} else {
			if (NetworkUtils.isConnectedWifi(context)) {
				startSongDownload(context, song);
			} else if (NetworkUtils.isConnectedMobile(context)) {
				startSongDownload(context, song);
			}
		}
	}

	/**
	 * Any false result from startDownload shows a failure popup.
	 */
	private void startSongDownload(Context context, Song song) {
		boolean status = startDownload(context, song);
		if (!status) {
			ClassicUtil.showPopupMessage(context, "Failed to Offline", "Can't download media");
		}
	}

	/**
	 * A PHONE_TO_SD move selects media stored on the phone; any other move type selects SD card
	 * media. Only items with encrypted flag 1 are returned, and null entries are skipped.
	 */
	public static ArrayList<MediaModel> getSelectedStorageOfflinedMedia(OfflineDataTransferDialog.OfflineMoveType offlineMoveType,
	                                                                    ArrayList<MediaModel> offlinedMediaLists) {
		String storageType= offlineMoveType == OfflineDataTransferDialog.OfflineMoveType.PHONE_TO_SD? "phone":"sd_card";
		ArrayList<MediaModel> selectedStorageMediaList = new ArrayList<>();
		for (MediaModel mediaModel : offlinedMediaLists) {
			if (mediaModel != null && mediaModel.getStorageType() != null) {
				if (mediaModel.getStorageType().equals(storageType)) {
					if (mediaModel.getMediaEncrypted() == 1) {
						selectedStorageMediaList.add(mediaModel);
					}
				}
			} else {
				// media without a storage type was saved on the phone
				if (mediaModel != null && (storageType.equals("phone"))) {
					if (mediaModel.getMediaEncrypted() == 1) {
						selectedStorageMediaList.add(mediaModel);
					}
				}
			}
		}
		return selectedStorageMediaList;
	}
}

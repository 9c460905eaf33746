/*
 * Runs after a DownloadManager download finishes. It looks up the media row for the download id
 * and, for a logged-in user, turns the downloaded file into its stored encrypted form; otherwise
 * it cancels the download. IntentService handles intents one at a time on a worker thread, while
 * notifications are posted through a main-looper Handler so that observers run on the UI thread.
 * Results are written back through DatabaseHelper and announced with an encryption-status
 * broadcast and a Notification.
 */
package com.quavidor.classic.encrypt;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EncryptService extends IntentService {

    private static final String TAG = EncryptService.class.getSimpleName();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public EncryptService() {
        super("EncryptService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives id 0, and a null model from the lookup ends handling without any
        // notification.
        long downloadId = intent.getLongExtra("download_id", 0);
        Context context = getApplicationContext();
        MediaModel data = DatabaseHelper.getHelperInstance(context)
           .getOfflineMediaModelForDownloadId(downloadId, ClassicUtil.getUserId(context));

        if (data != null) {
           Log.d(TAG, "Download_Media_Type " + data.getMediaType());
           Log.d(TAG, "Download_Media_Id " + data.get_id());
           saveOfflineData(context, data, downloadId);
        }
    }

    private void saveOfflineData(Context context, MediaModel data, long downloadId) {
        // Both media types take the same branches: logged-in users go to encryption, and for
        // others the DownloadManager entry is removed.
        if (data.getMediaType().equalsIgnoreCase("video")) {
           if (ClassicUtil.isUserLoggedIn(context)) {
               doEncryption(context, data, downloadId);
           } else {
               deleteDownloadedMedia(context, downloadId);
           }
        } else {
           if (ClassicUtil.isUserLoggedIn(context)) {
               doEncryption(context, data, downloadId);
           } else {
               deleteDownloadedMedia(context, downloadId);
           }
        }
    }

    /**
     * DownloadManager.remove cancels the download and deletes any file it has written.
     */
    private void deleteDownloadedMedia(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.remove(downloadId);
    }

    private void doEncryption(Context context, MediaModel data, long downloadId) {
        String mediaId = data.get_id();
        int downloadStatus = 0;

        int status = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaId, ClassicUtil.getUserId(context));

        // The status is read, possibly refreshed by updateProgress, then read again, so the
        // decision below uses the refreshed value.
        if (status != 1) {
           MediaDownloadManager.getInstance().updateProgress(context, downloadId, mediaId);
        }

        downloadStatus = DatabaseHelper.getHelperInstance(context).getDownloadStatus(mediaId, ClassicUtil.getUserId(context));
        // Only status 0 goes on to encryption, and status 2 only posts ENCRYPTION_FAILED; any
        // other value, such as 1, does nothing.
        if (downloadStatus == 0) {
           Log.d(TAG, "Download_Media_Id_On_Success " + data.get_id());
           HashMap<String, String> mediaPath = DatabaseHelper.getHelperInstance(context).getDownloadedMediaPath(downloadId, ClassicUtil.getUserId(context));
           String downloadedMediaPath = mediaPath.get("download_path");
           String id = mediaPath.get("media_id");
           String rootFolderPath = mediaPath.get("media_downloaded_root_folder");
           // For example, root "/m", media id "42" and download 7 give "/m/42_7".
           String encryptedMediaPath = rootFolderPath + "/" + id + "_" + downloadId;
           boolean isFileEncrypted = false;
           try {
               if (data.getMediaType().equals("video")) {
                   // Videos are XORed in place and renamed to the new path. Other media are copied
                   // whole into a new XORed file, which leaves the download in place for
                   // saveEncryptStatus to delete.
                   isFileEncrypted = EncryptManager.encryptDecryptVideoOnDownload(context, true,
                       downloadedMediaPath,
                       encryptedMediaPath);
               } else {
                   isFileEncrypted = EncryptManager.encrypt(downloadedMediaPath,
                       encryptedMediaPath);
               }
           } catch (Exception e) {
               mHandler.post(new NotifyTask(Notification.DOWNLOAD_FAILED));
               e.printStackTrace();
               Log.d(TAG, "Encryption Failed");
           }
           // Login is checked again because it may have ended during encryption. If so, the source
           // is deleted and the row is marked Failed with flag 0 and an empty path.
           if (ClassicUtil.isUserLoggedIn(context)) {
               saveEncryptStatus(context, isFileEncrypted, downloadId, downloadedMediaPath, encryptedMediaPath, data, rootFolderPath);
           } else {
               deleteMedia(downloadedMediaPath);
               DatabaseHelper.getHelperInstance(context).updateEncryptStatus(data.get_id(), "Failed",
                   downloadId, 0, "", ClassicUtil.getUserId(context));
               ClassicUtil.sendEncryptionStatusBroadcast(context, downloadId);
               mHandler.post(new NotifyTask(Notification.DOWNLOAD_FAILED));
           }

        } else if (downloadStatus == 2) {
           mHandler.post(new NotifyTask(Notification.ENCRYPTION_FAILED));
        }
    }

    /**
     * The downloaded file is deleted in both cases; a renamed video no longer exists at that path,
     * so deleteMedia only logs and returns false. Success stores flag 1 with the encrypted path,
     * failure stores 0 with an empty path, and both send the broadcast.
     */
    private void saveEncryptStatus(Context context, boolean isFileEncrypted,
                                  long downloadId, String downloadPath,
                                  String encryptFilePath, MediaModel data,
                                  String rootFolderPath) {
        if (isFileEncrypted) {
           Log.e(TAG, "Encryption Successful");
           deleteMedia(downloadPath);
           DatabaseHelper.getHelperInstance(context).updateEncryptStatus(data.get_id(), "Encrypted",
               downloadId, 1, encryptFilePath, ClassicUtil.getUserId(context));


           mHandler.post(new NotifyTask(Notification.ENCRYPTION_COMPLETE));
           ClassicUtil.sendEncryptionStatusBroadcast(context, downloadId);
        } else {
           Log.e(TAG, "Encryption Failed");
           deleteMedia(downloadPath);
           DatabaseHelper.getHelperInstance(context).updateEncryptStatus(data.get_id(), "Failed",
               downloadId, 0, "", ClassicUtil.getUserId(context));

           mHandler.post(new NotifyTask(Notification.ENCRYPTION_FAILED));
           ClassicUtil.sendEncryptionStatusBroadcast(context, downloadId);
        }

    }

    /**
     * The success message is logged before delete runs, so the log does not confirm the deletion;
     * the return value does.
     */
    private boolean deleteMedia(String downloadPath) {
        File originalFile = new File(downloadPath);
        if (originalFile.exists()) {
           Log.e(TAG, "original file deleted Successful");
           return originalFile.delete();
        } else {
           Log.e(TAG, "original file not found");
           return false;
        }

    }

    /**
     * Returns the last model with a matching download id, since the loop never breaks, or null if
     * none match.
     */
    private MediaModel getDownloadId(ArrayList<MediaModel> downloadDataList, long downloadId) {
        MediaModel result = null;
        for (MediaModel data : downloadDataList) {
           if (data.getDownloadId() == downloadId) {
               result = data;
           }
        }
        return result;
    }

    /**
     * Static, so a posted task holds no reference to the service, which may finish before the main
     * thread runs it.
     */
    private static class NotifyTask implements Runnable {

        private final Notification mNotification;

        private NotifyTask(final Notification notification) {
           mNotification = notification;
        }

        @Override
        public void run() {
           // Passes null as the second argument to notifyObservers.
           NotificationManager.getInstance().notifyObservers(mNotification, null);
        }
    }

}

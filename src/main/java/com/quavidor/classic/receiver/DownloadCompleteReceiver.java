/*
 * Turns DownloadManager's completion broadcast into a start of EncryptService, passing the
 * download id under Constants.DOWNLOAD_ID.
 */
package com.quavidor.classic.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavidor.classic.encrypt.EncryptService;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

/**
 * Hears DownloadManager's completion broadcast and hands the finished download to EncryptService,
 * which finds the download's row by its id and encrypts the file.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver is ignored.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // The id defaults to 0 when the extra is missing, and it is forwarded unchecked, so
        // EncryptService then receives 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        Log.d(TAG, "Download complete: " + downloadId);
        Intent encryptIntent = new Intent(context, EncryptService.class);
        encryptIntent.putExtra(Constants.DOWNLOAD_ID, downloadId);
        // The encryption runs in the service, not here, so onReceive returns at once.
        context.startService(encryptIntent);
    }
}

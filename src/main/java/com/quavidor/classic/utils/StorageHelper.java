package com.quavidor.classic.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.quavidor.classic.model.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Static helpers for storage paths, free and total space, and size formatting. Methods taking a
 * Context read it on every call and keep nothing between calls.
 */
public class StorageHelper {

    private static boolean externalStorageAvailable = false;
    private static boolean externalStorageWriteable = false;

    /**
     * Both flags are shared static state and are rewritten on every call. MEDIA_MOUNTED sets both,
     * MEDIA_MOUNTED_READ_ONLY sets only "available", and any other state clears both.
     */
    private static void checkStorage() {
        final String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            externalStorageWriteable = true;
            externalStorageAvailable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        } else {
            externalStorageWriteable = false;
            externalStorageAvailable = false;
        }
    }

    public static boolean isExternalStorageAvailable() {
        /*
         * Check every time when someone asks because we can't be guaranteed
		 * that the state of the storage will not change. The state of storage
		 * can change if someone removes SD Card, or connects the device to a
		 * computer.
		 */
        checkStorage();
        return externalStorageAvailable;
    }

    /**
     * Re-reads the state on each call for the same reason as isExternalStorageAvailable.
     */
    public static boolean isExternalStorageWriteable() {
        checkStorage();
        return externalStorageWriteable;
    }

    /**
     * True only when the state is MEDIA_MOUNTED, since that is the only state that sets both
     * flags.
     */
    public static boolean isExternalStorageAvailableAndWriteable() {
        checkStorage();
        if (!externalStorageAvailable)
            return false;
        if (!externalStorageWriteable)
            return false;
        return true;
    }


    /**
     * True when removable memory is found and its download path is empty or differs from the
     * primary app download path. Matching paths mean the "second" volume is really the primary
     * one, so the result is false.
     */
    public static boolean isExternalStorageIsAvailable(Context context) {
        if (StorageHelper.externalMemoryAvailable(context)) {

            String path = StorageHelper.getExternalMemoryDownloadPath(context);
            String path2 = StorageHelper.getPhoneExternalMemoryDownloadPath(context);

            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path2) || !path.equalsIgnoreCase(path2))
                return true;
        }
        return false;
    }


    /**
     * Checks if external memory available
     *
     * @return {@code true} if available, otherwise {@code false}
     */
    public static boolean externalMemoryAvailable(Context context) {
        // Index 0 is the primary shared storage. Any later entry is a secondary volume and is null
        // while that volume is unavailable.
        File[] storages = context.getExternalFilesDirs(null);
        if (storages.length > 1 && storages[1] != null) return true;
        // These manufacturers are always treated as having no external memory
        else if (Build.MANUFACTURER.equalsIgnoreCase("LYF") || Build.MANUFACTURER.equalsIgnoreCase("motorola") || Build.MANUFACTURER.equalsIgnoreCase("Lenovo") || Build.MANUFACTURER.equalsIgnoreCase("Sony") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            return false;
        } else {
            // Fallback lookups: first the "externalSdCard" entry, then the second entry of the
            // directory list.
            File path = ExternalStorage.getAllStorageLocations().get("externalSdCard");
            if (path == null) {
                String[] paths = ExternalStorage.getStorageDirectories();
                if (paths != null && paths.length > 1 && paths[1] != null) return true;
            } else
                return path != null;
        }
        return false;
    }

    public static String getPhoneExternalMemoryDownloadPath(Context context) {
        File path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (path == null)
            return null;
        else return path.getAbsolutePath();
    }

    /**
     * Gets the external memory phone path or null if none
     *
     * @return the phone external memory path
     */
    public static File getExternalMemoryPath(Context context) {
        // Uses the same lookup order as externalMemoryAvailable but skips the manufacturer check.
        // It returns the volume root or, for the first source, the app's files directory on it.
        File[] storages = context.getExternalFilesDirs(null);
        if (storages.length > 1 && storages[1] != null)
            return storages[1];
        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        File sdCard = externalLocations.get("sdCard");
        File externalSdCard = externalLocations.get("externalSdCard");
        if (externalSdCard != null) return externalSdCard;
        else {
            String[] paths = ExternalStorage.getStorageDirectories();
            if (paths != null && paths.length > 1 && paths[1] != null)
                return new File(paths[1]);
        }
        return null;
    }

    /**
     * Gets the external memory download path or null if none
     *
     * @return the external memory download path
     */
    public static String getExternalMemoryDownloadPath(Context context) {
        File[] storages = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
        if (storages.length > 1 && storages[1] != null)
            return storages[1].getAbsolutePath();
        Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
        File sdCard = externalLocations.get("sdCard");
        File externalSdCard = externalLocations.get("externalSdCard");
        // Builds the app-specific Download folder under the card root. The result of mkdirs is not
        // checked, so the path is returned even if creation failed.
        if (externalSdCard != null) {
            String path = externalSdCard.getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/Download";
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
                return path;
            } else return path;
        } else {
            String[] paths = ExternalStorage.getStorageDirectories();
            if (paths != null && paths.length > 1 && paths[1] != null) {
                String path = paths[1] + "/Android/data/" + context.getPackageName() + "/files/Download";
                File f = new File(path);
                if (!f.exists()) {
                    f.mkdirs();
                }
                return path;
            }
        }
        return null;
    }

    /**
     * Calculates internal memory available size and returns coma divided size
     *
     * @return coma divided formatted size
     */
    public static String getAvailableInternalMemorySize() {
        // Sizes multiply block count by block size in a long. Available blocks count only the
        // space an app may use.
        File path = Environment.getDataDirectory();
        if (path == null) return "";
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long iSize = availableBlocks * blockSize;
        return formatSize(iSize);
    }

    /**
     * Calculates internal memory total size and returns coma divided size
     *
     * @return coma divided formatted size
     */
    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        if (path == null) return "";
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long iSize = totalBlocks * blockSize;
        return formatSize(iSize);
    }

    /**
     * Gets the phone Internal memory path
     *
     * @return the phone Internal memory path
     */
    public static File getPhoneInternalMemoryPath() {
        // Returns the data directory whenever it is non-null. The check keeps the null result
        // explicit.
        File path = Environment.getDataDirectory();
        if (path == null)
            return null;
        else return path;
    }

    /**
     * Gets the phone eternal memory download path or null if none
     *
     * @return the phone eternal memory download path
     */
    public static String getPhoneEternalMemoryDownloadPath(Context context) {
        File path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (path == null)
            return null;
        else return path.getAbsolutePath();
    }

    /**
     * Calculates phone eternal memory total size and returns coma divided size
     *
     * @return coma divided formatted size
     */
    public static String getTotalPhoneEternalMemorySize(Context context) {
        // getExternalFilesDir returns null while shared storage is unavailable. This method then
        // returns an empty string instead of a size.
        File path = context.getExternalFilesDir(null);
        if (path == null) return "";
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long iSize = totalBlocks * blockSize;
        return formatSize(iSize);
    }

    /**
     * Calculates phone eternal memory available size in bytes
     *
     * @return available space in bytes
     */
    public static long getAvailablePhoneExternalMemorySize(Context context) {
        // Returns 0 both when storage is unavailable and when it is full, so callers cannot tell
        // these apart.
        File path = context.getExternalFilesDir(null);
        if (path == null) return 0;
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Calculates external memory available size in bytes
     *
     * @return available space in bytes
     */
    public static long getAvailableExternalMemorySize(Context context) {
        File path = getExternalMemoryPath(context);
        if (path == null)
            return 0;
        // For the listed manufacturers, a path found only through the fallback still yields 0
        // here.
        if (externalMemoryAvailable(context)) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return availableBlocks * blockSize;
        }
        return 0;
    }

    /**
     * Calculates external memory total size(available+used space) and returns coma separated size
     *
     * @param file external file location
     * @return coma divided formatted size
     */
    public static String getTotalExternalMemorySize(Context context, File file) {
        // The file is only read when external memory is reported, and it must then be non-null.
        if (externalMemoryAvailable(context)) {
            StatFs stat = new StatFs(file.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long iSize = totalBlocks * blockSize;
            return formatSize(iSize);
        }
        return "";
    }

    /**
     * Formats long size to coma divided size
     *
     * @param iSize raw size i.e. 139263647
     * @return coma divided formatted size, i.e. 132 MB
     */
    public static String formatSize(long iSize) {
        // Divides by 1024 at most three times, truncating at each step. Example: 139263647 becomes
        // 135999 KB, then 132, giving "132 MB". Values under 1024 get no suffix, and the GB figure
        // may exceed 1023.
        String sSuffix = null;
        if (iSize >= 1024) {
            sSuffix = " KB";
            iSize /= 1024;
            if (iSize >= 1024) {
                sSuffix = " MB";
                iSize /= 1024;
                if (iSize >= 1024) {
                    sSuffix = " GB";
                    iSize /= 1024;
                }
            }
        }
        StringBuilder sResultBuffer = new StringBuilder(Long.toString(iSize));
        // Inserts a comma every three digits from the right. Example: "2048" becomes "2,048".
        int iCommaOffset = sResultBuffer.length() - 3;
        while (iCommaOffset > 0) {
            sResultBuffer.insert(iCommaOffset, ',');
            iCommaOffset -= 3;
        }
        if (sSuffix != null)
            sResultBuffer.append(sSuffix);
        return sResultBuffer.toString();
    }

    /**
     * Calculates external memory available
     *
     * @return {@code true} if available, otherwise {@code false}
     */
    public static boolean externalMemoryAvailable() {
        // Only a read-write mount counts. A read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Sums the sizes of the encrypted files that exist. Entries with an empty path or a missing
     * file add nothing, and the list must not be null.
     */
    public static long getUserOfflineDataSize(ArrayList<MediaModel> list) {
        long total = 0;
        for (MediaModel model : list) {
            if (!TextUtils.isEmpty(model.getEncryptedMediaPath())) {
                File file = new File(model.getEncryptedMediaPath());
                if (file.exists())
                    total += file.length();
            }
        }
        return total;
    }
}

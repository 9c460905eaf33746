/*
 * Collects candidate volume roots into one ordered list, then names the first two of them.
 * getStorageDirectories adds the primary path first, then each SECONDARY_STORAGE entry, then each
 * entry under /storage. Every candidate except the primary goes through addIfReadable, which keeps
 * only readable directories whose absolute path is not already listed. A volume named both in
 * SECONDARY_STORAGE and under /storage therefore appears once, at its earlier place.
 * getAllStorageLocations reads only slots 0 and 1 of that array, so the list order decides which
 * volume becomes externalSdCard.
 */
package com.quavidor.classic.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the storage volumes of the device without a Context: the primary shared storage (the
 * phone's "SD card") first, then removable cards from the SECONDARY_STORAGE variable and the
 * volumes mounted under /storage. StorageHelper falls back on it when
 * Context.getExternalFilesDirs reports no second volume.
 */
public class ExternalStorage {

    /**
     * Keys of the map that getAllStorageLocations returns.
     */
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    private ExternalStorage() {
    }

    /**
     * @return "sdCard" mapped to the primary storage and, when there is one, "externalSdCard"
     * mapped to the first other volume
     */
    public static Map<String, File> getAllStorageLocations() {
        // The map is empty when no directory is found. If the primary directory is null, the first
        // secondary volume moves to index 0 and is reported under sdCard.
        Map<String, File> locations = new HashMap<>();
        String[] directories = getStorageDirectories();
        if (directories.length > 0) {
            locations.put(SD_CARD, new File(directories[0]));
        }
        if (directories.length > 1) {
            locations.put(EXTERNAL_SD_CARD, new File(directories[1]));
        }
        return locations;
    }

    /**
     * @return the root paths of the readable storage volumes, primary storage first
     */
    public static String[] getStorageDirectories() {
        List<String> directories = new ArrayList<>();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null) {
            // The primary path is added without the readability or duplicate checks that
            // addIfReadable applies to every other candidate.
            directories.add(primary.getAbsolutePath());
        }

        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondaryStorage)) {
            // The variable may list several paths joined by File.pathSeparator. For example,
            // "/storage/sdcard1:/storage/usbdisk" gives two candidates, checked in that order.
            for (String path : secondaryStorage.split(File.pathSeparator)) {
                addIfReadable(directories, new File(path));
            }
        }

        // Removable volumes are mounted as /storage/<volume id>; "emulated" and "self" are the
        // primary storage.
        File[] volumes = new File("/storage").listFiles();
        // listFiles returns null when /storage is missing or cannot be listed; then only the
        // primary and SECONDARY_STORAGE entries count.
        if (volumes != null) {
            for (File volume : volumes) {
                if (!"emulated".equals(volume.getName()) && !"self".equals(volume.getName())) {
                    addIfReadable(directories, volume);
                }
            }
        }
        return directories.toArray(new String[0]);
    }

    private static void addIfReadable(List<String> directories, File directory) {
        String path = directory.getAbsolutePath();
        // Duplicates are judged by comparing absolute path strings.
        if (directory.isDirectory() && directory.canRead() && !directories.contains(path)) {
            directories.add(path);
        }
    }
}

/*
 * Base class for a playable media item, identified by _id, with subclasses supplying the media
 * type. It holds download and offline state, such as the paths, the size, the encryption flag and
 * a numeric download status, along with UI flags for selection, edit mode, expansion and menu
 * clicks. getContentValues writes the id and type for a database row, and buildMedia fills the
 * download fields back from a cursor. Equality and hashing use only _id, so two instances of the
 * same class with the same id count as one in sets and maps.
 */
package com.quavidor.classic.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public abstract class MediaModel {

    private String _id;
    /**
     * Media-type strings that subclasses can return from getMediaType and that end up in the
     * media_type column.
     */
    public static final String MEDIA_TYPE_PLAYLIST = "playlist";
    public static final String MEDIA_TYPE_AUDIO = "audio";
    public static final String MEDIA_TYPE_VIDEO = "video";
    public static final String MEDIA_TYPE_TV = "tv";
    public static final String MEDIA_TYPE_RADIO = "radio";
    public static final String MEDIA_TYPE_SONG = "song";
    public static final String PLAYER_TYPE_RAGA = "raagas";
    public static final String PLAYER_TYPE_TALENT = "talent";
    public static final String PLAYER_TYPE_THEME = "theme";
    public static final String MEDIA_TYPE_SPECIAL_EDITION = "special-edition";

    /**
     * Every subclass must supply it; getContentValues stores this value under media_type.
     */
    public abstract String getMediaType();

    private boolean isSongFavourited;
    private boolean isEditModeEnabled;

    private long mDownloadId;
    private String mFileSize;
    private String mMediaDownloadPtah;
    private String mMediaDownloadSize;
    private String mMediaDownloadStatus;
    private String mRootDownloadFolder;
    private String mStorageType;
    private int mMediaEncrypted;
    private String mEncryptedMediaPath;
    /**
     * -1 means no known status; setMediaDownloadStatus maps the stored text to 0 through 4.
     */
    private int mDownloadStatus = -1;
    private int mDownloadProgress;
    private boolean mIsDownloadClicked;
    private boolean mIsSongOfflined;
    private boolean mCheckBoxSelected;
    private boolean mMediaCheckBoxSelected;
    private boolean mDeleteSelected;
    private boolean mMenuClicked;

    public boolean isDeleted() {
        return isDeleted;
    }

    private boolean isDeleted;
    private boolean isExpanded;
    private ArrayList<Song> songs;
    private ArrayList<Video> videos;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    public boolean isSongFavourited() {
        return isSongFavourited;
    }

    public void setSongFavourited(boolean songFavourited) {
        isSongFavourited = songFavourited;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    /**
     * Puts only song_id and media_type; the download columns read by buildMedia must be written by
     * other code.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("song_id", this.get_id());
        values.put("media_type", this.getMediaType());
        return values;
    }

    /**
     * The cursor must already sit on a row. Columns are looked up by name, so they may be in any
     * order, but every name used here must exist in the query.
     */
    public void buildMedia(Cursor cursor) {
        this._id = cursor.getString(cursor.getColumnIndex("song_id"));
        this.mMediaDownloadPtah = cursor.getString(cursor.getColumnIndex("download_path"));
        this.mDownloadId = cursor.getLong(cursor.getColumnIndex("download_id"));
        this.mMediaDownloadStatus = cursor.getString(cursor.getColumnIndex("download_status"));
        this.mMediaDownloadSize = cursor.getString(cursor.getColumnIndex("download_size"));
        this.mEncryptedMediaPath = cursor.getString(cursor.getColumnIndex("media_encrypted_path"));
        this.mMediaEncrypted = cursor.getInt(cursor.getColumnIndex("media_encrypted"));
        this.mRootDownloadFolder = cursor.getString(cursor.getColumnIndex("key_media_download_root_path"));
        this.mStorageType = cursor.getString(cursor.getColumnIndex("storage_type"));
        // Converts the stored status text into the numeric mDownloadStatus that callers read
        // through getDownloadStatus.
        setMediaDownloadStatus(mMediaDownloadStatus);
        setRootDownloadFolder(mRootDownloadFolder);
        // Copies the stored download size into mFileSize, so getFileSize returns the value from
        // the database.
        setFileSize(mMediaDownloadSize);
    }

    // Maps the stored status text to its numeric code; unknown or empty gives -1.
    public void setMediaDownloadStatus(String downloadStatus) {
        // Matching ignores case, so "ENCRYPTED" gives 1 and "started" gives 3.
        int status = -1;

        if (!TextUtils.isEmpty(downloadStatus)) {
            if ("Success".equalsIgnoreCase(downloadStatus)) {
                status = 0;
            } else if ("Encrypted".equalsIgnoreCase(downloadStatus)) {
                status = 1;
            } else if ("Failed".equalsIgnoreCase(downloadStatus)) {
                status = 2;
            } else if ("Started".equalsIgnoreCase(downloadStatus)) {
                status = 3;
            } else if ("Added".equalsIgnoreCase(downloadStatus)) {
                status = 4;
            }
        }
        setDownloadStatus(status);
    }

    public void setRootDownloadFolder(String rootFolder) {
        this.mRootDownloadFolder = rootFolder;
    }

    public String getRootDownloadFolder() {
        return this.mRootDownloadFolder;
    }

    public String getStorageType() {
        return this.mStorageType;
    }

    public int getMediaEncrypted() {
        return this.mMediaEncrypted;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        this.mFileSize = fileSize;
    }

    public String getEncryptedMediaPath() {
        return mEncryptedMediaPath;
    }

    public void setEncryptedMediaPath(String encryptedMediaPath) {
        this.mEncryptedMediaPath = encryptedMediaPath;
    }

    public boolean isSongOfflined() {
        return mIsSongOfflined;
    }

    public void setIsSongOfflined(boolean songOfflined) {
        this.mIsSongOfflined = songOfflined;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.mDownloadProgress = downloadProgress;
    }

    public boolean isDownloadClicked() {
        return mIsDownloadClicked;
    }

    public void setDownloadClicked(boolean downloadClicked) {
        this.mIsDownloadClicked = downloadClicked;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public boolean isEditModeEnabled() {
        return isEditModeEnabled;
    }

    public void setIsEditModeEnabled(boolean tempEditModeEnabled) {
        this.isEditModeEnabled = tempEditModeEnabled;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public boolean isCheckBoxSelected() {
        return mCheckBoxSelected;
    }

    public void setCheckBoxSelected(boolean checkBoxSelected) {
        this.mCheckBoxSelected = checkBoxSelected;
    }

    public boolean isMediaCheckBoxSelected() {
        return mMediaCheckBoxSelected;
    }

    public void setMediaCheckBoxSelected(boolean mediaCheckBoxSelected) {
        this.mMediaCheckBoxSelected = mediaCheckBoxSelected;
    }

    public boolean isMenuClicked() {
        return mMenuClicked;
    }

    public void setMenuClicked(boolean menuClicked) {
        this.mMenuClicked = menuClicked;
    }

    public boolean isDeleteSelected() {
        return mDeleteSelected;
    }

    public void setDeleteSelected(boolean deleteSelected) {
        this.mDeleteSelected = deleteSelected;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }


    @Override
    public int hashCode() {
        // Uses only _id, which keeps it consistent with equals. For example, an id of "a"
        // (hashCode 97) gives 1 * 37 + 97 = 134. A null _id throws inside the try, so the hash
        // stays 1 and the failure is logged.
        int hash = 1;

        try {
            hash = hash * 37 + _id.hashCode();
        } catch (Exception nex) {
            Logger.d("unable to get hashcode");
            FirebaseCrashlytics.getInstance().log("unable to get hashcode");
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance never equals one of a
        // different subclass, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MediaModel subject = (MediaModel) obj;
        if (subject == null) {
            return false;
        } else if (subject.get_id() == null) {
            return false;
        } else if (!subject.get_id().equals(this._id)) {
            return false;
        }
        return true;
    }
}

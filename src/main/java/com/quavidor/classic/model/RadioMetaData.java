/*
 * Gson target describing what a radio stream is playing. Keys with the p_ prefix describe the
 * present song and keys with the n_ prefix the next one; each song has a name, album name, album
 * image path, and raag, taal, ISRC and image values. Only the balance time and the present and
 * next name and image-path fields have getters and setters. The remaining fields are read as
 * public fields.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class RadioMetaData {

    /**
     * Read and written both directly and through getBalanceTime() and setBalanceTime(), which use
     * this same field.
     */
    @SerializedName("b_sec")
    public int mBalanceTime;

    @SerializedName("p_song_name")
    public String mPresentSongName;
    @SerializedName("p_album_name")
    public String mPresentAlbumName;
    @SerializedName("p_album_image_path")
    public String mPresentAlbumImagePath;
    @SerializedName("n_song_name")
    public String mNextSongName;
    @SerializedName("n_album_name")
    public String mNextAlbumName;
    @SerializedName("n_album_image_path")
    public String mNextAlbumImagePath;
    /**
     * The raag, taal, ISRC and album image values of both songs, and t_sec, have no accessors.
     * They stay null or 0 when their keys are missing.
     */
    @SerializedName("n_song_raag")
    public String n_song_raag;
    @SerializedName("n_song_taal")
    public String n_song_taal;
    @SerializedName("n_song_isrc")
    public String n_song_isrc;
    @SerializedName("n_album_image")
    public String n_album_image;
    @SerializedName("t_sec")
    public int t_sec;
    @SerializedName("p_song_raag")
    public String p_song_raag;
    @SerializedName("p_song_taal")
    public String p_song_taal;
    @SerializedName("p_song_isrc")
    public String p_song_isrc;
    @SerializedName("p_album_image")
    public String p_album_image;


    /**
     * Plain accessor pairs over the public fields, so calling a setter has the same effect as
     * writing the field directly.
     */
    public int getBalanceTime() {
        return mBalanceTime;
    }

    public void setBalanceTime(int mBalanceTime) {
        this.mBalanceTime = mBalanceTime;
    }

    public String getPresentSongName() {
        return mPresentSongName;
    }

    public void setPresentSongName(String mPresentSongName) {
        this.mPresentSongName = mPresentSongName;
    }

    public String getPresentAlbumName() {
        return mPresentAlbumName;
    }

    public void setPresentAlbumName(String mPresentAlbumName) {
        this.mPresentAlbumName = mPresentAlbumName;
    }

    public String getPresentAlbumImagePath() {
        return mPresentAlbumImagePath;
    }

    public void setPresentAlbumImagePath(String mPresentAlbumImagePath) {
        this.mPresentAlbumImagePath = mPresentAlbumImagePath;
    }

    public String getNextSongName() {
        return mNextSongName;
    }

    public void setNextSongName(String mNextSongName) {
        this.mNextSongName = mNextSongName;
    }

    public String getNextAlbumName() {
        return mNextAlbumName;
    }

    public void setNextAlbumName(String mNextAlbumName) {
        this.mNextAlbumName = mNextAlbumName;
    }

    public String getNextAlbumImagePath() {
        return mNextAlbumImagePath;
    }

    public void setNextAlbumImagePath(String mNextAlbumImagePath) {
        this.mNextAlbumImagePath = mNextAlbumImagePath;
    }
}

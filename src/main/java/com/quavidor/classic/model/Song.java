/*
 * Holds one song's catalogue data, which comes either from JSON mapped onto the fields or from a
 * database Cursor row read by buildMedia after MediaModel fills its own part. The album, artists
 * and instruments fields are tied to their JSON keys by @SerializedName. Alongside the catalogue
 * data it keeps client-side flags for offline storage, current playback, progress display and
 * commentary. Equality and hashing use only the name. The Parcelable side carries the name alone.
 */
package com.quavidor.classic.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quavidor.classic.utils.Log;

public class Song extends MediaModel implements Parcelable {

    /**
     * Initialised to "song", and no method in this class assigns it. getType returns it, while
     * getMediaType returns the same text as a literal and does not read this field.
     */
    private String type = "song";

    public String[] getInstrumentNames() {
        return instrumentNames;
    }

    public String getPlayerType() {
        return playerType;
    }

    public String getSchoolName() {
        return schoolName;
    }

    private String name;
    @SerializedName("album")
    private Album album;
    private String[] instrumentNames;
    private String duration;
    private String progressiveURL;
    private String hlsURL;
    private String version;
    private String taal;
    /**
     * Client-side flag that neither buildMedia nor the parcel code touches. It changes only
     * through setIsOffline.
     */
    private boolean mIsOfflineSong;
    private String mOfflineMediaUrl;
    private String playerType;
    private String schoolName;

    private String[] raagas;
    private String complementaryId;


    /**
     * Playback flag kept on the model. Because equals ignores it, toggling it never changes how
     * two songs compare.
     */
    private boolean isSongPlaying;

    public boolean isOffline() {
        return mIsOfflineSong;
    }

    public void setIsOffline(boolean offlineSong) {
        mIsOfflineSong = offlineSong;
    }

    public void setOfflineMediaUrl(String mediaUrl) {
        mOfflineMediaUrl = mediaUrl;
    }

    /**
     * Rebuilds a Song through the Parcel constructor, so a song taken from a Parcel holds its name
     * and defaults elsewhere. newArray only allocates the typed array.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String[] getMusicDirectors() {
        return musicDirectors;
    }

    public void setMusicDirectors(String[] musicDirectors) {
        this.musicDirectors = musicDirectors;
    }

    public String[] getStarcast() {
        return starcast;
    }

    public void setStarcast(String[] starcast) {
        this.starcast = starcast;
    }

    private String[] musicDirectors;
    private String[] starcast;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    private String albumName;

    public String getIsrc() {
        return isrc;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    private String isrc;

    public String getHlsURL() {
        return hlsURL;
    }

    public void setHlsURL(String hlsURL) {
        this.hlsURL = hlsURL;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public String[] getMood() {
        return mood;
    }

    public void setMood(String[] mood) {
        this.mood = mood;
    }

    private String[] mood;
    private String[] artistNames;

    public String[] getArtistNames() {
        return artistNames;
    }

    public void setArtistNames(String[] artistNames) {
        this.artistNames = artistNames;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @SerializedName("artists")
    private Artists[] artists;
    @SerializedName("instruments")
    private Instruments[] instruments;

    public Artists[] getArtists() {
        return artists;
    }

    public void setArtists(Artists[] artists) {
        this.artists = artists;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String[] getLyricists() {
        return lyricists;
    }

    public void setLyricists(String[] lyricists) {
        this.lyricists = lyricists;
    }

    private String[] lyricists;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Song() {

    }

    public String[] getRaagas() {
        return raagas;
    }

    public void setRaagas(String[] raagas) {
        this.raagas = raagas;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setCategories(String[] categories) {
        this.categories = categories;
    }

    private String[] categories;

    public String getTaal() {
        return taal;
    }

    public void setTaal(String taal) {
        this.taal = taal;
    }

    public String[] getDirectors() {
        return directors;
    }

    public void setDirectors(String[] directors) {
        this.directors = directors;
    }

    private String[] directors;


    public String getProgressiveURL() {
        return progressiveURL;
    }

    public void setProgressiveURL(String progressiveURL) {
        this.progressiveURL = progressiveURL;
    }

    public String[] getProducers() {
        return producers;
    }

    public void setProducers(String[] producers) {
        this.producers = producers;
    }

    private String[] producers;

    /**
     * Reads back exactly what writeToParcel writes, which is one string, the name. Any field added
     * later must be written and read at the same position on both sides, or the values shift into
     * the wrong fields.
     */
    protected Song(Parcel in) {
        name = in.readString();
    }

    public Instruments[] getInstruments() {
        return instruments;
    }

    public void setInstruments(Instruments[] instruments) {
        this.instruments = instruments;
    }

    public boolean isSongPlaying() {
        return isSongPlaying;
    }

    public void setIsSongPlaying(boolean isSongPlaying) {
        this.isSongPlaying = isSongPlaying;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two songs are equal when both names are null or the names are equal strings; every other
     * field, including ids and URLs, is ignored. For example, two songs named "Yaman" with
     * different progressiveURL values compare equal. A song with a null name equals only another
     * song with a null name. The instanceof test returns false for null and for any object that is
     * not a Song.
     */
    @Override
    public boolean equals(Object object) {

        if (!(object instanceof Song)) {
            return false;
        }

        Song song = (Song) object;

        Log.d("TAG", String.valueOf("VALUE" + this.getName() == song.getName() ? true : false));

        return this.getName() == null ? song.getName() == null : this.getName().equals(song.getName());

    }

    /**
     * Hashes the name the same way equals compares it, giving 0 for a null name. Equal songs
     * therefore share a hash code, and HashSet or HashMap lookups behave by name.
     */
    @Override
    public int hashCode() {
        return this.getName() == null ? 0 : this.getName().hashCode();
    }


    private boolean mIsShowProgress;

    public boolean isShowProgress() {
        return mIsShowProgress;
    }

    public void setIsShowProgress(boolean isShowProgress) {
        mIsShowProgress = isShowProgress;
    }

    public String getComplementaryId() {
        return complementaryId;
    }

    public void setComplementaryId(String complementaryId) {
        this.complementaryId = complementaryId;
    }

    public void setCommentary(boolean commentary) {
        isCommentary = commentary;
    }

    public boolean isCommentary() {
        return isCommentary;
    }

    private boolean isCommentary;

    /**
     * Fills the song from the current Cursor row after MediaModel reads its shared columns. The
     * cursor must already be positioned on a row.
     */
    @Override
    public void buildMedia(Cursor cursor) {
        super.buildMedia(cursor);

        this.name = cursor.getString(cursor.getColumnIndex("song_name"));
        // The song_description column becomes a one-element array, so artistNames has length 1
        // after this call even when the column value is null. SongMediaMetadata later takes that
        // element as the artist.
        this.artistNames = new String[]{cursor.getString(cursor.getColumnIndex("song_description"))};
        // A fresh Album carries only the art image URL, and its other fields stay at their
        // defaults. The album name goes to albumName, not into the Album.
        Album album = new Album();
        album.setImageURL(cursor.getString(cursor.getColumnIndex("album_art_image")));
        this.album = album;
        this.albumName = cursor.getString(cursor.getColumnIndex("album_album_name"));
        // The single raagas column value is likewise wrapped in a one-element array.
        this.raagas = new String[]{cursor.getString(cursor.getColumnIndex("raagas"))};
        this.taal = cursor.getString(cursor.getColumnIndex("taal"));
        this.progressiveURL = cursor.getString(cursor.getColumnIndex("progressive_url_path"));
        // The commentary column is read as an integer. Any positive value, such as 1, gives true;
        // 0 or a negative value gives false.
        this.isCommentary = cursor.getInt(cursor.getColumnIndex("commentary")) > 0;
        this.schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
        this.playerType = cursor.getString(cursor.getColumnIndex("player_type"));
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the literal "song" whatever the type field holds. SongMediaMetadata stores this
     * value under the genre key.
     */
    @Override
    public String getMediaType() {
        return "song";
    }

}

/*
 * Radio station media item that extends MediaModel and is Parcelable. The station id, stream URL,
 * artist data, category number and live metadata are set through package-level fields and setters.
 * The Parcel path carries only the stream addresses, the category string and the active flag.
 * getMediaType() reports "radio" for this subtype.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioModel extends MediaModel implements Parcelable {

    public static final Creator<RadioModel> CREATOR = new Creator<RadioModel>() {
        @Override
        public RadioModel createFromParcel(Parcel in) {
            return new RadioModel(in);
        }

        @Override
        public RadioModel[] newArray(int size) {
            return new RadioModel[size];
        }
    };
    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * as well as through the setters.
     */
    String radioId;
    String radioStreamUrl;
    String artistName;
    String artistId;
    String artistThumbnail;
    int radioCategory;
    /**
     * Read by RadioMediaMetadata to build the title, album and art. It may be null, and that class
     * falls back to empty strings.
     */
    RadioMetaData radioMetaData;
    private String hlsURL;
    private String rtspURL;
    private String feedURL;
    private String category;
    private String type;
    private boolean isActive;

    public int getRadioCategory() {
        return radioCategory;
    }

    public void setRadioCategory(int radioCategory) {
        this.radioCategory = radioCategory;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistThumbnail() {
        return artistThumbnail;
    }

    public void setArtistThumbnail(String artistThumbnail) {
        this.artistThumbnail = artistThumbnail;
    }

    public String getRadioStreamUrl() {
        return radioStreamUrl;
    }

    public void setRadioStreamUrl(String radioStreamUrl) {
        this.radioStreamUrl = radioStreamUrl;
    }

    public String getRadioId() {
        return radioId;
    }

    public void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    public RadioMetaData getRadioMetaData() {
        return radioMetaData;
    }

    public void setRadioMetaData(RadioMetaData radioMetaData) {
        this.radioMetaData = radioMetaData;
    }

    /**
     * Reads hlsURL, rtspURL, feedURL, category and the active byte, in the order writeToParcel
     * writes them. The other fields, such as radioId, radioStreamUrl, the artist fields,
     * radioCategory, radioMetaData and type, are not read, so they stay null or 0 in a rebuilt
     * object.
     */
    protected RadioModel(Parcel in) {
        hlsURL = in.readString();
        rtspURL = in.readString();
        feedURL = in.readString();
        category = in.readString();
        // Any non-zero byte reads as active, matching the 1 or 0 written in writeToParcel.
        isActive = in.readByte() != 0;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public String getHlsURL() {
        return hlsURL;
    }

    public String getRtspURL() {
        return rtspURL;
    }

    public String getFeedURL() {
        return feedURL;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write the fields in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(hlsURL);
        parcel.writeString(rtspURL);
        parcel.writeString(feedURL);
        parcel.writeString(category);
        parcel.writeByte((byte) (isActive ? 1 : 0));
    }

    @Override
    public String getMediaType() {
        return "radio";
    }

    public void setType(String type) {
        this.type = type;
    }
}

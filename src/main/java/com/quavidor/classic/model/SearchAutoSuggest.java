/*
 * Gson target for search auto-suggestions. The "data" object gives an id and separate URLs for
 * artist, instrument, song and video results, each with its own getter. Meta and Pagination are
 * nested classes that shadow the package's top-level types of the same names.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class SearchAutoSuggest {

    @SerializedName("meta")
    public Meta meta;
    /**
     * The Java field is mData but the JSON key is "data"; getData() and setData() read and write
     * this field.
     */
    @SerializedName("data")
    public Data mData;

    @SerializedName("pagination")
    public Pagination pagination;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return mData;
    }

    public void setData(Data mData) {
        this.mData = mData;
    }

    public static class Meta {
        @SerializedName("code")
        public int code;

        @SerializedName("currentDate")
        public String currentDate;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Has no fields, so any pagination content in the JSON is dropped when parsing.
     */
    public static class Pagination {
    }

    public static class Data {
        @SerializedName("artistsURL")
        public String mArtistsUrl;
        @SerializedName("_id")
        public String mId;
        @SerializedName("instrumentsURL")
        public String mInstrumentsUrl;
        @SerializedName("songsURL")
        public String mSongsUrl;
        @SerializedName("videosURL")
        public String videosURL;

        public String getId() {
            return mId;
        }

        public void setId(String mId) { this.mId = mId; }

        public String getInstrumentsUrl() { return mInstrumentsUrl; }

        public String getSongsUrl() { return mSongsUrl; }

        public String getArtistsUrl() { return mArtistsUrl; }

        public String getVideosURL() { return videosURL; }
    }
}

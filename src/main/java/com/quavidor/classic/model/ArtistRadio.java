/*
 * Response listing artist radios, each pairing a radio id and a feed URL with a small artist
 * record. It declares its own Meta and Pagination nested classes, separate from the package-level
 * types. SerializedName maps JSON keys such as _id and feedURL onto the m-prefixed fields.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArtistRadio {

  @SerializedName("meta")
  public Meta meta;

  @SerializedName("pagination")
  public Pagination pagination;

  @SerializedName("data")
  public ArrayList<Data> data;

  public Meta getMeta() {
    return meta;
  }

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  public ArrayList<Data> getData() {
    return data;
  }

  public void setData(ArrayList<Data> data) {
    this.data = data;
  }

  /**
   * Has no fields, so pagination values in the payload are ignored.
   */
  public static class Pagination {

  }

  public static class Meta {

    @SerializedName("currentDate")
    public String currentDate;

    /**
     * Primitive, so it reads 0 when the payload has no code.
     */
    @SerializedName("code")
    public int code;

    /**
     * @return code
     */
    public int getCode() {
      return code;
    }

    /**
     * @param code set code
     */
    public void setCode(int code) {
      this.code = code;
    }
  }

  public static class Data {

    /**
     * The radio's own id, distinct from the artist id inside the nested artist object.
     */
    @SerializedName("_id")
    public String mRadioId;

    @SerializedName("artist")
    public Artist mArtist;

    @SerializedName("feedURL")
    public String mRadioFeedUrl;

    public String getRadioId() {
      return mRadioId;
    }

    public void setRadioId(String mRadioId) {
      this.mRadioId = mRadioId;
    }

    public Artist getArtist() {
      return mArtist;
    }

    public void setArtist(Artist mArtist) {
      this.mArtist = mArtist;
    }

    public String getRadioFeedUrl() {
      return mRadioFeedUrl;
    }

    public void setRadioFeedUrl(String mRadioFeedUrl) {
      this.mRadioFeedUrl = mRadioFeedUrl;
    }

    /**
     * Both Data and Artist map a key named _id, each onto the id of its own object.
     */
    public static class Artist {

      @SerializedName("thumbnail")
      public String mArtistThumbImage;

      @SerializedName("name")
      public String mArtistName;

      @SerializedName("_id")
      public String mArtistId;

      public String getArtistThumbImage() {
        return mArtistThumbImage;
      }

      public void setArtistThumbImage(String mArtistThumbImage) {
        this.mArtistThumbImage = mArtistThumbImage;
      }

      public String getArtistId() {
        return mArtistId;
      }

      public void setArtistId(String mArtistId) {
        this.mArtistId = mArtistId;
      }

      public String getArtistName() {
        return mArtistName;
      }

      public void setArtistName(String mArtistName) {
        this.mArtistName = mArtistName;
      }
    }
  }
}

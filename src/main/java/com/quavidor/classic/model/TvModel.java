/*
 * TV media model that reports type "tv" and carries availability, a creation timestamp, a metadata
 * URL, an active flag and an attached TvMeta. Only metadataURL and createdTimestamp cross a
 * Parcel: writeToParcel writes them and the Parcel constructor reads them back in that same order.
 * Every other field, including tvMeta, comes out of unparcelling as null or false.
 */
package com.quavidor.classic.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TvModel extends MediaModel implements Parcelable {


  private List<Integer> availability;
  private String createdTimestamp;
  private String metadataURL;

  private boolean isActive;

  /**
   * Reads must follow writeToParcel's order, URL first and then timestamp; swapping either side
   * silently swaps the two strings.
   */
  protected TvModel(Parcel in) {
    metadataURL = in.readString();
    createdTimestamp = in.readString();
  }

  public TvModel() {
  }

  public static final Parcelable.Creator<TvModel> CREATOR = new Parcelable.Creator<TvModel>() {
    @Override
    public TvModel createFromParcel(Parcel in) {
      return new TvModel(in);
    }

    @Override
    public TvModel[] newArray(int size) {
      return new TvModel[size];
    }
  };

  public List<Integer> getAvailability() {
    return availability;
  }

  public String getCreatedTimestamp() {
    return createdTimestamp;
  }

  public String getMetadataURL() {
    return metadataURL;
  }


  private TvMeta tvMeta;

  public TvMeta getTvMeta() {
    return tvMeta;
  }

  public void setTvMeta(TvMeta tvMeta) {
    this.tvMeta = tvMeta;
  }

  @Override
  public String getMediaType() {
    return "tv";
  }

    public boolean isActive() {
      return isActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metadataURL);
        dest.writeString(createdTimestamp);
    }

    @Override
    public ContentValues getContentValues() {
      return null;
    }
}

/*
 * Video media model that is stored in, and rebuilt from, a database row with song-style columns.
 * getContentValues maps name, joined artist names and thumbnail into those columns, and buildMedia
 * reads the same columns back. Only thumbnail and name survive a Parcel round trip.
 */
package com.quavidor.classic.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Video extends MediaModel implements Parcelable {

  private String type = "video";
  private String name;
  private ArrayList<Artists> artists;
  private String thumbnail;

  private String playerType;
  private String videoResolution;
  private String hlsURL;


  public String getPlayerType() {
    return playerType;
  }



  /**
   * Reads thumbnail then name, matching writeToParcel; artists and every other field stay unset.
   */
  protected Video(Parcel in) {
    thumbnail = in.readString();
    name = in.readString();
  }

  public Video() {
  }

  public static final Creator<Video> CREATOR = new Creator<Video>() {
    @Override
    public Video createFromParcel(Parcel in) {
      return new Video(in);
    }

    @Override
    public Video[] newArray(int size) {
      return new Video[size];
    }
  };

  public String getThumbnail() {
    return thumbnail;
  }

  public ArrayList<Artists> getArtists() {
    return artists;
  }

  public String getName() {
    return name;
  }

  public String getVideoResolution() {
    return videoResolution;
  }

  public void setVideoResolution(String videoResolution) {
    this.videoResolution = videoResolution;
  }

  public String getHlsURL() {
    return hlsURL;
  }

  public void setHlsURL(String hlsURL) {
    this.hlsURL = hlsURL;
  }

  @Override
  public String getMediaType() {
    return "video";
  }

  @Override
  public ContentValues getContentValues() {
    // Starts from the base class row and adds the video columns; the album name column is always
    // written as an empty string.
    ContentValues contentValues = super.getContentValues();
    contentValues.put("song_name", name);
    // Stores the joined artist string, so artists ["A", "B"] are saved as "A, B".
    contentValues.put("song_description", getArtistName());
    contentValues.put("album_art_image", thumbnail);
    contentValues.put("album_album_name", "");
    return contentValues;
  }

  @Override
  public void buildMedia(Cursor cursor) {
    super.buildMedia(cursor);
    name = cursor.getString(cursor.getColumnIndex("song_name"));
    // The saved description returns as a single Artists entry, so after a save and reload ["A",
    // "B"] becomes one artist named "A, B".
    Artists artist = new Artists();
    artist.setName(cursor.getString(cursor.getColumnIndex("song_description")));
    artists = new ArrayList<>();
    artists.add(artist);
    thumbnail = cursor.getString(cursor.getColumnIndex("album_art_image"));
  }

  public String getArtistName() {
    // Names are joined with ", ", and the result is "" when artists is null or empty. The check
    // runs isEmpty on the running string, so leading empty or null names drop out: ["", "B"] gives
    // "B", while a list of only null names returns null.
    String artistNames = "";
    if (artists != null && artists.size() > 0) {
      for (Artists artist : artists) {
        if (TextUtils.isEmpty(artistNames)) {
          artistNames = artist.getName();
        } else {
          artistNames = artistNames + ", " + artist.getName();
        }
      }
    }
    return artistNames;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(thumbnail);
    dest.writeString(name);
  }

  public void setPlayerType(String playerType) {
    this.playerType = playerType;
  }
}

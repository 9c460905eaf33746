/*
 * Playlist entry that extends MediaModel and can be passed between Android components as a
 * Parcelable. The parcel carries the version field, user and name, always in that fixed order.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AddPlaylist extends MediaModel implements Parcelable {

  private String __v;

  private String user;

  private String name;

  private String type = "playlist";

  public AddPlaylist() {
  }

  public String get__v() {
    return __v;
  }

  public String getUser() {
    return user;
  }

  public String getName() {
    return name;
  }

  public static final Creator<AddPlaylist> CREATOR = new Creator<AddPlaylist>() {
    @Override
    public AddPlaylist createFromParcel(Parcel in) {
      return new AddPlaylist(in);
    }

    @Override
    public AddPlaylist[] newArray(int size) {
      return new AddPlaylist[size];
    }
  };

  /**
   * Reads fields in the same order writeToParcel writes them. The type field is not in the parcel,
   * so it keeps its initial value.
   */
  protected AddPlaylist(Parcel in) {
    __v = in.readString();
    user = in.readString();
    name = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(__v);
    dest.writeString(user);
    dest.writeString(name);
  }

  @Override
  public String getMediaType() {
    // Falls back to playlist when type is null or empty.
    return TextUtils.isEmpty(type) ? "playlist" : type;
  }
}

/*
 * Wraps a list of songs read from the data key, which SerializedName maps onto mDownloadedSong.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DownloadedSongs {

  @SerializedName("data")
  private ArrayList<Song> mDownloadedSong;

  public ArrayList<Song> getDownloadedSong() {
    return mDownloadedSong;
  }
}

/*
 * Response wrapper holding a list of playlists with the shared meta and pagination blocks.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class AddPlaylistResponse {

  private Meta meta;

  private Pagination pagination;

  private ArrayList<AddPlaylist> data;

  public Meta getMeta() {
    return meta;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public ArrayList<AddPlaylist> getData() {
    return data;
  }
}

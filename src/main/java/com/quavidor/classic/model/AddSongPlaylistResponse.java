/*
 * Response wrapper holding one playlist, rather than a list, with the shared meta and pagination
 * blocks.
 */
package com.quavidor.classic.model;

public class AddSongPlaylistResponse {

  private Meta meta;

  private Pagination pagination;

  private AddPlaylist data;

  public Meta getMeta() {
    return meta;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public AddPlaylist getData() {
    return data;
  }
}

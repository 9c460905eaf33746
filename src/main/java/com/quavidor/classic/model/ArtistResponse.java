/*
 * Response wrapper holding one artist's details with the shared meta and pagination blocks.
 */
package com.quavidor.classic.model;

public class ArtistResponse {

  private Meta meta;

  private Pagination pagination;

  private ArtistDetails data;

  public Meta getMeta() {
    return meta;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public ArtistDetails getData() {
    return data;
  }
}

/*
 * Paged response holding a list of videos with meta and pagination. The two int counters read 0
 * when absent from the payload.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class ArtistVideos {

  private Meta meta;

  private Pagination pagination;

  private int totalCount;

  private int count;

  private ArrayList<Video> data;

  public Meta getMeta() {
    return meta;
  }

  public Pagination getPagination() {
    return pagination;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public int getCount() {
    return count;
  }

  public ArrayList<Video> getData() {
    return data;
  }
}

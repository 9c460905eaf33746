/*
 * Response listing favourites, with data split into string arrays of audio and video entries, plus
 * meta, pagination and counts.
 */
package com.quavidor.classic.model;

public class FavoriteList {

  private Meta meta;

  private Pagination pagination;

  private int totalCount;

  private int count;

  private Data data;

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

  public Data getData() {
    return data;
  }

  /**
   * The arrays are returned as held, so callers share and can modify the same array.
   */
  public static class Data {
    private String[] audio;

    private String[] video;

    public String[] getAudio() {
      return audio;
    }

    public String[] getVideo() {
      return video;
    }
  }
}

/*
 * Holds one TV metadata record: four strings with a p_ prefix, five with an n_ prefix and two int
 * second counts, read through getters only. No constructor or setter assigns any field, so values
 * arrive only when something fills the fields reflectively, such as a JSON mapper.
 */
package com.quavidor.classic.model;

public class TvMeta {
  private String p_video_isrc;
  private String p_video_name;
  private String p_album_name;
  private String p_artist_name;
  private String n_video_isrc;
  private String n_video_name;
  private String n_album_name;
  private String n_artist_name;
  private String n_album_image_path;
  private int t_sec;
  private int b_sec;

  public String getP_video_isrc() {
    return p_video_isrc;
  }

  public String getP_video_name() {
    return p_video_name;
  }

  public String getP_album_name() {
    return p_album_name;
  }

  public String getP_artist_name() {
    return p_artist_name;
  }

  public String getN_video_isrc() {
    return n_video_isrc;
  }

  public String getN_video_name() {
    return n_video_name;
  }

  public String getN_album_name() {
    return n_album_name;
  }

  public String getN_artist_name() {
    return n_artist_name;
  }

  public int getT_sec() {
    return t_sec;
  }

  /**
   * Exposes b_sec, which stays 0 when the source had no such value.
   */
  public int getBalanceSeconds() { return b_sec; }

  public String getNextAlbumImagePath() { return n_album_image_path; }
}

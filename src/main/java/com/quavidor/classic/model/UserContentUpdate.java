/*
 * Response wrapper whose only readable value is data.status; meta, pagination and both counts have
 * no accessors.
 */
package com.quavidor.classic.model;

public class UserContentUpdate {

  private Meta meta;

  private Data data;

  private Pagination pagination;
  private int totalCount;
  private int count;

  public Data getData() {
    return data;
  }

  public static class Data {
    private boolean status;

    public boolean getStatus() {
      return status;
    }
  }
}

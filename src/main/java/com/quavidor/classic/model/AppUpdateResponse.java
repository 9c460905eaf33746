/*
 * Response describing an app update: a header and a message to show, and whether the update is
 * mandatory.
 */
package com.quavidor.classic.model;

public class AppUpdateResponse {

  private Meta meta;

  private Pagination pagination;

  private AppUpdateStatus data;

  public AppUpdateStatus getData() {
    return data;
  }

  public static class AppUpdateStatus {
    private boolean mandatory;
    private String message;
    private String header;

    public String getMessage() {
      return message;
    }

    public String getHeader() {
      return header;
    }

    /**
     * Reads false when the payload omits mandatory, since a primitive boolean defaults to false.
     */
    public boolean isMandatory() {
      return mandatory;
    }
  }
}

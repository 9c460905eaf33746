/*
 * Holds a parsed response whose data object carries a single CSRF token string, next to the shared
 * meta and pagination blocks.
 */
package com.quavidor.classic.model;

public class AccountKitCSRFResponse {
  private static final String TAG = "AccountKitCSRFResponse";
  private Meta meta;
  private AccountKitCSRFData data;
  private Pagination pagination;

  public Meta getMeta() {
    return meta;
  }

  public AccountKitCSRFData getData() {
    return data;
  }

  public static class AccountKitCSRFData {
    private String csrf;

    public String getCSRF() {
      return csrf;
    }
  }
}

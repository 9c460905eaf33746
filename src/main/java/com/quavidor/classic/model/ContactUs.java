/*
 * Response carrying the support phone number and email in its data object, with meta and
 * pagination alongside.
 */
package com.quavidor.classic.model;

public class ContactUs {

  private Meta meta;

  private ContactDetail data;

  private Pagination pagination;

  public ContactDetail getData() {
    return data;
  }

  public Meta getMeta() {
    return meta;
  }

  public Pagination getPagination() {
    return pagination;
  }

  /**
   * Fields are read only through getters; nothing here sets them.
   */
  public static class ContactDetail {

    private String contactNumber;

    private String contactEmail;

    public String getContactEmail() {
      return contactEmail;
    }

    public String getContactNumber() {
      return contactNumber;
    }
  }
}

/*
 * Response wrapper around one category detail object, with meta, pagination and int count fields
 * that are 0 when missing.
 */
package com.quavidor.classic.model;

public class CategoryDetailResponse {

  private Meta meta;

  private Pagination pagination;

  private int totalCount;

  private int count;

  private CategoryDetailModel data;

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

  public CategoryDetailModel getData() {
    return data;
  }
}

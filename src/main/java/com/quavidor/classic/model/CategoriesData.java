/*
 * Paged response holding a list of categories with meta and pagination. Count and totalCount are
 * primitives and default to 0 when missing.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class CategoriesData {

  private Meta meta;

  private Pagination pagination;

  private int totalCount;

  private int count;

  private ArrayList<Categories> data;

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

  public ArrayList<Categories> getData() {
    return data;
  }
}

/*
 * Coupon record with an id, an offer window, a value, a plan, a description, a type, a code and a
 * format, all held as strings.
 */
package com.quavidor.classic.model;

public class Coupon {

  private String _id;

  /**
   * Offer dates and offer value stay raw strings, so any date parsing or arithmetic happens in
   * callers.
   */
  private String offerStartDate;

  private String offerEndDate;

  private String offerValue;

  private String plan;

  private String desc;

  private String type;

  private String code;

  private String format;

  public String get_id() {
    return _id;
  }

  public String getOfferStartDate() {
    return offerStartDate;
  }

  public String getOfferEndDate() {
    return offerEndDate;
  }

  public String getOfferValue() {
    return offerValue;
  }

  public String getPlan() {
    return plan;
  }

  public String getDesc() {
    return desc;
  }

  public String getType() {
    return type;
  }

  public String getCode() {
    return code;
  }

  public String getFormat() {
    return format;
  }
}

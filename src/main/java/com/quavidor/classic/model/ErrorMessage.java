/*
 * Error payload with a numeric code, error and debug messages, the current date and optional popup
 * offer details. Setters let instances be filled in code as well as from a parsed response.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class ErrorMessage {

  private int code;

  private String errorMessage;

  private String debugMessage;

  private String currentDate;

  /**
   * The JSON key popupData maps onto offerDetails, which has a getter but no setter.
   */
  @SerializedName("popupData")
  private OfferMessageDataResponse offerDetails;

  public int getCode() {
    return code;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public String getDebugMessage() {
    return debugMessage;
  }

  public String getCurrentDate() {
    return currentDate;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void setDebugMessage(String debugMessage) {
    this.debugMessage = debugMessage;
  }

  public void setCurrentDate(String currentDate) {
    this.currentDate = currentDate;
  }

  public OfferMessageDataResponse getOfferDetails() {
    return offerDetails;
  }
}

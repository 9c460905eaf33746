/*
 * Holds the message returned after a device is delinked.
 */
package com.quavidor.classic.model;

public class DelinkDevice {

  private String message;

  public String getMessage() {
    return message;
  }
}

/*
 * Device record with _id, a display name, a device id and a linked flag. Only the linked flag can
 * be changed after parsing.
 */
package com.quavidor.classic.model;

public class Device {

  private String _id;

  private String name;

  private String deviceId;

  private boolean linked;

  public String getName() {
    return name;
  }

  public boolean isLinked() {
    return linked;
  }

  public void setIsLinked(boolean linked) {
    this.linked = linked;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String get_id() {
    return _id;
  }
}

/*
 * Collects one screen visit through setters only. There are no getters, so the values are read
 * back only by serialisation, and each field's name is the key it is written under. Fields that
 * are never set stay null. Renaming a field therefore changes the uploaded data.
 */
package com.quavidor.classic.model;

/**
 * One screen visit in the browsing analytics file. AnalyticsManager writes the list with Gson, so
 * the field names are the keys the analytics upload carries.
 */
public class BrowsingEvent {

    private String createdTimeStamp;
    private String searchString;
    private String screenName;
    private String refId;
    private String type;
    private String tabName;
    private String user;
    private String device;
    private String deviceId;

    /**
     * ISO time in GMT, for example 2024-05-01T10:15:30.123Z.
     */
    public void setCreatedTimeStamp(String createdTimeStamp) {
        this.createdTimeStamp = createdTimeStamp;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

/*
 * Maps the reply's data object onto Location. @Expose matters only for a Gson instance set to
 * exclude unannotated fields.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user-location, both the GET of states and the PUT of a chosen state.
 */
public class LocationResponse {

    @Expose
    @SerializedName("data")
    private Location data;

    public Location getData() {
        return data;
    }
}

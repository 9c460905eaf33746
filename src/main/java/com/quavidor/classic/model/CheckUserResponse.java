/*
 * Exposes the status and status description from the data object of a user-check response.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class CheckUserResponse {

    @SerializedName("data")
    public checkUserResponseModel data;

    private static class checkUserResponseModel {
        private String status;
        private String statusdescription;
    }

    /**
     * Both getters dereference data directly, so they throw NullPointerException when data is
     * null.
     */
    public String getStatusdescription() {
        return data.statusdescription;
    }

    public String getStatus() {
        return data.status;
    }

}

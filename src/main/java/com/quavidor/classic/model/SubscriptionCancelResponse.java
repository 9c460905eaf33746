/*
 * Maps a cancellation response: a message plus a nested Meta holding only currentDate. Inside this
 * class, Meta names the nested type, not the package's Meta.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionCancelResponse {
    public String getMessage() {
        return message;
    }

    private String message;

    public Meta getMeta() {
        return meta;
    }

    @SerializedName("meta")
    public Meta meta;

    public static class Meta {
        @SerializedName("currentDate")
        public String currentDate;

        public String getCurrentDate() {
            return currentDate;
        }
    }
}

/*
 * Maps a subscription status response: a nested Meta with code and currentDate, the Subscription
 * as data, and an empty nested Pagination. Inside this class, the nested Meta and Pagination
 * shadow the package's types of the same names.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionStatus {
    @SerializedName("meta")
    public Meta meta;
    @SerializedName("data")
    public Subscription data;

    public Meta getMeta() {

        return meta;
    }

    public Subscription getData() {
        return data;
    }

    @SerializedName("pagination")
    public Pagination pagination;

    public void setData(Subscription data) {
        this.data = data;
    }

    public static class Meta {
        @SerializedName("code")
        public int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        @SerializedName("currentDate")
        public String currentDate;


    }

    public static class Pagination {

    }

}

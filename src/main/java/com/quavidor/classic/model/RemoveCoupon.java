/*
 * Gson target for a coupon removal reply, whose data carries one message string.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class RemoveCoupon {


    /**
     * Meta and Pagination here are the nested classes below, which shadow the package's top-level
     * types. The nested Pagination has no fields, so any paging content is dropped.
     */
    @SerializedName("meta")
    public Meta meta;

    @SerializedName("data")
    public Data data;

    @SerializedName("pagination")
    public Pagination pagination;


    public Data getData() {
        return data;
    }

    public static class Data {

        private String message;

        public String getMessage(){
            return message;
        }
    }

    public static class Meta {


        @SerializedName("code")
        public int code;

        @SerializedName("currentDate")
        public String currentDate;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }

    public static class Pagination {
    }
}

/*
 * Response wrapper for the in-app product catalogue, where Data holds the plans, each with a
 * product id and a period string. Meta and Pagination are nested here and shadow the package-level
 * classes of the same names.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InAppProductListResponse {

    @SerializedName("meta")
    public Meta meta;
    @SerializedName("pagination")
    public Pagination pagination;
    @SerializedName("data")
    public Data data;

    public Data getData() {
        return data;
    }

    /**
     * Empty, so any pagination content in the JSON is ignored.
     */
    public static class Pagination {
    }

    /**
     * getPlans returns the bound list itself, which is null if the payload had no "plans" key.
     */
    public static class Data {
        @SerializedName("plans")
        public ArrayList<Plans> plans;

        public static class Plans {
            @SerializedName("productId")
            public String productId;
            @SerializedName("period")
            public String period;

            public String getPeriod() {
                return period;
            }

            public String getProductId() {
                return productId;
            }
        }

        public ArrayList<Plans> getPlans() {
            return plans;
        }
    }

    /**
     * This member class is what the meta field uses, not the top-level Meta; it exposes the code
     * through a getter and a setter.
     */
    public static class Meta {
        @SerializedName("currentDate")
        public String currentDate;
        @SerializedName("code")
        public int code;

        public void setCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}

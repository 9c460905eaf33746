/*
 * Gson target for purchase options: a list of Data entries, each holding an integer identifier and
 * a name.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PurchaseOption {

    /**
     * Meta and Pagination here resolve to the nested classes below, which shadow the package's
     * top-level types of the same names.
     */
    @SerializedName("meta")
    public Meta meta;

    @SerializedName("data")
    public ArrayList<Data> data;

    @SerializedName("pagination")
    public Pagination pagination;

    public ArrayList<Data> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }


    public static class Data {


        private int identifier;

        private String name;


        public int getId() {
            return identifier;
        }

        public String getName() {
            return name;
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

/*
 * Gson target for a list of video quality options. Each Data entry carries quality and size
 * strings plus a resolution, and meta carries a status code and the server date.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoQualityListResponse {

    @SerializedName("meta")
    public Meta meta;
    @SerializedName("pagination")
    public Pagination pagination;
    @SerializedName("data")
    public ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("quality")
        public String quality;
        @SerializedName("size")
        public String size;

        public String getResolution() {
            return resolution;
        }

        private String resolution;

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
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

    /**
     * Has no fields, so any pagination values in the JSON are skipped during parsing.
     */
    public static class Pagination {
    }
}

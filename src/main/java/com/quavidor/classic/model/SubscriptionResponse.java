/*
 * Maps a subscription response whose Meta, Pagination and Data are all nested types here,
 * shadowing same-named types in the package. Data holds page content and URLs for a payment step:
 * HTML, URL, success and failure URLs, an add-money URL, and two redirects. setData and
 * Data.setURL let callers replace values after parsing.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class SubscriptionResponse {

    public Meta getMeta() {
        return meta;
    }

    public Data getData() {
        return data;
    }

    @SerializedName("meta")
    public Meta meta;

    @SerializedName("data")
    public Data data;

    @SerializedName("pagination")
    public Pagination pagination;

    public void setData(Data data) {
        this.data = data;
    }

    public static class Meta {

        @SerializedName("code")
        public int code ;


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
     * Has no fields, so any pagination object in the JSON maps to an empty instance.
     */
    public static class Pagination {

    }

    public static class Data {

        public String getURL() {
            return mURL;
        }

        public String getHTML() {
            return mHTML;
        }

        @SerializedName("HTML")
        private String mHTML;

        @SerializedName("URL")
        private String mURL;

        public String getFailure_url() {
            return failure_url;
        }

        @SerializedName("failure_url")
        private String failure_url;

        public String getSuccess_url() {
            return success_url;
        }

        public String getAddMoneyURL() {
            return addMoneyURL;
        }

        public String getFailureRedirect() {
            return failureRedirect;
        }

        public String getSuccessRedirect() {
            return successRedirect;
        }

        private String addMoneyURL;
        private String failureRedirect;
        private String successRedirect;

        @SerializedName("success_url")

        private String success_url;

        public void setURL(String URL) {
            this.mURL = URL;
        }
    }

}

/*
 * Response wrapper for a coupon lookup, bound to JSON keys through Gson annotations. The amount
 * and price figures come back as strings inside Data along with the Coupon itself, and Meta
 * carries the response code and server date.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class GetMyCoupon {

    @SerializedName("meta")
    public Meta meta;
    @SerializedName("pagination")
    public Pagination pagination;
    @SerializedName("data")
    public Data data;

    public Data getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * This nested Meta, not the package-level Meta class, is the type of the meta field, because
     * Java resolves the simple name to the member class first.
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

    /**
     * Declared with no fields, so any pagination object in the JSON is bound to an empty instance.
     */
    public static class Pagination {
    }

    /**
     * All price figures are kept as strings exactly as received; callers must parse them before
     * doing any arithmetic.
     */
    public static class Data {
        private String amount;
        private Coupon coupon;
        private String currency;
        private String discount;
        private String discountedPrice;
        private String originalPrice;

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDiscount() {
            return discount;
        }

        public String getDiscountedPrice() {
            return discountedPrice;
        }

        public String getAmount() {
            return amount;
        }

        public Coupon getCoupon() {
            return coupon;
        }
    }

}

/*
 * Coupon-application response whose data object can be passed through a Parcel. Meta and
 * pagination use nested classes of the same names, not the package-level Meta and Pagination
 * types.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApplyCoupon implements Parcelable {

    public ApplyCouponData data;

    @SerializedName("pagination")
    public Pagination pagination;

    @SerializedName("meta")
    public Meta meta;

    /**
     * Has no fields, so any pagination values in the payload are dropped on parsing.
     */
    public static class Pagination {
    }

    public static class Meta {

        @SerializedName("currentDate")
        public String currentDate;

        @SerializedName("code")
        public int code;

        /**
         * @return code
         */
        public int getCode() {
            return code;
        }

        /**
         * @param code set code
         */
        public void setCode(int code) {
            this.code = code;
        }
    }

    /**
     * Restores only data, so meta and pagination are null after a parcel round trip.
     */
    protected ApplyCoupon(Parcel in) {
        data = in.readParcelable(ApplyCoupon.class.getClassLoader());
    }

    public static final Creator<ApplyCoupon> CREATOR = new Creator<ApplyCoupon>() {
        @Override
        public ApplyCoupon createFromParcel(Parcel in) {
            return new ApplyCoupon(in);
        }

        @Override
        public ApplyCoupon[] newArray(int size) {
            return new ApplyCoupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only data, matching the single read in the parcel constructor.
        dest.writeParcelable(data, flags);
    }

    public ApplyCouponData getData() {
        return data;
    }

}

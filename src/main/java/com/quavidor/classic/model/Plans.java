/*
 * Subscription plan entry, read from JSON through Gson and passed between Android components as a
 * Parcelable. Gson fills fields by their serialized keys. The Parcel path writes eight strings and
 * then one byte, and reads them back in the same order. The public no-argument constructor lets a
 * plan be built empty and filled through the setters; the protected one is used by CREATOR.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Plans implements Parcelable {

    public static final Creator<Plans> CREATOR = new Creator<Plans>() {
        @Override
        public Plans createFromParcel(Parcel in) {
            return new Plans(in);
        }

        @Override
        public Plans[] newArray(int size) {
            return new Plans[size];
        }
    };
    /**
     * The JSON key "country" maps to countryName, so the Java name and the wire name differ.
     */
    @SerializedName("country")
    public String countryName;
    @SerializedName("period")
    public String period;
    @SerializedName("amount")
    public String amount;

    @SerializedName("currency")
    public String currency;
    @SerializedName("text")
    public String text;
    @SerializedName("countryCode")
    public String countryCode;
    @SerializedName("periodText")
    public String periodText;

    @SerializedName("productId")
    private String productId;


    /**
     * Mapped from "default", which is a Java keyword and cannot be used as a field name.
     */
    @SerializedName("default")
    public boolean default_selected;

    public Plans() {
    }

    protected Plans(Parcel in) {
        countryName = in.readString();
        period = in.readString();
        amount = in.readString();
        currency = in.readString();
        text = in.readString();
        countryCode = in.readString();
        periodText = in.readString();
        productId = in.readString();
        // The boolean travels as one byte: any non-zero byte reads as true, matching the 1 or 0
        // that writeToParcel writes.
        default_selected = in.readByte() != 0;
    }

    public boolean isDefaultSelected() {
        return default_selected;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPeriodText() {
        return periodText;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Field order here is the contract with the Parcel constructor. A field added to one must be
     * added at the same position in the other, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(countryName);
        parcel.writeString(period);
        parcel.writeString(amount);
        parcel.writeString(currency);
        parcel.writeString(text);
        parcel.writeString(countryCode);
        parcel.writeString(periodText);
        parcel.writeString(productId);
        parcel.writeByte((byte) (default_selected ? 1 : 0));
    }

}

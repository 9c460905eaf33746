/*
 * Parcelable payment option holding five strings, so it can be passed between Android components.
 * The Parcel constructor and writeToParcel must handle these fields in the same order.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Payment implements Parcelable {

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };
    private String tag;
    private String paymentMode;
    private  String text;
    private String offerMessage;
    private String knowMoreUrl;

    /**
     * Reads text, paymentMode, tag, offerMessage and knowMoreUrl, the exact order writeToParcel
     * writes them; reordering either side shifts every value into the wrong field.
     */
    protected Payment(Parcel in) {
        text = in.readString();
        paymentMode = in.readString();
        tag = in.readString();
        offerMessage = in.readString();
        knowMoreUrl = in.readString();
    }

    public String getTag() {
        return tag;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getText() {
        return text;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    public String getOfferMessageKnowmoreUrl() {
        return knowMoreUrl;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(text);
        parcel.writeString(paymentMode);
        parcel.writeString(tag);
        parcel.writeString(offerMessage);
        parcel.writeString(knowMoreUrl);
    }
}

/*
 * Gson target for offer-popup settings: a day interval plus the popup text in two variants, a
 * plain one and a _hi one.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class OfferMessageDataResponse {

    private static final String TAG = OfferMessageDataResponse.class.getSimpleName();
    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName("popupDaysInterval")
    private int popupDaysInterval;

    @SerializedName("popupMessage")
    private String popupMessage;

    @SerializedName("popupMessage_hi")
    private String popupMessage_hi;


    public int getPopupDaysInterval() {
        return popupDaysInterval;
    }

    public String getPopupMessage_hi() {
        return popupMessage_hi;
    }

    public String getPopupMessage() {
        return popupMessage;
    }
}

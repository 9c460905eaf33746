/*
 * Maps a user's subscription record from JSON, with each field tied to its key by @SerializedName.
 * Timestamps, fee and currency stay as unparsed strings.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class Subscription {


    @SerializedName("_id")
    private String _id;
    @SerializedName("user")
    private String user;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    @SerializedName("paymentMode")
    private String paymentMode;

    public String get_id() {
        return _id;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getUser() {
        return user;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getFee() {
        return fee;
    }

    public String getCurrency() {
        return currency;
    }

    @SerializedName("createdTimestamp")

    private String createdTimestamp;
    @SerializedName("fee")
    private String fee;
    @SerializedName("currency")
    private String currency;
    @SerializedName("expireTimestamp")
    private String expireTimestamp;
    /**
     * autoRenewStatus and autorenewal come from separate keys. getAutoRenewal returns the first
     * and isAutorenewal returns the second, so callers must pick the getter for the key they mean.
     * A missing key leaves the value false.
     */
    @SerializedName("autoRenewStatus")
    private boolean autoRenewStatus;
    @SerializedName("autorenewal")
    private boolean autorenewal;

    public boolean isAutorenewal() {
        return autorenewal;
    }

    public String getPlanText() {
        return planText;
    }

    public String getOldSubscriptionExpiryDate() {
        return oldSubscriptionExpiryDate;
    }

    @SerializedName("planText")
    private String planText;
    @SerializedName("oldSubscriptionExpiryDate")
    private String oldSubscriptionExpiryDate;

    public String getExpireTimestamp() {
        return expireTimestamp;
    }

    public String getType() {
        return type;
    }

    public boolean getAutoRenewal(){
        return autoRenewStatus;
    }

    public String getStatus() {
        return status;
    }

    @SerializedName("trialStartDate")


    private String trialStartDate;

    public OfferMessageDataResponse getOfferMessageDataResponse() {
        return offerMessageDataResponse;
    }

    /**
     * The JSON key popupData fills this field even though the field name differs.
     */
    @SerializedName("popupData")
    private OfferMessageDataResponse offerMessageDataResponse;

}

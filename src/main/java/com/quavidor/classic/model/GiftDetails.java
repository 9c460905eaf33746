/*
 * Holds the details of a received gift subscription: the sender and receiver numbers, the sender
 * name, the subscription type, the expiry date, the status and whether the auto-renewal dialog was
 * already shown. Each field is bound by Gson to the JSON key in its annotation, so the m-prefixed
 * Java names never appear in the payload.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class GiftDetails {

    private static final String TAG = "GiftDetails";

    @SerializedName("senderName")
    private String mSenderName;
    @SerializedName("subscriptionType")
    private String mSubscriptionType;
    @SerializedName("giftExpiryDate")
    private String mGiftExpiryDate;
    @SerializedName("status")
    private String mStatus;
    /**
     * The JSON key spells "Autorenewal" with a lower-case r, while the Java names use AutoRenewal;
     * the annotation is what links the two.
     */
    @SerializedName("isAutorenewalDialogShown")
    private boolean mIsAutoRenewalDialogShown;
    @SerializedName("receiverMobileNumber")
    private String mReceiverMobileNumber;
    @SerializedName("senderMobileNumber")
    private String mSenderMobileNumber;


    public String getSenderName() {
        return mSenderName;
    }

    public String getSubscriptionType() {
        return mSubscriptionType;
    }

    public String getGiftExpiryDate() {
        return mGiftExpiryDate;
    }

    public String getStatus() {
        return mStatus;
    }

    /**
     * Returns false when the key was absent, since that is the default for a boolean field.
     */
    public boolean getIsAutoRenewalDialogShown() {
        return mIsAutoRenewalDialogShown;
    }

    public String getReceiverMobileNumber() {
        return mReceiverMobileNumber;
    }

    public String getSenderMobileNumber() {
        return mSenderMobileNumber;
    }
}

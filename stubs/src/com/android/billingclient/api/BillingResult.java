/*
 * Stand-in for com.android.billingclient.api.BillingResult (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 * The answer code of a billing call: one of BillingClient.BillingResponseCode.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    /**
     * Package-only; the library builds one via public newBuilder() and offers getDebugMessage().
     */
    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + mResponseCode + ", debugMessage=" + mDebugMessage + "}";
    }
}

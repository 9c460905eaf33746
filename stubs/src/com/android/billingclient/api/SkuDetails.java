/*
 * Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 * The caller only names the type (a map field that stays empty); no member is called.
 */
package com.android.billingclient.api;

public final class SkuDetails {

    /**
     * Play Billing's SkuDetails has a public JSON constructor and getters; this stub has neither.
     */
    private SkuDetails() {
    }
}

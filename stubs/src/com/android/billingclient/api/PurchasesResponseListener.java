/*
 * Stand-in for com.android.billingclient.api.PurchasesResponseListener (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

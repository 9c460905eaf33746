/*
 * Stand-in for com.android.billingclient.api.QueryProductDetailsResult (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsResult {

    private final List<ProductDetails> mProductDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        mProductDetailsList = Collections.unmodifiableList(productDetailsList);
    }

    /** Details of the products that were found, in the order asked. */
    public List<ProductDetails> getProductDetailsList() {
        // Play Billing's result also has getUnfetchedProductList(), which this stub lacks.
        return mProductDetailsList;
    }
}

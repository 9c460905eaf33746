/*
 * Stand-in for com.android.billingclient.api.QueryPurchasesParams (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mProductType;

        private Builder() {
        }

        /** BillingClient.ProductType.SUBS or INAPP. */
        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            if (mProductType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new QueryPurchasesParams(mProductType);
        }
    }
}

/*
 * Stand-in for com.android.billingclient.api.ProductDetails (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 * Details that BillingClient.queryProductDetailsAsync answers for each product id asked. A subscription
 * has one offer, its base plan, whose offer token launchBillingFlow accepts; a one-time product has no
 * subscription offers (null), as in Play Billing.
 */
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {

    private static final String BASE_PLAN_ID = "base";

    final String mProductId;
    final String mProductType;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        mProductId = productId;
        mProductType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            // Each subscription gets exactly one offer here, with a token built locally from the
            // product id and a fixed base plan id. In Play Billing, the list holds every base plan
            // and offer set up for the product, and Google Play issues their tokens.
            String token = Base64.encodeToString((productId + ":" + BASE_PLAN_ID).getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            mSubscriptionOfferDetails = Collections.singletonList(new SubscriptionOfferDetails(token));
        } else {
            mSubscriptionOfferDetails = null;
        }
    }

    /** The subscription's offers; null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    boolean hasOfferToken(String offerToken) {
        if (mSubscriptionOfferDetails == null) {
            return false;
        }
        for (SubscriptionOfferDetails offer : mSubscriptionOfferDetails) {
            if (offer.getOfferToken().equals(offerToken)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + mProductId + ", type=" + mProductType + "}";
    }

    /** One offer of a subscription. */
    public static final class SubscriptionOfferDetails {
        private final String mOfferToken;

        SubscriptionOfferDetails(String offerToken) {
            mOfferToken = offerToken;
        }

        /** The token that BillingFlowParams.ProductDetailsParams.setOfferToken takes to buy this offer. */
        public String getOfferToken() {
            return mOfferToken;
        }
    }
}

/*
 * Stand-in for com.android.billingclient.api.Purchase (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this app's caller (ui.discounts.SubscriptionOffFragment).
 * A purchase as Google Play describes it, in its JSON form (orderId, packageName, productId or
 * productIds, purchaseTime, purchaseToken, developerPayload). The stand-in's BillingClient owns no
 * purchases; a test builds Purchase objects with this constructor and hands them to
 * BillingClient.setTestPurchasesForTesting.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mParsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        // Here the signature is used only by toString. Play Billing's Purchase returns it from
        // getSignature().
        mSignature = signature;
        mParsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    /** The order id, or null when the purchase has none. */
    public String getOrderId() {
        String orderId = mParsedJson.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    public String getPackageName() {
        return mParsedJson.optString("packageName");
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return mParsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mParsedJson.optString("purchaseToken", mParsedJson.optString("token"));
    }

    public String getDeveloperPayload() {
        return mParsedJson.optString("developerPayload");
    }

    /** The product ids that the purchase bought ("productIds", or the single "productId"). */
    List<String> productIds() {
        // This is package-private here. Play Billing gives the same list through the public
        // Purchase.getProducts().
        List<String> ids = new ArrayList<>();
        JSONArray array = mParsedJson.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        } else if (mParsedJson.has("productId")) {
            ids.add(mParsedJson.optString("productId"));
        }
        return ids;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson + (mSignature == null ? "" : " (signed)");
    }
}

/*
 * Callback contract for subscription screens to start a Google in-app purchase, report purchase
 * details to the server, and react to in-app plan lists.
 */
package com.quavidor.classic.ui.discounts;

import com.quavidor.classic.model.InAppProductListResponse;
import com.quavidor.classic.model.Plans;

import java.util.ArrayList;

public interface SubscriptionCallback {
    void launchGoogleInAppPurchaseFlow(Plans plans);
    void sendPurachaseDetailsToServer(String signature, String sku, String purchaseToken, String purchaseState, String amount);
    void onGoogleInAppClicked(ArrayList<InAppProductListResponse.Data.Plans> arraylist);
}

/*
 * Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library,
 * com.android.billingclient:billing), which the registry here does not serve. Own code, written from this
 * app's caller (ui.discounts.SubscriptionOffFragment).
 *
 * It answers as Google Play does for a user who has paid for nothing:
 *  - startConnection: the connection is set up (OK);
 *  - queryProductDetailsAsync: details for each product id asked, of the type asked (a subscription
 *    with one base-plan offer);
 *  - queryPurchasesAsync: OK with no purchases;
 *  - launchBillingFlow: the flow is launched (OK), and the PurchasesUpdatedListener then hears that the
 *    user cancelled (USER_CANCELED, no purchases): no purchase completes.
 * Calls made before the connection is set up answer SERVICE_DISCONNECTED. Answers reach the listeners
 * on the main thread.
 *
 * Only a test's own call changes this: setTestPurchasesForTesting(purchases) makes those purchases
 * owned (queryPurchasesAsync returns them) and lets launchBillingFlow complete (OK) with those among
 * them that bought the flow's products; setTestPurchasesForTesting(null) goes back to unpaid. The app
 * never calls it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static final String TAG = "BillingClient";

    /** Answer codes of billing calls. */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    /** Kinds of product. */
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static List<Purchase> sTestPurchases;

    private final Context mContext;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mPurchasesUpdatedListener = listener;
    }

    /**
     * Test-only: the purchases that this device owns from now on, or null for none (the default). The app
     * never calls this; it is how a test makes a purchase complete.
     */
    public static synchronized void setTestPurchasesForTesting(List<Purchase> purchases) {
        sTestPurchases = purchases == null ? null : Collections.unmodifiableList(new ArrayList<>(purchases));
    }

    private static synchronized List<Purchase> ownedPurchases() {
        return sTestPurchases == null ? Collections.<Purchase>emptyList() : sTestPurchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private PendingPurchasesParams mPendingPurchasesParams;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            mPendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (mPendingPurchasesParams == null || !mPendingPurchasesParams.mOneTimeProductsEnabled) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(mContext, mListener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        // Sets the client connected at once without reaching any Play service, so setup never
        // fails here, unlike the library; nothing ever clears mConnected or calls
        // onBillingServiceDisconnected.
        mConnected = true;
        Log.d(TAG, "Billing set up for " + mContext.getPackageName());
        mMainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!mConnected) {
            mMainHandler.post(() -> listener.onProductDetailsResponse(disconnected(),
                    new QueryProductDetailsResult(Collections.<ProductDetails>emptyList())));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        // Every id asked gets details here, whatever it is; the library answers only for products
        // set up in the Play Console, so an unknown id yields details here but none from Play.
        for (QueryProductDetailsParams.Product product : params.mProductList) {
            details.add(new ProductDetails(product.mProductId, product.mProductType));
        }
        mMainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(details)));
    }

    /**
     * Launches the purchase flow. The returned result says whether it was launched; its outcome reaches
     * the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mConnected) {
            return disconnected();
        }
        if (activity == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "An Activity is required to launch the billing flow.");
        }
        List<String> productIds = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.mProductDetailsParamsList) {
            ProductDetails details = item.mProductDetails;
            if (ProductType.SUBS.equals(details.mProductType) && !details.hasOfferToken(item.mOfferToken)) {
                return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Invalid offer token for " + details.mProductId);
            }
            productIds.add(details.mProductId);
        }

        // Unlike the library, no purchase screen appears and the activity is only null-checked;
        // the outcome comes from the test purchases alone, each delivered once if any of its
        // product ids is among the flow's.
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : ownedPurchases()) {
            for (String id : purchase.productIds()) {
                if (productIds.contains(id) && !bought.contains(purchase)) {
                    bought.add(purchase);
                }
            }
        }
        final BillingResult outcome;
        final List<Purchase> delivered;
        if (bought.isEmpty()) {
            outcome = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase of " + productIds + " was not completed.");
            delivered = null;
        } else {
            outcome = new BillingResult(BillingResponseCode.OK, "");
            delivered = bought;
        }
        Log.d(TAG, "Billing flow for " + productIds + ": " + outcome);
        mMainHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(outcome, delivered));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!mConnected) {
            mMainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList()));
            return;
        }
        List<Purchase> owned = new ArrayList<>(ownedPurchases());
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing client is not connected; call startConnection first.");
    }
}

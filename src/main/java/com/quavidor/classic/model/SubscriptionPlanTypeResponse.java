/*
 * Maps the plan-type response: the paymentModes list of Payment entries, and an autorenewalData
 * block holding an offer message and a know-more URL.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubscriptionPlanTypeResponse {
    private static final String TAG = SubscriptionPlanTypeResponse.class.getSimpleName();

    /**
     * Returns the autorenewalData block, even though the getter's name differs from the field and
     * key it reads.
     */
    public AutoRenewalData getCcAvenueData() {
        return mAutoRenewalData;
    }

    public static class AutoRenewalData {
        @SerializedName("offerMessage")
        private String mAutoRenewalMessage;
        @SerializedName("knowMoreUrl")
        private String mAutoRenewKnowMoreUrl;

        public String getAutoRenewKnowMoreUrl() {
            return mAutoRenewKnowMoreUrl;
        }

        public String getAutoRenewalMessage() {
            return mAutoRenewalMessage;
        }
    }

    @SerializedName("paymentModes")
    private ArrayList<Payment> mPlanTypeList;

    @SerializedName("autorenewalData")
    private AutoRenewalData mAutoRenewalData;

    public ArrayList<Payment> getPlanTypeList() {
        return mPlanTypeList;
    }

}

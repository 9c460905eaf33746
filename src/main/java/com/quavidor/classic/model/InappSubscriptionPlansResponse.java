/*
 * Two nested objects mirror the reply's shape. getData or getPlans returns null when its key is
 * missing, so callers check each level.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

/**
 * Reply of the subscription plans call; the plans sit under data.plans.
 */
public class InappSubscriptionPlansResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private ArrayList<Plans> plans;

        public ArrayList<Plans> getPlans() {
            return plans;
        }
    }
}

/*
 * Response envelope for the payment plan list: an item count, the shared Meta and Pagination
 * blocks, and the plans as a SubscriptionPlanTypeResponse.
 */
package com.quavidor.classic.model;

public class PaymentPlanListResponse {
    private int count;
    private Meta meta;
    private Pagination pagination;
    private SubscriptionPlanTypeResponse data;

    public int getCount() {
        return count;
    }

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public SubscriptionPlanTypeResponse getData() {
        return data;
    }
}

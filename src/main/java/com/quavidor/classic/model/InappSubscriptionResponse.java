/*
 * Pairs the reply's meta with its data object; either one is null when its key is absent.
 */
package com.quavidor.classic.model;

/**
 * Reply of posting a Play purchase to subscribe: meta code 0 and the subscription it created.
 */
public class InappSubscriptionResponse {

    private Meta meta;
    private Subscription data;

    public Meta getMeta() {
        return meta;
    }

    public Subscription getData() {
        return data;
    }
}

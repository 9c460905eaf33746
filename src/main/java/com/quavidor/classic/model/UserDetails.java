/*
 * Pairs the reply's meta with the user object under data; each is null when its key is absent.
 */
package com.quavidor.classic.model;

/**
 * Reply of GET users/{id} on My Account; the trial dates are read from data.
 */
public class UserDetails {

    private Meta meta;
    private UserLogin data;

    public Meta getMeta() {
        return meta;
    }

    public UserLogin getData() {
        return data;
    }
}

/*
 * Maps the reply's meta object; the field is null when the key is missing.
 */
package com.quavidor.classic.model;

/**
 * Reply of turn-off-autorenew-status; only the meta code is read (0 means turned off).
 */
public class AutoRenewalResponse {

    private Meta meta;

    public Meta getMeta() {
        return meta;
    }
}

/*
 * Response wrapper for a login call, pairing meta and pagination with the LoginData payload.
 */
package com.quavidor.classic.model;

public class LoginResponse {


    private Meta meta;
    private Pagination pagination;
    private LoginData data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public LoginData getData() {
        return data;
    }
}

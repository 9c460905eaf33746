/*
 * Reply to a sign-up call whose data is a BaseUser, alongside the shared Meta and Pagination.
 */
package com.quavidor.classic.model;

public class SignUpResponse {

    private Meta meta;
    private Pagination pagination;
    private BaseUser data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public BaseUser getData() {
        return data;
    }
}

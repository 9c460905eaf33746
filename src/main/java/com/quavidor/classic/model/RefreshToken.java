/*
 * Response of a token refresh, whose data block is a LoginData alongside the shared Meta and
 * Pagination.
 */
package com.quavidor.classic.model;

public class RefreshToken {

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

/*
 * Response wrapper for logout, whose data is a single boolean flag read through isData.
 */
package com.quavidor.classic.model;

public class LogoutResponse {

    private Meta meta;
    private Pagination pagination;
    private boolean data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * False when the payload had no data value, since that is the default for a boolean.
     */
    public boolean isData() {
        return data;
    }
}

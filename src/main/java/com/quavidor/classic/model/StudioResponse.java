/*
 * Maps a studio response: Meta, Pagination, and one Studio as data. These are held in public
 * fields that the getters also return.
 */
package com.quavidor.classic.model;

public class StudioResponse {
    public Meta meta;
    public Pagination pagination;
    public Studio data;

    public Meta getMeta() {
        return meta;
    }

    public Studio getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}

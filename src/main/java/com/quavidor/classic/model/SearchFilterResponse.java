/*
 * Envelope holding the list of SearchFilter entries, together with the shared Meta and Pagination
 * blocks.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class SearchFilterResponse {

    private Meta meta;
    private Pagination pagination;

    private ArrayList<SearchFilter> data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<SearchFilter> getData() {
        return data;
    }
}

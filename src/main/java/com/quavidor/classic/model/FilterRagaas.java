/*
 * Response wrapper for a filtered list of raaga names, held as plain strings next to the shared
 * meta, pagination and count fields.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class FilterRagaas {


    private Meta meta;
    private Pagination pagination;
    private int totalCount;
    private int count;
    private ArrayList<String> data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<String> getData() {
        return data;
    }

}

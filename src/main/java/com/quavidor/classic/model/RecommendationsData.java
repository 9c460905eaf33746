/*
 * Response for recommendations: the entry list, the shared Meta and Pagination, and two separate
 * counts, totalCount and count, each kept exactly as received.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class RecommendationsData {
    public ArrayList<Recommendation> getData() {
        return data;
    }

    private ArrayList<Recommendation> data;
    private Meta meta;
    private Pagination pagination;
    private int totalCount;
    private int count;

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
}

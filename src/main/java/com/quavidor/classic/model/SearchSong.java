/*
 * Search result envelope whose data is a list of Song items, together with the shared Meta and
 * Pagination.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class SearchSong {

    private Meta meta;
    private Pagination pagination;
    private ArrayList<Song> data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<Song> getData() {
        return data;
    }
}

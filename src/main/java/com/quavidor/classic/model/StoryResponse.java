/*
 * Maps a story list response: Meta, Pagination, and the stories as a list of Story objects.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class StoryResponse {

    private Meta meta;
    private Pagination pagination;
    private ArrayList<Story> data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<Story> getData() {
        return data;
    }

}

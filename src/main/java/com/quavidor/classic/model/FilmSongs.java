/*
 * Response wrapper for a song listing, with meta, pagination, total and page counts, and a data
 * block that splits the songs into commentary and non-commentary lists. Callers reach the songs
 * through getData and then one of the two list getters.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class FilmSongs {

    private Meta meta;
    private Pagination pagination;
    private Data data;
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

    public Data getData() {
        return data;
    }

    /**
     * Both lists stay null until something assigns them; the getters return the same list objects,
     * not copies.
     */
    public static class Data {
        public ArrayList<Song> commentary;
        public ArrayList<Song> nonCommentary;

        public ArrayList<Song> getCommentarySong() {
            return commentary;
        }

        public ArrayList<Song> getNonCommentarySong() {
            return nonCommentary;
        }

    }
}

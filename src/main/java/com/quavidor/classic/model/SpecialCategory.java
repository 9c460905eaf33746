/*
 * Maps a response for one special category: Meta, Pagination, the counts, and a Data object. Data
 * holds the section text, a name, and lists of Song and Video items.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class SpecialCategory {
    private Meta meta;
    private Pagination pagination;
    private int totalCount;
    private int count;

    private Data data;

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

    public static class Data {

        private String section;

        private ArrayList<Song> songs;

        private ArrayList<Video> videos;

        public String getName() {
            return name;
        }

        private String name;

        public ArrayList<Song> getSongs() {
            return songs;
        }

        public ArrayList<Video> getVideos() {
            return videos;
        }

        /**
         * Returns the section field; there is no separate banner field, so the value is whatever
         * arrives as section.
         */
        public String getBannerUrl() {
            return section;
        }
    }
}

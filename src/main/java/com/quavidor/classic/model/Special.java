/*
 * Maps a response describing one special: a Meta block, Pagination, total and page counts, and a
 * Data object. Data holds the special's id, name, start and end dates, and its song and video
 * counts. Every field is private with a getter only, so nothing in this class sets them.
 */
package com.quavidor.classic.model;

public class Special {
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
        private String _id;

        private int songCount;
        private String name;
        /**
         * The dates are kept as raw strings, and nothing here parses them.
         */
        private String startDate;
        private String endDate;

        public int getVideoCount() {
            return videoCount;
        }

        private int videoCount;

        public String get_id() {
            return _id;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getName() {
            return name;
        }

        public int getSongCount() {
            return songCount;
        }
    }
}

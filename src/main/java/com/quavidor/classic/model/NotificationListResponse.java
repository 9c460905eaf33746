/*
 * Response wrapper for the notification list, with meta, pagination, a count and the
 * NotificationModel entries.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class NotificationListResponse {

    private Meta meta;
    private Pagination pagination;
    private int count;
    private ArrayList<NotificationModel> data;

    public int getCount() {
        return count;
    }

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<NotificationModel> getData() {
        return data;
    }
}

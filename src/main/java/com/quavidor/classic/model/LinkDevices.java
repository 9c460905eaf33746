package com.quavidor.classic.model;

import java.util.ArrayList;

/**
 * Response wrapper for the user's linked devices, with meta, pagination and a list of Device
 * entries.
 */
public class LinkDevices {

    private Meta meta;
    private Pagination pagination;
    private ArrayList<Device> data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<Device> getData() {
        return data;
    }

}

/*
 * Response wrapper for instrumental artists, where the artist entries are held as a list of
 * VocalData objects. Unlike most wrappers here, it has setters for meta, data and pagination, so
 * code can also build or change an instance.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class InstrumentalArtists {
    private Meta meta;
    private Pagination pagination;
    private ArrayList<VocalData> data;

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public ArrayList<VocalData> getData() {
        return data;
    }

    public void setData(ArrayList<VocalData> data) {
        this.data = data;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}

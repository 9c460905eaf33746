/*
 * Container for a paged artist listing: meta, a list of VocalData entries and pagination, each
 * readable and replaceable through getters and setters. getData returns the held list itself.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

public class VocalArtists {

    private Meta meta;
    private ArrayList<VocalData> data;

    private Pagination pagination;

    public void setPagination(Pagination pagination) {
      this.pagination = pagination;
    }

    public Meta getMeta(){
        return meta;
    }



    public Pagination getPagination() {
      return pagination;
    }

    public ArrayList<VocalData> getData() {
        return data;
    }

    public void setData(ArrayList<VocalData> searchArrayList){
        data=searchArrayList;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}

/*
 * Two public paging counts, also readable through getters and kept separate from each other.
 */
package com.quavidor.classic.model;

public class Pagination {
    public int total;
    public int totalcount;


    public int getTotal() {
        return total;
    }

    public int getTotalcount() {
        return totalcount;
    }
}

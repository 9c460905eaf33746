/*
 * One search filter: an id, a display name, a search tag and a search parameter, each a plain
 * string read through its getter.
 */
package com.quavidor.classic.model;

public class SearchFilter {

    String _id;
    String name;
    String searchTag;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getSearchTag() {
        return searchTag;
    }

    public String getSearchParm() {
        return searchParm;
    }

    String searchParm;
}

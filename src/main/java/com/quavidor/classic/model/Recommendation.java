/*
 * One recommendation entry with an id, a display name and a banner value.
 */
package com.quavidor.classic.model;

public class Recommendation {
    private String _id;
    private String name;
    private String banner;

    public String get_id() {
        return _id;
    }

    public String getBanner() {
        return banner;
    }

    public String getName() {
        return name;
    }
}

/*
 * Parsed entry of the categories list, read-only through getters. Different screens are opened by
 * different ids, so all three identifying keys are kept, and any absent key reads as null.
 */
package com.quavidor.classic.model;

/**
 * One entry of the categories list (home grid and toolbar menu). identifier picks the screen,
 * for example "1" native category, "2" studio, "3" what's new; see HomeFragment. Some screens are
 * opened with categoryId and others with _id, and native categories by categoryName.
 */
public class Categories {

    private String _id;
    /**
     * The identifier is compared as text, so the value is a string such as "1", not a number.
     */
    private String identifier;
    private String name;
    private String categoryName;
    private String categoryId;

    public String get_id() {
        return _id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }
}

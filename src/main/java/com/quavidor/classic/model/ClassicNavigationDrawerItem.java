/*
 * Holds one drawer row: the constructor sets the title and icon once, while the badge count can
 * change later through setCount.
 */
package com.quavidor.classic.model;

/**
 * One row of the navigation drawer: a title, an icon drawable id and a badge count (used by the
 * notifications row). ClassicMenuNavDrawerListAdapter reads the three values.
 */
public class ClassicNavigationDrawerItem {

    private String mTitle;
    private int mIcon;
    /**
     * The count starts at 0 because the constructor leaves it unset, so a row shows no count until
     * one is given.
     */
    private int mCount;

    public ClassicNavigationDrawerItem(String title, int icon) {
        mTitle = title;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Drawable resource id; -1 when the icon array had no entry.
     */
    public int getIcon() {
        return mIcon;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}

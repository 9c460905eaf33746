/*
 * Immutable bundle of a category's toolbar colour, title and tab index. Being Serializable, it can
 * be put into a Bundle whole and read back with all three values.
 */
package com.quavidor.classic.model;

import java.io.Serializable;

/**
 * A music category's toolbar look: its colour, its title and its tab index (0 Carnatic,
 * 1 Hindustani, 2 Fusion; 3 stands for Fusion reached from elsewhere). Passed in Bundles under
 * "CATEGORY".
 */
public class ClassicToolBar implements Serializable {

    private int mColor;
    private String mText;
    /**
     * The tab index is kept as given; nothing here checks it against the known positions.
     */
    private int mTagPosition;

    public ClassicToolBar(int color, String text, int tagPosition) {
        mColor = color;
        mText = text;
        mTagPosition = tagPosition;
    }

    /**
     * A resolved colour value, not a resource id.
     */
    public int getColor() {
        return mColor;
    }

    public String getText() {
        return mText;
    }

    public int getTagPosition() {
        return mTagPosition;
    }
}

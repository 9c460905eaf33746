/*
 * Mutable row model for the filter spinner. The text, id and selected flag are all set after
 * construction, so a new row has null text and id and is not selected until its setters run.
 */
package com.quavidor.classic.model;

/**
 * One row of the film songs raaga filter spinner: the label shown, the id sent as the filter
 * (the raaga name, or "" for the hint and "All" rows) and whether the row is selected.
 */
public class RaagaFilter {

    private String mText;
    private String mId;
    private boolean mIsSelected;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
}

/*
 * Mutable holder of one share. The caption, description and link are set one by one and read back
 * through the m-prefixed getters. Each stays null until its setter runs, and the description must
 * be set for the playlist subject to be chosen.
 */
package com.quavidor.classic.model;

/**
 * What a share action sends through ClassicUtil.onShareClick: the caption and link go into the
 * message, and a description containing "Playlist" switches to the playlist subject.
 */
public class ShareModel {

    private String mCaption;
    private String mDescription;
    private String mLink;
    private String mType;

    public String getmCaption() {
        return mCaption;
    }

    public void setmCaption(String caption) {
        mCaption = caption;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String description) {
        mDescription = description;
    }

    public String getmLink() {
        return mLink;
    }

    public void setmLink(String link) {
        mLink = link;
    }

    public void setType(String type) {
        mType = type;
    }
}

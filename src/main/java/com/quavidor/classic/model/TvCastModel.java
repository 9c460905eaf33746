/*
 * A MediaModel for a TV entry that adds a settable banner and name, and reports "tv" as its media
 * type.
 */
package com.quavidor.classic.model;

public class TvCastModel extends MediaModel {
    private String type = "tv";

    /**
     * These fields are package-private, so other classes in this package can read them without the
     * getters.
     */
    String mTvBanner;
    String mTvName;

    public String getTvBanner() {
        return mTvBanner;
    }

    public void setTvBanner(String mTvBanner) {
        this.mTvBanner = mTvBanner;
    }

    public String getTvName() {
        return mTvName;
    }

    public void setTvName(String mTvName) {
        this.mTvName = mTvName;
    }

    @Override
    public String getMediaType() {
        return "tv";
    }
}

/*
 * Describes a studio, with its artists, a TvModel, a thumbnail, a name and tab labels, and can
 * cross a Parcel. writeToParcel and the Parcel constructor handle artists, tv, thumbnail and name,
 * in that order. The tabs list is not part of the parcel.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Studio implements Parcelable {
    private ArrayList<Artists> artists;
    private TvModel tv;

    public ArrayList<Artists> getArtists() {
        return artists;
    }

    public TvModel getTv() {
        return tv;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ArrayList<String> getTabs() {
        return tabs;
    }

    private String thumbnail;
    private ArrayList<String> tabs;

    public String getName() {
        return name;
    }

    private String name;

    /**
     * Each read passes the matching class's loader so that the artist list and the TvModel can be
     * rebuilt. Any change to the write order in writeToParcel needs the same change here.
     */
    protected Studio(Parcel in) {
        artists = in.readArrayList(Artists.class.getClassLoader());
        tv = in.readParcelable(TvModel.class.getClassLoader());
        thumbnail = in.readString();
        name = in.readString();
    }

    public static final Creator<Studio> CREATOR = new Creator<Studio>() {
        @Override
        public Studio createFromParcel(Parcel in) {
            return new Studio(in);
        }

        @Override
        public Studio[] newArray(int size) {
            return new Studio[size];
        }
    };

    /**
     * Empty constructor that leaves every field null.
     */
    public Studio() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.artists);
        dest.writeParcelable(this.tv, flags);
        dest.writeString(this.thumbnail);
        dest.writeString(this.name);
    }
}

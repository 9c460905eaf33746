/*
 * Carries an artist between screens as a Parcelable. writeToParcel and the Parcel constructor move
 * _id and name in one fixed order, and CREATOR rebuilds instances on the receiving side. The
 * selection flag lives only in memory, so any unparcelled copy starts unselected.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An artist as songs, videos and studios carry it. The selected flag belongs to the video artist
 * filter and never comes from the server.
 */
public class Artists implements Parcelable {

    private String _id;
    private String name;
    private boolean mIsSelected;

    public Artists() {
    }

    /**
     * Reads in the order writeToParcel writes: _id, then name. The selected flag is not carried.
     */
    protected Artists(Parcel in) {
        // The reads must follow writeToParcel's order exactly; swapping the two would put the id
        // into name.
        _id = in.readString();
        name = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels an Artists, including one
     * inside a list.
     */
    public static final Creator<Artists> CREATOR = new Creator<Artists>() {
        @Override
        public Artists createFromParcel(Parcel in) {
            return new Artists(in);
        }

        @Override
        public Artists[] newArray(int size) {
            return new Artists[size];
        }
    };

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(name);
    }
}

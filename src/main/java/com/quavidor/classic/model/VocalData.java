/*
 * Artist entry with a name, id, thumbnail, roles, four radio flags, a progressive URL and a
 * thumbnail selection flag. The radio flags and progressive URL have no setters, so they change
 * only when the object is filled reflectively, such as from JSON. Only thumbnail and name are
 * written to a Parcel, so after unparcelling every other field, including _id, is null or false.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VocalData implements Parcelable {

    private String name;
    private String _id;
    private String thumbnail;

    /**
     * Local selection state that changes only through setThumbImageSelected and is not parcelled.
     */
    private boolean mThumbImageSelected;

    private String[] roles;
    private boolean isRadioActive;
    private boolean hindustaniRadioActive;
    private boolean carnaticRadioActive;
    private boolean fusionRadioActive;

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object.
     */
    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public boolean isRadioActive() {

        return isRadioActive;

    }
    public boolean gethindustaniRadioActive() {
        return hindustaniRadioActive;
    }
    public boolean getcarnaticRadioActive() {
        return carnaticRadioActive;
    }
    public boolean getfusionRadioActive() {
        return fusionRadioActive;
    }

    public boolean isThumbImageSelected() {
        return this.mThumbImageSelected;
    }

    public void setThumbImageSelected(boolean thumbImageSelected) {
        this.mThumbImageSelected = thumbImageSelected;
    }

    private String progressiveURL;

    /**
     * Reads thumbnail then name; the order must stay in step with writeToParcel or the two strings
     * swap.
     */
    public VocalData(Parcel in) {
        thumbnail = in.readString();
        name = in.readString();
    }

    public VocalData() {
    }

    public static final Creator<VocalData> CREATOR = new Creator<VocalData>() {
        @Override
        public VocalData createFromParcel(Parcel in) {
            return new VocalData(in);
        }

        @Override
        public VocalData[] newArray(int size) {
            return new VocalData[size];
        }
    };


    public String getProgressiveURL(){
        return progressiveURL;
    }

    public String getThumbnail(){
        return thumbnail;
    }
    public void setThumbnail(String thumbnail){
        this.thumbnail = thumbnail;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

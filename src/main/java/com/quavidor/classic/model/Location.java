/*
 * Holds the user's location: the current country, the current state and its code, a default state,
 * a selected state, and a list of state names from the server. Parcelable lets it pass between
 * Android components. setStates turns the raw names into States objects kept in a second list, and
 * both lists travel through the parcel. The parcel constructor and writeToParcel must keep the
 * same field order, with the two string-list steps and the States list last.
 */
package com.quavidor.classic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Location implements Parcelable {

    @Expose
    @SerializedName("currentCountryName")
    private String currentCountryName;
    @Expose
    @SerializedName("currentCountryCode")
    private String currentCountryCode;
    @Expose
    @SerializedName("currentState")
    private String currentState;
    @Expose
    @SerializedName("currentStateCode")
    private String currentStateCode;
    @Expose
    @SerializedName("defaultState")
    private String defaultState;
    @Expose
    @SerializedName("selectedState")
    private String selectedState;
    /**
     * The raw state names from the JSON, reached through getLocations and setLocations, not
     * getStates.
     */
    @Expose
    @SerializedName("states")
    private ArrayList<String> states = null;
    /**
     * Built from states by setStates and never filled by JSON binding; it starts out empty rather
     * than null.
     */
    private ArrayList<States> mStates = new ArrayList<>();

    public String getCurrentCountryName() {
        return currentCountryName;
    }

    public void setCurrentCountryName(String currentCountryName) {
        this.currentCountryName = currentCountryName;
    }

    public String getCurrentCountryCode() {
        return currentCountryCode;
    }

    public void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getCurrentStateCode() {
        return currentStateCode;
    }

    public void setCurrentStateCode(String currentStateCode) {
        this.currentStateCode = currentStateCode;
    }

    public String getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(String defaultState) {
        this.defaultState = defaultState;
    }

    public String getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(String selectedState) {
        this.selectedState = selectedState;
    }

    public ArrayList<String> getLocations() {
        return states;
    }

    public void setLocations(ArrayList<String> states) {
        this.states = states;
    }

    /**
     * Each call appends without clearing mStates, so calling it twice adds every name twice. A
     * null or empty states list adds nothing. For example, states ["A", "B"] adds two States
     * entries, each with both flags false.
     */
    public void setStates() {
        if (states != null && states.size() > 0) {
            for (String item : states) {
                mStates.add(new States(item, false, false));
            }
        }
    }

    public ArrayList<States> getStates() {
        return mStates;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel parcel) {
            return new Location(parcel);
        }

        @Override
        public Location[] newArray(int i) {
            return new Location[i];
        }
    };

    /**
     * Reads the six strings in the order writeToParcel writes them, then the name list, then the
     * States list.
     */
    protected Location(Parcel parcel) {
        this.currentCountryName = parcel.readString();
        this.currentCountryCode = parcel.readString();
        this.currentState = parcel.readString();
        this.currentStateCode = parcel.readString();
        this.defaultState = parcel.readString();
        this.selectedState = parcel.readString();
        this.states = parcel.createStringArrayList();
        // readList adds into the list it is given, so a fresh list must exist first; the States
        // class loader lets the elements be rebuilt.
        this.mStates = new ArrayList<>();
        parcel.readList(mStates, States.class.getClassLoader());
    }

    /**
     * Leaves every string null, states null and mStates as an empty list.
     */
    public Location() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currentCountryName);
        dest.writeString(this.currentCountryCode);
        dest.writeString(this.currentState);
        dest.writeString(this.currentStateCode);
        dest.writeString(this.defaultState);
        dest.writeString(this.selectedState);
        dest.writeStringList(states);
        // The elements go through writeList, so States must be a type that Parcel can write; it is
        // read back by readList in the parcel constructor.
        dest.writeList(mStates);
    }
}

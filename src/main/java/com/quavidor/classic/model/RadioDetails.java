/*
 * Base-model response whose "data" key holds a list of Radio entries.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RadioDetails extends BaseModel {
    @SerializedName("data")
    private ArrayList<Radio> data;

    public ArrayList<Radio> getData() {
        return data;
    }
}

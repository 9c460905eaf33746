/*
 * One key, value and description row, bound by Gson, with each field starting as an empty string.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class GoogleLoginModelRow {

    @SerializedName("key")
    String key = "";
    @SerializedName("value")
    String value = "";
    @SerializedName("description")
    String description = "";
}

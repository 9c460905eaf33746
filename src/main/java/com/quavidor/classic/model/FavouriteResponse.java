/*
 * Holds the reply's data array as plain strings, null when the key is missing.
 */
package com.quavidor.classic.model;

/**
 * Reply of a favourite or unfavourite call: data is the whole list of favourited ids of that
 * media type after the change.
 */
public class FavouriteResponse {

    private String[] data;

    public String[] getData() {
        return data;
    }
}

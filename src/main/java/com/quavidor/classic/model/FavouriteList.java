/*
 * Wraps the reply's data array as full Song objects; the list is null when data is absent.
 */
package com.quavidor.classic.model;

import java.util.ArrayList;

/**
 * Reply of users/{id}/favorites?type=song with song fields: the favourited songs themselves.
 * FavoriteList reads the same route without a type, where data holds only id arrays.
 */
public class FavouriteList {

    private ArrayList<Song> data;

    public ArrayList<Song> getData() {
        return data;
    }
}

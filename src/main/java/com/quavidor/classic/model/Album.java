/*
 * Holds the artwork URL of a song's album; the field stays null until setImageURL runs, and
 * nothing else is kept.
 */
package com.quavidor.classic.model;

/**
 * A song's album; only its artwork URL is read. Song.buildMedia makes one from the stored
 * album_art_image column.
 */
public class Album {

    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}

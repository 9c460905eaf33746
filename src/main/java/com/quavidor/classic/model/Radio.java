/*
 * One radio entry from a response: an id, an artist and a stream URL.
 */
package com.quavidor.classic.model;

public class Radio {

    private String _id;
    private String artist;
    private String radioURL;

    public String get_id() {
        return _id;
    }

    public String getArtist() {
        return artist;
    }

    public String getRadioURL() {
        return radioURL;
    }
}

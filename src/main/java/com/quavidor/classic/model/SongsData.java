/*
 * Holds the looked-up item as a MediaModel; data is null when the reply carries none.
 */
package com.quavidor.classic.model;

/**
 * Reply of a single song or video lookup for a deep link. It must be parsed through
 * network.Deserializer, whose MediaModelAdapter picks Song or Video from the "type" key of data.
 */
public class SongsData {

    private MediaModel data;

    public MediaModel getData() {
        return data;
    }
}

/*
 * Holds only the Meta block of a response, read through getMeta.
 */
package com.quavidor.classic.model;

public class SongTrack {
    private Meta meta;

    public Meta getMeta() {
        return meta;
    }
}

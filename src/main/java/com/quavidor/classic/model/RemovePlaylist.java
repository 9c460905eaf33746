/*
 * Carries the message string of a playlist removal reply.
 */
package com.quavidor.classic.model;

public class RemovePlaylist {

    private String message;

    public String getMessage() {
        return message;
    }
}

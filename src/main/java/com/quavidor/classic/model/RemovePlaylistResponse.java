/*
 * Envelope for a playlist removal: the shared Meta and Pagination plus a RemovePlaylist data
 * block.
 */
package com.quavidor.classic.model;

public class RemovePlaylistResponse {

    private Meta meta;

    private Pagination pagination;

    private RemovePlaylist data;

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public RemovePlaylist getData() {
        return data;
    }
}

/*
 * Requests that a playlist screen open for an AddPlaylist, naming the page the request came from.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.AddPlaylist;

public interface IStartPlaylistSong {
    void startPlaylistActivity(AddPlaylist addPlaylistModel,String frompage);
}

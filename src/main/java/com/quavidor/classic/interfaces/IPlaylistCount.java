/*
 * Callbacks for a loaded playlist count and for one selected playlist.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.AddPlaylist;

public interface IPlaylistCount {

    void onPlaylistLoaded(int count);

    void onPlaylistSelect(AddPlaylist playlist);

}

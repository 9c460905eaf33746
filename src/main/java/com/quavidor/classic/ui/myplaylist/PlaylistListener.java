/*
 * Implemented by the host activity so that PlaylistFragment can hand it a tapped playlist to show
 * in detail.
 */
package com.quavidor.classic.ui.myplaylist;

import com.quavidor.classic.model.MediaModel;

public interface PlaylistListener {
    void showPlaylistDetail(String playListName, MediaModel mediaModel);
}

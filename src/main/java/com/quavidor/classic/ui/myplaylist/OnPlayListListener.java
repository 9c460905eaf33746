/*
 * Callbacks that a playlist tab uses to report a count change or a tapped playlist to its host.
 */
package com.quavidor.classic.ui.myplaylist;

import com.quavidor.classic.model.MediaModel;

public interface OnPlayListListener {

    void updatedPlayListCount(int playlistCount);

    void onPlaylistDetailClicked(String playList, MediaModel mediaModel);
}

/*
 * Callbacks for a media row's menu and action icons; menu, add-to-playlist, delete-playlist,
 * favourite and delete also pass the row position, while playlist, share and download pass only
 * the model.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.MediaModel;

public interface MenuItemClickListener {
    void onMenuIconClick(MediaModel model,int position);
    void onPlaylistClicked(MediaModel model);
    void onAddToPlaylistClick(MediaModel model,int position);
    void onDeletePlaylistIconClick(MediaModel model,int position);
    void onShareIconClick(MediaModel model);
    void onFavoriteIconClick(MediaModel model,int position);
    void onDownloadIconClick(MediaModel model);
    void onDeleteIconClick(MediaModel model,int position);
}

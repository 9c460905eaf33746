/*
 * Song-list callbacks: a tap passes the list name, the whole list, the tapped model and its
 * position, while a download passes one model.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.MediaModel;

import java.util.ArrayList;

public interface IOnSongsListItemClickListener {

    void onItemClick(String name, ArrayList<MediaModel> songList, MediaModel model, int position);

    void onSongDownloadClicked(MediaModel model);

}

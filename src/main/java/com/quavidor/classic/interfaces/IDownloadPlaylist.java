/*
 * Callback for a playlist option that carries the playlist, the selected songs, the deletePlaylist
 * and playlistName strings, and the chosen SongOptions value.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;

public interface IDownloadPlaylist {
    void PlaylistOptionClicked(AddPlaylist addPlaylist,ArrayList<MediaModel> selectedSong, String deletePlaylist, String playlistName, SongOptions option);
}

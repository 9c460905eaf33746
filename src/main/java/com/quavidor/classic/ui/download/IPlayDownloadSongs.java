/*
 * Callback that reports a play request with its song id, list and category.
 */
package com.quavidor.classic.ui.download;

import com.quavidor.classic.model.MediaModel;

import java.util.ArrayList;

public interface IPlayDownloadSongs {
	void onSongPlayClicked(String pSelectedSongId, ArrayList<MediaModel> pDownloadedSong, int currentCategory);	
}

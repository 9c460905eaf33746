/*
 * Callback that reports a song option chosen for a media item.
 */
package com.quavidor.classic.ui.download;

import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.utils.SongOptions;

public interface IDownloadOptions {
	void SongOptionClicked(final MediaModel pMediaModel, final SongOptions pSongOptions);
}

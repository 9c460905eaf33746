/*
 * Callbacks for tapping a single Video or a video playlist given as AddPlaylist.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.Video;

public interface VideoItemClickListener {

    void onVideoItemClick(Video video);

    void onVideoPlaylistClick(AddPlaylist obj);

}

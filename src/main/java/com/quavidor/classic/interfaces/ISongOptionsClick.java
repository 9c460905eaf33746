/*
 * Callbacks for an option chosen on one song, and for a separate media-button click.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.utils.SongOptions;

public interface ISongOptionsClick {
    void SongOptionClicked(MediaModel selectedSong, SongOptions option);

    void onMediaButtonClick();
}

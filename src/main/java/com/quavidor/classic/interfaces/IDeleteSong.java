/*
 * Callback that receives the MediaModel a user chose to delete.
 */
package com.quavidor.classic.interfaces;

import com.quavidor.classic.model.MediaModel;

public interface IDeleteSong {
    void deleteSong(MediaModel selectedSong);
}

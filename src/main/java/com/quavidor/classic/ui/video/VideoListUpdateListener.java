package com.quavidor.classic.ui.video;

import com.quavidor.classic.model.MediaModel;

import java.util.ArrayList;

/**
 * Told by an up-next list fragment whenever its videos change, so the player can play them in
 * order.
 */
public interface VideoListUpdateListener {

    void onVideoListUpdated(ArrayList<MediaModel> videos);
}

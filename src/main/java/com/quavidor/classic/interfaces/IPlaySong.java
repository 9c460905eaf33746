/*
 * Playback lifecycle callbacks: buffering start and end, playback start, completion with a song
 * position, error and network events, mini-player updates, and the string ids of the playing and
 * completed songs.
 */
package com.quavidor.classic.interfaces;

public interface IPlaySong {

    void showMediaSubscriptionDialog();

    void onSongPlayingStarted();

    void onBufferStarted();

    void onBufferEnded();

    void onSongClicked();

    void setSongDetailsToMiniPlayer();

    void showMiniMusicPlayer();

    void onErrorInPlayingMedia();

    void errorToGetSongDetails();

    void onNetworkConnection();

    void onCompleteSong(int songPosition);

    void palingSongId(String id);

    void completedSongId(String id);

}

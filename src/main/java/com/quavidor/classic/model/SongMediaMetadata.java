/*
 * Turns a Song into a MediaMetadataCompat, filling the media id, title, first artist, album art
 * URI and genre from the song's fields.
 */
package com.quavidor.classic.model;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

public class SongMediaMetadata extends ClassicMediaMetadata {

    public SongMediaMetadata(MediaModel mediaModel) {
        super(mediaModel);
    }

    @Override
    protected MediaMetadataCompat buildMediaMetaData(MediaModel mediaModel){
        // The cast throws ClassCastException for any MediaModel that is not a Song.
        Song song = (Song) mediaModel;
        String artist =null;
        // Only the first artist name is used. A null or empty array leaves artist null.
        if(song.getArtistNames()!=null && song.getArtistNames().length >0){
            artist =song.getArtistNames()[0];
        }
        String artworkUrl =null;
        // Artwork stays null when there is no album. An album whose URL is null or empty gives "",
        // so these two cases reach the builder as different values.
        if(song.getAlbum()!=null){
            artworkUrl = song.getAlbum().getImageURL();
            if(TextUtils.isEmpty(artworkUrl)){
                artworkUrl = "";
            }
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.get_id())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artworkUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, song.getMediaType());
        return builder.build();
    }
}

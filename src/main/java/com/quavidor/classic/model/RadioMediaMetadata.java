/*
 * Turns a radio model into a MediaMetadataCompat record, taking the title, album and art from the
 * current-song metadata.
 */
package com.quavidor.classic.model;

import android.support.v4.media.MediaMetadataCompat;

public class RadioMediaMetadata extends ClassicMediaMetadata {

    public RadioMediaMetadata(MediaModel mediaModel) {
        super(mediaModel);
    }

    @Override
    protected MediaMetadataCompat buildMediaMetaData(MediaModel mediaModel) {
        // The cast requires a RadioModel; any other MediaModel subtype throws ClassCastException
        // here.
        RadioModel radioModel = (RadioModel) mediaModel;
        RadioMetaData metaData = radioModel.getRadioMetaData();

        // When the radio has no metadata yet, empty strings are stored instead of null.
        String title = "";
        String albumTitle = "";
        String albumIconUrl = "";

        if (metaData != null) {
            title = metaData.getPresentSongName();
            albumTitle = metaData.getPresentAlbumName();
            albumIconUrl = metaData.getPresentAlbumImagePath();
        }

        // The media id comes from the model's get_id(), and the genre is fixed to "radio" for
        // every item.
        return  new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, radioModel.get_id())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumIconUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, "radio")
                .build();
    }
}

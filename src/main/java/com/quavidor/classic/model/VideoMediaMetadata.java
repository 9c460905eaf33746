/*
 * Converts a Video into a MediaMetadataCompat holding its id, title, first artist, thumbnail as
 * the art URI, and its media type "video" in the genre key.
 */
package com.quavidor.classic.model;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.util.ArrayList;

public class VideoMediaMetadata extends ClassicMediaMetadata {

    public VideoMediaMetadata(MediaModel mediaModel) {
        super(mediaModel);
    }

    @Override
    protected MediaMetadataCompat buildMediaMetaData(MediaModel mediaModel) {
        // Callers must pass a Video; any other MediaModel throws ClassCastException here.
        Video video = (Video) mediaModel;
        ArrayList<Artists> artists = video.getArtists();
        String artistName = null;
        // Only the first artist is used, unlike Video.getArtistName, which joins them all; with no
        // artists the artist key is null.
        if(artists!=null && (video.getArtists().size()>0)) {
            artistName = video.getArtists().get(0).getName();
        }

        // A null thumbnail leaves the art URI null; a non-empty one passes through unchanged.
        String thumbUrl = null;
        if(video.getThumbnail()!=null) {
            thumbUrl = video.getThumbnail();
            thumbUrl = TextUtils.isEmpty(thumbUrl) ? "": thumbUrl;
        }


        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, video.get_id())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, thumbUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, video.getMediaType())
                .build();
    }
}

/*
 * Builds MediaSession queues from the music provider's track list and finds positions in queues or
 * video lists by media id or queue id. convertToQueue numbers tracks 0, 1, 2 and so on in
 * iteration order, so in queues built here each queue id equals its position. Every lookup returns
 * -1 when nothing matches.
 */
package com.quavidor.classic.utils;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.provider.MusicProvider;

import java.util.ArrayList;
import java.util.List;

public class QueueHelper {
    private static final String TAG = "QueueHelper";

    public static boolean isIndexPlayable(int index, List<MediaSessionCompat.QueueItem> queue) {
        // A null queue, a negative index or an index at or past the size counts as not playable.
        return queue != null && index >= 0 && index < queue.size();
    }

    /**
     * Builds a queue from all tracks of the provider, in the provider's order.
     */
    public static List<MediaSessionCompat.QueueItem> getRandomQueue(MusicProvider musicProvider) {
        Iterable<MediaMetadataCompat> tracks = musicProvider.getMusicsList();
        if (tracks == null) {
            return null;
        }
        return convertToQueue(tracks);
    }

    /**
     * Builds the same full queue as getRandomQueue.
     */
    public static List<MediaSessionCompat.QueueItem> getPlayingQueue(String Url, final MusicProvider musicProvider) {

        Iterable<MediaMetadataCompat> tracks = musicProvider.getMusicsList();
        if (tracks == null) {
            return null;
        }

        return convertToQueue(tracks);
    }

    /**
     * Returns the position of the first item whose description carries mediaId, so duplicates
     * resolve to the earliest.
     */
    public static int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue, String mediaId) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            if (mediaId.equals(item.getDescription().getMediaId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * For a queue from convertToQueue, queue id 2 is found at position 2.
     */
    public static int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue, long queueId) {
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            if (queueId == item.getQueueId()) {
                return index;
            }
            index++;
        }
        return -1;
    }


    /**
     * Compares against each model's get_id; a null list gives -1 without iterating.
     */
    public static int getVideoIndexOnQueue(Iterable<MediaModel> videos, String mediaId) {
        if (videos == null)
            return -1;
        int index = 0;
        for (MediaModel item : videos) {
            if (mediaId.equals(item.get_id())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private static List<MediaSessionCompat.QueueItem> convertToQueue(Iterable<MediaMetadataCompat> tracks) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        int count = 0;
        for (MediaMetadataCompat track : tracks) {

            // Each track is rebuilt into a new metadata object before its description is taken.
            MediaMetadataCompat trackCopy = new MediaMetadataCompat.Builder(track)
                    .build();

            // count++ gives the first track id 0, the next 1, and so on.
            MediaSessionCompat.QueueItem item = new MediaSessionCompat.QueueItem(
                    trackCopy.getDescription(), count++);
            queue.add(item);
        }
        return queue;

    }
}

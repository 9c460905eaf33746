/*
 * Records what the Cast code sends instead of forwarding it anywhere. load and pause change public
 * fields that tests read, and every queue change is reported to the registered callbacks as
 * onQueueStatusUpdated. queueLoad, queueAppendItem and queueRemoveItems share mNextItemId and
 * mCurrentItemId, so item ids keep rising across calls and the current id matches what
 * getMediaStatus reports. Each overridden call returns null in place of a PendingResult.
 */
package com.quavidor.classic.ui.chromecast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.internal.zzar;
import com.google.android.gms.common.api.PendingResult;
import com.quavidor.classic.utils.CastOptionsProvider;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A Cast receiver for tests, in place of a device and Play services that this host lacks: its
 * RemoteMediaClient keeps the receiver's queue, numbers each queued item and reports every change
 * to the registered callbacks, as a device reports its media status; it keeps the media loaded on it and whether that
 * plays. session() is the CastSession
 * the Cast framework hands to a SessionManagerListener once the device is connected.
 */
public class CastReceiver extends RemoteMediaClient {

    // Assigned after the client's own constructor, which already calls the methods below.
    public List<MediaQueueItem> queue;
    /**
     * The last media passed to load. With the two fields below it holds the start position and
     * autoplay flag, which tests read as what the device is doing.
     */
    public MediaInfo loaded;
    public long loadedPosition;
    public boolean playing;
    private List<Callback> mCallbacks;
    /**
     * The next id given to a queued item. It starts at 1 and only rises, so ids are never reused,
     * even after removal.
     */
    private int mNextItemId = 1;
    /**
     * The current item's id as set by queueLoad. It is INVALID_ITEM_ID before any load or after
     * the current item is removed.
     */
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;

    public CastReceiver() {
        super(new zzar(null));
        queue = new ArrayList<>();
        mCallbacks = new ArrayList<>();
    }

    public CastSession session(Context context) {
        // An anonymous CastSession built from the app's own cast options, whose remote media
        // client is always this receiver. Code that asks the session for its client therefore
        // talks to these fields.
        return new CastSession(context, "cast", "session-1", new CastOptionsProvider().getCastOptions(context), null, null) {
            @Override
            public RemoteMediaClient getRemoteMediaClient() {
                return CastReceiver.this;
            }
        };
    }

    /** The owner's SessionManagerListener, which it registers with the Cast framework on a device. */
    @SuppressWarnings("unchecked")
    public static SessionManagerListener<CastSession> listenerOf(Object owner, String field) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's exact class, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (SessionManagerListener<CastSession>) f.get(owner);
    }

    @Override
    public void registerCallback(Callback callback) {
        // mCallbacks is null only while the superclass constructor runs, and callbacks registered
        // then are dropped.
        if (mCallbacks != null) {
            mCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public MediaStatus getMediaStatus() {
        // The queue is null only during the superclass constructor; no status is reported then.
        if (queue == null) {
            return null;
        }
        // The status gets a copy of the queue, so later changes do not alter a status already
        // handed out.
        return new MediaStatus.Builder().setQueueItems(new ArrayList<>(queue)).setCurrentItemId(mCurrentItemId).build();
    }

    @Override
    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        // Replaces the whole queue, but new ids continue from mNextItemId. Example: after one
        // earlier item (id 1), loading three items gives ids 2, 3 and 4, and startIndex 1 makes 3
        // current.
        queue.clear();
        for (MediaQueueItem item : items) {
            enqueue(item);
        }
        // startIndex must index into items; a value past the end throws IndexOutOfBoundsException.
        mCurrentItemId = queue.get(startIndex).getItemId();
        report();
        return null;
    }

    @Override
    public PendingResult<MediaChannelResult> load(MediaInfo media, MediaLoadOptions options) {
        loaded = media;
        // options must not be null, since the position and the autoplay flag are both taken from
        // it.
        loadedPosition = options.getPlayPosition();
        playing = options.getAutoplay();
        return null;
    }

    @Override
    public PendingResult<MediaChannelResult> pause() {
        playing = false;
        return null;
    }

    @Override
    public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
        enqueue(item);
        report();
        return null;
    }

    @Override
    public PendingResult<MediaChannelResult> queueRemoveItems(int[] itemIds, JSONObject customData) {
        for (int id : itemIds) {
            // Removing the current item leaves no current item; the queue does not move on to a
            // neighbour.
            queue.removeIf(item -> item.getItemId() == id);
            if (id == mCurrentItemId) {
                mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
            }
        }
        report();
        return null;
    }

    private void enqueue(MediaQueueItem item) {
        // The builder copies the item and overrides its id, as a receiver assigns ids of its own.
        queue.add(new MediaQueueItem.Builder(item).setItemId(mNextItemId++).build());
    }

    private void report() {
        // Iterates over a copy, so a callback that registers or unregisters during the report does
        // not disturb the loop.
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onQueueStatusUpdated();
        }
    }
}

/*
 * Keeps a local copy of a cast device's media queue and the id of its playing item, and forwards
 * add and clear requests to the device. A single lazily created instance registers with the Cast
 * SessionManager on the main thread. It moves its RemoteMediaClient callback whenever a session
 * starts, resumes, ends or is suspended, and rebuilds the copy from each MediaStatus. Device
 * changes reach the copy only through the next status, except removeAll, which also clears it at
 * once. Readers get snapshots under the queue's lock, and one listener hears every change.
 */
package com.quavidor.classic.ui.chromecast;

import android.os.Looper;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The video queue of the cast device, mirrored for the screens: the queued items and the one now
 * playing. Once the Cast framework is initialised (CastContext), the mirror follows the current
 * cast session and is refreshed from every media status the device sends. Without a session the
 * queue is empty and "detached".
 */
public class QueueDataProvider {

    private static final String TAG = "QueueDataProvider";
    /**
     * Created on the first getInstance call under the class lock; the same object serves every
     * caller afterwards.
     */
    private static QueueDataProvider sInstance;

    /**
     * Also the lock for writes to mCurrentItemId and mDetachedQueue, so items, current id and flag
     * change together.
     */
    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private int mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
    /**
     * True while the mirror is not tied to a device's queue.
     */
    private boolean mDetachedQueue = true;
    private OnQueueDataChangedListener mListener;
    private SessionManager mSessionManager;
    private RemoteMediaClient mRemoteMediaClient;

    private QueueDataProvider() {
    }

    /**
     * Attaches on every call, not only the first. A call off the main thread, or before the Cast
     * framework exists, returns an unattached instance, and a later main-thread call completes the
     * attachment.
     */
    public static synchronized QueueDataProvider getInstance() {
        if (sInstance == null) {
            sInstance = new QueueDataProvider();
        }
        sInstance.attachToCastContext();
        return sInstance;
    }

    /**
     * Starts following cast sessions as soon as the Cast framework has been initialised. The
     * framework may only be asked on the main thread.
     */
    private void attachToCastContext() {
        // A non-null mSessionManager marks attachment as done, so the session listener is
        // registered only once.
        if (mSessionManager != null || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        CastContext castContext = CastContext.getSharedInstance();
        if (castContext == null) {
            return;
        }
        mSessionManager = castContext.getSessionManager();
        mSessionManager.addSessionManagerListener(mSessionManagerListener, CastSession.class);
        // Picks up a session that was already connected before the listener was added, for example
        // when the app opens while casting.
        attachToSession(mSessionManager.getCurrentCastSession());
    }

    /**
     * Moves the status callback from the old client to the new one; unregistering first keeps the
     * previous session's statuses from overwriting the copy. A null session, or one without a
     * client, empties the copy and marks it detached.
     */
    private void attachToSession(CastSession session) {
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.unregisterCallback(mRemoteMediaClientCallback);
            mRemoteMediaClient = null;
        }
        if (session != null) {
            mRemoteMediaClient = session.getRemoteMediaClient();
        }
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.registerCallback(mRemoteMediaClientCallback);
            syncWithRemoteQueue();
        } else {
            clearQueue();
        }
    }

    /**
     * Copies the device's queue and current item into the mirror.
     */
    private void syncWithRemoteQueue() {
        // Before the device has sent any status, getMediaStatus gives null and the copy is left as
        // it was; the next onStatusUpdated fills it.
        MediaStatus mediaStatus = mRemoteMediaClient != null ? mRemoteMediaClient.getMediaStatus() : null;
        if (mediaStatus == null) {
            return;
        }
        // Queue, current id and flag are replaced in one locked block so getCurrentItem never
        // pairs new items with an old id; the listener is called after the lock is released.
        synchronized (mQueue) {
            mQueue.clear();
            mQueue.addAll(mediaStatus.getQueueItems());
            mCurrentItemId = mediaStatus.getCurrentItemId();
            mDetachedQueue = false;
        }
        notifyQueueDataChanged();
    }

    private void clearQueue() {
        synchronized (mQueue) {
            mQueue.clear();
            mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
            mDetachedQueue = true;
        }
        notifyQueueDataChanged();
    }

    private void notifyQueueDataChanged() {
        if (mListener != null) {
            mListener.onQueueDataChanged();
        }
    }

    /**
     * @return a copy of the queued items, in queue order
     */
    public List<MediaQueueItem> getItems() {
        synchronized (mQueue) {
            return new ArrayList<>(mQueue);
        }
    }

    public int getCount() {
        synchronized (mQueue) {
            return mQueue.size();
        }
    }

    /**
     * @return the item now playing on the device, or null
     */
    public MediaQueueItem getCurrentItem() {
        // Linear search for the item whose id equals mCurrentItemId; with INVALID_ITEM_ID, an
        // empty copy or an id no longer queued, it returns null.
        synchronized (mQueue) {
            for (MediaQueueItem item : mQueue) {
                if (item.getItemId() == mCurrentItemId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * @return the queue item id of the item now playing, or MediaQueueItem.INVALID_ITEM_ID
     */
    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public boolean isQueueDetached() {
        return mDetachedQueue;
    }

    /**
     * Adds a video to the device's queue, or starts the queue with it when nothing is queued yet.
     * The mirror is updated when the device reports its new status.
     *
     * @return false when no cast session is connected
     */
    public boolean add(MediaQueueItem item) {
        // True means the request was issued; the copy changes only when the device reports back.
        if (mRemoteMediaClient == null) {
            Log.d(TAG, "add(): no cast session");
            return false;
        }
        // The choice follows the local copy. With an empty copy, for example before the first
        // status, the item is loaded as a new queue starting at index 0 with repeat off; otherwise
        // it is appended at the end.
        if (getCount() == 0) {
            mRemoteMediaClient.queueLoad(new MediaQueueItem[]{item}, 0, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
        } else {
            mRemoteMediaClient.queueAppendItem(item, null);
        }
        return true;
    }

    /**
     * Empties the queue, on the device too when one is connected.
     */
    public void removeAll() {
        // Works from a snapshot: for queued ids 3, 5 and 9 it sends queueRemoveItems with [3, 5,
        // 9], then clears the copy and the current id without waiting for the device. The detached
        // flag is left unchanged.
        List<MediaQueueItem> items = getItems();
        if (mRemoteMediaClient != null && !items.isEmpty()) {
            int[] itemIds = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                itemIds[i] = items.get(i).getItemId();
            }
            mRemoteMediaClient.queueRemoveItems(itemIds, null);
        }
        synchronized (mQueue) {
            mQueue.clear();
            mCurrentItemId = MediaQueueItem.INVALID_ITEM_ID;
        }
        notifyQueueDataChanged();
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setOnQueueDataChangedListener(OnQueueDataChangedListener listener) {
        mListener = listener;
    }

    /**
     * Both kinds of status trigger a full copy of the device's queue rather than an incremental
     * update.
     */
    private final RemoteMediaClient.Callback mRemoteMediaClientCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            syncWithRemoteQueue();
        }

        @Override
        public void onQueueStatusUpdated() {
            syncWithRemoteQueue();
        }
    };

    /**
     * Only started, resumed, ended and suspended change the client; the other events leave the
     * copy as it is.
     */
    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            attachToSession(session);
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            attachToSession(session);
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            attachToSession(null);
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            attachToSession(null);
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }
    };

    /**
     * Told whenever the queue or its current item changes.
     */
    public interface OnQueueDataChangedListener {
        /**
         * Called directly from whichever method changed the copy, after its lock is released.
         */
        void onQueueDataChanged();
    }
}

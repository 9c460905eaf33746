/*
 * Routes named notifications to registered observers through one shared registry keyed by
 * Notification. Every access to the map is synchronized on it. Dispatch copies the observer list
 * under the lock and calls observers outside it, either at once on the calling thread or later
 * through a Handler. The registry holds observers in plain lists, so they stay referenced until
 * removed.
 */
package com.quavidor.classic.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quavidor.classic.internal.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NotificationManager {
    private static NotificationManager sNotifier;
    /**
     * Each key maps to its observers in registration order; addObserver keeps an observer to at
     * most one entry per key.
     */
    private HashMap<Notification, ArrayList<Observer>> mObservablesMap = null;

    private NotificationManager() {
        mObservablesMap = new HashMap<Notification, ArrayList<Observer>>();
    }

    public static NotificationManager getInstance() {
        if (sNotifier == null) {
            sNotifier = new NotificationManager();
        }
        return sNotifier;
    }

    public void addObserver(Notification notificationName, Observer observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        if (notificationName == null) {
            throw new IllegalArgumentException("The notificationName is null.");
        }

        // The map itself is the lock, so adding, removing and taking a snapshot never interleave.
        synchronized (mObservablesMap) {
            ArrayList<Observer> observersList = null;
            if (mObservablesMap.containsKey(notificationName)) {
                observersList = mObservablesMap.get(notificationName);
                if (!observersList.contains(observer)) {
                    observersList.add(observer);
                }
            } else {
                observersList = new ArrayList<Observer>();
                if (!observersList.contains(observer)) {
                    observersList.add(observer);
                }
                mObservablesMap.put(notificationName, observersList);
            }

        }
    }

    /**
     * Drops the key once its last observer is gone, so later notifications for it find no entry.
     */
    public void removeObserver(Notification notificationName, Observer observer) {

        synchronized (mObservablesMap) {
            if (mObservablesMap.containsKey(notificationName)) {
                ArrayList<Observer> observersList = mObservablesMap
                        .get(notificationName);
                if (observersList.contains(observer)) {
                    observersList.remove(observer);
                }
                if (observersList.isEmpty()) {
                    mObservablesMap.remove(notificationName);
                }
            }
        }
    }

    /**
     * Removes the observer from every key but keeps keys whose list becomes empty; notifying such
     * a key builds an empty array and calls nobody.
     */
    public void removeObserver(Observer observer) {
        synchronized (mObservablesMap) {
            Set<Notification> keys = mObservablesMap.keySet();
            Iterator<Notification> endorseIter = keys.iterator();
            while (endorseIter.hasNext()) {
                Notification name = endorseIter.next();
                ArrayList<Observer> observersList = mObservablesMap.get(name);
                if (observersList.contains(observer)) {
                    observersList.remove(observer);
                }
            }
        }
    }

    /**
     * Observers run synchronously on the caller's thread in registration order. Working from an
     * array copy lets an observer add or remove observers during update without a
     * ConcurrentModificationException; such changes apply from the next notification. An
     * unregistered key does nothing.
     */
    public void notifyObservers(Notification notificationName, Bundle data) {
        Observer[] observableArray = null;
        synchronized (mObservablesMap) {
            if (mObservablesMap.containsKey(notificationName)) {
                ArrayList<Observer> observersList = mObservablesMap
                        .get(notificationName);
                observableArray = new Observer[observersList.size()];
                observersList.toArray(observableArray);
            }
        }
        if (observableArray != null) {
            for (int index = 0, count = observableArray.length; index < count; index++) {
                Observer observable = observableArray[index];
                observable.update(notificationName, data);
            }
        }
    }

    /**
     * data must not be null, since the notification name is written into it for the handler. The
     * observers are the ones registered at call time, even if some are removed before the message
     * runs.
     */
    public void notifyObserversWithDelay(Notification notificationName, Bundle data) {
        Observer[] observableArray = null;
        synchronized (mObservablesMap) {
            if (mObservablesMap.containsKey(notificationName)) {
                ArrayList<Observer> observersList = mObservablesMap
                        .get(notificationName);
                observableArray = new Observer[observersList.size()];
                observersList.toArray(observableArray);
            }
        }

        // Observers receive this extra "notification_name" entry alongside the caller's data.
        data.putSerializable("notification_name", notificationName);

        Message msg = new Message();
        // For an unregistered key obj stays null, the message is still sent, and the handler calls
        // nobody.
        msg.obj = observableArray;
        msg.setData(data);
        mHandler.sendMessage(msg);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this instance, the
     * first caller of getInstance; that thread must have a Looper, and every delayed notification
     * runs on it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Observer[] observableArray = null;
            observableArray = (Observer[]) msg.obj;
            Bundle data = msg.getData();

            if (observableArray != null) {
                for (int index = 0, count = observableArray.length; index < count; index++) {
                    Observer observable = observableArray[index];
                    // The name is read back from the bundle, because the message carries only the
                    // observer array and the bundle.
                    observable.update((Notification) data.getSerializable("notification_name"), data);
                }
            }

            super.handleMessage(msg);
        }
    };

    public interface Observer {
        void update(Notification name, Bundle data);
    }
}

/*
 * install replaces the MediaSessionManager's service with a proxy that intercepts only
 * createSession. Each session created through it gets its own MediaSessionLink, which keeps that
 * session's callback. session() wraps Robolectric's session binder, and the controller it hands
 * out is a proxy routed to onController. Both proxies share the link's fields: the session side
 * writes metadata, state and extras, and the controller side reads them and registers callbacks.
 * Any call a handler answers with NONE goes to the wrapped binder. install must run before the
 * session is created, or that session bypasses the link.
 */
package com.quavidor.classic;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a phone's media session service does and Robolectric leaves out: a controller made from a session's token
 * reaches that session. Transport controls and commands go to the session's callback; the metadata, playback state
 * and extras the session publishes come back to the controller and its callbacks. {@link #install} puts it in place
 * of the session manager's service before a session is made; {@link RealMediaController} (robolectric.properties)
 * lets the framework's MediaController read through its session binder, as on a phone.
 */
public final class MediaSessionLink {

    /** Runs MediaController's own code instead of Robolectric's shadow, which keeps state apart from the session. */
    @Implements(MediaController.class)
    public static class RealMediaController {
    }

    /**
     * The session's callback, taken from createSession's second argument; transport calls from
     * controllers are invoked on it.
     */
    private final ISessionCallback mCallback;
    /**
     * Iteration works on a snapshot, so a callback that registers or unregisters while it is being
     * notified does not disturb the loop.
     */
    private final List<ISessionControllerCallback> mControllers = new CopyOnWriteArrayList<>();
    /**
     * Each of these stays null until the session first publishes it, so a controller reading
     * earlier gets null.
     */
    private MediaMetadata mMetadata;
    private PlaybackState mState;
    private Bundle mExtras;

    private MediaSessionLink(ISessionCallback callback) {
        mCallback = callback;
    }

    public static void install(Context context) {
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        // The original service is kept so that every call except createSession still reaches it.
        ISessionManager inner = ReflectionHelpers.getField(manager, "mService");
        ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager.class, inner, (m, a) -> "createSession"
                .equals(m.getName()) ? new MediaSessionLink((ISessionCallback) a[1]).session(inner) : NONE));
    }

    private ISession session(ISessionManager inner) throws Exception {
        // Robolectric's own session binder, created only to answer the calls not handled here; its
        // controller becomes the fallback for the controller proxy.
        ISession fallback = inner.createSession(null, null, null, null, 0);
        ISessionController controller = proxy(ISessionController.class, fallback.getController(), this::onController);
        return proxy(ISession.class, fallback, (m, a) -> {
            switch (m.getName()) {
                case "getController":
                    return controller;
                case "setMetadata":
                    mMetadata = (MediaMetadata) a[0];
                    // The value is stored before the callbacks are notified, so a callback that
                    // reads it back through the controller sees the new value.
                    for (ISessionControllerCallback c : mControllers) c.onMetadataChanged(mMetadata);
                    return null;
                case "setPlaybackState":
                    mState = (PlaybackState) a[0];
                    for (ISessionControllerCallback c : mControllers) c.onPlaybackStateChanged(mState);
                    return null;
                case "setExtras":
                    mExtras = (Bundle) a[0];
                    for (ISessionControllerCallback c : mControllers) c.onExtrasChanged(mExtras);
                    return null;
                default:
                    // Every other session call falls through to the wrapped binder.
                    return NONE;
            }
        });
    }

    /** A controller's call: state is read here; a transport call goes to the session as on{Name}(pkg, pid, uid, ..). */
    private Object onController(Method m, Object[] a) throws Exception {
        switch (m.getName()) {
            case "registerCallback":
                // Here the callback is the second argument, while unregisterCallback takes it
                // first.
                mControllers.add((ISessionControllerCallback) a[1]);
                return null;
            case "unregisterCallback":
                // Callbacks are matched by binder identity, not by object equality.
                mControllers.removeIf(c -> c.asBinder() == ((ISessionControllerCallback) a[0]).asBinder());
                return null;
            case "getMetadata":
                return mMetadata;
            case "getPlaybackState":
                return mState;
            case "getExtras":
                return mExtras;
            default:
        }
        // Maps the controller method to the callback method. For example, "play" becomes "onPlay",
        // "sendCommand" becomes "onCommand", and "skipToQueueItem" becomes "onSkipToTrack".
        String name = "sendCommand".equals(m.getName()) ? "onCommand"
                : "skipToQueueItem".equals(m.getName()) ? "onSkipToTrack"
                : "on" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
        for (Method target : ISessionCallback.class.getMethods()) {
            // The target must have two more parameters than the controller call, because the
            // caller's pid and uid are added after the first argument. For example, play(pkg) has
            // one argument and matches onPlay(pkg, pid, uid), which has three. A call with no
            // arguments never matches.
            if (target.getName().equals(name) && a != null && target.getParameterCount() == a.length + 2) {
                Object[] args = new Object[a.length + 2];
                args[0] = a[0];
                args[1] = Process.myPid();
                args[2] = Process.myUid();
                // The remaining controller arguments follow pid and uid, starting at index 3.
                System.arraycopy(a, 1, args, 3, a.length - 1);
                target.invoke(mCallback, args);
                return null;
            }
        }
        // When no callback method matches, Robolectric's controller binder answers the call.
        return NONE;
    }

    /**
     * A marker distinct from null, because null is a valid answer for void calls and for unset
     * state.
     */
    private static final Object NONE = new Object();

    private interface Handler {
        Object call(Method method, Object[] args) throws Exception;
    }

    /** The handler's answer, or the fallback's (Robolectric's do-nothing binder) where it gives NONE. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, T fallback, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            try {
                // Methods declared on Object, such as equals, hashCode and toString, always go to
                // the fallback, so each proxy behaves like the binder it wraps.
                Object answer = m.getDeclaringClass() == Object.class ? NONE : handler.call(m, a);
                return answer != NONE ? answer : m.invoke(fallback, a);
            } catch (InvocationTargetException e) {
                // The cause is rethrown so the caller sees the binder's own exception instead of a
                // reflection wrapper.
                throw e.getCause();
            }
        });
    }
}

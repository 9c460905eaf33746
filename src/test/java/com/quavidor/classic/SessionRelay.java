package com.quavidor.classic;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What a phone's media session service does and Robolectric's does not: a MediaController's transport calls reach
 * the callback of the session whose token it holds, on that session's handler. A test class turns it on with
 * {@code @Config(shadows = {SessionRelay.class, SessionRelay.Controls.class})}.
 */
@Implements(MediaSession.class)
public class SessionRelay extends ShadowMediaSession {

    private static final Map<MediaSession.Token, Pair<MediaSession.Callback, Handler>> CALLBACKS =
            Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private MediaSession mSession;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        CALLBACKS.put(mSession.getSessionToken(),
                Pair.create(callback, handler != null ? handler : new Handler(Looper.getMainLooper())));
        reflector(SessionReflector.class, mSession).setCallback(callback, handler);
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        CALLBACKS.clear();
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @ForType(MediaController.TransportControls.class)
    interface ControlsReflector {
        @Accessor("this$0")
        MediaController getController();
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {

        @RealObject
        private MediaController.TransportControls mControls;

        private void relay(Consumer<MediaSession.Callback> call) {
            MediaController controller = reflector(ControlsReflector.class, mControls).getController();
            Pair<MediaSession.Callback, Handler> session = CALLBACKS.get(controller.getSessionToken());
            if (session != null && session.first != null) {
                session.second.post(() -> call.accept(session.first));
            }
        }

        @Implementation
        protected void play() {
            relay(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            relay(callback -> callback.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void pause() {
            relay(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            relay(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            relay(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            relay(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            relay(callback -> callback.onSkipToQueueItem(id));
        }

        @Implementation
        protected void seekTo(long position) {
            relay(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            relay(callback -> callback.onCustomAction(action, args));
        }
    }
}

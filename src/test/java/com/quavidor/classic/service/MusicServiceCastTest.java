/*
 * Checks that MusicService swaps its playback object when a Cast session starts and ends. The
 * private mPlayback field is read by reflection after each event. The media id set on the local
 * player must carry over to CastPlayback and then back to LocalPlayback.
 */
package com.quavidor.classic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.quavidor.classic.play.CastPlayback;
import com.quavidor.classic.play.LocalPlayback;
import com.quavidor.classic.play.Playback;
import com.quavidor.classic.ui.chromecast.CastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceCastTest {

    @Test
    public void aConnectedCastSessionTakesTheSongOverAndHandsItBackWhenItEnds() throws Exception {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // A song paused on the local player when the device connects.
        playback(service).setCurrentMediaId("so01");
        playback(service).setState(PlaybackStateCompat.STATE_PAUSED);

        // The service's own listener is driven directly, with a session whose remote media client
        // is a CastReceiver.
        SessionManagerListener<CastSession> sessions = CastReceiver.listenerOf(service, "mCastSessionManagerListener");
        CastSession session = new CastReceiver().session(service);
        sessions.onSessionStarted(session, "session-1");
        assertTrue(playback(service) instanceof CastPlayback);
        assertEquals("so01", playback(service).getCurrentMediaId());

        // Ending the session, with error code 0, must hand the same song back to a local player.
        sessions.onSessionEnded(session, 0);
        assertTrue(playback(service) instanceof LocalPlayback);
        assertEquals("so01", playback(service).getCurrentMediaId());
    }

    /**
     * The field is read on each call because the service replaces the object on each switch. A
     * renamed field makes this throw NoSuchFieldException.
     */
    private static Playback playback(MusicService service) throws ReflectiveOperationException {
        Field field = MusicService.class.getDeclaredField("mPlayback");
        field.setAccessible(true);
        return (Playback) field.get(service);
    }
}

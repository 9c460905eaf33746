/*
 * Tests the Cast side of playback. With a CastReceiver session started through the music service's
 * listener, a song played from home must be loaded on the receiver at position 0 with autoplay,
 * and must stop when paused through the media session. The second test calls CastPlayback's
 * private static toCastMediaMetadata by reflection. It checks how a track and its song JSON become
 * the MediaInfo sent to a receiver.
 */
package com.quavidor.classic.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.gson.Gson;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.chromecast.CastReceiver;
import com.quavidor.classic.ui.common.HomePlayback;
import com.quavidor.classic.utils.ClassicUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastPlaybackTest {

    @Test
    public void aSongTappedWhileCastingIsLoadedOnTheReceiverAndPausedThere() throws Exception {
        HomePlayback app = HomePlayback.open();
        ArrayList<MediaModel> songs = app.songs();
        CastReceiver device = new CastReceiver();
        // Starting the session through the service's own listener makes it play through Cast
        // before the song is chosen.
        CastReceiver.listenerOf(TestHost.musicService(), "mCastSessionManagerListener")
                .onSessionStarted(device.session(app.home), "session-1");
        app.play(songs, songs.get(0).get_id(), false);
        // Loading is asynchronous, so the test waits until the receiver holds a content id
        // containing this song's id.
        HomePlayback.runUntil(() -> device.loaded != null && device.loaded.getContentId().contains(songs.get(0).get_id()));
        // The content id is the HLS playlist URL on the test host, built from the song id.
        assertEquals(app.server.baseUrl() + "/media/song-" + songs.get(0).get_id() + ".m3u8", device.loaded.getContentId());
        // CastReceiver.load records position and autoplay from the load options, so these show a
        // start from zero that plays at once.
        assertEquals(0, device.loadedPosition);
        assertTrue(device.playing);

        // Pausing through the session's transport controls must reach the receiver's pause().
        app.session().getTransportControls().pause();
        HomePlayback.runUntil(() -> !device.playing);
    }

    @Test
    public void aSongIsSentToTheReceiverAsBufferedHlsWithItsTitlesArtAndModel() throws Exception {
        // A minimal Song parsed with Gson: id, name, one artist and an album image URL.
        Song song = new Gson().fromJson("{\"_id\": \"so01\", \"name\": \"Alapana in Kalyani\", \"artistNames\": [\"Vidushi Kamala\"],"
                + " \"album\": {\"imageURL\": \"http://img.example/album.png\"}}", Song.class);
        MusicProvider provider = MusicProvider.getInstance(RuntimeEnvironment.getApplication());
        // The provider must hold the song so getMusic can return its metadata as the base of the
        // track.
        provider.setSongsList(new ArrayList<>(List.of(song)));
        // The track source is set to its own URL, so the content id assertion shows it was taken
        // from this key.
        MediaMetadataCompat track = new MediaMetadataCompat.Builder(provider.getMusic("so01"))
                .putString(MusicProvider.CUSTOM_METADATA_TRACK_SOURCE, "http://cdn.example/so01.m3u8").build();

        // CastPlayback's own builder of the receiver's media; no device takes it here.
        Method build = CastPlayback.class.getDeclaredMethod("toCastMediaMetadata", MediaMetadataCompat.class, JSONObject.class);
        build.setAccessible(true);
        // The method is static, so the invoke target is null. The song's JSON is passed as the
        // custom data.
        MediaInfo media = (MediaInfo) build.invoke(null, track, ClassicUtil.getJsonObject(song));

        assertEquals("http://cdn.example/so01.m3u8", media.getContentId());
        // An HLS source must be sent with the mpegurl content type as a buffered stream.
        assertEquals("application/x-mpegurl", media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        assertEquals("Alapana in Kalyani", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The single artist name fills both the subtitle and the album title.
        assertEquals("Vidushi Kamala", media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("Vidushi Kamala", media.getMetadata().getString(MediaMetadata.KEY_ALBUM_TITLE));
        assertEquals("http://img.example/album.png", media.getMetadata().getImages().get(0).getUrl().toString());
        // The custom data is the song JSON, so its _id can be read back from it.
        assertEquals("so01", media.getCustomData().getString("_id"));
    }
}

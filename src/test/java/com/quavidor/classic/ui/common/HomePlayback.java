/*
 * Brings the app up as a user would (launcher splash, guest login, then Home) and gives playback
 * tests Home's media controller, its fragments and the server's catalogue parsed into the app's
 * models. A test calls open, then play or playFirstSong. It moves time on with runUntil,
 * settlePanel and deliverServiceCommands, and ends with close. Every playback state the session
 * reports after construction is appended to states in arrival order. Catalogue reads go over HTTP
 * with the app's own access token, so the server answers for the same user as the app.
 */
package com.quavidor.classic.ui.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RadioMetaData;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.network.Deserializer;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.ClassicUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Home as the app reaches it (launcher splash, guest login, Home), the stand-in's catalogue read into the app's own
 * models, and playback driven as the lists drive it: BasePlayerFragment.playFromMediaId from a fragment on Home.
 * The playback states that the session publishes are recorded in order.
 */
public final class HomePlayback {

    public final ApiServer server;
    public final ActivityController<HomeActivity> controller;
    public final HomeActivity home;
    /**
     * Filled by the callback registered in the constructor; states reported before that are not
     * recorded.
     */
    public final List<Integer> states = new ArrayList<>();

    private HomePlayback(ApiServer server, ActivityController<HomeActivity> controller) {
        this.server = server;
        this.controller = controller;
        this.home = controller.get();
        session().registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
    }

    /** Home after the splash's guest login (or its stored session, on the next start) on the players' device. */
    public static HomePlayback open() {
        return open("robolectric-device-player");
    }

    /** Home after the splash's guest login; a device of its own has a guest of its own at the stand-in. */
    public static HomePlayback open(String deviceId) {
        ApiServer server = TestHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Set before the splash is built so that its guest login runs for this device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, launcher).setup().get();
        TestHost.idleUntil(() -> ClassicUtil.isGuestLoggedIn(splash));
        // Three more seconds of looper time let the splash finish what follows login before the
        // next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A trial's first login shows the trial dialog, whose OK goes on to Home.
        DialogFragment trial = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("showUserStatus");
        if (trial != null) {
            trial.getDialog().findViewById(R.id.ok_button).performClick();
        }
        // The intent that the splash, or its trial dialog, started; Home is built from it as the
        // app would open it.
        Intent home = shadowOf(app).getNextStartedActivity();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        // Work that Home posted during setup runs before the constructor registers the state
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        return new HomePlayback(server, controller);
    }

    /** The app closed a while later: Home and the service it bound are gone, as when the process ends. */
    public void close() {
        // Home's resume work runs 100 ms after onResume and needs a live activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().destroy();
        TestHost.musicService().onDestroy();
    }

    public MediaControllerCompat session() {
        // Home's controller for the media session; state, metadata and the states callback all go
        // through it.
        return home.getSupportableMediaController();
    }

    public int state() {
        // Reads the current state only; callers that need a change poll this through runUntil.
        return session().getPlaybackState().getState();
    }

    public MediaMetadataCompat metadata() {
        return session().getMetadata();
    }

    @SuppressWarnings("unchecked")
    public <T> T fragment(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException where the result is used.
        return (T) home.getSupportFragmentManager().findFragmentById(id);
    }

    /** Plays from a list as the lists on Home do. */
    public void play(ArrayList<? extends MediaModel> list, String mediaId, boolean cancelPrevious) {
        // The mini player fragment is the BasePlayerFragment that starts playback.
        BasePlayerFragment from = fragment(R.id.mini_player_view);
        from.playFromMediaId(list, mediaId, cancelPrevious);
    }

    /** Plays the first song of the catalogue and waits for its start. */
    public ArrayList<MediaModel> playFirstSong() {
        ArrayList<MediaModel> songs = songs();
        // Plays from the full catalogue, starting at its first song, without cancelling what came
        // before.
        play(songs, songs.get(0).get_id(), false);
        runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        return songs;
    }

    /** Runs the main looper in 10 ms steps of the clock (ExoPlayer's and the timers') while the network works. */
    public static void runUntil(BooleanSupplier condition) {
        // Wall-clock deadline: each loop sleeps at least 2 ms, so 20 s allows at most 10,000
        // steps, that is 100 s of looper time.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            // Advances the looper clock so delayed tasks and timers fire; the real sleep below
            // gives network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Robolectric draws no frames: the sliding panel's slide runs here as each frame's draw runs it on a phone. */
    public void settlePanel() {
        SlidingUpPanelLayout panel = home.findViewById(R.id.mini_player);
        // 60 frames of 16 ms, about 960 ms of looper time, each followed by a computeScroll that
        // moves the panel one step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    /** Hands the intents that started MusicService (ACTION_CMD commands) to it, as a phone does. */
    public void deliverServiceCommands() {
        MusicService service = TestHost.musicService();
        // Idles first so that services started from queued work are recorded before draining.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every recorded service intent in start order; each is handed over with flags 0
        // and start id 1.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, 1);
        }
        // Runs the work that the commands posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public ArrayList<MediaModel> songs() {
        // The songs endpoint's data array, parsed with the app's own Deserializer.
        return new Deserializer<ArrayList<MediaModel>>().fromJSON(data("api/v1/songs"),
                new TypeToken<ArrayList<MediaModel>>() {
                }.getType());
    }

    /** A radio with what its feed says is playing, as the artist page hands it to the player. */
    public RadioModel radio(String id) {
        // The cast relies on the Deserializer returning a RadioModel for a radio's JSON; anything
        // else throws ClassCastException.
        RadioModel radio = (RadioModel) new Deserializer<MediaModel>()
                .fromJSON(data("api/v1/radios/" + id), MediaModel.class);
        // The feed is fetched from the URL given in the radio's JSON, with the same bearer token.
        radio.setRadioMetaData(new Deserializer<RadioMetaData>()
                .fromJSON(get(radio.getFeedURL()), RadioMetaData.class));
        return radio;
    }

    private String data(String path) {
        // Keeps only the response's "data" member, turned back into JSON text for the
        // Deserializer.
        return JsonParser.parseString(get(server.baseUrl() + "/" + path)).getAsJsonObject().get("data").toString();
    }

    private String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The app's stored access token, so the server answers for the user the app is signed
            // in as.
            c.setRequestProperty("Authorization", "Bearer " + ClassicUtil.getAccessToken(home));
            // An HTTP error status makes getInputStream throw IOException, which, like any network
            // failure, becomes an AssertionError below.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

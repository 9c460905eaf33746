/*
 * Drives the app from a fresh start to Home and plays the device's part around it. guestLogin
 * resets process-wide singletons and sets up network, shared storage and download ids. signIn,
 * guestHome and signedInHome build on guestLogin, and home builds and settles the activity.
 * tapDownloadInFusion, audioDownloads and listed reach screens by taps and lay out their
 * RecyclerViews so rows exist to click. completeDownloads fulfils every enqueued request over HTTP
 * and hands each completion to the app's receiver and to EncryptService. network switches
 * connectivity and sends the matching broadcast.
 */
package com.quavidor.classic.ui.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.encrypt.EncryptService;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.RequestCreator;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the download, settings and analytics tests share: the app at Home as a guest or a signed-in user, its
 * screens reached as a user reaches them, and the phone's part in a download and in going off and on line.
 */
public final class OfflineHost {

    /**
     * Only static helpers; never instantiated.
     */
    private OfflineHost() {
    }

    /** Launcher → guest login → the trial dialog's OK → the Home it opens. */
    public static HomeActivity guestHome() {
        return home(guestLogin());
    }

    /** A guest signs in by phone; returns the Home that sign-in opens. */
    public static HomeActivity signedInHome(String phone) {
        return home(signIn(phone));
    }

    /**
     * A guest signs in by phone on the login screen; returns the intent for the Home it opens. (The guest's Home is
     * left unbuilt: the login screen's night mode would recreate it while its notification permission request is
     * pending, and HomeActivity.onRequestPermissionsResult does not take the empty answer Android then gives.)
     */
    public static Intent signIn(String phone) {
        // Only guestLogin's side effects are needed here, so the splash intent it returns is
        // dropped.
        guestLogin();
        SignInHelper.phone(SignInHelper.loginScreen(), phone);
        // The intent for Home is returned unbuilt; callers pass it to home.
        return SignInHelper.nextStarted(HomeActivity.class);
    }

    /** Returns the intent for Home that the splash starts once the guest login is done. */
    private static Intent guestLogin() {
        // A new start of the app: besides those TestHost.start() clears, the singletons that keep their first caller's
        // context or files start empty, and earlier tests' activities are gone.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(MediaDownloadManager.class, "sDownloadManager", null);
        ReflectionHelpers.setStaticField(VolleyWrapper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NetworkManager.class, "Instance", null);
        ReflectionHelpers.setStaticField(RequestCreator.class, "mInstance", null);
        // The network is switched on before anything starts, whatever an earlier test left it as.
        network(true);
        Application app = RuntimeEnvironment.getApplication();
        // A phone's shared storage is mounted; Robolectric's starts removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A phone's download ids start at 1 (the app reads 0 as none); Robolectric's start at 0, so 0 is used up here.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue takes the first id and remove drops that request at once. The app's first real
        // request then gets id 1, which is where completeDownloads starts counting.
        downloads.remove(downloads.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/"))));
        return HomeStart.splashIntent();
    }

    /** Builds the Home the intent starts and lets its first work run. */
    public static HomeActivity home(Intent intent) {
        // setup runs create, start and resume with the intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // onResume's work waits 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The categories list exists only once Home's first screen is in place. Returning earlier
        // would hand callers a Home without its grid.
        TestHost.idleUntil(() -> home.findViewById(R.id.recycler_view_categories) != null);
        return home;
    }

    /** Home's Fusion tile, then the download button of the first song listed; returns that song's row. */
    public static View tapDownloadInFusion(HomeActivity home) {
        // listed waits for tiles and lays them out, so getChildAt has rows to return.
        RecyclerView tiles = listed(home.findViewById(R.id.recycler_view_categories));
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView title = tiles.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares the TextView's CharSequence directly. There is no break, so
            // every tile titled Fusion is clicked; if none is, no fragment opens for the wait
            // below.
            if ("Fusion".contentEquals(title.getText())) {
                tiles.getChildAt(i).performClick();
            }
        }
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) != null);
        Fragment fusion = home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container);
        // The first laid-out row of the Fusion track list is the song whose download button is
        // tapped.
        View row = listed(fusion.getView().findViewById(R.id.recyclerview_artisttracks)).getChildAt(0);
        row.findViewById(R.id.download_song).performClick();
        return row;
    }

    /** Drawer row 5 (Downloads); returns the audio tab's list once it shows n songs. */
    public static RecyclerView audioDownloads(HomeActivity home, int n) {
        TestUser.drawerRow(home, 5);
        Fragment downloads = home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container);
        // The audio tab is taken to be the Downloads screen's first child fragment.
        Fragment audio = downloads.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = audio.getView().findViewById(R.id.download_recyclerView);
        // The count must equal n exactly, so a list showing more or fewer songs keeps the wait
        // going.
        TestHost.idleUntil(() -> list.getAdapter().getItemCount() == n);
        return listed(list);
    }

    /** Waits until the list has rows, and lays them out. */
    public static RecyclerView listed(RecyclerView list) {
        // The adapter is set asynchronously, so it is checked for null before its count is read.
        TestHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // Measuring with spec 0 (unspecified) and laying out into a 1080 by 4000 box makes the
        // RecyclerView bind and attach the rows that fit. That gives callers child views to click.
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Does what the phone's download service does for each request the app enqueued: fetches the URL with the
     * request's headers, writes the bytes to its destination, marks it successful and sends ACTION_DOWNLOAD_COMPLETE;
     * then runs the service that the app's receiver started. Returns the bytes served, by download id.
     */
    public static Map<Long, byte[]> completeDownloads() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        Map<Long, byte[]> served = new LinkedHashMap<>();
        // Ids are scanned from 1 upward and the scan stops at the first id with no request. A
        // request enqueued after a gap would be skipped.
        for (long id = 1; downloads.getRequest(id) != null; id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            // Headers the app put on the request travel with the fetch, as they would through the
            // phone's download service.
            for (Pair<String, String> header : request.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = in.readAllBytes();
            }
            // The bytes go to the destination path the app chose, which is where its receiver and
            // EncryptService will look.
            Files.write(new File(request.getDestination().getPath()).toPath(), bytes);
            request.setTotalSize(bytes.length);
            request.setBytesSoFar(bytes.length);
            // Total size, bytes so far and the successful status make the app's own
            // DownloadManager query see a finished download.
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            served.put(id, bytes);
            // Clearing first means the next started service read below is the one this broadcast
            // caused.
            shadowOf(app).clearStartedServices();
            // setPackage limits the broadcast to the app's own receivers.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
            // Idling delivers the broadcast to the app's receiver.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(EncryptService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records a started service, so EncryptService is built from the
            // receiver's intent. Its onStartCommand is then run directly with flags 0 and start id
            // 1.
            Robolectric.buildService(EncryptService.class, started).create().startCommand(0, 1);
        }
        return served;
    }

    /** Waits as idleUntil does, with the clock moving on: the player's own thread schedules its work by it. */
    public static void playUntil(BooleanSupplier condition) {
        TestHost.idleUntil(() -> {
            // Every try moves the clock 50 ms before checking, so ten tries advance it half a
            // second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The phone loses or regains its mobile data connection and says so with CONNECTIVITY_ACTION. */
    public static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first keeps networks from earlier calls from adding up.
        shadowOf(cm).clearAllNetworks();
        NetworkInfo mobile = null;
        if (on) {
            // A connected, available mobile network with subtype 0.
            mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                    0, true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), mobile);
        }
        // When off, mobile is still null, so the device reports no active network at all.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the app's listeners before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests how Home handles share links and push extras for a user signed in through SignedInHome. A
 * shared song URL is resolved by the package manager to the splash, which passes it on to Home and
 * to playback. The other tests cover a push with an unknown category, a studio push, the
 * subscription launch flag and a song link while signed out. openHome builds Home from a given
 * intent and lets SignedInHome.resume settle it before the checks run.
 */
package com.quavidor.classic.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.discounts.SubscriptionOffFragment;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeDeepLinkTest {

    /** Constants.BASE_URL as the app has it on a phone, where share links point. */
    private static final String SHARED = "https://app.tanpura-music.example/api/v1/";

    private static HomeActivity openHome(Intent intent) {
        return SignedInHome.resume(Robolectric.buildActivity(HomeActivity.class, intent).setup()).get();
    }

    @Test
    public void songShareLinkPlaysThatSong() {
        SignedInHome.signIn("listener701@example.com");
        // A link shared from the app, as a browser sends it: no component, the OS picks the activity whose filter matches.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(SHARED + "songs/so03/share"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The video and playlist share paths must each resolve to exactly one activity as well.
        for (String other : new String[]{"videos/vi02/share", "playlists/pl00002/share"}) {
            assertEquals(1, resolve(new Intent(link).setData(Uri.parse(SHARED + other))).size());
        }
        ActivityInfo found = resolve(link).get(0).activityInfo;
        assertEquals(NewSplashActivity.class.getName(), found.name);
        // Making the intent explicit mirrors the OS, which starts the activity it picked, so
        // buildActivity gets the same intent a browser's tap would.
        link.setClassName(found.packageName, found.name);
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class, link).setup().get();
        // Moving the clock four seconds lets the splash finish its timed work and start Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent home = shadowOf(splash).getNextStartedActivity();
        // deeplink_Type set to songId shows the splash read the URL as a song link.
        assertEquals("songId", home.getStringExtra("deeplink_Type"));

        HomeActivity activity = openHome(home);
        // The link has played once the media controller's metadata carries the song's media id.
        TestHost.idleUntil(() -> activity.getSupportableMediaController().getMetadata() != null && "so03".equals(
                activity.getSupportableMediaController().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
    }

    private static List<ResolveInfo> resolve(Intent intent) {
        // Flags 0 return every activity whose filter matches, not only the default one.
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
    }

    @Test
    public void unknownCategoryOpensNothing() {
        Intent push = SignedInHome.signIn("listener702@example.com").putExtra("deeplink_category", "concerts")
                .putExtra("deeplink_url", Constants.getStaticPagesHost() + "/classic-static/faq").putExtra("is_internal_link", false);
        HomeActivity home = openHome(push);
        // A second is allowed for any deferred navigation before checking that none happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_frame_container) instanceof HomeFragment);
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container));
        // No screen was opened under the tag HomeActivity either.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("HomeActivity"));
    }

    @Test
    public void studiosPushOfTheStudioTypeOpensTheStudio() {
        // The category type as the stand-in's studio notification carries it.
        Intent push = SignedInHome.signIn("listener704@example.com").putExtra("deeplink_category", "Studios")
                .putExtra("deeplink_category_type", "studio").putExtra("deeplink_content_id", "st01").putExtra("deeplink_Type", "video");
        HomeActivity home = openHome(push);
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container)
                instanceof ClassicStudioFragment);
    }

    @Test
    public void launchSubscriptionOpensItForASignedInUser() {
        HomeActivity home = openHome(SignedInHome.signIn("listener703@example.com").putExtra("launch_subscription", true));
        // There is no wait here, so the subscription screen must already be in place once setup
        // and resume return.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) instanceof SubscriptionOffFragment);
    }

    @Test
    public void pendingLinkWhenSignedOutGoesToSignIn() {
        // The server is started but nobody signs in, so Home gets the link with no user.
        TestHost.start();
        Intent link = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("deeplink_uri", "so03").putExtra("deeplink_Type", "songId");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<ComponentName> started = new ArrayList<>();
        // Home may start other activities first, so every started intent is collected and the
        // sign-in one is looked for among them.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent());
        }
        assertTrue(started.contains(new ComponentName(home, FirebaseUIActivity.class)));
    }
}

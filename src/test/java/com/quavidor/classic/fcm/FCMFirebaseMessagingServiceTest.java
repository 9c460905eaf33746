/*
 * Robolectric tests that drive the push-messaging service directly. One test feeds it a data
 * message and follows the posted notification through its channel, banner and tap intent to the
 * screen the tap opens. The other hands it a new token and waits for the signed-in home to
 * register the device. Both tests read SignedInHome's server request counts by path to see what
 * the app sent.
 */
package com.quavidor.classic.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.SignedInHome;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FCMFirebaseMessagingServiceTest {

    /**
     * Taken from the Robolectric application; its shadow lists every notification the service
     * posts, and it also answers channel lookups by id.
     */
    private final NotificationManager mNotifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void pushNamingACategoryOpensThatCategoryFromItsNotification() {
        SignedInHome.signIn("listener501@example.com");
        FCMFirebaseMessagingService service = Robolectric.buildService(FCMFirebaseMessagingService.class).create().get();
        // A data-only message. The keys name the category and item to open, a banner image served
        // by the test server, a sound, and the notification whose read is reported later as
        // notifications/no01/read.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(Map.of(
                "message", "New this Month is out", "deepLinkCategory", "whatsnew", "deepLinkId", "wn01",
                "bannerUrl", SignedInHome.server().baseUrl() + "/images/banner-new-this-month.png", "isInternalLink", "true",
                "sound", "santoor.wav", "bucketId", "no01")).build());
        // The test waits instead of asserting at once, so posting may finish on a later looper
        // turn, such as after the banner is fetched.
        TestHost.idleUntil(() -> !shadowOf(mNotifications).getAllNotifications().isEmpty());

        Notification posted = shadowOf(mNotifications).getAllNotifications().get(0);
        assertEquals("Quavidor Classical", posted.getChannelId());
        // The sound named santoor.wav in the message is expected to resolve to the raw resource
        // santoor. It is checked on the channel because, on channel-based Android, the channel
        // carries the sound rather than the notification.
        assertEquals("the message's sound plays through the channel",
                Uri.parse("android.resource://com.quavidor.classic/" + R.raw.santoor),
                mNotifications.getNotificationChannel("Quavidor Classical").getSound());
        assertNotNull("banner", posted.bigContentView);
        // Reads the intent inside the PendingIntent, which is what a tap would launch, without
        // sending it.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());

        // The baseline is taken before the activity starts, so the final wait counts only reads
        // caused by opening the tapped intent.
        int reads = SignedInHome.server().requestCount("notifications/no01/read");
        // Starting HomeActivity with the saved intent stands in for the user's tap. The fragment
        // check then shows that the deep-link category was opened.
        HomeActivity home = SignedInHome.resume(Robolectric.buildActivity(HomeActivity.class, tapped).setup()).get();
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container)
                instanceof SpecialCategoryFragment);
        TestHost.idleUntil(() -> SignedInHome.server().requestCount("notifications/no01/read") > reads);
    }

    @Test
    public void homeRegistersTheDeviceWhenTheServiceIsGivenAToken() {
        HomeActivity home = SignedInHome.open("listener502@example.com").get();
        // The registration path is built from the signed-in user's id, so it is only known once
        // home is open.
        String register = "users/" + ClassicUtil.getUserId(home) + "/pushregister";
        // Nothing is registered before the service receives a token.
        assertEquals(0, SignedInHome.server().requestCount(register));
        Robolectric.buildService(FCMFirebaseMessagingService.class).create().get().onNewToken("fcm-token-502");
        // The subscribed flag is the signal that registration finished. The request count is
        // checked only after it is set.
        TestHost.idleUntil(() -> ClassicUtil.isSubscribedToNotification(home));
        assertTrue(SignedInHome.server().requestCount(register) > 0);
    }
}

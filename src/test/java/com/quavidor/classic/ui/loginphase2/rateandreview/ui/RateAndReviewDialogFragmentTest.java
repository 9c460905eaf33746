/*
 * Checks the rate-and-review prompt that HomeActivity shows a signed-in user. askForRating posts
 * SHOW_RATE_AND_REVIEW_DIALOG through NotificationManager and returns the fragment tagged
 * "dialog". That fragment's positive button leads to the rating dialog and then the store, and its
 * negative button leads to Contact Us. Each test counts "rate-review" requests on the test server
 * before acting and expects more afterwards. The first test also expects the prompt to stay away
 * once the preference "rate_review_alert_status" reads "stop".
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.ui.contactus.ContactUsFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.SignedInHome;

import com.quavidor.classic.utils.ClassicPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateAndReviewDialogFragmentTest {

    /** The prompt a playlist change asks for, as HomeActivity shows it from the stored user-app-info. */
    private static DialogFragment askForRating(HomeActivity home) {
        NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when Home chose not to show the prompt, which the last assertion of the
        // first test relies on.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void ratingIsSentThenTheStoreOpensAndThePromptIsNotShownAgain() {
        ActivityController<HomeActivity> controller = SignedInHome.open("listener401@example.com");
        HomeActivity home = controller.get();
        askForRating(home).getDialog().findViewById(R.id.alert_positive_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RateAndReviewDialogFragment rating = (RateAndReviewDialogFragment) home.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        // The count is taken just before the confirm click, so the later plus-one check counts
        // only the request that this click sends.
        int sent = SignedInHome.server().requestCount("rate-review");
        rating.getDialog().findViewById(R.id.btn_click_to_conform).performClick();

        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign to a local variable.
        Intent[] store = new Intent[1];
        // getNextStartedActivity removes the entry it returns, so the result is saved on the same
        // poll that finds it.
        TestHost.idleUntil(() -> (store[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The intent's data must be the store's details URI carrying this app's package name.
        assertEquals("market://details?id=" + home.getPackageName(), store[0].getDataString());
        assertEquals(sent + 1, SignedInHome.server().requestCount("rate-review"));

        // Back from the store, Home's resume reads user-app-info again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Home's resume fetches user-app-info asynchronously, so the test polls until the stored
        // status becomes "stop" before asking for the prompt again.
        TestHost.idleUntil(() -> "stop".equals(ClassicPrefUtils.getInstance(home).getPrefString("rate_review_alert_status", "")));
        assertNull(askForRating(home));
    }

    @Test
    public void notReallyLeadsToContactUs() {
        HomeActivity home = SignedInHome.open("listener402@example.com").get();
        int sent = SignedInHome.server().requestCount("rate-review");
        askForRating(home).getDialog().findViewById(R.id.alert_negative_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) instanceof ContactUsFragment);
        // The request is sent asynchronously after the click, so the test waits for the count to
        // rise instead of asserting it at once.
        TestHost.idleUntil(() -> SignedInHome.server().requestCount("rate-review") > sent);
    }
}

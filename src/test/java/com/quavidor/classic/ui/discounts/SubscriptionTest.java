/*
 * Drives the subscription flow as a signed-in user: plans, coupon prices, the state of residence,
 * and payment through the web gateway or Play billing, each of which must leave the user on trial
 * with nothing paid. The gateway round trip is done by hand: its activity is built from the intent
 * Home sent, and its result goes back through receiveResult. A third test starts as a guest and
 * checks that sign-in leads on to the plans. The helpers waitFor, text and tapRow are shared with
 * AvailOffersTest.
 */
package com.quavidor.classic.ui.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.inapp.CcavenueActivity;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeStart;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;
import com.quavidor.classic.utils.ClassicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** My Account → Subscribe: the plans, a coupon's price, and a Paytm payment left on the gateway page stays unpaid. */
    @Test
    public void plansCouponPriceAndGatewayPaymentStaysUnpaid() throws Exception {
        HomeActivity home = SignInHelper.signedInHome("plans-1", "9812300010");
        TestUser.drawerRow(home, 0);
        // Row 0 opens My Account, whose continue button leads on to the plans.
        home.findViewById(R.id.btn_continue_listen).performClick();
        RecyclerView plans = waitFor(home, R.id.subscription_item_list);
        TestHost.idleUntil(() -> plans.getAdapter().getItemCount() == 3);
        assertEquals("₹999 / year", text(home, R.id.total_amt_to_pay));

        applyCoupon(home, "RAGA20");
        TestHost.idleUntil(() -> home.findViewById(R.id.rl_show_coupon_code_parent).isShown());
        assertEquals("799.20", text(home, R.id.total_amt_to_pay));

        ((CheckBox) home.findViewById(R.id.current_location_checkbox)).setChecked(true);
        // The location checkbox is ticked just before this tap.
        home.findViewById(R.id.pay_now_btn).performClick();
        RecyclerView modes = waitFor(home, R.id.payment_type_list);
        TestHost.idleUntil(() -> modes.getAdapter().getItemCount() > 0);
        // Picks a payment mode by its displayed name, not by its position.
        tapRow(modes, "Paytm wallet");
        home.findViewById(R.id.pay_now).performClick();

        // A one-element array lets the lambda keep the result it found.
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        // Polls started activities until one with request code 2222 arrives; any others taken on
        // the way are dropped.
        TestHost.idleUntil(() -> (sent[0] = shadowOf(home).getNextStartedActivityForResult()) != null && sent[0].requestCode == 2222);
        CcavenueActivity gateway = Robolectric.buildActivity(CcavenueActivity.class, sent[0].intent).setup().get();
        WebView page = gateway.findViewById(R.id.webview);
        // The WebView does not run here: the user leaves the stand-in's gateway page by its cancel link, as it would.
        String failure = sent[0].intent.getStringExtra("failure_url");
        // The failure URL must answer 200 before the WebViewClient is told that the page finished
        // there, as a running WebView would report it.
        assertEquals(200, ((HttpURLConnection) new URL(failure).openConnection()).getResponseCode());
        shadowOf(page).getWebViewClient().onPageFinished(page, failure);
        // OK on the latest dialog, the one the gateway shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Hands the gateway's result code and data back to Home as its activity result.
        shadowOf(home).receiveResult(sent[0].intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        List<String> orders = SignInHelper.server().paymentOrderStatuses();
        // The last order recorded on the server is this payment's, and it ends cancelled, not
        // paid.
        assertTrue(orders.get(orders.size() - 1).endsWith(":paytm:cancelled"));
        assertEquals("trial", ClassicUtil.getUserStatus(home));
    }

    /** From the drawer's Subscription: a wrong code is refused, a coupon comes off again, the state is changed, and Google Play ends unpaid. */
    @Test
    public void couponRemovedWrongCodeRefusedAndBillingEndsUnpaid() {
        HomeActivity home = SignInHelper.signedInHome("plans-2", "9812300011");
        // Row 2 is the drawer's Subscription entry.
        TestUser.drawerRow(home, 2);
        RecyclerView plans = waitFor(home, R.id.subscription_item_list);
        TestHost.idleUntil(() -> plans.getAdapter().getItemCount() == 3);

        applyCoupon(home, "NOSUCHCODE");
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        DialogFragment refused = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertEquals("Invalid code", ((TextView) refused.getDialog().findViewById(R.id.alert_title)).getText().toString());
        // The alert is dismissed so the next coupon can be applied.
        refused.getDialog().findViewById(R.id.alert_positive_action).performClick();

        applyCoupon(home, "TAAL50");
        TestHost.idleUntil(() -> home.findViewById(R.id.rl_show_coupon_code_parent).isShown());
        assertEquals("229", text(home, R.id.total_amt_to_pay));
        // Closing the coupon restores the plan's own price at once, with no wait.
        home.findViewById(R.id.show_coupon_code_close_btn).performClick();
        assertEquals("₹279 / 3 months", text(home, R.id.total_amt_to_pay));

        // The state of residence, changed through its link, is saved at the API.
        TextView location = home.findViewById(R.id.current_location);
        // Waits for the location text; its first clickable span is the change link that is then
        // clicked.
        TestHost.idleUntil(() -> location.getText().length() > 0);
        ((Spanned) location.getText()).getSpans(0, location.length(), ClickableSpan.class)[0].onClick(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found once the link's work has run; position 3 is chosen and the test
        // waits for that state's name in the text.
        SelectLocationDialog states = TestUser.find(home, SelectLocationDialog.class);
        ((Spinner) states.getDialog().findViewById(R.id.location_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        states.getDialog().findViewById(R.id.btn_click_to_conform).performClick();
        TestHost.idleUntil(() -> location.getText().toString().contains("Maharashtra"));
        // Reads the saved state back from the API with the app's token, not from the screen.
        assertEquals("Maharashtra", SignInHelper.api("user-location", ClassicUtil.getAccessToken(home), null)
                .get("selectedState").getAsString());

        ((CheckBox) home.findViewById(R.id.current_location_checkbox)).setChecked(true);
        // The location checkbox is ticked just before this tap, as in the first test.
        home.findViewById(R.id.pay_now_btn).performClick();
        RecyclerView modes = waitFor(home, R.id.payment_type_list);
        TestHost.idleUntil(() -> modes.getAdapter().getItemCount() > 0);
        tapRow(modes, "Google Play");
        // Counted before paying, so the check below shows that the cancelled flow sent no
        // subscribe request.
        int subscribes = SignInHelper.server().requestCount("subscribe");
        home.findViewById(R.id.pay_now).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The billing stand-in answers as Play does for an unpaid user: the flow for the plan's product is cancelled.
        List<ShadowLog.LogItem> billing = ShadowLog.getLogsForTag("BillingClient");
        // Only the first comma-separated part of the last billing log line is compared: the
        // product and the response code.
        assertEquals("Billing flow for [tanpura_quarterly_in]: BillingResult{responseCode=" + BillingClient.BillingResponseCode.USER_CANCELED,
                billing.get(billing.size() - 1).msg.split(", ")[0]);
        assertEquals(subscribes, SignInHelper.server().requestCount("subscribe"));
        assertEquals("trial", ClassicUtil.getUserStatus(home));
    }

    /** A guest's Subscription row goes through sign-in, and Home then opens the plans for the user. */
    @Test
    public void guestSubscriptionSignsInFirst() {
        // The device id is set before the splash so this test gets its own guest.
        SignInHelper.device("plans-3");
        HomeActivity guest = HomeStart.fromSplash();
        TestUser.drawerRow(guest, 2);
        // Built from the intent Home started for sign-in.
        FirebaseUIActivity login = Robolectric.buildActivity(FirebaseUIActivity.class,
                SignInHelper.nextStarted(FirebaseUIActivity.class)).setup().get();
        SignInHelper.phone(login, "9812300017");
        // Home after sign-in, which must open the plans with no drawer tap.
        HomeActivity home = SignInHelper.home();
        RecyclerView plans = waitFor(home, R.id.subscription_item_list);
        TestHost.idleUntil(() -> plans.getAdapter().getItemCount() == 3);
    }

    private static void applyCoupon(HomeActivity home, String code) {
        ((EditText) home.findViewById(R.id.edittext_enter_coupon)).setText(code);
        // No wait here: callers wait for the outcome they expect.
        home.findViewById(R.id.apply_coupon_btn).performClick();
    }

    static <T> T waitFor(Activity activity, int id) {
        // A second of looper time first, then polling until the view exists; the cast to T is
        // unchecked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.idleUntil(() -> activity.findViewById(id) != null);
        return (T) activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the payment-mode row whose name is the text, as the list shows it. */
    static void tapRow(RecyclerView list, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so rows need not be laid out;
            // the first row with a matching name is clicked.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (name.equals(((TextView) row.itemView.findViewById(R.id.payment_type)).getText().toString())) {
                row.itemView.findViewById(R.id.container).performClick();
                return;
            }
        }
        // Reached only when no row shows the name.
        throw new AssertionError("no row " + name);
    }
}

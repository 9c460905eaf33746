/*
 * Drives the offers screen from Home's drawer: one test enters a discount code and then a
 * gift-card code and checks where each leads, and the other adds the purchase screen directly and
 * checks its options and its OK. Codes go in through enter, which reuses SubscriptionTest's
 * waitFor and text helpers.
 */
package com.quavidor.classic.ui.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavidor.classic.R;
import com.quavidor.classic.TestHost;
import com.quavidor.classic.TestUser;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.loginphase2.newlogin.SignInHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AvailOffersTest {

    /** Offers: a discount code goes on to the plans with its price; a gift card opens the voucher screen, whose redemption the server refuses. */
    @Test
    public void discountCodeGoesToPlansAndGiftCardToVoucher() {
        HomeActivity home = SignInHelper.signedInHome("offers-1", "9812300013");
        TestUser.drawerRow(home, 3);
        enter(home, "RAGA20");
        // Null check first: the coupon view exists only once the plans screen has been added.
        TestHost.idleUntil(() -> home.findViewById(R.id.rl_show_coupon_code_parent) != null
                && home.findViewById(R.id.rl_show_coupon_code_parent).isShown());
        assertEquals("799.20", SubscriptionTest.text(home, R.id.total_amt_to_pay));

        // Back leaves the plans, so the drawer row opens the offers screen again for the second
        // code.
        home.onBackPressed();
        TestUser.drawerRow(home, 3);
        enter(home, "GIFTCARD1");
        TestHost.idleUntil(() -> home.findViewById(R.id.voucher_value) != null);
        home.findViewById(R.id.apply_btn).performClick();
        // The server's refusal arrives as an alert dialog, found by its tag once it appears.
        TestHost.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment") != null);
        DialogFragment refused = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        assertEquals("Cannot redeem", ((TextView) refused.getDialog().findViewById(R.id.alert_title)).getText().toString());
    }

    /** The purchase screen (which nothing opens) lists the purchase options, and OK opens the offers for the one picked. */
    @Test
    public void purchaseScreenListsOptionsAndOpensOffers() {
        HomeActivity home = SignInHelper.signedInHome("offers-2", "9812300016");
        // Added to Home's main container on the back stack.
        home.loadFragment(R.id.home_frame_container, new PurchaseFragment(), null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        RadioGroup options = SubscriptionTest.waitFor(home, R.id.purchases_radio_gp);
        // Waits until all five options are filled in.
        TestHost.idleUntil(() -> options.getChildCount() == 5);
        assertEquals("Credit / Debit card", ((RadioButton) options.getChildAt(0)).getText().toString());
        home.findViewById(R.id.ok_btn).performClick();
        // A second of looper time lets OK's fragment transaction commit before the child container
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container) instanceof AvailOffersFragment);
    }

    private static void enter(HomeActivity home, String code) {
        EditText field = SubscriptionTest.waitFor(home, R.id.edittext_enter_coupon);
        field.setText(code);
        home.findViewById(R.id.apply_coupon).performClick();
        // The looper runs for a second after the tap so the tap's work runs; callers still wait
        // for the result they expect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

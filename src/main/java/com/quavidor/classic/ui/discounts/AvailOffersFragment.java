/*
 * Lets a user enter a coupon code before buying a subscription, and blocks coupon entry when an
 * existing subscription makes it pointless. Creating the view validates the access token, requests
 * the subscription status and stores any returned subscription details through ClassicUtil. For
 * store-billed subscriptions, and for some wallet or card modes in a grace state or with
 * auto-renewal, the input is disabled and an alert closes the screen. Applying a code validates
 * the token, posts the code, and, based on the response's coupon format and type, opens a voucher
 * screen, shows a free-trial message or opens the subscription-off screen. Error code 2009 asks
 * for confirmation and resends the code with the "redeem" action.
 */
package com.quavidor.classic.ui.discounts;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ApplyCoupon;
import com.quavidor.classic.model.ApplyCouponData;
import com.quavidor.classic.model.Coupon;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.GetMyCoupon;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.DateTimeHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, apply and skip views, and as the TextWatcher on the
 * coupon field.
 */
public class AvailOffersFragment extends BaseFragment implements View.OnClickListener, TextWatcher {
    /**
     * Passed as the tag on every RenewTokenManager.validateToken call made here.
     */
    private static final String TAG = "AvailOffersFragment";

    private ClassicTextView mApplyCoupon;
    private ClassicTextView mSkipCoupon;
    private EditText mCouponCode;
    /**
     * Read in showSubscriptionOffDialog, where 1 to 4 select a dialog type and anything else
     * selects the card type. Also read in getPaymentType, where 2 adds the "boku" payment mode to
     * the apply request.
     */
    private int mPurchaseType;
    private String mPaymentMode;
    /**
     * When it is "percent" or "discount", applying opens the subscription-off screen without
     * calling the apply API. Any edit to the coupon field resets it to null.
     */
    private String mOfferType = null;
    /**
     * Chooses what the free-trial OK button does in showMessage: go back and notify observers, or
     * open the accounts screen.
     */
    private boolean mIsFromProfile = false;
    /**
     * Read from the "fromLhs" argument, which create does not set, so it is true only if a caller
     * adds that key to the arguments.
     */
    private boolean mFromLhs;
    private MediaRouteButton mMediaRouteButton;

    private ProgressBar mProgressBar;

    /**
     * Stores the purchase type and profile flag under the keys that initializeUi reads back, with
     * defaults of 0 and false. The same bundle is later reused by showSubscriptionOffDialog.
     */
    public static AvailOffersFragment create(final int paymentType, boolean isFromProfile) {
        AvailOffersFragment availOffersFragment = new AvailOffersFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("purchase_type", paymentType);
        bundle.putBoolean("is_from_profile", isFromProfile);
        availOffersFragment.setArguments(bundle);
        return availOffersFragment;
    }

    /**
     * Overriding to inflate view in order to perform following operations:
     * initToolBar -> update the toolbar title
     * initializeUI -> find views by id and set listeners
     *
     * @param inflater           to inflate the UI
     * @param container          to hold the child views
     * @param savedInstanceState to get the bundle if any.
     * @return inflated view as per layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.avail_offers_fragment, container, false);
        // initToolBar must run before setMediaRouteButton, because it assigns mMediaRouteButton.
        initToolBar(view);
        // initializeUI must run before validateCheckSubscriptionStatus, because that method and
        // its callbacks touch mSkipCoupon and mProgressBar.
        initializeUI(view);
        setMediaRouteButton(mMediaRouteButton);
        validateCheckSubscriptionStatus();
        logScreenVisitEvent();
        return view;
    }

    /**
     * Setting title and back button for toolbar, along with casting view.
     *
     * @param view in which the casting view resides.
     */
    private void initToolBar(final View view) {
        ((ClassicTextView) view.findViewById(R.id.title_toolbar)).setText(getString(R.string.apply_coupons));
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
        // The cast button starts hidden on this payment screen.
        mMediaRouteButton.setVisibility(View.GONE);
    }

    /**
     * Update the received arguments.
     */
    @Override
    protected void initializeUi() {
        // Restores the values that create packed into the arguments. Nothing is set when there are
        // no arguments, so the fields keep their defaults: type 0 and not from profile.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mPurchaseType = bundle.getInt("purchase_type", 0);
            mFromLhs = bundle.getBoolean("fromLhs", false);
            mIsFromProfile = bundle.getBoolean("is_from_profile", false);

            // The "fromLhs" flag overrides any passed purchase type with 3, which
            // showSubscriptionOffDialog maps to the VOUCHER dialog type.
            if (mFromLhs) {
                mPurchaseType = 3;
            }

        }
    }

    /**
     * Records an analytics browse event with screen type "payment" and the apply-coupons title as
     * the screen name.
     */
    private void logScreenVisitEvent() {
        final Bundle bundle = new Bundle();
        bundle.putString("screen_type", "payment");
        bundle.putString("screen_name", getString(R.string.apply_coupons));
        AnalyticsManager.getInstance(this.getActivity()).logAppBrowseEvent(bundle);
    }

    /**
     * Initializing the views.
     *
     * @param view to hold all child views.
     */
    private void initializeUI(final View view) {
        // Shows the stored notification count on this screen's badge before the coupon views are
        // wired.
        final int notificationCount = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(view, notificationCount);
        mCouponCode = (EditText) view.findViewById(R.id.edittext_enter_coupon);
        mApplyCoupon = (ClassicTextView) view.findViewById(R.id.apply_coupon);
        mSkipCoupon = (ClassicTextView) view.findViewById(R.id.skip_coupon);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mApplyCoupon.setOnClickListener(this);
        mSkipCoupon.setOnClickListener(this);
        // Registering the fragment as a TextWatcher is what lets beforeTextChanged reset
        // mOfferType on edits.
        mCouponCode.addTextChangedListener(this);
    }

    /**
     * Validate the token and then check for subscription status.
     */
    private void validateCheckSubscriptionStatus() {
        // Skip stays hidden until the status request answers; both the success and error listeners
        // show it again. With no network or a failed token it remains hidden.
        mSkipCoupon.setVisibility(View.INVISIBLE);
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // Token validation completes asynchronously, so onSuccess checks that the fragment is
            // still attached before sending the status request.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }
                    checkSubscriptionStatus();
                }

                @Override
                public void onFailed() {
                    // On token failure the user is signed out through the host activity, which
                    // must be a BaseMiniPlayerActivity or the cast throws ClassCastException.
                    mProgressBar.setVisibility(View.GONE);
                    if (getActivity() == null) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            // Offline, the status is never checked and the no-network dialog is shown instead.
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Requests the subscription status. If the subscription is active, a popup is
     * presented and the coupon input is disabled.
     */
    public void checkSubscriptionStatus() {
        final String path = UrlConstants.getSubscriptionStatus();
        // Builds a GET request that Gson parses into SubscriptionStatus, with fresh success and
        // error listeners for each call.
        final GsonRequest<SubscriptionStatus> getSubscriptionStatusRequest = new GsonRequest<>(Request.Method.GET, path, SubscriptionStatus.class, null, handelSubscriptionStatusSuccess(), handelSubscriptionStatusError());
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getSubscriptionStatusRequest);
    }

    /**
     * @return response listener that handles successful check subscription status api
     * response.
     */
    private Response.Listener<SubscriptionStatus> handelSubscriptionStatusSuccess() {
        return new Response.Listener<SubscriptionStatus>() {
            @Override
            public void onResponse(SubscriptionStatus response) {
                // The fragment may already be detached when the response arrives
                if (getActivity() == null) {
                    return;
                }
                // A non-null response with no data reaches savePaymentModeInformation(null), which
                // does nothing, so a user without a subscription keeps the coupon input enabled.
                mProgressBar.setVisibility(View.GONE);
                mSkipCoupon.setVisibility(View.VISIBLE);
                if (response != null) {
                    mProgressBar.setVisibility(View.GONE);
                    if (response != null && response.getData() != null) {
                        savePaymentModeInformation(response.getData());
                    } else {
                        // User is not subscribed
                        savePaymentModeInformation(null);
                    }
                }
            }
        };
    }

    /**
     * Check subscription status api error
     *
     * @return error listener that handles error response of check subscription
     * status api.
     */
    private Response.ErrorListener handelSubscriptionStatusError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may already be detached when the response arrives
                if (getActivity() == null) {
                    return;
                }
                // Any error is treated as "not subscribed": skip is shown and coupon entry stays
                // usable.
                mProgressBar.setVisibility(View.GONE);
                mSkipCoupon.setVisibility(View.VISIBLE);
                // User is not subscribed
                savePaymentModeInformation(null);
            }
        };
    }

    /**
     * Persists the subscription through ClassicUtil, then sets mPaymentMode before updateUI reads
     * it. A null subscription writes nothing, so previously stored values stay as they were. Each
     * timestamp is written only when non-empty, keeping any older stored date otherwise.
     */
    private void savePaymentModeInformation(final Subscription subscription) {
        if (subscription != null) {
            if (!TextUtils.isEmpty(subscription.getCreatedTimestamp())) {
                ClassicUtil.setSubscriptionDate(getActivity(), subscription.getCreatedTimestamp());
            }
            if (!TextUtils.isEmpty(subscription.getExpireTimestamp())) {
                ClassicUtil.setSubscriptionExpiryDate(getActivity(), subscription.getExpireTimestamp());
            }
            ClassicUtil.setIsUserSubscribed(getActivity(), true);
            ClassicUtil.setSubscriptionPaymentMode(getActivity(), subscription.getPaymentMode());
            ClassicUtil.setSubscriptionAutoRenewalStatus(getActivity(), subscription.isAutorenewal());
            mPaymentMode = subscription.getPaymentMode();

            updateUI(subscription);
        }
    }

    /**
     * Requires mPaymentMode to be non-null, since equalsIgnoreCase is called on it directly.
     */
    private void updateUI(final Subscription subscription) {
        // Store-billed modes ("android" or the iOS string) always block coupons, whatever the
        // status or auto-renewal flag.
        if (mPaymentMode.equalsIgnoreCase("android")
                || mPaymentMode.equalsIgnoreCase(getString(R.string.ios))) {
            final String message = getString(R.string.coupon_already_subscribed);
            handelAutoRenewal(message);
        } else if (mPaymentMode.equalsIgnoreCase("paytm") || mPaymentMode.equalsIgnoreCase("mobikwik") || mPaymentMode.equalsIgnoreCase("ccavenueSI") || mPaymentMode.equalsIgnoreCase("oxigen")) {
            final String status = subscription.getStatus();
            // The lowercase contains test catches "grace", "gracepause" and any other status
            // containing "grace". Statuses that are not exactly one of the first two leave
            // graceMessage null and fall back to the auto-renewal check.
            if (status.toLowerCase().contains("grace")) {
                final String startDate = DateTimeHelper.getDateWithoutTime(subscription.getCreatedTimestamp());
                String graceDays = "";
                if (subscription.getCreatedTimestamp() != null && subscription.getExpireTimestamp() != null) {
                    // graceDays is the day difference between the expiry and creation timestamps.
                    // It stays an empty string when either timestamp is null.
                    final long days = DateTimeHelper.getDaysDifference(subscription.getExpireTimestamp(), subscription.getCreatedTimestamp());
                    graceDays = String.valueOf(days);
                }

                final String expireDate = DateTimeHelper.getDateWithoutTime(subscription.getExpireTimestamp());

                String graceMessage = null;

                if (status.equalsIgnoreCase("grace")) {
                    // The plain grace template takes the start date, day count, expiry date and
                    // payment mode, in that order.
                    graceMessage = getString(R.string.grace_period1, startDate, graceDays, expireDate, mPaymentMode);
                } else if (status.equalsIgnoreCase("gracepause")) {
                    if (mPaymentMode.equalsIgnoreCase("ccavenueSI")) {
                        // For ccavenueSI in "gracepause", the template takes only the start date.
                        graceMessage = getString(R.string.grace_period2_ccavenue, startDate);
                    } else {
                        graceMessage = getString(R.string.grace_period2, startDate, graceDays, mPaymentMode);
                    }
                }
                if (graceMessage != null) {
                    handelAutoRenewal(graceMessage);
                } else {
                    if (subscription.isAutorenewal()) {
                        final String message = getString(R.string.coupon_already_subscribed);
                        handelAutoRenewal(message);
                    }
                }
            } else {
                if (subscription.isAutorenewal()) {
                    final String message = getString(R.string.coupon_already_subscribed);
                    handelAutoRenewal(message);
                }
            }
        }
    }

    /**
     * Locks the screen by hiding skip and disabling the input and apply views, then shows an
     * alert. The alert has an empty negative label, and its OK button leaves the screen through a
     * back press.
     */
    private void handelAutoRenewal(final String message) {
        mSkipCoupon.setVisibility(View.INVISIBLE);
        mCouponCode.setEnabled(false);
        mApplyCoupon.setEnabled(false);
        mFragmentInteractionListener.showAlert(
                getString(R.string.subscription), message,
                getString(R.string.ok),
                "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        getActivity().onBackPressed();
                    }
                }, null, false);
    }

    /**
     * To update the coupon code if available
     *
     * @param result contains the information of coupon code.
     */
    private void saveCouponInformation(final GetMyCoupon result) {
        // Expects data and coupon to be non-null. The caller checks data but not the coupon.
        mOfferType = result.getData().getCoupon().getType();
    }

    /**
     * It will get the user's coupon code info. If data is null then
     * the user has no coupon code. Otherwise the coupon code is filled into the input field.
     */
    private void getMyCoupon() {
        // Does nothing when offline, unlike validateApplyCoupon, which shows a no-network dialog.
        // The coupon GET is sent only after the token validates.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    final String path = UrlConstants.getMyCouponUrl();
                    final GsonRequest<GetMyCoupon> getMyCouponRequest = new GsonRequest<>(Request.Method.GET, path, GetMyCoupon.class, null, handelGetMyCouponSuccess(), handelGetMyCouponError());
                    VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getMyCouponRequest);
                }

                @Override
                public void onFailed() {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, TAG);
        }
    }

    /**
     * @return response listener that handles error response of get my coupon api.
     */
    private Response.ErrorListener handelGetMyCouponError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * @return response listener that handles successful get my coupon api response.
     */
    private Response.Listener<GetMyCoupon> handelGetMyCouponSuccess() {
        return new Response.Listener<GetMyCoupon>() {
            @Override
            public void onResponse(final GetMyCoupon result) {
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                // A coupon is used only when data is present and the meta code is 0. getMeta() is
                // expected to be non-null whenever data is.
                if (result != null && result.getData() != null && result.getMeta().getCode() == 0) {
                    saveCouponInformation(result);
                    mCouponCode.setText(result.getData().getCoupon().getCode());
                }
            }
        };
    }

    /**
     * To add authorization in order to call private api.
     *
     * @param headers of getHeader method
     * @param context context of activity
     */
    private void addAccessToken(final Map<String, String> headers, final Context context) {
        // Adds an Authorization header of the form "Bearer " followed by the stored token, and
        // only when a non-empty token is stored.
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            final String auth_token = "Bearer " + ClassicUtil.getAccessToken(getActivity());
            headers.put("Authorization", auth_token);
        }
    }

    private void showSubscriptionOffDialog(final ApplyCoupon response) {
        // Pops this screen with a back press before building the off screen. The new fragment's
        // arguments must be non-null, since the bundle from SubscriptionOffFragment.create is
        // written to directly.
        getActivity().onBackPressed();
        final SubscriptionOffFragment subscriptionOffFragment = SubscriptionOffFragment.create(response);
        final Bundle bundle = subscriptionOffFragment.getArguments();
        // Purchase types map as 1 to GOOGLE_IN_APP, 2 to BOKU, 3 to VOUCHER and 4 to PAYTM. Any
        // other value, such as create's default of 0, gives CC_AVENUE_CREDIT_OR_DEBIT_CARD.
        switch (mPurchaseType) {
            case 1:
                bundle.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.GOOGLE_IN_APP);
                break;

            case 2:
                bundle.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.BOKU);
                break;

            case 3:
                bundle.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.VOUCHER);
                break;

            case 4:
                bundle.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.PAYTM);
                break;

            default:
                bundle.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.CC_AVENUE_CREDIT_OR_DEBIT_CARD);
                break;
        }
        // Forwards the purchase type and profile flag so the next screen knows the same purchase
        // context.
        bundle.putInt("purchase_type", mPurchaseType);
        bundle.putBoolean("is_from_profile", mIsFromProfile);
        subscriptionOffFragment.setArguments(bundle);
        // Replaces the child container and adds the change to the back stack, using push
        // animations.
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, subscriptionOffFragment, "HomeActivity", R.anim.push_left_in, R.anim.push_right_out,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Apply coupon: the apply coupon api is called only if the coupon code is
     * not empty. For percent and discount offers the subscription off screen is shown directly.
     */
    private void performApplyCouponOperation() {
        // An empty field shows the invalid-code alert and sends no request.
        if (TextUtils.isEmpty(mCouponCode.getText())) {
            showMessage(getString(R.string.invalid_code), getString(R.string.valid_coupon), false);
        } else {
            // A code whose offer type is already known as percent or discount skips the API and
            // opens the off screen with a null response.
            if (mOfferType != null && (mOfferType.equals("percent") || mOfferType.equals("discount"))) {
                showSubscriptionOffDialog(null);
            } else {
                validateApplyCoupon(mCouponCode.getText().toString(), "");
            }
        }
    }

    /**
     * Validates the token and then applies the coupon.
     *
     * @param couponCode user coupon code.
     * @param action     String value associated with coupon
     */
    private void validateApplyCoupon(final String couponCode, final String action) {
        // The progress bar is hidden again on token failure, when offline, or in the apply error
        // listener.
        mProgressBar.setVisibility(View.VISIBLE);
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // applyCoupon repeats the connectivity check and token validation before posting, so a
            // successful apply goes through two token validations.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    applyCoupon(couponCode, action);
                }

                @Override
                public void onFailed() {
                    mProgressBar.setVisibility(View.GONE);
                    if (getActivity() == null) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * @param applyCoupon applied coupon response shown on the subscription off screen.
     */
    private void launchSubscriptionOffScreen(final ApplyCoupon applyCoupon) {
        showSubscriptionOffDialog(applyCoupon);
    }

    /**
     * @param applyCouponCode coupon code through which apply coupon request will be built.
     * @param action          String value associated with coupon.
     */
    private void applyCoupon(final String applyCouponCode, final String action) {
        // Offline at this point, nothing is sent and no dialog is shown.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    performApplyCoupon(applyCouponCode, action);
                }

                @Override
                public void onFailed() {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, TAG);
        }
    }

    private void performApplyCoupon(final String applyCouponCode, final String action) {
        // Form parameters always include the coupon. "action" is added only when non-empty, which
        // is "redeem" from the 2009 dialog. "paymentMode" is added only for type 2. For example, a
        // type-2 purchase with action "" posts {coupon, paymentMode=boku}.
        final Map<String, String> params = new HashMap<>();
        params.put("coupon", applyCouponCode);
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
        }

        if (getPaymentType() != null) {
            params.put("paymentMode", getPaymentType());
        }

        // The apply URL is built from the stored user id.
        final String path = UrlConstants.getApplyCouponCodeUrl(ClassicUtil.getUserId(getActivity()));

        final GsonRequest<ApplyCoupon> checkCouponRequest = new GsonRequest<>(Request.Method.POST, path, ApplyCoupon.class, params, null, handelApplyCouponSuccess(), handelApplyCouponError());
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(checkCouponRequest);
    }

    /**
     * Only purchase type 2 returns a mode, "boku". Every other type returns null, so the parameter
     * is left out.
     */
    private String getPaymentType() {
        if (2 == mPurchaseType) {
            return "boku";
        }
        return null;

    }

    private Response.Listener<ApplyCoupon> handelApplyCouponSuccess() {
        return new Response.Listener<ApplyCoupon>() {
            @Override
            public void onResponse(final ApplyCoupon response) {
                // Expects the response and its data to be non-null. A null coupon leads to no
                // further change on screen.
                final Coupon coupon = response.getData().getCoupon();
                if (coupon != null) {
                    // A physical coupon always opens the voucher screen, whatever its type.
                    // Otherwise "free" starts a trial, and any other type opens the off screen
                    // with this response.
                    if ("physical".equals(coupon.getFormat())) {
                        launchRedeemVoucherFragment(response);
                    } else {
                        if ("free".equals(response.getData().getCoupon().getType())) {
                            // Trial dates are saved before the message is shown. Its OK button,
                            // with shouldLaunchAccount true, leaves this screen.
                            saveTrialExpiryTime(response.getData());
                            showMessage(response.getData().getHeader(), response.getData().getMessage(), true);
                        } else {
                            launchSubscriptionOffScreen(response);
                        }
                    }
                }

            }
        };
    }

    private Response.ErrorListener handelApplyCouponError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // The progress bar is hidden before the detach check, so it is cleared even if the
                // fragment is no longer attached.
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                handleCouponFailureResponse(error);
            }
        };
    }

    /**
     * Handle the error response of apply coupon request.
     * Code 2009 -> a confirmation popup will be shown to user.
     * If he presses continue, the apply coupon request is sent again with action
     * redeem.
     *
     * @param error parameter that contains error response.
     */
    private void handleCouponFailureResponse(final VolleyError error) {
        // A null result means there was no body or it could not be parsed. The user then sees the
        // generic "offer not available" message under the invalid-code title.
        final ErrorMessage errorMessage = getVolleyError(error);
        if (errorMessage != null) {
            // 2009 is the one code that asks for confirmation. Every other code shows the server's
            // error and debug messages.
            if (errorMessage.getCode() == 2009) {
                showWarningMessage(error);
            } else {
                showMessage(errorMessage.getErrorMessage(), errorMessage.getDebugMessage(), false);
            }
        } else {
            final String errorMessageForNoCoupon = getString(R.string.avail_offers_not_available);
            showMessage(getString(R.string.invalid_code), errorMessageForNoCoupon, false);
        }
    }

    private ErrorMessage getVolleyError(final VolleyError error) {
        // Errors without a network response or body, such as timeouts, carry no server metadata.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }
        // The body bytes are decoded with the platform default charset.
        String errorData = new String(error.networkResponse.data);
        try {
            final JSONObject responseObject = new JSONObject(errorData);
            // getJSONObject throws JSONException when "meta" is missing, which the catch below
            // turns into a null return.
            final JSONObject metadataObject = responseObject.getJSONObject("meta");
            if (TextUtils.isEmpty(metadataObject.toString())) {
                return null;
            }
            final Type type = new TypeToken<ErrorMessage>() {
            }.getType();
            // Gson maps the "meta" object's fields onto ErrorMessage.
            return new Gson().fromJson(metadataObject.toString(), type);
        } catch (JSONException e) {
            // Parse failures are logged and fall through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shows the warning for error code 2009.
     * <p>
     * If user presses continue the apply coupon request is sent with action redeem,
     * otherwise no other operation will be performed.
     *
     * @param error parameter that contains error response.
     */
    private void showWarningMessage(final VolleyError error) {
        // Parses the same error again. It is non-null here because this method is reached only
        // after handleCouponFailureResponse parsed this error successfully.
        final ErrorMessage errorMessage = getVolleyError(error);
        mFragmentInteractionListener.showAlert(
                errorMessage.getErrorMessage(), errorMessage.getDebugMessage(),
                getString(R.string.continue_txt),
                getString(R.string.cancel).toUpperCase(),
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        // Continue re-reads the field's current text and resends it with "redeem",
                        // repeating the full token validation path.
                        validateApplyCoupon(mCouponCode.getText().toString(), "redeem");
                    }
                }, new AlertDialogFragment.AlertNegativeActionListener() {
                    // Cancel has an empty handler, so no request is sent.
                    @Override
                    public void onNegetiveAction() {

                    }
                }
                , false);
    }

    private void launchRedeemVoucherFragment(final ApplyCoupon response) {
        // Pops this screen before the voucher fragment is loaded, with no enter or exit
        // animations.
        getActivity().onBackPressed();
        final RedeemVoucherFragment fragment = RedeemVoucherFragment.create(response);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fragment, "HomeActivity", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Each trial date is stored only when present and non-empty, after conversion through
     * ClassicUtil.getStartDate.
     */
    private void saveTrialExpiryTime(final ApplyCouponData applyCouponData) {

        if (applyCouponData != null && !TextUtils.isEmpty(applyCouponData.getTrialStartDate())) {
            ClassicUtil.setCreatedTimeStamp(getActivity(), ClassicUtil.getStartDate(applyCouponData.getTrialStartDate()));
        }

        if (applyCouponData != null && !TextUtils.isEmpty(applyCouponData.getTrialExpiry())) {
            ClassicUtil.setTrialExpiry(getActivity(), ClassicUtil.getStartDate(applyCouponData.getTrialExpiry()));
        }

    }

    /**
     * @return initial delay for this fragment
     */
    @Override
    protected int getInitialDelay() {
        // The initial delay equals the fragment transition duration resource, in the resource's
        // own units.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    /**
     * This screen ignores the base class's cast-visibility, download and drawer-selection hooks.
     */
    @Override
    protected void castIconVisibility(final boolean isVisible) {
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification eventType, Bundle bundle) {
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Refreshes the badge on this fragment's current root view.
        setNotificationCount(getView(), count);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    /**
     * The OK action does something only when shouldLaunchAccount is true, which is set only on the
     * free-trial path. Every other alert just closes.
     */
    private void showMessage(final String title, final String message, final boolean shouldLaunchAccount) {
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                if (shouldLaunchAccount) {
                    if (mIsFromProfile) {
                        // From the profile, the screen goes back and observers get the
                        // trial-applied notification with no payload.
                        getActivity().onBackPressed();
                        NotificationManager.getInstance().notifyObservers(Notification.EXTRA_TRAIL_APPLIED_SUCCESSFULLY, null);
                    } else {
                        // The fragment is removed before the attachment check, because after
                        // removal getActivity can return null and launchMyAccounts could not be
                        // reached.
                        mFragmentInteractionListener.removeFragment(AvailOffersFragment.this);
                        if (getActivity() == null) {
                            return;
                        }
                        ((BaseMiniPlayerActivity) getActivity()).launchMyAccounts();
                    }
                }
            }
        }, null, false);
    }

    @Override
    public void onClick(View v) {
        // Every handled click hides the keyboard first, so it does not stay open over the next
        // screen or dialog.
        final int id = v.getId();
        if (id == R.id.back_btn) {
            hideSoftKeyBoard();
            getActivity().onBackPressed();
        } else if (id == R.id.apply_coupon) {
            hideSoftKeyBoard();
            performApplyCouponOperation();
        } else if (id == R.id.skip_coupon) {
            hideSoftKeyBoard();
            // Skip opens the subscription-off screen with no coupon response.
            showSubscriptionOffDialog(null);
        }
    }

    /**
     * Hides the keyboard only when some view has focus, since hideSoftInputFromWindow needs that
     * view's window token.
     */
    private void hideSoftKeyBoard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any change to the field clears the known offer type, so an edited code always goes
        // through the apply endpoint.
        if (mOfferType != null) {
            mOfferType = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}

/*
 * Runs a subscription checkout screen. After the access token is validated it loads the plan list
 * for the chosen payment type, then the user's subscription status, then a second plan list used
 * for in-app products, and renders the selected plan's price. From there the user can apply or
 * cancel a coupon, confirm a state of residence, and pay. Paying either redeems a zero-amount
 * coupon, posts a subscription request whose HTML or URL is opened in a payment activity, or opens
 * a payment-type dialog whose item clicks lead to those requests or to the Play Billing flow. Most
 * methods read and write the shared fields mSelectedPlan, mAmount, mOfferCode, mDiscountedPrice
 * and mSelectedPaymentMode, so coupon and price updates must run before any payment request is
 * built.
 */
package com.quavidor.classic.ui.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.inapp.BokuPayment;
import com.quavidor.classic.inapp.CcavenueActivity;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ApplyCoupon;
import com.quavidor.classic.model.ApplyCouponData;
import com.quavidor.classic.model.Coupon;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.InAppProductListResponse;
import com.quavidor.classic.model.InappSubscriptionPlansResponse;
import com.quavidor.classic.model.Location;
import com.quavidor.classic.model.LocationResponse;
import com.quavidor.classic.model.Payment;
import com.quavidor.classic.model.Plans;
import com.quavidor.classic.model.RemoveCoupon;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.SubscriptionResponse;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.custom.LinearLayoutManager;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.DateTimeHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also receives three callbacks: plan taps from ChooseSubscriptionOffPlanAdapter
 * (showPaymentScreen), payment-type taps from SubscriptionPlanTypeDialog (onPaymentItemClicked)
 * and state changes from SelectLocationDialog (onLocationSelected). The host activity must
 * implement SubscriptionCallback, because onAttach casts to it and throws otherwise.
 */
public class SubscriptionOffFragment extends BaseFragment implements View.OnClickListener,
        ChooseSubscriptionOffPlanAdapter.OnPaymentSelected, SubscriptionPlanTypeDialog.IPaymentTypeItemClickListener,
        SelectLocationDialog.OnLocationUpdated {

    /**
     * Passed as the caller tag to every RenewTokenManager.validateToken call, and as the fragment
     * tag when the location dialog is shown.
     */
    private static final String TAG = SubscriptionOffFragment.class.getSimpleName();

    private ChooseSubscriptionOffPlanAdapter mChooseSubscriptionPlanAdapter;

    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerView mList;

    private ClassicTextView mSubscriptionAmt;

    private ClassicTextView mTotalAmt;

    private LinearLayout mApplyCouponParent;

    private EditText mCouponCode;

    private RelativeLayout mShowCouponCodeParent;

    private TextView mShowCouponCode;

    private ImageView mShowCouponCodeCloseBtn;

    private ClassicTextView mDiscountPercentage;

    private ClassicTextView mDiscount;

    private LinearLayout mPayNowButton;

    private ProgressBar mProgressBar;

    private LinearLayout mSubscriptionOffLayout;

    private ScrollView mScrollView;

    private ClassicTextView mApplyCouponBtn;

    /**
     * Stays null until saveCouponInformation runs, which sets it to the coupon code, or to "" when
     * there is no coupon. isCouponApplied calls equals on it, so it relies on
     * showSubscriptionTypeLayout having run setAppliedCoupon first.
     */
    private String mOfferCode = null;

    private String mOfferDescription = null;

    private String mOfferValue = null;

    /**
     * When non-null, setSelectionPricePoint shows this coupon price as the total and leaves
     * mAmount as the coupon set it, instead of deriving both from the plan.
     */
    private String mDiscountedPrice = null;

    private String mOriginalPrice = null;

    /**
     * Amount sent as "amount" in subscription requests. It is parsed from the plan's amount string
     * (for example "199" gives 199.0), or taken from the coupon data when a coupon is applied. A
     * value of exactly 0 makes pay-now redeem the coupon instead of charging.
     */
    private double mAmount = 0;

    private ArrayList<Plans> mPlans;

    /**
     * Plan whose period, currency, country code and product id go into every payment request. It
     * is set by the default-plan pick, by a matching coupon plan, and by adapter taps.
     */
    private Plans mSelectedPlan;

    /**
     * Starts as the "paymentMode" argument and is overwritten by each launcher.
     * getInitialPaymentMode turns it into the plan query type, getPaymentMode turns it into the
     * request's "paymentMode", and showPaymentWebView uses it to pick the activity to open.
     */
    private SubscriptionDialogType mSelectedPaymentMode;

    private boolean mIsFromProfile;

    /**
     * Payment-type text that getSubscriptionPlans puts in the plan list URL. It is worked out once
     * in onCreateView.
     */
    private String mPaymentType;

    private String mSelectedCountry = null;

    /**
     * Request code handed to the Play services error dialog that checkPlayServices builds.
     */
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    /**
     * Stays null until storeGoogleInAppProductList is called from outside.
     * launchGoogleInAppSubscription matches its entries against the selected plan's period.
     */
    private ArrayList<Plans> mGooglePlans;

    /**
     * Set when the in-app product request fails or returns no data. It only decides which error
     * text launchGoogleInAppSubscription shows when mGooglePlans is still null.
     */
    private boolean mUnableToFetchInformation = false;

    /**
     * Read from the "purchase_type" argument, with 0 as the default. A value of 2 routes pay-now
     * straight to BOKU and adds "boku" to coupon requests, 4 routes straight to PAYTM, and 1 marks
     * the plans as limited for the type dialog.
     */
    private int mPurchaseType;

    /**
     * Empty until a coupon response arrives. logPlanSelectedEvent adds it to the event only when
     * it is non-empty.
     */
    private String mAppliedCouponId = "";

    /**
     * Payment modes this screen can launch. The two mapping methods turn them into different
     * strings: both CC_AVENUE values become "ccavenue" for the plan query but "cc-avenue" for the
     * subscription request, and GOOGLE_IN_APP and VOUCHER get text only in the plan query.
     */
    public enum SubscriptionDialogType {
        CC_AVENUE_NET_BANKING,
        CC_AVENUE_CREDIT_OR_DEBIT_CARD,
        BOKU,
        GOOGLE_IN_APP,
        PAYTM,
        PLUTO,
        MOBIKWIK,
        OXIGEN,
        VOUCHER
    }

    /**
     * Host activity, cast in onAttach. It receives the in-app product list and the in-app purchase
     * launch.
     */
    private SubscriptionCallback mSubscriptionCallback;

    /**
     * Coupon passed in through create(). It is applied only once the plans have loaded, in
     * showSubscriptionTypeLayout.
     */
    private ApplyCoupon mAppliedCoupon;

    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();

    private ClassicTextView mCurrentLocation;

    private LinearLayout mCurrentLocationContainer;

    private CheckBox mCurrentLocationCheckBox;

    /**
     * Last location returned by the server. It is handed to SelectLocationDialog when the "change"
     * link is tapped.
     */
    private Location mLocation;

    private ClassicTextView mTotalSubPeriodText;

    private MediaRouteButton mMediaRouteButton;

    /**
     * Only the coupon is stored, under "apply_coupon". The other keys read in onCreate and
     * onCreateView ("is_from_profile", "paymentMode", "selectedCountry" and "purchase_type") keep
     * their defaults unless the caller adds them to the arguments.
     */
    public static SubscriptionOffFragment create(ApplyCoupon applyCoupon) {

        SubscriptionOffFragment fragment = new SubscriptionOffFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("apply_coupon", applyCoupon);

        fragment.setArguments(bundle);

        return fragment;

    }


    @Override
    protected void initializeUi() {

        // Starts the loading chain: token check, plan list, subscription status, and then the
        // in-app product list.
        getSubscriptionPlan();
    }

    @Override
    protected int getInitialDelay() {
        // The delay equals the fragment transition duration resource.
        return getResources().getInteger(R.integer.fragment_transition_duration);
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The coupon may be null, in which case the screen starts with the coupon entry field
            // showing.
            mAppliedCoupon = getArguments().getParcelable("apply_coupon");
            mIsFromProfile = getArguments().getBoolean("is_from_profile", false);
        }

        // The billing library requires pending purchases to be enabled on the builder before
        // build(). Here only one-time products are enabled.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        // One BillingClient is built per fragment creation. Its listener receives the outcome of
        // every launchBillingFlow call made in startPurchase.
        billingClient = BillingClient.newBuilder(getContext()).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // Each purchase is sent separately, so a result holding two purchases reaches
                    // the server twice.
                    for (final Purchase purchase : purchases) {

                        // The send is posted to the main looper because it touches the activity.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The original purchase JSON is forwarded together with the
                                // currently selected plan's period, currency and amount. This
                                // assumes the host is a HomeActivity and that mSelectedPlan has
                                // not changed since the flow was launched.
                                Log.d("JSON BILLING", purchase.getOriginalJson());
                                ((HomeActivity) getActivity()).sendPurachaseDetailsToServer("android", purchase.getOriginalJson(), mSelectedPlan.getPeriod(), mSelectedPlan.getCurrency(), mSelectedPlan.getAmount());
                            }
                        });
                    }
                } else {
                    billingResult.getResponseCode();
                }
            }
        }).enablePendingPurchases(pendingPurchasesParams).build();

    }

    private BillingClient billingClient;

    /**
     * Asks Play Billing for the details of one subscription product by id. On an OK result it
     * keeps the last product returned in mSkuDetails and starts the purchase. Any other response
     * code does nothing.
     */
    private void querySkuDetails(String mProductIdentifierString) {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(mProductIdentifierString)
                                                .setProductType(BillingClient.ProductType.SUBS)
                                                .build()
                                )
                        )
                        .build();


        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                // check billingResult
                // process returned productDetailsList
                int responseCode = billingResult.getResponseCode();

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                    // The loop leaves only the final entry in mSkuDetails. If the list is empty,
                    // the field keeps whatever value it held before.
                    for (ProductDetails productDetails : productDetailsList) {
                        mSkuDetails = productDetails;
                    }
                    if (mSkuDetails != null) {
                        startPurchase();
                    }
                }

            }
        };

        // The query is asynchronous, and the listener above runs when Play Billing answers.
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                productDetailsResponseListener
        );
    }

    /**
     * Opens a billing connection on every call and queries the product only after setup reports
     * OK. Setup failures and disconnects end the flow silently, with no retry.
     */
    private void payUsingGoogleWallet(String productIdentifierString) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; look up the product details.
                    querySkuDetails(productIdentifierString);

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private ProductDetails mSkuDetails;


    /**
     * Builds the billing flow for the stored product, then hands it to Play Billing, whose result
     * comes back through the PurchasesUpdatedListener registered in onCreate.
     */
    private void startPurchase() {
        if (mSkuDetails != null) {
            // Create non-empty productList
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(mSkuDetails)
                                    .setOfferToken(mSkuDetails.getSubscriptionOfferDetails().get(0).getOfferToken()) // uses the first returned offer
                                    .build()


                    );

            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

            // Launches the Play purchase sheet over the current activity.
            billingClient.launchBillingFlow(getActivity(), billingFlowParams);

        }
    }

    // Queries existing subscription purchases; the result is not used.
    protected void RestoringPurchases(){
        // Asks for subscription purchases only. One-time products are not part of this query.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

            }
        };
        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                purchasesResponseListener
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The enum is read back from the bundle with the untyped get and a cast.
            mSelectedPaymentMode = (SubscriptionDialogType) getArguments().get("paymentMode");
            mSelectedCountry = getArguments().getString("selectedCountry");
            mPurchaseType = getArguments().getInt("purchase_type", 0);
        }

        // Must run before the view is built, because getSubscriptionPlans later reads mPaymentType
        // to form the plan URL.
        mPaymentType = getInitialPaymentMode(mSelectedPaymentMode);

        ClassicTracker.get().logScreenVisits("Plan", null, true);

        View view = inflater.inflate(R.layout.subscription_off_fragment, container, false);

        initToolBar(view);

        // Builds the view references and wires the click listeners. Every later callback depends
        // on these views existing.
        initializeUI(view);

        // The button was hidden in initToolBar just before, so it is still passed in but stays
        // hidden.
        setMediaRouteButton(mMediaRouteButton);

        logScreenVisitEvent();

        return view;
    }

    private void logScreenVisitEvent() {

        Bundle params = new Bundle();
        params.putString("screen_type", "payment");
        // The screen name is the localized "choose a plan" title, so the logged value follows the
        // device language.
        params.putString("screen_name", getString(R.string.choose_a_plan));

        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Sets the title, wires the back button to onClick, and hides the cast button.
     */
    private void initToolBar(View view) {
        ClassicTextView title = (ClassicTextView) view.findViewById(R.id.title_toolbar);
        title.setText(getString(R.string.choose_a_plan));

        View backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        mMediaRouteButton = view.findViewById(R.id.media_route_button);
        // Hidden here; castIconVisibility is an empty override, so nothing shows the button again.
        mMediaRouteButton.setVisibility(View.GONE);

    }

    private void initializeUI(View view) {
        mSubscriptionOffLayout = (LinearLayout) view.findViewById(R.id.subscription_off_layout);

        mCouponCode = (EditText) view.findViewById(R.id.edittext_enter_coupon);
        mApplyCouponBtn = (ClassicTextView) view.findViewById(R.id.apply_coupon_btn);
        mPayNowButton = (LinearLayout) view.findViewById(R.id.pay_now_btn);
        mSubscriptionAmt = (ClassicTextView) view.findViewById(R.id.subscription_amt);
        mTotalAmt = (ClassicTextView) view.findViewById(R.id.total_amt_to_pay);

        mApplyCouponParent = (LinearLayout) view.findViewById(R.id.ll_apply_coupon_parent);
        mShowCouponCodeParent = (RelativeLayout) view.findViewById(R.id.rl_show_coupon_code_parent);

        mShowCouponCodeCloseBtn = (ImageView) view.findViewById(R.id.show_coupon_code_close_btn);
        mShowCouponCode = (TextView) view.findViewById(R.id.et_show_coupon_code);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        mList = (RecyclerView) view.findViewById(R.id.subscription_item_list);
        mDiscountPercentage = (ClassicTextView) view.findViewById(R.id.discount_percentage);
        mDiscount = (ClassicTextView) view.findViewById(R.id.discount);

        mTotalSubPeriodText = (ClassicTextView) view.findViewById(R.id.total_sub_text);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_container);
        // Scrolls to the top once after the first layout pass. The listener removes itself so that
        // later layouts, such as a coupon panel appearing, do not jump the scroll back.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        // The adapter starts empty and is filled by setData once plans arrive. This fragment is
        // registered as its plan-tap listener.
        mChooseSubscriptionPlanAdapter = new ChooseSubscriptionOffPlanAdapter(getActivity(), new ArrayList<Plans>(), this, mSelectedPaymentMode);
        mList.setLayoutManager(mLinearLayoutManager);
        mList.setHasFixedSize(true);
        mList.setAdapter(mChooseSubscriptionPlanAdapter);

        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));

        mApplyCouponBtn.setOnClickListener(this);
        mPayNowButton.setOnClickListener(this);
        mShowCouponCodeCloseBtn.setOnClickListener(this);

        mCurrentLocation = (ClassicTextView) view.findViewById(R.id.current_location);
        mCurrentLocationContainer = (LinearLayout) view.findViewById(R.id.current_location_container);
        mCurrentLocationCheckBox = (CheckBox) view.findViewById(R.id.current_location_checkbox);
        // The residence checkbox starts unchecked every time the view is built, and pay-now
        // refuses to proceed until it is ticked.
        mCurrentLocationCheckBox.setChecked(false);

    }


    /**
     * Entry of the load chain. The progress bar stays visible until the status request or an error
     * handler hides it. When offline, it shows the no-network dialog instead of making any
     * request.
     */
    private void getSubscriptionPlan() {

        if (!isAdded()) {
            return;
        }

        mProgressBar.setVisibility(View.VISIBLE);

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // A token failure signs the user out instead of loading plans.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getSubscriptionPlans();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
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


    private void getSubscriptionPlans() {

        String subscriptionPlansUrl = UrlConstants.getSubscriptionPlans(mPaymentType);

        // GET request for the plan list. The success handler does not render the plans; it passes
        // them to the status request.
        GsonRequest<InappSubscriptionPlansResponse> getSubscriptionPlansRequest = new GsonRequest<>(Request.Method.GET, subscriptionPlansUrl, InappSubscriptionPlansResponse.class, null, handelSubscriptionSuccessCase(), handelSubscriptionErrorCase());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getSubscriptionPlansRequest);

    }

    private Response.Listener<InappSubscriptionPlansResponse> handelSubscriptionSuccessCase() {
        return new Response.Listener<InappSubscriptionPlansResponse>() {
            @Override
            public void onResponse(InappSubscriptionPlansResponse inappSubscriptionPlansResponse) {
                if (!isAdded()) {
                    return;
                }
                // The plans are carried into the status request so that both the status success
                // handler and the status error handler can render them.
                checkSubscriptionStatus(inappSubscriptionPlansResponse);
            }
        };
    }

    private Response.ErrorListener handelSubscriptionErrorCase() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);

                // Tries to read a server "meta" error from the body. A generic subscription error
                // is shown when the body cannot be read.
                ErrorMessage errorMessage = getVolleyError(volleyError);

                if (errorMessage != null) {
                    showMessage(getString(R.string.subscription), errorMessage.getDebugMessage());
                } else {
                    showMessage(getString(R.string.error), getString(R.string.subscription_error));
                }
            }
        };
    }

    /**
     * Second step of the chain. The plans response is kept in the closures of both listeners, so
     * the plans appear whether or not the status call succeeds.
     */
    public void checkSubscriptionStatus(InappSubscriptionPlansResponse inappSubscriptionPlansResponse) {
        String subscriptionStatusUrl = UrlConstants.getSubscriptionStatus();

        GsonRequest<SubscriptionStatus> getSubscriptionStatusRequest = new GsonRequest<>(Request.Method.GET, subscriptionStatusUrl, SubscriptionStatus.class, null, handelSubscriptionStatusSuccess(inappSubscriptionPlansResponse), handelSubscriptionStatusError(inappSubscriptionPlansResponse));

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getSubscriptionStatusRequest);
    }

    private Response.Listener<SubscriptionStatus> handelSubscriptionStatusSuccess(final InappSubscriptionPlansResponse plansResponse) {
        return new Response.Listener<SubscriptionStatus>() {
            @Override
            public void onResponse(SubscriptionStatus subscriptionStatus) {
                if (!isAdded()) {
                    return;
                }

                // The plan layout is rendered first and the status is saved afterwards, so any
                // "already subscribed" alert from updateUI appears over a filled screen.
                if (plansResponse != null) {
                    mProgressBar.setVisibility(View.GONE);
                    if (plansResponse.getData() != null) {
                        showSubscriptionPlanLayout(plansResponse);
                    } else {
                        showMessage(getString(R.string.error), getString(R.string.subscription_error));
                    }
                }

                mProgressBar.setVisibility(View.GONE);
                if (subscriptionStatus != null) {
                    mProgressBar.setVisibility(View.GONE);
                    if (subscriptionStatus.getData() != null) {
                        // A status with data is stored and may block the screen. A status without
                        // data leads to savePaymentModeInformation(null), which does nothing.
                        savePaymentModeInformation(subscriptionStatus.getData());
                    } else {
                        savePaymentModeInformation(null);
                    }
                }
            }
        };
    }

    private Response.ErrorListener handelSubscriptionStatusError(final InappSubscriptionPlansResponse plansResponse) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }

                // A failed status call is treated as "not subscribed": the plans are still shown
                // and nothing is stored.
                mProgressBar.setVisibility(View.GONE);

                if (plansResponse != null) {
                    if (plansResponse.getData() != null) {
                        showSubscriptionPlanLayout(plansResponse);
                    } else {
                        showMessage(getString(R.string.error), getString(R.string.subscription_error));
                    }

                }
                savePaymentModeInformation(null);
            }
        };
    }

    /**
     * Stores the server's subscription into ClassicUtil preferences and then checks whether this
     * screen must be blocked. A null subscription stores nothing, so earlier stored values stay as
     * they were.
     */
    private void savePaymentModeInformation(Subscription subscription) {

        if (subscription != null) {

            // Dates are written only when they are non-empty, which keeps earlier saved dates
            // rather than blanking them.
            if (!TextUtils.isEmpty(subscription.getCreatedTimestamp())) {
                ClassicUtil.setSubscriptionDate(getActivity(), subscription.getCreatedTimestamp());
            }

            if (!TextUtils.isEmpty(subscription.getExpireTimestamp())) {
                ClassicUtil.setSubscriptionExpiryDate(getActivity(), subscription.getExpireTimestamp());
            }

            ClassicUtil.setIsUserSubscribed(getActivity(), true);
            ClassicUtil.setSubscriptionPaymentMode(getActivity(), subscription.getPaymentMode());
            ClassicUtil.setSubscriptionAutoRenewalStatus(getActivity(), subscription.isAutorenewal());

            updateUI(subscription);

        }

    }

    /**
     * Decides whether an existing subscription blocks buying again. Modes "android" or the iOS
     * string always block. For "paytm", "mobikwik", "ccavenueSI" and "oxigen", a status exactly
     * "grace" or "gracepause" (in any case) shows a grace-period message, while any other status,
     * including other statuses that contain "grace", blocks only when auto-renewal is on. Any
     * other payment mode never blocks.
     */
    private void updateUI(Subscription subscription) {
        String paymentMode = subscription.getPaymentMode();

        if ((paymentMode.equalsIgnoreCase("android")) || (paymentMode.equalsIgnoreCase(getString(R.string.ios)))) {
            // google IOS
            handelAutoRenewal(getString(R.string.coupon_already_subscribed));
        } else if ((paymentMode.equalsIgnoreCase("paytm")) || ((paymentMode.equalsIgnoreCase("mobikwik"))) || ((paymentMode.equalsIgnoreCase("ccavenueSI"))) || ((paymentMode.equalsIgnoreCase("oxigen")))) {

            String status = subscription.getStatus();

            // A substring test, so a status such as "graceexpired" enters this branch but matches
            // neither exact case below. It then falls through to the auto-renewal check.
            if (status.toLowerCase().contains("grace")) {

                String createdDate = DateTimeHelper.getDateWithoutTime(subscription.getCreatedTimestamp());

                String days = "";

                // days stays "" unless both timestamps exist. Otherwise it is
                // DateTimeHelper.getDaysDifference(expire, created) written as a string.
                if (subscription.getCreatedTimestamp() != null && subscription.getExpireTimestamp() != null) {
                    days = String.valueOf(DateTimeHelper.getDaysDifference(subscription.getExpireTimestamp(), subscription.getCreatedTimestamp()));
                }

                String expiryDate = DateTimeHelper.getDateWithoutTime(subscription.getExpireTimestamp());

                String gracePeriodText = null;

                if (status.equalsIgnoreCase("grace")) {
                    gracePeriodText = getString(R.string.grace_period1, createdDate, days, expiryDate, paymentMode);

                } else if (status.equalsIgnoreCase("gracepause")) {

                    // For "ccavenueSI", the paused-grace text takes only the created date; every
                    // other mode also gets the day count and the mode name.
                    if (paymentMode.equalsIgnoreCase("ccavenueSI")) {
                        gracePeriodText = getString(R.string.grace_period2_ccavenue, createdDate);
                    } else {
                        gracePeriodText = getString(R.string.grace_period2, createdDate, days, paymentMode);
                    }
                }

                if (gracePeriodText != null) {
                    handelAutoRenewal(gracePeriodText);
                } else {
                    if (subscription.isAutorenewal()) {
                        handelAutoRenewal(getString(R.string.coupon_already_subscribed));
                    }
                }

            } else if (subscription.isAutorenewal()) {
                handelAutoRenewal(getString(R.string.coupon_already_subscribed));
            }
        }
    }

    /**
     * Hides pay-now and disables coupon entry before showing the alert, so the screen stays
     * unusable even if the alert is dismissed without pressing OK. Pressing OK goes back.
     */
    private void handelAutoRenewal(String message) {

        mPayNowButton.setVisibility(View.GONE);
        mCouponCode.setEnabled(false);
        mApplyCouponBtn.setEnabled(false);
        mFragmentInteractionListener.showAlert(getString(R.string.subscription), message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                getActivity().onBackPressed();
            }
        }, null, false);

    }

    /**
     * Adds a Bearer Authorization header only when a non-empty token is stored. The context
     * parameter is not read; the token is looked up through getActivity().
     */
    private void addAccessToken(Map<String, String> headers, Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
        }
    }

    private void showSubscriptionPlanLayout(InappSubscriptionPlansResponse inappSubscriptionPlansResponse) {
        // Assumes getData() is non-null, which both callers check before calling this.
        mPlans = inappSubscriptionPlansResponse.getData().getPlans();
        showSubscriptionTypeLayout();
    }

    /**
     * Picks the first plan flagged as default, or index 0 if none is flagged. For example, with
     * plans [monthly, yearly(default), quarterly(default)] the index is 1.
     */
    private void showSubscriptionTypeLayout() {
        // pick the default plan, or the first one if none is marked default
        int selectedIndex = 0;
        for (int i = 0; i < mPlans.size(); i++) {
            if (mPlans.get(i).isDefaultSelected()) {
                selectedIndex = i;
                break;
            }
        }
        mSelectedPlan = mPlans.get(selectedIndex);
        // The order matters here. The plan and price are set before the coupon because
        // saveCouponInformation(null) reads mSelectedPlan. A coupon may then replace
        // mSelectedPlan, and only after that is the in-app product list requested.
        setSelectionPricePoint();

        mChooseSubscriptionPlanAdapter.setData(mPlans);
        setAppliedCoupon(mAppliedCoupon);
        getGoogleInAppProducts();
    }

    /**
     * Collects each non-null country name once, in the order first seen. For example, [India,
     * India, UAE] gives [India, UAE]. A null response shows an error and returns null instead of a
     * list.
     */
    private ArrayList<String> createCountryList(InappSubscriptionPlansResponse inappSubscriptionPlansResponse) {
        ArrayList<String> countryList = new ArrayList<>();

        if ((inappSubscriptionPlansResponse != null) && (inappSubscriptionPlansResponse.getData().getPlans() != null)) {
            for (Plans plan : inappSubscriptionPlansResponse.getData().getPlans()) {
                if (plan.getCountryName() != null) {
                    if (!countryList.contains(plan.getCountryName())) {
                        countryList.add(plan.getCountryName());
                    }
                }
            }
        } else {
            showMessage(getString(R.string.error), getString(R.string.subscription_error));
            countryList = null;
        }

        return countryList;
    }

    /**
     * Filters mPlans by comparing each plan's country code, ignoring case, with the argument. When
     * mPlans is null it shows an error and returns an empty list.
     */
    private ArrayList<Plans> getCountrySubscriptionPlans(String countryName) {
        ArrayList<Plans> countryPlanList = new ArrayList<>();

        if (mPlans != null) {
            for (Plans plan : mPlans) {
                if (plan.getCountryCode().equalsIgnoreCase(countryName)) {
                    countryPlanList.add(plan);
                }
            }
        } else {
            showMessage(getString(R.string.error), getString(R.string.subscription_error));
        }
        return countryPlanList;
    }

    /**
     * Sets the RecyclerView's height to the sum of its rows' natural heights, each measured
     * unconstrained. Rows with no laid-out view, where findViewByPosition returns null, add
     * nothing. For example, three bound rows of 120, 120 and 150 px give a height of 390 px.
     */
    private void calculateViewHeight() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mList.getLayoutManager();

        int totalItemHeight = 0;
        for (int position = 0; position < layoutManager.getItemCount(); position++) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalItemHeight += view.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams layoutParms = mList.getLayoutParams();
        layoutParms.height = totalItemHeight;
        mList.setLayoutParams(layoutParms);
    }

    private void calculateRecycleLayoutHeight() {

        // Runs the measurement once, on the next layout pass, when the rows exist. The listener
        // then removes itself.
        mList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calculateViewHeight();
                mList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * With a coupon, it copies the coupon's code, texts, prices and amount into the fields, locks
     * the adapter to the coupon's plan, and swaps the entry field for the applied-code panel.
     * Without a coupon, it clears the coupon fields, sets mOfferCode to "" and re-derives mAmount
     * from the selected plan. Either way, the main layout becomes visible.
     */
    private void saveCouponInformation(ApplyCoupon applyCoupon) {
        if (applyCoupon != null) {
            mOfferCode = applyCoupon.getData().getCoupon().getCode();
            mOfferDescription = applyCoupon.getData().getCoupon().getDesc();
            mOfferValue = applyCoupon.getData().getDiscount();
            mDiscountedPrice = applyCoupon.getData().getDiscountedPrice();
            mOriginalPrice = applyCoupon.getData().getOriginalPrice();
            // The coupon amount may be 0, which makes pay-now redeem the coupon instead of taking
            // payment.
            mAmount = applyCoupon.getData().getAmount();

            mChooseSubscriptionPlanAdapter.setSubscriptionType(applyCoupon.getData().getCoupon().getPlan());
            // Disables the other plan rows so that the coupon's plan cannot be changed while the
            // coupon is applied.
            mChooseSubscriptionPlanAdapter.isAllItemsEnabled(false);

            mShowCouponCode.setText(mOfferCode);
            mDiscountPercentage.setText(mOfferDescription);
            mDiscount.setText(mOfferValue);
            mTotalAmt.setText(mDiscountedPrice);
            mApplyCouponParent.setVisibility(View.GONE);
            mShowCouponCodeParent.setVisibility(View.VISIBLE);

            // A "pack1" coupon shows total and extra months instead of a percentage. For example,
            // getTotalMonths()=13 and getExtraMonths()=1 give the plural strings for 13 months and
            // 1 extra month. In this case the extra-months text replaces the discount value.
            if ("pack1".equals(applyCoupon.getData().getCoupon().getType())) {
                mTotalSubPeriodText.setText(getResources().getQuantityString(R.plurals.total_subs_months, applyCoupon.getData().getTotalMonths(), applyCoupon.getData().getTotalMonths()));
                mTotalSubPeriodText.setVisibility(View.VISIBLE);
                mDiscountPercentage.setVisibility(View.GONE);
                mDiscount.setText(getResources().getQuantityString(R.plurals.extra_months, applyCoupon.getData().getExtraMonths(), applyCoupon.getData().getExtraMonths()));
            } else {
                mTotalSubPeriodText.setVisibility(View.GONE);
                mDiscountPercentage.setVisibility(View.VISIBLE);
            }

            // Selects the plan whose period and currency both match the coupon, ignoring case. If
            // several match, the last one wins; if none match, mSelectedPlan is left unchanged.
            for (Plans plans : mPlans) {
                if (plans.getPeriod().equalsIgnoreCase(applyCoupon.getData().getCoupon().getPlan()) && plans.getCurrency().equalsIgnoreCase(applyCoupon.getData().getCurrency())) {
                    mSelectedPlan = plans;
                }
            }

        } else {
            mOfferCode = "";
            mOfferDescription = null;
            mOfferValue = null;
            mDiscountedPrice = null;
            mOriginalPrice = null;
            // Without a coupon, the amount to charge falls back to the plan's own price.
            if (mSelectedPlan.getAmount() != null) {
                mAmount = Double.parseDouble(mSelectedPlan.getAmount());
            }

            mApplyCouponParent.setVisibility(View.VISIBLE);
            mShowCouponCodeParent.setVisibility(View.GONE);

            // hide total subscription period when no coupon is applied.
            mTotalSubPeriodText.setVisibility(View.GONE);

        }

        mSubscriptionOffLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Coupon first, then price: once saveCouponInformation has set mDiscountedPrice,
     * setSelectionPricePoint shows the discounted total and keeps the coupon's mAmount.
     */
    private void setAppliedCoupon(ApplyCoupon applyCoupon) {
        saveCouponInformation(applyCoupon);
        setSelectionPricePoint();
    }

    /**
     * Third step of the load chain. It requests the plan list with type "android" but parses the
     * response as InAppProductListResponse. A success passes the list to the host through the
     * callback; an error only sets mUnableToFetchInformation.
     */
    private void getGoogleInAppProducts() {
        String subscriptionPlansUrl = UrlConstants.getSubscriptionPlans("android");

        GsonRequest<InAppProductListResponse> getGoogleInAppPlansRequest = new GsonRequest<>(Request.Method.GET, subscriptionPlansUrl, InAppProductListResponse.class, null, handelGoogleInAppProductSucsess(), handelGoogleInAppProductError());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getGoogleInAppPlansRequest);

    }

    private Response.ErrorListener handelGoogleInAppProductError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the earlier handlers, these check only for an attached activity, not
                // isAdded().
                if (getActivity() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                mUnableToFetchInformation = true;
            }
        };
    }

    private Response.Listener<InAppProductListResponse> handelGoogleInAppProductSucsess() {
        return new Response.Listener<InAppProductListResponse>() {
            @Override
            public void onResponse(InAppProductListResponse inAppProductListResponse) {
                if (getActivity() == null) {
                    return;
                }
                if (inAppProductListResponse != null) {
                    mProgressBar.setVisibility(View.GONE);
                    // A response without data does not show an error. It only sets the flag that
                    // later picks the error text.
                    if ((inAppProductListResponse != null) && (inAppProductListResponse.getData() != null)) {
                        getGoogleInAppProductListInfo(inAppProductListResponse);
                    } else {
                        mUnableToFetchInformation = true;
                    }
                }
            }
        };
    }

    /**
     * Reports an empty list as an error. Otherwise it hands the list to the host activity,
     * provided the callback is set.
     */
    private void getGoogleInAppProductListInfo(InAppProductListResponse inAppProductListResponse) {
        ArrayList<InAppProductListResponse.Data.Plans> plans = inAppProductListResponse.getData().getPlans();
        if (plans.isEmpty()) {
            showMessage(getString(R.string.error), getString(R.string.subscription_error));
        } else {
            if (mSubscriptionCallback != null) {
                mSubscriptionCallback.onGoogleInAppClicked(plans);
            }

        }
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {
        // Do nothing here
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void castIconVisibility(boolean castIconVisibility) {

    }

    /**
     * Public entry through which the host supplies the in-app plans that
     * launchGoogleInAppSubscription searches.
     */
    public void storeGoogleInAppProductList(ArrayList<Plans> googleInAppProductList) {
        mGooglePlans = googleInAppProductList;
    }

    /**
     * Public entry through which the host reports an in-app lookup failure, so that the fuller
     * error text is shown.
     */
    public void handelGoogleInAppError() {
        mUnableToFetchInformation = true;
    }

    /**
     * An empty field shows a message and makes no request. Otherwise the code is sent with an
     * empty action, which performApplyCoupon leaves out of the parameters.
     */
    private void performApplyCouponOperation() {
        if (TextUtils.isEmpty(mCouponCode.getText())) {
            showMessage(getString(R.string.invalid_code), getString(R.string.valid_coupon));
        } else {
            validateApplyCoupon(mCouponCode.getText().toString(), "");
        }
    }

    /**
     * First of three steps (validateApplyCoupon, applyCoupon, performApplyCoupon). Each of the
     * first two checks the network and validates the token. Here a token failure signs the user
     * out; in applyCoupon it only hides the progress bar.
     */
    private void validateApplyCoupon(final String couponCode, final String action) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (ClassicUtil.isNetworkConnected(getActivity())) {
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

    private void applyCoupon(final String couponCode, final String action) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    performApplyCoupon(couponCode, action);
                }

                @Override
                public void onFailed() {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, TAG);
        }
    }

    /**
     * Builds the POST form: "coupon" always, "action" only when non-empty (pay-now sends "apply"),
     * and "paymentMode" only for purchase type 2. The URL includes the user id.
     */
    private void performApplyCoupon(final String couponCode, final String action) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon", couponCode);
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
        }
        if (getPaymentType() != null) {
            params.put("paymentMode", getPaymentType());
        }

        String applyCouponUrl = UrlConstants.getApplyCouponCodeUrl(ClassicUtil.getUserId(getActivity()));

        GsonRequest<ApplyCoupon> applyCouponReq = new GsonRequest<>(Request.Method.POST, applyCouponUrl, ApplyCoupon.class, params, null, handelApplyCouponSuccess(), handelApplyCouponError());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(applyCouponReq);
    }

    /**
     * Only purchase type 2 produces a payment mode ("boku"). Every other type returns null, so no
     * paymentMode parameter is sent.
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
            public void onResponse(ApplyCoupon response) {

                // The progress bar is hidden before the attach check, so it is cleared even when
                // the rest of the handler is skipped.
                mProgressBar.setVisibility(View.GONE);

                if ((getActivity() == null) || (!isAdded())) {
                    return;
                }

                // A response without data is shown as "offers not available", not passed on.
                if ((response != null) && (response.getData() != null)) {
                    handleCouponSuccessResponse(response);
                } else {
                    showMessage(getString(R.string.invalid_code), getString(R.string.avail_offers_not_available));
                }
            }
        };
    }

    private Response.ErrorListener handelApplyCouponError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) {
                    return;
                }

                handleCouponsFailureResponse(volleyError);
            }
        };
    }

    /**
     * Prefers the server's own error title and detail. It falls back to the generic invalid-code
     * texts when the body cannot be parsed.
     */
    private void handleCouponsFailureResponse(VolleyError volleyError) {
        mProgressBar.setVisibility(View.GONE);

        ErrorMessage errorMsg = getVolleyError(volleyError);
        if (errorMsg != null) {
            showMessage(errorMsg.getErrorMessage(), errorMsg.getDebugMessage());
        } else {
            showMessage(getString(R.string.invalid_code), getString(R.string.avail_offers_not_available));
        }
    }

    /**
     * Returns the "meta" object of a JSON error body, mapped by Gson to ErrorMessage. It returns
     * null when there is no response or body, when the body is not JSON, or when "meta" is
     * missing, since getJSONObject throws JSONException, which is caught here. For example, a body
     * of {"meta":{...}} yields an ErrorMessage, and an HTML error page yields null.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        ErrorMessage errorMessage = null;
        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
            // The raw bytes are decoded with the platform's default charset.
            String jsonError = new String(error.networkResponse.data);
            JSONObject object;
            try {
                object = new JSONObject(jsonError);
                JSONObject metaObj = object.getJSONObject("meta");

                if (!TextUtils.isEmpty(metaObj.toString())) {
                    Type type = new TypeToken<ErrorMessage>() {
                    }.getType();
                    Gson gson = new Gson();
                    errorMessage = gson.fromJson(metaObj.toString(), type);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return errorMessage;
    }

    /**
     * Handles three kinds of success. A response carrying a subscription means the coupon already
     * activated one: it is saved, logged and confirmed. Otherwise the coupon's format and type
     * choose the next step: a physical voucher screen, a free trial, or a price discount. A
     * response with neither a subscription nor a coupon changes nothing.
     */
    private void handleCouponSuccessResponse(ApplyCoupon response) {

        Subscription subscription = response.getData().getSubscription();
        if (subscription != null) {
            saveSubscriptionInformation(subscription);
            logEvent(subscription);
            logEventForAppsFlyer(subscription);
            showSubscriptionSuccessMessage(getString(R.string.payment_successful), getPaymentSuccessMessage());
        } else {
            Coupon coupon = response.getData().getCoupon();

            if (coupon != null) {
                // Kept so that a later Plan_Selected event can include the coupon id.
                mAppliedCouponId = coupon.get_id();
                logCouponAppliedEvent(coupon);

                if ("physical".equals(coupon.getFormat())) {
                    // "physical" is tested before the type, so a physical coupon never reaches the
                    // free-trial or discount branches.
                    launchRedeemVoucherFragment(response);
                } else if ("free".equals(response.getData().getCoupon().getType())) {
                    saveTrialExpiryTime(response.getData());
                    // Passing true makes OK leave this screen for the account page or the profile.
                    showMessage(response.getData().getHeader(), response.getData().getMessage(), true);
                } else {
                    // A discount coupon replaces the prices and may switch mSelectedPlan. The
                    // total is then refreshed from the new fields.
                    saveCouponInformation(response);
                    setSelectionPricePoint();
                }
            }

        }
    }

    /**
     * Logs the coupon's id, code, type and format as one "Applied_Coupon" event.
     */
    private void logCouponAppliedEvent(Coupon coupon) {
        HashMap<String, String> eventValues = new HashMap<>();
        eventValues.put("Applied_Coupon_ID", coupon.get_id());
        eventValues.put("Applied_Coupon_Code", coupon.getCode());
        eventValues.put("Applied_Coupon_Type", coupon.getType());
        eventValues.put("Applied_Coupon_Format", coupon.getFormat());

        ClassicTracker.get().logEvent("Subscription", "Applied_Coupon", "", eventValues, true);
    }

    private String getPaymentSuccessMessage() {
        return getString(R.string.subscription_success);
    }

    /**
     * Both the OK action and the second listener go back. Only OK also notifies UPDATE_PROFILE
     * observers so that profile views can refresh.
     */
    private void showSubscriptionSuccessMessage(String title, String message) {

        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().onBackPressed();

                    NotificationManager.getInstance().notifyObservers(Notification.UPDATE_PROFILE, null);
                }
            }, () -> {
                if (!isAdded()) {
                    return;
                }

                getActivity().onBackPressed();
            }, false);
        }

    }

    /**
     * Pops this screen first and then shows the voucher screen, built from the full coupon
     * response, in the child container.
     */
    private void launchRedeemVoucherFragment(ApplyCoupon response) {
        getActivity().onBackPressed();

        RedeemVoucherFragment fragment = RedeemVoucherFragment.create(response);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fragment, "HomeActivity", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

    }

    /**
     * Each trial date is stored only when present. ClassicUtil.getStartDate converts each one
     * before it is stored.
     */
    private void saveTrialExpiryTime(ApplyCouponData data) {
        if ((data != null) && (!TextUtils.isEmpty(data.getTrialStartDate()))) {
            ClassicUtil.setCreatedTimeStamp(getActivity(), ClassicUtil.getStartDate(data.getTrialStartDate()));
        }

        if ((data != null) && (!TextUtils.isEmpty(data.getTrialExpiry()))) {
            ClassicUtil.setTrialExpiry(getActivity(), ClassicUtil.getStartDate(data.getTrialExpiry()));
        }
    }

    /**
     * When LaunchAccountPage is true, pressing OK leaves this screen. When opened from the
     * profile, it goes back and broadcasts EXTRA_TRAIL_APPLIED_SUCCESSFULLY; otherwise it removes
     * this fragment and opens My Accounts. When false, OK only closes the alert.
     */
    private void showMessage(String title, String message, final boolean LaunchAccountPage) {

        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                    if (LaunchAccountPage) {
                        if (getActivity() == null) {
                            return;
                        }

                        if (mIsFromProfile) {
                            getActivity().onBackPressed();
                            NotificationManager.getInstance().notifyObservers(Notification.EXTRA_TRAIL_APPLIED_SUCCESSFULLY, null);
                        } else {
                            mFragmentInteractionListener.removeFragment(SubscriptionOffFragment.this);
                            ((BaseMiniPlayerActivity) getActivity()).launchMyAccounts();
                        }
                    }
                }
            }, null, false);
        }

    }

    /**
     * Fails at attach time, with a message naming the context, if the host does not implement
     * SubscriptionCallback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mSubscriptionCallback = (SubscriptionCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SubscriptionCallback");
        }
    }

    /**
     * Plain alert whose OK only closes it. Nothing happens when there is no interaction listener.
     */
    private void showMessage(String title, String message) {

        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                }
            }, null, false);
        }

    }

    /**
     * Alert whose OK leaves this screen, and only if the fragment is still added.
     */
    private void showNetworkError(String title, String message) {

        if (mFragmentInteractionListener != null) {
            mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().onBackPressed();
                }
            }, null, false);
        }

    }

    private void launchMyAccountScreen() {
        getActivity().onBackPressed();
    }

    /**
     * True when a coupon code is stored. It assumes mOfferCode has already been set, which
     * saveCouponInformation does.
     */
    private boolean isCouponApplied() {

        return (!(mOfferCode.equals("")));

    }

    /**
     * Routes clicks on the back, apply-coupon, close-coupon and pay-now views by their ids.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back_btn) {
            hideSoftKeyBoard();
            launchMyAccountScreen();
        } else if (id == R.id.apply_coupon_btn) {
            hideSoftKeyBoard();
            performApplyCouponOperation();
        } else if (id == R.id.show_coupon_code_close_btn) {
            // Clears the coupon on this screen only; no server request is made from this button.
            performCancelCouponCode();
        } else if (id == R.id.pay_now_btn) {

            // Pay-now requires the residence checkbox to be ticked first; otherwise it only
            // explains why.
            if (!mCurrentLocationCheckBox.isChecked()) {
                showMessage(getString(R.string.state_of_residence), getString(R.string.confirm_location_message));
            } else {

                // An exact zero, such as a full-discount coupon amount of 0.0, redeems the current
                // code with action "apply" instead of starting a payment.
                if (mAmount == 0) {
                    validateApplyCoupon(mOfferCode, "apply");
                } else {
                    // Purchase types 2 and 4 skip the payment-type dialog and go straight to BOKU
                    // or PAYTM.
                    if (2 == mPurchaseType) {
                        fetchInAppSubscription(SubscriptionDialogType.BOKU);
                    } else if (4 == mPurchaseType) {
                        fetchInAppSubscription(SubscriptionDialogType.PAYTM);
                    } else {
                        logPlanSelectedEvent();
                        // The dialog receives whether a coupon is applied, whether the plans are
                        // limited (purchase type 1), and the selected period.
                        SubscriptionPlanTypeDialog subscriptionPlanTypeDialog = SubscriptionPlanTypeDialog.newInstance(isCouponApplied(), isLimitedPlans(), mSelectedPlan.getPeriod());
                        subscriptionPlanTypeDialog.setPaymentTypeItemClickListener(this);
                        // The dialog is added, not replaced, under the tag
                        // "SubscriptionPlanTypeDialog". showProgress and hideProgress look it up
                        // by that tag.
                        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, subscriptionPlanTypeDialog, "SubscriptionPlanTypeDialog", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
                    }
                }
            }
        }
    }

    private boolean isLimitedPlans() {
        return mPurchaseType == 1;
    }

    /**
     * Same two-step token and network checks as the apply path. Here a token failure signs the
     * user out, while the inner step only hides the progress bar.
     */
    private void validateRemoveCoupon() {
        mProgressBar.setVisibility(View.VISIBLE);
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    removeCoupon();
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

    private void removeCoupon() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    performRemoveCoupon();
                }

                @Override
                public void onFailed() {
                    mProgressBar.setVisibility(View.GONE);

                }
            }, TAG);
        }
    }

    /**
     * GET request to the user's remove-coupon URL. A successful response with data then clears the
     * coupon on screen.
     */
    private void performRemoveCoupon() {

        String removeCouponUrl = UrlConstants.getRemoveCouponCodeUrl(ClassicUtil.getUserId(getActivity()));

        GsonRequest<RemoveCoupon> removeCouponReq = new GsonRequest<>(Request.Method.GET, removeCouponUrl, RemoveCoupon.class, null, handelRemoveCouponSuccess(), handelRemoveCouponerror());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(removeCouponReq);
    }

    private Response.ErrorListener handelRemoveCouponerror() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                mProgressBar.setVisibility(View.GONE);

                ErrorMessage errorMsg = getVolleyError(volleyError);
                if (errorMsg != null) {
                    // When the body has no readable meta error, the only visible effect is the
                    // hidden progress bar.
                    showMessage(getString(R.string.select_plan_error), errorMsg.getDebugMessage());
                }
            }
        };
    }

    private Response.Listener<RemoveCoupon> handelRemoveCouponSuccess() {
        return new Response.Listener<RemoveCoupon>() {
            @Override
            public void onResponse(RemoveCoupon response) {
                mProgressBar.setVisibility(View.GONE);

                if ((getActivity() == null) || !isAdded()) {
                    return;
                }

                if ((response != null) && (response.getData() != null)) {
                    // The coupon is cleared on screen only after the server confirms the removal.
                    performCancelCouponCode();
                }
            }
        };

    }

    /**
     * Unlocks every plan row and resets the coupon fields. The order matters:
     * saveCouponInformation(null) clears mDiscountedPrice first, so setSelectionPricePoint then
     * shows the plan's own price and amount.
     */
    private void performCancelCouponCode() {
        // show all available plans to select.
        mChooseSubscriptionPlanAdapter.setSubscriptionType(mSelectedPlan.getPeriod());
        mChooseSubscriptionPlanAdapter.isAllItemsEnabled(true);

        saveCouponInformation(null);

        setSelectionPricePoint();

    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    private void hideSoftKeyBoard() {
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the payment page returned by the server. The two CC_AVENUE modes, PAYTM and PLUTO load
     * the returned HTML in CcavenueActivity, and BOKU loads the returned URL in BokuPayment. Both
     * are started through the activity with request code 2222, so the result goes to the
     * activity's onActivityResult. Any other mode opens nothing.
     */
    private void showPaymentWebView(SubscriptionResponse.Data data, SubscriptionDialogType paymentMode) {

        switch (paymentMode) {
            case CC_AVENUE_CREDIT_OR_DEBIT_CARD:
            case CC_AVENUE_NET_BANKING:
            case PAYTM:
            case PLUTO:
                Intent intentCCAvenue = new Intent(getActivity(), CcavenueActivity.class);
                intentCCAvenue.putExtra("load_data", data.getHTML());
                intentCCAvenue.putExtra("paymentMode", "paytm");
                intentCCAvenue.putExtra("success_url", data.getSuccess_url());
                intentCCAvenue.putExtra("failure_url", data.getFailure_url());

                getActivity().startActivityForResult(intentCCAvenue, 2222);
                break;
            case BOKU:

                Intent intentBoku = new Intent(getActivity(), BokuPayment.class);
                intentBoku.putExtra("load_url", data.getURL());
                intentBoku.putExtra("paymentMode", "boku");
                intentBoku.putExtra("success_url", data.getSuccess_url());
                intentBoku.putExtra("failure_url", data.getFailure_url());

                getActivity().startActivityForResult(intentBoku, 2222);

                break;

        }
    }

    /**
     * Maps the starting mode to the plan query type. For example, BOKU gives "boku" and VOUCHER
     * gives "all"; PLUTO, MOBIKWIK and OXIGEN give null.
     */
    private String getInitialPaymentMode(SubscriptionDialogType paymentMode) {
        String paymentModeText = null;

        switch (paymentMode) {
            case CC_AVENUE_CREDIT_OR_DEBIT_CARD:
            case CC_AVENUE_NET_BANKING:
                paymentModeText = "ccavenue";
                break;
            case PAYTM:
                paymentModeText = "paytm";
                break;
            case BOKU:
                paymentModeText = "boku";
                break;
            case GOOGLE_IN_APP:
                paymentModeText = "inapp";
                break;

            case VOUCHER:
                paymentModeText = "all";
                break;
            default:
                break;
        }

        return paymentModeText;
    }

    /**
     * Maps the mode to the subscription request's "paymentMode". For example, both CC_AVENUE
     * values give "cc-avenue"; GOOGLE_IN_APP and VOUCHER give null.
     */
    private String getPaymentMode(SubscriptionDialogType paymentMode) {
        String paymentModeText = null;

        switch (paymentMode) {
            case CC_AVENUE_CREDIT_OR_DEBIT_CARD:
            case CC_AVENUE_NET_BANKING:
                paymentModeText = "cc-avenue";
                break;
            case PLUTO:
                paymentModeText = "pluto";
                break;
            case PAYTM:
                paymentModeText = "paytm";
                break;
            case BOKU:
                paymentModeText = "boku";
                break;
            case MOBIKWIK:
                paymentModeText = "mobikwik";
                break;
            case OXIGEN:
                paymentModeText = "oxigen";
                break;

        }

        return paymentModeText;
    }

    /**
     * Each launcher below checks the network, sets mSelectedPaymentMode and posts the subscription
     * request with the dialog item's text. Both CC_AVENUE values map to the same request string
     * and the same activity.
     */
    private void launchNetBankingSubscription(String paymentModeText) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPaymentMode = SubscriptionDialogType.CC_AVENUE_CREDIT_OR_DEBIT_CARD;
            fetchInAppSubscription(paymentModeText);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void launchBokuSubscription(String paymentModeText) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPaymentMode = SubscriptionDialogType.BOKU;
            fetchInAppSubscription(paymentModeText);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void launchDebitCardOrCreditCardSubscription(String paymentModeText) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPaymentMode = SubscriptionDialogType.CC_AVENUE_NET_BANKING;
            fetchInAppSubscription(paymentModeText);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Sends an empty paymentModeText because no dialog item text is passed in.
     */
    private void lauchPlutoSubscription() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPaymentMode = SubscriptionDialogType.PLUTO;
            fetchInAppSubscription("");
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void launchPaytmSubscription(String paymentModeText) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPaymentMode = SubscriptionDialogType.PAYTM;
            fetchInAppSubscription(paymentModeText);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Needs Play services and a host-supplied mGooglePlans. Each plan whose period matches the
     * selected period, ignoring case, shows progress and is passed to the host's launch method, so
     * two matching entries would launch twice. With no list, the error text depends on
     * mUnableToFetchInformation.
     */
    private void launchGoogleInAppSubscription() {

        if (checkPlayServices()) {
            if (mGooglePlans != null) {
                if (mSubscriptionCallback != null) {

                    for (Plans plans : mGooglePlans) {
                        if (plans != null) {
                            if (plans.getPeriod().equalsIgnoreCase(mSelectedPlan.getPeriod())) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                mSubscriptionCallback.launchGoogleInAppPurchaseFlow(plans);
                            }
                        }

                    }
                }
            } else {
                if (mUnableToFetchInformation) {
                    showMessage(getString(R.string.subscription), getString(R.string.subscription_error));
                } else {
                    showMessage(getString(R.string.subscription), getString(R.string.subscription_error_message));
                }
            }
        }

    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise a resolvable error builds the
     * library's error dialog with REQUEST_CODE_RECOVER_PLAY_SERVICES, any other error shows a
     * toast, and the method returns false.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, REQUEST_CODE_RECOVER_PLAY_SERVICES);
            } else {
                Toast.makeText(getActivity(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Public toggle for the progress bar: true hides it and false shows it.
     */
    public void showHideProgressWheel(boolean isHide) {
        if (isHide) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The total is mAmount and the subscription amount is the plan's amount. For example, a plan
     * amount of "199" with a coupon amount of 99.0 logs the total "99.0" and the subscription
     * amount "199".
     */
    private void logPlanSelectedEvent() {
        if (mSelectedPlan != null) {
            HashMap<String, String> eventValues = new HashMap<>();
            eventValues.put("Selected_Plan_Type", mSelectedPlan.getPeriod());
            eventValues.put("Selected_Plan_Total", String.valueOf(mAmount));
            eventValues.put("Selected_Plan_Subscription_Amount", mSelectedPlan.getAmount());

            if (!TextUtils.isEmpty(mAppliedCouponId)) {
                eventValues.put("Applied_Coupon_ID", mAppliedCouponId);
            }

            ClassicTracker.get().logEvent("Subscription", "Plan_Selected", "", eventValues, true);
        }

    }

    /**
     * Sets the mode and sends the request with an empty paymentModeText. The network check here
     * comes before the request method's own work.
     */
    private void fetchInAppSubscription(SubscriptionDialogType subscriptionReceived) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPaymentMode = subscriptionReceived;
            fetchInAppSubscription("");
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Posts the subscription request built from the shared state: mode, plan period, country code,
     * amount, plan amount, currency and coupon. The state comes from the "city" preference, or the
     * default location string when that is empty. A successful response opens the payment page for
     * whatever mSelectedPaymentMode holds at that moment.
     */
    private void fetchInAppSubscription(String paymentModeText) {
        mProgressBar.setVisibility(View.VISIBLE);
        showProgress();

        Map<String, String> params = new HashMap<>();
        // appsflyerData is added only when ClassicUtil returns a non-null value.
        String appsflier_data = ClassicUtil.getAppsflyerData(getActivity(), mSelectedPlan, "android");

        String selectedLocation = ClassicPrefUtils.getInstance(getActivity()).getPrefString("city", "");

        String state = getResources().getString(R.string.default_location);
        if (!TextUtils.isEmpty(selectedLocation)) {
            state = selectedLocation;
        }

        params.put("paymentMode", getPaymentMode(mSelectedPaymentMode));
        params.put("plan", mSelectedPlan.getPeriod());
        params.put("countryCode", mSelectedPlan.getCountryCode());
        params.put("amount", String.valueOf(mAmount));
        params.put("planAmount", mSelectedPlan.getAmount());
        params.put("currency", mSelectedPlan.getCurrency());
        params.put("coupon", mOfferCode);
        // isNewUser is always sent as "true".
        params.put("isNewUser", "true");
        params.put("paymentModeText", paymentModeText);
        params.put("state", state);

        if (appsflier_data != null) {
            params.put("appsflyerData", appsflier_data);
        }

        String subscriptionUrl = UrlConstants.getSubscriptionUrl();

        Logger.d(" subscription url = " + subscriptionUrl);

        GsonRequest<SubscriptionResponse> applyCouponReq = new GsonRequest<>(Request.Method.POST, subscriptionUrl, SubscriptionResponse.class, params, null, handelInAppSubscriptionSuccess(), handelInAppSubscriptionerror());

        // The initial timeout is 10,000 ms, with the library's default retry count and backoff.
        applyCouponReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(applyCouponReq);
    }



    /**
     * Sends the same form as fetchInAppSubscription, plus the Play purchase's order id, package,
     * purchase time in milliseconds as a decimal string, token and developer payload, and the app
     * version. paymentModeText is the enum name "GOOGLE_IN_APP". It shares the same success and
     * error handlers.
     */
    private void updateServerAboutPurchsae(Purchase purchase) {
        mProgressBar.setVisibility(View.VISIBLE);
        showProgress();

        Map<String, String> params = new HashMap<>();
        String appsflier_data = ClassicUtil.getAppsflyerData(getActivity(), mSelectedPlan, "android");

        String selectedLocation = ClassicPrefUtils.getInstance(getActivity()).getPrefString("city", "");

        String state = getResources().getString(R.string.default_location);
        if (!TextUtils.isEmpty(selectedLocation)) {
            state = selectedLocation;
        }

        params.put("paymentMode", getPaymentMode(mSelectedPaymentMode));
        params.put("plan", mSelectedPlan.getPeriod());
        params.put("countryCode", mSelectedPlan.getCountryCode());
        params.put("amount", String.valueOf(mAmount));
        params.put("planAmount", mSelectedPlan.getAmount());
        params.put("currency", mSelectedPlan.getCurrency());
        params.put("coupon", mOfferCode);
        params.put("isNewUser", "true");
        params.put("paymentModeText", SubscriptionDialogType.GOOGLE_IN_APP.name());
        params.put("state", state);

        params.put("product_identifier", mSelectedPlan.getProductId());
        params.put("transaction_id", purchase.getOrderId());
        params.put("product_id", mSelectedPlan.getProductId());
        params.put("package_name", purchase.getPackageName());
        params.put("purchase_date", Long.toString(purchase.getPurchaseTime()) );
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("developer_payload", purchase.getDeveloperPayload());
        params.put("version", ClassicUtil.getAppVersion());

        if (appsflier_data != null) {
            params.put("appsflyerData", appsflier_data);
        }

        String subscriptionUrl = UrlConstants.getSubscriptionUrl();

        Logger.d(" subscription url = " + subscriptionUrl);

        GsonRequest<SubscriptionResponse> applyCouponReq = new GsonRequest<>(Request.Method.POST, subscriptionUrl, SubscriptionResponse.class, params, null, handelInAppSubscriptionSuccess(), handelInAppSubscriptionerror());

        applyCouponReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(applyCouponReq);


    }

    /**
     * Does nothing when the type dialog is not in the fragment manager, since instanceof is false
     * for null.
     */
    private void showProgress() {
        Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("SubscriptionPlanTypeDialog");
        if (frg instanceof SubscriptionPlanTypeDialog) {
            ((SubscriptionPlanTypeDialog) frg).showProgressWheel();
        }
    }

    private void hideProgress() {
        Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("SubscriptionPlanTypeDialog");
        if (frg instanceof SubscriptionPlanTypeDialog) {
            ((SubscriptionPlanTypeDialog) frg).hideProgressWheel();
        }
    }

    /**
     * Any failure clears both progress indicators and shows the generic subscription error.
     */
    private Response.ErrorListener handelInAppSubscriptionerror() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                hideProgress();
                mProgressBar.setVisibility(View.GONE);
                showMessage(getString(R.string.subscription), getString(R.string.subscription_error_message));
            }
        };
    }

    private Response.Listener<SubscriptionResponse> handelInAppSubscriptionSuccess() {
        return new Response.Listener<SubscriptionResponse>() {
            @Override
            public void onResponse(SubscriptionResponse response) {
                if (getActivity() == null) {
                    return;
                }

                hideProgress();
                mProgressBar.setVisibility(View.GONE);

                // Only a meta code of 0 opens a payment page. Any other code clears the progress
                // indicators and shows nothing.
                if ((response != null) && (response.getMeta().getCode() == 0)) {
                    showPaymentWebView(response.getData(), mSelectedPaymentMode);
                }
            }
        };
    }

    /**
     * The subscription line always shows the plan's text. The total shows the coupon price when
     * one is stored; otherwise it shows the plan text, and mAmount is parsed from the plan amount,
     * so "149.00" gives 149.0.
     */
    private void setSelectionPricePoint() {
        mSubscriptionAmt.setText(mSelectedPlan.getText());

        if (mDiscountedPrice != null) {
            mTotalAmt.setText(mDiscountedPrice);
        } else {
            mTotalAmt.setText(mSelectedPlan.getText());
            if (mSelectedPlan.getAmount() != null) {
                mAmount = Double.parseDouble(mSelectedPlan.getAmount());
            }
        }
    }

    /**
     * Called by the adapter when a plan row is tapped. The plan changes only while online;
     * offline, the no-network dialog is shown and the previous plan stays selected.
     */
    @Override
    public void showPaymentScreen(Plans paymentSelected, SubscriptionDialogType paymentMode) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mSelectedPlan = paymentSelected;
            setSelectionPricePoint();
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Logs a "Subscribed" event with the subscription's mode and type. A null subscription logs
     * nothing.
     */
    private void logEvent(Subscription subscription) {

        if (subscription == null) {
            return;
        }

        HashMap<String, String> eventValues = new HashMap<>();
        eventValues.put("Subscription_Mode", subscription.getPaymentMode());
        eventValues.put("Subscription_Type", subscription.getType());

        ClassicTracker.get().logEvent("Subscription", "Subscribed", "", eventValues, true);

    }

    /**
     * Same values as logEvent plus the user id, sent through the tracker's logEventForAppsFlyer
     * channel.
     */
    private void logEventForAppsFlyer(Subscription subscription) {

        if (subscription == null) {
            return;
        }

        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("Subscription_Mode", subscription.getPaymentMode());
        eventValues.put("Subscription_Type", subscription.getType());
        eventValues.put("User_ID", ClassicUtil.getUserId(getActivity()));

        ClassicTracker.get().logEventForAppsFlyer("Subscription", eventValues);

    }

    /**
     * Each stored value is written only when present, but the subscribed flag is always set to
     * true and the auto-renewal state is always read.
     */
    private void saveSubscriptionInformation(Subscription subscription) {
        if ((subscription != null) && (!TextUtils.isEmpty(subscription.getCreatedTimestamp()))) {
            ClassicUtil.setSubscriptionDate(getActivity(), subscription.getCreatedTimestamp());
        }

        if ((subscription != null) && (!TextUtils.isEmpty(subscription.getExpireTimestamp()))) {
            ClassicUtil.setSubscriptionExpiryDate(getActivity(), subscription.getExpireTimestamp());
        }

        ClassicUtil.setIsUserSubscribed(getActivity(), true);
        ClassicUtil.setSubscriptionAutoRenewalStatus(getActivity(), subscription.isAutorenewal());

        if ((subscription != null) && (!TextUtils.isEmpty(subscription.getPaymentMode()))) {
            ClassicUtil.setSubscriptionPaymentMode(getActivity(), subscription.getPaymentMode());
        }

    }

    @Override
    public void onPaymentItemClicked(final Payment payment, final int position) {
        handelPaymentItemClick(payment, position);
    }

    /**
     * Maps the dialog item's mode string to a launcher. "google_iap" starts the Play Billing flow
     * with the selected plan's product id. "mobikwik" and "oxigen" only record the mode, and any
     * other string does nothing.
     */
    private void handelPaymentItemClick(final Payment payment, final int position) {
        switch (payment.getPaymentMode()) {
            case "net_banking":
                launchNetBankingSubscription(payment.getText());
                break;
            case "mobile":
                launchBokuSubscription(payment.getText());
                break;
            case "credit_debit":
                launchDebitCardOrCreditCardSubscription(payment.getText());
                break;
            case "paytm":
                launchPaytmSubscription(payment.getText());
                break;
            case "google_iap":
                payUsingGoogleWallet(mSelectedPlan.getProductId());
                break;
            case "mobikwik":
                mSelectedPaymentMode = SubscriptionDialogType.MOBIKWIK;
                break;
            case "oxigen":
                mSelectedPaymentMode = SubscriptionDialogType.OXIGEN;
                break;
        }
    }

    /**
     * Location is refreshed on every resume, so a change made while away shows up when the user
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        validateTokenAndGetLocations();
    }


    /**
     * Offline, the location row is shown without updating its text. A token failure signs the user
     * out.
     */
    private void validateTokenAndGetLocations() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    getLocations();
                }

                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mCurrentLocationContainer.setVisibility(View.VISIBLE);
        }
    }


    private void getLocations() {

        String categoryUrl = UrlConstants.getLocationsUrl();

        GsonRequest<LocationResponse> getLocationResponseRequest = new GsonRequest<>(Request.Method.GET, categoryUrl, LocationResponse.class, null, handelLocationResponseSuccess(), handelLocationResponseError());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getLocationResponseRequest);

    }

    private Response.ErrorListener handelLocationResponseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                if (!isAdded()) {
                    return;
                }
                // On error the row is still shown, so the residence checkbox stays reachable.
                mCurrentLocationContainer.setVisibility(View.VISIBLE);

            }
        };
    }

    /**
     * Shows the location row and chooses which state to display. With no saved "city", it saves
     * the server's selected state, or else the current state, or else the default state. With a
     * saved one, a non-empty server selection overwrites it. For example, a saved "" with the
     * selected state empty and the current state "X" saves and shows "X".
     */
    private Response.Listener<LocationResponse> handelLocationResponseSuccess() {
        return new Response.Listener<LocationResponse>() {
            @Override
            public void onResponse(LocationResponse response) {
                if (!isAdded()) {
                    return;
                }

                if ((response != null) && (response.getData() != null)) {
                    Location location = response.getData();
                    // setStates is called before the location is stored, so the dialog opened
                    // later gets the prepared object.
                    location.setStates();
                    mCurrentLocationContainer.setVisibility(View.VISIBLE);

                    String selectedlocation = null;

                    if (TextUtils.isEmpty(getSavedLocation())) {
                        // Use the selected state, else the current state, else the default state
                        if (!TextUtils.isEmpty(location.getSelectedState())) {
                            selectedlocation = location.getSelectedState();
                        } else if (!TextUtils.isEmpty(location.getCurrentState())) {
                            selectedlocation = location.getCurrentState();
                        } else {
                            selectedlocation = location.getDefaultState();
                        }
                        // save user city name to my preference
                        ClassicPrefUtils.getInstance(getActivity()).editPrefString("city", selectedlocation);

                    } else {

                        if (!TextUtils.isEmpty(location.getSelectedState())) {
                            ClassicPrefUtils.getInstance(getActivity()).editPrefString("city", location.getSelectedState());
                        }

                        // Read after the possible write, so it reflects the server's selected
                        // state when one was sent.
                        selectedlocation = getSavedLocation();
                    }
                    mLocation = location;
                    createCurrentLocationSpannableText(selectedlocation);
                }
            }
        };
    }

    private String getSavedLocation() {
        return ClassicPrefUtils.getInstance(getContext()).getPrefString("city", "");
    }

    /**
     * Fills the location string with the state and the word "change", and makes only that word
     * clickable. Tapping it opens SelectLocationDialog with the stored location; the chosen state
     * comes back later through onLocationSelected.
     */
    private void createCurrentLocationSpannableText(String selectedlocation) {
        String text = String.format(getString(R.string.current_location), selectedlocation, getString(R.string.change));

        String spannableString = getString(R.string.change);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SelectLocationDialog dialog = SelectLocationDialog.create(mLocation);
                dialog.show(getActivity().getSupportFragmentManager(), TAG);
                // The listener is attached after show(). This works because the selection happens
                // later, on user input.
                dialog.setLocationUpdateListener(SubscriptionOffFragment.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // The link is drawn underlined in the very_soft_orange color resource.
                ds.setColor(getResources().getColor(R.color.very_soft_orange));
            }
        };
        ClassicUtil.setSpannableText(mCurrentLocation, text, spannableString, clickableSpan);
    }

    /**
     * Only the displayed text changes here. Subscription requests read the state from the "city"
     * preference instead.
     */
    @Override
    public void onLocationSelected(String location) {
        createCurrentLocationSpannableText(location);
    }

}

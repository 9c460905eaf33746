/*
 * Loads the payment options for a subscription from a server, shows them in a list, and hands the
 * chosen option to a parent listener. When the activity is created, a progress wheel is shown and
 * the session token is checked again. If that succeeds, a GET request is sent whose URL is built
 * from the coupon, limited-plans and plan arguments given to newInstance. A good response fills
 * the list adapter and may add an auto-renew note with a tappable know-more link. A tap on a list
 * item only records the choice; pressing pay now forwards it. Errors swap the list for an error
 * text, and being offline shows a no-network dialog.
 */
package com.quavidor.classic.ui.discounts;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.Payment;
import com.quavidor.classic.model.PaymentPlanListResponse;
import com.quavidor.classic.model.SubscriptionPlanTypeResponse;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.custom.LinearLayoutManager;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionPlanTypeDialog extends BaseFragment implements PaymentListAdapter.IPaymentTypeItemClickListener, View.OnClickListener {

    /**
     * Gets the final choice when pay now is pressed. It stays null unless
     * setPaymentTypeItemClickListener was called, and in that case pay now does nothing.
     */
    private IPaymentTypeItemClickListener mPaymentItemClickListener;

    private TextView mPayNowBtn;

    /**
     * Plan list from the last good response. It is null until one arrives, and handlePayClick
     * takes its first entry as the default choice.
     */
    private ArrayList<Payment> mPaymentTypeListItems;

    private PaymentListAdapter mPaymentListAdapter;

    private RecyclerView mPaymentList;

    /**
     * Option last tapped in the adapter. Null means nothing was tapped yet; the first pay now
     * press then stores the first list item here.
     */
    private Payment mPayment;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Adapter position of mPayment. It stays 0 on the fallback path, which matches the first item.
     */
    private int mPosition;

    private boolean mIsCouponApplied;

    private boolean mIsLimitedPlans;

    private String mPlan;

    private static final String TAG = "SubscriptionPlanTypeDialog";

    private ProgressWheel mProgressWheel;


    private ClassicTextView mErrorText;

    private TextView mKnowMoreButton, mHeaderLabel;

    private MediaRouteButton mMediaRouteButton;

    /**
     * The arguments go into a Bundle so they survive re-creation of the fragment. onCreateView
     * reads them back under the same three keys.
     */
    public static SubscriptionPlanTypeDialog newInstance(boolean isCouponApplied, boolean isLimitedPlans, String plan) {
        SubscriptionPlanTypeDialog dialog = new SubscriptionPlanTypeDialog();
        Bundle args = new Bundle();
        args.putBoolean("showLimitedPlans", isLimitedPlans);
        args.putBoolean("couponApplied", isCouponApplied);
        args.putString("plan", plan);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_type, container, false);


        // With no arguments both flags stay false and mPlan stays null, and the payment list URL
        // is built from those defaults.
        if (getArguments() != null) {
            mIsLimitedPlans = getArguments().getBoolean("showLimitedPlans");
            mIsCouponApplied = getArguments().getBoolean("couponApplied");
            mPlan = getArguments().getString("plan");

        }
        initUi(view);
        logScreenVisitAnalyticsEvent();
        initToolBar(view);
        // Order matters here: mMediaRouteButton is assigned inside initToolBar, so that call has
        // to come before this one.
        setMediaRouteButton(mMediaRouteButton);
        // Together with logScreenVisitAnalyticsEvent, this logs a screen visit to two trackers:
        // AnalyticsManager and ClassicTracker.
        logScreenVisitEvent();
        return view;
    }

    private void logScreenVisitEvent() {
        ClassicTracker.get().logScreenVisits("Payment_Option", null, true);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    private void initToolBar(View view) {
        ClassicTextView title = (ClassicTextView) view.findViewById(R.id.title_toolbar);
        title.setText(getString(R.string.payment_options));
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
    }


    @Override
    protected void updateNotificationCount(int eventCount) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle extra) {

    }

    private void initUi(View view) {
        mPaymentList = (RecyclerView) view.findViewById(R.id.payment_type_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        mPaymentList.setLayoutManager(mLinearLayoutManager);
        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mPayNowBtn = (TextView) view.findViewById(R.id.pay_now);
        mErrorText = (ClassicTextView) view.findViewById(R.id.payment_info_failed);
        mKnowMoreButton = (ClassicTextView) view.findViewById(R.id.know_more_label);
        // The adapter starts empty so the list can be attached at once; showPaymentList fills it
        // later through setData.
        mPaymentListAdapter = new PaymentListAdapter(getActivity(), new ArrayList<Payment>());
        mHeaderLabel = (TextView) view.findViewById(R.id.label);
        // Item taps and know-more taps in the adapter call back into onPaymentItemClicked and
        // onKnowMoreButtonClicked on this fragment.
        mPaymentListAdapter.setPlaylistItemClickListener(this);
        mPayNowBtn.setOnClickListener(this);

        mPaymentList.setAdapter(mPaymentListAdapter);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    private void logScreenVisitAnalyticsEvent() {
        // set the bundle
        Bundle eventInfo = new Bundle();
        eventInfo.putString("screen_type", "payment");
        eventInfo.putString("screen_name", getString(R.string.payment_options));
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(eventInfo);
    }

    @Override
    protected void castIconVisibility(boolean isVisible) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    public void onActivityCreated(Bundle savedInst) {
        super.onActivityCreated(savedInst);
        // Loading starts here, after onCreateView, because the progress wheel, list and buttons it
        // touches are bound in initUi.
        validateTokenForPlaylist();
    }

    private void validateTokenForPlaylist() {
        // This also disables pay now until the list arrives or an error is shown.
        showProgressWheel();
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // Revalidate token again
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    getPaymentTypeList();
                }

                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);

        } else {
            // When offline, the wheel is hidden at once so pay now is enabled again, even though
            // no list was loaded.
            hideProgressWheel();
            mFragmentInteractionListener.showNoNetworkDialog();

        }
    }

    private void getPaymentTypeList() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            HashMap<String, String> queryMap = new HashMap<>();
            GsonRequest<PaymentPlanListResponse> paymentPlanListRequest = new GsonRequest<PaymentPlanListResponse>(Request.Method.GET, UrlConstants.getPaymentListUrl(mIsCouponApplied, mIsLimitedPlans, mPlan), PaymentPlanListResponse.class, queryMap, null, new Response.Listener<PaymentPlanListResponse>() {
                @Override
                public void onResponse(PaymentPlanListResponse response) {
                    // A non-null response with at least one plan shows the list. A null response
                    // or an empty plan list shows the subscription_error text instead.
                    if (response != null && response.getData().getPlanTypeList().size() > 0) {
                        mPayNowBtn.setVisibility(View.VISIBLE);
                        showPaymentList(response.getData().getPlanTypeList());
                        showAutoRenewKnowMoreText(response.getData().getCcAvenueData());
                        // The list is stored so that handlePayClick can fall back to its first
                        // entry when nothing has been tapped.
                        mPaymentTypeListItems = response.getData().getPlanTypeList();

                    } else {
                        handelErrorCase(getString(R.string.subscription_error));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handelPaymentListError(error);
                }
            });
            // The request goes onto the shared Volley queue, and either listener runs later with
            // the result.
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(paymentPlanListRequest);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void showPaymentList(ArrayList<Payment> paymentArrayList) {
        hideProgressWheel();
        mPaymentListAdapter.setData(paymentArrayList);
    }

    /**
     * There are three cases. With both a URL and a message, the text becomes message + ". " +
     * know_more_title + "." with a clickable span; for example "Renews monthly" becomes "Renews
     * monthly. " followed by the title and a period. With only a message, a period is added.
     * Otherwise the view is left as it was.
     */
    private void showAutoRenewKnowMoreText(final SubscriptionPlanTypeResponse.AutoRenewalData autoRenewalData) {
        if (autoRenewalData != null && !TextUtils.isEmpty(autoRenewalData.getAutoRenewKnowMoreUrl()) && !TextUtils.isEmpty(autoRenewalData.getAutoRenewalMessage())) {
            String message = autoRenewalData.getAutoRenewalMessage() + ". " + getString(R.string.know_more_title) + ".";
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("webview_title", "Know More");
                        // The URL is checked again inside the click handler. If it is empty,
                        // webview_url is stored as null.
                        String url = autoRenewalData != null && !TextUtils.isEmpty(autoRenewalData.getAutoRenewKnowMoreUrl()) ? autoRenewalData.getAutoRenewKnowMoreUrl() : null;
                        bundle.putString("webview_url", url);
                        loadWebViewForOfferMessage(bundle);
                    } else {
                        // When offline, the alert's OK button navigates back from this screen.
                        showNetworkError(getString(R.string.no_internet_connection), getString(R.string.internet_connection_message));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    // Sets the link's look: underlined and in the very_soft_orange color.
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.very_soft_orange));
                }
            };
            // setSpannableText gets the full message, the know_more_label text and the span. The
            // link text is passed to it separately from the message.
            ClassicUtil.setSpannableText(mKnowMoreButton, message, getString(R.string.know_more_label), clickableSpan);
            mKnowMoreButton.setVisibility(View.VISIBLE);
        } else if (autoRenewalData != null && !TextUtils.isEmpty(autoRenewalData.getAutoRenewalMessage())) {
            String message = autoRenewalData.getAutoRenewalMessage() + ".";
            mKnowMoreButton.setText(message);
            mKnowMoreButton.setVisibility(View.VISIBLE);
        }
    }

    private void handelPaymentListError(VolleyError error) {
        // If the VolleyError has no message, null is passed on, so the error view keeps whatever
        // text it already had.
        if (error != null && error.getMessage() != null) {
            handelErrorCase(error.getMessage());
        } else {
            handelErrorCase(null);
        }
    }

    private void handelErrorCase(String errorMessage) {
        //show error view
        mHeaderLabel.setVisibility(View.GONE);
        hideProgressWheel();
        // INVISIBLE rather than GONE, so the list still takes up its space in the layout.
        mPaymentList.setVisibility(View.INVISIBLE);
        mErrorText.setVisibility(View.VISIBLE);
        // A null or empty message leaves the error view's existing text in place.
        if (!TextUtils.isEmpty(errorMessage)) {
            mErrorText.setText(errorMessage);
        }
    }

    /**
     * The contract the parent implements to receive the chosen payment and its adapter position.
     */
    public interface IPaymentTypeItemClickListener {
        void onPaymentItemClicked(Payment payment, int position);
    }

    /**
     * The parameter type is SubscriptionOffFragment, and assigning it to the field requires that
     * class to implement IPaymentTypeItemClickListener.
     */
    public void setPaymentTypeItemClickListener(SubscriptionOffFragment paymentItemClickListener) {
        mPaymentItemClickListener = paymentItemClickListener;
    }

    private void showNetworkError(String title, String message) {
        // The alert has OK as its only positive action, and pressing it runs onBackPressed on the
        // activity.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {
                getActivity().onBackPressed();
            }
        }, null, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.pay_now) {
            handlePayClick();
        }
    }

    /**
     * Example: nothing tapped and three plans loaded. mPayment becomes item 0, mPosition stays 0,
     * and the listener gets (item 0, 0). If the list is null or empty, the method returns without
     * doing anything.
     */
    private void handlePayClick() {
        if (mPayment == null) {
            if(mPaymentTypeListItems == null || mPaymentTypeListItems.size() == 0) {
                return;
            }
            mPayment = mPaymentTypeListItems.get(0);
        }
        if (mPaymentItemClickListener != null) {
            // The selection event is logged only when a listener is present, just before handing
            // off the choice.
            logPaymentOptionSelectedEvent();
            mPaymentItemClickListener.onPaymentItemClicked(mPayment, mPosition);
        }
    }

    private void logPaymentOptionSelectedEvent() {
        HashMap<String, String> values = new HashMap<String, String>();
        // mPayment is never null here, because handlePayClick sets it before calling this method.
        String paymentMode = mPayment.getPaymentMode();
        values.put("Selected_Payment_Option", paymentMode);
        ClassicTracker.get().logEvent("Subscription", "Payment_Option_Selected", "", values, true);
    }

    /**
     * hideProgressWheel and showProgressWheel are a pair: pay now is enabled exactly while the
     * wheel is hidden.
     */
    public void hideProgressWheel() {

        mPayNowBtn.setEnabled(true);
        mProgressWheel.setVisibility(View.GONE);
    }

    public void showProgressWheel() {

        mPayNowBtn.setEnabled(false);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPaymentItemClicked(Payment paymentItem, int position) {
        // Only records the choice; nothing is sent until pay now is pressed.
        mPayment = paymentItem;
        mPosition = position;
    }

    @Override
    public void onKnowMoreButtonClicked(Bundle bundle) {
        // Know-more taps from the adapter open the same web view dialog as the auto-renew link.
        loadWebViewForOfferMessage(bundle);
    }

    /**
     * The bundle carries the dialog's arguments (the auto-renew link sets webview_title and
     * webview_url). The dialog is shown under TAG and only when online; otherwise the no-network
     * dialog appears.
     */
    public void loadWebViewForOfferMessage(Bundle bundle) {

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            DialogWebView dialogFragment = new DialogWebView();
            dialogFragment.setArguments(bundle);
            dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
        }else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }
}

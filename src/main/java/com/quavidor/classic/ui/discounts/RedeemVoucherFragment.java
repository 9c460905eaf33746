/*
 * Shows a coupon that has already been applied and redeems it with the server. The factory
 * `create` stores the coupon in the arguments, and `initializeUi` reads it back to show its
 * voucher value and validity period. Tapping apply checks the network, shows the progress bar and
 * asks `RenewTokenManager` to validate the token. It then POSTs the coupon code with action
 * "redeem" through Volley. On success this screen is closed and `RedeemVoucherSuccessFragment` is
 * loaded. On failure the server's "meta" error object, or a fallback text, is shown in an alert.
 */
package com.quavidor.classic.ui.discounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ApplyCoupon;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemVoucherFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used as the request tag when asking `RenewTokenManager` to validate the token.
     */
    private final static String TAG = RedeemVoucherFragment.class.getName();
    private ProgressBar mProgressBar;
    /**
     * Read from the arguments in `initializeUi`; while it is null the voucher fields stay blank
     * and apply does nothing after the token check.
     */
    private ApplyCoupon mAppliedCoupon;

    /**
     * Parcels the coupon under "apply_coupon", the same key `initializeUi` reads, so the fragment
     * can be recreated from its arguments.
     */
    public static RedeemVoucherFragment create(ApplyCoupon appliedCoupon) {
        RedeemVoucherFragment redeemVoucherFragment = new RedeemVoucherFragment();
        Bundle args = new Bundle();
        args.putParcelable("apply_coupon", appliedCoupon);
        redeemVoucherFragment.setArguments(args);
        return redeemVoucherFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
        final View view = inflater.inflate(R.layout.redeem_voucher_fragment, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Hidden at start and only made visible while the token check and redeem request are
        // running.
        mProgressBar.setVisibility(View.GONE);
        view.findViewById(R.id.apply_btn).setOnClickListener(this);

        // Seeds the toolbar badge from the stored count; later changes arrive through
        // `updateNotificationCount`.
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        initToolBar(view);
        return view;
    }

    private void initToolBar(View view) {
        ClassicTextView title = (ClassicTextView) view.findViewById(R.id.title_toolbar);
        title.setText(getString(R.string.redeem_voucher));
        view.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    protected void initializeUi() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAppliedCoupon = (ApplyCoupon) bundle.getParcelable("apply_coupon");
        }
        // The total months value is passed twice: once to choose the plural form and once as the
        // format argument, so 1 gives the singular text and 3 gives the plural text with "3".
        if (mAppliedCoupon != null) {
            ((TextView) getView().findViewById(R.id.voucher_value)).
                    setText(getString(R.string.voucher_value, mAppliedCoupon.getData().getVoucherValue()));
            ((TextView) getView().findViewById(R.id.subscription_validity)).
                    setText(getResources().getQuantityString(R.plurals.subscription_validity, mAppliedCoupon.getData().getTotalMonths(), mAppliedCoupon.getData().getTotalMonths()));

        }

    }

    @Override
    protected void onDownloadStatusChanged(Notification downloadStatus, Bundle details) {

    }

    @Override
    protected void castIconVisibility(boolean isThereCastContent) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Apply starts the whole token-check and redeem chain; back only pops this screen.
        if (viewId == R.id.apply_btn) {
            ValidateTokenRedeemVoucher();

        } else if (viewId == R.id.back_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * If there is no connection, the dialog is shown and no token check or request is made.
     */
    private void ValidateTokenRedeemVoucher() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mProgressBar.setVisibility(View.VISIBLE);
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The redeem request is only sent when both the coupon and its code object
                    // exist.
                    if (mAppliedCoupon != null && mAppliedCoupon.getData().getCoupon() != null) {
                        redeemVoucher(mAppliedCoupon.getData().getCoupon().getCode());
                    }
                }

                @Override
                public void onFailed() {
                    // The spinner is hidden before the attach check so it is cleared even if the
                    // screen is gone; a detached fragment skips the sign-out cast.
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
     * Builds the form parameters "coupon" and "action=redeem" and posts them to a URL built from
     * the stored user id, with the body parsed as `ApplyCoupon`.
     */
    private void redeemVoucher(String voucherCode) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon", voucherCode);
        params.put("action", "redeem");
        String url = UrlConstants.getApplyCouponCodeUrl(ClassicUtil.getUserId(getActivity()));

        GsonRequest<ApplyCoupon> volleyRequest = new GsonRequest<>(Request.Method.POST, url,
                ApplyCoupon.class, params, null,
                handelRedeemVoucherSuccess(),
                handelRedeemVoucherError());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(volleyRequest);
    }

    private Response.ErrorListener handelRedeemVoucherError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The progress bar is hidden first. The rest is skipped if the fragment has left
                // its activity, because `getString` and the listener need a host.
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                handleAppyCouponFailure(volleyError);
            }
        };

    }

    private Response.Listener<ApplyCoupon> handelRedeemVoucherSuccess() {
        return new Response.Listener<ApplyCoupon>() {
            @Override
            public void onResponse(ApplyCoupon response) {
                // A response with null data only hides the spinner and leaves the user on this
                // screen.
                mProgressBar.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                if (response != null && response.getData() != null) {
                    handleCouponSuccessResponse(response);
                }
            }
        };
    }

    private void addAccessToken(Map<String, String> headers, Context activity) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
        }
    }

    /**
     * A parsed server error supplies both the alert title and message. Without one, the generic
     * invalid-code title and offers-unavailable text are used.
     */
    private void handleAppyCouponFailure(VolleyError volleyError) {
        ErrorMessage errorMessage = getVolleyError(volleyError);
        if (errorMessage != null) {
            showMessage(errorMessage.getErrorMessage(), errorMessage.getDebugMessage());
        } else {
            showMessage(getString(R.string.invalid_code), getString(R.string.avail_offers_not_available));
        }
    }

    /**
     * Returns null when there is no response body, when the body is not JSON, or when it has no
     * "meta" object, since `getJSONObject` throws `JSONException` for a missing key. Otherwise the
     * "meta" JSON is mapped onto `ErrorMessage` with Gson.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        String response = null;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // Decodes the raw bytes with the platform default charset.
            response = new String(error.networkResponse.data);
            try {
                JSONObject json = new JSONObject(response);
                json = json.getJSONObject("meta");

                if (!TextUtils.isEmpty(json.toString())) {
                    Type type = new TypeToken<ErrorMessage>() {
                    }.getType();
                    return new Gson().fromJson(json.toString(), type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void handleCouponSuccessResponse(ApplyCoupon coupon) {
        // This screen is popped before the success screen is loaded into the child container with
        // back-stack replacement.
        getActivity().onBackPressed();
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, new RedeemVoucherSuccessFragment(),
                "HomeActivity", R.anim.push_left_in, R.anim.push_right_out,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

    }

    private void showMessage(String title, String message) {
        // Shows a single-button alert with an empty negative label; the positive action only
        // closes it.
        mFragmentInteractionListener.showAlert(title, message, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

}

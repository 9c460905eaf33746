/*
 * Fetches the available purchase options from the server and lets the user pick one before opening
 * the offers screen for it. The initializeUi hook starts the chain: when online, the access token
 * is validated first, and only on success is the GET request queued. A failed token check signs
 * the user out. A successful response turns each option into a radio button whose view id is the
 * option's id, and the OK button then reads the checked id and opens AvailOffersFragment with it.
 * Other failures hide the progress bar and show either a no-network dialog or an alert whose OK
 * action goes back.
 */
package com.quavidor.classic.ui.discounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.PurchaseOption;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PurchaseFragment";
    private ProgressBar mProgressBar;
    /**
     * Read from the is_from_profile argument only when OK is pressed, then passed on to the offers
     * screen.
     */
    private boolean mIsFromProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.purchase_fragment, container, false);
        initToolBar(rootView);
        initializeUI(rootView);
        return rootView;
    }

    /**
     * Network is checked before the token, so an offline device gets the no-network dialog instead
     * of a token attempt. The listener is registered with the token manager under TAG.
     */
    private void validateGetPurchaseOptions() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    getPurchaseOptions();
                }

                @Override
                public void onFailed() {
                    // The fragment may be detached by the time this callback arrives. Without the
                    // check, the cast and the sign-out would run on a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    BaseMiniPlayerActivity baseActivity = (BaseMiniPlayerActivity) getActivity();
                    baseActivity.SignOut();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void getPurchaseOptions() {
        // Connectivity is checked again because this runs after the asynchronous token validation,
        // when the connection may have dropped.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            String url = UrlConstants.getPurchasesUrl();

            // A GET request whose body Gson maps to PurchaseOption. Success and error go to the
            // listeners built below.
            GsonRequest<PurchaseOption> GsonObjRequest = new GsonRequest<PurchaseOption>(
                    Request.Method.GET,
                    url,
                    PurchaseOption.class,
                    null,
                    handelPurchaseOptionSuccess(),
                    handelPurchaseOptionError()
            );
            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(GsonObjRequest);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private Response.Listener<PurchaseOption> handelPurchaseOptionSuccess() {
        return new Response.Listener<PurchaseOption>() {
            @Override
            public void onResponse(PurchaseOption purchaseOptions) {
                // Ignores the response if the fragment has lost its activity, since getString and
                // the view lookups need it.
                if (getActivity() == null) {
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                // A parsed body without data is treated like a failure and shows the generic
                // purchase alert, whose OK goes back.
                if (purchaseOptions == null || purchaseOptions.getData() == null) {
                    showMessage(getString(R.string.purchase).toUpperCase(), getString(R.string.failed_to_get_data));
                    return;
                }
                initPurchaseOptionsUI(purchaseOptions.getData());
            }
        };
    }

    private Response.ErrorListener handelPurchaseOptionError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                ErrorMessage errorMessage = getVolleyError(error);
                mProgressBar.setVisibility(View.GONE);
                // The server's own title and text are shown only when the parsed meta has both a
                // non-empty error message and a non-empty debug message. Otherwise the generic
                // failed-to-get-data alert is used. Example: an error message with an empty debug
                // message falls back to the generic alert.
                if (errorMessage != null && isErrorResponseAvailable(error)) {
                    showMessage(errorMessage.getErrorMessage(), errorMessage.getDebugMessage());
                } else {
                    showMessage(getString(R.string.purchase).toUpperCase(), getString(R.string.failed_to_get_data));
                }
            }
        };
    }

    /**
     * Parses the error body again and returns true only when both the error message and the debug
     * message are non-empty. A missing response or an unparsable body gives false.
     */
    public boolean isErrorResponseAvailable(VolleyError error) {
        boolean isErrorResponseAvailable = false;
        ErrorMessage errorMessage = getVolleyError(error);
        if (errorMessage != null) {
            if (!TextUtils.isEmpty(errorMessage.getDebugMessage()) && !TextUtils.isEmpty(errorMessage.getErrorMessage())) {
                isErrorResponseAvailable = true;
            }
        }
        return isErrorResponseAvailable;
    }

    // Error details are read from the "meta" object of the response body
    private ErrorMessage getVolleyError(VolleyError error) {
        ErrorMessage errorMessage = null;
        // Only errors carrying a response body can be parsed. Errors without a network response
        // return null.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            JSONObject errorJson = null;
            // The bytes are decoded with the platform default charset.
            String errorResponse = new String(error.networkResponse.data);
            try {
                errorJson = new JSONObject(errorResponse);
                // If the body is not JSON or has no meta object, a JSONException is thrown,
                // printed, and null is returned.
                errorJson = errorJson.getJSONObject("meta");
                if (TextUtils.isEmpty(errorJson.toString())) {
                    return null;
                }
                Type type = new TypeToken<ErrorMessage>() {
                }.getType();
                errorMessage = new Gson().fromJson(errorJson.toString(), type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return errorMessage;
    }

    /**
     * Adds an Authorization header made of Bearer, a space and the stored token. The map is left
     * untouched when no token is stored.
     */
    private void addAccessToken(Map<String, String> header, Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            String token = "Bearer " + ClassicUtil.getAccessToken(getActivity());
            header.put("Authorization", token);
        }
    }

    /**
     * Needs the fragment's view and activity to exist; the success listener checks the activity
     * before calling here.
     */
    private void initPurchaseOptionsUI(ArrayList<PurchaseOption.Data> data) {
        RadioGroup radioGrp = (RadioGroup) getView().findViewById(R.id.purchases_radio_gp);
        for (PurchaseOption.Data purchaseOption : data) {
            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RadioButton radioButton = (RadioButton) vi.inflate(R.layout.purchases_radio_btn, null);
            // The option's id becomes the radio button's view id. This is how launchAvailOffers
            // later recovers the chosen option through getCheckedRadioButtonId.
            radioButton.setId(purchaseOption.getId());
            radioButton.setText(purchaseOption.getName());
            radioButton.setOnClickListener(this);
            radioGrp.addView(radioButton);
        }
        // Pre-selects the first option, so OK has a choice whenever at least one option came back.
        if (radioGrp.getChildCount() > 0) {
            radioGrp.check(radioGrp.getChildAt(0).getId());
        }
        // The OK button appears even when no option was added, in which case the checked id read
        // later is -1.
        getView().findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
    }

    private void showMessage(String title, String message) {
        // The positive action leaves this screen, so confirming any alert shown here returns to
        // the previous one.
        AlertDialogFragment.AlertPositiveActionListener javascriptCallback = new
                AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        getActivity().onBackPressed();
                    }
                };
        mFragmentInteractionListener.showAlert(title, message,
                getString(R.string.ok), "",
                javascriptCallback, null, false);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    private void initToolBar(View view) {
        if (view != null) {
            ClassicTextView toolbarTitleTxt = (ClassicTextView) view.findViewById(R.id.title_toolbar);
            toolbarTitleTxt.setText(getString(R.string.purchase));
            view.findViewById(R.id.back_btn).setOnClickListener(this);
        }
    }

    private void initializeUI(View view) {
        if (view != null) {
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            view.findViewById(R.id.ok_btn).setOnClickListener(this);
            // The notification badge is filled from the stored count at creation, and
            // updateNotificationCount refreshes it later.
            int mNotificationCount = ClassicUtil.getNotificationCount(getActivity());
            setNotificationCount(view, mNotificationCount);
        }
    }

    @Override
    protected void initializeUi() {
        // Starts loading the purchase options by way of the token check.
        validateGetPurchaseOptions();
    }

    @Override
    protected void castIconVisibility(boolean bVisibility) {

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment selectedFragment) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Both the back button and the OK button leave this screen through the activity's
                // back handling.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                launchAvailOffers();
                break;
            default:
                break;
        }
    }

    private void launchAvailOffers() {
        // The checked id is read before going back, since popping this fragment can remove its
        // view.
        int checkedItem = ((RadioGroup) getView().findViewById(R.id.purchases_radio_gp)).getCheckedRadioButtonId();
        getActivity().onBackPressed();
        if(getArguments() !=null) {
            // Defaults to false when the argument is absent, and stays false when no arguments
            // were given.
            mIsFromProfile = getArguments().getBoolean("is_from_profile", false);
        }
        AvailOffersFragment fragment = AvailOffersFragment.create(checkedItem,mIsFromProfile);
        // The chosen option id and the profile flag are handed to AvailOffersFragment. It is
        // loaded into the child container with add-to-back-stack-and-replace and push animations.
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fragment, TAG,
                R.anim.push_left_in, R.anim.push_right_out, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {

    }
}

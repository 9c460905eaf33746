/*
 * Shows the app's contact details and lets the user email or phone them. onCreateView builds the
 * toolbar and views. When the network is up, it shows a progress wheel and asks RenewTokenManager
 * to validate the token; on success it queues a Volley GET whose parsed ContactUs response fills
 * the email and phone text views. The received ContactDetail is kept in mContactUs, which the call
 * and email taps read, so those taps do nothing until a successful response arrives. A failed
 * token check signs the user out through the host activity, and HTTP errors show the server's
 * debug message in a popup.
 */
package com.quavidor.classic.ui.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ContactUs;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ContactUsFragment";
    private ScrollView mScrollView;
    private ClassicTextView mContactEmail;
    private ClassicTextView mContactPhoneNo;
    private LinearLayout mCallUs;
    private LinearLayout mMailUs;
    /**
     * Null until a response with meta code 0 arrives; onClick returns early for the call and email
     * rows while it is null.
     */
    private ContactUs.ContactDetail mContactUs = null;
    private ProgressWheel mLoadingProgress;
    private Toolbar mToolbar;
    private ClassicTextView mToolbarTitle;
    private MediaRouteButton mMediaRouteButton;
    private IFragmentLaunchListener mFragmentLaunchListener;

    /**
     * The arguments are an empty Bundle, so the fragment reads no launch parameters.
     */
    public static ContactUsFragment newInstance() {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        Bundle args = new Bundle();
        contactUsFragment.setArguments(args);
        return contactUsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_us_fragment, container, false);
        // Runs before setMediaRouteButton below because it is what assigns mMediaRouteButton; with
        // the order swapped that call would receive null.
        initializeToolBar(view);
        initUi(view);
        setMediaRouteButton(mMediaRouteButton);
        // Must follow initUi, since the showProgressWheel call inside it dereferences
        // mLoadingProgress, which initUi assigns.
        fetchContactUsInformation();
        logScreenVisitEvent();
        return view;
    }

    private void logScreenVisitEvent() {
        // Records the visit twice: once with ClassicTracker under a fixed screen key, and once
        // through AnalyticsManager with a bundle holding the localized screen title and a
        // "contact" screen type.
        ClassicTracker.get().logScreenVisits("Contact_Us", null, true);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", getString(R.string.contact_us));
        bundle.putString("screen_type", "contact");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void initUi(View view) {
        mLoadingProgress = (ProgressWheel) view.findViewById(R.id.progress_loading);
        mScrollView = (ScrollView) view.findViewById(R.id.contact_us_container);
        mContactEmail = (ClassicTextView) view.findViewById(R.id.contact_us_email);
        mContactPhoneNo = (ClassicTextView) view.findViewById(R.id.contact_us_phone_no);
        mCallUs = (LinearLayout) view.findViewById(R.id.call_us);
        mMailUs = (LinearLayout) view.findViewById(R.id.email_us);
        mCallUs.setOnClickListener(this);
        mMailUs.setOnClickListener(this);

        // Seeds the toolbar badge with the stored count; later changes arrive through
        // updateNotificationCount on the root view.
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
    }


    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
        if (null != mFragmentLaunchListener) {
            mFragmentLaunchListener.onFragmentCreated(fragment);
        }
    }

    @Override
    protected void initializeUi() {
    }

    protected void initializeToolBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Replaces the default navigation icon with the custom back button, whose tap onClick
        // routes to the activity's back handling; the notification badge, search and cast button
        // are hidden on this screen.
        mToolbar.setNavigationIcon(null);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(this);
        mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(getString(R.string.contact_us));
        mToolbar.findViewById(R.id.notification_badge).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.search_toolbar).setVisibility(View.GONE);
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.email_us:
                // Taps that come before a successful response are ignored, because mContactUs is
                // still null then.
                if (mContactUs == null) {
                    return;
                }
                sendEmail(mContactUs.getContactEmail());
                break;
            case R.id.call_us:
                if (mContactUs == null) {
                    return;
                }
                launchDialer(mContactUs.getContactNumber());
                break;
            case R.id.toolbar_back_button:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    private void sendEmail(String emailId) {
        // With no connection, the no-network dialog is shown instead and no email app is started.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
            // one-element array.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
            // Html.fromHtml turns the markup into a styled Spanned, so the prefilled body is
            // italic grey text; the text/html type set below matches this styled body.
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<i>" + "<font color='" + "grey" + "'>" + "We would love to hear from you. Please write to us about your experience using the app and suggestions for improvement. Incase, you are facing an issue please let us know, we will try our best to resolve it at the earliest." + "</font>" + "</i>"));
            email.putExtra(Intent.EXTRA_SUBJECT, "Feedback on Example Music");
            email.setType("text/html");
            startActivity(email);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void fetchContactUsInformation() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // The wheel covers both the token check and the later request; it is hidden by the
            // success handler on meta code 0 and by the error handler.
            showProgressWheel();
            // The contact request is sent only after the token has been validated, from onSuccess.
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Callbacks can arrive after the fragment is detached, when getActivity() and
                    // resources are unavailable, so each one returns early unless the fragment is
                    // still added.
                    if (!isAdded()) {
                        return;
                    }
                    getContactInformation();
                }

                // A failed token check ends the session: the host activity is cast to
                // BaseMiniPlayerActivity and told to sign the user out.
                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void getContactInformation() {
        // Connectivity is checked again because the token step completes asynchronously and the
        // network may have dropped by then.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // No query parameters are added, so the request goes to the URL that ClassicUrlUtils
            // returns.
            Uri.Builder uriBuilder = Uri.parse(ClassicUrlUtils.getContactInformation()).buildUpon();
            // GsonRequest maps the response body to a ContactUs and hands it to the success or
            // error listener built by the two helpers below.
            GsonRequest<ContactUs> gsonRequest
                    = new GsonRequest<>(Request.Method.GET, uriBuilder.toString(),
                    ContactUs.class, null,
                    handelContactUsResponse(), handelContactUsErrorResponse());

            VolleyWrapper.getInstance(getActivity())
                    .addToRequestQueue(gsonRequest);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private Response.Listener<ContactUs> handelContactUsResponse() {
        return response -> {
            if (!isAdded()) {
                return;
            }
            // A response counts as success only if it is non-null and its meta code is 0; any
            // other code leaves mContactUs as it was, so taps stay ignored if nothing was loaded
            // before.
            if (response != null && response.getMeta().getCode() == 0) {
                hideProgressWheel();
                mContactUs = response.getData();
                setDataToUi(response);
            }
        };
    }

    private void setDataToUi(ContactUs response) {
        mContactEmail.setText(response.getData().getContactEmail());
        mContactPhoneNo.setText(response.getData().getContactNumber());
    }

    private Response.ErrorListener handelContactUsErrorResponse() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                hideProgressWheel();
                // A popup is shown only for errors that carry a response body; failures without
                // one only hide the wheel.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null) {
                    // The body is decoded with the platform default charset and read as a JSON
                    // object holding a "meta" object; ClassicUtil turns that object into an
                    // ErrorMessage whose debug message becomes the popup text.
                    String error_json = new String(error.networkResponse.data);
                    try {
                        JSONObject rootObject = new JSONObject(error_json);
                        JSONObject errorObject = rootObject.getJSONObject("meta");

                        ErrorMessage errorNotif = ClassicUtil.getErrorMessage(errorObject);
                        String title = getResources().getString(R.string.error);
                        String errorMessage = errorNotif.getDebugMessage();
                        ClassicUtil.showPopupMessage(getActivity(), title, errorMessage);

                    } catch (JSONException e) {
                        // Malformed JSON or a missing "meta" key ends up here, and only the stack
                        // trace is printed, so no popup appears.
                        e.printStackTrace();
                    }
                }

            }
        };
    }


    private void launchDialer(String contactNumber) {

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; a
        // number such as 1800 becomes the URI tel:1800. Unlike sendEmail, this makes no network
        // check.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + contactNumber));
        startActivity(intent);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle extras) {

    }

    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void castIconVisibility(boolean hide) {
        // The cast button stays hidden on this screen either way.
        if(mMediaRouteButton!=null) {
            if (hide) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The caller that creates the fragment must set this for updateLeftDrawerSelection to reach a
     * listener.
     */
    public void setFragmentLaunchListener(IFragmentLaunchListener mFragmentLaunchListener) {
        this.mFragmentLaunchListener = mFragmentLaunchListener;
    }
}

/*
 * Hosts a payment web page in a WebView and turns its navigation into a subscription result for
 * the calling activity. onCreate reads the start URL and the success and failure URLs from the
 * intent, keeping only the last path segment of each, then loads the page, and onPageFinished
 * matches each loaded URL against those segments. A success match calls checkSubscriptionStatus,
 * which hides the WebView and queries the subscription status endpoint through Volley with the
 * stored bearer token. On meta code 0 it stores the dates and subscribed flag, then shows a dialog
 * whose OK button sets RESULT_OK and finishes. Payment-app URL schemes are handed to external
 * apps, and back navigation walks the WebView history before asking to leave.
 */
package com.quavidor.classic.inapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BokuPayment extends BaseMiniPlayerActivity {
    private final String TAG = BokuPayment.class.getSimpleName();
    private Toolbar mToolbar;
    private ClassicTextView mToolbarTitle;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Shared by onCreate, checkSubscriptionStatus (hidden once the status check starts) and
     * onBackPressed (history navigation).
     */
    WebView mWebView;
    /**
     * After onCreate, success_url and failure_url hold only the text after the last '/', used as
     * substrings to match loaded page URLs.
     */
    private String bokuSubscriptionUrl, success_url, failure_url;
    public static final String EXTRA_TYPE = "extra_type";
    private ProgressDialog mProgressDialog;
    int mNoOfDays;

    @SuppressLint({"SetJavaScriptEnabled", "StaticFieldLeak"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bokupayment);

        initializeToolBar();
        // The spinner stays until the first page starts loading, when onPageStarted hides it.
        showProgress();

        bokuSubscriptionUrl = getIntent().getStringExtra("load_url");

        success_url = getIntent().getStringExtra("success_url");
        // Keeps the text after the last '/', so a URL ending in /pay/success becomes success; a
        // value with no '/' stays whole because lastIndexOf returns -1 and substring starts at 0.
        success_url = success_url.substring(success_url.lastIndexOf('/') + 1);

        failure_url = getIntent().getStringExtra("failure_url");
        failure_url = failure_url.substring(failure_url.lastIndexOf('/') + 1);

        // Relies on initializeToolBar having assigned mToolbar; the back icon set below replaces
        // the menu icon set there.
        mToolbarTitle = mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText("Subscription");
        mToolbar.findViewById(R.id.search_toolbar).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.notification_badge).setVisibility(View.GONE);
        mToolbar.setNavigationIcon(R.drawable.back);

        mWebView = findViewById(R.id.wb_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Passing true also removes disk-cached files, so the payment pages are fetched from the
        // network rather than from cache.
        mWebView.clearCache(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("BOKU", "Page Load Started URL: " + url);
                // Hides the spinner whenever any page starts, including later redirects;
                // checkSubscriptionStatus shows it again.
                hideProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses contains rather than equals, so query strings or longer paths still match;
                // each finished page containing the segment issues another status request.
                if (url.contains(success_url)) {
                    checkSubscriptionStatus();

                } else if (url.contains(failure_url)) {
                    ClassicUtil.showPopupMessage(BokuPayment.this, "Subscription", "Subscription Failed." +
                            " Please try again later.");
                }
            }

            @SuppressLint("InflateParams")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();
                    Log.d("URL", "Url :" + url);
                    if (url.contains("phonepe://pay?")
                            || url.contains("tez://upi/pay?")
                            || url.contains("bhim://upi/pay?")
                            || url.contains("credpay://upi/pay?")
                            || url.contains("paytmmp://pay?")
                            || url.contains("upi://pay?pa")) {
                        Intent startApp = new Intent(Intent.ACTION_VIEW);
                        startApp.setData(Uri.parse(url));
                        startActivity(startApp);
                        return true;
                    }
                } catch (ActivityNotFoundException e) {
                    view.stopLoading();
                    Toast.makeText(getApplicationContext(), "UPI supported applications not found", Toast.LENGTH_LONG).show();
                    return false;
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                showSslErrorDialog(handler);
            }
        });

        // Loading starts only after the client is installed, so the first page's callbacks reach
        // it.
        mWebView.loadUrl(bokuSubscriptionUrl);
    }

    /**
     * onCreate uses mToolbar unconditionally after this call, so the layout must supply
     * R.id.toolbar.
     */
    private void initializeToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.menu_icon);
            mMediaRouteButton = mToolbar.findViewById(R.id.media_route_button);
            mMediaRouteButton.setVisibility(View.GONE);

            setSupportActionBar(mToolbar);
            // The built-in title is turned off because onCreate writes the title into the
            // toolbar's own ClassicTextView.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar navigation icon posts android.R.id.home, which is routed to onBackPressed so
        // it follows the same history-then-confirm path.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends payment mode, type and the current user id through ClassicTracker under the event name
     * Subscription; a null subscription sends nothing.
     */
    private void logEventForAppsFlyer(Subscription subscription) {
        if (subscription == null) {
            return;
        }

        HashMap<String, Object> eventValue = new HashMap<>();
        eventValue.put("Subscription_Mode", subscription.getPaymentMode());
        eventValue.put("Subscription_Type", subscription.getType());
        eventValue.put("User_ID", ClassicUtil.getUserId(BokuPayment.this));
        ClassicTracker.get().logEventForAppsFlyer("Subscription", eventValue);
    }

    public void checkSubscriptionStatus() {

        // The endpoint comes from ClassicUrlUtils, and no query parameters are added to the
        // builder.
        Uri.Builder uriBuilder = Uri.parse(ClassicUrlUtils.getSubscriptionStatus(this)).buildUpon();
        // The WebView is hidden so the spinner and the result dialog replace the payment page.
        mWebView.setVisibility(View.GONE);
        showProgress();
        Map<String, String> headers = new HashMap<>();
        // Authentication is the stored access token as a bearer header; the null passed below is
        // the request body for this GET.
        headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(this));


        GsonRequest<SubscriptionStatus> subscriptionStatusRequest = new GsonRequest<SubscriptionStatus>(Request.Method.GET, uriBuilder.toString(), SubscriptionStatus.class, null, subscriptionStatus -> {
            hideProgress();
            // A null parsed response hides the spinner but shows no dialog.
            if (subscriptionStatus != null) {
                // Meta code 0 counts as success: the created and expiry timestamps and the
                // subscribed flag are stored before the dialog appears.
                if (subscriptionStatus.getMeta().getCode() == 0) {
                    Log.d(TAG, "" + subscriptionStatus.getData().getType());
                    ClassicUtil.setSubscriptionDate(BokuPayment.this, subscriptionStatus.getData().getCreatedTimestamp());
                    ClassicUtil.setSubscriptionExpiryDate(BokuPayment.this, subscriptionStatus.getData().getExpireTimestamp());
                    ClassicUtil.setIsUserSubscribed(BokuPayment.this, true);
                    String value = subscriptionStatus.getData().getType();
                    // Capitalises the first letter, so a type of monthly becomes Monthly and the
                    // message reads Monthly Subscription Successful.
                    value = value.substring(0, 1).toUpperCase() + value.substring(1);
                    showPopupMessage(BokuPayment.this, "SUBSCRIPTION SUCCESSFUL", value + " Subscription " + "Successful");
                    logEventForAppsFlyer(subscriptionStatus.getData());

                } else {
                    // Any non-zero code shows the same dialog, whose OK button still returns
                    // RESULT_OK and finishes.
                    showPopupMessage(BokuPayment.this, "SUBSCRIPTION FAILED", "Subscription "+"failed");
                }
            }
        }, error -> {
            hideProgress();
            Log.d(TAG, "REFRESH TOKEN FAILED" + error);
            // Only a response with a body can carry a server message; errors without
            // networkResponse go straight to the generic popup.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                Log.d(TAG, "REFRESH TOKEN FAILED" + Arrays.toString(error.networkResponse.data));

                // The body is decoded with the platform default charset and must be JSON with a
                // "meta" object. If parsing fails, the error is logged and a generic failure popup
                // appears.
                String errorStr = new String(error.networkResponse.data);

                try {
                    JSONObject errorJson = new JSONObject(errorStr);
                    // The popup text is the debug message ClassicUtil.getErrorMessage gives for
                    // the meta object, shown in this class's dialog, so OK also finishes with
                    // RESULT_OK.
                    showPopupMessage(BokuPayment.this, "Subscription",
                            ClassicUtil.getErrorMessage(errorJson.getJSONObject("meta")).getDebugMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Uses ClassicUtil's popup rather than showPopupMessage, so the OK handler
                    // that sets RESULT_OK and finishes is not attached on this path.
                    ClassicUtil.showPopupMessage(BokuPayment.this, "Subscription", "Subscription Failed." +
                            " Please try again later.");
                }
            } else {
                ClassicUtil.showPopupMessage(BokuPayment.this, "Subscription", "Subscription Failed." +
                        " Please try again later.");
            }
        });

        // The request is asynchronous: both callbacks run after this method has returned with the
        // spinner showing.
        VolleyWrapper.getInstance(this).addToRequestQueue(subscriptionStatusRequest);
    }

    /**
     * The close button is hidden and outside taps do not dismiss, leaving OK as the visible exit;
     * it sets RESULT_OK with the extra SUBSCRIPTION SUCCESSFUL=Success whatever the header says,
     * then finishes.
     */
    public final void showPopupMessage(Context context, String header, String body) {
        View view = View.inflate(context, R.layout.view_success_dialog, null);
        final Dialog alertDialog;
        view.findViewById(R.id.dlg_close_btn).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.alert_title)).setText(header);
        ((TextView) view.findViewById(R.id.alert_message)).setText(body);
        alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.dlg_close_btn).setOnClickListener(v -> alertDialog.dismiss());

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SUBSCRIPTION SUCCESSFUL", "Success");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, and the confirm dialog appears only at the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            showGobackPopupMessage();
        }
    }

    /**
     * Yes dismisses and finishes without setting a result, so the caller gets the default
     * RESULT_CANCELED; No only closes the dialog.
     */
    public final void showGobackPopupMessage() {
        @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.view_boku_msgbox, null);
        final Dialog alertDialog;
        view.findViewById(R.id.dlg_close_btn).setVisibility(View.GONE);

        alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog.show();
    }

    /**
     * Both media callbacks from BaseMiniPlayerActivity are left empty, so this screen does nothing
     * with playback metadata or state.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat playbackState) {

    }
}

/*
 * Hosts a payment page in a WebView, loaded from HTML or a URL passed in the launch intent, and
 * watches each finished page URL for the success or failure marker the intent also supplies. Links
 * using the listed payment-app schemes are handed to outside apps with ACTION_VIEW. On success a
 * new user is sent back to the caller at once, while a returning user has the token validated and
 * the subscription status fetched, stored through ClassicUtil and shown in a popup whose OK button
 * finishes with RESULT_OK. Popups raised while the activity is paused are held in mPendingDialog
 * and shown by onResume.
 */
package com.quavidor.classic.inapp;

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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CcavenueActivity extends BaseMiniPlayerActivity {
    private static final String TAG = CcavenueActivity.class.getSimpleName();
    private WebView mWebView;
    private String mAddMoneyUrl;
    private ProgressDialog mProgressDialog;
    /**
     * Only the last path segment of each intent URL is kept, and onPageFinished matches by
     * substring, so any page URL that contains the segment counts as a hit.
     */
    private String success_url;
    private String failure_url;
    private ProgressDialog mDialog;
    private Toolbar mToolbar;
    private ClassicTextView mToolbarTitle;
    /**
     * When this is non-empty it is loaded instead of mAddMoneyUrl.
     */
    private String mHtml_data;
    /**
     * Read from the intent; new users skip the token and status round trip and get a result
     * straight away on either outcome.
     */
    private boolean mIsNewUser;
    /**
     * Set by onPause and cleared by onResume; showPopupMessage reads it to choose between showing
     * a dialog now and parking it.
     */
    private boolean mIsPaused;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Holds at most one deferred dialog, so a second popup raised while paused replaces the first.
     */
    private Dialog mPendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust layout for edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.ccavenueactivity_webview);

        // Initialize Toolbar
        initializeToolBar();

        View layout = findViewById(R.id.rel_view);
        // Because the decor no longer fits system windows, the root view gets the status bar inset
        // as top padding and the system bars inset as bottom padding, keeping its own left and
        // right padding; the insets are returned unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(layout, (v, insets) -> {
            Insets systemStatusbar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets systemGesture = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), systemStatusbar.top, v.getPaddingRight(),
                    systemGesture.bottom);
            return insets;
        });

        success_url = getIntent().getStringExtra("success_url");
        failure_url = getIntent().getStringExtra("failure_url");
        success_url = success_url.substring(success_url.lastIndexOf('/') + 1);
        failure_url = failure_url.substring(failure_url.lastIndexOf('/') + 1);
        mHtml_data = getIntent().getStringExtra("load_data");
        mAddMoneyUrl = getIntent().getStringExtra("load_url");
        mIsNewUser = getIntent().getBooleanExtra("isNewUser" , false);
        // Has to run after initializeToolBar, since it looks up child views of the mToolbar found
        // there.
        initToolBar();
        initWebView();
    }

    private void initializeToolBar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.menu_icon);
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initToolBar() {
        mToolbarTitle = mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText("Subscription");
        mToolbar.findViewById(R.id.search_toolbar).setVisibility(View.GONE);
        mToolbar.findViewById(R.id.notification_badge).setVisibility(View.GONE);
        // Replaces the menu icon set in initializeToolBar; a tap on it arrives in
        // onOptionsItemSelected as android.R.id.home, which calls onBackPressed.
        mToolbar.setNavigationIcon(R.drawable.back);
        mMediaRouteButton = mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    /**
     * Media metadata changes cause no UI update on this screen.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat mediaMetadata) {

    }

    /**
     * Playback state changes are likewise ignored here.
     */
    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat stateCompat) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // A popup requested while paused is shown once here, and the reference is then dropped so
        // it is not shown again.
        if (mPendingDialog != null) {
            mPendingDialog.show();
            mPendingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    private void initWebView() {
        mWebView = findViewById(R.id.webview);


        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Inline HTML wins over the URL. Constants.BASE_URL is the base for resolving its relative
        // links, and the null history URL makes the WebView use about:blank for history.
        if(!TextUtils.isEmpty(mHtml_data)) {
            mWebView.loadDataWithBaseURL(Constants.BASE_URL ,mHtml_data, "text/html", "UTF-8",null);
        } else {
            mWebView.loadUrl(mAddMoneyUrl);
        }

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebView", "onPageStarted " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                try {

                    final String url = request.getUrl().toString();

                    Log.d("URL", "Url :" + url);
                    if (url.contains("phonepe://pay?") || url.contains("tez://upi/pay?") || url.contains("bhim://upi/pay?") || url.contains("credpay://upi/pay?") || url.contains("paytmmp://pay?") || (url.contains("upi://pay?pa"))) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                        return true;

                    }

                } catch (final ActivityNotFoundException e) {

                    // When no installed app handles the intent, loading stops, a toast is shown
                    // and control falls through to return false.
                    view.stopLoading();

                    Toast.makeText(getApplicationContext(), "UPI supported applications not found", Toast.LENGTH_LONG).show();

                }

                // Every other URL returns false, so the WebView loads it in place.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress dialog is hidden on every finished page, before the URL is checked.
                hideProgress();
                // In both branches a new user gets the same RESULT_OK intent with isNewUser true,
                // so the result carries no outcome for the caller to tell success from failure.
                if (url.contains(success_url)) {
                    // A returning user's token check and status call need a connection; without
                    // one the no-network dialog is shown instead.
                    if (ClassicUtil.isNetworkConnected(CcavenueActivity.this)) {
                        if(mIsNewUser) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("isNewUser", mIsNewUser);
                            setResult(Activity.RESULT_OK, mIntent);
                            finish();
                        } else {
                            renewTokenAndCheckSubscription();
                        }
                    } else {

                        showNoNetworkDialog();
                    }
                } else if (url.contains(failure_url)) {
                    if(mIsNewUser) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("isNewUser", mIsNewUser);
                        setResult(Activity.RESULT_OK, mIntent);
                        finish();
                    } else {
                        // OK on this popup finishes the activity with the result set in
                        // showPopupMessage.
                        showPopupMessage(CcavenueActivity.this, "Subscription", "Subscription Failed. Please try again later.");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "Error code : " + errorCode + " Description " + description + " failingUrl " + failingUrl);
            }

            @Override
            public void onReceivedSslError(
                    WebView view,
                    SslErrorHandler handler,
                    SslError error
            ) {
                super.onReceivedSslError(view, handler, error);
                showSslErrorDialog(handler);
            }
        });
    }

    private void renewTokenAndCheckSubscription() {
        // On success the subscription status is fetched; on failure the user is signed out through
        // SignOut.
        RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {
                checkSubscriptionStatus();
            }

            @Override
            public void onFailed() {
                SignOut();
            }
        }, TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Util Methods for AppsFlyer params
     */

    private void logEventForAppsFlyer(Subscription currentSubscription) {
        if (currentSubscription != null) {
            // A null subscription logs nothing. Otherwise the payment mode, the type and the
            // stored user id go to ClassicTracker under the event name "Subscription".
            HashMap<String, Object> values = new HashMap<>();
            values.put("Subscription_Mode", currentSubscription.getPaymentMode());
            values.put("Subscription_Type", currentSubscription.getType());
            values.put("User_ID", ClassicUtil.getUserId(this));
            ClassicTracker.get().logEventForAppsFlyer("Subscription", values);
        }
    }


    public void checkSubscriptionStatus() {
        // Hides the WebView, then queues a GET to the subscription status URL; the listeners run
        // later with the parsed SubscriptionStatus or a VolleyError.
        Uri.Builder builder = Uri.parse(ClassicUrlUtils.getSubscriptionStatus(this)).buildUpon();
        mWebView.setVisibility(View.GONE);
        GsonRequest<SubscriptionStatus> request = new GsonRequest<>(Request.Method.GET, builder.toString(), SubscriptionStatus.class, null,
                response -> {
                    hideProgress();

                    // A null response shows nothing.
                    if (response != null) {
                        // A meta code of 0 marks success: the created and expiry timestamps and
                        // the subscribed flag are saved before the popup appears.
                        if (response.getMeta().getCode() == 0) {
                            Log.d(TAG, "" + response.getData().getType());
                            ClassicUtil.setSubscriptionDate(CcavenueActivity.this, response.getData().getCreatedTimestamp());
                            ClassicUtil.setSubscriptionExpiryDate(CcavenueActivity.this, response.getData().getExpireTimestamp());
                            ClassicUtil.setIsUserSubscribed(CcavenueActivity.this, true);
                            String subscriptionType = response.getData().getType();
                            // Capitalizes only the first letter, so "monthly" gives "Monthly" and
                            // the popup reads "Monthly Subscription Successful".
                            String capitalizesSubscriptionType = subscriptionType.substring(0, 1).toUpperCase() + subscriptionType.substring(1);
                            showPopupMessage(CcavenueActivity.this, "SUBSCRIPTION SUCCESSFUL", capitalizesSubscriptionType + " Subscription Successful");
                            // The renewal event is logged only when auto renewal is on, while the
                            // subscription event below is logged on every success.
                            if(response.getData().getAutoRenewal()) {
                                ClassicTracker.get().logRenewalEvent();
                            }
                            logEventForAppsFlyer(response.getData());
                        } else {
                            // Any nonzero meta code gets the same generic failure message.
                            ClassicUtil.showPopupMessage(CcavenueActivity.this, "Subscription", "Subscription failed");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgress();
                Log.d(TAG, "REFRESH TOKEN FAILED" + volleyError);
                // The server's error body is parsed only when a network response with data exists;
                // errors that carry no network response, such as timeouts, fall through to the
                // generic popup.
                if (volleyError != null && volleyError.networkResponse != null
                        && volleyError.networkResponse.data != null) {
                    Log.d(TAG, "REFRESH TOKEN FAILED" + Arrays.toString(volleyError.networkResponse.data));
                    // The error body is decoded with the platform default charset. The popup text
                    // comes from the "meta" object's debug message. If the body is not JSON, the
                    // stack trace is printed and a generic failure popup appears.
                    String json = new String(volleyError.networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        ErrorMessage errorMessage = ClassicUtil.getErrorMessage(jsonObject.getJSONObject("meta"));
                        ClassicUtil.showPopupMessage(CcavenueActivity.this, "Subscription", errorMessage.getDebugMessage());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        ClassicUtil.showPopupMessage(CcavenueActivity.this, "Subscription", "Subscription failed");
                    }
                } else {
                    ClassicUtil.showPopupMessage(CcavenueActivity.this, "Subscription", "Subscription failed");
                }
            }
        });
        // Volley runs the request asynchronously, so this method returns before either listener
        // fires.
        VolleyWrapper.getInstance(CcavenueActivity.this).addToRequestQueue(request);
    }

    public final void showPopupMessage(final Context context, String Message, String submessage) {
        // Message is the title and submessage the body. The close button is hidden and outside
        // touches do not cancel the dialog, so OK is the only button; it dismisses, sets RESULT_OK
        // with the success extra and isNewUser, and finishes.
        final View view = View.inflate(context, R.layout.view_success_dialog, null);
        view.findViewById(R.id.dlg_close_btn).setVisibility(View.GONE);
        TextView valueTV = view.findViewById(R.id.alert_title);
        valueTV.setText(Message);
        TextView message = view.findViewById(R.id.alert_message);
        message.setText(submessage);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(view);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.dlg_close_btn).setOnClickListener(v -> {
            dialog.dismiss();
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            Intent mIntent = new Intent();
            mIntent.putExtra("SUBSCRIPTION SUCCESSFUL", "Success");
            mIntent.putExtra("isNewUser", mIsNewUser);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        });
        // While the activity is paused the dialog is kept and shown when the activity resumes.
        if (!mIsPaused) {
            dialog.show();
        } else {
            mPendingDialog = dialog;
        }
    }
}

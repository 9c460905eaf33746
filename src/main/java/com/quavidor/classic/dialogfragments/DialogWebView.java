/*
 * Shows a web page in a full-screen dialog with a title and a close button, choosing the page from
 * the fragment arguments. A URL under webview_url is loaded as given; without one, the title under
 * webview_title selects one of several fixed pages and logs a screen visit for it. onCreateDialog
 * only prepares a bare, full-size, transparent window, and onCreateView supplies the content.
 */
package com.quavidor.classic.dialogfragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.Constants;

public class DialogWebView extends DialogFragment {

    // data members
    private WebView mWebview;
    private ClassicTextView mTitle;
    private ImageView mCloseButton;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout mRoot = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRoot.setLayoutParams(params);

        Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(mRoot);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setCanceledOnTouchOutside(false);

        // Sizing the window after setContentView makes the dialog fill the screen instead of
        // wrapping its content.
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_webview,container);
        // Without arguments the inflated layout is returned as is: no title, no page and no close
        // handler.
        if (getArguments() != null)
        {

            Bundle data = getArguments();

            String title = data.getString("webview_title");
            String webViewUrl = data.getString("webview_url");

            // extract reference variables
            mTitle = (ClassicTextView) mView.findViewById(R.id.alert_title);
            mCloseButton = (ImageView) mView.findViewById(R.id.dlg_close_btn);
            mWebview = (WebView) mView.findViewById(R.id.settings_webview);
            // A null or empty title leaves whatever text the layout defines.
            if (!TextUtils.isEmpty(title))
                mTitle.setText(title);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            mWebview.setWebViewClient(new WebViewClient());
            WebSettings webSettings = mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The title selects a page only when no URL was given, so a URL always wins; a title
            // that matches no case exactly, case included, loads nothing.
            if (title != null && webViewUrl == null) {
                switch (title) {
                    case "About Us":
                        // Each case logs a visit under an underscore form of the title before
                        // loading its page.
                        logScreenVisitEvent("About_Us");
                        mWebview.loadUrl(Constants.ABOUT_US_LINK);
                        break;

                    case "Terms of Service":
                        logScreenVisitEvent("Terms_of_Service");
                        mWebview.loadUrl(Constants.TERMS_POLICIES_LINK);
                        break;

                    case "Privacy Policy":
                        logScreenVisitEvent("Privacy_Policy");
                        mWebview.loadUrl(Constants.PRIVACY_LINK);
                        break;

                    case "Rate Us":
                        logScreenVisitEvent("Rate_Us");
                        mWebview.loadUrl("https://play.google.com/store/apps/developer?id=Example+Label");
                        break;

                    case "FAQs":
                        logScreenVisitEvent("FAQs");
                        mWebview.loadUrl(Constants.FAQ_LINK);
                        // FAQs also sends a browse event through AnalyticsManager, so this visit
                        // is recorded by both trackers.
                        logScreenVisitEvent();
                        break;

                    case "Know More":
                        logScreenVisitEvent("Know_More");
                        mWebview.loadUrl(Constants.KNOW_MORE_LINK);
                        break;
                }
            }
            else if (webViewUrl!= null)
                mWebview.loadUrl(webViewUrl);
            // This button is the only way to close by touch, since onCreateDialog disabled
            // dismissal by touching outside.
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        }
        return mView;
    }

    /**
     * Builds the fixed FAQ bundle with screen_name and screen_type; only the FAQs case calls it.
     */
    private void logScreenVisitEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FAQs");
        bundle.putString("screen_type", "faq");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void logScreenVisitEvent(String categoryId) {
        // Records the visit through the shared ClassicTracker instance under the given category
        // id.
        ClassicTracker.get().logScreenVisits(categoryId, null, true);
    }
}

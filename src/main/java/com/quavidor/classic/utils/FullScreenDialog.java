/*
 * A full-screen DialogFragment that shows either a generic message dialog or a subscription-status
 * screen, chosen from its argument Bundle. The two factory methods fill that Bundle.
 * onActivityCreated then reads the showUserStatus flag and either runs showUserStatus or applies
 * the title, message, button visibility and the labels given earlier through setButtonText. Skip
 * and OK dismiss the dialog and report to the FullScreenDialogCallback if one was set, back only
 * dismisses, and subscribe reports and then hands off to the host HomeActivity's purchase flow.
 * Both paths use getStyledMessage to bold one part of a two-part message.
 */
package com.quavidor.classic.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.quavidor.classic.R;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullScreenDialog extends DialogFragment implements View.OnClickListener {


    private ImageView mDialogImage;
    private ClassicTextView mBackButton;
    private ClassicTextView mOkButton;
    private ClassicTextView mSkipButton;
    private ClassicTextView mSubScribeButton;
    private ClassicTextView mDialogTitle;
    private ClassicTextView mDialogMessage;
    private TextView mNewWelcomeMessage;
    private RelativeLayout mNewWelcomeLayout;
    /**
     * Null until setFullScreenDialogCallback is called; every callback call checks for null, so
     * the buttons still dismiss without one.
     */
    private FullScreenDialogCallback mFullScreenDialogCallback;
    private static final String TAG = FullScreenDialog.class.getSimpleName();
    private static final String SHOW_USER_STATUS = "showUserStatus";
    /**
     * Read from the arguments in both onCreate and onActivityCreated, and false whenever the
     * Bundle lacks the key, as with createFullScreenDialog.
     */
    private boolean mShowUserStatus;
    /**
     * Set only through setButtonText; while null, the layout's own button label stays.
     */
    private String mSkipBtnText;
    private String mProceedBtnText;
    private String mMessage;
    private ScrollView mScrollView;

    public interface FullScreenDialogCallback {
        void onOkClicked();
        void onSkipClicked();
        void onSubscribeClicked();
    }

    /**
     * FirebaseUIActivity's promotion dialog goes on to Home only from OK or skip.
     */
    public static FullScreenDialog createFullScreenDialog(boolean isImageVisisble, String title, String message, boolean isOkBtnVisible, boolean isBackBtnVisible, boolean isSkipBtnVisible, boolean isSubscriptionVisible) {
        FullScreenDialog dialog = new FullScreenDialog();
        Bundle args = new Bundle();
        args.putBoolean("show_image", isImageVisisble);
        args.putString("show_title", title);
        args.putString("dialog_message", message);
        args.putBoolean("show_ok", isOkBtnVisible);
        args.putBoolean("cancel_button", isBackBtnVisible);
        args.putBoolean("show_skip_button", isSkipBtnVisible);
        args.putBoolean("show_subscription", isSubscriptionVisible);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * With showUserStatus false the generic path runs, but none of the visibility flags are in the
     * Bundle, so the image and all four buttons are set to GONE and only the message is shown.
     */
    public static FullScreenDialog newInstance(boolean showUserStatus, String message) {
        FullScreenDialog fullScreenDialog = new FullScreenDialog();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_USER_STATUS, showUserStatus);
        args.putString("dialog_message", message);
        fullScreenDialog.setArguments(args);
        return fullScreenDialog;
    }

    public void setFullScreenDialogCallback(FullScreenDialogCallback fullScreenDialogCallback) {
        mFullScreenDialogCallback = fullScreenDialogCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the fullscreen, no-title theme that onCreateDialog reads back through getTheme().
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mShowUserStatus = getArguments().getBoolean(SHOW_USER_STATUS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getTheme() returns the style set in onCreate, which runs before this method.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        // Sets the animation style used when the dialog window enters and leaves.
        window.getAttributes().windowAnimations = R.style.full_Screen_dialog_animation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.full_screen_dialog, container, false);
        // Only binds views and listeners here; text and visibility are filled in
        // onActivityCreated, which reads the arguments.
        initUi(root);
        return root;
    }

    private void initUi(View root) {
        mDialogImage = root.findViewById(R.id.dialog_image);
        mBackButton = root.findViewById(R.id.back_button);
        mOkButton = root.findViewById(R.id.ok_button);
        mSkipButton = root.findViewById(R.id.skip_button);
        mSubScribeButton = root.findViewById(R.id.subscribe_button);
        mDialogTitle = root.findViewById(R.id.dialog_title);
        mDialogMessage = root.findViewById(R.id.dialog_message);
        mNewWelcomeMessage = root.findViewById(R.id.new_welcome_message);
        mScrollView = root.findViewById(R.id.dialog_scroll_view);
        mNewWelcomeLayout = root.findViewById(R.id.new_welcome_screen_layout);
        // One listener serves all four buttons, and onClick tells them apart by view id.
        mBackButton.setOnClickListener(this);
        mSubScribeButton.setOnClickListener(this);
        mSkipButton.setOnClickListener(this);
        mOkButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mShowUserStatus = getArguments().getBoolean(SHOW_USER_STATUS);
        mMessage = getArguments().getString("dialog_message");
        // The two modes are exclusive: in user-status mode the title, the visibility flags and the
        // setButtonText labels are all ignored.
        if (mShowUserStatus) {
            showUserStatus();
        } else {
            setDialogTitle();
            setDialogMessage();
            setButtonVisibility();
            setDialogBtnText();
        }
    }

    private void showUserStatus() {
        // With no message, the text comes from the stored user status: "notSubscribed" and
        // "expired" each pick a string resource, and any other or empty status leaves the views as
        // the layout sets them.
        if (TextUtils.isEmpty(mMessage)) {
            String userStatus = ClassicUtil.getUserStatus(getActivity());
            if (!TextUtils.isEmpty(userStatus)) {
                switch (userStatus) {
                    case "notSubscribed":
                        showUsageOver(getStyledMessage(getString(R.string.free_trial_over_message)));
                        break;
                    case "expired":
                        showUsageOver(getStyledMessage(getString(R.string.subscription_overdue)));
                        break;
                }

            }
        } else {
            mDialogImage.setVisibility(View.VISIBLE);
            // A message without a line break gives null from getStyledMessage and is shown plain.
            SpannableStringBuilder styledMessage = getStyledMessage(mMessage);
            mNewWelcomeMessage.setText(styledMessage != null ? styledMessage : mMessage);
            mNewWelcomeLayout.setVisibility(View.VISIBLE);
            mOkButton.setVisibility(View.VISIBLE);
            // The OK button is restyled only in this branch; the status-only screen offers
            // subscribe and skip instead.
            mOkButton.setBackgroundResource(R.drawable.restore_btn_bg);
            mOkButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.clr_white));
        }
    }

    /**
     * Shows the image, the subscribe and skip buttons and the given text; str may be null when the
     * resource string has no line break, and it is passed to setText unchanged.
     */
    private void showUsageOver(SpannableStringBuilder str) {
        mDialogImage.setVisibility(View.VISIBLE);
        mNewWelcomeLayout.setVisibility(View.VISIBLE);
        mSubScribeButton.setVisibility(View.VISIBLE);
        mSkipButton.setVisibility(View.VISIBLE);
        mNewWelcomeMessage.setText(str);
    }

    /**
     * The skip label goes on the back button and the proceed label on the subscribe button, while
     * the skip button keeps its layout text; setButtonText must run before onActivityCreated for
     * either label to appear.
     */
    private void setDialogBtnText() {
        if (mSkipBtnText != null) {
            mBackButton.setText(mSkipBtnText);
        }
        if (mProceedBtnText != null) {
            mSubScribeButton.setText(mProceedBtnText);
        }
    }

    private void setButtonVisibility() {
        // A missing flag reads as false, so each view is shown only when its flag was stored as
        // true.
        if (!getArguments().getBoolean("show_ok")) {
            mOkButton.setVisibility(View.GONE);
        } else {
            mOkButton.setVisibility(View.VISIBLE);
        }
        if (!getArguments().getBoolean("show_subscription")) {
            mSubScribeButton.setVisibility(View.GONE);
        } else {
            mSubScribeButton.setVisibility(View.VISIBLE);
        }
        if (!getArguments().getBoolean("cancel_button")) {
            mBackButton.setVisibility(View.GONE);
        } else {
            mBackButton.setVisibility(View.VISIBLE);
        }
        if (!getArguments().getBoolean("show_skip_button")) {
            mSkipButton.setVisibility(View.GONE);
        } else {
            mSkipButton.setVisibility(View.VISIBLE);
        }
        if (!getArguments().getBoolean("show_image")) {
            mDialogImage.setVisibility(View.GONE);
        } else {
            mDialogImage.setVisibility(View.VISIBLE);
        }
    }

    private void setDialogMessage() {
        // Unlike the title, an empty message does not hide the view; it keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(getArguments().getString("dialog_message"))) {
            mDialogMessage.setText(getArguments().getString("dialog_message"));
            mDialogMessage.setVisibility(View.VISIBLE);
        }
    }

    private void setDialogTitle() {
        if (getArguments() != null) {
            if (TextUtils.isEmpty(getArguments().getString("show_title"))) {
                mDialogTitle.setVisibility(View.GONE);
            } else {
                mDialogTitle.setText(getArguments().getString("show_title"));
                mDialogTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Skip and OK dismiss first and then call back, back only dismisses, and subscribe calls
        // back first and then opens purchases, which also dismisses.
        if (v.getId() == R.id.skip_button) {
            dismissDialog();
            if(mFullScreenDialogCallback != null) {
                mFullScreenDialogCallback.onSkipClicked();
            }
        } else if (v.getId() == R.id.back_button) {
            dismissDialog();
        } else if (v.getId() == R.id.ok_button) {
            dismissDialog();
            if(mFullScreenDialogCallback != null) {
                mFullScreenDialogCallback.onOkClicked();
            }
        } else if (v.getId() == R.id.subscribe_button) {
            if(mFullScreenDialogCallback != null) {
                mFullScreenDialogCallback.onSubscribeClicked();
            }
            showSubscriptionDialog();
        }
    }

    public void setButtonText(String proceedBtnText, String skipBtnText) {
        mProceedBtnText = proceedBtnText;
        mSkipBtnText = skipBtnText;
    }

    /**
     * The host activity must be a HomeActivity for this cast to succeed; the dialog is dismissed
     * after launchPurchases returns.
     */
    private void showSubscriptionDialog() {
        ((HomeActivity) getActivity()).launchPurchases();
        getDialog().dismiss();
    }

    private void dismissDialog() {
        getDialog().dismiss();
    }

    /**
     * Bolds the first line when it contains a digit, otherwise everything from the first line break on.
     * Returns null when the message has no line break.
     */
    public SpannableStringBuilder getStyledMessage(String message_content) {
        if (message_content != null) {
            // Example: in "7 days left\nSubscribe now" the line break is at 11 and the first line
            // has a digit, so 0 to 11 is bolded; in "Welcome\nEnjoy" it has none, so 7 to the end,
            // line break included, is bolded.
            if (message_content.contains("\n")) {
                String[] lines = message_content.split("\n");
                String firstWord = lines[0];
                // For a message that starts with a line break, endIndex is 0 and lines[0] is
                // empty, so no digit is found and the whole text is bolded.
                int endIndex = message_content.indexOf("\n");
                StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
                SpannableStringBuilder str = new SpannableStringBuilder(message_content);
                // Any run of digits anywhere in the first line counts.
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(firstWord);
                if (m.find()) {
                    str.setSpan(boldSpan, 0, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    str.setSpan(boldSpan, endIndex, message_content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                return str;
            }
        }
        return null;
    }

}

/*
 * Shows a configurable alert dialog whose title, message, button labels and layout choice travel
 * in the fragment's arguments Bundle, while the two click listeners are held only as instance
 * fields. A create factory fills the Bundle and attaches the listeners. getLayoutId then picks the
 * layout and caches the layout type, which setTitle consults later. initViews binds the views,
 * wires the close button and calls setValues, which pushes the Bundle values into the views. Every
 * button dismisses the dialog before invoking its listener, and clicks arriving while the fragment
 * is not added are ignored.
 */
package com.quavidor.classic.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.ui.widgets.ClassicTextView;

import java.util.Objects;

/**
 * Callers should obtain instances through a create overload, since the views are filled only from
 * the arguments Bundle those factories build.
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE_ACTION_BTN_TEXT = "positive";
    private static final String NEGATIVE_ACTION_BTN_TEXR = "negative";
    private static final String FROM_RATE_AND_REVIEW = "from_rate_and_review";
    /**
     * Text views bound in initViews; they stay null until then, so setTitle, setMessage and
     * setActions only work after binding.
     */
    private TextView mAlertTitle, mAlertMessage, mAlertNegativeAction, mAlertPositiveAction;
    private LinearLayout mAlertTitleLayout;
    private View mAlertActionBtnVerticalDivider;
    private AlertPositiveActionListener mAlertPositiveActionListener;
    private AlertNegativeActionListener mAlertNegativeActionListener;
    private TextView mAlertAbovePositiveAction;
    private static final String LAYOUT_TYPE = "layoutType";
    /**
     * Layout type copied from the arguments in getLayoutId and defaulting to 0 when there are no
     * arguments.
     */
    private int mLayoutType;

    public AlertDialogFragment() {
    }

    /**
     * The listeners are stored on the instance rather than in the Bundle, because a Bundle holds
     * only the plain values.
     */
    public static AlertDialogFragment create(String title,
                                             String message,
                                             String positiveBtnTxt,
                                             String negativeBtnTxt,
                                             AlertPositiveActionListener alertPositiveActionListener,
                                             AlertNegativeActionListener alertNegativeActionListener,
                                             int layoutType) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_ACTION_BTN_TEXT, positiveBtnTxt);
        args.putString(NEGATIVE_ACTION_BTN_TEXR, negativeBtnTxt);
        args.putInt(LAYOUT_TYPE, layoutType);
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setArguments(args);
        alertDialog.setPositiveActionListener(alertPositiveActionListener);
        alertDialog.setNegativeActionListener(alertNegativeActionListener);
        return alertDialog;
    }

    /**
     * Same as the other overload, plus a flag that makes the close button dismiss without
     * notifying the negative listener.
     */
    public static AlertDialogFragment create(String title,
                                             String message,
                                             String positiveBtnTxt,
                                             String negativeBtnTxt,
                                             AlertPositiveActionListener alertPositiveActionListener,
                                             AlertNegativeActionListener alertNegativeActionListener,
                                             int layoutType,
                                             boolean fromRateAndReview) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(POSITIVE_ACTION_BTN_TEXT, positiveBtnTxt);
        args.putString(NEGATIVE_ACTION_BTN_TEXR, negativeBtnTxt);
        args.putInt(LAYOUT_TYPE, layoutType);
        args.putBoolean(FROM_RATE_AND_REVIEW, fromRateAndReview);
        AlertDialogFragment alertDialog = new AlertDialogFragment();
        alertDialog.setArguments(args);
        alertDialog.setPositiveActionListener(alertPositiveActionListener);
        alertDialog.setNegativeActionListener(alertNegativeActionListener);
        return alertDialog;
    }

    @Override
    public int getLayoutId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLayoutType = bundle.getInt(LAYOUT_TYPE);
        }
        // For example, layoutType 2 selects the mandatory update layout, while 0 or an unlisted
        // value such as 5 falls through to the standard alert layout.
        switch (mLayoutType) {
            case 0:
                return R.layout.alert_dialog_fragment;
            case 1:
                return 0;
            case 2:
                return R.layout.alert_dialog_mandatory_update;
            default:
                return R.layout.alert_dialog_fragment;
        }
    }

    @Override
    public void initViews(Dialog dialog) {
        mAlertTitle = (ClassicTextView) dialog.findViewById(R.id.alert_title);
        mAlertMessage = (ClassicTextView) dialog.findViewById(R.id.alert_message);
        mAlertNegativeAction = (ClassicTextView) dialog.findViewById(R.id.alert_negative_action);
        mAlertPositiveAction = (ClassicTextView) dialog.findViewById(R.id.alert_positive_action);

        // The close button exists in every layout bound here; it is wired before setValues so it
        // works even if no action text was supplied.
        View closeButton = dialog.findViewById(R.id.cancel_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isAdded()) return;

                // requireNonNull throws if the fragment has no arguments. Otherwise a
                // rate-and-review dialog closes silently, while any other dialog treats closing as
                // the negative action.
                if (Objects.requireNonNull(getArguments()).getBoolean(FROM_RATE_AND_REVIEW)) {

                    dismiss();

                } else {

                    dismiss();
                    if (mAlertNegativeActionListener != null) {
                        mAlertNegativeActionListener.onNegetiveAction();
                    }
                }
            }
        });

        // Runs after all views are found, because setValues writes straight into those views.
        setValues();

    }

    private void setValues() {
        // Without arguments there is nothing to show, so the dialog is dismissed instead of being
        // populated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            setTitle(bundle.getString(TITLE));
            setMessage(bundle.getString(MESSAGE));
            setActions(bundle.getString(POSITIVE_ACTION_BTN_TEXT), bundle.getString(NEGATIVE_ACTION_BTN_TEXR));
        } else {
            dismiss();
        }
    }

    /**
     * Sets the listener called when the positive button is clicked.
     */
    public void setPositiveActionListener(AlertPositiveActionListener alertPositiveActionListener) {
        this.mAlertPositiveActionListener = alertPositiveActionListener;
    }

    /**
     * Sets the listener called when the negative or cancel button is clicked.
     */
    public void setNegativeActionListener(AlertNegativeActionListener alertNegativeActionListener) {
        this.mAlertNegativeActionListener = alertNegativeActionListener;
    }

    private void setTitle(String alertTitle) {
        // Returns before touching mAlertTitle, and relies on getLayoutId having already set
        // mLayoutType.
        if (mLayoutType == 1) return;
        // An empty or null title leaves the title view at whatever visibility the layout declares.
        if (!TextUtils.isEmpty(alertTitle)) {
            mAlertTitle.setVisibility(View.VISIBLE);
            mAlertTitle.setText(alertTitle);
        }
    }

    private void setMessage(String alertMessage) {
        mAlertMessage.setText(alertMessage);
    }

    private void setActions(String positiveText, String negativeText) {
        // The checks are ordered: both labels, then positive only, then everything else. Passing
        // only a negative label, or no labels at all, reaches the last branch, which shows the
        // negative button with the given text.
        if (!TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(negativeText)) {
            // when positive and negative texts are available
            mAlertPositiveAction.setVisibility(View.VISIBLE);
            mAlertPositiveAction.setText(positiveText);
            mAlertPositiveAction.setOnClickListener(getPositiveOnclickListener());

            mAlertNegativeAction.setVisibility(View.VISIBLE);
            mAlertNegativeAction.setText(negativeText);
            mAlertNegativeAction.setOnClickListener(getNegativeOnClickListener());

        } else if (!TextUtils.isEmpty(positiveText)) {
            // when only positive text is available
            mAlertPositiveAction.setVisibility(View.VISIBLE);
            mAlertPositiveAction.setText(positiveText);
            mAlertPositiveAction.setOnClickListener(getPositiveOnclickListener());
        } else {
            // when only negative text is available
            mAlertNegativeAction.setVisibility(View.VISIBLE);
            mAlertNegativeAction.setText(negativeText);
            mAlertNegativeAction.setOnClickListener(getNegativeOnClickListener());
        }
    }

    private View.OnClickListener getNegativeOnClickListener() {
        // A new listener is built for each button that is set up; it checks isAdded so that late
        // clicks on a detached fragment are ignored.
        return v -> {

            if (!isAdded()) return;

            // Dismissal happens before the callback, so the listener runs after the dialog has
            // been asked to close and can safely open another dialog.
            dismiss();
            if (mAlertNegativeActionListener != null) {
                mAlertNegativeActionListener.onNegetiveAction();
            }
        };
    }

    private View.OnClickListener getPositiveOnclickListener() {
        return v -> {
            if (!isAdded()) return;
            // Positive clicks follow the same order as negative ones: dismiss first, then notify
            // the listener if one is set.
            dismiss();
            if (mAlertPositiveActionListener != null) {
                mAlertPositiveActionListener.onPositiveAction();
            }
        };
    }

    /**
     * Implemented by callers to react to the positive button.
     */
    public interface AlertPositiveActionListener {
        void onPositiveAction();
    }

    /**
     * Implemented by callers to react to the negative button, and also to the close button when
     * the dialog is not from rate-and-review.
     */
    public interface AlertNegativeActionListener {
        void onNegetiveAction();
    }

}

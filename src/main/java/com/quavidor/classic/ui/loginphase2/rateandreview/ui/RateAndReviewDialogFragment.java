/*
 * Dialog that lets the user pick one of three rate-and-review choices and submits it through a
 * presenter. Radio selections recolour the options and record the choice in mType. The confirm
 * button maps mType to a status string and an up-to-date flag for the server, while the close
 * button just dismisses. The presenter is created in onCreate and detached in onDestroy. Its
 * success callback decides whether the host listener is asked to rate or to update the stored
 * status, and the dialog then closes.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.ui.common.BaseDialogFragment;
import com.quavidor.classic.ui.loginphase2.rateandreview.presenter.RateAndReviewPresenter;
import com.quavidor.classic.ui.loginphase2.rateandreview.presenter.RateAndReviewPresenterImpl;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

public class RateAndReviewDialogFragment extends BaseDialogFragment implements RateAndReviewView, View.OnClickListener {
    public RadioButton mRateAndReview;
    public RadioButton mRemindMeLater;
    public RadioButton mNeverShowAgain;
    public ProgressWheel mProgressBar;
    /**
     * Defaults to RATE_AND_REVIEW, so confirming without touching the radio group submits that
     * choice.
     */
    private Constants.UserRating mType = Constants.UserRating.RATE_AND_REVIEW;
    private RateAndReviewPresenter mRateAndReviewPresenter;
    private ClassicTextView okButton;
    private ImageView close;
    private static final String TAG = "RateAndReviewDialogFragment";

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_rate_and_review;
    }

    @Override
    public void initViews(Dialog dialog) {
        mRateAndReview = dialog.findViewById(R.id.rate_and_review);
        mRemindMeLater = dialog.findViewById(R.id.remind_me_later);
        mNeverShowAgain = dialog.findViewById(R.id.never_show_again);
        mProgressBar = dialog.findViewById(R.id.progress_loading);
        close = dialog.findViewById(R.id.cancel_button);
        okButton = dialog.findViewById(R.id.btn_click_to_conform);
        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        okButton.setOnClickListener(this);
        close.setOnClickListener(this);

        RadioGroup group =  dialog.findViewById(R.id.rate_and_review_group);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // checkedId is the newly selected button, looked up in the group to reach the
                // matching handler; isChecked is passed along so each handler acts only on a
                // selection.
                RadioButton radioButton = group.findViewById(checkedId);
                int id = radioButton.getId();

                if (id == R.id.rate_and_review) {
                    onRateAndReviewChecked(radioButton.isChecked());
                } else if (id == R.id.remind_me_later) {
                    onRemindMeLaterChecked(radioButton.isChecked());
                } else if (id == R.id.never_show_again) {
                    onNeverShowAgainChecked(radioButton.isChecked());
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and its interactor exist from here on, before any click can reach
        // onConfirm.
        mRateAndReviewPresenter = new RateAndReviewPresenterImpl();
        mRateAndReviewPresenter.setView(this);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_click_to_conform) {
            onConfirm();
        } else if (id == R.id.cancel_button) {
            getDialog().dismiss();
        }
    }

    /**
     * Maps the choice to server values. RATE_AND_REVIEW sends stop with isUpToDate true,
     * REMIND_ME_LATER sends inactive with false, and NEVER_SHOW_AGAIN sends stop with false.
     * Rating and never-again therefore share a status and differ only in the flag.
     */
    public void onConfirm() {
        switch (mType) {
            case RATE_AND_REVIEW:
                mRateAndReviewPresenter.onUserReviewSubmit(getActivity(), "stop", true, TAG);
                break;
            case REMIND_ME_LATER:
                mRateAndReviewPresenter.onUserReviewSubmit(getActivity(), "inactive", false, TAG);
                break;
            case NEVER_SHOW_AGAIN:
                mRateAndReviewPresenter.onUserReviewSubmit(getActivity(), "stop", false, TAG);
                break;
        }
    }

    private void rateAndReview() {
        // Hands off to the listener inherited from BaseDialogFragment; only the RATE_AND_REVIEW
        // success path calls this.
        mFragmentInteractionListener.rateAndReview();
    }


    /**
     * The three checked handlers follow one pattern: the chosen option turns very_dark_red, the
     * other two turn the greyish colour, and mType is set. An unchecked call changes nothing.
     */
    public void onRateAndReviewChecked(boolean checked) {
        // Is the button now checked?
        if (checked) {
            mRateAndReview.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.very_dark_red));
            mRemindMeLater.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.very_dark_grayish_red_color));
            mNeverShowAgain.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.very_dark_grayish_red_color));
            mType = Constants.UserRating.RATE_AND_REVIEW;
        }
    }

    public void onRemindMeLaterChecked(boolean checked) {
        // Is the button now checked?
        if (checked) {
            mRateAndReview.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.very_dark_grayish_red_color));
            mRemindMeLater.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.very_dark_red));
            mNeverShowAgain.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.very_dark_grayish_red_color));
            mType = Constants.UserRating.REMIND_ME_LATER;
        }
    }

    public void onNeverShowAgainChecked(boolean checked) {
        // Is the button now checked?
        if (checked) {
            mRateAndReview.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.very_dark_grayish_red_color));
            mRemindMeLater.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.very_dark_grayish_red_color));
            mNeverShowAgain.setTextColor(ContextCompat.getColorStateList(getContext(),R.color.very_dark_red));
            mType = Constants.UserRating.NEVER_SHOW_AGAIN;
        }
    }

    @Override
    public void userRateAndReviewStatusSubmitSuccess(BaseModel value) {
        // Replies can come after the fragment is removed, when getDialog and the views are no
        // longer usable, so the callback is ignored then.
        if (!isAdded())
            return;
        mProgressBar.setVisibility(View.GONE);
        Log.d("RATE_SUCCESS", value);
        // Rating calls rateAndReview on the host, while the other two choices ask the host to
        // update the stored status; either way the dialog then closes.
        switch (mType) {
            case RATE_AND_REVIEW:
                rateAndReview();
                getDialog().dismiss();
                break;
            case REMIND_ME_LATER:
            case NEVER_SHOW_AGAIN:
                mFragmentInteractionListener.updateRateAndAndReviewStatus();
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void userRateAndReviewStatusSubmitFailure(ErrorResponse message) {
        if (!isAdded())
            return;
        // message may be null, so the meta error text is logged only when a message is present.
        // The dialog closes on failure without retrying or notifying the host.
        if (message != null) {
            Log.d("RATE_FAILURE", message.meta.errorMessage);
        }
        mProgressBar.setVisibility(View.GONE);
        getDialog().dismiss();
    }


    @Override
    public void handleError() {
        // Called by the presenter when offline. The dialog is not dismissed here, so it stays open
        // behind the host's no-network dialog.
        mProgressBar.setVisibility(View.GONE);
        mFragmentInteractionListener.showNoNetworkDialog();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before super, so any reply still in flight finds a null view
        // and is only logged.
        mRateAndReviewPresenter.onDestroy();
        super.onDestroy();
    }

}

/*
 * Operations a fragment asks of its host: swapping fragments in a container, showing dialog
 * fragments and alert variants, and the network, update and rating prompts. BasePlayerFragment
 * uses the seven-argument showAlert to show its error message.
 */
package com.quavidor.classic.ui.common;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public interface IFragmentInteractionListener {
    /**
     * fragmentId must be a view id and the two animations anim resources, as the annotations
     * require.
     */
    void loadFragment(@IdRes int fragmentId, Fragment baseFragment, String tag,
                      @AnimRes int enterAnim, @AnimRes int exitAnim, BaseFragment.FragmentTransactionType fragmentTransactionType);

    void loadDialogFragment(DialogFragment dialogFragment, String tag);

    void removeFragment(Fragment fragment);

    /**
     * Differs from the seven-argument showAlert below only in having no cancelButton label.
     */
    void showAlert(String title, String message, String okButton, AlertDialogFragment.AlertPositiveActionListener positiveActionListener,
                   AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener, boolean cancelable);

    /**
     * The only alert method here that returns the dialog it shows.
     */
    AlertDialogFragment showAlertWithoutCloseButton(String title, String message, String okButton, String cancelButton,
                                                    AlertDialogFragment.AlertPositiveActionListener positiveActionListener, AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener, boolean cancelable);

    void showAlert(String title, String message, String okButton, String cancelButton,
                   AlertDialogFragment.AlertPositiveActionListener positiveActionListener, AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener, boolean cancelable);

    void showMandatoryUpdate(String title, String message, String okButton, String cancelButton,
                             AlertDialogFragment.AlertPositiveActionListener positiveActionListener, AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener, boolean cancelable);

    void showNoNetworkDialog();

    void updateRateAndAndReviewStatus();

    void rateAndReview();
}

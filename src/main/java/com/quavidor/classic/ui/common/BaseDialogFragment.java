/*
 * Base for dialogs that inflate their layout into a plain title-less Dialog with a transparent
 * window, so the layout's own background and shape show. onAttach first binds the host, then
 * onCreateDialog builds the window, sets the content and calls initViews.
 */
package com.quavidor.classic.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog base: a title-less dialog with a transparent window that shows the layout from
 * {@link #getLayoutId()} and lets the subclass bind its views in {@link #initViews(Dialog)}.
 * Subclasses that build their own dialog override onCreateDialog and return 0 here. Like
 * BaseFragment, it reaches its host activity through {@link IFragmentInteractionListener}.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected IFragmentInteractionListener mFragmentInteractionListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Activities hosting these dialogs must implement the host contract.
        try {
            // A host without the contract fails at attach time with a message naming it, rather
            // than later at first use.
            mFragmentInteractionListener = (IFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IFragmentInteractionListener");
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initViews(Dialog dialog);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int layoutId = getLayoutId();
        // A layout id of 0 yields an empty dialog, and initViews is not called.
        if (layoutId != 0) {
            dialog.setContentView(layoutId);
            initViews(dialog);
        }
        return dialog;
    }
}

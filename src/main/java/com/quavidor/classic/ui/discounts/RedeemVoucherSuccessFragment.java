/*
 * Confirmation screen shown after a voucher is redeemed, with a toolbar title and done and back
 * buttons. Done pops the screen and then broadcasts `VOUCHER_APPLIED_SUCCESSFULLY` through
 * `NotificationManager` with no details, so observers can refresh. Back only pops and sends
 * nothing. The notification badge is seeded from stored state and updated through
 * `updateNotificationCount`.
 */
package com.quavidor.classic.ui.discounts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavidor.classic.R;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

/**
 * Needs no arguments: it is created with a plain constructor by the redeem screen.
 */
public class RedeemVoucherSuccessFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.redeem_voucher_success_fragment, container, false);

        view.findViewById(R.id.done_btn).setOnClickListener(this);
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        initToolBar(view);
        return view;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification downloadStatus, Bundle details) {

    }

    @Override
    protected void castIconVisibility(boolean isThereCastContent) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    private void initToolBar(View view) {
        ClassicTextView title = (ClassicTextView) view.findViewById(R.id.title_toolbar);
        title.setText(getString(R.string.redeem_voucher));
        view.findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only done broadcasts the success notification; leaving by back pops the screen silently.
        if(viewId == R.id.done_btn)
        {
            getActivity().onBackPressed();
            // Sent after the back press, so observers are notified once this screen has been
            // popped.
            NotificationManager.getInstance().notifyObservers(Notification.VOUCHER_APPLIED_SUCCESSFULLY, null);
        }
        else if(viewId == R.id.back_btn)
        {
            getActivity().onBackPressed();
        }
    }
}

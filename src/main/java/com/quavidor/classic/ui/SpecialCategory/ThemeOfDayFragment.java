/*
 * Inflates the fragment_theme_of_day layout as this fragment's view and passes it to initView once
 * the view exists. It reports an initial delay of zero, and none of the other BaseFragment hooks
 * it overrides do any work here.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavidor.classic.R;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.ui.common.BaseFragment;

public class ThemeOfDayFragment extends BaseFragment {

    /**
     * Returns a new fragment with no arguments bundle. Because it is an instance method, an
     * existing fragment is needed to call it.
     */
    public ThemeOfDayFragment newInstance() {
        return new ThemeOfDayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_theme_of_day, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so that BaseFragment's own view setup happens first.
        initView(view);
    }

    private void initView(View view) {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateNotificationCount(int count) {

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle categoryDict) {

    }

    @Override
    protected void castIconVisibility(boolean visibility) {

    }
}

/*
 * A BaseFragment with no view or behaviour of its own: every required hook has an empty body, and
 * getInitialDelay reports zero.
 */
package com.quavidor.classic.ui.musiclisting;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.ui.common.BaseFragment;

public class ClassicInstrumentalInstrumentsFragment extends BaseFragment {

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateNotificationCount(int count) {

    }

    @Override
    protected void castIconVisibility(boolean value) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle _bundle) {

    }


    @Override
    protected void updateDownloadInfo() {

    }


    @Override
    protected void updateLeftDrawerSelection(Fragment currentFragment) {

    }



    /**
     * Reports no start delay to anything that asks.
     */
    protected int getInitialDelay() {
        return 0;
    }


}

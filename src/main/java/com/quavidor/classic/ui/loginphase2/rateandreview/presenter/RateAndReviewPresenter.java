/*
 * Presenter contract for the rate-and-review screen; in the implementation, setView must run
 * before onUserReviewSubmit because it builds the interactor.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.presenter;

import android.content.Context;

import com.quavidor.classic.ui.loginphase2.rateandreview.ui.RateAndReviewView;

public interface RateAndReviewPresenter extends BasePresenter {
    void onUserReviewSubmit(Context context, String status, boolean isUpToDate, String TAG);
    void setView(RateAndReviewView view);
}

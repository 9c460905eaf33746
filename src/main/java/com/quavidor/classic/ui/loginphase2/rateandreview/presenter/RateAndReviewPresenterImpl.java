/*
 * Connects the rate-and-review view to its interactor. setView stores the view and creates the
 * interactor, so it has to run before onUserReviewSubmit. A submit first checks connectivity. When
 * online, it hands the request to the interactor and routes the reply back to the view. When
 * offline, it asks the view to handle the error. After onDestroy clears the view, late replies are
 * only logged to Crashlytics.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.presenter;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.ui.loginphase2.rateandreview.interactor.RateAndReviewInteractorImpl;
import com.quavidor.classic.ui.loginphase2.rateandreview.ui.RateAndReviewView;
import com.quavidor.classic.utils.ClassicUtil;

public class RateAndReviewPresenterImpl implements RateAndReviewPresenter {
    private RateAndReviewView mView;
    private RateAndReviewInteractorImpl mInteractor;

    @Override
    public void setView(RateAndReviewView view) {
        this.mView = view;
        // The interactor is created here rather than in a constructor, so mInteractor stays null
        // until a view is set.
        mInteractor = new RateAndReviewInteractorImpl();
    }

    @Override
    public void onUserReviewSubmit(Context context, String status, boolean isUpToDate, String TAG) {
        if (ClassicUtil.isNetworkConnected(context)) {
            mInteractor.submitUserRateAndReviewStatus(context, status, isUpToDate, new ResponseCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel value) {
                    // The reply can arrive after onDestroy has cleared mView, so a Crashlytics
                    // breadcrumb is logged instead of calling into a view that is gone.
                    if (mView != null) {
                        mView.userRateAndReviewStatusSubmitSuccess(value);
                    } else
                        FirebaseCrashlytics.getInstance().log("view is null in rate and review success");
                }

                @Override
                public void onFailure(ErrorResponse message) {
                    if (mView != null) {
                        mView.userRateAndReviewStatusSubmitFailure(message);
                    } else
                        FirebaseCrashlytics.getInstance().log("view is null in rate and review failure");
                }
            }, TAG);
        } else
            mView.handleError();
    }

    @Override
    public void onDestroy() {
        mView = null;
    }
}

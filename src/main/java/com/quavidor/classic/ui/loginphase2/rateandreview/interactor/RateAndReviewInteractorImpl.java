/*
 * Sends the rate-and-review choice through the NetworkManager instance obtained for the given
 * context and relays its answer. A new callback wraps the caller's listener, so each success or
 * failure from the network layer is forwarded unchanged. The status, up-to-date flag and TAG pass
 * straight through without checks.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.interactor;

import android.content.Context;

import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;

public class RateAndReviewInteractorImpl implements RateAndReviewInteractor {

    @Override
    public void submitUserRateAndReviewStatus(Context context, String status, boolean isUpToDate, ResponseCallback<BaseModel> listener, String TAG) {
        NetworkManager.getInstance(context).postUserRatingStatus(context, status, isUpToDate, new ResponseCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel value) {
                listener.onSuccess(value);
            }

            @Override
            public void onFailure(ErrorResponse message) {
                listener.onFailure(message);
            }
        },TAG);
    }
}

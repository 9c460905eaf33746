/*
 * Contract for sending the user's rate-and-review choice to the server and reporting the reply
 * through a callback.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.interactor;

import android.content.Context;

import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.network.ResponseCallback;

public interface RateAndReviewInteractor extends BaseInteractor {
    /**
     * The TAG string is handed unchanged to the network call in the implementation.
     */
    void submitUserRateAndReviewStatus(Context context, String status, boolean isUpToDate, ResponseCallback<BaseModel> listener, String TAG);
}

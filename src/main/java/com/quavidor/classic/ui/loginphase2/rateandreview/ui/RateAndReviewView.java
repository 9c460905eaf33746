/*
 * Callbacks the presenter uses to report the server's reply, alongside the offline handleError
 * from BaseView.
 */
package com.quavidor.classic.ui.loginphase2.rateandreview.ui;

import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.network.ErrorResponse;

public interface RateAndReviewView extends BaseView {
    void userRateAndReviewStatusSubmitSuccess(BaseModel value);

    void userRateAndReviewStatusSubmitFailure(ErrorResponse message);
}

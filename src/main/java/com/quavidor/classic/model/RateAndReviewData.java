/*
 * Review state from the server: a restart date kept as a plain string, an alert text and a
 * reviewed flag.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

public class RateAndReviewData {

    @SerializedName("reviewRestartDate")
    public String  reviewRestartDate;

    @SerializedName("reviewAlert")
    public String reviewAlert;

    @SerializedName("isReviewed")
    public boolean isReviewed;

}

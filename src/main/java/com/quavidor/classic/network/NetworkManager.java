/*
 * Process-wide entry point for login, promotion, rating and payment requests. Each method asks
 * RequestCreator for a GsonRequest carrying the caller's ResponseCallback, then queues it on the
 * shared VolleyWrapper. None of the methods returns a value; results reach the caller through the
 * callback. The payment and subscription requests get a longer timeout through a
 * DefaultRetryPolicy before queuing, and methods that take a tag pass it to the queue with the
 * request.
 */
package com.quavidor.classic.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.model.AccountKitCSRFResponse;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.model.CheckUserResponse;
import com.quavidor.classic.model.LoginResponse;
import com.quavidor.classic.model.RateAndReviewResponse;
import com.quavidor.classic.model.SubscriptionResponse;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.model.UserProfile;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.Map;

public class NetworkManager {

    /**
     * Created by the first getInstance call; later calls return the same instance and ignore their
     * context argument.
     */
    private static NetworkManager Instance;
    private final VolleyWrapper mVolleyManager;
    /**
     * The Context from the first getInstance call, kept for the life of the singleton.
     * socialLogin, downloadCSRFDetail and getClassicalPramotion build their requests from it,
     * while the other methods use the context they are given.
     */
    private final Context mContext;

    public static NetworkManager getInstance(Context context) {
        if (Instance == null)
            Instance = new NetworkManager(context);

        return Instance;
    }

    /**
     * Private, so instances come only from getInstance; the VolleyWrapper is fetched once here and
     * reused for every request.
     */
    private NetworkManager(Context context) {
        this.mContext = context;
        mVolleyManager = VolleyWrapper.getInstance(mContext);
    }

    public void socialLogin(SocialLoginOption id, String socialToken, Map<String, String> fields,
                            ResponseCallback<LoginResponse> responseCallback) {
        // Queued without a tag, unlike the methods that take a tag argument.
        GsonRequest<LoginResponse> getSocialLoginRequest = RequestCreator.get(mContext).getSocialLoginRequest(id, socialToken, fields, responseCallback);
        mVolleyManager.addToRequestQueue(getSocialLoginRequest);
    }

    public void downloadCSRFDetail(String authCode,
                                   ResponseCallback<AccountKitCSRFResponse> responseCallback) {
        GsonRequest<AccountKitCSRFResponse> getCSRFDetailRequest = RequestCreator.get(mContext).getCSRFDetailRequest(authCode, responseCallback);
        mVolleyManager.addToRequestQueue(getCSRFDetailRequest);
    }

    public void getClassicalPramotion(String pramotionType, String key, ResponseCallback<BaseModel> responseCallback) {
        GsonRequest<BaseModel> request = RequestCreator.get(mContext).getClasicalPramotionRequest(pramotionType, key, responseCallback);
        mVolleyManager.addToRequestQueue(request);
    }

    /**
     * Unlike the other tagged methods, this tag may be any Object, not only a String.
     */
    public void guestLoginUser(Context context,String countryCode, String macId,String email,  ResponseCallback<LoginResponse> listener,  Object tag) {
        GsonRequest<LoginResponse> request = RequestCreator.get(context).createGuestLoginRequest(countryCode, macId, email, listener);
        mVolleyManager.addToRequestQueue(request, tag);
    }

    public void getUserDetails(Context context,  ResponseCallback<UserProfile> listener, String tag) {
        GsonRequest<UserProfile> request = RequestCreator.get(context).getUserDetailsRequest(listener);
        mVolleyManager.addToRequestQueue(request, tag);
    }

    /**
     * Sends alertStatus and isReviewed; performRateAndReviewStatusRequest is the matching receive
     * request and yields a RateAndReviewResponse.
     */
    public void postUserRatingStatus(Context context, String alertStatus, boolean isReviewed, ResponseCallback<BaseModel> responseCallback, String tag){
        GsonRequest<BaseModel> request = RequestCreator.get(context).createRateAndReviewStatusSendRequest(alertStatus, isReviewed, responseCallback);
        mVolleyManager.addToRequestQueue(request, tag);

    }

    public void performRateAndReviewStatusRequest(Context context, ResponseCallback<RateAndReviewResponse> responseCallback, String taag) {
        GsonRequest<RateAndReviewResponse> request = RequestCreator.get(context).createRateAndReviewStatusReceiveRequest(responseCallback);
        mVolleyManager.addToRequestQueue(request, taag);
    }

    public void resendNonSeamlessPaymentOtp(Context context, boolean isMobile, String mobile, String email, ResponseCallback<CheckUserResponse> listener, String tag){
        GsonRequest<CheckUserResponse> request = RequestCreator.get(context).createNonSeamlessPaymentResendOTPRequest(isMobile, mobile, email, listener);
        mVolleyManager.addToRequestQueue(request, tag);
    }

    public void getAddMoneyUrl(Context context, String userId,String fname,String lname, String productId,
    String channelId,String state, String language, double txnAmount, String txnNote, String txnPassword,
    String txnSecureValue, String returnUrl, ResponseCallback<SubscriptionResponse> listener, String tag) {

        // RequestCreator takes channelId right after lname and productId after txnSecureValue,
        // which is not this method's parameter order, so match arguments by name when editing
        // either signature.
        GsonRequest<SubscriptionResponse> request = RequestCreator.get(context).createAddMoneyRequest(userId,fname,lname,channelId,
                                                                                                    state,language,txnAmount,txnNote,
                                                                                                    txnPassword,txnSecureValue,productId,returnUrl,listener);

        // Raises the initial timeout from Volley's 2500 ms default to 10000 ms and keeps the
        // default of one retry with a backoff multiplier of 1.0. Each retry adds timeout times
        // multiplier, so a retried request waits 10000 ms and then 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyManager.addToRequestQueue(request, tag);
    }

    public void getSubscriptionDataForNonSeamLessPayment(Context context, String countryCode, String subChannel, String email, String mobileNumber, String productId,
                                                         String planId, String device, double price, String packageId,String promo_code, String verificationSource, String verificationToken,
                                                         ResponseCallback<SubscriptionStatus> listener, String tag) {
        // mobileNumber is passed after verificationSource rather than in its place in this
        // signature; match arguments by name when editing.
        GsonRequest<SubscriptionStatus> request = RequestCreator.get(context)
                                                                .getSubscriptionRequestForNonSeamlessPayment(countryCode, subChannel, email, productId, planId, device, price, packageId,
                                                                promo_code, verificationSource, mobileNumber, verificationToken, listener);

        // The same 10000 ms timeout policy as getAddMoneyUrl, set before queuing because Volley
        // reads the policy when the request runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyManager.addToRequestQueue(request, tag);
    }
    public void createNonSeamlessPaymentUser(Context context,String custId, String custName, String mobile, String email,
                                              String product, String spPlanId,String couponCode, String type,
                                              String transrefId, double txnAmt, String plan, String loginType, String spName,
                                              String paymentUrl, ResponseCallback<SubscriptionResponse> listener, String tag) {

        GsonRequest<SubscriptionResponse> request = RequestCreator.get(context)
                                                                .createNonSeamlessPaymentUserPayment(custId, custName, mobile, email, product, spPlanId, type,
                                                                transrefId, txnAmt, plan, loginType, spName, spPlanId,
                                                                paymentUrl, listener);
        // The same 10000 ms timeout policy, set before the request is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyManager.addToRequestQueue(request, tag);
    }

    public void checkNonSeamlessPaymentUserExists(Context context, String mobile, String email, ResponseCallback<CheckUserResponse> listener, String tag) {

        // Asks whether a payment user exists for the mobile and email; the reply uses the same
        // CheckUserResponse type as resendNonSeamlessPaymentOtp.
        GsonRequest<CheckUserResponse> request = RequestCreator.get(context).createNonSeamlessPaymentCheckUserRequest(mobile, email, listener);
        mVolleyManager.addToRequestQueue(request, tag);
    }

}

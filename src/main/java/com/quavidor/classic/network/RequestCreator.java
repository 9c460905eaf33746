/*
 * Builds Volley GsonRequest objects for the login, profile, promotion, rate-and-review and
 * non-seamless payment endpoints. Each request is bound to a VolleyCallback, which hands the
 * parsed response or the error to the caller's ResponseCallback. One shared instance keeps the
 * first Context given to get and uses it to read device identifiers, the stored user id and the
 * saved access token whenever a request is built. Form parameters go into a fresh map for each
 * request, and payment requests also get a header map filled by addAccessToken. Requests are only
 * created here, so callers must add them to a queue themselves.
 */
package com.quavidor.classic.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.appsflyer.AppsFlyerLib;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.model.AccountKitCSRFResponse;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.model.CheckUserResponse;
import com.quavidor.classic.model.LoginResponse;
import com.quavidor.classic.model.RateAndReviewResponse;
import com.quavidor.classic.model.SubscriptionResponse;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.model.UserProfile;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.SocialLoginOption;

import java.util.HashMap;
import java.util.Map;

public class RequestCreator {
    private static RequestCreator mInstance;
    private static final String TAG = "RequestCreator";
    /**
     * Context from the first get call, used by every builder to read device info and stored
     * preferences.
     */
    private Context mContext;

    /**
     * Creates the single instance lazily on the first call. Later calls ignore their context
     * argument and return the same object, and the method is synchronized so two threads cannot
     * both create one.
     */
    public static synchronized RequestCreator get(Context context) {
        if (mInstance == null) {
            mInstance = new RequestCreator(context);
        }
        return mInstance;
    }

    private RequestCreator(Context context) {
        mContext = context;
    }

    /**
     * Posts the provider access token with device, app and attribution details to the login URL
     * chosen by option. guestUserId is added only when a guest session is active and the stored
     * user id is not empty.
     */
    public GsonRequest<LoginResponse> getSocialLoginRequest(SocialLoginOption option, String accessToken, Map<String, String> attr,
                                                            ResponseCallback<LoginResponse> responseCallback) {
        // The same wrapper is passed as both the success and the error listener, so both outcomes
        // reach responseCallback.
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);
        String url = UrlConstants.getSocialLoginUrl(option);

        Map<String, String> params = new HashMap<>();

        String deviceID = ClassicUtil.getDeviceId(mContext);
        String deviceName = ClassicUtil.getDeviceName();
        String osVersion = ClassicUtil.getcurrentOSVersion();

        params.put("deviceID", deviceID);
        // appsflyerId is sent only when the library returns a non-null UID, otherwise the key is
        // left out.
        if (AppsFlyerLib.getInstance().getAppsFlyerUID(mContext) != null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));
        if (ClassicUtil.isGuestLoggedIn(mContext) && !TextUtils.isEmpty(ClassicUtil.getUserId(mContext)))
            params.put("guestUserId", ClassicUtil.getUserId(mContext));
        params.put("deviceName", deviceName);
        params.put("osVersion", osVersion);
        params.put("appVersion", ClassicUtil.getAppVersion());
        params.put("access_token", accessToken);
        params.put("optOutAvailable", "false");
        params.put("delinkDevices", "true");
        params.put("os", "android");
        params.put("device", "android");
        params.put("type", "APP");
        // attr is merged after the fixed entries, so any key it shares with them wins: an attr
        // entry type=WEB would replace type=APP.
        if (attr != null) params.putAll(attr);

        // The access token is kept out of the log
        Map<String, String> loggedParams = new HashMap<>(params);
        // Removing the token from the copy leaves it in params, which is the map that gets sent.
        loggedParams.remove("access_token");
        Log.d(TAG, "Params" + loggedParams.toString());

        // Passes null for headers, so this builder adds no Authorization or device headers to the
        // login call.
        return new GsonRequest<>(Request.Method.POST, url, LoginResponse.class,
                params, null, volleyCallback, volleyCallback
        );
    }

    public GsonRequest<AccountKitCSRFResponse> getCSRFDetailRequest(String accessToken, ResponseCallback<AccountKitCSRFResponse> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);
        String url = ClassicUrlUtils.getAccountKitCSRFUrl();

        return new GsonRequest<>(Request.Method.GET, url, AccountKitCSRFResponse.class,
                null, volleyCallback, volleyCallback
        );
    }


    /**
     * The beacon id and major value only shape the URL and are not sent in a body or header.
     */
    public GsonRequest<BaseModel> getClasicalPramotionRequest(String beaconId, String major, ResponseCallback<BaseModel> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);
        String url = ClassicUrlUtils.getClassicalPramotionUrl(beaconId, major);
        Log.d(TAG, "promotion url = " + url);

        return new GsonRequest<>(Request.Method.GET, url, BaseModel.class,
                null, volleyCallback, volleyCallback
        );
    }

    /**
     * The device name comes from the context-taking getDeviceName overload, and uniqueIdentifier
     * is sent under the key imeiNumber by setGuestLoginRequestParams.
     */
    public GsonRequest createGuestLoginRequest(String uniqueIdentifier, String deviceId, String serialNumber, ResponseCallback<LoginResponse> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);

        Map<String, String> params = new HashMap<>();

        String deviceName = ClassicUtil.getDeviceName(mContext);

        setGuestLoginRequestParams(params, uniqueIdentifier, deviceId, serialNumber, deviceName);
        String url = UrlConstants.getGuestLoginURL();
        return new GsonRequest<>(Request.Method.POST, url, LoginResponse.class,
                params, null, volleyCallback, volleyCallback
        );
    }

    /**
     * Adds each identifier only if it is non-empty, so a null or empty value leaves its key out
     * instead of sending an empty string. A call where every argument is empty sends at most the
     * AppsFlyer id.
     */
    private void setGuestLoginRequestParams(Map<String, String> params, String imeiNumber, String deviceID, String serialNumber, String deviceName) {
        if (AppsFlyerLib.getInstance().getAppsFlyerUID(mContext) != null)
            params.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));
        if (!TextUtils.isEmpty(imeiNumber)) params.put("imeiNumber", imeiNumber);
        if (!TextUtils.isEmpty(serialNumber)) params.put("serialNumber", serialNumber);
        if (!TextUtils.isEmpty(deviceID)) params.put("deviceID", deviceID);
        if (!TextUtils.isEmpty(deviceName)) params.put("deviceName", deviceName);
    }

    /**
     * GET for the stored user's settings. The user id goes into the URL and the params map stays
     * empty.
     */
    public GsonRequest getUserDetailsRequest(ResponseCallback<UserProfile> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);

        Map<String, String> params = new HashMap<>();
        String url = UrlConstants.getSettingsUrl(ClassicUtil.getUserId(mContext));

        return new GsonRequest<>(Request.Method.GET, url, UserProfile.class,
                params, null, volleyCallback, volleyCallback
        );
    }

    /**
     * PUT that records the rate-and-review prompt state for the stored user and device. isReviewed
     * is sent as the text true or false, and appVersion comes from the application version name
     * rather than from getAppVersion as in the login request.
     */
    public GsonRequest createRateAndReviewStatusSendRequest(String alertStatus, boolean isReviewed,
                                                            ResponseCallback<BaseModel> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);
        Map<String, String> params = new HashMap<>();
        String userID = ClassicUtil.getUserId(mContext);
        String appVersion = ClassicUtil.getApplicationVersionName(mContext);
        String deviceID = ClassicUtil.getDeviceId(mContext);

        params.put("userId", userID);
        params.put("appVersion", appVersion);
        params.put("deviceId", deviceID);
        params.put("isReviewed", String.valueOf(isReviewed));
        params.put("alertStatus", alertStatus);

        return new GsonRequest<>(Request.Method.PUT,
                UrlConstants.getRateAndReviewUrl(),
                BaseModel.class,
                params, null, volleyCallback, volleyCallback);
    }


    public GsonRequest createRateAndReviewStatusReceiveRequest(ResponseCallback<RateAndReviewResponse> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);
        Map<String, String> params = new HashMap<>();
        String userID = ClassicUtil.getUserId(mContext);
        String deviceID = ClassicUtil.getDeviceId(mContext);

        params.put("userId", userID);
        params.put("deviceId", deviceID);

        // The path is joined by plain concatenation, so the base must end with a separator or
        // "user-app-info" fuses with its last path segment.
        String base = Constants.getBaseUrl();
        String apiUrl = base + "user-app-info";

        return new GsonRequest<>(Request.Method.GET,
                apiUrl,
                RateAndReviewResponse.class,
                params,
                volleyCallback, volleyCallback);
    }

    /**
     * Only the mobile number goes in the body. The reverse-OTP flag and the payment mode pick the
     * URL, and the auth headers are added only if a token is stored.
     */
    public GsonRequest<CheckUserResponse> createNonSeamlessPaymentResendOTPRequest(boolean isReverseOTP, String paymentMode, String phoneNo, ResponseCallback<CheckUserResponse> responseCallback) {
        VolleyCallback volleyCallback = new VolleyCallback(responseCallback);
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("mobileNumber", phoneNo);
        addAccessToken(header);
        String url = UrlConstants.getNonSeamlessPaymentResendOTPUrl(paymentMode, isReverseOTP);
        GsonRequest<CheckUserResponse> request = new GsonRequest<>(Request.Method.POST, url,
                CheckUserResponse.class,
                params, header,
                volleyCallback, volleyCallback);

        return request;
    }

    /**
     * paymentGateway picks the endpoint, while gateway is what the server receives as paymentMode.
     * The amount is written with String.valueOf, so 99 becomes "99.0" and 149.5 stays "149.5".
     * deviceId is put in the headers even when addAccessToken adds nothing.
     */
    public GsonRequest<SubscriptionResponse> createAddMoneyRequest(String paymentGateway, String phone, String verificationCode, String gateway, String plan,
                                                                   String countryCode, double amount, String planAmount, String currency, String coupon,
                                                                   String appsFlyerData, String paymentModeText, ResponseCallback<SubscriptionResponse> callback) {
        VolleyCallback volleyCallback = new VolleyCallback(callback);
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("paymentMode", gateway);
        params.put("plan", plan);
        params.put("countryCode", countryCode);
        params.put("amount", String.valueOf(amount));
        params.put("planAmount", planAmount);
        params.put("currency", currency);
        params.put("coupon", coupon);
        params.put("mobileNumber", phone);
        params.put("otp", verificationCode);
        params.put("isNewUser", "true");
        params.put("paymentModeText", paymentModeText);

        // appsflyerData is the only optional field here; every other value is put into the map
        // even if it is null.
        if (appsFlyerData != null) params.put("appsflyerData", appsFlyerData);
        addAccessToken(header);
        header.put("deviceId", ClassicUtil.getDeviceId(mContext));
        String url = UrlConstants.getNonSeamlessPaymentAddMoneyUrl(paymentGateway);
        GsonRequest<SubscriptionResponse> request = new GsonRequest<SubscriptionResponse>(Request.Method.POST, url,
                SubscriptionResponse.class,
                params, header,
                volleyCallback, volleyCallback);

        return request;
    }

    /**
     * Builds the same body and headers as createAddMoneyRequest, but the URL depends on the exact
     * paymentGateway string: "oxigen" gives the Oxigen subscription URL and "mobikwik" the general
     * subscription URL. The match is case-sensitive, so "Oxigen" matches neither.
     */
    public GsonRequest<SubscriptionStatus> getSubscriptionRequestForNonSeamlessPayment(String paymentGateway, String phone, String verificationCode, String gateway, String plan,
                                                                                       String countryCode, double amount, String planAmount, String currency, String coupon,
                                                                                       String appsFlyerData, String paymentModeText, ResponseCallback<SubscriptionStatus> callback) {
        VolleyCallback volleyCallback = new VolleyCallback(callback);
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("paymentMode", gateway);
        params.put("plan", plan);
        params.put("countryCode", countryCode);
        params.put("amount", String.valueOf(amount));
        params.put("planAmount", planAmount);
        params.put("currency", currency);
        params.put("coupon", coupon);
        params.put("mobileNumber", phone);
        params.put("otp", verificationCode);
        params.put("isNewUser", "true");
        params.put("paymentModeText", paymentModeText);

        if (appsFlyerData != null) params.put("appsflyerData", appsFlyerData);
        addAccessToken(header);
        header.put("deviceId", ClassicUtil.getDeviceId(mContext));

        String url = null;
        if ("oxigen".equals(paymentGateway)) {
            url = UrlConstants.getOxigenSubscriptionUrl();
        } else if ("mobikwik".equals(paymentGateway)) {
            url = UrlConstants.getSubscriptionUrl();
        }

        GsonRequest<SubscriptionStatus> request = new GsonRequest<SubscriptionStatus>(Request.Method.POST, url,
                SubscriptionStatus.class, params, header, volleyCallback, volleyCallback);

        return request;
    }

    /**
     * The body matches the add-money request apart from the identity fields. dob is sent only when
     * it is non-empty, and nameOrEmail and verificationCode go under keys that depend on the
     * gateway. The headers get deviceId, plus the auth headers when a token exists.
     */
    public GsonRequest createNonSeamlessPaymentUserPayment(String paymentGateway, String dob, String phone, String nameOrEmail,
                                                           String verificationCode, String gateway, String plan, String countryCode,
                                                           double amount, String planAmount, String currency, String coupon, String appsFlyerData, String paymentModeText, ResponseCallback<SubscriptionResponse> callback) {

        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(dob)) {
            params.put("dob", dob);
        }

        params.put("paymentMode", gateway);
        params.put("plan", plan);
        params.put("countryCode", countryCode);
        params.put("amount", String.valueOf(amount));
        params.put("planAmount", planAmount);
        params.put("currency", currency);
        params.put("coupon", coupon);
        params.put("isNewUser", "true");
        params.put("paymentModeText", paymentModeText);

        if (appsFlyerData != null) params.put("appsflyerData", appsFlyerData);

        String method = null;
        params.put("mobileNumber", phone);
        params.put("amount", Double.toString(amount));
        // Oxigen expects a verification code and name, other gateways an OTP and e-mail
        if ("oxigen".equals(paymentGateway)) {
            params.put("verificationCode", verificationCode);
            params.put("name", nameOrEmail);
            method = UrlConstants.getNonSeamlessPaymentCreateUserUrl(paymentGateway);
        } else {
            params.put("otp", verificationCode);
            params.put("email", nameOrEmail);
            method = UrlConstants.getNonSeamlessPaymentCreateUserUrl(paymentGateway);
        }

        addAccessToken(header);

        VolleyCallback volleyCallback = new VolleyCallback(callback);
        header.put("deviceId", ClassicUtil.getDeviceId(mContext));

        GsonRequest<SubscriptionResponse> createUserRequest = new GsonRequest<>(Request.Method.POST,
                method, SubscriptionResponse.class,
                params, header,
                volleyCallback, volleyCallback);

        return createUserRequest;
    }

    /**
     * Posts only the mobile number to the gateway's check-user URL. Unlike the add-money and
     * create-user calls, it adds no deviceId header.
     */
    public GsonRequest createNonSeamlessPaymentCheckUserRequest(String paymentGateway,
                                                                String phoneNo, ResponseCallback<CheckUserResponse> callback) {
        VolleyCallback volleyCallback = new VolleyCallback(callback);
        String url = null;
        Map<String, String> header = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("mobileNumber", phoneNo);
        addAccessToken(header);
        url = UrlConstants.getNonSeamlessPaymentCheckUserUrl(paymentGateway);
        GsonRequest<CheckUserResponse> request = new GsonRequest<>(Request.Method.POST, url, CheckUserResponse.class,
                params, header, volleyCallback, volleyCallback);

        return request;
    }

    // Adds the auth headers only when an access token is stored
    private void addAccessToken(Map<String, String> headers) {
        // Reads the token saved under access_token in the app preferences, defaulting to null. A
        // null or an empty token both skip the block and leave the map unchanged.
        String token =
                ClassicPrefUtils.getInstance(mContext).getPrefString("access_token", null);
        if (!TextUtils.isEmpty(token)) {
            headers.put("Authorization", "Bearer " + token);
            // version and platform are sent only together with the token, so a request with no
            // stored token carries none of these three headers.
            headers.put("version", ClassicUtil.getApplicationVersionName(mContext));
            headers.put("platform", "android");
        }
    }
}

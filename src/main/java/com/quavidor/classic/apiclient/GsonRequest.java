/*
 * Sends Volley requests whose JSON replies become T, either through Gson with a class or through
 * Deserializer with a Type, and reads account, promotion and gift state from response headers on
 * both the success and the error path. getHeaders adds the bearer token, version and platform to
 * each request, with caller headers applied last. On success, parseNetworkResponse runs
 * parseHeader, then the category freshness check, then parsing, and deliverResponse hands the
 * result to the listener. On a failure with a body, deliverError runs parseHeader and may send two
 * error codes to NotificationManager observers instead of the error listener.
 */
package com.quavidor.classic.apiclient;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.model.CategoriesData;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.network.Deserializer;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Part;

/**
 * Volley request that parses the JSON response with Gson and reads the
 * account related response headers.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String TAG = "com.quavidor.classic";
    /**
     * One Gson per request, used only on the clazz path of parseNetworkResponse; getVolleyError
     * builds its own.
     */
    private final Gson gson = new Gson();
    /**
     * Multipart body that getBody writes when file is set or mParts is non-empty, and that
     * getBodyContentType reads when file is set.
     */
    private MultipartEntity entity;
    /**
     * Set only by the file-upload constructor; a non-null value switches getBody and
     * getBodyContentType to the multipart branch.
     */
    private File file;
    private String fileParamName;
    private Part[] mParts;
    /**
     * Target class for Gson, used only when type is null; the file-upload constructor leaves it
     * null.
     */
    private Class<T> clazz;

    /**
     * Form parameters returned by getParams; null in the two constructors without params, which
     * makes getParams fall back to Volley's default.
     */
    private Map<String, String> parameters;
    /**
     * Caller headers merged over the defaults in getHeaders; may be null.
     */
    private final Map<String, String> headers;
    /**
     * Receives parsed results in deliverResponse; a null listener means results are only logged.
     */
    private final Response.Listener<T> listener;
    /**
     * When non-null this takes precedence over clazz and sends parsing through Deserializer.
     */
    private Type type;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Leaves type null, so replies are parsed by Gson into clazz, and leaves parameters null
        // so getParams uses Volley's default.
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        parameters = null;
        Log.d(TAG, "Request URL 1: " + url);
    }

    /**
     * Make a request with parameters and return a parsed object from JSON.
     *
     * @param url    URL of the request to make
     * @param clazz  Relevant class object, for Gson's reflection
     * @param params Map of request params
     */
    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // params is logged through toString below, so it must be non-null; getParams returns it as
        // given.
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.parameters = params;
        Log.d(TAG, "Request URL 2 : " + url);
        Log.d(TAG, params.toString());

    }


    /**
     * Like the first constructor but with a Type, which parseNetworkResponse prefers over clazz.
     */
    public GsonRequest(int method, String url, Type type, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.type = type;
        parameters = null;
        Log.d(TAG, "Request URL 3 : " + url);
    }

    /**
     * Combines a Type with form params; params must be non-null because it is logged.
     */
    public GsonRequest(int method, String url, Type type, Class<T> clazz, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.parameters = params;
        this.type = type;
        Log.d(TAG, "Request URL 4: " + url);
        Log.d(TAG, params.toString());
    }

    /**
     * Upload constructor: keeps the file, which routes the body through the multipart entity, and
     * never sets clazz, so parsing depends on type being non-null; params must be non-null because
     * it is logged.
     */
    public GsonRequest(int method, File file, String fileParamName, String url, Type type, Map<String, String> params, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.file = file;
        this.type = type;
        this.headers = headers;
        this.listener = listener;
        this.parameters = params;
        this.fileParamName = fileParamName;
        Log.d(TAG, "Request URL 5: " + url);
        Log.d(TAG, params.toString());

    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's getBody form-encodes whatever this returns when no file or parts are set; a
        // null or empty map gives no body.
        return (null != parameters) ? parameters : super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on every call, so a changed access token applies to the next request
        // without any cached header state.
        Map<String, String> params = new HashMap<String, String>();
        // Authorization is added only when the stored access token is non-empty, so requests made
        // without a token carry no such header.
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(ClassicApplication.getContext()))) {
            params.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(ClassicApplication.getContext()));
        }
        // Both versionName and version carry the same version name string.
        params.put("versionName", ClassicUtil.getApplicationVersionName(ClassicApplication.getContext()));
        params.put("version", ClassicUtil.getApplicationVersionName(ClassicApplication.getContext()));

        params.put("platform", "android");
        // Caller headers go in last, so a caller value for the same key, such as platform,
        // replaces the default.
        if (null != headers) {
            params.putAll(headers);
        }
        // The access token is kept out of the log
        Map<String, String> loggedHeaders = new HashMap<String, String>(params);
        loggedHeaders.remove("Authorization");
        Log.d(TAG, loggedHeaders.toString());
        return params;
    }

    @Override
    public String getBodyContentType() {

        // The content type comes from the multipart entity only when a file is attached.
        if (null != file) {
            try {
                return entity.getContent().toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            // Otherwise Volley's form-encoded type is used, matching the body that super.getBody
            // builds from getParams.
            return super.getBodyContentType();
        }
    }


    @Override
    public byte[] getBody() throws AuthFailureError {
        // The multipart entity is serialised fully into memory; on an IOException the bytes
        // written so far, possibly none, are still returned as the body.
        if (null != file) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                entity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }

            return bos.toByteArray();
        } else if (null != mParts && mParts.length > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                entity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }

            return bos.toByteArray();
        } else {
            return super.getBody();

        }
    }

    @Override
    protected void deliverResponse(T response) {
        Logger.d("Going to deliver response");
        Log.d(TAG, response.toString());
        // With a null listener the parsed result is dropped after logging.
        if (null != listener)
            listener.onResponse(response);
        else {
            Logger.d("Listener become null");
        }
    }


    @Override
    public void deliverError(VolleyError error) {
        Logger.d("Going to parse header for url = " + getUrl());
        NetworkResponse response = error.networkResponse;
        Logger.d("error response coming from server. " + response);
        ErrorMessage errorMessage;
        // Only errors that carry a response body get header parsing and error-code routing;
        // timeouts and connection failures have no networkResponse and go straight to the error
        // listener.
        if (response != null && response.data != null) {

            // Headers are applied before the error body is read, so account state sent with a
            // failed call is still stored.
            parseHeader(response);
            //Error message
            errorMessage = getVolleyError(error);
            // A meta code equal to Constants.DEVICE_DELINKED is broadcast to observers with the
            // title and debug message, and the caller's error listener is not called.
            if (errorMessage != null && errorMessage.getCode() == Constants.DEVICE_DELINKED) {
                Bundle bundle = new Bundle();
                bundle.putString("Error_title", errorMessage.getErrorMessage());
                bundle.putString("Error_Message", errorMessage.getDebugMessage());
                NotificationManager.getInstance().notifyObservers(Notification.DEVICE_DEELINKED, bundle);
            } else if (errorMessage != null && errorMessage.getCode() == Constants.ERROR_CODE_MANDATORY_APP_UPDATE) {
                //mandatory app update
                Bundle bundle = new Bundle();
                // Same bundle keys as the delinked case; here too the error listener is not told
                // of the failure.
                bundle.putString("Error_Message", errorMessage.getDebugMessage());
                bundle.putString("Error_title", errorMessage.getErrorMessage());
                NotificationManager.getInstance().notifyObservers(Notification.MANDATORY_APP_UPDATE, bundle);
            } else {
                // Any other code, or a body without a readable meta object, reaches the error
                // listener through Volley's default.
                super.deliverError(error);
            }
        } else {
            super.deliverError(error);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            Log.d(TAG, "Going to parse header for url = " + getUrl());
            // The body is decoded with the charset named in the response headers before any header
            // handling.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));
            // parseHeader runs on every successful response, so any endpoint can update stored
            // subscription, trial and gift state.
            parseHeader(response);
            // When the category check reports that cached data is current, parsing is skipped and
            // the caller gets a VolleyError with message No data; that error has no
            // networkResponse, so deliverError passes it straight to the error listener.
            if (!parseHeaderForCategoryResponse(response)) {
                return Response.error(new VolleyError("No data"));
            }

            Log.d(TAG, json);

            // type wins over clazz: the third constructor sets both, and its replies still go
            // through Deserializer.
            if (null != type) {
                Deserializer<T> deserializer = new Deserializer<>();
                return Response.success(deserializer.fromJSON(json, type),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Cache headers from the response are attached so Volley can store the entry when
                // caching is enabled for the request.
                return Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // A JSON syntax error becomes a ParseError built from the exception alone.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * This method is used to parse the header of main category page. This is specifically used to check
     * if there is any update in category response.
     *
     * @param response
     * @return boolean value indicating whether we need to parse json or not.
     */
    private boolean parseHeaderForCategoryResponse(NetworkResponse response) {
        Logger.d("going to parse headers for category");
        Map<String, String> headerData = response.headers;
        // Returns false only when the header is present, equals the stored date and the cached
        // CategoriesData holds a non-empty list; for example stored A, header A and three cached
        // categories give false, while header B stores B and returns true.
        if (headerData.containsKey("categoryLastModified")) {
            Log.d(TAG, "Response Header: categoryLastModified :" + headerData.get("categoryLastModified"));
            String lastModifiedDate = headerData.get("categoryLastModified");
            String oldModifiedDate = ClassicUtil.getCategoryLastModifiedDate(ClassicApplication.getContext());
            // A null stored date never matches, so the first response carrying the header is
            // always parsed and its date stored.
            if (oldModifiedDate != null && oldModifiedDate.equals(lastModifiedDate)) {
                CategoriesData categoriesData = ClassicUtil.getCategoryResponse(ClassicApplication.getContext());

                // With no cached response the stored date is left unchanged and parsing goes
                // ahead.
                if (categoriesData == null) {
                    return true;
                } else {
                    ArrayList<Categories> categoriesList = categoriesData.getData();
                    // A cached object with a null or empty list falls through, rewrites the same
                    // date and forces a fresh parse.
                    if (categoriesList != null && categoriesList.size() != 0) {
                        return false;
                    }
                }
            }
            ClassicUtil.setCategoryLastModifiedDate(ClassicApplication.getContext(), lastModifiedDate);
        }
        return true;
    }

    private void parseHeader(NetworkResponse response) {
        Log.d(TAG, "Parse header called");
        Map<String, String> headerData = response.headers;
        Log.d(TAG, "headerData = " + headerData);

        // isClassicalPromotion decides the whole branch: when it is present, none of the other
        // headers below are read from this response.
        if (headerData.containsKey("isClassicalPromotion")) {
            // Boolean.valueOf gives true only for the text true in any letter case; any other
            // value, such as yes or 1, stores false.
            ClassicUtil.setPramotionCoupenAvailableStatus(ClassicApplication.getContext(), Boolean.valueOf(headerData.get("isClassicalPromotion")));
            // A true flag first marks the promotion dialog as not shown, then notifies observers.
            if (Boolean.valueOf(headerData.get("isClassicalPromotion"))) {
                ClassicUtil.setIsClassicalPromotionActivatedDialogShown(ClassicApplication.getContext(), false);
                NotificationManager.getInstance().notifyObservers(Notification.CLASSIC_PROMOTION_AVAILABLE, null);
            }
            Log.d(TAG, "Response Header: CLASSICAL_PROMOTION :" + headerData.get("isClassicalPromotion"));
        } else {
            Log.d(TAG, "Response Header: CLASSICAL_PROMOTION : not found");

            if (headerData.containsKey("status")) {
                // status is stored as its raw string.
                ClassicUtil.setUserStatus(ClassicApplication.getContext(), String.valueOf(headerData.get("status")));
                Log.d(TAG, "Response Header: Status: " + headerData.get("status"));
            }

            if (headerData.containsKey("subscribed")) {
                ClassicUtil.setIsUserSubscribed(ClassicApplication.getContext(), Boolean.valueOf(headerData.get("subscribed")));
                // The expiry is saved only when subscribed is exactly the text subscribed and a
                // subscriptionExpiry header is present; otherwise the previously stored expiry
                // stays.
                if (headerData.get("subscribed").equals("subscribed")) {
                    if (headerData.containsKey("subscriptionExpiry")) {
                        ClassicUtil.setSubscriptionExpiryDate(ClassicApplication.getContext(), headerData.get("subscriptionExpiry"));
                    }
                }
                Log.d(TAG, "Response Header: Subscribed :" + headerData.get("subscribed"));
            }
            // Both trial dates pass through the same ClassicUtil.getStartDate conversion before
            // being stored.
            if (headerData.containsKey("trialStartDate")) {
                Log.d(TAG, "Response Header: TRIAL_START : found");
                ClassicUtil.setCreatedTimeStamp(ClassicApplication.getContext(), ClassicUtil.getStartDate(headerData.get("trialStartDate")));
            }
            if (headerData.containsKey("trialExpiry")) {
                Log.d(TAG, "Response Header: TRIAL_END : found");
                ClassicUtil.setTrialExpiry(ClassicApplication.getContext(), ClassicUtil.getStartDate(headerData.get("trialExpiry")));
            }

            if (headerData.containsKey("isOptOut")) {
                ClassicUtil.setUserIsOptOut(ClassicApplication.getContext(), Boolean.valueOf(headerData.get("isOptOut")));
                Log.d(TAG, "Response Header: Is_Opt_Out :" + headerData.get("isOptOut"));
            }

            if (headerData.containsKey("isiOSDelinked")) {
                Log.d(TAG, "Response Header: ISIOSDELINKED : found");
                ClassicUtil.setIsIosDeLinked(ClassicApplication.getContext(), Boolean.valueOf(headerData.get("isiOSDelinked")));
            }
            if (headerData.containsKey("updateusercontent")) {
                Log.d(TAG, "Response Header: UPDATE_USER_CONTENT : found");
                // Observers are notified only for a non-empty value equal to yes ignoring case;
                // any other value is ignored.
                if (!TextUtils.isEmpty(headerData.get("updateusercontent"))) {
                    if ("yes".equalsIgnoreCase(headerData.get("updateusercontent"))) {
                        NotificationManager.getInstance().notifyObservers(Notification.UPDATE_USER_CONTENT, null);
                    }
                }
            }
            if (headerData.containsKey("isGift")) {
                Log.d(TAG, "Response Header: GIFT_AVAILABLE_STATUS : found");
                String headerValue = headerData.get("isGift");
                boolean isGiftAvailable = Boolean.valueOf(headerValue);
                Log.d(TAG, "Response Header: GIFT_AVAILABLE_STATUS : value = " + isGiftAvailable);
                ClassicUtil.setIsGiftAvailable(ClassicApplication.getContext(), isGiftAvailable);
                // A true gift flag clears the gift dialog flag before notifying GIFT_AVAILABLE.
                if (isGiftAvailable) {
                    ClassicUtil.setIsGiftActivatedDialogShown(ClassicApplication.getContext(), false);
                    NotificationManager.getInstance().notifyObservers(Notification.GIFT_AVAILABLE, null);
                }
            }

            if (headerData.containsKey("isActiveGift")) {
                Log.d(TAG, "Response Header: GIFT_ACTIVATE_STATUS : found");
                String headerValue = headerData.get("isActiveGift");
                // isActiveGift clears the same gift dialog flag whatever its value, after any
                // isGift handling above in the same response.
                ClassicUtil.setIsGiftActivatedDialogShown(ClassicApplication.getContext(), false);
                ClassicUtil.setGiftActiveStatus(ClassicApplication.getContext(), Boolean.valueOf(headerValue));
            }
        }


    }

    /**
     * This method is used to get extract the error message object from the volley error.
     *
     * @param error
     */
    private ErrorMessage getVolleyError(VolleyError error) {

        // Timeouts and connection errors carry no body, so there is no meta object to read.
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return null;
        }

        // The body is decoded with the platform default charset, while parseNetworkResponse uses
        // the charset from the headers.
        String jsonError = new String(error.networkResponse.data);

        Logger.d("Error response from volley error " + jsonError);

        JSONObject jsonObject;
        try {
            // The body must be a JSON object holding a meta object; a non-JSON body or a missing
            // or non-object meta throws JSONException and yields null.
            JSONObject jsonObj = new JSONObject(jsonError);
            jsonObject = jsonObj.getJSONObject("meta");
            if (TextUtils.isEmpty(jsonObject.toString())) {
                return null;
            }
            Type type = new TypeToken<ErrorMessage>() {
            }.getType();
            // The meta object is serialised again and mapped by Gson onto ErrorMessage, whose code
            // drives the routing in deliverError.
            return new Gson().fromJson(jsonObject.toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}

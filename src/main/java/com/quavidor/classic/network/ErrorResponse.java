/*
 * Server error body parsed with Gson: the constructor turns the JSONObject into a string, parses
 * it into a temporary ErrorResponse and copies its meta across. Gson creates that temporary object
 * without running this constructor, so parsing does not recurse.
 */
package com.quavidor.classic.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {

    @SerializedName("meta")
    public Meta meta;

    public ErrorResponse(int statusCode, JSONObject response, Map<String, String> headers) throws JSONException {
        parseResponse(statusCode, response, headers);
    }

    private void parseResponse(int statusCode, JSONObject response, Map<String, String> headers) throws JSONException {
        Type type = new TypeToken<ErrorResponse>() {
        }.getType();
        Gson gson = new Gson();
        ErrorResponse responseModel = gson.fromJson(response.toString(), type);
        initData(responseModel);
    }

    public boolean isErrorResponseAvailable() {
        // True only when meta exists and both debugMessage and errorMessage are non-empty; a body
        // with errorMessage "x" and no debugMessage gives false.
        return meta != null && !TextUtils.isEmpty(meta.debugMessage) && !TextUtils.isEmpty(meta.errorMessage);
    }


    private void initData(ErrorResponse responseModel) {
        this.meta = responseModel.meta;
    }

    public static class Meta {
        @SerializedName("code")
        public int code;
        @SerializedName("currentDate")
        public String currentDate;
        @SerializedName("debugMessage")
        public String debugMessage;
        @SerializedName("errorMessage")
        public String errorMessage;
    }

}

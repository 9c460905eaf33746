/*
 * Gson maps the baseData object onto the nested BaseData, and a reply without that key leaves
 * getBaseData returning null.
 */
package com.quavidor.classic.model;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply of the promotion (gift-activate-coupon) and rate-review calls: a message and a
 * result under baseData. The key is not "data" because subclasses such as RadioDetails declare
 * their own data field, and Gson refuses two fields with one key.
 */
public class BaseModel {

    @SerializedName("baseData")
    private BaseData mBaseData;

    public BaseData getBaseData() {
        return mBaseData;
    }

    public static class BaseData {

        /**
         * Both values are kept as the plain strings the server sends, null when absent.
         */
        private String message;
        private String result;

        public String getMessage() {
            return message;
        }

        public String getResult() {
            return result;
        }
    }
}

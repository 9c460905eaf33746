/*
 * Builds REST endpoint addresses by appending fixed paths and query parameters to
 * Constants.BASE_URL. Ids and values are concatenated exactly as given, without URL encoding, so
 * callers must pass values that are already URL-safe. The Context parameters are not read by any
 * method here.
 */
package com.quavidor.classic.utils;

import android.content.Context;

public class ClassicUrlUtils {

    private static final String SEARCH_FILTER_URL = "searchList";

    private static final String CCAVENUE_CANCEL_URL = "cancelccavenue ";

    private static final String PAYTM_RESTORE_URL = "restorepaytm";

    private static final String PAYTM_CANCEL_URL = "cancelpaytm";

    /**
     * For uid "42" this yields BASE_URL + "users/42/devices"; the unlink and link variants below
     * use the same path and differ only in the action query parameter.
     */
    public static String getLinkedDevicesListUrl(String uid) {
        return Constants.BASE_URL + "users/" + uid + "/devices";
    }

    public static String getDelinkDeviceUrl(String uid) {
        return Constants.BASE_URL + "users/" + uid + "/devices?action=unlink";
    }

    public static String getLinkDeviceUrl(String uid) {
        return Constants.BASE_URL + "users/" + uid + "/devices?action=link";
    }

    public static String getRadioDataUrl() {
        return Constants.BASE_URL + "radios/";
    }

    /**
     * isConsent is inserted verbatim as the value of the isConsent parameter.
     */
    public static String getPaytmConcentUrl(Context context, String isConsent) {
        return Constants.BASE_URL + "updateconsent?isConsent="+isConsent;
    }

    public static String getSubscriptionStatus(Context context) {
        return Constants.BASE_URL + "subscriptions";
    }

    public static String getUserDetails(Context context, String uid) {
        return Constants.BASE_URL + "users/" + uid;
    }

    public static String getPlaylistShareLinkUrl(Context context, String playlistId) {
        return Constants.BASE_URL + "playlists/" + playlistId + "/share";
    }

    public static String getSongShareLinkUrl(Context context, String songId) {
        return Constants.BASE_URL + "songs/" + songId + "/share";
    }

    /**
     * Produces artists/{artistId}?category={category}, followed by Constants.AMPER and
     * type={typeClassic}; getInstrumentDetailsUrl builds the same shape under instruments/.
     */
    public static String getArtistDetailsUrl(Context context, String artistId, String category, String typeClassic) {
        return Constants.BASE_URL + "artists/" + artistId + "?category=" + category + Constants.AMPER + "type=" + typeClassic;
    }

    public static String getInstrumentDetailsUrl(Context context, String instrumentId, String categoryClassic, String performer) {
        return Constants.BASE_URL + "instruments/" + instrumentId + "?category=" + categoryClassic + Constants.AMPER + "type=" + performer;
    }

    public static String getEmailVerificationUri(Context context) {
        return Constants.BASE_URL + "auth/reverify";
    }

    public static String getAutoRenewalUrl(Context context) {
        return Constants.BASE_URL + Constants.AUTO_RENEWAL_OFF;
    }

    public static String getDeviceInfoUrl(Context context) {
        return Constants.BASE_URL + "applaunch";
    }

    public static String getContactInformation() {
        return Constants.BASE_URL + "settings";
    }

    /**
     * The Paytm restore and cancel paths, and the CCAvenue cancel path, come from the private
     * constants above rather than inline literals.
     */
    public static String getPaytmRestoreSubscriptionUrl() {
        return Constants.BASE_URL + PAYTM_RESTORE_URL;
    }

    public static String getPaytmCancelSubscriptionUrl() {
        return Constants.BASE_URL + PAYTM_CANCEL_URL;
    }

    public static String getAccountKitCSRFUrl() {
        return Constants.BASE_URL + "auth/accountkit/csrf";
    }


    /**
     * Builds gift-activate-coupon with the card number as id and deviceID as subID; a null
     * argument is appended as the text "null" by StringBuilder.
     */
    public static String getClassicalPramotionUrl(String mGiftCardNumber, String deviceID) {
        return new StringBuilder(Constants.BASE_URL).append("gift-activate-coupon?id=").append(mGiftCardNumber).append("&subID=").append(deviceID).toString();
    }

    public static String getCcavenueCancelUrl() {
        return Constants.BASE_URL + CCAVENUE_CANCEL_URL;
    }

    public static String getSearchFilterUrl() {
        return Constants.BASE_URL + SEARCH_FILTER_URL;
    }
}

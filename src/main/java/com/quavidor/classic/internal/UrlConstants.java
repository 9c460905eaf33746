/*
 * Builds the server endpoint strings the app requests by joining a base URL from Constants
 * (BASE_URL, BASE_URL_V2 or BASE_URL_V3) with a relative path held in a private constant. Builders
 * either fill a format pattern with String.format or concatenate query fragments that begin with
 * '?' or '&'. getSearchUrl alone uses Uri.Builder, so only its parameters get percent-encoded.
 * Several builders pick a pattern from a media-type string ("video", "song", "tv", "radio") or
 * from an enum, and unmatched values fall to a default branch, an empty string or null depending
 * on the method. All fields are static and no method writes them, so calls need no particular
 * order.
 */
package com.quavidor.classic.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.SocialLoginOption;

/**
 * Paths here are relative and each builder decides which Constants base to prefix, so moving an
 * endpoint to another API version means changing the builder, not the path constant.
 */
public class UrlConstants {

    public static final boolean REDIRECT = false;
    /**
     * The NEW_SEARCH_URL_* paths end with '&' so a caller can append further key=value pairs
     * directly without adding a separator.
     */
    private static final String NEW_SEARCH_URL_SONGS = "search?type=songs&";
    private static final String NEW_SEARCH_URL_CLASSICAL_TALENT_SONGS = "search?type=songs&studioType=classicalTalent&";
    private static final String NEW_SEARCH_URL_VIDEOS = "search?type=videos&";
    private static final String NEW_SEARCH_URL_CLASSICAL_TALENT_VIDEOS = "search?type=videos&studioType=classicalTalent&";
    private static final String NEW_SEARCH_URL_LIVE_TALENT_VIDEOS = "search?type=videos&studioType=liveTalent&";
    private static final String NEW_SEARCH_URL_VIDEOS_STUDIOS = "search?type=videos&studioType=classicalStudio&";
    /**
     * The deep-link patterns take only the media id at position 1 and are filled by
     * getDeepLinkUrl.
     */
    private static final String DEEP_LINK_SONG = "songs/%1$s";
    private static final String DEEP_LINK_VIDEO = "videos/%1$s";
    /**
     * The three play patterns share one argument layout (id, play type, redirect flag, user
     * value), which lets getMediaPlayUrl pass the same four arguments whichever pattern it picks.
     */
    private static final String VIDEO_PLAY_URL = "videos/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    private static final String SONG_PLAY_URL = "songs/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    private static final String TV_PLAY_URL = "tvs/%1$s/play?type=%2$s&redirect=%3$s&user=%4$s";
    private static final String DOWNLOADS_URL = "users/%1$s/downloads?type=%2$s";
    private static final String STUDIO_DETAIL_URL = "studios/%s";
    private static final String STUDIO_VIDEO_LIST_URL = "videos?type=%s&categoryId=%s&skip=%s&limit=%s";
    private static final String STUDIO_ARTIST_VIDEO_LIST_URL = "videos?type=%s&categoryId=%s&artist=%s&skip=%s&limit=%s";
    private static final String OFFLINE_SONG_DOWNLOAD_URL = "songs/%s/download";
    private static final String OFFLINE_VIDEO_DOWNLOAD_URL = "videos/%1$s/download?resolution=%2$s";
    /**
     * The fields list limits which song attributes the server returns for a playlist; the video
     * pattern below carries no fields list, so video playlists come back with the server's default
     * fields.
     */
    private static final String PLAYLIST_SONGS_URL = "playlists/%1$s?type=%2$s&fields=name,songs,songs.name,songs.progressiveURL,songs.hlsURL,songs.artistNames,songs.raagas,songs.taal,songs.albumName,songs.album,songs.categories,songs.instrumentNames";
    private static final String PLAYLIST_VIDEOS_URL = "playlists/%1$s?type=%2$s";

    /**
     * Limit comes first and skip second here, the reverse of most other patterns, and both use %d,
     * so getFilmSongUrl must pass integers in that order or String.format throws.
     */
    private static final String FILM_SONG_URL = "filmsongs?limit=%d&skip=%d&language=%s&raagas=%s&categories=film&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary,complementaryId";
    private static final String PLAYLIST_TYPE_SONG = "playlists?type=%1$s&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,isCommentary,schoolName,playerType";
    private static final String PLAYLIST_TYPE_VIDEO = "playlists?type=%1$s";
    private static final String PLAYLIST_FAV = "playlists/%1$s/%2$s?type=%3$s";
    private static final String RADIO_ANALYTICS = "radios/%1$s/%2$s";
    private static final String SONGS_ANALYTICS = "songs/%1$s/%2$s";
    private static final String VIDEO_ANALYTICS = "videos/%1$s/%2$s";
    private static final String TVS_ANALYTICS = "tvs/%1$s/%2$s";
    /**
     * Unlike every other pattern, this one already contains the base URL, fixed when the class is
     * initialized, so getSpecialCategoryDetailUrl adds no prefix.
     */
    private static final String SPECIAL_CATEGORY_DETAIL = Constants.BASE_URL + "%1$s/%2$s";

    //Search URLs
    private static final String SEARCH_URL = "/search";
    /**
     * Query parameter names used only by getSearchUrl, which appends them through Uri.Builder.
     */
    private static final String PARAM_QUERY = "query";
    private static final String PARAM_MEDIA_TYPE = "mediaType";
    private static final String PARAM_SIZE = "size";
    private static final String PARAM_FROM = "from";
    private static final String PARAM_TYPE = "type";
    /**
     * The SEARCH_URL_* paths end with '?' or '&' so callers can append parameters without checking
     * whether a query has already started.
     */
    private static final String SEARCH_URL_SONGS = "songs?";
    private static final String SEARCH_CLASSICAL_TALENT_URL_SONGS = "songs?studioType=classicalTalent&";
    private static final String SEARCH_URL_VIDEOS = "videos?";
    private static final String SEARCH_URL_CLASSICAL_TALENT_VIDEOS = "videos?studioType=classicalTalent&";
    private static final String SEARCH_URL_LIVE_TALENT_VIDEOS = "videos?studioType=liveTalent&";
    private static final String SEARCH_URL_ALL_VIDEOS = "videos?studioType=All&";
    private static final String SEARCH_URL_CLASSICAL_STUDIO_VIDEOS = "videos?studioType=classicalStudio&";
    private static final String SEARCH_NEW_URL_ARTISTS = "search?type=artists&";
    private static final String SEARCH_NEW_URL_INSTRUMENTS = "search?type=instruments&";
    private static final String SEARCH_URL_ARTISTS = "artists?";
    private static final String SEARCH_URL_INSTRUMENTS = "instruments?";
    private static final String AUTO_SUGGEST_URL = "autosuggest";
    private static final String UPDATE_CONTENT_URL = "update-user-content";
    private static final String STORIES = "stories/";
    /**
     * DEVICE_DATE opens the query string, which is why THEMES_URL and RAGA_STORY_ID_URL begin with
     * '&' rather than '?'.
     */
    private static final String DEVICE_DATE = "stories?deviceDate=";
    private static final String THEMES_URL = "&type=special-edition&subtype=theme";
    private static String CATEGORY_DETAIL_URL = "categories/%s";
    private static final String APP_UPDATE_STATUS_URL = "updateapp";
    /**
     * LIMIT and SKIP both begin with '&', so the fragment from getPaginationUrlParameter can only
     * follow a URL whose query has already started.
     */
    private static final String LIMIT = "&limit=";
    private static final String SKIP = "&skip=";
    //WhatsNew and Recommendations
    private static final String WHATS_NEW_URL = "whatsnew/%s?type=%s&skip=%s&limit=%s";
    /**
     * This pattern and WHATS_NEW_URL take category id, type, skip and limit in that order;
     * getSpecialCategoryUrl fills both with a page size of 15.
     */
    private static final String RECOMMENDATION_URL = "recommendations/%s?type=%s&skip=%s&limit=%s";
    private static final String RECOMMENDATION_LIST_URL = "recommendations";
    private static String RAGA_STORY_ID_URL = "&type=special-edition&subtype=raagas";
    private static final String DEVICE_TIME = "?deviceTime=";
    /**
     * The placeholders are sequential %s, filled with device id, skip and limit by
     * getNotificationListUrl.
     */
    private static final String NOTIFICATION_LIST_URL = "usernotifications?device=android&deviceId=%s&skip=%s&limit=%s&countValue=true";
    private static String REPORT_EXCEPTION_URL = "player_error_log";
    private static final String KEY_FAVORITES = "/favorites";
    private static final String KEY_SETTINGS = "users/%s";
    /**
     * Opens the query after the favorites path; the media type is its only slot.
     */
    private static final String KEY_FAV_TYPE_AUDIO_VIDEO = "?type=%s";
    public static final String SUBSCRIPTION_STATUS = "subscriptions";
    private static final String PURCHASES_URL = "purchases";
    private static final String MY_COUPON_URL = "mycoupons";
    public static final String SUBSCRIPTION_URL = "subscribe";
    /**
     * SHOW_LIMITED_PLANS and PLAN start with '&' because getPaginationListUrl callers append them
     * after COUPON_APPLIED, which opens the query with '?'.
     */
    private static final String SHOW_LIMITED_PLANS = "&showLimitedPlans=";
    private static final String PLAN = "&plan=";
    public static final String PAYMENT_MODE = "plans?paymentMode";
    public static final String PAYMENT_LIST_URL = "paymentModes";
    private static final String NOTIFICATION_COUNT_URL = "usernotifications?device=android&deviceId=%s&countValue=true";
    private static final String NOTIFICATION_SUBSCRIBE_URL = "users/%s/pushregister";
    private static String NOTIFICATION_READ_URL = "notifications/%s/read";
    private static String APP_GIFT_URL = "gift-activate ";
    private static final String COUPON_APPLIED = "?couponApplied=";
    private static final String APPLY_COUPON_CODE = "applycoupon";
    private static final String REMOVE_COUPON_CODE = "removecoupon";
    public static final String OFFLINE_ANALYTIC_FILE_URL = "offline/analytics";
    private static final String BROWSING_ANALYTIC_FILE_URL = "browsing/analytics";

    /**
     * Each fields fragment starts with '&', so it must be appended to a URL that already has a
     * query string.
     */
    public static final String SONG_FIELDS = "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,isCommentary";
    public static final String SONG_FIELDS_CLASSIC_TALENT = "&fields=schoolName,name,progressiveURL,hlsURL,artistNames,raagas,taal,album,categories,playerType";
    public static final String PARAM_REQUIRED_SONG_DOWNLOAD_FIELDS_ALL = "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary,schoolName,playerType";
    private static final String DOWNLOAD_FAV_VIDEO_FIELDS = "&fields=name,progressiveURL,artistNames,raagas,taal,albumName,album,categories,artists,thumbnail";

    /**
     * The video pattern has a type slot ahead of studio, while the audio pattern below has none,
     * so the two take different argument lists.
     */
    private static final String CLASSICAL_TALENT_URL_VIDEO = "videos?type=%s&studio=%s&skip=%s&limit=%s";
    private static final String CLASSICAL_TALENT_URL_AUDIO = "songs?studio=%s&skip=%s&limit=%s";
    private static final String GUEST_USER_LOGIN_URL = "auth/guest/login";
    private static final String SONG_FAVORITES_URL = "users/";
    private static final String LOCATIONS_LIST_URL = "user-location";


    //OXIGEN URL'S
    private static final String OXIGEN_OTP_REQUEST_URL = "oxigen?action=otp";
    private static final String OXIGEN_VERIFICATION_CODE_URL = "oxigen?action=verificationCode";
    private static final String OXIGEN_ADD_MONEY_URL = "oxigen?action=addMoney";
    private static final String OXIGEN_CREATE_USER = "oxigen?action=createWallet";
    private static final String OXIGEN_CHECK_USER_URL = "oxigen?action=otp ";
    private static final String OXIGEN_SUBSCRIPTION_URL = "oxigen?action=pay";

    //MOBIKWIK URL'S
    private static final String MOBIKWIK_RESEND_OTP_URL = "mobikwik/users?action=otp";
    private static final String MOBIKWIK_ADD_MONEY_URL = "mobikwik/addmoney";
    private static final String MOBIKWIK_CHECK_USER_URL = "mobikwik/users?action=checkuser";
    private static final String MOBIKWIK_CREATE_USER = "mobikwik/users?action=createuser";


    /**
     * Key and action names exposed to other classes; no builder in this class uses them.
     */
    public static final String KEY_IMEI = "imeiNumber";
    public static final String KEY_SERIAL_NUMBER = "serialNumber";
    public static final String KEY_DELINK_DEVICES = "delinkDevices";
    public static final String KEY_OPTOUT_AVAILABLE = "optOutAvailable";
    public static final String KEY_ACTION = "action";
    public static final String APPLY_ACTION = "apply";
    public static final String REDEEM_ACTION = "redeem";
    /**
     * Public so callers can read the pattern; getVideoQualityUrl fills its single slot with the
     * video id.
     */
    public static final String VIDEO_QUALITY_URL = "videos/%s/quality";


    /**
     * PAYMENT_MODE ends with the bare parameter name, so the '=' is added here; paymentMode "card"
     * gives BASE_URL_V3 + "plans?paymentMode=card", with the value inserted unencoded.
     */
    public static String getSubscriptionPlans(String paymentMode) {

        return Constants.BASE_URL_V3 + UrlConstants.PAYMENT_MODE + "=" + paymentMode;
    }

    public static String getApplyCouponCodeUrl(String code) {

        return Constants.BASE_URL_V2 + APPLY_COUPON_CODE;
    }

    public static String getRemoveCouponCodeUrl(String code) {

        return Constants.BASE_URL + REMOVE_COUPON_CODE;
    }


    public static String getSubscriptionUrl() {
        return Constants.BASE_URL + SUBSCRIPTION_URL;
    }

    public static String getMyCouponUrl() {
        return Constants.BASE_URL + MY_COUPON_URL;
    }

    public static String getSubscriptionStatus() {
        return Constants.BASE_URL + SUBSCRIPTION_STATUS;
    }

    public static String getPurchasesUrl() {
        return Constants.BASE_URL_V2 + PURCHASES_URL;
    }

    /**
     * The page size is fixed at 15, so skip should advance in steps of 15; skip 30 with device
     * "abc" yields
     * "usernotifications?device=android&deviceId=abc&skip=30&limit=15&countValue=true" after the
     * base.
     */
    public static String getNotificationListUrl(int skip, String deviceId) {
        return Constants.BASE_URL + String.format(NOTIFICATION_LIST_URL, deviceId, skip, 15);
    }

    /**
     * Uses the same device filter as the list URL but without paging, for fetching only the count.
     */
    public static String getNotificationCountUrl(String deviceId) {
        return Constants.BASE_URL + String.format(NOTIFICATION_COUNT_URL, deviceId);
    }

    public static String getNotificationSubscribeURL(String deviceId) {
        return Constants.BASE_URL + String.format(NOTIFICATION_SUBSCRIBE_URL, deviceId);
    }

    /**
     * Booleans concatenate as "true" or "false", and a null product becomes the text "null";
     * (true, false, "p1") gives "paymentModes?couponApplied=true&showLimitedPlans=false&plan=p1"
     * after the v2 base.
     */
    public static String getPaymentListUrl(boolean isCouponApplied, boolean isProductSelected, String product) {
        return Constants.BASE_URL_V2 + PAYMENT_LIST_URL +
                COUPON_APPLIED + isCouponApplied +
                SHOW_LIMITED_PLANS + isProductSelected +
                PLAN + product;
    }

    /**
     * getSettingsUrl builds the identical string from the same KEY_SETTINGS pattern.
     */
    public static String getUserDetail(String userId) {
        return Constants.BASE_URL + String.format(KEY_SETTINGS, userId);
    }

    public static String getAppUpdateStatusUrl() {
        return Constants.BASE_URL + APP_UPDATE_STATUS_URL;
    }

    /**
     * Picks the endpoint from the fragment type: what's-new and recommendation lists are keyed by
     * category id, classical talent by studio id, and all use a page size of 15. Any other
     * FragmentType leaves the result as an empty string, and a null type throws in the switch.
     */
    public static String getSpecialCategoryUrl(BaseFragment.FragmentType type, String playType, String categoryId, int skip) {

        String SPECIAL_CATEGORY_DETAIL_URL = "";
        switch (type) {
            case WHATS_NEW:
                // WHATS_NEW with ("audio", "c1", skip 15) gives
                // "whatsnew/c1?type=audio&skip=15&limit=15" followed by SONG_FIELDS; the fields
                // are appended even when playType is video.
                SPECIAL_CATEGORY_DETAIL_URL = Constants.BASE_URL + String.format(WHATS_NEW_URL, categoryId, playType, skip, 15) + SONG_FIELDS;
                break;
            case MY_RECOMMENDATION:
                SPECIAL_CATEGORY_DETAIL_URL = Constants.BASE_URL + String.format(RECOMMENDATION_URL, categoryId, playType, skip, 15);
                break;
            case CLASSICAL_TALENT:
                // equals is called on playType, so a null playType throws here. Audio goes to the
                // v2 songs endpoint with classic-talent fields, and any other value is passed as
                // the video type.
                if (playType.equals("audio"))
                    SPECIAL_CATEGORY_DETAIL_URL = Constants.BASE_URL_V2 + String.format(CLASSICAL_TALENT_URL_AUDIO, categoryId, skip, 15) + SONG_FIELDS_CLASSIC_TALENT;
                else
                    SPECIAL_CATEGORY_DETAIL_URL = Constants.BASE_URL + String.format(CLASSICAL_TALENT_URL_VIDEO, playType, categoryId, skip, 15);
                break;
        }
        return SPECIAL_CATEGORY_DETAIL_URL;
    }

    public static String getRecommendationListUrl() {
        return Constants.BASE_URL + RECOMMENDATION_LIST_URL;
    }

    /**
     * Passes 15 as the first argument because the pattern puts limit before skip; null language or
     * raaga is formatted as the text "null".
     */
    public static String getFilmSongUrl(int skip, String language, String raaga) {
        return Constants.BASE_URL + String.format(FILM_SONG_URL, 15, skip, language, raaga);
    }

    public static String getCategoryDetailUrl(String categoryId) {
        return Constants.BASE_URL + String.format(CATEGORY_DETAIL_URL, categoryId);
    }
    public static String getVideoQualityUrl(String videoId){
        return Constants.BASE_URL+String.format(VIDEO_QUALITY_URL,videoId);
    }

    /**
     * Builds the unified search URL with Uri.Builder, which percent-encodes each value, so a query
     * such as "raag yaman" becomes query=raag%20yaman. mediaType 2 with empty result types and
     * from 0 gives "/search?query=raag%20yaman&mediaType=audio&from=0&size=20" after the base.
     */
    public static String getSearchUrl(String query, int mediaType, String commaSeparatedResultType, int from) {

        Uri.Builder builder = Uri.parse(Constants.BASE_URL + SEARCH_URL).buildUpon();
        // A null or empty query is omitted entirely instead of being sent as an empty parameter;
        // the result-type filter below follows the same rule.
        if (!TextUtils.isEmpty(query)) {
            builder.appendQueryParameter(PARAM_QUERY, query);
        }
        builder.appendQueryParameter(PARAM_MEDIA_TYPE, getMediaTypeStringFor(mediaType));
        if (!TextUtils.isEmpty(commaSeparatedResultType)) {
            //in case we want to selective results of either song or video in a media type
            builder.appendQueryParameter(PARAM_TYPE, commaSeparatedResultType);
        }
        builder.appendQueryParameter(PARAM_FROM, String.valueOf(from));
        // Page size is fixed at 20, so callers page by raising from in steps of 20.
        builder.appendQueryParameter(PARAM_SIZE, String.valueOf(20));

        return builder.build().toString();
    }

    /**
     * Maps 2 to "audio" and 3 to "video"; 1 and every other value, including 0 or negatives, yield
     * "all" because of the initial default.
     */
    private static String getMediaTypeStringFor(int mediaType) {
        String mediaTypeString = "all";
        switch (mediaType) {
            case 1:
                mediaTypeString = "all";
                break;

            case 2:
                mediaTypeString = "audio";
                break;

            case 3:
                mediaTypeString = "video";
                break;
        }
        return mediaTypeString;
    }

    /**
     * Returns only a query fragment, not a URL; (40, 20) gives "&skip=40&limit=20", which needs a
     * preceding '?' in whatever it is appended to.
     */
    public static String getPaginationUrlParameter(int skip, int limit) {
        return SKIP + skip + LIMIT + limit;
    }

    /**
     * mediaType must be non-null because equals is called on it. "video" and "tv" choose their own
     * paths, and any other value is treated as a song. ("42", "tv", "hls", false, "d1") gives
     * "tvs/42/play?type=hls&redirect=false&user=d1" after the base, so the device id travels as
     * the user parameter.
     */
    public static String getMediaPlayUrl(String mediaId, String mediaType, String playType, boolean redirect, String deviceId) {
        String mediaPlayUrl = "";

        if (mediaType.equals("video")) {
            mediaPlayUrl = String.format(VIDEO_PLAY_URL, mediaId, playType, redirect, deviceId);
        } else if (mediaType.equals("tv")) {
            mediaPlayUrl = String.format(TV_PLAY_URL, mediaId, playType, redirect, deviceId);
        } else {
            mediaPlayUrl = String.format(SONG_PLAY_URL, mediaId, playType, redirect, deviceId);
        }
        return Constants.BASE_URL + mediaPlayUrl;
    }

    /**
     * TextUtils.equals tolerates null, so any playType other than "video", null included, gets the
     * song download fields appended.
     */
    public static String getDownloadListUrl(String userId, String playType) {
        if (TextUtils.equals("video", playType))
            return Constants.BASE_URL_V2 + String.format(DOWNLOADS_URL, userId, playType);
        else return Constants.BASE_URL_V2 + String.format(DOWNLOADS_URL, userId, playType) + PARAM_REQUIRED_SONG_DOWNLOAD_FIELDS_ALL;
    }

    /**
     * "video" adds the video fields, "song" adds the full song field list, and any other type,
     * null included, gets the favorites URL with no fields list. All three branches share the v2
     * base and the "users/{id}/favorites?type=" prefix.
     */
    public static final String getFavouriteListUrl(String userId, String userMediaType) {
        if (TextUtils.equals("video", userMediaType))
            return Constants.BASE_URL_V2 + SONG_FAVORITES_URL + userId + KEY_FAVORITES + String.format(UrlConstants.KEY_FAV_TYPE_AUDIO_VIDEO, userMediaType) + DOWNLOAD_FAV_VIDEO_FIELDS;
        else if (TextUtils.equals("song", userMediaType))
            return Constants.BASE_URL_V2 + SONG_FAVORITES_URL + userId + KEY_FAVORITES + String.format(UrlConstants.KEY_FAV_TYPE_AUDIO_VIDEO, userMediaType) + "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,isCommentary,schoolName,playerType";
        else
            return Constants.BASE_URL_V2 + SONG_FAVORITES_URL + userId + KEY_FAVORITES + String.format(UrlConstants.KEY_FAV_TYPE_AUDIO_VIDEO, userMediaType);
    }

    public static String getStudioDetailUrl(String studioId) {
        return Constants.BASE_URL + String.format(STUDIO_DETAIL_URL, studioId);
    }

    /**
     * A null or empty artistId falls back to the whole category list; otherwise the artist filter
     * is added. Both use type "video" and a page size of 20.
     */
    public static String getStudioArtistVideoUrl(String categoryId, String artistId, int skip) {
        if (TextUtils.isEmpty(artistId)) {
            return Constants.BASE_URL + String.format(STUDIO_VIDEO_LIST_URL, "video", categoryId, skip, 20);
        } else {
            return Constants.BASE_URL + String.format(STUDIO_ARTIST_VIDEO_LIST_URL, "video", categoryId, artistId, skip, 20);
        }
    }

    /**
     * Song downloads come from the v2 base while video downloads below use the main base and add a
     * resolution parameter.
     */
    public static String getSongOfflineUrl(String songId) {
        return Constants.BASE_URL_V2 + String.format(OFFLINE_SONG_DOWNLOAD_URL, songId);
    }

    public static String getVideoOfflineUrl(String videoId, String videoResolution) {
        return Constants.BASE_URL + String.format(OFFLINE_VIDEO_DOWNLOAD_URL, videoId, videoResolution);
    }

    /**
     * The first argument fills the playlist id slot in the path. Only "video" takes the
     * fields-free pattern; every other type requests the song field list.
     */
    public static String getAddSongPlayListUrl(String userId, String userMediaType) {
        if (TextUtils.equals("video", userMediaType))
            return Constants.BASE_URL + String.format(PLAYLIST_VIDEOS_URL, userId, userMediaType);
        else
            return Constants.BASE_URL + String.format(PLAYLIST_SONGS_URL, userId, userMediaType);
    }

    /**
     * Creates the collection URL for a media type; non-"video" types, null included, get the song
     * fields list.
     */
    public static String getAddPlayListUrl(String userMediaType) {
        if (TextUtils.equals("video", userMediaType))
            return Constants.BASE_URL + String.format(PLAYLIST_TYPE_VIDEO, userMediaType);
        else
            return Constants.BASE_URL + String.format(PLAYLIST_TYPE_SONG, userMediaType);

    }

    /**
     * Targets the playlist by id with no type parameter, unlike getRemovePlayListUrl, which adds
     * ?type=.
     */
    public static String getRemoveSongPlayListUrl(String userId) {
        return Constants.BASE_URL + "playlists/" + userId;
    }

    public static String getRemovePlayListUrl(String userId, String userMediaType) {
        return Constants.BASE_URL + "playlists/" + userId + "?type=" + userMediaType;
    }

    /**
     * PLAYLIST_FAV places the media id before the type, giving
     * "playlists/{userId}/{songId}?type={type}" on the v2 base.
     */
    public static String getFavoritePlaylistUrl(String userId, String userMediaType, String songId) {
        if (TextUtils.equals("video", userMediaType))
            return Constants.BASE_URL_V2 + String.format(PLAYLIST_FAV, userId, songId, userMediaType);
        else
            return Constants.BASE_URL_V2 + String.format(PLAYLIST_FAV, userId, songId, userMediaType);
    }

    /**
     * The literal is compared first, so a null mediaType is safe and falls to the song deep link.
     */
    public static String getDeepLinkUrl(String mediaId, String mediaType) {
        String mediaUrl = "";
        if ("video".equals(mediaType))
            mediaUrl = String.format(DEEP_LINK_VIDEO, mediaId);
        else
            mediaUrl = String.format(DEEP_LINK_SONG, mediaId);

        return Constants.BASE_URL + mediaUrl;
    }

    /**
     * Only "radio", "song", "video" and "tv" map to endpoints, and each yields
     * "{kind}/{id}/{playStatus}". ("7", "song", "pause") gives "songs/7/pause" after the base. Any
     * other type returns an empty string with no base, so callers should check for empty before
     * sending.
     */
    public static String getMediaAnalyticsUrl(String mediaId, String mediaType, String playStatus) {

        String mediaAnalyticsUrl = "";
        if ("radio".equals(mediaType)) {
            mediaAnalyticsUrl = String.format(RADIO_ANALYTICS, mediaId, playStatus);
        } else if ("song".equals(mediaType)) {
            mediaAnalyticsUrl = String.format(SONGS_ANALYTICS, mediaId, playStatus);
        } else if ("video".equals(mediaType)) {
            mediaAnalyticsUrl = String.format(VIDEO_ANALYTICS, mediaId, playStatus);
        } else if ("tv".equals(mediaType)) {
            mediaAnalyticsUrl = String.format(TVS_ANALYTICS, mediaId, playStatus);
        } else {
            return "";
        }
        return Constants.BASE_URL + mediaAnalyticsUrl;
    }

    /**
     * Fills the pattern that already holds the base: ("c1", "i9") gives that base followed by
     * "c1/i9".
     */
    public static String getSpecialCategoryDetailUrl(String categoryId, String categoryItemId) {
        return String.format(SPECIAL_CATEGORY_DETAIL, categoryId, categoryItemId);
    }

    /**
     * The search getters below return a base plus a path ending in '?' or '&', leaving the caller
     * to append query parameters.
     */
    public static String getSearchUrlSongs() {
        return Constants.BASE_URL + SEARCH_URL_SONGS;
    }

    /**
     * The only search getter on the v2 base; the matching video and new-search variants use the
     * main base.
     */
    public static String getSearchUrlClassicalTalentSongs() {
        return Constants.BASE_URL_V2 + SEARCH_CLASSICAL_TALENT_URL_SONGS;
    }
    public static String getSearchUrlVideos() {
        return Constants.BASE_URL + SEARCH_URL_VIDEOS;
    }
    public static String getSearchUrlClassicalTalentVideos() {
        return Constants.BASE_URL + SEARCH_URL_CLASSICAL_TALENT_VIDEOS;
    }
    public static String getSearchUrlLiveTalentVideos() {
        return Constants.BASE_URL + SEARCH_URL_LIVE_TALENT_VIDEOS;
    }
    public static String getSearchUrlAllVideos() {
        return Constants.BASE_URL + SEARCH_URL_ALL_VIDEOS;
    }
    public static String getSearchUrlClassicalStudioVideos() {
        return Constants.BASE_URL + SEARCH_URL_CLASSICAL_STUDIO_VIDEOS;
    }
    public static String getSearchUrlArtists() {
        return Constants.BASE_URL + SEARCH_URL_ARTISTS;
    }
    public static String getSearchUrlInstruments() {
        return Constants.BASE_URL + SEARCH_URL_INSTRUMENTS;
    }


    public static String getNewSearchUrlArtists() {
        return Constants.BASE_URL + SEARCH_NEW_URL_ARTISTS;
    }

    public static String getNewSearchUrlInstruments() {
        return Constants.BASE_URL + SEARCH_NEW_URL_INSTRUMENTS;
    }
    public static String getNewSearchUrlSongs() {
        return Constants.BASE_URL + NEW_SEARCH_URL_SONGS;
    }
    public static String getNewSearchUrlForStudioVideos() {
        return Constants.BASE_URL + NEW_SEARCH_URL_VIDEOS_STUDIOS;
    }
    public static String getNewSearchUrlVideos() {
        return Constants.BASE_URL + NEW_SEARCH_URL_VIDEOS;
    }
    public static String getNewSearchUrlClassicalTalentVideos() {
        return Constants.BASE_URL + NEW_SEARCH_URL_CLASSICAL_TALENT_VIDEOS;
    }
    public static String getNewSearchUrlLiveTalentVideos() {
        return Constants.BASE_URL + NEW_SEARCH_URL_LIVE_TALENT_VIDEOS;
    }

    public static String getNewSearchUrlClassicalTalentSongs() {
        return Constants.BASE_URL + NEW_SEARCH_URL_CLASSICAL_TALENT_SONGS;
    }

    public static String getAutoSuggestUrl() {
        return Constants.BASE_URL + AUTO_SUGGEST_URL;
    }

    public static String getUpdateUserContentUrl() {
        return Constants.BASE_URL + UPDATE_CONTENT_URL;
    }

    /**
     * Concatenates without encoding: ("s1", "1030") gives "stories/s1?deviceTime=1030" after the
     * base.
     */
    public static String getStoryUrl(String storyId, String deviceTime) {
        return Constants.BASE_URL + STORIES + storyId + DEVICE_TIME + deviceTime;
    }

    /**
     * The date opens the query and the theme filter follows with '&'; the date is inserted
     * unencoded, so it must not contain reserved URL characters.
     */
    public static String getThemesOfDayUrl(String deviceDate) {
        return Constants.BASE_URL + DEVICE_DATE + deviceDate + THEMES_URL;
    }
    /**
     * Same date query as getThemesOfDayUrl but with the raagas subtype instead of the theme
     * subtype.
     */
    public static String getThemeListUrl(String deviceDate) {
        return Constants.BASE_URL + DEVICE_DATE + deviceDate + RAGA_STORY_ID_URL;
    }

    public static String getOfflineAnalyticFileURL() {
        return Constants.BASE_URL + OFFLINE_ANALYTIC_FILE_URL;
    }

    public static String getBrowsingAnalyticFileURL() {
        return Constants.BASE_URL + BROWSING_ANALYTIC_FILE_URL;
    }

    public static String getNotificationReadUrl(String notificationId) {
        return Constants.BASE_URL + String.format(NOTIFICATION_READ_URL, notificationId);
    }

    public static String getURLForRepotingExceptions() {
        return Constants.BASE_URL + REPORT_EXCEPTION_URL;
    }

    public static String getAppGiftUrl() {
        return Constants.BASE_URL + APP_GIFT_URL;
    }

    /**
     * Maps each sign-in option to its token endpoint on the main base. An option not listed leaves
     * the result null, and a null option throws in the switch, so callers must handle a null URL.
     */
    public static String getSocialLoginUrl(SocialLoginOption option) {
        String socialLoginUrl = null;
        switch (option) {
            case FACEBOOK:
                socialLoginUrl = Constants.BASE_URL + "auth/facebook/token";
                break;
            case GOOGLEPLUS:
                socialLoginUrl = Constants.BASE_URL + "auth/google_android/token";
                break;
            case ACCOUNT_KIT_MOBILE:
                socialLoginUrl = Constants.BASE_URL + "auth/phone/firebase";
                break;
            case ACCOUNT_KIT_EMAIL:
                socialLoginUrl = Constants.BASE_URL + "auth/email/firebase";
                break;
        }
        return socialLoginUrl;
    }

    public static String getGuestLoginURL() {
        return Constants.BASE_URL + GUEST_USER_LOGIN_URL;
    }

    /**
     * Builds the same string as getUserDetail for the same user id.
     */
    public static String getSettingsUrl(String userId) {
        return Constants.BASE_URL + String.format(UrlConstants.KEY_SETTINGS, userId);
    }

    private static String RATE_AND_REVIEW_API_END_POINT = "rate-review";

    public static String getRateAndReviewUrl() {
        return Constants.BASE_URL + RATE_AND_REVIEW_API_END_POINT;
    }

    /**
     * Only an exact, case-sensitive match of the provider literal selects the first provider's OTP
     * endpoint; any other value, null included, goes to the second provider, where the flag
     * chooses between its verification-code and OTP actions.
     */
    public static String getNonSeamlessPaymentResendOTPUrl(String paymentProvider, boolean do2FactorInOxigen) {
        if ("mobikwik".equals(paymentProvider))
            return Constants.BASE_URL + MOBIKWIK_RESEND_OTP_URL;
        else {

            if (do2FactorInOxigen) {

                return Constants.BASE_URL + OXIGEN_VERIFICATION_CODE_URL;
            } else {
                return Constants.BASE_URL + OXIGEN_OTP_REQUEST_URL;
            }

        }
    }

    /**
     * Same provider test as the OTP builder: anything but the exact literal, null included,
     * selects the second provider's add-money action.
     */
    public static String getNonSeamlessPaymentAddMoneyUrl(String paymentProvider) {
        if ("mobikwik".equals(paymentProvider))
            return Constants.BASE_URL + MOBIKWIK_ADD_MONEY_URL;
        else
            return Constants.BASE_URL + OXIGEN_ADD_MONEY_URL;
    }

    /**
     * Has no first-provider counterpart; subscription payment here always targets the second
     * provider's pay action.
     */
    public static String getOxigenSubscriptionUrl() {

        return Constants.BASE_URL + OXIGEN_SUBSCRIPTION_URL;
    }

    /**
     * Wallet-user creation follows the same exact-match provider rule as the builders above.
     */
    public static String getNonSeamlessPaymentCreateUserUrl(String paymentProvider) {
        if ("mobikwik".equals(paymentProvider))
            return Constants.BASE_URL + MOBIKWIK_CREATE_USER;
        else
            return Constants.BASE_URL + OXIGEN_CREATE_USER;
    }

    /**
     * The user check uses the same provider rule; for the second provider it points at its OTP
     * action.
     */
    public static String getNonSeamlessPaymentCheckUserUrl(String paymentProvider) {
        if ("mobikwik".equals(paymentProvider))
            return Constants.BASE_URL + MOBIKWIK_CHECK_USER_URL;
        else
            return Constants.BASE_URL + OXIGEN_CHECK_USER_URL;
    }

    public static String getLocationsUrl() {
        return Constants.BASE_URL + LOCATIONS_LIST_URL;
    }
}

/*
 * Collects the app's string keys, numeric codes, message texts and relative API paths as static
 * members of one class, with a few static methods that join those paths onto full base URLs. Both
 * hosts come from the classic.api.host system property, falling back to built-in defaults.
 * BASE_URL, BASE_URL_V2, BASE_URL_V3, REGISTRATION_BASE_URL and the static-page links are computed
 * once, when the class is initialized. The property must therefore be set before anything first
 * calls a method here or reads one of those computed fields. Reading a literal constant such as
 * PREF_NAME does not initialize the class, because the compiler inlines it. The URL getters append
 * private or public path fragments to the cached bases. Fragments that end in "=" expect the
 * caller to append a value.
 */
package com.quavidor.classic.utils;

public class Constants {
    public static final String PREF_NAME = "pref_classic";
    public static final String SD_CARD = "sd_card";
    public static final String PREF_RECENTSONGS = "RecenPlaytlist";
    public static final String PREF_BITRATE_64 = "64";
    public static final String PREF_BITRATE_128 = "128";
    public static final String PREF_SELECTED_BITRATE = "bitrate";
    public static final String PREF_WIFI_ENABLED = "wifi_enabled";
    public static final String IS_WELCOME_SHOWN = "is_welcome_shown";
    public static final String IS_OPTOUT_WELCOME_SHOWN = "is_optout_dialog_shown";
    public static final String IS_EXPIRY_DIALOG_SHOWN = "is_expiry_dialog_shown";
    public static final String PREF_VIDEO_WIFI_ENABLED = "video_wifi_enabled";
    public static final String PREF_SELECTED_RAAGAS_LIST = "selected_ragas";
    public static final String PREF_FAVOURITES = "pref_user_favourites";
    public static final String PREF_FAVOURITES_VIDEOS = "pref_user_favourites_video";
    /**
     * Starts with "&", so it is meant to follow a URL that already has a query string, with the
     * category value appended after the "=".
     */
    public static final String CATEGORY = "&category=";
    public static final int LIMIT_VALUE = 10;
    public static final int THRESHOLD = 100;
    public final static int CARNATIC_ID = 0;
    public final static int HINDUSTANI_ID = 1;
    public final static int RAAGA_ID = 2;
    public final static int FUSION_ID = 2;
    public final static int GENERAL_ID = 3;
    public static final String PARAM_CURRENT_DEVICE_TYPE = "device";
    public static final String PARAM_CURRENT_APP_VERSION = "appVersion";
    public static final String PARAM_CURRENT_OS_VERSION = "osVersion";
    public static final String ANDROID = "android";
    public static final String PARAM_DEVICE_ID = "deviceID";
    public static final String PARAM_APPSFLYER_ID = "appsflyerId";
    public static final String DIALOG_TYPE_RESEND_EMAIL = "ResendEmail";
    public static final String DIALOG_TYPE_FORGOT_PWD = "ForgotPassword";
    public static final String DIALOG_MESSAGE = "dialog_message";
    public final static String DIALOG_FRAG_TAG = "webview_dialog";
    public final static String DIALOG_FRAG_PLAYLIST = "playlist_dialog";
    public final static int SEARCH_RESULTS_PAGE_LIMIT = 20;

    public static final String PROFILE_PIC_UPLOAD_PARAM_NAME = "profilePic";
    public static final String ANALYTIC_FILE_PARAM_NAME = "analyticFile";
    public static final String ANALYTIC_TYPE = "analyticType";
    public static final String EMAIL_ID = "email";
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static final String UNIQUEID = "uniqueId";
    public static final String DEVICE_NANE = "deviceName";
    public final static String NO_ARTIST_FOUND_MSG = "No results matching your search criteria.";
    public static final String BUCKET_ID = "bucketId";
    public static final String VERSION_NAME = "versionName";
    public static final String VERSION = "version";
    public static final String DIALOG_TITLE = "show_title";
    public static final String IS_INSTRUMENT = "is_instrument";
    public static final String START_POSITION = "startPosition";
    public static final String STOP_POSITION = "stopPosition";
    public static final String START = "start";
    public static final String STOP = "stop";
    public static final String ITEM_ID = "itemId";
    public static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    public static final String SEARCH_STRING_PARAM = "search_string";
    public static final String EMAIL = "email";
    public static final String FILE_DOWNLOADED_TIME = "file_downloaded_time";
    public static final String SAVE_USEREMAIL = "pref_user_email";
    public static final String SAVE_USERPASSWORD = "pref_user_password";
    public static final String SAVE_PHONE_NUMBER = "phone_number";
    public static final String DEVICE = "android";
    public static final String OTP = "otp";
    public static final String PARAM_PASSWORD = "password";
    public static final String PASSWORD = "password";
    public static final String CANTDOWNLOAD = "Can't download media";
    public static final String DOWNLOAD_ID = "download_id";
    public static final String DOWNLOAD_PATH = "download_path";
    public static final String DOWNLOAD_STATUS = "download_status";
    /**
     * These five download status codes, 0 to 4, are all distinct, so one switch can tell them
     * apart. The textual states ENCRYPTED, PAUSED, PENDING, FAILED and STARTED further down are
     * separate String values and cannot stand in for these ints.
     */
    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_ENCRYPTED = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_STARTED = 3;
    public static final int DOWNLOAD_ADDED = 4;
    /**
     * Begins with a space, so the sender's name is prepended directly: name + EMAIL_SUBJECT gives
     * "<name> has shared a song ...". EMAIL_PLAYLIST_SUBJECT follows the same pattern.
     */
    public static final String EMAIL_SUBJECT = " has shared a song through Tanpura Music";
    /**
     * This field is not final, so it is not a compile-time constant. Other classes read its
     * current value at run time, and any code can reassign it.
     */
    public static String EMAIL_PLAYLIST_SUBJECT = " has shared a playlist through Tanpura Music";
    public static final String SONG_ID = "song_id";
    public static final String SONG_STATUS = "song_status";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String DEFAULT_USERNAME = "User";
    public static final String APP_STORE_LINK = "market://details?id=com.quavidor.classic";
    /**
     * The separator comes from System.getProperty when the class is initialized, so this field is
     * not inlined into callers. A shared title goes between MSG1 and MSG2. MSG1 ends with a space
     * and MSG2 starts with one, so MSG1 + "X" + MSG2 needs no extra padding. The two SOCIAL parts
     * below are spaced the same way.
     */
    public static final String SHARE_SONG_MSG1 = "Hi," + System.getProperty("line.separator") + "I am listening to ";
    public static final String SHARE_SONG_MSG2 = " on Tanpura Music App. I thought you would enjoy it too. Tune in now.";
    public static final String SHARE_SONG_FOR_SOCIAL_MSG1 = "Enjoy ";
    public static final String SHARE_SONG_FOR_SOCIAL_MSG2 = " on the Tanpura Music app.";
    public static final String VIDEOS_TAB = "Videos";
    public static final String AUDIOS_TAB = "Audios";
    public static final String WALLPAPER_TAB = "Wallpaper";
    public static final String LOCATION = "location";
    public static final String KEY_LOCATION = "city";
    public static final String STATUS = "status";
    public static final String BACK_PRESSED = "back_pressed";
    public static final String IDLERESON = "idlereson";
    public static final String ENCRYPTED = "Encrypted";
    public static final String PAUSED = "Paused";
    public static final String PENDING = "Pending";
    public static final String FAILED = "Failed";
    public static final String STARTED = "Started";
    public static final String EXCEPTION_OUT_OF_MEMORY = "OUT_OF_MEMORY_EXCEPTION";
    public static final String EXCEPTION_FILE_NOT_FOUND = "FILE_NOT_FOUND_EXCEPTION";
    public static final String EXCEPTION_IO = "IO_EXCEPTION";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String EXCEPTION_PLAY_URL_NULL = "URL_NULL_EXCEPTION";
    public static final String EXCEPTION_ON_ERROR = "ON_ERROR_EXCEPTION";
    public static final String LOGIN_CANCELLED_MSG = "Facebook Login Cancelled";
    public static final String MSG_GOOGLE_LOGIN_FAILED = "Google Login Failed";
    public static final String MSG_PLEASE_ENTER_NAME = "Please enter name";
    public static final String UNABLE_LOGIN_MSG = "Unable to login, Please try again later";
    public static final String SUBSCRIPTION_TEXT = "Subscription";
    public static final String IS_USER_SUBSCRIBED = "is_user_subscribed";
    public static final String IS_SUBSCRIBED_TO_NOTIFICATION = "is_subscribed_to_notification";

    public static final String LOAD_DATA = "load_data";


    /**
     * These paths are private and are reachable only through getResetPasswordUrl and
     * getForgotPassowrdUrl. They have no leading slash, so joining them to a base that ends in "/"
     * gives a single slash.
     */
    private static final String RESET_PASSOWRD_URL = "auth/reset";
    private static final String FORGOT_PASSOWRD_URL = "auth/forgot";
    public static final String EMAIL_VERIFY_URL = "auth/reverify";
    /**
     * Ends with "deviceId=", so the caller appends the device id to complete the query. The path
     * is relative and needs a base URL in front.
     */
    public static final String LOGOUT_URL = "auth/logout?deviceId=";
    public static final String OPTOUT_URL = "awardFreeTrial";
    public static final String PLANAMOUNT = "planAmount";
    public static final String AMOUNT = "amount";
    public static final String MODE = "mode";
    public static final String STATE = "state";
    public static final String ISOPTOUT = "isOptOut";
    public static final String KEY_IS_OPTOUT = "is_optout";

    /**
     * Each size suffix begins with an underscore so that it can be appended directly to a base
     * name. They are ordered here from XXS to XXL.
     */
    public final static String XXSMALL = "_XXS";
    public final static String XSMALL = "_XS";
    public final static String SMALL = "_S";
    public final static String MEDIUM = "_M";
    public final static String LARGE = "_L";
    public final static String XLARGE = "_XL";
    public final static String XXLARGE = "_XXL";
    /**
     * Evaluated once at class initialization. If classic.api.host holds H, this becomes H +
     * "/classic-static/terms_of_use". PRIVACY_LINK, FAQ_LINK, ABOUT_US_LINK and KNOW_MORE_LINK
     * follow the same rule with their own page names.
     */
    public static final String TERMS_POLICIES_LINK = getStaticPagesHost() + "/classic-static/terms_of_use";
    public static final String PRIVACY_LINK = getStaticPagesHost() + "/classic-static/privacy_policy";
    public static final String FAQ_LINK = getStaticPagesHost() + "/classic-static/faq";
    public static final String ABOUT_US_LINK = getStaticPagesHost() + "/classic-static/about_us";
    /**
     * Unlike the neighbouring links, this is a plain literal, so setting classic.api.host does not
     * change it.
     */
    public static final String RATE_US__LINK = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static final String KNOW_MORE_LINK = getStaticPagesHost() + "/classic-static/know_more";
    public final static String TYPE_STUDIO = "Studios";
    public final static String TYPE_SONGS = "songs";
    public final static String TYPE_VIDEOS = "videos";
    public final static String TYPE_PLAYLIST = "playlists";
    public static final String TYPE_OFFLINE = "offline";
    public final static String TYPE_FILM = "Film";
    public final static String TYPE_THEME = "themes";
    public final static String TYPE_WHATSNEW = "whatsnew";
    public final static String TYPE_FAVOURITES = "favorites";
    public final static String TYPE_RECOMMENDATION = "recommendation";
    public final static String TYPE_NOTIFICATION = "notifications";
    public final static String TYPE_RECOMMENDATIONS = "recommendations";
    public final static String TYPE_ACCOUNT = "account";
    public static final String TYPE_LIVE_TALENT = "talent";
    public final static String TYPE_HOME = "home";
    public static final String LAUNCH_PURCHASES = "launch_subscription";
    public static final String LAUNCH_AVAIL_OFFERS = "launch_coupons";
    /**
     * These device paths begin with a slash, unlike SONGS_URL and similar paths. Appended directly
     * to BASE_URL, which ends in "/", they would produce a double slash, so they belong after a
     * segment with no trailing slash.
     */
    public static final String DELINK_DEVICES = "/devices?action=unlink";
    public static final String LINK_DEVICES = "/devices?action=link";
    public static final String LINK_DEVICES_LIST = "/devices";
    public static final String FAVOURITE_URL = "/favorite";
    public static final String UNFAVOURITE_URL = "/unfavorite";
    /**
     * Ends with a slash so that an id can follow directly. For example, BASE_URL + SONGS_URL + id
     * gives ".../api/v1/songs/<id>".
     */
    public static final String SONGS_URL = "songs/";
    public static final String ARTISTS_URL = "artists/";
    public static final String VIDEOS_URL = "videos/";
    public static final String INSTRUMENT_DETAILS_URL = "instruments/";
    public static final String INSTRUMENT_URL = "instruments";
    public final static String CATEGORY_CARNATIC = "Carnatic";
    public final static String CATEGORY_HINDUSTANI = "Hindustani";
    public final static String CATEGORY_FUSION = "Fusion";
    public final static String CATEGORY_ARTIST = "Artiste";
    public final static String CATEGORY_INSTRUMENTS = "Instrument";
    public final static String CATEGORY_PARAM = "category";
    public final static String CATEGORY_LAST_MODIFIED = "categoryLastModified";
    public static final String LOGIN_LINK = "loginLink";
    public static final String AF_EVENTS_API = "af_events_api";
    public static final String AF_QUANTITY = "af_quantity";
    public static final String AF_CONTENT_TYPE = "af_content_type";
    public static final String AF_REVENUE = "af_revenue";
    public static final String AF_ID = "appsflyer_id";
    public static final String AF_EVENT_NAME = "eventName";
    public static final String AF_EVENT_VALUE = "eventValue";
    public static final String AF_EVENT_CURRENCY = "eventCurrency";
    public static final int PRELOAD_TIME_S = 2;
    public static final int REFRESH_TOKEN_FAILURE = 5001;
    public static final int SHARE_MEDIA = 5002;
    public static final int SHARE_SUCCESS = 5003;
    public static final String SEARCH_TYPE = "Search_Type";
    public static final String SEARCH_TYPE_ALL = "all";
    public static final String SEARCH_TYPE_SONGS = "Songs";
    public static final String SEARCH_TYPE_VIDEOS = "Videos";
    public static final String SEARCH_TYPE_ARTISTES = "Artistes";
    public static final String SEARCH_TYPE_INSTRUMENTS = "Instruments";
    public static final String SEARCH_STRING = "search_string";
    public static final String IS_NEW_USER = "isNewUser";
    public static final String IS_FROM_LOGIN = "from_login";
    public static final String PLAYLIST = "playlist_id";
    public static final String PLAYLIST_ID = "playlistId";
    public static final String SEARCH_URL1 = "search_url";
    public static final String TAB_NAME = "tab_name";
    public static final String SELECTED_ITEM_ID = "selected_item_id";
    public static final String SELECTED_ITEM_TYPE = "selected_item_type";
    public static final String SELECTED_ITEM_CATEGORY = "selected_category";
    public static final String SELECTED_PLAYLIST_ID = "playlist_id";
    public static final String SELECTED_TOOLBAR = "selected_toolbar";
    public static final String TYPE_CCAVENUE = "cc-avenue";
    public static final String USER_STATUS_SUBSCRIBED = "subscribed";
    public static final String USER_STATUS_NOTSUBSCRIBED = "notSubscribed";
    public static final String USER_STATUS_TRIAL = "trial";
    public static final String USER_STATUS_EXPIRED = "expired";
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String IS_RAGA_BY_OCASSION = "is_raga_by_occasion";
    public static final String OCASSION = "ocassion";
    public static final String SELECTED_CATEGORY_TYPE = "selected_category_type";
    public static final String SELECTED_CATEGORY_SEARCH = "selected_category_search";
    public static final String CCAVENUE = "ccavenue";
    public static final String CCAVENUE_SI = "ccavenueSI";
    public static final String BOKU = "boku";
    public static final String PAYTM = "paytm";
    public static final int PURCHASE_TYPE_IN_APP = 1;
    public static final int PURCHASE_TYPE_MOBILE = 2;
    public static final int PURCHASE_TYPE_REDEEM = 3;
    public static final int PURCHASE_TYPE_PAYTM = 4;
    public static final String KEY_PURCHASE_TYPE = "purchase_type";
    public static final String RECEIPT = "receipt";
    public static final String REF_ID = "ref_id";
    public static final String PHONE = "phone";
    public static final String IN_APP = "inapp";
    public static final String IOS = "iOS";
    public static final int DEVICE_DELINKED = 2002;
    /**
     * These two payment codes are plain static ints, not final. Unlike the final codes around
     * them, they are read at run time instead of being inlined into callers.
     */
    public static int NON_SEAMLESS_PAYMENT_INSUFFICIENT_BALANCE = 2204;
    public static int NON_SEAMLESS_PAYMENT_NEW_USER = 2404;
    /**
     * The device count appears only inside this message text. No constant in this class holds it,
     * so changing the limit means editing the literal.
     */
    public static final String ALREADY_LINKED_MAX_DEVICES = "A maximum of 4 devices can be linked to your subscription account. To add a new device, please delink an existing device.";
    public static final String PLAN = "plan";
    public static final String AUTHORIZATION = "Authorization";
    /**
     * Ends with a space, so BEARER + token gives an Authorization header value in the standard
     * HTTP Bearer form, e.g. "Bearer abc123".
     */
    public static final String BEARER = "Bearer ";
    public static final String USER = "user";
    public static final String TOKEN = "token";
    public static final String USERS = "users";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE_PLUS = "google_plus";
    public static final String TWITTER = "twitter";
    public static final String YES = "yes";
    public static final String OFF = "off";
    public static final String RADIO_DATA_URL = "radios/";
    public static final String FAVORITE = "favorite";
    public static final String UNFAVORITE = "unfavorite";
    public static final String ARTISTS = "artists";
    public static final String ARTISTS_LIST_URL = "artists";
    public static final String PLAYLIST_URL = "playlists/";
    public static final String meta = "meta";
    public static final String DEVICE_ID = "deviceId";
    public static final String CURRENT_DEVICE_ID = "current_device_id";
    public static final String MEDIA_CLOSE = "media_closed";
    public static final String SONG = "song";
    public static final String VIDEO = "video";
    public static final String FAILURE_URL = "failure_url";
    public static final String SUCCESS_URL = "success_url";
    public static final String INITIATED_SONG = "initiated_song";
    public static final String KEY_SONG_UNIQUE_ID = "song_unique_id";
    public static final String KEY_RADIO_UNIQUE_ID = "song_unique_id";
    public static final String KEY_SONG = "song";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_PLAYLIST = "playlist";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_EXPIRY_TIME = "expiry_time";
    public static final String KEY_CAST_ICON = "cast_icon";
    public static final String KEY_ACCESS_TIME = "current_time";
    public static final String KEY_IS_LIVE_TALENT = "isLivetalent";
    public static final String KEY_TV_BANNER = "tv_banner";
    public static final String IS_USER_SUBSCRIBED_PAYMENT_MODE = "is_user_subscribed_payment_mode";
    public static final String LOAD_URL = "load_url";
    /**
     * A compile-time constant, so callers have the value false compiled into them. Changing it
     * requires recompiling every class that reads it.
     */
    public static final boolean REDIRECT = false;
    private static final String SONG_TRACK_URL = "activities?action=listenSong";
    private static final String RADIO_TRACK_URL = "activities?action=listenRadio";
    /**
     * Ends with "artist=", so getArtistRadioUrl returns a URL that still needs the artist value
     * appended by the caller.
     */
    private static final String ARTIST_RADIO_URL = "radios?artist=";
    private static final String RADIO_STREAM_URL = "radios/";
    public static final String ARTIST_FILE_PATH = "artist_file_path";
    public static final String INSTRUMENT_FILE_PATH = "instrument_file_path";
    public static final String SONG_FILE_PATH = "song_file_path";
    public static final String VIDEO_FILE_PATH = "video_file_path";
    /**
     * Built once from getApiHost when the class is initialized. With the property unset it is the
     * default host + "/api/v1/". With the property set to H it is H + "/api/v1/". A later change
     * to the property does not change this field, though direct calls to getApiHost and getBaseUrl
     * will see it.
     */
    public static final String BASE_URL = getBaseUrl();
    public static final String BASE_URL_V2 = getBaseUrlV2();
    public static final String BASE_URL_V3 = getBaseUrlV3();
    /**
     * Registration uses the v4 root, the highest API version among the bases here. The others use
     * v1, v2 and v3.
     */
    public static final String REGISTRATION_BASE_URL = getRegistrationBaseUrl();
    public static final String ADDPLAYLIST_URL = "playlists";
    public static final String PARAM_ADD_SONG_TO_PLAYLIST = "add_song";
    public static final String PARAM_ADD_VIDEO_TO_PLAYLIST = "add_video";
    public static final String REMOVE_SONGS = "remove_song";
    public static final String REMOVE_VIDEOS = "remove_video";
    public final static String ARTIST_FILTER_RAGA = "raagas";
    public final static String ARTIST_FILTER_RAGA_LIST = "ragafilter_list";
    public static final String PARAM_MOBILE = "phone";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_REFRESH_TOKEN = "refreshToken";
    public static final String PARAM_DEVICE_NAME = "deviceName";
    public static final String PARAM_PHONE_CODE = "phoneCode";
    public static final String PARAM_GUEST_USER_ID = "guestUserId";
    public static final String ITEM_TYPE_SONG = "song";
    public static final String ITEM_TYPE_ARTIST = "artist";
    public static final String ITEM_TYPE_INSTRUMENT = "instrument";
    public static final String INSTRUMENT = "instrument";
    public static final String INSTRUMENTS = "instruments";
    public static final String ARTISTE = "Artiste";
    public static final String USER_TPYE = "user_type";
    public static final String USER_STATUS = "user_status";
    public static final String CURRENCY = "currency";
    /**
     * Ends with "isConsent=", so the consent flag value must be appended to complete the query.
     */
    public static final String CONCENT_URL = "updateconsent?isConsent=";
    public static final String REFRESH_URL = "auth/refreshToken";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_APP_ACCESS_TOKEN = "access_token";
    public static final String PLAYLIST_SONGS_PARAMS = "songs";
    public static final String PLAYLIST_VIDEOS_PARAMS = "videos";
    public static final String PLAYLIST_NAME_PARAMS = "name";
    public static final String PLAYLIST_ACTION = "action";
    public static final String ADDED = "Added";
    public static final String PLAYER_TYPE = "player_type";
    public static final String LOCAL_PLAYER = "local_player";
    public static final String REMOTE_PLAYER = "remote_player";
    public static final String KEY_IS_IN_PAGER = "key_is_in_pager";
    public static final String IS_FROM_PROFILE = "is_from_profile";
    public static final String UPDATE_USER_CONTENT = "updateusercontent";
    public static final String USER_UPDATE_CONTENT = "user_content_update";
    /**
     * Declared as Object rather than String. It cannot be passed where a String is required
     * without a cast, and comparisons should use equals, not ==.
     */
    public static final Object PROFILE_UPDATE = "profile_update";
    public static final String RECENTLY_PLAYED = "recently_played";
    public static final String FULL_SCREEN_DIALOG_TYPE = "full_screen_dialog_type";
    public static final String SUBSCRIPTION_FAILED = "SUBSCRIPTION FAILED";
    public static final String SUBSCRIPTION_SUCCESS = "SUBSCRIPTION SUCCESSFUL";

    public final static String KEY_EXTRA_VIDEO_META = "key_extra_video_meta";
    public final static String KEY_EXTRA_VIDEO_PLAY_STATE = "key_extra_video_play_state";
    public final static String KEY_EXTRA_MEDIA_TYPE = "media_type";
    public final static String KEY_EXTRA_QUERY = "query";
    public static final String KEY_EXTRA_TYPE = "type";
    public static final String KEY_EXTRA_COUPON = "apply_coupon";
    public static final String IS_FROM_CATEGORY = "is_from_category";
    public static final String SELECTED_PLAYLIST_NAME = "selected_playlist_name";
    public static final String SELECTED_CATEGORY = "selected_category";
    public static final String KEY_IS_LIVE_TV = "key_live_tv";
    public static final String KEY_VIDEO_ID = "key_video_id";
    public static final String KEY_VIDEO_PLAYLIST = "video_playlist";

    public static final String KEY_VIDEO_LIST_TYPE = "key_video_list_type";
    public static final String VIDEO_LIST_DOWNLOAD = "video_list_download";
    public static final String VIDEO_LIST_FAVORITE = "video_list_favorite";
    public static final String VIDEO_LIST_NONE = "video_list_none";
    public static final String DELETED_VIDEO_LIST = "deleted_video";
    public static final String KEY_RECENT_MEDIA = "key_recent_media";
    public static final String KEY_PLAY_IMMEDIATELY = "key_play_immediately";
    public final static String KEY_PREVIEW_TIME = "preview_time";
    public final static String KEY_TRIAL_DAYS = "trial_days";
    public final static String KEY_TRIAL_DURATION = "trial_duration";
    public final static String KEY_TRIAL_START_DATE = "trial_start_date";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_NAME = "name";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_PROFILE_IMAGE = "profile_image";
    public static final String IMAGE_TITLE = "profile_image";
    public static final String KEY_IMAGES = "images";

    public final static String KEY_MEDIA_TYPE = "media-type";
    public final static String KEY_CUSTOM_DATA = "custom-data";
    public final static String KEY_STREAM_TYPE = "stream-type";
    public final static String KEY_STREAM_DURATION = "stream-duration";
    public final static String KEY_URL = "movie-urls";
    public final static String KEY_CONTENT_TYPE = "content-type";
    public final static String KEY_NEED_REFRESH = "need_to_refresh";


    public static final String KEY_LOGIN_EMAIL = "email";
    public static final String KEY_LOGIN_FB = "facebook";
    public static final String KEY_LOGIN_GP = "google";
    public static final String LOCAL_VIDEO_PLAYER = "Local_Video_Player";
    public static final String LOGIN_WITH = "login_with";
    public static final String SIGNUP_VERIFY = "SignUp_Verify";
    public static final String KEY_LOGIN_WITH = "login_with";
    public static final String ACCESS_TOKEN_GOOGLE_PLUS = "access_token_google_plus";
    public static final String ACCESS_TOKEN_FIREBASE_EMAIL = "access_token_firebase_email";
    public static final String ACCESS_TOKEN_FIREBASE_MOBILE = "access_token_firebase_mobile";
    public static final String ACCESS_TOKEN_TWITTER = "access_token_twitter";
    public static final String ACCESS_TOKEN_FACEBOOK = "access_token_facebook";
    public static final String KEY_LOGIN_ACCOUNT_KIT_EMAIL = "Account_Kit_Email";
    public static final String KEY_LOGIN_ACCOUNT_KIT_MOBILE = "Account_Kit_Mobile";
    public static final String KEY_NEW_DEVICE = "newDevice";
    public static final String LOCAL_PLAY_ = "Local_Play_";
    public static final String SEARCH_RAGA = "Search_Raga_";
    public static final String USER_URL = "users/";
    public static final String SUBSCRIPTION_URL = "subscribe";
    public static final String SUBSCRIPTION_PLANS_URL = "plans";
    public static final String EXTEND = "Extend Subscription";
    public static final String SHOW_SUBSCRIPTION_BUTTON = "show_subscription";
    public static final String SHOW_BACK_BUTON = "cancel_button";
    public static final String SHOW_LIMITED_PLANS = "showLimitedPlans";
    public static final String SHOW_OK_BUTTON = "show_ok";
    public static final String ACTION_SHOW_SUBCRIPTION_DIALOG = "action_show_subcription_dialog";
    public static final String ACTION_SHOW_SUBCRIPTION_DIALOG_2 = "action_show_subcription_dialog_2";
    public static final String ACTION_SHOW_SUBCRIPTION_DIALOG_NEW = "action_show_subcription_dialog_new";

    /**
     * These region codes are ISO 3166-1 alpha-2 values, which is why the United Kingdom is "GB".
     * EUROPE ("EU") and OTHERS ("ROW") are not single-country codes.
     */
    public static final String EUROPE = "EU";
    public static final String US = "US";
    public static final String UK = "GB";
    public static final String SINGAPORE = "SG";
    public static final String HONGKONG = "HK";
    public static final String INDIA = "IN";
    public static final String OTHERS = "ROW";
    /**
     * INDIA_COUNTRY_CODE includes the plus sign and INDIA_PHONE_CODE does not. Prefixing a number
     * with both would give "+9191".
     */
    public static final String INDIA_COUNTRY_CODE = "+91";
    public static final String INDIA_PHONE_CODE = "91";
    public static final String SELECTED_COUNTRY = "selectedCountry";
    public static final String COUNTRYCODE = "countryCode";
    public static final String COUNTRY_CODE = "countrycode";
    public static final String MY_ACCOUNT = "myaccount";
    public static final String SETTINGS = "settings";
    public static final String PLUTO = "pluto";


    public static final String IS_FIRST_LOGIN = "is_first_login";
    public static final String SP_IMEI = "imei";
    public static final String SP_ACCESS_TOKEN_KEY = "access_token";
    public static final String SP_CATEGORYLIST_RESPONSE = "category_list_response";
    public static final String SAME_HOME_SCREEN_DATA = "No data";
    public static final String VOUCHER = "voucher";
    public static final String COUPON = "coupon";
    public static final String COUPON_CODE = "coupon";
    public static final String COUPON_APPLIED = "couponApplied";
    public static final String EMPTY_COUPON = "";
    public static final String COUPON_FORMAT_PHYSICAL = "physical";
    public static final String COUPON_TYPE_PERCENT = "percent";
    public static final String COUPON_TYPE_FREE = "free";
    public static final String COUPON_TYPE_DISCOUNT = "discount";
    public static final String
            COUPON_TYPE_PACK1 = "pack1";
    public static final String SUCCESS = "Success";
    public static final String DEEPLINK_CATEGORY = "deeplink_category";
    public static final String DEEPLINK_CATEGORY_TYPE = "deeplink_category_type";
    public static final String DEEPLINK_TYPE = "deeplink_Type";
    public static final String DEEPLINK_CONTENT_ID = "deeplink_content_id";
    public static final String DEEPLINK_URI = "deeplink_uri";
    public static final String DEEPLINK_PLAYLIST_VIDEO = "playlist_video";
    public static final String DEEPLINK_PLAYLIST = "playlistId";
    public static final String DEEPLINK_VIDEO = "video";
    public static final String DEEPLINK_SONG = "songId";
    public static final String DEEPLINK_SUBSCRIPTION = "myaccount";
    public static final String DEEPLINK_SUB_CATEGORY = "deeplink_category";
    public static final String DEEPLINK_URL = "deeplink_url";
    public static final String CLASSICAL_STUDIO = "classicalStudio";
    public static final String ARTIST = "artist";
    public static final String ARTIST_IMAGE = "artist_image";
    public static final String IS_VOUCHER = "isVoucher";
    public static final String VOCAL_TYPE = "vocal_type";
    public static final String ARTIST_DETAILS = "artist_details";
    public static final String ISIOSDELINKED = "isiOSDelinked";
    public static final String TITLE_TRIAL_BEGINS = "TRIAL BEGINS";
    public static final String TRIAL_EXPIRY = "trial_expiry";
    public static final String NOT_SUBSCRIBED_TITLE = "You are not subscribed";
    public static final String TRIAL_END = "trialExpiry";
    public static final String TRIAL_START = "trialStartDate";
    public static final String TRIAL_TITLE = "Your Trial Pack";
    public static final String SUBSCRIBED_TITLE = "Your subscription";
    public static final String SUBSCRIBED = "subscribed";
    public static final String GRACE = "grace";
    public static final String LIVE_TALENT = "liveTalent";
    public static final String NEWPASSWORD = "newPassword";
    public static final String VERIFICATION_CODE = "verificationCode";
    public static final String DOB = "dob";
    public static final String SUBSCRIPTIONDATE = "subscription_date";
    public static final String SUBSCRIPTIONEXPIRYDATE = "subscription_expiry_date";
    public static final String GRACE_PAUSE = "gracepause";
    public static final String STUDIO_ID = "studio_id";
    public static final String RESTORE_FAILED_TITLE = "Restore Failed";
    public static final String RESTORE_PURCHASES_FOUND = "Your subscription is successfully restored!";
    public static final String RESTORE_SUCCESS_TITLE = "Restore Success!";
    public static final String NO_PURCHASES_FOUND = "Sorry, we could not restore any subscriptions.";
    public static final String DOWNLOAD_LOW_MEMORY = "There is not enough free memory on the SD card to complete the download process";
    public static final String DOWNLOAD_FAILED_MESSAGE = "Failed to Offline";
    public static final String WIFI_ENABLED_MSG = "Download only on WiFi is enabled. Please Check your settings";
    public static final String NOTIFICATION_COUNT = "notification_count";
    public static final String NOTIFICATION_READ_DATE = "notification_read_date";
    /**
     * Kept as a String, so it can be concatenated straight into a request. Arithmetic use needs
     * Integer.parseInt.
     */
    public static final String NOTIFICATION_LIMIT = "15";
    public static final String NOTIFICATION_CHANNEL_GENERAL = "Tanpura Music";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String FCM_REGISTRATION_COMPLETE = "fcm_registration_complete";
    public static final String VERIFY_TITLE = "Verify Account";
    public static final String VERIFY_LINK_SENT_TITLE = "Verification Link Resent";
    public static final String RESTORE_CLASSICAL_NOT_FOUND = "Sorry, we could not find any valid subscriptions for the current Tanpura Music account.";
    public static final int SUBSCRIPTION_PREVIEW_STATE = 999;
    public static final String SP_LOGIN_SUCCESS = "login_success";
    public static final String ERROR_DESCRIPTION = "errorDesc";
    public static final String ERROR_TYPE = "errorType";
    public static final String KEY_ERROR_MESSAGE = "Error_Message";
    public static final String KEY_ERROR_TITLE = "Error_title";
    public static final int ERROR_CODE_DUPLICATE_USER = 2007;
    public static final int ERROR_CODE_COUPON_WARNING = 2009;
    public static final String SP_USER_ID = "userId";
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_TYPE = "media_type";
    public static final String KEY_OS = "os";
    public static final String OFFER_MSG_INTERVALS = "interval_days";
    public static final String SP_OFFER_MSG_BROWSE_TIME = "recentBrowseTimeForOfferMessage";
    /**
     * Ends with "id=", so the promotion id is appended by the caller.
     */
    public static final String PROMOTION_URL = "gift-activate-coupon?id=";
    public static final String SP_IS_GIFT_AVAILABLE = "is_gift_available";
    public static final String SP_IS_GIFT_ACTIVATE = "is_gift_active";
    public static final int SONG_END = 777;
    public static final String TV_TAB = "Tv";
    public static final String SP_IS_GIFT_ACTIVATED_DIALOG_SHOWN = "gift_activated_dialog_staus";
    public static final String SP_IS_PRAMOTION_COUPEN_DIALOG_SHOWN = "PRAMOTION_COUPEN_dialog_staus";
    public static final String PRAMOTION_COUPEN_AVAILABLE_STATUS = "pramotion_coupen_available_status";
    public static final int ERROR_CODE_MANDATORY_APP_UPDATE = 2003;
    public static final String DEEPLINK_RAGA_TYPE = "deeplink_raga_type";
    public final static String OFFLINED_LOCATION = "offlinedLocation";
    public final static String STUDIO_ARTISTS = "artists_list";
    public final static String STUDIO_ARTIST = "artist";

    public final static String PLATFORM = "platform";
    public static final String STREAMING_TYPE_RTSP = "RTSP";
    public static final String STREAMING_TYPE_PMD = "PMD";
    /**
     * "application/x-mpegurl" is the MIME type of an HLS playlist. The PMD audio variant below
     * uses "audio/mp4" instead.
     */
    public static final String CAST_MIME_TYPE = "application/x-mpegurl";
    public final static String CAST_MIME_TYPE_AUDIO_PMD = "audio/mp4";
    public final static String THEME_CONTENT_NAME = "theme_of_day_content_name";
    public final static String THEME_TYPE_NAME = "theme_of_day_type_name";
    public final static String THEME_TITLE = "theme_title";
    public final static String THEME_OF_DAY_RESPONSE = "theme_of_day_response";

    public static final int SEARCH_THRESHOLD = 50;
    public static final String INSTRUMENTAL = "instrumental";
    public static final String VOCAL = "vocal";


    public static final String FILM_MUSIC = "Film Music";
    public static final String NO_SONGS_FOUND_MSG = "No results matching your search criteria.";
    public final static String NO_INSTRUMENTS_FOUND_MSG = "No results matching your search criteria.";

    public static final String STREAMING_TYPE_HLS = "HLS";
    public static final String STREAMING_TYPE_OFFLINE = "OFFLINE";
    public static final int SETTING_FRAGMENT_WRITE_EXTERNAL_STORAGE_REQUEST = 125;
    public static final int SETTING_FRAGMENT_READ_EXTERNAL_STORAGE_REQUEST = 126;
    public static final String CAST_ICON_STATUS = "cast_icon";
    public static final int RECOMMENDATIONS_THRESHOLD = 15;
    public static final String EXTRA_CUSTOM_DATA = "customData";
    public static final String EXTRA_START_POINT = "startPoint";
    public static final String EXTRA_SHOULD_START = "shouldStart";
    public final static int VOCAL_ID = 0;
    public final static int INSTRUMENTAL_ID = 1;
    public static final String FILM = "Film";
    public static final String RAAGAS = "raagas";
    public static final String SPECIAL_CATEGORY_ID = "special_category_id";
    public static final String SPECIAL_CATEGORY_NAME = "special_category_name";
    public static final int SPEIAL_CATEGORY_LIMIT = 15;
    public static final String IS_INTERNAL_LINK = "is_internal_link";
    public static final String FROM_DEEPLINK = "from_deeplink";
    public static final String FROM_LHS = "fromLhs";
    public static final String SCREEN_TYPE = "screen_type";
    public static final String FROM_HOME_SCREEN = "from_home_screen";
    public static final String SCREEN_NAME = "screen_name";
    public static final String NETWORK_STATUS = "network_status";
    public static final String NETWORK_STATUS_TYPE = "network_status_type";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    public static final String MUSIC_TYPE = "MUSIC_TYPE";
    public static final String USER_TYPE_LOGGED_IN = "user";
    public static final String USER_TYPE_GUEST = "guest";
    public static final String SHOW_SKIP_BUTTON = "show_skip_button";
    public static final String PLAN_TYPE_ANNUAL = "annual";
    public static final String PLAN_TYPE_QUARTERLY = "quarterly";
    public static final String PLAN_TYPE_SEMIANNUAL = "semiannual";
    public static final String CLASSICAL_TALENT = "classicalTalent";
    public static final String CLASSICAL_PROMOTION = "isClassicalPromotion";
    public static final String DROPDOWN_ITEM = "DROPDOWN_SELECTED";
    public static final String SP_IS_GUEST_LOGGED_IN = "is_guest_logged_in";
    public static final String TYPE_CLASSICAL_TALENT = "classical-talent";
    public static final String RADIO = "radio";
    public static final String RADIO_STATUS = "song_status";
    public static final String RADIO_ID = "radio_id";
    public static final String RADIO_DATA = "radio_data";
    public static final String RADIO_FROM_SEARCH = "radio_from_search";
    public static final String SHOW_IMAGE = "show_image";
    public final static String ALL = "all";
    public final static String ALL_RAGA = "all_raga";
    public static final String SP_SI_NO = "sino";
    public static String AMPER = "&";
    /**
     * In Google Play Billing, "subs" is the item type for subscriptions. The INAPP_ and
     * RESPONSE_CODE / DETAILS_LIST strings below are the bundle keys that billing responses use.
     */
    public static final String GOOGLE_IN_APP_PAYMENT_TYPE = "subs";
    public static final String GOOGLE_IN_APP_RESPONSE_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String GOOGLE_IN_APP_RESPONSE_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String GOOGLE_IN_APP_SUBSCRIPTION_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String GOOGLE_IN_APP_SUBSCRIPTION_DETAILS_LIST = "DETAILS_LIST";
    public static final String GOOGLE_IN_APP_SUBSCRIPTION_PRODUCT_ID = "productId";
    /**
     * Values under this key are prices in micro-units, one million per currency unit. For example,
     * 1990000 means 1.99 in the currency given by price_currency_code.
     */
    public static final String GOOGLE_IN_APP_SUBSCRIPTION_PRICE_AMOUNT_MICROS = "price_amount_micros";
    public static final String GOOGLE_IN_APP_SUBSCRIPTION_PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String GOOGLE_IN_APP_SUBSCRIPTION_PRICE = "price";
    public static final String RATE_AND_REVIEW_IN_ACTIVE = "inactive";
    public static final String RATE_AND_REVIEW_STOP = "stop";
    public static final String RATE_AND_REVIEW_ACTIVE = "active";
    public static final String SP_RATE_AND_REVIEW_ALERT_RE_START_DATE = "rate_review_alert_re_start_date";
    public static final String SP_RATE_AND_REVIEW_ALERT_STATUS = "rate_review_alert_status";
    public static final String SP_OTP_VERIFIED = "account_kit_otp_verification_failed";
    public static final String SP_ACCOUNT_KIT_MOBILE_NUMBER = "account_kit_logged_in_mobile_number";
    public static final String SP_CLOSED_KEY = "sp_closed_key";
    public static final String SP_BROWSE_TIME = "recentBrowseTime";
    public static final String SP_CURRENT_DATE = "currentDate";
    public static final int SHOW_RATE_AND_REVIEW_POP_UP = 1001;
    public static final int HIDE_RATE_AND_REVIEW_POP_UP =2002;


    /**
     * A double step. Adding 0.05 repeatedly accumulates binary rounding error: twenty additions
     * starting from 0.0 do not land exactly on 1.0. Comparisons against a bound need a tolerance
     * or clamping.
     */
    public final static double VOLUME_INCREMENT = 0.05;
    public final static int VIDEO_LIMIT = 20;
    public final static int ARTIST_VIDEO_LIMIT = 15;
    public static final String SIGN_UP_URL = "users";

    /**
     * Enum ordinals follow declaration order. Inserting a constant before an existing one shifts
     * the ordinals of all later constants for any code that stores or compares ordinal values.
     */
    public enum SearchType {
        SEARCH_TYPE_GENERAL,
        SEARCH_TYPE_RAGAS,
        SEARCH_TYPE_CARNATIC,
        SEARCH_TYPE_HINDUSTANI,
        SEARCH_TYPE_FUSION

    }

    public enum UserRating {
        RATE_AND_REVIEW,
        REMIND_ME_LATER,
        NEVER_SHOW_AGAIN
    }

    public enum ValiDateTokenCallerType {
        RATE_AND_REVIEW_TOKEN
    }

    public static final String RATE_AND_REVIEW_ALERT_STATUS = "alertStatus";
    public static final String RATE_AND_REVIEW_ALERT_RESTART_DATE = "alertRestartDate";

    /**
     * Activities uses the ids 1, 2, 4, 9, 10 and 13, and Fragments uses 1 to 8. The two holders
     * share 1, 2 and 4, so an id alone does not say which holder it came from.
     */
    public static class Activities {
        public final static int SIGN_UP = 1;
        public final static int LOGIN = 2;
        public final static int LISTING = 4;
        public final static int MUSICPLAYER = 9;
        public final static int RADIOPLAYER = 10;
        public final static int HOME = 13;
    }

    public static class Fragments {
        public final static int PROFILE = 1;
        public final static int PLAYLIST = 2;
        public final static int OFFLINE_PLAYLIST = 3;
        public final static int LINK_DEVICES = 4;
        public final static int FAVOURITES = 5;
        public final static int ARTIST_DETAILS = 6;
        public final static int RADIO = 7;
        public final static int PLAYLISTSONGS = 8;
    }

    /**
     * The API host: the system property classic.api.host when it is set (runs and tests point the
     * app at the API stand-in on this machine with it), otherwise the app's own server.
     */
    public static String getApiHost() {
        // Reads the property on every call, so the result tracks the current value. The cached
        // BASE_URL fields keep the value seen at class initialization.
        return System.getProperty("classic.api.host", "https://app.tanpura-music.example");
    }

    /**
     * The host of the static pages (terms, privacy, FAQ, about, know more): the same
     * classic.api.host setting as the API host, otherwise the app's own static-page host.
     */
    public static String getStaticPagesHost() {
        // Uses the same property key as getApiHost, so when classic.api.host is set, the static
        // pages and the API resolve to the same host. Only the fallbacks differ.
        return System.getProperty("classic.api.host", "https://www.tanpura-music.example");
    }

    public static String getBaseUrl() {
        // Public and rebuilt on each call from the current host. The class initializer also calls
        // it once to fill BASE_URL.
        return getApiHost() + "/api/v1/";
    }

    private static String getBaseUrlV2() {
        // Private. Its result is exposed only through BASE_URL_V2, which getForgotPassowrdUrl and
        // getResetPasswordUrl read.
        return getApiHost() + "/api/v2/";
    }

    private static String getBaseUrlV3() {
        // Private. Its result is exposed only as BASE_URL_V3, the same host with "/api/v3/".
        return getApiHost() + "/api/v3/";
    }

    private static String getRegistrationBaseUrl() {
        // Private. Its result is exposed only as REGISTRATION_BASE_URL, the same host with
        // "/api/v4/".
        return getApiHost() + "/api/v4/";
    }


    /**
     * Password recovery builds on the v2 base, not BASE_URL. The result is the v2 API root
     * followed by "auth/forgot". getResetPasswordUrl uses the same v2 base.
     */
    public static String getForgotPassowrdUrl() {
        // Reads the cached BASE_URL_V2, so the host is the one seen when the class was
        // initialized, not the current property value.
        return BASE_URL_V2 + FORGOT_PASSOWRD_URL;
    }

    public static String getSubscriptionUrl() {
        // The Constants. qualifier has no effect inside this class. The result is BASE_URL +
        // "subscribe", e.g. H + "/api/v1/subscribe".
        return BASE_URL + Constants.SUBSCRIPTION_URL;

    }

    public static String getSubscriptionPlans() {
        // Returns BASE_URL + "plans", e.g. H + "/api/v1/plans".
        return BASE_URL + SUBSCRIPTION_PLANS_URL;

    }

    public static String getResetPasswordUrl() {
        // Returns BASE_URL_V2 + "auth/reset", e.g. H + "/api/v2/auth/reset".
        return BASE_URL_V2 + RESET_PASSOWRD_URL;
    }

    public static String getArtistRadioUrl() {
        // The returned URL ends in "artist=". For artist id 42, the caller's final URL is H +
        // "/api/v1/radios?artist=42".
        return BASE_URL + ARTIST_RADIO_URL;
    }

    public static String getRadioStreamUrl() {
        // RADIO_STREAM_URL ends with a slash, so an id can be appended directly, e.g. H +
        // "/api/v1/radios/7". It has the same value as the public RADIO_DATA_URL.
        return BASE_URL + RADIO_STREAM_URL;
    }

    public static String getSongTrackUrl() {
        // The path already carries "?action=listenSong", so any further parameters must be joined
        // with "&", not "?". getRadioTrackUrl follows the same rule with "listenRadio".
        return BASE_URL + SONG_TRACK_URL;
    }

    public static String getCountryCodeUrl() {
        // Uses COUNTRY_CODE ("countrycode", all lower case), not COUNTRYCODE ("countryCode"),
        // giving H + "/api/v1/countrycode".
        return BASE_URL + Constants.COUNTRY_CODE;
    }

    public static String getRadioTrackUrl() {
        return BASE_URL + RADIO_TRACK_URL;
    }

    /**
     * Each field list starts with "&", so it must follow an existing query string. The
     * favourite-song list drops instrumentNames and adds schoolName and playerType. The video list
     * has no hlsURL or isCommentary and adds artists and thumbnail.
     */
    public static final String PARAM_REQUIRED_SONG_FIELDS = "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,instrumentNames,isCommentary";
    public static final String PARAM_REQUIRED_SONG_FAV_FIELDS_ALL = "&fields=name,progressiveURL,hlsURL,artistNames,raagas,taal,albumName,album,categories,isCommentary,schoolName,playerType";
    public static final String PARAM_REQUIRED_VIDEO_FAV_FIELDS_ALL = "&fields=name,progressiveURL,artistNames,raagas,taal,albumName,album,categories,artists,thumbnail";
    public final static String ARTIST_SONGS_URL = "songs?artist=";
    public final static String INSTRUMENT_SONGS_URL = "songs?instrument=";
    /**
     * Ends with "deviceTime=", so the caller appends the device time value. The categories
     * requested are fixed in this literal.
     */
    public final static String CATEGORIES_URL_V2 = "categories?categories=universal,recommendation,favorite,whatsnew,studio,film,theme,talent&deviceTime=";
    /**
     * APP_STATUS_FORE and APP_STATUS_BACK are not final, so their values are read at run time and
     * can be reassigned, unlike the literal constants around them.
     */
    public static String APP_STATUS_FORE = "foreground";
    public static String APP_STATUS_BACK = "background";
    public static final String PREF_SD_CARD_ENABLED = "sd_card_enabled";
    public static final String SD_CARD_ROOT_OFFLINE_FOLDER = "sd_card_root_offline_folder";
    public static final String PHONE_ROOT_OFFLINE_FOLDER = "phone_root_offline_folder";
    public static final String MEDIA_DOWNLOADED_ROOT_FOLDER = "media_downloaded_root_folder";
    public static final String OFFLINE_CONTENT_MOVE_TYPE = "offline_content_move_type";
    public enum SpannableType {
        CLICK_HERE,
        KNOW_MORE
    }

    /**
     * Not final, so this value is read at run time and can be reassigned, unlike the final strings
     * that follow.
     */
    public static String AUTO_RENEWAL_OFF = "turn-off-autorenew-status";
    public static final String GIFT_AVAILABLE_STATUS = "isGift";
    public static final String GIFT_ACTIVATE_STATUS = "isActiveGift";
    public static final String GIFT_STATUS_EXPIRED = "Expired";
    public final static int PAYMENT_SCREEN = 2222;
    public final static String SUBSCRIPTION_STATUS = "subscriptions";
    public static final String CREATED_TIMESTAMP = "created_timestamp";
    public static final String USER_SUBSCRIBED_AUTO_RENEWAL_STATUS = "auto_renewal_status";
    public static final String USER_SUBSCRIPTION_EXPIRY_DATE = "subscriptionExpiry";
    public static final String SUBSCRIPTION_EXPIRY = "subscriptionExpiry";
    public static final String IS_SUBSCRIPTION_EXPIRY_SHOWN = "is_subscription_expiry_shown";
    public static final String IS_EXPIRY_SHOWN = "is_expiry_shown";
    public static final String WEBVIEW_TITLE = "webview_title";
    public static final String WEBVIEW_URL = "webview_url";
    public static final String WEBVIEW_ABOUT_US = "About Us";
    public static final String WEBVIEW_FAQ = "FAQs";
    public static final String WEBVIEW_RATEUS = "Rate Us";
    public static final String WEBVIEW_TERMS = "Terms of Service";
    public static final String WEBVIEW_PRIVACY = "Privacy Policy";
    public static final String WEBVIEW_KNOW_MORE = "Know More";
    public static final String PAYMENT_TYPE_GOOGLEINAPP = "google_iap";
    public static final String PAYMENT_TYPE_NET_BANKING = "net_banking";
    public static final String PAYMENT_TYPE_OXIGEN = "oxigen";
    public static final String PAYMENT_TYPE_MOBILE = "mobile";
    public static final String PAYMENT_TYPE_PAYTM = "paytm";
    public static final String PAYMENT_CCAVENUE_SI = "ccavenueSI";
    public static final String PAYMENT_TYPE_MOBIKWIK = "mobikwik";
    public static final String PAYMENT_TYPE_CREDIT_OR_DEBIT = "credit_debit";
    public static final String PAYMENT_CCAVENUE = "cc-avenue";
    public static final String PAYMENT_MODE = "paymentMode";
    public static final String PAYMENT_MODE_TEXT  = "paymentModeText";
    public final static String APPSFLYER_DATA = "appsflyerData";
    public static final String ACCOUNT_KIT_CSRF_CODE_PREF = "account_kit_csrf";
    /**
     * These auth paths have no leading slash, so they join a base URL that ends in "/" with a
     * single slash, e.g. BASE_URL + EMAIL_LOGIN_URL gives H + "/api/v1/auth/email/login".
     */
    public static final String ACCOUNT_KIT_CSRF_REQUEST = "auth/accountkit/csrf";
    public static final String ACCOUNT_KIT_CSRF_CODE = "csrf_nonce";
    public static final String ACCOUNT_KIT_LOGIN_URL = "auth/accountkit/loginWithCode";
    public static final String EMAIL_LOGIN_URL = "auth/email/login";
    public static final String FIREBASE_KIT_EMAIL_LOGIN_URL ="auth/email/firebase";
    public static final String FIREBASE_KIT_MOBILE_LOGIN_URL = "auth/phone/firebase";
    public static final String FACEBOOK_LOGIN_URL = "auth/facebook/token";
    public static final String GOOGLE_LOGIN_URL = "auth/google/token";
    public static final String GOOGLE_LOGIN_URL_1 = "auth/google_android/token";
    public static final String APPLY_POROMO_CODE = "applyPromocode";
    public static final String RAGA_DAY_PART_SLOT = "raga_day_part_slot_name";
    public static final String RAGA_STORY_ID = "raga_story_id";
    public static final String IS_COMMENTARY_ENABLED = "is_commentary_enabled";
    public static final String ACCOUNT_KIT_TYPE = "type";
    public static final String ACCOUNT_KIT_APP_TYPE = "APP";

}

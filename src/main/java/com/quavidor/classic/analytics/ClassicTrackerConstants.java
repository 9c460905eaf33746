/*
 * Holds only static String constants for analytics reporting, grouped as event categories, event
 * names, parameter keys, parameter values and screen names; there are no methods and no state.
 * Each string is the exact text that reaches an analytics backend, so editing a value changes what
 * is reported and separates it from data already recorded under the old text. Apart from
 * EVENT_RENEWAL, every field is a static final String set from a literal, which makes it a
 * compile-time constant that Java copies into each class that reads it, so those classes must be
 * recompiled to see a changed value.
 */
package com.quavidor.classic.analytics;

public class ClassicTrackerConstants {

	public static final String AD_WORDS_KEY = "YOUR_ADWORDS_CONVERSION_ID";

	// Event Categories
	public static final String CATEGORY_RADIO = "Radio";
	public static final String CATEGORY_FILTER = "Filter";
	/**
	 * Same text as EVENT_SONG_PLAYED, so a category and an event name taken from these two cannot
	 * be told apart by value alone.
	 */
	public static final String CATEGORY_SONG_PLAYED = "Song_Played";
	public static final String CATEGORY_FAVOURITE_ADDITION = "Favourite_Added";
	public static final String CATEGORY_PLAYLIST_CREATED = "Playlist_Created";
	public static final String CATEGORY_SEARCH_ITEM = "Search_Item";
	public static final String CATEGORY_SETTING = "Setting";
	public static final String CATEGORY_MEDIA_OFFLINE = "Media_Offline";
	public static final String CATEGORY_REGISTRATION = "Registration";
	public static final String CATEGORY_LOGIN = "Login";
	public static final String CATEGORY_SUBSCRIPTION = "Subscription";
	/**
	 * Tablet and phone screen visits use separate categories; only the text after the shared
	 * Screen_Visited_ prefix tells them apart.
	 */
	public static final String CATEGORY_SCREEN_VISITED_TABLET = "Screen_Visited_Tablet";
	public static final String CATEGORY_SCREEN_VISITED_PHONE = "Screen_Visited_Phone";
	/**
	 * Unlike the two categories above, this value has no Screen_Visited_ prefix, so it will not
	 * group with them under a prefix match.
	 */
	public static final String CATEGORY_SCREEN_VISITED_PAYTM_CONCENT_DIALOG = "Paytm_Concent_dialog";

	// Event Name
	public static final String EVENT_RADIO_PLAYED = "Radio_Played";
	public static final String EVENT_FILTER_APPLIED = "Filer_Applied";
	public static final String EVENT_SONG_PLAYED = "Song_Played";
	public static final String EVENT_FAVOURITE_ADDED = "Favourite_Added";
	public static final String EVENT_ADDED_TO_PLAYLIST = "Added_To_Playlist";
	public static final String EVENT_SEARCH = "Search";
	public static final String EVENT_SETTING_CHANGED = "Setting_Changed";
	public static final String EVENT_MEDIA_OFFLINE = "Media_Offline";
	public static final String EVENT_USER_DATA_CHANGED = "User_Data_Changed";
	/**
	 * Registration and login events each come in a phone and a tablet variant, mirroring the two
	 * screen-visit categories.
	 */
	public static final String EVENT_REGISTRATION_PHONE = "Registration_Phone";
	public static final String EVENT_REGISTRATION_TABLET = "Registration_Tablet";
	public final static String EVENT_VERIFICATION = "Verification";
	public static final String EVENT_LOGIN_PHONE = "Login_Phone";
	public static final String EVENT_LOGIN_TABLET = "Login_Tablet";
	public final static String EVENT_SUBSCRIBED = "Subscribed";
	public static final String EVENT_APPLIED_COUPON = "Applied_Coupon";
	public final static String EVENT_PLAN_SELECTED = "Plan_Selected";
	public final static String EVENT_PAYMENT_OPTION_SELECTED = "Payment_Option_Selected";
	/**
	 * Declared without final, so unlike the other fields it can be reassigned at runtime and is
	 * read from this class on each access instead of being copied into callers; any reassignment
	 * affects every later reader in the process.
	 */
	public static String EVENT_RENEWAL = "renewal";

	// Key Name
	public static final String KEY_SCREEN_NAME = "Screen_Name";
	public static final String KEY_ID = "ID";
	public static final String KEY_SEARCH_TYPE = "Search_Type";
	public static final String KEY_PLAYLIST_NAME = "Playlist_Name";
	public static final String KEY_KEYWORD = "Keyword";
	public static final String KEY_TAB_NAME = "Tab_Name";
	public static final String KEY_SUB_TAB_NAME = "Sub_Tab_Name";
	public static final String KEY_CATEGORY_ID = "Category_ID";
	public static final String KEY_CATEGORY_NAME = "Category_Name";
	public static final String KEY_FILTER_ID = "Filter_ID";
	public static final String KEY_FILTER_NAME = "Filter_Name";
	public static final String KEY_FILTER_TYPE = "Filter_Type";
	public static final String KEY_PLAY_TIME = "Play_Time";
	public static final String KEY_MEDIA_RESOLUTION = "Media_Resolution";
	public static final String KEY_MEDIA_TYPE = "Media_Type";
	public static final String KEY_MEDIA_ID = "Media_ID";
	public static final String KEY_MEDIA_NAME = "Media_Name";
	public static final String KEY_MEDIA_ARTIST = "Media_Artist";
	public static final String KEY_MEDIA_RAAGA = "Media_Raaga";
	public static final String KEY_MEDIA_INSTRUMENT = "Media_Instrument";
	public static final String KEY_COMMENTARY_STATUS = "Commentary_Status";
	public static final String KEY_DEVICE_LINK_STATUS = "Device_Link_Status";
	public static final String KEY_LOGIN_STATUS = "Login_Status";
	/**
	 * Shares its text with EVENT_SUBSCRIBED.
	 */
	public static final String KEY_SUBSCRIBED = "Subscribed";
	public static final String KEY_USER_ID = "User_ID";
	/**
	 * Same "Name" text as KEY_NAME below, so a Map keyed by these strings that is given both keys
	 * keeps only the value put last.
	 */
	public static final String KEY_USER_NAME = "Name";
	public static final String KEY_USER_LOCATION = "Location";
	public static final String KEY_USER_PROFILE_PIC_URL = "Profile_Pic_URL";
	public final static String KEY_TYPE = "Type";
	public final static String KEY_STATUS = "Status";
	public final static String KEY_NAME = "Name";
	public final static String KEY_SUBSCRIPTION_TYPE = "Subscription_Type";
	public final static String KEY_SUBSCRIPTION_MODE = "Subscription_Mode";
	public final static String KEY_SELECTED_PAYMENT_OPTION = "Selected_Payment_Option";

	// Value Name
	public final static String VAL_SELECTED_PLAN_TYPE = "Selected_Plan_Type";
	public final static String VAL_SELECTED_PLAN_TOTAL = "Selected_Plan_Total";
	public final static String VAL_SELECTED_PLAN_SUBSCRIPTION_AMOUNT = "Selected_Plan_Subscription_Amount";
	public final static String VAL_APPLIED_COUPON_ID = "Applied_Coupon_ID";
	public final static String VAL_APPLIED_COUPON_CODE = "Applied_Coupon_Code";
	public final static String VAL_APPLIED_COUPON_TYPE = "Applied_Coupon_Type";
	public final static String VAL_APPLIED_COUPON_FORMAT = "Applied_Coupon_Format";
	public final static String VAL_EMAIL = "Email";
	public final static String VAL_FACEBOOK = "Facebook";
	/**
	 * Contains a space, as do the two VAL_ACCOUNT_KIT_ values below, unlike the underscore style
	 * used elsewhere; comparisons must use the exact text.
	 */
	public final static String VAL_GOOGLE_PLUS = "Google Plus";
	/**
	 * "Artist" is also the value of VAL_FILTER_TYPE_ARTIST, so equals() cannot tell which of the
	 * two constants a received value came from.
	 */
	public static final String VAL_TYPE_ARTIST = "Artist";
	public static final String VAL_TYPE_INSTRUMENT = "Instrument";
	public static final String VAL_STATUS_SUCCESS = "Success";
	public static final String VAL_STATUS_FAILURE = "Failure";
	public static final String VAL_STATUS_ON = "On";
	public static final String VAL_STATUS_OFF = "Off";
	public static final String VAL_DEVICE_LINKED = "Linked";
	public static final String VAL_DEVICE_UNLINKED = "Unlinked";
	/**
	 * "Raaga" is the value of VAL_CATEGORY_RAAGA, VAL_FILTER_TYPE_RAAGA and VAL_SEARCH_TYPE_RAAGA;
	 * equal string literals are interned to one String instance, so even == cannot tell these
	 * three apart.
	 */
	public static final String VAL_CATEGORY_RAAGA = "Raaga";
	public static final String VAL_CATEGORY_VOCAL = "Vocal";
	public static final String VAL_CATEGORY_INSTRUMENTAL = "Instrumental";
	public static final String VAL_INSTRUMENTAL_INSTRUMENTS = "Instruments";
	public static final String VAL_INSTRUMENTAL_ARTISTES = "Artistes";
	public static final String VAL_SETTING_OFFLINE_AUDIO_WIFI = "Offline_Audio_Wifi_Only";
	public static final String VAL_SETTING_OFFLINE_VIDEO_WIFI = "Offline_Video_Wifi_Only";
	public static final String VAL_FILTER_TYPE_ARTIST = "Artist";
	public static final String VAL_FILTER_TYPE_RAAGA = "Raaga";
	/**
	 * Same text as EVENT_SEARCH and SCREEN_SEARCH.
	 */
	public static final String VAL_FILTER_TYPE_SEARCH = "Search";
	public static final String VAL_SEARCH_TYPE_GLOBAL = "Global";
	public static final String VAL_MEDIA_TYPE_AUDIO = "Audio";
	public static final String VAL_MEDIA_TYPE_VIDEO = "Video";
	public static final String VAL_SEARCH_TYPE_RAAGA = "Raaga";
	public static final String VAL_ACCOUNT_KIT_EMAIL = "AccountKit EmailID";
	public static final String VAL_ACCOUNT_KIT_MOBILE = "AccountKit PhoneNumber";
	
	
	public static final String VAL_PAYTM_DIALOG_OPTION_SELECTED ="Paytm_option_selected";
	
	// Screen Name
	public static final String SCREEN_HOME = "Home";
	public static final String SCREEN_CARNATIC = "Carnatic";
	public static final String SCREEN_HINDUSTANI = "Hindustani";
	public static final String SCREEN_FILM_MUSIC = "Film_Music";
	public static final String SCREEN_FUSION = "Fusion";
	public static final String SCREEN_RECOMMENDATION = "Recommendation";
	public static final String SCREEN_RECOMMENDATION_LISTING = "Recommendation_Listing";
	public static final String SCREEN_THEME_OF_DAY = "Theme_Of_Day";
	public static final String SCREEN_THEMES_LISTING = "Theme_Of_Day_Listing";
	public static final String SCREEN_NOTIFICATIONS = "Notifications";
	public static final String SCREEN_WHATS_NEW = "Whats_New";
	public static final String SCREEN_LIVE_TALENT = "Live_Talent";
	public static final String SCREEN_CLASSICAL_TALENT = "Classical_Talent";
	public static final String SCREEN_ARTIST_DETAILS = "Artist_Details";
	public static final String SCREEN_INSTRUMENT_DETAILS = "Instrument_Details";
	public static final String SCREEN_MY_FAVOURITE = "My_Favourite";
	public static final String SCREEN_MY_PLAYLISTS = "My_Playlists";
	public static final String SCREEN_MY_OFFLINED = "My_Offlined";
	public static final String SCREEN_MY_SETTINGS = "Settings";
	public static final String SCREEN_SEARCH = "Search";
	public static final String SCREEN_CLASSICAL_STUDIO = "Classical_Studio";
	/**
	 * Same texts as CATEGORY_REGISTRATION and CATEGORY_LOGIN.
	 */
	public static final String SCREEN_REGISTRATION = "Registration";
	public static final String SCREEN_LOGIN = "Login";
	public static final String SCREEN_RATE_US = "Rate_Us";
	public static final String SCREEN_FAQ = "FAQs";
	public static final String SCREEN_TERMS_OF_SERVICE = "Terms_of_Service";
	public static final String SCREEN_PRIVACY_POLICY = "Privacy_Policy";
	public static final String SCREEN_KNOW_MORE = "Know_More";
	public static final String SCREEN_PLAN = "Plan";
	public static final String SCREEN_PAYMENT_OPTION = "Payment_Option";
	public static final String SCREEN_CONTACT_US = "Contact_Us";
	public static final String SCREEN_ABOUT_US = "About_Us";
	public static final String SCREEN_TV = "TV";
	public static final String SCREEN_AUDIO = "Audios";
	public static final String SCREEN_VIDEO = "Videos";
	
	
}

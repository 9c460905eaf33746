/*
 * Static helpers shared across the app, built mostly around a per-user key-value store reached
 * through ClassicPrefUtils.getInstance. That store holds login state, tokens, subscription and
 * trial dates, dialog-shown flags and playback settings. Other helpers build share choosers, send
 * and register local broadcasts, format dates and durations, and pick density-specific image URLs.
 * They also build Cast MediaInfo items whose custom data is later read back from QueueDataProvider
 * to tell what is casting. A few static fields hold process-wide state that is lost when the
 * process ends, and analytics calls renew the token before posting through Volley.
 */
package com.quavidor.classic.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.CategoriesData;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Plans;
import com.quavidor.classic.model.RememberUser;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.SongTrack;
import com.quavidor.classic.model.TvCastModel;
import com.quavidor.classic.model.UserLogin;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.network.Deserializer;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.home.HomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for all static util methods, used across the app.
 */
public class ClassicUtil {
    /**
     * Cached version name filled by getApplicationVersionName on its first successful lookup.
     * Because the field is public, any non-null value assigned here is returned from then on
     * without asking the package manager.
     */
    public static String clientVersion;
    private static final String TAG = "ClassicUtil";
    /**
     * Process-wide flag set by setIsGeneralSearch and read by isGeneralSearch. It is not
     * persisted, so it is false again after a restart.
     */
    private static boolean mIsFromSearch;
    /**
     * In-memory bitrate choices behind the medium and high quality getters and setters. They are
     * separate from the "bitrate" preference and reset to false with each new process.
     */
    private static  boolean bitRateChecked;
    private static boolean bitRateCheckedHigh;
    /**
     * Shared list that addFragmentToPagerList appends to and getFragmentToPagerList hands out by
     * reference, so every caller sees and changes the same instance. Nothing in this class ever
     * clears it.
     */
    private static ArrayList<Fragment> fragmentPagerList;
    /**
     * Starts as an empty list, but setToolBarArrayList replaces the reference outright. A later
     * getToolBarArrayList therefore returns whatever list, possibly null, was last set.
     */
    private static ArrayList<ClassicToolBar> toolBarArrayList;
    /**
     * Email pattern used by checkValidEmail: a local part of the listed characters with optional
     * further dot-separated segments, then '@', then one or more dot-terminated domain labels and
     * a final label. No label may start or end with a hyphen. Uppercase letters are accepted only
     * in the first local segment; later segments and the domain accept lowercase only.
     */
    static Pattern rfc2822;

    static {
        // Runs once at class load, so the list getters never return null before a setter runs and
        // the pattern is compiled once rather than on every validation.
        fragmentPagerList = new ArrayList<>();
        toolBarArrayList = new ArrayList<>();
        rfc2822 = Pattern.compile("^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");
    }

    /**
     * Method to check for internet connectivity.
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context counts as offline instead of throwing.
        if (null == context) {
            return false;
        }
        boolean hasNetwork = false;
        ConnectivityManager cm;
        if (context != null) {
            cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getAllNetworkInfo lists every network type. The loop reports true if any one of
                // them is connected, whatever its transport, and keeps scanning after a match.
                NetworkInfo netInfo[] = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].isConnected())
                            hasNetwork = true;
                    }
                }

            }
        }
        return hasNetwork;
    }

    /**
     * Replaces the named file in the app's private files directory with data; getFileStreamPath
     * locates that same file so an older copy is deleted first. Any IOException is only logged, so
     * callers cannot tell a failed write from a good one.
     */
    public static void writeToFile(Context context, String data, String fileName) {
        try {
            File externalFolder = context.getFileStreamPath(fileName);
            if (externalFolder.exists()) {
                externalFolder.delete();
            }
            // The writer uses the platform default charset, which readFromFile also uses when it
            // reads the file back.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Removes a file written by writeToFile from the app's private files directory. The boolean
     * result of Context.deleteFile is not passed back to the caller.
     */
    public static void deleteFile(Context context, String fileName) throws IOException {
        context.deleteFile(fileName);
    }

    /**
     * Returns the whole file as one string, or "" when the file is missing or unreadable. Errors
     * are logged, not thrown.
     */
    public static String readFromFile(Context context, String fileName) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(fileName);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                // readLine strips line terminators, so lines are joined with nothing between them:
                // a file holding "ab", a newline and "cd" comes back as "abcd".
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("Exception", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("Exception", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Turns a millisecond count into a clock-style string, dropping any leftover milliseconds. For
     * example, 3725000 gives sec 3725, hours 1, remainder 125, minutes 2 and seconds 5, so
     * "1:02:05". 65000 has no hours and gives "1:05"; minutes are not zero-padded in this short
     * form.
     */
    public static String formatMillis(int milli) {
        int sec = milli / 1000;
        int hours = sec / 3600;
        int remainder = sec % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;

        return hours > 0
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }

    /**
     * Asks for the permission only when it is not yet granted. The system then reports the outcome
     * through the activity's permission-result callback.
     */
    public static void requestPermission(Activity context, String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{permission},
                    requestCode);
        } else {
            // When the permission is already held no prompt appears, so HomeActivity is told
            // directly with PERMISSION_GRANTED for the same request code. That lets it follow one
            // path whether or not a prompt was needed. Other activities get no callback in this
            // case.
            if (context instanceof HomeActivity) {
                ((HomeActivity) context).onPermissionStatusChanged(requestCode, PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * Builds a user-agent string of the form name/versionName (Linux;Android release) followed by
     * a fixed ExoPlayerLib token. If the package lookup fails, the version part stays "?".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String packageName = context.getPackageName();
        String version = "?";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") "
                + "ExoPlayerLib/" + "Media1.9";
    }

    /**
     * A user counts as logged in only when not flagged as a guest and a "user_id" key exists in
     * the preferences. Only the presence of the key is checked, not its value.
     */
    public static boolean isUserLoggedIn(Context context) {
        if (context != null && ClassicPrefUtils.getInstance(context).prefs != null && !isGuestLoggedIn(context)) {
            return ClassicPrefUtils.getInstance(context).prefs.contains("user_id");
        }
        return false;
    }

    /**
     * Reads the flag that setIsGuestLoggedIn writes. clearUserPreferences removes it, which makes
     * this return false again.
     */
    public static boolean isGuestLoggedIn(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefBool("is_guest_logged_in", false);
        } else {
            return false;
        }
    }

    public static void setIsGuestLoggedIn(Context context, boolean isGuestUser) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefBool("is_guest_logged_in", isGuestUser);
        }
    }

    /**
     * Logs the user out locally by removing every listed per-user key in one editor and committing
     * with apply. apply updates the in-memory preferences at once and writes to disk in the
     * background. Keys not listed here, such as the remember-me email and password, "bitrate",
     * Wi-Fi and commentary settings, survive.
     */
    public static void clearUserPreferences(Context context) {
        SharedPreferences.Editor editor = ClassicPrefUtils.getInstance(context).prefs.edit();
        editor.remove("user_id");
        editor.remove("access_token_facebook");
        editor.remove("access_token_google_plus");
        editor.remove("access_token_twitter");
        editor.remove("access_token_firebase_email");
        editor.remove("access_token_firebase_mobile");
        editor.remove("facebook");
        editor.remove("login_with");
        editor.remove("google_plus");
        editor.remove("twitter");
        editor.remove("access_token");
        editor.remove("profile_image");
        editor.remove("is_user_subscribed");
        editor.remove("subscription_expiry_date");
        editor.remove("subscription_date");
        editor.remove("RecenPlaytlist");
        editor.remove("city");
        editor.remove("preview_time");
        editor.remove("email");
        editor.remove("recently_played");
        editor.remove("user_name");
        editor.remove("name");
        editor.remove("trial_expiry");
        editor.remove("trial_start_date");
        editor.remove("is_subscription_expiry_shown");
        editor.remove("is_expiry_shown");
        editor.remove("is_welcome_shown");
        editor.remove("is_optout_dialog_shown");
        editor.remove("is_subscribed_to_notification");
        editor.remove("notification_read_date");
        editor.remove("notification_count");
        editor.remove("user_content_update");
        editor.remove("account_kit_logged_in_mobile_number");
        editor.remove("interval_days");
        editor.remove("user_type");
        editor.remove("categoryLastModified");
        editor.remove("sd_card_enabled");
        editor.remove("is_guest_logged_in");
        editor.remove("pramotion_coupen_available_status");
        editor.apply();
    }

    /**
     * Returns the running platform's API level; the context argument is not used.
     */
    public static  int getSDKVersion(Context context) {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns null when no id is stored but "" when the context is null, so callers checking for a
     * missing id have to handle both.
     */
    public static String getUserId(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("user_id", null);
        } else {
            return "";
        }
    }

    public static Bitmap getDefaultProfilePic() {
        Resources res = ClassicApplication.getContext().getResources();
        return BitmapFactory.decodeResource(res, R.drawable.profile_default);
    }

    /**
     * Follows the same null-versus-empty split as getUserId. addAccessToken uses
     * TextUtils.isEmpty, which covers both cases.
     */
    public static String getAccessToken(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("access_token", null);
        } else {
            return "";
        }
    }

    /**
     * Reads the refresh token that setAccessTokens writes together with the access token.
     */
    public static String getRefreshToken(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("refresh_token", null);
        } else {
            return "";
        }
    }

    /**
     * Saves the tokens only as a pair: if either is null or empty nothing is written, so this
     * method never leaves the stored pair half-updated.
     */
    public static void setAccessTokens(Context context, String accessToken, String refreshToken) {
        if (context != null && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            Log.d("BASEACTIVITY","ACCESS TOKEN and REFRESH TOKEN saved");
            ClassicPrefUtils.getInstance(context).editPrefString("access_token", accessToken);
            ClassicPrefUtils.getInstance(context).editPrefString("refresh_token", refreshToken);
        }
    }

    /**
     * Empty options are ignored, which leaves the previous "login_with" value in place.
     */
    public static void setLoginOption(Context context, String loginOption) {
        if (context != null && !TextUtils.isEmpty(loginOption)) {
            ClassicPrefUtils.getInstance(context).editPrefString("login_with", loginOption);
        }
    }

    /**
     * Defaults to 0 when the value is unset or the context is null.
     */
    public static int getExpiryTime(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefInt("expiry_time", 0);
        } else {
            return 0;
        }
    }

    public static void setExpiryTime(Context context, int date) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefInt("expiry_time", date);
        }
    }

    /**
     * Integer trial length, 0 when unset. It is stored apart from trial_days and from the string
     * dates under trial_start_date and trial_expiry.
     */
    public static int getTrialDuration(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefInt("trial_duration", 0);
        } else {
            return 0;
        }
    }

    public static void setTrialDuration(Context context, int trialDuration) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefInt("trial_duration", trialDuration);
        }
    }

    public static int getTrialDays(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefInt("trial_days", 0);
        } else {
            return 0;
        }
    }

    public static void setTrialDays(Context context, int trialDays) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefInt("trial_days", trialDays);
        }
    }

    /**
     * The defaults run the other way from the token getters: "" when nothing is stored, and null
     * only when the context is null.
     */
    public static String getCreatedTimeStamp(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("created_timestamp", "");
        } else {
            return null;
        }
    }

    public static void setTrialStartlDate(Context context, String trialDate) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefString("trial_start_date", trialDate);
        }
    }

    /**
     * Returns "" when unset; clearUserPreferences removes this key on logout.
     */
    public static String getTrialStartlDate(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("trial_start_date", "");
        } else {
            return null;
        }
    }

    public static void setIsNewDevice(Context context, boolean newDevice) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("newDevice", newDevice);
        }
    }

    /**
     * Unlike most getters here there is no null-context guard, so the context must be non-null.
     */
    public static boolean getIsNewDevice(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("newDevice", false);
    }

    public static void setIsOptOut(Context context, boolean isOptout) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("is_optout", isOptout);
        }
    }

    public static boolean getIsOptOut(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_optout", false);
    }


    /**
     * Stores the play-session id that performMediaStartStopAnalytics creates on a "start" event
     * and sends again with the matching stop.
     */
    public static void setUniqueIdForSong(Context context, long timeStamp) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefLong("song_unique_id", timeStamp);
        }
    }

    /**
     * Returns 0 while no start event has been recorded.
     */
    public static long getUniqueIdForSong(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefLong("song_unique_id", 0L);
    }

    public static void setCreatedTimeStamp(Context context, String timeStamp) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefString("created_timestamp", timeStamp);
        }
    }

    /**
     * String expiry date for the trial, "" when unset.
     */
    public static String getTrialExpiry(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("trial_expiry", "");
        } else {
            return null;
        }
    }

    public static void setTrialExpiry(Context context, String expiryDate) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefString("trial_expiry", expiryDate);
        }
    }

    /**
     * Stores the string the caller passes under "current_time". The log line prints the wall clock
     * at call time, which need not match the stored value.
     */
    public static void setAcssesTime(Context context, String currentTime) {
        if (context != null) {
            Log.d("BASEACTIVITY","Access Token Time saving to Prefs" + System.currentTimeMillis());
            ClassicPrefUtils.getInstance(context).editPrefString("current_time", currentTime);
        }
    }

    /**
     * Reads the string saved by setAcssesTime, or null when unset. The preference is read twice,
     * once for the log line and once for the result.
     */
    public static String getAcssesTime(Context context) {
        if (context != null) {
            Log.d("BASEACTIVITY","Access Token Time Reading to Prefs" + ClassicPrefUtils.getInstance(context).getPrefString("current_time", null));
            return ClassicPrefUtils.getInstance(context).getPrefString("current_time", null);
        } else {
            return null;
        }
    }

    /**
     * Empty ids are ignored. getDeviceId sends ANDROID_ID through here.
     */
    public static void setCurrentDeviceID(Context context, String deviceId) {
        if (context != null && !TextUtils.isEmpty(deviceId)) {
            ClassicPrefUtils.getInstance(context).editPrefString("current_device_id", deviceId);
        }
    }

    public static String getCurrentDeviceID(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("current_device_id", null);
        } else {
            return null;
        }
    }

    /**
     * Empty strings are ignored, so a date stored earlier is kept.
     */
    public static void setSubscriptionDate(Context context, String subsData) {
        if (context != null && !TextUtils.isEmpty(subsData))
            ClassicPrefUtils.getInstance(context).editPrefString("subscription_date", subsData);
    }

    public static String getSubscriptionDate(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("subscription_date", null);
        } else {
            return null;
        }
    }

    /**
     * Empty strings are ignored. isSubscriptionExpired parses this value with the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    public static void setSubscriptionExpiryDate(Context context, String expiryDate) {
        if (context != null && !TextUtils.isEmpty(expiryDate)) {
            ClassicPrefUtils.getInstance(context).editPrefString("subscription_expiry_date", expiryDate);
        }

    }

    public static String getSubscriptionExpiryDate(Context context) {
        if (context != null) {
            String expiryDate = ClassicPrefUtils.getInstance(context).getPrefString("subscription_expiry_date", null);
            Log.d(TAG, "getSubscriptionExpiryDate = " + expiryDate);
            return expiryDate;
        } else {
            return null;
        }
    }

    /**
     * Writes the flag read by getIsUserSubscribed and, inverted, by getSubscriptionCheck.
     */
    public static void setIsUserSubscribed(Context context, boolean isSubcribed) {
        if (context != null) {
            Log.d("SUBSCRIBED", "User Subscribed : " + isSubcribed);
            ClassicPrefUtils.getInstance(context).editPrefBool("is_user_subscribed", isSubcribed);
        }

    }

    /**
     * Writes "isOptOut", a different key from the "is_optout" used by setIsOptOut and getIsOptOut,
     * so the two pairs do not share state.
     */
    public static void setUserIsOptOut(Context context, boolean isOptout) {
        if (context != null) {
            Log.d("OPTOUT", "User OptOut : " + isOptout);
            ClassicPrefUtils.getInstance(context).editPrefBool("isOptOut", isOptout);
        }
    }

    public static boolean getIsUserOptOut(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("isOptOut", false);
    }

    public static void setIsIosDeLinked(Context context, boolean isDeLinked) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("isiOSDelinked", isDeLinked);
        }
    }

    public static boolean getIsIosDeLinked(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("isiOSDelinked", false);
    }

    public static void setSubscriptionPaymentMode(Context context, String subscriptionPaymentMode) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefString("is_user_subscribed_payment_mode", subscriptionPaymentMode);
        }
    }

    public static String getSubscriptionPaymentMode(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("is_user_subscribed_payment_mode", null);
        } else {
            return null;
        }
    }

    /**
     * Has no null guard. Returns false when the flag was never set or after clearUserPreferences.
     */
    public static boolean getIsUserSubscribed(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_user_subscribed", false);
    }


    public static void setIsFirstLogin(Context context, boolean isLogedin) {
        if (context != null) {
            Log.d("SUBSCRIBED", "User Subscribed : " + isLogedin);
            ClassicPrefUtils.getInstance(context).editPrefBool("is_first_login", isLogedin);
        }
    }

    public static boolean getIsFirstLogin(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_first_login", false);
    }

    public static void setIsWelcomeDialogShown(Context context, boolean isShown) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("is_welcome_shown", isShown);
        }
    }

    public static boolean getIsWelcomeDialogShown(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_welcome_shown", false);
    }


    public static void setOptOutIsWelcomeDialogShown(Context context, boolean isShown) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("is_optout_dialog_shown", isShown);
        }
    }

    public static boolean getOptOutIsWelcomeDialogShown(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_optout_dialog_shown", false);
    }


    public static void setUpdateUserContentSuccess(Context context, boolean isUserContentUpdated) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("user_content_update", isUserContentUpdated);
        }
    }


    public static boolean getUpdateUserContentSuccess(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("user_content_update", false);
    }


    public static void setIsExpiryDialogShown(Context context, boolean isShown) {
        if (context != null) {
            Log.d("EXPIRY", "Expiry dialog shown : " + isShown);
            ClassicPrefUtils.getInstance(context).editPrefBool("is_expiry_shown", isShown);
        }
    }


    public static boolean getIsExpiryDialogShown(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_expiry_shown", false);
    }


    public static void setIsSubscriptionExpiryDialogShown(Context context, boolean isShown) {
        if (context != null) {
            Log.d("EXPIRY", "Expiry dialog shown : " + isShown);
            ClassicPrefUtils.getInstance(context).editPrefBool("is_subscription_expiry_shown", isShown);
        }
    }


    public static boolean getIsSubscriptionExpiryDialogShown(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_subscription_expiry_shown", false);
    }

    /**
     * Writes the flag read by isPramotionCoupenAvailable; clearUserPreferences removes it on
     * logout.
     */
    public static void setPramotionCoupenAvailableStatus(Context context, boolean isPramotionCoupenAvailable) {
        if (context != null) {
            Log.d("Pramotion coupen", "User_status = " + isPramotionCoupenAvailable);
            ClassicPrefUtils.getInstance(context).editPrefBool("pramotion_coupen_available_status", isPramotionCoupenAvailable);
        }
    }

    /**
     * Stores a free-form status string. allowSampling compares it, ignoring case, with
     * "notSubscribed" and "expired", and the analytics loggers send it as "Subscribed".
     */
    public static void setUserStatus(Context context, String userStatus) {
        if (context != null) {

            Log.d("SUBSCRIBED", "User Status : " + userStatus);

            ClassicPrefUtils.getInstance(context).editPrefString("user_status", userStatus);

        }

    }

    public static String getUserStatus(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefString("user_status", null);
    }

    /**
     * Returns true when the user is not subscribed. A null context leaves isSubscribed false and
     * so returns true, and an unset flag also returns true.
     */
    public static boolean getSubscriptionCheck(Context context) {
        boolean isSubscribed = false;
        if (context == null) {
            isSubscribed = false;
        } else {
            isSubscribed = getIsUserSubscribed(context);
        }
        return !isSubscribed;
    }

    /**
     * Empty values are ignored. This persisted string is separate from the in-memory medium and
     * high flags further down.
     */
    public static void setBitrate(Context context, String bitrate) {
        if (context != null && !TextUtils.isEmpty(bitrate)) {
            ClassicPrefUtils.getInstance(context).editPrefString("bitrate", bitrate);
        }
    }

    public static String getBitrate(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("bitrate", null);
        } else {
            return null;
        }
    }

    /**
     * None of these Wi-Fi and SD-card accessors guard against a null context; each getter defaults
     * to false.
     */
    public static void setWiFiEnaled(Context context, boolean isWifi) {

        ClassicPrefUtils.getInstance(context).editPrefBool("wifi_enabled", isWifi);
    }

    public static boolean getWiFiEnaled(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("wifi_enabled",false);
    }

    public static void setVideoWiFiEnabled(Context context, boolean isVideoEnabled) {
        ClassicPrefUtils.getInstance(context).editPrefBool("video_wifi_enabled",isVideoEnabled);
    }

    public static boolean getVideoWiFiEnabled(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("video_wifi_enabled",false);
    }

    public static void setSaveToSdCardEnabled(Context context, boolean isSaveToSdCard) {
        ClassicPrefUtils.getInstance(context).editPrefBool("sd_card_enabled",isSaveToSdCard);
    }

    public static boolean getSaveToSdCardEnabled(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("sd_card_enabled",false);
    }


    /**
     * Copies the login response into preferences field by field. Empty fields are skipped, so they
     * leave any earlier stored value in place instead of clearing it, while the promotion flag is
     * always written.
     */
    public static void setUserDetails(Context context, UserLogin user) {
        if (context != null && user != null) {

            ClassicPrefUtils.getInstance(context).editPrefBool("isClassicalPromotion", user.isClassicalPromotion());

            if (!TextUtils.isEmpty(user.getPhone())) {
                ClassicPrefUtils.getInstance(context).editPrefString("phone", user.getPhone());
            }

            if (!TextUtils.isEmpty(user.getUsername())) {
                ClassicPrefUtils.getInstance(context).editPrefString("user_name", user.getUsername());
            }

            if (!TextUtils.isEmpty(user.getName())) {
                ClassicPrefUtils.getInstance(context).editPrefString("name", user.getName());
            }

            if (!TextUtils.isEmpty(user.getEmail())) {
                ClassicPrefUtils.getInstance(context).editPrefString("email", user.getEmail());
            }

            if (!TextUtils.isEmpty(user.get_id())) {
                ClassicPrefUtils.getInstance(context).editPrefString("user_id", user.get_id());
            }

            if (!TextUtils.isEmpty(user.getProfilePic())) {
                ClassicPrefUtils.getInstance(context).editPrefString("profile_image", user.getProfilePic());
            }
            if (!TextUtils.isEmpty(user.getState())) {
                // The user's state is stored under the "city" key.
                ClassicPrefUtils.getInstance(context).editPrefString("city", user.getState());
            }

            // Favourites are written only when non-empty, so an empty array keeps the previous
            // list. This uses the no-argument ClassicPrefUtils.getInstance, as
            // setUserFavouriteSongsList does.
            if (user.getFavorites() != null && user.getFavorites().length > 0) {
                ArrayList<String> tempList = new ArrayList<>(Arrays.asList(user.getFavorites()));
                ClassicPrefUtils.getInstance().setArrayList("pref_user_favourites", tempList);
            }
        }

    }

    public static String getUserEmail(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefString("email", "");
    }

    /**
     * Stores the preview length; getPreviewTime returns 0 when it is unset, and logout removes it.
     */
    public static void setPreviewTime(Context context, int previewTime) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefInt("preview_time", previewTime);
        }
    }

    public static int getPreviewTime(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefInt("preview_time", 0);
        } else {
            return 0;
        }
    }

    /**
     * Formats the current time and parses both it and the stored expiry with the same formatter,
     * so both go through one pattern and one time zone. A ParseException leaves the result false,
     * so an unparsable expiry date is treated as not expired.
     */
    public static boolean isSubscriptionExpired(Context context) {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = DateTimeHelper.getDateFormater("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        String currentDate = df.format(c.getTime());

        Date d1 = null;
        Date d2 = null;

        boolean isExpired = false;

        try {
            d1 = df.parse(getSubscriptionExpiryDate(context));
            d2 = df.parse(currentDate);

            // printDifference returns whole days from now to expiry, truncated toward zero, so
            // diff turns negative only once the expiry is at least 24 hours past. For example, 10
            // hours past gives 0 and counts as not expired, while 30 hours past gives -1 and
            // counts as expired.
            long diff = printDifference(d2, d1);

            if (diff < 0) {
                isExpired = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isExpired;
    }

    /**
     * Returns endDate minus startDate in whole days, or 0 when either date is null; hours, minutes
     * and seconds are worked out only for the log. For example, dates 2 days 5 hours apart give 2,
     * and the same span reversed gives -2.
     */
    public static long printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = 0;

        if (startDate != null && endDate != null) {
            different = endDate.getTime() - startDate.getTime();
        } else {
            return 0;
        }

        Log.d(TAG, "startDate : " + startDate);
        Log.d(TAG, "endDate : " + endDate);
        Log.d(TAG, "different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Integer division keeps the sign and truncates toward zero, so an end date before the
        // start gives a zero or negative day count.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        Log.d(TAG, "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);

        return elapsedDays;

    }

    /**
     * Returns now minus the expiry in milliseconds, so a positive value means the expiry has
     * passed. The current time is formatted in the "IST" zone and parsed back with the same
     * formatter, and the expiry string is read in that zone too.
     */
    private static long getDifferenceTime(String expiryDate) {
        Date d1 = null;
        Date d2 = null;
        SimpleDateFormat df = DateTimeHelper.getDateFormater("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Calendar c = Calendar.getInstance();
        df.setTimeZone(TimeZone.getTimeZone("IST"));
        String currentDate = df.format(c.getTime());

        try {
            d1 = df.parse(expiryDate);
            d2 = df.parse(currentDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        long expiryTime = d1.getTime();
        long currentTime = d2.getTime();

        long difference = currentTime - expiryTime;
        return difference;
    }

    /**
     * Reads a server timestamp as GMT and formats it as "dd-MM-yyyy HH:mm" in the device's default
     * zone, so the same instant shows as local wall-clock time. Returns null for empty input or
     * when parsing fails.
     */
    public static String getStartDate(String startDate) {
        if (TextUtils.isEmpty(startDate)) {
            return null;
        }
        String subscriptionStartDate = null;

        SimpleDateFormat toDf = DateTimeHelper.getDateFormater("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The quoted 'Z' in the pattern is a literal, not a zone, so this GMT setting is what
        // makes the input be read as UTC.
        toDf.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat fromDf = DateTimeHelper.getDateFormater("dd-MM-yyyy HH:mm");

        try {
            Date startSubscriptionDate = toDf.parse(startDate);
            fromDf.setTimeZone(TimeZone.getDefault());
            subscriptionStartDate = fromDf.format(startSubscriptionDate);

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return subscriptionStartDate;
    }

    /**
     * Builds an ErrorMessage from whichever of code, errorMessage, debugMessage and currentDate
     * are present. Missing keys keep their defaults, and a null object gives an empty
     * ErrorMessage. A non-numeric "code" makes getInt throw JSONException to the caller.
     */
    public static ErrorMessage getErrorMessage(JSONObject errorObject) throws JSONException {
        ErrorMessage errorMessage = new ErrorMessage();

        if (errorObject != null) {

            if (errorObject.has("code")) {
                errorMessage.setCode(errorObject.getInt("code"));
            }

            if (errorObject.has("errorMessage")) {
                errorMessage.setErrorMessage(errorObject.getString("errorMessage"));
            }

            if (errorObject.has("debugMessage")) {
                errorMessage.setDebugMessage(errorObject.getString("debugMessage"));
            }

            if (errorObject.has("currentDate")) {
                errorMessage.setCurrentDate(errorObject.getString("currentDate"));
            }

        }

        return errorMessage;
    }


    /**
     * Reads resource booleans, so the answer follows the resource qualifiers of the current
     * configuration.
     */
    public static boolean getIsTablet() {
        return ClassicApplication.getContext().getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean getIs10InchTablet() {
        return ClassicApplication.getContext().getResources().getBoolean(R.bool.is10InchTablet);
    }


    /**
     * Maps 0, 1 and 2 to category names; any other index gives "".
     */
    public static String getCategory(int category) {
        String categoryType = "";
        switch (category) {
            case 0:
                categoryType = "Carnatic";
                break;
            case 1:
                categoryType = "Hindustani";
                break;
            case 2:
                categoryType = "Fusion";
                break;
            default:
                break;
        }
        return categoryType;
    }

    /**
     * Title for a category index, as the listing and search screens pass it to the artist screens
     * under "selected_category". 0 and 1 are the category names of getCategory; 2 (Fusion) takes the first
     * fusion_category_name entry, as the listing screens title it. 4 and 5 are "Artiste" and
     * "Instrument", the titles ArtistFragment treats as all categories. Any other index gives "".
     */
    public static String getCategoryTitle(int category) {
        Resources res = ClassicApplication.getContext().getResources();
        String categoryTitle = "";
        switch (category) {
            case 0:
            case 1:
                categoryTitle = getCategory(category);
                break;
            case 2:
                categoryTitle = res.getStringArray(R.array.fusion_category_name)[0];
                break;
            case 4:
                categoryTitle = "Artiste";
                break;
            case 5:
                categoryTitle = "Instrument";
                break;
            default:
                break;
        }
        return categoryTitle;
    }

    /**
     * To get the date in the given dormat
     *
     * @param date
     * @return
     */
    public static String getDate(String date) {

        // parse(String) reads from the start of the text and ignores anything after the matched
        // part, so a value with trailing fractional seconds or a zone marker still parses. The
        // result is the day, full month name and year, or null when the text does not parse.
        SimpleDateFormat toDf = DateTimeHelper.getDateFormater("yyyy-MM-dd'T'HH:mm:ss");

        String subscriptionStartDate = null;

        try {
            Date startSubscriptionDate = toDf.parse(date);
            SimpleDateFormat fromDf = DateTimeHelper.getDateFormater("dd MMMM yyyy");
            subscriptionStartDate = fromDf.format(startSubscriptionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return subscriptionStartDate;
    }

    /**
     * Shows a dialog built from view_success_dialog. The message is rendered as HTML, and both the
     * close icon and the OK button simply dismiss the dialog. Touches outside the dialog do not
     * cancel it.
     */
    public static void showPopupMessage(Context mContext, String title, String message) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.view_success_dialog,
                null);

        TextView txtTitle = layout.findViewById(R.id.alert_title);
        TextView txtMessage = layout.findViewById(R.id.alert_message);

        txtTitle.setText(title);
        txtMessage.setText(Html.fromHtml(message));

        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(layout);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);

        View close = layout.findViewById(R.id.dlg_close_btn);
        close.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        View btnOk = layout.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> alertDialog.dismiss());
        // show() can throw when the context's window is no longer valid, for example in a
        // finishing activity; the failure is only printed.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the whole string against rfc2822. An empty string fails the length check before the
     * pattern runs.
     */
    public static boolean checkValidEmail(String email) {
        if (email.length() > 0 && rfc2822.matcher(email).matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires exactly ten characters that also satisfy Patterns.PHONE, so input with a country
     * prefix or separators fails. getTrimmedPhoneNumber can reduce such input to ten digits first.
     */
    public static boolean isValidPhoneNumber(CharSequence phoneNumber) {
        if (phoneNumber.length() != 10) {
            return false;
        } else {
            return Patterns.PHONE.matcher(phoneNumber).matches();
        }
    }

    /**
     * Null or empty lists are ignored, so an earlier selection stays until clearRagasList removes
     * it.
     */
    public static void setSelectedRagas(Context context, ArrayList<String> ragasList) {
        if (ragasList != null && ragasList.size() > 0) {

            ClassicPrefUtils.getInstance(context).setArrayList("selected_ragas", ragasList);

        }
    }

    /**
     * Returns null when key is null. Any non-null key reads the list stored under
     * "selected_ragas".
     */
    public static  ArrayList<String> getSelectedRagas(Context context, String key) {
        ArrayList<String> selectedRagas = null;
        if(key != null) {
            selectedRagas =  ClassicPrefUtils.getInstance(context).getArrayList("selected_ragas");
        }
        return selectedRagas;
    }

    /**
     * Clears the list stored under the given key; passing "selected_ragas" undoes
     * setSelectedRagas.
     */
    public static void clearRagasList(Context context,String key) {
        ClassicPrefUtils.getInstance(context).clearList(key);
    }

    /**
     * Null is ignored, but an empty list is written, unlike setUserDetails, which skips empty
     * favourites.
     */
    public static void setUserFavouriteSongsList(ArrayList<String> songIds) {
        if(songIds != null) {

            ClassicPrefUtils.getInstance().setArrayList("pref_user_favourites", songIds);

        }
    }

    public static void setUserFavouriteVideosList(ArrayList<String> videosIds) {
        if(videosIds != null) {

            ClassicPrefUtils.getInstance().setArrayList("pref_user_favourites_video", videosIds);

        }
    }

    /**
     * Returns the song favourites list; the video list has no getter in this class.
     */
    public static ArrayList<String> getUserFavouriteList() {
        return ClassicPrefUtils.getInstance().getArrayList("pref_user_favourites");
    }

    public static Bitmap getBitmapImage(Context mContext, int image) {
        Resources res = mContext.getResources();
        return BitmapFactory.decodeResource(res, image);
    }


    /**
     * Reads the platform ANDROID_ID and, as a side effect, also stores it under
     * "current_device_id" unless it is empty.
     */
    public static String getDeviceId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        setCurrentDeviceID(context, android_id);
        return android_id;
    }

    //Manufacture and model name.
    public static String getDeviceName(Context context) {
        // Manufacturer and model are joined without a separator.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + model;
    }

    //Manufacture and model name without passing Context.
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + model;
    }

    /**
     * Delegates to onShareClick, which starts the chooser because an Activity is passed.
     */
    public static void shareSongUrl(Activity activity, ShareModel shareModel) {
        onShareClick(activity, shareModel);
    }

    /**
     * Builds a share chooser for the text message, plus a list of per-app intents so that mail
     * apps get a subject and the rfc822 type while other apps get plain text. The chooser is
     * started for a result with Constants.SHARE_SUCCESS as the request code. This happens only
     * when the context is an Activity; otherwise nothing is shown.
     */
    public static void onShareClick(final Context context, ShareModel shareModel) {
        Log.i(TAG, "onShareClick: SHARE INTENT");
        String fromName = ClassicPrefUtils.getInstance(context).getPrefString("name", "");
        Intent whatsAppIntent;

        // Falls back to the your_friend string when no display name is stored.
        fromName = TextUtils.isEmpty(fromName) ? context.getString(R.string.your_friend) : fromName;

        String subject = fromName + " has shared a song through Quavidor Classical";

        // Playlist shares replace the subject with the stored name plus EMAIL_PLAYLIST_SUBJECT.
        // This path reads the raw stored name, so the your_friend fallback does not apply to it.
        if (!TextUtils.isEmpty(shareModel.getmDescription()) && shareModel.getmDescription().contains("Playlist")) {
            subject = ClassicPrefUtils.getInstance(context).getPrefString("name", "") + Constants.EMAIL_PLAYLIST_SUBJECT;
        }

        // The message body is the caption line followed by the link on its own line.
        String msgBody = "Enjoy " + shareModel.getmCaption() + " on the Quavidor Classical app.\n" + shareModel.getmLink();

        whatsAppIntent = new Intent(android.content.Intent.ACTION_SEND);
        whatsAppIntent.setType("text/plain");
        whatsAppIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgBody);
        whatsAppIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        Intent sendIntent = Intent.createChooser(whatsAppIntent, "Share via");

        // Queries the apps that handle the plain ACTION_SEND intent, then rebuilds one explicit
        // intent per app so each can be set up on its own.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(whatsAppIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label, append it, and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msgBody);

            // Packages whose name contains "android.gm" get the subject and the message/rfc822
            // type.
            if (packageName.contains("android.gm")) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.setType("message/rfc822");
            }

            // LabeledIntent keeps each app's own label and icon, so the custom entries look like
            // normal chooser rows.
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(context.getPackageManager()), ri.icon));
        }

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // EXTRA_INITIAL_INTENTS adds these per-app intents to the chooser ahead of the targets it
        // finds for the base intent.
        sendIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(sendIntent, Constants.SHARE_SUCCESS);
        }
    }

    /**
     * Decodes an image file scaled down toward the requested size, using RGB_565 at two bytes per
     * pixel instead of four. The first decode reads only the bounds; the second decodes the pixels
     * with the chosen inSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromFile(String pathname, int reqWidth,
                                                     int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathname, options);

        // Calculate inSampleSize
        final int heightRatio = options.outHeight;
        final int widthRatio = options.outWidth;
        final int requiredHeight = reqHeight;
        final int requiredWidth = reqWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;

        // The height sets a first ratio, and if the width is still too large after that, the width
        // ratio replaces it. For example, a 4000x3000 image with a 1000x1000 request gives
        // round(3000/1000)=3, then 4000/3=1333 > 1000, so round(4000/1000)=4. BitmapFactory rounds
        // sample sizes down to a power of two, so a 3 would decode as 2.
        if (heightRatio > requiredHeight) {

            options.inSampleSize = Math.round((float) heightRatio
                    / (float) requiredHeight);
        }

        if (widthRatio / options.inSampleSize > requiredWidth) {

            options.inSampleSize = Math.round((float) widthRatio
                    / (float) requiredWidth);
        }


        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathname, options);
    }

    /**
     * Posts the local "action_show_subcription_dialog" broadcast that registerSubscriptionReceiver
     * listens for. MUSIC_TYPE is set to "radio" or "song" when the message matches either,
     * ignoring case; any other message sends the action without the extra. The message must be
     * non-null.
     */
    public static void sendSubscriptionBroadcast(Context context, String message) {
        Intent intent = new Intent();
        if (message.equalsIgnoreCase("radio")) {
            intent.putExtra("MUSIC_TYPE", "radio");
        }

        if (message.equalsIgnoreCase("song")) {
            intent.putExtra("MUSIC_TYPE", "song");
        }

        intent.setAction("action_show_subcription_dialog");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The "_new" action is not among the actions registerSubscriptionReceiver filters for, so
     * receivers registered through that method do not get this broadcast.
     */
    public static void sendNewSubscriptionBroadcast(Context context) {

        Intent intent = new Intent();
        intent.setAction("action_show_subcription_dialog_new");


        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Listens for the local "fcm_registration_complete" action. A null context or receiver makes
     * this a no-op.
     */
    public static void registerGCMTokenReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver((receiver),
                    new IntentFilter("fcm_registration_complete"));
        }
    }

    public static void unRegisterGCMTokenReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver((receiver));
    }

    /**
     * One receiver handles both subscription dialog actions; unregisterSubscriptionReceiver
     * removes it.
     */
    public static void registerSubscriptionReceiver(Context context, BroadcastReceiver subscriptionReceiver) {
        if (context != null && subscriptionReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_show_subcription_dialog");
            filter.addAction("action_show_subcription_dialog_2");
            LocalBroadcastManager.getInstance(context).registerReceiver(subscriptionReceiver, filter);
        }
    }


    /**
     * Song and radio status share the "song_status" action. Song broadcasts carry their value
     * under "song_id" and radio ones under "song_status", so receivers tell them apart by the
     * extras.
     */
    public static void sendSongStatusBroadcast(Context context, String songStatus) {
        Intent intent = new Intent();
        intent.setAction("song_status");
        intent.putExtra("song_id", songStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void sendRadioStatusBroadcast(Context context, String radioStatus) {
        Intent intent = new Intent();
        intent.setAction("song_status");
        // Any status other than "media_closed" is sent as an empty "song_status" value.
        if (radioStatus.equals("media_closed")) {
            intent.putExtra("song_status", "media_closed");
        } else {
            intent.putExtra("song_status", "");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Announces a download id under the "download_status" action, which registerEncryptionReceiver
     * listens for.
     */
    public static void sendEncryptionStatusBroadcast(Context context, long downloadedSongId) {
        Intent intent = new Intent();
        intent.setAction("download_status");
        intent.putExtra("download_id", downloadedSongId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Carries the connectivity flag and a caller-defined message type to receivers added by
     * registerNetworkStatusReceiver.
     */
    public static void sendNetworkStatusReceiver(Context context, boolean networkStatus, String messageType) {
        Intent intent = new Intent();
        intent.setAction("network_status");
        intent.putExtra("network_status",networkStatus);
        intent.putExtra("network_status_type", messageType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Like the other unregister helpers, this returns early on a null context and passes the
     * receiver through as given.
     */
    public static void unregisterSubscriptionReceiver(Context context, BroadcastReceiver subscriptionReceiver) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(subscriptionReceiver);
    }


    public static void registerSongStatusReceiver(Context context, BroadcastReceiver songSataus) {
        if (context != null && songSataus != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("song_status");
            LocalBroadcastManager.getInstance(context).registerReceiver(songSataus, filter);
        }
    }

    public static void registerNetworkStatusReceiver(Context context, BroadcastReceiver networkStatus) {
        if (context != null && networkStatus != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("network_status");
            LocalBroadcastManager.getInstance(context).registerReceiver(networkStatus, filter);
        }
    }

    public static void unregisterNetworkStatusReceiver(Context context, BroadcastReceiver networkStatus) {

        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(networkStatus);
    }

    public static void unregisterSongStatusReceiver(Context context, BroadcastReceiver songSataus) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(songSataus);
    }

    /**
     * Uses the same "song_status" filter as registerSongStatusReceiver, so a radio receiver also
     * gets song broadcasts, and the reverse.
     */
    public static void registerRadioStatusReceiver(Context context, BroadcastReceiver songSataus) {
        if (context != null && songSataus != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("song_status");
            LocalBroadcastManager.getInstance(context).registerReceiver(songSataus, filter);
        }
    }
    public static void unregisterRadioStatusReceiver(Context context, BroadcastReceiver songSataus) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(songSataus);
    }

    /**
     * Takes a ContextWrapper, so activities, services and the application object can all be
     * passed.
     */
    public static void registerEncryptionReceiver(ContextWrapper context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("download_status");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }
    }

    public static void unRegisterEncryptionReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * @param email
     * @return boolean
     */

    public static boolean isValidEmailId(String email) {
        // Uses the platform Patterns.EMAIL_ADDRESS instead of the rfc2822 pattern used by
        // checkValidEmail, so the two checks can disagree on the same address.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Reduces a phone number to ten digits, or returns "" when it does not fit.
     * getValidLengthOfNumber picks the expected length from the prefix, the length must match
     * exactly, the prefix is cut off, and the remaining ten digits must not start with 0. For
     * example, "01234567890" expects 11 and gives "1234567890", "+911234567890" expects 13 and
     * gives the same, and "12345" expects 10 and gives "".
     */
    public static String getTrimmedPhoneNumber(String phoneNumber) {
        String trimmedPhoneNumber = "";

        if (TextUtils.isEmpty(phoneNumber)) {
            return trimmedPhoneNumber;
        }
        trimmedPhoneNumber = phoneNumber.trim();
        if (TextUtils.isEmpty(trimmedPhoneNumber)) {
            return trimmedPhoneNumber;
        }
        int phoneNumberLength = getValidLengthOfNumber(trimmedPhoneNumber);
        if (trimmedPhoneNumber.length() != phoneNumberLength) {
            return "";
        }

        // Because the length was checked to equal phoneNumberLength, this index is 0, 1, 2 or 3,
        // and the substring always leaves exactly ten characters.
        int startSubStringIndex = phoneNumberLength - 10;
        if (startSubStringIndex < 0) {
            startSubStringIndex = 0;
        }
        trimmedPhoneNumber = trimmedPhoneNumber.substring(startSubStringIndex);
        if (TextUtils.isEmpty(trimmedPhoneNumber)) {
            return "";
        }
        // The pattern allows digits only and a non-zero first digit, so letters, spaces or a
        // leading 0 left after the prefix is cut all reject the number.
        Pattern pattern = Pattern.compile("^[1-9][0-9]*$", Pattern.CASE_INSENSITIVE);
        if (pattern.matcher(trimmedPhoneNumber).matches()) {
            return trimmedPhoneNumber;
        }

        return "";
    }

    /**
     * A prefix of "0" expects 11 characters, "91" expects 12 and "+91" expects 13; anything else
     * expects 10. The prefixes are tested in that order.
     */
    private static int getValidLengthOfNumber(String trimmedPhoneNumber) {
        return trimmedPhoneNumber.startsWith("0") ? 11 : trimmedPhoneNumber.startsWith("91") ? 12 : trimmedPhoneNumber.startsWith("+91") ? 13 : 10;
    }

    /**
     * Gives the same value as getSDKVersion without needing a context.
     */
    public static int getAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean hasLOLLIPOP() {
        return true;
    }

    public static boolean hasKITKAT() {
        return true;
    }

    public static boolean hasJELLYBEAN_MR1() {
        return true;
    }

    public static boolean hasJELLYBEAN() {
        return true;
    }

    public static boolean hasICS() {
        return true;
    }

    public static boolean hasHoneycombMR1() {
        return true;
    }

    public static boolean hasHoneycomb() {
        return true;
    }

    public static boolean currentVersionSupportBigNotification() {
        return true;
    }

    /**
     * Appends without checking for duplicates, so the same fragment added twice appears twice.
     */
    public static void addFragmentToPagerList(Fragment fragment) {
        fragmentPagerList.add(fragment);
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it show
     * through getToolBarArrayList.
     */
    public static void setToolBarArrayList(ArrayList<ClassicToolBar> toolBarArrayList) {
        ClassicUtil.toolBarArrayList = toolBarArrayList;
    }

    public static ArrayList<ClassicToolBar> getToolBarArrayList() {
        return toolBarArrayList;
    }

    public static ArrayList<Fragment> getFragmentToPagerList() {
        return fragmentPagerList;
    }

    /**
     * Saves the remember-me fields under "pref_user_email", "pref_user_password" and
     * "phone_number"; getRememberUserDetails reads them back and ClearUserSignInDetails blanks the
     * first two. A null rememberUser writes nothing.
     */
    public static void setRememberUserDetails(Context context, RememberUser rememberUser) {

        if(rememberUser != null) {

            if(!TextUtils.isEmpty(rememberUser.getEmail())) {
                ClassicPrefUtils.getInstance(context).editPrefString("pref_user_email", rememberUser.getEmail());
                if(TextUtils.isEmpty(rememberUser.getPhoneNumber())) {
                    ClassicPrefUtils.getInstance(context).editPrefString("phone_number", rememberUser.getPhoneNumber());
                }
            }

            if(!TextUtils.isEmpty(rememberUser.getPassword())) {
                ClassicPrefUtils.getInstance(context).editPrefString("pref_user_password", rememberUser.getPassword());
            }

            if (!TextUtils.isEmpty(rememberUser.getPhoneNumber())) {
                ClassicPrefUtils.getInstance(context).editPrefString("phone_number", rememberUser.getPhoneNumber());
                if(TextUtils.isEmpty(rememberUser.getEmail())) {
                    ClassicPrefUtils.getInstance(context).editPrefString("pref_user_email", rememberUser.getEmail());
                }
            }
        }
    }

    /**
     * Always returns an object; with a null context its fields stay unset. The log shows only
     * whether a password is stored, never the password itself.
     */
    public static RememberUser getRememberUserDetails(Context context) {
        RememberUser rememberUser = new RememberUser();
        if(context != null) {
            rememberUser.setEmail(ClassicPrefUtils.getInstance(context).getPrefString("pref_user_email", null));
            rememberUser.setPassword(ClassicPrefUtils.getInstance(context).getPrefString("pref_user_password", null));
            rememberUser.setPhoneNumber(ClassicPrefUtils.getInstance(context).getPrefString("phone_number", null));
            Log.d("REMEMBERME", "GET " + rememberUser.getEmail());
            Log.d("REMEMBERME", "GET password set: " + !TextUtils.isEmpty(rememberUser.getPassword()));
        }
        return rememberUser;
    }

    /**
     * The medium and high flags are independent booleans, so setting one does not clear the other.
     */
    public static void setMediumQualityBitrate(boolean mediumQuality) {
        bitRateChecked = mediumQuality;
    }

    public static boolean getMediumQualityBitrate() {
        return bitRateChecked;
    }

    public static void setHighQualityBitrate(boolean mediumQuality) {
        bitRateCheckedHigh = mediumQuality;
    }

    public static boolean getHighQualityBitrate() {
        return bitRateCheckedHigh;
    }

    /**
     * Builds the "added to playlist" message with only the playlist name in bold. For example,
     * "Raga" and "Evening" give a 32-character message, and the bold span runs from 32-7=25 to 32.
     * Returns null if either name is empty.
     */
    public static SpannableStringBuilder getPlaylistMessage(String songName, String playListName) {
        String message;
        SpannableStringBuilder mPlayListSnnaableMessage = null;
        if (!TextUtils.isEmpty(songName) && !TextUtils.isEmpty(playListName)) {
            message = "\"" + songName + "\" has been added to " + playListName;
            mPlayListSnnaableMessage = new SpannableStringBuilder(message);
            mPlayListSnnaableMessage.setSpan(new StyleSpan(Typeface.BOLD), message.length() - playListName.length(), message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mPlayListSnnaableMessage;

    }

    /**
     * Blanks the remember-me email and password to "" instead of removing them, so
     * getRememberUserDetails then returns empty strings rather than null. The stored phone number
     * is kept.
     */
    public static void ClearUserSignInDetails(Context context) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefString("pref_user_email", "");
            ClassicPrefUtils.getInstance(context).editPrefString("pref_user_password", "");
        }
    }

    /**
     * Joins the names with commas and no spaces. For example, {"A","B"} builds "A,B," and the
     * final comma is cut, giving "A,B"; null or empty arrays give "", and null elements appear as
     * "null".
     */
    public static String getArtistNames(String[] artistArray) {
        StringBuilder stringBuilder = null;
        String artistNames = "";
        // Arrays.toString of a non-null array is never empty, since an empty array gives "[]", so
        // this check only guards against null. Empty arrays are caught by the length test below.
        if (artistArray != null && !TextUtils.isEmpty(Arrays.toString(artistArray))) {

            stringBuilder = new StringBuilder();

            for (String artistName : artistArray) {

                stringBuilder.append(artistName).append(",");

            }
        }

        if (stringBuilder != null && stringBuilder.length() > 0) {

            artistNames = stringBuilder.substring(0, (stringBuilder.length() - 1));
        }
        return artistNames;
    }

    /**
     * Get version name
     *
     * @return The version string , null if error
     */
    public static String getApplicationVersionName(Context context) {
        // Returns the cached value after the first successful lookup. When the lookup fails,
        // clientVersion stays null and null is returned, so the next call tries again.
        if (clientVersion != null) {
            return clientVersion;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            clientVersion = info.versionName;
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("", e);
        }
        return clientVersion;
    }

    /**
     * Inserts a size suffix before the last '.' based on the screen's densityDpi: below 160 gives
     * "_XXS", 160-239 "_XS", 240-279 "_S", 280-559 "_M", 560-639 "_L", and 640 or more "_XL". For
     * example, "x/hero.jpg" at 420 dpi becomes "x/hero_M.jpg". The URL must contain a '.', and
     * empty input gives "".
     */
    public static String getImageDensityUrl(String heroImageURL) {
        String imageURL = "";
        if (TextUtils.isEmpty(heroImageURL)) {
            return imageURL;
        }

        String heroImageURLTrimmed = heroImageURL.substring(0, heroImageURL.lastIndexOf('.'));

        String extension = heroImageURL.substring(heroImageURL.lastIndexOf('.'), heroImageURL.length());

        DisplayMetrics metrics = ClassicApplication.getContext().getResources().getDisplayMetrics();

        int screenDensity = metrics.densityDpi;

        if (screenDensity < 160) {

            imageURL = heroImageURLTrimmed + "_XXS" + extension;

        } else if (screenDensity >= 160 && screenDensity < 240) {

            imageURL = heroImageURLTrimmed + "_XS" + extension;

        } else if (screenDensity >= 240 && screenDensity < 280) {

            imageURL = heroImageURLTrimmed + "_S" + extension;

        } else if (screenDensity >= 280 && screenDensity < 320) {

            imageURL = heroImageURLTrimmed + "_M" + extension;

        } else if (screenDensity >= 320 && screenDensity < 400) {

            imageURL = heroImageURLTrimmed + "_M" + extension;

        } else if (screenDensity >= 400 && screenDensity < 480) {

            imageURL = heroImageURLTrimmed + "_M" + extension;

        } else if (screenDensity >= 480 && screenDensity < 560) {

            imageURL = heroImageURLTrimmed + "_M" + extension;

        } else if (screenDensity >= 560 && screenDensity < 640) {

            imageURL = heroImageURLTrimmed + "_L" + extension;

        } else if (screenDensity >= 640) {

            imageURL = heroImageURLTrimmed + "_XL" + extension;

        }

        return imageURL;
    }

    /**
     * Always uses the "_XXL" suffix, whatever the screen. Unlike getImageDensityUrl there is no
     * empty check, so the URL must be non-null and contain a '.'.
     */
    public static String getImageOfHigherDensityUrl(String heroImageURL) {
        String imageUrl = "";
        String heroImageURLTrimmed = heroImageURL.substring(0, heroImageURL.lastIndexOf('.'));
        String extension = heroImageURL.substring(heroImageURL.lastIndexOf('.'), heroImageURL.length());
        imageUrl = heroImageURLTrimmed + "_XXL" + extension;
        return imageUrl;

    }

    /**
     * Picks a category image variant: 10-inch tablets get "_sw720_xmdpi", then 7-inch tablets get
     * "_sw600_xmdpi", and everything else gets the suffix from getDensityName. The 10-inch check
     * runs first, so a device flagged as both gets the 720 variant. An empty URL or a null context
     * gives "".
     */
    public static String getImageDensityUrlCategory(Context context, String iamgeURL) {
        String url = "";

        if (TextUtils.isEmpty(iamgeURL)) {
            return url;
        }

        String heroImageURLTrimmed = iamgeURL.substring(0, iamgeURL.lastIndexOf('.'));

        String extension = iamgeURL.substring(iamgeURL.lastIndexOf('.'), iamgeURL.length());


        if (context != null && !TextUtils.isEmpty(iamgeURL)) {

            if (is10InchTablet(context)) {

                return heroImageURLTrimmed + "_sw720_xmdpi" + extension;
            }

            else if (is7InchTablet(context)) {

                return heroImageURLTrimmed + "_sw600_xmdpi" + extension;

            }
            else {

               return heroImageURLTrimmed  + getDensityName(context) + extension;

            }

        }

        return url;

    }

    /**
     * Compares the display density scale against exact values. Any value not listed, for example
     * 2.625, falls through to "_xhdpi"; 3.0 also maps to "_xhdpi", and only 4.0 gives "_xxhdpi".
     */
    public static String getDensityName(Context context) {

        double density = context.getResources().getDisplayMetrics().density;
        if (density == 0.75) {
            return "_mdpi";
        }
        if (density == 1.0) {
            return "_mdpi";
        }
        if (density == 1.33) {
            return "_hdpi";
        }
        if (density == 1.5) {
            return "_hdpi";
        }
        if (density == 2.0) {
            return "_xhdpi";
        }
        if (density == 3.0) {
            return "_xhdpi";
        }
        if (density == 4.0) {
            return "_xxhdpi";
        }
        return "_xhdpi";
    }

    public static boolean is10InchTablet(Context context) {

        return context.getResources().getBoolean(R.bool.is10InchTablet);
    }

    public static boolean is7InchTablet(Context context) {

        return context.getResources().getBoolean(R.bool.is7InchTablet);
    }

    public static final String getcurrentOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns a fixed string literal, independent of the installed package version that
     * getApplicationVersionName reads.
     */
    public static final String getAppVersion() {
        return "1.3.9.15";
    }


    public static boolean isGeneralSearch() {
        return mIsFromSearch;
    }

    /**
     * @param isGeneralSearch
     */
    public static void setIsGeneralSearch(boolean isGeneralSearch) {
        ClassicUtil.mIsFromSearch = isGeneralSearch;
    }

    /**
     * Returns null when nothing is stored and "" for a null context; logout removes this key.
     */
    public static String getNotificationReadDate(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefString("notification_read_date", null);
        } else {
            return "";
        }
    }

    public static boolean isSubscribedToNotification(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_subscribed_to_notification", false);
    }

    public static void setIsSubscribedToNotification(Context context, boolean isSubscribedToNotification) {
        ClassicPrefUtils.getInstance(context).editPrefBool("is_subscribed_to_notification", isSubscribedToNotification);
    }

    /**
     * Sends a play start or stop event only after RenewTokenManager confirms the token, so the
     * request goes out with a current token. If validation fails, the event is dropped without any
     * notice.
     */
    public static void sendSongStartAndStopTime(final Context context, final String mediaId, final String position, final String startOrStop,
                                                final String mediaType, final String playlistId, final boolean isOffline, final String offlinedLocation) {

        RenewTokenManager.getInstance().validateToken(context, new RenewTokenManager.IRenewTokenListener() {
            @Override
            public void onSuccess() {

                performMediaStartStopAnalytics(context, mediaId, position, startOrStop, mediaType, playlistId, isOffline, offlinedLocation);

            }

            @Override
            public void onFailed() {

            }
        }, TAG);


    }

    /**
     * Posts the analytics form to the URL that UrlConstants builds from the media id, type and
     * action. A "start" creates a new session id from the current time and stores it, while any
     * other action sends the stored id. A stop therefore has to follow its own start, and a second
     * start before the stop replaces the id.
     */
    private static void performMediaStartStopAnalytics(Context context, String mediaId, String position, String startOrStop, String mediaType, String playlistId,
                                                       boolean isOffline, String offlinedLocation) {
        String songAnalyticsUrl = UrlConstants.getMediaAnalyticsUrl(mediaId, mediaType, startOrStop);

        Map<String, String> params = new HashMap<>();

        if ("start".equals(startOrStop)) {
            params.put("startPosition", position);
            setUniqueIdForSong(context, Calendar.getInstance().getTimeInMillis());
            params.put("uniqueId", String.valueOf(getUniqueIdForSong(context)));
        } else {
            params.put("stopPosition", position);
            params.put("uniqueId", String.valueOf(getUniqueIdForSong(context)));
        }
        // Empty or null playlist ids are left out of the form.
        if (!TextUtils.isEmpty(playlistId)) {
            params.put("playlistId", playlistId);
        }


        params.put("player_type","local_player");

        // Offline playback adds the media type, an "offline" analytic type and the place where the
        // file is kept.
        if (isOffline) {
            params.put("media_type", mediaType);
            params.put("analyticType", "offline");
            params.put("offlinedLocation", offlinedLocation);
        }

        // The response and any error are only logged; nothing is retried.
        GsonRequest<SongTrack> songTrackRequest = new GsonRequest<SongTrack>(Request.Method.POST, songAnalyticsUrl, SongTrack.class, params, null,
                new Response.Listener<SongTrack>() {
                    @Override
                    public void onResponse(SongTrack response) {
                        if (response != null) {
                            Log.d(TAG, "Song Analytics sent" + response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Song Analytics error" + error);
            }
        });

        VolleyWrapper.getInstance(context).addToRequestQueue(songTrackRequest);
    }

    /**
     * Stores the notification count; getNotificationCount returns 0 when it is unset, and logout
     * removes it.
     */
    public static void setNotificationCount(Context context, int notificationCount) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefInt("notification_count", notificationCount);
        }
    }

    public static int getNotificationCount(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefInt("notification_count", 0);
        } else {
            return 0;
        }
    }

    public static void setIsCommentaryEnabled(Context context, boolean value) {

        ClassicPrefUtils.getInstance(context).editPrefBool("is_commentary_enabled", value);
    }

    public static boolean isCommentaryEnabled(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefBool("is_commentary_enabled", false);
    }

    /**
     * Caches the whole category response as Gson JSON in preferences; getCategoryResponse rebuilds
     * it.
     */
    public static void storeCategoryResponse(Context context, CategoriesData categoriesData) {
        Gson gson = new Gson();
        String json = gson.toJson(categoriesData);
        ClassicPrefUtils.getInstance(context).editPrefString("category_list_response", json);
    }

    public static CategoriesData getCategoryResponse(Context context) {

        CategoriesData categoriesData = null;
        if (context != null) {
            Type collectionType = new TypeToken<CategoriesData>() {
            }.getType();
            Gson gson = new Gson();
            // When nothing is stored, the default "" is parsed, and Gson returns null for empty
            // input, so callers get null for an empty cache.
            categoriesData = gson.fromJson(ClassicPrefUtils.getInstance(context).getPrefString("category_list_response", ""), collectionType);

        }
        return categoriesData;

    }

    /**
     * @param title
     * @param artist
     * @param description
     * @param duration
     * @param url
     * @param mimeType
     * @param imgUrl
     * @param thumbUrl
     * @param customData
     * @param type
     * @return
     */
    public static MediaInfo buildMediaInfo(String title,
                                           String artist, String description, int duration, String url,
                                           String mimeType, String imgUrl, String thumbUrl, JSONObject customData, int type) {

        // The metadata type is always movie. The stream type decides whether KEY_STUDIO is set to
        // "tv" or "video", and isCurrentCastingMediaIsTv reads that value back.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
       if (type == MediaInfo.STREAM_TYPE_LIVE) {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title);

            // The image URL is set as the encoded path of an otherwise empty Uri, so the string is
            // kept as given, without re-encoding.
            Uri.Builder builder = new Uri.Builder();
            WebImage image = new WebImage(builder.encodedPath(imgUrl).build());

            movieMetadata.addImage(image);
            movieMetadata.addImage(image);
            movieMetadata.putString(MediaMetadata.KEY_STUDIO, "tv");
            // duration is in seconds and is converted to milliseconds; callers in this class pass
            // 200, giving 200000 ms.
            return new MediaInfo.Builder(url)
                    .setStreamType(type)
                    .setContentType(mimeType)
                    .setMetadata(movieMetadata)
                    .setCustomData(customData)
                    .setStreamDuration(duration * 1000)
                    .build();
        } else {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title);

            Uri.Builder builder = new Uri.Builder();
            WebImage image = new WebImage(builder.encodedPath(imgUrl).build());

            movieMetadata.addImage(image);
            movieMetadata.addImage(image);
            movieMetadata.putString(MediaMetadata.KEY_STUDIO, "video");
            return new MediaInfo.Builder(url)
                    .setStreamType(type)
                    .setContentType(mimeType)
                    .setMetadata(movieMetadata)
                    .setStreamDuration(duration * 1000)
                    .setCustomData(customData)
                    .build();
        }
    }

    /**
     * Flattens a MediaInfo into a Bundle. Standard metadata keys keep their Cast names, while
     * content id, content type, stream info, image URLs and custom data go under fixed string
     * keys. Null input gives null.
     */
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) {
            return null;
        }
        MediaMetadata metadata = info.getMetadata();
        Bundle mediaWrapper = new Bundle();
        mediaWrapper.putString(MediaMetadata.KEY_TITLE,
                metadata.getString(MediaMetadata.KEY_TITLE));
        mediaWrapper.putString(MediaMetadata.KEY_SUBTITLE,
                metadata.getString(MediaMetadata.KEY_SUBTITLE));
        mediaWrapper.putString(MediaMetadata.KEY_ALBUM_TITLE,
                metadata.getString(MediaMetadata.KEY_ALBUM_TITLE));
        mediaWrapper.putString(MediaMetadata.KEY_ALBUM_ARTIST,
                metadata.getString(MediaMetadata.KEY_ALBUM_ARTIST));
        mediaWrapper.putString(MediaMetadata.KEY_COMPOSER,
                metadata.getString(MediaMetadata.KEY_COMPOSER));
        mediaWrapper.putString(MediaMetadata.KEY_SERIES_TITLE,
                metadata.getString(MediaMetadata.KEY_SERIES_TITLE));
        mediaWrapper.putInt(MediaMetadata.KEY_SEASON_NUMBER,
                metadata.getInt(MediaMetadata.KEY_SEASON_NUMBER));
        mediaWrapper.putInt(MediaMetadata.KEY_EPISODE_NUMBER,
                metadata.getInt(MediaMetadata.KEY_EPISODE_NUMBER));
        // The release date is stored as epoch milliseconds, and only when present.
        Calendar calendar = metadata.getDate(MediaMetadata.KEY_RELEASE_DATE);
        if (calendar != null) {
            mediaWrapper.putLong(MediaMetadata.KEY_RELEASE_DATE,
                    calendar.getTimeInMillis());
        }

        mediaWrapper.putInt("media-type", info.getMetadata().getMediaType());
        mediaWrapper.putString("movie-urls", info.getContentId());
        mediaWrapper.putString(MediaMetadata.KEY_STUDIO, metadata.getString(MediaMetadata.KEY_STUDIO));

        mediaWrapper.putString("content-type", info.getContentType());
        mediaWrapper.putInt("stream-type", info.getStreamType());
        mediaWrapper.putLong("stream-duration",
                info.getStreamDuration());

        // Image URLs are saved in order as strings; the key is left out when there are none.
        if (!metadata.getImages().isEmpty()) {
            ArrayList<String> images = new ArrayList<String>();
            for (WebImage image : metadata.getImages()) {
                images.add(image.getUrl().toString());
            }
            mediaWrapper.putStringArrayList("images", images);

        }

        JSONObject customData = info.getCustomData();
        if (customData != null) {
            mediaWrapper.putString("custom-data", customData.toString());
        }
        return mediaWrapper;
    }





    /**
     * Serialises any object with Gson and parses the result as an org.json object for use as Cast
     * custom data. Returns null when the JSON is not an object, for example when the object is
     * null and serialises to "null".
     */
    public static JSONObject getJsonObject(Object object) {
        Gson gson = new Gson();
        String jMedia = gson.toJson(object);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jMedia);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    /**
     * Rebuilds a MediaModel from Cast custom data through Deserializer, or returns null for a null
     * payload. The casting checks below use it for every media type.
     */
    public static MediaModel getVideo(JSONObject payload) {
        MediaModel media = null;
        if (payload != null) {
            String jMedia = payload.toString();
            Type collectionType = new TypeToken<MediaModel>() {
            }.getType();
            media = new Deserializer<MediaModel>().fromJSON(jMedia, collectionType);
        }
        return media;
    }

    /**
     * Adds an "Authorization: Bearer" header with the token only when one is stored; otherwise the
     * headers map is left unchanged.
     */
    public static void addAccessToken(Map<String, String> headers, android.content.Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(context))) {
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(context));
        }
    }

    /**
     * Casts a single video by building a one-item queue with autoplay and a two-second preload,
     * and loads it only when the local queue is empty. When the queue already has items, nothing
     * new is loaded. Exceptions are logged.
     */
    public static void constructVideoCastQueueAndPlay(Context context, Video video, String streamUrl, int type) {


        QueueDataProvider mQueueDataProvider = QueueDataProvider.getInstance();
        MediaQueueItem queueToPlay[] = new MediaQueueItem[1];
        queueToPlay[0] = new MediaQueueItem.Builder(
                getVideoMedeaInfo(context, video, streamUrl, type))
                .setAutoplay(true).setPreloadTime(2).build();

        int startIndex = 0;
        try {
            // Combined with the inner check, loading happens only when getCount() is 0, whether or
            // not the queue is detached.
            if (!mQueueDataProvider.isQueueDetached() || mQueueDataProvider.getCount() <= 0) {
                if (mQueueDataProvider.getCount() == 0) {
                    QueueDataProvider.getInstance().removeAll();

                    JSONObject jsonObject = getJsonObject(video);

                    loadQueue(queueToPlay, startIndex, jsonObject);

                } else {

                    mQueueDataProvider.getCurrentItemId();

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to add item to queue or play remotely", e);
        }
    }

    /**
     * Builds a one-item autoplay queue for a live stream and loads it with no extra custom data;
     * any exception is printed.
     */
    public static void constructLiveVideoCastQueueAndPlay(String tvShowId, String tvShowName, String tvShowImage, String streamUrl, int type) {
        MediaQueueItem queueToPlay[] = new MediaQueueItem[1];
        queueToPlay[0] = new MediaQueueItem.Builder(
                getVideoMedeaInfoLiveStream(tvShowId, tvShowName, tvShowImage, streamUrl, type))
                .setAutoplay(true).setPreloadTime(2).build();

        int startIndex = 0;
        try {
            loadQueue(queueToPlay, startIndex, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void loadQueue(MediaQueueItem[] queueToPlay, int startIndex, JSONObject jsonObject) throws Exception {

    }

    /**
     * Uses the density-specific thumbnail for both the image and the thumbnail, and the video's
     * own JSON as custom data, so the casting checks can read the media type back.
     */
    public static MediaInfo getVideoMedeaInfo(Context context, Video video, String videoUrl, int type) {
        return buildMediaInfo(video.getName(), "", video.getArtistName(), 200,
                videoUrl,
                "application/x-mpegurl",
                getImageDensityUrlCategory(context, video.getThumbnail()),
                getImageDensityUrlCategory(context, video.getThumbnail()),
                getJsonObject(video), type);
    }

    /**
     * Wraps the show id, name and banner in a TvCastModel, so getCurrentCastingTv can recover them
     * from the custom data.
     */
    public static MediaInfo getVideoMedeaInfoLiveStream(String tvShowId, String tvShowName, String tvShowImage, String streamUrl, int type) {
        TvCastModel tvCastModel = new TvCastModel();
        tvCastModel.setTvName(tvShowName);
        tvCastModel.set_id(tvShowId);
        tvCastModel.setTvBanner(tvShowImage);
        return buildMediaInfo(tvShowName, "", "", 200,
                streamUrl,
                "application/x-mpegurl",
                tvShowImage,
                tvShowImage,
                getJsonObject(tvCastModel), type);
    }





    /**
     * Makes the first case-insensitive match of pSearchText inside pText bold and clickable. For
     * example, "Read the Terms" with "terms" gives indexOfText 9 and endIndex 14. If the text is
     * empty or has no match, the TextView is left unchanged.
     */
    public static void setSpannableText(TextView pTxtView, String pText, String pSearchText, ClickableSpan click) {

        if (TextUtils.isEmpty(pText)) {
            return;
        }

        SpannableStringBuilder sb;

        String string = pText;
        String subString = pSearchText;

        int indexOfText = string.toLowerCase().indexOf(subString.toLowerCase());
        int endIndex = indexOfText + subString.length();

        // indexOf returns -1 when there is no match, so this guard skips setting any spans.
        if (indexOfText >= 0 && endIndex >= 0) {
            sb = new SpannableStringBuilder(string);

            sb.setSpan(new StyleSpan(Typeface.BOLD), indexOfText, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString ss = new SpannableString(sb);

            ss.setSpan(click, indexOfText, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            pTxtView.setText(ss);
            // LinkMovementMethod is what sends touches to the ClickableSpan, and the transparent
            // highlight hides the press colour it would otherwise draw.
            pTxtView.setMovementMethod(LinkMovementMethod.getInstance());

            pTxtView.setHighlightColor(Color.TRANSPARENT);

        }
    }


    /**
     * Builds the same dialog as the three-argument showPopupMessage, but with a custom OK label
     * and callbacks. Each caller listener runs before the dialog is dismissed, and a null listener
     * just dismisses it.
     */
    public static void showPopupMessage(Context mContext, String title, String message, String positiveButtonText, View.OnClickListener positiveButton, View.OnClickListener cancelButton) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.view_success_dialog,
                null);

        TextView txtTitle = layout.findViewById(R.id.alert_title);
        TextView txtMessage = layout.findViewById(R.id.alert_message);
        Button btnOk = layout.findViewById(R.id.btn_ok);

        txtTitle.setText(title);
        txtMessage.setText(Html.fromHtml(message));
        btnOk.setText(positiveButtonText);

        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(layout);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCanceledOnTouchOutside(false);

        View close = layout.findViewById(R.id.dlg_close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelButton != null) {
                    cancelButton.onClick(v);
                }
                alertDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveButton != null) {
                    positiveButton.onClick(v);
                }
                alertDialog.dismiss();
            }
        });

        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current Cast queue item's custom data and returns true only for media type
     * "video"; songs are just logged.
     */
    public static boolean isCurrentCastingMediaIsVideo() {
        MediaModel song = null;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            song = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (song != null) {
                if ("video".equals(song.getMediaType())) {
                    Log.d(TAG, "Current video name : " + (((Video) song).getName()));
                    return true;
                } else if ("song".equals(song.getMediaType())) {
                    Log.d(TAG, "Current Song name : " + (((Song) song).getName()));

                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the current Cast item's custom data has media type "song".
     */
    public static boolean isCurrentCastingMediaIsSong() {
        MediaModel song = null;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            song = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (song != null) {
                if ("song".equals(song.getMediaType())) {
                    Log.d(TAG, "Current Song name : " + (((Song) song).getName()));
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the current Cast item's custom data has media type "radio".
     */
    public static boolean isCurrentCastingMediaIsRadio() {
        MediaModel song = null;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            song = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (song != null) {
                if ("radio".equals(song.getMediaType())) {
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Unlike the other checks, this reads KEY_STUDIO from the metadata, where buildMediaInfo
     * writes "tv" for live streams, so it needs no custom data.
     */
    public static boolean isCurrentCastingMediaIsTv() {
        MediaInfo mediaInfo = null;
        MediaMetadata mediaMetadata = null;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null) {
            mediaInfo = QueueDataProvider.getInstance().getCurrentItem().getMedia();
            if (mediaInfo != null && mediaInfo.getMetadata() != null) {
                mediaMetadata = mediaInfo.getMetadata();
                if (mediaMetadata != null && "tv".equals(mediaMetadata.getString(MediaMetadata.KEY_STUDIO))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the current Cast item as a Video when its media type is "video", otherwise null.
     */
    public static Video getCurrentCastingVideo() {

        MediaModel song = null;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            song = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (song != null) {
                if ("video".equals(song.getMediaType())) {
                    Log.d(TAG, "Current video name : " + (((Video) song).getName()));
                    return ((Video) song);
                } else if ("song".equals(song.getMediaType())) {
                    Log.d(TAG, "Current Song name : " + (((Song) song).getName()));

                }
            }
        }
        return null;
    }


    /**
     * Builds the profile display name: the guest_user string for guests, otherwise the stored
     * name, falling back to the email and then the stored mobile number. Returns "" if none of
     * these is stored and null for a null context.
     */
    public static String getDisplayProfileName(Context context) {

        if (context == null) {
            return null;
        }
        String profileText = "";

        if (ClassicUtil.isGuestLoggedIn(context)) {
            profileText = context.getString(R.string.guest_user);
        } else {
            profileText = ClassicPrefUtils.getInstance(context).getPrefString("name", "");

            if (TextUtils.isEmpty(profileText)) {
                profileText = ClassicPrefUtils.getInstance(context).getPrefString("email", "");
            }

            if (TextUtils.isEmpty(profileText)) {
                profileText = ClassicPrefUtils.getInstance(context).getPrefString("account_kit_logged_in_mobile_number", "");
            }
        }

        return profileText;

    }

    public static void setIsGiftAvailable(Context context, boolean isGiftAvailable) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefBool("is_gift_available", isGiftAvailable);
        }
    }

    /**
     * Stores the number under the same key that getDisplayProfileName uses as its last fallback.
     */
    public static void setMobileNumber(Context context, String phoneNumber) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefString("account_kit_logged_in_mobile_number", phoneNumber);
        }
    }

    /**
     * Shares the "email" key with setUserDetails and getUserEmail.
     */
    public static void setEmail(Context context, String email) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefString("email", email);
        }
    }


    public static String getEmail(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefString("email","");
        } else {
            return "";
        }
    }

    public static boolean getIsGiftAvailable(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefBool("is_gift_available", false);
        }
        return false;
    }

    public static void setIsGiftActivatedDialogShown(Context context, boolean isGiftActivatedDialogShown) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefBool("gift_activated_dialog_staus", isGiftActivatedDialogShown);
        }
    }

    public static void setIsClassicalPromotionActivatedDialogShown(Context context, boolean isClassicalPromotionActivatedDialogShown) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefBool("PRAMOTION_COUPEN_dialog_staus", isClassicalPromotionActivatedDialogShown);
        }
    }

    public static boolean getIsGiftActivatedDialogShown(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefBool("gift_activated_dialog_staus", false);
        }
        return false;
    }

    public static void setGiftActiveStatus(Context context, boolean giftActive) {
        if ( context != null ) {
            Log.d(TAG,"Gift Active Status : " + giftActive);
            ClassicPrefUtils.getInstance(context).editPrefBool("is_gift_active", giftActive);
        }
    }

    public static boolean getGiftActiveStatus(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefBool("is_gift_active", false);
        }
        return false;
    }


    /**
     * Hides the soft keyboard using the given view's window token; a null view makes this a no-op.
     */
    public static void dismissKeyboard(final View viewToAttachTextWatcher, Context context) {
        if (viewToAttachTextWatcher != null) {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewToAttachTextWatcher.getWindowToken(),
                    0);
        }

    }

    /**
     * Returns the current Cast item as a TvCastModel when its custom data has media type "tv",
     * otherwise null.
     */
    public static TvCastModel getCurrentCastingTv() {
        MediaModel song;
        if (QueueDataProvider.getInstance().getCurrentItem() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            song = getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
            if (song != null) {
                if ("tv".equals(song.getMediaType())) {
                    return ((TvCastModel) song);
                }
            }
        }
        return null;
    }

    /**
     * @param type
     * @param radioName
     * @param context
     * @param radioId
     */
    public static void logRadioEvent(String type, String radioName, Context context, String radioId) {

        // Logs a "Radio_Played" event with the play type, current time, subscription status, id
        // and name. It always sends, unlike logSongEvent.
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", type);

        params.put("Play_Time", DateTimeHelper.getCurrentTime());
        params.put("Subscribed", ClassicUtil.getUserStatus(context));
        params.put("Media_ID", radioId);
        params.put("Media_Name", radioName);

        ClassicTracker.get().logEvent("Radio", "Radio_Played", "", params, true);
    }

    /**
     * @param type
     * @param songName
     * @param context
     * @param songId
     * @param mClassicMediaMetaData
     */
    public static void logSongEvent(String type, String songName, Context context, String songId, ClassicMediaMetadata mClassicMediaMetaData) {

        // Sets the same base fields as logRadioEvent, then adds song details below.
        HashMap<String, String> params = new HashMap<>();
        params.put("Type", type);

        params.put("Play_Time", DateTimeHelper.getCurrentTime());
        params.put("Subscribed", ClassicUtil.getUserStatus(context));
        params.put("Media_ID", songId);
        params.put("Media_Name", songName);


        MediaModel mediaModel = mClassicMediaMetaData.getMediaItem();

        // Radio items and a null media item send no event at all; anything else is treated as a
        // Song.
        if (mediaModel != null && !mediaModel.getMediaType().equals("radio")) {

            Song song = (Song) mediaModel;

            params.put("Commentary_Status", song.isCommentary() ? "On" : "Off");
            if (song.getArtistNames() != null && song.getArtistNames().length >= 1) {
                // Arrays.toString joins with ", ", and stripping the brackets leaves "A, B" for
                // {"A","B"}. Brackets inside the names are stripped too.
                params.put("Media_Artist", Arrays.toString(song.getArtistNames()).replace("[", "").replace("]", ""));
            }
            if (song.getInstrumentNames() != null && song.getInstrumentNames().length >= 1) {
                params.put("Media_Instrument", Arrays.toString(song.getInstrumentNames()).replace("[", "").replace("]", ""));
            }
            if (song.getRaagas() != null && song.getRaagas().length >= 1) {
                params.put("Media_Raaga", Arrays.toString(song.getRaagas()).replace("[", "").replace("]", ""));
            }

            ClassicTracker.get().logEvent("Song_Played", "Song_Played", "", params, true);
        }
    }

    /**
     * Returns the stored category modification marker, or null when unset; logout removes it.
     */
    public static String getCategoryLastModifiedDate(Context context) {
        return ClassicPrefUtils.getInstance(context).getPrefString("categoryLastModified", null);
    }

    /**
     * @param context
     * @param serverDate
     */
    public static void setCategoryLastModifiedDate(Context context, String serverDate) {
        ClassicPrefUtils.getInstance(context).editPrefString("categoryLastModified", serverDate);
    }

    /**
     * Returns the JSON string for an AppsFlyer purchase event: the device's AppsFlyer id, a fixed
     * "af_purchase" name, an optional currency and the event values. Revenue and currency are left
     * out when the plan or the value is null, and a JSONException gives "".
     */
    public static String getAppsflyerData(Context context, Plans mSubScriptionPlan, String contentType) {
        JSONObject eventValue = new JSONObject();
        JSONObject mainObject = new JSONObject();
        try {
            if (mSubScriptionPlan != null && mSubScriptionPlan.getAmount() != null) {
                eventValue.put("af_revenue", mSubScriptionPlan.getAmount());
            }
            eventValue.put("af_content_type", contentType);
            eventValue.put("af_quantity", "1");

            mainObject.put("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
            mainObject.put("eventName", "af_purchase");
            mainObject.put("af_events_api", "true");
            if (mSubScriptionPlan != null && mSubScriptionPlan.getCurrency() != null) {
                mainObject.put("eventCurrency", mSubScriptionPlan.getCurrency());
            }
            if (!TextUtils.isEmpty(eventValue.toString())) {
                // eventValue is put as a string, not an object, so the result holds escaped JSON
                // inside a field.
                mainObject.put("eventValue", eventValue.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        if (!TextUtils.isEmpty(mainObject.toString())) {
            return mainObject.toString();
        } else {
            return "";
        }
    }

    /**
     * Stores an epoch-millisecond timestamp; the getter returns 0 when it is unset or the context
     * is null.
     */
    public static void setRecentBrowseTimeForOfferMessage(Context context, long timestamp) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefLong("recentBrowseTimeForOfferMessage", timestamp);
        }
    }

    public static long getRecentBrowseTimeForOfferMessages(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefLong("recentBrowseTimeForOfferMessage", 0l);
        } else {
            return 0;
        }
    }

    public static void setRecentBrowseTime(Context context, long timestamp) {
        if (context != null) {
            ClassicPrefUtils.getInstance(context).editPrefLong("recentBrowseTime", timestamp);
        }
    }

    public static long getRecentBrowseTime(Context context) {
        if (context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefLong("recentBrowseTime", 0l);
        } else {
            return 0;
        }
    }

    /**
     * @param context
     * @param userType
     */
    public static void setUserType(Context context, String userType) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefString("user_type", userType);
        }
    }

    public static String getUserType(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefString("user_type", null);
        }
        return null;
    }

    /**
     * Returns whether sampling is enabled. Non-guests are blocked only when the status is
     * "notSubscribed" or "expired" (in any case), and guests are also blocked for free music. For
     * example, a guest with status "active" playing free music gets false, while a logged-in user
     * with a null status gets true.
     */
    public static boolean allowSampling(Context context, boolean isFreeMusic) {
        boolean isSamplingEnabled = true;
        String userStatus = ClassicUtil.getUserStatus(context);
        if(ClassicUtil.isGuestLoggedIn(context)) {
            if("notSubscribed".equalsIgnoreCase(userStatus) || "expired".equalsIgnoreCase(userStatus) || isFreeMusic) {
                isSamplingEnabled = false;
            }
        }  else if ("notSubscribed".equalsIgnoreCase(userStatus) || "expired".equalsIgnoreCase(userStatus)) {
            isSamplingEnabled = false;
        }
        return isSamplingEnabled;
    }

    /**
     * Stores the value as given, including null; getIMEINumber reads it back.
     */
    public static void setIMEINumber(Context context, String imeiNumber) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefString("imei", imeiNumber);
        }
    }

    public static void setSiNoNumber(Context context, String siNoNumber) {
        if ( context != null ) {
            ClassicPrefUtils.getInstance(context).editPrefString("sino", siNoNumber);
        }
    }

    public static String getIMEINumber(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefString("imei",null);
        }
        return null;
    }

    public static String getSiNoNumber(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefString("sino",null);
        }
        return null;
    }

    public static boolean isPramotionCoupenAvailable(Context context) {
        if(context != null) {
            return ClassicPrefUtils.getInstance(context).getPrefBool("pramotion_coupen_available_status",false);
        } else {
            return false;
        }
    }
    /**
     * Writes the flag that getSubscriptionAutoRenewStatus reads, which is false when unset.
     */
    public static void setSubscriptionAutoRenewalStatus(Context context, boolean isAutoRenewalStatus) {
        if(context != null) {
            ClassicPrefUtils.getInstance(context).editPrefBool("auto_renewal_status", isAutoRenewalStatus);
        }
    }
    public static boolean getSubscriptionAutoRenewStatus(Context context) {
        if ( context != null ) {
            return ClassicPrefUtils.getInstance(context).getPrefBool("auto_renewal_status", false);
        }
        return false;
    }
}

package com.quavidor.classic.ui.home;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddSongPlaylistResponse;
import com.quavidor.classic.model.AppUpdateResponse;
import com.quavidor.classic.model.NotificationListResponse;
import com.quavidor.classic.model.NotificationReadResponse;
import com.quavidor.classic.model.NotificationSubscribeResponse;
import com.quavidor.classic.model.UserProfile;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity. It listens to app-wide notifications while resumed, and runs the
 * token-checked network flows for notification counts, messaging registration, app update prompts
 * and deep-linked songs or playlists.
 */
public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, IFragmentInteractionListener,
        NotificationManager.Observer, IStartPlaylistSong, IFragmentLaunchListener, SubscriptionCallback, SlidingPanelController,
        VideoController, VideoPlayerEventsListener, OnToolbarMenuItemFetchedListener, OnToolbarClickListener,
        OnToolbarMenuItemClickListener, PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {

    /**
     * Used as the log tag and passed to the network and token calls in this class.
     */
    private static final String TAG;

    private BroadcastReceiver mGCMRegistrationBroadcastReceiver;
    private RequestQueue mVolleyQueue;
    private String mBucketId;
    /**
     * mIsFromGCMDeepLink is checked and cleared by the next notification count response.
     */
    private boolean mRecentAvailable, mIsFromGCMDeepLink;

    private String mInitiatedSongId;

    /**
     * fetches the user details and computes the trial or subscription days left
     */
    private void validateTokenAndGetUserStatus() {
        ResponseCallback<UserProfile> requestCallback = new ResponseCallback<UserProfile>() {

            @Override
            public void onSuccess(UserProfile response) {
                // Days left are computed only for a locally stored status of "trial" or
                // "subscribed", compared case-insensitively. They are also computed only when the
                // server count is above 0.
                String status = ClassicUtil.getUserStatus(HomeActivity.this);
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase("trial")) {
                        if (response.getData().getTrialLeft() > 0) {
                            // The plural form is chosen by the day count. For example, 1 selects
                            // the singular string and 5 the plural one.
                            getResources().getQuantityString(R.plurals.trail_left_days, response
                                    .getData().getTrialLeft(), response.getData().getTrialLeft());
                        }
                    } else if (status.equalsIgnoreCase("subscribed")) {
                        if (response.getData().getSubscriptionLeft() > 0) {
                            getResources().getQuantityString(R.plurals.subscription_left_days, response
                                    .getData().getSubscriptionLeft(), response.getData().getSubscriptionLeft());

                        }
                    }

                }
            }

            @Override
            public void onFailure(ErrorResponse error) {
                if (error != null) {
                    Log.d(TAG, error.toString());
                }
            }
        };
        // TAG is passed along as the request tag.
        NetworkManager.getInstance(this).getUserDetails(this, requestCallback, TAG);
    }

    /**
     * Returns true at most once per day-long window and moves the stored time forward whenever it
     * does, so calling it has a side effect.
     */
    private boolean isADayElapsed() {
        Calendar calTime = Calendar.getInstance();
        long currentTime = calTime.getTimeInMillis();
        long recentBrowseTime = ClassicUtil.getRecentBrowseTime(this);
        // A stored value of 0 means no browse time was ever recorded. The first call stores the
        // current time and counts as a day elapsed.
        if (recentBrowseTime == 0) {
            ClassicUtil.setRecentBrowseTime(this, currentTime);
            return true;
        } else {
            calTime = Calendar.getInstance();
            long timeDiff = calTime.getTimeInMillis() - recentBrowseTime;
            int NO_OF_DAYS = 1;
            // Integer division counts only whole elapsed days. For example, 36 hours is 129600000
            // ms, divided by 86400000 gives 1, so this returns true. 23 hours gives 0, so it
            // returns false. If the clock went back, the difference is negative and the result
            // stays false.
            if ((timeDiff / (1000 * 60 * 60 * 24)) >= NO_OF_DAYS) {
                ClassicUtil.setRecentBrowseTime(this, currentTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Casting TV or video content turns the recently-played flag off. Otherwise the flag is left
     * unchanged.
     */
    private void hideRecentlyPlayedIfVideoOrTvCasting() {
        if ((ClassicUtil.isCurrentCastingMediaIsTv() || ClassicUtil.isCurrentCastingMediaIsVideo())) {
            mRecentAvailable = false;
        }
    }

    /**
     * The update check runs only after the token is confirmed. Offline, or when validation fails,
     * nothing happens and no prompt is shown.
     */
    private void validateTokenAndCheckAppUpdateStatus() {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    checkAppUpdateStatus();
                }

                @Override
                public void onFailed() {

                }
            };
            RenewTokenManager.getInstance().validateToken(this, listener, TAG);
        }
    }

    private void checkAppUpdateStatus() {
        if (ClassicUtil.isNetworkConnected(this)) {
            Map<String, String> params = new HashMap<>();
            // The server decides whether an update is needed from the platform and the installed
            // version name.
            params.put("platform", "android");
            params.put("version", ClassicUtil.getApplicationVersionName(this));
            GsonRequest<AppUpdateResponse> request = new GsonRequest<>(Request.Method.POST, UrlConstants.getAppUpdateStatusUrl(),
                    AppUpdateResponse.class, params, null, new Response.Listener<AppUpdateResponse>() {
                @Override
                public void onResponse(AppUpdateResponse response) {
                    handleAppUpdateStatusResponse(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            mVolleyQueue.add(request);
        }
    }

    private void handleAppUpdateStatusResponse(AppUpdateResponse appUpdateResponse) {
        String header = appUpdateResponse.getData().getHeader();
        String message = appUpdateResponse.getData().getMessage();
        // A mandatory update uses its own dialog. An optional one offers update or
        // remind-me-later, and only the positive action opens the store.
        if (appUpdateResponse.getData().isMandatory()) {
            showMandatoryUpdateDialog(header, message);
        } else {
            AlertDialogFragment.AlertPositiveActionListener positiveActionListener = new AlertDialogFragment.AlertPositiveActionListener() {

                @Override
                public void onPositiveAction() {
                    openAppInPlayStore();
                }
            };
            showAlert(header, message, getString(R.string.update), getString(R.string.remind_me_later), positiveActionListener, null, false);
        }
    }

    private void showMandatoryUpdateDialog(String header, String message) {
        AlertDialogFragment.AlertPositiveActionListener positiveActionListener = new AlertDialogFragment.AlertPositiveActionListener() {

            @Override
            public void onPositiveAction() {
                openAppInPlayStore();
            }
        };
        // The empty negative label leaves the mandatory dialog with only the update action.
        showMandatoryUpdate(header, message, getString(R.string.update), "", positiveActionListener, null, false);
    }

    private void openAppInPlayStore() {
        final String appPackageName = getPackageName();
        try {
            // The store app's market scheme is tried first. If no app can handle it, startActivity
            // throws ActivityNotFoundException and the web page is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // This second startActivity is not wrapped in a try block, so its exceptions
            // propagate.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);
        }
    }

    /**
     * renews the token and fetch the notification count
     */
    public void renewTokenAndFetchNotificationCount() {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    fetchNotificationCount();
                }

                @Override
                public void onFailed() {
                }

            };
            RenewTokenManager.getInstance().validateToken(this, listener, TAG);
        }
    }

    /**
     * registers the receiver for the messaging token
     */
    private void registerGCMTokenReceiver() {
        ClassicUtil.registerGCMTokenReceiver(this, mGCMRegistrationBroadcastReceiver);
    }

    /**
     * fetch the notification count from the server
     */
    private void fetchNotificationCount() {
        Map<String, String> params = new HashMap<String, String>();
        // The device id is part of the URL, and the params map is sent empty.
        GsonRequest<NotificationListResponse> jsObjRequest = new GsonRequest<NotificationListResponse>(Request.Method.GET, UrlConstants.getNotificationCountUrl(ClassicUtil.getDeviceId(this)), NotificationListResponse.class, params, null, new Response.Listener<NotificationListResponse>() {

            @Override
            public void onResponse(NotificationListResponse response) {
                int notiCount = response.getCount();
                // After a launch from a messaging deep link, the fetched count is lowered by one.
                // The flag is cleared first, so only the first count fetch after that launch is
                // adjusted.
                if (mIsFromGCMDeepLink) {
                    mIsFromGCMDeepLink = false;
                    notiCount--;
                }
                // The count must be stored before notifyNotificationCountChange runs, because that
                // method reads the stored value rather than the local one.
                ClassicUtil.setNotificationCount(HomeActivity.this, notiCount);
                notifyNotificationCountChange();
                updateNotificationCount(notiCount);
                // The read status for the opened bucket is sent whether or not the count fetch
                // succeeds. The failure listener repeats this call.
                if (mBucketId != null) {
                    validateTokenAndSendNotificationRead(mBucketId);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch resets the stored count to 0 and still notifies observers, so
                // badges do not keep an old number.
                ClassicUtil.setNotificationCount(HomeActivity.this, 0);
                notifyNotificationCountChange();
                if (mBucketId != null) {
                    validateTokenAndSendNotificationRead(mBucketId);
                }
            }
        });
        VolleyWrapper.getInstance(HomeActivity.this).addToRequestQueue(jsObjRequest);
    }

    private void notifyNotificationCountChange() {
        Bundle bundle = new Bundle();
        // Observers receive the persisted count under the "notification_count" key.
        bundle.putInt("notification_count", ClassicUtil.getNotificationCount(this));
        NotificationManager.getInstance().notifyObservers(Notification.UPDATE_NOTIFICATION_COUNT, bundle);
    }

    /**
     * validates the token and send notification read status to the server
     */
    private void validateTokenAndSendNotificationRead(final String bucketId) {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    sendNotificationReadStatus(bucketId);
                }

                @Override
                public void onFailed() {
                }
            };
            RenewTokenManager.getInstance().validateToken(this, listener, TAG);
        }
    }

    /**
     * send notification read status to the server
     */
    private void sendNotificationReadStatus(String bucketId) {
        Map<String, String> params = new HashMap<>();
        params.put("android", "android");
        params.put("deviceId", ClassicUtil.getDeviceId(this));
        // The bucket id goes in the URL. Both the success and the error response are ignored.
        GsonRequest<NotificationReadResponse> request = new GsonRequest<>(Request.Method.POST, UrlConstants.getNotificationReadUrl(bucketId), NotificationReadResponse.class, params, null, new Response.Listener<NotificationReadResponse>() {

            @Override
            public void onResponse(NotificationReadResponse response) {
                // Currently doing nothing
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Currently doing nothing
            }
        });
        VolleyWrapper.getInstance(this).addToRequestQueue(request);
    }

    /**
     * listens for the messaging token and registers the device with the server once it is stored
     */
    private void registerDeviceWithGCM() {
        // Registration is skipped once the server has accepted this device, or while offline. In
        // either case this call does not assign the receiver field.
        if (ClassicUtil.isSubscribedToNotification(this) || !ClassicUtil.isNetworkConnected(this)) {
            return;
        }
        mGCMRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The token is read from preferences, not from the broadcast intent. A null value
                // means getFcmToken has not stored one yet, so nothing is sent.
                String regId = ClassicPrefUtils.getInstance(HomeActivity.this).getPrefString("fcm_token", null);
                if (regId != null) {
                    renewTokenAndRegisterDeviceWithServer(regId);
                }
            }
        };

        registerGCMTokenReceiver();
    }

    private void renewTokenAndRegisterDeviceWithServer(final String regId) {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    registerWithServer(regId);
                }

                @Override
                public void onFailed() {
                }
            };
            RenewTokenManager.getInstance().validateToken(this, listener, TAG);
        }
    }

    /**
     * Fetches the messaging token asynchronously. On failure, only a warning is logged and no
     * token is stored.
     */
    private void getFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Stored under the same "fcm_token" key that the registration receiver
                        // reads.
                        ClassicPrefUtils.getInstance(HomeActivity.this).editPrefString("fcm_token", token);
                        Log.d(TAG, "FCM Token received");
                    }
                });
    }

    private void registerWithServer(final String regId) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", ClassicUtil.getDeviceId(this));
        params.put("deviceName", ClassicUtil.getDeviceName());
        params.put("token", regId);
        params.put("device", "android");
        // The user id goes into the URL, and the device id, name and token go into the POST body.
        GsonRequest<NotificationSubscribeResponse> request = new GsonRequest<>(Request.Method.POST, UrlConstants.getNotificationSubscribeURL(ClassicUtil.getUserId(this)), NotificationSubscribeResponse.class, params, null, new Response.Listener<NotificationSubscribeResponse>() {

            @Override
            public void onResponse(NotificationSubscribeResponse response) {
                // Marking the device as subscribed makes later registerDeviceWithGCM calls return
                // early. A failed request leaves the flag unset, so registration is tried again
                // next time.
                ClassicUtil.setIsSubscribedToNotification(HomeActivity.this, true);
                Log.d(TAG, "GCM registered");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.d("unable to register FCM to server.");
            }
        });
        VolleyWrapper.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onPause() {
        // Everything registered while resumed is released here, including the observers, the token
        // receiver and the cast callbacks.
        super.onPause();
        unRegisterVideoCastConsumer();
        unSubscribeNotifications();
        unRegisterGCMTokenReceiver();
        unRegisterChromeCastMiniPlayerCallbacks();
    }

    private void unRegisterGCMTokenReceiver() {
        ClassicUtil.unRegisterGCMTokenReceiver(this, mGCMRegistrationBroadcastReceiver);
    }

    /**
     * registers this activity as observer of the app notifications
     */
    private void subscribeNotifications() {
        // Each notification type added here needs a matching removal in unSubscribeNotifications.
        // Otherwise this activity keeps receiving it after onPause.
        NotificationManager.getInstance().addObserver(Notification.SETTINGS_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.VOUCHER_APPLIED_SUCCESSFULLY, this);
        NotificationManager.getInstance().addObserver(Notification.EXTRA_TRAIL_APPLIED_SUCCESSFULLY, this);
        NotificationManager.getInstance().addObserver(Notification.NOTIFICATION_RECEIVED, this);
        NotificationManager.getInstance().addObserver(Notification.DEVICE_DEELINKED, this);
        NotificationManager.getInstance().addObserver(Notification.MANDATORY_APP_UPDATE, this);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_STARTED, this);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_STOPPED, this);
        NotificationManager.getInstance().addObserver(Notification.TV_FRAGMENT_VISIBLE, this);
        NotificationManager.getInstance().addObserver(Notification.TV_FRAGMENT_HIDDEN, this);
        NotificationManager.getInstance().addObserver(Notification.UPDATE_NOTIFICATION_COUNT, this);
        NotificationManager.getInstance().addObserver(Notification.DIALOG_VISIBILITY, this);
        NotificationManager.getInstance().addObserver(Notification.UPDATE_USER_CONTENT, this);
        NotificationManager.getInstance().addObserver(Notification.CAST_SHOW_SUBSCRIPTION_DIALOG, this);
        NotificationManager.getInstance().addObserver(Notification.STOP_VIDEO_CAST, this);
        NotificationManager.getInstance().addObserver(Notification.UPDATE_PROFILE, this);
        NotificationManager.getInstance().addObserver(Notification.SHOW_USAGE_OVER_DIALOG, this);
        NotificationManager.getInstance().addObserver(Notification.SHOW_RATE_AND_REVIEW_DIALOG, this);
        NotificationManager.getInstance().addObserver(Notification.NETWORK_STATE_CHANGED, this);
        NotificationManager.getInstance().addObserver(Notification.POST_BROWSING_ANALYTICS_FILE, this);
    }

    /**
     * removes this activity as observer of the app notifications
     */
    private void unSubscribeNotifications() {
        // Same set of types as subscribeNotifications, in a different order. Order does not
        // matter, but the two lists must stay equal.
        NotificationManager.getInstance().removeObserver(Notification.SETTINGS_CHANGED, this);
        NotificationManager.getInstance().removeObserver(Notification.VOUCHER_APPLIED_SUCCESSFULLY, this);
        NotificationManager.getInstance().removeObserver(Notification.EXTRA_TRAIL_APPLIED_SUCCESSFULLY, this);
        NotificationManager.getInstance().removeObserver(Notification.NOTIFICATION_RECEIVED, this);
        NotificationManager.getInstance().removeObserver(Notification.DEVICE_DEELINKED, this);
        NotificationManager.getInstance().removeObserver(Notification.MANDATORY_APP_UPDATE, this);
        NotificationManager.getInstance().removeObserver(Notification.UPDATE_NOTIFICATION_COUNT, this);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_STARTED, this);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_STOPPED, this);
        NotificationManager.getInstance().removeObserver(Notification.TV_FRAGMENT_VISIBLE, this);
        NotificationManager.getInstance().removeObserver(Notification.TV_FRAGMENT_HIDDEN, this);
        NotificationManager.getInstance().removeObserver(Notification.UPDATE_USER_CONTENT, this);
        NotificationManager.getInstance().removeObserver(Notification.CAST_SHOW_SUBSCRIPTION_DIALOG, this);
        NotificationManager.getInstance().removeObserver(Notification.STOP_VIDEO_CAST, this);
        NotificationManager.getInstance().removeObserver(Notification.UPDATE_PROFILE, this);
        NotificationManager.getInstance().removeObserver(Notification.SHOW_USAGE_OVER_DIALOG, this);
        NotificationManager.getInstance().removeObserver(Notification.SHOW_RATE_AND_REVIEW_DIALOG, this);
        NotificationManager.getInstance().removeObserver(Notification.NETWORK_STATE_CHANGED, this);
        NotificationManager.getInstance().removeObserver(Notification.POST_BROWSING_ANALYTICS_FILE, this);
    }

    public String getInitiatedSongId() {
        return mInitiatedSongId;
    }

    /**
     * Validates the token first, then loads the playlist's songs for the given slug and media
     * type.
     */
    private void deepLinkPlaylist(final String followSlug, final String apiMediaType) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    getPlaylistSongs(apiMediaType, followSlug);
                }

                // When the token check fails during a deep link, the user is signed out. The
                // background flows in this class ignore that failure instead.
                @Override
                public void onFailed() {
                    SignOut();
                }
            };
            RenewTokenManager.getInstance().validateToken(HomeActivity.this, listener, TAG);
        } else {
            // Deep links tell the user when they are offline, while the background requests here
            // do nothing.
            showNoNetworkDialog();
        }
    }

    /**
     * Validates the token first, then requests details for the song slug.
     */
    public void deepLinkPlaySong(final String songSlug, final String apiMediaType) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    requestSongDetails(songSlug, apiMediaType);
                }

                @Override
                public void onFailed() {
                    SignOut();
                }
            };
            RenewTokenManager.getInstance().validateToken(HomeActivity.this, listener, TAG);
        } else {
            showNoNetworkDialog();
        }
    }

    private void getPlaylistSongs(final String apiMediaType, String slugName) {
        final String getAddSongPlayListResponseUrl = UrlConstants.getAddSongPlayListUrl(slugName, apiMediaType);
        // The TypeToken gives Gson the response type for parsing.
        Type requestType = new TypeToken<AddSongPlaylistResponse>() {
        }.getType();
        GsonRequest<AddSongPlaylistResponse> request = new GsonRequest<AddSongPlaylistResponse>(Request.Method.GET, getAddSongPlayListResponseUrl,
                requestType, AddSongPlaylistResponse.class, null, new Response.Listener<AddSongPlaylistResponse>() {

            @Override
            public void onResponse(AddSongPlaylistResponse response) {
                handelPlaylistResponseSuccess(apiMediaType, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handelPlaylistErrorCase(error);
            }
        });
        mVolleyQueue.add(request);

    }

    private void handelPlaylistErrorCase(VolleyError error) {
        // An error popup appears only when the error carries a response body. The body is expected
        // to be JSON with a "meta" object.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // The bytes are decoded with the platform default charset.
            String data = new String(error.networkResponse.data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject meta = jsonObject.getJSONObject("meta");

                ClassicUtil.getErrorMessage(meta);
                ClassicUtil.showPopupMessage(this, getResources().getString(R.string.error), ClassicUtil.getErrorMessage(meta).getDebugMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

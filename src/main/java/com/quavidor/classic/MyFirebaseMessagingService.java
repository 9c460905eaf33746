/*
 * Turns incoming push messages into system notifications that open the splash screen with
 * deep-link extras, and saves refreshed push tokens. onMessageReceived reads the data payload,
 * filters it through showNotification, then calls generateNotification directly or through
 * GenerateNotificationWithImage. That task downloads the banner on a background thread and calls
 * generateNotification on the main thread. The static mNotificationId is shared by every instance:
 * it is the notification id and the PendingIntent request code. onNewToken stores the token in
 * preferences and then sends a local broadcast.
 */
package com.quavidor.classic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavidor.classic.ui.loginphase2.newsplash.NewSplashActivity;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "MyFirebaseMsgService";
    /**
     * Starts at 0, so the first message gets id 1. Distinct ids keep earlier notifications from
     * being replaced, and distinct request codes keep their PendingIntent extras apart.
     */
    private static int mNotificationId = 0;
    /**
     * Bound to the main looper so the AsyncTask is created and executed on the UI thread, as
     * AsyncTask requires.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        String from = remoteMessage.getFrom();
        Map data = remoteMessage.getData();
        // Incremented before any notification is built. The image path reads the counter when
        // onPostExecute runs, not when the message arrived.
        mNotificationId += 1;

        // A missing key gives null. A null or empty "message" makes generateNotification return
        // without posting.
        String messageTitle = (String) data.get("message");
        String imageUrl = (String) data.get("bannerUrl");
        String deeplinkUrl = (String) data.get("deeplinkUrl");
        String deeplinkType = (String) data.get("deeplinkType");
        String deeplinkId = (String) data.get("deeplinkId");
        String deeplinkCategory = (String) data.get("deeplinkCategory");
        String sound = (String) data.get("sound");
        String bucketId = (String) data.get("bucketId");
        String deeplinkCategoryType = (String) data.get("deeplinkCategoryType");

        Intent intent = new Intent(this, NewSplashActivity.class);
        intent.putExtra("deeplink_url", deeplinkUrl);
        intent.putExtra("deeplink_Type", deeplinkType);
        intent.putExtra("deeplink_content_id", deeplinkId);
        intent.putExtra("deeplink_category", deeplinkCategory);
        intent.putExtra("bucketId", bucketId);
        intent.putExtra("deeplink_category_type", deeplinkCategoryType);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK drops
        // the existing task so the splash screen starts fresh with these extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // enableForeground is false here, so only messages with a non-empty deeplinkUrl are shown.
        // For example, a payload without deeplinkUrl posts nothing from this branch.
        if (showNotification(from, deeplinkCategory, false, deeplinkUrl)) {
            if (imageUrl == null) {
                generateNotification(this, messageTitle, null, intent, sound);
            } else {
                // The download runs off the main thread. The task is only started from the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new GenerateNotificationWithImage(messageTitle, imageUrl, intent, sound).execute();
                    }
                });
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // This uses the same mNotificationId as the data path. When the text notification
            // above has already been posted, this one replaces it.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            generateNotification(this, remoteMessage.getNotification().getBody(), null, intent, sound);
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);

        /*
         * Stores the refreshed token
         */
        ClassicPrefUtils.getInstance(this).editPrefString("gcm_token", s);

        Log.d(TAG, "GCM Registration Token: " + s);

        /*
         * Notifying the registration status to activity
         */
        Intent registrationComplete = new Intent("gcm_registration_complete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Returns false for "google.com/iid" senders whatever the other arguments are. Otherwise it
     * returns true only when enableForeground is set or deeplinkUrl is non-empty.
     */
    private boolean showNotification(String from, String layout,
                                     boolean enableForeground, String deeplinkUrl) {
        /*Not showing notification for messages from "google.com/iid", or when neither
        foreground display is enabled nor a deeplink url is given.*/
        return !"google.com/iid".equals(from) &&
                (enableForeground || !TextUtils.isEmpty(deeplinkUrl));
    }

    private static void generateNotification(Context context, String message, Bitmap bitmap,
                                             Intent intent, String sound) {
        // An empty or null message posts nothing, even when a bitmap was downloaded.
        if (TextUtils.isEmpty(message)) return;
        int mSmallIcon;
        String title = context.getString(R.string.app_name);
        // The app name string doubles as the title and the channel id passed to the builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, title);

        mSmallIcon = ClassicUtil.getAPILevel() >= 21 ?
                R.drawable.notification_icon : R.mipmap.ic_launcher;

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so the
        // new deep-link extras always apply.
        PendingIntent piResult = PendingIntent.getActivity(context, mNotificationId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);

        RemoteViews bigNotificationView = null;
        // The custom big-picture layout is built only when a bitmap exists. Without one,
        // BigTextStyle shows the full message.
        if (bitmap != null) {
            bigNotificationView = new RemoteViews(context.getPackageName(),
                    R.layout.bigpicture_notification_layout);
            bigNotificationView.setImageViewResource(R.id.big_icon, R.mipmap.ic_launcher);
            bigNotificationView.setImageViewBitmap(R.id.big_picture, bitmap);
            bigNotificationView.setTextViewText(R.id.text, message);
            bigNotificationView.setTextViewText(R.id.title, context.getString(R.string.app_name));
        }

        Notification notification = builder.setSmallIcon(mSmallIcon)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(piResult)
                .setSound(getSoundUri(sound, context))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentText(message).build();

        if (bigNotificationView != null) {
            // Assigned after build() so this view overrides the expanded layout that BigTextStyle
            // produced.
            notification.bigContentView = bigNotificationView;
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, the notification is silently dropped.
        if (mNotificationManager != null) {
            mNotificationManager.notify(mNotificationId, notification);
        }
    }

    /*
    * Resolves the sound named by the server to a raw resource, falling back to the
    * default notification sound.
    */
    private static Uri getSoundUri(String sound, Context context) {
        Uri soundUri;
        if (sound != null) {
            // Drops the extension, so "chime.mp3" becomes the raw resource name "chime".
            if (sound.contains(".")) {
                sound = sound.substring(0, sound.indexOf("."));
            }
            int resId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            soundUri = Uri.parse("android.resource://"
                    + context.getPackageName() + "/" + resId);

            // The returned URI depends only on this second lookup in "type/name" form. A result of
            // 0 means no such raw resource, so the default notification sound is used instead.
            int resIds = context.getResources().getIdentifier("raw/" + sound, "raw", context.getPackageName());
            if (resIds == 0) {
                return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                return soundUri;
            }
        } else {
            // A null sound key always gets the default notification sound.
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

    }

    /**
     * Forwards an app-level notification object to the manager singleton's observers, with null as
     * the second argument, on whatever thread runs it.
     */
    private static class NotifyTask implements Runnable {
        private final com.quavidor.classic.internal.Notification mNotification;

        private NotifyTask(com.quavidor.classic.internal.Notification notification) {
            mNotification = notification;
        }

        @Override
        public void run() {
            com.quavidor.classic.manager.NotificationManager.getInstance().notifyObservers(mNotification, null);
        }
    }

    /**
     * Downloads the banner in doInBackground. onPostExecute then posts the notification on the
     * main thread using the enclosing service as context.
     */
    private class GenerateNotificationWithImage extends AsyncTask<Void, Void, Bitmap> {

        private String imageUrl, message, sound;
        private Intent intent;

        GenerateNotificationWithImage(String message, String imageUrl,
                                      Intent intent, String sound) {
            this.message = message;
            this.imageUrl = imageUrl;
            this.intent = intent;
            this.sound = sound;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream yields null for data it cannot decode. generateNotification then
                // posts a text-only notification.
                return BitmapFactory.decodeStream(connection.getInputStream());

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            generateNotification(MyFirebaseMessagingService.this, message, bitmap, intent, sound);
        }
    }

}

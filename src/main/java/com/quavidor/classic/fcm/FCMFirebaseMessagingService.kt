/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification that
 * opens HomeActivity with deep-link extras. onMessageReceived clears the instance fields, refills
 * them from the data payload and then picks a path: the plain notification, a notification with a
 * downloaded banner, or one built from the notification payload's body. The builders read those
 * shared fields only at the moment they build the intent and sound. On the banner path that
 * happens after the download finishes, so a message received in the meantime can refill the fields
 * before then. onNewToken stores a refreshed token in preferences and announces it with a local
 * broadcast.
 */
package com.quavidor.classic.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quavidor.classic.R
import com.quavidor.classic.ui.home.HomeActivity
import com.quavidor.classic.utils.ClassicPrefUtils
import com.quavidor.classic.utils.Constants
import com.quavidor.classic.utils.Utils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FCMFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        val TAG = "GcmListenerService"
    }

    /**
     * Raised once per message and used as the notify id, so each message gets its own
     * notification; generateNotification also uses it as the PendingIntent request code.
     */
    var mNotificationId = 0
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    var message: String? = null
    var imageUrl: String? = null
    private var bannerUrl: String? = null
    private var deepLinkUrl: String? = null
    private var deepLinkType: String? = null
    private var deepLinkId: String? = null
    private var deepLinkCategory: String? = null
    private var deepLinkCategoryType: String? = null
    private var isInternalLink: String? = null
    private var mIsInternalLink = false
    private var mSound: String? = null
    private var mBucketId: String? = null


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Counting up before anything else gives this message an id that differs from earlier
        // ones.
        mNotificationId++
        Log.d("NOTIFICATION", "NOTIFICATION RECEIVED")
        if (remoteMessage.notification != null) {
            Log.d("NOT", "Message Notification Body: ${remoteMessage.notification!!.body}")
        }
        if (remoteMessage.data != null) {
            Log.d("NOT", "Message Notification Data: ${remoteMessage.data}")
        }
        // Fields are cleared first, so a key missing from this message leaves its field empty.
        message = null
        imageUrl = null
        deepLinkUrl = null
        deepLinkType = null
        deepLinkId = null
        deepLinkCategory = null
        deepLinkCategoryType = null
        mIsInternalLink = false
        mSound = null
        mBucketId = null
        val data: Map<String, String> = remoteMessage.data
        if (data.get("message") != null) {
            message = data.get("message")
        }
        if (data.get("bannerUrl") != null) {
            // The payload key is bannerUrl, but the value goes into imageUrl, which the image path
            // reads.
            imageUrl = data.get("bannerUrl")
        }
        if (data.get("deepLinkUrl") != null) {
            deepLinkUrl = data.get("deepLinkUrl")
        }
        if (data.get("deepLinkType") != null) {
            deepLinkType = data.get("deepLinkType")
        }
        if (data.get("deepLinkId") != null) {
            deepLinkId = data.get("deepLinkId")
        }
        if (data.get("deepLinkCategory") != null) {
            deepLinkCategory = data.get("deepLinkCategory")
        }
        if (data.get("deeplinkCategoryType") != null) {
            // The payload key is spelled deeplinkCategoryType, with a lower-case l.
            deepLinkCategoryType = data.get("deeplinkCategoryType")
        }
        if (data.get("isInternalLink") != null) {
            // Only the text "true", in any letter case, gives true; any other value gives false.
            mIsInternalLink = data.get("isInternalLink").toBoolean()
        }
        if (data.get("sound") != null) {
            mSound = data.get("sound")
        }
        if (data.get("bucketId") != null) {
            mBucketId = data.get("bucketId")
        }
        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: ${remoteMessage.notification!!.body}")
        }

        // Check if message contains a data payload.
        if (data.isNotEmpty()) {

            // The image path returns early; when the image never arrives it posts the plain
            // notification itself.
            if (message != null && imageUrl != null) {
                // The banner is fetched only when showNotification allows it; otherwise control
                // falls through and the plain notification is posted without a bitmap.
                if (showNotification(remoteMessage.from ?: "")) {
                    getNotificationImage(this, message!!,imageUrl!!)
                    return
                }
            }
            generateNotification(this, message, null)
        } else {
            // This branch runs only when the data map has no entries, so the deep-link fields
            // cleared above stay null and false in the intent.
            if (remoteMessage.notification!!.body != null && remoteMessage.notification!!.body != null) {
                remoteMessage.notification!!.body?.let { sendNotification(it) }
            }
        }
    }

    /**
     * For creating normal notifications
     *
     * @param messageBody messageBody string
     */
    private fun sendNotification(messageBody: String) {
        // Carries the deep-link fields as extras so HomeActivity can route the tap.
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("deeplink_url", deepLinkUrl)
        intent.putExtra("deeplink_Type", deepLinkType)
        intent.putExtra("deeplink_content_id", deepLinkId)
        intent.putExtra("deeplink_category", deepLinkCategory)
        intent.putExtra("bucketId", mBucketId)
        intent.putExtra("deeplink_category_type", deepLinkCategoryType)
        intent.putExtra(Constants.IS_INTERNAL_LINK, mIsInternalLink)
        // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task in place of the existing
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification from this path uses request code 0, and FLAG_ONE_SHOT lets the
        // PendingIntent fire only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val channelId = "Quavidor Classical"
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // This uses the same channel id as generateNotification but a different name, and
        // whichever call registers last sets the visible name.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId,
                "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_title))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        notificationManager.notify(mNotificationId, notificationBuilder.build())

    }

    /**
     * Here will get registration token for sending notifications
     * @param token
     */
    override fun onNewToken(token: String) {
        com.quavidor.classic.utils.Log.d(TAG, "Refreshed token: $token")

        // Saves the token under "fcm_token" for the rest of the app to read.
        ClassicPrefUtils.getInstance(this).editPrefString("fcm_token", token)
        com.quavidor.classic.utils.Log.d(TAG, "FCM Registration Token: $token")

        // Notify that registration has completed.
        val registrationComplete = Intent("fcm_registration_complete")

        // The broadcast stays inside the app's process and reaches only receivers registered for
        // "fcm_registration_complete".
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
    }

    private fun sendRegistrationToServer(token: String?) {
    }

    /**
     * Returns false for messages from "google.com/iid". Otherwise it returns true only when
     * isInternalLink parsed as true or deepLinkUrl is non-empty; for example, isInternalLink
     * "true" with no deepLinkUrl gives true.
     */
    private fun showNotification(sender: String): Boolean {

        if ("google.com/iid" == sender) {
            return false
        }
        return if (mIsInternalLink || !TextUtils.isEmpty(deepLinkUrl)) {
            true
        } else {
            false
        }
    }

    /**
     * The coroutine runs in GlobalScope, so it is not tied to this service instance, and the
     * deep-link fields are read only when generateNotification runs after the download.
     */
    fun getNotificationImage(context: Context, message: String, imageUrl: String) {
        // The download runs on the IO dispatcher and the notification is posted on the main
        // thread; without a decoded bitmap the plain notification is posted.
        GlobalScope.launch(Dispatchers.IO) {
            // Make asynchronous task for download image notification
            val bitmap = downloadImage(imageUrl)
            withContext(Dispatchers.Main) {
                Log.d("Coroutine", "Task finished")
                generateNotification(context, message, bitmap)
            }
        }

    }

    /**
     * Blocking network call that must run off the main thread. It returns null for a malformed URL
     * or an IOException, and it also returns null when decodeStream cannot decode the bytes as an
     * image.
     */
    fun downloadImage(imageUrl: String): Bitmap? {
        Log.d("Coroutine", "Running background task")
        val urlConnection: HttpURLConnection
        val url: URL = try {
            URL(imageUrl)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        }
        try {
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.doInput = true
            urlConnection.connect()
            return BitmapFactory.decodeStream(urlConnection.inputStream)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    fun generateNotification(context: Context, message: String?, bitmap: Bitmap?) {
        // Returns without posting when message is null or empty, so a data message without
        // "message" produces no notification.
        if (TextUtils.isEmpty(message)) {
            return
        }

        // Devices from Lollipop on get the dedicated notification icon, and older ones get the
        // launcher icon.
        val iconId = if (Utils.getAPILevel() >= Build.VERSION_CODES.LOLLIPOP) {
            R.drawable.notification_icon
        } else {
            R.mipmap.ic_launcher
        }
        val intent = Intent(context, HomeActivity::class.java)
        intent.putExtra("deeplink_url", deepLinkUrl)
        intent.putExtra("deeplink_Type", deepLinkType)
        intent.putExtra("deeplink_content_id", deepLinkId)
        intent.putExtra("deeplink_category", deepLinkCategory)
        intent.putExtra("bucketId", mBucketId)
        intent.putExtra("deeplink_category_type", deepLinkCategoryType)
        intent.putExtra(Constants.IS_INTERNAL_LINK, mIsInternalLink)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Using mNotificationId as the request code keeps each notification's PendingIntent
        // separate, and UPDATE_CURRENT replaces the extras if a code is reused.
        val pendingIntent =
            PendingIntent.getActivity(context, mNotificationId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // The custom big layout is built only when a bitmap arrived; with null,
        // setCustomBigContentView gets null and the BigTextStyle text is what expands.
        var contentView: RemoteViews? = null
        if (bitmap != null) {
            contentView = RemoteViews(packageName, R.layout.bigpicture_notification_layout)
            contentView.setImageViewResource(
                R.id.big_icon,
                R.mipmap.ic_launcher
            )
            contentView.setImageViewBitmap(R.id.big_picture, bitmap)
            contentView.setTextViewText(R.id.text, message)
            contentView.setTextViewText(R.id.title, getString(R.string.app_title))
        }
        val notificationManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "Quavidor Classical"
        // Because the channel id is fixed, the sound set when the channel is first created stays
        // in force for later messages.
        val channel = NotificationChannel(
            channelId, "Quavidor Classical",
            NotificationManager.IMPORTANCE_DEFAULT
        )

        channel.description = "Quavidor Classical"
        // On Android 8 and later the channel's sound is the one that plays.
        channel.setSound(getSoundUri(mSound, context), Notification.AUDIO_ATTRIBUTES_DEFAULT)
        // Registering the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(channel)

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(iconId)
            .setTicker(message)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentTitle(getString(R.string.app_title))
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setCustomBigContentView(contentView)
        // This builder sound is the one used on versions before the channel sound takes over.
        val notification = builder.setSound(getSoundUri(mSound, context))
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setContentText(message)
            .build()
        notificationManager.notify(mNotificationId, notification)
    }

    /**
     * get sound uri for supporting notification sound in different channels
     */
    private fun getSoundUri(soundName: String?, context: Context): Uri {
        var soundName = soundName
        if (soundName != null) {
            if (soundName.contains(".")) {
                // The name is cut at the first dot, so "a.b.mp3" becomes "a".
                soundName = soundName.substring(0, soundName.indexOf("."))
            }
            val resources = context.resources
            val resourceId = resources.getIdentifier(soundName, "raw", context.packageName)
            // The URI is built from the first lookup, but it is returned only when the second
            // lookup, by "raw/<name>", finds a resource.
            val soundUri =
                Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + resourceId);
            val resourceId1 = context.resources.getIdentifier(
                "raw/${soundName}", "raw", context.packageName
            )
            if (0 != resourceId1) {
                // resource found, play the custom notification sound
                return soundUri;
            }
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }
}

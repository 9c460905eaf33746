/*
 * Builds and keeps updated the foreground media notification for MusicService, and turns its
 * button presses back into playback commands. The constructor binds a MediaControllerCompat to the
 * service's session through updateSessionToken and prepares one broadcast PendingIntent per button
 * action. startNotification reads the current metadata and state, builds the notification,
 * registers the controller callback mCb and this receiver, then calls startForeground. After that,
 * mCb rebuilds and reposts on every metadata or state change and tears everything down on STOPPED
 * or NONE. onReceive maps button broadcasts to transport controls or to service commands. The
 * shared fields are mMetadata, mPlaybackState and mStarted, and the "sp_closed_key" preference
 * blocks posting; artwork arrives later from Glide and is patched into the already built
 * RemoteViews before reposting.
 */
package com.quavidor.classic.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.model.TvCastModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.service.MusicService;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

/**
 * Keeps track of a notification and updates it automatically for a given MediaSession. This is
 * required so that the music service don't get killed during playback.
 */
public class MediaNotificationManager extends BroadcastReceiver {

	/**
	 * Log tag, taken from the simple class name.
	 */
	private static final String TAG = MediaNotificationManager.class.getSimpleName();

	/**
	 * One request code is shared by every PendingIntent built here. They still stay distinct
	 * because PendingIntent matching compares the Intent action, and each broadcast below carries
	 * a different action string.
	 */
	private static final int REQUEST_CODE = 100;
	/**
	 * Single id used for startForeground and for every notify and cancel call, so each rebuild
	 * replaces the same entry instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 412;

	/**
	 * Button broadcasts for local playback; onReceive maps each to a transport control, and close
	 * additionally sets the closed preference.
	 */
	public static final String ACTION_NEXT = "com.quavidor.classic.next";
	public static final String ACTION_PAUSE = "com.quavidor.classic.pause";
	public static final String ACTION_PLAY = "com.quavidor.classic.play";
	public static final String ACTION_PREV = "com.quavidor.classic.prev";
	public static final String ACTION_CLOSE = "com.quavidor.classic.close";

	/**
	 * Cast button broadcasts; onReceive does not send these to the media session but forwards them
	 * to MusicService as start commands carrying a command name extra.
	 */
	public static final String ACTION_PAUSE_CASTING = "com.quavidor.classic.pause_cast";
	public static final String ACTION_PLAY_CASTING = "com.quavidor.classic.play_cast";
	public static final String ACTION_STOP_CASTING = "com.quavidor.classic.stop_cast";

	/**
	 * Ids for the two channels made in createNotificationChannels; song notifications are built on
	 * SONG_CHANNEL_ID and cast notifications on VIDEO_CHANNEL_ID.
	 */
	public static final String SONG_CHANNEL_ID = "com.quavidor.classic.SONG";
	public static final String VIDEO_CHANNEL_ID = "com.quavidor.classic.VIDEO";
	public static final String SONG_CHANNEL_NAME = "SONG CHANNEL";
	public static final String VIDEO_CHANNEL_NAME = "VIDEO CHANNEL";
	/**
	 * Id and label of the channel group the constructor creates on Android O and later.
	 */
	String groupId = "group_id_classical";
	CharSequence groupName = "classical media group";

	/**
	 * Owning service; it supplies the Context, the session token and the foreground state.
	 */
	private MusicService mService;
	/**
	 * Token the current controller was built from; updateSessionToken compares it with the
	 * service's token to detect a replaced session.
	 */
	private MediaSessionCompat.Token mSessionToken;
	private MediaControllerCompat mController;
	/**
	 * Taken from mController and replaced together with it, so onReceive always drives the session
	 * the controller is bound to.
	 */
	private MediaControllerCompat.TransportControls mTransportControls;

	/**
	 * Latest state and metadata, seeded in startNotification and then overwritten by mCb; the
	 * builders read them, and the artwork callback uses mMetadata to drop images for a track that
	 * is no longer current.
	 */
	private PlaybackStateCompat mPlaybackState;
	private MediaMetadataCompat mMetadata;

	private NotificationManager mNotificationManager;

	/**
	 * Immutable broadcast intents built once in the constructor and attached to the layout buttons
	 * again on every rebuild.
	 */
	private PendingIntent mPlayIntent;
	private PendingIntent mPauseIntent;
	private PendingIntent mPreviousIntent;
	private PendingIntent mNextIntent;
	private PendingIntent mCloseIntent;

	//Casting Intents
	private PendingIntent mPauseCastIntent;
	private PendingIntent mPlayCastIntent;
	private PendingIntent mStopCastIntent;

	/**
	 * Passed to setColor on every build.
	 */
	private int mNotificationColor;

	/**
	 * True only between a successful startNotification and the next stopNotification; it prevents
	 * double registration and tells updateSessionToken whether to attach mCb to a new controller.
	 */
	private boolean mStarted = false;
	/**
	 * Read once at construction; when false, no expanded layout is attached and artwork is set
	 * only on the small view.
	 */
	private boolean currentVersionSupportBigNotification;




	/**
	 * Leaves every field unset; only the service constructor wires the controller, intents and
	 * notification manager.
	 */
	public MediaNotificationManager() {
	}

	public MediaNotificationManager(MusicService service) {
		mService = service;
		// Runs first so that mController and mTransportControls exist before startNotification
		// uses them; mStarted is still false here, so no callback is attached yet.
		updateSessionToken();

		// Cached so the song builder and the artwork callback make the same decision about
		// bigContentView.
		currentVersionSupportBigNotification = ClassicUtil.currentVersionSupportBigNotification();

		mNotificationColor = R.color.very_dark_grayish_red_color;

		// Kept for notify and cancel calls outside the startForeground path.
		mNotificationManager =
				(NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channel groups exist only from Android O (API 26); older releases skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));

		}


		// Each broadcast is limited to this package with setPackage and created FLAG_IMMUTABLE,
		// and the receiver registered in startNotification listens for exactly these actions.
		String pkg = mService.getPackageName();
		mPauseIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_PAUSE).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);
		mPlayIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_PLAY).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);
		mPreviousIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_PREV).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);
		mNextIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_NEXT).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);
		mCloseIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_CLOSE).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);


		// Cast controls, attached to the delete button when a cast name is present and to
		// play/pause in the cast layout.
		mPauseCastIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_PAUSE_CASTING).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);
		mPlayCastIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_PLAY_CASTING).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);
		mStopCastIntent =
				PendingIntent.getBroadcast(
						mService,
						REQUEST_CODE,
						new Intent(ACTION_STOP_CASTING).setPackage(pkg),
						PendingIntent.FLAG_IMMUTABLE);


		// Clears anything this app still has posted before this instance shows its own
		// notification.
		mNotificationManager.cancelAll();
	}

	/**
	 * Posts the notification and starts tracking the session to keep it updated.
	 */
	public void startNotification() {
		Log.d(TAG, "startNotification() notification started : " + mStarted);
		// A second call while already started does nothing, so the receiver and callback are never
		// registered twice.
		if (!mStarted) {

			// The state is pulled directly because mCb is not registered yet and has delivered
			// nothing.
			mMetadata = mController.getMetadata();
			mPlaybackState = mController.getPlaybackState();

			// Null when metadata, playback state or title is missing; then nothing is registered
			// and mStarted stays false, so a later call can try again.
			Notification notification = createNotification();
			// While the close flag is set, nothing is registered, the service is not brought to
			// the foreground and mStarted stays false.
			if (notification != null && !ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false)) {
				// The callback is attached only once a notification exists; from here on, each
				// metadata or state change rebuilds it.
				mController.registerCallback(mCb);
				// The filter covers all eight button actions, matching the switch in onReceive.
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_NEXT);
				filter.addAction(ACTION_PAUSE);
				filter.addAction(ACTION_PLAY);
				filter.addAction(ACTION_PREV);
				filter.addAction(ACTION_CLOSE);

				filter.addAction(ACTION_PAUSE_CASTING);
				filter.addAction(ACTION_PLAY_CASTING);
				filter.addAction(ACTION_STOP_CASTING);


				// On O and later the receiver is registered with RECEIVER_NOT_EXPORTED so
				// broadcasts from other apps do not reach it; older releases use the two-argument
				// form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					mService.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);

				} else {
					mService.registerReceiver(this, filter);
				}

				// Uses the same id as later notify calls, so updates replace this foreground
				// notification rather than adding a second one.
				mService.startForeground(NOTIFICATION_ID, notification);
				mStarted = true;

			}
		}
	}

	/**
	 * Removes the notification and stops tracking the session.
	 */
	public void stopNotification() {
		Log.d(TAG, "stopNotification() notification started :" + mStarted);
		// Unregistering and leaving foreground happen only after a successful start.
		if (mStarted) {
			// Cleared before the teardown calls, so a reentrant call sees the manager as already
			// stopped.
			mStarted = false;
			mController.unregisterCallback(mCb);
			try {
				mService.unregisterReceiver(this);
			} catch (IllegalArgumentException ex) {
				// receiver probably wasn't registered, ensure notification is still removed below
			}
			// Passing true removes the notification together with the foreground state.
			mService.stopForeground(true);

		}
		// Cancel runs even when not started, so a notification posted by a plain notify call is
		// also removed.
		mNotificationManager.cancel(NOTIFICATION_ID);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Log.d(TAG, "Received intent with action " + action);
		// Dispatch on the action string; each case matches one action added to the filter in
		// startNotification.
		switch (action) {
			case ACTION_PAUSE:
				mTransportControls.pause();
				break;
			case ACTION_PLAY:
				mTransportControls.play();
				break;
			case ACTION_NEXT:
				mTransportControls.skipToNext();
				break;
			case ACTION_PREV:
				mTransportControls.skipToPrevious();
				break;
			// Close stops playback and sets the closed preference. While that flag is true,
			// startNotification, mCb and the song artwork callback post nothing.
			case ACTION_CLOSE:
				mTransportControls.stop();
				ClassicPrefUtils.getInstance().editPrefBool("sp_closed_key", true);
				break;

			case ACTION_PAUSE_CASTING:
				// Cast commands reach MusicService as a start intent with action
				// "com.quavidor.classic.ACTION_CMD" and the command in the "cmd_name" extra, which
				// startService delivers to the service's onStartCommand.
				Intent mServiceIntentPause = new Intent(context, MusicService.class);
				mServiceIntentPause.setAction("com.quavidor.classic.ACTION_CMD");
				mServiceIntentPause.putExtra("cmd_name", "CMD_PAUSE_CASTING");
				mService.startService(mServiceIntentPause);
				break;

			case ACTION_PLAY_CASTING:
				Intent mServiceIntentPlay = new Intent(context, MusicService.class);
				mServiceIntentPlay.setAction("com.quavidor.classic.ACTION_CMD");
				mServiceIntentPlay.putExtra("cmd_name", "CMD_PLAY_CASTING");
				mService.startService(mServiceIntentPlay);
				break;

			case ACTION_STOP_CASTING:
				Intent mServiceIntentStop = new Intent(context, MusicService.class);
				mServiceIntentStop.setAction("com.quavidor.classic.ACTION_CMD");
				mServiceIntentStop.putExtra("cmd_name", "CMD_STOP_CASTING");
				mService.startService(mServiceIntentStop);
				break;

			default:
				Log.w(TAG, "Unknown intent ignored. Action=" + action);
		}
	}

	/**
	 * Update the state based on a change on the session token. Called either when we are running for
	 * the first time or when the media session owner has destroyed the session (see {@link
	 * MediaControllerCompat.Callback#onSessionDestroyed()})
	 */
	private void updateSessionToken() {
		try {
			MediaSessionCompat.Token freshToken = mService.getSessionToken();
			// The controller is rebuilt only when there is no token yet or the service returns a
			// different one; an equal token keeps the existing controller and callback.
			if (mSessionToken == null || !mSessionToken.equals(freshToken)) {
				if (mController != null) {
					// Detaches mCb from the old controller so the replaced session no longer
					// drives this notification.
					mController.unregisterCallback(mCb);
				}
				mSessionToken = freshToken;
				mController = new MediaControllerCompat(mService, mSessionToken);
				mTransportControls = mController.getTransportControls();
				// Reattached only while running; otherwise startNotification registers it later.
				if (mStarted) {
					mController.registerCallback(mCb);
				}
			}
		} catch (Exception e){
			Logger.e("", e);
		}
	}

	private PendingIntent createContentIntent() {
		Intent openUI = new Intent(mService, HomeActivity.class);
		// A tap opens HomeActivity; SINGLE_TOP reuses an instance already on top instead of
		// stacking a new one.
		openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,  PendingIntent.FLAG_IMMUTABLE);
	}

	private void createNotificationChannels() {

		// Both channels use low importance with no lights, vibration or sound, so the frequent
		// rebuilds stay silent. Creating a channel whose id already exists does not reset the
		// user's settings for it, so this can run on every build.
		NotificationChannel channel = new NotificationChannel(VIDEO_CHANNEL_ID, VIDEO_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
		channel.enableLights(false);
		channel.enableVibration(false);
		channel.setLightColor(Color.GREEN);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel.setSound(null, null);

		mNotificationManager.createNotificationChannel(channel);


		NotificationChannel channel1 = new NotificationChannel(SONG_CHANNEL_ID, SONG_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
		channel1.enableLights(false);
		channel1.enableVibration(false);
		channel1.setLightColor(Color.GRAY);
		channel1.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel1.setSound(null, null);
		mNotificationManager.createNotificationChannel(channel1);
	}

	/**
	 * Create the Notification for the current song from the
	 * {@link android.support.v4.media.session.MediaSessionCompat}
	 *
	 * @return A new Notification, or null if there is nothing to show
	 */
	private Notification createNotification() {

		// Runs before every build on O and later because both builders reference the channels by
		// id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannels();
		}

		Log.d(TAG, "createNotification()");
		// This path always builds the song layout.
		return createSongNotification();

	}

	/**
	 * Create a basic Notification for a casting video or TV channel
	 *
	 * @return A new {@link Notification}, or null if no TV channel is being cast
	 */
	private Notification createVideoNotification(boolean isTv) {

		Log.d(TAG, "createVideoNotification() type : " + (isTv ? "TV" : "Video"));
		Notification notification = null;

		// Get the small content view for the notification
		RemoteViews contentView = new RemoteViews(mService.getPackageName(), R.layout.small_song_notification);

		// Create a builder for the notification
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(mService, VIDEO_CHANNEL_ID);

		String fetchUrl = null;
		Bitmap bitmap = null;

		// Set the cast play and pause actions
		addPlayPauseActionForVideo(notificationBuilder, contentView);
		//hiding prev & next buttons
		contentView.setViewVisibility(R.id.btn_previous, android.view.View.GONE);
		contentView.setViewVisibility(R.id.btn_next, android.view.View.GONE);
		// The delete button gets the stop-casting intent only when the session extras carry a cast
		// name.
		if (mController != null && mController.getExtras() != null) {
			String castName = mController.getExtras().getString("com.quavidor.classic.CAST_NAME");
			if(castName != null) {
				contentView.setOnClickPendingIntent(R.id.btn_delete, mStopCastIntent);
			}
		}

		if (!isTv) {
			// For a video, the title and artist go into the two text rows, and a "casting" line
			// appears only when a cast name is known.
			Video currentVideo = ClassicUtil.getCurrentCastingVideo();
			contentView.setViewVisibility(R.id.song_name, android.view.View.VISIBLE);
			contentView.setViewVisibility(R.id.mini_title_player_artist_name, android.view.View.VISIBLE);
			contentView.setTextViewText(R.id.song_name, currentVideo.getName());
			contentView.setTextViewText(R.id.mini_title_player_artist_name, currentVideo.getArtistName());

			if (mController != null && mController.getExtras() != null) {
				String castName = mController.getExtras().getString("com.quavidor.classic.CAST_NAME");
				if (castName != null) {
					contentView.setViewVisibility(R.id.cast_device_name, android.view.View.VISIBLE);
					// The cast line is R.string.casting formatted with the device name from the
					// session extras.
					contentView.setTextViewText(R.id.cast_device_name, String.format(mService.getResources().getString(R.string.casting), castName));
				}else{
					contentView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
				}
			}else{
				contentView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
			}

			// Without a thumbnail the placeholder stays. With one, the placeholder is shown first
			// and fetchUrl is set so the thumbnail replaces it later.
			if(currentVideo.getThumbnail() == null) {
				bitmap = getBitmap(mService.getResources(), android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height, R.drawable.default_bg_square);
			} else {
				// The URL is transformed for screen density; the fetch callback applies the same
				// transform before comparing, so both sides must stay in step.
				fetchUrl = ClassicUtil.getImageDensityUrlCategory(mService, currentVideo.getThumbnail());
				bitmap = getBitmap(mService.getResources(), android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height, R.drawable.default_bg_square);
				if (bitmap != null) {
					// A recycled bitmap cannot be drawn, so it is dropped and the notification is
					// built without a large icon.
					if (bitmap.isRecycled()) {
						bitmap = null;
					}
				}
			}


		} else {
			// For TV, a missing cast item yields null. Otherwise the title row is hidden and the
			// channel name goes into the artist row.
			TvCastModel currentTV = ClassicUtil.getCurrentCastingTv();
			if (currentTV == null) {
				return null;
			}
			contentView.setViewVisibility(R.id.song_name, android.view.View.INVISIBLE);
			contentView.setTextViewText(R.id.mini_title_player_artist_name, currentTV.getTvName());
			if (mController != null && mController.getExtras() != null) {
				String castName = mController.getExtras().getString("com.quavidor.classic.CAST_NAME");
				if (castName != null) {
					contentView.setViewVisibility(R.id.cast_device_name, android.view.View.VISIBLE);
					contentView.setTextViewText(R.id.cast_device_name, String.format(mService.getResources().getString(R.string.casting), castName));
				}else{
					contentView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
				}
			}else{
				contentView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
			}

			if(currentTV.getTvBanner() == null) {
				bitmap = getBitmap(mService.getResources(), android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height, R.drawable.default_bg_square);
			} else {
				fetchUrl = ClassicUtil.getImageDensityUrlCategory(mService, currentTV.getTvBanner());
				bitmap = getBitmap(mService.getResources(), android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height, R.drawable.default_bg_square);
				if (bitmap != null) {
					if (bitmap.isRecycled()) {
						bitmap = null;
					}
				}
			}

		}

		notificationBuilder
				.setColor(mNotificationColor)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setUsesChronometer(true)
				.setContentIntent(createContentIntent())
				.setSound(null)
				.setLargeIcon(bitmap);

		// On Lollipop and later, the launcher small icon set above is replaced with the
		// notification drawable.
		if(ClassicUtil.hasLOLLIPOP()){
			notificationBuilder.setSmallIcon(R.drawable.notification_icon); // small-icon
		}

		// May call stopForeground and leave the ongoing flag unset when there is no state or the
		// manager is not started.
		setNotificationPlaybackState(notificationBuilder);

		notification = notificationBuilder.build();
		// The custom view replaces the builder's standard content on the built object.
		notification.contentView = contentView;


		// The fetch starts after building, so its callback patches and reposts this same
		// Notification object.
		if (fetchUrl != null) {
			fetchBitmapFromURLAsyncForVideoAndTv(fetchUrl, notification, isTv);
		}

		return notification;

	}

	/**
	 * Create a basic Notification for Song From {@link android.support.v4.media.session.MediaSessionCompat}
	 *
	 * @return A new {@link Notification}, or null if there is no metadata or title to show
	 */
	private Notification createSongNotification() {

		// Both values are required, and a missing description or empty title also yields null;
		// every caller checks for null before posting.
		if (mMetadata == null || mPlaybackState == null) {
			return null;
		}

		Log.d(TAG, "createSongNotification() mMetadata=" + mMetadata);
		Notification notification = null;

		MediaDescriptionCompat description = mMetadata.getDescription();
		if (description == null || TextUtils.isEmpty(description.getTitle())) {
			return null;
		}

		// Get the small and expanded content views for the notification
		RemoteViews contentView = new RemoteViews(mService.getPackageName(), R.layout.small_song_notification);
		RemoteViews expandedView = new RemoteViews(mService.getPackageName(), R.layout.big_song_notification);


		// Create a builder for the notification
		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(mService, SONG_CHANNEL_ID);


		// For the "radio" genre, prev and next are hidden: GONE in the small layout so the row
		// closes up, INVISIBLE in the expanded layout so its space is kept. Any other genre, or
		// none, shows both.
		if (!"radio".equals(mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
			contentView.setViewVisibility(R.id.btn_previous, android.view.View.VISIBLE);
			expandedView.setViewVisibility(R.id.btn_previous, android.view.View.VISIBLE);
			contentView.setOnClickPendingIntent(R.id.btn_previous, mPreviousIntent);
			expandedView.setOnClickPendingIntent(R.id.btn_previous, mPreviousIntent);
		} else {
			contentView.setViewVisibility(R.id.btn_previous, android.view.View.GONE);
			expandedView.setViewVisibility(R.id.btn_previous, android.view.View.INVISIBLE);
		}

		// Wires play and pause in both layouts and shows one of them according to mPlaybackState.
		addPlayPauseAction(notificationBuilder, contentView, expandedView);

		if (!"radio".equals(mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
			contentView.setViewVisibility(R.id.btn_next, android.view.View.VISIBLE);
			expandedView.setViewVisibility(R.id.btn_next, android.view.View.VISIBLE);
			contentView.setOnClickPendingIntent(R.id.btn_next, mNextIntent);
			expandedView.setOnClickPendingIntent(R.id.btn_next, mNextIntent);
		} else {
			contentView.setViewVisibility(R.id.btn_next, android.view.View.GONE);
			expandedView.setViewVisibility(R.id.btn_next, android.view.View.INVISIBLE);
		}

		// The delete button stops casting when the session extras hold a cast name and otherwise
		// sends the close broadcast. Missing extras also fall to close.
		if (mController != null && mController.getExtras() != null) {
			String castName = mController.getExtras().getString("com.quavidor.classic.CAST_NAME");
			if(castName != null) {
				contentView.setOnClickPendingIntent(R.id.btn_delete, mStopCastIntent);
				expandedView.setOnClickPendingIntent(R.id.btn_delete, mStopCastIntent);
			}else{
				contentView.setOnClickPendingIntent(R.id.btn_delete, mCloseIntent);
				expandedView.setOnClickPendingIntent(R.id.btn_delete, mCloseIntent);
			}
		}else{
			contentView.setOnClickPendingIntent(R.id.btn_delete, mCloseIntent);
			expandedView.setOnClickPendingIntent(R.id.btn_delete, mCloseIntent);
		}

		// Title and subtitle come from the session's media description.
		contentView.setViewVisibility(R.id.song_name, android.view.View.VISIBLE);
		contentView.setViewVisibility(R.id.mini_title_player_artist_name, android.view.View.VISIBLE);
		contentView.setTextViewText(R.id.song_name, description.getTitle());
		contentView.setTextViewText(R.id.mini_title_player_artist_name, description.getSubtitle());

		if (mController != null && mController.getExtras() != null) {
			String castName = mController.getExtras().getString("com.quavidor.classic.CAST_NAME");
			if(castName != null) {
				contentView.setViewVisibility(R.id.cast_device_name, android.view.View.VISIBLE);
				contentView.setTextViewText(R.id.cast_device_name, String.format(mService.getResources().getString(R.string.casting), castName));
			}else{
				contentView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
			}
		}else{
			contentView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
		}


		// The expanded layout gets the same text and cast line as the small one.
		expandedView.setTextViewText(R.id.song_name, description.getTitle());
		expandedView.setTextViewText(R.id.mini_title_player_artist_name, description.getSubtitle());
		if (mController != null && mController.getExtras() != null) {
			String castName = mController.getExtras().getString("com.quavidor.classic.CAST_NAME");
			if(castName != null) {
				expandedView.setViewVisibility(R.id.cast_device_name, android.view.View.VISIBLE);
				expandedView.setTextViewText(R.id.cast_device_name, String.format(mService.getResources().getString(R.string.casting), castName));
			}else{
				expandedView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
			}
		}else{
			expandedView.setViewVisibility(R.id.cast_device_name, android.view.View.INVISIBLE);
		}

		String fetchUrl = null;
		Bitmap bitmap = null;

		// With an icon URI, the placeholder is shown now and the real artwork is fetched after
		// build; without one, the placeholder is final.
		if (description.getIconUri() != null) {
			fetchUrl = description.getIconUri().toString();
			bitmap = getBitmap(mService.getResources(), android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height, R.drawable.default_bg_square);
			if (bitmap != null) {
				if (bitmap.isRecycled()) {
					bitmap = null;
				}
			}
		} else {
			bitmap = getBitmap(mService.getResources(), android.R.dimen.notification_large_icon_width, android.R.dimen.notification_large_icon_height, R.drawable.default_bg_square);
		}

		notificationBuilder
				.setColor(mNotificationColor)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setUsesChronometer(true)
				.setSound(null)
				.setContentIntent(createContentIntent())
				.setLargeIcon(bitmap);
		if(ClassicUtil.hasLOLLIPOP()){
			notificationBuilder.setSmallIcon(R.drawable.notification_icon);
		}

		setNotificationPlaybackState(notificationBuilder);

		notification = notificationBuilder.build();
		notification.contentView = contentView;
		// Attached only for non-radio items on supporting versions; the artwork callback checks
		// the same two conditions before touching bigContentView.
		if(!"radio".equals(mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE)) && currentVersionSupportBigNotification) {
			notification.bigContentView = expandedView;
		}
		if (fetchUrl != null) {
			fetchBitmapFromURLAsync(fetchUrl, notification);
		}

		return notification;

	}

	/**
	 * Decodes the placeholder drawable resource groupPlaceholder. An OutOfMemoryError is caught
	 * and yields null, which callers pass on to setLargeIcon.
	 */
	private Bitmap getBitmap(Resources res, int indexForSize, int indexForSize1, int groupPlaceholder) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(options.outWidth/indexForSize,options.outHeight/indexForSize1);

		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeResource(res, groupPlaceholder, options);
		}catch(OutOfMemoryError e){
			return null;
		}
		return bitmap;
	}

	/**
	 * Reads an image asynchronously from an url and updates a {@link Notification}
	 * with an artwork.
	 *
	 * @param bitmapUrl   url of the image
	 * @param notification the {@link Notification} whose content views get the artwork
	 */
	private void fetchBitmapFromURLAsync(final String bitmapUrl, final Notification notification) {
		// Glide decodes into a 256 by 256 target; onResourceReady runs once the image is ready.
		Glide.with(mService)
				.asBitmap()
				.load(bitmapUrl)
				.apply(RequestOptions
						.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
				.transition(GenericTransitionOptions.with(R.anim.fade_in))
				.into(new CustomTarget<Bitmap>(256, 256) {
					@Override
					public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
						// Nothing is done once the service reference is gone.
						if(mService == null) {
							return;
						}
						// The image is applied only if its URL still equals the current metadata
						// icon. If track A's load finishes after metadata has moved to track B,
						// the URLs differ and the image is discarded.
						if (mMetadata != null && mMetadata.getDescription() != null
								&& mMetadata.getDescription().getIconUri() != null
								&& bitmapUrl.equals(mMetadata.getDescription().getIconUri().toString())) {
							Log.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + bitmapUrl);
							try {
								// A recycled bitmap is skipped; the views keep whatever image they
								// already had.
								if (!bitmap.isRecycled()) {
									notification.contentView.setImageViewBitmap(R.id.song_album_art, bitmap);
									if (!"radio".equals(mMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE)) && currentVersionSupportBigNotification) {
										notification.bigContentView.setImageViewBitmap(R.id.song_album_art, bitmap);
									}
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							// Reposting respects the closed flag, so closing the notification is
							// not undone by a late image.
							if(!ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false)) {
								mNotificationManager.notify(NOTIFICATION_ID, notification);
							}
						}
					}

					// Nothing to release here; the image has already been handed to the
					// RemoteViews.
					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}



				});
	}
	/**
	 * Reads an image asynchronously from an url and updates a {@link Notification}
	 * with an artwork.
	 *
	 * @param bitmapUrl   url of the image
	 * @param notification the {@link Notification} whose content view gets the artwork
	 */
	private void fetchBitmapFromURLAsyncForVideoAndTv(final String bitmapUrl, final Notification notification, boolean isLiveTv) {

		// Same flow as the song fetch, but matched against the current cast item and applied to
		// the small view only.
		Glide.with(mService)
				.asBitmap()
				.load(bitmapUrl)
				.transition(GenericTransitionOptions.with(R.anim.fade_in))
				.into(new CustomTarget<Bitmap>(256, 256) {

					@Override
					public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
						if(mService == null) {
							return;
						}
						// Compares with the density-transformed URL of the item being cast now,
						// the same transform createVideoNotification used to build bitmapUrl.
						if(isLiveTv) {
							TvCastModel currentCastingTv = ClassicUtil.getCurrentCastingTv();
							if (currentCastingTv != null && currentCastingTv.getTvBanner() != null
									&& bitmapUrl.equals(ClassicUtil.getImageDensityUrlCategory(mService, currentCastingTv.getTvBanner().toString()))) {
								Log.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + bitmapUrl);
								try {
									if (!bitmap.isRecycled()) {
										notification.contentView.setImageViewBitmap(R.id.song_album_art, bitmap);
									}
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						}else{
							Video currentCastingVideo = ClassicUtil.getCurrentCastingVideo();
							if (currentCastingVideo != null && currentCastingVideo.getThumbnail() != null
									&& bitmapUrl.equals(ClassicUtil.getImageDensityUrlCategory(mService, currentCastingVideo.getThumbnail().toString()))) {
								Log.d(TAG, "fetchBitmapFromURLAsync: set bitmap to " + bitmapUrl);
								try {
									if (!bitmap.isRecycled()) {
										notification.contentView.setImageViewBitmap(R.id.song_album_art, bitmap);
									}
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}
						}

						// Reposts after the check whether or not the image matched.
						mNotificationManager.notify(NOTIFICATION_ID, notification);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});
	}

	/**
	 * On every build, pause is shown while playing and play otherwise, each wired to its own broadcast.
	 */
	private void addPlayPauseAction(NotificationCompat.Builder builder, RemoteViews contentView, RemoteViews expandedView) {
		Log.d(TAG, "updatePlayPauseAction");
		contentView.setOnClickPendingIntent(R.id.btn_play, mPlayIntent);
		expandedView.setOnClickPendingIntent(R.id.btn_play, mPlayIntent);
		contentView.setOnClickPendingIntent(R.id.btn_pause, mPauseIntent);
		expandedView.setOnClickPendingIntent(R.id.btn_pause, mPauseIntent);
		// STATE_PLAYING shows pause and hides play; any other state, or no state, shows play. For
		// example, STATE_PAUSED gives play VISIBLE and pause GONE.
		boolean isPlaying = mPlaybackState != null && mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING;
		contentView.setViewVisibility(R.id.btn_play, isPlaying ? android.view.View.GONE : android.view.View.VISIBLE);
		expandedView.setViewVisibility(R.id.btn_play, isPlaying ? android.view.View.GONE : android.view.View.VISIBLE);
		contentView.setViewVisibility(R.id.btn_pause, isPlaying ? android.view.View.VISIBLE : android.view.View.GONE);
		expandedView.setViewVisibility(R.id.btn_pause, isPlaying ? android.view.View.VISIBLE : android.view.View.GONE);
	}

	/**
	 * The cast layout always shows play and hides pause, whatever the playback state.
	 */
	private void addPlayPauseActionForVideo(NotificationCompat.Builder builder, RemoteViews contentView) {
		Log.d(TAG, "addPlayPauseActionForVideo()");
		contentView.setOnClickPendingIntent(R.id.btn_play, mPlayCastIntent);
		contentView.setOnClickPendingIntent(R.id.btn_pause, mPauseCastIntent);
		contentView.setViewVisibility(R.id.btn_play, android.view.View.VISIBLE);
		contentView.setViewVisibility(R.id.btn_pause, android.view.View.GONE);
	}

	private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
		Log.d(TAG, "updateNotificationPlaybackState. mPlaybackState=" + mPlaybackState);
		// With no state, or before mStarted is set, the service leaves the foreground and the
		// ongoing flag is not set on the builder.
		if (mPlaybackState == null || !mStarted) {
			Log.d(TAG, "updateNotificationPlaybackState. cancelling notification!");
			mService.stopForeground(true);
			return;
		}
		// While playing, the notification is ongoing and cannot be swiped away; in any other state
		// it can be dismissed.
		if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
			builder.setOngoing(true);
		} else {
			builder.setOngoing(false);
		}
	}

	/**
	 * Callback that listens to change in metadata and playbackstate change
	 */
	private final MediaControllerCompat.Callback mCb =
			new MediaControllerCompat.Callback() {
				@Override
				public void onPlaybackStateChanged(PlaybackStateCompat state) {
					// Stored before building, so createNotification reads the new state.
					mPlaybackState = state;
					Log.d(TAG, "Received new playback state" + state);
					// STOPPED or NONE tears the notification down. A null state falls through to a
					// rebuild, which still reads mPlaybackState as null, so createSongNotification
					// returns null and nothing is posted.
					if (state != null && (state.getState() == PlaybackStateCompat.STATE_STOPPED
							|| state.getState() == PlaybackStateCompat.STATE_NONE)) {
						stopNotification();
					} else {
						// Rebuilt from scratch on each change, including channels, views and a new
						// artwork fetch.
						Notification notification = createNotification();
						boolean isClosed = ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false);
						if (notification != null && !isClosed) {
							mNotificationManager.notify(NOTIFICATION_ID, notification);
						}
					}
				}

				@Override
				public void onMetadataChanged(MediaMetadataCompat metadata) {
					// Stored first so the builder and the artwork URL check see the new track.
					mMetadata = metadata;
					Log.d(TAG, "Received new metadata " + metadata);
					Notification notification = createNotification();
					boolean isClosed = ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false);
					if (notification != null && !isClosed) {
						mNotificationManager.notify(NOTIFICATION_ID, notification);
					}
				}

				@Override
				public void onSessionDestroyed() {
					super.onSessionDestroyed();
					Log.d(TAG, "Session was destroyed, resetting to the new session token");
					// Fetches the service's current token and, if it differs, rebuilds the
					// controller and reattaches mCb while started.
					updateSessionToken();
				}
			};


}

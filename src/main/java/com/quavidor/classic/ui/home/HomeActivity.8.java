package com.quavidor.classic.ui.home;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.MediaQueueItem;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AppGiftResponse;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.GiftDetails;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.UserLogin;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.classicStudio.ClassicTvFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.discounts.SubscriptionOffFragment;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.musiclisting.MusicListingFragment;
import com.quavidor.classic.ui.myplaylist.MyAudioPlayListDetailFragment;
import com.quavidor.classic.ui.myplaylist.MyVideoPlayListDetailFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.setting.SettingFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.DateTimeHelper;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The Class HomeActivity.
 */
public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener, DrawerLayout.DrawerListener,
        IFragmentInteractionListener, NotificationManager.Observer, IStartPlaylistSong, IFragmentLaunchListener,
        SubscriptionCallback, SlidingPanelController, VideoController, VideoPlayerEventsListener,
        OnToolbarMenuItemFetchedListener, OnToolbarClickListener, OnToolbarMenuItemClickListener
        , PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {
    private static final String TAG;

    /**
     * When true, the mini video player is not shown for the cast queue.
     */
    private boolean mTvFragmentShowing;
    private RequestQueue mVolleyQueue;
    private String mNewExpiryDate;
    private String mPreviousSubscriptionType, mPreviousSubscriptionDate;
    private String mGiftSenderName;
    private String mPackType;
    private String mGiftExpiredDate;
    /**
     * True while a gift request started from checkIfAppGiftAvailable is pending.
     */
    private boolean mIsGiftApiCalled = false;
    private boolean mIsAutoRenewalOn, mIsPaytmSubscription = false;

    private void deepLinkArtist(int category, String contentId, String instrumentType){
        if (contentId != null) {
            // Keeps only the text before the first "##", e.g. "abc##2" becomes "abc". A value
            // without "##" is kept whole.
            String[] stringArray = contentId.split("##");
            contentId = stringArray[0];
        }
        int deepLinkCategory = 0;
        String artistType = null;
        String ragaType = null;

        // Matching is on the lowercased type. "instrumental" is tested before "raagas", so a type
        // containing both gets category 1. "vocal", unmatched types and a null type all keep
        // category 0 with no artist or raga type.
        if (instrumentType != null) {
            String instrument = instrumentType.toLowerCase();

            if (instrument.contains("instrumental")) {
                deepLinkCategory = 1;
                // Within the instrumental category, "instruments" selects instrument listing,
                // otherwise artists.
                artistType = instrument.contains("instruments") ? "instrument" : "artists";
            } else if (instrument.equalsIgnoreCase("vocal")) {
                artistType = null;
            } else if (instrument.contains("raagas")) {
                ragaType = instrument.contains("ocassion") ? "ocassion" : "all_raga";
                deepLinkCategory = 2;
            }
        }

        MusicListingFragment musicListFragment = new MusicListingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selected_category", category);
        bundle.putBoolean("selected_toolbar", false);
        bundle.putInt("deeplink_category", deepLinkCategory);
        bundle.putString("deeplink_Type", artistType);
        bundle.putString("deeplink_raga_type", ragaType);
        bundle.putString("deeplink_content_id", contentId);

        musicListFragment.setArguments(bundle);

        loadFragment(R.id.home_frame_container, musicListFragment, null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    public void launchPurchases() {
        boolean isUserLoggedIn = ClassicUtil.isUserLoggedIn(this);

        if (isUserLoggedIn) {
            SubscriptionOffFragment fragment = SubscriptionOffFragment.create(null);
            Bundle args = fragment.getArguments();
            // Adds to the arguments the fragment already carries instead of replacing them.
            args.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.VOUCHER);
            args.putInt("purchase_type", 3);
            loadFragment(R.id.sub_frame_child_container, fragment, TAG, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            // Logged-out users go to login first, with flags marking that subscription should
            // follow and that the request came from home.
            Intent intent = new Intent(this, FirebaseUIActivity.class);
            intent.putExtra("launch_subscription", true);
            intent.putExtra("from_home_screen", true);
            startActivity(intent);
        }
    }

    @Override
    public void showPlaylistDetail(String type, MediaModel model) {
        launchPlaylistDetail(type, (AddPlaylist) model, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is forwarded.
        onPermissionStatusChanged(requestCode, grantResults[0]);
    }

    /**
     * The selection flag affects only video playlists: replace when handed over from selection,
     * add otherwise. Audio playlists always replace.
     */
    private void launchPlaylistDetail(String type, AddPlaylist addPlaylist, boolean isHandedOveFromPlaylistSelection) {
        if ("video".equals(type)) {
            MyVideoPlayListDetailFragment fragment = new MyVideoPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", addPlaylist);
            fragment.setArguments(bundle);

            loadFragment(R.id.sub_frame_child_container, fragment, null, 0, 0, isHandedOveFromPlaylistSelection ? BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE : BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            MyAudioPlayListDetailFragment fragment = new MyAudioPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", addPlaylist);
            fragment.setArguments(bundle);

            loadFragment(R.id.sub_frame_child_container, fragment, null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        }
    }

    /**
     * Codes 125 and 126 are handled identically. The result reaches SettingFragment only when it
     * is the current fragment in the home container. Other codes are ignored.
     */
    public void onPermissionStatusChanged(int requestCode, int resultCode) {
        switch (requestCode) {
            case 125: {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);

                if (fragment != null && fragment instanceof SettingFragment) {
                    if (resultCode == PackageManager.PERMISSION_GRANTED) {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, true);
                    } else {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, false);
                    }
                }
            }
            break;
            case 126: {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);

                if (fragment != null && fragment instanceof SettingFragment) {
                    if (resultCode == PackageManager.PERMISSION_GRANTED) {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, true);
                    } else {
                        ((SettingFragment) fragment).onRequestPermissionsResult(requestCode, false);
                    }
                }
            }
            break;
        }
    }

    /*
        // Gift Flow
        1. Validate the token
        2. On success, activate the gift if one is available and fetch its details
        3. On failure, check the subscription status and listen for gift notifications
    */
    private void downloadGiftStatus(AppGiftFlowType appGiftFlowType) {

        if (ClassicUtil.isNetworkConnected(this)) {
            showHideProgressWheel(true);

            // The progress wheel shown above is hidden here on failure. On success it is hidden by
            // the gift request callbacks.
            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    activateGiftIfAvailable(appGiftFlowType);
                }

                @Override
                public void onFailed() {
                    hideProgress();
                    mIsGiftApiCalled = false;
                    checkSubscriptionStatus(appGiftFlowType);
                    addObserverForAppGifting();
                }
            }, HomeActivity.TAG);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Only the on-create login flow checks for a grace period. The header-notified flow skips it.
     */
    private void checkSubscriptionStatus(AppGiftFlowType flowType) {
        if (flowType == AppGiftFlowType.APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW) {
            validateTokenAndCheckForGracePeriod();
        }
    }

    private void activateGiftIfAvailable(AppGiftFlowType appGiftFlowType) {
        Map<String, String> headers = new HashMap<>();
        String userId = ClassicUtil.getUserId(this);
        String mobileNumber = ClassicPrefUtils.getInstance(this).getPrefString("account_kit_logged_in_mobile_number", "");

        // Both headers are sent only when user id and mobile number are both present. Otherwise
        // the request goes out with an empty header map.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(mobileNumber)) {
            headers.put("userId", userId);
            headers.put("mobileNumber", mobileNumber);
        }

        Log.d(TAG, "Gift API Called:");
        GsonRequest<AppGiftResponse> giftRequest = new GsonRequest<>(Request.Method.POST, UrlConstants.getAppGiftUrl(), AppGiftResponse.class, headers, null, response -> {
            hideProgress();
            boolean isValidResponse = response != null && response.getData() != null;

            if (isValidResponse) {
                Log.d(TAG, "Gift Success Response");
                UserLogin userLogin = response.getData().getUserDetails();
                GiftDetails giftDetails = response.getData().getGiftDetails();
                Subscription subscription = response.getData().getSubScriptionDetails();
                String paymentMode = response.getData().getSubScriptionDetails().getPaymentMode();
                // "paytm" is matched case-sensitively and "ccavenueSI" case-insensitively. The
                // flag is only ever set to true here, so it stays true for the life of the
                // activity.
                if (paymentMode.equals("paytm") || paymentMode.equalsIgnoreCase("ccavenueSI")) {
                    mIsPaytmSubscription = true;
                }

                // Without gift details no dialog is shown, but the subscription check below still
                // runs.
                if (giftDetails != null) {
                    mGiftSenderName = giftDetails.getSenderName();
                    mPackType = giftDetails.getSubscriptionType();
                    // Read before saveUserDetailRelatedToAppGifting runs, because that call may
                    // overwrite the stored user status. The dialog text needs the status from
                    // before the gift was applied.
                    mPreviousSubscriptionType = ClassicUtil.getUserStatus(this);

                    saveUserDetailRelatedToAppGifting(userLogin, subscription);

                    // The expiry date is kept only for an exact "Expired" status. Its presence
                    // later selects the expired-gift message.
                    if (!TextUtils.isEmpty(giftDetails.getStatus()) && "Expired".equals(giftDetails.getStatus())) {
                        mGiftExpiredDate = DateTimeHelper.getDateWithoutTime(giftDetails.getGiftExpiryDate());
                    }

                    if (subscription != null) {
                        mIsAutoRenewalOn = subscription.isAutorenewal();
                    }

                    // Clears the stored gift flag so checkIfAppGiftAvailable does not call the
                    // gift API again for the same gift.
                    ClassicUtil.setIsGiftAvailable(ClassicApplication.getContext(), false);
                    boolean mIsSelfGift = false;

                    // Counts as a self gift only when both numbers are present and equal, ignoring
                    // case. If either is missing, it is treated as someone else's gift.
                    if (!TextUtils.isEmpty(giftDetails.getReceiverMobileNumber()) && !TextUtils.isEmpty(giftDetails.getSenderMobileNumber())) {
                        mIsSelfGift = giftDetails.getReceiverMobileNumber().equalsIgnoreCase(giftDetails.getSenderMobileNumber());
                    }
                    // With auto-renewal on, the dialog appears only once per gift. If it was
                    // already shown, the gift state is reset and gift notifications stop. With
                    // auto-renewal off, the dialog always shows and listening continues.
                    if (mIsAutoRenewalOn) {
                        if (!giftDetails.getIsAutoRenewalDialogShown()) {
                            showGiftActivatedDialog(mIsSelfGift, response.getData().getSubScriptionDetails().getPaymentMode());
                        } else {
                            resetGiftData();
                            removeObserverForAppGifting();
                        }
                    } else {
                        showGiftActivatedDialog(mIsSelfGift, response.getData().getSubScriptionDetails().getPaymentMode());
                        addObserverForAppGifting();
                    }
                }

                // For the on-create login flow this is the point where the grace-period check
                // happens after gift handling.
                checkSubscriptionStatus(appGiftFlowType);
                mIsGiftApiCalled = false;
            }
        }, error -> {
            Log.d(TAG, "Gift Failure Response");
            hideProgress();
            mIsGiftApiCalled = false;
            checkSubscriptionStatus(appGiftFlowType);
            addObserverForAppGifting();
        });
        mVolleyQueue.add(giftRequest);
    }

    /**
     * Does nothing unless both objects are present. The expiry date and status are stored only
     * when the subscription status is "subscribed", ignoring case. The expiry comes from the
     * subscription, the status from the user.
     */
    private void saveUserDetailRelatedToAppGifting(UserLogin userLogin, Subscription subscription) {
        if (userLogin != null && subscription != null) {
            ClassicUtil.setIsUserSubscribed(ClassicApplication.getContext(), userLogin.getSubscribed());
            ClassicUtil.setIsOptOut(ClassicApplication.getContext(), userLogin.isOptOut());
            mNewExpiryDate = DateTimeHelper.getDateWithoutTime(subscription.getExpireTimestamp());
            mPreviousSubscriptionDate = DateTimeHelper.getDateWithoutTime(subscription.getOldSubscriptionExpiryDate());

            if (!TextUtils.isEmpty(subscription.getStatus()) && subscription.getStatus().equalsIgnoreCase("subscribed")) {
                ClassicUtil.setSubscriptionExpiryDate(ClassicApplication.getContext(), ClassicUtil.getStartDate(subscription.getExpireTimestamp()));
                ClassicUtil.setUserStatus(ClassicApplication.getContext(), userLogin.getStatus());
            }
        }
    }

    /**
     * Same as above but uses only the user's own expiry field, with the activity as context.
     */
    private void saveUserDetailRelatedToAppGifting(UserLogin userLogin) {
        if (userLogin != null) {
            ClassicUtil.setIsUserSubscribed(this, userLogin.getSubscribed());

            if (!TextUtils.isEmpty(userLogin.getStatus()) && userLogin.getStatus().equalsIgnoreCase("subscribed")) {
                ClassicUtil.setSubscriptionExpiryDate(this, ClassicUtil.getStartDate(userLogin.getSubscriptionExpiry()));
                ClassicUtil.setUserStatus(this, userLogin.getStatus());
            }
        }
    }

    /*
     * Add Observer for gifting available
     * */
    private void addObserverForAppGifting() {
        NotificationManager.getInstance().addObserver(Notification.GIFT_AVAILABLE, this);
    }

    /*
     * Remove Observer for gifting available
     * */
    private void removeObserverForAppGifting() {
        NotificationManager.getInstance().removeObserver(Notification.GIFT_AVAILABLE, this);
    }


    /*
    * Check app gift is available or not
    * If available for a mobile login, activate the gift and fetch details
    * If not, validate the token and listen for gift notifications
    * */
    private void checkIfAppGiftAvailable() {
        boolean isGiftAvailable = ClassicUtil.getIsGiftAvailable(this);
        String mobileNumber = ClassicPrefUtils.getInstance(this).getPrefString("account_kit_logged_in_mobile_number", "");
        boolean isMobileLoginAvailable = !TextUtils.isEmpty(mobileNumber);

        // The gift API is called only when a gift is flagged and a mobile login number is stored.
        // Otherwise the token is validated directly and gift notifications are awaited.
        if (isGiftAvailable && isMobileLoginAvailable) {
            // Marked before the request starts. The gift callbacks and the token failure path
            // reset it.
            mIsGiftApiCalled = true;
            downloadGiftStatus(AppGiftFlowType.APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW);
        } else {
            validateTokenAndCheckForGracePeriod();
            addObserverForAppGifting();
        }
    }

    /**
     * Builds the gift message in priority order: expired gift first, then auto-renewal, then the
     * user's previous status. With no sender name the message stays null, but the dialog is still
     * shown.
     */
    private void showGiftActivatedDialog(boolean isSelfGift, String paymentMode) {
        String message = null;

        if (!TextUtils.isEmpty(mGiftSenderName)) {
            // Expired gift case
            if (!TextUtils.isEmpty(mGiftExpiredDate)) {
                if (isSelfGift) {
                    message = getString(R.string.app_self_gift_expired_msg, mPackType, mGiftExpiredDate);
                } else {
                    message = getString(R.string.app_gift_expired_msg, mPackType, mGiftSenderName, mGiftExpiredDate);
                }
            } else {
                if (mIsAutoRenewalOn) {
                    if (isSelfGift) {
                        // Self Gift Auto Renewal ON
                        if (mIsPaytmSubscription) {
                            // Gifted is subscription from paytm
                            if (paymentMode.equalsIgnoreCase("ccavenueSI")) {

                                message = getString(R.string.app_self_gift_ccavenu_msg, mPackType, mPreviousSubscriptionDate);
                            } else {
                                message = getString(R.string.app_self_gift_paytm_msg, mPackType, mPreviousSubscriptionDate,paymentMode);
                            }

                        } else {
                            // Gift subscription wallet
                            message = getString(R.string.app_self_gift_auto_renewal_on_msg);
                        }
                    } else {
                        // Others Gift Auto Renewal ON
                        if (mIsPaytmSubscription) {
                            // Gift subscription from paytm
                            if (paymentMode.equals("ccavenueSI")) {

                                message = getString(R.string.app_gift_ccavenu_msg, mGiftSenderName, mPackType, mPreviousSubscriptionDate);
                            } else {
                                message = getString(R.string.app_self_gift_paytm_msg, mPackType, mPreviousSubscriptionDate,paymentMode);
                            }
                        } else {
                            // Gift subscription wallet
                            message = getString(R.string.app_gift_auto_renewal_on_msg, mGiftSenderName, mPackType);
                        }
                    }
                } else {
                    // Compared case-sensitively against the status captured before the gift was
                    // saved. Any value other than "subscribed" or "trial" gets the unsubscribed
                    // wording.
                    if (mPreviousSubscriptionType.equals("subscribed") || mPreviousSubscriptionType.equals("trial")) {
                        // When gift is available and subscribed user is having any kind of gift.

                        if (isSelfGift) {
                            // Self Gift - Subscribed
                            message = getString(R.string.app_self_gift_first_login_subscribed_user_msg, mPackType, DateTimeHelper.getExpiryDateWithoutTime(ClassicUtil.getSubscriptionExpiryDate(this)));
                        } else {
                            // Other's Gift - Subscribed
                            message = getString(R.string.app_gift_first_login_subscribed_user_msg, mGiftSenderName, mPackType, DateTimeHelper.getExpiryDateWithoutTime(ClassicUtil.getSubscriptionExpiryDate(this)));
                        }

                    } else {
                        // When gift is available and Unsubscribed user is having any kind of gift.

                        if (isSelfGift) {
                            // Self Gift - Unsubscribed
                            message = getString(R.string.app_self_gift_first_login_subscription_expired_user_msg, mPackType, DateTimeHelper.getExpiryDateWithoutTime(ClassicUtil.getSubscriptionExpiryDate(this)));
                        } else {
                            // Other's Gift - Unsubscribed
                            message = getString(R.string.app_gift_first_login_subscription_expired_user_msg, mGiftSenderName, mPackType, DateTimeHelper.getExpiryDateWithoutTime(ClassicUtil.getSubscriptionExpiryDate(this)));
                        }
                    }
                }
            }
        }

        // Skipped while the activity is finishing. The shown-flag is set only when the dialog was
        // actually shown.
        if (!isFinishing()) {
            FullScreenDialog dialog = FullScreenDialog.createFullScreenDialog(true, null, message, true, false,
                    false, false);
            dialog.show(getSupportFragmentManager(), TAG);
            ClassicUtil.setIsGiftActivatedDialogShown(ClassicApplication.getContext(), true);

        }
    }

    private void sendVideoPlayState(int state, int idleReason) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        // Observers of VIDEO_CAST_PLAY_STATE_CHANGED must read these exact keys, including
        // "idlereson" as spelled.
        bundle.putInt("idlereson", idleReason);
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, bundle);
    }

    /**
     * Does nothing while the TV fragment is showing, while TV media is casting, when the cast
     * queue is empty, or when the current item is not a video.
     */
    private void showMiniVideoPlayerView() {
        if (mTvFragmentShowing) {
            return;
        }

        if (ClassicUtil.isCurrentCastingMediaIsTv()) {
            return;
        }

        AddPlaylist playList = new AddPlaylist();
        final List<MediaQueueItem> items = QueueDataProvider.getInstance().getItems();

        if (items.isEmpty()) {
            return;
        }
        ArrayList<Video> videos = new ArrayList<>();

        // Only queue items carrying custom data of media type "video" become playlist entries. If
        // none qualify, the playlist gets no video list.
        for (MediaQueueItem item : items) {
            if (item != null && item.getMedia() != null && item.getMedia().getCustomData() != null) {
                MediaModel m = ClassicUtil.getVideo(item.getMedia().getCustomData());
                if ("video".equals(m.getMediaType())) {
                    videos.add((Video) m);
                }
            }
        }

        if (!videos.isEmpty()) {
            playList.setVideos(videos);
        }

        MediaModel video = null;

        if (QueueDataProvider.getInstance().getCurrentItem() != null
                && QueueDataProvider.getInstance().getCurrentItem().getMedia() != null
                && QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() != null) {
            video = ClassicUtil.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
        }

        if (video == null) {
            return;
        }

        if (!"video".equals(video.getMediaType())) {
            return;
        }

        String contentId = video.get_id();
        playVideo(contentId, playList, (Video) video, false);
    }

    private void registerQueueDataChangedListener() {
        QueueDataProvider.getInstance().setOnQueueDataChangedListener(this);
    }

    /**
     * The fragment is looked up by tag. If that tag holds a fragment of another type, the cast
     * fails and null is returned.
     */
    private ClassicTvFragment getTvFragment() {
        try {
            ClassicStudioFragment studioFragment = (ClassicStudioFragment) getSupportFragmentManager().findFragmentByTag("ClassicStudioFragment");
            if (studioFragment == null) {
                return null;
            }
            return studioFragment.getTvFragment();
        } catch (ClassCastException e) {
            return null;
        }
    }

    private void updateTvPlayerUi() {
        if (getTvFragment() == null) {
            return;
        }
        getTvFragment().hideCastView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onQueueDataChanged() {
        Log.d(TAG, "onQueueDataChanged() : ");
    }

    // Stores the offer popup interval from an API error and shows its offer message
    private void handleSubscriptionAPIErrorResponse(VolleyError error) {
        if (error != null) {
            ErrorMessage errorResponse = getVolleyError(error);

            if (errorResponse != null && errorResponse.getOfferDetails() != null) {
                int intervalDays = errorResponse.getOfferDetails().getPopupDaysInterval();
                // Stored in milliseconds despite the key name, e.g. 7 days becomes 604800000.
                long intervalMilli = TimeUnit.MILLISECONDS.convert(intervalDays, TimeUnit.DAYS);

                ClassicPrefUtils.getInstance(this).editPrefLong("interval_days", intervalMilli);
                checkAndDisplayOfferMessageDialog(getOfferMessage(errorResponse));
            }
        }
    }

    private String getOfferMessage(ErrorMessage errorResponse) {
        // Only the error itself is null-checked here. The caller has already ensured the offer
        // details exist.
        return errorResponse != null ? errorResponse.getOfferDetails().getPopupMessage() : null;
    }

    /**
     * Selects whether gift handling is followed by the grace-period check (on-create login) or not
     * (header-notified).
     */
    public enum AppGiftFlowType {
        APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW,
        APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW
    }
}

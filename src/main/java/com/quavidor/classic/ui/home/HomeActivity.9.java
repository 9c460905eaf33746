package com.quavidor.classic.ui.home;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.InAppProductListResponse;
import com.quavidor.classic.model.RateAndReviewResponse;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.contactus.ContactUsFragment;
import com.quavidor.classic.ui.discounts.AvailOffersFragment;
import com.quavidor.classic.ui.discounts.PurchaseFragment;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.download.DownloadFragment;
import com.quavidor.classic.ui.fragments.VideoMiniPlayer;
import com.quavidor.classic.ui.loginphase2.rateandreview.ui.RateAndReviewDialogFragment;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.ui.myfavourites.FavoriteFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.setting.SettingFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, IFragmentInteractionListener, NotificationManager.Observer,
        IStartPlaylistSong, IFragmentLaunchListener, SubscriptionCallback, SlidingPanelController,
        VideoController, VideoPlayerEventsListener, OnToolbarMenuItemFetchedListener,
        OnToolbarClickListener, OnToolbarMenuItemClickListener, PlaylistListener,
        QueueDataProvider.OnQueueDataChangedListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    Menu menu_2;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout relLayout;
    private int mLaunchScreenId = -1;
    private ClassicTextView textNotificationCount;
    private String mGiftSenderName = null;
    private String mPackType = null;
    private String mGiftExpiredDate = null;
    private boolean mIsAutoRenewalOn = false;
    private String mPreviousSubscriptionType = null;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private View mVideoPlayerToolbar, mVideoPlayerContainer;
    private DraggableView mVideoPlayerDragView;
    private VideoMiniPlayer mVideoMiniPlayer;
    private MenuItem mMenuItemNotification;

    private void checkAndDisplayOfferMessageDialog(final String message) {
        if (isOfferMessageDialogsDaysElapsed()) {
            if (!TextUtils.isEmpty(message)) {
                final FullScreenDialog dialog = FullScreenDialog.createFullScreenDialog(true
                        , null
                        , message,
                        true, false, false, false);
                loadDialogFragment(dialog, TAG);
            }
        }
    }

    /**
     * Returns true at most once per interval and stores the current time whenever it does, so the
     * next interval counts from that moment.
     */
    private boolean isOfferMessageDialogsDaysElapsed() {
        final ClassicPrefUtils application = ClassicPrefUtils.getInstance(this);
        // The stored value is read as milliseconds. Anything under one day's worth makes
        // intervalTimeInDays 0, and then this always returns false.
        final long interval_days = application.getPrefLong("interval_days", 0L);
        final long now = Calendar.getInstance().getTimeInMillis();
        final long lastEntered = ClassicUtil.getRecentBrowseTimeForOfferMessages(HomeActivity.this);
        final long intervalTimeInDays = TimeUnit.MILLISECONDS.toDays(interval_days);
        boolean slabHit = false;

        // The first call only records the current time, so the offer dialog never shows on the
        // very first check.
        if (lastEntered == 0) { // Just in case we haven't set anything yet into prefs
            ClassicUtil.setRecentBrowseTimeForOfferMessage(HomeActivity.this, now);
            return false;
        }
        if (interval_days > 0 && intervalTimeInDays > 0) {
            final Calendar calendar = Calendar.getInstance();
            final long millis = calendar.getTimeInMillis() - lastEntered;
            // This counts whole intervals elapsed, not days. For example, with interval_days =
            // 172800000 (two days in ms), intervalTimeInDays is 2. Four days since the last entry
            // gives 345600000 / 172800000 = 2, which meets the threshold. Three days gives 1,
            // which does not.
            final long daysFromLastEntered = (millis / interval_days);

            if (daysFromLastEntered >= intervalTimeInDays) {
                slabHit = true;
            }

            if (slabHit) {
                ClassicUtil.setRecentBrowseTimeForOfferMessage(HomeActivity.this, now);
                return true;
            }
        }
        return false;
    }

    // reads the "meta" object of an error response body into an ErrorMessage
    private ErrorMessage getVolleyError(final VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // Decoded with the platform default charset. A body without a "meta" object throws
            // JSONException and yields null.
            final String body = new String(error.networkResponse.data);
            try {
                final JSONObject meta = new JSONObject(body).getJSONObject("meta");
                if (TextUtils.isEmpty(meta.toString())) {
                    return null;
                }
                final Type type = new TypeToken<ErrorMessage>() {}.getType();
                return new Gson().fromJson(meta.toString(), type);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void resetGiftData() {
        mGiftSenderName = null;
        mPackType = null;
        mPreviousSubscriptionType = null;
        mGiftExpiredDate = null;
        mIsAutoRenewalOn = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu_2 = menu;
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        mMenuItemNotification = menu.findItem(R.id.action_notification);
        View countNotification = mMenuItemNotification.getActionView();
        textNotificationCount = (ClassicTextView) countNotification.findViewById(R.id.notification_count);
        // Taps on the custom action view skip normal menu dispatch, so they are forwarded here to
        // act like a tap on the notification item.
        countNotification.setOnClickListener(v -> onOptionsItemSelected(mMenuItemNotification));

        return true;
    }

    // checks the stored rate and review status and shows the feedback dialog when due
    public void checkRateAndReviewPopUpStatus() {
        final ClassicPrefUtils application = ClassicPrefUtils.getInstance(this);
        final String statusValue = application.getPrefString("rate_review_alert_status", "");
        final String currentDate = application.getPrefString("currentDate", "");
        final String reStartDate = application.getPrefString("rate_review_alert_re_start_date", "");
        if (statusValue == null && currentDate == null && reStartDate == null) {
            //don't need to show rate and review dialogue
            return;
        } else {
            switch (statusValue) {
                case "stop":
                    break;
                case "active":
                    showConfirmDialog();
                    break;
                case "inactive":
                    // Both dates are strings stored from the server by getRateAndReviewData, so
                    // the check does not depend on the device clock.
                    final Date restartDate = Utils.parseDate(reStartDate);
                    final Date todayDate = Utils.parseDate(currentDate);
                    final int compare_Result = restartDate.compareTo(todayDate);
                    // The dialog is skipped only while the restart date is strictly after the
                    // current date. An equal date shows it.
                    if (compare_Result > 0) {
                        //re-start date not reached yet, so don't show rate and review dialog
                    } else {
                        //re-start date reached, so show rate and review dialog
                        showConfirmDialog();
                    }
                    break;
                default:
                    //when value is something else
                    break;
            }
        }
    }

    /**
     * Only reached from the positive button of the confirm dialog.
     */
    private void showRateAndReviewPopUp() {
        final RateAndReviewDialogFragment fragment = new RateAndReviewDialogFragment();
        loadDialogFragment(fragment, "rating_dialog");
    }

    private void showConfirmDialog() {
        AlertDialogFragment.AlertPositiveActionListener positiveActionListener = new AlertDialogFragment.AlertPositiveActionListener() {

            @Override
            public void onPositiveAction() {
                showRateAndReviewPopUp();
            }
        };

        AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener = new AlertDialogFragment.AlertNegativeActionListener() {

            // "Not really" marks the status inactive on the server. It collapses any expanded
            // player so the contact screen is not hidden behind it.
            @Override
            public void onNegetiveAction() {
                sendRateAndReviewStatus("inactive",false);
                collapseMiniPlayer();
                launchContactFragmentForRateAndReview();
            }
        };

        AlertDialogFragment fragment = AlertDialogFragment.create(getString(R.string.feedback_please),
                getString(R.string.enjoying_classic_app),
                getString(R.string.yes), getString(R.string.not_really),
                positiveActionListener, alertNegativeActionListener, 0, true);

        // Not cancelable, so the user must choose one of the two buttons.
        fragment.setCancelable(false);

        loadDialogFragment(fragment, "dialog");
    }

    private void collapseMiniPlayer() {
        // Only EXPANDED and ANCHORED are collapsed; a hidden or already collapsed panel keeps its
        // state.
        if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        // The video player is minimized only when it is both visible and maximized. The toolbar is
        // hidden first so it does not stay over the minimized view.
        if (mVideoPlayerContainer.getVisibility() == View.VISIBLE && mVideoPlayerDragView.isMaximized()&&mVideoMiniPlayer != null) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            mVideoPlayerDragView.minimize();
        }
    }


    @Override
    public void rateAndReview() {
        openAppInPlayStore();
    }

    @Override
    public void updateRateAndAndReviewStatus() {
        validateToken(Constants.ValiDateTokenCallerType.RATE_AND_REVIEW_TOKEN);
    }

    private void sendRateAndReviewStatus(final String status, final boolean canReview) {
        if (ClassicUtil.isNetworkConnected(this)) {
            // On success the status is fetched again through token validation, so the stored prefs
            // follow the server. Failures are ignored, and offline nothing is sent.
            NetworkManager.getInstance(this).postUserRatingStatus(this, status, canReview ,new ResponseCallback<BaseModel>() {
                @Override
                public void onSuccess(BaseModel response) {
                    updateRateAndAndReviewStatus();
                }

                @Override
                public void onFailure(ErrorResponse response) {

                }
            }, TAG);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Only RATE_AND_REVIEW_TOKEN triggers a follow-up request; other caller types just renew the
     * token.
     */
    private void validateToken(Constants.ValiDateTokenCallerType type) {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.getInstance().validateToken(this,  new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    switch (type) {
                        case RATE_AND_REVIEW_TOKEN:
                            getRateAndReviewData();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFailed() {
                    //if failed to validateToken user need to Login again
                    clearUserData();
                    // A failed validation clears the stored user and sends the user to login,
                    // whatever the caller type.
                    launchLoginScreen();
                }
            }, TAG);
        } else {
            showNoNetworkDialog();
        }
    }

    private void getRateAndReviewData() {
        NetworkManager.getInstance(HomeActivity.this).performRateAndReviewStatusRequest(HomeActivity.this, new ResponseCallback<RateAndReviewResponse>(){
            @Override
            public void onSuccess(RateAndReviewResponse response) {
                if (response == null) {
                    return;
                }
                // These three keys are the ones checkRateAndReviewPopUpStatus reads. A null
                // response leaves the previous values in place.
                final ClassicPrefUtils application = ClassicPrefUtils.getInstance(HomeActivity.this);
                application.editPrefString("currentDate", response.meta.getCurrentDate());
                application.editPrefString("rate_review_alert_status", response.data.reviewAlert);
                application.editPrefString("rate_review_alert_re_start_date", response.data.reviewRestartDate);
            }

            @Override
            public void onFailure(ErrorResponse response) {

            }
        }, TAG);
    }


    /**
     * Receives the outcome of a single permission request.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public void callNotificationPermission() {
        // The requests are chained: the second is made only after the first is granted. The FCM
        // token is fetched only when both are granted.
        handlePermission(20, new PermissionCallback() {
            @Override
            public void onResult(boolean notificationGranted) {
                if (notificationGranted) {
                    handlePermission(19, new PermissionCallback() {
                        @Override
                        public void onResult(boolean foregroundGranted) {
                            if (foregroundGranted) {
                                getFcmToken();
                            } else {
                                Log.w("Permission", "Foreground service permission denied");
                            }
                        }
                    });
                } else {
                    Log.w("Permission", "Notification permission denied");
                }
            }
        });
    }

    //[START] implementation for chrome cast
    private void registerChromeCastMiniPlayerCallbacks() {

    }

    private void registerVideoCastConsumer() {

    }

    private void unRegisterChromeCastMiniPlayerCallbacks() {

    }

    private void unRegisterVideoCastConsumer() {

    }
    //[END] implementation for chrome cast

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Distinguishes a gift found during the normal login flow from one announced in an API
     * response header.
     */
    public enum AppGiftFlowType {
        APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW,
        APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW
    }

    private class GetSkuProductDetail extends AsyncTask<String, String, Bundle> {

        ArrayList<String> skuList = new ArrayList<>();

        HashMap<String, Integer> skuPositionMap = new HashMap<>();

        ArrayList<InAppProductListResponse.Data.Plans> plans;

        /**
         * Builds the id list in plan order and maps each product id to its index in plans. If a
         * product id repeats, the map keeps the last index.
         */
        public GetSkuProductDetail(final ArrayList<InAppProductListResponse.Data.Plans> plans) {
            for(int i = 0; i < plans.size(); i++){
                skuList.add(plans.get(i).getProductId());
                skuPositionMap.put(plans.get(i).getProductId(), i);
            }
            this.plans = plans;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final Bundle skuDetails) {
            super.onPostExecute(skuDetails);
            if(skuDetails != null){
                // RESPONSE_CODE 0 is the Play Billing success code. Any other code, or a null
                // bundle, takes the error path.
                final int response = skuDetails.getInt("RESPONSE_CODE");
                if(response == 0){
                    handelGoogleInAppSuccessCase(skuDetails, plans, skuPositionMap);
                }else {
                    handelGoogleInAppErrorCase();
                }
            }else {
                handelGoogleInAppErrorCase();
            }
        }

        @Override
        protected Bundle doInBackground(final String... voids) {
            return null;
        }
    }

    protected class SlideMenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            int currentPosition = -1;
            // Works out which drawer position the fragment on screen belongs to. These numbers
            // must match the order of the drawer adapter's items.
            final Fragment f = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);

            if (f instanceof AvailOffersFragment) {
                currentPosition = 3;
            } else if (f instanceof PurchaseFragment) {
                currentPosition = 2;
            } else if (f instanceof PlaylistFragment) {
                currentPosition = 6;
            } else if (f instanceof FavoriteFragment) {
                currentPosition = 7;
            } else if (f instanceof SettingFragment) {
                currentPosition = 8;
            } else if (f instanceof ContactUsFragment) {
                currentPosition = 10;
            } else if (f instanceof DownloadFragment) {
                currentPosition = 5;
            } else if (f instanceof HomeFragment) {
                currentPosition = 1;
            } else if (f instanceof ClassicProfileFragment) {
                currentPosition = 0;
            } else if (f instanceof NotificationListFragment) {
                currentPosition = 4;
            }

            // When the screen on display matches the last recorded launch id, the drawer only
            // closes, and -1 marks that nothing is pending.
            if (currentPosition == mLaunchScreenId) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mLaunchScreenId = -1;
                return;
            }

            // Settings and contact us are highlighted right away. Other rows are highlighted
            // elsewhere or, for home, below.
            if (position == 8 || position == 10) {
                mDrawerAdapter.setCurrentSelectedPosition(position);
            }

            if (position == 0) {
                mLaunchScreenId = 0;
            } else {
                mLaunchScreenId = position;
            }

            // Every other position only records mLaunchScreenId and closes the drawer here.
            if (mDrawerLayout != null)
                mDrawerLayout.closeDrawer(relLayout);

            // Home is launched at once, and the pending id is cleared so it is not launched a
            // second time.
            if (mLaunchScreenId == 1)// redirections for left menu click
            {
                mDrawerAdapter.setCurrentSelectedPosition(1);
                launchHome();
                mLaunchScreenId = -1;
            }
        }
    }

}

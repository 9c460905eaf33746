package com.quavidor.classic.ui.home;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicNavigationDrawerItem;
import com.quavidor.classic.model.InappSubscriptionResponse;
import com.quavidor.classic.model.Plans;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryFragment;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryListFragment;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.discounts.SubscriptionOffFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.miniplayer.MiniMusicPlayerFragment;
import com.quavidor.classic.ui.miniplayer.MiniRadioPlayerFragment;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, IFragmentInteractionListener, NotificationManager.Observer,
        IStartPlaylistSong, IFragmentLaunchListener, SubscriptionCallback, SlidingPanelController,
        VideoController, VideoPlayerEventsListener, OnToolbarMenuItemFetchedListener, OnToolbarClickListener, OnToolbarMenuItemClickListener,
        PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {

    private static final String TAG;

    private LinearLayout mControlsContainer;
    private LinearLayout mCloseContainer;

    private FrameLayout mMainContent;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private MiniMusicPlayerFragment mMusicControlsFragment;
    private MiniRadioPlayerFragment mRadioControlsFragment;
    private boolean mVideoPlaying;
    private boolean mTvFragmentShowing;
    private ArrayList<ClassicNavigationDrawerItem> navDrawerItems;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;
    private ClassicTextView textNotificationCount;
    private boolean mSubscriptionRestore = false;
    private FullScreenDialog mFullScreenDialog;

    /**
     * Pops the back stack once for every SupportRequestManagerFragment found. popBackStack() is
     * only queued, so the fragment list stays the same while this loop runs and the number of pops
     * equals the number of matches.
     */
    private void closeOTPScreen() {
        for (int entry = getSupportFragmentManager().getFragments().size() - 1; entry >= 0; entry--) {
            if (getSupportFragmentManager().getFragments().get(entry) instanceof SupportRequestManagerFragment) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    private String mCategoryType;

    private Plans mPlan;

    /**
     * Returns false if any ClassicProfileFragment is attached, whatever its tag. An empty fragment
     * list returns true.
     */
    private boolean shouldLaunchMyAccount() {
        boolean shouldLaunch = true;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof ClassicProfileFragment) {
                shouldLaunch = false;
                break;
            }
        }


        return shouldLaunch;
    }

    private void refreshMyAccountPage() {
        // The lookup is by tag only, so a profile fragment added under another tag is neither
        // refreshed here nor relaunched above.
        Fragment fragment =getSupportFragmentManager().findFragmentByTag ("ClassicProfileFragment");
        if (fragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) fragment).getSubscriptionInformation();
        }
    }

    public void launchOrReshreshMyAccout() {
        boolean launchMyAccount = shouldLaunchMyAccount();

        if (launchMyAccount) {
            Handler mHandler = new Handler(Looper.getMainLooper()){};
            // A new profile screen opens after 1000 ms on the main looper, while an existing one
            // is refreshed at once.
            mHandler.postDelayed(this::launchMyAccounts, 1000);
        }
        else {
            refreshMyAccountPage();
        }

    }


    /**
     * An empty purchase string sends nothing and only turns on the subscription screen's progress
     * wheel. A failed token validation signs the user out.
     */
    private void validateTokenForInAppPurchase(final String purchaseData) {
        if (!TextUtils.isEmpty(purchaseData)) {
            if (ClassicUtil.isNetworkConnected(this)) {
                RenewTokenManager.getInstance().validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {
                    @Override
                    public void onSuccess() {
                        // mPlan must already be set, because the period, currency and amount all
                        // come from it.
                        sendGoogleInAppPurchase("android", purchaseData, mPlan.getPeriod(), mPlan.getCurrency(), mPlan.getAmount());
                    }

                    @Override
                    public void onFailed() {
                        SignOut();
                    }
                }, TAG);
            } else {
                showNoNetworkDialog();
            }
        } else {
            showHideProgressWheel(true);

        }
    }

    private void showHideProgressWheel(boolean progress) {
        // This only has an effect when a SubscriptionOffFragment is the current child fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container);
        if (fragment != null && fragment instanceof SubscriptionOffFragment) {
            ((SubscriptionOffFragment) fragment).showHideProgressWheel(progress);
        }
    }


    private void sendGoogleInAppPurchase(final String paymentMode, final String receipt, final String plan, final String currency, final String amount) {
        final String url = Constants.getSubscriptionUrl();


        Uri.Builder builder = Uri.parse(url).buildUpon();

        String appsflyerData = ClassicUtil.getAppsflyerData(this, mPlan, "android");

        Map<String, String> params = new HashMap<>();
        params.put("paymentMode", paymentMode);
        params.put("receipt", receipt);
        params.put("plan", plan);
        params.put("currency", currency);
        // The amount is omitted from the request when it is empty.
        if (!TextUtils.isEmpty(amount)) {
            params.put("amount", amount);
        }

        String cityName = ClassicPrefUtils.getInstance(this).getPrefString("city", "");
        // A missing or empty "city" preference is sent as the default_location string.
        cityName = TextUtils.isEmpty(cityName) ? getResources().getString(R.string.default_location) : cityName;
        params.put("state" , cityName);

        params.put("appsflyerData", appsflyerData);


        // Add a new request to the request queue

        GsonRequest<InappSubscriptionResponse> request = new GsonRequest<InappSubscriptionResponse>(Request.Method.POST, builder.toString(), InappSubscriptionResponse.class, params, null,
                (Response.Listener<InappSubscriptionResponse>) response -> {
                    hideProgress();
                    if (response != null) {
                        // A meta code of 0 is the only success. The subscription screen is popped
                        // before the success handling runs. A null response hides the progress and
                        // shows nothing.
                        if (response.getMeta().getCode() == 0) {
                            getSupportFragmentManager().popBackStack();
                            handelGoogleInAppSuccess(response);
                        } else {
                            ClassicUtil.showPopupMessage(HomeActivity.this, "Subscription", "Subscription Failed. Please try again later.");

                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // The error handler runs first, so during a restore its own popup appears,
                // followed by this generic failure popup.
                handelGoogleInAppError(error);
                ClassicUtil.showPopupMessage(HomeActivity.this, "Subscription", "Subscription Failed. Please try again later.");
            }
        });


        // Access the RequestQueue through your singleton class.

        VolleyWrapper.getInstance(this).addToRequestQueue(request);
    }

    private void handelGoogleInAppError(VolleyError error) {
        if (error != null) {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The bytes are decoded with the platform default charset.
                String result = new String(error.networkResponse.data);
                JSONObject errorJsonObject = null;
                try {
                    errorJsonObject = new JSONObject(result);
                    // Code 5001 in the error meta clears the stored user data. A body that is not
                    // JSON, or has no "meta" object, ends in the catch below.
                    if (ClassicUtil.getErrorMessage(errorJsonObject.getJSONObject("meta")).getCode() == 5001) {
                        clearUserData();
                    }
                    // The restore flag is reset only when the error body parsed. If parsing
                    // throws, the flag stays set for the next response.
                    if (mSubscriptionRestore) {
                        ClassicUtil.showPopupMessage(this, "Restore Success!", "Sorry, we could not restore any subscriptions.");
                        mSubscriptionRestore = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handelGoogleInAppSuccess(InappSubscriptionResponse response) {
        Toast.makeText(this, "Subscription successful", Toast.LENGTH_LONG).show();
        ClassicUtil.setSubscriptionDate(HomeActivity.this, response.getData().getCreatedTimestamp());
        ClassicUtil.setSubscriptionExpiryDate(this, response.getData().getExpireTimestamp());
        ClassicUtil.setIsUserSubscribed(this, true);
        // mFullScreenDialog must be non-null by the time a purchase succeeds.
        mFullScreenDialog.dismiss();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container);
        // This checks the child container, not home_frame_container. If the profile is not on top
        // there, the current screen is closed and My Account is opened instead.
        if (fragment != null && fragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) fragment).getSubscriptionInformation();
        } else {
            onBackPressed();
            launchMyAccounts();
        }
        if (mSubscriptionRestore) {
            ClassicUtil.showPopupMessage(this, "Restore Success!", "Your subscription is successfully restored!");
            mSubscriptionRestore = false;
        }
        checkRateAndReviewPopUpStatus();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    private Response.ErrorListener handelGoogleInAppProductError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress shown by the profile in home_frame_container is turned off before
                // the restore-failed popup appears.
                showProgressInMyAccountScreen(false);
                ClassicUtil.showPopupMessage(HomeActivity.this, HomeActivity.this.getString(R.string.restore_failed_title), HomeActivity.this.getString(R.string.subscription_error));

            }
        };
    }


    private void addAccessToken(Map<String, String> params) {
        // Adds the header only when a token exists, for example token "abc" gives "Bearer abc".
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(HomeActivity.this)))
            params.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(HomeActivity.this));
    }


    private void showProgressInMyAccountScreen(boolean progress) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        if (fragment != null && fragment instanceof ClassicProfileFragment) {
            if (progress) {
                ((ClassicProfileFragment) fragment).showProgressWheel();
            } else {
                ((ClassicProfileFragment) fragment).hideProgressWheel();
            }
        }
    }

    // Check for the Google Play services APK
    private boolean checkPlayServices() {
        // The request code comes back to the activity's result callback when the user finishes the
        // resolution dialog.
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns true only on SUCCESS. A resolvable error shows Google's dialog. Otherwise the
        // activity finishes. Both failure paths return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Dialog errorDialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null) {
                    errorDialog.show();
                }
            } else {
                Toast.makeText(this,
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    protected void showPlaybackControls() {
        Log.d(TAG, "showPlaybackControls");
        // A true "sp_closed_key" keeps the mini player hidden, just as it stays hidden while a
        // video or TV fragment is showing.
        boolean isShowing = ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false);
        if (mVideoPlaying || mTvFragmentShowing || isShowing)
            return;

        if (getSupportableMediaController() != null) {
            String mediaId = getSupportableMediaController().getMetadata().getDescription().getMediaId();

            MediaMetadataCompat metadata = MusicProvider.getInstance(this).getMusic(mediaId);
            if (metadata == null) {
                return;
            }
            // Exactly one of the radio and music mini players is shown, chosen by whether the
            // genre is "radio".
            if (metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE).equals("radio")) {
                if (!isFinishing()) {
                    // These commits may run after state has been saved. Their effect can then be
                    // lost, and the next call simply shows or hides the players again.
                    getSupportFragmentManager().beginTransaction().show(mRadioControlsFragment).commitAllowingStateLoss();
                    getSupportFragmentManager().beginTransaction().hide(mMusicControlsFragment).commitAllowingStateLoss();
                }
            } else {
                if (!isFinishing()) {
                    getSupportFragmentManager().beginTransaction().hide(mRadioControlsFragment).commitAllowingStateLoss();
                    getSupportFragmentManager().beginTransaction().show(mMusicControlsFragment).commitAllowingStateLoss();
                }
            }
        }

        // The bottom padding and close bar are only applied to a collapsed panel, so the content
        // is not covered by the mini player.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mMainContent.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.min_player_close_height));
            mCloseContainer.setVisibility(View.VISIBLE);
        }
        mSlidingUpPanelLayout.setTouchEnabled(true);
        mControlsContainer.setVisibility(View.VISIBLE);
    }

    protected void hidePlaybackControls() {
        Log.d(TAG, "hidePlaybackControls");
        getSupportFragmentManager().beginTransaction().hide(mMusicControlsFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().hide(mRadioControlsFragment).commitAllowingStateLoss();

        // An open panel is collapsed before touch is disabled. Otherwise it would stay open with
        // no way to drag it closed.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        mMainContent.setPadding(0, 0, 0, 0);
        mCloseContainer.setVisibility(View.GONE);
        mSlidingUpPanelLayout.setTouchEnabled(false);
        mControlsContainer.setVisibility(View.GONE);
    }

    private void loadOfflineMediaList() {
        MediaDownloadManager.getInstance().setOfflineTrackList(this);
    }

    private void showWebView(String title, String webUrl) {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            DialogWebView webView = new DialogWebView();
            Bundle bundle = new Bundle();
            bundle.putString("webview_title", title);
            bundle.putString("webview_url", webUrl);
            webView.setArguments(bundle);
            loadDialogFragment(webView, TAG);
        } else {
            showNoNetworkDialog();
        }
    }

    private void updateNotificationCount(int count) {
        if (textNotificationCount != null) {
            // Zero or a negative count hides the badge.
            if (count <= 0) {
                textNotificationCount.setVisibility(View.GONE);
            } else {
                textNotificationCount.setVisibility(View.VISIBLE);
                textNotificationCount.setText(String.valueOf(count));
            }
        }
        // Drawer entry 3 carries the count, so navDrawerItems must hold at least four items. The
        // drawer is updated even when the badge view is missing.
        navDrawerItems.get(3).setCount(count);
        mDrawerAdapter.notifyDataSetChanged();
    }

    private void launchNotificationList() {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            NotificationListFragment fragment = new NotificationListFragment();
            // Replaces the main container and adds the change to the back stack. The launch
            // listener is attached right after the fragment is loaded.
            loadFragment(R.id.home_frame_container, fragment, TAG, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            fragment.setFragmentLaunchListener(this);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Returns true when a destination was handled. Type names are matched case-sensitively
     * ("Studios", "Film" and "Carnatic" are capitalised, the rest are lowercase). Unknown types
     * return false so the caller can fall back.
     */
    private boolean loadGCMDeepLink(String type, String deeplink) {
        boolean deeplinkLoaded = true;
        String contentType = getIntent().getStringExtra("deeplink_Type");
        String contentId = getIntent().getStringExtra("deeplink_content_id");

        boolean isInternalLink = getIntent().getBooleanExtra("is_internal_link", true);
        if (type != null) {
            switch (type) {
                case "offline":
                    launchMyDownloads();
                    break;
                case "favorites":
                    launchFavorites();
                    break;
                case "playlists":
                    launchMyPlaylist();
                    break;
                case "whatsnew":
                    launchSpecialCategoryFragment(BaseFragment.FragmentType.WHATS_NEW, contentId, CategoryUtil.getWhatsNewCategoryName(this), null);
                    break;
                case "recommendation":
                    if (contentId != null)
                        launchSpecialCategoryFragment(BaseFragment.FragmentType.MY_RECOMMENDATION, contentId, CategoryUtil.getRecommendationCategoryName(this), null);
                    else
                        launchRecommendations(CategoryUtil.getRecommendationsCategoryName(this));
                    break;
                case "account":
                    launchMyAccounts();
                    break;
                case "notifications":
                    launchNotificationList();
                    break;
                case "Studios":
                    // A null mCategoryType, or one equal to classic_studio_text, opens the plain
                    // studio. Live talent opens the studio with liveTalent set, and classic talent
                    // opens a special category. Any other value launches nothing but still reports
                    // the link as loaded.
                    if (mCategoryType != null && !mCategoryType.equalsIgnoreCase(getString(R.string.classic_studio_text))) {
                        if (mCategoryType.equalsIgnoreCase(getString(R.string.live_talent_text)))
                            launchClassicStudio(contentId, contentType, true);
                        else if (mCategoryType.equalsIgnoreCase(getString(R.string.classic_talent_text)))
                            launchSpecialCategoryFragment(BaseFragment.FragmentType.CLASSICAL_TALENT, contentId, CategoryUtil.getClassicalTalentCategoryName(this), contentType);

                    } else {
                        launchClassicStudio(contentId, contentType, false);
                    }
                    break;
                case "songs":
                    deepLinkPlaySong(contentId, "audio");
                    break;
                case "videos":
                    deepLinkPlaySong(contentId, "video");
                    break;
                case "themes":
                    // With no contentId nothing is opened, yet the link still counts as loaded.
                    if (contentId != null)
                        launchSpecialCategoryFragment(BaseFragment.FragmentType.THEME_OF_DAY, contentId, "", contentType);

                    break;
                case "Film":
                    launchSpecialCategoryFragment(BaseFragment.FragmentType.FILM, contentId, CategoryUtil.getFilmCategoryName(this), contentType);
                    break;
                case "Carnatic":
                    // The 0, 1 and 2 passed for Carnatic, Hindustani and Fusion must stay in step
                    // with what deepLinkArtist expects.
                    deepLinkArtist(0, contentId, contentType);
                    break;
                case "Hindustani":
                    deepLinkArtist(1, contentId, contentType);
                    break;
                case "Fusion":
                    deepLinkArtist(2, contentId, contentType);
                    break;
                default:
                    deeplinkLoaded = false;
                    break;
            }
        } else {
            // The is_internal_link extra defaults to true, so a web view opens only when the
            // intent explicitly marks the link as external and a URL is present.
            if (!isInternalLink && (deeplink != null)) {
                showWebView("", deeplink);
                deeplinkLoaded = true;
            } else {
                deeplinkLoaded = false;
            }
        }
        return deeplinkLoaded;

    }


    private void launchClassicStudio(String contentId, String contentType, boolean liveTalent) {

        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            ClassicStudioFragment classicStudioFragment = ClassicStudioFragment.newInstance(contentId, liveTalent, null);
            classicStudioFragment.setDeeplinkTab(contentType);
            // Added on top of the child container with a back stack entry, so Back returns to the
            // previous screen.
            loadFragment(R.id.sub_frame_child_container, classicStudioFragment, "ClassicStudioFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            showNoNetworkDialog();
        }
    }

    private void launchSpecialCategoryFragment(BaseFragment.FragmentType fragmentType, String contentId, String fragmentTitle, String deeplinkLanguage) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            SpecialCategoryFragment fragment = SpecialCategoryFragment.newInstance(fragmentType, contentId, fragmentTitle, true);
            fragment.setDeeplinkLanguage(deeplinkLanguage);
            // Every special category screen is added under the tag "HomeFragment".
            loadFragment(R.id.sub_frame_child_container, fragment, "HomeFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            showNoNetworkDialog();
        }
    }

    private void launchRecommendations(String fragmentTitle) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            SpecialCategoryListFragment fragment = SpecialCategoryListFragment.newInstance(BaseFragment.FragmentType.MY_RECOMMENDATIONS, fragmentTitle);
            loadFragment(R.id.sub_frame_child_container, fragment, "HomeFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            showNoNetworkDialog();
        }
    }
}

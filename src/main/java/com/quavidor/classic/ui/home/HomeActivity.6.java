package com.quavidor.classic.ui.home;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.contactus.ContactUsFragment;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.discounts.AvailOffersFragment;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.download.DownloadFragment;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.musiclisting.FusionFragment;
import com.quavidor.classic.ui.musiclisting.MusicListingFragment;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.ui.myfavourites.AudioFavouriteListFragment;
import com.quavidor.classic.ui.myfavourites.FavoriteFragment;
import com.quavidor.classic.ui.myplaylist.AudioPlaylistFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.setting.SettingFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.FullScreenDialog;

public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener, DrawerLayout.DrawerListener,
        IFragmentInteractionListener, NotificationManager.Observer, IStartPlaylistSong, IFragmentLaunchListener,
        SubscriptionCallback, SlidingPanelController, VideoController, VideoPlayerEventsListener,
        OnToolbarMenuItemFetchedListener, OnToolbarClickListener, OnToolbarMenuItemClickListener, PlaylistListener,
        QueueDataProvider.OnQueueDataChangedListener {

    private static final String TAG;
    private DrawerLayout mDrawerLayout;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;
    private TextView mUserNameTextView;
    private ImageView mProfilePic;
    private BitmapPool mPool;
    private FullScreenDialog mFullScreenDialog;
    private String mUserName;
    private String location;
    private DraggableView mVideoPlayerDragView;
    /**
     * -1 means no drawer screen is waiting to be launched.
     */
    private int mLaunchScreenId = -1;

    public void showSubscriptionDialog(String fromWhere) {
        // The video minimize is posted to run 250 ms later on the drag view, and the dialog below
        // is loaded without waiting for it.
        if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
            mVideoPlayerDragView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoPlayerDragView.minimize();
                }
            }, 250);
        }
        // A new dialog instance is created only while the stored one is not attached, so a dialog
        // already shown is not loaded a second time.
        if (mFullScreenDialog != null && !mFullScreenDialog.isAdded()) {
            mFullScreenDialog = FullScreenDialog.newInstance(true, null);
            loadDialogFragment(mFullScreenDialog, TAG);
        }
    }

    private void minimizePlayers() {
        // The audio panel is collapsed first, then the video player is minimized if it is
        // maximized.
        collapsePanel();
        if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
            mVideoPlayerDragView.minimize();
        }
    }


    /**
     * Shows only an OK button. Its action does nothing and no negative action is set.
     */
    public void showErrorMessage(String errorTitle, String errorMessage) {
        showAlert(errorTitle, errorMessage, getString(R.string.ok), "", new AlertDialogFragment.AlertPositiveActionListener() {
            @Override
            public void onPositiveAction() {

            }
        }, null, false);
    }

    /**
     * Retrieves the name of the current song.
     *
     * @return Returns the Song Name.
     */
    private String getCurrentSongName() {
        MediaControllerCompat mController = getSupportableMediaController();
        if (mController != null) {
            MediaMetadataCompat mMetaData = mController.getMetadata();
            if (mMetaData != null) {
                // A title that is null comes back as the text "null", because String.valueOf is
                // used.
                return String.valueOf(mMetaData.getDescription().getTitle());
            }
        }
        // Empty when there is no media controller or no metadata.
        return "";
    }

    /**
     * Updates the subscription details.
     */
    private void updateSubscriptionStatus() {
        // Acts only when the profile screen is the fragment currently in the home container.
        Fragment profileFragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        if (profileFragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) profileFragment).checkSubscriptionStatus();
        }

    }


    /**
     * Called when the drawer is fully closed.
     */
    @Override
    public void onDrawerClosed(View view) {
        if (mLaunchScreenId == -1)
            return;
        switch (mLaunchScreenId) {
            case 0:
                launchMyAccounts();
                break;
            case 1:
                launchHome();
                break;
            case 2:
                launchPurchases();
                break;
            case 3:
                launchAvailOffers();
                break;
            case 4:
                launchNotificationList();
                break;
            case 5:
                launchMyDownloads();
                break;
            case 6:
                launchMyPlaylist();
                break;
            case 7:
                launchFavorites();
                break;
            case 8:
                launchSettings();
                break;
            case 9:
                launchFAQ();
                break;
            case 10:
                launchContactFragment();
                break;
            case 11:
                launchSignOutDialog();
                break;
        }
        // Reset so that a later close with no new pick launches nothing.
        mLaunchScreenId = -1;
    }

    public void launchContactFragment() {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            ContactUsFragment fragment = new ContactUsFragment();
            performFragmentTranscation(R.id.sub_frame_child_container, fragment, TAG,
                    0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            // The launch listener is set after the transaction has been requested.
            fragment.setFragmentLaunchListener(this);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Launches the contact us screen.
     */
    private void launchContactFragmentForRateAndReview() {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            ContactUsFragment fragment = new ContactUsFragment();
            performFragmentTranscation(R.id.sub_frame_child_container, fragment, TAG,
                    0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            fragment.setFragmentLaunchListener(this);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Launches the Avail offers Screen.
     */
    public void launchAvailOffers() {
        if (ClassicUtil.isUserLoggedIn(this)) {
            if (ClassicUtil.isNetworkConnected(getBaseContext())) {
                AvailOffersFragment fragment = new AvailOffersFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromLhs", true);
                fragment.setArguments(bundle);
                loadFragment(R.id.home_frame_container, fragment, TAG,
                        0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            } else {
                showNoNetworkDialog();
            }
        } else {

            Intent intent = new Intent(this, FirebaseUIActivity.class);
            intent.putExtra("launch_coupons", true);
            intent.putExtra("from_home_screen", true);
            startActivity(intent);

        }
    }

    /**
     * Launches the Login Screen.
     */
    private void launchLoginScreen() {
        Intent intent = new Intent(this, FirebaseUIActivity.class);
        intent.putExtra("from_home_screen", true);
        startActivity(intent);
    }

    /**
     * Launches the Sign Out Screen.
     */
    private void launchSignOutDialog() {
        // A logged-out user gets the login screen instead of the sign-out dialog. The network is
        // checked only for a logged-in user.
        if (ClassicUtil.isUserLoggedIn(this)) {
            if (ClassicUtil.isNetworkConnected(getBaseContext())) {
                showSignOutAlertDialog(this, getResources().getString(R.string.sign_out_title), getResources().getString(R.string.sign_out_description));
            } else {
                // No internet connection available
                showNoNetworkDialog();
            }
        } else {
            launchLoginScreen();
        }
    }

    private void launchFAQ() {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            // showWebView checks the network again and shows its own no-network dialog.
            // ActivityNotFoundException is only printed.
            try {
                showWebView("FAQs");
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // No internet connection available
            showNoNetworkDialog();
        }
    }


    /**
     * Launches the Home Screen.
     */
    public void launchHome() {
        HomeFragment fragment = new HomeFragment();
        // Clears the whole back stack and replaces the content with a new home screen that has no
        // tag.
        loadFragment(R.id.home_frame_container, fragment, null,
                0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);

        fragment.setFragmentLaunchListener(this);
    }

    /**
     * Launches the playlist screen.
     */
    private void launchMyPlaylist() {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            PlaylistFragment fragment = new PlaylistFragment();
            loadFragment(R.id.sub_frame_child_container, fragment, TAG,
                    0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showNoNetworkDialog();
        }
    }

    public void showWebView(String aboutHtmlContentTitle) {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            DialogWebView mDialogWebView = new DialogWebView();
            Bundle bundle = new Bundle();
            bundle.putString("webview_title", aboutHtmlContentTitle);
            mDialogWebView.setArguments(bundle);
            loadDialogFragment(mDialogWebView, TAG);
        } else {
            showNoNetworkDialog();
        }
    }

    private void launchMyDownloads() {
        DownloadFragment downloadFragment = DownloadFragment.newInstance();
        performFragmentTranscation(R.id.sub_frame_child_container, downloadFragment, TAG,
                0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    private void launchSettings() {
        SettingFragment fragment = new SettingFragment();
        performFragmentTranscation(R.id.home_frame_container, fragment, TAG,
                0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        fragment.setFragmentLaunchListener(this);
    }

    /**
     * Launches the MyFavourites fragment.
     */
    private void launchFavorites() {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            FavoriteFragment favoriteFragment = FavoriteFragment.newInstance();
            performFragmentTranscation(R.id.sub_frame_child_container, favoriteFragment, "FavoriteFragment",
                    0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Launches Preferred Category.
     */
    private void launchCategories(String categoryName) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            // Only a name equal to "Fusion", in any case, opens the fusion screen, with no
            // deep-link source. A null or empty name goes to the music listing.
            if (!TextUtils.isEmpty(categoryName) && categoryName.equalsIgnoreCase("Fusion")) {

                launchFusion(CategoryUtil.getCategoryIndex(categoryName), null, categoryName);

            } else {
                MusicListingFragment musicListingFragment = new MusicListingFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("selected_category", CategoryUtil.getCategoryIndex(categoryName));
                bundle.putBoolean("selected_toolbar", false);
                musicListingFragment.setArguments(bundle);
                loadFragment(R.id.sub_frame_child_container, musicListingFragment, "MusicListingFragment",
                        0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            }


        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Opens the fusion screen with deep-link arguments taken from the two strings. fromWhere is
     * cut at the first "##", so "abc##xyz" gives content id "abc" and a value without "##" is used
     * whole. A null fromWhere leaves the content id null.
     */
    public void launchFusion(int categoryIndex, String fromWhere, String toolBarName) {

        int tabPosition = 0;
        String type = null;
        String raga_type = null;
        String content_id = null;

        if (fromWhere != null) {
            content_id = fromWhere.split("##")[0];
        }

        // Matching is case-insensitive and ordered. "instrumental" is checked before "raagas", so
        // a name holding both picks tab 1. Any other name keeps tab 0 with a null type and a null
        // raga type.
        if (toolBarName != null) {

            String tempToolBarName = toolBarName.toLowerCase();
            // Example: "Instrumental Instruments" gives tab 1 with type "instrument", while
            // "Instrumental Artists" gives tab 1 with type "artists".
            if (tempToolBarName.contains("instrumental")) {
                tabPosition = 1;
                if (tempToolBarName.contains("instruments")) {
                    type = "instrument";
                } else {
                    type = "artists";
                }

            } else if (!tempToolBarName.equalsIgnoreCase("vocal") && tempToolBarName.contains("raagas")) {
                tabPosition = 2;

                if (tempToolBarName.contains("ocassion")) {
                    raga_type = "ocassion";
                } else {
                    raga_type = "all_raga";
                }
            }
        }

        FusionFragment fusionFragment = new FusionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selected_category", categoryIndex);
        bundle.putBoolean("selected_toolbar", false);
        bundle.putInt("deeplink_category", tabPosition);
        bundle.putString("deeplink_Type", type);
        bundle.putString("deeplink_raga_type", raga_type);
        bundle.putString("deeplink_content_id", content_id);
        fusionFragment.setArguments(bundle);
        // Added on top in the home container, unlike other categories, which replace the sub
        // container.
        loadFragment(R.id.home_frame_container, fusionFragment, null, 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    /**
     * Shows the sign out confirmation dialog.
     *
     * @param context    The context.
     * @param alertTitle The title of the message.
     * @param message    The description.
     */
    private void showSignOutAlertDialog(Context context, String alertTitle, String message) {

        View v = View.inflate(context, R.layout.view_yes_no_dialog, null);
        ((TextView) v.findViewById(R.id.alert_title)).setText(alertTitle);
        ((TextView) v.findViewById(R.id.alert_message)).setText(Html.fromHtml(message));
        final Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(v);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap outside does not close the dialog. Only the close, yes and no buttons dismiss it.
        myDialog.setCanceledOnTouchOutside(false);
        v.findViewById(R.id.dlg_close_btn).setOnClickListener((View vi) -> myDialog.dismiss());
        // The dialog is dismissed before the token check. Success and failure both stop playback
        // and sign out, so sign-out never depends on the token result.
        v.findViewById(R.id.btn_yes).setOnClickListener((View vi) -> {
            myDialog.dismiss();
            RenewTokenManager.getInstance().validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    stopMusic();
                    SignOut();
                }

                @Override
                public void onFailed() {
                    stopMusic();
                    SignOut();
                }
            }, TAG);

        });
        v.findViewById(R.id.btn_no).setOnClickListener((View vi) -> myDialog.dismiss());
        // Any exception from show() is only printed, so no dialog appears and the caller carries
        // on.
        try {
            myDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current ongoing song.
     */
    private void stopMusic() {
        MediaControllerCompat mMediaController = getSupportedMediaController();
        // Without a media controller there is nothing to stop.
        if (mMediaController != null) {
            mMediaController.getTransportControls().stop();
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        if (mDrawerAdapter != null) {
            if (fragment instanceof AudioPlaylistFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(6);
            } else if (fragment instanceof AudioFavouriteListFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(7);
            } else if (fragment instanceof SettingFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(8);
            } else if (fragment instanceof ContactUsFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(10);
            } else if (fragment instanceof DownloadFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(5);
            } else if (fragment instanceof HomeFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(1);
            } else if (fragment instanceof NotificationListFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(4);
            }
        }
    }

    public DrawerLayout getDrawerLayoutInstance() {
        return mDrawerLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button opens the drawer from the start edge.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else if (item.getItemId() == R.id.action_notification) {

            if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {

                // One back-stack entry is popped first, so the notification list takes the place
                // of the top screen instead of stacking on it.
                getSupportFragmentManager().popBackStack();
                performFragmentTranscation(R.id.home_frame_container, new NotificationListFragment(), "NotificationListFragment",
                        0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            } else {
                showNoNetworkDialog();
            }

            return true;
        } else if (item.getItemId() == R.id.action_search) {
            if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
                SearchFragment fragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
                // Search always opens in the fixed "Fusion" category, index 3.
                bundle.putInt("selected_category", 3);
                bundle.putBoolean("selected_toolbar", true);
                bundle.putSerializable("CATEGORY", new ClassicToolBar(getResources().getColor(R.color.header_brown), "Fusion", 3));
                fragment.setArguments(bundle);
                performFragmentTranscation(R.id.sub_frame_child_container, fragment, "SearchFragment",
                        0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            } else {
                showNoNetworkDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setProfileHeaderViewData() {
        mUserName = ClassicUtil.getDisplayProfileName(this);
        // An empty display name leaves the text that is already shown.
        if (!TextUtils.isEmpty(mUserName)) {
            mUserNameTextView.setText(mUserName);
        }

        // location changes only when a "city" preference exists. Otherwise it keeps its previous
        // value.
        if (ClassicPrefUtils.getInstance(this).isPrefExist("city")) {
            location = null;
            location = ClassicPrefUtils.getInstance(this).getPrefString("city", "");
        }

        String profilePicUrl = ClassicPrefUtils.getInstance(this).getPrefString("profile_image", "");
        Logger.d("profilePicUrl =  " + profilePicUrl);

        CropCircleTransformation circleCrop = new CropCircleTransformation(mPool);

        // The branch depends on the key existing, not on its value. A stored empty URL is still
        // given to Glide, and the placeholder stays up.
        if (ClassicPrefUtils.getInstance(this).isPrefExist("profile_image")) {
            // メインのURLからフォトを読み込むようにグライドに指示
            Glide.with(getApplicationContext())
                    .load(profilePicUrl)
                    .apply(new RequestOptions()
                            .transform(circleCrop))
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .apply(new RequestOptions().placeholder(R.drawable.profile_default))
                    .into(mProfilePic);
        } else {
            // With no stored picture, the default drawable itself is cropped to a circle.
            Glide.with(this)
                    .load(R.drawable.profile_default)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().transform(circleCrop))
                    .apply(new RequestOptions().placeholder(R.drawable.profile_default))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(mProfilePic);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An exception from the superclass is only printed, so the request-code handling below
        // still runs.
        try {
            super.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Request 2222 with an OK result: a missing intent or missing extras ends here. The
        // new-user flag is checked before subscription success, so when both are set only the OTP
        // screen is closed.
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {

                if (intent == null || null == intent.getExtras()) {
                    return;
                }
                if (intent.getExtras().getBoolean("isNewUser")) {
                    closeOTPScreen();
                } else if ("Success".equals(intent.getExtras().getString("SUBSCRIPTION SUCCESSFUL"))) {
                    closeAvailOfferScreen();
                    launchOrReshreshMyAccout();
                    checkRateAndReviewPopUpStatus();
                }
            }
        } else if (requestCode == 5002) {
            hideSoftKeyBord();
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", false);
            NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, bundle);
        } else if (requestCode == 5003) {
            checkRateAndReviewPopUpStatus();
        } else if (intent != null) {
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
            complain("On Activity result : " + requestCode + " " + requestCode + " purchaseData : " + purchaseData + " dataSignature : " + dataSignature);
            validateTokenForInAppPurchase(purchaseData);
        }
    }
}

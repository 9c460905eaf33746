package com.quavidor.classic.ui.home;

import android.Manifest;
import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.draggblepannel.DraggableListener;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.manager.SearchHintManger;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AddSongPlaylistResponse;
import com.quavidor.classic.model.AppGiftResponse;
import com.quavidor.classic.model.AppUpdateResponse;
import com.quavidor.classic.model.AutoRenewalResponse;
import com.quavidor.classic.model.BaseModel;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.model.ClassicNavigationDrawerItem;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.GiftDetails;
import com.quavidor.classic.model.InAppProductListResponse;
import com.quavidor.classic.model.InappSubscriptionResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.NotificationListResponse;
import com.quavidor.classic.model.NotificationReadResponse;
import com.quavidor.classic.model.NotificationSubscribeResponse;
import com.quavidor.classic.model.OfferMessageDataResponse;
import com.quavidor.classic.model.Plans;
import com.quavidor.classic.model.RateAndReviewResponse;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.SongsData;
import com.quavidor.classic.model.Subscription;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.model.UserContentUpdate;
import com.quavidor.classic.model.UserLogin;
import com.quavidor.classic.model.UserProfile;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.network.ErrorResponse;
import com.quavidor.classic.network.NetworkManager;
import com.quavidor.classic.network.ResponseCallback;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryFragment;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryListFragment;
import com.quavidor.classic.ui.chromecast.CastAddToQueueDialog;
import com.quavidor.classic.ui.chromecast.CustomMediaRouteDialogFactory;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.classicStudio.ClassicTvFragment;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.contactus.ContactUsFragment;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.discounts.AvailOffersFragment;
import com.quavidor.classic.ui.discounts.PurchaseFragment;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.discounts.SubscriptionOffFragment;
import com.quavidor.classic.ui.download.DownloadFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.fragments.VideoContainerFragment;
import com.quavidor.classic.ui.fragments.VideoMiniPlayer;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.loginphase2.rateandreview.ui.RateAndReviewDialogFragment;
import com.quavidor.classic.ui.miniplayer.MiniMusicPlayerFragment;
import com.quavidor.classic.ui.miniplayer.MiniRadioPlayerFragment;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.miniplayer.SlidingPanelListener;
import com.quavidor.classic.ui.musiclisting.ClassicAllRagasFragment;
import com.quavidor.classic.ui.musiclisting.FusionFragment;
import com.quavidor.classic.ui.musiclisting.MusicListingFragment;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.ui.myfavourites.AudioFavouriteListFragment;
import com.quavidor.classic.ui.myfavourites.FavoriteFragment;
import com.quavidor.classic.ui.myplaylist.AudioPlaylistFragment;
import com.quavidor.classic.ui.myplaylist.MyAudioPlayListDetailFragment;
import com.quavidor.classic.ui.myplaylist.MyVideoPlayListDetailFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.setting.SettingFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.DateTimeHelper;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class HomeActivity.
 *
 * The home screen hosts the navigation drawer, the sliding audio mini player and the draggable
 * video mini player. It relays video metadata and playback state to registered observers through
 * NotificationManager.
 *
 * Home screen activity. It listens to app-wide notifications while resumed, and runs the
 * token-checked network flows for notification counts, messaging registration, app update prompts
 * and deep-linked songs or playlists.
 */
public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, IFragmentInteractionListener, NotificationManager.Observer,
       IStartPlaylistSong,
        IFragmentLaunchListener, SubscriptionCallback,
        SlidingPanelController, VideoController, VideoPlayerEventsListener, OnToolbarMenuItemFetchedListener,
        OnToolbarClickListener, OnToolbarMenuItemClickListener, PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {

    private static final int IN_APP_SUBSCRIPTION_REQUEST = 1103;
    /**
     * Request codes that handlePermission maps to a permission name. callNotificationPermission
     * passes the literals 20 and 19, which equal these two values, so changing one here without
     * changing the call there breaks the mapping and the request falls to the unknown-code branch
     * that answers false.
     */
    private static final int PERMISSION_POST_NOTIFICATIONS = 20;
    private static final int PERMISSION_FOREGROUND_SERVICE = 19;
    /**
     * The single request code every system permission prompt from handlePermission uses.
     * onRequestPermissionsResult routes only this code to the stored PermissionCallback, whichever
     * permission was asked for.
     */
    private static final int GENERIC_PERM_HANDLER = 100;
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    private static final String TAG = "HomeActivity";


    static final String SKU_PURCHASED_SUBSCRIPTION_01 = "monthly";
    static final String SKU_PURCHASED_SUBSCRIPTION_02 = "annual";







    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * Screen ids for drawer rows. SlideMenuClickListener compares them with the clicked ListView
     * position and onDrawerClosed switches on them, so each id must equal the list position of its
     * row. Position 0 is the profile header added in initProfileHeader, which is why MY_ACCOUNT is
     * 0 and HOME_SCREEN, the first real row, is 1.
     */
    private static final int HOME_SCREEN = 1;
    private static final int PURCHASE_SCREEN = 2;
    private static final int AVAIL_OFFER_SCREEN = 3;
    private static final int NOTIFICATIONS = 4;
    private static final int MY_DOWNLOAD = 5;
    private static final int MY_PLAYLIST = 6;
    private static final int MY_FAVORITES = 7;
    private static final int MY_SETTING = 8;
    private static final int FAQ_SCREEN = 9;
    private static final int CONATACT_US_SCREEN = 10;
    private static final int LIVE_TALENT = 12;
    private static final int MY_ACCOUNT = 0;
    /**
     * SIGN_OUT_DIALOG is 11, the position of the last row that addMenuItem appends: header at 0,
     * then eleven rows at positions 1 to 11.
     */
    private static final int SIGN_OUT_DIALOG = 11;
    @SuppressWarnings("unused")
    private DrawerLayout mDrawerLayout;
    @SuppressWarnings("unused")
    private String[] navMenuTitles;
    /**
     * Rows shown below the profile header. updateMenu rebuilds them on every resume. List position
     * p shows element p - 1, because the header takes position 0.
     */
    private ArrayList<ClassicNavigationDrawerItem> navDrawerItems;

    /**
     * Icon resource ids, read by the same index as the entry in navMenuTitles so that each title
     * gets its own icon.
     */
    private TypedArray navMenuIcons;
    Menu menu;


    private FrameLayout mMainContent;
    private BitmapPool mPool;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;
    private LinearLayout mCloseContainer;
    private TextView mCloseButton;
    private MiniMusicPlayerFragment mMusicControlsFragment;
    private MiniRadioPlayerFragment mRadioControlsFragment;
    /**
     * Gift dialog state. activateGiftIfAvailable and saveUserDetailRelatedToAppGifting fill these
     * fields, showGiftActivatedDialog builds its message from them, and resetGiftData clears most
     * of them when no dialog is due.
     */
    private String mPreviousSubscriptionType;
    private String mPreviousSubscriptionDate;
    private String mNewExpiryDate;
    private String mUserName;
    private boolean mIsAutoRenewalOn;
    /**
     * Plan chosen in launchGoogleInAppPurchaseFlow. validateTokenForInAppPurchase and
     * sendGoogleInAppPurchase read its period, currency and amount, so it has to be set before a
     * purchase result arrives in onActivityResult.
     */
    private Plans mPlan;
    private String mPackType;

    private MenuItem mMenuItemNotification;
    private MenuItem mMenuItemSearch;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private LinearLayout mControlsContainer;
    private String mInitiatedSongId;
    private ListView mDrawerList;
    /**
     * Set by loadDeepLink, so a later reconnect of the media controller does not replay the same
     * launch deep link.
     */
    private boolean mDeepLinkLoaded;
    private boolean mIsInAppEnabled = false;
    /**
     * When true, handelGoogleInAppSuccess or handelGoogleInAppError shows the restore-specific
     * popup and then resets the flag, so the message appears at most once per restore.
     */
    private boolean mSubscriptionRestore = false;
    /**
     * True when the recently played list was non-empty at creation and no TV or video was being
     * cast. onMediaControllerConnected uses it to reload that list, and onMetadataChanged uses it
     * to keep the controls visible.
     */
    private boolean mRecentAvailable;
    private String mCurrentPlaylistId;
    /**
     * Guards the gift request. It is set before downloadGiftStatus and cleared on its failure
     * paths and after a valid reply. While it is set, onResume skips showUserStatus and a
     * GIFT_AVAILABLE notification does not start a second request.
     */
    private boolean mIsGiftApiCalled = false;
    private boolean mIsUserContentUpdateCalled = false;
    private Video mCurrentVideo;
    private String mGiftSenderName;
    private String mGiftExpiredDate;
    /**
     * Last subscription dialog created. isAdded or isVisible checks on it keep showUserStatus,
     * showUsageOverDialog and showSubscriptionDialog from stacking a second dialog on one already
     * attached.
     */
    private FullScreenDialog mFullScreenDialog;
    /**
     * Set when the launch carried a category or URL deep link. The next successful
     * fetchNotificationCount subtracts one from the server count and clears the flag.
     */
    private boolean mIsFromGCMDeepLink;
    /**
     * Set when the gift reply carries one of two specific payment modes. showGiftActivatedDialog
     * reads it to pick the payment-mode wording for auto-renewing gifts.
     */
    private boolean mIsPaytmSubscription = false;
    /**
     * Drawer row chosen by the user. onDrawerClosed launches it after the close animation and
     * resets it; -1 means nothing is pending.
     */
    private int mLaunchScreenId = -1;
    private ImageView mToolbarOpenIndicator;
    private String location;

    private RecyclerView mRecMenu;
    private ImageView mProfilePic;
    private ClassicToolbarMenuAdapter mClassicToolbarMenuAdapter;
    private LinearLayout mMenuContainer;
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouteButton mMediaRouteButton;

    private TextView mUserNameTextView;
    private RequestQueue mVolleyQueue;
    /**
     * True while the TV screen is visible. showPlaybackControls and showMiniVideoPlayerView return
     * early while it is set.
     */
    private boolean mTvFragmentShowing;
    private ClassicTextView textNotificationCount;
    private RelativeLayout relLayout;
    private VideoMiniPlayer mVideoMiniPlayer;
    private View mVideoPlayerToolbar;
    private DraggableView mVideoPlayerDragView;
    /**
     * Top margin of the drag view container in portrait. initializeVideoPlayerTopMargin reads it
     * from the layout, and onConfigurationChange saves it before landscape sets the margin to 0
     * and restores it on the way back.
     */
    private int mDragViewMargin;
    /**
     * Set by VIDEO_STARTED and cleared by VIDEO_STOPPED, STOP_VIDEO_CAST or closeVideoPlayer. It
     * hides the audio controls and gates closeVideoPlayer.
     */
    private boolean mVideoPlaying;
    private View mDragViewContainer;
    /**
     * Deep-link extras copied from the launching intent in onCreate and consumed by loadDeepLink
     * once the media controller connects.
     */
    private String mDeepLinkPath;
    private String mCategory;
    private String mCategoryType;
    private String mDeepLinkUrl;
    private String mBucketId;
    private String mDeepLinkType;
    private View mVideoPlayerContainer;
    /**
     * Latest video play state. registerVideoCallbacks and notifyVideoPlayStateChange pass it to
     * observers, and getPlaybackState returns it.
     */
    private PlaybackStateCompat mVideoPlayerState;
    private MenuItem mMenuItemMediaRoute;
    private MediaRouteButton mVideoRouteButton;


    private CastContext mCastContext;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastSession mCastSession;
    private CastStateListener mCastStateListener;
    private BroadcastReceiver mGCMRegistrationBroadcastReceiver;


    /**
     * Looks up both mini player fragments on every start. showPlaybackControls and
     * hidePlaybackControls show or hide them in fragment transactions, so these lookups have to
     * succeed before either runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMusicControlsFragment =
                (MiniMusicPlayerFragment) getSupportFragmentManager().
                        findFragmentById(R.id.mini_player_view);
        mRadioControlsFragment =
                (MiniRadioPlayerFragment) getSupportFragmentManager().
                        findFragmentById(R.id.mini_radio_player_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Drawing behind the system bars is turned on here, so the insets listener below has to
        // pad the root itself or content would sit under the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window,false);
        setContentView(R.layout.activity_base);

        View rootLayout = findViewById(R.id.rel_view);
        // Pads the root with the status bar height at the top and the system bar height at the
        // bottom, and keeps the view's own left and right padding. The insets are returned
        // unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
                rootLayout,
                (v, windowInsetsCompat) -> {
                    Insets statusBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(v.getPaddingLeft(), statusBars.top, v.getPaddingRight(), insets.bottom);
                    return windowInsetsCompat;
                });

        // initUi must come before initSlidingPlayer, which sets the click listener on the close
        // button that initUi looks up.
        initUi();

        loadOfflineMediaList();

        // The bitmap pool is stored for the CropCircleTransformation in setProfileHeaderViewData.
        // initializeNavigationDrawer reaches that method through initProfileHeader, so the pool
        // must be set before that call. Clearing it drops cached bitmaps left from an earlier
        // instance.
        mPool = Glide.get(this).getBitmapPool();
        mPool.clearMemory();
        initializeNavigationDrawer();
        // initVideoPlayer must run before initChromeCast, which finds the video route button
        // inside mVideoPlayerToolbar, a view that initVideoPlayer sets.
        initVideoPlayer();
        initChromeCast();
        initSlidingPlayer();
        initToolbarMenu();

        // The recently played list is offered only when neither TV nor video is being cast.
        // Otherwise mRecentAvailable keeps its default false, and
        // hideRecentlyPlayedIfVideoOrTvCasting clears it again on resume.
        if (!ClassicUtil.isCurrentCastingMediaIsTv() && !ClassicUtil.isCurrentCastingMediaIsVideo()) {
            ArrayList recentlyPlayedList = MusicProvider.getInstance(HomeActivity.this).getRecentlyPlayedList();
            mRecentAvailable = recentlyPlayedList != null &&
                    recentlyPlayedList.size() > 0;
        }

        // Extras are copied into fields here but used later by loadDeepLink, because playing a
        // linked song needs the connected media controller.
        if (getIntent().getExtras() != null) {
            mDeepLinkPath = getIntent().getStringExtra("deeplink_uri");
            mDeepLinkType = getIntent().getStringExtra("deeplink_Type");
            mDeepLinkUrl = getIntent().getStringExtra("deeplink_url");
            mCategory = getIntent().getStringExtra("deeplink_category");
            mCategoryType = getIntent().getStringExtra("deeplink_category_type");
            mBucketId = getIntent().getStringExtra("bucketId");
        // Opens a purchase or coupon screen that the launching intent asked for. It runs only when
        // extras are present.
        launchSubscriptionScreen();
        }

        // A new queue replaces the one created in initializeNavigationDrawer. Every later
        // mVolleyQueue.add in this activity uses this one.
        mVolleyQueue = Volley.newRequestQueue(this);

downloadSearchHint();

        // Starts either the gift activation flow or the grace period check, as decided in
        // checkIfAppGiftAvailable.
        checkIfAppGiftAvailable();
        FavoriteManager.getInstance().fetchFavoriteList(this);


        // The notification runtime permission exists from API 33 (TIRAMISU). Older versions skip
        // the prompt chain, so getFcmToken is not reached from here on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callNotificationPermission();
        }
    }

    /**
     * Reads two launch flags and opens the matching screen only for a logged-in user.
     * launch_subscription wins when both are true, and a logged-out user gets nothing here.
     */
    private void launchSubscriptionScreen() {
      boolean launchSubscription =  getIntent().getBooleanExtra("launch_subscription",false);

        boolean launchCoupons =   getIntent().getBooleanExtra("launch_coupons",false);
        if(ClassicUtil.isUserLoggedIn(this)) {
            if (launchSubscription) {
                launchPurchases();
            }
            else if (launchCoupons){
                launchAvailOffers();
            }
        }
    }

    /**
     * Receives one yes-or-no answer for a handlePermission call, either at once when the
     * permission is already held or later from onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Only the most recent callback is kept. A second handlePermission call made before the first
     * prompt is answered replaces it, and the first caller then gets no answer.
     */
    private PermissionCallback permissionCallback;


    /**
     * Maps a request code to a permission. When the permission is held, it answers true at once.
     * Otherwise it asks the system under GENERIC_PERM_HANDLER, and the answer comes back through
     * onRequestPermissionsResult. A code other than 20 or 19 answers false at once without
     * prompting.
     */
    public void handlePermission(int requestCode, PermissionCallback callback) {
        permissionCallback = callback;
        String permission = null;

        if (requestCode == PERMISSION_POST_NOTIFICATIONS) {
            permission = Manifest.permission.POST_NOTIFICATIONS;
        } else if (requestCode == PERMISSION_FOREGROUND_SERVICE) {
            permission = Manifest.permission.FOREGROUND_SERVICE;
        }

        if (permission != null) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onResult(true);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, GENERIC_PERM_HANDLER);
            }
        } else {
            callback.onResult(false);
        }
    }


    /**
     * Builds the category dropdown under the toolbar with an empty list. onToolbarItemsFetched or
     * the fallback in onToolbarClicked fills it. A tap on the container background posts
     * CLOSE_TOOLBAR_MENU, so every observer, this activity included, handles the close in one
     * place.
     */
    private void initToolbarMenu() {
        mRecMenu = (RecyclerView) findViewById(R.id.rec_toolbar_menu);
        mClassicToolbarMenuAdapter = new ClassicToolbarMenuAdapter(HomeActivity.this);
        mClassicToolbarMenuAdapter.setCategoriesList(new ArrayList<>());
        mClassicToolbarMenuAdapter.setToolbarMenuItemClickListener(this);
        mRecMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecMenu.setAdapter(mClassicToolbarMenuAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, R.drawable.toolbar_menu_divider, 1);
        mRecMenu.addItemDecoration(itemDecorator);
        mMenuContainer = (LinearLayout) findViewById(R.id.toolbar_menu_container);
        mMenuContainer.setOnClickListener(v -> NotificationManager.getInstance().notifyObservers(Notification.CLOSE_TOOLBAR_MENU, null));
        // The indicator's width sets the horizontal center of the reveal circle in
        // getToolbarMenuRevealWidth.
        mToolbarOpenIndicator = (ImageView) findViewById(R.id.img_toolbar_menu_open_indicator);
    }

    /**
     * Stacks the themes list on the child container under the tag "HomeFragment", the same tag the
     * special category screens use, so findFragmentByTag with that tag returns the last one added.
     */
    private void launchThemeOfDayFragment(String groupName) {
        Fragment tvCategoryFragment = SpecialCategoryListFragment.newInstance(BaseFragment.FragmentType.THEMES_OF_DAY, groupName);
        loadFragment(R.id.sub_frame_child_container, tvCategoryFragment, "HomeFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }


    /**
     * Reads the top margin as laid out, before any landscape change, so onConfigurationChange can
     * restore it later. It depends on mDragViewContainer having been set in initVideoPlayer.
     */
    private void initializeVideoPlayerTopMargin() {
        mDragViewMargin = ((RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams()).topMargin;
    }

    private void initVideoPlayer() {
        mVideoPlayerContainer = findViewById(R.id.video_mini_player_container);
        mDragViewContainer = findViewById(R.id.drag_view_container);
        mVideoPlayerToolbar = findViewById(R.id.video_mini_player_container).findViewById(R.id.toolbar);
        // The back arrow only minimizes the player, it does not close it. mVideoPlayerDragView is
        // read when the click happens, which is after the assignment just below.
        mVideoPlayerToolbar.findViewById(R.id.back_btn).
                setOnClickListener(v -> mVideoPlayerDragView.minimize());
        mVideoPlayerDragView = (DraggableView) findViewById(R.id.draggable_view);
        // The player starts minimized and stays out of the way until launchVideoPlayer maximizes
        // it for a video.
        mVideoPlayerDragView.minimize();
        mVideoPlayerDragView.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // The toolbar comes back only in portrait. In landscape, onConfigurationChange
                // keeps it hidden so the video fills the screen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mVideoPlayerToolbar.setVisibility(View.VISIBLE);
                }
                if (mVideoMiniPlayer != null)
                    mVideoMiniPlayer.onMaximized();

                // Layout is requested again after the drag animation settles, 500 ms after a
                // maximize and 300 ms after a minimize, so the view is measured at its final
                // position.
                redrawDragView(500);
            }

            @Override
            public void onMinimized() {

                mVideoPlayerToolbar.setVisibility(View.GONE);
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onMinimized();
                }
                redrawDragView(300);
            }

            @Override
            public void onClosedToLeft() {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onClosedToLeft();
                }
                // Dropping the reference after a swipe-out makes the next launchVideoPlayer build
                // and init a fresh VideoMiniPlayer instead of reusing a closed one.
                mVideoMiniPlayer = null;
            }

            @Override
            public void onClosedToRight() {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onClosedToRight();
                }
                mVideoMiniPlayer = null;
            }

            @Override
            public void onUpdateDragViewPosition(float topPosition) {

                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onUpdateDragViewPosition(topPosition);
                }

                // The toolbar fades as the view is dragged down. For example, topPosition 0.4
                // gives toolbar alpha 0.6 and a background alpha of (int)(255 * 0.6) = 153.
                mVideoPlayerToolbar.setAlpha(1.f - topPosition);
                Drawable bg = mVideoPlayerContainer.getBackground();
                if (bg != null) {
                    int alpha = (int) (255.f * (1.f - topPosition));
                    Log.d(TAG, "onUpdateDragViewPosition(): " + topPosition + " " + alpha);
                    // A topPosition above 1 would give a negative alpha, so the value is clamped
                    // at 0. For example, 1.2 gives -51, which is set as 0.
                    bg.setAlpha((alpha < 0) ? 0 : alpha);
                }
            }

            @Override
            public void onUpdateDragViewHorizontalPosition(float leftPosition) {
                if (mVideoMiniPlayer != null) {
                    mVideoMiniPlayer.onUpdateDragViewHorizontalPosition(leftPosition);
                }
            }
        });

       // Read after the listener is attached, from the container found at the top of this method.
       initializeVideoPlayerTopMargin();
    }

    private void initChromeCast() {
        // Route discovery is limited to cast receivers that run the app id stored in resources.
        // Both route buttons share this selector.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.chrome_cast_app_id)))
                .build();

        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);

        // The toolbar route button starts hidden. The one in the video player toolbar keeps the
        // visibility from its layout.
        mMediaRouteButton.setVisibility(View.GONE);
        mVideoRouteButton = (MediaRouteButton) mVideoPlayerToolbar.findViewById(R.id.video_media_route_button);
        mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
        mVideoRouteButton.setRouteSelector(mMediaRouteSelector);

            // Both buttons open the app's own route dialog instead of the default chooser.
            mMediaRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());
            mVideoRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());

    }

    /**
     * Posts requestLayout on the drag view after delay milliseconds, so the layout pass runs once
     * the drag view has reached its maximized or minimized position.
     */
    private void redrawDragView(int delay) {
        mVideoPlayerDragView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlayerDragView.requestLayout();
            }
        }, delay);
    }

    /**
     * Refreshes the token and only then checks the subscription for a grace period. A failed
     * refresh does nothing, and no connection shows the offline dialog instead.
     */
    private void validateTokenAndCheckForGracePeriod() {
        if (ClassicUtil.isNetworkConnected(this))
            RenewTokenManager.getInstance().validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    checkForGracePeriod();
                }

                @Override
                public void onFailed() {
                }
            }, TAG);
        else
            showNoNetworkDialog();
    }

    private void checkForGracePeriod() {

        if (ClassicUtil.isNetworkConnected(this)) {
            // The subscription status URL is fetched with a GET, and the reply is parsed into
            // SubscriptionStatus.
            Uri.Builder builder = Uri.parse(ClassicUrlUtils.getSubscriptionStatus(this)).buildUpon();

            // The header map is built but the request is sent without headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(this));
            GsonRequest request = new GsonRequest<SubscriptionStatus>(Request.Method.GET,
                    builder.toString(), SubscriptionStatus.class, null,
                    (Response.Listener<SubscriptionStatus>) status -> {
                        if (status != null) {
                            String paymentMode = status.getData().getPaymentMode();
                            String status1 = status.getData().getStatus();
                            boolean autoRenewal = status.getData().isAutorenewal();
                            OfferMessageDataResponse offerMessageDataResponse = status.getData().getOfferMessageDataResponse();
                            // Only one payment mode in a grace or gracepause state is passed on to
                            // handelSubscriptionResponseSuccess from here, even though that method
                            // accepts four payment modes.
                            if (paymentMode.equalsIgnoreCase("paytm") && (status1.equalsIgnoreCase("grace") || status1.equalsIgnoreCase("gracepause"))) {
                                handelSubscriptionResponseSuccess(status.getData());
                            }
                            // The offer popup is meant for users with auto renewal off who are not
                            // subscribed. The interval is stored in milliseconds, so 3 days is
                            // stored as 259200000, and isOfferMessageDialogsDaysElapsed converts
                            // it back to whole days.
                            if (!autoRenewal && offerMessageDataResponse != null && !ClassicUtil.getIsUserSubscribed(HomeActivity.this)) {
                                int interval = offerMessageDataResponse.getPopupDaysInterval();
                                ClassicPrefUtils.getInstance(HomeActivity.this).editPrefLong("interval_days", TimeUnit.MILLISECONDS.convert(interval, TimeUnit.DAYS));
                                checkAndDisplayOfferMessageDialog(offerMessageDataResponse.getPopupMessage());
                            }

                        }

                    },
                    error -> {
                        // An error body can still carry offer details, so
                        // handleSubscriptionAPIErrorResponse may show the offer popup on this path
                        // too.
                        handleSubscriptionAPIErrorResponse(error);
                    });

            VolleyWrapper.getInstance(HomeActivity.this).addToRequestQueue(request);
        } else {
            showNoNetworkDialog();
        }
    }


    /**
     * Shows the grace period dialog for supported payment modes and the offer message for users
     * without auto renewal.
     *
     * @param subscription
     */
    private void handelSubscriptionResponseSuccess(Subscription subscription) {
        // A null subscription does nothing. The three message parts are a start date, the day
        // count of the period and an end date, each without time of day.
        if (subscription != null) {
            String paymentMode = subscription.getPaymentMode();
            String status = subscription.getStatus();
            String messageInitials = DateTimeHelper.getDateWithoutTime(subscription.getCreatedTimestamp());
            boolean isAutorenewal = subscription.isAutorenewal();
            OfferMessageDataResponse offerMessageDataResponse = subscription.getOfferMessageDataResponse();

            String messagePeriod = "";
            // The period is the day count between creation and expiry. It stays an empty string
            // when either timestamp is missing, and the message is built either way.
            if (subscription.getCreatedTimestamp() != null && subscription.getExpireTimestamp() != null)
                messagePeriod = String.valueOf(DateTimeHelper.getDaysDifference(subscription.getExpireTimestamp(), subscription.getCreatedTimestamp()));

            String messageTerminalDate = DateTimeHelper.getDateWithoutTime(subscription.getExpireTimestamp());

            // The grace dialog needs both strings, one of four listed payment modes and a grace or
            // gracepause status. Any other combination only reaches the offer check below.
            if (paymentMode != null && status != null && (paymentMode.equalsIgnoreCase("paytm") ||
                    paymentMode.equalsIgnoreCase("mobikwik") || paymentMode.equalsIgnoreCase("ccavenueSI") ||
                    paymentMode.equalsIgnoreCase("oxigen")) &&
                    (status.equalsIgnoreCase("grace") || status.equalsIgnoreCase("gracepause"))) {

                String message = null;
                // grace gets the full message with the period and end date. gracepause gets a
                // shorter message, with its own wording for one payment mode.
                if (status.equalsIgnoreCase("grace")) {
                    message = getString(R.string.grace_period1, messageInitials, messagePeriod, messageTerminalDate, paymentMode);
                } else if (status.equalsIgnoreCase("gracepause")) {
                    if (paymentMode.equalsIgnoreCase("ccavenueSI")) {
                        message = getString(R.string.grace_period2_ccavenue, messageInitials);
                    } else {
                        message = getString(R.string.grace_period2, messageInitials, messagePeriod, paymentMode);
                    }
                }

                // Skipped while the activity is finishing, so no dialog fragment is added to a
                // screen that is closing.
                if (!isFinishing()) {
                    FullScreenDialog fragment = FullScreenDialog.createFullScreenDialog(false, null, message, true, false, false,
                            false);
                    fragment.show(getSupportFragmentManager(), TAG);
                }
            }

            // Show offer message, for not subscribed user only
            if (!isAutorenewal && offerMessageDataResponse != null && !ClassicUtil.getIsUserSubscribed(this)) {
                // Same offer handling as in checkForGracePeriod. For example, a popupDaysInterval
                // of 7 is stored as 604800000 ms before the elapsed check runs.
                int popupDaysInterval = offerMessageDataResponse.getPopupDaysInterval();
                ClassicPrefUtils.getInstance(this).editPrefLong("interval_days",
                        TimeUnit.MILLISECONDS.convert(popupDaysInterval, TimeUnit.DAYS));

                String popupMessage = offerMessageDataResponse.getPopupMessage();
                checkAndDisplayOfferMessageDialog(popupMessage);
            }
        }
    }

    /**
     * Looks up the mini player container, the close row with its button and the main content
     * frame, which showPlaybackControls and hidePlaybackControls pad and toggle.
     */
    private void initUi() {
        mControlsContainer = (LinearLayout) findViewById(R.id.mini_player_view_container);
        mCloseContainer = (LinearLayout) findViewById(R.id.close_container);
        mCloseButton = (TextView) findViewById(R.id.close_btn);
        mMainContent = (FrameLayout) findViewById(R.id.main_content);
    }

    protected void initializeNavigationDrawer() {
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        relLayout = (RelativeLayout) findViewById(R.id.rel);

        // This activity is the drawer listener, so onDrawerClosed launches the row chosen while
        // the drawer was open.
        mDrawerLayout.addDrawerListener(this);

        mVolleyQueue = Volley.newRequestQueue(this);
        // The header is added before setAdapter. It takes list position 0, so every row sits one
        // position above its index in navDrawerItems.
        initProfileHeader();
        addMenuItem();

        mDrawerAdapter = new ClassicMenuNavDrawerListAdapter(getApplicationContext(), navDrawerItems);

        mDrawerList.setAdapter(mDrawerAdapter);

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        // Simulates a click on position 1, the first row after the header. Nothing is in the home
        // container yet, so SlideMenuClickListener sets HOME_SCREEN and launches the home screen
        // at creation.
        mDrawerList.performItemClick(mDrawerList, 1, mDrawerList.getItemIdAtPosition(1));
    }

    /**
     * Builds eleven rows: title 0, titles 2 through 10, and then title 11 when logged in or title
     * 12 otherwise. Title 1 is never shown. The last row lands at list position 11, the
     * SIGN_OUT_DIALOG id.
     */
    private void addMenuItem() {
        navDrawerItems = new ArrayList();

        // getResourceId returns -1 when the icon array has no resource at that index, and the row
        // is then built with -1 as its icon id.
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[0], navMenuIcons.getResourceId(0, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[2], navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[3], navMenuIcons.getResourceId(3, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[4], navMenuIcons.getResourceId(4, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[5], navMenuIcons.getResourceId(5, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[6], navMenuIcons.getResourceId(6, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[7], navMenuIcons.getResourceId(7, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[8], navMenuIcons.getResourceId(8, -1)));
        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[9], navMenuIcons.getResourceId(9, -1)));

        navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[10], navMenuIcons.getResourceId(10, -1)));

        if (ClassicUtil.isUserLoggedIn(this)) {
            navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[11], navMenuIcons.getResourceId(11, -1)));
        } else {
            navDrawerItems.add(new ClassicNavigationDrawerItem(navMenuTitles[12], navMenuIcons.getResourceId(12, -1)));
        }
    }

    private void initSlidingPlayer() {
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.mini_player);
        SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Each slide step is forwarded to the visible mini player fragment, together with
                // the close row, so the player can animate that row along with the panel.
                SlidingPanelListener playerListener = getMiniPlayerFragment();
                if (playerListener != null)
                    playerListener.onPlayerSlide(slideOffset, findViewById(R.id.close_container));
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                switch (newState) {
                    case COLLAPSED:
                        Log.d(TAG, "onPanelCollapsed()");
                        SlidingPanelListener playerListener = getMiniPlayerFragment();
                        if (playerListener != null) {
                            playerListener.onPlayerCollapsed();
                        }
                        break;
                    case EXPANDED:
                        Log.d(TAG, "onPanelExpanded()");
                        SlidingPanelListener listener = getMiniPlayerFragment();
                        if (listener != null) {
                            listener.onPlayerExpanded();
                        }
                        break;
                    // Anchored and hidden states are only logged. Player listeners hear only about
                    // collapse and expand.
                    case ANCHORED:
                        Log.d(TAG, "onPanelAnchored()");
                        break;
                    case HIDDEN:
                        Log.d(TAG, "onPanelHidden()");
                        break;
                }
            }
        };

        mSlidingUpPanelLayout.addPanelSlideListener(panelSlideListener);
        // The activity's onClick handles the close button, which stops playback and hides the
        // controls.
        mCloseButton.setOnClickListener(this);
    }

    /**
     * Logs in-app purchase messages at error level. onActivityResult uses it to record the
     * purchase data it receives.
     */
    private void complain(String message) {
        Log.e(TAG, "**** Google inapp message: " + message);
    }

    /**
     * Inflates the profile header and adds it to the drawer list.
     */
    private void initProfileHeader() {
        // Inflated without a parent, so the view gets ListView layout params when it is added as a
        // header.
        View listHeaderView = getLayoutInflater().inflate(R.layout.drawer_profile_view, null);
        mProfilePic = (ImageView) listHeaderView.findViewById(R.id.img_profile);
        mUserNameTextView = (TextView) listHeaderView.findViewById(R.id.profile_name_txt);
        setProfileHeaderViewData();
        mDrawerList.addHeaderView(listHeaderView);
    }

    @Override
    public void onGoogleInAppClicked(ArrayList<InAppProductListResponse.Data.Plans> productPlans) {
        // Starts a GetSkuProductDetail task for the server plans. Its onPostExecute hands the
        // product details to handelGoogleInAppSuccessCase or to the error case.
        new GetSkuProductDetail(productPlans).execute();
    }

    @Override
    public void collapsePanel() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void expandPanel() {
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public boolean isExpanded() {
        // Only EXPANDED counts. An anchored or collapsed panel returns false.
        return mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    @Override
    public void playVideo(String videoId, String studioId, String artistId, Video video, String videoListType, boolean needListRefresh) {
        // An existing VideoContainerFragment takes the request instead of the mini player. Only
        // the video id, studio id and video are passed to it, so artistId, videoListType and
        // needListRefresh are dropped on that path.
        VideoContainerFragment videoFrag = (VideoContainerFragment) getSupportFragmentManager().findFragmentByTag(VideoContainerFragment.TAG);
        if (videoFrag == null) {
            launchVideoPlayer(videoId, studioId, artistId, video, videoListType, needListRefresh);
        } else {
            videoFrag.playVideo(videoId, studioId, video);
        }
    }

    /**
     * A null mini player means no video is live, either because nothing has played yet or because
     * a sideways swipe dropped it. In that case the view is maximized, a new player is built and
     * initialised with the saved top margin. Otherwise the existing player switches video, and the
     * view is maximized only for users allowed to watch.
     */
    protected void launchVideoPlayer(String videoId, String studioId, String artistId, Video video, String videoListType, boolean needListRefresh) {
        if (mVideoMiniPlayer == null) {
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer = new VideoMiniPlayer(this);
            mVideoMiniPlayer.setVideoPlayerEventsListener(this);
            mVideoPlayerContainer.setVisibility(View.VISIBLE);
            mVideoMiniPlayer.init(this, mVideoPlayerToolbar, mVideoPlayerDragView,
                    mDragViewContainer, mDragViewMargin, videoId, studioId, artistId, video, videoListType);

        } else {
            mVideoMiniPlayer.playVideo(videoId, studioId, artistId, video, videoListType, needListRefresh);
            String strUserStatus = ClassicUtil.getUserStatus(HomeActivity.this);
            // notSubscribed or expired users get the maximized view only while preview time is not
            // 0. Any other status, including null, is always maximized.
            if (strUserStatus != null
                    && (strUserStatus.equals("notSubscribed") || strUserStatus
                    .equals("expired"))) {

                // check user preview time.
                if (ClassicUtil.getPreviewTime(this) != 0) {
                    mVideoPlayerDragView.maximize();
                }
            } else {

                mVideoPlayerDragView.maximize();
            }
        }
    }

    /**
     * Same first-play path as the other overload, but with a playlist. An existing player switches
     * video with no subscription check and without maximizing, so a minimized player stays
     * minimized.
     */
    protected void launchVideoPlayer(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh) {
        if (mVideoMiniPlayer == null) {
            mVideoPlayerDragView.maximize();
            mVideoMiniPlayer = new VideoMiniPlayer(this);
            mVideoMiniPlayer.setVideoPlayerEventsListener(this);
            mVideoPlayerContainer.setVisibility(View.VISIBLE);
            mVideoMiniPlayer.init(this, mVideoPlayerToolbar, mVideoPlayerDragView,
                    mDragViewContainer, mDragViewMargin, videoId, playlist, video);
        } else {
            mVideoMiniPlayer.playVideo(videoId, playlist, video, needListRefresh);
        }
    }

    @Override
    public void playVideo(String videoId, AddPlaylist playlist, Video video, boolean needListRefresh) {
        // An attached VideoContainerFragment takes the request. Otherwise the video plays in the
        // mini player.
        VideoContainerFragment videoFrag = (VideoContainerFragment) getSupportFragmentManager().findFragmentByTag(VideoContainerFragment.TAG);
        if (videoFrag == null) {
            launchVideoPlayer(videoId, playlist, video, needListRefresh);
        } else {
            // On this path the fragment receives null for its list type.
            videoFrag.playVideo(videoId, null, video);
        }
    }

    @Override
    public void pause() {
        // Transport calls do nothing while no mini player exists.
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.pause();
        }
    }

    @Override
    public void playNext() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.playNext();
        }
    }

    @Override
    public void playPrevious() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.playPrevious();
        }
    }

    @Override
    public void stop() {
        if (mVideoMiniPlayer != null) {
            mVideoMiniPlayer.stop();
        }
    }

    @Override
    public void close() {
        Log.d(TAG, "close()");
        closeVideoPlayer();
    }

    /**
     * Acts only while mVideoPlaying is set. It swipes the drag view out to the left, hides the
     * container and clears the flag, so a second call does nothing.
     */
    private void closeVideoPlayer() {
        Log.d(TAG, "closeVideoPlayer()");
        if (mVideoPlaying) {
            mVideoPlayerDragView.closeToLeft();
            mVideoPlayerContainer.setVisibility(View.GONE);
            mVideoPlaying = false;
        }
    }

    @Override
    public void updateVideoMeta(Video video) {
        // Stores the video before notifying, so getVideoMeta returns the same value that observers
        // receive.
        mCurrentVideo = video;
        notifyVideoMetadataChange();
    }

    /**
     * Wrap the video metadata into a Bundle and notify all previously added observers through the observer pattern.
     */
    private void notifyVideoMetadataChange() {
        // A null video is sent as a null bundle, which observers get as the no-metadata case.
        Bundle bundle = null;
        if (mCurrentVideo != null) {
            bundle = new Bundle();
            bundle.putParcelable("key_extra_video_meta", mCurrentVideo);
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_META_CHANGED, bundle);
    }

    @Override
    public Video getVideoMeta() {
        return mCurrentVideo;
    }

    @Override
    public void updatePlaybackState(PlaybackStateCompat state) {
        // Stored first, so getPlaybackState matches what notifyVideoPlayStateChange then sends.
        mVideoPlayerState = state;
        notifyVideoPlayStateChange();
    }

    /**
     * Wrap the play state into a Bundle and notify all previously added observers through the observer pattern.
     */
    private void notifyVideoPlayStateChange() {
        // A null state is sent as a null bundle, the same way the metadata notification handles
        // it.
        Bundle bundle = null;
        if (mVideoPlayerState != null) {
            bundle = new Bundle();
            bundle.putParcelable("key_extra_video_play_state", mVideoPlayerState);
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_PLAY_STATE_CHANGED, bundle);
    }

    @Override
    public PlaybackStateCompat getPlaybackState() {
        return mVideoPlayerState;
    }

    /**
     * Adds the observer for metadata, play state and cast play state. It then sends the current
     * metadata and state at once, so the new observer does not wait for the next change to draw
     * itself.
     */
    @Override
    public void registerVideoCallbacks(NotificationManager.Observer callback) {
        NotificationManager.getInstance().addObserver(Notification.VIDEO_META_CHANGED, callback);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_PLAY_STATE_CHANGED, callback);
        NotificationManager.getInstance().addObserver(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, callback);
        notifyVideoMetadataChange();
        notifyVideoPlayStateChange();
    }

    @Override
    public void unregisterVideoCallbacks(NotificationManager.Observer callback) {
        // Has to remove the same three notifications that registerVideoCallbacks added, or the
        // observer keeps receiving the missing one.
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_META_CHANGED, callback);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_PLAY_STATE_CHANGED, callback);
        NotificationManager.getInstance().removeObserver(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, callback);
    }

    @Override
    public void setPlaylistId(String playlistId) {
        // The playlist id is only stored here. getPlayListId returns it to whoever asks.
        mCurrentPlaylistId = playlistId;
    }

    @Override
    public String getPlayListId() {
        return mCurrentPlaylistId;
    }

    @Override
    public void onConfigurationChange(Configuration config, int height) {
        // Landscape hides the toolbar, saves the current top margin and sets it to 0, so the video
        // fills the screen. Portrait shows the toolbar and restores the saved margin, for example
        // 56 px saved, then 0, then 56 again. The given height becomes the drag view's top view
        // height in both cases.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams();
            mDragViewMargin = param.topMargin;
            param.topMargin = 0;
            mDragViewContainer.setLayoutParams(param);
        } else {
            mVideoPlayerToolbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams();
            param.topMargin = mDragViewMargin;
            mDragViewContainer.setLayoutParams(param);
        }
        mVideoPlayerDragView.setTopViewHeight(height);
    }

    @Override
    public void onToolbarItemsFetched(ArrayList<Categories> categories) {
        // Replaces the dropdown's categories with the fetched list. The next open of the menu
        // shows them.
        mClassicToolbarMenuAdapter.setCategoriesList(categories);
    }




    @Override
    public void onToolbarClicked(int position) {

        // When nothing has been fetched yet, the stored category response fills the adapter before
        // the menu opens.
        if (mClassicToolbarMenuAdapter.getItemCount() == 0) {
            mClassicToolbarMenuAdapter.setCategoriesList(ClassicUtil.getCategoryResponse(this).getData());
        }

        // The clicked toolbar position is marked as selected in the dropdown.
        mClassicToolbarMenuAdapter.setCurrentSelectedPosition(position);

        // From Lollipop on, the menu opens with a circular reveal centered at half the indicator's
        // width on the top edge. The end radius is the longer side of the container, so the circle
        // covers the whole menu. For example, a 48 px indicator and a 400 x 600 container give cx
        // 24 and a radius of 600.
        if (ClassicUtil.getAPILevel() >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = getToolbarMenuRevealWidth();
            int cy = 0;
            int finalRadius = getToolbarMenuRevealRadius();
            Animator anim = ViewAnimationUtils.createCircularReveal(mMenuContainer, cx, cy, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(400);

            if (!mMenuContainer.isShown()) {
                mMenuContainer.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                // A click while the menu is shown closes it instead of replaying the reveal.
                startToolbarHideAnimation(cx, finalRadius);
            }
        } else {
            // Before Lollipop there is no reveal, so the click just toggles visibility.
            if (mMenuContainer.isShown()) {
                mMenuContainer.setVisibility(View.INVISIBLE);
            } else {
                mMenuContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getToolbarMenuRevealRadius() {
        // The longer side of the container, used as the reveal's end radius.
        return Math.max(mMenuContainer.getWidth(), mMenuContainer.getHeight());
    }

    private int getToolbarMenuRevealWidth() {
        // Half the indicator's width, used as the reveal's x center. It is 0 before the indicator
        // has been laid out.
        return mToolbarOpenIndicator.getWidth() / 2;
    }

    private boolean isMenuToolbarShown() {
        // isShown is false when the menu or any of its ancestors is not visible, so onBackPressed
        // consumes back only while the menu is really on screen.
        return mMenuContainer.isShown();
    }

    private void startToolbarHideAnimation(int cx, int finalRadius) {
        // Hides the menu as INVISIBLE, so it keeps its space in the layout and isShown turns
        // false.
        if (this.mMenuContainer.isShown()) {
            mMenuContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void closeToolbarMenu() {
        startToolbarHideAnimation(getToolbarMenuRevealWidth(), getToolbarMenuRevealRadius());
    }

    /**
     * Pops the top back stack entry first, so the chosen category replaces the current toolbar
     * screen instead of stacking on it. Identifiers are string codes from the category data. An
     * unknown code opens nothing but still closes the menu.
     */
    @Override
    public void onToolbarMenuItemClicked(Categories item) {
        getSupportFragmentManager().popBackStack();

        switch (item.getIdentifier()) {
            case "1":
                launchCategories(item.getCategoryName());
                break;
            case "2":
                launchClassicStudio(item.getCategoryId(), null, false);
                break;
            case "3":
                launchSpecialCategoryFragment(BaseFragment.FragmentType.WHATS_NEW, item.getCategoryId(), item.getName(), null);
                break;
            case "4":
                // A recommendation item without a category id opens nothing, but the menu still
                // closes.
                if (item.getCategoryId() != null) {
                    launchSpecialCategoryFragment(BaseFragment.FragmentType.MY_RECOMMENDATION, item.getCategoryId(), item.getName(), null);
                }
                break;
            case "5":
                launchRecommendations(item.getName());
                break;
            case "9":
                launchThemeOfDayFragment(item.getName());
                break;
            // Film and single theme items pass the item's _id rather than its category id as the
            // content id.
            case "8":
                launchSpecialCategoryFragment(BaseFragment.FragmentType.FILM, item.get_id(), item.getName(), null);
                break;
            case "7":
                launchFavorites();
                break;
            case "10":
                launchSpecialCategoryFragment(BaseFragment.FragmentType.THEME_OF_DAY, item.get_id(), item.getName(), null);
                break;
            case "11":
                launchSpecialCategoryFragment(BaseFragment.FragmentType.CLASSICAL_TALENT, item.getCategoryId(), item.getName(), null);
                break;
            case "12":
                launchClassicStudio(item.getCategoryId(), null, true);
                break;
        }
        // Posting the close notification lets every observer, this activity's menu included, close
        // together.
        NotificationManager.getInstance().notifyObservers(Notification.CLOSE_TOOLBAR_MENU, null);
    }
    /**
     * Wraps product ids under the ITEM_ID_LIST key, the bundle form used for a product detail
     * query.
     */
    private Bundle createSkuArray(ArrayList<String> productList)
    {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST",productList);
        return querySkus;
    }


    @Override
    protected void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        Log.d(TAG, "onMediaControllerConnectted: ");
        // sp_closed_key is stored when the user taps the close button. While it is set, the recent
        // list is not reloaded and showPlaybackControls returns early.
        boolean isCloseClicked = ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false);
        // Controls show for playable metadata. Otherwise the recent list is loaded into the player
        // when one exists and the user has not closed the player, and the controls are hidden in
        // the remaining cases.
        if (shouldShowControls()) {
            showPlaybackControls();
        } else {
            if (mRecentAvailable && !isCloseClicked) {
                loadRecentlyPlayed();
            } else {
                Log.d(TAG, "connectionCallback.onConnected: hiding controls because metadata is null");
                hidePlaybackControls();
            }
        }
        // Both mini players are told about the connection, whichever one is visible.
        if (mMusicControlsFragment != null) {
            mMusicControlsFragment.onConnected();
        }
        if (mRadioControlsFragment != null) {
            mRadioControlsFragment.onConnected();
        }

        // The deep link runs once and only after the controller connects, because song deep links
        // play through the controller's transport controls.
        if (!mDeepLinkLoaded) {
            if (ClassicUtil.isUserLoggedIn(HomeActivity.this) || ClassicUtil.isGuestLoggedIn(HomeActivity.this))
            {
                loadDeepLink();
            }
            else if(mIsFromGCMDeepLink || !TextUtils.isEmpty(mDeepLinkPath)){
                // A user who is neither logged in nor a guest is sent to login when a deep link is
                // pending. The launch flags are set as this literal, and the link itself is not
                // loaded on this path.
                Intent intent = new Intent(HomeActivity.this, FirebaseUIActivity.class);
                intent.setFlags(268468224);
                startActivity(intent);
            }
        }
    }

    private void loadDeepLink() {
        // Category or URL links are tried first through loadGCMDeepLink. When it handles one, both
        // fields are cleared and the path-based link below is skipped.
        if (mCategory != null || mDeepLinkUrl != null) {
            mIsFromGCMDeepLink = true;
            if (loadGCMDeepLink(mCategory, mDeepLinkUrl)) {
                mCategory = null;
                mDeepLinkUrl = null;
                return;
            }
        }

        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            RenewTokenManager.getInstance()
                    .validateToken(this, new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            // Path links dispatch on mDeepLinkType. songId and video play a single
                            // item, while playlistId and playlist_video open a playlist as audio
                            // or video. Any other type does nothing.
                            if(!TextUtils.isEmpty(mDeepLinkPath)) {
                                if("songId".equals(mDeepLinkType)){
                                    deepLinkPlaySong(mDeepLinkPath,mDeepLinkType);
                                }

                                if("video".equals(mDeepLinkType)){
                                    deepLinkPlaySong(mDeepLinkPath,mDeepLinkType);
                                }
                                else if("playlistId".equals(mDeepLinkType)){
                                    deepLinkPlaylist(mDeepLinkPath,"audio");

                                } else if ("playlist_video".equals(mDeepLinkType)){
                                    deepLinkPlaylist(mDeepLinkPath,"video");
                                }
                            }
                        }

                        @Override
                        public void onFailed() {
                            // A failed token refresh signs the user out rather than playing the
                            // link as a guest.
                            SignOut();
                        }
                    }, TAG);
        } else {
            showNoNetworkDialog();
        }
        // The link is marked as loaded even without a connection or when the refresh fails, so it
        // is not retried on a later reconnect.
        mDeepLinkLoaded = true;
    }


    /**
     * Makes the recent list the play queue and asks the controller to play its last entry with the
     * extra_key_load_queue flag set. For example, a list of five starts at index 4. An empty or
     * null list does nothing.
     */
    private void loadRecentlyPlayed() {
        ArrayList<? extends MediaModel> list = MusicProvider.getInstance(HomeActivity.this).getRecentlyPlayedList();
        if (list != null && list.size() > 0) {
            Log.d(TAG, "loadRecentlyPlayed()");
            MusicProvider.getInstance(HomeActivity.this).setSongsList(list);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_load_queue", true);
            String mediaId = list.get(list.size() - 1).get_id();
            getSupportableMediaController().getTransportControls().playFromMediaId(mediaId, bundle);
        }
    }


    private void handelGoogleInAppSuccessCase(Bundle skuDetails,ArrayList<InAppProductListResponse.Data.Plans> listPlans,HashMap<String,Integer> productIdVsPosMap)
    {
        ArrayList<Plans> plans = new ArrayList<>();
        ArrayList<String> response = skuDetails.getStringArrayList("DETAILS_LIST");
        // An empty detail list counts as a failure and reaches the subscription screen's error
        // handler.
        if(response.isEmpty())
        {
            handelGoogleInAppErrorCase();
        }
        else
        {
            for (String billingResponse : response)
            {
                Plans plan = new Plans();
                try
                {
                    JSONObject skuDetailsJson = new JSONObject(billingResponse);
                    String productId = skuDetailsJson.getString("productId");
                    // The displayed text is the store's formatted price. The numeric amount comes
                    // from price_amount_micros through getPrice.
                    String title = skuDetailsJson.getString("price");
                    String currencyCode = skuDetailsJson.getString("price_currency_code");
                    String priceAmountMicros = skuDetailsJson.getString("price_amount_micros");
                    if(!TextUtils.isEmpty(priceAmountMicros))
                    {
                        priceAmountMicros = getPrice(priceAmountMicros);
                        plan.setAmount(priceAmountMicros);
                    }
                    plan.setText(title);
                    plan.setCurrency(currencyCode);

                    // Period and product id are copied from the server plan with the same product
                    // id. A product with no match keeps them null and is then left out by
                    // arrangeProductIds.
                    for(InAppProductListResponse.Data.Plans product : listPlans)
                    {
                        if(product.getProductId().equals(productId))
                        {
                            plan.setPeriod(product.getPeriod());
                            plan.setProductId(product.getProductId());
                            break;
                        }
                    }
                    plans.add(plan);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    handelGoogleInAppErrorCase();
                    return;
                }
                catch (Exception e)
                {
                    handelGoogleInAppErrorCase();
                    return;
                }
            }
            // Puts the plans back into the server's order before handing them to the subscription
            // screen.
            plans = arrangeProductIds(plans,productIdVsPosMap);
            showInAppProductList(plans);
        }

    }

    // Places each plan at the position mapped to its product id; unmapped or -1 positions are skipped
    private ArrayList<Plans> arrangeProductIds(ArrayList<Plans> plans,HashMap<String,Integer> productIdVsSectionPos)
    {
        // The array has one slot per mapped product id, so each plan lands at its product's index
        // in the server list. Slots with no plan stay null and remain in the result. For example,
        // the map {a:0, b:1, c:2} with details for c and a gives [a, null, c].
        Plans[] arr = new Plans[productIdVsSectionPos.size()];
        List<Plans> toStoreList = Arrays.asList(arr);
        for(int i = 0;i<plans.size();i++){
            if(productIdVsSectionPos.get(plans.get(i).getProductId())!= null && productIdVsSectionPos.get(plans.get(i).getProductId()) != -1){
                toStoreList.set(productIdVsSectionPos.get(plans.get(i).getProductId()),plans.get(i));
            }
        }

        ArrayList<Plans> sectionList = new ArrayList<>(toStoreList.size());
        sectionList.addAll(toStoreList);
        return sectionList;
    }
    private void showInAppProductList(ArrayList<Plans> response)
    {

            // The list reaches the subscription screen only when the fragment tagged with TAG is a
            // SubscriptionOffFragment. launchPurchases adds it under that tag.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if(fragment instanceof SubscriptionOffFragment)
            {
                ((SubscriptionOffFragment)fragment).storeGoogleInAppProductList(response);
            }

    }
    // Converts a micros amount string to a decimal value by inserting the point six digits from the end
    private String getPrice(String price)
    {
        // For example, 12500000 becomes 12.500000 and then prints as 12.5, and 990000 becomes
        // .990000, which prints as 0.99. A string shorter than six digits throws here, and the
        // caller's catch turns that into the error case.
        StringBuilder stringBuilder = new StringBuilder(price).insert(price.length() - 6, ".");
        return String.valueOf(Double.parseDouble(stringBuilder.toString()));

    }
    private void handelGoogleInAppErrorCase()
    {

        // The error reaches the subscription screen only when it is the fragment in the home
        // container. Any other screen there ignores it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        if(fragment != null && fragment instanceof SubscriptionOffFragment)
        {
            ((SubscriptionOffFragment) fragment).handelGoogleInAppError();
        }

    }

    @Override
    public void launchGoogleInAppPurchaseFlow(Plans plan)
    {
        // Only stores the plan. The purchase result later arrives in onActivityResult, which reads
        // mPlan for the server call.
        mPlan = plan;

    }

    @Override
    public void sendPurachaseDetailsToServer(String productId, String orderId, String token, String currency,String amount)
    {
        // Forwards the store purchase details as they are to the subscription server call.
        sendGoogleInAppPurchase(productId,orderId,token,currency,amount);
    }

    /**
     * Refreshes the token and then reads the subscription status. A failed refresh signs out, and
     * with no connection nothing happens.
     */
    public void getSubscriptionInformation() {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.getInstance()
                    .validateToken(this, new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            checkSubscriptionStatus();
                        }

                        @Override
                        public void onFailed() {
                            SignOut();
                        }
                    }, TAG);
        }

    }

    public void checkSubscriptionStatus() {


        Uri.Builder uriBuilder = Uri.parse(ClassicUrlUtils.getSubscriptionStatus(this)).buildUpon();
        Map<String, String> params = new HashMap();

        String authToken = "Bearer " + ClassicUtil.getAccessToken(this);
        params.put("Authorization", authToken);

        GsonRequest<SubscriptionStatus> profileRequest =
                new GsonRequest<SubscriptionStatus>(Request.Method.GET,
                        uriBuilder.toString(),
                        SubscriptionStatus.class,
                        null,
                        (SubscriptionStatus response) -> {

                            if (response != null) {
                                // Meta code 0 means a good reply. When auto renewal is on, the
                                // renewal event is logged and turnOffAutoRenewal is sent straight
                                // away.
                                if (response.getMeta().getCode() == 0) {
                                    if (response.getData().getAutoRenewal()) {
                                        ClassicTracker.get().logRenewalEvent();
                                        turnOffAutoRenewal();
                                    }
                                }
                            }

                        },

                        (VolleyError error) -> {
                            // A failed status request is only logged.
                            Log.d("PROFILE", "REFRESH TOKEN FAILED" + error);

                        }
                );

        VolleyWrapper.getInstance(this).addToRequestQueue(profileRequest);


    }

    /**
     * Sends a GET to the auto renewal URL and only logs the outcome. Errors are ignored.
     */
    public void turnOffAutoRenewal() {
        Uri.Builder uriBuilder = Uri.parse(ClassicUrlUtils.getAutoRenewalUrl(this)).buildUpon();
        Map<String, String> params = new HashMap();
        String authToken = "Bearer " + ClassicUtil.getAccessToken(this);
        params.put("Authorization", authToken);


        GsonRequest<AutoRenewalResponse> profileRequest =
                new GsonRequest<AutoRenewalResponse>(Request.Method.GET,
                        uriBuilder.toString(),
                        AutoRenewalResponse.class,
                        null,
                        new Response.Listener<AutoRenewalResponse>() {
                            @Override
                            public void onResponse(AutoRenewalResponse response) {
                                if (response != null) {
                                    if (response.getMeta().getCode() == 0) {
                                        Log.d("AUTO RENEWAL", "Auto Renewal Turned Off");
                                    } else {
                                        Log.d("AUTO RENEWAL", "Auto Renewal Turned Off Failed");
                                    }

                                }

                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
                );
        VolleyWrapper.getInstance(this).addToRequestQueue(profileRequest);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_retry) {
        } else if (id == R.id.close_btn) {
            // Close tells the mini player, stops playback and stores sp_closed_key, so later show
            // calls keep the controls hidden until that key is cleared.
            getMiniPlayerFragment().onPlayerClosed();
            getSupportedMediaController().getTransportControls().stop();
            ClassicPrefUtils.getInstance().editPrefBool("sp_closed_key", true);
            List fragmentToPagerList = ClassicUtil.getFragmentToPagerList();
            if (fragmentToPagerList == null) {
                return;
            }
            // If a raga list is among the pager fragments, one notification refreshes its side
            // index padding, since the player row no longer takes space at the bottom.
            for (int i = 0; i < fragmentToPagerList.size(); i++) {
                if (fragmentToPagerList.get(i) instanceof ClassicAllRagasFragment) {
                    NotificationManager.getInstance().notifyObservers(Notification.UPDATE_RAGA_SIDE_INDEX_PADDING, null);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume work is delayed by 100 ms. subscribeNotifications runs inside this delay, so
        // notifications posted in that window are not received by this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                validateToken(Constants.ValiDateTokenCallerType.RATE_AND_REVIEW_TOKEN);
                updateMenu();
                registerDeviceWithGCM();
                subscribeNotifications();
                getSubscriptionInformation();
                setProfileHeaderViewData();
                renewTokenAndFetchNotificationCount();
                validateTokenAndCheckAppUpdateStatus();
                registerVideoCastConsumer();
                registerChromeCastMiniPlayerCallbacks();
                registerQueueDataChangedListener();
                hideRecentlyPlayedIfVideoOrTvCasting();
                // When the intent says the expiry dialog was already shown, the flag is used once
                // and showUserStatus is skipped. A gift request in progress also skips it.
                if (getIntent().getBooleanExtra("is_expiry_dialog_shown", false)) {
                    getIntent().putExtra("is_expiry_dialog_shown", false);
                } else {
                    if(!mIsGiftApiCalled){
                        showUserStatus();
                    }
                }
            }
        }, 100);

    }


    /**
     * Rebuilds the rows on each resume, so the last row follows the current login state. The new
     * rows carry no notification count until updateNotificationCount sets it again.
     */
    private void updateMenu() {
        navDrawerItems.clear();
        addMenuItem();
        mDrawerAdapter = new ClassicMenuNavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    private void showUserStatus() {
        String status = ClassicUtil.getUserStatus(this);
        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                // expired and notSubscribed users get the full-screen subscription dialog, unless
                // one is already added.
                case "expired":
                case "notSubscribed":
                    if (mFullScreenDialog != null && mFullScreenDialog.isAdded()) {
                        return;
                    }
                    mFullScreenDialog = FullScreenDialog.newInstance(true, null);

                    mFullScreenDialog
                            .setFullScreenDialogCallback(new FullScreenDialog.FullScreenDialogCallback() {
                                @Override
                                public void onOkClicked() {
                                }

                                @Override
                                public void onSkipClicked() {

                                }

                                @Override
                                public void onSubscribeClicked() {
                                    // Players are minimized 100 ms after the subscribe tap, so the
                                    // next screen is not hidden behind them.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            minimizePlayers();
                                        }
                                    }, 100);
                                }
                            });
                    loadDialogFragment(mFullScreenDialog, "FullScreenDialog");
                    break;
                // subscribed and trial users trigger a profile fetch at most once a day, and only
                // while no subscription dialog is attached.
                case "subscribed":
                case "trial":
                    if (isADayElapsed()) {
                        if (mFullScreenDialog != null && mFullScreenDialog.isAdded()) {
                            return;
                        }
                        validateTokenAndGetUserStatus();

                    }
                    break;
            }
        }

    }


    /**
     * fetches the user details and computes the trial or subscription days left
     */
    private void validateTokenAndGetUserStatus() {
        ResponseCallback<UserProfile> requestCallback = new ResponseCallback<UserProfile>() {

            @Override
            public void onSuccess(UserProfile response) {
                String status = ClassicUtil.getUserStatus(HomeActivity.this);
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase("trial")) {
                        // Only positive day counts are formatted. The plural form is picked by the
                        // count, so 1 day and 3 days get different strings.
                        if (response.getData().getTrialLeft() > 0) {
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
        NetworkManager.getInstance(this).getUserDetails(this, requestCallback, TAG);
    }

    /**
     * Returns true the first time and stores the current time. After that it is true only when at
     * least one whole day has passed since the stored time, which then moves forward. For example,
     * stored at 9:00 yesterday, 8:59 today gives 0 days and false, and 9:00 gives 1 day and true.
     */
    private boolean isADayElapsed() {
        Calendar calTime = Calendar.getInstance();
        long currentTime = calTime.getTimeInMillis();
        long recentBrowseTime = ClassicUtil.getRecentBrowseTime(this);
        if (recentBrowseTime == 0) {
            ClassicUtil.setRecentBrowseTime(this, currentTime);
            return true;
        } else {
            calTime = Calendar.getInstance();
            long timeDiff = calTime.getTimeInMillis() - recentBrowseTime;
            int NO_OF_DAYS = 1;
            if ((timeDiff / (1000 * 60 * 60 * 24)) >= NO_OF_DAYS) {
                ClassicUtil.setRecentBrowseTime(this, currentTime);
                return true;
            }
        }
        return false;
    }

    private void hideRecentlyPlayedIfVideoOrTvCasting() {
        // Casting a TV stream or a video turns the recent list off, so audio controls are not
        // brought back for it.
        if ((ClassicUtil.isCurrentCastingMediaIsTv() || ClassicUtil.isCurrentCastingMediaIsVideo())) {
            mRecentAvailable = false;
        }
    }

    /**
     * Refreshes the token and then asks whether an app update is due. A failed refresh or no
     * connection skips the check.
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
            // Sends the platform and the running version name. The reply carries the header, the
            // message and the mandatory flag.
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
            // Goes through the activity's own queue rather than VolleyWrapper. Errors are ignored.
            mVolleyQueue.add(request);
        }
    }

    /**
     * Each reply shows a dialog. A mandatory one goes through showMandatoryUpdateDialog with no
     * negative button text, and an optional one is a normal alert with a remind-later button.
     */
    private void handleAppUpdateStatusResponse(AppUpdateResponse appUpdateResponse) {
        String header = appUpdateResponse.getData().getHeader();
        String message = appUpdateResponse.getData().getMessage();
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
        showMandatoryUpdate(header, message, getString(R.string.update), "", positiveActionListener, null, false);
    }

    /**
     * Tries the store app's market URI first. When no activity can handle it, the store web page
     * is opened instead.
     */
    private void openAppInPlayStore() {
        final String appPackageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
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
        GsonRequest<NotificationListResponse> jsObjRequest = new GsonRequest<NotificationListResponse>(Request.Method.GET, UrlConstants.getNotificationCountUrl(ClassicUtil.getDeviceId(this)), NotificationListResponse.class, params, null, new Response.Listener<NotificationListResponse>() {

            @Override
            public void onResponse(NotificationListResponse response) {
                int notiCount = response.getCount();
                // A launch from a notification deep link subtracts one once, so a server count of
                // 3 is stored as 2. The flag is then cleared, and later fetches store the raw
                // count.
                if (mIsFromGCMDeepLink) {
                    mIsFromGCMDeepLink = false;
                    notiCount--;
                }
                // The count is stored before notifying, because notifyNotificationCountChange
                // reads it back from storage.
                ClassicUtil.setNotificationCount(HomeActivity.this, notiCount);
                notifyNotificationCountChange();
                updateNotificationCount(notiCount);
                // A bucket id from the launch extras is marked as read after the count fetch,
                // whether the fetch succeeds or fails.
                if (mBucketId != null) {
                    validateTokenAndSendNotificationRead(mBucketId);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch stores 0, so the badge is hidden rather than left at an old
                // value.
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
        // This activity also observes UPDATE_NOTIFICATION_COUNT, so its own badge is refreshed
        // through update as well as by any other observers.
        Bundle bundle = new Bundle();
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
        // Posts the device id with a fixed platform entry. The reply is ignored.
        params.put("android", "android");
        params.put("deviceId", ClassicUtil.getDeviceId(this));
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
        // Skipped once the server registration has succeeded, since registerWithServer stores that
        // flag, and skipped while offline.
        if (ClassicUtil.isSubscribedToNotification(this) || !ClassicUtil.isNetworkConnected(this)) {
            return;
        }
        // Each resume builds a new receiver and stores it in the field. onPause unregisters
        // whichever receiver the field holds at that point.
        mGCMRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The token is read from storage, where getFcmToken writes it, not from the
                // broadcast intent. No stored token means nothing is sent.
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
     * Only stores the token under fcm_token. Registering it with the server happens when the token
     * receiver fires.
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

                        ClassicPrefUtils.getInstance(HomeActivity.this).editPrefString("fcm_token", token);
                        Log.d(TAG, "FCM Token received");
                    }
                });
    }

    private void registerWithServer(final String regId) {
        Map<String, String> params = new HashMap<>();
        // Device id, device name, token and platform are posted to the subscribe URL for the
        // current user id.
        params.put("deviceId", ClassicUtil.getDeviceId(this));
        params.put("deviceName", ClassicUtil.getDeviceName());
        params.put("token", regId);
        params.put("device", "android");
        GsonRequest<NotificationSubscribeResponse> request = new GsonRequest<>(Request.Method.POST, UrlConstants.getNotificationSubscribeURL(ClassicUtil.getUserId(this)), NotificationSubscribeResponse.class, params, null, new Response.Listener<NotificationSubscribeResponse>() {

            @Override
            public void onResponse(NotificationSubscribeResponse response) {
                // Success is stored, so registerDeviceWithGCM stops registering on later resumes.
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

    /**
     * Undoes the registrations made in the resume step. The notification list here must match the
     * one in subscribeNotifications, or this activity stays an observer while paused.
     */
    @Override
    protected void onPause() {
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
        // Called on every resume. GIFT_AVAILABLE is not in this list and is handled separately by
        // addObserverForAppGifting and removeObserverForAppGifting.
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
        NotificationManager.getInstance().removeObserver(Notification.DIALOG_VISIBILITY, this);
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
     * Refreshes the token and then fetches the playlist by its slug and media type. A failed
     * refresh signs out, and no connection shows the offline dialog.
     */
    private void deepLinkPlaylist(final String followSlug, final String apiMediaType) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    getPlaylistSongs(apiMediaType, followSlug);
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

    /**
     * Same token flow as deepLinkPlaylist, but for a single song or video identified by a slug.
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
        // The playlist URL is built from the slug and the media type, audio or video, and the
        // reply is parsed into AddSongPlaylistResponse.
        final String getAddSongPlayListResponseUrl = UrlConstants.getAddSongPlayListUrl(slugName, apiMediaType);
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
        // Goes through the activity's own queue, the one created in onCreate.
        mVolleyQueue.add(request);

    }

    private void handelPlaylistErrorCase(VolleyError error) {
        // Shows the debug message from the error body's meta object. An error without a body, or a
        // body that is not JSON, shows nothing.
        if (error.networkResponse != null && error.networkResponse.data != null) {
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


    private void handelPlaylistResponseSuccess(String mediaType, AddSongPlaylistResponse addPlaylist) {
        if (addPlaylist != null && addPlaylist.getData() != null) {
            if ("video".equals(mediaType)) {
                AddPlaylist mediaModel = addPlaylist.getData();
                ArrayList<Video> videos = mediaModel.getVideos();
                MediaDownloadManager manager = MediaDownloadManager.getInstance();
                // Downloaded ids are matched onto the videos before playing, and the first
                // returned video starts with needListRefresh true.
                ArrayList modelArrayList = manager.addDownloadIdSong(this, videos);
                if (modelArrayList != null && modelArrayList.size() > 0) {
                    Video song = (Video) modelArrayList.get(0);
                    playVideo(song.get_id(), mediaModel, song, true);
                } else {
                    Toast.makeText(this, R.string.playlist_empty, Toast.LENGTH_SHORT).show();
                }
            } else {
                ArrayList<Song> songs = addPlaylist.getData().getSongs();
                if (songs != null && songs.size() > 0) {
                    // The audio path replaces the play queue with the playlist and starts its
                    // first song.
                    ArrayList modelArrayList = MediaDownloadManager.getInstance().addDownloadIdSong(
                                    this, songs);
                    MusicProvider.getInstance(this).setSongsList(modelArrayList);
                    String playingMediaId = ((MediaModel) modelArrayList.get(0)).get_id();
                    getSupportableMediaController().getTransportControls()
                                    .playFromMediaId(playingMediaId, null);
                } else {
                    Toast.makeText(this, R.string.playlist_empty, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void requestSongDetails(final String songId, final String mediaType) {
        String url;
        // The deep link URL is built from the id and the media type, and the reply is parsed into
        // SongsData.
        url = UrlConstants.getDeepLinkUrl(songId, mediaType);
        Type listType = new TypeToken<SongsData>() {
        }.getType();
        GsonRequest<SongsData> songDataGsonRequest = new GsonRequest<SongsData>(Request.Method.GET, url, listType,
                        SongsData.class, null,

                        new Response.Listener<SongsData>() {
                            @Override
                            public void onResponse(SongsData artistsResponse) {
                                handelGetSongDetailSuccess(artistsResponse, mediaType);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handelGetSongErrorCase(error);
                            }
                        });
        mVolleyQueue.add(songDataGsonRequest);
    }

    private void handelGetSongErrorCase(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            String message = new String(volleyError.networkResponse.data);

            try {
                JSONObject json = new JSONObject(message).getJSONObject("meta");
                ClassicUtil.showPopupMessage(this, getResources().getString(R.string.error),
                                ClassicUtil.getErrorMessage(json).getDebugMessage());

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // The progress view is hidden on every error, with or without a readable body.
        hideProgress();
    }

    private void handelGetSongDetailSuccess(SongsData artistsResponse, String mediaType) {

        if ("video".equals(mediaType)) {

            // For video, the single item is wrapped in a one-video playlist, so the mini player
            // has a list to run.
            Video video = (Video) artistsResponse.getData();

            AddPlaylist addPlaylist = new AddPlaylist();
            ArrayList<Video> videos = new ArrayList<>();
            videos.add(video);

            MediaDownloadManager manager = MediaDownloadManager.getInstance();
            ArrayList modelArrayList = manager.addDownloadIdSong(this, videos);

            addPlaylist.setVideos(new ArrayList<>(modelArrayList));

            playVideo(video.get_id(), addPlaylist, (video), true);

        } else {
            Song song = (Song) artistsResponse.getData();
            if (song != null) {
                // For audio, the song is appended to the current queue, which is kept, and the
                // last entry, the new song, starts. For example, a queue of four gets the song at
                // index 4 and starts there.
                ArrayList<MediaModel> mediaModels =
                                MusicProvider.getInstance(getApplicationContext()).getSongsList();
                mediaModels.add(song);
                MediaDownloadManager manager = MediaDownloadManager.getInstance();
                ArrayList modelArrayList = manager.addDownloadIdSong(
                                this, mediaModels);
                MusicProvider.getInstance(this).setSongsList(modelArrayList);
                String playingMediaId = ((MediaModel) modelArrayList.get(modelArrayList.size() - 1)).get_id();
                getSupportableMediaController().getTransportControls()
                                .playFromMediaId(playingMediaId, null);
            }
        }
    }

    public void showAddToQueueDialog(String mediaId, AddPlaylist addPlaylistResponse, Video video, boolean playerEntryPoint) {
        // The dialog gets this activity as its video controller, so items chosen there play
        // through playVideo.
        CastAddToQueueDialog addToQueueDialog = CastAddToQueueDialog.newInstance(mediaId, addPlaylistResponse, video, playerEntryPoint);
        addToQueueDialog.setVideoController(this);
        loadDialogFragment(addToQueueDialog, TAG);
    }

    // Opens the playlist detail screen for the given media type
    @Override
    public void startPlaylistActivity(AddPlaylist addPlaylist, String mediaType) {
        // An expanded audio panel is collapsed, and landscape is turned back to portrait, before
        // the detail screen opens.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if ("video".equals(mediaType)) { // video
            MyVideoPlayListDetailFragment fragment = new MyVideoPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", addPlaylist);
            fragment.setArguments(bundle);
            loadFragment(R.id.sub_frame_child_container, fragment, null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            // A maximized video player is minimized 250 ms later, so the new detail screen can be
            // seen.
            if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
                mVideoPlayerDragView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlayerDragView.minimize();
                    }
                }, 250L);

            }
        } else {
            MyAudioPlayListDetailFragment fragment = new MyAudioPlayListDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("playlist_id", addPlaylist);
            fragment.setArguments(bundle);
            loadFragment(R.id.sub_frame_child_container, fragment, null, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        }
    }

    // Requests search hints when the network is available
    private void downloadSearchHint() {
        if (ClassicUtil.isNetworkConnected(this)) {
            SearchHintManger searchHintManger = SearchHintManger.getInstance();
            searchHintManger.sendSearchHintRequest(this);
        }
    }

    @Override
    public void onBackPressed() {
        // An open toolbar menu takes the back press and only closes.
        if (isMenuToolbarShown()) {
            NotificationManager.getInstance().notifyObservers(Notification.CLOSE_TOOLBAR_MENU, null);
            return;
        }
        hideSoftKeyBord();
        // In landscape, back only returns to portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        collapseMiniPlayer();
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Glide's request manager fragments are left out of the list sent to analytics.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof SupportRequestManagerFragment) && fragment != null)
                fragments.add(fragment);
        }
        AnalyticsManager.getInstance(this).logBackPressEvent(fragments);
        // An open drawer closes first. Otherwise the normal back handling runs, and an
        // IllegalStateException from the fragment manager, for example after state is saved, is
        // caught and logged.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // The toolbar menu adapter is redrawn after every back press.
        mClassicToolbarMenuAdapter.notifyDataSetChanged();
        ArrayList<Fragment> fragmentToPagerList = ClassicUtil.getFragmentToPagerList();
        if (fragmentToPagerList == null) {
            return;
        }
        // Each raga list among the pager fragments triggers one padding refresh notification.
        for (int i = 0; i < fragmentToPagerList.size(); i++) {
            if (fragmentToPagerList.get(i) instanceof ClassicAllRagasFragment) {
                NotificationManager.getInstance().notifyObservers(Notification.UPDATE_RAGA_SIDE_INDEX_PADDING, null);
            }
        }
    }


    @Override
    public void update(Notification notification, Bundle args) {
        // The base class handles the notification first. This switch then adds the home screen's
        // own reactions.
        super.update(notification, args);
        switch (notification) {
            case SETTINGS_CHANGED:
                setProfileHeaderViewData();
                break;
            case VOUCHER_APPLIED_SUCCESSFULLY:
            // A voucher or an extra trial refreshes the account screen's subscription state and
            // may show the rate and review prompt.
            case EXTRA_TRAIL_APPLIED_SUCCESSFULLY:
                updateSubscriptionStatus();
                checkRateAndReviewPopUpStatus();
                break;
            case NOTIFICATION_RECEIVED:
                renewTokenAndFetchNotificationCount();
                break;

            case DEVICE_DEELINKED:
                // Delinking shows the server's title and message only when they were sent.
                if (args != null)
                    showDeLinkMessage(args.getString("Error_title"), args.getString("Error_Message"));
                break;
            case MANDATORY_APP_UPDATE:
                // Without arguments, the built-in update strings are used.
                if (args == null)
                    showMandatoryUpdateDialog(getString(R.string.app_update), getString(R.string.app_update_message));
                else {
                    String message = args.getString("Error_Message");
                    String title = args.getString("Error_title");
                    showMandatoryUpdateDialog(title, message);
                }
                break;
            case VIDEO_STARTED: {
                mVideoPlaying = true;
                if (args != null) {
                    args.getBoolean("key_live_tv");
                }

                // A starting video pauses audio and hides the audio controls, so only one plays at
                // a time.
                if (getSupportableMediaController() != null)
                    getSupportableMediaController().getTransportControls().pause();
                hidePlaybackControls();
                break;
            }
            case VIDEO_STOPPED:
                mVideoPlaying = false;
                // Audio controls come back after a video only when there is something to show.
                if (shouldShowControls())
                    showPlaybackControls();
                break;
            case UPDATE_NOTIFICATION_COUNT:
                // The bundle must hold notification_count, which notifyNotificationCountChange
                // puts in.
                updateNotificationCount(args.getInt("notification_count"));
                break;
            case TV_FRAGMENT_VISIBLE:
                mTvFragmentShowing = true;
                hidePlaybackControls();
                break;
            case TV_FRAGMENT_HIDDEN:
                mTvFragmentShowing = false;
                if (shouldShowControls())
                    showPlaybackControls();
                break;

            case UPDATE_USER_CONTENT:
                // Once the success flag has been stored, later UPDATE_USER_CONTENT notifications
                // return from update without posting again. Headers are read on Volley's threads,
                // so several answers can raise it at once: mIsUserContentUpdateCalled lets only the
                // first post while it is on its way.
                synchronized (this) {
                    if (ClassicUtil.getUpdateUserContentSuccess(this) || mIsUserContentUpdateCalled) {
                        return;
                    }
                    mIsUserContentUpdateCalled = true;
                }
                updateUserContent();
                break;
            case CAST_SHOW_SUBSCRIPTION_DIALOG:
                showSubscriptionDialog("video");
                break;
            case GIFT_AVAILABLE:
                // The observer is removed first, so one notification starts at most one gift
                // request. The request also needs a stored mobile number and no request already
                // running.
                removeObserverForAppGifting();
                String accountdkitMobileNUmber = ClassicPrefUtils.getInstance().getPrefString("account_kit_logged_in_mobile_number", "");
                if (!TextUtils.isEmpty(accountdkitMobileNUmber) && !mIsGiftApiCalled) {
                    mIsGiftApiCalled = true;
                    downloadGiftStatus(AppGiftFlowType.APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW);
                }
                break;
            case STOP_VIDEO_CAST:
                // Closes the video player and clears the playing flag even if closeVideoPlayer
                // skipped its work.
                closeVideoPlayer();
                mVideoPlaying = false;
                break;
            case UPDATE_PROFILE:
                updateProfile();
                break;
            case SHOW_USAGE_OVER_DIALOG:
                // Both players are minimized before the usage dialog, so it is not covered.
                if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                if (mVideoPlayerContainer.getVisibility() == View.VISIBLE && mVideoPlayerDragView.isMaximized()) {
                    if (null != mVideoMiniPlayer) {
                        mVideoPlayerToolbar.setVisibility(View.GONE);
                        mVideoPlayerDragView.minimize();
                    }
                }
                showUsageOverDialog(args);
                break;
            case SHOW_RATE_AND_REVIEW_DIALOG:
                checkRateAndReviewPopUpStatus();
                break;
            case NETWORK_STATE_CHANGED:
                // A network change posts the offline analytics file, and the next case posts the
                // browsing one.
                AnalyticsManager.getInstance(this).postOfflineAnalyticFile();
                break;
            case POST_BROWSING_ANALYTICS_FILE:
                AnalyticsManager.getInstance(this).postBrowsingAnalyticFile();
                break;
        }
    }

    private void showUsageOverDialog(Bundle args) {
        // Return if FullScreenDialog is already showing
        if (mFullScreenDialog != null && mFullScreenDialog.isVisible()) {
            return;
        }

        String currentStatus = ClassicUtil.getUserStatus(this);
        // A guest without a subscription gets the subscription dialog. Other guests get a login
        // prompt worded by media_type. A logged-in user always gets the subscription dialog.
        if (ClassicUtil.isGuestLoggedIn(this)) {
            if ("notSubscribed".equalsIgnoreCase(currentStatus) || "expired".equalsIgnoreCase(currentStatus)) {
                mFullScreenDialog = FullScreenDialog.newInstance(true, null);
                loadDialogFragment(mFullScreenDialog, "FullScreenDialog");
            } else {
                String message = getString(R.string.login_to_offline_song);
                if (null != args) {
                    if ("playlist_id".equals(args.getString("media_type"))) {
                        message = getString(R.string.login_to_offline_playlist);
                    } else if ("video".equals(args.getString("media_type"))) {
                        message = getString(R.string.login_to_offline_video);
                    } else {
                        message = getString(R.string.login_to_offline_song);
                    }
                }
                showAlert(getString(R.string.login_mandatory), message, getString(R.string.sign_in), getString(R.string.skip), new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        launchLoginScreen();
                    }
                }, null, true);
            }
        } else {
            mFullScreenDialog = FullScreenDialog.newInstance(true, null);
            loadDialogFragment(mFullScreenDialog, "FullScreenDialog");
        }
    }

    private void updateProfile() {
        // An account screen already in the home container refreshes its dates. Otherwise the
        // account screen is opened.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        if (fragment != null && fragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) fragment).setSubscriptionDates();
        } else {
            launchMyAccounts();
        }
    }

    /**
     * Posts with only the bearer header. Success stores the flag that stops any further posts.
     */
    private void updateUserContent() {
        String url = UrlConstants.getUpdateUserContentUrl();
        Map<String, String> headers = new HashMap<>();
        addAccessToken(headers);
        GsonRequest<UserContentUpdate> songDataGsonRequest = new GsonRequest<>(
                        Request.Method.POST,
                        url,
                        UserContentUpdate.class,
                        headers,
                        null,
                        handelUserContentSuccessCase(),
                        handelUserContentErrorCase());
        VolleyWrapper.getInstance(this).addToRequestQueue(songDataGsonRequest, TAG);
    }

    private Response.ErrorListener handelUserContentErrorCase() {
        return error -> {
            // Clearing the in-progress flag lets the next UPDATE_USER_CONTENT try again after an
            // error.
            mIsUserContentUpdateCalled = false;
            hideProgress();
            handelGoogleInAppError(error);
        };
    }

    private Response.Listener<UserContentUpdate> handelUserContentSuccessCase() {

        return new Response.Listener<UserContentUpdate>() {
            @Override
            public void onResponse(UserContentUpdate userContentUpdate) {
                hideProgress();
                // A false status also clears the in-progress flag, so a later notification
                // retries. Only a true status stores success.
                if (userContentUpdate != null && userContentUpdate.getData().getStatus()) {
                    ClassicUtil.setUpdateUserContentSuccess(HomeActivity.this, userContentUpdate.getData().getStatus());
                } else {
                    mIsUserContentUpdateCalled = false;
                }
            }
        };
    }

    // media controller callback
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        Log.d(TAG, "onMetadataChanged()");

        PlaybackStateCompat playbackState = getSupportableMediaController().getPlaybackState();
        // While audio is buffering or playing, the video mini player is closed whatever genre the
        // metadata has, so audio and video do not play together.
        if (playbackState != null && (playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING
                        || playbackState.getState() == PlaybackStateCompat.STATE_PLAYING)) {
            MediaControllerCompat controller = getSupportableMediaController();
            if (controller != null && controller.getMetadata() != null) {
                MediaMetadataCompat media = controller.getMetadata();
                if (media != null) {
                    Log.d(TAG, "track type() : " + media.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                    Log.d(TAG, "Video playing " + mVideoPlaying);
                    if ("video".equals(media.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
                        closeVideoPlayer();
                    } else {
                        closeVideoPlayer();
                    }
                }
            }
        }
        // The controls stay visible when a recent list exists, even without playable metadata.
        if (!shouldShowControls() && !mRecentAvailable) {
            Log.d(TAG, "mediaControllerCallback.onMetadataChanged: " +
                            "hiding controls because metadata is null");
            hidePlaybackControls();
        } else {
            showPlaybackControls();
        }
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Visibility follows shouldShowControls before the state is examined. A null state only
        // updates visibility.
        if (shouldShowControls()) {
            showPlaybackControls();
        } else {
            Log.d(TAG, "mediaControllerCallback.onPlaybackStateChanged: " +
                            "hiding controls because state is " + (state == null ? "null" : String.valueOf(state.getState())));
            hidePlaybackControls();
        }
        if (state == null) {
            return;
        }
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_ERROR:
                // A playback error shows the offline dialog when there is no connection. Otherwise
                // it shows a failure message naming the song, and nothing when there is no title.
                if (!ClassicUtil.isNetworkConnected(this)) {
                    showNoNetworkDialog();
                } else {
                    String currentSongName = getCurrentSongName();
                    if (TextUtils.isEmpty(currentSongName)) {
                        return;
                    }
                    String errorMessage = String.format(getString(R.string.failed_to_play), currentSongName);
                    showErrorMessage(getString(R.string.playback_error), errorMessage);
                }
                break;
            case 999: // app-specific state that asks for the subscription dialog
                // The audio panel collapses before the subscription dialog, which is then opened
                // for audio.
                if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                showSubscriptionDialog("audio");
                break;
        }
    }


    public void showSubscriptionDialog(String fromWhere) {
        // A maximized video is minimized after 250 ms, so the dialog is not hidden behind it.
        if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
            mVideoPlayerDragView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoPlayerDragView.minimize();
                }
            }, 250);
        }
        // A new dialog instance is created only while none is attached, so a dialog already shown
        // is not loaded a second time.
        if (mFullScreenDialog == null || !mFullScreenDialog.isAdded()) {
            mFullScreenDialog = FullScreenDialog.newInstance(true, null);
            loadDialogFragment(mFullScreenDialog, TAG);
        }
    }

    /**
     * Collapses the audio panel and minimizes a maximized video player.
     */
    private void minimizePlayers() {
        collapsePanel();
        if (mVideoPlayerDragView != null && mVideoPlayerDragView.isMaximized()) {
            mVideoPlayerDragView.minimize();
        }
    }


    public void showErrorMessage(String errorTitle, String errorMessage) {
        // A single OK button whose action does nothing beyond closing the alert.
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
                // String.valueOf turns a null title into the text "null", so only missing metadata
                // gives the empty name that skips the error message.
                return String.valueOf(mMetaData.getDescription().getTitle());
            }
        }
        return "";
    }

    /**
     * Updates the subscription details.
     */
    private void updateSubscriptionStatus() {
        // Only an account screen in the home container rechecks its subscription. Any other screen
        // ignores the change.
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
        // Screens start only after the drawer has fully closed. A home click resets the id itself,
        // so it reaches this method as -1, and LIVE_TALENT is never matched here.
        if (mLaunchScreenId == -1)
            return;
        switch (mLaunchScreenId) {
            case MY_ACCOUNT:
                launchMyAccounts();
                break;
            case HOME_SCREEN:
                launchHome();
                break;
            case PURCHASE_SCREEN:
                launchPurchases();
                break;
            case AVAIL_OFFER_SCREEN:
                launchAvailOffers();
                break;
            case NOTIFICATIONS:
                launchNotificationList();
                break;
            case MY_DOWNLOAD:
                launchMyDownloads();
                break;
            case MY_PLAYLIST:
                launchMyPlaylist();
                break;
            case MY_FAVORITES:
                launchFavorites();
                break;
            case MY_SETTING:
                launchSettings();
                break;
            case FAQ_SCREEN:
                launchFAQ();
                break;
            case CONATACT_US_SCREEN:
                launchContactFragment();
                break;
            case SIGN_OUT_DIALOG:
                launchSignOutDialog();
                break;
        }
        // The pending id is cleared, so a later close with no click does not relaunch the screen.
        mLaunchScreenId = -1;
    }

    /**
     * Replaces the child container's screen, while the rate and review variant below adds on top
     * of it. Both need a connection.
     */
    public void launchContactFragment() {
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            ContactUsFragment fragment = new ContactUsFragment();
            performFragmentTranscation(R.id.sub_frame_child_container, fragment, TAG,
                    0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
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
        // A logged-out user goes to login with launch_coupons set, the same extra
        // launchSubscriptionScreen reads. A logged-in user gets the offers screen, flagged as
        // opened from the drawer.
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
     * Launches the My Account screen. It is added under the "ClassicProfileFragment" tag, the tag
     * refreshMyAccountPage looks it up by.
     */
    @Override
    public void launchMyAccounts() {
        ClassicProfileFragment fragment = new ClassicProfileFragment();
        loadFragment(R.id.home_frame_container, fragment, "ClassicProfileFragment",
                0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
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
        // A logged-in user gets the sign-out confirmation, or the offline dialog without a
        // connection. Anyone else is sent to login.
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
        // Opens the FAQ web view dialog. A missing activity is caught and logged.
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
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
        // Clears the back stack, so home becomes the root screen, and it is told to report
        // launches back to this activity.
        HomeFragment fragment = new HomeFragment();
        loadFragment(R.id.home_frame_container, fragment, null,
                0, 0, BaseFragment.FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);

        fragment.setFragmentLaunchListener(this);
    }

    /**
     * Launches the playlist screen.
     */
    private void launchMyPlaylist() {
        // Needs a connection and replaces the child container's screen.
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            PlaylistFragment fragment = new PlaylistFragment();
            loadFragment(R.id.sub_frame_child_container, fragment, TAG,
                    0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Opens a web view dialog with only a title. The dialog decides its own content from that
     * title.
     */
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

    /**
     * Opens downloads without a connection check, since that screen lists offline media.
     */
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
        // Favourites need a connection and are added on top under the tag FavoriteFragment.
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
        // Fusion opens FusionFragment. Any other name opens MusicListingFragment at the index
        // CategoryUtil returns for it. Both need a connection.
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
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

    public void launchFusion(int categoryIndex, String fromWhere, String toolBarName) {

        int tabPosition = 0;
        String type = null;
        String raga_type = null;
        String content_id = null;

        if (fromWhere != null) {
            // Only the part before ## is the content id. For example, abc##xyz gives abc.
            content_id = fromWhere.split("##")[0];
        }

        // Picks the tab from the toolbar name. A name with instrumental gives tab 1 with type
        // instrument or artists. A name with raagas that is not vocal gives tab 2 with the
        // occasion or all-raga list. Anything else stays on tab 0. For example, "Instrumental
        // Instruments" gives tab 1 with type instrument.
        if (toolBarName != null) {

            String tempToolBarName = toolBarName.toLowerCase();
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
        myDialog.setCanceledOnTouchOutside(false);
        v.findViewById(R.id.dlg_close_btn).setOnClickListener((View vi) -> myDialog.dismiss());
        v.findViewById(R.id.btn_yes).setOnClickListener((View vi) -> {
            myDialog.dismiss();
            // Sign-out goes ahead whether the token refresh succeeds or fails, and playback stops
            // first in both cases.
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
        // An exception while showing the dialog is caught and logged.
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
        // Stops playback only when a controller is connected.
        MediaControllerCompat mMediaController = getSupportedMediaController();
        if (mMediaController != null) {
            mMediaController.getTransportControls().stop();
        }
    }

    @Override
    public void onFragmentCreated(Fragment fragment) {
        // Highlights the drawer row of the created screen, using the screen id constants as row
        // positions.
        if (mDrawerAdapter != null) {
            if (fragment instanceof AudioPlaylistFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(MY_PLAYLIST);
            } else if (fragment instanceof AudioFavouriteListFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(MY_FAVORITES);
            } else if (fragment instanceof SettingFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(MY_SETTING);
            } else if (fragment instanceof ContactUsFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(CONATACT_US_SCREEN);
            } else if (fragment instanceof DownloadFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(MY_DOWNLOAD);
            } else if (fragment instanceof HomeFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(HOME_SCREEN);
            } else if (fragment instanceof NotificationListFragment) {
                mDrawerAdapter.setCurrentSelectedPosition(NOTIFICATIONS);
            }
        }
    }

    public DrawerLayout getDrawerLayoutInstance() {
        return mDrawerLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button opens the drawer from the start edge.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else if (item.getItemId() == R.id.action_notification) {

            if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {

                // The top entry is popped before the notification list is added, so it replaces
                // the current screen.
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
                // Search opens as a general search on category index 3, with a toolbar model named
                // Fusion.
                bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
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
        // An empty name leaves the previous text in place.
        if (!TextUtils.isEmpty(mUserName)) {
            mUserNameTextView.setText(mUserName);
        }

        // The stored city is kept in location.
        if (ClassicPrefUtils.getInstance(this).isPrefExist("city")) {
            location = null;
            location = ClassicPrefUtils.getInstance(this).getPrefString("city", "");
        }

        String profilePicUrl = ClassicPrefUtils.getInstance(this).getPrefString("profile_image", "");
        Logger.d("profilePicUrl =  " + profilePicUrl);

        CropCircleTransformation circleCrop = new CropCircleTransformation(mPool);

        // A stored image URL is loaded with a circle crop and a fade-in, with the default picture
        // as placeholder. Without one, the default picture is drawn with the same crop.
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
        // An exception from the base class is caught, so the request-code handling below still
        // runs.
        try {
            super.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Request codes are matched as literals. Any other code that returns data is treated as an
        // in-app purchase result.
        if (requestCode == 2222) {
            if (resultCode == RESULT_OK) {

                if (intent == null || null == intent.getExtras()) {
                    return;
                }
                // A new user closes the screen opened for login. A subscription success closes the
                // offers screen, opens or refreshes the account screen and may show the rate and
                // review prompt.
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
            // Tells observers the dialog is gone and hides the keyboard.
            NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, bundle);
        } else if (requestCode == 5003) {
            checkRateAndReviewPopUpStatus();
        } else if (intent != null) {
            // The store's purchase data and signature are logged, and the purchase data is sent as
            // the receipt.
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
            complain("On Activity result : " + requestCode + " " + requestCode + " purchaseData : " + purchaseData + " dataSignature : " + dataSignature);
            validateTokenForInAppPurchase(purchaseData);
        }
    }


    private void closeOTPScreen() {
        // Walks the fragments from last to first and pops the back stack once for each Glide
        // request manager fragment found. popBackStack runs later, so the list read in the loop
        // does not shrink while it runs.
        for (int entry = getSupportFragmentManager().getFragments().size() - 1; entry >= 0; entry--) {
            if (getSupportFragmentManager().getFragments().get(entry) instanceof SupportRequestManagerFragment) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Closes the offers screen the way closeOTPScreen closes its screen: the back stack is popped
     * once for every AvailOffersFragment found.
     */
    private void closeAvailOfferScreen() {
        for (int entry = getSupportFragmentManager().getFragments().size() - 1; entry >= 0; entry--) {
            if (getSupportFragmentManager().getFragments().get(entry) instanceof AvailOffersFragment) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * True unless an account screen is already among the attached fragments.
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
        // Found by the tag that launchMyAccounts uses, then asked to reload subscription
        // information.
        Fragment fragment =getSupportFragmentManager().findFragmentByTag ("ClassicProfileFragment");
        if (fragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) fragment).getSubscriptionInformation();
        }
    }

    public void launchOrReshreshMyAccout() {
        boolean launchMyAccount = shouldLaunchMyAccount();

        // A missing account screen opens one second later on the main thread. An existing one
        // refreshes at once.
        if (launchMyAccount) {
            Handler mHandler = new Handler(Looper.getMainLooper()){};
            mHandler.postDelayed(this::launchMyAccounts, 1000);
        }
        else {
            refreshMyAccountPage();
        }

    }


    private void validateTokenForInAppPurchase(final String purchaseData) {
        if (!TextUtils.isEmpty(purchaseData)) {
            if (ClassicUtil.isNetworkConnected(this)) {
                RenewTokenManager.getInstance().validateToken(HomeActivity.this, new RenewTokenManager.IRenewTokenListener() {
                    @Override
                    public void onSuccess() {
                        // Sends the purchase data as the receipt with payment mode android and the
                        // stored plan's period, currency and amount. mPlan must have been set by
                        // launchGoogleInAppPurchaseFlow.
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
            // Empty purchase data shows the subscription screen's progress wheel instead of
            // sending anything.
            showHideProgressWheel(true);

        }
    }

    private void showHideProgressWheel(boolean progress) {
        // Acts only when the child container holds the subscription screen.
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
        // Amount is sent only when it is present. The other fields are always sent.
        if (!TextUtils.isEmpty(amount)) {
            params.put("amount", amount);
        }

        String cityName = ClassicPrefUtils.getInstance(this).getPrefString("city", "");
        // An empty stored city falls back to the default location string under the state key.
        cityName = TextUtils.isEmpty(cityName) ? getResources().getString(R.string.default_location) : cityName;
        params.put("state" , cityName);

        params.put("appsflyerData", appsflyerData);


        // Add a new request to the request queue

        GsonRequest<InappSubscriptionResponse> request = new GsonRequest<InappSubscriptionResponse>(Request.Method.POST, builder.toString(), InappSubscriptionResponse.class, params, null,
                (Response.Listener<InappSubscriptionResponse>) response -> {
                    hideProgress();
                    if (response != null) {
                        // Meta code 0 pops the purchase screen and runs the success flow. Any
                        // other code shows a failure popup.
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
                // A request error hides progress, runs the shared error handling and shows the
                // failure popup.
                hideProgress();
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
                String result = new String(error.networkResponse.data);
                JSONObject errorJsonObject = null;
                try {
                    errorJsonObject = new JSONObject(result);
                    // A meta code of 5001 clears the stored user data. A restore in progress also
                    // gets the restore failure popup, and its flag is reset.
                    if (ClassicUtil.getErrorMessage(errorJsonObject.getJSONObject("meta")).getCode() == 5001) {
                        clearUserData();
                    }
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
        // Stores the subscription dates and the subscribed flag before updating screens, so the
        // screens read the new values.
        Toast.makeText(this, "Subscription successful", Toast.LENGTH_LONG).show();
        ClassicUtil.setSubscriptionDate(HomeActivity.this, response.getData().getCreatedTimestamp());
        ClassicUtil.setSubscriptionExpiryDate(this, response.getData().getExpireTimestamp());
        ClassicUtil.setIsUserSubscribed(this, true);
        mFullScreenDialog.dismiss();
        // An account screen in the child container refreshes. Otherwise back is pressed once and
        // the account screen opens.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sub_frame_child_container);
        if (fragment != null && fragment instanceof ClassicProfileFragment) {
            ((ClassicProfileFragment) fragment).getSubscriptionInformation();
        } else {
            onBackPressed();
            launchMyAccounts();
        }
        // A restore gets its own success popup, and the flag is reset.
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
                // Hides the account screen's progress and shows the restore failure popup.
                showProgressInMyAccountScreen(false);
                ClassicUtil.showPopupMessage(HomeActivity.this, HomeActivity.this.getString(R.string.restore_failed_title), HomeActivity.this.getString(R.string.subscription_error));

            }
        };
    }


    private void addAccessToken(Map<String, String> params) {
        // The bearer header is added only when a token is stored, so an empty token sends no
        // Authorization header.
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(HomeActivity.this)))
            params.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(HomeActivity.this));
    }


    private void showProgressInMyAccountScreen(boolean progress) {
        // Acts only when the home container holds the account screen.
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
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 1001;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A resolvable problem shows the platform's fix-it dialog. An unresolvable one shows a
        // toast and finishes the activity. Both return false.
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
        // The stored close flag, a playing video or the visible TV screen keeps the controls
        // hidden.
        boolean isShowing = ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false);
        if (mVideoPlaying || mTvFragmentShowing || isShowing)
            return;

        if (getSupportableMediaController() != null && getSupportableMediaController().getMetadata() != null) {
            String mediaId = getSupportableMediaController().getMetadata().getDescription().getMediaId();

            // The media id is looked up in the music provider. An unknown id returns without
            // changing the visibility of either player.
            MediaMetadataCompat metadata = MusicProvider.getInstance(this).getMusic(mediaId);
            if (metadata == null) {
                return;
            }
            // The radio genre shows the radio mini player and hides the music one, and any other
            // genre does the opposite. commitAllowingStateLoss lets these changes go through after
            // state has been saved.
            if ("radio".equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE))) {
                if (!isFinishing()) {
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

        // The main content gets bottom padding for the collapsed player and the close row only
        // when the panel is collapsed.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mMainContent.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.min_player_close_height));
            mCloseContainer.setVisibility(View.VISIBLE);
        }
        mSlidingUpPanelLayout.setTouchEnabled(true);
        mControlsContainer.setVisibility(View.VISIBLE);
    }

    protected void hidePlaybackControls() {
        Log.d(TAG, "hidePlaybackControls");
        // Hides both mini players, collapses an open panel, removes the bottom padding and
        // disables panel touch, so the player cannot be dragged open while hidden.
        getSupportFragmentManager().beginTransaction().hide(mMusicControlsFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().hide(mRadioControlsFragment).commitAllowingStateLoss();

        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        mMainContent.setPadding(0, 0, 0, 0);
        mCloseContainer.setVisibility(View.GONE);
        mSlidingUpPanelLayout.setTouchEnabled(false);
        mControlsContainer.setVisibility(View.GONE);
    }

    private void loadOfflineMediaList() {
        // Loads the offline track list at creation, before any playback starts.
        MediaDownloadManager.getInstance().setOfflineTrackList(this);
    }

    private void showWebView(String title, String webUrl) {
        // Same as the one-argument showWebView, but also passes the URL to load.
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
        // A count of 0 or less hides the badge.
        if (textNotificationCount != null) {
            if (count <= 0) {
                textNotificationCount.setVisibility(View.GONE);
            } else {
                textNotificationCount.setVisibility(View.VISIBLE);
                textNotificationCount.setText(String.valueOf(count));
            }
        }
        // Row index 3 sits at list position 4 because of the header, which is the NOTIFICATIONS
        // row, so the drawer shows the count next to it.
        navDrawerItems.get(3).setCount(count);
        mDrawerAdapter.notifyDataSetChanged();
    }

    private void launchNotificationList() {
        // Needs a connection and replaces the home container's screen.
        if (ClassicUtil.isNetworkConnected(getBaseContext())) {
            NotificationListFragment fragment = new NotificationListFragment();
            loadFragment(R.id.home_frame_container, fragment, TAG, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
            fragment.setFragmentLaunchListener(this);
        } else {
            showNoNetworkDialog();
        }
    }

    private boolean loadGCMDeepLink(String type, String deeplink) {
        boolean deeplinkLoaded = true;
        // Content type and id come straight from the intent, not from the fields set in onCreate.
        String contentType = getIntent().getStringExtra("deeplink_Type");
        String contentId = getIntent().getStringExtra("deeplink_content_id");

        // is_internal_link defaults to true, so a URL opens in the web view only when the extra is
        // explicitly false.
        boolean isInternalLink = getIntent().getBooleanExtra("is_internal_link", true);
        // Returns false for an unknown type and for a link it cannot open, so loadDeepLink goes on
        // to the path-based link.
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
                // A category type other than the studio name opens the studio in live mode for
                // live talent, or the talent category for classic talent. Any other type opens
                // nothing. A null type or the studio name opens the plain studio.
                case "Studios":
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
                    // A theme link without a content id opens nothing.
                    if (contentId != null)
                        launchSpecialCategoryFragment(BaseFragment.FragmentType.THEME_OF_DAY, contentId, "", contentType);

                    break;
                case "Film":
                    launchSpecialCategoryFragment(BaseFragment.FragmentType.FILM, contentId, CategoryUtil.getFilmCategoryName(this), contentType);
                    break;
                // The three artist categories map to indices 0, 1 and 2 for deepLinkArtist.
                case "Carnatic":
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
            if (!isInternalLink && (deeplink != null)) {
                showWebView("", deeplink);
                deeplinkLoaded = true;
            } else {
                deeplinkLoaded = false;
            }
        }
        return deeplinkLoaded;

    }


    /**
     * Opens the studio on the deep-linked tab under the tag ClassicStudioFragment, the tag
     * getTvFragment looks up.
     */
    private void launchClassicStudio(String contentId, String contentType, boolean liveTalent) {

        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            ClassicStudioFragment classicStudioFragment = ClassicStudioFragment.newInstance(contentId, liveTalent, null);
            classicStudioFragment.setDeeplinkTab(contentType);
            loadFragment(R.id.sub_frame_child_container, classicStudioFragment, "ClassicStudioFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Added under the tag "HomeFragment", with the deep-link language passed on.
     */
    private void launchSpecialCategoryFragment(BaseFragment.FragmentType fragmentType, String contentId, String fragmentTitle, String deeplinkLanguage) {
        if (ClassicUtil.isNetworkConnected(HomeActivity.this)) {
            SpecialCategoryFragment fragment = SpecialCategoryFragment.newInstance(fragmentType, contentId, fragmentTitle, true);
            fragment.setDeeplinkLanguage(deeplinkLanguage);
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


    /**
     * Same parsing as launchFusion. The id is cut at ##, instrumental gives tab 1, raagas gives
     * tab 2, and vocal or anything else stays on tab 0. For example, "carnatic vocal" gives tab 0
     * with no type.
     */
    private void deepLinkArtist(int category, String contentId, String instrumentType){
        if (contentId != null) {
            String[] stringArray = contentId.split("##");
            contentId = stringArray[0];
        }
        int deepLinkCategory = 0;
        String artistType = null;
        String ragaType = null;

        if (instrumentType != null) {
            String instrument = instrumentType.toLowerCase();

            if (instrument.contains("instrumental")) {
                deepLinkCategory = 1;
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

        // A logged-in user gets the subscription screen in voucher mode with purchase type 3,
        // under TAG, where showInAppProductList finds it. Anyone else goes to login with
        // launch_subscription set.
        if (isUserLoggedIn) {
            SubscriptionOffFragment fragment = SubscriptionOffFragment.create(null);
            Bundle args = fragment.getArguments();
            args.putSerializable("paymentMode", SubscriptionOffFragment.SubscriptionDialogType.VOUCHER);
            args.putInt("purchase_type", 3);
            loadFragment(R.id.sub_frame_child_container, fragment, TAG, 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            Intent intent = new Intent(this, FirebaseUIActivity.class);
            intent.putExtra("launch_subscription", true);
            intent.putExtra("from_home_screen", true);
            startActivity(intent);
        }
    }

    @Override
    public void showPlaylistDetail(String type, MediaModel model) {
        // The model is cast to AddPlaylist, so callers must pass a playlist.
        launchPlaylistDetail(type, (AddPlaylist) model, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only GENERIC_PERM_HANDLER results reach the stored callback. An empty result, as when
        // the prompt is interrupted, counts as denied.
        if (requestCode == GENERIC_PERM_HANDLER && permissionCallback != null) {
            permissionCallback.onResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        // Every code with at least one result is also passed on with its first result.
        if (grantResults.length > 0) {
            onPermissionStatusChanged(requestCode, grantResults[0]);
        }
    }

    /**
     * A video playlist replaces the screen when handed over from playlist selection and is added
     * on top otherwise. An audio playlist always replaces it.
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

    public void onPermissionStatusChanged(int requestCode, int resultCode) {
        // Codes 125 and 126 are forwarded as granted or not to the settings screen, when it is in
        // the home container.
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
            // The subscription screen's progress wheel shows while the gift is checked.
            showHideProgressWheel(true);

            RenewTokenManager.getInstance().validateToken(this, new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    activateGiftIfAvailable(appGiftFlowType);
                }

                @Override
                public void onFailed() {
                    // A failed token refresh clears the request flag, runs the grace check for the
                    // on-create flow and listens for gift notifications.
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

    private void checkSubscriptionStatus(AppGiftFlowType flowType) {
        // Only the on-create flow runs the grace period check. A gift announced by a notification
        // does not.
        if (flowType == AppGiftFlowType.APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW) {
            validateTokenAndCheckForGracePeriod();
        }
    }

    private void activateGiftIfAvailable(AppGiftFlowType appGiftFlowType) {
        Map<String, String> headers = new HashMap<>();
        String userId = ClassicUtil.getUserId(this);
        String mobileNumber = ClassicPrefUtils.getInstance(this).getPrefString("account_kit_logged_in_mobile_number", "");

        // User id and mobile number are sent as headers only when both are present.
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
                // Two payment modes set mIsPaytmSubscription, which switches the auto-renewal
                // messages to the payment-mode wording.
                if (paymentMode.equals("paytm") || paymentMode.equalsIgnoreCase("ccavenueSI")) {
                    mIsPaytmSubscription = true;
                }

                if (giftDetails != null) {
                    mGiftSenderName = giftDetails.getSenderName();
                    mPackType = giftDetails.getSubscriptionType();
                    // The status from before the gift is saved first, because
                    // saveUserDetailRelatedToAppGifting may overwrite the stored status next.
                    mPreviousSubscriptionType = ClassicUtil.getUserStatus(this);

                    saveUserDetailRelatedToAppGifting(userLogin, subscription);

                    // Only the exact text Expired records an expiry date, which switches the
                    // dialog to the expired-gift message.
                    if (!TextUtils.isEmpty(giftDetails.getStatus()) && "Expired".equals(giftDetails.getStatus())) {
                        mGiftExpiredDate = DateTimeHelper.getDateWithoutTime(giftDetails.getGiftExpiryDate());
                    }

                    if (subscription != null) {
                        mIsAutoRenewalOn = subscription.isAutorenewal();
                    }

                    // The stored gift flag is cleared, so the next onCreate goes to the grace
                    // check instead of the gift request.
                    ClassicUtil.setIsGiftAvailable(ClassicApplication.getContext(), false);
                    boolean mIsSelfGift = false;

                    // A gift counts as a self gift when the sender and receiver numbers match,
                    // ignoring case.
                    if (!TextUtils.isEmpty(giftDetails.getReceiverMobileNumber()) && !TextUtils.isEmpty(giftDetails.getSenderMobileNumber())) {
                        mIsSelfGift = giftDetails.getReceiverMobileNumber().equalsIgnoreCase(giftDetails.getSenderMobileNumber());
                    }
                    // With auto renewal on, the dialog is shown only when the server says it has
                    // not been shown yet. Otherwise the gift fields are reset and gift
                    // notifications are ignored. Without auto renewal, the dialog is always shown
                    // and further gift notifications are listened for.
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

                // The grace check and the flag reset follow a valid reply, whether or not it
                // carried gift details.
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
     * Needs both objects. Dates are kept as text for the gift dialog, and expiry and user status
     * are stored only for a subscribed status.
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
     * Single-argument form that reads the expiry from the login record instead of the
     * subscription.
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
        // The gift request runs only when a gift is flagged and a mobile login number is stored.
        // Otherwise the grace check runs and gift notifications are listened for.
        boolean isGiftAvailable = ClassicUtil.getIsGiftAvailable(this);
        String mobileNumber = ClassicPrefUtils.getInstance(this).getPrefString("account_kit_logged_in_mobile_number", "");
        boolean isMobileLoginAvailable = !TextUtils.isEmpty(mobileNumber);

        if (isGiftAvailable && isMobileLoginAvailable) {
            mIsGiftApiCalled = true;
            downloadGiftStatus(AppGiftFlowType.APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW);
        } else {
            validateTokenAndCheckForGracePeriod();
            addObserverForAppGifting();
        }
    }

    private void showGiftActivatedDialog(boolean isSelfGift, String paymentMode) {
        String message = null;

        // Without a sender name, the message stays null and the dialog is still shown.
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
                    // A status of subscribed or trial before the gift picks the subscribed-user
                    // wording, anything else picks the unsubscribed wording. Both show the stored
                    // expiry date.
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

        // The dialog is shown only while not finishing, and the shown flag is stored only then.
        if (!isFinishing()) {
            FullScreenDialog dialog = FullScreenDialog.createFullScreenDialog(true, null, message, true, false,
                    false, false);
            dialog.show(getSupportFragmentManager(), TAG);
            ClassicUtil.setIsGiftActivatedDialogShown(ClassicApplication.getContext(), true);

        }
    }

    private void sendVideoPlayState(int state, int idleReason) {
        // Sends cast state and idle reason to observers of VIDEO_CAST_PLAY_STATE_CHANGED.
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putInt("idlereson", idleReason);
        NotificationManager.getInstance().notifyObservers(Notification.VIDEO_CAST_PLAY_STATE_CHANGED, bundle);
    }

    /**
     * Builds a playlist from the video items in the cast queue and plays the current item in the
     * mini player with needListRefresh false. It returns early for the TV screen, TV casting, an
     * empty queue, or a current item that is missing or not a video.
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
        // Registers this activity as the queue provider's single change listener.
        QueueDataProvider.getInstance().setOnQueueDataChangedListener(this);
    }

    /**
     * A missing studio, or a fragment of another type under the studio tag, gives null instead of
     * throwing.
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
        // Hides the TV screen's cast view when a TV screen is present.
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
                // For example, a popupDaysInterval of 2 is stored as 172800000 ms before the offer
                // popup check.
                int intervalDays = errorResponse.getOfferDetails().getPopupDaysInterval();
                long intervalMilli = TimeUnit.MILLISECONDS.convert(intervalDays, TimeUnit.DAYS);

                ClassicPrefUtils.getInstance(this).editPrefLong("interval_days", intervalMilli);
                checkAndDisplayOfferMessageDialog(getOfferMessage(errorResponse));
            }
        }
    }

    private String getOfferMessage(ErrorMessage errorResponse) {
        // Null-safe on the response only. The response's offer details must be non-null, as the
        // caller checks.
        return errorResponse != null ? errorResponse.getOfferDetails().getPopupMessage() : null;
    }

    /**
     * Selects the gift flow. The on-create flow also runs the grace period check, and the
     * notification flow does not.
     */
    public enum AppGiftFlowType {
        APP_GIFT_NORMAL_ON_CREATE_LOGIN_FLOW,
        APP_GIFT_FROM_API_HEADER_NOTIFIED_FLOW
    }

    Menu menu_2;

    /**
     * Shows the offer dialog only when the interval has elapsed and the message is not empty.
     */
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

    private boolean isOfferMessageDialogsDaysElapsed() {
        final ClassicPrefUtils application = ClassicPrefUtils.getInstance(this);
        final long interval_days = application.getPrefLong("interval_days", 0L);
        final long now = Calendar.getInstance().getTimeInMillis();
        final long lastEntered = ClassicUtil.getRecentBrowseTimeForOfferMessages(HomeActivity.this);
        final long intervalTimeInDays = TimeUnit.MILLISECONDS.toDays(interval_days);
        boolean slabHit = false;

        if (lastEntered == 0) { // Just in case we haven't set anything yet into prefs
            ClassicUtil.setRecentBrowseTimeForOfferMessage(HomeActivity.this, now);
            return false;
        }
        // A zero interval, or one shorter than a day, never shows the popup. For example, 43200000
        // ms is 0 whole days.
        if (interval_days > 0 && intervalTimeInDays > 0) {
            final Calendar calendar = Calendar.getInstance();
            final long millis = calendar.getTimeInMillis() - lastEntered;
            // This counts whole days elapsed. For example, with interval_days = 172800000 (two
            // days in ms), intervalTimeInDays is 2. Two days since the last entry meets the
            // threshold. One day does not.
            final long daysFromLastEntered = TimeUnit.MILLISECONDS.toDays(millis);

            if (daysFromLastEntered >= intervalTimeInDays) {
                slabHit = true;
            }

            // Showing resets the reference time, so the next popup waits a full interval again.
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

    /**
     * Clears gift fields, so a later gift starts without the previous sender, pack, status or
     * expiry text.
     */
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
        // The notification item uses a custom action view, so its click is forwarded to
        // onOptionsItemSelected by hand, and its badge view is kept for updateNotificationCount.
        this.menu_2 = menu;
        getMenuInflater().inflate(R.menu.setting_menu, menu);
        mMenuItemNotification = menu.findItem(R.id.action_notification);
        View countNotification = mMenuItemNotification.getActionView();
        textNotificationCount = (ClassicTextView) countNotification.findViewById(R.id.notification_count);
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
            // active shows the confirm dialog at once. inactive shows it once today's server date
            // reaches the restart date. stop and unknown values show nothing.
            switch (statusValue) {
                case "stop":
                    break;
                case "active":
                    showConfirmDialog();
                    break;
                case "inactive":
                    final Date restartDate = Utils.parseDate(reStartDate);
                    final Date todayDate = Utils.parseDate(currentDate);
                    // compareTo is above 0 while the restart date is after today, so the prompt
                    // waits until the two dates are equal or past.
                    final int compare_Result = restartDate.compareTo(todayDate);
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

    private void showRateAndReviewPopUp() {
        // Opens the rating dialog under the tag rating_dialog.
        final RateAndReviewDialogFragment fragment = new RateAndReviewDialogFragment();
        loadDialogFragment(fragment, "rating_dialog");
    }

    /**
     * Yes opens the rating dialog. Not really records an inactive status, minimizes the players
     * and adds the contact screen on top. The dialog cannot be cancelled, so one of the two
     * answers is required.
     */
    private void showConfirmDialog() {
        AlertDialogFragment.AlertPositiveActionListener positiveActionListener = new AlertDialogFragment.AlertPositiveActionListener() {

            @Override
            public void onPositiveAction() {
                showRateAndReviewPopUp();
            }
        };

        AlertDialogFragment.AlertNegativeActionListener alertNegativeActionListener = new AlertDialogFragment.AlertNegativeActionListener() {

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

        fragment.setCancelable(false);

        loadDialogFragment(fragment, "dialog");
    }

    private void collapseMiniPlayer() {
        // Collapses an open audio panel, and minimizes a maximized video only while a mini player
        // exists.
        if (mSlidingUpPanelLayout != null && (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        if (mVideoPlayerContainer.getVisibility() == View.VISIBLE && mVideoPlayerDragView.isMaximized()&&mVideoMiniPlayer != null) {
            mVideoPlayerToolbar.setVisibility(View.GONE);
            mVideoPlayerDragView.minimize();
        }
    }


    @Override
    public void rateAndReview() {
        // Reviewing opens the app's store page.
        openAppInPlayStore();
    }

    @Override
    public void updateRateAndAndReviewStatus() {
        // Refreshes the stored rate and review status from the server after a token check.
        validateToken(Constants.ValiDateTokenCallerType.RATE_AND_REVIEW_TOKEN);
    }

    /**
     * After a successful post, the stored status is refreshed from the server. Failures are
     * ignored.
     */
    private void sendRateAndReviewStatus(final String status, final boolean canReview) {
        if (ClassicUtil.isNetworkConnected(this)) {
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

    private void validateToken(Constants.ValiDateTokenCallerType type) {
        if (ClassicUtil.isNetworkConnected(this)) {
            RenewTokenManager.getInstance().validateToken(this,  new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Only the rate and review caller type triggers follow-up work.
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
                    // A failed validation clears the stored user, whatever the caller type;
                    // clearUserData restarts at the splash, which leads to login.
                    clearUserData();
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
                // Stores the server date, the alert status and the restart date, which
                // checkRateAndReviewPopUpStatus reads later.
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

    public void callNotificationPermission() {
        // Asks for the notification permission first and the foreground service permission second.
        // The token is fetched only when both are granted, and a denial is only logged.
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
     * Builds the product id list and an id-to-index map from the server plans. onPostExecute sends
     * details with result code 0 to handelGoogleInAppSuccessCase, and anything else, including
     * null, to the error case.
     */
    private class GetSkuProductDetail extends AsyncTask<String, String, Bundle> {

        ArrayList<String> skuList = new ArrayList<>();

        HashMap<String, Integer> skuPositionMap = new HashMap<>();

        ArrayList<InAppProductListResponse.Data.Plans> plans;

        public GetSkuProductDetail(final ArrayList<InAppProductListResponse.Data.Plans> plans) {
            for(int i = 0; i < plans.size(); i++){
                skuList.add(plans.get(i).getProductId());
                // A repeated product id keeps its last index. For example, [a, b, a] maps a to 2.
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
            // Works out which drawer screen is in the home container, to compare it with the
            // clicked row.
            final Fragment f = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);

            if (f instanceof AvailOffersFragment) {
                currentPosition = AVAIL_OFFER_SCREEN;
            } else if (f instanceof PurchaseFragment) {
                currentPosition = PURCHASE_SCREEN;
            } else if (f instanceof PlaylistFragment) {
                currentPosition = MY_PLAYLIST;
            } else if (f instanceof FavoriteFragment) {
                currentPosition = MY_FAVORITES;
            } else if (f instanceof SettingFragment) {
                currentPosition = MY_SETTING;
            } else if (f instanceof ContactUsFragment) {
                currentPosition = CONATACT_US_SCREEN;
            } else if (f instanceof DownloadFragment) {
                currentPosition = MY_DOWNLOAD;
            } else if (f instanceof HomeFragment) {
                currentPosition = HOME_SCREEN;
            } else if (f instanceof ClassicProfileFragment) {
                currentPosition = MY_ACCOUNT;
            } else if (f instanceof NotificationListFragment) {
                currentPosition = NOTIFICATIONS;
            }

            // When the screen on display is the row picked, the drawer only closes, and -1 marks
            // that nothing is pending.
            if (currentPosition == position) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mLaunchScreenId = -1;
                return;
            }

            // Settings and contact rows are highlighted at once. The other rows are highlighted by
            // onFragmentCreated.
            if (position == MY_SETTING || position == CONATACT_US_SCREEN) {
                mDrawerAdapter.setCurrentSelectedPosition(position);
            }

            if (position == MY_ACCOUNT) {
                mLaunchScreenId = MY_ACCOUNT;
            } else {
                mLaunchScreenId = position;
            }

            // Closing the drawer leads to onDrawerClosed, which launches the pending screen.
            if (mDrawerLayout != null)
                mDrawerLayout.closeDrawer(relLayout);

            // Home launches at once rather than after the close, and the pending id is reset, so
            // onDrawerClosed does not launch it a second time.
            if (mLaunchScreenId == HOME_SCREEN)// redirections for left menu click
            {
                mDrawerAdapter.setCurrentSelectedPosition(HOME_SCREEN);
                launchHome();
                mLaunchScreenId = -1;
            }
        }
    }


}

package com.quavidor.classic.ui.home;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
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
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.draggblepannel.DraggableListener;
import com.quavidor.classic.draggblepannel.DraggableView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicNavigationDrawerItem;
import com.quavidor.classic.model.OfferMessageDataResponse;
import com.quavidor.classic.model.Plans;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryListFragment;
import com.quavidor.classic.ui.chromecast.CustomMediaRouteDialogFactory;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.fragments.VideoMiniPlayer;
import com.quavidor.classic.ui.miniplayer.MiniMusicPlayerFragment;
import com.quavidor.classic.ui.miniplayer.MiniRadioPlayerFragment;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, IFragmentInteractionListener, NotificationManager.Observer,
       IStartPlaylistSong,
        IFragmentLaunchListener, SubscriptionCallback,
        SlidingPanelController, VideoController, VideoPlayerEventsListener, OnToolbarMenuItemFetchedListener,
        OnToolbarClickListener, OnToolbarMenuItemClickListener, PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {

    private static final int IN_APP_SUBSCRIPTION_REQUEST = 1103;
    private static final int PERMISSION_POST_NOTIFICATIONS = 20;
    private static final int PERMISSION_FOREGROUND_SERVICE = 19;
    private static final int GENERIC_PERM_HANDLER = 100;
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    private static final String TAG = "HomeActivity";


    static final String SKU_PURCHASED_SUBSCRIPTION_01 = "monthly";
    static final String SKU_PURCHASED_SUBSCRIPTION_02 = "annual";







    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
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
    private static final int SIGN_OUT_DIALOG = 11;
    @SuppressWarnings("unused")
    private DrawerLayout mDrawerLayout;
    @SuppressWarnings("unused")
    private String[] navMenuTitles;
    private ArrayList<ClassicNavigationDrawerItem> navDrawerItems;

    private TypedArray navMenuIcons;
    Menu menu;


    private FrameLayout mMainContent;
    private BitmapPool mPool;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;
    private LinearLayout mCloseContainer;
    private TextView mCloseButton;
    private MiniMusicPlayerFragment mMusicControlsFragment;
    private MiniRadioPlayerFragment mRadioControlsFragment;
    private String mPreviousSubscriptionType;
    private String mPreviousSubscriptionDate;
    private String mNewExpiryDate;
    private String mUserName;
    private boolean mIsAutoRenewalOn;
    private Plans mPlan;
    private String mPackType;

    private MenuItem mMenuItemNotification;
    private MenuItem mMenuItemSearch;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private LinearLayout mControlsContainer;
    private String mInitiatedSongId;
    private ListView mDrawerList;
    private boolean mDeepLinkLoaded;
    private boolean mIsInAppEnabled = false;
    private boolean mSubscriptionRestore = false;
    private boolean mRecentAvailable;
    private String mCurrentPlaylistId;
    private boolean mIsGiftApiCalled = false;
    private Video mCurrentVideo;
    private String mGiftSenderName;
    private String mGiftExpiredDate;
    private FullScreenDialog mFullScreenDialog;
    private boolean mIsFromGCMDeepLink;
    private boolean mIsPaytmSubscription = false;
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
    private boolean mTvFragmentShowing;
    private ClassicTextView textNotificationCount;
    private RelativeLayout relLayout;
    private VideoMiniPlayer mVideoMiniPlayer;
    private View mVideoPlayerToolbar;
    private DraggableView mVideoPlayerDragView;
    private int mDragViewMargin;
    private boolean mVideoPlaying;
    private View mDragViewContainer;
    private String mDeepLinkPath;
    private String mCategory;
    private String mCategoryType;
    private String mDeepLinkUrl;
    private String mBucketId;
    private String mDeepLinkType;
    private View mVideoPlayerContainer;
    private PlaybackStateCompat mVideoPlayerState;
    private MenuItem mMenuItemMediaRoute;
    private MediaRouteButton mVideoRouteButton;


    private CastContext mCastContext;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private CastSession mCastSession;
    private CastStateListener mCastStateListener;
    private BroadcastReceiver mGCMRegistrationBroadcastReceiver;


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
        // Must run before setContentView so the layout is drawn edge to edge and the inset
        // listener below supplies the padding.
        WindowCompat.setDecorFitsSystemWindows(window,false);
        setContentView(R.layout.activity_base);

        View rootLayout = findViewById(R.id.rel_view);
        // With the decor no longer fitting system windows, the root pads itself: top from the
        // status bar only, bottom from the system bars, left and right unchanged. The insets are
        // returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(
                rootLayout,
                (v, windowInsetsCompat) -> {
                    Insets statusBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars());
                    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(v.getPaddingLeft(), statusBars.top, v.getPaddingRight(), insets.bottom);
                    return windowInsetsCompat;
                });

        initUi();

        loadOfflineMediaList();

        initializeNavigationDrawer();
        initVideoPlayer();
        initSlidingPlayer();
        initToolbarMenu();

        // The recently played check runs only when no TV or video media is being cast; otherwise
        // mRecentAvailable stays false. A null or empty list also leaves it false.
        if (!ClassicUtil.isCurrentCastingMediaIsTv() && !ClassicUtil.isCurrentCastingMediaIsVideo()) {
            ArrayList recentlyPlayedList = MusicProvider.getInstance(HomeActivity.this).getRecentlyPlayedList();
            mRecentAvailable = recentlyPlayedList != null &&
                    recentlyPlayedList.size() > 0;
        }
        mPool = Glide.get(this).getBitmapPool();
        // Clears Glide's bitmap pool on every creation of this activity, including recreation
        // after a configuration change.
        mPool.clearMemory();

        // Deep link fields and the subscription or coupon launch are read only when the intent has
        // extras; without them all deep link fields stay null.
        if (getIntent().getExtras() != null) {
            mDeepLinkPath = getIntent().getStringExtra("deeplink_uri");
            mDeepLinkType = getIntent().getStringExtra("deeplink_Type");
            mDeepLinkUrl = getIntent().getStringExtra("deeplink_url");
            mCategory = getIntent().getStringExtra("deeplink_category");
            mCategoryType = getIntent().getStringExtra("deeplink_category_type");
            mBucketId = getIntent().getStringExtra("bucketId");
        launchSubscriptionScreen();
        }

        mVolleyQueue = Volley.newRequestQueue(this);

downloadSearchHint();

        checkIfAppGiftAvailable();
        FavoriteManager.getInstance().fetchFavoriteList(this);


        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callNotificationPermission();
        }
    }

    /**
     * When both extras are set, the subscription screen wins over coupons. Nothing opens for a
     * user who is not logged in.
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
     * Receives the outcome of handlePermission: true when the permission is already held, false
     * when the request code maps to no permission.
     */
    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private PermissionCallback permissionCallback;


    /**
     * Only PERMISSION_POST_NOTIFICATIONS and PERMISSION_FOREGROUND_SERVICE map to a permission;
     * any other code answers false at once. The callback is stored in permissionCallback before
     * any request, so a later result can reach it. A new call replaces the previous callback.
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
                // The system request always uses GENERIC_PERM_HANDLER, whatever requestCode was
                // passed, so the result cannot be told apart by its request code.
                ActivityCompat.requestPermissions(this, new String[]{permission}, GENERIC_PERM_HANDLER);
            }
        } else {
            callback.onResult(false);
        }
    }


    private void initToolbarMenu() {
        mRecMenu = (RecyclerView) findViewById(R.id.rec_toolbar_menu);
        mClassicToolbarMenuAdapter = new ClassicToolbarMenuAdapter(HomeActivity.this);
        // Starts with an empty list; items are added once the toolbar menu is fetched.
        mClassicToolbarMenuAdapter.setCategoriesList(new ArrayList<>());
        mClassicToolbarMenuAdapter.setToolbarMenuItemClickListener(this);
        mRecMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecMenu.setAdapter(mClassicToolbarMenuAdapter);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(this, R.drawable.toolbar_menu_divider, 1);
        mRecMenu.addItemDecoration(itemDecorator);
        mMenuContainer = (LinearLayout) findViewById(R.id.toolbar_menu_container);
        // A tap on the container outside the items is broadcast as CLOSE_TOOLBAR_MENU to the
        // NotificationManager observers.
        mMenuContainer.setOnClickListener(v -> NotificationManager.getInstance().notifyObservers(Notification.CLOSE_TOOLBAR_MENU, null));
        mToolbarOpenIndicator = (ImageView) findViewById(R.id.img_toolbar_menu_open_indicator);
    }

    private void launchThemeOfDayFragment(String groupName) {
        Fragment tvCategoryFragment = SpecialCategoryListFragment.newInstance(BaseFragment.FragmentType.THEMES_OF_DAY, groupName);
        loadFragment(R.id.sub_frame_child_container, tvCategoryFragment, "HomeFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }


    /**
     * The cast requires the container's parent to be a RelativeLayout, or a ClassCastException is
     * thrown. It must run after mDragViewContainer is found in initVideoPlayer.
     */
    private void initializeVideoPlayerTopMargin() {
        mDragViewMargin = ((RelativeLayout.LayoutParams) mDragViewContainer.getLayoutParams()).topMargin;
    }

    private void initVideoPlayer() {
        mVideoPlayerContainer = findViewById(R.id.video_mini_player_container);
        mDragViewContainer = findViewById(R.id.drag_view_container);
        mVideoPlayerToolbar = findViewById(R.id.video_mini_player_container).findViewById(R.id.toolbar);
        // The lambda reads mVideoPlayerDragView when it is clicked, so assigning the field only
        // afterwards is enough.
        mVideoPlayerToolbar.findViewById(R.id.back_btn).
                setOnClickListener(v -> mVideoPlayerDragView.minimize());
        mVideoPlayerDragView = (DraggableView) findViewById(R.id.draggable_view);
        // The player starts minimized. This call comes before the listener is attached.
        mVideoPlayerDragView.minimize();
        mVideoPlayerDragView.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {
                // The toolbar is shown on maximize only in portrait, and hidden again on every
                // minimize.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mVideoPlayerToolbar.setVisibility(View.VISIBLE);
                }
                if (mVideoMiniPlayer != null)
                    mVideoMiniPlayer.onMaximized();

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
                // Clearing the reference after forwarding stops later drag events from reaching a
                // player that has been closed. The same holds when it is closed to the right.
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

                // topPosition runs from 0 (fully maximized) toward 1 (minimized), so the toolbar
                // and background fade out as the view is dragged down.
                mVideoPlayerToolbar.setAlpha(1.f - topPosition);
                Drawable bg = mVideoPlayerContainer.getBackground();
                if (bg != null) {
                    // Worked example: topPosition 0.5 gives (int)(255 * 0.5) = 127, since the cast
                    // truncates 127.5. A topPosition above 1 gives a negative value, which is
                    // clamped to 0 below.
                    int alpha = (int) (255.f * (1.f - topPosition));
                    Log.d(TAG, "onUpdateDragViewPosition(): " + topPosition + " " + alpha);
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

       initializeVideoPlayerTopMargin();
    }

    /**
     * Reads mVideoPlayerToolbar, so it must run after initVideoPlayer. Both route buttons share
     * one selector limited to the cast app ID. The main button starts hidden.
     */
    private void initChromeCast() {
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.chrome_cast_app_id)))
                .build();

        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);

        mMediaRouteButton.setVisibility(View.GONE);
        mVideoRouteButton = (MediaRouteButton) mVideoPlayerToolbar.findViewById(R.id.video_media_route_button);
        mMediaRouteButton.setRouteSelector(mMediaRouteSelector);
        mVideoRouteButton.setRouteSelector(mMediaRouteSelector);

            mMediaRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());
            mVideoRouteButton.setDialogFactory(new CustomMediaRouteDialogFactory());

    }

    /**
     * Posted on the drag view itself, so requestLayout runs on the UI thread after the given delay
     * in milliseconds. It is called with 500 ms after a maximize and 300 ms after a minimize.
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
     * The grace period check runs only after the token validates. A failed validation is ignored
     * silently. When offline, the no-network dialog is shown and no validation is attempted.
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

    /**
     * Two independent checks run on the status. First, a Paytm subscription in "grace" or
     * "gracepause" state is handled as a subscription response. Second, the offer dialog is
     * considered when auto-renewal is off, an offer message exists and the user is not subscribed.
     */
    private void checkForGracePeriod() {

        if (ClassicUtil.isNetworkConnected(this)) {
            Uri.Builder builder = Uri.parse(ClassicUrlUtils.getSubscriptionStatus(this)).buildUpon();

            // The header map is built but the request is sent without headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(this));
            GsonRequest request = new GsonRequest<SubscriptionStatus>(Request.Method.GET,
                    builder.toString(), SubscriptionStatus.class, null,
                    (Response.Listener<SubscriptionStatus>) status -> {
                        if (status != null) {
                            // getData(), the payment mode and the status must all be non-null
                            // here, or this listener throws.
                            String paymentMode = status.getData().getPaymentMode();
                            String status1 = status.getData().getStatus();
                            boolean autoRenewal = status.getData().isAutorenewal();
                            OfferMessageDataResponse offerMessageDataResponse = status.getData().getOfferMessageDataResponse();
                            if (paymentMode.equalsIgnoreCase("paytm") && (status1.equalsIgnoreCase("grace") || status1.equalsIgnoreCase("gracepause"))) {
                                handelSubscriptionResponseSuccess(status.getData());
                            }
                            if (!autoRenewal && offerMessageDataResponse != null && !ClassicUtil.getIsUserSubscribed(HomeActivity.this)) {
                                int interval = offerMessageDataResponse.getPopupDaysInterval();
                                // The popup interval is stored in milliseconds, not days. For
                                // example, 3 days is saved as 259,200,000.
                                ClassicPrefUtils.getInstance(HomeActivity.this).editPrefLong("interval_days", TimeUnit.MILLISECONDS.convert(interval, TimeUnit.DAYS));
                                checkAndDisplayOfferMessageDialog(offerMessageDataResponse.getPopupMessage());
                            }

                        }

                    },
                    error -> {
                        // Any Volley error goes to the shared subscription error handler. No retry
                        // happens here.
                        handleSubscriptionAPIErrorResponse(error);
                    });

            VolleyWrapper.getInstance(HomeActivity.this).addToRequestQueue(request);
        } else {
            showNoNetworkDialog();
        }
    }

}

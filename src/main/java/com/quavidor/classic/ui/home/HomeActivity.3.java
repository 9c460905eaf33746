package com.quavidor.classic.ui.home;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AutoRenewalResponse;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.model.ClassicNavigationDrawerItem;
import com.quavidor.classic.model.InAppProductListResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Plans;
import com.quavidor.classic.model.SubscriptionStatus;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.IFragmentInteractionListener;
import com.quavidor.classic.ui.discounts.SubscriptionCallback;
import com.quavidor.classic.ui.discounts.SubscriptionOffFragment;
import com.quavidor.classic.ui.loginphase2.newlogin.FirebaseUIActivity;
import com.quavidor.classic.ui.miniplayer.MiniMusicPlayerFragment;
import com.quavidor.classic.ui.miniplayer.MiniRadioPlayerFragment;
import com.quavidor.classic.ui.miniplayer.SlidingPanelController;
import com.quavidor.classic.ui.musiclisting.ClassicAllRagasFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistListener;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.FullScreenDialog;
import com.quavidor.classic.utils.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseMiniPlayerActivity implements View.OnClickListener, DrawerLayout.DrawerListener, IFragmentInteractionListener, NotificationManager.Observer, IStartPlaylistSong, IFragmentLaunchListener, SubscriptionCallback, SlidingPanelController, VideoController, VideoPlayerEventsListener, OnToolbarMenuItemFetchedListener, OnToolbarClickListener, OnToolbarMenuItemClickListener, PlaylistListener, QueueDataProvider.OnQueueDataChangedListener {
    private static final String TAG;
    private ArrayList<ClassicNavigationDrawerItem> navDrawerItems;
    private ListView mDrawerList;
    private ClassicMenuNavDrawerListAdapter mDrawerAdapter;
    private MiniMusicPlayerFragment mMusicControlsFragment;
    private MiniRadioPlayerFragment mRadioControlsFragment;
    private String mCategory;
    private boolean mDeepLinkLoaded;
    private boolean mIsFromGCMDeepLink;
    private String mDeepLinkUrl;
    private String mDeepLinkPath;
    private ImageView mToolbarOpenIndicator;
    private boolean mRecentAvailable;
    private ClassicToolbarMenuAdapter mClassicToolbarMenuAdapter;
    private LinearLayout mMenuContainer;
    private String mDeepLinkType;
    private FullScreenDialog mFullScreenDialog;
    private boolean mIsGiftApiCalled = false;
    private Plans mPlan;



    @Override
    public void onToolbarClicked(int position) {

        // The toolbar adapter is filled lazily from the cached category response the first time it
        // is empty.
        if (mClassicToolbarMenuAdapter.getItemCount() == 0) {
            mClassicToolbarMenuAdapter.setCategoriesList(ClassicUtil.getCategoryResponse(this).getData());
        }

        mClassicToolbarMenuAdapter.setCurrentSelectedPosition(position);

        // Circular reveal exists only from Lollipop; older versions just toggle visibility.
        if (ClassicUtil.getAPILevel() >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal starts from the top edge, horizontally centred on the open indicator. For
            // example, a 48 px indicator gives cx 24 and cy 0.
            int cx = getToolbarMenuRevealWidth();
            int cy = 0;
            // The radius is the larger side of the container. For example, 1080x600 gives 1080.
            int finalRadius = getToolbarMenuRevealRadius();
            Animator anim = ViewAnimationUtils.createCircularReveal(mMenuContainer, cx, cy, 0, finalRadius);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(400);

            // The container must be made visible before the reveal starts, or the animation has
            // nothing to draw.
            if (!mMenuContainer.isShown()) {
                mMenuContainer.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                startToolbarHideAnimation(cx, finalRadius);
            }
        } else {
            if (mMenuContainer.isShown()) {
                mMenuContainer.setVisibility(View.INVISIBLE);
            } else {
                mMenuContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private int getToolbarMenuRevealRadius() {
        return Math.max(mMenuContainer.getWidth(), mMenuContainer.getHeight());
    }

    private int getToolbarMenuRevealWidth() {
        return mToolbarOpenIndicator.getWidth() / 2;
    }

    private boolean isMenuToolbarShown() {
        return mMenuContainer.isShown();
    }

    private void startToolbarHideAnimation(int cx, int finalRadius) {
        if (this.mMenuContainer.isShown()) {
            mMenuContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void closeToolbarMenu() {
        startToolbarHideAnimation(getToolbarMenuRevealWidth(), getToolbarMenuRevealRadius());
    }

    @Override
    public void onToolbarMenuItemClicked(Categories item) {
        // The current back-stack entry is popped before the chosen screen is launched.
        getSupportFragmentManager().popBackStack();

        // Identifiers are string codes. An unlisted code launches nothing, but the menu is still
        // closed below.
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
                // Code "4" launches only when a category id exists.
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
            case "8":
                // Codes "8" and "10" pass the item's _id, not its category id.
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
        // The menu is closed through the observer notification rather than directly, for every
        // code.
        NotificationManager.getInstance().notifyObservers(Notification.CLOSE_TOOLBAR_MENU, null);
    }
    private Bundle createSkuArray(ArrayList<String> productList)
    {
        Bundle querySkus = new Bundle();
        // The product ids are stored under the ITEM_ID_LIST key of the query bundle.
        querySkus.putStringArrayList("ITEM_ID_LIST",productList);
        return querySkus;
    }


    @Override
    protected void onMediaControllerConnected() {
        super.onMediaControllerConnected();
        Log.d(TAG, "onMediaControllerConnectted: ");
        // This is set when the user closes the mini player. It stops the recently played list from
        // being auto-loaded on the next connection.
        boolean isCloseClicked = ClassicPrefUtils.getInstance().getPrefBool("sp_closed_key", false);
        if (shouldShowControls()) {
            showPlaybackControls();
        } else {
            // With no current metadata, the last recent session is restored only if the user never
            // closed the player; otherwise the controls are hidden.
            if (mRecentAvailable && !isCloseClicked) {
                loadRecentlyPlayed();
            } else {
                Log.d(TAG, "connectionCallback.onConnected: hiding controls because metadata is null");
                hidePlaybackControls();
            }
        }
        if (mMusicControlsFragment != null) {
            mMusicControlsFragment.onConnected();
        }
        if (mRadioControlsFragment != null) {
            mRadioControlsFragment.onConnected();
        }

        // The deep link is attempted only once per activity. If no user or guest is signed in, the
        // flag stays false and a pending deep link sends the user to login instead.
        if (!mDeepLinkLoaded) {
            if (ClassicUtil.isUserLoggedIn(HomeActivity.this) || ClassicUtil.isGuestLoggedIn(HomeActivity.this))
            {
                loadDeepLink();
            }
            else if(mIsFromGCMDeepLink || !TextUtils.isEmpty(mDeepLinkPath)){
                // The login screen opens only when a deep link is actually waiting. Otherwise a
                // signed-out start stays here.
                Intent intent = new Intent(HomeActivity.this, FirebaseUIActivity.class);
                intent.setFlags(268468224);
                startActivity(intent);
            }
        }
    }

    private void loadDeepLink() {
        // Notification-style links (category or URL) take priority over path links. On success
        // they are cleared and the method returns before mDeepLinkLoaded is set, so a later
        // connection can still run the path branch.
        if (mCategory != null || mDeepLinkUrl != null) {
            // This is set before the load is tried, so it stays true even when loadGCMDeepLink
            // fails and the path branch runs.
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
                            // Path links are dispatched only after the token is validated, so the
                            // playback calls below run with a fresh token.
                            if(!TextUtils.isEmpty(mDeepLinkPath)) {
                                if("songId".equals(mDeepLinkType)){
                                    deepLinkPlaySong(mDeepLinkPath,mDeepLinkType);
                                }

                                // This is a separate if, not part of an else chain with "songId";
                                // the type values are distinct, so at most one branch runs.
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
                            SignOut();
                        }
                    }, TAG);
        } else {
            showNoNetworkDialog();
        }
        // This is set regardless of network state or how the asynchronous validation ends, so an
        // offline start shows the dialog and does not retry the link.
        mDeepLinkLoaded = true;
    }


    private void loadRecentlyPlayed() {
        ArrayList<MediaModel> list = MusicProvider.getInstance(HomeActivity.this).getRecentlyPlayedList();
        // A null or empty history does nothing here, and the controls are left as they were.
        if (list != null && list.size() > 0) {
            Log.d(TAG, "loadRecentlyPlayed()");
            MusicProvider.getInstance(HomeActivity.this).setSongsList(list);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_key_load_queue", true);
            // The whole history becomes the song list, and playback starts from its last entry
            // with the queue-load extra set.
            String mediaId = list.get(list.size() - 1).get_id();
            getSupportableMediaController().getTransportControls().playFromMediaId(mediaId, bundle);
        }
    }


    /**
     * Builds one Plans per SKU detail JSON string. A single parse failure drops the whole list and
     * reports the error instead of showing part of it.
     */
    private void handelGoogleInAppSuccessCase(Bundle skuDetails,ArrayList<InAppProductListResponse.Data.Plans> listPlans,HashMap<String,Integer> productIdVsPosMap)
    {
        ArrayList<Plans> plans = new ArrayList<>();
        ArrayList<String> response = skuDetails.getStringArrayList("DETAILS_LIST");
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
                    // The "price" field is the formatted display price, so it becomes the plan
                    // text, while the numeric amount comes from the micros field.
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

                    // Period and product id are taken only from the server plan with a matching
                    // productId. With no match the product id stays unset, so arrangeProductIds
                    // finds no position for it and leaves it out.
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
            plans = arrangeProductIds(plans,productIdVsPosMap);
            showInAppProductList(plans);
        }

    }

    // Places each plan at the position mapped to its product id; unmapped or -1 positions are skipped
    private ArrayList<Plans> arrangeProductIds(ArrayList<Plans> plans,HashMap<String,Integer> productIdVsSectionPos)
    {
        // The array is sized by the map, not by the plans, so every mapped position must lie in
        // 0..size-1 or set() throws. Slots that no plan fills stay null, and a later plan mapped
        // to the same position replaces an earlier one. For example, the map {a:1, b:0} with plans
        // [a, b] gives [b, a]; adding c:2 with no c plan gives [b, a, null].
        Plans[] arr = new Plans[productIdVsSectionPos.size()];
        // Arrays.asList gives a fixed-size list backed by the array, so set() works but add() or
        // remove() would throw.
        List<Plans> toStoreList = Arrays.asList(arr);
        for(int i = 0;i<plans.size();i++){
            if(productIdVsSectionPos.get(plans.get(i).getProductId())!= null && productIdVsSectionPos.get(plans.get(i).getProductId()) != -1){
                toStoreList.set(productIdVsSectionPos.get(plans.get(i).getProductId()),plans.get(i));
            }
        }

        // Copying into an ArrayList hands the caller a list that can grow, with any null slots
        // kept in place.
        ArrayList<Plans> sectionList = new ArrayList<>(toStoreList.size());
        sectionList.addAll(toStoreList);
        return sectionList;
    }
    private void showInAppProductList(ArrayList<Plans> response)
    {

            // Product results are delivered only when the fragment tagged TAG is a
            // SubscriptionOffFragment; otherwise they are dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
            if(fragment instanceof SubscriptionOffFragment)
            {
                ((SubscriptionOffFragment)fragment).storeGoogleInAppProductList(response);
            }

    }
    // Converts a micros amount string to a decimal value by inserting the point six digits from the end
    private String getPrice(String price)
    {
        // The string must have at least six characters or insert() throws. For example,
        // "1990000000" becomes "1990.000000", which parses to 1990.0 and returns "1990.0".
        StringBuilder stringBuilder = new StringBuilder(price).insert(price.length() - 6, ".");
        return String.valueOf(Double.parseDouble(stringBuilder.toString()));

    }
    private void handelGoogleInAppErrorCase()
    {

        // Errors go to the fragment currently in the home container, and only if it is a
        // SubscriptionOffFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_frame_container);
        if(fragment != null && fragment instanceof SubscriptionOffFragment)
        {
            ((SubscriptionOffFragment) fragment).handelGoogleInAppError();
        }

    }

    @Override
    public void launchGoogleInAppPurchaseFlow(Plans plan)
    {
        // This only records the chosen plan.
        mPlan = plan;

    }

    @Override
    public void sendPurachaseDetailsToServer(String productId, String orderId, String token, String currency,String amount)
    {
        sendGoogleInAppPurchase(productId,orderId,token,currency,amount);
    }

    public void getSubscriptionInformation() {
        // When offline nothing is requested. The token is validated first, and a failed validation
        // signs the user out.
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
                                // Auto-renewal is switched off only for a success code with
                                // renewal on, and the renewal event is logged before the request
                                // goes out.
                                if (response.getMeta().getCode() == 0) {
                                    if (response.getData().getAutoRenewal()) {
                                        ClassicTracker.get().logRenewalEvent();
                                        turnOffAutoRenewal();
                                    }
                                }
                            }

                        },

                        (VolleyError error) -> {
                            Log.d("PROFILE", "REFRESH TOKEN FAILED" + error);

                        }
                );

        VolleyWrapper.getInstance(this).addToRequestQueue(profileRequest);


    }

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
                                // The outcome is only logged; no state changes on success or
                                // failure.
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
            // Closing stops playback and records sp_closed_key, which onMediaControllerConnected
            // reads to skip restoring recent songs.
            getMiniPlayerFragment().onPlayerClosed();
            getSupportedMediaController().getTransportControls().stop();
            ClassicPrefUtils.getInstance().editPrefBool("sp_closed_key", true);
            List fragmentToPagerList = ClassicUtil.getFragmentToPagerList();
            if (fragmentToPagerList == null) {
                return;
            }
            for (int i = 0; i < fragmentToPagerList.size(); i++) {
                // The padding notification is sent once, even when several ragas fragments are in
                // the pager list.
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
        // The resume work runs 100 ms later on this thread's handler, so all of it happens after
        // onResume returns.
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
                // The expiry flag is consumed here: it skips the status dialog for this resume
                // only, then resets so later resumes check again.
                if (getIntent().getBooleanExtra("is_expiry_dialog_shown", false)) {
                    getIntent().putExtra("is_expiry_dialog_shown", false);
                } else {
                    // Once the gift call has been made, the status check is skipped on every later
                    // resume.
                    if(!mIsGiftApiCalled){
                        showUserStatus();
                    }
                }
            }
        }, 100);

    }


    private void updateMenu() {
        // The drawer items are rebuilt on each resume and bound to a new adapter, so menu changes
        // appear without reuse of old rows.
        navDrawerItems.clear();
        addMenuItem();
        mDrawerAdapter = new ClassicMenuNavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    private void showUserStatus() {
        String status = ClassicUtil.getUserStatus(this);
        if (!TextUtils.isEmpty(status)) {
            // An empty status shows nothing, and unlisted values are ignored.
            switch (status) {
                case "expired":
                case "notSubscribed":
                    // This prevents stacking a second full-screen dialog while one is still
                    // attached.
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
                                    // Players are minimised 100 ms after Subscribe is tapped, not
                                    // synchronously inside the dialog callback.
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
                case "subscribed":
                case "trial":
                    // Subscribed and trial users are re-checked at most once a day, and never
                    // while the dialog is showing.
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



}

/*
 * Shows a paged list of the notifications for this device, with unread items sorted ahead of read
 * ones, and routes a tapped notification to the matching in-app screen or a web page. On view
 * creation the token is validated through RenewTokenManager, then fetchNotificationList sends a
 * Volley GET with a skip offset. The success path stores the server's count, broadcasts it, and
 * either builds the adapter (skip 0) or appends a page. A scroll listener attached after the first
 * page asks for more pages at multiples of NOTIFICATION_LIMIT. Tapping an item follows its deep
 * link, then marks it read locally, lowers the stored count and posts the read status to the
 * server.
 */
package com.quavidor.classic.ui.notificationlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.NotificationListResponse;
import com.quavidor.classic.model.NotificationModel;
import com.quavidor.classic.model.NotificationReadResponse;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryFragment;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryListFragment;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.custom.LinearLayoutManager;
import com.quavidor.classic.ui.download.DownloadFragment;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.home.HomeFragment;
import com.quavidor.classic.ui.musiclisting.MusicListingFragment;
import com.quavidor.classic.ui.myaccount.ClassicProfileFragment;
import com.quavidor.classic.ui.myfavourites.FavoriteFragment;
import com.quavidor.classic.ui.myplaylist.PlaylistFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.setting.SettingFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods cast getActivity() to HomeActivity or BaseMiniPlayerActivity, so the fragment
 * must be hosted by an activity of those types or those casts throw ClassCastException.
 */
public class NotificationListFragment extends BaseFragment {

    private static final String TAG = NotificationListFragment.class.getSimpleName();
    /**
     * Page size that turns the scroll listener's page number into a skip offset; page 2 requests
     * skip 15 * 2 = 30.
     */
    private static final int NOTIFICATION_LIMIT = 15;
    private RecyclerView mNotificationListRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private ProgressWheel mProgressBar;
    /**
     * Request queue obtained in onCreateView before the first fetch; both the list GET and the
     * read-status POST are added to it.
     */
    private VolleyWrapper mVolley;
    /**
     * Created only when the first page (skip 0) arrives with at least one item; later pages append
     * to it, so it stays null until then.
     */
    private NotificationListAdapter mNotificationListAdapter;
    /**
     * Toolbar badge showing the stored count, looked up in initializeToolBar and refreshed by
     * updateNotificationCount after each count change.
     */
    private ClassicTextView mNotificationCount;
    private RelativeLayout mNotificationEmptyLayout;
    private TextView mNotificationEmpty;
    private MenuItem mMenuItemSearch;
    private MenuItem mMenuItemNotification;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Receives the fragment passed to updateLeftDrawerSelection and is handed on to HomeFragment
     * when the home deep link is followed; it may be null.
     */
    private IFragmentLaunchListener mFragmentLaunchListener;
    /**
     * Kept so setPagination can detach the previous listener before attaching a new one; otherwise
     * each first-page reload would add another listener, and each would request the same pages.
     */
    private RecyclerView.OnScrollListener mPaginationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requesting an options menu makes onPrepareOptionsMenu run, which hides the notification
        // and search actions on this screen.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_list, container, false);
        // Must run before the fetch below, because renewTokenAndFetchNotificationList immediately
        // shows mProgressBar.
        initViews(v);
        // Forces the host's menu to be rebuilt so onPrepareOptionsMenu can hide the search and
        // notification items.
        getActivity().invalidateOptionsMenu();
        mVolley = VolleyWrapper.getInstance(getActivity());
        // Skip 0 marks the initial load, the only one that builds the adapter and handles the
        // empty and error states.
        renewTokenAndFetchNotificationList(0);
        initializeToolBar(v);
        // Uses the button found in initializeToolBar, so the toolbar has to be set up on the line
        // before.
        setMediaRouteButton(mMediaRouteButton);
        logScreenVisitEvent();
        return v;
    }

    /**
     * Sends a browse event with a fixed screen type and the localized screen title as its name.
     */
    private void logScreenVisitEvent() {
        Bundle eventData = new Bundle();
        eventData.putString("screen_type",
                "notifications");
        eventData.putString("screen_name",
                getString(R.string.notifications));
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(eventData);
    }

    private void initViews(View v) {
        mNotificationListRecyclerView = v.findViewById(R.id.notification_list);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mNotificationListRecyclerView.setLayoutManager(mLinearLayoutManager);
        mProgressBar = v.findViewById(R.id.progress_bar);
        mNotificationEmptyLayout = v.findViewById(R.id.notification_empty);
        mNotificationEmpty = v.findViewById(R.id.notification_empty_text);
        // Shows the locally stored count at once, before the server's count arrives with the first
        // page.
        setNotificationCount(v, ClassicUtil.getNotificationCount(getActivity()));
        ClassicTracker.get().logScreenVisits(
                "Notifications", null, true);
    }

    /**
     * Called only after the first page builds the adapter. Any earlier listener is removed first,
     * so a reload of page 0 leaves just one listener issuing load requests.
     */
    private void setPagination() {
        if (mPaginationListener != null) {
            mNotificationListRecyclerView.removeOnScrollListener(mPaginationListener);
        }
        mPaginationListener =
                new LoadMoreItemRecyclerViewScrollListener(
                        mLinearLayoutManager, null) {

                    @Override
                    public void onLoadMore(int page) {
                        // Converts the listener's page number into an item offset; for example,
                        // page 3 asks for skip 45.
                        renewTokenAndFetchNotificationList(NOTIFICATION_LIMIT * page);
                    }
                };
        mNotificationListRecyclerView.addOnScrollListener(mPaginationListener);
    }

    /**
     * Adapts the shared toolbar for this screen: hides search and the badge layout, replaces the
     * navigation icon with a custom back button, and installs the toolbar as the support action
     * bar.
     */
    private void initializeToolBar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ClassicTextView title = toolbar.findViewById(R.id.title_toolbar);
            title.setText(getString(R.string.notifications));
            ImageView mApplySearch = toolbar.findViewById(R.id.search_toolbar);
            mApplySearch.setVisibility(View.GONE);
            View notificationMessageCountLayout = toolbar.findViewById(R.id.notification_badge);
            notificationMessageCountLayout.setVisibility(View.GONE);
            toolbar.setNavigationIcon(R.drawable.menu_icon);
            mMediaRouteButton = toolbar.findViewById(R.id.media_route_button);
            mMediaRouteButton.setVisibility(View.GONE);
            // Keeps the side drawer usable from this screen; the drawer instance may be null,
            // hence the check.
            if (((HomeActivity)getActivity()).getDrawerLayoutInstance() != null) {
                ((HomeActivity) getActivity()).getDrawerLayoutInstance().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            ((BaseMiniPlayerActivity) getActivity()).setSupportActionBar(toolbar);
            // The badge reuses the toolbar's playlist counter view, restyled with the notification
            // background.
            mNotificationCount = toolbar.findViewById(R.id.playlist_count);
            mNotificationCount.setBackgroundResource(R.drawable.notification_count_bg);
            // Shown only when the stored count is positive; otherwise its visibility is left as
            // the layout defines it.
            if (ClassicUtil.getNotificationCount(getActivity()) > 0) {
                mNotificationCount.setText(Integer.toString(ClassicUtil.getNotificationCount(getActivity())));
                mNotificationCount.setVisibility(View.VISIBLE);
            }
            // Clears the menu icon set above; the custom back button below calls onBackPressed
            // instead.
            toolbar.setNavigationIcon(null);
            toolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        // Runs even when the layout has no toolbar, and then configures whatever action bar the
        // activity already has.
        ActionBar actionBar = ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Shows the spinner and fetches only after the token check succeeds. A failed check hides the
     * spinner and signs the user out. With no connection, the no-network dialog appears and no
     * request is made.
     */
    private void renewTokenAndFetchNotificationList(final int skip) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    // The token callback can arrive after the fragment is detached, when
                    // getActivity() would return null, so nothing is done then.
                    if (!isAdded()) {
                        return;
                    }
                    fetchNotificationList(skip);
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }

                    mProgressBar.setVisibility(View.GONE);
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Builds a GET for one page starting at skip, with this device's id in the URL. The server's
     * total count is stored and broadcast before the page is handled, so the badge also updates
     * when a later page arrives.
     */
    private void fetchNotificationList(int skip) {

        // No extra headers are sent with the list request, unlike the read-status POST.
        Map<String, String> headers = new HashMap<>();
        GsonRequest<NotificationListResponse> gsonRequest = new GsonRequest(Request.Method.GET,
                UrlConstants.getNotificationListUrl(skip,
                        ClassicUtil.getDeviceId(getActivity())),
                NotificationListResponse.class, headers, null, new Response.Listener<NotificationListResponse>() {

            @Override
            public void onResponse(NotificationListResponse response) {
                if (!isAdded()) {
                    return;
                }

                // The server's count replaces the stored one, overriding any local decrements made
                // by tapping items.
                ClassicUtil.setNotificationCount(getActivity(), response.getCount());
                notifyNotificationCountChange();
                handleNotificationListSuccess(response.getData(), skip);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }

                handleNotificationListError(skip, error);
            }
        });
        mVolley.addToRequestQueue(gsonRequest);
    }

    /**
     * Broadcasts the stored count to observers under UPDATE_NOTIFICATION_COUNT, then refreshes
     * this screen's own badge from the same stored value.
     */
    private void notifyNotificationCountChange() {
        Bundle data = new Bundle();
        data.putInt("notification_count", ClassicUtil.getNotificationCount(getActivity()));
        NotificationManager.getInstance().notifyObservers(
                Notification.UPDATE_NOTIFICATION_COUNT,
                data);
        updateNotificationCount();
    }

    /**
     * Reads the stored count instead of taking a parameter: zero or a negative value hides the
     * badge, and any positive value is shown as text.
     */
    private void updateNotificationCount() {
        if (ClassicUtil.getNotificationCount(getActivity()) > 0) {
            mNotificationCount.setVisibility(View.VISIBLE);
            mNotificationCount.setText(String.valueOf(ClassicUtil.getNotificationCount(getActivity())));
        } else {
            mNotificationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Only a failed first page changes the screen: the count is reset to 0 and broadcast, and the
     * empty layout shows the server's debug message or the default text. A failed later page only
     * hides the spinner and leaves the loaded list as it is.
     */
    private void handleNotificationListError(int skip, VolleyError error) {
        mProgressBar.setVisibility(View.GONE);
        if (skip == 0) {
            ClassicUtil.setNotificationCount(getActivity(), 0);
            notifyNotificationCountChange();
            ErrorMessage Ermessage = getVolleyError(error);
            if (Ermessage != null && !TextUtils.isEmpty(Ermessage.getDebugMessage())) {
                mNotificationEmpty.setText(Ermessage.getDebugMessage());
            } else {
                mNotificationEmpty.setText(getString(R.string.no_notifications_found));
            }
            mNotificationEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the error body as JSON and maps its meta object to ErrorMessage with Gson. Returns
     * null when there is no response body, the body is not a JSON object, or it lacks a meta
     * object, since getJSONObject throws JSONException then.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        if (error.networkResponse != null
                && error.networkResponse.data != null) {
            // The bytes are decoded with the platform default charset.
            String jsonError = new String(error.networkResponse.data);
            try {
                JSONObject jsonObject = new JSONObject(jsonError);
                JSONObject message = jsonObject.getJSONObject("meta");

                if (TextUtils.isEmpty(message.toString())) {
                    return null;
                }

                Type type = new TypeToken<ErrorMessage>() {
                }.getType();
                return new Gson().fromJson(message.toString(), type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sorts the page, then on the first page either shows the empty layout or builds the adapter
     * and starts paging; later pages are appended. Sorting happens per page, so each appended page
     * has its own unread-then-read order and section markers after the earlier ones.
     */
    private void handleNotificationListSuccess(ArrayList<NotificationModel> data, int skip) {
        sortUnreadFirst(data);
        mProgressBar.setVisibility(View.GONE);
        if (skip == 0) {
            // With no items the adapter is never created and pagination is not set up, so no
            // further pages are requested.
            if (data.size() == 0) {
                mNotificationEmptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            mNotificationListAdapter =
                    new NotificationListAdapter(getActivity(),
                            data, new NotificationListAdapter.NotificationItemClickListener() {

                        @Override
                        public void onNotificationItemClick(
                                NotificationModel notification) {
                            loadDeepLink(notification);
                        }
                    });
            mNotificationListRecyclerView.setAdapter(mNotificationListAdapter);
            setPagination();
        } else {
            mNotificationListAdapter.addData(data);
        }
    }

    /**
     * Collections.sort is stable. Ranking unread as 0 and read as 1 puts unread items first, and
     * each group keeps its server order. The loop then flags the first item of each group as a
     * section start. Example: read flags [true, false, true, false] become [false, false, true,
     * true], with items 0 and 2 flagged.
     */
    private void sortUnreadFirst(ArrayList<NotificationModel> notificationModels){
        if (notificationModels == null || notificationModels.isEmpty()){
            return;
        }

        Collections.sort(notificationModels, new Comparator<NotificationModel>() {
            @Override
            public int compare(NotificationModel notificationModel, NotificationModel t1) {
                // The difference of two 0/1 ranks is always -1, 0 or 1, so it cannot overflow.
                return (notificationModel.isRead() ? 1: 0) - (t1.isRead() ? 1: 0);
            }
        });

        // Mark the first unread and the first read item as section starts
        boolean isUnreadAdded = false;
        boolean isReadAdded = false;
        for(NotificationModel notificationModel: notificationModels){
            // Stops once both section starts are found; when the page holds only one group, the
            // loop runs to the end and flags just that group's first item.
            if (isReadAdded && isUnreadAdded){
                return;
            }
            if (!isUnreadAdded && !notificationModel.isRead()){
                notificationModel.setFirstItemInSection(true);
                isUnreadAdded = true;
                continue;
            }

            if (!isReadAdded && notificationModel.isRead()){
                notificationModel.setFirstItemInSection(true);
                isReadAdded = true;
            }
        }

    }

    /**
     * Hides the notification and search actions, when the menu contains them, while this screen is
     * shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (menu.findItem(R.id.action_notification) != null) {
            menu.findItem(R.id.action_notification).setVisible(false);
        }
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
    }

    @Override
    protected void initializeUi() {
    }

    private void showNetworkError(String title, String message) {
        mFragmentInteractionListener.showAlert(
                title, message,
                getString(R.string.ok), "",
                new AlertDialogFragment.AlertPositiveActionListener() {
                    @Override
                    public void onPositiveAction() {
                        if (getActivity() != null && isAdded()) {
                            getActivity().onBackPressed();
                        }
                    }
                }, null,
                false);
    }

    @Override
    protected void onDownloadStatusChanged(Notification downloadStatusNotification, Bundle data) {
    }

    @Override
    protected void updateDownloadInfo() {
    }

    /**
     * The button exists only after initializeToolBar has found it, so calls arriving before that
     * are ignored.
     */
    @Override
    protected void castIconVisibility(boolean isVisible) {
        if (mMediaRouteButton != null) {
            if (isVisible) {
                mMediaRouteButton.setVisibility(View.VISIBLE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count pushed from outside is applied through the view-based setter using the current root
     * view.
     */
    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
        if (mFragmentLaunchListener != null) {
            mFragmentLaunchListener.onFragmentCreated(fragment);
        }
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }


    public void setFragmentLaunchListener(IFragmentLaunchListener listener) {
        this.mFragmentLaunchListener = listener;
    }

    /**
     * Routes on the deep-link category: a known category opens an in-app screen, an unmatched one
     * does nothing, and a null category with a non-internal URL opens that URL in a web-view
     * dialog. Whatever the route, an unread notification is then marked read locally, its read
     * status is posted, and the stored count drops by one and is broadcast.
     */
    private void loadDeepLink(NotificationModel notification) {
        String category = notification.getDeepLinkCategory();
        boolean isInternalLink = notification.isInternalLink();
        String webUrl = notification.getDeepLinkUrl();

        if (category != null) {
            // Matching is case-sensitive, and the expected strings mix cases, for example "Film"
            // but "home".
            switch (category) {
                case "home":
                    loadHomePage();
                    break;
                case "Film":
                    launchSpecialCategory(BaseFragment.FragmentType.FILM, notification.getDeepLinkId(),
                            CategoryUtil.getFilmCategoryName(getActivity()), notification.getDeepLinkType());
                    break;
                case "Hindustani":
                    // The first argument becomes the selected_category passed to
                    // MusicListingFragment: 1 for Hindustani, 0 for Carnatic and 2 for Fusion.
                    loadMusicDeepLink(1, notification);
                    break;
                case "Carnatic":
                    loadMusicDeepLink(0, notification);
                    break;
                case "Fusion":
                    loadMusicDeepLink(2, notification);
                    break;
                case "whatsnew":
                    if (notification.getDeepLinkId() != null) {
                        launchSpecialCategory(BaseFragment.FragmentType.WHATS_NEW, notification.getDeepLinkId(),
                                CategoryUtil.getWhatsNewCategoryName(getActivity()), null);
                    }
                    break;
                case "themes":
                    if (notification.getDeepLinkId() != null) {
                        // The deep-link type is passed both as the category title and as the
                        // language.
                        launchSpecialCategory(BaseFragment.FragmentType.THEME_OF_DAY, notification.getDeepLinkId(),
                                notification.getDeepLinkType(), notification.getDeepLinkType());
                    }
                    break;
                case "playlists":
                    launchMyPlaylist();
                    break;
                case "recommendation":
                    // With an id, one recommendation category opens; without one, the full
                    // recommendations list opens.
                    if (notification.getDeepLinkId() != null) {
                        launchSpecialCategory(BaseFragment.FragmentType.MY_RECOMMENDATION, notification.getDeepLinkId(),
                                CategoryUtil.getRecommendationCategoryName(getActivity()), null);
                    } else {
                        launchRecommendations();
                    }
                    break;
                case "Studios":
                    // A null category type falls back to the studio screen. Otherwise the type is
                    // compared case-insensitively with localized strings, so matching depends on
                    // the device language. A type matching none of the three opens nothing, though
                    // the item is still marked read below.
                    if (notification.getDeeplinkCategoryType() == null ||
                            notification.getDeeplinkCategoryType().equalsIgnoreCase(
                                    getString(R.string.classic_studio_text))) {
                        launchClassicStudio(notification.getDeepLinkId(), notification.getDeepLinkType(),
                                false, notification.getDeepLinkCategoryName());
                    } else if (notification.getDeeplinkCategoryType() != null &&
                            notification.getDeeplinkCategoryType().equalsIgnoreCase(
                                    getString(R.string.live_talent_text))) {
                        launchClassicStudio(notification.getDeepLinkId(),
                                notification.getDeepLinkType(), true,
                                notification.getDeepLinkCategoryName());
                    } else if (notification.getDeeplinkCategoryType() != null &&
                            notification.getDeeplinkCategoryType().equalsIgnoreCase(
                                    getString(R.string.classic_talent_text))) {
                        launchSpecialCategory(BaseFragment.FragmentType.CLASSICAL_TALENT,
                                notification.getDeepLinkId(),
                                CategoryUtil.getClassicalTalentCategoryName(getActivity()), notification.getDeepLinkType());
                    }
                    break;
                case "favorites":
                    launchFavorites();
                    break;
                case "offline":
                    launchMyDownloads();
                    break;
                case "settings":
                    launchSettings();
                    break;
                case "account":
                    launchMyAccounts();
                    break;
                case "songs":
                    ((HomeActivity) getActivity()).deepLinkPlaySong(notification.getDeepLinkId(), "audio");
                    break;
                case "videos":
                    ((HomeActivity) getActivity()).deepLinkPlaySong(notification.getDeepLinkId(), "video");
                    break;
            }
        } else if (!isInternalLink && webUrl != null) {
            showWebView("", webUrl);
        }

        // Runs after navigation, even when the category matched no case.
        if (!notification.isRead()) {
            notification.setRead(true);
            validateTokenAndPostNotificationRead(notification);
            int currentNotificationCount = ClassicUtil
                    .getNotificationCount(getActivity());
            // The count is lowered locally with no lower bound; the next list fetch replaces it
            // with the server's count.
            currentNotificationCount--;
            ClassicUtil.setNotificationCount(getActivity(), currentNotificationCount);
            notifyNotificationCountChange();
        }
    }

    /**
     * Replaces the whole home container and pushes onto the back stack, tagged with this
     * fragment's name, unlike the category screens that are added on top in the child container.
     */
    private void launchSettings() {
        SettingFragment settingFragment = new SettingFragment();
        mFragmentInteractionListener.loadFragment(
                R.id.home_frame_container, settingFragment, TAG, 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Posts the read status only when online and the token is valid; a failed check is ignored, so
     * the item stays read locally even when nothing is sent.
     */
    private void validateTokenAndPostNotificationRead(final NotificationModel notificationModel) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {

                @Override
                public void onSuccess() {
                    // Only a detached activity stops the send; the fragment itself may already be
                    // removed.
                    if (getActivity() == null) {
                        return;
                    }
                    sendNotificationReadStatus(notificationModel);
                }

                @Override
                public void onFailed() {
                }
            }, TAG);
        }
    }

    /**
     * Sends a POST for this notification's id with platform and device-id headers. On success, a
     * notification in the notifications or songs category triggers a reload of the first page;
     * errors are ignored.
     */
    private void sendNotificationReadStatus(final NotificationModel notification) {

        Map<String, String> headers = new HashMap<>();
        headers.put("android", "android");
        headers.put("deviceId",
                ClassicUtil.getDeviceId(getActivity()));

        GsonRequest<NotificationReadResponse> gsonRequest = new GsonRequest<NotificationReadResponse>(Request.Method.POST,
                UrlConstants.getNotificationReadUrl(notification.getId()),
                NotificationReadResponse.class, headers, null, new Response.Listener<NotificationReadResponse>() {

            @Override
            public void onResponse(NotificationReadResponse response) {

                if ("notifications".equalsIgnoreCase(notification
                        .getDeepLinkCategory())
                        || "songs"
                        .equalsIgnoreCase(notification
                                .getDeepLinkCategory())) {
                    // A reload from skip 0 rebuilds the adapter and re-attaches the scroll
                    // listener, dropping the pages loaded so far.
                    renewTokenAndFetchNotificationList(0);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mVolley.addToRequestQueue(gsonRequest);

    }

    /**
     * Requires a connection, otherwise the no-network dialog is shown. The studio screen is added
     * in the child container on top of the current screen, with the live-talent flag and the
     * deep-link type passed through.
     */
    private void launchClassicStudio(String contentID, String deepLinkType, boolean isLiveTalent,
                                     String categoryName) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            ClassicStudioFragment classicStudioFragment = ClassicStudioFragment.newInstance(contentID,
                    isLiveTalent, categoryName);
            classicStudioFragment.setDeeplinkTab(deepLinkType);
            mFragmentInteractionListener.
                    loadFragment(R.id.sub_frame_child_container, classicStudioFragment, "ClassicStudioFragment", 0, 0,
                            FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Opens the category screen without a network check, adding it in the child container under
     * the FragmentType class name as tag for every category type.
     */
    private void launchSpecialCategory(BaseFragment.FragmentType fragmentType, String deeplinkId,
                                       String category, String deepLinkLanguageType) {
        SpecialCategoryFragment specialCategoryFragment = SpecialCategoryFragment.newInstance(fragmentType, deeplinkId,
                category, true);
        specialCategoryFragment.setDeeplinkLanguage(deepLinkLanguageType);
        mFragmentInteractionListener.loadFragment(
                R.id.sub_frame_child_container, specialCategoryFragment, FragmentType.class.getSimpleName(), 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Adds the recommendations list in the child container under the same tag string the home
     * screen would use.
     */
    private void launchRecommendations() {
        mFragmentInteractionListener.loadFragment(
                R.id.sub_frame_child_container,
                SpecialCategoryListFragment.newInstance(BaseFragment.FragmentType.MY_RECOMMENDATIONS,
                        getString(R.string.recommendations)),
                "HomeFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Clears the back stack and replaces the home container, so going back from here does not
     * return to notifications. The launch listener is set right after the transaction is
     * requested.
     */
    private void loadHomePage() {
        HomeFragment homeFragment = new HomeFragment();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, homeFragment, null,
                0, 0, FragmentTransactionType.CLEAR_BACK_STACK_AND_REPLACE);
        homeFragment.setFragmentLaunchListener(mFragmentLaunchListener);
    }

    /**
     * Builds MusicListingFragment arguments from the deep-link type. A type containing
     * "instrument" selects deeplink category 1, with type instrument when it contains
     * "instruments" and artists otherwise. A type containing "raagas" selects category 2 with the
     * ocassion or all_raga list. Anything else keeps category 0 with no type. Example: "Hindustani
     * Instruments" gives category 1 and type instrument.
     */
    private void loadMusicDeepLink(int selectedCategory, NotificationModel notification) {
        int deeplinkCategory = 0;
        String deeplinkType = null;
        String ragaType = null;

        if (notification.getDeepLinkType() != null) {
            String deepLinkType = notification.getDeepLinkType();
            if (deepLinkType.toLowerCase().contains("instrument")) {
                deeplinkCategory = 1;
                deeplinkType = deepLinkType.toLowerCase().contains("instruments") ? "instrument" : "artists";
            } else if (!deepLinkType.toLowerCase().equalsIgnoreCase("vocal") && deepLinkType.toLowerCase().contains("raagas")) {
                deeplinkCategory = 2;
                // Example: "Ocassion Raagas" lowercases to a string containing "ocassion", giving
                // category 2, raga type ocassion and a null deeplink type.
                ragaType = deepLinkType.toLowerCase().contains("ocassion") ? "ocassion" : "all_raga";
                deeplinkType = null;
            }
        }

        // Only the part before the first ## is used as the content id, so "abc##xyz" gives "abc";
        // a null id stays null.
        String contentID = notification.getDeepLinkId() != null ?
                notification.getDeepLinkId().split("##")[0] : null;

        MusicListingFragment musicListingFragment = new MusicListingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("selected_category", selectedCategory);
        bundle.putBoolean("selected_toolbar", false);
        bundle.putInt("deeplink_category", deeplinkCategory);
        bundle.putString("deeplink_Type", deeplinkType);
        bundle.putString("deeplink_raga_type", ragaType);
        bundle.putString("deeplink_content_id", contentID);
        musicListingFragment.setArguments(bundle);

        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container,
                musicListingFragment, null, 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Opens downloads without a network check, replacing the home container and pushing onto the
     * back stack.
     */
    private void launchMyDownloads() {
        DownloadFragment downloadFragment = new DownloadFragment();
        mFragmentInteractionListener.loadFragment(
                R.id.home_frame_container, downloadFragment, TAG, 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    /**
     * Favorites and playlists require a connection; downloads, settings and account open without
     * checking.
     */
    private void launchFavorites() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mFragmentInteractionListener.loadFragment(
                    R.id.home_frame_container,
                    FavoriteFragment.newInstance(), TAG, 0, 0,
                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Replaces the home container with the profile screen, with no tag and no network check.
     */
    public void launchMyAccounts() {
        mFragmentInteractionListener.loadFragment(
                R.id.home_frame_container, new ClassicProfileFragment(), null, 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

    }

    private void launchMyPlaylist() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            PlaylistFragment playlistFragment = new PlaylistFragment();
            mFragmentInteractionListener.loadFragment(
                    R.id.home_frame_container, playlistFragment, TAG, 0, 0,
                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Opens the URL in a dialog fragment only when online, passing the title and URL as arguments;
     * otherwise the no-network dialog is shown.
     */
    private void showWebView(String title, String url) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            DialogWebView dialog = new DialogWebView();
            Bundle bundle = new Bundle();
            bundle.putString("webview_title", title);
            bundle.putString("webview_url", url);
            dialog.setArguments(bundle);
            dialog.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }
}

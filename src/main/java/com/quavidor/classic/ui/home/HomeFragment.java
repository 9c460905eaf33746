/*
 * Shows the home categories as a two-column staggered grid and opens a different screen for each
 * tapped tile. onCreateView builds the toolbar, then the grid and Volley queue, and then asks
 * RenewTokenManager to validate the session token. A valid token leads to one GET for categories;
 * the response is cached, passed to the host activity's listener and loaded into the adapter. A
 * failed token check logs the user out instead. If the fetch fails while the grid is empty, the
 * cached response is shown, or the retry layout if no cache exists; a RELOAD_HOME_SCREEN
 * notification repeats the whole sequence.
 */
package com.quavidor.classic.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.model.CategoriesData;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.LogoutResponse;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryFragment;
import com.quavidor.classic.ui.SpecialCategory.SpecialCategoryListFragment;
import com.quavidor.classic.ui.classicStudio.ClassicStudioFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.musiclisting.FusionFragment;
import com.quavidor.classic.ui.musiclisting.MusicListingFragment;
import com.quavidor.classic.ui.myfavourites.FavoriteFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.DateTimeHelper;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Home Fragment contains the list of the categories available with the app.
 * Clicking on any of the entries opens the corresponding screen.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnHomeItemSelectedListener {

    /**
     * Used as the tag passed to RenewTokenManager.validateToken and as the log tag for the logout
     * request.
     */
    private final static String TAG = "HomeFragment";

    /**
     * View handed to setNotificationCount when the base class reports a new count through
     * updateNotificationCount.
     */
    View actionView;

    /**
     * Volley request queue
     */
    private RequestQueue mVolleyQueue;

    /**
     * Progress dialog shown while signing out
     */
    private ProgressDialog mProgressDialog;

    /**
     * Recycler View for the category items
     */
    private RecyclerView mCategoryRecyclerView;

    /**
     * Progress bar
     */
    private ProgressWheel mLoadingProgress;

    /**
     * Retry Button
     */
    private ClassicTextView mRetryButton;

    /**
     * Parent Layout of the reload button
     */
    private RelativeLayout mReloadLayout;

    /**
     * List layout manager
     */
    private GridLayoutManager mLayoutManager;

    /**
     * Adapter for the recycle view
     */
    private ClassicHomeScreenAdapter mClassicHomeScreenAdapter;

    /**
     * Toolbar related Members
     */
    private Toolbar mToolbar;
    private MenuItem mMenuItemNotification;
    private MenuItem mMenuItemMediaRoute;
    private ClassicTextView mToolbarTitle;
    private ImageView mToolbarSearch;
    private RelativeLayout mToolbarNotification;
    private MenuItem mMenuItemSearch;
    private MediaRouteButton mMediaRouteButton;
    /**
     * The host context, cast in onAttach; it receives every category list fetched successfully.
     */
    private OnToolbarMenuItemFetchedListener mOnToolbarMenuItemFetchedListener;
    /**
     * Index from CategoryUtil.getCategoryIndex, set when a native category is opened and passed to
     * search as selected_category_type; it stays 0 until a category is opened.
     */
    private int mSelectedCategory;
    /**
     * Set only through setFragmentLaunchListener and may stay null, so updateLeftDrawerSelection
     * checks it first.
     */
    private IFragmentLaunchListener mFragmentLaunchListener;

    /**
     * The host must implement OnToolbarMenuItemFetchedListener; otherwise attaching fails here
     * with a message naming the context, not later when categories arrive.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.mOnToolbarMenuItemFetchedListener = (OnToolbarMenuItemFetchedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnToolbarMenuItemFetchedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Initialize the UI
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Order matters: initUi wires a click on mToolbarSearch, which is found here, and
        // performGetCategoryRequest reads the adapter and Volley queue that initUi creates.
        initializeToolBar(view);
        // mMediaRouteButton is assigned only inside initializeToolBar, so this passes null when
        // the layout has no toolbar.
        setMediaRouteButton(mMediaRouteButton);
        initUi(view);
        performGetCategoryRequest();
        logScreenVisitEvent();
        return view;
    }

    /**
     * Records the visit twice: once in ClassicTracker under "Home", and once as an
     * AnalyticsManager browse event with the app title as screen_name and "home" as screen_type.
     */
    private void logScreenVisitEvent() {
        ClassicTracker.get().logScreenVisits("Home", null, true);
        Bundle params = new Bundle();
        params.putString("screen_name", getString(R.string.app_title));
        params.putString("screen_type", "home");
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    /**
     * These base-class hooks get empty bodies: nothing on this screen reacts to them.
     */
    @Override
    protected void initializeUi() {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    /**
     * Initializes various UI elements within the UI
     *
     * @param view Base container view
     */
    private void initUi(View view) {
        // Grid layout for the category recycler view
        mLayoutManager = new GridLayoutManager(getActivity(), 1);

        // Progress wheel
        mLoadingProgress = (ProgressWheel) view.findViewById(R.id.home_loading);

        // Recycler view for the categories
        mCategoryRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        // The one-column grid set here is replaced further down by the two-column staggered
        // layout; it remains only in mLayoutManager.
        mCategoryRecyclerView.setLayoutManager(mLayoutManager);

        // Retry button components
        mRetryButton = (ClassicTextView) view.findViewById(R.id.btn_retry);
        // Retry taps reach onClick, which matches the btn_retry id.
        mRetryButton.setOnClickListener(this);
        mReloadLayout = (RelativeLayout) view.findViewById(R.id.reload_layout);

        // Relies on mToolbarSearch, so initializeToolBar must have run first.
        handelToolbarSearchClick();

        // Initialize volley queue
        mVolleyQueue = Volley.newRequestQueue(Objects.requireNonNull(getActivity()));

        // Two vertical columns with staggered tile heights.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        if (this.mCategoryRecyclerView != null) {
            this.mCategoryRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            this.mClassicHomeScreenAdapter = new ClassicHomeScreenAdapter(getActivity());
            // The adapter starts empty, so getItemCount is 0 until data arrives; the fetch,
            // offline and error paths use that zero to decide on the progress wheel and the retry
            // layout.
            this.mClassicHomeScreenAdapter.setCategoriesList(new ArrayList<Categories>());
            this.mClassicHomeScreenAdapter.setHomeItemSelectedListener(this);
            this.mCategoryRecyclerView.setAdapter(this.mClassicHomeScreenAdapter);
            // Spacing between tiles comes from the home_list_item_padding dimension.
            mCategoryRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.home_list_item_padding)));
        }
    }

    /**
     * This will initialise the Toolbar
     */
    protected void initializeToolBar(View view) {

        this.mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Every toolbar step is skipped if the layout has no toolbar view.
        if (this.mToolbar != null) {
            this.mToolbarTitle = this.mToolbar.findViewById(R.id.title_toolbar);
            this.mToolbarSearch = this.mToolbar.findViewById(R.id.search_toolbar);
            this.mToolbarNotification = this.mToolbar.findViewById(R.id.notification_badge);
            this.mToolbarNotification.setVisibility(View.GONE);
            mMediaRouteButton = this.mToolbar.findViewById(R.id.media_route_button);
            mMediaRouteButton.setVisibility(View.GONE);

            this.mToolbar.setNavigationIcon(R.drawable.menu_icon);

            // Fills the badge with the stored count from ClassicUtil.getNotificationCount.
            setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));

            ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(this.mToolbar);

            // The built-in title is hidden because mToolbarTitle shows the text; home-as-up makes
            // the menu icon set above act as navigation.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            this.mToolbar.findViewById(R.id.notification_badge).setVisibility(View.GONE);
            // Search stays hidden, so the listener set in handelToolbarSearchClick only fires if
            // something shows it again.
            this.mToolbarSearch.setVisibility(View.GONE);
            this.mToolbarTitle.setText(R.string.app_title);

            // The typeface is loaded from assets each time the toolbar is built.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Merriweather-Regular.ttf");
            this.mToolbarTitle.setTypeface(font);

        }
    }

    /**
     * Opens a general search that carries the Fusion toolbar style and the last selected category
     * index; when offline it shows the no-network dialog instead.
     */
    void handelToolbarSearchClick() {
        this.mToolbarSearch.setOnClickListener(v -> {
            if (ClassicUtil.isNetworkConnected(getActivity())) {
                // Load search layout
                SearchFragment searchFragment = new SearchFragment();
                Bundle args = new Bundle();
                args.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
                // Matches the id 3 given to the Fusion ClassicToolBar passed below.
                args.putInt("selected_category", 3);
                args.putBoolean("selected_toolbar", true);
                args.putInt("selected_category_type", mSelectedCategory);
                args.putSerializable("CATEGORY", new ClassicToolBar(getResources().getColor(R.color.header_brown), "Fusion", 3));
                searchFragment.setArguments(args);
                mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment, "SearchFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            } else {
                mFragmentInteractionListener.showNoNetworkDialog();
            }
        });
    }

    /**
     * Passes the base class's new count to the badge through actionView.
     */
    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(actionView, notificationCount);
    }

    /**
     * The enable flag is not read: the cast button stays hidden on this screen either way.
     */
    @Override
    protected void castIconVisibility(boolean enable) {
        if (this.mMediaRouteButton != null) {
            this.mMediaRouteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the fragment to the launch listener only when one has been set.
     */
    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
        if (this.mFragmentLaunchListener != null) {
            this.mFragmentLaunchListener.onFragmentCreated(fragment);
        }
    }

    /**
     * This method will fetch the category list
     */
    private void performGetCategoryRequest() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Token callbacks can arrive after the fragment is detached, when getActivity
                    // would be null, so they stop there.
                    if (!isAdded()) return;
                    getCategoriesData();
                }

                @Override
                public void onFailed() {
                    if (!isAdded())
                        return;
                    signOut();

                }
            };
            RenewTokenManager.getInstance().validateToken(getActivity(), listener, TAG);
        } else {
            // The adapter is set in initUi, so this check needs initUi to have run.
            if (Objects.requireNonNull(mCategoryRecyclerView.getAdapter()).getItemCount() == 0) {
                showRetryButton();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes true to handelRefreshButtonClick.
        if (v.getId() == R.id.btn_retry) {
            handelRefreshButtonClick(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for RELOAD_HOME_SCREEN each time the screen resumes; update handles it.
        NotificationManager.getInstance().addObserver(Notification.RELOAD_HOME_SCREEN, this);
    }

    @Override
    public void update(Notification notification, Bundle data) {
        super.update(notification, data);
        if (notification.equals(Notification.RELOAD_HOME_SCREEN)) {
            // A reload repeats the whole token check and fetch.
            performGetCategoryRequest();
            com.quavidor.classic.utils.Log.v("Reload", "Update");
        }
    }

    /**
     * Same online path as performGetCategoryRequest. Offline, it shows the no-network dialog
     * instead of the retry layout when the grid is empty.
     */
    private void handelRefreshButtonClick(boolean fromRetry) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.IRenewTokenListener listener = new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) return;
                    getCategoriesData();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    signOut();
                }
            };
            RenewTokenManager.getInstance().validateToken(getActivity(), listener, TAG);
        } else {
            if (Objects.requireNonNull(mCategoryRecyclerView.getAdapter()).getItemCount() == 0) {
                mFragmentInteractionListener.showNoNetworkDialog();
            }
        }
    }

    /**
     * This function will perform the get category api call
     */
    private void getCategoriesData() {
        // The wheel appears only on an empty grid, so a refresh does not cover tiles already
        // shown.
        if (Objects.requireNonNull(mCategoryRecyclerView.getAdapter()).getItemCount() == 0) {
            showProgressWheel();
        }

        // Generating headers with the device id
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceId", ClassicUtil.getDeviceId(Objects.requireNonNull(getActivity())));
        // The device's current GMT time is sent as the deviceTime query value.
        String currentDateAndTime = DateTimeHelper.getCurrentDateTimeInGmt(getActivity());

        // One request asks for all eight category groups at once.
        Uri.Builder uriBuilder = Uri.parse(Constants.BASE_URL + "categories?categories=universal,recommendation,favorite,whatsnew,studio,film,theme,talent&deviceTime=" + currentDateAndTime).buildUpon();


        // GsonRequest parses the body into CategoriesData; both callbacks drop the result if the
        // fragment is no longer added.
        GsonRequest<CategoriesData> homeScreenRequest = new GsonRequest<>(Request.Method.GET, uriBuilder.toString(), CategoriesData.class, headers, response -> {
            if (!isAdded()) return;
            handleCategoryRefreshSuccess(response);
        }, volleyError -> {
            if (!isAdded()) return;
            handelCategoryError(volleyError);
        });
        mVolleyQueue.add(homeScreenRequest);
    }

    private void hideProgressWheel() {
        // Null-safe because error paths can run before initUi has set the wheel.
        if (this.mLoadingProgress != null) {
            this.mLoadingProgress.setVisibility(View.GONE);
        }
    }

    private void showProgressWheel() {
        this.mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * This function handles the error response obtained from category request
     *
     * @param volleyError error response
     */
    private void handelCategoryError(VolleyError volleyError) {

        // Returns before hiding the wheel, so in this case the wheel keeps its current state.
        if ((getActivity() == null) || (volleyError == null)) {
            // not yet attached
            return;
        }

        // Only an empty grid falls back to the cache or the retry layout; if tiles are already
        // shown, the error only hides the wheel.
        if (this.mCategoryRecyclerView != null) {
            // Check whether data already exists or not
            if (Objects.requireNonNull(mCategoryRecyclerView.getAdapter()).getItemCount() == 0) {
                // No data Display retry button
                if (!setHomeCategoryDataFromCacheIfAvailable()) {
                    // Cache is not available : Show the retry button
                    showRetryButton();
                } else {
                    // Cache is available : Hide the retry button
                    hideRetryButton();
                }
            }
        }
        hideProgressWheel();
    }

    /**
     * checks id home cached data is available or not. If yes then sets the value to the adapter and returns true otherwise returns false
     *
     * @return true if cached data exists false otherwise.
     */
    private boolean setHomeCategoryDataFromCacheIfAvailable() {
        // A null response, null data, or an empty list each give false. For example, a stored
        // response with zero categories shows the retry layout. ClassicUtil.getCategoryResponse is
        // read up to three times.
        if (ClassicUtil.getCategoryResponse(getActivity()) == null) {
            return false;
        } else if (ClassicUtil.getCategoryResponse(getActivity()).getData() == null) {
            return false;
        } else {
            ArrayList<Categories> categories = ClassicUtil.getCategoryResponse(getActivity()).getData();
            if (categories == null || categories.size() == 0) {
                return false;
            } else {
                if (mCategoryRecyclerView != null) {
                    ((ClassicHomeScreenAdapter) mCategoryRecyclerView.getAdapter()).setCategoriesList(categories);
                    return true;
                }
            }
        }
        // Reached only when the recycler view is null.
        return false;
    }

    /**
     * This method will handle the scenario when data available after refresh
     *
     * @param categoriesData collection of category refresh data
     */
    private void handleCategoryRefreshSuccess(CategoriesData categoriesData) {
        // Hide the retry button
        hideRetryButton();
        // A null body still hides the retry layout and the wheel but leaves the grid unchanged.
        if (categoriesData != null) {

            // persist the new category response
            ClassicUtil.storeCategoryResponse(getActivity(), categoriesData);

            // populate data
            ArrayList<Categories> categories = categoriesData.getData();
            if (categories != null) {
                // Returning here skips hideProgressWheel; the response has already been stored.
                if (getActivity() == null) {
                    return;
                }
                // The host receives the same list that the grid shows.
                this.mOnToolbarMenuItemFetchedListener.onToolbarItemsFetched(categories);
                this.mClassicHomeScreenAdapter.setCategoriesList(categories);
                this.mClassicHomeScreenAdapter.notifyDataSetChanged();
                // Scrolls to the top so a reload starts from the first tile.
                mCategoryRecyclerView.scrollToPosition(0);
                com.quavidor.classic.utils.Log.v("Reload", "Success");
            }
        }
        hideProgressWheel();
    }

    /**
     * Display reload button
     */
    private void showRetryButton() {
        if (this.mReloadLayout != null) {
            // Shows the whole reload layout, not only the button.
            this.mReloadLayout.setVisibility(View.VISIBLE); // Reload button Parent
        }
    }

    private void hideRetryButton() {
        mReloadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a blocking dialog and sends the logout GET with a bearer token. On error, user data is
     * always cleared; on success, it is cleared only when isData is true. The dialog is dismissed
     * in both cases.
     */
    private void signOut() {
        showProgress();
        // Start logout request
        Uri.Builder uriBuilder = Uri.parse(Constants.BASE_URL + "auth/logout?deviceId=").buildUpon();
        // The token is read once, before queuing, and reused by getHeaders.
        final String access_Token = ClassicUtil.getAccessToken(getActivity());
        GsonRequest<LogoutResponse> logoutRequest = new GsonRequest<LogoutResponse>(Request.Method.GET, uriBuilder.toString(), LogoutResponse.class, null, new Response.Listener<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse response) {
                if (!isAdded()) return;
                // A success with isData false dismisses the dialog but keeps user data.
                if (response != null && response.isData()) {
                    ((BaseMiniPlayerActivity) getActivity()).clearUserData();
                }
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                ((BaseMiniPlayerActivity) Objects.requireNonNull(getActivity())).clearUserData();
                hideProgress();
            }
        }) {
            // Supplies the Authorization header itself, since null is passed as headers to the
            // constructor.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + access_Token);
                return headers;
            }
        };
        com.quavidor.classic.utils.Log.d(TAG, "Request=" + uriBuilder.toString());
        mVolleyQueue.add(logoutRequest);
    }

    protected void showProgress() {
        // Any failure to build or show the dialog is printed and ignored, so the sign-out request
        // is still sent.
        try {
            this.mProgressDialog = new ProgressDialog(this.getActivity());
            this.mProgressDialog.setCancelable(false);
            this.mProgressDialog.setMessage("Loading...");
            this.mProgressDialog.show();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    protected void hideProgress() {
        // Null when signOut has never run.
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    public void setFragmentLaunchListener(IFragmentLaunchListener fragmentLaunchCallbackListener) {
        this.mFragmentLaunchListener = fragmentLaunchCallbackListener;
    }

    /**
     * Chooses the screen by the category's identifier string; identifiers with no case, such as
     * "6", do nothing. Cases "8" and "10" pass get_id where the others pass getCategoryId, and "2"
     * and "12" differ only in the isSpecial flag.
     */
    @Override
    public void onHomeListItemSelected(int position, Categories category) {
        // based on the selection

        switch (category.getIdentifier()) {
            case "1":
                // Native categories
                launchCategories(category.getCategoryName());
                break;
            case "2":
                // Studio
                launchClassicStudio(position, category.getCategoryId(), false, category.getName());
                break;
            case "3":
                // What's New
                launchSpecialCategory(FragmentType.WHATS_NEW, category.getCategoryId(), getString(R.string.whats_new));
                break;
            case "4":
                launchSpecialCategory(FragmentType.MY_RECOMMENDATION, category.getCategoryId(), category.getName());
                break;
            case "5":
                launchRecommendations(category.getName());
                break;
            case "7":
                launchFavorites();
                break;
            case "8":
                launchSpecialCategory(FragmentType.FILM, category.get_id(), category.getName());
                break;
            case "9":
                launchThemeOfDayFragment(category.getName());
                break;
            case "10":
                launchSpecialCategory(FragmentType.THEME_OF_DAY, category.get_id(), category.getName());
                break;
            case "11":
                launchSpecialCategory(FragmentType.CLASSICAL_TALENT, category.getCategoryId(), category.getName());
                break;
            case "12":
                launchClassicStudio(position, category.getCategoryId(), true, category.getName());
                break;
        }
    }

    private void launchThemeOfDayFragment(String name) {
        // Opens the THEMES_OF_DAY list with the category name as title.
        BaseFragment base = SpecialCategoryListFragment.newInstance(FragmentType.THEMES_OF_DAY, name);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, base, "HomeFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void launchFavorites() {
        // Favorites opens only when online; otherwise the no-network dialog appears.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, FavoriteFragment.newInstance(), "FavoriteFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * The position is accepted but the screen is built only from id, flag and name.
     */
    private void launchClassicStudio(int position, String categoryID, boolean isSpecial, String name) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            BaseFragment classicStudio = ClassicStudioFragment.newInstance(categoryID, isSpecial, name);
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, classicStudio, "ClassicStudioFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Unlike the studio, favorites and native categories, this opens without checking the network.
     */
    private void launchSpecialCategory(FragmentType fragmentType, String categoryId, String title) {
        BaseFragment whatsNew = SpecialCategoryFragment.newInstance(fragmentType, categoryId, title, true);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, whatsNew, "SpecialCategoryFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void launchRecommendations(String name) {
        // Opens the MY_RECOMMENDATIONS list with the given title.
        BaseFragment base = SpecialCategoryListFragment.newInstance(FragmentType.MY_RECOMMENDATIONS, name);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, base, "HomeFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * A case-insensitive "FUSION" opens FusionFragment; any other name, including null, opens
     * MusicListingFragment. Both store the index in mSelectedCategory for later searches and use
     * the tag "MusicListingFragment".
     */
    private void launchCategories(String category) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (category != null && category.equalsIgnoreCase("FUSION")) {
                mSelectedCategory = CategoryUtil.getCategoryIndex(category);
                FusionFragment fusionFragment = new FusionFragment();
                Bundle args = new Bundle();
                args.putInt("selected_category", mSelectedCategory);
                args.putBoolean("selected_toolbar", false);
                fusionFragment.setArguments(args);
                mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fusionFragment, "MusicListingFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            } else {
                mSelectedCategory = CategoryUtil.getCategoryIndex(category);
                MusicListingFragment musicListingFragment = new MusicListingFragment();
                Bundle args = new Bundle();
                args.putInt("selected_category", mSelectedCategory);
                args.putBoolean("selected_toolbar", false);
                musicListingFragment.setArguments(args);
                mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, musicListingFragment, "MusicListingFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
            }
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void launchClassicalTalent(String name) {
        // Opens the MY_RECOMMENDATIONS list type with the given name as title.
        BaseFragment base = SpecialCategoryListFragment.newInstance(FragmentType.MY_RECOMMENDATIONS, name);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, base, "HomeFragment", 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    @Override
    protected int getInitialDelay() {
        // Zero delay for whatever the base class schedules with this value.
        return 0;
    }

}

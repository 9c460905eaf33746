/*
 * Shows a one-column list of either themes of the day or recommendations, chosen by the fragment
 * type passed to newInstance. onCreate reads the type and title back from the arguments.
 * onCreateView builds the toolbar, attaches an empty adapter of the matching kind, then validates
 * the session token. On success it issues a Volley GET whose parsed response fills that adapter.
 * Failures hide the spinner and show an empty view with the server's "meta" message when one can
 * be parsed. Tapping an item opens SpecialCategoryFragment through the shared fragment interaction
 * listener.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.Recommendation;
import com.quavidor.classic.model.RecommendationsData;
import com.quavidor.classic.model.ThemeOfDayResponse;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.home.HomeActivity;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.DateTimeHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCategoryListFragment extends BaseFragment implements SpecialCategoryItemSelected {

    private static final String TAG = SpecialCategoryListFragment.class.getSimpleName();
    /**
     * Bundle key for the screen title; the fragment type uses the literal key "fragment_type"
     * instead, and both keys must match between newInstance and onCreate.
     */
    private static final String CATEGORY_NAME = "NAME";

    private RecyclerView mSpecialCategoryRecyclerView;

    private ClassicTextView mTxtNoRecordMessage;

    private SpecialCategoryListAdapter mSpecialCategoryAdapter;
    private GridLayoutManager mLayoutManager;
    private ProgressWheel mLoadingProgress;
    private ImageView mNothingFoundImage;

    private Toolbar mToolbar;
    public ClassicTextView mToolbarTitle;
    private RelativeLayout mNotificationBadge;
    private ImageView mToolbarSearch, mDropDownIndicator;
    private FragmentType mFragmentType;
    private String mCategoryName;
    private MediaRouteButton mMediaRouteButton;

    /**
     * Values are put in the arguments bundle rather than fields so Android restores them when it
     * recreates the fragment; onCreate is the only reader.
     */
    public static SpecialCategoryListFragment newInstance(FragmentType fragmentType, String categoryName) {
        SpecialCategoryListFragment fragment = new SpecialCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_type", fragmentType);
        bundle.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mFragmentType stays null and the equals call in onCreateView would
            // fail, so instances must come from newInstance.
            mFragmentType = (FragmentType) getArguments().getSerializable("fragment_type");
            mCategoryName = getArguments().getString(CATEGORY_NAME);
        }
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters: initializeToolBar assigns mMediaRouteButton used on the next lines,
        // initUi finds the RecyclerView that the adapter setters attach to, and validateToken
        // shows mLoadingProgress, which initUi must have found first.
        View view = inflater.inflate(R.layout.fragment_recommendations_list, container, false);
        initializeToolBar(view);
        initUi(view);
        setMediaRouteButton(mMediaRouteButton);
        // Every type other than THEMES_OF_DAY gets the recommendation adapter, matching the branch
        // validateToken uses to pick the request.
        if (mFragmentType.equals(FragmentType.THEMES_OF_DAY)) {
            setThemeOfDayAdapter();
        } else {
            setRecommendationAdapter();
        }
        validateToken();
        logScreenVisitEvent();
        return view;
    }

    /**
     * Sends the screen name plus a screen type to the analytics manager; for a type other than the
     * two handled cases, only screen_name is sent and no tracker visit is logged.
     */
    public void logScreenVisitEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mCategoryName);

        switch (mFragmentType) {
            case MY_RECOMMENDATIONS:
                bundle.putString("screen_type", "RecommendationListing");
                ClassicTracker.get().logScreenVisits("Recommendation_Listing", null, true);
                break;
            case THEMES_OF_DAY:
                bundle.putString("screen_type", "themeOfDayListing");
                ClassicTracker.get().logScreenVisits("Theme_Of_Day_Listing", null, true);
                break;
        }
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    private void setThemeOfDayAdapter() {
        // The adapter starts with an empty list; rows appear only when getThemesOfDayList later
        // calls setThemeOfDayData.
        mSpecialCategoryAdapter = new SpecialCategoryListAdapter(new ArrayList<ThemeOfDayResponse.Theme>(), getActivity(), this, mFragmentType);
        mSpecialCategoryRecyclerView.setAdapter(mSpecialCategoryAdapter);
    }


    /**
     * Same pattern as the theme adapter, but filled later by setData from
     * handelRecommendationListSuccess.
     */
    private void setRecommendationAdapter() {
        mSpecialCategoryAdapter = new SpecialCategoryListAdapter(new ArrayList<Recommendation>(), getActivity(), this, mFragmentType);
        mSpecialCategoryRecyclerView.setAdapter(mSpecialCategoryAdapter);
    }

    /**
     * initialize all the ui views
     *
     * @param view view
     */
    private void initUi(View view) {
        // A span count of 1 makes the grid a single vertical column.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mLoadingProgress = view.findViewById(R.id.home_loading);
        mTxtNoRecordMessage = view.findViewById(R.id.txt_empty_list);
        mNothingFoundImage = view.findViewById(R.id.nothing_found);
        mSpecialCategoryRecyclerView = view.findViewById(R.id.recyclerview_categories);
        mSpecialCategoryRecyclerView.setLayoutManager(mLayoutManager);
        // The initial badge count is read once here; later changes arrive through
        // updateNotificationCount.
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));

    }

    /**
     * Method is used to add/ update toolbar items.
     *
     * @param view view of fragment
     */
    protected void initializeToolBar(View view) {
        // Casts the host activity to both HomeActivity and BaseMiniPlayerActivity, so this
        // fragment must be hosted by an activity that is both; if the layout has no toolbar, every
        // toolbar field stays null.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.menu_icon);
            if (((HomeActivity) getActivity()).getDrawerLayoutInstance() != null) {
                ((HomeActivity) getActivity()).getDrawerLayoutInstance().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            ((BaseMiniPlayerActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
            mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
            // The menu icon set above is cleared once the action bar is configured; the visible
            // toolbar_back_button takes over back navigation instead.
            mToolbar.setNavigationIcon(null);
            mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
            mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeToolbarMenu();
                    getActivity().onBackPressed();
                }
            });

            calculateAndSetToolbarTitleWidth(mToolbar);
            mNotificationBadge = (RelativeLayout) mToolbar.findViewById(R.id.notification_badge);
            mToolbarSearch = (ImageView) mToolbar.findViewById(R.id.search_toolbar);
            // Search and notification badge start hidden, so their branches in the shared listener
            // only run if something makes them visible again.
            mToolbarSearch.setVisibility(View.GONE);
            mNotificationBadge.setVisibility(View.GONE);
            mDropDownIndicator = (ImageView) mToolbar.findViewById(R.id.drop_down_arrow);
            mDropDownIndicator.setVisibility(View.VISIBLE);
            // One listener serves three views and dispatches on the clicked view's id.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int id = v.getId();

                    if (id == R.id.notification_badge) {
                        closeToolbarMenu();
                        launchNotificationList();
                    } else if (id == R.id.search_toolbar) {
                        closeToolbarMenu();
                        launchSearch();
                    } else if (id == R.id.toolbar) {
                        // A toolbar tap passes a different code string depending on whether this
                        // is the themes list or the recommendations list.
                        if (mFragmentType.equals(FragmentType.THEMES_OF_DAY)) {
                            onToolbarClicked("9");
                        } else {
                            onToolbarClicked("5");
                        }
                    }
                }
            };

            mToolbarSearch.setOnClickListener(clickListener);
            mNotificationBadge.setOnClickListener(clickListener);
            mToolbar.setOnClickListener(clickListener);

            // setTitle depends on mToolbarTitle and mDropDownIndicator, both assigned above, so it
            // must stay after those lookups.
            setTitle();
            mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
            // Hidden from the start; castIconVisibility also hides it in both branches, so it
            // never becomes visible from this class.
            mMediaRouteButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    private void launchSearch() {

        // Without a connection no fragment is created and the no-network dialog is shown instead.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            SearchFragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
            bundle.putInt("selected_category", 3);
            bundle.putBoolean("selected_toolbar", true);
            // The search screen receives a toolbar descriptor built from the header colour, a
            // fixed label and the same category number put in "selected_category".
            ClassicToolBar category = new ClassicToolBar(getResources().getColor(R.color.header_brown), "Fusion", 3);
            bundle.putSerializable("CATEGORY", category);
            fragment.setArguments(bundle);
            // Replaces the child container and adds the transaction to the back stack, so back
            // returns to this list.
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, fragment, SearchFragment.class.getSimpleName(), 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();

        }
    }

    /**
     * This function will show Notification list screen
     */
    private void launchNotificationList() {
        // Pops the current back stack entry before adding the notification list to the home
        // container.
        getActivity().getSupportFragmentManager().popBackStack();
        Fragment fragment = new NotificationListFragment();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, fragment, NotificationListFragment.class.getSimpleName(), 0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * A null category name clears the title and also hides the drop-down arrow; a non-null name
     * keeps the arrow visible.
     */
    private void setTitle() {
        if (mCategoryName != null && mToolbarTitle != null) {
            mToolbarTitle.setText(mCategoryName);
        } else {
            mToolbarTitle.setText("");
            mDropDownIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * These base-class hooks are left empty because this screen has no download state or drawer
     * selection to update.
     */
    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {

    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Reuses the same helper as initUi, passing the fragment's current root view.
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * Right now we do not support casting on this page
     *
     * @param isDefault isDefault
     */
    @Override
    protected void castIconVisibility(boolean isDefault) {
        // Both branches set GONE, keeping the cast button hidden whatever the caller passes.
        if (mMediaRouteButton != null) {
            if (isDefault) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method used to validate token and get recommendations from server.
     */
    private void validateToken() {
        // Offline, the spinner is never shown and no request is made; only the dialog appears.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Picks the request by the same fragment type test as onCreateView, so the
                    // response kind always matches the adapter's data kind.
                    if (mFragmentType.equals(FragmentType.THEMES_OF_DAY)) {
                        getThemesOfDayList();
                    } else {
                        getRecommendationList();
                    }
                }

                // A failed token validation signs the user out through the host activity rather
                // than showing an error.
                @Override
                public void onFailed() {
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Method used to get themes of the day from server.
     */
    private void getThemesOfDayList() {
        // The URL depends on the current GMT date-time from DateTimeHelper, so the themes returned
        // follow the day of the request.
        Uri.Builder builder = Uri.parse(UrlConstants.getThemesOfDayUrl(DateTimeHelper.getCurrentDateTimeInGmt(getActivity()))).
                buildUpon();

        GsonRequest<ThemeOfDayResponse> gsonObjRequest = new GsonRequest<ThemeOfDayResponse>(Request.Method.GET,
                builder.toString(), ThemeOfDayResponse.class, null,
                new Response.Listener<ThemeOfDayResponse>() {
                    @Override
                    public void onResponse(ThemeOfDayResponse themeOfDayResponse) {
                        // The spinner is hidden before the detached check, unlike the
                        // recommendation path, which hides it only after that check passes.
                        hideProgressWheel();
                        if (getActivity() == null) {
                            return;
                        }

                        // A null response or null data leaves the list empty and shows no empty
                        // view, so the screen simply stays blank.
                        if (themeOfDayResponse != null && themeOfDayResponse.getData() != null) {
                            mSpecialCategoryAdapter.setThemeOfDayData(themeOfDayResponse.getData());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Theme errors go through the same handler as recommendation errors, so
                        // both lists show identical error views.
                        handelRecommendationListError(error);
                    }
                });

        // Add request to queue
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gsonObjRequest);
    }

    /**
     * Method used to get recommendations from server.
     */
    private void getRecommendationList() {
        Uri.Builder builder = Uri.parse(UrlConstants.getRecommendationListUrl()).
                buildUpon();

        GsonRequest<RecommendationsData> gsonObjRequest = new GsonRequest<RecommendationsData>(Request.Method.GET,
                builder.toString(), RecommendationsData.class, null, handelRecommendationSuccess(), handelRecommendationError());

        // Add request to queue
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gsonObjRequest);
    }

    /**
     * Returns a fresh listener per request; it drops the response when the fragment is no longer
     * attached, because getActivity is then null and views and resources must not be touched.
     */
    private Response.Listener<RecommendationsData> handelRecommendationSuccess() {
        return new Response.Listener<RecommendationsData>() {
            @Override
            public void onResponse(RecommendationsData response) {
                if (getActivity() == null) {
                    return;
                }
                handelRecommendationListSuccess(response);
            }
        };
    }


    /**
     * Mirrors the success factory: a detached fragment ignores the error, leaving the spinner
     * state unchanged.
     */
    private Response.ErrorListener handelRecommendationError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                handelRecommendationListError(error);
            }
        };
    }

    /**
     * Method handel the backend error
     */
    private void handelRecommendationListError(VolleyError error) {
        // The spinner is hidden before the message so it never overlaps the empty view.
        hideProgressWheel();
        showErrorMessage(error);
    }

    /**
     * This function is used to handel the response from server and display the recommendations.
     *
     * @param recommendationsData response from the server.
     */
    private void handelRecommendationListSuccess(RecommendationsData recommendationsData) {

        // The spinner is hidden even when the data is missing; in that case no empty view is shown
        // either.
        hideProgressWheel();
        if (recommendationsData != null && recommendationsData.getData() != null) {
            if (getActivity() == null) {
                return;
            }
            mSpecialCategoryAdapter.setData(recommendationsData.getData());
        }
    }

    /**
     * This method will hide Progress Wheel
     */
    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    /**
     * This method will show Progress Wheel
     */
    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * This method help to display error on the screen.
     *
     * @param error error response
     */
    private void showErrorMessage(VolleyError error) {

        // Prefers the server's debug message; when the body cannot be parsed, for example on a
        // timeout with no network response, the generic no-data string is used.
        ErrorMessage errorMessage = getVolleyError(error);
        if (errorMessage != null) {
            showEmptyView(errorMessage.getDebugMessage());
        } else {
            showEmptyView(getString(R.string.no_data_found));
        }
    }

    private void showEmptyView(String message) {
        mTxtNoRecordMessage.setVisibility(View.VISIBLE);
        mNothingFoundImage.setVisibility(View.VISIBLE);
        // An empty message leaves whatever text the view already shows, while the image and text
        // view are still made visible.
        if (!TextUtils.isEmpty(message)) {
            mTxtNoRecordMessage.setText(message);
        }
    }

    /**
     * @param error error response parse object to the error response object
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        // Trace: a body like {"meta":{...}} yields the meta object, which Gson maps into
        // ErrorMessage; a body without "meta", or one that is not JSON, throws JSONException and
        // returns null; a missing response or body also returns null.
        String jsonError = null;
        String innerString = null;
        JSONObject jObj = null;
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                // The bytes are decoded with the platform default charset.
                jsonError = new String(error.networkResponse.data);
            }
            if (jsonError != null && !TextUtils.isEmpty(jsonError) && !jsonError.equalsIgnoreCase("")) {
                jObj = new JSONObject(jsonError).getJSONObject("meta");
                innerString = jObj.toString();

                if (TextUtils.isEmpty(innerString)) {
                    return null;
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Type type = new TypeToken<ErrorMessage>() {
        }.getType();
        // Gson fills ErrorMessage fields whose names match keys inside meta; keys with no matching
        // field are ignored.
        return new Gson().fromJson(jObj.toString(), type);
    }

    @Override
    public void onRecommendationItemSelected(int position, Recommendation recommendation) {
        // Details open with MY_RECOMMENDATION, a different constant from the MY_RECOMMENDATIONS
        // type this list uses, along with the item's id and name.
        launchSpecialCategoryDetailsFragment(recommendation.get_id(), recommendation.getName(), FragmentType.MY_RECOMMENDATION);
    }

    @Override
    public void onThemesOfDaySelected(int position, ThemeOfDayResponse.Theme theme) {
        // The theme name and its active content are saved under fixed preference keys before
        // navigating, so they are already written when the detail fragment is created.
        ClassicPrefUtils.getInstance(getActivity()).editPrefString("theme_of_day_type_name", theme.getName());
        ClassicPrefUtils.getInstance(getActivity()).editPrefString("theme_of_day_content_name", theme.getActiveContent());
        launchSpecialCategoryDetailsFragment(theme.get_id(), theme.getName(), FragmentType.THEME_OF_DAY);
    }

    private void launchSpecialCategoryDetailsFragment(String categoryId, String categoryName, FragmentType fragmentType) {

        // Replaces the child container and adds the transaction to the back stack, so back returns
        // here; the list is rebuilt and refetched in onCreateView when its view is recreated.
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, SpecialCategoryFragment.newInstance(fragmentType, categoryId, categoryName, false), SpecialCategoryFragment.class.getSimpleName(),
                0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }
}

/*
 * Shows one category screen as a ViewPager of tabs, loaded from the server according to the
 * FragmentType passed to newInstance. onCreate reads the arguments and logs a screen visit.
 * onCreateView builds the views and toolbar, then validateToken picks one of three paths, each of
 * which renews the token before requesting data. FILM requests category details and gets one tab
 * per film language. THEME_OF_DAY requests the current story and gets audio and video tabs. Every
 * other type requests special-category details and gets tabs from song and video counts. Each path
 * replaces the pager adapter and then applies any deep-link tab set earlier through
 * setDeeplinkLanguage.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.CategoryDetailResponse;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.FilmLanguage;
import com.quavidor.classic.model.Special;
import com.quavidor.classic.model.Story;
import com.quavidor.classic.model.StoryResponse;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.custom.CustomHorizontalScrollView;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCategoryFragment extends BaseFragment {

    private static final String TAG = SpecialCategoryFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * the two must stay in step.
     */
    private static final String FRAGMENT_TYPE = "fragment_type";
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    private static final String SHOULD_SHOW_TOOLBAR_MENU = "should_show_toolbar_menu";

    private ViewPager mPager;
    private CustomHorizontalScrollView mPagerStrip;
    /**
     * Set only in onCreate from the arguments; it picks the analytics label, the request path, the
     * URL segment, the empty-view text and the toolbar click code.
     */
    private FragmentType mFragmentType;
    /**
     * The id goes into every request URL and adapter; the name becomes the initial toolbar title
     * and is passed to the adapters.
     */
    private String mSpecialCategoryId, mSpecialCategoryName;
    /**
     * Rebuilt on every successful response and set on mPager, so the pager always shows the latest
     * data.
     */
    private SpecialCategoryPagerAdapter mSpecialCategoryPagerAdapter;
    private ProgressBar mProgressBar;
    private RelativeLayout mEmptyView;
    /**
     * mEmptyText is bound in initUI, but mToolbarTitle is bound in initializeToolBar and only when
     * the layout contains a toolbar.
     */
    private ClassicTextView mEmptyText, mToolbarTitle;
    /**
     * Tab requested from outside, compared case-insensitively with the audio and video strings or
     * with film language names, once data has loaded.
     */
    private String mDeepLinkTab;
    private boolean mShouldShowToolbarMenu;
    /**
     * Holds the name of the latest theme-of-day story after a successful load.
     */
    private String mThemeName;
    /**
     * Found and hidden in initializeToolBar; onCreateView passes it to setMediaRouteButton only
     * after that call has assigned it.
     */
    private MediaRouteButton mMediaRouteButton;

    /**
     * The values travel in the arguments Bundle rather than in fields, so they are restored with
     * the fragment when the system recreates it.
     */
    public static SpecialCategoryFragment newInstance(FragmentType fragmentType,
                                                      String specialCategoryId,
                                                      String specialCategoryName,
                                                      boolean shouldShowToolbarMenu) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(FRAGMENT_TYPE, fragmentType);
        bundle.putString(CATEGORY_ID, specialCategoryId);
        bundle.putString(CATEGORY_NAME, specialCategoryName);
        bundle.putBoolean(SHOULD_SHOW_TOOLBAR_MENU, shouldShowToolbarMenu);
        SpecialCategoryFragment specialCategoryFragment = new SpecialCategoryFragment();
        specialCategoryFragment.setArguments(bundle);
        return specialCategoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turns the options menu off before the base onCreate runs.
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default and no visit event is logged.
        if (getArguments() != null) {
            mFragmentType = (FragmentType) getArguments().getSerializable(FRAGMENT_TYPE);
            mSpecialCategoryId = getArguments().getString(CATEGORY_ID);
            mSpecialCategoryName = getArguments().getString(CATEGORY_NAME);
            mShouldShowToolbarMenu = getArguments().getBoolean(SHOULD_SHOW_TOOLBAR_MENU);
            logScreenVisitEvent();
        }
    }

    /**
     * Sends the category id and name under a screen label chosen from the type, e.g. FILM is
     * logged as "Film_Music"; any type not listed in the switch logs nothing.
     */
    private void logScreenVisitEvent() {
        HashMap<String, String> props = new HashMap<>();
        props.put("Category_ID", mSpecialCategoryId);
        props.put("Category_Name",
                mSpecialCategoryName);
        switch (mFragmentType) {
            case WHATS_NEW:
                ClassicTracker.get()
                        .logScreenVisits("Whats_New", props, true);
                break;
            case MY_RECOMMENDATION:
                ClassicTracker.get()
                        .logScreenVisits("Recommendation", props, true);
                break;
            case FILM:
                ClassicTracker.get()
                        .logScreenVisits("Film_Music", props, true);
                break;
            case THEME_OF_DAY:
                ClassicTracker.get()
                        .logScreenVisits("Theme_Of_Day", props, true);
                break;
            case CLASSICAL_TALENT:
                ClassicTracker.get().logScreenVisits(
                        "Classical_Talent", props, true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initUI binds the progress bar and empty view that validateToken
        // touches, and initializeToolBar assigns mMediaRouteButton and mToolbarTitle before they
        // are used.
        View view = inflater.inflate(R.layout.fragment_special_category, container, false);
        initUI(view);
        initializeToolBar(view);
        validateToken();
        setMediaRouteButton(mMediaRouteButton);
        return view;
    }

    private void validateToken() {
        // Offline, no request is made and the empty view is shown at once; recommendations get
        // their own "not found" text.
        if (!ClassicUtil.isNetworkConnected(getActivity())) {
            mProgressBar.setVisibility(View.GONE);
            if (mFragmentType.equals(FragmentType.MY_RECOMMENDATION)) {
                mEmptyText.setText(getString(R.string.recommendations_not_found));
            } else {
                mEmptyText.setText(getString(R.string.no_data_to_display));
            }
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }
        // FILM and THEME_OF_DAY have their own token-and-load methods that also show a progress
        // wheel; all other types share the path below.
        if (mFragmentType == FragmentType.FILM) {
            validateTokenAndGetCategoryDetails();
        } else if (mFragmentType == FragmentType.THEME_OF_DAY) {
            validateTokenAndGetThemeOfDayResponse();
        } else {
            // Uses the application context for the token check; the listener methods guard against
            // the fragment having lost its activity by the time the callback runs.
            RenewTokenManager.getInstance().validateToken(getActivity().getApplicationContext(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (SpecialCategoryFragment.this.getActivity() == null) {
                                return;
                            }
                            // Runs only after a successful token renewal, so the detail request
                            // carries a fresh token.
                            getSpecialCategoryDetails();
                        }

                        @Override
                        public void onFailed() {
                            if (SpecialCategoryFragment.this.getActivity() == null) {
                                return;
                            }
                            ((BaseMiniPlayerActivity) SpecialCategoryFragment.this.getActivity()).SignOut();
                        }
                    }, TAG);
        }
    }

    /**
     * Picks the URL segment from the type, e.g. CLASSICAL_TALENT with id "42" calls
     * getSpecialCategoryDetailUrl("studios", "42"); connectivity is checked again because the
     * token renewal came in between.
     */
    private void getSpecialCategoryDetails() {
        if (!ClassicUtil.isNetworkConnected(getActivity())) {
            handleErrorCase();
            return;
        }
        String url = null;

        if (mFragmentType.equals(FragmentType.WHATS_NEW)) {
            url = UrlConstants.getSpecialCategoryDetailUrl("whatsnew",
                    mSpecialCategoryId);
        } else if (mFragmentType.equals(FragmentType.MY_RECOMMENDATION)) {
            url = UrlConstants.getSpecialCategoryDetailUrl("recommendations",
                    mSpecialCategoryId);
        } else if (mFragmentType.equals(FragmentType.CLASSICAL_TALENT)) {
            url = UrlConstants.getSpecialCategoryDetailUrl(
                    "Studios".toLowerCase(),
                    mSpecialCategoryId);
        } else {
            handelErrorCase();
            return;
        }

        // The fourth argument is null; each call builds fresh success and error listeners, so no
        // listener state is shared between requests.
        GsonRequest<Special> specialDetailRequest = new GsonRequest<Special>(Request.Method.GET,
                url, Special.class, null, handelSpecialCategoryDetalSuccessCase(), handelErrorCase());
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(specialDetailRequest);
    }

    /**
     * Ignores responses that arrive after the fragment is detached, because getString and the
     * views need an attached fragment.
     */
    private Response.Listener<Special> handelSpecialCategoryDetalSuccessCase() {
        return new Response.Listener<Special>() {
            @Override
            public void onResponse(final Special special) {
                if (!isAdded()) {
                    return;
                }

                // For recommendations the server's name replaces the name passed in the arguments.
                if (mFragmentType.equals(FragmentType.MY_RECOMMENDATION) && (mToolbarTitle != null)) {
                    mToolbarTitle.setText(special.getData().getName());
                }

                setViewPager(special.getData());
            }
        };
    }

    /**
     * Builds the tab titles in a fixed order, audio first and video second. For example songCount
     * 3 and videoCount 0 give ["Audios"] and hide the strip, while both counts above 0 give two
     * tabs with the strip visible.
     */
    private void setViewPager(Special.Data specialData) {
        ArrayList<String> mContentList = new ArrayList<>();
        if (specialData.getSongCount() > 0) {
            mContentList.add(getString(R.string.audios));
        }

        if (specialData.getVideoCount() > 0)
            mContentList.add(getString(R.string.videos));

        // A single tab, or none, needs no tab strip.
        if (mContentList.size() <= 1) {
            mPagerStrip.setVisibility(View.GONE);
        } else {
            mPagerStrip.setVisibility(View.VISIBLE);
        }

        hideProgressWheel();

        mSpecialCategoryPagerAdapter =
                new SpecialCategoryPagerAdapter(getActivity(), getChildFragmentManager(),
                        mFragmentType, mContentList, mSpecialCategoryId, mSpecialCategoryName);

        mPager.setAdapter(mSpecialCategoryPagerAdapter);
        mPagerStrip.setViewPager(mPager);

        // With zero tabs the adapter gets an empty list and no deep link is applied.
        if (mContentList.size() > 0) {
            setDeeplinkTheme();
        }
    }

    /**
     * Shared by the offline branch and the error listener: it stops the spinner and shows the
     * generic "no data" text.
     */
    private void handleErrorCase() {
        mProgressBar.setVisibility(View.GONE);
        mEmptyText.setText(getString(R.string.no_data_to_display));
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * This returns a listener that, while the fragment is attached, shows the empty view through
     * handleErrorCase, spelled differently.
     */
    private Response.ErrorListener handelErrorCase() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                handleErrorCase();
            }
        };
    }

    /**
     * The badge count is read from ClassicUtil when the view is inflated; later changes arrive
     * through updateNotificationCount.
     */
    private void initUI(View view) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPagerStrip = (CustomHorizontalScrollView) view.findViewById(R.id.pager_tab_strip);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.empty);
        mEmptyText = (ClassicTextView) view.findViewById(R.id.empty_text);
        int badgeCount = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(view, badgeCount);
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Uses getView because the badge lives in the inflated layout.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {

    }

    /**
     * Unlike the generic path, going offline here hides the spinner and asks the host to show a
     * no-network dialog instead of filling the empty view.
     */
    private void validateTokenAndGetThemeOfDayResponse() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showSongProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }
                            getThemeOfDayResponse();

                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);
        } else {
            hideProgressWheel();
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void getThemeOfDayResponse() {
        String requestURL =
                UrlConstants.getStoryUrl(mSpecialCategoryId, DateTimeHelper.getCurrentDateTimeInGmt(getActivity()));
        GsonRequest<StoryResponse> storyResponseGsonRequest =
                new GsonRequest<>(Request.Method.GET, requestURL, StoryResponse.class, null,
                        new Response.Listener<StoryResponse>() {
                            @Override
                            public void onResponse(StoryResponse response) {
                                if (!isAdded()) {
                                    return;
                                }
                                // A missing or empty data list is handled like an error without a
                                // body, so showErrorMessage(null) falls back to the "no data
                                // found" text.
                                if ((response == null) || (response.getData() == null)
                                        || response.getData().isEmpty()) {
                                    showErrorMessage(null);
                                } else {
                                    mEmptyText.setVisibility(View.GONE);
                                    handleThemeOfDaySuccessResponse(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        hideProgressWheel();
                        showErrorMessage(error);
                    }
                });

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(storyResponseGsonRequest);
    }

    /**
     * Prefers the server's debug message from the error body and falls back to a local string when
     * none can be parsed.
     */
    private void showErrorMessage(VolleyError error) {
        ErrorMessage errorMessage = getVolleyError(error);
        if (errorMessage != null) {
            showEmptyView(errorMessage.getDebugMessage());
        } else {
            showEmptyView(getString(R.string.no_data_found));
        }
    }

    /**
     * Hides the pager and strip so that only the message is visible, and clears the toolbar title,
     * which the theme path would otherwise fill from the story.
     */
    private void showEmptyView(String title) {
        mEmptyView.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.GONE);
        mPagerStrip.setVisibility(View.GONE);
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyText.setText(title);
        mToolbarTitle.setText("");
    }

    // Parses the "meta" object of the error body into an ErrorMessage.
    private ErrorMessage getVolleyError(VolleyError error) {
        // Returns null when there is no error, no response, no body, invalid JSON or no "meta"
        // key. The body is decoded with the platform default charset, and the "meta" object is
        // re-serialized and handed to Gson.
        if (error == null) {
            return null;
        }
        ErrorMessage errorMessage = null;
        NetworkResponse response = error.networkResponse;
        if ((response != null) && (error.networkResponse.data != null)) {
            JSONObject jsonObject;
            String errorString = new String(error.networkResponse.data);

            try {
                JSONObject mainTree = new JSONObject(errorString);
                jsonObject = mainTree.getJSONObject("meta");
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            if (TextUtils.isEmpty(jsonObject.toString())) {
                return null;
            }

            // A TypeToken is used here, although for a non-generic class it resolves to the same
            // type as ErrorMessage.class.
            Type errorResponseType = new TypeToken<ErrorMessage>() {
            }.getType();
            Gson gson = new Gson();

            errorMessage = gson.fromJson(jsonObject.toString(), errorResponseType);
        }
        return errorMessage;
    }

    /**
     * Only the first story in the list is used; its name becomes the toolbar title, or the title
     * is cleared when the name is null.
     */
    private void handleThemeOfDaySuccessResponse(StoryResponse response) {
        Story story = response.getData().get(0);
        if (story.getName() != null) {
            mThemeName = story.getName();
            mToolbarTitle.setText(story.getName());
        } else {
            mToolbarTitle.setText("");
        }

        if (!isAdded()) {
            return;
        }

        hideProgressWheel();
        if (getActivity() == null) {
            return;
        }

        // deepLinkTabName ends up naming the last content type present. With songs only, the tabs
        // are ["Audios"] and the name is the audio string; with both present it is the video
        // string, but it is only read in the single-tab case below.
        ArrayList<String> themeOfDayTabList = new ArrayList<>();
        String deepLinkTabName = "";
        if (story.getSongs().size() > 0) {
            deepLinkTabName = getString(R.string.audio);
            themeOfDayTabList.add(getString(R.string.audios));
        }

        if (story.getVideos().size() > 0) {
            deepLinkTabName = getString(R.string.video);
            themeOfDayTabList.add(getString(R.string.videos));
        }

        // Saves the story's name and active content to preferences under fixed keys.
        ClassicPrefUtils.getInstance(getActivity())
                .editPrefString("theme_of_day_type_name", story.getName());
        ClassicPrefUtils.getInstance(getActivity())
                .editPrefString("theme_of_day_content_name", story.getActiveContent());
        // This constructor takes the whole Story, unlike the generic path, which passes the
        // category id.
        mSpecialCategoryPagerAdapter = new SpecialCategoryPagerAdapter(getActivity(),
                getChildFragmentManager(), mFragmentType, themeOfDayTabList, story, story.getName());

        mPager.setAdapter(mSpecialCategoryPagerAdapter);

        // With one tab there is no strip; if the deep link asked for the other content type, a
        // dialog explains that the tab is missing.
        if (themeOfDayTabList.size() == 1) {
            if ((mDeepLinkTab != null) && !deepLinkTabName.equalsIgnoreCase(
                    mDeepLinkTab)) {
                showNoContentDialog();
            }
            mPagerStrip.setVisibility(View.GONE);
        } else {
            mPagerStrip.setViewPager(mPager);
            setDeeplinkTheme();
        }
    }

    /**
     * Shows an informational dialog with a single OK button whose action does nothing.
     */
    private void showNoContentDialog() {
        AlertDialogFragment alertDialog =
                AlertDialogFragment.create(getString(R.string.content_not_found),
                        getString(R.string.content_tab_not_found), getString(R.string.ok), null,
                        new AlertDialogFragment.AlertPositiveActionListener() {
                            @Override
                            public void onPositiveAction() {
                            }
                        }, null, 0);
        alertDialog.show(getChildFragmentManager(), AlertDialogFragment.class.getSimpleName());

    }

    /**
     * Maps the deep-link text to a page, audio to 0 and video to 1, ignoring case; any other text
     * leaves the current page unchanged.
     */
    private void setDeeplinkTheme() {
        if (mDeepLinkTab == null) {
            return;
        }
        if (getString(R.string.audio).equalsIgnoreCase(mDeepLinkTab)) {
            mPager.setCurrentItem(0);
        } else if (getString(R.string.video).equalsIgnoreCase(mDeepLinkTab)) {
            mPager.setCurrentItem(1);
        }
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    protected void castIconVisibility(boolean isVisible) {

    }

    /**
     * Same shape as the theme-of-day method: show the spinner, renew the token, then request data,
     * and show the host's no-network dialog when offline.
     */
    private void validateTokenAndGetCategoryDetails() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showSongProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            if (!isAdded()) {
                                return;
                            }
                            getCategoryDetail();
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);
        } else {
            hideProgressWheel();
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void getCategoryDetail() {
        String requestUrl = UrlConstants.getCategoryDetailUrl(mSpecialCategoryId);
        GsonRequest<CategoryDetailResponse> categoryDetailResponseGsonRequest =
                new GsonRequest<>(Request.Method.GET, requestUrl, CategoryDetailResponse.class, null,
                        handelCategoryDetailSuccess(), handelCategoryDetailError());

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(categoryDetailResponseGsonRequest);
    }

    /**
     * On failure only the spinner is hidden; no empty-view message is shown on this path.
     */
    private Response.ErrorListener handelCategoryDetailError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                hideProgressWheel();
            }
        };
    }

    /**
     * Builds one page per film language from the response and then applies a deep link by
     * language, if one is set.
     */
    private Response.Listener<CategoryDetailResponse> handelCategoryDetailSuccess() {
        return new Response.Listener<CategoryDetailResponse>() {
            @Override
            public void onResponse(final CategoryDetailResponse response) {
                if (!isAdded()) {
                    return;
                }

                hideProgressWheel();
                if (getActivity() == null) {
                    return;
                }
                mSpecialCategoryPagerAdapter =
                        new SpecialCategoryPagerAdapter(getActivity(), getChildFragmentManager(),
                                mFragmentType, response.getData().getLanguages(),
                                mSpecialCategoryName);

                mPager.setAdapter(mSpecialCategoryPagerAdapter);

                mPagerStrip.setViewPager(mPager);

                if (mFragmentType == FragmentType.FILM) {
                    // Each page selection logs the tab's display text under the film analytics
                    // label.
                    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // The position indexes the same languages list that was given to the
                            // adapter.
                            String tabName = response.getData().getLanguages().get(position).getText();
                            logTabChangeEvent(tabName);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });


                }

                if (mDeepLinkTab != null) {
                    deepLinkLanguage(response.getData().getLanguages());
                }
            }
        };
    }

    /**
     * Logs the tab change with the "Film_Music" label and the tab name as its only property.
     */
    private void logTabChangeEvent(String tabName) {
        HashMap<String, String> props = new HashMap<>();
        props.put("Tab_Name", tabName);
        ClassicTracker.get()
                .logScreenVisits("Film_Music", props, true);
    }

    /**
     * Selects, with animation, the first language whose getLanguage value matches the deep link
     * ignoring case; with no match the pager stays on its current page.
     */
    private void deepLinkLanguage(ArrayList<FilmLanguage> titleList) {
        if (titleList == null) {
            return;
        }

        for (int index = 0; index < titleList.size(); index++) {
            if (mDeepLinkTab.equalsIgnoreCase(titleList.get(index).getLanguage())) {
                mPager.setCurrentItem(index, true);
                break;
            }
        }
    }

    private void showSongProgressWheel() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressWheel() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected int getInitialDelay() {
        // Returns zero.
        return 0;
    }

    @Override
    protected void initializeUi() {

    }

    /**
     * Does all of its work only when the layout contains a toolbar; the casts require the host to
     * be a HomeActivity that is also a BaseMiniPlayerActivity.
     */
    protected void initializeToolBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            mToolbarTitle = (ClassicTextView) toolbar.findViewById(R.id.title_toolbar);
            ImageView searchIconToolBar = (ImageView) toolbar.findViewById(R.id.search_toolbar);
            RelativeLayout notificationBadge =
                    (RelativeLayout) toolbar.findViewById(R.id.notification_badge);
            toolbar.setNavigationIcon(R.drawable.menu_icon);

            HomeActivity homeActivity = (HomeActivity) getActivity();

            // Unlocks the navigation drawer if the host has one, so this screen can open it.
            if (homeActivity.getDrawerLayoutInstance() != null) {
                homeActivity.getDrawerLayoutInstance().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            ((BaseMiniPlayerActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }

            ImageView dropDownArrow = (ImageView) toolbar.findViewById(R.id.drop_down_arrow);
            // The theme-of-day title starts blank and is filled from the story response; the
            // drop-down arrow shows only with a name and the menu flag set.
            if ((TextUtils.isEmpty(mSpecialCategoryName)) || mFragmentType == FragmentType.THEME_OF_DAY) {
                mToolbarTitle.setText("");
                dropDownArrow.setVisibility(View.GONE);
            } else {
                mToolbarTitle.setText(mSpecialCategoryName);
                if (mShouldShowToolbarMenu) {
                    dropDownArrow.setVisibility(View.VISIBLE);
                }
            }

            // Removes the menu navigation icon set above and shows the layout's own back button
            // instead, while hiding search and notifications.
            toolbar.setNavigationIcon(null);
            toolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
            searchIconToolBar.setVisibility(View.GONE);
            notificationBadge.setVisibility(View.GONE);

            // One listener serves four views and dispatches on the id of the clicked view.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.notification_badge) {
                        closeToolbarMenu();
                        launchNotificationList();
                    } else if (id == R.id.search_toolbar) {
                        closeToolbarMenu();
                        launchSearch();
                    } else if (id == R.id.toolbar_back_button) {
                        closeToolbarMenu();
                        getActivity().onBackPressed();
                    } else if (id == R.id.toolbar) {
                        switch (mFragmentType) {
                            case WHATS_NEW:
                                onToolbarClicked("3");
                                break;
                            case MY_RECOMMENDATION:
                                if (mShouldShowToolbarMenu) {
                                    onToolbarClicked("4");
                                }
                                break;
                            case FILM:
                                onToolbarClicked("8");
                                break;
                            case CLASSICAL_TALENT:
                                onToolbarClicked("11");
                                break;
                        }
                    }
                }
            };

            searchIconToolBar.setOnClickListener(listener);
            notificationBadge.setOnClickListener(listener);
            toolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(listener);
            toolbar.setOnClickListener(listener);
            mMediaRouteButton = (MediaRouteButton) toolbar.findViewById(R.id.media_route_button);
            mMediaRouteButton.setVisibility(View.GONE);
            // Runs last, after the visibility of the toolbar items has been decided, since the
            // title width is computed from the toolbar.
            calculateAndSetToolbarTitleWidth(toolbar);
        }
    }

    /**
     * Opens a general search with fixed arguments: category 3, a header_brown toolbar labelled
     * "Fusion", and the selected-toolbar flag set.
     */
    private void launchSearch() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Search_Type",
                    Constants.SearchType.SEARCH_TYPE_GENERAL);
            bundle.putInt("selected_category",
                    3);
            bundle.putBoolean("selected_toolbar", true);
            bundle.putSerializable("CATEGORY",
                    new ClassicToolBar(getResources().getColor(R.color.header_brown),
                            "Fusion",
                            3));
            searchFragment.setArguments(bundle);
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment,
                    SearchFragment.class.getSimpleName(), 0, 0,
                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void launchNotificationList() {
        // Pops the current back-stack entry before adding the notification list to the home
        // container.
        getActivity().getSupportFragmentManager().popBackStack();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container,
                new NotificationListFragment(), NotificationListFragment.class.getSimpleName(),
                0, 0, FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Takes effect only if it is set before a response arrives, because the deep link is read only
     * while a successful response is being handled.
     */
    public void setDeeplinkLanguage(String deepLinkTab) {
        mDeepLinkTab = deepLinkTab;
    }
}

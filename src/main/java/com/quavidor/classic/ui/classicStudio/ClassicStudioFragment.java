/*
 * Shows one studio's content as swipeable tabs, a video list and a TV page, under a toolbar with
 * search, notifications and back controls. The studio id, live-talent flag and category name come
 * from the argument bundle built by newInstance and are read in onAttach. onCreateView builds the
 * toolbar and views, then validates the access token and requests the studio detail with Volley.
 * The success callback builds the pager adapter, binds the tab strip and jumps to a deeplinked tab
 * if one was set. A failed token check signs the user out, and a failed request shows the server's
 * error text or a generic message in the empty layout.
 */
package com.quavidor.classic.ui.classicStudio;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.SwipeViewPager;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.Studio;
import com.quavidor.classic.model.StudioResponse;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.custom.CustomHorizontalScrollView;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.video.TextureVideoFragment;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicStudioFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        VideoPlayerEventsListener {

    private static final String TAG = ClassicStudioFragment.class.getSimpleName();
    /**
     * Bundle keys shared by newInstance and onAttach; the studio id uses the literal "studio_id"
     * key in both places instead of a constant.
     */
    private static final String IS_LIVE_TALENT = "is_live_talent";
    private static final String CATEGORY_NAME = "category_name";

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    private SwipeViewPager mPager;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private ClassicStudioPagerAdapter mPagerAdapter;

    private ClassicTextView mEmptyView;
    private LinearLayout mEmptyLayout;

    /**
     * Set through setDeeplinkTab and read only when the studio response arrives, so it has to be
     * set before the request completes to have any effect.
     */
    private String mDeeplinkTab;
    private String mStudioId;
    private ClassicTextView mToolBarText;
    private MediaRouteButton mMediaRouteButton;
    private boolean mIsLiveTalent;
    private String mCategoryName;

    /**
     * The values go into arguments rather than fields so they survive the fragment being
     * recreated; onAttach copies them back into the fields.
     */
    public static ClassicStudioFragment newInstance(String studioId, boolean isLiveTalent, String categoryName) {

        ClassicStudioFragment fragment = new ClassicStudioFragment();

        Bundle args = new Bundle();
        args.putString("studio_id", studioId);
        args.putBoolean(IS_LIVE_TALENT, isLiveTalent);
        args.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(args);

        return fragment;
    }

    public ClassicStudioFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the arguments here so mIsLiveTalent is known before onCreateView picks the toolbar
     * title. The screen-visit event is logged only when arguments exist.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mStudioId = getArguments().getString("studio_id");
            mIsLiveTalent = getArguments().getBoolean(IS_LIVE_TALENT);
            mCategoryName = getArguments().getString(CATEGORY_NAME);
            logScreenVisitEvent();
        }
    }

    /**
     * Logs a visit with no extra parameters; tab-level visits are logged separately by the pager's
     * page listener with a Tab_Name entry.
     */
    private void logScreenVisitEvent() {
        if(mIsLiveTalent){
            ClassicTracker.get().logScreenVisits("Live_Talent",null,true);
        } else {
            ClassicTracker.get().logScreenVisits("Classical_Studio",null,true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.classic_studio_fragment, container, false);
        // Order matters: initToolBar assigns mMediaRouteButton before it is passed on, and
        // initializeUI assigns mProgressBar and mEmptyView, which the token check uses at once.
        initToolBar(view);
        setMediaRouteButton(mMediaRouteButton);
        initializeUI(view);
        validateTokenAndFetchStudioDetail();
        return view;
    }

    /**
     * Offline, no request is made and the no-network dialog is shown with the empty view visible.
     * Online, the spinner stays up until the token callback or the later Volley callback hides it.
     */
    private void validateTokenAndFetchStudioDetail(){
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgressBar();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {
                            // The token check is asynchronous; if the fragment is no longer
                            // attached, calling getString or getActivity from here could fail, so
                            // the result is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            getStudioDetail();
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded()) {
                                return;
                            }
                            hideProgressBar();
                            launchLoginScreen();
                        }
                    },
                    TAG);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Issues a GET for the studio detail with no extra headers; the response is parsed into
     * StudioResponse and passed to the listeners built below.
     */
    private void getStudioDetail() {
        String url = UrlConstants.getStudioDetailUrl(mStudioId);
        GsonRequest<StudioResponse> videoListRequest = new GsonRequest<StudioResponse>(Request.Method.GET,
                url,
                StudioResponse.class,
                null,
                handelStudioResponseSuccess(),
                handelVideoResponseError());
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(videoListRequest);
    }

    /**
     * The listener checks isAdded because Volley delivers on the main thread even after the user
     * has left the screen.
     */
    private Response.ErrorListener handelVideoResponseError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                handleVideoListFailureResponse(error);
            }
        };
    }

    /**
     * Prefers the debug message from the response body's meta object; when no body exists or it
     * cannot be parsed, the generic no-data string is shown.
     */
    private void handleVideoListFailureResponse(VolleyError error) {
        ErrorMessage volleyErrorMessage = getVolleyError(error);

        if (volleyErrorMessage != null) {
            mEmptyView.setText(volleyErrorMessage.getDebugMessage());
        } else {
            mEmptyView.setText(getString(R.string.no_data_to_display));
        }
        mProgressBar.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private Response.Listener<StudioResponse> handelStudioResponseSuccess() {

        return new Response.Listener<StudioResponse>() {
            @Override
            public void onResponse(StudioResponse studioResponse) {
                // Steps after this depend on each other: the adapter must be set before the strip
                // binds to the pager, and the deeplink jump needs the pages to exist.
                if (!isAdded()) {
                    return;
                }
                hideProgressBar();
                setViewPager(studioResponse.getData());
                initPagerSlidingStrip();
                deeplinkTab(studioResponse);

            }
        };
    }

    /**
     * Matches the deeplink text against the localized tab titles, ignoring case. The video tab
     * maps to page 0 and the TV tab to page 1; when the studio lacks that tab, a content-not-found
     * popup is shown. Any other deeplink value is ignored.
     */
    private void deeplinkTab(StudioResponse studioResponse){
        if (mDeeplinkTab != null) {
            if (mDeeplinkTab.equalsIgnoreCase(getString(R.string.videos))) {
                    if(studioResponse.getData().getTabs().contains("video")){
                        initCurrentPage(0);
                    } else {
                        ClassicUtil.showPopupMessage(getActivity(), getString(R.string.content_not_found),getString(R.string.content_tab_not_found));
                    }
            } else if (mDeeplinkTab.equalsIgnoreCase(getString(R.string.tv))) {
                if(studioResponse.getData().getTabs().contains("tv")){
                    initCurrentPage(1);
                } else {
                    ClassicUtil.showPopupMessage(getActivity(), getString(R.string.content_not_found),getString(R.string.content_tab_not_found));
                }
            }
        }
    }


    /**
     * Casts the host activity, so this fragment expects to live inside a BaseMiniPlayerActivity.
     */
    private void launchLoginScreen() {
        ((BaseMiniPlayerActivity) getActivity()).SignOut();
    }

    /**
     * The title starts from the live-talent flag and is replaced by the studio name once the
     * response arrives. The drop-down arrow, search icon and notification badge are made visible
     * here.
     */
    private void initToolBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolBarText = view.findViewById(R.id.title_toolbar);
        if(mIsLiveTalent){
            mToolBarText.setText(getString(R.string.live_concerts));
        } else {
            mToolBarText.setText(getString(R.string.classical_studio));
        }


        RelativeLayout notificationCounterLayout = (RelativeLayout) mToolbar.findViewById(R.id.notification_badge);
        ImageView searchIcon = (ImageView) mToolbar.findViewById(R.id.search_toolbar);

        View downArrowView = mToolbar.findViewById(R.id.drop_down_arrow);
        downArrowView.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        notificationCounterLayout.setVisibility(View.VISIBLE);

        // Each icon gets its own listener but both branch on the clicked view's id, so the badge
        // runs the notification branch and the search icon runs the search branch.
        notificationCounterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.notification_badge) {
                    closeToolbarMenu();
                    launchNotificationList();
                } else if (id == R.id.search_toolbar) {
                    closeToolbarMenu();
                    launchSearch();
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.notification_badge) {
                    closeToolbarMenu();
                    launchNotificationList();
                } else if (id == R.id.search_toolbar) {
                    closeToolbarMenu();
                    launchSearch();
                }
            }
        });

        // Removes the toolbar's built-in navigation icon and relies on the custom back button,
        // whose clicks go to this fragment's onClick.
        mToolbar.setNavigationIcon(null);
        View backButtonView = mToolbar.findViewById(R.id.toolbar_back_button);
        backButtonView.setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(this);


        // Tapping the toolbar body passes a value chosen by the live-talent flag to
        // onToolbarClicked.
        mToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsLiveTalent){
                    onToolbarClicked("12");
                }else{
                    onToolbarClicked("2");
                }
            }
        });

        // Runs after the toolbar icons are made visible, so the width calculation sees the final
        // set of visible views.
        calculateAndSetToolbarTitleWidth(mToolbar);
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    private void initializeUI(View view) {
        mProgressBar = view.findViewById(R.id.progress_bar);
        mPager = (SwipeViewPager) view.findViewById(R.id.pager);
        // Two off-screen pages keep both tabs alive at once, so the TV page is not destroyed while
        // the video page is shown and the reverse.
        mPager.setOffscreenPageLimit(2);
        mPagerSlidingStrip = (CustomHorizontalScrollView) view.findViewById(R.id.pager_tab_strip);
        mPagerSlidingStrip.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mEmptyView = (ClassicTextView) view.findViewById(R.id.empty_view);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // Shows the stored notification count as soon as the view exists; later changes arrive
        // through updateNotificationCount.
        int notificationCount = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(view, notificationCount);
    }

    /**
     * Page titles are added in a fixed order, video then TV, whatever order the server lists them
     * in, which matches the adapter's position 0 video list and position 1 TV page. Example: tabs
     * ["tv","video"] still gives pages "Videos","TV".
     */
    private void setViewPager(Studio studio) {
        ArrayList<String> tabs = studio.getTabs();
        ArrayList<String> mStudioPageList = new ArrayList<>();
        if(tabs.contains("video")){
            mStudioPageList.add(getString(R.string.videos));
        }
        if(tabs.contains("tv")){
            mStudioPageList.add(getString(R.string.tv));
        }

        // Visibility of the strip is based on the server's tab count, not on how many titles were
        // recognized above.
        if(tabs.size() == 1){
            mPagerSlidingStrip.setVisibility(View.GONE);
        } else {
            mPagerSlidingStrip.setVisibility(View.VISIBLE);
        }

        if(studio.getName() != null){
            mToolBarText.setText(studio.getName());
        }

        // Uses the child fragment manager so the tab fragments belong to this fragment, and passes
        // this fragment as the video player events listener for the TV page.
        mPagerAdapter = new ClassicStudioPagerAdapter(getChildFragmentManager(),
                mStudioPageList,
                studio,
                mStudioId,
                this,
                mIsLiveTalent);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                HashMap<String,String> map = new HashMap<>();
                // Position 0 is logged as Videos and every other position as TV, each under the
                // screen name chosen by the live-talent flag.
                if(position == 0){
                    map.put("Tab_Name","Videos");
                    if(mIsLiveTalent){
                        ClassicTracker.get().logScreenVisits("Live_Talent",map,true);
                    } else {
                        ClassicTracker.get().logScreenVisits("Classical_Studio",map,true);
                    }
                } else {
                    map.put("Tab_Name","TV");
                    if(mIsLiveTalent){
                        ClassicTracker.get().logScreenVisits("Live_Talent",map,true);
                    } else {
                        ClassicTracker.get().logScreenVisits("Classical_Studio",map,true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Call before the studio response arrives; the value is consumed once in deeplinkTab.
     */
    public void setDeeplinkTab(String deeplinkTab){
        mDeeplinkTab = deeplinkTab;
    }

    /**
     * The strip also reports page changes to this fragment, whose own page callbacks are empty;
     * tab analytics come from the listener added in setViewPager.
     */
    private void initPagerSlidingStrip() {
        mPagerSlidingStrip.setViewPager(mPager);
        mPagerSlidingStrip.setOnPageChangeListener(this);
    }

    /**
     * Smooth-scrolls to the page, which also fires the pager's onPageSelected analytics.
     */
    private void initCurrentPage(int position) {
        mPager.setCurrentItem(position, true);
    }

    @Override
    protected void updateDownloadInfo() {
    }

    /**
     * getView can be null if the view is gone, which is passed on to setNotificationCount as is.
     */
    @Override
    protected void updateNotificationCount(int notificationCount) {
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment currentFragment) {
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle notificationExtras) {
    }

    @Override
    protected void castIconVisibility(boolean visibility) {
        if (mMediaRouteButton != null) {
            if (visibility) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initializeUi() {

    }

    /**
     * Only the toolbar back button is wired to this listener; it closes the toolbar menu before
     * delegating to the activity's back handling.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.toolbar_back_button) {
            closeToolbarMenu();
            getActivity().onBackPressed();
        }
    }


    private void addAccessToken(Map<String, String> headers, Context context) {
        if (!TextUtils.isEmpty(ClassicUtil.getAccessToken(getActivity()))) {
            headers.put("Authorization", "Bearer " + ClassicUtil.getAccessToken(getActivity()));
        }
    }


    /**
     * Reads the raw error body as a string with the platform default charset, takes its "meta"
     * object and maps that to ErrorMessage with Gson. Returns null when there is no network
     * response or body.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        String volleyErrorMessage;
        if (error.networkResponse != null && error.networkResponse.data != null) {
            volleyErrorMessage = new String(error.networkResponse.data);
            try {
                // getJSONObject throws JSONException when the body is not JSON or has no meta
                // object; that exception is caught below and the method returns null.
                JSONObject jsonObject = new JSONObject(volleyErrorMessage).getJSONObject("meta");
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    Type errorMessageType = new TypeToken<ErrorMessage>() {
                    }.getType();
                    Gson gson = new Gson();
                    return gson.fromJson(jsonObject.toString(), errorMessageType);
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Landscape hides the toolbar and tab strip and turns paging off through setPagingEnabled;
     * portrait turns paging back on and shows both again.
     */
    @Override
    public void onConfigurationChange(Configuration newConfig, int oldOrientation) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPager.setPagingEnabled(false);
            mToolbar.setVisibility(View.GONE);
            mPagerSlidingStrip.setVisibility(View.GONE);
        } else {
            mPager.setPagingEnabled(true);
            mToolbar.setVisibility(View.VISIBLE);
            mPagerSlidingStrip.setVisibility(View.VISIBLE);
        }

    }

    private void launchNotificationList() {
        // Pops the top back-stack entry before adding the notification list to the home container.
        getActivity().getSupportFragmentManager().popBackStack();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, new NotificationListFragment(),
                "NotificationListFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Opens a general search with a fixed category preset and toolbar colour, replacing the
     * content of the child sub-container; offline, it shows the no-network dialog instead.
     */
    private void launchSearch() {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
            bundle.putInt("selected_category", 3);
            bundle.putBoolean("selected_toolbar", true);
            bundle.putSerializable("CATEGORY",
                    new ClassicToolBar(getResources().getColor(R.color.header_brown), getString(R.string.category_fusion), 3));
            searchFragment.setArguments(bundle);
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment,
                    "SearchFragment", 0, 0, BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);

        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Scans only fragments the adapter currently holds, so it returns null before the studio
     * loads, when no TV page exists, or when that page has been destroyed.
     */
    public TextureVideoFragment getTvTextureFragment(){
        if(mPagerAdapter == null){
            return null;
        }
        for(int i=0; i < mPagerAdapter.getCount(); i++){
            Fragment fragment = mPagerAdapter.getRegisteredFragment(i);
            if(fragment != null && fragment instanceof ClassicTvFragment){
                return ((ClassicTvFragment)fragment).getTextureVideoFragment();
            }
        }
        return null;
    }

    /**
     * Same scan as getTvTextureFragment, returning the first ClassicTvFragment found or null.
     */
    public ClassicTvFragment getTvFragment(){
        if(mPagerAdapter == null){
            return null;
        }
        for(int i=0; i < mPagerAdapter.getCount(); i++){
            Fragment fragment = mPagerAdapter.getRegisteredFragment(i);
            if(fragment != null && fragment instanceof ClassicTvFragment){
                return (ClassicTvFragment)fragment;
            }
        }
        return null;
    }
}

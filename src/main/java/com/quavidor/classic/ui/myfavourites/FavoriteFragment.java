/*
 * Builds the favourites screen: a toolbar with back, search and notification controls above a
 * two-tab pager of audio and video favourites, whose adapter gets the tab titles. onCreateView
 * wires it in order: the toolbar first, since it finds the cast button that setMediaRouteButton
 * receives, then the pager and its adapter, then the tab strip, which needs the adapter already
 * set. The screen visit and each tab switch are logged to ClassicTracker under "My_Favourite".
 * Toolbar taps either load another fragment through mFragmentInteractionListener or go back
 * through the activity.
 */
package com.quavidor.classic.ui.myfavourites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.custom.CustomHorizontalScrollView;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The page listener is implemented only so the fragment can register with the tab strip, where its
 * callbacks do nothing; tab analytics come from a separate listener added to the pager in
 * setViewPager.
 */
public class FavoriteFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final static String TAG = "FavoriteFragment";
    private ViewPager mPager;
    private Toolbar mToolbar;
    private ClassicTextView mToolBarTitle;
    private ImageView mToolbarSearch;
    private RelativeLayout mNotificationBadge;
    private CustomHorizontalScrollView mPagerSlidingStrip;
    private MyFavouritePagerAdapter mPagerAdapter;
    private MediaRouteButton mMediaRouteButton;
    public ClassicTextView mToolbarTitle;

    public static FavoriteFragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.my_favourites_fragment, container, false);
        // Must run before setMediaRouteButton, because mMediaRouteButton is only assigned inside
        // initToolBar and would otherwise still be null.
        initToolBar(view);
        setMediaRouteButton(mMediaRouteButton);
        // Assigns mPager and sets its adapter, so it has to precede initCurrentPage and
        // initPagerSlidingStrip, which both use the pager.
        initializeUI(view);
        initCurrentPage(0);
        initPagerSlidingStrip();
        logScreenVisitEvent();
        return view;
    }

    private void logScreenVisitEvent() {
        ClassicTracker.get().logScreenVisits("My_Favourite", null, true);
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

    private void setViewPager() {
        // The list's size sets the tab count and its entries the tab titles, so its order must
        // match the positions in MyFavouritePagerAdapter.getItem: index 0 audios, index 1 videos.
        ArrayList<String> studioPageList = new ArrayList<>();
        studioPageList.add(getString(R.string.audios));
        studioPageList.add(getString(R.string.videos));

        mPagerAdapter = new MyFavouritePagerAdapter(getChildFragmentManager(), studioPageList);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                HashMap<String, String> contextCategory = new HashMap<>();
                // Any position other than 0 is logged as Videos; selecting position 1 sends
                // {Tab_Name=Videos} with the same screen name as the initial visit.
                if (position == 0) {
                    contextCategory.put("Tab_Name", "Audios");
                } else {
                    contextCategory.put("Tab_Name", "Videos");
                }
                ClassicTracker.get().logScreenVisits("My_Favourite", contextCategory, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * initialize views
     */
    private void initializeUI(View view) {
        mPager = (ViewPager) view.findViewById(R.id.fav_pager);
        mPagerSlidingStrip = (CustomHorizontalScrollView) view.findViewById(R.id.pager_tab_strip);
        mPagerSlidingStrip.setVisibility(View.VISIBLE);

        // Passes the freshly inflated view directly because getView() still returns null while
        // onCreateView is running.
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        setViewPager();
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    private void initPagerSlidingStrip() {
        // Relies on setViewPager having already attached the adapter to mPager.
        mPagerSlidingStrip.setViewPager(mPager);
        mPagerSlidingStrip.setOnPageChangeListener(this);
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {

    }

    /**
     * initialize toolbar and handle click listener
     */
    private void initToolBar(final View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolBarTitle = (ClassicTextView) view.findViewById(R.id.title_toolbar);
        mToolBarTitle.setText(getString(R.string.my_favourites));
        mNotificationBadge = (RelativeLayout) mToolbar.findViewById(R.id.notification_badge);
        mToolbarSearch = (ImageView) mToolbar.findViewById(R.id.search_toolbar);
        mToolbarSearch.setVisibility(View.VISIBLE);
        mNotificationBadge.setVisibility(View.VISIBLE);
        ImageView drop_down_arrow = (ImageView) mToolbar.findViewById(R.id.drop_down_arrow);
        drop_down_arrow.setVisibility(View.VISIBLE);


        // One listener serves three views and dispatches on the clicked view's id; the back button
        // is wired to the fragment's own onClick instead.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.notification_badge:
                        closeToolbarMenu();
                        launchNotificationList();
                        break;
                    case R.id.search_toolbar:
                        closeToolbarMenu();
                        launchSearch();
                        break;
                    case R.id.toolbar:
                        onToolbarClicked("7");
                        break;
                }
            }
        };

        // Clears the standard navigation icon so the custom back button shown next is the only
        // back control.
        mToolbar.setNavigationIcon(null);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(this);
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
        mToolbar.setOnClickListener(onClickListener);
        mToolbarSearch.setOnClickListener(onClickListener);
        mNotificationBadge.setOnClickListener(onClickListener);
        calculateAndSetToolbarTitleWidth(mToolbar);
    }

    private void initCurrentPage(int position) {
        mPager.setCurrentItem(position, true);
    }

    private void launchNotificationList() {
        // Two entries are popped from the activity's back stack before the notification list is
        // added to home_frame_container with its own back stack entry.
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().getSupportFragmentManager().popBackStack();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container,
                new NotificationListFragment(), "NotificationListFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * launch search fragment
     */
    private void launchSearch() {
        // Without a connection no fragment is loaded and only the no-network dialog is shown.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
            bundle.putInt("selected_category", 3);
            bundle.putBoolean("selected_toolbar", true);
            ClassicToolBar toolBar = new ClassicToolBar(getResources().getColor(R.color.header_brown), "Fusion", 3);
            bundle.putSerializable("CATEGORY", toolBar);
            searchFragment.setArguments(bundle);
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment, "SearchFragment", 0, 0,
                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else
            mFragmentInteractionListener.showNoNetworkDialog();
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Uses getView(), which is null before onCreateView returns and after the fragment's view
        // is destroyed.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    protected void castIconVisibility(boolean isVisible) {
        if (mMediaRouteButton != null) {
            if (isVisible)
                mMediaRouteButton.setVisibility(View.GONE);
            else
                mMediaRouteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button registers this listener; it closes the toolbar menu before
        // handing navigation back to the activity.
        switch (view.getId()) {
            case R.id.toolbar_back_button:
                closeToolbarMenu();
                getActivity().onBackPressed();
                break;
        }
    }
}

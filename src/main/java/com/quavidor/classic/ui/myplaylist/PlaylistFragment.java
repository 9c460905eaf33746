/*
 * Hosts the My Playlists screen: a toolbar with back, search and notification actions, a tab
 * strip, and a pager with audio and video playlist tabs. onAttach requires the activity to
 * implement both PlaylistListener and VideoController. onCreateView builds the toolbar first, then
 * the pager, registering this fragment as the tabs' OnPlayListListener. It then selects the first
 * tab, links the tab strip and logs the visit. The tabs report playlist-count changes, which are
 * summed into a toolbar badge. The sum is reset to zero whenever the user leaves for search,
 * notifications or a playlist's detail.
 */
package com.quavidor.classic.ui.myplaylist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.custom.CustomHorizontalScrollView;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaylistFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OnPlayListListener {

    private static final String TAG             = PlaylistFragment.class.getSimpleName();

    private CustomHorizontalScrollView mPagerSlidingStrip;
    private MediaRouteButton           mMediaRouteButton;
    private ViewPager                  mPager;
    private MyPlaylistPagerAdapter     mPagerAdapter;
    private Toolbar                    mToolbar;
    private RelativeLayout             mNotificationBadge;
    private ImageView                  mToolbarSearch;
    private ClassicTextView            mToolbarTitle;
    private PlaylistListener           mPlaylistListener;
    private VideoController            mVideoController;

    /**
     * A running sum of the changes passed to updatedPlayListCount; the toolbar badge shows it only
     * while it is non-zero.
     */
    private int                        mPlaylistCount   = 0;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting at attach time fails at once with a clear message, instead of failing later
            // when a playlist is opened.
            mPlaylistListener = (PlaylistListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement PlaylistListener");
        }

        try {
            mVideoController = (VideoController) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString() + " must implement VideoController");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_playlist_fragment, container, false);
        // The order matters: initToolBar assigns mMediaRouteButton before it is passed on, and
        // initializeUI assigns mPager and mPagerSlidingStrip before the next two calls use them.
        initToolBar(rootView);
        getActivity().invalidateOptionsMenu();
        setMediaRouteButton(mMediaRouteButton);
        initializeUI(rootView);
        initCurrentPage(0);
        initPagerSlidingStrip();
        logScreenVisitEvent();
        return rootView;
    }

    private void setViewPager() {
        // Two titles, so the pager adapter shows only its audio (0) and video (1) tabs.
        ArrayList<String> mStudioPageList = new ArrayList<String>();
        mStudioPageList.add(getString(R.string.audios));
        mStudioPageList.add(getString(R.string.videos));

        mPagerAdapter = new MyPlaylistPagerAdapter(getChildFragmentManager(), mStudioPageList, mVideoController);
        // Must come before setAdapter, because the adapter gives the listener only to fragments it
        // creates afterwards.
        mPagerAdapter.setPlayListResponseListener(this);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                HashMap<String, String> hashMap = new HashMap<>();

                // Any position other than 0 is logged as the Videos tab.
                if (position == 0) {
                    hashMap.put("Tab_Name", "Audios");
                } else {
                    hashMap.put("Tab_Name", "Videos");
                }

                ClassicTracker.get().logScreenVisits("My_Playlists", hashMap, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initializeUI(View rootView) {
        mPager = (ViewPager) rootView.findViewById(R.id.fav_pager);
        mPagerSlidingStrip = (CustomHorizontalScrollView) rootView.findViewById(R.id.pager_tab_strip);
        mPagerSlidingStrip.setVisibility(View.VISIBLE);
        // Seeds the badge with the stored notification count; updateNotificationCount refreshes it
        // later.
        setNotificationCount(rootView, ClassicUtil.getNotificationCount(getActivity()));
        setViewPager();
    }

    private void initPagerSlidingStrip() {
        mPagerSlidingStrip.setViewPager(mPager);
        mPagerSlidingStrip.setOnPageChangeListener(this);
    }

    private void initToolBar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbarTitle = (ClassicTextView) rootView.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(getString(R.string.my_playlists));
        mNotificationBadge = (RelativeLayout) mToolbar.findViewById(R.id.notification_badge);
        mNotificationBadge.setVisibility(View.VISIBLE);
        mToolbarSearch = (ImageView) mToolbar.findViewById(R.id.search_toolbar);
        mToolbarSearch.setVisibility(View.VISIBLE);
        calculateAndSetToolbarTitleWidthForPlaylist(mToolbar);

        // One listener serves both toolbar icons and routes by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.notification_badge) {
                    launchNotificationList();
                } else if (id == R.id.search_toolbar) {
                    launchSearch();
                }
            }
        };

        // The default navigation icon is removed; the custom back button below is handled in
        // onClick.
        mToolbar.setNavigationIcon(null);

        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(this);

        mToolbarSearch.setOnClickListener(listener);
        mNotificationBadge.setOnClickListener(listener);

        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        // The cast button starts hidden, and castIconVisibility keeps it hidden.
        mMediaRouteButton.setVisibility(View.GONE);
    }

    private void initCurrentPage(int currentItem) {
        mPager.setCurrentItem(currentItem, true);
    }

    private void logScreenVisitEvent() {
        ClassicTracker.get().logScreenVisits("My_Playlists", null, true);
    }

    private void launchNotificationList() {
        // Resets the badge total, pops the top back-stack entry, then adds the notification list
        // to the home container.
        mPlaylistCount = 0;
        getActivity().getSupportFragmentManager().popBackStack();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, new NotificationListFragment(),
                NotificationListFragment.class.getSimpleName(), 0, 0,
                BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    private void launchSearch() {

        // Search opens only when the network is connected; otherwise the host shows its no-network
        // dialog.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mPlaylistCount = 0;
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            // These arguments tell the search fragment which search type, category and toolbar
            // style to use.
            bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_GENERAL);
            bundle.putInt("selected_category", 3);
            bundle.putBoolean("selected_toolbar", true);
            ClassicToolBar classicToolBar = new ClassicToolBar(getResources().getColor(
                    R.color.header_brown), "Fusion", 3);
            bundle.putSerializable("CATEGORY", classicToolBar);
            searchFragment.setArguments(bundle);
            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment,
                    SearchFragment.class.getSimpleName(), 0, 0,
                    BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }

    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void castIconVisibility(boolean visibility) {

        if (this.mMediaRouteButton != null) {

            if (visibility) {
                // Both branches hide the button, so it stays hidden whatever value is passed.
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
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
    protected void updateLeftDrawerSelection(Fragment fragment) {
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_back_button) {
            // The custom back button behaves like the system back key.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void updatedPlayListCount(int playlistCount) {
        // Returns when the view has been destroyed, so counts reported after that are dropped
        // rather than written to stale toolbar views.
        if (getView() == null) {
            return;
        }

        // The argument is a change, not a total. For example, if the audio tab reports 3 and the
        // video tab 2, the badge reads 5; a later report of -5 brings it to 0 and hides the badge.
        mPlaylistCount += playlistCount;

        ClassicTextView playlistCountView = (ClassicTextView) mToolbar.findViewById(R.id.playlist_count);

        if (mPlaylistCount != 0) {
            playlistCountView.setText(String.valueOf(mPlaylistCount));
            playlistCountView.setVisibility(View.VISIBLE);
            mToolbarTitle.setText(R.string.my_playlists);
        } else {
            playlistCountView.setText(String.valueOf(0));
            playlistCountView.setVisibility(View.GONE);
            mToolbarTitle.setText(R.string.my_playlists);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_notification);
        if (item != null) {
            item.setVisible(true);
        }

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
    }

    @Override
    public void onPlaylistDetailClicked(String playListName, MediaModel mediaModel) {
        if (mPlaylistListener != null) {
            // Resets the badge total before the host replaces this screen with the playlist's
            // detail.
            mPlaylistCount = 0;
            mPlaylistListener.showPlaylistDetail(playListName, mediaModel);
        }
    }
}

/*
 * Shows downloaded media in a pager with two tabs, audios first and videos second, under a toolbar
 * with back, search and notification controls. onCreateView wires the toolbar, builds the pager
 * adapter, selects the first tab and then attaches the tab strip, which reports page changes back
 * here. Each selected tab is logged as a screen visit with its tab name. Search and the
 * notification list are opened through the inherited fragment interaction listener, and search
 * only when a network connection is present.
 */
package com.quavidor.classic.ui.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

public class DownloadFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = DownloadFragment.class.getSimpleName();
	private MediaRouteButton mMediaRouteButton;
	private Toolbar mToolbar;
	private ClassicTextView mToolBarTitle;
	private RelativeLayout mNotificationBadge;
	private ImageView mToolbarSearch;
	private ViewPager mPager;
	private MyDownloadPagerAdapter mPagerAdapter;
	public ClassicTextView mToolbarTitle;
	private CustomHorizontalScrollView mPagerSlidingStrip;

	public DownloadFragment() {
		super();
	}

	public static DownloadFragment newInstance() {
		return new DownloadFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_downloads_fragment,
				container, false);
		// initToolBar must run before setMediaRouteButton because it assigns mMediaRouteButton,
		// and initializeUI must run before initCurrentPage and initPagerSlidingStrip because it
		// finds mPager and gives it its adapter.
		initToolBar(view);
		initializeUI(view);
		setMediaRouteButton(mMediaRouteButton);

		initCurrentPage(0);
		initPagerSlidingStrip();
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Index 0 maps to Audios and any other index to Videos, matching the tab order built in
		// setViewPager; for example, moving to the second tab logs Tab_Name=Videos under
		// My_Offlined.
		HashMap<String, String> params = new HashMap<String, String>();
		if (index == 0) {
			params.put("Tab_Name", "Audios");
		} else {
			params.put("Tab_Name", "Videos");
		}
		ClassicTracker.get().logScreenVisits("My_Offlined", params, true);
	}

	/**
	 * Sets up the ViewPager with the audio and video tabs.
	 */
	private void setViewPager() {
		// The order of these titles fixes the tab order that onPageSelected relies on.
		ArrayList<String> subCategoryList = new ArrayList<String>();
		subCategoryList.add(getString(R.string.audios));
		subCategoryList.add(getString(R.string.videos));
		// The child fragment manager makes the tab pages belong to this fragment rather than to
		// the activity.
		mPagerAdapter = new MyDownloadPagerAdapter(
				getChildFragmentManager(), subCategoryList);
		mPager.setAdapter(mPagerAdapter);

	}

	private void initializeUI(View layout) {
		mPager = (ViewPager) layout.findViewById(R.id.download_pager);
		mPagerSlidingStrip = (CustomHorizontalScrollView) layout
				.findViewById(R.id.pager_tab_strip);
		mPagerSlidingStrip.setVisibility(View.VISIBLE);

		// Setting the notification count
		setNotificationCount(layout,
				ClassicUtil.getNotificationCount(getActivity()));
		// This needs mPager, which is assigned above.
		setViewPager();

	}

	private void initPagerSlidingStrip() {
		mPagerSlidingStrip.setViewPager(mPager);
		// Page changes reach onPageSelected only through this listener on the strip, since the
		// pager itself gets none here.
		mPagerSlidingStrip
				.setOnPageChangeListener(DownloadFragment.this);
	}

	/**
	 * Initialize tool bar for drawer fragments.
	 * 
	 */
	private void initToolBar(View layout) {
		mToolbar = (Toolbar) layout.findViewById(R.id.toolbar);
		mToolBarTitle = (ClassicTextView) layout
				.findViewById(R.id.title_toolbar);
		mToolBarTitle.setText(getString(R.string.my_offlined));
		mNotificationBadge = (RelativeLayout) mToolbar
				.findViewById(R.id.notification_badge);
		mToolbarSearch = (ImageView) mToolbar.findViewById(R.id.search_toolbar);
		mToolbarSearch.setVisibility(View.VISIBLE);
		mNotificationBadge.setVisibility(View.VISIBLE);
		// One listener serves both the search icon and the notification badge by switching on the
		// view id; the back button uses the fragment's own onClick instead.
		View.OnClickListener toolbarClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.notification_badge:
					launchNotificationList();
					break;
				case R.id.search_toolbar:
					launchSearch();
					break;
				default:
					break;
				}
			}
		};
		// The navigation icon is cleared so that only the custom back button in the layout is
		// shown.
		mToolbar.setNavigationIcon(null);
		mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
		mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(this);
		mToolbarSearch.setOnClickListener(toolbarClickListener);
		mNotificationBadge.setOnClickListener(toolbarClickListener);
		// This first visit is logged without tab parameters; later tab changes are logged with
		// them in onPageSelected.
		logScreenVisitEvent();
		// Media Router button initialization
		mMediaRouteButton = (MediaRouteButton) mToolbar
				.findViewById(R.id.media_route_button);
		mMediaRouteButton.setVisibility(View.GONE);
	}

	/**
	 * Log screen visit.
	 */
	private void logScreenVisitEvent() {
		ClassicTracker.get().logScreenVisits("My_Offlined", null, true);
	}

	private void initCurrentPage(final int cid) {
		// Passing true animates the move to the requested page.
		mPager.setCurrentItem(cid, true);
	}

	@Override
	protected void initializeUi() {
	}

	@Override
	protected void onDownloadStatusChanged(Notification notification, Bundle pExtras) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Each item is looked up first because the menu may not contain it, and setVisible is only
		// called when it does.
		if (menu.findItem(R.id.action_notification) != null)
			menu.findItem(R.id.action_notification).setVisible(true);
		if (menu.findItem(R.id.action_search) != null)
			menu.findItem(R.id.action_search).setVisible(true);
	}

	/**
	 * Launch notification list fragment.
	 */
	private void launchNotificationList() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		// The top back-stack entry is popped before the notification list is added to the home
		// container.
		manager.popBackStack();
		mFragmentInteractionListener.loadFragment(R.id.home_frame_container,
				new NotificationListFragment(), "NotificationListFragment", 0,
				0,
				BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

	}

	/**
	 * Launch search fragment, or show the no network dialog when offline.
	 */
	private void launchSearch() {
		// Without a connection, the no-network dialog is shown and no search fragment is created.
		if (ClassicUtil.isNetworkConnected(getActivity())) {
			SearchFragment searchFragment = new SearchFragment();
			Bundle searchFragmentBundle = new Bundle();
			searchFragmentBundle
					.putSerializable("Search_Type",
							Constants.SearchType.SEARCH_TYPE_GENERAL);
			searchFragmentBundle.putInt("selected_category", 3);
			searchFragmentBundle.putBoolean("selected_toolbar",true);
			// The search opens with a preset category, using the header_brown color and the values
			// "Fusion" and 3 as given.
			searchFragmentBundle.putSerializable("CATEGORY", new ClassicToolBar(getResources().getColor(R.color.header_brown), "Fusion", 3));
			searchFragment.setArguments(searchFragmentBundle);
			mFragmentInteractionListener.loadFragment(
					R.id.sub_frame_child_container, searchFragment,
					"SearchFragment", 0, 0,
					BaseFragment.FragmentTransactionType.ADD_TO_BACK_STACK_AND_REPLACE);
		} else {
			mFragmentInteractionListener.showNoNetworkDialog();
		}
	}

	@Override
	protected void updateNotificationCount(int notificationCount) {
		// The badge is updated within the fragment's current root view.
		setNotificationCount(getView(), notificationCount);
	}

	@Override
	protected void castIconVisibility(boolean isVisibility) {
		// set button for cast
		if (mMediaRouteButton != null)
			if (isVisibility) {
				mMediaRouteButton.setVisibility(View.GONE);
			} else {
				mMediaRouteButton.setVisibility(View.GONE);
			}
	}

	@Override
	protected int getInitialDelay() {
		// Returns no initial delay.
		return 0;
	}

	@Override
	protected void updateDownloadInfo() {

	}

	@Override
	protected void updateLeftDrawerSelection(Fragment pSelectedFragment) {

	}

	@Override
	public void onClick(View v) {
		// Only the toolbar back button is handled here, and it passes control to the activity's
		// back handling.
		switch (v.getId()){
			case R.id.toolbar_back_button:
				getActivity().onBackPressed();
				break;
		}
	}
}

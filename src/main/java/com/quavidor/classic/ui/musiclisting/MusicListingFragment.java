/*
 * Shows a music browser for three categories, indexed 0 to 2. It reads launch arguments for the
 * category index, a deep-link sub-tab and content id and types. It then builds the category
 * entries, sets up the toolbar and a swipeable pager with a tab strip, and sends deep links and
 * item clicks to an ArtistFragment through the host's fragment listener. The current index is kept
 * in mTitleTabPosition and copied into CategoryUtil, which the no-argument screen logger reads
 * back. initUi, populateActionTabList and customizeToolBar must run before initializeFragments,
 * because it reads the views and the list they set.
 */
package com.quavidor.classic.ui.musiclisting;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.custom.SwipeViewPager;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.arstist.ArtistFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.custom.CustomHorizontalScrollView;
import com.quavidor.classic.ui.home.ClassicToolbarMenuAdapter;
import com.quavidor.classic.ui.notificationlist.NotificationListFragment;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * The three ViewPager.OnPageChangeListener methods here are empty; they are registered on the tab
 * strip, while page-change logging is done by a separate listener set up in initializeFragments.
 */
public class MusicListingFragment extends BaseFragment
        implements IOnItemClickListener , ViewPager.OnPageChangeListener {

    private static final String TAG = "MusicListingFragment";
    /**
     * Pager page indexes, used only to name the tab in analytics events: 0 is Vocal, 1
     * Instrumental, 2 Raaga.
     */
    private static final int VOCAL_SCREEN_POSITION = 0;
    private static final int INSTRUMENTAL_SCREEN_POSITION = 1;
    private static final int RAAGA_SCREEN_POSITION = 2;

    private MediaRouteButton mMediaRouteButton;
    /**
     * One entry per category, stored at the index equal to its tag position, so
     * mStringList.get(mTitleTabPosition) returns the current category; any index outside 0 to 2
     * throws IndexOutOfBoundsException.
     */
    private ArrayList<ClassicToolBar> mStringList;
    /**
     * Set from the categoryId of artist and search clicks and used as an index into mStringList,
     * so those ids must lie in 0 to 2.
     */
    private int mSelectedId;
    private Toolbar mToolbar;
    private ImageView mDropDownIndicator;
    /**
     * Current category index, read from the arguments (default 0) and replaced by changeCustomBar
     * when another category is picked.
     */
    private int mTitleTabPosition;
    private ClassicTextView mTitle;
    private SwipeViewPager mViewPager;
    private CustomHorizontalScrollView mCustomHorizontalScrollView;
    private ImageView mToolbarSearch;
    private RelativeLayout mNotificationBadge;
    private RecyclerView mRecMenu;
    private ClassicToolbarMenuAdapter mClassicToolbarMenuAdapter;
    private ClassicMusicListTypeAdapter mClassicMusicListTypeAdapter;
    private String mDeepLinkId;
    private String mDeepLinkType;
    private String mDeepLinkRagaType;
    /**
     * A value of -1 means the deep link names no sub-tab, and initializeFragments then opens page
     * 0.
     */
    private int mSubCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_music_listing, container, false);

        // Without arguments, mTitleTabPosition and mSubCategory both keep their default of 0, so
        // page 0 opens and no screen-visit event is logged here.
        Bundle args = getArguments();
        if(args != null) {
            mTitleTabPosition = args.getInt("selected_category", 0);
            // Copies the index into CategoryUtil so the no-argument logScreenVisitEvent, which
            // reads the index from there, sees this screen's category.
            CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
            mSubCategory = args.getInt("deeplink_category",-1);
            mDeepLinkId = args.getString("deeplink_content_id");
            mDeepLinkType = args.getString("deeplink_Type");
            mDeepLinkRagaType = args.getString("deeplink_raga_type");

            logScreenVisitEvent(mTitleTabPosition);
        }

        initUi(view);
        populateActionTabList();
        customizeToolBar(view);
        setMediaRouteButton(mMediaRouteButton);
        // Must run after populateActionTabList, because it reads mStringList, and after
        // customizeToolBar, because it reads mTitle and mToolbar.
        initializeFragments(mTitleTabPosition, mStringList.get(mTitleTabPosition));
        return view;
    }

    /**
     * Maps 0, 1 and 2 to Carnatic, Hindustani and Fusion; any other index logs an empty screen
     * name.
     */
    private void logScreenVisitEvent(final int titleTabPosition) {

        String screenName = "";
        switch (titleTabPosition){
            case 0:
                screenName = "Carnatic";
                break;
            case 1:
                screenName = "Hindustani";
                break;
            case 2:
                screenName = "Fusion";
                break;
            default:
                break;
        }
        ClassicTracker.get().logScreenVisits(screenName, null, true);
    }

    private void initUi(View view) {
        mViewPager = (SwipeViewPager) view.findViewById(R.id.pager);
        mCustomHorizontalScrollView = (CustomHorizontalScrollView) view.findViewById(R.id.pager_tab_strip);
        // Fills the badge once from ClassicUtil's stored count; later changes arrive through
        // updateNotificationCount.
        setNotificationCount(view,ClassicUtil.getNotificationCount(getActivity()));
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    protected void castIconVisibility(boolean isCastSessionAvailable) {
        if (mMediaRouteButton != null) {
            if (isCastSessionAvailable) {
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);

            }
        }
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Fragment.getView returns the root view only between onCreateView and onDestroyView.
        setNotificationCount(getView(), notificationCount);
    }

    /**
     * Entry order fixes the index mapping, and each entry's tag position equals its index;
     * changeCustomBar relies on this when it copies the tag into mTitleTabPosition. The list is
     * also shared through ClassicUtil.
     */
    private void populateActionTabList() {
        mStringList = new ArrayList<ClassicToolBar>();
        mStringList.add(new ClassicToolBar(getResources().getColor(R.color.tab_carnatic_green),
                "Carnatic", 0));
        mStringList.add(new ClassicToolBar(getResources().getColor(R.color.tab_hindustani_red),
                "Hindustani", 1));
        mStringList.add(new ClassicToolBar(getResources().getColor(R.color.tab_fusion_purple),
                "Fusion", 2));
        ClassicUtil.setToolBarArrayList(mStringList);
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    protected void initializeToolBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        // Closes the toolbar menu before passing the back press to the activity.
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(v -> {
            closeToolbarMenu();
            getActivity().onBackPressed();
        });
        calculateAndSetToolbarTitleWidth(mToolbar);
    }

    /**
     * Assigns mMediaRouteButton, so onCreateView must call it before setMediaRouteButton.
     */
    private void customizeToolBar(View view) {
        initializeToolBar(view);

        mDropDownIndicator = (ImageView) mToolbar.findViewById(R.id.drop_down_arrow);
        mDropDownIndicator.setVisibility(View.VISIBLE);

        mTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        mTitle.setText(mStringList.get(mTitleTabPosition).getText());

        mNotificationBadge = (RelativeLayout) mToolbar.findViewById(R.id.notification_badge);
        mNotificationBadge.setVisibility(View.VISIBLE);

        mToolbarSearch = (ImageView) mToolbar.findViewById(R.id.search_toolbar);
        mToolbarSearch.setVisibility(View.VISIBLE);

        // One listener serves the badge, the search icon and the toolbar itself, and chooses an
        // action by the clicked view's id.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.notification_badge:
                    closeToolbarMenu();
                    launchNotificationList();
                    break;
                case R.id.search_toolbar:
                    closeToolbarMenu();
                    launchSearch();
                    break;
                case R.id.toolbar:
                    String category;
                    // Maps the index to an upper-case category name; for index 1 onToolbarClicked
                    // receives "1" and "HINDUSTANI", and an index outside 0 to 2 passes an empty
                    // string.
                    switch (mTitleTabPosition) {
                        case 0:
                            category = "CARNATIC";
                            break;
                        case 1:
                            category = "HINDUSTANI";
                            break;
                        case 2:
                            category = "FUSION";
                            break;
                        default:
                            category = "";
                            break;
                    }
                    onToolbarClicked("1", category);
                    break;
            }
        };
        mToolbarSearch.setOnClickListener(onClickListener);
        mNotificationBadge.setOnClickListener(onClickListener);
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
        mToolbar.setOnClickListener(onClickListener);
    }

    private void launchNotificationList() {
        // Pops the top back-stack entry before adding the notification list; requireNonNull throws
        // if the fragment is no longer attached to an activity.
        Objects.requireNonNull(getActivity()).getSupportFragmentManager().popBackStack();
        NotificationListFragment notificationListFragment = new NotificationListFragment();
        mFragmentInteractionListener.loadFragment(R.id.home_frame_container, notificationListFragment, "NotificationListFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    private void launchSearch() {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        // Sets Search_Type only for indexes 0 to 2; the mStringList lookup below throws for any
        // other index anyway.
        switch (mTitleTabPosition) {
            case 0:
                bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_CARNATIC);
                break;
            case 1:
                bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_HINDUSTANI);
                break;
            case 2:
                bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_FUSION);
                break;
        }
        bundle.putSerializable("CATEGORY", mStringList.get(mTitleTabPosition));
        // The search screen receives a fixed selected_category of 3, and the real category index
        // travels in selected_category_type.
        bundle.putInt("selected_category", 3);
        bundle.putBoolean("selected_toolbar", true);
        bundle.putInt("selected_category_type", mTitleTabPosition);
        searchFragment.setArguments(bundle);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, searchFragment, "SearchFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets this screen's index in CategoryUtil again before the no-argument logger reads it;
        // isAdded guards that logger's getResources call, which needs an attached fragment.
        CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
        if (isAdded()) {
            logScreenVisitEvent();
        }
    }

    private void initializeFragments(final int titleTabPosition, final ClassicToolBar classicToolBar) {

        // Pages are created through the child fragment manager, so this fragment owns them; the
        // adapter is told which category to start with.
        mClassicMusicListTypeAdapter = new ClassicMusicListTypeAdapter(getChildFragmentManager(), this, getActivity(), titleTabPosition);
        mViewPager.setAdapter(mClassicMusicListTypeAdapter);
        mClassicMusicListTypeAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(mClassicMusicListTypeAdapter);
        //Setting VocalFragment as home fragment
        mViewPager.setCurrentItem(0);
        // With three pages and a limit of 4 on each side, every page stays alive while the user
        // swipes between them.
        mViewPager.setOffscreenPageLimit(4);
        // Captures the titleTabPosition argument rather than the field, so tab events keep naming
        // the category that was current when the pager was set up, even after changeCustomBar
        // switches category.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case VOCAL_SCREEN_POSITION:
                        logTabChangeEvent(titleTabPosition, "Vocal");
                        break;
                    case INSTRUMENTAL_SCREEN_POSITION:
                        logTabChangeEvent(titleTabPosition, "Instrumental");
                        break;
                    case RAAGA_SCREEN_POSITION:
                        logTabChangeEvent(titleTabPosition, "Raaga");
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Binds the tab strip to the pager and sizes its text from the screen's smaller dimension
        // in dp.
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        mCustomHorizontalScrollView.setOnPageChangeListener(this);
        mCustomHorizontalScrollView.setTextSize(getTabStripTextSize());
        mTitle.setText(classicToolBar.getText());
        mToolbar.setBackgroundColor(classicToolBar.getColor());
        // The toolbar tag holds the category index, matching the tag position of the list entry.
        mToolbar.setTag(classicToolBar.getTagPosition());
        mToolbar.invalidate();

        // A deep-link sub-category selects the page directly; for example 1 opens Instrumental,
        // and -1 falls back to Vocal.
        if(-1 == mSubCategory) {
            mViewPager.setCurrentItem(0);
        }else{
            mViewPager.setCurrentItem(mSubCategory);
        }

        // With a content id, sub-category 1 plus a type opens the instrument route and every other
        // case opens the artist route. Without an id, type "instrument" switches the adapter to
        // instrument mode, or else raga type "ocassion" switches it to raga-by-ocassion; both are
        // compared ignoring case.
        if(mDeepLinkId != null) {
            if (mSubCategory == 1 && mDeepLinkType != null) {
                deepLinkInstrument(mDeepLinkId);
            } else {
                deepLinkArtist(mDeepLinkId);
            }
        } else if(mDeepLinkType != null && mDeepLinkType.equalsIgnoreCase("instrument")){
            mClassicMusicListTypeAdapter.setIsInstrument(true);
            mClassicMusicListTypeAdapter.notifyDataSetChanged();
        }else if(mDeepLinkRagaType != null && mDeepLinkRagaType.equalsIgnoreCase("ocassion")){
            mClassicMusicListTypeAdapter.setIsRagaByOcassion(true);
            mClassicMusicListTypeAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Called only when mDeepLinkType is non-null. Type "artists" (exact match, case-sensitive)
     * opens an artist page; any other type opens an instrument page and also puts the adapter into
     * instrument mode.
     */
    private void deepLinkInstrument(String id) {
        ArtistFragment artistFragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_item_id",id);
        if(mDeepLinkType.equals("artists")) {
            bundle.putString("selected_item_type", "artist");
        }else{
            bundle.putString("selected_item_type", "instrument");
            mClassicMusicListTypeAdapter.setIsInstrument(true);
            mClassicMusicListTypeAdapter.notifyDataSetChanged();
        }
        bundle.putString("vocal_type", "instrumental");
        bundle.putSerializable("CATEGORY", mStringList.get(mTitleTabPosition));
        bundle.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        artistFragment.setArguments(bundle);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistFragment, "ArtistFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Opens the artist page for the given id on the vocal side, titled with the current category.
     */
    public void deepLinkArtist(String id){

        ArtistFragment artistFragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_item_id",id);
        bundle.putString("selected_item_type", "artist");
        bundle.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        // CATEGORY comes from mTitleTabPosition, so it matches the category named by
        // selected_category.
        bundle.putSerializable("CATEGORY", mStringList.get(mTitleTabPosition));
        bundle.putString("vocal_type", "vocal");
        artistFragment.setArguments(bundle);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistFragment, "ArtistFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    /**
     * widthPixels and heightPixels are in pixels, and dividing by density gives dp. For example,
     * 1080x1920 at density 3.0 gives 360 dp and size 15, 1600x2560 at 2.0 gives 800 dp and size
     * 24, and 1200x1920 at 2.0 gives exactly 600, which is not above 600, so size 15.
     */
    private int getTabStripTextSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float dpWidth = metrics.widthPixels;
        float dpHeight = metrics.heightPixels;
        float dp = Math.min(dpWidth / metrics.density, dpHeight / metrics.density);

        if (dp > 720) {
            return 24;
        }

        if (dp > 600) {
            return 20;
        }
        return 15;
    }

    /**
     * Switches category in place: it updates the toolbar colour, title and tag, the shared index,
     * the analytics event and the adapter's category id. It then rebinds the tab strip to the same
     * pager, without rebuilding the pager.
     */
    private void changeCustomBar(final ClassicToolBar classicToolBar) {
        mToolbar.setBackgroundColor(classicToolBar.getColor());
        mTitle.setText(classicToolBar.getText());
        mToolbar.setTag(classicToolBar.getTagPosition());
        mTitleTabPosition = classicToolBar.getTagPosition();
        CategoryUtil.setCategorySelectedIndex(mTitleTabPosition);
        logScreenVisitEvent(mTitleTabPosition);
        mSelectedId = classicToolBar.getTagPosition();
        // Read before setCategoryId so the tab highlight can be put back on the page that was
        // showing.
        int currentPosition = mViewPager.getCurrentItem();
        mClassicMusicListTypeAdapter.setCategoryId(classicToolBar.getTagPosition());
        mCustomHorizontalScrollView.setViewPager(mViewPager);
        // Fusion, with tag 2, highlights tab 0; every other category keeps the highlight on the
        // current page.
        if(classicToolBar.getTagPosition() == 2){
            mCustomHorizontalScrollView.updateTextColor(0);
        }else{
            mCustomHorizontalScrollView.updateTextColor(currentPosition);
        }
        mDropDownIndicator.setImageResource(R.drawable.dropdown_icon);
        mToolbar.invalidate();
    }

    @Override
    public void onItemClick(final ClassicToolBar classicToolBar) {
        // Marks the drop-down arrow as selected before the category switch resets its image, then
        // shows the search icon and badge again.
        mToolbar.findViewById(R.id.drop_down_arrow).setSelected(true);
        changeCustomBar(classicToolBar);
        mToolbarSearch.setVisibility(View.VISIBLE);
        mNotificationBadge.setVisibility(View.VISIBLE);
    }

    /**
     * The CATEGORY entry comes from the clicked categoryId, but the selected_category title comes
     * from mTitleTabPosition. The artist's VocalData is passed as a Parcelable.
     */
    @Override
    public void onArtistItemClick(View view, VocalData vocalData, int categoryId) {
        mSelectedId = categoryId;
        ArtistFragment artistFragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        bundle.putString("selected_item_id", vocalData.get_id());
        bundle.putString("selected_item_type", "artist");
        bundle.putSerializable("CATEGORY", mStringList.get(mSelectedId));
        bundle.putString("vocal_type", "vocal");
        bundle.putParcelable("artist_details", vocalData);
        artistFragment.setArguments(bundle);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistFragment, "ArtistFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * Builds the same bundle as onArtistItemClick, except that it sets no vocal_type; the item
     * type is "artist" whatever type is passed.
     */
    @Override
    public void onSearchItemClick(View view, VocalData data, String type, int categoryId) {
        mSelectedId = categoryId;
        ArtistFragment artistFragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        bundle.putString("selected_item_id", data.get_id());
        bundle.putString("selected_item_type", "artist");
        bundle.putSerializable("CATEGORY", mStringList.get(mSelectedId));
        bundle.putParcelable("artist_details", data);
        artistFragment.setArguments(bundle);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistFragment, "ArtistFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
    }

    /**
     * type must be non-null, since equals is called on it. Only an exact "artist" opens an artist
     * page; anything else opens an instrument page. Unlike the other click handlers, CATEGORY here
     * comes from mTitleTabPosition, not categoryId.
     */
    @Override
    public void onInstrumentsItemClick(View view, VocalData data, String type, int categoryId) {
        mSelectedId = categoryId;
        ArtistFragment artistFragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selected_category", ClassicUtil.getCategoryTitle(mTitleTabPosition));
        bundle.putString("selected_item_id", data.get_id());
        if(type.equals("artist")) {
            bundle.putString("selected_item_type", "artist");
        }else{
            bundle.putString("selected_item_type", "instrument");
        }
        bundle.putString("vocal_type", "instrumental");
        bundle.putSerializable("CATEGORY", mStringList.get(mTitleTabPosition));
        bundle.putParcelable("artist_details", data);
        artistFragment.setArguments(bundle);
        mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container, artistFragment, "ArtistFragment", 0, 0,
                FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);

    }

    /**
     * Indexes 0 and 1 set a category screen name; any other index, 2 included, logs an empty
     * screen name with only the Tab_Name parameter.
     */
    private void logTabChangeEvent(final int titleTabPosition, final String tabName) {
        String screenName = "";
        switch (titleTabPosition){
            case 0:
                screenName = "Carnatic";
                break;
            case 1:
                screenName = "Hindustani";
                break;
            case 2:
                break;
            default:
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("Tab_Name", tabName);
        ClassicTracker.get().logScreenVisits(screenName, params, true);
    }

    public void onPageScrolled(int i, float v, int i1) {

    }

    public void onPageSelected(int i) {

    }

    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Reads the index back from CategoryUtil and uses it to index category_names, so an index past
     * that array's end throws ArrayIndexOutOfBoundsException.
     */
    private void logScreenVisitEvent() {
        String[] mCategoryNames = getResources().getStringArray(R.array.category_names);
        int type = CategoryUtil.getCategorySelectedIndex();
        String title = null;
        String screenName = null;

        if (mCategoryNames != null) {
            title = mCategoryNames[type];
        }

        switch (type) {
            case 0:
                screenName = "Carnatic";
                break;
            case 1:
                screenName = "Hindustani";
                break;
            // For Fusion, the first fusion_category_name entry replaces the category_names title
            // as the tab name.
            case 2:
                screenName = "Fusion";
                String[] mFusionCategoryName = getResources().getStringArray(R.array.fusion_category_name);
                if (mFusionCategoryName != null) {
                    title = mFusionCategoryName[0];
                }
                break;
        }


        Bundle bundle = new Bundle();
        // The category name is sent as both screen_name and screen_type; for an index outside 0 to
        // 2 both are null.
        bundle.putString("screen_name", screenName);
        bundle.putString("screen_type", screenName);
        bundle.putString("tab_name", title);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

}

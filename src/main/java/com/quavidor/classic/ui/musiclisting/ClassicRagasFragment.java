/*
 * Shows a pager of raga listings for the currently selected music category, with an extra day-part
 * tab only when the category index is 1. Once the view is created, index 1 first validates the
 * session token and then requests the theme list for the current GMT time. The name of the first
 * story in that list becomes the second tab's title, and other indexes build the pager straight
 * away with tabs hidden. Arguments read in onAttach supply the category id and the initial tab.
 * Because swiping is disabled, pages change only through the tab click handler, and each resume
 * logs an analytics event and adjusts the all-ragas child page.
 */
package com.quavidor.classic.ui.musiclisting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.SwipeViewPager;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.Story;
import com.quavidor.classic.model.StoryResponse;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.search.SearchFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.DateTimeHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicRagasFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "ClassicRagasFragment";
    private ClassicalRagasPagerAdapter mClassicsRagaPagerAdapter;

    private SwipeViewPager mRagasViewPager;
    private LinearLayout mAllRagasTab;
    private LinearLayout mRagasByPartTab;

    private ProgressBar mProgressBar;

    private RelativeLayout mEmptyView;
    private ClassicTextView mEmptyText;

    private int mCategoryId;

    private boolean mIsRagaByOcassion;
    private ClassicTextView mRagaDayPartTabTitle;
    private LinearLayout mTabsContainer;

    /**
     * Maps category index 0–3 to a color resource. Any other index leaves 0, which as an ARGB
     * color int is fully transparent. The result is used only when building the toolbar model
     * passed to the search screen.
     */
    private int getToolbarColor() {
        int toolbarColor = 0;

        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
                toolbarColor = ContextCompat.getColor(getActivity(), R.color.tab_carnatic_green);
                break;

            case 1:
                toolbarColor = ContextCompat.getColor(getActivity(), R.color.tab_hindustani_red);
                break;

            case 2:
                toolbarColor = ContextCompat.getColor(getActivity(), R.color.tab_fusion_purple);
                break;

            case 3:
                toolbarColor = ContextCompat.getColor(getActivity(), R.color.header_brown);
                break;
        }

        return toolbarColor;
    }

    /**
     * Lifecycle methods
     */
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ragas_base_container, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // Must run after initView, because every branch touches mTabsContainer, mProgressBar or
        // the pager found there.
        setRagaTabVisibility();

        // Set the notification count
        int mNoOfNotifications = ClassicUtil.getNotificationCount(getActivity());
        setNotificationCount(view, mNoOfNotifications);
    }

    /**
     * Hitting api to get raga story id
     */
    private void setRagaTabVisibility() {
        // Only index 1 goes to the network for a day-part story. Every other index gets a pager
        // built with an empty story name and the tab strip hidden.
        if(CategoryUtil.getCategorySelectedIndex() == 1) {
            validateToken();
        } else {
            hideProgressWheel();
            mTabsContainer.setVisibility(android.view.View.GONE);
            setRagasPagerAdapter("");
        }
    }

    private void validateToken() {
        // The spinner is shown before the connectivity check, and each of the three outcomes below
        // hides it again.
        showSongProgressWheel();

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // Callbacks can arrive after the fragment has left its activity, when
                    // getActivity would no longer be usable, so they bail out early.
                    if(!isAdded())  return;
                    hideProgressWheel();
                    getRagaStoryId();
                }

                @Override
                public void onFailed() {
                    if(!isAdded())  return;
                    // On a failed renewal the host activity is cast to BaseMiniPlayerActivity to
                    // sign out, so this screen requires that host type.
                    hideProgressWheel();
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            hideProgressWheel();
            // No adapter is set in this branch, so the pager stays empty; setRagaTabVisibility is
            // only reached from onViewCreated.
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void showSongProgressWheel() {
        mProgressBar.setVisibility(android.view.View.VISIBLE);
    }

    private void hideProgressWheel() {
        mProgressBar.setVisibility(android.view.View.GONE);
    }

    private void getRagaStoryId() {
        // The theme list is requested for the current moment, expressed in GMT by DateTimeHelper.
        String url = UrlConstants.getThemeListUrl(DateTimeHelper.getCurrentDateTimeInGmt(getActivity()));
        GsonRequest<StoryResponse> getRagaStoryRequest = new GsonRequest<StoryResponse>(Request.Method.GET,
                url, StoryResponse.class, null,
                new Response.Listener<StoryResponse>() {
                    @Override
                    public void onResponse(StoryResponse response) {
                        if(!isAdded())  return;
                        hideProgressWheel();

                        // There are three outcomes: a non-empty list goes to handleRagasResponse;
                        // an empty list gets the tabless pager; a null response or null data shows
                        // the empty view with the generic no-data text, since a null error yields
                        // no parsed message.
                        if (response != null && response.getData() != null && response.getData().size() > 0) {
                            handleRagasResponse(response.getData());
                        } else if (response != null && response.getData() != null && response.getData().isEmpty()){
                            mTabsContainer.setVisibility(android.view.View.GONE);
                            setRagasPagerAdapter("");
                        } else{
                            showErrorMessage(null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A transport or server error does not show the empty view; it falls back
                        // to the tabless pager so the full listing still loads.
                        if(!isAdded())  return;
                        hideProgressWheel();
                        mTabsContainer.setVisibility(android.view.View.GONE);
                        setRagasPagerAdapter("");
                    }
                });

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(getRagaStoryRequest);
    }

    /**
     * getVolleyError returns null for a null error or an unparseable body, and both cases use the
     * generic string.
     */
    private void showErrorMessage(VolleyError volleyError) {
        ErrorMessage errorMessage = getVolleyError(volleyError);
        if (errorMessage != null) {
            showEmptyView(errorMessage.getDebugMessage());
        } else {
            showEmptyView(getString(R.string.no_data_found));
        }
    }

    private void showEmptyView(String errorMsg) {
        mTabsContainer.setVisibility(android.view.View.GONE);
        mRagasViewPager.setVisibility(android.view.View.GONE);
        mEmptyView.setVisibility(android.view.View.VISIBLE);
        mEmptyText.setVisibility(android.view.View.VISIBLE);
        mEmptyText.setText(errorMsg);
    }

    /**
     * Decodes the error body as JSON, takes its "meta" object and maps it to ErrorMessage with
     * Gson. For example, a body of {"meta":{...}} yields a populated ErrorMessage. A body that is
     * not JSON, or has no "meta" key, raises JSONException, which is caught, and null is returned.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        if(error == null) return null;

        ErrorMessage errorMessage = null;
        NetworkResponse errorResponse = error.networkResponse;
        if (errorResponse != null && errorResponse.data != null) {
            try {
                String jsonError = new String(errorResponse.data);
                JSONObject errorJSON = new JSONObject(jsonError);
                JSONObject errorObject = errorJSON.getJSONObject("meta");

                if (!TextUtils.isEmpty(errorObject.toString())) {
                    Type type = new TypeToken<ErrorMessage>() {
                    }.getType();
                    errorMessage = new Gson().fromJson(errorObject.toString(), type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Return the error object
        return errorMessage;
    }

    /**
     * Builds a fresh adapter on the child fragment manager each call and replaces the previous
     * one. Its titles come from getTabTitle for the current category index and the given story
     * name.
     */
    private void setRagasPagerAdapter(String storyName) {
        mClassicsRagaPagerAdapter = new ClassicalRagasPagerAdapter(getChildFragmentManager(),
                0, getTabTitle(CategoryUtil.getCategorySelectedIndex(), storyName));
        mRagasViewPager.setAdapter(mClassicsRagaPagerAdapter);
    }

    /**
     * Only the first story matters; the caller has already checked that the list is non-empty. Its
     * name labels the second tab, and its id is stored under "raga_story_id". A null story or
     * blank name falls back to the tabless pager, but the initial tab is still chosen below.
     */
    private void handleRagasResponse(ArrayList<Story> ragasCollection) {
        Story ragaDayPart = ragasCollection.get(0);

        if(ragaDayPart != null && !TextUtils.isEmpty(ragaDayPart.getName())) {
            // Setting the tabs visibility and title
            mTabsContainer.setVisibility(android.view.View.VISIBLE);
            mRagaDayPartTabTitle.setText(ragaDayPart.getName());
            setRagasPagerAdapter(ragaDayPart.getName());

            // Saving the raga story id to shared preference
            ClassicPrefUtils.getInstance(getActivity()).editPrefString("raga_story_id", ragaDayPart.get_id());
        } else{
            mTabsContainer.setVisibility(android.view.View.GONE);
            setRagasPagerAdapter("");
        }

        checkSelectedTab();

    }

    /**
     * Only the story-response path calls this. The is_raga_by_occasion argument opens the day-part
     * page (index 1); otherwise the all-ragas page (index 0) opens, and the tab backgrounds are
     * set to match.
     */
    private void checkSelectedTab() {
        if(mIsRagaByOcassion){
            mRagasViewPager.setCurrentItem(1);
            setRagaByPartTabSelected();
        }else{
            mRagasViewPager.setCurrentItem(0);
            setAllRagasTabSelected();
        }
    }

    /**
     * Looks up every view this fragment drives and routes both tab clicks to onClick.
     */
    private void initView(android.view.View view) {
        mRagasViewPager = view.findViewById(R.id.ragas_viewpager);
        mAllRagasTab = view.findViewById(R.id.tab_all_ragas_layout);
        mRagasByPartTab = view.findViewById(R.id.tab_raga_by_part_layout);
        mTabsContainer = view.findViewById(R.id.tabs_container);
        mRagaDayPartTabTitle = view.findViewById(R.id.raga_tab_title);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.empty);
        mEmptyText = view.findViewById(R.id.empty_text);

        mAllRagasTab.setOnClickListener(this);
        mRagasByPartTab.setOnClickListener(this);

        // Disable the swiping
        mRagasViewPager.setPagingEnabled(false);
    }

    /**
     * Builds the titles handed to the adapter, all upper-cased with the default locale. For index
     * 1 with "Morning" the result is {upper-cased all label, "MORNING"}. For index 1 with "" the
     * second entry is an empty string. Indexes 0, 2 and 3 give a single entry. ragaDayPart must be
     * non-null for index 1; the callers pass either "" or a non-empty name.
     */
    private String[] getTabTitle(int position, String ragaDayPart) {
        String[] allRagasTabTitle = null;

        switch (position) {
            case 0:
                allRagasTabTitle = new String[]{getString(R.string.all).toUpperCase()};
                break;

            case 1:
                allRagasTabTitle = new String[]{getString(R.string.all).toUpperCase(), ragaDayPart.toUpperCase()};
                break;

            case 2:
                allRagasTabTitle = new String[]{getString(R.string.all).toUpperCase()};
                break;

            case 3:
                allRagasTabTitle = new String[]{getString(R.string.all).toUpperCase()};
                break;
        }

        // Covers indexes outside 0–3, so the array always has at least one entry.
        if (allRagasTabTitle == null) {
            allRagasTabTitle = new String[]{getString(R.string.all).toUpperCase()};
        }

        return allRagasTabTitle;
    }

    // Implementation of AdapterView.OnItemClickListener interface
    @Override
    public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
        // Hiding soft keyboard
        hideSoftKeyBord();

        // Opens a raga search for the clicked item's toString text, carrying the category index
        // and a toolbar model. It is added on the back stack in the child container, and only
        // while online.
        if(ClassicUtil.isNetworkConnected(getActivity())) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle();
            searchFragment.setArguments(bundle);

            bundle.putSerializable("Search_Type", Constants.SearchType.SEARCH_TYPE_RAGAS);
            bundle.putString("Search_Raga_", parent.getAdapter().getItem(position).toString());
            bundle.putInt("selected_category", CategoryUtil.getCategorySelectedIndex());
            // mCategoryId here comes from the arguments, not from CategoryUtil, so the two can
            // differ.
            bundle.putSerializable("CATEGORY", new ClassicToolBar(getToolbarColor(), CategoryUtil.getCategorySelectedTitle(), mCategoryId));

            mFragmentInteractionListener.loadFragment(R.id.sub_frame_child_container,
                    searchFragment, "SearchFragment", 0, 0,
                    FragmentTransactionType.ADD_TO_BACK_STACK_AND_ADD);
        } else{
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here, before onViewCreated, so mIsRagaByOcassion is already set when
        // checkSelectedTab runs. Missing arguments leave 0 and false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Extract the selected category
            mCategoryId = bundle.getInt("selected_category", 0);
            mIsRagaByOcassion = bundle.getBoolean("is_raga_by_occasion", false);
        }
    }

    /**
     * Pushes later notification counts onto the current root view, using the same helper as the
     * initial count.
     */
    @Override
    protected void updateNotificationCount(final int noOfNotifications) {
        // Api to set the notification count
        setNotificationCount(getView(), noOfNotifications);
    }

    /**
     * The base-class hooks from here down, apart from getInitialDelay returning 0, do nothing on
     * this screen.
     */
    @Override
    protected void updateDownloadInfo() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initializeUi() {
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle systemResponse) {
    }

    @Override
    protected void castIconVisibility(boolean visibility) {
    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public void onClick(android.view.View v) {
        // Each tab ignores a click on the page already shown. Otherwise it switches the page,
        // restyles both tabs, passes the category id to the adapter and notifies it so the child
        // pages refresh.
        switch (v.getId()) {
            case R.id.tab_all_ragas_layout:
                if (mRagasViewPager.getCurrentItem() == 0) return;
                mRagasViewPager.setCurrentItem(0);
                setAllRagasTabSelected();

                mClassicsRagaPagerAdapter.updateCategory(mCategoryId);
                mClassicsRagaPagerAdapter.notifyDataSetChanged();

                break;

            case R.id.tab_raga_by_part_layout:
                if (mRagasViewPager.getCurrentItem() == 1) return;
                mRagasViewPager.setCurrentItem(1);
                setRagaByPartTabSelected();

                mClassicsRagaPagerAdapter.updateCategory(mCategoryId);
                mClassicsRagaPagerAdapter.notifyDataSetChanged();

                break;
        }
    }

    /**
     * Both tabs are restyled on every switch, so exactly one carries the red selected drawable.
     */
    private void setAllRagasTabSelected() {
        mAllRagasTab.setBackgroundResource(R.drawable.rounded_rectangular_tab1_red);
        mRagasByPartTab.setBackgroundResource(R.drawable.rounded_rectangle_1);
    }

    private void setRagaByPartTabSelected() {
        mAllRagasTab.setBackgroundResource(R.drawable.rounded_rectangle);
        mRagasByPartTab.setBackgroundResource(R.drawable.rounded_rectangular_tab2_red);
    }

    /**
     * Walks the adapter's registered pages and skips positions whose fragment is null. It adjusts
     * the side-index padding of the first ClassicAllRagasFragment found, then stops.
     */
    public void updateChildFragments(){
        if(mClassicsRagaPagerAdapter == null) return;

        for(int i=0; i<mClassicsRagaPagerAdapter.getCount(); i++){
            Fragment fragment = mClassicsRagaPagerAdapter.getRegisteredFragment(i);
            if(fragment == null) continue;
            if(fragment instanceof ClassicAllRagasFragment){
                ((ClassicAllRagasFragment)fragment).adjustSideIndexLayputPadding();
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logging and the child update only happen while the fragment is attached.
        if(isAdded()) {
            logScreenVisitEvent();
            updateChildFragments();
        }
    }

    /**
     * Sends a browse event whose tab name defaults to entry 2 of category_names. The fusion index
     * (2) overrides it with the first fusion subcategory name. Indexes outside 0–2 leave
     * screenType null, and screen_name and screen_type always carry the same value.
     */
    private void logScreenVisitEvent() {
        String[] mainCategoryNames = getResources().getStringArray(R.array.category_names);
        int mainCategoryId = CategoryUtil.getCategorySelectedIndex();

        String screenType = null;
        String tabName = mainCategoryNames != null ? mainCategoryNames[2] : null;
        // Finding the screen name and tab name
        switch (mainCategoryId) {
            case 0:
                screenType = "Carnatic";
                break;

            case 1:
                screenType = "Hindustani";
                break;

            case 2:
                screenType = "Fusion";

                String[] subCategoryName = getResources().getStringArray(R.array.fusion_category_name);
                if (subCategoryName != null) {
                    tabName = subCategoryName[0];
                }
                break;
        }

        // Tracking the event
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenType);
        bundle.putString("screen_type", screenType);
        bundle.putString("tab_name", tabName);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }
}

/*
 * Shows artist search results in a one-column grid fragment. onAttach reads the search URL, search
 * text and category from the arguments that create stored. onCreateView builds the list and, when
 * online and a URL is present, validates the token before requesting the first page with skip 0.
 * Later pages come from the scroll listener with skip = page × 50 and are appended, while a first
 * page replaces the data and reports its size to the tab listener. An empty or failed first page
 * clears the list and reports 0. A token failure signs out through the host activity, which must
 * be a BaseMiniPlayerActivity.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.VocalArtists;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.ui.widgets.OnSwitchTab;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicArtistListFragment extends Fragment {
    private static final String TAG = "ClassicArtistListFragment";
    private RecyclerView mVocalRecyclerView;
    private ClassicSearchArtistsListAdapter mArtistSearchRecyclerAdapter;
    private ArrayList<VocalData> mArtistDetailsList;
    /**
     * Replaced by each response's data, so it holds only the most recent page, not the accumulated
     * list.
     */
    public ArrayList<VocalData> artistlist;
    private GridLayoutManager mLayoutManager;
    private ProgressWheel mLoadingProgress;
    private int mCategoryId;
    private IOnItemClickListener mItemClickListener;
    private ClassicTextView txtNoRecordMessage;
    private String mSearchUrl = null, mSearchText = null;
    private String artistThumbnail;
    /**
     * Set to true by the first scroll-triggered load and never reset here, so every later response
     * is treated as an appended page.
     */
    private boolean mIsPagination = false;
    /**
     * Page size used to turn a page number into a skip offset: page 2 gives skip 100.
     */
    private static final int THRESHOLD = 50;
    private EditText mEditTextSearch;
    private OnSwitchTab mOnSwitchTab;

    /**
     * Stores the values under the keys that onAttach reads back; keeping them in arguments lets
     * them survive the fragment being recreated.
     */
    public static ClassicArtistListFragment create(String searchUrl, String searchString, int category) {

        ClassicArtistListFragment fragment = new ClassicArtistListFragment();

        Bundle arguments = new Bundle();
        arguments.putString("search_url", searchUrl);
        arguments.putString("search_string", searchString);
        arguments.putInt("selected_category", category);

        fragment.setArguments(arguments);

        return fragment;
    }

    public ClassicArtistListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised so the field is non-null before any response replaces it.
        artistlist = new ArrayList<VocalData>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vocal, container, false);

        txtNoRecordMessage = rootView.findViewById(R.id.txt_empty_list);
        // The search field lives in the host activity's layout, not in this fragment's, so the
        // activity must contain that view; the watcher's callbacks do nothing.
        mEditTextSearch = getActivity().findViewById(R.id.edittext_ragas_search);
        mLoadingProgress = rootView.findViewById(R.id.vocal_loading);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Must run before any request is sent, because the response handlers use the adapter and
        // recycler view it creates.
        initializeArtistsListUI(rootView);
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            if (!TextUtils.isEmpty(mSearchUrl)) {
                // The token is checked before every request; the callbacks can arrive after the
                // fragment is detached, so each one checks isAdded before touching the activity.
                RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                    @Override
                    public void onSuccess() {

                        if (!isAdded())
                            return;

                        createArtistsListGSonRequest(mCategoryId, 0);
                    }

                    @Override
                    public void onFailed() {

                        if (!isAdded())
                            return;

                        ((BaseMiniPlayerActivity) getActivity()).SignOut();
                    }
                }, TAG);
            }
        } else {
            ClassicUtil.showPopupMessage(getActivity(), getString(R.string.no_internet_connection), getString(R.string.internet_connection_message));
        }

        if (!TextUtils.isEmpty(mSearchUrl))
            logBrowseingEvent();

        return rootView;
    }

    /**
     * Shows the progress wheel and clears the empty message, then queues a GET for one page. The
     * success handler shows or appends the page, and the error handler clears a failed first page.
     * Both handlers return early when the fragment is no longer added.
     */
    private void createArtistsListGSonRequest(final int categoryId, final int skip) {
        showProgressWheel();
        txtNoRecordMessage.setText("");
        // Appends the offset with "&", so the stored URL must already carry a query string; for
        // example skip 50 yields "...&skip=50".
        String requestURL = mSearchUrl + "&skip=" + skip;
        GsonRequest<VocalArtists> gsonRequest = new GsonRequest<>(Request.Method.GET, requestURL, VocalArtists.class,
                null, new Response.Listener<VocalArtists>() {
            @Override
            public void onResponse(VocalArtists artists) {

                if (!isAdded())
                    return;

                hideProgressWheel();
                // A non-empty page goes to the adapter. An empty page clears the list only on the
                // first request; an empty later page changes nothing.
                artistlist = artists.getData();
                if (artistlist.size() > 0) {

                    // Categories 0 to 2 pass their id on to the adapter; any other category leaves
                    // the page unshown and mArtistDetailsList unchanged.
                    switch (categoryId) {
                        case 0:
                            setListToAdapter(artistlist, 0);
                            mArtistDetailsList = artistlist;
                            break;
                        case 1:
                            setListToAdapter(artistlist, 1);
                            mArtistDetailsList = artistlist;
                            break;
                        case 2:
                            setListToAdapter(artistlist, 2);
                            mArtistDetailsList = artistlist;
                            break;
                    }
                } else if (!mIsPagination) {

                    // An empty first page clears the list and reports 0 to the tab listener.
                    if (mArtistDetailsList != null) {
                        mArtistDetailsList.clear();
                        mArtistSearchRecyclerAdapter.notifyDataSetChanged();
                    }

                    if (mOnSwitchTab != null)
                        mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, 0);

                    txtNoRecordMessage.setText("No results matching your search criteria.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (!isAdded())
                    return;

                hideProgressWheel();

                // Only an error with a body that parses as JSON and contains a "meta" object
                // reaches the first-page clearing and message; every other failure just reports 0
                // results to the tab listener.
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            // Decodes the body with the platform default charset.
                            String errorResponse = new String(error.networkResponse.data);
                            try {
                                JSONObject errorJsonObject = new JSONObject(errorResponse);
                                // getJSONObject throws JSONException when "meta" is absent, which
                                // sends control to the catch block below.
                                JSONObject errorMetaObject = errorJsonObject.getJSONObject("meta");

                                if (!mIsPagination) {

                                    if (mArtistDetailsList != null) {
                                        mArtistDetailsList.clear();
                                        mArtistSearchRecyclerAdapter.notifyDataSetChanged();
                                    }

                                    if (mOnSwitchTab != null)
                                        mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, 0);
                                }

                                if (!mIsPagination) {
                                    // Prefers a message naming the searched text, and falls back
                                    // to the server's debug message from "meta" when no search
                                    // text was given.
                                    if (getActivity() != null && mSearchText != null) {
                                        txtNoRecordMessage.setText(String.format(getResources().getString(R.string.global_search_no_result), mSearchText));
                                    } else {
                                        txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(errorMetaObject).getDebugMessage());
                                    }

                                    txtNoRecordMessage.setVisibility(View.VISIBLE);

                                    if (mOnSwitchTab != null)
                                        mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, 0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (mOnSwitchTab != null)
                                    mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, 0);
                            }
                        }
                    } else {
                        if (mOnSwitchTab != null)
                            mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, 0);
                    }
                } else {
                    if (mOnSwitchTab != null)
                        mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, 0);
                }
            }
        });

        // The request runs asynchronously through the shared Volley queue; results arrive on the
        // handlers above.
        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gsonRequest);
    }

    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }


    /**
     * Later pages are appended through addData. A first page replaces the adapter data and reports
     * its size to the tab listener, so 30 artists reports 30.
     */
    private void setListToAdapter(ArrayList<VocalData> artistDetailsArray, int categoryId) {
        if (mIsPagination) {
            mArtistSearchRecyclerAdapter.addData(artistDetailsArray, categoryId);
        } else {
            if(mOnSwitchTab != null)
                mOnSwitchTab.onResult(SearchFragment.Categories.ARTIST, artistDetailsArray.size());

            mArtistSearchRecyclerAdapter.setData(artistDetailsArray, categoryId);
        }
    }

    /**
     * Collects each element's thumbnail in array order, also leaving the last one in the
     * artistThumbnail field; an empty array yields an empty list.
     */
    private List populateArtistThumbnailsList(VocalData[] artistDetailsArray) {
        List artistThumbnails = new ArrayList();
        for (int i = 0; i < artistDetailsArray.length; i++) {
            artistThumbnail = artistDetailsArray[i].getThumbnail();
            artistThumbnails.add(artistThumbnail);
        }
        return artistThumbnails;
    }

    /**
     * The adapter starts with an empty list and category -1 until the first response arrives. It
     * receives mItemClickListener as it is at this moment, so setOnItemClickListener must be
     * called before the view is created.
     */
    private void initializeArtistsListUI(View rootView) {

        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mVocalRecyclerView = rootView.findViewById(R.id.list_vocal);
        mVocalRecyclerView.setLayoutManager(mLayoutManager);
        mArtistSearchRecyclerAdapter = new ClassicSearchArtistsListAdapter(getActivity(), mItemClickListener, new ArrayList<VocalData>(), -1);
        mVocalRecyclerView.setAdapter(mArtistSearchRecyclerAdapter);

        // Must follow the recycler view and layout manager setup, since the scroll listener is
        // attached to that view and reads that manager.
        setPagination();
    }

    /**
     * Runs before onCreateView, so the request there sees these values; the category defaults to 0
     * when absent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("selected_category", 0);
            mSearchUrl = getArguments().getString("search_url");
            mSearchText = getArguments().getString("search_string");
        }
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * Passes only the grid manager, which matches the layout this fragment uses, and leaves the
     * linear manager null.
     */
    private void setPagination() {
        mVocalRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // Set before the network check, so even an offline attempt marks later responses
                // as appended pages.
                mIsPagination = true;

                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                        @Override
                        public void onSuccess() {

                            if (!isAdded())
                                return;

                            // Converts the listener's page into an offset: page 1 skips the first
                            // 50 results.
                            createArtistsListGSonRequest(mCategoryId, current_page * THRESHOLD);
                        }

                        @Override
                        public void onFailed() {

                            if (!isAdded())
                                return;

                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);
                } else {
                    ClassicUtil.showPopupMessage(getActivity(), getString(R.string.no_internet_connection), getString(R.string.internet_connection_message));
                }
            }
        });
    }

    /**
     * Logs the browse event on every resume, not only on first display.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            logBrowseingEvent();
        }
    }

    /**
     * Sends the screen type, titles and current search text as browse parameters to the analytics
     * manager.
     */
    private void logBrowseingEvent() {
        Bundle params = new Bundle();
        params.putString("screen_type", "search");
        params.putString("screen_name", getString(R.string.title_search));
        params.putString("tab_name", getString(R.string.artistes));
        params.putString("search_string", mSearchText);

        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    /**
     * The listener is read at each callback, so it can be set or replaced at any time before
     * results arrive.
     */
    public void setTabSwitchListener(OnSwitchTab onTabSwitchListener) {
        mOnSwitchTab = onTabSwitchListener;
    }
}

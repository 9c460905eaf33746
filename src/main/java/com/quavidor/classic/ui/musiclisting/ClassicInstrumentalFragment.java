/*
 * Shows a two-tab grid screen for instrumental music, one tab listing instrumental artists and the
 * other listing instruments, for the category currently selected in CategoryUtil. onAttach reads
 * the starting tab and category id from the arguments, onCreateView builds both RecyclerViews with
 * their own adapters and scroll listeners, and onViewCreated loads the first page of whichever tab
 * is checked. Loads started inside the fragment first pass through RenewTokenManager.validateToken
 * and, on success, call requestInstruments or requestArtistsInstrumental. Those build a paged GET
 * URL, queue a GsonRequest through the shared VolleyWrapper and hand the result to the matching
 * adapter. Two pagination flags are shared by the scroll listeners, tab switches and response
 * handlers; they decide whether a page is added to the list or replaces it, and whether an empty
 * result or error hides the list behind a message.
 */
package com.quavidor.classic.ui.musiclisting;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.InstrumentalArtists;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicInstrumentalFragment extends BaseFragment {

    private static final String TAG = ClassicInstrumentalFragment.class.getSimpleName();
    /**
     * Page size for scroll-triggered loads; the skip offset is the page number times this value,
     * so page 2 gives limit 50 and skip 100.
     */
    private static final int THRESHOLD = 50;
    /**
     * Adapter for the instruments grid; it is filled only by setListToAdapter while the
     * instruments tab is checked.
     */
    private ClassicInstrumentalRecyclerViewAdapter mInstrumentalRecyclerAdapter;
    /**
     * Adapter for the artists grid; it is filled only by setDataToArtsitAdapter while the artists
     * tab is checked.
     */
    private ClassicInstrumentalRecyclerViewAdapter mInstrumentalArtistAdapter;
    private GridLayoutManager mInstrumentalFragmentGridLayoutManager;
    private GridLayoutManager mInstrumentArtistGridLayoutManager;
    private VolleyWrapper mVolleyQueue;
    private IOnItemClickListener mItemClickListener;
    private RecyclerView mInstrumentalRecyclerView;
    private RecyclerView mInstrumentalArtistRecyclerView;
    private ProgressWheel mLoadingProgress;
    private RadioButton mTxtTitleArtists, mTxtTitleInstruments;
    private RadioGroup radioTabTitleGroup;
    /**
     * Holds the data of the most recent response from either endpoint; it is overwritten by each
     * successful response.
     */
    private ArrayList<VocalData> list;
    /**
     * Rebuilt from scratch on every artists request, so query parameters from an earlier page
     * never carry over.
     */
    private Uri.Builder instrumentalArtistUriBuilder;
    private Uri.Builder instrumentsUriBuilder;
    /**
     * Starts from the "selected_category" argument and is overwritten by each request method with
     * the id it was called with.
     */
    private int mCategoryId;
    private ClassicTextView txtNoRecordMessage;
    /**
     * Set true when a scroll listener asks for another page. Each flag is reset to false only when
     * the user switches to the other tab. While a flag is true, responses go to addData, and empty
     * results or errors leave the current list on screen.
     */
    private boolean mIsPaginationArtist = false, mIsPaginationInstrument = false;
    /**
     * Chooses the starting tab; when true, initializeUI checks the instruments radio button before
     * any listener is attached.
     */
    private boolean mIsInstrument;

    /**
     * Reads the arguments once the fragment is attached. If there is no activity or no bundle, the
     * category id stays 0 and the artists path stays the default.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null && getArguments() != null) {
            Bundle args = getArguments();
            mCategoryId = args.getInt("selected_category", 0);
            mIsInstrument = args.getBoolean("is_instrument", false);
        }
    }

    /**
     * Refreshes the notification badge on the current view when the base class reports a new
     * count.
     */
    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    /**
     * Inflates the layout and looks up the two tab buttons before initializeUI runs, because
     * initializeUI and the scroll listeners read their checked state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instrumental, container, false);
        mTxtTitleArtists = (RadioButton) view.findViewById(R.id.txt_title_instrument_artists);
        mTxtTitleInstruments = (RadioButton) view.findViewById(R.id.txt_title_instruments);
        mVolleyQueue = VolleyWrapper.getInstance(getActivity());

        // initializeUI must run before setEventListener: the instruments button is checked there
        // while no checked-change listener exists yet, so this first check does not trigger a
        // load.
        initializeUI(view);
        setEventListener();

        return view;
    }

    /**
     * Wires both grids, the empty-state text and the loading wheel, and sets the starting tab.
     * Both adapters receive mItemClickListener as it is at this moment, so setItemClickListener
     * has to be called before onCreateView for clicks to reach the adapters.
     */
    private void initializeUI(View view) {
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
        txtNoRecordMessage = (ClassicTextView) view.findViewById(R.id.txt_empty_list);
        mInstrumentalRecyclerView = (RecyclerView) view.findViewById(R.id.list_instrumental);
        mInstrumentalArtistRecyclerView = (RecyclerView) view.findViewById(R.id.list_instruments);
        radioTabTitleGroup = (RadioGroup) view.findViewById(R.id.lin_tab_title);
        // Tablets show three columns and other devices two; both grids use the same count.
        int columnCount = ClassicUtil.getIsTablet() ? 3 : 2;

        mInstrumentalFragmentGridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        mInstrumentArtistGridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
        mInstrumentalRecyclerView.setLayoutManager(mInstrumentalFragmentGridLayoutManager);
        mInstrumentalArtistRecyclerView.setLayoutManager(mInstrumentArtistGridLayoutManager);

        // Both adapters start empty and take the category index and id known at view creation;
        // later responses pass fresh values through setDataToAdapter or addData.
        mInstrumentalRecyclerAdapter = new ClassicInstrumentalRecyclerViewAdapter(new ArrayList<VocalData>(), getActivity(),
                mItemClickListener, true, CategoryUtil.getCategorySelectedIndex(), mCategoryId);
        mInstrumentalArtistAdapter = new ClassicInstrumentalRecyclerViewAdapter(new ArrayList<VocalData>(), getActivity(),
                mItemClickListener, true,
                CategoryUtil.getCategorySelectedIndex(), mCategoryId);

        mInstrumentalRecyclerView.setAdapter(mInstrumentalRecyclerAdapter);
        mInstrumentalArtistRecyclerView.setAdapter(mInstrumentalArtistAdapter);
        setPagination();

        mLoadingProgress = (ProgressWheel) view.findViewById(R.id.instrumental_loading);
        if (mIsInstrument) {
            mTxtTitleInstruments.setChecked(true);
        }
    }

    /**
     * Hides the wheel with GONE, so it no longer takes up layout space.
     */
    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches load-more listeners to both grids. Each listener fetches the next THRESHOLD items
     * for its own tab, and only while that tab is the active one.
     */
    private void setPagination() {
        mInstrumentalRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mInstrumentalFragmentGridLayoutManager) {
            @Override
            public void onLoadMore(final int currentPage) {
                if (NetworkUtils.isConnected(getActivity())) {
                    // The flag is raised on any connected load-more call, before the tab check, so
                    // the next instruments response is treated as an added page.
                    mIsPaginationInstrument = true;
                    // Fetches more instruments only when the artists tab is not checked, so
                    // scrolling the hidden grid requests nothing.
                    if (!mTxtTitleArtists.isChecked()) {
                        if (ClassicUtil.isNetworkConnected(getActivity())) {
                            // The token is validated before each page request. A failed renewal
                            // casts the host to BaseMiniPlayerActivity and signs the user out, so
                            // the host activity must be of that type.
                            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                                @Override
                                public void onSuccess() {
                                    // The token callback can arrive after the fragment has been
                                    // removed; stopping here avoids touching views and resources
                                    // that no longer belong to an activity.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    requestInstruments(mCategoryId, THRESHOLD, (currentPage * THRESHOLD));
                                }

                                @Override
                                public void onFailed() {
                                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                                }
                            }, TAG);

                        } else {
                            mFragmentInteractionListener.showNoNetworkDialog();
                        }
                    }
                }
            }
        });

        // Mirror of the instruments listener for the artists grid: it raises mIsPaginationArtist
        // and loads the next page only while the artists tab is checked.
        mInstrumentalArtistRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mInstrumentArtistGridLayoutManager) {
            @Override
            public void onLoadMore(final int currentPage) {
                if (NetworkUtils.isConnected(getActivity())) {
                    mIsPaginationArtist = true;
                    if (mTxtTitleArtists.isChecked()) {
                        if (ClassicUtil.isNetworkConnected(getActivity())) {
                            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                                @Override
                                public void onSuccess() {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    requestArtistsInstrumental(mCategoryId, THRESHOLD, (currentPage * THRESHOLD));
                                }

                                @Override
                                public void onFailed() {
                                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                                }
                            }, TAG);

                        } else {
                            mFragmentInteractionListener.showNoNetworkDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads from the first page whenever the tab selection changes, using the checked state of
     * the artists button rather than checkedId to choose the endpoint.
     */
    private void setEventListener() {
        radioTabTitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Artists branch. After token validation it logs the tab change, requests the
                // first 50 artists, swaps which grid is visible and clears the instruments
                // pagination flag, so a later return to instruments starts from a replacing load.
                if (mTxtTitleArtists.isChecked()) {
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                logTabChangeEvent("Artistes");
                                requestArtistsInstrumental(mCategoryId, 50, 0);
                                mInstrumentalArtistRecyclerView.setVisibility(View.VISIBLE);
                                mInstrumentalRecyclerView.setVisibility(View.GONE);
                                mIsPaginationInstrument = false;
                            }

                            @Override
                            public void onFailed() {
                                ((BaseMiniPlayerActivity) getActivity()).SignOut();
                            }
                        }, TAG);

                    } else {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    }
                    // The screen visit is logged right away, without waiting for token validation
                    // or network, so it is recorded even when no data loads.
                    logScreenVisitEvent();
                } else {

                    // Instruments branch. It has the same steps as the artists branch with the
                    // roles swapped, and it clears mIsPaginationArtist.
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                logTabChangeEvent("Instruments");
                                requestInstruments(mCategoryId, 50, 0);
                                mInstrumentalArtistRecyclerView.setVisibility(View.GONE);
                                mInstrumentalRecyclerView.setVisibility(View.VISIBLE);
                                mIsPaginationArtist = false;
                            }

                            @Override
                            public void onFailed() {
                                ((BaseMiniPlayerActivity) getActivity()).SignOut();
                            }
                        }, TAG);

                    } else {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    }
                    logScreenVisitEvent();
                }
            }
        });
    }

    /**
     * Sends a screen-visit event for a sub-tab change. Only category indexes 0 and 1 get a name;
     * any other index, Fusion included, sends an empty category string.
     */
    private void logTabChangeEvent(String subTabName) {
        String category = "";
        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
                category = "Carnatic";
                break;

            case 1:
                category = "Hindustani";
                break;

        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Tab_Name", "Instrumental");
        map.put("Sub_Tab_Name", subTabName);
        ClassicTracker.get().logScreenVisits(category, map, true);
    }

    /**
     * Starts the first load once the view exists. Without a connection only the no-network dialog
     * is shown; otherwise the checked tab decides which endpoint is used.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The concatenation of an int is never an empty string, so this check always passes.
        if (!TextUtils.isEmpty("" + mCategoryId)) {
            if (!ClassicUtil.isNetworkConnected(getActivity())) {
                mFragmentInteractionListener.showNoNetworkDialog();
            } else {
                // Any state other than the artists button being checked, including neither button
                // checked, takes the instruments path.
                if (mTxtTitleArtists.isChecked()) {
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                requestArtistsInstrumental(mCategoryId, 50, 0);
                            }

                            @Override
                            public void onFailed() {
                                ((BaseMiniPlayerActivity) getActivity()).SignOut();
                            }
                        }, TAG);
                    } else {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    }
                } else {
                    if (ClassicUtil.isNetworkConnected(getActivity())) {
                        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                requestInstruments(mCategoryId, 50, 0);
                            }

                            @Override
                            public void onFailed() {
                                ((BaseMiniPlayerActivity) getActivity()).SignOut();
                            }
                        }, TAG);

                    } else {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    }
                    // Colours the instruments tab for the current category straight away. This
                    // does not wait for the token callback, which would colour it again inside
                    // requestInstruments.
                    setTabBackGroundColorInstrumental(mCategoryId, mTxtTitleInstruments);
                }

            }
        }
    }

    /**
     * Gives a tab the rounded_rectangle_tab2 shape and fills it with the colour of the selected
     * category: green for index 0, red for 1, purple for 2. Any other index keeps the drawable's
     * own colour. The colour comes from CategoryUtil, not from categoryId. The cast assumes the
     * drawable inflates to a GradientDrawable.
     */
    private void setTabBackGroundColorInstrumental(int categoryId, RadioButton radioButton) {
        radioButton.setBackgroundResource(R.drawable.rounded_rectangle_tab2);
        GradientDrawable bgShape = (GradientDrawable) radioButton.getBackground();
        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
                bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.tab_carnatic_green));
                break;
            case 1:
                bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.tab_hindustani_red));
                break;
            case 2:
                bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.tab_fusion_purple));
                break;

        }
    }

    /**
     * Same colouring as setTabBackGroundColorInstrumental but with the rounded_rectangle_tab1
     * shape, which the artists button uses.
     */
    private void setTabBackGroundColor(int categoryId, RadioButton radioButton) {
        radioButton.setBackgroundResource(R.drawable.rounded_rectangle_tab1);
        GradientDrawable bgShape = (GradientDrawable) (radioButton.getBackground());
        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
                bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.tab_carnatic_green));
                break;
            case 1:
                bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.tab_hindustani_red));
                break;
            case 2:
                bgShape.setColor(ContextCompat.getColor(getActivity(), R.color.tab_fusion_purple));
                break;

        }
    }

    /**
     * Left empty; this fragment builds its views in initializeUI, called from onCreateView.
     */
    @Override
    protected void initializeUi() {

    }

    /**
     * Requests one page of instruments. limit is the page size and skip is the number of items
     * already loaded: the first load passes 50 and 0, and scrolling passes THRESHOLD and page
     * times THRESHOLD. It does nothing but show the no-network dialog when offline.
     */
    public void requestInstruments(final int categoryId, int limit, int skip) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mCategoryId = categoryId;
            // Marks instruments as the active tab: its tab2 shape gets the category colour, and
            // the artists tab is reset to its tab1 shape in black.
            setTabBackGroundColorInstrumental(categoryId, mTxtTitleInstruments);
            mTxtTitleArtists.setBackgroundResource(R.drawable.rounded_rectangle_tab1);
            GradientDrawable bgShape = (GradientDrawable) (mTxtTitleArtists.getBackground());
            bgShape.setColor(getResources().getColor(R.color.clr_black));

            instrumentsUriBuilder = Uri.parse(Constants.BASE_URL + "instruments").buildUpon();
            // The category query value follows the selected index 0, 1 or 2. For any other index
            // no category parameter is added and only limit and skip are sent.
            switch (CategoryUtil.getCategorySelectedIndex()) {
                case 0:
                    instrumentsUriBuilder.appendQueryParameter("category", "Carnatic");
                    break;
                case 1:
                    instrumentsUriBuilder.appendQueryParameter("category", "Hindustani");
                    break;
                case 2:
                    instrumentsUriBuilder.appendQueryParameter("category", "Fusion");
                    break;
            }

            instrumentsUriBuilder.appendQueryParameter("limit", limit + "");
            instrumentsUriBuilder.appendQueryParameter("skip", skip + "");
            showProgressWheel();
            // The response is parsed by Gson into InstrumentalArtists, and getData() supplies the
            // VocalData rows. The listener callbacks run later, after this method has returned.
            GsonRequest<InstrumentalArtists> downloadListRequest = new GsonRequest<InstrumentalArtists>(Request.Method.GET,
                    instrumentsUriBuilder.toString(), InstrumentalArtists.class,
                    null, new Response.Listener<InstrumentalArtists>() {
                @Override
                public void onResponse(InstrumentalArtists vocals) {
                    // A response can arrive after the fragment has left its activity; returning
                    // here avoids reading resources through a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    Log.i("RESPONSE VOCAL", "resp" + vocals.toString());
                    list = vocals.getData();
                    // A non-empty page is handed to the adapter, which checks the active tab
                    // itself. An empty page during pagination changes nothing, so the end of the
                    // list keeps the items already shown.
                    if (list != null && list.size() > 0) {
                        setListToAdapter(list, CategoryUtil.getCategorySelectedIndex(), categoryId);
                        mInstrumentalRecyclerView.setVisibility(View.VISIBLE);
                        txtNoRecordMessage.setVisibility(View.GONE);
                    } else {
                        // Only a first-page load with no data hides the grid and shows the
                        // no-instruments message.
                        if (!mIsPaginationInstrument) {
                            mInstrumentalRecyclerView.setVisibility(View.GONE);
                            txtNoRecordMessage.setVisibility(View.VISIBLE);
                            txtNoRecordMessage.setText(getActivity().getBaseContext().getResources().getString(R.string.no_instruments_found));
                        }
                    }

                    hideProgressWheel();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (error != null) {
                        // The error body is read only when the server sent one. Timeouts and
                        // connection errors have no networkResponse, so they just hide the wheel.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String errorResponse = new String(error.networkResponse.data);
                            try {
                                JSONObject jsonErrorObject = new JSONObject(errorResponse);
                                // Expects a JSON body with a "meta" object. A body without it
                                // throws JSONException, which is only printed, and the message
                                // area stays unchanged.
                                JSONObject errorObject = jsonErrorObject.getJSONObject("meta");
                                ErrorMessage errorMessage = ClassicUtil.getErrorMessage(errorObject);

                                if (!mIsPaginationInstrument) {
                                    mInstrumentalRecyclerView.setVisibility(View.GONE);
                                    txtNoRecordMessage.setText("" + errorMessage);
                                    txtNoRecordMessage.setVisibility(View.VISIBLE);

                                }

                                // Both blocks write to the same TextView, so the text left showing
                                // on a first-page error is the debug message from ErrorMessage.
                                if (!mIsPaginationInstrument) {
                                    mInstrumentalRecyclerView.setVisibility(View.GONE);
                                    txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(errorObject).getDebugMessage());
                                    txtNoRecordMessage.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                    hideProgressWheel();
                }
            });
            hideProgressWheel();

            mVolleyQueue.addToRequestQueue(downloadListRequest);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Requests one page of instrumental artists from the artists endpoint with type=instrumental.
     * Paging works as in requestInstruments, and responses are routed to the artists adapter.
     */
    public void requestArtistsInstrumental(final int categoryId, int limit, int skip) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            mCategoryId = categoryId;
            // Marks artists as the active tab: its tab1 shape gets the category colour, and the
            // instruments tab is reset to its tab2 shape in black.
            setTabBackGroundColor(categoryId, mTxtTitleArtists);
            mTxtTitleInstruments.setBackgroundResource(R.drawable.rounded_rectangle_tab2);
            GradientDrawable bgShape = (GradientDrawable) (mTxtTitleInstruments.getBackground());
            bgShape.setColor(getResources().getColor(R.color.clr_black));

            instrumentalArtistUriBuilder = Uri.parse(Constants.BASE_URL + "artists").buildUpon();
            switch (CategoryUtil.getCategorySelectedIndex()) {
                case 0:
                    instrumentalArtistUriBuilder.appendQueryParameter("category", "Carnatic");
                    break;
                case 1:
                    instrumentalArtistUriBuilder.appendQueryParameter("category", "Hindustani");
                    break;
                case 2:
                    instrumentalArtistUriBuilder.appendQueryParameter("category", "Fusion");
                    break;
            }
            // The type parameter limits the artists endpoint to instrumental artists; category,
            // limit and skip follow the same rules as the instruments request.
            instrumentalArtistUriBuilder.appendQueryParameter("type", "instrumental");
            instrumentalArtistUriBuilder.appendQueryParameter("limit", limit + "");
            instrumentalArtistUriBuilder.appendQueryParameter("skip", skip + "");
            showProgressWheel();
            GsonRequest<InstrumentalArtists> downloadListRequest = new GsonRequest<InstrumentalArtists>(Request.Method.GET,
                    instrumentalArtistUriBuilder.toString(), InstrumentalArtists.class,
                    null, new Response.Listener<InstrumentalArtists>() {
                @Override
                public void onResponse(InstrumentalArtists vocals) {
                    if (getActivity() == null) {
                        return;
                    }

                    list = vocals.getData();
                    // Empty or missing data during pagination leaves the grid as it is; on a first
                    // load it shows the no_search_found message instead of an instruments-specific
                    // one.
                    if (vocals.getData() != null && vocals.getData().size() > 0) {
                        setDataToArtsitAdapter(list, CategoryUtil.getCategorySelectedIndex(), categoryId);
                        txtNoRecordMessage.setVisibility(View.GONE);
                        mInstrumentalArtistRecyclerView.setVisibility(View.VISIBLE);

                    } else {
                        if (!mIsPaginationArtist) {
                            mInstrumentalArtistRecyclerView.setVisibility(View.GONE);
                            txtNoRecordMessage.setVisibility(View.VISIBLE);
                            txtNoRecordMessage.setText(getActivity().getResources().getString(R.string.no_search_found));
                        }
                    }
                    hideProgressWheel();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (error != null) {
                        // As with instruments, only an error carrying a body with a "meta" object
                        // changes the screen, and only on a first-page load.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            String errorResponse = new String(error.networkResponse.data);
                            try {
                                JSONObject jsonErrorObject = new JSONObject(errorResponse);
                                JSONObject errorObject = jsonErrorObject.getJSONObject("meta");
                                if (!mIsPaginationArtist) {
                                    mInstrumentalArtistRecyclerView.setVisibility(View.GONE);
                                    txtNoRecordMessage.setVisibility(View.VISIBLE);
                                    txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(errorObject).getDebugMessage());
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }

                    }
                    hideProgressWheel();
                }
            });
            hideProgressWheel();
            mVolleyQueue.addToRequestQueue(downloadListRequest);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * Applies an instruments page only while the instruments tab is checked. A response that
     * arrives after the user switched to artists is dropped instead of filling the hidden grid.
     */
    private void setListToAdapter(ArrayList<VocalData> list, int categoryIndex, int categoryId) {
        boolean isArtitsChecked = mTxtTitleArtists.isChecked();
        if (!isArtitsChecked) {
            toggleArtistAndInstrumentUI();
            // During pagination the page goes to addData; otherwise setDataToAdapter receives it.
            // Both get false for the artists flag because this branch runs only when artists is
            // unchecked.
            if (mIsPaginationInstrument) {
                mInstrumentalRecyclerAdapter.addData(list, isArtitsChecked, categoryIndex, categoryId);
            } else {
                mInstrumentalRecyclerAdapter.setDataToAdapter(list, isArtitsChecked, categoryIndex, categoryId);
            }

        }
    }

    /**
     * Counterpart of setListToAdapter for the artists grid. It runs only while the artists tab is
     * checked and picks addData or setDataToAdapter by mIsPaginationArtist.
     */
    private void setDataToArtsitAdapter(ArrayList<VocalData> list, int categoryIndex, int categoryId) {
        boolean isArtitsChecked = mTxtTitleArtists.isChecked();
        if (isArtitsChecked) {
            toggleArtistAndInstrumentUI();
            if (mIsPaginationArtist) {
                mInstrumentalArtistAdapter.addData(list, isArtitsChecked, categoryIndex, categoryId);
            } else {
                mInstrumentalArtistAdapter.setDataToAdapter(list, isArtitsChecked, categoryIndex, categoryId);
            }
        }
    }

    /**
     * Shows exactly one grid, chosen by the artists button's checked state, so the visible list
     * always matches the checked tab.
     */
    private void toggleArtistAndInstrumentUI() {
        if (mTxtTitleArtists.isChecked()) {
            mInstrumentalRecyclerView.setVisibility(View.GONE);
            mInstrumentalArtistRecyclerView.setVisibility(View.VISIBLE);

        } else {
            mInstrumentalArtistRecyclerView.setVisibility(View.GONE);
            mInstrumentalRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports no initial delay to the base class.
     */
    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    protected void castIconVisibility(boolean isVisible) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification downloadInfo, Bundle bundle) {

    }

    /**
     * Drops the click listener and the instruments grid objects when the fragment detaches; the
     * artists grid and its adapter stay referenced.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mItemClickListener = null;
        mInstrumentalRecyclerAdapter = null;
        mInstrumentalFragmentGridLayoutManager = null;
        mInstrumentalRecyclerView = null;
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    /**
     * Must be called before onCreateView, since the adapters copy the listener when they are
     * created.
     */
    public void setItemClickListener(IOnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Cancels the queued Volley requests whose tag is this fragment. getActivity() is dereferenced
     * here, so it assumes the fragment is still attached when destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VolleyWrapper.getInstance(getActivity().getApplicationContext()).mRequestQueue.cancelAll(this);
    }

    /**
     * Logs a screen visit every time the fragment resumes while attached, in addition to the
     * visits logged on tab changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            logScreenVisitEvent();
        }
    }

    /**
     * Sends a browse event built from the selected category and the checked tab. Index 0 gives
     * screen "Carnatic" and index 1 "Hindustani", both using entry 1 of category_names as the
     * category. Index 2 gives "Fusion" with entry 0 of fusion_category_name. Any other index
     * leaves the screen name null.
     */
    private void logScreenVisitEvent() {
        String[] categoryArray = getResources().getStringArray(R.array.category_names);
        String selectedCategory = null;
        int currentCategoryPosition = CategoryUtil.getCategorySelectedIndex();
        String selectedTab = null;
        if (categoryArray != null) {
            selectedCategory = categoryArray[1];
        }
        switch (currentCategoryPosition) {
            case 0:
                selectedTab = "Carnatic";
                break;
            case 1:
                selectedTab = "Hindustani";
                break;
            case 2:
                selectedTab = "Fusion";
                String[] FusionArray = getResources().getStringArray(R.array.fusion_category_name);
                if (FusionArray != null) {
                    selectedCategory = FusionArray[0];
                }
                break;
        }

        Bundle bundle = new Bundle();
        // Before onCreateView has run the tab buttons do not exist, so no event is sent.
        if (mTxtTitleInstruments == null) {
            return;

        }
        String tabName;
        // The tab name joins the category label and the localized tab label with an underscore,
        // for example the Fusion label followed by "_" and the instruments string.
        if (mTxtTitleInstruments.isChecked()) {
            tabName = selectedCategory + "_" + getString(R.string.instruments);
        } else {
            tabName = selectedCategory + "_" + getString(R.string.artistes);
        }


        // screen_name and screen_type both carry the category tab name.
        bundle.putString("screen_name", selectedTab);
        bundle.putString("screen_type", selectedTab);
        bundle.putString("tab_name", tabName);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }
}

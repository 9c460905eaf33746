/*
 * Shows one paged list of instrument search results in a grid and reports the result count to a
 * tab listener. onAttach copies the category, search URL and search text from the arguments that
 * create stores. onCreateView builds the grid, validates the token and requests offset 0.
 * Scrolling near the end asks for more pages, each again behind token validation, and the shared
 * mIsPagination flag decides whether a response replaces the rows and reports a count or only
 * appends. Success and error handlers check isAdded first, so a late Volley or token callback
 * after the fragment is detached does nothing.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicInstrumentalListFragment extends Fragment {
    /**
     * Page size that turns a page number into a skip offset: a current_page of 2 requests
     * skip=100.
     */
    private static final int THRESHOLD = 50;
    private static final String TAG = "ClassicInstrumentalListFragment";
    public ArrayList<VocalData> artistList;
    private Uri.Builder artistUriBuilder;
    private ClassicSearchInstrumentalListAdapter mInstrumentalSearchRecyclerAdapter;
    private IOnItemClickListener mItemClickListener;
    private int mCategoryId;
    private ArrayList<VocalData> mArtistDetailsList;
    private GridLayoutManager mLayoutManager;
    private ProgressWheel mLoadingProgress;
    private RecyclerView mVocalRecyclerView;
    private ClassicInstrumentalListFragment misSessionExpiredListener;
    private ClassicTextView txtNoRecordMessage;
    private OnSwitchTab mOnSwitchTab;
    /**
     * Starts false, so the first response replaces the rows and reports a count. It is set true on
     * the first load-more and no shown code sets it back, so every later response is handled as an
     * appended page.
     */
    private boolean mIsPagination = false;
    /**
     * The request appends "&skip=" to this URL, so it is expected to already carry a query part.
     */
    private String mSearchUrl = null;
    private String mSearchText = null;

    /**
     * onAttach reads the arguments back under these same three keys, so a key renamed here must be
     * renamed there too.
     */
    public static ClassicInstrumentalListFragment create(int aID, String searchURL,
                                                         String searchString) {
        ClassicInstrumentalListFragment classicVocalListFragment = new ClassicInstrumentalListFragment();

        Bundle args = new Bundle();

        args.putInt("selected_category", aID);
        args.putString("search_url", searchURL);
        args.putString("search_string", searchString);
        classicVocalListFragment.setArguments(args);

        return classicVocalListFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        artistList = new ArrayList<VocalData>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vocal, container, false);
        misSessionExpiredListener = this;
        txtNoRecordMessage = view.findViewById(R.id.txt_empty_list);
        mLoadingProgress = view.findViewById(R.id.vocal_loading);

        // The grid and adapter must exist before the request below is queued, because both
        // response handlers write to the adapter.
        initializeInstrumentalListUI(view);

        if (ClassicUtil.isNetworkConnected(getActivity())) {
            // A request is sent only after the token check succeeds. If the check fails, the host
            // activity is cast to BaseMiniPlayerActivity and signed out, so this fragment must be
            // hosted by such an activity.
            RenewTokenManager.getInstance().validateToken(getActivity(),
                    new RenewTokenManager.IRenewTokenListener() {

                        @Override
                        public void onSuccess() {
                            if (!isAdded())
                                return;
                            createInstrumentalListGSonRequest(mCategoryId, 0);
                        }

                        @Override
                        public void onFailed() {
                            if (!isAdded())
                                return;
                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                        }
                    }, TAG);

        } else
            ClassicUtil.showPopupMessage(getActivity(), getString(R.string.no_internet_connection), getString(R.string.internet_connection_message));


        return view;
    }


    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Sends one GET for the page that starts at offset and routes the result by aCategoryID. The
     * wheel is shown and the no-results text is cleared first, and both handlers hide the wheel
     * again.
     */
    private void createInstrumentalListGSonRequest(int aCategoryID, int offset) {
        txtNoRecordMessage.setText("");
        showProgressWheel();

        // Offset 0 gives "…&skip=0" for the first page, and offset 150 asks the server to skip
        // three pages of 50.
        String searchUrl = mSearchUrl + "&skip=" + offset;
        GsonRequest gson = new GsonRequest<VocalArtists>(Request.Method.GET, searchUrl,
                VocalArtists.class, null, new Response.Listener<VocalArtists>() {
            ArrayList<VocalData> list;

            @Override
            public void onResponse(VocalArtists artists) {
                if (!isAdded())
                    return;
                hideProgressWheel();
                Log.i("RESPONSE SONGS", "resp" + artists.toString());
                this.list = artists.getData();

                artistList = this.list;
                Log.i("songDetails", this.list + "LENGTH" + this.list.size());
                // Only category ids 0, 1 and 2 fill the list, each passing its id on as the
                // adapter's category order. Any other id leaves the rows and the tab count as they
                // are.
                if (this.list.size() > 0) {
                    switch (aCategoryID) {
                        case 0:
                            setListToAdapter(this.list, 0);
                            // Holds the most recent page. The empty-result and error paths clear
                            // this list and refresh the adapter.
                            mArtistDetailsList = this.list;
                            break;
                        case 1:
                            setListToAdapter(this.list, 1);
                            mArtistDetailsList = this.list;
                            break;
                        case 2:
                            setListToAdapter(this.list, 2);
                            mArtistDetailsList = this.list;
                            break;
                        default:
                            break;
                    }
                } else
                //Show No data page
                {
                    // An empty first page clears the rows, reports a size of 0 and shows the
                    // no-results text. An empty later page leaves the rows shown so far.
                    if (mIsPagination)
                        return;
                    if (mArtistDetailsList != null) {
                        mArtistDetailsList.clear();
                        mInstrumentalSearchRecyclerAdapter.notifyDataSetChanged();
                    }

                    if (mOnSwitchTab != null) {
                        mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, list.size());
                    }

                    txtNoRecordMessage.setText("No results matching your search criteria.");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (!isAdded())
                    return;
                hideProgressWheel();

                // A null error, or one without a response body, reports 0 results. In the no-body
                // case this happens only on the first page. A body is parsed as JSON that must
                // contain a "meta" object.
                if (error != null) {
                    // With no body there is no server message to show. During paging this error
                    // causes no callback at all, and the rows stay.
                    if (error.networkResponse == null || error.networkResponse.data == null) {
                        if (!mIsPagination && mOnSwitchTab != null)
                            mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, 0);
                    } else {
                            String json = new String(error.networkResponse.data);

                            try {
                                // A body that is not valid JSON, or that lacks "meta", throws
                                // JSONException, and that path reports 0 results even while
                                // paging.
                                JSONObject mainObject = new JSONObject(json);
                                JSONObject metaObject = mainObject.getJSONObject("meta");

                                ClassicUtil.getErrorMessage(metaObject);
                                // Server errors during paging leave the rows, the message and the
                                // tab count untouched.
                                if (!mIsPagination) {
                                    if (mArtistDetailsList != null) {
                                        mArtistDetailsList.clear();
                                        mInstrumentalSearchRecyclerAdapter.notifyDataSetChanged();

                                        if (mOnSwitchTab != null) {
                                            mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, 0);
                                        }
                                    }
                                }

                                if (!mIsPagination) {
                                    // With search text, the formatted no-result string names the
                                    // query. Without it, the server's debug message from meta is
                                    // shown instead.
                                    if (mSearchText != null) {
                                        txtNoRecordMessage.setText(String.format(getResources().getString(R.string.global_search_no_result), mSearchText));
                                    } else {
                                        txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(metaObject).getDebugMessage());
                                    }

                                    txtNoRecordMessage.setVisibility(View.VISIBLE);

                                    if (mOnSwitchTab != null) {
                                        mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, 0);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mOnSwitchTab != null)
                                    mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, 0);
                            }

                        }
                } else {
                    if (mOnSwitchTab != null)
                        mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, 0);
                }
            }
        });

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(gson);

    }


    /**
     * For the first page, reports the page size to the tab listener and replaces the adapter data.
     * Later pages are appended through addData without reporting a count, so the last count
     * reported stays the first page's size, for example 50 even after a second page of 50 arrives.
     */
    private void setListToAdapter(ArrayList<VocalData> vocalArrayList, int categoryOrder) {

        if (mIsPagination) {
            mInstrumentalSearchRecyclerAdapter.addData(vocalArrayList, categoryOrder);
        } else {
            if (mOnSwitchTab != null) {
                mOnSwitchTab.onResult(SearchFragment.Categories.INSTRUMENTS, vocalArrayList.size());
            }
            mInstrumentalSearchRecyclerAdapter.setData(vocalArrayList, categoryOrder);
        }

    }

    private void initializeInstrumentalListUI(View view) {
        // Three columns on tablets and two elsewhere. The same manager is handed to the paging
        // scroll listener.
        if (ClassicUtil.getIsTablet()) {
            mLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        }
        mVocalRecyclerView = view.findViewById(R.id.list_vocal);
        mVocalRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty with category order -1 until the first response calls setData.
        // It receives the click listener as it stands now, so setOnItemClickListener must be
        // called before the view is created for the listener to reach the adapter.
        mInstrumentalSearchRecyclerAdapter = new ClassicSearchInstrumentalListAdapter(getActivity(),
                mItemClickListener, new ArrayList<VocalData>(), -1);
        mVocalRecyclerView.setAdapter(mInstrumentalSearchRecyclerAdapter);

        setPagination();
    }

    /**
     * The scroll listener calls onLoadMore with a page number. Each call repeats the token check
     * and then requests offset current_page * THRESHOLD.
     */
    private void setPagination() {
        mVocalRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {
            @Override
            public void onLoadMore(final int current_page) {
                // This flag is set before the network check, so even an offline load-more attempt
                // switches the fragment into append mode.
                mIsPagination = true;
                if (ClassicUtil.isNetworkConnected(getActivity())) {
                    RenewTokenManager.getInstance()
                            .validateToken(getActivity(),
                                    new RenewTokenManager.IRenewTokenListener() {

                                        @Override
                                        public void onSuccess() {
                                            if (!isAdded())
                                                return;
                                            createInstrumentalListGSonRequest(mCategoryId,
                                                    current_page * THRESHOLD);
                                        }

                                        @Override
                                        public void onFailed() {
                                            if (!isAdded())
                                                return;
                                            ((BaseMiniPlayerActivity) getActivity()).SignOut();
                                        }
                                    }, TAG);
                } else {
                    ClassicUtil.showPopupMessage(getActivity(),
                            getString(R.string.no_internet_connection),
                            getString(R.string.internet_connection_message));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onAttach runs before onCreate and onCreateView, so these fields are set before the first
        // request. Without arguments the category stays 0 and the URL and text stay null.
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt("selected_category", 0);
            mSearchUrl = getArguments().getString("search_url");
            mSearchText = getArguments().getString("search_string");
        }

    }

    public void setOnItemClickListener(IOnItemClickListener aItemClickListener) {
        mItemClickListener = aItemClickListener;
    }

    /**
     * The listener is null-checked before each use, so leaving it unset only drops the result
     * counts.
     */
    public void setTabSwitchListener(OnSwitchTab aOnSwitchTab) {
        mOnSwitchTab = aOnSwitchTab;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a search browse event on each resume, tagged with the instruments tab and the
        // current search text, which may be null.
        if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_type", "search");
            bundle.putString("screen_name",
                    getString(R.string.title_search));
            bundle.putString("tab_name", getString(R.string.instruments));
            bundle.putString("search_string", mSearchText);
            AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(
                    bundle);
        }

    }


}

/*
 * Shows the vocal artists for the selected music category in a grid and loads more of them as the
 * user scrolls. The view is built first, then the scroll listener is attached, and once the view
 * exists a first page is fetched after the login token is validated. Each fetch rebuilds the
 * request URI in a shared field and sends it through the shared Volley queue. The response either
 * replaces or appends adapter data, depending on whether a load-more has happened. Screen visits
 * are logged to analytics on creation and on every resume.
 */
package com.quavidor.classic.ui.musiclisting;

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
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.VocalArtists;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicVocalFragment extends BaseFragment {

	private ProgressWheel mLoadingProgress;
	private GridLayoutManager mVocalFragmentGridLayoutManager;
	private ClassicVocalRecyclerViewAdapter mVocalRecyclerAdapter;
	private RecyclerView mVocalRecyclerView;
	private VolleyWrapper mVolleyQueue;
	private ClassicTextView txtNoRecordMessage;
	private IOnItemClickListener mItemClickListener;
	private int mCategoryId;
	private static final String TAG = "ClassicVocalFragment";
	/**
	 * Offset of the first page. It stays 0 in this class, so the initial load always starts at the
	 * beginning of the list.
	 */
	private int mSkip = 0;
	/**
	 * Page size sent as the limit, and the multiplier that turns a load-more page number into a
	 * skip offset.
	 */
	private static final int THRESHOLD = 50;
	/**
	 * Set to true on the first load-more and not reset in this class. After that, responses append
	 * instead of replacing, and empty or error messages are no longer shown.
	 */
	private boolean mIsPagination = false;
	/**
	 * Holds the most recent page returned by the server. The adapter may keep this same list
	 * instance after setData.
	 */
	public ArrayList<VocalData> list;
	private Uri.Builder artistUriBuilder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			// If the argument is absent, category id 0 is used.
			mCategoryId = args.getInt("selected_category", 0);
		}

		View rootView = inflater.inflate(R.layout.fragment_vocal, container, false);
		mVolleyQueue = VolleyWrapper.getInstance(getActivity());

		// Must run before setPagination, because that method needs the recycler view and grid
		// layout manager created here.
		initializeUI(rootView);
		setPagination();
		logScreenVisitEvent();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The first page is requested only after the token is validated. A failed validation signs
		// the user out instead.
		if (ClassicUtil.isNetworkConnected(getActivity())) {
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					getArtists(mCategoryId, THRESHOLD, mSkip);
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

	private void initializeUI(View rootView) {
		setNotificationCount(rootView, ClassicUtil.getNotificationCount(getActivity()));
		txtNoRecordMessage = (ClassicTextView) rootView.findViewById(R.id.txt_empty_list);
		mVocalRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_vocal);
		// Tablets get three columns and phones get two.
		if (ClassicUtil.getIsTablet()) {
			mVocalFragmentGridLayoutManager = new GridLayoutManager(getActivity(), 3);
		} else {
			mVocalFragmentGridLayoutManager = new GridLayoutManager(getActivity(), 2);
		}
		// The adapter keeps the click listener passed at construction, so setItemClickListener has
		// to be called before the view is created for clicks to reach it.
		mVocalRecyclerAdapter = new ClassicVocalRecyclerViewAdapter(new ArrayList<VocalData>(), getActivity(), mItemClickListener,
				CategoryUtil.getCategorySelectedIndex(), mCategoryId);

		mVocalRecyclerView.setHasFixedSize(false);
		mVocalRecyclerView.setAdapter(mVocalRecyclerAdapter);
		mVocalRecyclerView.setLayoutManager(mVocalFragmentGridLayoutManager);

		mLoadingProgress = (ProgressWheel) rootView.findViewById(R.id.vocal_loading);
	}

	private void setPagination() {

		mVocalRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mVocalFragmentGridLayoutManager) {
			@Override
			public void onLoadMore(final int current_page) {
				// When NetworkUtils reports no connection, the load-more is dropped silently and
				// no dialog is shown.
				if (NetworkUtils.isConnected(getActivity())) {
					mIsPagination = true;
					if (ClassicUtil.isNetworkConnected(getActivity())) {
						RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
							@Override
							public void onSuccess() {
								// The page number becomes a skip offset. For example, page 2 gives
								// 2 × 50 = 100, so items 100 to 149 are requested.
								getArtists(mCategoryId, THRESHOLD, current_page * THRESHOLD);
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
		});

	}

	public void getArtists(final int categoryId, int limit, int skip) {
		showProgressWheel();
		// Clears any earlier empty or error text while the new request is in flight.
		txtNoRecordMessage.setText("");
		
		// Must come before the request is built, because it replaces artistUriBuilder with the URI
		// for these arguments.
		requestVocalArtists(categoryId, limit , skip);
		
		GsonRequest<VocalArtists> jsonObjRequest = new GsonRequest<>(Request.Method.GET, artistUriBuilder.toString(), VocalArtists.class, null, new Response.Listener<VocalArtists>() {
			@Override
			public void onResponse(VocalArtists albumData) {

				// The response can arrive after the fragment has left its activity. Returning here
				// keeps view updates from running on a detached fragment.
				if (getActivity() == null) {
					return;
				}

				handelVocalArtistSuccess(albumData, categoryId);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (getActivity() == null) {
					return;
				}

				handelVocalArtistError(error);
			}

		});
		mVolleyQueue.addToRequestQueue(jsonObjRequest);

	}

	private void handelVocalArtistError(VolleyError error) {
		hideProgressWheel();
		if (error != null) {
			if (error.networkResponse != null && error.networkResponse.data != null) {

				// The error body is decoded with the platform default charset.
				String json = new String(error.networkResponse.data);
				try {
					JSONObject jsonObject;
					// The body must be a JSON object with a "meta" object inside it. Anything else
					// throws JSONException, which is printed, and no message is shown.
					jsonObject = new JSONObject(json).getJSONObject("meta");
					ClassicUtil.getErrorMessage(jsonObject);

					// The server's debug message appears only for the initial load. Load-more
					// failures leave the list as it is.
					if (!mIsPagination) {
						txtNoRecordMessage.setText(ClassicUtil.getErrorMessage(jsonObject).getDebugMessage());
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void handelVocalArtistSuccess(VocalArtists artistData, int categoryId) {
		if (getActivity() != null) {
			hideProgressWheel();
			
			list = artistData.getData();
			// A null or empty page counts as having no results.
			if (list != null && list.size() > 0) {
				setListToAdapter(list, CategoryUtil.getCategorySelectedIndex(), categoryId);
				
				txtNoRecordMessage.setVisibility(View.GONE);
				mVocalRecyclerView.setVisibility(View.VISIBLE);
			} else {
				// An empty page during pagination simply means there are no more artists, so the
				// list stays visible.
				if (mVocalRecyclerAdapter != null && !mIsPagination) {
					txtNoRecordMessage.setText("No artistes found");
					txtNoRecordMessage.setVisibility(View.VISIBLE);
					mVocalRecyclerView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void hideProgressWheel() {
		mLoadingProgress.setVisibility(View.GONE);
	}

	private void showProgressWheel() {
		mLoadingProgress.setVisibility(View.VISIBLE);
	}

	private void setListToAdapter(ArrayList<VocalData> list, int categorySelectedIndex, int categoryId) {

		// Load-more results are appended. The initial load replaces whatever the adapter held.
		if (mIsPagination) {
			mVocalRecyclerAdapter.addData(list, categorySelectedIndex, categoryId);
		} else {
			mVocalRecyclerAdapter.setData(list, categorySelectedIndex, categoryId);
		}
		hideProgressWheel();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAdded()) {
			logScreenVisitEvent();
		}
	}

	@Override
	protected int getInitialDelay() {
		return 0;
	}

	@Override
	protected void onDownloadStatusChanged(Notification notification, Bundle data) {

	}

	@Override
	protected void updateNotificationCount(int size) {

		setNotificationCount(getView(), size);
	}

	@Override
	protected void updateDownloadInfo() {

	}

	@Override
	protected void updateLeftDrawerSelection(Fragment fragmentBrowseCollection) {

	}

	@Override
	protected void castIconVisibility(boolean visibilityForCastIcon) {

	}

	@Override
	protected void initializeUi() {

	}

	private void requestVocalArtists(int categoryId, int limit, int skip) {

		// A new builder is made for every request, so query parameters from earlier pages are not
		// carried over.
		artistUriBuilder = Uri.parse(Constants.BASE_URL + "artists").buildUpon();

		// 0 = Carnatic, 1 = Hindustani, 2 = Fusion
		switch (CategoryUtil.getCategorySelectedIndex()) {
		case 0:
			artistUriBuilder.appendQueryParameter("category", "Carnatic");
			artistUriBuilder.appendQueryParameter("type", "vocal");
			break;

		case 1:
			artistUriBuilder.appendQueryParameter("category", "Hindustani");
			artistUriBuilder.appendQueryParameter("type", "vocal");

			break;
		// Fusion sends no type parameter. An index outside 0 to 2 sends no category at all, only
		// limit and skip.
		case 2:
			artistUriBuilder.appendQueryParameter("category", "Fusion");
			break;
		}

		// limit and skip are added for every category.
		artistUriBuilder.appendQueryParameter("limit", "" + limit);
		artistUriBuilder.appendQueryParameter("skip", "" + skip);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any requests in the shared queue that are tagged with this fragment.
		VolleyWrapper.getInstance(getActivity().getApplicationContext()).mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the view and listener references when the fragment detaches from its activity.
		mItemClickListener = null;
		mVocalRecyclerAdapter = null;
		mVocalFragmentGridLayoutManager = null;
		mVocalRecyclerView = null;
	}

	private void logScreenVisitEvent() {
		String screenName = null;
		String tabName = null;

		String[] titleArray = getResources().getStringArray(R.array.category_names);
		int categorySelectedIndex = CategoryUtil.getCategorySelectedIndex();
		// The tab name defaults to the first entry of category_names. Fusion overrides it with the
		// first entry of fusion_category_name.
		tabName = titleArray != null ? titleArray[0] : null;
		switch (categorySelectedIndex) {
		case 0:
			screenName = "Carnatic";
			break;

		case 1:
			screenName = "Hindustani";
			break;
		case 2:
			screenName = "Fusion";
			titleArray = getResources().getStringArray(R.array.fusion_category_name);
			if (titleArray != null) {
				tabName = titleArray[0];
			}
			break;
		}

		Bundle params = new Bundle();
		params.putString("screen_name", screenName);
		// The same category label is sent as both screen name and screen type. For an index
		// outside 0 to 2, both values are null.
		params.putString("screen_type", screenName);
		params.putString("tab_name", tabName);
		AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);

	}

	public void setItemClickListener(IOnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

}

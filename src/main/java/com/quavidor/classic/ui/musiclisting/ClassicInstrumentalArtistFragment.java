/*
 * Shows artists as a grid inside a fragment. The layout is inflated first. Once the view exists,
 * the fragment fetches the request wrapper and builds the grid with an empty adapter. The grid has
 * 3 columns on a tablet and 2 otherwise. Every other BaseFragment hook has an empty body, so this
 * class does nothing beyond that setup.
 */
package com.quavidor.classic.ui.musiclisting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;

public class ClassicInstrumentalArtistFragment extends BaseFragment {

    private ClassicTextView txtNoRecordMessage;
    private RecyclerView mArtistList;
    private int mCategoryId;
    private IOnItemClickListener mItemClickListener;
    private GridLayoutManager mInstrumentArtistGridLayoutManager;
    private ClassicInstrumentalRecyclerViewAdapter mInstrumentalArtistAdapter;
    private ProgressWheel mLoadingProgress;
    private com.quavidor.classic.apiclient.VolleyWrapper mVolleyQueue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instrumental_artist, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetched after super.onViewCreated and before initUi. At this point the fragment is
        // attached, so getActivity() returns the hosting activity.
        mVolleyQueue = com.quavidor.classic.apiclient.VolleyWrapper.getInstance(getActivity());
        initUi(view);
    }


    /**
     * Empty overrides of the BaseFragment hooks. This fragment does none of that notification,
     * cast or download work.
     */
    @Override
    protected void initializeUi() {

    }

    @Override
    protected void updateNotificationCount(int count) {

    }

    @Override
    protected void castIconVisibility(boolean value) {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle _bundle) {

    }


    @Override
    protected void updateDownloadInfo() {

    }


    @Override
    protected void updateLeftDrawerSelection(Fragment currentFragment) {

    }


    /**
     * Looks up every view by id in the view passed from onViewCreated. It has to run after
     * inflation, or findViewById finds nothing.
     */
    private void initUi(View view) {
        txtNoRecordMessage = view.findViewById(R.id.txt_empty_list);
        mArtistList = view.findViewById(R.id.artist_list);

        // The column count is chosen once here. For example, 7 artists on a phone fill 4 rows, and
        // the last row has one cell.
        if (ClassicUtil.getIsTablet()) {
            mInstrumentArtistGridLayoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            mInstrumentArtistGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        }

        mArtistList.setLayoutManager(mInstrumentArtistGridLayoutManager);

        // The adapter starts with an empty list, so the grid is blank until addData or
        // setDataToAdapter is called on it. Passing true tags clicks as "artist". The category
        // index is read from CategoryUtil at this moment only.
        mInstrumentalArtistAdapter = new ClassicInstrumentalRecyclerViewAdapter(new ArrayList<>(), getActivity(), mItemClickListener, true, CategoryUtil.getCategorySelectedIndex(), mCategoryId);
        mArtistList.setAdapter(mInstrumentalArtistAdapter);
        mLoadingProgress = view.findViewById(R.id.instrumental_loading);

    }

    /**
     * Reports no start delay to anything that asks.
     */
    protected int getInitialDelay() {
        return 0;
    }

}

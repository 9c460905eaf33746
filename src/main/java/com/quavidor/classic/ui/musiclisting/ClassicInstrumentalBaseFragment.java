/*
 * Hosts the instrumental section: a pager with an artists tab layout and an instrumental tab
 * layout. onViewCreated reads the selected category from the arguments, builds the pager and its
 * tab titles from that category, and then sets the notification badge. Both tab layouts send their
 * taps to this fragment's onClick. The pager's pages come from ClassicalRagasPagerAdapter on the
 * child fragment manager.
 */
package com.quavidor.classic.ui.musiclisting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.quavidor.classic.R;
import com.quavidor.classic.custom.SwipeViewPager;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.utils.ClassicUtil;

public class ClassicInstrumentalBaseFragment extends BaseFragment implements View.OnClickListener {

    private SwipeViewPager mInstrumentalViewPager;
    private LinearLayout mArtistsTab;
    private LinearLayout mInstrumentalTab;
    private ClassicalRagasPagerAdapter mClassicsRagaPagerAdapter;
    private int mCategoryId;
    private IOnItemClickListener mItemClickListener;

    /**
     * Log tag, taken from the class's simple name.
     */
    private final static String TAG = ClassicInstrumentalBaseFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instruments_base_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. The arguments are read first, because initView builds the tab titles
        // from mCategoryId.
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to 0 when the key is absent. When there are no arguments at all,
            // mCategoryId also keeps its field default of 0.
            mCategoryId = args.getInt("selected_category", 0);
        }
        initView(view);
        // The badge count is read from ClassicUtil each time the view is created.
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
    }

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
     * Reports no start delay to anything that asks.
     */
    protected int getInitialDelay() {
        return 0;
    }


    private void initView(View view) {
        mInstrumentalViewPager = view.findViewById(R.id.ragas_viewpager);
        mArtistsTab = view.findViewById(R.id.tab_artist_layout);
        mInstrumentalTab = view.findViewById(R.id.tab_instrumental_layout);
        // Uses the child fragment manager because the pages live inside this fragment. The
        // instrument passed is "", so the second tab title, when there is one, is an empty string.
        mClassicsRagaPagerAdapter = new ClassicalRagasPagerAdapter(getChildFragmentManager(), 0, getTabTitle(mCategoryId, ""));
        mInstrumentalViewPager.setAdapter(mClassicsRagaPagerAdapter);
        // Both tabs share one listener, this fragment, so onClick has to tell them apart by the
        // View it receives.
        mArtistsTab.setOnClickListener(this);
        mInstrumentalTab.setOnClickListener(this);
        mInstrumentalViewPager.setPagingEnabled(false);
        setArtistTabSelected();

    }

    /**
     * Category 1 gets a single title. Every other id, including unknown ones, gets two titles: the
     * upper-cased R.string.all text, then the upper-cased instrument. For example, categoryId 2
     * with "" gives two titles, and the second is "". The instrument must not be null, or
     * toUpperCase throws. Upper-casing follows the device's default locale.
     */
    private String[] getTabTitle(int categoryId, String instrument) {
        String[] tabTitles;
        switch (categoryId) {
            case 0:
            case 2:
                tabTitles = new String[2];
                tabTitles[0] = getString(R.string.all).toUpperCase();
                tabTitles[1] = instrument.toUpperCase();
                break;
            case 1:
                tabTitles = new String[1];
                tabTitles[0] = getString(R.string.all).toUpperCase();
                break;
            default:
                tabTitles = new String[2];
                tabTitles[0] = getString(R.string.all).toUpperCase();
                tabTitles[1] = instrument.toUpperCase();
                break;
        }
        return tabTitles;
    }

    /**
     * Only stores the listener. Set it before anything reads mItemClickListener.
     */
    public void setItemClickListener(IOnItemClickListener listener) {
        mItemClickListener = listener;
    }


    /**
     * Receives taps from both mArtistsTab and mInstrumentalTab, as registered in initView.
     */
    @Override
    public void onClick(View v) {
    }


    private void setArtistTabSelected() {
    }
}

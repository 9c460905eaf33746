/*
 * Supplies the pages of a tabbed search screen, building one result list fragment per tab by
 * matching each tab title to a fixed set of labels. The search URLs, query text and titles are
 * stored in fields and read only when getItem runs. setSearchUrl replaces all of them and calls
 * notifyDataSetChanged. Because getItemPosition always answers POSITION_NONE, that call makes the
 * pager discard and rebuild every page with the new values. Any fragment created before the first
 * setSearchUrl call receives null URLs and null search text.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.ui.video.VideoListFragment;
import com.quavidor.classic.ui.widgets.OnSwitchTab;

@SuppressWarnings("deprecation")
public class ClassicSearchCategoryTypeAdapter extends FragmentStatePagerAdapter {
    Context mContext;

    private String[] mTabTitles;
    private OnSwitchTab mOnSwitchTab;
    private IOnItemClickListener mIOnItemClickListener;

    private int categoryId;

    private String mSearchArtistUrl = null;
    private String mSearchSongUrl = null;
    private String mSearchVideoUrl = null;
    private String mSearchInstrumental = null;
    private String mSearchText = null;

    public ClassicSearchCategoryTypeAdapter(FragmentManager fragmentManager, Context context, int categoryId,
                                     String[] tabTitles, OnSwitchTab onSwitchTab, IOnItemClickListener iOnItemClickListener) {
        // With this behavior only the page on screen is moved to the resumed state; the other
        // pages the pager keeps stop at started.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        this.categoryId = categoryId;
        mTabTitles = tabTitles;
        mOnSwitchTab = onSwitchTab;
        mIOnItemClickListener = iOnItemClickListener;

    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone means each notifyDataSetChanged recreates all fragments,
        // which is how new URLs and text reach pages that already exist.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Titles are matched exactly and by case, so a title outside these four labels leaves
        // fragment null and null is returned.
        switch (mTabTitles[position]) {
            case "Artistes":
                // Only the artist and instrument pages get the item click listener; the song and
                // video pages receive just the tab switch listener.
                ClassicArtistListFragment artistListFragment = ClassicArtistListFragment.create(mSearchArtistUrl, mSearchText, categoryId);
                artistListFragment.setOnItemClickListener(mIOnItemClickListener);
                artistListFragment.setTabSwitchListener(mOnSwitchTab);
                fragment = artistListFragment;
                break;

            case "Songs":
                ClassicSongsListFragment songListFragment = ClassicSongsListFragment.create(categoryId, mSearchSongUrl, mSearchText);
                songListFragment.setTabSwitchListener(mOnSwitchTab);
                fragment = songListFragment;
                break;

            case "Instruments":
                ClassicInstrumentalListFragment instrumentalListFragment = ClassicInstrumentalListFragment.create(categoryId, mSearchInstrumental, mSearchText);
                instrumentalListFragment.setOnItemClickListener(mIOnItemClickListener);
                instrumentalListFragment.setTabSwitchListener(mOnSwitchTab);
                fragment = instrumentalListFragment;
                break;
            case "Videos":
                VideoListFragment videoListFragment = VideoListFragment.create(mSearchVideoUrl, 3, "all", true, mSearchText);
                videoListFragment.setTabSwitchListener(mOnSwitchTab);
                fragment = videoListFragment;
                break;

        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return mTabTitles[position];
    }

    @Override
    public int getCount() {
        return mTabTitles.length;
    }



    /**
     * The titles are replaced along with the URLs, so the tab count and the label-to-fragment
     * mapping can change. They must be assigned before notifyDataSetChanged, because getCount and
     * getItem read them during the refresh.
     */
    public void setSearchUrl(String artistUrl, String songUrl, String videoUrl, String instrumentUrl, String searchText, String[] tabTitles) {
        mSearchArtistUrl = artistUrl;
        mSearchSongUrl = songUrl;
        mSearchInstrumental = instrumentUrl;
        mSearchText = searchText;
        mTabTitles = tabTitles;
        mSearchVideoUrl = videoUrl;
        notifyDataSetChanged();
    }


}

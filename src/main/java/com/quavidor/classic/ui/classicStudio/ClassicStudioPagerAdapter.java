/*
 * Supplies the studio screen's tab fragments and titles to a ViewPager: position 0 is a video
 * list, position 1 is the TV page, and the title list passed in sets the page count. It keeps a
 * map of live fragments by position, filled in instantiateItem and emptied in destroyItem, so the
 * host can reach the current TV page.
 */
package com.quavidor.classic.ui.classicStudio;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.model.Studio;
import com.quavidor.classic.ui.video.VideoListFragment;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;

import java.util.ArrayList;

public class ClassicStudioPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only pages that are currently instantiated; a position is missing after destroyItem
     * and before the pager creates it again.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private ArrayList<String> mStudioPageList;
    private Studio mStudio;
    private String mStudioId;
    VideoPlayerEventsListener mVideoPlayerEventsListener;
    private boolean mIsLiveTalent;

    public ClassicStudioPagerAdapter(FragmentManager fm, ArrayList<String> pageTitleList, Studio studio, String studioId, VideoPlayerEventsListener videoPlayerEventsListener, boolean isLiveTalent) {
        // With this behavior, only the page currently shown is moved to the resumed state; the
        // others stop at started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mStudioPageList = pageTitleList;
        mStudio = studio;
        mStudioId = studioId;
        mVideoPlayerEventsListener = videoPlayerEventsListener;
        mIsLiveTalent = isLiveTalent;
    }

    /**
     * Called only when the base adapter has no saved instance for a position, so setup here
     * applies to newly created fragments.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return VideoListFragment.create(mStudioId,mStudio.getArtists(),null,true, mIsLiveTalent);

            case 1:
                ClassicTvFragment classicTvFragment = ClassicTvFragment.create(mStudio,mIsLiveTalent);
                // Passes the player listener, the studio fragment, on to the TV page.
                classicTvFragment.setVideoPlayerEventsListener(mVideoPlayerEventsListener);
                return classicTvFragment;
            // Positions past 1 get a blank fragment; the page list built by the host holds at most
            // two titles.
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return mStudioPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mStudioPageList.get(position);
    }

    /**
     * Records whatever fragment the base adapter returns, whether new or restored from saved
     * state.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * Removes the entry first so getRegisteredFragment never returns a fragment being torn down.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}

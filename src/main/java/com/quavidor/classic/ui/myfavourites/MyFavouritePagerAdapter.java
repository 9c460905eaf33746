/*
 * Supplies the favourites tabs to a ViewPager: position 0 builds an audio list, position 1 a video
 * list, and the count and titles come from the list passed in, so any extra entries get plain
 * empty fragments.
 */
package com.quavidor.classic.ui.myfavourites;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyFavouritePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mStudioPageList;

    public MyFavouritePagerAdapter(FragmentManager fm, ArrayList<String> studioPageList) {
        // Only the visible page's fragment is resumed; the other pages the adapter keeps alive are
        // held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mStudioPageList = studioPageList;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return AudioFavouriteListFragment.newInstance(true, false);
            case 1:
                return VideoFavoriteListFragment.getInstance(null, true);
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
}

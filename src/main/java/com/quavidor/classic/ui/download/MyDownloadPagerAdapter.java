/*
 * Supplies the pages of the downloads pager: position 0 is the audio download list and position 1
 * the video download list.
 */
package com.quavidor.classic.ui.download;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyDownloadPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> mStudioPageList;

	public MyDownloadPagerAdapter(FragmentManager fm, ArrayList<String> studioPageList) {
		// Only the visible page's fragment is moved to the resumed state.
		super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.mStudioPageList = studioPageList;

	}

	@Override
	public Fragment getItem(int position) {
		Fragment frag = null;

		switch (position) {
			case 0:
				frag =  AudioDownloadFragment.newInstance();
				break;

			case 1:
				frag = VideoDownloadListFragment.getInstance(null,true);
				break;

			default:
				// we shouldn't reach here
				frag = new Fragment();
				break;
		}

		return frag;
	}

	@Override
	public int getCount() {
		// The page count and titles come from the given list, so any position beyond 1 gets an
		// empty Fragment.
		return mStudioPageList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mStudioPageList.get(position);
	}

}

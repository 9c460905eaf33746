/*
 * Supplies the two fixed pages of the instrumental section, artists and instruments, to a view
 * pager. Each page fragment is recorded through ClassicUtil.addFragmentToPagerList when it is
 * created.
 */
package com.quavidor.classic.ui.musiclisting;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.utils.ClassicUtil;

public class ClassicalInstrumentalPagerAdapter extends FragmentStatePagerAdapter {

	private static final int NUM_OF_PAGES = 2;
	private int mCategoryId;

	public ClassicalInstrumentalPagerAdapter(FragmentManager fm, int categoryId) {
		// With this behaviour, only the visible page is resumed, and neighbouring pages stop at
		// started.
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.mCategoryId = categoryId;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			ClassicInstrumentalArtistFragment artistFragment = new ClassicInstrumentalArtistFragment();
			ClassicUtil.addFragmentToPagerList(artistFragment);
			return artistFragment;
		case 1:
			ClassicInstrumentalInstrumentsFragment instrumentsFragment = new ClassicInstrumentalInstrumentsFragment();
			ClassicUtil.addFragmentToPagerList(instrumentsFragment);
			return instrumentsFragment;
		// Because the count is 2, positions other than 0 and 1 are never requested.
		default:
			return null;
		}

	}

	@Override
	public int getCount() {
		return NUM_OF_PAGES;
	}

	public void updateCategory(int categoryId) {
		this.mCategoryId = categoryId;

		notifyDataSetChanged();
	}

}

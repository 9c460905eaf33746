/*
 * Supplies the raga tabs to a view pager: all ragas, with the category id passed as an argument,
 * and ragas by day part, with its tab title. The number of tabs equals the length of the title
 * array. Live page instances are tracked by position so callers can reach them. Because every item
 * reports POSITION_NONE, updateCategory rebuilds all pages so that new fragments pick up the new
 * category.
 */
package com.quavidor.classic.ui.musiclisting;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.utils.ClassicUtil;

public class ClassicalRagasPagerAdapter extends FragmentStatePagerAdapter {
	private int mCategoryId;
	private final String[] mTabTitles;

	/**
	 * Maps each position to its currently instantiated fragment. Entries are added in
	 * instantiateItem and removed in destroyItem.
	 */
	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	
	public ClassicalRagasPagerAdapter(FragmentManager fm, int categoryId, final String[] tabMus) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		this.mCategoryId = categoryId;
		this.mTabTitles = tabMus;
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ClassicAllRagasFragment();
			Bundle args = new Bundle();
			// The category reaches the fragment through its arguments bundle under
			// "selected_category".
			args.putInt("selected_category", mCategoryId);
			fragment.setArguments(args);
			ClassicUtil.addFragmentToPagerList(fragment);
			break;

		case 1:
			fragment = new ClassicRagasByDayPartFragment();
			((ClassicRagasByDayPartFragment) fragment).setRagaByDayPartTitle(mTabTitles[position]);
			ClassicUtil.addFragmentToPagerList(fragment);
			break;
		}
		return fragment;
	
	}

	@Override
	public int getCount() {
		return mTabTitles.length;
	}

	public void updateCategory(int categoryId) {
		this.mCategoryId = categoryId;
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// The fragment is recorded after the superclass creates or restores it, so
		// getRegisteredFragment returns the instance actually shown.
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is removed before the superclass destroys the page, so no stale fragment stays
		// in the map.
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position) {
		return registeredFragments.get(position);
	}


	@Override
	public int getItemPosition(Object object) {
		 // Reporting every page as changed makes notifyDataSetChanged destroy and recreate each
		 // page.
		 return POSITION_NONE;
	}


}

/*
 * Supplies the music-list pages to a pager: position 0 is vocal, 1 is instrumental, 2 is ragas,
 * and any other position is a blank Fragment. The page count equals the length of the title array,
 * which depends on the category. Each page is built fresh, with "selected_category" and its flags
 * in a Bundle, and is registered through ClassicUtil.addFragmentToPagerList. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged, including the one in
 * setCategoryId, rebuilds all pages with the current category and flags.
 */
package com.quavidor.classic.ui.musiclisting;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.utils.ClassicUtil;

public class ClassicMusicListTypeAdapter extends FragmentStatePagerAdapter {
    private final Context mContext;

    private int categoryId;
    private IOnItemClickListener mListener;
    private String[] tabTitles;
    private boolean mIsInstrument;
    private boolean mIsRagaByOcassion;


    public ClassicMusicListTypeAdapter(FragmentManager mFm, IOnItemClickListener onFragmentInteractionListener, Context context, int mCategory) {

        // With this behaviour, only the current page reaches the resumed state. The other pages
        // stay at most started.
        super(mFm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        categoryId = mCategory;
        try {
            mListener = onFragmentInteractionListener;
        } catch (ClassCastException ex) {
            ex.printStackTrace();
        }
        mContext = context;

        // Runs after mContext is assigned, because setTabtitles reads resources through it.
        setTabtitles();
    }


    public void setCategoryId(int category) {
        this.categoryId = category;
        setTabtitles();

    }

    /**
     * Category 2 uses the fusion names and every other id uses category_names. If an array has
     * more than 3 entries, the extra positions become blank Fragments.
     */
    private void setTabtitles() {
        // category 2 is fusion
        if (categoryId == 2) {
            tabTitles = mContext.getResources().getStringArray(R.array.fusion_category_name);
        } else {
            tabTitles = mContext.getResources().getStringArray(R.array.category_names);
        }

        notifyDataSetChanged();
    }


    /**
     * Read only when getItem builds page 1. It triggers no refresh, so existing pages keep the old
     * value until they are recreated.
     */
    public void setIsInstrument(boolean value) {
        mIsInstrument = value;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                Bundle vocBundle = new Bundle();
                ClassicVocalFragment vocalFragment = new ClassicVocalFragment();
                vocalFragment.setItemClickListener(mListener);
                vocBundle.putInt("selected_category", categoryId);
                vocalFragment.setArguments(vocBundle);
                ClassicUtil.addFragmentToPagerList(vocalFragment);
                fragment = vocalFragment;
                break;
            case 1:
                Bundle insBundle = new Bundle();
                ClassicInstrumentalFragment instrumentalFragment = new ClassicInstrumentalFragment();
                instrumentalFragment.setItemClickListener(mListener);
                insBundle.putInt("selected_category", categoryId);
                insBundle.putBoolean("is_instrument", mIsInstrument);
                instrumentalFragment.setArguments(insBundle);
                ClassicUtil.addFragmentToPagerList(instrumentalFragment);
                fragment = instrumentalFragment;
                break;
            case 2:
                Bundle instrumentBundle = new Bundle();
                ClassicRagasFragment iragaFragment = new ClassicRagasFragment();
                instrumentBundle.putInt("selected_category", categoryId);
                instrumentBundle.putBoolean("is_raga_by_occasion",mIsRagaByOcassion);
                iragaFragment.setArguments(instrumentBundle);
                ClassicUtil.addFragmentToPagerList(iragaFragment);
                fragment = iragaFragment;
                break;
            default:
                fragment = new Fragment();
                break;

        }

        return fragment;

    }

    /**
     * Position stays within the array because getCount bounds it by tabTitles.length.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    /**
     * Read only when getItem builds page 2. Like setIsInstrument, it triggers no refresh.
     */
    public void setIsRagaByOcassion(boolean value) {
        this.mIsRagaByOcassion = value;
    }

    /**
     * Marks every page as stale on each refresh, so the pager destroys and recreates all of them.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

/*
 * Supplies the pages of a view pager for special-category screens: an audio page and a video page
 * named in a page list, or one audio page per film language. The constructor used decides which
 * data is set: page names with a category id, page names with a story, or a list of film
 * languages. getItem, getCount and getPageTitle all branch on the same fragment type to read the
 * matching list.
 */
package com.quavidor.classic.ui.SpecialCategory;

import static com.quavidor.classic.ui.common.BaseFragment.FragmentType.CLASSICAL_TALENT;
import static com.quavidor.classic.ui.common.BaseFragment.FragmentType.FILM;
import static com.quavidor.classic.ui.common.BaseFragment.FragmentType.MY_RECOMMENDATION;
import static com.quavidor.classic.ui.common.BaseFragment.FragmentType.THEME_OF_DAY;
import static com.quavidor.classic.ui.common.BaseFragment.FragmentType.WHATS_NEW;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.R;
import com.quavidor.classic.model.FilmLanguage;
import com.quavidor.classic.model.Story;
import com.quavidor.classic.ui.common.BaseFragment;

import java.util.ArrayList;

/**
 * Provides the appropriate {@link Fragment} for a view pager.
 */
public class SpecialCategoryPagerAdapter extends FragmentStatePagerAdapter {

    private  Context mContext;
    private BaseFragment.FragmentType mFragmentType;
    private  ArrayList<String> mPageList;
    private ArrayList<FilmLanguage> mLanguages;
    private String mSpecialCategoryId;
    private Story mStoryResponse;
    private String mScreenName;

    public SpecialCategoryPagerAdapter(Context context, FragmentManager fragmentManager, BaseFragment.FragmentType fragmentType, ArrayList<String> pageList, String specialCategoryId,String screenName) {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state; the other pages stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mFragmentType = fragmentType;
        mPageList = pageList;
        mSpecialCategoryId = specialCategoryId;
        mScreenName =screenName;
    }
    /**
     * In this film constructor, pages come from the language list and no category id or page list
     * is stored.
     */
    public SpecialCategoryPagerAdapter(Context context, FragmentManager fragmentManager, BaseFragment.FragmentType fragmentType, ArrayList<FilmLanguage> list,String screenName) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mFragmentType = fragmentType;
        mLanguages = list;
        mScreenName =screenName;
    }

    /**
     * In this theme-of-day constructor, the story object is passed on to both the audio and the
     * video page.
     */
    public SpecialCategoryPagerAdapter(Context context, FragmentManager fragmentManager, BaseFragment.FragmentType fragmentType, ArrayList<String> pageList, Story response, String screenName) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        mFragmentType = fragmentType;
        mPageList = pageList;
        mStoryResponse = response;
        mScreenName =screenName;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are chosen by comparing the stored page name with the localized audios and videos
        // strings, so the page list must hold exactly those strings. A name matching neither, or a
        // type outside these branches, makes getItem return null.
        if (mFragmentType == MY_RECOMMENDATION || mFragmentType == WHATS_NEW ||mFragmentType==CLASSICAL_TALENT) {
            if (mPageList.get(position).equals(mContext.getString(R.string.audios))) {
                SpecialCategoryAudioFragment audiosFragment = SpecialCategoryAudioFragment.newInstance(mFragmentType, mSpecialCategoryId, null);
                audiosFragment.setScreenName(mScreenName);
                return audiosFragment;
            } else if (mPageList.get(position).equals(mContext.getString(R.string.videos))) {
                VideoSpecialCategoryListFragment specialCategoryListFragment = VideoSpecialCategoryListFragment.getInstance(null, true, mSpecialCategoryId, mFragmentType);
                specialCategoryListFragment.setScreenName(mScreenName);
                return specialCategoryListFragment;
            }
        }else if (mFragmentType == THEME_OF_DAY) {
            if (mPageList.get(position).equals(mContext.getString(R.string.audios))) {
                SpecialCategoryAudioFragment audiosFragment = SpecialCategoryAudioFragment.newInstance(mFragmentType, mStoryResponse,mSpecialCategoryId);
                audiosFragment.setScreenName(mScreenName);
                return audiosFragment;
            } else if (mPageList.get(position).equals(mContext.getString(R.string.videos))) {
                VideoSpecialCategoryListFragment specialCategoryListFragment = VideoSpecialCategoryListFragment.getInstance(null, true, mFragmentType,mStoryResponse,mSpecialCategoryId);
                specialCategoryListFragment.setScreenName(mScreenName);
                return specialCategoryListFragment;
            }
        }else if (mFragmentType==FILM){
            // For FILM, each position maps to the language at the same index in mLanguages.
            SpecialCategoryAudioFragment SpecialCategoryAudioFragment = com.quavidor.classic.ui.SpecialCategory.SpecialCategoryAudioFragment.newInstance(mFragmentType, mLanguages.get(position));
            SpecialCategoryAudioFragment.setScreenName(mScreenName);
            return SpecialCategoryAudioFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null type, or a type outside the handled set, yields zero pages.
        if (mFragmentType != null) {
            if (mFragmentType == MY_RECOMMENDATION || mFragmentType == WHATS_NEW || mFragmentType == THEME_OF_DAY||mFragmentType==CLASSICAL_TALENT) {
                return mPageList.size();
            }else if (mFragmentType == FILM){
                return  mLanguages.size();
            }
        }
        return 0;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the page name, or the language text for FILM; any other type gets an empty
        // title.
        String title = "";
        if (mFragmentType == MY_RECOMMENDATION || mFragmentType == WHATS_NEW || mFragmentType == THEME_OF_DAY||mFragmentType==CLASSICAL_TALENT) {
            title = mPageList.get(position);
        }else if (mFragmentType==FILM){
            title= mLanguages.get(position).getText();

        }
        return  title;

    }
}

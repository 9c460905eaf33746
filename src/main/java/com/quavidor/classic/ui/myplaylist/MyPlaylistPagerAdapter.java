/*
 * Supplies the two tabs of the playlist pager: index 0 builds an audio playlist fragment and index
 * 1 a video playlist fragment, with page titles taken from the given list. Each fragment receives
 * the OnPlayListListener at creation, and the video fragment also receives the VideoController.
 * The listener is read only inside getItem, so setPlayListResponseListener must be called before
 * the pager first asks for a page. Fragments created earlier keep whatever listener they were
 * given.
 */
package com.quavidor.classic.ui.myplaylist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavidor.classic.ui.video.VideoController;

import java.util.ArrayList;

public class MyPlaylistPagerAdapter extends FragmentStatePagerAdapter {

    private VideoController                  mVideoController;
    private OnPlayListListener               mOnPlayListListener;
    private ArrayList<String>                mStudioPageList;

    public MyPlaylistPagerAdapter(FragmentManager fragmentManager,
            ArrayList<String> studioPageList, VideoController videoController) {

        // With this behaviour only the visible tab is resumed; tabs kept off screen stop at
        // STARTED.
        super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mStudioPageList = studioPageList;
        mVideoController = videoController;
    }

    @Override
    public Fragment getItem(int index) {

        Fragment fragment = null;
        switch (index) {
            case 0:
                AudioPlaylistFragment audioPlaylistFragment = AudioPlaylistFragment.newInstance();
                audioPlaylistFragment.setPlayListResponseListener(mOnPlayListListener);
                fragment = audioPlaylistFragment;
                break;

            case 1:
                VideoPlaylistFragment videoPlaylistFragment = VideoPlaylistFragment.newInstance();
                videoPlaylistFragment.setPlayListResponseListener(mOnPlayListListener);
                videoPlaylistFragment.setVideoControllerListener(mVideoController);
                fragment = videoPlaylistFragment;
                break;
            // A blank fragment covers any index past 1, which happens only if the title list has
            // more than two entries.
            default:
                fragment = new Fragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // The page count comes from the title list, not from the number of switch cases above.
        return mStudioPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mStudioPageList.get(position);
    }

    public void setPlayListResponseListener(OnPlayListListener onPlayListListener) {
        this.mOnPlayListListener = onPlayListListener;
    }
}

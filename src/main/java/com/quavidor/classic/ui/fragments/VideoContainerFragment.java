/*
 * Runs a video player screen made of a toolbar with a back button, a player child fragment and one
 * list child fragment, with the list chosen from the arguments. onAttach reads the arguments into
 * fields, then onActivityCreated adds both children on first creation, or after recreation only
 * registers itself again as listener on the children the child fragment manager restored. Children
 * are always looked up by their TAG constants, so a played video is marked in whichever list
 * exists and a closed menu closes the first list found.
 */
package com.quavidor.classic.ui.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavidor.classic.R;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.download.VideoDownloadListFragment;
import com.quavidor.classic.ui.myfavourites.VideoFavoriteListFragment;
import com.quavidor.classic.ui.video.MenuOpenedListener;
import com.quavidor.classic.ui.video.TextureVideoFragment;
import com.quavidor.classic.ui.video.VideoListFragment;
import com.quavidor.classic.ui.video.VideoPlayerEventsListener;

public class VideoContainerFragment extends BaseFragment implements View.OnClickListener,
        VideoPlayerEventsListener, MenuOpenedListener {

    public static final String TAG = VideoContainerFragment.class.getName();
    private String mVideoId;
    private Video mVideo;
    private View mToolbarContainer;
    private AddPlaylist mPlaylist = null;
    /**
     * Used when the arguments carry no list type, as with the playlist factory, which never stores
     * one.
     */
    private String mVideoListType = "video_list_none";

    /**
     * Builds an instance for a single video whose side list is picked by videoListType; no
     * playlist is stored, so mPlaylist stays null after onAttach.
     */
    public static VideoContainerFragment create(String videoId, Video video, String videoListType) {
        VideoContainerFragment fragment = new VideoContainerFragment();
        Bundle args = new Bundle();

        args.putString("key_video_id", videoId);
        args.putParcelable("video", video);
        args.putString("key_video_list_type", videoListType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an instance for a playlist; with a non-null playlist, addVideoListFragment picks the
     * playlist list before looking at the list type.
     */
    public static VideoContainerFragment create(String videoId, AddPlaylist playlist, Video video) {
        VideoContainerFragment fragment = new VideoContainerFragment();
        Bundle args = new Bundle();

        args.putString("key_video_id", videoId);
        args.putParcelable("playlist", playlist);
        args.putParcelable("video", video);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        Log.d(TAG, "onAttach: ");
        super.onAttach(context);
        // Fields are filled here so they are ready before onActivityCreated uses them; a missing
        // key leaves the id, video and playlist null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mVideoId = bundle.getString("key_video_id");
            mVideo = bundle.getParcelable("video");
            mPlaylist = bundle.getParcelable("playlist");
            mVideoListType = bundle.getString("key_video_list_type", "video_list_none");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager instead of the inflater.
        View view = inflater.inflate(R.layout.video_player_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.title_toolbar);
        title.setText(R.string.video_player);
        ImageButton back = view.findViewById(R.id.back_button);
        back.setOnClickListener(this);
        // Kept so onConfigurationChange can hide or show the toolbar later.
        mToolbarContainer = view.findViewById(R.id.toolbar_container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved state is null only on first creation; adding children again on recreation
        // would stack a second player and list on top of the ones the manager restores.
        if (savedInstanceState == null) {
            addVideoFragment(mVideoId, mVideo);
            addVideoListFragment();
        } else {
            restoreChildListeners();
        }
    }

    /**
     * Restored children are new instances, so the listeners set earlier are gone; each child found
     * by tag gets this container again, and any that is missing is skipped.
     */
    private void restoreChildListeners() {
        TextureVideoFragment videoFragment = (TextureVideoFragment) getChildFragmentManager().findFragmentByTag(TextureVideoFragment.TAG);
        if (videoFragment != null) {
            videoFragment.setVideoPlayerEventsListener(this);
            videoFragment.setMenuOpenedListener(this);
        }
        VideoListFragment videosListFragment = (VideoListFragment) getChildFragmentManager().findFragmentByTag(VideoListFragment.TAG);
        if (videosListFragment != null) {
            videosListFragment.setMenuOpenedListener(this);
        }
        VideoDownloadListFragment videoDownloadListFragment = (VideoDownloadListFragment) getChildFragmentManager().findFragmentByTag(VideoDownloadListFragment.TAG);
        if (videoDownloadListFragment != null) {
            videoDownloadListFragment.setMenuOpenedListener(this);
        }
        VideoFavoriteListFragment videoFavoriteListFragment = (VideoFavoriteListFragment) getChildFragmentManager().findFragmentByTag(VideoFavoriteListFragment.TAG);
        if (videoFavoriteListFragment != null) {
            videoFavoriteListFragment.setMenuOpenedListener(this);
        }
    }

    /**
     * The events listener is set before commit and the menu listener right after it; since commit
     * only schedules the transaction, both are in place before the child starts its lifecycle.
     */
    private void addVideoFragment(String id, Video video) {
        Log.i(TAG, "addVideoFragment: VideoId :" + id + " Playing");
        TextureVideoFragment videoFragment = TextureVideoFragment.newInstance(id, video, true, false, "");
        videoFragment.setVideoPlayerEventsListener(this);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.video_fragment_container,
                videoFragment,
                TextureVideoFragment.TAG).commit();
        videoFragment.setMenuOpenedListener(this);
    }

    /**
     * Playlist wins first, then the list type decides between the download list, the favorite list
     * and the plain list. For example, a non-null playlist with type "video_list_download" still
     * gets a VideoListFragment built from the playlist.
     */
    private void addVideoListFragment() {
        if (mPlaylist != null) {
            VideoListFragment videosListFragment = VideoListFragment.create(mPlaylist, mVideo);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, videosListFragment, VideoListFragment.TAG).commit();
            videosListFragment.setMenuOpenedListener(VideoContainerFragment.this);
        } else if ("video_list_download".equals(mVideoListType)) {
            // instanceof is false only when mVideo is null, so no download list is added without a
            // video.
            if (mVideo instanceof Video) {
                VideoDownloadListFragment videoDownloadListFragment = VideoDownloadListFragment.getInstance((Video) mVideo, false);
                getChildFragmentManager().beginTransaction().add(R.id.videosList_container, videoDownloadListFragment,
                        VideoDownloadListFragment.TAG).commit();
                videoDownloadListFragment.setMenuOpenedListener(VideoContainerFragment.this);
            }
        } else if ("video_list_favorite".equals(mVideoListType)) {
            VideoFavoriteListFragment videoFavoriteListFragment = VideoFavoriteListFragment.getInstance(mVideo, false);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, videoFavoriteListFragment,
                    VideoFavoriteListFragment.TAG).commit();
            videoFavoriteListFragment.setMenuOpenedListener(VideoContainerFragment.this);
        } else {
            // Fallback plain list for any other type, including the default "video_list_none".
            VideoListFragment videosListFragment = VideoListFragment.create(null, "", mVideo, false);
            getChildFragmentManager().beginTransaction().add(R.id.videosList_container, videosListFragment, VideoListFragment.TAG).commit();
            videosListFragment.setMenuOpenedListener(VideoContainerFragment.this);
        }
    }

    /**
     * These BaseFragment hooks have empty bodies here, so the base class gets no extra behaviour
     * from this screen.
     */
    @Override
    protected void castIconVisibility(boolean show) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle bundle) {

    }

    @Override
    protected void updateNotificationCount(int noNotifications) {

    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }

    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public void onClick(View v) {

        // Forwards to the activity's back handling, which is what leaves this screen.
        if (v.getId() == R.id.back_button) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Reuses the existing player when one is attached and marks the new video in the list;
     * otherwise a fresh player is added, and the list is not updated in that branch.
     */
    public void playVideo(String videoId, String videoListType, Video video) {
        TextureVideoFragment videoFragment = ((TextureVideoFragment) getChildFragmentManager().findFragmentByTag(TextureVideoFragment.TAG));
        if (videoFragment != null) {
            videoFragment.playVideo(videoId, video);
            setCurrentPlayingToList(video);
        } else {
            addVideoFragment(videoId, video);
        }
    }

    @Override
    public void onConfigurationChange(Configuration configuration, int type) {
        // Landscape hides the toolbar; every other orientation value, including undefined, shows
        // it again.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mToolbarContainer.setVisibility(View.GONE);
        } else {
            mToolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void menuOpened(boolean isOpened) {
        // Only a closed menu is handled. The plain list is checked first, then download, then
        // favorite, and only the first one found is closed.
        if (!isOpened) {
            VideoListFragment videosListFragment = (VideoListFragment) getChildFragmentManager().findFragmentByTag(VideoListFragment.TAG);
            VideoFavoriteListFragment videoFavoriteListFragment = (VideoFavoriteListFragment) getChildFragmentManager()
                    .findFragmentByTag(VideoFavoriteListFragment.TAG);
            VideoDownloadListFragment videoDownloadListFragment = (VideoDownloadListFragment) getChildFragmentManager()
                    .findFragmentByTag(VideoDownloadListFragment.TAG);
            if (videosListFragment != null) {
                videosListFragment.closeMenu();
            } else if (videoDownloadListFragment != null) {
                videoDownloadListFragment.closeMenu();
            } else if (videoFavoriteListFragment != null) {
                videoFavoriteListFragment.closeMenu();
            }
        }
    }

    @Override
    public void videoPlayed(Video video) {
        setCurrentPlayingToList(video);
    }

    /**
     * Every list that exists gets the playing video; normally addVideoListFragment adds just one,
     * so the other lookups return null and are skipped.
     */
    private void setCurrentPlayingToList(Video video) {
        VideoListFragment videoListFragment = (VideoListFragment) getChildFragmentManager().findFragmentByTag(VideoListFragment.TAG);
        if (videoListFragment != null) {
            videoListFragment.setCurrentPlayingVideo(video);
        }
        VideoDownloadListFragment videoDownloadListFragment = (VideoDownloadListFragment) getChildFragmentManager().findFragmentByTag(VideoDownloadListFragment.TAG);
        if (videoDownloadListFragment != null) {
            videoDownloadListFragment.setCurrentPlayingVideo(video);
        }
        VideoFavoriteListFragment videoFavoriteListFragment = (VideoFavoriteListFragment) getChildFragmentManager().findFragmentByTag(VideoFavoriteListFragment.TAG);
        if (videoFavoriteListFragment != null) {
            videoFavoriteListFragment.setCurrentPlayingVideo(video);
        }
    }
}

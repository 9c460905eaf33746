/*
 * A RecyclerView adapter that shows a list of videos. Each row has an expandable action menu, a
 * play/pause indicator, download progress and a favourite state. The fixed fragment type chooses
 * the layout and holder subclass in onCreateViewHolder. onBindViewHolder then runs a fixed chain
 * of helpers that fill the text and thumbnail, restore the menu's open state, attach click
 * handlers and draw playback and download status. Click handlers hand work to the two listener
 * interfaces, or to FavoriteManager and NotificationManager, and most actions are gated by
 * ClassicUtil.allowSampling, which otherwise posts SHOW_USAGE_OVER_DIALOG. Shared fields track the
 * last opened menu so another row's menu can collapse it, and public setters change cast,
 * current-playing or edit-mode state and then rebind rows.
 */
package com.quavidor.classic.ui.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.MediaStatus;
import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.MenuItemClickListener;
import com.quavidor.classic.interfaces.VideoItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.chromecast.QueueDataProvider;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

/**
 * Holds the list by reference: the constructor keeps the caller's ArrayList, and setData,
 * updateData and addData change that same object, so getVideoList and getAdapterData return the
 * live list the rows are bound from.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "VideoListAdapter";
    private Context mContext;
    private ArrayList<MediaModel> mVideoList;
    private VideoItemClickListener mVideoItemClickListener;
    private MenuItemClickListener mMenuItemClickListener;
    private final MediaControllerProvider mMediaControllerProvider;
    /**
     * Fixed at construction, this type decides the layout and holder subclass for every row, so
     * all holders in one adapter share a class and the casts to a subclass elsewhere rely on that
     * match.
     */
    private final BaseFragment.FragmentType mFragmentType;
    /**
     * Position of the row whose menu the menu handler last opened, or -1 for none; setData and
     * updateData reset it when the list is replaced, but addData does not.
     */
    private int mLastOpenedMenuPosition = -1;
    /**
     * Holder that openMenu last expanded; the menu handler and closeMenuList collapse it without
     * animation and set it back to null, and it stays null until the next openMenu.
     */
    private ListHeaderViewHolder mLastVisibleItemHolder;
    private boolean mIsVisible;
    /**
     * When true, playlist detail rows swap the menu icon for a delete icon; toggled through
     * enablePlayListEditMode, which rebinds every row.
     */
    private boolean mPlayListEditMode;
    /**
     * Last cast player state passed to setCastPlaybackStatus; updateCastPlaybackState applies it
     * only to the row whose id matches the cast queue's current item.
     */
    private int mCastPlayerState;
    /**
     * Id given to setCurrentPlaying and compared with each row's id in setDataToUI.
     */
    private String mCurrentPlayingId;
    private int mCastIdelReson;
    private final VideoController mVideoController;


    /**
     * Stores the list reference as given, without copying, and starts outside playlist edit mode;
     * listeners are attached later through their setters.
     */
    public VideoListAdapter(Context context, ArrayList<MediaModel> videoList, MediaControllerProvider mediaControllerProvider, VideoController mVideoController, BaseFragment.FragmentType fragmentType) {
        mContext = context;
        mVideoList = videoList;
        mMediaControllerProvider = mediaControllerProvider;
        this.mVideoController = mVideoController;
        mFragmentType = fragmentType;
        mPlayListEditMode = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only GENERAL, MY_FAVORITE, MY_OFFLINE and MY_PLAYLIST_DETAIL produce a holder; a null
        // fragment type, or any other type, returns null.
        if (mFragmentType == null)
            return null;
        // Each holder subclass extends ListHeaderViewHolder, so binding code can treat every row
        // through the base holder and cast down only for its own type's extra views.
        switch (mFragmentType) {
            case GENERAL: {
                View videoView = inflater.inflate(R.layout.video_item_layout, parent, false);
                return new ListHeaderViewHolder(videoView);
            }
            case MY_FAVORITE: {
                View favouriteVideoView = inflater.inflate(R.layout.my_fav_video_list_item, parent, false);
                return new FavoriteVideoListViewHolder(favouriteVideoView);
            }
            case MY_OFFLINE: {
                View downloadVideoView = inflater.inflate(R.layout.my_download_video_list_item, parent, false);
                return new MyDownloadListViewHolder(downloadVideoView);
            }
            case MY_PLAYLIST_DETAIL: {
                View view = inflater.inflate(R.layout.my_video_play_list_detail, parent, false);
                return new MyPlayListDetailViewHolder(view);
            }
        }
        return null;
    }

    /**
     * Runs on every bind, including recycled holders, so each helper rewrites both the visible
     * state and the click listeners from the current item; the listeners capture the position as
     * it was at bind time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final MediaModel item = mVideoList.get(position);
        ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) holder;
        Video video = (Video) item;
        setDataToUI(video, listHeaderViewHolder);
        // The open-menu flag lives on the model, not the holder, so a recycled row shows its own
        // item's menu state; it is restored without animation so scrolling does not replay the
        // slide.
        if (item.isMenuClicked()) {
            openMenu(listHeaderViewHolder, false, item, position);
        } else {
            collapseMenu(listHeaderViewHolder, false);
        }
        handleThumbnailClick(item, listHeaderViewHolder);
        handleVideoInfoContianerClick(item, listHeaderViewHolder);
        handleMenuIconClick(item, holder, listHeaderViewHolder, position);
        handleDownloadMenuClick(item, listHeaderViewHolder);
        handleFavouriteMenuClick(item, listHeaderViewHolder, position);
        handleShareMenuClick(listHeaderViewHolder, item);
        // Adds the controls specific to the favourite, offline and playlist detail types, relying
        // on the holder being the subclass onCreateViewHolder made for the same type.
        handleSeparateButtonUI(holder, item, position);
        updateVideoListStatus(item, listHeaderViewHolder);
        handelDownloadStatus(item, listHeaderViewHolder);
        handleAddToPlaylistMenuClick(item, listHeaderViewHolder, position);
        // Runs after the other helpers, so when the item has a player type its result replaces any
        // menu icon visibility they set earlier in this bind.
        handleMenuIconVisibility(item, listHeaderViewHolder);
    }

    /**
     * Theme items get INVISIBLE rather than GONE, which keeps the icon's space in the layout;
     * items that are not Video or have no player type keep whatever visibility was set before.
     */
    private void handleMenuIconVisibility(MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        if(item instanceof Video){
            Video video = (Video) item;
            if(video == null || video.getPlayerType() == null)
                return;
            if("theme".equals(video.getPlayerType())) {
                listHeaderViewHolder.menuIcon.setVisibility(View.INVISIBLE);
            }else {
                listHeaderViewHolder.menuIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Local playback state drives the row here; updateCastPlaybackState is a separate path keyed
     * on the cast queue rather than on the video controller.
     */
    private void updateVideoListStatus(MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        mediaControllerStateHandler(item, listHeaderViewHolder);
    }

    /**
     * Playlist detail rows get no add-to-playlist handler, and because the fragment type is fixed,
     * no holder in such an adapter ever had one. Other rows check allowSampling with false and
     * either forward the item and bind-time position or post the usage dialog with no arguments.
     */
    private void handleAddToPlaylistMenuClick(final MediaModel item, ListHeaderViewHolder listHeaderViewHolder, final int position) {
        if (mFragmentType != BaseFragment.FragmentType.MY_PLAYLIST_DETAIL) {
            listHeaderViewHolder.addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClassicUtil.allowSampling(mContext, false)) {
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onAddToPlaylistClick(item, position);
                        }
                    } else {
                        NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                    }
                }
            });
        }
    }

    /**
     * Playlist audio and video types skip download rendering entirely, leaving the download views
     * as they were inflated or last bound.
     */
    private void handelDownloadStatus(MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        if (mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_AUDIO || mFragmentType == BaseFragment.FragmentType.MY_PLAYLIST_VIDEO) {
            return;
        }
        updateDownloadStatus(item, listHeaderViewHolder);
    }

    /**
     * Types without extra controls, GENERAL among them, fall through the switch and add nothing.
     */
    private void handleSeparateButtonUI(RecyclerView.ViewHolder holder, MediaModel item, int position) {
        switch (mFragmentType) {
            case MY_FAVORITE:
                setMyFavFavoriteButtonClick((FavoriteVideoListViewHolder) holder, item, position);
                break;
            case MY_OFFLINE:
                setDeleteDownloadCheckboxClick((MyDownloadListViewHolder) holder, item, position);
                break;
            case MY_PLAYLIST_DETAIL:
                setMyPlayListDetailDeleteClick((MyPlayListDetailViewHolder) holder, item, position);
                break;
        }
    }

    /**
     * Picks a state, then maps it to the button icon and text colours. Only STATE_PLAYING shows
     * the pause icon; NONE, STOPPED, PAUSED, ERROR and any other value show play. For example,
     * while the controller's current video plays, its row gets video_pause_icon and every other
     * row gets video_play_icon, because getMediaPlayerState returns STATE_NONE for those.
     */
    private void mediaControllerStateHandler(MediaModel item, ListHeaderViewHolder viewHolder) {
        int state;
        switch (mFragmentType) {
            // Playlist audio and video lists never show a live state: every row is drawn as
            // STATE_NONE.
            case MY_PLAYLIST_AUDIO:
            case MY_PLAYLIST_VIDEO:
                state = PlaybackStateCompat.STATE_NONE;
                break;
            default:
                state = getMediaPlayerState(item);
        }

        Context context = viewHolder.artistName.getContext();
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_pause_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            // Buffering leaves the play/pause button untouched, so a recycled holder keeps
            // whatever icon and visibility its previous binding set.
            case PlaybackStateCompat.STATE_BUFFERING: {
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            case PlaybackStateCompat.STATE_ERROR: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            default: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
        }
    }

    /**
     * Cast counterpart of mediaControllerStateHandler. It returns early, changing nothing, if the
     * cast queue has no current item, media or custom data; otherwise it decodes the current item
     * with ClassicUtil.getVideo and compares its id with this row's id.
     */
    private void updateCastPlaybackState(MediaModel item, ListHeaderViewHolder viewHolder) {
        if (QueueDataProvider.getInstance().getCurrentItem() == null)
            return;
        if (QueueDataProvider.getInstance().getCurrentItem().getMedia() == null)
            return;

        if (QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData() == null)
            return;
        int state;
        MediaModel currentPlayingItem = ClassicUtil.getVideo(QueueDataProvider.getInstance().getCurrentItem().getMedia().getCustomData());
        // Only the matching row gets the stored cast state; every other row is drawn as idle, with
        // the play icon.
        if (currentPlayingItem != null && currentPlayingItem.get_id().equals(item.get_id())) {
            state = mCastPlayerState;
        } else {
            state = MediaStatus.PLAYER_STATE_IDLE;
        }
        Context context = viewHolder.artistName.getContext();
        switch (state) {
            case MediaStatus.PLAYER_STATE_IDLE: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            // As in the local handler, buffering leaves the play/pause button as previously bound
            // and only resets the text colours.
            case MediaStatus.PLAYER_STATE_BUFFERING: {
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            case MediaStatus.PLAYER_STATE_PAUSED: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_play_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            case MediaStatus.PLAYER_STATE_PLAYING: {
                viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                viewHolder.playPauseButton.setImageResource(R.drawable.video_pause_icon);
                viewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                viewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
                break;
            }
            // States other than the four handled ones only log the stored state and leave the row
            // unchanged.
            default: {
                Log.d(TAG, "State default : " + this.mCastPlayerState);
                break;
            }
        }
    }


    /**
     * Returns the controller's playback state only for the item whose id equals the controller's
     * current video meta id. A missing controller, meta or playback state, or a different id,
     * gives STATE_NONE. For example, if the controller holds id "a" and is playing, the row for
     * "a" gets STATE_PLAYING and the row for "b" gets STATE_NONE.
     */
    private int getMediaPlayerState(MediaModel item) {
        int state;
        if (mVideoController != null && mVideoController.getVideoMeta() != null && mVideoController.getVideoMeta().get_id().equals(item.get_id())) {
            PlaybackStateCompat mPlaybackState;
            mPlaybackState = mVideoController.getPlaybackState();
            if (mPlaybackState != null) {
                state = mPlaybackState.getState();
            } else {
                state = PlaybackStateCompat.STATE_NONE;
            }
        } else {
            state = PlaybackStateCompat.STATE_NONE;
        }
        return state;
    }


    /**
     * Stores the cast state and the reason in mCastIdelReson, then rebinds every row with
     * notifyDataSetChanged, so a single status change redraws the whole list.
     */
    public void setCastPlaybackStatus(int state, int reason) {
        this.mCastPlayerState = state;
        this.mCastIdelReson = reason;
        notifyDataSetChanged();
    }

    /**
     * In edit mode the menu icon is removed (GONE) and the delete icon forwards the item and
     * bind-time position to onDeleteIconClick; outside edit mode the delete icon is removed and
     * the menu icon is shown again.
     */
    private void setMyPlayListDetailDeleteClick(final MyPlayListDetailViewHolder listHeaderViewHolder, final MediaModel item, final int position) {
        if (mPlayListEditMode) {
            listHeaderViewHolder.menuIcon.setVisibility(View.GONE);
            listHeaderViewHolder.deleteSongFromPlayList.setVisibility(View.VISIBLE);
            listHeaderViewHolder.deleteSongFromPlayList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onDeleteIconClick(item, position);
                    }
                }
            });
        } else {
            listHeaderViewHolder.deleteSongFromPlayList.setVisibility(View.GONE);
            listHeaderViewHolder.menuIcon.setVisibility(View.VISIBLE);
        }
    }

    public void enablePlayListEditMode(boolean isEditMode) {
        this.mPlayListEditMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Used for MY_OFFLINE rows: it syncs the delete checkbox with the model's selection flag, then
     * wires both the checkbox and the download indicator area.
     */
    private void setDeleteDownloadCheckboxClick(final MyDownloadListViewHolder myDownloadListViewHolder, final MediaModel item, final int position) {
        myDownloadListViewHolder.myDownloadDeleteIcon.setChecked(item.isDeleteSelected());

        // A CheckBox toggles itself on click before this listener runs; the code then sets the box
        // to the inverse of the model's old value and flips the model, so both end up equal. For
        // example, with the model false the box is set true, the model becomes true and the
        // listener receives the item and bind-time position.
        myDownloadListViewHolder.myDownloadDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isDeleteSelected()) {
                    myDownloadListViewHolder.myDownloadDeleteIcon.setChecked(false);
                } else {
                    myDownloadListViewHolder.myDownloadDeleteIcon.setChecked(true);
                }

                item.setDeleteSelected(!item.isDeleteSelected());
                if (mMenuItemClickListener != null) {
                    mMenuItemClickListener.onDeleteIconClick(item, position);
                }
            }
        });
        // Tapping the indicator asks the listener to download an item that is not yet offlined;
        // otherwise the tap plays the item through the video item listener, which receives it cast
        // to Video.
        myDownloadListViewHolder.downloadIndicatorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onDownloadIconClick(item);
                    }
                } else {
                    if (mVideoItemClickListener != null) {
                        mVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            }
        });
    }

    /**
     * Draws the favourite icon from the model's flag. On a tap, when sampling is allowed, it flips
     * the flag, redraws only this icon and reports the item and position; unlike the menu
     * favourite button, it neither calls FavoriteManager nor checks the network here.
     */
    private void setMyFavFavoriteButtonClick(final FavoriteVideoListViewHolder favoriteVideoListViewHolder, final MediaModel item, final int position) {

        if (item.isSongFavourited()) {
            favoriteVideoListViewHolder.myFavoriteIcon.setImageResource(R.drawable.favourite_selected_button);
        } else {
            favoriteVideoListViewHolder.myFavoriteIcon.setImageResource(R.drawable.favourite_unselected_button);
        }
        favoriteVideoListViewHolder.myFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    item.setSongFavourited(!item.isSongFavourited());
                    if (item.isSongFavourited()) {
                        favoriteVideoListViewHolder.myFavoriteIcon.setImageResource(R.drawable.favourite_selected_button);
                    } else {
                        favoriteVideoListViewHolder.myFavoriteIcon.setImageResource(R.drawable.favourite_unselected_button);
                    }
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onFavoriteIconClick(item, position);
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * In MY_OFFLINE lists, tapping the thumbnail of an item that is not offlined starts a
     * download, subject to allowSampling with true; if that is refused, the usage dialog is posted
     * with a media_type of video. In every other case the tap plays the item, cast to Video.
     */
    private void handleThumbnailClick(final MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        listHeaderViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    if (ClassicUtil.allowSampling(mContext, true)) {
                        if (mMenuItemClickListener != null) {
                            mMenuItemClickListener.onDownloadIconClick(item);
                        }
                    } else {
                        Bundle args = new Bundle();
                        args.putString("media_type", "video");
                        NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, args);
                    }
                } else {
                    if (mVideoItemClickListener != null) {
                        mVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            }
        });
    }

    /**
     * Same routing as the thumbnail, except the sampling check and usage dialog only happen when a
     * menu listener is set; with no listener, tapping an item that is not offlined in a MY_OFFLINE
     * list does nothing.
     */
    private void handleVideoInfoContianerClick(final MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        listHeaderViewHolder.videoInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE && !item.isSongOfflined()) {
                    if (mMenuItemClickListener != null) {
                        if (ClassicUtil.allowSampling(mContext, true)) {
                            mMenuItemClickListener.onDownloadIconClick(item);
                        } else {
                            Bundle args = new Bundle();
                            args.putString("media_type", "video");
                            NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, args);
                        }
                    }
                } else {
                    if (mVideoItemClickListener != null) {
                        mVideoItemClickListener.onVideoItemClick((Video) item);
                    }
                }
            }
        });
    }

    /**
     * Share is gated by allowSampling with false and forwards only the model, not a position; if
     * sampling is refused, the usage dialog is posted with no arguments.
     */
    private void handleShareMenuClick(ListHeaderViewHolder listHeaderViewHolder, final MediaModel model) {
        listHeaderViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onShareIconClick(model);
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Favourite toggle in the expanded menu: it needs allowSampling and a network connection,
     * sends the opposite action to FavoriteManager, flips the model, rebinds all rows and then
     * tells the listener. Without a network it shows a popup and changes nothing.
     */
    private void handleFavouriteMenuClick(final MediaModel item, ListHeaderViewHolder listHeaderViewHolder, final int position) {
        listHeaderViewHolder.favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {

                    if (ClassicUtil.isNetworkConnected(mContext)) {
                        // On rebind, setDataToUI recomputes the flag from FavoriteManager's list,
                        // so what the row shows afterwards follows that list rather than the
                        // assignments here.
                        if (item.isSongFavourited()) {
                            FavoriteManager.getInstance().addMediaToFavorite(mContext, item.get_id(), "unfavorite", "video");
                            item.setSongFavourited(false);
                            notifyDataSetChanged();
                        } else {
                            FavoriteManager.getInstance().addMediaToFavorite(mContext, item.get_id(), "favorite", "video");
                            item.setSongFavourited(true);
                            notifyDataSetChanged();
                        }

                        if (mMenuItemClickListener == null)
                            return;
                        mMenuItemClickListener.onFavoriteIconClick(item, position);
                    } else {
                        ClassicUtil.showPopupMessage(mContext, mContext.getString(R.string.no_internet_connection), mContext.getString(R.string.internet_connection_message));
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Both branches pass the item to onDownloadIconClick, leaving the listener to decide from
     * isSongOfflined what to do; if sampling is refused, the usage dialog is posted with
     * media_type video.
     */
    private void handleDownloadMenuClick(final MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        listHeaderViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, true)) {
                    if (item.isSongOfflined()) {

                        if (mMenuItemClickListener == null)
                            return;
                        mMenuItemClickListener.onDownloadIconClick(item);

                    } else {
                        if (mMenuItemClickListener == null)
                            return;
                        mMenuItemClickListener.onDownloadIconClick(item);
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putString("media_type", "video");
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, args);
                }
            }
        });
    }

    /**
     * Keeps one menu open at a time. If another position's menu is recorded as open, its model
     * flag is cleared; when its holder is known, the listener gets onMenuIconClick with -1 and
     * that holder collapses without animation. Then this item's flag flips: opening animates and
     * records the position, while closing reports -1 and animates the collapse.
     */
    private void handleMenuIconClick(final MediaModel item, final RecyclerView.ViewHolder holder, final ListHeaderViewHolder listHeaderViewHolder, final int position) {
        listHeaderViewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with the menu at 2 open, a tap at 5 clears item 2's flag, collapses
                // its holder and resets both trackers; item 5 then opens with animation and
                // mLastOpenedMenuPosition becomes 5. Tapping 5 again closes it and resets the
                // position to -1.
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != position) {
                    //Collapse the last opened menu if it exist
                    MediaModel prevItemObj = mVideoList.get(mLastOpenedMenuPosition);
                    if (prevItemObj != null) {
                        prevItemObj.setMenuClicked(false);
                        // If the previous holder is not tracked, only the model flag is cleared
                        // and the old position stays recorded; the cleared flag still closes that
                        // row when it is next bound.
                        if (mLastVisibleItemHolder != null) {
                            if (mMenuItemClickListener != null) {
                                mMenuItemClickListener.onMenuIconClick(item, -1);
                            }

                            collapseMenu(mLastVisibleItemHolder, false);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }
                }
                item.setMenuClicked(!item.isMenuClicked());

                if (item.isMenuClicked()) {
                    openMenu(listHeaderViewHolder, true, item, position);
                    mLastOpenedMenuPosition = position;
                } else {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onMenuIconClick(item, -1);
                    }

                    collapseMenu(listHeaderViewHolder, true);
                    mLastOpenedMenuPosition = -1;

                }
            }
        });
    }

    /**
     * Fills the title, artist, favourite state and thumbnail; returns at once for a null item,
     * leaving the holder's previous contents.
     */
    private void setDataToUI(Video videoItem, ListHeaderViewHolder listHeaderViewHolder) {
        if (videoItem == null)
            return;
        Context context = listHeaderViewHolder.videoTitle.getContext();
        listHeaderViewHolder.videoTitle.setText(videoItem.getName());
        listHeaderViewHolder.artistName.setText(videoItem.getArtistName());

        if (videoItem.get_id().equals(mCurrentPlayingId)) {
            listHeaderViewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
            listHeaderViewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
        } else {
            listHeaderViewHolder.videoTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
            listHeaderViewHolder.artistName.setTextColor(context.getResources().getColor(R.color.secondary_text_color));
        }
        // An item is marked favourite when its id contains any id from the manager's list. The
        // loop stops at the first match, and each earlier non-match had set the flag false, so the
        // final value records whether any match was found. An empty list marks the item not
        // favourite.
        ArrayList<String> videoIds = FavoriteManager.getInstance().getFavouriteVideosList();

        if (!videoIds.isEmpty()) {
            for (int i = 0; i < videoIds.size(); i++) {

                if (videoItem.get_id().contains(videoIds.get(i))) {
                    videoItem.setSongFavourited(true);
                    break;
                } else {
                    videoItem.setSongFavourited(false);
                }
            }
        } else {
            videoItem.setSongFavourited(false);
        }

        // The drawable goes in the top compound slot (left, top, right, bottom order), so the icon
        // sits above the text of favoriteIcon.
        if (videoItem.isSongFavourited()) {
            listHeaderViewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        } else {
            listHeaderViewHolder.favoriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        }

        // Glide loads the thumbnail URL produced by ClassicUtil.getImageDensityUrlCategory,
        // centre-crops it, shows default_bg_square until it loads, fades it in with
        // list_item_fade_in and caches the transformed resource on disk. Loading into the same
        // ImageView lets Glide replace the request a recycled row started earlier.
        Glide.with(listHeaderViewHolder.thumbnail.getContext()).load(ClassicUtil.getImageDensityUrlCategory(mContext, videoItem.getThumbnail()))
                .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                .apply(new RequestOptions().centerCrop())
                .apply(new RequestOptions().placeholder(R.drawable.default_bg_square))
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still sets the image, or the failure
                    // state, on the target itself; the listener adds no behaviour.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })

                .into(listHeaderViewHolder.thumbnail);
    }

    /**
     * Maps the item's download status code to one of three views and sets the model's
     * download-clicked flag, then styles the menu's offline arrow from that flag. Codes 0 and 3
     * show progress and set the flag. Code 1 shows success and updates the delete checkbox. Code
     * 2, code 4 and any other value hide progress and clear the flag.
     */
    private void updateDownloadStatus(MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {
        int status = item.getDownloadStatus();
        if (status == 1) {
            String fileSize = item.getFileSize();
            hideProgressView(listHeaderViewHolder);
            showUpdateSuccess(listHeaderViewHolder, fileSize);
            handelDeleteCheckBox(item, listHeaderViewHolder);
            item.setDownloadClicked(false);
        } else if (status == 2) {
            hideProgressView(listHeaderViewHolder);
            item.setDownloadClicked(false);
        } else if (status == 3) {
            showProgressView(listHeaderViewHolder);
            // Code 3 shows the item's progress capped at 95: a progress of 40 shows 40, while 97
            // or 100 both show 95. Code 0 shows a fixed 95.
            int progress = item.getDownloadProgress();
            item.setDownloadClicked(true);
            // progress shown is capped at 95
            if (progress >= 95) {
                updateProgress(listHeaderViewHolder, 95);
            } else {
                updateProgress(listHeaderViewHolder, progress);
            }
        } else if (status == 0) {
            showProgressView(listHeaderViewHolder);
            item.setDownloadClicked(true);
            updateProgress(listHeaderViewHolder, 95);
        } else if (status == 4) {
            hideProgressView(listHeaderViewHolder);
            item.setDownloadClicked(false);
        } else {
            hideProgressView(listHeaderViewHolder);
            item.setDownloadClicked(false);
        }

        // The arrow and offline button follow the flag just set, and every status branch sets it,
        // so this styling always matches the branch taken.
        if (item.isDownloadClicked()) {
            listHeaderViewHolder.arrowImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_offline_selected));
            listHeaderViewHolder.offlineButton.setSelected(true);
        } else {
            listHeaderViewHolder.arrowImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow));
            listHeaderViewHolder.offlineButton.setSelected(false);
        }
    }


    /**
     * Shows the progress container and hides the download and success views. In MY_OFFLINE lists
     * the holder is cast to MyDownloadListViewHolder, and every view except the indicator area and
     * its progress bar is made INVISIBLE, so the row keeps its size.
     */
    public void showProgressView(ListHeaderViewHolder viewHolder) {
        viewHolder.progressContainer.setVisibility(View.VISIBLE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.GONE);

        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            MyDownloadListViewHolder downloadListViewHolder = (MyDownloadListViewHolder) viewHolder;
            downloadListViewHolder.downloadIndicatorContainer.setVisibility(View.VISIBLE);
            downloadListViewHolder.downloadProgress.setVisibility(View.VISIBLE);
            downloadListViewHolder.playbackContainer.setVisibility(View.INVISIBLE);
            downloadListViewHolder.menuIcon.setVisibility(View.INVISIBLE);
            downloadListViewHolder.myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
            downloadListViewHolder.fileSize.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns to the plain download button. In MY_OFFLINE lists the indicator area stays visible
     * as the tap target wired in setDeleteDownloadCheckboxClick, while playback, progress, size,
     * menu and checkbox are hidden.
     */
    public void hideProgressView(ListHeaderViewHolder viewHolder) {

        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.VISIBLE);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            MyDownloadListViewHolder downloadListViewHolder = (MyDownloadListViewHolder) viewHolder;
            downloadListViewHolder.downloadIndicatorContainer.setVisibility(View.VISIBLE);
            downloadListViewHolder.playbackContainer.setVisibility(View.INVISIBLE);
            downloadListViewHolder.downloadProgress.setVisibility(View.INVISIBLE);
            downloadListViewHolder.fileSize.setVisibility(View.INVISIBLE);
            downloadListViewHolder.menuIcon.setVisibility(View.INVISIBLE);
            downloadListViewHolder.myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Success view: the progress and download button are removed. In MY_OFFLINE lists the
     * indicator area is removed too, the playback container, menu icon and delete checkbox return,
     * and the size label is removed.
     */
    public void showUpdateSuccess(ListHeaderViewHolder viewHolder, String fileSize) {

        viewHolder.progressContainer.setVisibility(View.GONE);
        viewHolder.downloadButton.setVisibility(View.GONE);
        viewHolder.downloadSuccess.setVisibility(View.VISIBLE);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {

            MyDownloadListViewHolder downloadListViewHolder = (MyDownloadListViewHolder) viewHolder;
            downloadListViewHolder.downloadIndicatorContainer.setVisibility(View.GONE);
            downloadListViewHolder.playbackContainer.setVisibility(View.VISIBLE);
            downloadListViewHolder.menuIcon.setVisibility(View.VISIBLE);
            downloadListViewHolder.myDownloadDeleteIcon.setVisibility(View.VISIBLE);
            downloadListViewHolder.fileSize.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the menu's progress bar and, for MY_OFFLINE rows, the row's own progress bar to the
     * same value, so both stay in step.
     */
    public void updateProgress(ListHeaderViewHolder listHeaderViewHolder, int progress) {

        listHeaderViewHolder.menuDownloadProgress.setProgress(progress);
        if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
            ((MyDownloadListViewHolder) listHeaderViewHolder).downloadProgress.setProgress(progress);
        }
    }

    /**
     * Reached from updateDownloadStatus only for status 1. In MY_OFFLINE lists the delete checkbox
     * is hidden while this item is the one playing or buffering, and shown in every other state.
     */
    private void handelDeleteCheckBox(MediaModel item, ListHeaderViewHolder listHeaderViewHolder) {

        int state = getMediaPlayerState(item);

        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED: {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
                    ((MyDownloadListViewHolder) listHeaderViewHolder).myDownloadDeleteIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_PLAYING: {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
                    ((MyDownloadListViewHolder) listHeaderViewHolder).myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
                    ((MyDownloadListViewHolder) listHeaderViewHolder).myDownloadDeleteIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_BUFFERING: {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
                    ((MyDownloadListViewHolder) listHeaderViewHolder).myDownloadDeleteIcon.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case PlaybackStateCompat.STATE_ERROR: {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
                    ((MyDownloadListViewHolder) listHeaderViewHolder).myDownloadDeleteIcon.setVisibility(View.VISIBLE);
                }
                break;
            }
            default: {
                if (mFragmentType == BaseFragment.FragmentType.MY_OFFLINE) {
                    ((MyDownloadListViewHolder) listHeaderViewHolder).myDownloadDeleteIcon.setVisibility(View.VISIBLE);
                }
                break;
            }

        }

    }

    /**
     * Shows the menu and records this holder as the visible one. An animated open measures the
     * menu with unspecified specs to get its natural height, then slides from 0 to that height;
     * the listener's onMenuIconClick with the position fires only when the animation ends.
     */
    private void openMenu(final ListHeaderViewHolder viewHolder, boolean animate, final MediaModel item, final int position) {
        viewHolder.menuLayout.setVisibility(View.VISIBLE);

        if (animate) {
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewHolder.menuLayout.measure(widthSpec, heightSpec);

            ValueAnimator mAnimator = slideAnimator(0, viewHolder.menuLayout.getMeasuredHeight(), viewHolder.menuLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mMenuItemClickListener != null) {
                        mMenuItemClickListener.onMenuIconClick(item, position);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.start();
        } else {
            // Without animation the height is reset to WRAP_CONTENT, because an earlier collapse
            // animation leaves a fixed height of 0 in the layout params of this recycled view.
            ViewGroup.LayoutParams layoutParams = viewHolder.menuLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.menuLayout.setLayoutParams(layoutParams);
        }
        mLastVisibleItemHolder = viewHolder;
        // ellipse_h marks an open menu; collapseMenu switches the icon back to ellipse_v.
        viewHolder.menuIcon.setImageResource(R.drawable.ellipse_h);
    }

    /**
     * Slides the menu in mLastVisibleItemHolder from its current height to 0 and clears the field,
     * ignoring both parameters and requiring the field to be non-null. Unlike collapseMenu, it
     * leaves the menu VISIBLE at zero height rather than GONE.
     */
    private void collapsePreviousOpenedMenu(ListHeaderViewHolder viewHolder, RecyclerView.ViewHolder holder) {
        mLastVisibleItemHolder.menuIcon.setImageResource(R.drawable.ellipse_v);
        ValueAnimator mAnimator = slideAnimator(mLastVisibleItemHolder.menuLayout.getHeight(), 0, mLastVisibleItemHolder.menuLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();

        mLastVisibleItemHolder = null;
    }

    /**
     * Plays the given view animation resource on the menu icon; fill-after keeps the icon at the
     * animation's final transform once it ends.
     */
    private void rotateMenuIcon(ListHeaderViewHolder viewHolder, int animId) {

        Animation animation = AnimationUtils.loadAnimation(viewHolder.menuIcon.getContext(), animId);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        viewHolder.menuIcon.startAnimation(animation);
    }

    /**
     * An animated collapse slides from the current height to 0 and sets GONE when the animation
     * ends; otherwise the menu goes GONE at once. In both cases the icon switches to ellipse_v
     * immediately.
     */
    private void collapseMenu(final ListHeaderViewHolder viewHolder, boolean animate) {
        if (animate) {
            ValueAnimator mAnimator = slideAnimator(viewHolder.menuLayout.getHeight(), 0, viewHolder.menuLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewHolder.menuLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.start();
        } else {
            viewHolder.menuLayout.setVisibility(View.GONE);
        }
        viewHolder.menuIcon.setImageResource(R.drawable.ellipse_v);

    }

    /**
     * Returns an unstarted int animator that writes each value into the view's layout height;
     * callers add listeners and start it. No duration is set, so ValueAnimator's default applies,
     * and the last value stays in the layout params afterwards.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (int) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Replaces the contents only when the current list already has items, so on an empty list this
     * does nothing, unlike setData. The open-menu position is reset because old positions may now
     * point at other items.
     */
    public void updateData(ArrayList<? extends MediaModel> arrayList) {
        if (mVideoList != null && mVideoList.size() > 0) {
            mLastOpenedMenuPosition = -1;
            mVideoList.clear();
            mVideoList.addAll(arrayList);
            notifyDataSetChanged();
        }
    }

    /**
     * Behaves exactly like updateData: it does nothing on an empty list and otherwise replaces the
     * contents, resets the menu position and rebinds.
     */
    public void updateVideoData(ArrayList<? extends MediaModel> videoList) {
        if (mVideoList != null && mVideoList.size() > 0) {
            mLastOpenedMenuPosition = -1;
            mVideoList.clear();
            mVideoList.addAll(videoList);
            notifyDataSetChanged();
        }

    }


    @Override
    public int getItemCount() {
        // Counts the live list, so additions made through getVideoList or getAdapterData are
        // counted as well, though rows only redraw once the adapter is notified.
        return mVideoList.size();
    }

    /**
     * Replaces the contents for any non-null argument, an empty one included, which clears the
     * list; a null argument is ignored.
     */
    public void setData(ArrayList<? extends MediaModel> videoList) {
        if (videoList != null) {
            mLastOpenedMenuPosition = -1;
            mVideoList.clear();
            mVideoList.addAll(videoList);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a non-empty batch and rebinds all rows; the open-menu position is kept, since
     * appending does not move existing items.
     */
    public void addData(ArrayList<? extends MediaModel> videoList) {
        if (videoList != null && videoList.size() > 0) {
            mVideoList.addAll(videoList);
            notifyDataSetChanged();
        }
    }

    public ArrayList<? extends MediaModel> getVideoList() {
        return mVideoList;
    }

    /**
     * A null listener is ignored, so once a listener is set, this setter cannot remove it.
     */
    public void setVideoItemClickListener(VideoItemClickListener listener) {
        if (listener != null) {
            mVideoItemClickListener = listener;
        }
    }

    public void setMenuItemClickListener(MenuItemClickListener listener) {
        if (listener != null) {
            mMenuItemClickListener = listener;
        }
    }

    /**
     * Replaces one item in place and rebinds only that row; ArrayList.set throws
     * IndexOutOfBoundsException for a position outside the list, and nothing happens when the list
     * is empty.
     */
    public void updateVideoDataItem(MediaModel item, int position) {
        if (mVideoList != null && mVideoList.size() > 0) {
            mVideoList.set(position, item);
            notifyItemChanged(position);
        }
    }

    /**
     * Closes the recorded menu without animation and without any listener callback. If its holder
     * is not tracked, only the model flag is cleared and the position stays recorded, so the row
     * closes when it is next bound.
     */
    public void closeMenuList() {
        if (mLastOpenedMenuPosition != -1) {
            MediaModel prevMenuItem = mVideoList.get(mLastOpenedMenuPosition);
            if (prevMenuItem == null)
                return;
            prevMenuItem.setMenuClicked(false);
            if (mLastVisibleItemHolder != null) {
                collapseMenu(mLastVisibleItemHolder, false);
                mLastVisibleItemHolder = null;
                mLastOpenedMenuPosition = -1;
            }
        }
    }

    /**
     * Rebinds all rows so setDataToUI can compare each row's id with the new one.
     */
    public void setCurrentPlaying(String id) {
        this.mCurrentPlayingId = id;
        notifyDataSetChanged();
    }

    /**
     * Returns the same live list as getVideoList, typed as ArrayList<MediaModel>.
     */
    public ArrayList<MediaModel> getAdapterData() {
        return mVideoList;
    }

    /**
     * Base holder for every row type: onBindViewHolder casts each holder to it and uses these
     * views, so each type's layout is expected to provide them. findViewById returns null for any
     * id a layout lacks.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView menuIcon;
        ClassicTextView videoTitle;
        ImageButton playPauseButton;
        ClassicTextView artistName;
        LinearLayout menuLayout;
        LinearLayout videoInfoContainer;
        RelativeLayout offlineButton;
        RelativeLayout shareButton;
        ClassicTextView downloadButton;
        RelativeLayout favouriteButton;
        ClassicTextView favoriteIcon;
        LinearLayout progressContainer;
        ProgressBar menuDownloadProgress;
        ClassicTextView downloadSuccess;
        RelativeLayout addToPlaylistButton;
        ImageView arrowImage;

        public ListHeaderViewHolder(View view) {
            super(view);
            menuIcon = (ImageView) view.findViewById(R.id.menu_icon);
            playPauseButton = (ImageButton) view.findViewById(R.id.play_control);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            videoTitle = (ClassicTextView) view.findViewById(R.id.video_title);
            artistName = (ClassicTextView) view.findViewById(R.id.video_artist);
            menuLayout = (LinearLayout) view.findViewById(R.id.menu_layout);
            videoInfoContainer = (LinearLayout) view.findViewById(R.id.video_detail_container);
            offlineButton = (RelativeLayout) view.findViewById(R.id.download_song);
            shareButton = (RelativeLayout) view.findViewById(R.id.menu_share);
            downloadButton = (ClassicTextView) view.findViewById(R.id.download_start);
            favouriteButton = (RelativeLayout) view.findViewById(R.id.menu_favourite);
            favoriteIcon = (ClassicTextView) view.findViewById(R.id.menu_favorite_icon);
            progressContainer = (LinearLayout) view.findViewById(R.id.download_progress_view);
            menuDownloadProgress = (ProgressBar) view.findViewById(R.id.media_download_progress);
            downloadSuccess = (ClassicTextView) view.findViewById(R.id.download_success);
            addToPlaylistButton = (RelativeLayout) view.findViewById(R.id.menu_add_to_playlist);
            arrowImage = (ImageView) view.findViewById(R.id.menu_open_label);
        }
    }

    /**
     * Adds the standalone favourite icon that setMyFavFavoriteButtonClick draws and toggles.
     */
    private static class FavoriteVideoListViewHolder extends ListHeaderViewHolder {
        ImageView myFavoriteIcon;

        public FavoriteVideoListViewHolder(View view) {
            super(view);
            myFavoriteIcon = (ImageView) view.findViewById(R.id.my_fav_favorite_icon);
        }
    }

    /**
     * Extra views of offline rows, which the progress, success and checkbox helpers read whenever
     * the fragment type is MY_OFFLINE.
     */
    private static class MyDownloadListViewHolder extends ListHeaderViewHolder {
        CheckBox myDownloadDeleteIcon;
        RelativeLayout downloadIndicatorContainer;
        RelativeLayout playbackContainer;
        ClassicTextView fileSize;
        ProgressBar downloadProgress;

        public MyDownloadListViewHolder(View view) {
            super(view);
            myDownloadDeleteIcon = (CheckBox) view.findViewById(R.id.media_delete_checkbox);
            downloadIndicatorContainer = (RelativeLayout) view.findViewById(R.id.download_container);
            playbackContainer = (RelativeLayout) view.findViewById(R.id.playback_container);
            fileSize = (ClassicTextView) view.findViewById(R.id.song_file_size);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        }
    }

    /**
     * Adds the delete icon that setMyPlayListDetailDeleteClick shows in place of the menu icon
     * while edit mode is on.
     */
    private static class MyPlayListDetailViewHolder extends ListHeaderViewHolder {
        ImageView deleteSongFromPlayList;

        public MyPlayListDetailViewHolder(View view) {
            super(view);
            deleteSongFromPlayList = (ImageView) view.findViewById(R.id.playlist_item_delete_icon);
        }
    }
}

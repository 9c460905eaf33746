/*
 * Feeds a RecyclerView with one row per user playlist, showing its name, item count, playback
 * state, download progress and favourite state, plus an options strip that can be expanded or
 * collapsed. onBindViewHolder gets the playlist's songs or videos through getMediaList, chosen by
 * whether mMediaType is "video". It then updates the row from the media controller,
 * FavoriteManager and per-item download status, and wires click listeners that pass the work to
 * the listener interfaces given to the constructor. Only one row's options stay expanded:
 * mLastOpenedMenuPosition and mLastVisibleItemHolder remember the open row, and each model's
 * expanded flag lets a rebind restore it. Deleting goes through a confirmation dialog that removes
 * the row from mSongPlaylist and shifts the remembered open index.
 */
package com.quavidor.classic.ui.myplaylist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IDownloadPlaylist;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.IPlaylistCount;
import com.quavidor.classic.interfaces.VideoItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.provider.MusicProvider;
import com.quavidor.classic.ui.video.VideoController;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference in mSongPlaylist. setData, updateData and the delete dialog
 * change that same list object in place.
 */
public class ClassicUserPlaylistAdapter
        extends RecyclerView.Adapter<ClassicUserPlaylistAdapter.ViewHolder>{

    private final MediaControllerProvider mMediaControllerProvider;
    private Context mContext;
    private String mCheckedPosition;
    /**
     * Every element must be an AddPlaylist, because binding and the click handlers cast each one
     * to read its name.
     */
    public  ArrayList<MediaModel> mSongPlaylist;
    private  IPlaylistCount onItemClick;
    private IOnSongsListItemClickListener mSongsItemClickListener;
    private IDownloadPlaylist playlistListener;
    /**
     * Index of the row whose delete button was tapped last. The dialog's yes handler reads it to
     * know which row to remove.
     */
    private int mPosition = 0;
    /**
     * The holder that openMenu expanded last. The menu click uses it to collapse the previously
     * open row with an animation before opening another one.
     */
    private ViewHolder mLastVisibleItemHolder;
    private boolean isSongPlaying;
    private boolean isOptionsOpen;
    /**
     * Either -1, meaning no row's options are open, or the index of the open row. setData,
     * resetLastMenuOpenPosition and the delete dialog keep it valid for mSongPlaylist.get.
     */
    private int mLastOpenedMenuPosition = -1;
    private OnListItemsClicked mOnListItemsClicked;
    private static final String TAG = ClassicUserPlaylistAdapter.class.getSimpleName();
    /**
     * "video" selects video lists and the VideoController for playback state. Any other value
     * selects song lists and the MediaControllerCompat.
     */
    private String mMediaType;
    private VideoController mVideoController;
    private VideoItemClickListener mVideoItemClickListener;

    /**
     * The listener arguments are stored as they are. Share, download, delete and the audio play
     * button call playlistListener or mSongsItemClickListener directly, so those must be non-null
     * for those buttons to work.
     */
    public ClassicUserPlaylistAdapter(ArrayList<MediaModel> songPlaylist, Context context,
                                      MediaControllerProvider mediaControllerProvider,
                                      IPlaylistCount onItemClick,
                                      IOnSongsListItemClickListener songsItemClickListener,
                                      IDownloadPlaylist playlistListener,
                                      OnListItemsClicked onListItemsClicked, String mediaType) {

        this.mContext = context;
        this.mSongPlaylist = songPlaylist;
        this.onItemClick = onItemClick;
        this.mSongsItemClickListener = songsItemClickListener;
        this.playlistListener = playlistListener;
        this.mOnListItemsClicked = onListItemsClicked;
        this.mMediaControllerProvider = mediaControllerProvider;
        mMediaType = mediaType;
        // Runs before any row is bound, because handelFavouriteStatus reads FavoriteManager's song
        // or video favourite list on every bind.
        FavoriteManager.getInstance().updateFavoriteMediaList(mMediaType);
    }

    @Override
    public ClassicUserPlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied as layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, null);
        ViewHolder vh = new ViewHolder(v);
        // Every row here is a saved playlist, so each new holder shows the count and delete button
        // and hides the add-to-playlist button.
        vh.songCountText.setVisibility(View.VISIBLE);
        vh.deletePlaylist.setVisibility(View.VISIBLE);
        vh.addplaylist.setVisibility(View.GONE);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        MediaModel song = mSongPlaylist.get(position);
        ArrayList<MediaModel> models = getMediaList(song);
        // The count set here also enables or disables the offline, favourite and share containers.
        // handelDownloadStatus runs later and may disable the offline button again for a fully
        // downloaded playlist. Reversing the order would let setSongCount re-enable it.
        setPlayListName(holder, ((AddPlaylist) song).getName());
        setPlaylistSongCount(holder, models.size());

        // Restores the saved expanded state without animation. The null listener keeps a rebind
        // from firing onMoreButtonClicked.
        if (song.isExpanded()) {
            ShowOptions(holder, false, position, null);
        } else {
            HideOptions(holder, false, position, null);
        }

        hideArtistName(holder);
        mediaControllerStateHandler(song, holder);
        handelMenuButtonClick(holder, position, song);
        handelDownloadStatus(holder, position, models, song);
        handelDownloadButtonClick(holder, song, position);
        handelPlayPauseButtonClick(holder, position, song);
        handelDeleteButtonClick(holder, position, song);
        handelShareButtonClick(holder, position, song);
        handelFavouriteStatus(holder, position, models, song);
        handelFavouriteButtonClick(holder, position, song);

    }

    /**
     * Picks the controller matching the media type. A result of 0 means "not this playlist", which
     * falls into the STATE_NONE branch (PlaybackStateCompat.STATE_NONE is 0) and shows the play
     * icon.
     */
    private void mediaControllerStateHandler(MediaModel song, ViewHolder holder) {
        int mediaPlayerState = 0;
        if ("video".equals(mMediaType)) {
            mediaPlayerState = getMediaPlayerStateVideoPlaylist(mContext, song);
        } else {
            mediaPlayerState = getMediaPlayerStatePlaylist(mContext, song);
        }
        // The play icon with the normal text colour is the result for every state except PLAYING
        // and BUFFERING. 777 is handled the same way as NONE and ERROR.
        switch (mediaPlayerState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
                break;
            // PLAYING is the only state that shows the pause icon and the highlighted title
            // colour.
            case PlaybackStateCompat.STATE_PLAYING:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_pause_button);
                holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.playing_text));
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
                break;
            // While buffering, the play button is swapped for the progress wheel. The other
            // branches, except default, hide the wheel again, so a recycled row never shows both.
            case PlaybackStateCompat.STATE_BUFFERING:
                holder.playPauseButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
                break;
            default:
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
                break;
        }
    }

    /**
     * Returns the live playback state only for the playlist that is currently playing. For
     * example, if MusicProvider reports playlist "A" as current and this row is "B", the id check
     * fails and 0 is returned. The same happens when the playing item is not in the row's song
     * list.
     */
    private int getMediaPlayerStatePlaylist(Context context, MediaModel mediaModel) {
        int mediaPlayerState = 0;
        MediaControllerCompat mediaController = mMediaControllerProvider.getSupportableMediaController();
        if (mediaController != null && mediaController.getMetadata() != null) {
            String playListId = MusicProvider.getInstance(context).getCurrentPlaylistId();
            String currentPlayMediaId = getCurrentPlayingId(mediaController);
            ClassicMediaMetadata currentMedia = MusicProvider.getInstance(context).getMusicMetaData(currentPlayMediaId);
            // Each check must pass in turn: metadata for the playing id exists, the provider has a
            // non-empty current playlist id, that id equals this playlist's id, and the playing
            // media item is in this playlist's list.
            if (currentMedia != null && playListId != null && mediaModel.get_id() != null && !TextUtils.isEmpty(playListId) && playListId.equals(mediaModel.get_id()) && getMediaList(mediaModel).contains(currentMedia.getMediaItem())) {
                mediaPlayerState = mediaController.getPlaybackState().getState();
            }
        }
        return mediaPlayerState;
    }

    /**
     * Returns null when there is no controller or no metadata. Otherwise it returns the media id
     * from the metadata description.
     */
    protected String getCurrentPlayingId(MediaControllerCompat mediaController) {

        if (mediaController == null) {
            return null;
        }

        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata == null) {
            return null;
        }

        return metadata.getDescription().getMediaId();
    }

    /**
     * Toggles the favourite state of the whole playlist. It needs the sampling allowance and a
     * network connection. The action string passed to FavoriteManager depends on the flag that
     * handelFavouriteStatus computed at bind time.
     */
    private void handelFavouriteButtonClick(final ViewHolder holder, final int position, final MediaModel playlist) {
        holder.mFavouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Context context = view.getContext();
                if (context == null) {
                    return;
                }
                // When sampling is not allowed, no favourite change is made. A usage-over
                // notification is posted instead.
                if (ClassicUtil.allowSampling(context, false)) {
                    if (view.isClickable()) {
                        if (ClassicUtil.isNetworkConnected(mContext)) {
                            if (playlist.isSongFavourited()) {
                                FavoriteManager.getInstance().addPlayListSongToFavorite(mContext, playlist.get_id(), getMediaList(playlist), "unfavorite",mMediaType);
                                // Rebinding every row makes handelFavouriteStatus recompute the
                                // flag and icon from FavoriteManager's lists.
                                notifyDataSetChanged();
                            } else {
                                FavoriteManager.getInstance().addPlayListSongToFavorite(mContext, playlist.get_id(), getMediaList(playlist), "favorite",mMediaType);
                                notifyDataSetChanged();
                                // Only favouriting, not unfavouriting, posts the rate-and-review
                                // notification.
                                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG,null);
                            }
                        } else {
                            ClassicUtil.showPopupMessage(mContext, mContext.getString(R.string.no_internet_connection), mContext.getString(R.string.internet_connection_message));
                        }
                    }
                }else{
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Counts the playlist items whose id matches a favourite id, ignoring case. The playlist
     * counts as favourited only when that count equals the item count. For example, with 3 songs
     * of which 2 are in the favourite list, favCount ends at 2, so the flag is false and the
     * unselected icon is shown.
     */
    private void handelFavouriteStatus(ViewHolder holder, int position, ArrayList<MediaModel> mediaModels, MediaModel playlist) {
        ArrayList<String> favouriteList;
        if ("video".equals(mMediaType)) {
            favouriteList = FavoriteManager.getInstance().getFavouriteVideosList();
        } else {
            favouriteList = FavoriteManager.getInstance().getFavouriteSongsList();
        }
        if (!favouriteList.isEmpty()) {
            int favCount = 0;
            for (int i = 0; i < favouriteList.size(); i++) {
                for (MediaModel songs : mediaModels) {
                    if (songs.get_id().equalsIgnoreCase(favouriteList.get(i))) {
                        favCount++;
                    }
                }
                // Stops scanning the favourite ids as soon as every item has been matched.
                if (favCount == mediaModels.size()) {
                    break;
                }
            }
            if (favCount == mediaModels.size()) {
                playlist.setSongFavourited(true);
            } else {
                playlist.setSongFavourited(false);
            }
        } else {
            // An empty favourite list always clears the flag, without looking at the items.
            playlist.setSongFavourited(false);
        }

        // The icon is set on every bind, so a recycled holder never keeps the previous playlist's
        // icon.
        if (playlist.isSongFavourited()) {
            holder.mFavouriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        } else {
            holder.mFavouriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        }
    }

    /**
     * After this, the next menu click will not try to collapse a previously opened row.
     */
    public void resetLastMenuOpenPosition(){
        mLastOpenedMenuPosition = -1;
    }

    private void hideArtistName(ViewHolder holder) {
        holder.artistName.setVisibility(View.GONE);
    }

    private void setPlaylistSongCount(ViewHolder holder, int size) {
        setSongCount(holder, String.valueOf(size));
    }

    private void setPlayListName(ViewHolder holder, String name) {
        setPlaylistName(holder, name);
    }

    /**
     * Sends the playlist, its items, its name and its id to playlistListener with
     * SongOptions.SHARE, as long as sampling is allowed and the view is clickable.
     */
    private void handelShareButtonClick(ViewHolder holder, int position, MediaModel playlist) {
        holder.sharePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                if (context == null) {
                    return;
                }
                if (ClassicUtil.allowSampling(context, false)) {
                    if (view.isClickable()) {
                        playlistListener.PlaylistOptionClicked((AddPlaylist) playlist, getMediaList(playlist), ((AddPlaylist) playlist).getName(), playlist.get_id(), SongOptions.SHARE);
                    }
                }else{
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * position is the index captured when this row was bound. It is copied into mPosition so the
     * dialog's yes handler can find the row.
     */
    private void handelDeleteButtonClick(ViewHolder holder, int position, MediaModel playlist) {
        holder.deletePlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Adapter Playlist Item Clicked");
                mPosition = position;
                // The quotes are written as &quot; entities because showDeletePlaylistDialog
                // passes the description through Html.fromHtml.
                showDeletePlaylistDialog((AddPlaylist) playlist, mContext, mContext.getString(R.string.delete_playlist_title), mContext.getString(R.string.delete_playlist_description) + " &quot;" + ((AddPlaylist) playlist).getName() + "&quot;?");

            }
        });
    }

    /**
     * The play button does not check the current state; pausing or resuming is up to the listener.
     * Empty playlists only get a popup. Video playlists go to mVideoItemClickListener, which does
     * nothing if it was never set. Audio playlists go to mSongsItemClickListener with the playlist
     * id, its items, null and the row index.
     */
    private void handelPlayPauseButtonClick(ViewHolder holder, int position, MediaModel playlist) {
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (getMediaList(playlist).size() == 0) {
                    ClassicUtil.showPopupMessage(mContext, mContext.getResources().getString(R.string.playlist_details), mContext.getResources().getString(R.string.playlist_empty));
                } else if ("video".equals(mMediaType)) {
                    if (mVideoItemClickListener != null) {
                        mVideoItemClickListener.onVideoPlaylistClick((AddPlaylist) playlist);
                    }
                }else{
                    mSongsItemClickListener.onItemClick(playlist.get_id(), getMediaList(playlist), null, position);
                }
            }
        });

        // Tapping the row body opens a non-empty playlist through onPlaylistSelect. An empty one
        // shows the same popup as the play button.
        holder.songsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Adapter Playlist Item Clicked");
                if (getMediaList(playlist).size() == 0) {
                    ClassicUtil.showPopupMessage(mContext, mContext.getResources().getString(R.string.playlist_details), mContext.getResources().getString(R.string.playlist_empty));
                } else {
                    if (onItemClick != null)
                        onItemClick.onPlaylistSelect((AddPlaylist) playlist);
                }
            }
        });
    }

    /**
     * Gated by allowSampling with true as its second argument, unlike the share and favourite
     * buttons. When allowed and clickable, it sends SongOptions.OFFLINE to playlistListener.
     */
    private void handelDownloadButtonClick(ViewHolder holder, MediaModel playlist, int position) {
        holder.btnOfflineSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                if (context == null) {
                    return;
                }
                if (ClassicUtil.allowSampling(context, true)) {
                    if (view.isClickable()) {
                        playlistListener.PlaylistOptionClicked((AddPlaylist) playlist, getMediaList(playlist), ((AddPlaylist) playlist).getName(), playlist.get_id(), SongOptions.OFFLINE);
                    }
                }else{
                    // When sampling is denied, SHOW_USAGE_OVER_DIALOG is posted first with no
                    // bundle and then with a bundle whose "media_type" key holds "playlist_id".
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                    Bundle bundle = new Bundle();
                    bundle.putString("media_type", "playlist_id");
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, bundle);
                }
            }
        });
    }

    /**
     * Starts from the plain "Offline" state, then counts items whose download status is 1. The
     * views are updated on every loop pass, so the last pass reflects the full count. For example,
     * with 4 songs of which 2 are downloaded, the label ends as "Offlined(2/4)" and the button
     * stays enabled. With all 4 downloaded, the success badge shows and the button is disabled. An
     * empty list skips the loop and keeps the enabled state setSongCount chose.
     */
    private void handelDownloadStatus(ViewHolder holder, int position, ArrayList<MediaModel> models, MediaModel playlist) {
        int offlineCounter = 0;
        holder.offlineSong.setVisibility(View.VISIBLE);
        holder.mDownloadSuccess.setVisibility(View.INVISIBLE);
        showDownloadText(holder);

        for (MediaModel songs : models) {
            int downloadStatus = songs.getDownloadStatus();
            Log.e(TAG, "Download Status " + downloadStatus);

            // status 1 means the item is already downloaded
            switch (downloadStatus) {
                case 1:
                    offlineCounter++;
                    break;
                default:
                    break;
            }
            // Until the first downloaded item is found, the label stays "Offline". After that it
            // shows the running count, or the success badge once every item is counted.
            if (offlineCounter != 0) {
                if (offlineCounter == getMediaList(playlist).size()) {
                    holder.offlineSong.setVisibility(View.INVISIBLE);
                    holder.mDownloadSuccess.setVisibility(View.VISIBLE);
                    holder.btnOfflineSong.setClickable(false);
                    holder.btnOfflineSong.setEnabled(false);
                } else {
                    holder.offlineSong.setVisibility(View.VISIBLE);
                    holder.mDownloadSuccess.setVisibility(View.INVISIBLE);
                    holder.btnOfflineSong.setClickable(true);
                    holder.btnOfflineSong.setEnabled(true);
                    showDownloadCount(holder, offlineCounter, getMediaList(playlist).size());
                }
            } else {
                showDownloadText(holder);
            }
        }
    }

    /**
     * Opens or closes this row's options. If another row is open, that row is collapsed first, but
     * only when its holder is still remembered; only then is the stored index reset. Finally, the
     * expanded flag is cleared on every other model, so a rebind never shows two rows open.
     */
    private void handelMenuButtonClick(final ViewHolder holder, final int position, final MediaModel playlist) {
        holder.showOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // collapse the options of the row that was opened before
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != position) {
                    // The stored index must still be valid for mSongPlaylist. setData resets it
                    // and the delete dialog shifts it to keep it so.
                    MediaModel lastOpened = mSongPlaylist.get(mLastOpenedMenuPosition);
                    if (lastOpened != null) {
                        lastOpened.setIsExpanded(false);
                        if (mLastVisibleItemHolder != null) {
                            HideOptions(mLastVisibleItemHolder, true, mLastOpenedMenuPosition, mOnListItemsClicked);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }
                }
                // The flag is toggled before the views change, so a rebind during the animation
                // restores the new state.
                playlist.setIsExpanded(!playlist.isExpanded());
                if (playlist.isExpanded()) {
                    ShowOptions(holder, true, position, mOnListItemsClicked);
                    mLastOpenedMenuPosition = position;
                } else {
                    HideOptions(holder, true, position, mOnListItemsClicked);
                    mLastOpenedMenuPosition = -1;
                }
                for (int i = 0; i < mSongPlaylist.size(); i++) {
                    if (position != i) {
                        mSongPlaylist.get(i).setIsExpanded(false);
                    }
                }
            }
        });
    }

    /**
     * A null name leaves the previous text, so a recycled holder keeps the earlier playlist's name
     * in that case.
     */
    public void setPlaylistName(ViewHolder holder, String name) {
        if ((name != null)  && (holder.songTitle != null)){
            holder.songTitle.setText(name);
        }
    }

    /**
     * The count string is parsed back to an int. Zero disables the offline, favourite and share
     * containers (enabled, clickable and long-clickable). Any other value turns all of them back
     * on, which recycled holders need. A non-numeric string would make parseInt throw.
     */
    public void setSongCount(ViewHolder holder, String song_count) {
        if ((song_count != null) && (holder.songCountText != null)) {
            if (Integer.parseInt(song_count)==0){
                holder.btnOfflineSong.setEnabled(false);
                holder.btnOfflineSong.setLongClickable(false);
                holder.btnOfflineSong.setClickable(false);
                holder.favourite.setEnabled(false);
                holder.favourite.setLongClickable(false);
                holder.favourite.setClickable(false);
                holder.sharePlaylist.setEnabled(false);
                holder.sharePlaylist.setLongClickable(false);
                holder.sharePlaylist.setClickable(false);
                holder.songCountText.setText(song_count);
            }else {
                holder.btnOfflineSong.setEnabled(true);
                holder.btnOfflineSong.setLongClickable(true);
                holder.btnOfflineSong.setClickable(true);
                holder.favourite.setEnabled(true);
                holder.favourite.setLongClickable(true);
                holder.favourite.setClickable(true);
                holder.sharePlaylist.setEnabled(true);
                holder.sharePlaylist.setLongClickable(true);
                holder.sharePlaylist.setClickable(true);
                holder.songCountText.setText(song_count);
            }
        }
    }

    /**
     * A null argument is ignored. Otherwise the open-menu index is reset, because old indexes may
     * not fit the new list. The shared list is then cleared and refilled before the full refresh.
     */
    public void setData(ArrayList<? extends MediaModel> data){
        if(data != null){
            mLastOpenedMenuPosition = -1;
            mSongPlaylist.clear();
            mSongPlaylist.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the items of the first playlist whose id equals playlistId, or a new empty list if
     * none matches. playlistId must be non-null, since equals is called on it.
     */
    public ArrayList<MediaModel> getSongsInPlaylist(String playlistId){
        for(MediaModel playlist : mSongPlaylist){
            if(playlistId.equals(playlist.get_id())){
                return getMediaList(playlist);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the contents only when the current list already has entries. If it is empty, the
     * new data is dropped and nothing is refreshed, so setData is the way to fill an empty
     * adapter. Unlike setData, the open-menu index is left as it is.
     */
    public void updateData (ArrayList<? extends MediaModel> data){

        // check if Playlist is not empty then only clear
        if(mSongPlaylist != null && mSongPlaylist.size() > 0) {
            mSongPlaylist.clear();
            mSongPlaylist.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<? extends MediaModel> getPlayListAdapterData() {
        return mSongPlaylist;
    }

    /**
     * Builds a custom yes/no dialog with no title and a transparent window background. Touching
     * outside does not dismiss it, so only the close, yes or no buttons end it.
     */
    private void showDeletePlaylistDialog(final AddPlaylist playlist, Context context, String title, String description) {

        final View view = View.inflate(context, R.layout.view_yes_no_dialog, null);

        final TextView tv_title = (TextView) view.findViewById(R.id.alert_title);
        tv_title.setText(title);

        final TextView tv_description = (TextView) view.findViewById(R.id.alert_message);
        // The description goes through Html.fromHtml, so entities such as &quot; in it are shown
        // as characters.
        tv_description.setText(Html.fromHtml(description));

        final Dialog alertDialog = new Dialog(context);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        alertDialog.setCanceledOnTouchOutside(false);
        View close_btn = view.findViewById(R.id.dlg_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        View btn_yes = view.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Reads mPosition when yes is pressed, so it acts on the row whose delete button
                // was tapped last. The listener is told before the row is removed, so it still
                // gets the playlist's name, id and items.
                MediaModel model = mSongPlaylist.get(mPosition);
                playlistListener.PlaylistOptionClicked(playlist, getMediaList(model), ((AddPlaylist) mSongPlaylist.get(mPosition)).getName(), mSongPlaylist.get(mPosition).get_id(), SongOptions.DELETE);
                // Keeps the open-menu index pointing at the same playlist after the removal. For
                // example, with row 3 open and row 1 deleted, the open row shifts to index 2.
                // Deleting the open row itself resets the index to -1.
                if (mLastOpenedMenuPosition == mPosition) {
                    mLastOpenedMenuPosition = -1;
                } else if (mLastOpenedMenuPosition > mPosition) {
                    mLastOpenedMenuPosition--;
                }
                mSongPlaylist.remove(mPosition);
                notifyDataSetChanged();
            }
        });


        View btn_no = view.findViewById(R.id.btn_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Any exception from show() is printed and swallowed, so the dialog simply does not
        // appear.
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For example, 2 of 4 downloaded gives "Offlined(2/4)".
     */
    public void showDownloadCount(ViewHolder holder, int currentCount, int totalCount) {
        holder.offlineSong.setText("Offlined" + "(" + currentCount + "/" + totalCount + ")");

    }

    public void showDownloadText(ViewHolder holder) {
        holder.offlineSong.setText("Offline");
    }

    @Override
    public int getItemCount() {
        return mSongPlaylist.size();
    }

    /**
     * Looks up each row view once, so binding does not search the layout again. txtSongsCount,
     * txtPlaylistName and customTextMessage are never assigned here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout btnOfflineSong;
        private ClassicTextView artistName;
        private ClassicTextView offlineSong;
        private ImageView arrowImage;
        private RelativeLayout addplaylist, deletePlaylist;
        private ImageView deleteSong;
        private TextView songTitle;
        private ClassicTextView songCountText;
        private LinearLayout optionsLayout;
        private ImageButton playPauseButton;
        private ImageView showOptionsButton;
        private ProgressWheel progressWheel;
        private LinearLayout mProgressContainer;
        private View songsLayout;
        private ProgressBar mDownloadProgress;
        private RelativeLayout favourite, sharePlaylist;
        private ClassicTextView mDownloadSuccess;
        private ClassicTextView mFavouriteIcon,txtSongsCount,txtPlaylistName;
        private ClassicTextView customTextMessage;

        public ViewHolder(View playlistView) {
            super(playlistView);

            // itemView is the playlistView passed to super, so this lookup uses the same root as
            // the others.
            songsLayout = itemView.findViewById(R.id.lin_songs_item_lyt);
            btnOfflineSong = (RelativeLayout)playlistView.findViewById(R.id.download_song);
            artistName = (ClassicTextView) playlistView.findViewById(R.id.txt_artist_name);
            offlineSong = (ClassicTextView) playlistView.findViewById(R.id.download_icon_tv);
            arrowImage = (ImageView) playlistView.findViewById(R.id.img_arrow);
            addplaylist = (RelativeLayout) playlistView.findViewById(R.id.btn_add_playlist);
            deleteSong = (ImageView) playlistView.findViewById(R.id.img_delete_song);
            songTitle = (TextView) playlistView.findViewById(R.id.txt_song_name);
            songCountText =  (ClassicTextView) playlistView.findViewById(R.id.txt_song_count);
            optionsLayout = (LinearLayout) playlistView.findViewById(R.id.layout_options);
            playPauseButton = (ImageButton) playlistView.findViewById(R.id.btn_play_pause);
            showOptionsButton = (ImageView) playlistView.findViewById(R.id.img_btn_options);
            progressWheel = (ProgressWheel) playlistView.findViewById(R.id.music_loading);
            mProgressContainer = (LinearLayout) playlistView.findViewById(R.id.download_progress_view);
            mDownloadProgress = (ProgressBar) playlistView.findViewById(R.id.media_download_progress);
            favourite = (RelativeLayout) playlistView.findViewById(R.id.fav_btn);
            sharePlaylist = (RelativeLayout) playlistView.findViewById(R.id.share_btn);
            deletePlaylist = (RelativeLayout) playlistView.findViewById(R.id.btn_delete_playlist);
            mDownloadSuccess = (ClassicTextView) playlistView.findViewById(R.id.download_success);
            mFavouriteIcon = (ClassicTextView) playlistView.findViewById(R.id.fav_icon_tv);
        }
    }

    /**
     * isBtnClick decides whether the strip animates open. Rebinds pass false to restore it at
     * once. The options icon switches to ellipse_h while open and ellipse_v while closed.
     */
    public void ShowOptions(ViewHolder holder, boolean isBtnClick, int position, OnListItemsClicked onListItemsClicked) {
        openMenu(holder, isBtnClick, position, onListItemsClicked);
        isOptionsOpen = true;
        holder.showOptionsButton.setImageResource(R.drawable.ellipse_h);
    }

    public void HideOptions(ViewHolder holder, boolean isBtnClick, int position, OnListItemsClicked onListItemsClicked) {
        collapseMenu(holder, isBtnClick, position, onListItemsClicked);
        isOptionsOpen = false;
        holder.showOptionsButton.setImageResource(R.drawable.ellipse_v);
    }

    /**
     * For the animated path, the strip is made visible and measured with UNSPECIFIED specs to get
     * its full content height. The animator then grows the strip's explicit height from 0 to that
     * height and calls onMoreButtonClicked when it ends.
     */
    private void openMenu(ViewHolder holder, boolean needAnimation, final int position, final OnListItemsClicked onListItemsClicked) {

        if (needAnimation) {
            holder.optionsLayout.setVisibility(View.VISIBLE);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.optionsLayout.measure(widthSpec, heightSpec);

            ValueAnimator mAnimator = slideAnimator(0, holder.optionsLayout.getMeasuredHeight(), holder.optionsLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    if (onListItemsClicked != null) {
                        onListItemsClicked.onMoreButtonClicked(position);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.start();
        } else {
            // The non-animated path resets the height to WRAP_CONTENT. This matters because an
            // earlier animation leaves a fixed pixel height, 0 after a collapse, in the layout
            // params.
            holder.optionsLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.optionsLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.optionsLayout.setLayoutParams(layoutParams);
        }

        // Remembered so that the next menu click on another row can collapse this one.
        mLastVisibleItemHolder = holder;

    }

    /**
     * Animates from the strip's current height down to 0, then hides it and calls
     * onMoreButtonClicked. The non-animated path only hides it and leaves the height for openMenu
     * to reset.
     */
    private void collapseMenu(final ViewHolder holder, boolean needAnimation, final int position, final OnListItemsClicked onListItemsClicked) {
        if (needAnimation) {
            ValueAnimator mAnimator = slideAnimator(holder.optionsLayout.getHeight(), 0, holder.optionsLayout);

            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    holder.optionsLayout.setVisibility(View.GONE);
                    if (onListItemsClicked != null) {
                        onListItemsClicked.onMoreButtonClicked(position);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            mAnimator.start();
        } else {
            holder.optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each frame writes the animated int straight into the strip's layout height, so the row
     * resizes as the value moves between start and end.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout optionsLayout) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = optionsLayout.getLayoutParams();
                layoutParams.height = value;
                optionsLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public interface OnListItemsClicked {
        /**
         * Called when an open or close animation ends, with the row index. It is not called for
         * changes restored during binding.
         */
        public void onMoreButtonClicked(int position);

        public void onDownloadButtonClicked(int position);
    }

    /**
     * The double cast through a raw ArrayList lets the video or song list be used as
     * ArrayList<MediaModel>. Both lists come from the model itself and no elements are converted.
     */
    private ArrayList<MediaModel> getMediaList(MediaModel mediaModel) {
        if ("video".equals(mMediaType)) {
            return (ArrayList<MediaModel>) (ArrayList) mediaModel.getVideos();
        } else {
            return (ArrayList<MediaModel>) (ArrayList) mediaModel.getSongs();
        }
    }

    /**
     * Supplies the controller used for video rows' playback state. While it is null, every video
     * row shows the play icon.
     */
    public void setVideoController (VideoController videoController) {
        mVideoController  = videoController;
    }

    /**
     * A null listener is ignored and the previous one is kept.
     */
    public void setVideoItemClickListener(VideoItemClickListener listener) {
        if (listener != null) {
            this.mVideoItemClickListener = listener;
        }
    }

    /**
     * Works like the audio version but reads the VideoController. The controller's playlist id
     * must be non-empty and equal this row's id, and its current video must be in the row's video
     * list. If there is no playback state, the result stays 0.
     */
    private int getMediaPlayerStateVideoPlaylist(Context context, MediaModel mediaModel) {
        int mediaPlayerState = 0;
        if (mVideoController != null && mVideoController.getVideoMeta() != null) {
            String playListId = mVideoController.getPlayListId();
            Video video = mVideoController.getVideoMeta();
            if (video != null && !TextUtils.isEmpty(playListId) && playListId.equals(mediaModel.get_id()) && mediaModel.getVideos().contains(video)) {
                PlaybackStateCompat playbackState = mVideoController.getPlaybackState();
                if (playbackState != null) {
                    mediaPlayerState = playbackState.getState();
                }
            }
        }
        return mediaPlayerState;
    }

}

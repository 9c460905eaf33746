/*
 * Shows a list of downloaded or downloading songs as RecyclerView rows, each styled from its model
 * fields, the shared media controller's playback state, FavoriteManager's favourites and
 * DatabaseHelper's download records. onBindViewHolder resets every row from its MediaModel and
 * then attaches click listeners that pass actions to the three callbacks given to the constructor,
 * or post SHOW_USAGE_OVER_DIALOG when ClassicUtil.allowSampling refuses. All rows share
 * mDownloadMediaLists, and mLastOpenedMenuPosition with mLastVisibleItemHolder track the one row
 * whose options panel is open. Listeners capture the bound position, so after the list changes a
 * notify call must run before those indexes are used again.
 */
package com.quavidor.classic.ui.download;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadSongAdapter extends RecyclerView.Adapter<DownloadSongAdapter.ViewHolder> {
    private static final String TAG = "DownloadSongAdapter";
    private Context mContext;
    /**
     * Index of the row whose options panel the last menu tap opened, or -1 when none is open;
     * handelMenuButtonClick reads it to close that row first, and setData and setSortedData reset
     * it.
     */
    private int mLastOpenedMenuPosition = -1;
    private OnMenuItemClick mMenuItemClick;
    private IDownloadOptions mSongIptionsListener;
    private IPlayDownloadSongs mSongPlayClickListener;
    /**
     * Holder last passed through openMenu, animated or not. handelMenuButtonClick collapses it
     * when another row's menu is tapped; because holders are recycled it may by then be bound to a
     * different item.
     */
    private ViewHolder mLastVisibleItemHolder;
    /**
     * The constructor swaps this initial list for the caller's own list object, so setData and
     * setSortedData change the caller's list as well.
     */
    private ArrayList<MediaModel> mDownloadMediaLists = new ArrayList<>();
    private final MediaControllerProvider mMediaControllerProvider;

    /**
     * Host callbacks: a panel open or close animation finished at a position, a delete checkbox
     * changed (the whole list is passed, not the changed item), or an item should be downloaded.
     */
    public interface OnMenuItemClick {
        void onMenuButtonClicked(int position);

        void onDeleteCheckboxClicked(ArrayList<MediaModel> list);

        void onDownloadButtonClicked(MediaModel downloadSongsList);
    }

    /**
     * The three listeners are stored as given; the play and options listeners are called without
     * null checks when a row is tapped.
     */
    public DownloadSongAdapter(Context context, MediaControllerProvider provider, ArrayList<MediaModel> songsLists, OnMenuItemClick listner, IDownloadOptions options, IPlayDownloadSongs playClickListner) {
        this.mContext = context;
        this.mDownloadMediaLists = songsLists;
        this.mMenuItemClick = listner;
        this.mSongIptionsListener = options;
        this.mSongPlayClickListener = playClickListner;
        mMediaControllerProvider = provider;
        // Asks FavoriteManager to refresh its song favourites before rows are bound;
        // handelFavouriteStatus later reads getFavouriteSongsList() on each bind.
        FavoriteManager.getInstance().updateFavoriteMediaList("song");
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_header, null);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Every item is cast to Song here and in showCommentaryIcon and setArtistName, so a
        // MediaModel of another type throws ClassCastException during binding.
        final MediaModel downloadMedia = mDownloadMediaLists.get(position);
        Song song = (Song) downloadMedia;
        String songName = song.getName();
        setSongData(holder, songName);

        // Checkbox and expanded state are kept in the model, not the holder, so a recycled holder
        // is reset to the item's own state on every bind.
        if (downloadMedia.isCheckBoxSelected()) {
            holder.mediaDeleteCheck.setChecked(true);
        } else {
            holder.mediaDeleteCheck.setChecked(false);
        }
        if (downloadMedia.isExpanded()) {
            // With shouldAnimate false the panel is set at once and no callback fires, so the
            // position 0 and null listener are not used.
            ShowOptions(holder, false, 0, null);
        } else {
            HideOptions(holder, false, 0, null);
        }
        // handelDownloadStatus runs after mediaControllerStateHandler and sets playPauseButton
        // visibility again, so the download status has the final say on whether that button shows.
        showCommentaryIcon(holder, downloadMedia);
        handelMediaButtonClick(holder, position);
        handelDownloadIndicatorClick(holder, position, downloadMedia);
        handelMenuButtonClick(holder, position, downloadMedia);
        handelDeleteClick(holder, position, downloadMedia);
        handelMediaPlayClick(holder, position, downloadMedia);
        mediaControllerStateHandler(downloadMedia, holder);
        handelDownloadStatus(holder, position, downloadMedia);
        handelFavouriteStatus(downloadMedia, holder, position);
        handelAddToPlayListButtonClick(holder, position);
        handelFavouriteButtonClick(holder, position);
        handelShareButtonClick(holder, position);
        setArtistName(holder, downloadMedia);
    }

    private void showCommentaryIcon(ViewHolder holder, MediaModel downloadMedia) {
        Song song = (Song) downloadMedia;
        if (song.isCommentary()) {
            Drawable img = ContextCompat.getDrawable(mContext, R.drawable.commentary);
            holder.songTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            // Clears any trailing icon a recycled holder may still carry from a commentary song.
            holder.songTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Maps the item's playback state to the row: only STATE_PLAYING shows the pause image and the
     * playing_text colour; STATE_BUFFERING hides the button and shows the progress wheel; every
     * other state shows the play image with the normal colour.
     */
    private void mediaControllerStateHandler(MediaModel downloadMedia, ViewHolder holder) {
        Context context = holder.mediaSubTitle.getContext();
        int itemState = getMediaPlayerState(downloadMedia);
        if (itemState == PlaybackStateCompat.STATE_STOPPED) {
            holder.progressWheel.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));

        } else if (itemState == PlaybackStateCompat.STATE_PLAYING) {
            holder.progressWheel.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setImageResource(R.drawable.playlist_pause_button);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.playing_text));
        } else if (itemState == PlaybackStateCompat.STATE_PAUSED) {
            holder.progressWheel.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
        } else if (itemState == PlaybackStateCompat.STATE_ERROR) {
            holder.progressWheel.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
        } else if (itemState == PlaybackStateCompat.STATE_NONE || itemState == 777) {
            holder.progressWheel.setVisibility(View.GONE);
            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
        } else if (itemState == PlaybackStateCompat.STATE_BUFFERING) {
            holder.playPauseButton.setVisibility(View.GONE);
            holder.progressWheel.setVisibility(View.VISIBLE);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
        } else {
            holder.playPauseButton.setVisibility(View.VISIBLE);
            holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
            holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
        }
    }

    private int getMediaPlayerState(MediaModel downloadMedia) {
        return getAudioPlayerState(downloadMedia);
    }

    /**
     * Returns STATE_NONE unless the controller exists, has metadata, and its media id equals this
     * item's get_id(); only then is the controller's own state returned. Example: if the
     * controller plays id "a", the row for "b" gets STATE_NONE, so at most the matching row shows
     * as playing.
     */
    private int getAudioPlayerState(MediaModel downloadMedia) {
        int playbackState = PlaybackStateCompat.STATE_NONE;
        MediaControllerCompat controller = mMediaControllerProvider.getSupportableMediaController();
        if (controller != null && controller.getMetadata() != null) {
            String mediaId = controller.getMetadata().getDescription().getMediaId();
            if (mediaId != null && downloadMedia.get_id() != null) {
                if (mediaId != null && mediaId.equals(downloadMedia.get_id()))
                    playbackState = controller.getPlaybackState().getState();
            }
        }

        return playbackState;
    }


    /**
     * Joins the artist names with ", " and drops the last two characters: ["A", "B"] builds "A, B,
     * " and shows "A, B". A null or empty array skips the whole block, so the subtitle is not
     * written for that bind.
     */
    private void setArtistName(ViewHolder holder, MediaModel downloadMedia) {
        Song song = (Song) downloadMedia;
        if (song.getArtistNames() != null && song.getArtistNames().length > 0) {
            StringBuilder artistName = null;

            if (!TextUtils.isEmpty(Arrays.toString(song.getArtistNames()))) {
                artistName = new StringBuilder();
                for (String artist : song.getArtistNames()) {
                    artistName.append(artist).append(", ");
                }
            }

            String artistDisplayName = "";
            if (artistName != null && artistName.length() > 0) {
                artistDisplayName = artistName.substring(0, artistName.length() - 2);
            }
            holder.mediaSubTitle.setText(artistDisplayName);
        }
    }

    /**
     * getAdapterData and getSongsList return the same live list; changing it changes what the
     * adapter shows, and a notify call is needed before the rows update.
     */
    public ArrayList<MediaModel> getAdapterData() {
        return mDownloadMediaLists;
    }

    public ArrayList<MediaModel> getSongsList() {
        return mDownloadMediaLists;
    }

    /**
     * Passes the tapped id together with the whole list and its index to the play listener.
     */
    private void handelMediaButtonClick(ViewHolder holder, final int position) {
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSongPlayClickListener.onSongPlayClicked(mDownloadMediaLists.get(position).get_id(),
                        mDownloadMediaLists, position);
            }
        });

    }

    /**
     * Sharing is gated by allowSampling(mContext, false); when that returns false, observers get
     * SHOW_USAGE_OVER_DIALOG instead of the share option.
     */
    private void handelShareButtonClick(ViewHolder holder, final int position) {
        holder.mediaShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    mSongIptionsListener.SongOptionClicked(mDownloadMediaLists.get(position), SongOptions.SHARE);
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }


    /**
     * Toggling a favourite needs allowSampling and a network connection. It sends "unfavorite"
     * when the model is flagged favourited and "favorite" otherwise, then notifyDataSetChanged
     * rebinds every row so handelFavouriteStatus reads FavoriteManager's list again for the icon.
     * With no network a popup is shown and nothing changes.
     */
    private void handelFavouriteButtonClick(ViewHolder holder, final int position) {
        holder.mFavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    if (ClassicUtil.isNetworkConnected(mContext)) {
                        if(mDownloadMediaLists.get(position).isSongFavourited()){
                            FavoriteManager.getInstance().addMediaToFavorite(mContext,mDownloadMediaLists.get(position).get_id(),
                                    "unfavorite","song");
                            notifyDataSetChanged();
                        }else{

                            FavoriteManager.getInstance().addMediaToFavorite(mContext,mDownloadMediaLists.get(position).get_id(),
                                    "favorite","song");
                            notifyDataSetChanged();
                        }
                    } else {
                        ClassicUtil.showPopupMessage(mContext,mContext.getString(R.string.no_internet_connection), mContext.getString(R.string.internet_connection_message));
                    }
                }else{
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Add-to-playlist uses the same allowSampling gate and fallback dialog as sharing.
     */
    private void handelAddToPlayListButtonClick(ViewHolder holder, final int position) {
        holder.mediaAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    mSongIptionsListener.SongOptionClicked(mDownloadMediaLists.get(position), SongOptions.ADDTOPLAYLIST);
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * The favourite flag is recomputed on each bind from FavoriteManager's list and overwrites any
     * earlier value. The match uses contains, a substring test, not equality: id "abc123" matches
     * an entry "abc". The loop stops at the first match; an empty list or no match leaves the flag
     * false.
     */
    private void handelFavouriteStatus(MediaModel downloadMedia, ViewHolder holder, int position) {
        ArrayList<String> favouriteSongList = FavoriteManager.getInstance().getFavouriteSongsList();
        if(!favouriteSongList.isEmpty()){
            for (int i = 0; i < favouriteSongList.size(); i++) {
                if (downloadMedia.get_id().contains(favouriteSongList.get(i))) {
                    downloadMedia.setSongFavourited(true);
                    break;
                } else {
                    downloadMedia.setSongFavourited(false);
                }
            }
        }else {
            downloadMedia.setSongFavourited(false);
        }
        if (downloadMedia.isSongFavourited()) {
            holder.mFavIcon.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.favourite_selected_button, 0, 0);
        } else {
            holder.mFavIcon.setCompoundDrawablesWithIntrinsicBounds( 0,R.drawable.favourite_unselected_button, 0, 0);
        }
    }


  /**
   * Status 1 is the only code that shows the play button, file size, delete checkbox and menu; 0
   * and 3 show the progress bar, while 2, 4 and any other value show only the download indicator.
   */
  private void handelDownloadStatus(ViewHolder holder, int position, MediaModel downloadMedia) {
      int downloadStatus = downloadMedia.getDownloadStatus();
      if (downloadStatus == 0) {
          showDownloadProgressView(holder, downloadMedia);
      } else if (downloadStatus == 1) {
          // download complete
          showDownloadPlayView(holder, downloadMedia);
          handelDeleteCheckBox(downloadMedia, holder);
      } else if (downloadStatus == 2) {
          showDownloadFailedView(holder);
      } else if (downloadStatus == 3) {
          showDownloadProgressView(holder, downloadMedia);
      } else if (downloadStatus == 4) {
          showDownloadFailedView(holder);
      } else {
          showDownloadFailedView(holder);
      }
  }


    /**
     * Progress is applied only when the item has a nonzero download id, and is capped at 97: a
     * stored 40 shows 40, a stored 99 shows 97.
     */
    private void showDownloadProgressView(ViewHolder holder, MediaModel downloadMedia) {
        holder.mediaDownloadIndicator.setImageResource(R.drawable.download_icon);
        holder.mediaDownloadIndicator.setVisibility(View.VISIBLE);
        holder.playPauseButton.setVisibility(View.INVISIBLE);
        holder.mediaProgress.setVisibility(View.VISIBLE);
        holder.mediaSize.setVisibility(View.INVISIBLE);
        holder.mediaDelete.setVisibility(View.INVISIBLE);
        holder.mediaMenu.setVisibility(View.INVISIBLE);
        if ((downloadMedia.getDownloadId()) != 0) {
            int downloadProgress = downloadMedia.getDownloadProgress();
            if (downloadProgress <= 97) {
                holder.mediaProgress.setProgress(downloadProgress);
            } else {
                holder.mediaProgress.setProgress(97);
            }
        }

    }

    /**
     * Leaves only the download indicator visible so the row can be tapped to request the download
     * again.
     */
    private void showDownloadFailedView(ViewHolder holder) {
        holder.mediaDownloadIndicator.setImageResource(R.drawable.download_icon);
        holder.mediaDownloadIndicator.setVisibility(View.VISIBLE);
        holder.playPauseButton.setVisibility(View.INVISIBLE);
        holder.mediaProgress.setVisibility(View.INVISIBLE);
        holder.mediaSize.setVisibility(View.INVISIBLE);
        holder.mediaDelete.setVisibility(View.INVISIBLE);
        holder.mediaMenu.setVisibility(View.INVISIBLE);
        holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
    }

    /**
     * The size text is read from DatabaseHelper by getDownloadId() each time a completed row
     * binds.
     */
    private void showDownloadPlayView(ViewHolder holder, MediaModel downloadMedia) {
        holder.playPauseButton.setVisibility(View.VISIBLE);
        holder.mediaDownloadIndicator.setVisibility(View.INVISIBLE);
        holder.mediaDelete.setVisibility(View.VISIBLE);
        holder.mediaSize.setVisibility(View.VISIBLE);
        holder.mediaProgress.setVisibility(View.INVISIBLE);
        String fileSize = DatabaseHelper.getHelperInstance(mContext).getDownloadMediaSize(downloadMedia.getDownloadId());
        holder.mediaSize.setText(fileSize);
        holder.mediaMenu.setVisibility(View.VISIBLE);
        holder.songTitle.setTextColor(mContext.getResources().getColor(R.color.main_text_color));
    }

    /**
     * Runs only for completed downloads, after showDownloadPlayView made the checkbox visible; it
     * hides it again while this item is PLAYING or BUFFERING, so the song in use cannot be ticked
     * for deletion.
     */
    private void handelDeleteCheckBox(MediaModel downloadMedia, ViewHolder holder) {
        int itemState = getMediaPlayerState(downloadMedia);
        if (itemState == PlaybackStateCompat.STATE_STOPPED) {
            holder.mediaDelete.setVisibility(View.VISIBLE);
        } else if (itemState == PlaybackStateCompat.STATE_PLAYING) {
            holder.mediaDelete.setVisibility(View.INVISIBLE);
        } else if (itemState == PlaybackStateCompat.STATE_PAUSED) {
            holder.mediaDelete.setVisibility(View.VISIBLE);
        } else if (itemState == PlaybackStateCompat.STATE_BUFFERING) {
            holder.mediaDelete.setVisibility(View.INVISIBLE);
        } else if (itemState == PlaybackStateCompat.STATE_NONE) {
            holder.mediaDelete.setVisibility(View.VISIBLE);
        } else if (itemState == PlaybackStateCompat.STATE_ERROR) {
            holder.mediaDelete.setVisibility(View.VISIBLE);
        } else {
            holder.mediaDelete.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Tapping the song info is gated by allowSampling(mContext, true). The download status is read
     * fresh from DatabaseHelper for this id and user instead of the model, so a download that
     * finished since the last bind plays, and any other status asks the host to download.
     */
    private void handelMediaPlayClick(ViewHolder holder, final int position, final MediaModel downloadMedia) {
        holder.downloadMediaInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClassicUtil.allowSampling(mContext, true)) {
                    if (downloadMedia.isMediaCheckBoxSelected()) {
                        int downloadStatus = DatabaseHelper.getHelperInstance(mContext).getDownloadStatus(
                                downloadMedia.get_id(), ClassicUtil.getUserId(mContext));
                        if (downloadStatus == 1) {
                            downloadMedia.setMediaCheckBoxSelected(true);
                            mSongPlayClickListener.onSongPlayClicked(mDownloadMediaLists.get(position).get_id(),
                                    mDownloadMediaLists, position);
                        } else {
                            mMenuItemClick.onDownloadButtonClicked(downloadMedia);
                        }
                    } else {
                        int downloadStatus = DatabaseHelper.getHelperInstance(mContext).getDownloadStatus(
                                downloadMedia.get_id(), ClassicUtil.getUserId(mContext));
                        if (downloadStatus == 1) {
                            downloadMedia.setMediaCheckBoxSelected(false);
                            mSongPlayClickListener.onSongPlayClicked(mDownloadMediaLists.get(position).get_id(),
                                    mDownloadMediaLists, position);
                        } else {
                            mMenuItemClick.onDownloadButtonClicked(downloadMedia);
                        }
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * The checkbox's new checked state is written into the model first, then the host receives the
     * full list rather than the changed item.
     */
    private void handelDeleteClick(ViewHolder holder, final int position, final MediaModel downloadMedia) {
        holder.mediaDeleteCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = ((CheckBox) view).isChecked();
                if (isChecked) {
                    downloadMedia.setCheckBoxSelected(true);
                    if (mMenuItemClick != null)
                        mMenuItemClick.onDeleteCheckboxClicked(mDownloadMediaLists);

                } else {
                    downloadMedia.setCheckBoxSelected(false);
                    if (mMenuItemClick != null)
                        mMenuItemClick.onDeleteCheckboxClicked(mDownloadMediaLists);
                }
            }
        });
    }

    /**
     * Keeps at most one panel open. With row 2 open and row 5 tapped: row 2's flag is cleared, its
     * remembered holder collapses with animation, row 5's flag flips to true, it expands, and
     * mLastOpenedMenuPosition becomes 5.
     */
    private void handelMenuButtonClick(final ViewHolder holder, final int position, final MediaModel downloadMedia) {
        holder.mediaMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != position) {
                    MediaModel prevSelectedItem = mDownloadMediaLists.get(mLastOpenedMenuPosition);
                    if (prevSelectedItem != null) {
                        prevSelectedItem.setIsExpanded(false);
                        // When no holder is remembered, nothing collapses here and the position is
                        // replaced by the toggle below.
                        if (mLastVisibleItemHolder != null) {
                            HideOptions(mLastVisibleItemHolder, true, mLastOpenedMenuPosition, mMenuItemClick);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }
                }

                downloadMedia.setIsExpanded(!downloadMedia.isExpanded());
                if (downloadMedia.isExpanded()) {
                    ShowOptions(holder, true, position, mMenuItemClick);
                    mLastOpenedMenuPosition = position;
                } else {
                    HideOptions(holder, true, position, mMenuItemClick);
                    mLastOpenedMenuPosition = -1;
                }
                // Clears every other row's expanded flag so later binds of those rows show their
                // panels closed.
                for (int i = 0; i < mDownloadMediaLists.size(); i++) {
                    if (position != i)
                        mDownloadMediaLists.get(i).setIsExpanded(false);
                }

            }
        });
    }

    /**
     * A download is requested only when DatabaseHelper's getDownloadStatusForSong returns false
     * for this song and user; a tap while it returns true does nothing.
     */
    private void handelDownloadIndicatorClick(ViewHolder holder, final int position, final MediaModel downloadMedia) {

        holder.mediaDownloadIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClassicUtil.allowSampling(mContext, true)) {
                    boolean currentStatus = DatabaseHelper.getHelperInstance(mContext).getDownloadStatusForSong(downloadMedia.get_id(),
                            ClassicUtil.getUserId(mContext));
                    if (!currentStatus)
                        mMenuItemClick.onDownloadButtonClicked(downloadMedia);
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }


    private void setSongData(ViewHolder holder, String songName) {
        holder.songTitle.setText(songName);
    }

    @Override
    public int getItemCount() {
        return mDownloadMediaLists.size();

    }

    /**
     * Appends to the current rows rather than replacing them; only mLastOpenedMenuPosition is
     * reset, not mLastVisibleItemHolder.
     */
    public void setData(final ArrayList<? extends MediaModel> songsList) {
        mDownloadMediaLists.addAll((ArrayList<MediaModel>) songsList);
        notifyDataSetChanged();
        mLastOpenedMenuPosition = -1;
    }
    /**
     * Null or empty input is ignored and the old rows stay. Otherwise the contents are replaced in
     * place, so the list object itself is unchanged.
     */
    public void setSortedData(final ArrayList<? extends MediaModel> songsList) {
        if(mDownloadMediaLists != null && songsList != null && songsList.size() > 0){
            mDownloadMediaLists.clear();
            mDownloadMediaLists.addAll((ArrayList<MediaModel>) songsList);
            notifyDataSetChanged();
            mLastOpenedMenuPosition = -1;
        }
    }

    /**
     * mediaDelete and mediaDeleteCheck are looked up by the same id, as are mediaFavorite and
     * mFavButton, so each pair refers to one widget.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton playPauseButton;
        ProgressBar mediaProgress;
        ImageView mediaDownloadIndicator;
        TextView songTitle, mediaSubTitle;
        TextView mediaSize;
        CheckBox mediaDelete;
        ImageView mediaMenu;
        CheckBox mediaDeleteCheck;
        RelativeLayout downloadContainer;
        ProgressWheel progressWheel;
        LinearLayout downloadMediaInfo;
        LinearLayout mediaShare;
        LinearLayout mediaFavorite;
        LinearLayout mediaAdd;
        LinearLayout mFavButton;
        TextView mFavIcon;

        /**
         * Panel whose height openMenu and collapseMenu animate through slideAnimator.
         */
        LinearLayout optionsLayout;

        public ViewHolder(View v) {
            super(v);
            playPauseButton = (ImageButton) v.findViewById(R.id.btn_play_pause);
            mediaProgress = (ProgressBar) v.findViewById(R.id.media_downalod_progress);
            mediaDownloadIndicator = (ImageView) v.findViewById(R.id.media_download_indicator);
            songTitle = (TextView) v.findViewById(R.id.media_title);
            mediaSubTitle = (TextView) v.findViewById(R.id.media_sub_title);
            mediaSize = (TextView) v.findViewById(R.id.media_size);
            mediaDelete = (CheckBox) v.findViewById(R.id.media_delete_checkbox);
            mediaMenu = (ImageView) v.findViewById(R.id.media_menu);
            mediaDeleteCheck = (CheckBox) v.findViewById(R.id.media_delete_checkbox);
            downloadContainer = (RelativeLayout) v.findViewById(R.id.download_container);
            progressWheel = (ProgressWheel) v.findViewById(R.id.download_music_loading);
            downloadMediaInfo = (LinearLayout) v.findViewById(R.id.download_song_info);

            mediaShare = (LinearLayout) v.findViewById(R.id.media_share);
            mediaFavorite = (LinearLayout) v.findViewById(R.id.media_favorite);
            mediaAdd = (LinearLayout) v.findViewById(R.id.media_add);
            mFavButton = (LinearLayout) v.findViewById(R.id.media_favorite);

            mFavIcon = (TextView) v.findViewById(R.id.sub_media_fav);
            optionsLayout = (LinearLayout) v.findViewById(R.id.layout_options);
        }
    }

    /**
     * Opens the panel and swaps the menu icon to ellipse_h; HideOptions below does the reverse
     * with ellipse_v.
     */
    public void ShowOptions(final ViewHolder holder,
                            final boolean shouldAnimate, final int position, final OnMenuItemClick onListItemsClicked) {
        openMenu(holder, shouldAnimate, position, onListItemsClicked);
        holder.mediaMenu.setImageResource(R.drawable.ellipse_h);
    }

    public void HideOptions(final ViewHolder holder,
                            final boolean shouldAnimate, final int position, final OnMenuItemClick onListItemsClicked) {
        collapseMenu(holder, shouldAnimate, position, onListItemsClicked);
        holder.mediaMenu.setImageResource(R.drawable.ellipse_v);
    }

    /**
     * Animated open: make the panel visible, measure it unconstrained to find its natural height,
     * animate from 0 to that height, and report the position through onMenuButtonClicked when the
     * animation ends. The final height stays a fixed pixel value. Non-animated open restores
     * WRAP_CONTENT with no callback.
     */
    private void openMenu(final ViewHolder holder,
                          final boolean shouldAnimate, final int position, final OnMenuItemClick onListItemsClicked) {
        if (shouldAnimate) {

            holder.optionsLayout.setVisibility(View.VISIBLE);

            // UNSPECIFIED specs let the panel report its full content size, since it may currently
            // be GONE or held at 0 height.
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            holder.optionsLayout.measure(widthSpec, heightSpec);
            ValueAnimator mAnimator = slideAnimator(0,
                    holder.optionsLayout.getMeasuredHeight(),
                    holder.optionsLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (onListItemsClicked != null) {
                        onListItemsClicked.onMenuButtonClicked(position);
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
            ViewGroup.LayoutParams params = holder.optionsLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.optionsLayout.setLayoutParams(params);
            holder.optionsLayout.setVisibility(View.VISIBLE);
        }
        // Both paths record the holder, so a plain bind of an expanded row also becomes the one
        // handelMenuButtonClick collapses next.
        mLastVisibleItemHolder = holder;
    }

    /**
     * Collapses from the current on-screen height to 0. The view becomes GONE only once the
     * animation ends, so the shrinking is visible. The height param is left at 0, and openMenu
     * measures again or resets it next time rather than relying on it.
     */
    private void collapseMenu(final ViewHolder holder,
                              final boolean shouldAnimate, final int position, final OnMenuItemClick onListItemsClicked) {
        if (shouldAnimate) {
            ValueAnimator mAnimator = slideAnimator(
                    holder.optionsLayout.getHeight(), 0, holder.optionsLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    //Hide the view on animation end for visible animations.
                    holder.optionsLayout.setVisibility(View.GONE);
                    // Open and close both report through onMenuButtonClicked, here only after the
                    // panel is GONE.
                    if (onListItemsClicked != null) {
                        onListItemsClicked.onMenuButtonClicked(position);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            });

            mAnimator.start();
        } else {
            // The non-animated path leaves the height param as it was and fires no callback.
            holder.optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Animates an int from start to end with ValueAnimator's default duration; each frame writes
     * the value into the view's layout height and reapplies the params, which requests a new
     * layout so the panel grows or shrinks.
     */
    private ValueAnimator slideAnimator(int start, int end,
                                        final LinearLayout view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view
                        .getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}

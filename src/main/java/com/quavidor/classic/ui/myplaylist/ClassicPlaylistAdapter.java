/*
 * Shows a list of songs as RecyclerView rows, each with play/pause, an expandable options strip
 * (download, favourite, share, add to playlist) and a delete icon for edit mode. onBindViewHolder
 * runs a fixed series of helpers that set each row's look from flags on the model and from the
 * media controller's current item, and attach click listeners that capture that row's model and
 * position. Whether a menu is open is kept in three places: isExpanded on the model,
 * mLastOpenedMenuPosition and mLastVisibleItemHolder. The menu click handler uses them to collapse
 * the earlier row before it opens a new one. mComplementarySongs holds the paired versions that
 * film rows switch to when the user chooses the other commentary option in a dialog, and actions
 * report through listener interfaces and then redraw with notifyDataSetChanged.
 */
package com.quavidor.classic.ui.myplaylist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.interfaces.IDeleteSong;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.FavoriteManager;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.common.BaseFragment.FragmentType;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows are read from mPlaylist and cast to Song throughout binding, so every element in both lists
 * must be a Song or binding throws ClassCastException.
 */
public class ClassicPlaylistAdapter extends RecyclerView.Adapter<ClassicPlaylistAdapter.ViewHolder> {

    private static final String TAG = ClassicPlaylistAdapter.class.getSimpleName();
    private final MediaControllerProvider mMediaControllerProvider;
    /**
     * The constructor stores the caller's list object itself, and the set/add/clear methods change
     * that object in place, so the caller sees every change made here.
     */
    public ArrayList<MediaModel> mPlaylist;
    /**
     * Stays null until setComplementaryDataToList receives a non-empty list.
     * addDataToComplementaryList and getComplementarySong dereference it with no null check, so
     * that setter has to run first.
     */
    public ArrayList<MediaModel> mComplementarySongs;
    /**
     * -1 means no row menu is open. The menu click handler sets it to the tapped position, and
     * setDataToList, updateData, setData and clearData reset it because positions stop being valid
     * once the rows are replaced.
     */
    private int mLastOpenedMenuPosition = -1;
    private Context mContext;
    private IOnSongsListItemClickListener mSongsItemClickListener;
    private ISongOptionsClick msongOptionsClick;
    private final FragmentType mFragmentType;
    private IDeleteSong mDeleteSong;
    private OnListItemsClicked mOnListItemsClicked;
    /**
     * openMenu sets it to the holder whose options strip was shown last. The menu click handler
     * uses it to animate that row closed when a different row's menu is opened, and then sets it
     * back to null.
     */
    private ViewHolder mLastVisibleItemHolder;

    /**
     * Calls FavoriteManager to refresh its "song" favourites before any row is bound, because
     * handelFavouriteStatus reads that manager's list on every bind.
     */
    public ClassicPlaylistAdapter(MediaControllerProvider controllerProvider, ArrayList<MediaModel> playlistItems, Context context, IOnSongsListItemClickListener songsItemClickListener, ISongOptionsClick songOptionsClick, IDeleteSong deleteSong, OnListItemsClicked listItemsClicked, FragmentType fragmentType) {
        mPlaylist = playlistItems;
        mContext = context;
        mFragmentType = fragmentType;
        mSongsItemClickListener = songsItemClickListener;
        msongOptionsClick = songOptionsClick;
        mDeleteSong = deleteSong;
        mOnListItemsClicked = listItemsClicked;
        FavoriteManager.getInstance().updateFavoriteMediaList("song");
        this.mMediaControllerProvider = controllerProvider;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, null);
        return new ViewHolder(view);
    }

    /**
     * Null or empty input is ignored and the current rows stay, so this method cannot empty the
     * list. setData or clearData do that.
     */
    public void setDataToList(ArrayList<? extends MediaModel> playlistItems) {
        if (playlistItems != null && playlistItems.size() > 0) {
            mPlaylist.clear();
            mPlaylist.addAll(playlistItems);
            mLastOpenedMenuPosition = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * No notify is sent, because complementary songs are never shown as rows. They are only looked
     * up by getComplementarySong when a dialog choice needs the paired version.
     */
    public void setComplementaryDataToList(ArrayList<? extends MediaModel> playlistItems) {
        if (playlistItems != null && playlistItems.size() > 0) {
            if (mComplementarySongs == null) {
                mComplementarySongs = new ArrayList<>();
            }
            mComplementarySongs.clear();
            mComplementarySongs.addAll(playlistItems);
        }
    }

    /**
     * Appends to the existing lookup list. Nothing is redrawn and the open-menu state is left
     * alone.
     */
    public void addDataToComplementaryList(ArrayList<? extends MediaModel> playlistItems) {
        if (playlistItems != null && playlistItems.size() > 0) {
            mComplementarySongs.addAll(playlistItems);
        }
    }

    /**
     * Does nothing until setComplementaryDataToList has created the list. After that it replaces
     * the contents and redraws the rows.
     */
    public void updateComplementaryData(ArrayList<? extends MediaModel> playlistItems) {
        if (playlistItems != null && playlistItems.size() > 0) {
            if (mComplementarySongs != null) {
                mComplementarySongs.clear();
                mComplementarySongs.addAll(playlistItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends without resetting mLastOpenedMenuPosition, because rows that already exist keep
     * their positions when items are added at the end.
     */
    public void addDataToList(ArrayList<? extends MediaModel> playlistItems) {
        if (playlistItems != null && playlistItems.size() > 0) {
            mPlaylist.addAll(playlistItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the rows and resets mLastOpenedMenuPosition.
     */
    public void updateData(ArrayList<? extends MediaModel> playlistItems) {
        // Empty or null input leaves the rows unchanged. Compare setData, which accepts an empty
        // list.
        if (playlistItems != null && playlistItems.size() > 0) {
            if (mPlaylist != null) {
                mLastOpenedMenuPosition = -1;
                mPlaylist.clear();
                mPlaylist.addAll(playlistItems);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live backing list, not a copy, so callers who change it must notify the adapter
     * themselves.
     */
    public ArrayList<MediaModel> getAdapterData() {
        return mPlaylist;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The model is cast to Song here and in most helpers below, which is why the whole list
        // must hold Song instances.
        final MediaModel song = mPlaylist.get(position);

        // Holders are recycled, so each bind has to reset every view it depends on, including the
        // expanded state and the icons below.
        handelPlaylistMenuItem(holder);
        setSongName(holder, ((Song) song).getName());

        // The expanded state is restored without animation, so a recycled holder matches its new
        // model at once and fires no onMoreButtonClicked callback.
        if (song.isExpanded()) {
            ShowOptions(holder, false, 0, null);
        } else {
            HideOptions(holder, false, 0, null);
        }

        showCommentaryIcon(song, holder);

        mediaControllerStateHandler(song, holder);
        // Has to run before handleMenuIconVisibility at the end of this method, because that call
        // can then override the options button visibility set here.
        setMenuAndDeleteButtonStatus(song, holder, position);
        handelDeleteButtonClick(song, holder, position);
        handelMenuButtonClick(song, holder, position);
        handelDownloadButtonClick(song, holder, position);
        // Has to run before setDownloadButtonStatus, because it sets the model's downloadClicked
        // flag, which that method reads to choose the arrow drawable.
        handelDownloadStatus(song, holder, position);
        setDownloadButtonStatus(song, holder, position);
        handelPlayPauseButtonClick(song, holder, position);
        handelFavouriteStatus(song, holder, position);
        handelFavouriteButtonClick(song, holder, position);
        handelShareButtonClick(song, holder, position);
        handelAddToPlayListButtonClick(song, holder, position);
        setArtistNames(song, holder, position);
        // Runs last, so for "raagas" and "theme" player types the options button stays hidden
        // whatever the edit-mode step set.
        handleMenuIconVisibility(song, holder);
    }

    /**
     * Hides the options button for the "raagas" and "theme" player types and forces it visible for
     * any other non-null type. A null player type, or a model that is not a Song, leaves whatever
     * setMenuAndDeleteButtonStatus set.
     */
    private void handleMenuIconVisibility(MediaModel song, ViewHolder holder) {
        if (song instanceof Song) {
            Song s = (Song) song;
            if (s != null && s.getPlayerType() != null) {
                if ("raagas".equals(s.getPlayerType()) || "theme".equals(s.getPlayerType())) {
                    holder.showOptionsButton.setVisibility(View.GONE);
                } else {
                    holder.showOptionsButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Show commentary icon
     */
    private void showCommentaryIcon(MediaModel song, final ViewHolder holder) {
        // In film lists this method never sets or clears the trailing drawable. Other lists show
        // the commentary icon at the title's end only when the song is a commentary track.
        if (mFragmentType != FragmentType.FILM) {
            Drawable mCommentaryDrawable;
            if (((Song) song).isCommentary()) {
                mCommentaryDrawable = ContextCompat.getDrawable(mContext, R.drawable.commentary);
                holder.songTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mCommentaryDrawable, null);
            } else {
                holder.songTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Handle media controller use-case in this method
     */
    private void mediaControllerStateHandler(MediaModel song, final ViewHolder holder) {
        // Reads colours through a view's context rather than mContext, so they resolve against the
        // context the view was inflated with.
        Context context = holder.artistName.getContext();

        // getMediaPlayerState returns the real playback state only for the row whose id matches
        // the controller's current media. All other rows get STATE_NONE and show the idle play
        // icon.
        switch (getMediaPlayerState(song)) {
            case PlaybackStateCompat.STATE_BUFFERING:
                // shows when select song loading
                holder.playPauseButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // when song playing
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_pause_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.playing_text));
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                // when song pause
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                //This state is entered when the media player is either stopped or hasn't played yet
            case PlaybackStateCompat.STATE_NONE:
                // when playlist not playing
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            case PlaybackStateCompat.STATE_ERROR:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            case 777:
                // app-specific player state
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;

            // Covers any other PlaybackStateCompat value, such as connecting or skipping, by
            // showing the play icon and the normal title colour.
            default:
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
        }
    }

    /**
     * Get current status of media player
     *
     * @param song media object
     * @return index of media player state
     */
    private int getMediaPlayerState(MediaModel song) {
        // Delegates directly to getAudioPlayerState, which holds the controller lookup.
        return getAudioPlayerState(song);
    }

    /**
     * Get current status of audio player
     *
     * @return index of media player state
     */
    private int getAudioPlayerState(MediaModel song) {
        // Defaults to STATE_NONE, so with no controller, no metadata or a different current id,
        // the row shows as not playing.
        int pbState = PlaybackStateCompat.STATE_NONE;
        MediaControllerCompat controller = mMediaControllerProvider.getSupportableMediaController();
        if (controller != null && controller.getMetadata() != null) {
            String mediaId = controller.getMetadata().getDescription().getMediaId();
            // Matches the controller's current media id to this row's id with an exact string
            // comparison. Only then is the controller's playback state used for this row.
            if (mediaId != null && song.get_id() != null && mediaId.equals(song.get_id())) {
                pbState = controller.getPlaybackState().getState();
            }
        }
        return pbState;
    }

    public ArrayList<? extends MediaModel> getSongsList() {
        return mPlaylist;
    }

    /**
     * In edit mode the delete icon takes the options button's place. Otherwise the reverse, and
     * handleMenuIconVisibility may still hide the options button afterwards.
     */
    private void setMenuAndDeleteButtonStatus(MediaModel song, ViewHolder holder, int i) {
        if (song.isEditModeEnabled()) {
            holder.showOptionsButton.setVisibility(View.GONE);
            holder.deleteSong.setVisibility(View.VISIBLE);
        } else {
            holder.showOptionsButton.setVisibility(View.VISIBLE);
            holder.deleteSong.setVisibility(View.GONE);
        }
    }

    /**
     * The deleteSong callback does the actual removal. The adapter then redraws every row so
     * positions line up again. With no callback set, the tap does nothing.
     */
    private void handelDeleteButtonClick(MediaModel song, ViewHolder holder, int i) {
        holder.deleteSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteSong != null) {
                    mDeleteSong.deleteSong(song);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The listener captures i from bind time, so it relies on the row being bound again (which
     * every notifyDataSetChanged triggers) before positions change.
     */
    private void handelMenuButtonClick(MediaModel song, ViewHolder holder, int i) {
        holder.showOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: row 2's menu is open and the user taps row 5. Row 2's model is marked
                // collapsed and its remembered holder animates shut, then row 5 toggles open and
                // the position becomes 5. Tapping row 5 again skips this block, collapses row 5
                // and resets the position to -1.
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != i) {
                    MediaModel songModel = mPlaylist.get(mLastOpenedMenuPosition);
                    if (songModel != null) {
                        songModel.setIsExpanded(false);
                        if (mLastVisibleItemHolder != null) {
                            HideOptions(mLastVisibleItemHolder, true, mLastOpenedMenuPosition, mOnListItemsClicked);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }
                }

                // The model's flag is toggled first, so the branch below reads the new state and
                // the next bind restores the same state.
                song.setIsExpanded(!song.isExpanded());
                if (song.isExpanded()) {
                    ShowOptions(holder, true, i, mOnListItemsClicked);
                    mLastOpenedMenuPosition = i;
                } else {
                    HideOptions(holder, true, i, mOnListItemsClicked);
                    mLastOpenedMenuPosition = -1;
                }
            }
        });
    }

    /**
     * Reads the downloadClicked flag that handelDownloadStatus set earlier in the same bind. The
     * selected arrow and selected button state follow it.
     */
    private void setDownloadButtonStatus(MediaModel song, ViewHolder holder, int i) {
        if (song.isDownloadClicked()) {
            holder.arrowImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_offline_selected));
            holder.btnOfflineSong.setSelected(true);
        } else {
            holder.arrowImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow));
            holder.btnOfflineSong.setSelected(false);
        }
    }

    /**
     * Calls ClassicUtil.allowSampling with true. When it refuses, a usage-over notification goes
     * out instead of any download.
     */
    private void handelDownloadButtonClick(MediaModel song, ViewHolder holder, int i) {
        holder.btnOfflineSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, true)) {
                    // For film rows, nothing happens when both the song and its complementary id
                    // already have status 1. A song with no complementary id downloads directly.
                    // Otherwise a dialog asks which version to take.
                    if (mFragmentType == FragmentType.FILM) {
                        DatabaseHelper dbInstance = DatabaseHelper.getHelperInstance(mContext);
                        Song s = (Song) song;
                        int status = dbInstance.getDownloadStatus(s.get_id(), ClassicUtil.getUserId(mContext));
                        int complementaryIdStatus = dbInstance.getDownloadStatus(s.getComplementaryId(), ClassicUtil.getUserId(mContext));
                        if (status == 1 && complementaryIdStatus == 1) {
                            return;
                        }
                        if (TextUtils.isEmpty(((Song) song).getComplementaryId())) {
                            downloadSong(song, i);
                        } else {
                            showCommentaryOptions(mContext.getString(R.string.offline_song), SongOptions.OFFLINE, song, i);
                        }
                    } else {
                        // For other lists, a stored download status of 1 for this song and user
                        // ends the tap. Any other status starts a download.
                        DatabaseHelper dbInstance = DatabaseHelper.getHelperInstance(mContext);
                        int status = dbInstance.getDownloadStatus(song.get_id(), ClassicUtil.getUserId(mContext));
                        if (status == 1) {
                            return;
                        }
                        downloadSong(song, i);
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * The rate-and-review notification is sent for logged-in users before the status check, so it
     * goes out even when the status is 1 and the method returns early. mSongsItemClickListener is
     * used without a null check, so it must be set for downloads.
     */
    private void downloadSong(MediaModel song, int i) {
        if (ClassicUtil.isUserLoggedIn(mContext)) {
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
        }
        DatabaseHelper dbInstance = DatabaseHelper.getHelperInstance(mContext);

        int status = dbInstance.getDownloadStatus(song.get_id(), ClassicUtil.getUserId(mContext));
        if (status == 1) {
            return;
        }
        mSongsItemClickListener.onSongDownloadClicked(song);
        if (mOnListItemsClicked != null) {
            mOnListItemsClicked.onDownloadButtonClicked(i);
        }

        // Redraws all rows so the download area picks up the model's new status on the next bind.
        notifyDataSetChanged();
    }

    /**
     * The play button and the whole row layout call the same onItemClick, passing the full list
     * and the row's position along with the song.
     */
    private void handelPlayPauseButtonClick(MediaModel song, ViewHolder holder, int i) {
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSongsItemClickListener != null) {
                    mSongsItemClickListener.onItemClick(song.get_id(), mPlaylist, song, i);
                }
            }
        });

        holder.songsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSongsItemClickListener != null) {
                    mSongsItemClickListener.onItemClick(song.get_id(), mPlaylist, song, i);
                }
            }
        });
    }

    /**
     * Film rows show the song's raagas and other lists show artist names. Example: ["A","B"]
     * builds "A, B, " and the last two characters are cut to give "A, B". A null or empty array
     * leaves the TextView unchanged.
     */
    private void setArtistNames(MediaModel song, ViewHolder holder, int i) {
        String[] artistName;
        StringBuilder sb = null;
        if (mFragmentType == FragmentType.FILM) {
            artistName = ((Song) song).getRaagas();
        } else {
            artistName = ((Song) song).getArtistNames();
        }
        if (artistName != null && artistName.length > 0) {
            if (!TextUtils.isEmpty(Arrays.toString(artistName))) {
                sb = new StringBuilder();
                for (String anArtistName : artistName) {
                    sb.append(anArtistName);
                    sb.append(", ");
                }
            }
            final String songsArtistName = sb != null && sb.length() > 0 ? sb.substring(0, sb.length() - 2)
                    : "";

            holder.artistName.setText(songsArtistName);
        }
    }

    /**
     * Calls allowSampling with false, unlike the download tap. Film songs that have a
     * complementary id open the commentary dialog, and all others go straight to the options
     * callback.
     */
    private void handelAddToPlayListButtonClick(MediaModel song, ViewHolder holder, int i) {
        holder.addplaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    if (mFragmentType == FragmentType.FILM) {
                        if (TextUtils.isEmpty(((Song) song).getComplementaryId())) {
                            if (msongOptionsClick != null) {
                                msongOptionsClick.SongOptionClicked(song, SongOptions.ADDTOPLAYLIST);
                            }
                        } else {
                            showCommentaryOptions(mContext.getString(R.string.playlist_song), SongOptions.ADDTOPLAYLIST, song, i);
                        }
                    } else {
                        if (msongOptionsClick != null) {
                            msongOptionsClick.SongOptionClicked(song, SongOptions.ADDTOPLAYLIST);
                        }
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Share is gated only by allowSampling. The options callback does the sharing.
     */
    private void handelShareButtonClick(MediaModel song, ViewHolder holder, int i) {
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    if (msongOptionsClick != null) {
                        msongOptionsClick.SongOptionClicked(song, SongOptions.SHARE);
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Favouriting needs a network connection and shows a popup without one. A film song with a
     * complementary id that is not yet favourited opens the dialog. If it is already favourited,
     * the tap toggles it directly, which unfavourites it.
     */
    private void handelFavouriteButtonClick(MediaModel s, ViewHolder holder, int i) {
        final Song song = (Song) s;
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    if (ClassicUtil.isNetworkConnected(mContext)) {
                        if (mFragmentType == FragmentType.FILM) {
                            if (!TextUtils.isEmpty(song.getComplementaryId())
                                    && !FavoriteManager.getInstance().isSongFavorited(song.get_id())) {
                                showCommentaryOptions(mContext.getString(R.string.favourite_song), SongOptions.FAVORITE, song, i);
                            } else {
                                addToFavourite(song);
                            }
                        } else {
                            addToFavourite(song);
                        }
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
     * Toggles based on isSongFavourited, which handelFavouriteStatus last set during binding. A
     * favourited song is sent "unfavorite" and any other song "favorite", and then the rows redraw
     * to show the new icon.
     */
    private void addToFavourite(MediaModel song) {
        if (song.isSongFavourited()) {
            FavoriteManager.getInstance().addMediaToFavorite(mContext, song.get_id(), "unfavorite", "song");
            notifyDataSetChanged();
        } else {
            FavoriteManager.getInstance().addMediaToFavorite(mContext, song.get_id(), "favorite", "song");
            notifyDataSetChanged();
        }
    }

    /**
     * Builds a full-screen dialog with a transparent background that offers "with" or "without"
     * commentary for the action given by type. position is passed on to downloadSong for its
     * callback.
     */
    private void showCommentaryOptions(String title, final SongOptions type, MediaModel model, int position) {
        final Song song = (Song) model;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(mContext, R.layout.layout_comment_options, null);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);
        final RadioButton withCommentary = (RadioButton) view
                .findViewById(R.id.with_commentary);
        final RadioButton withoutCommentary = (RadioButton) view
                .findViewById(R.id.without_commentary);

        TextView okButton = (TextView) view.findViewById(R.id.ok_btn);

        // The two radio buttons are not in a RadioGroup, so these listeners keep them mutually
        // exclusive by unchecking the other one when one is checked.
        withCommentary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (withoutCommentary.isChecked()) {
                        withoutCommentary.setChecked(false);
                    }
                }
            }
        });

        withoutCommentary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (withCommentary.isChecked()) {
                        withCommentary.setChecked(false);
                    }
                }
            }
        });

        // The first choice follows the user's commentary preference. While the preference is on,
        // "with commentary" stands for this song and "without" for its complementary song. While
        // it is off, the roles are swapped, and the OK handler uses the same mapping.
        if (ClassicUtil.isCommentaryEnabled(mContext)) {
            withCommentary.setChecked(true);
        } else {
            withoutCommentary.setChecked(true);
        }

        // Captured once, before the user touches anything. It only decides which button stands for
        // this song when disabling already-done choices below.
        final int checkedCommentary = withCommentary.isChecked() ? R.id.with_commentary : R.id.without_commentary;

        // Disables the option that stands for a version already favourited. Example: with the
        // preference on and this song's own id favourited, "with commentary" is greyed out. If
        // only the complementary id is favourited, "without" is greyed out.
        if (type.equals(SongOptions.FAVORITE)) {
            if (checkedCommentary == R.id.with_commentary) {
                if (FavoriteManager.getInstance().isSongFavorited(song.get_id())) {
                    withCommentary.setEnabled(false);
                    withCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                } else if (FavoriteManager.getInstance().isSongFavorited(song.getComplementaryId())) {
                    withoutCommentary.setEnabled(false);
                    withoutCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                }
            } else {
                if (FavoriteManager.getInstance().isSongFavorited(song.get_id())) {
                    withoutCommentary.setEnabled(false);
                    withoutCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                } else if (FavoriteManager.getInstance().isSongFavorited(song.getComplementaryId())) {
                    withCommentary.setEnabled(false);
                    withCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                }
            }
        } else if (type.equals(SongOptions.OFFLINE)) {
            // For offline, each version whose stored download status is 1 or 3 has its option
            // disabled, using the same button-to-version mapping as the favourite case.
            DatabaseHelper dbInstance = DatabaseHelper.getHelperInstance(mContext);
            int status = dbInstance.getDownloadStatus(song.get_id(), ClassicUtil.getUserId(mContext));
            int complementaryIdStatus = dbInstance.getDownloadStatus(song.getComplementaryId(), ClassicUtil.getUserId(mContext));
            if (checkedCommentary == R.id.with_commentary) {
                if (status == 1 || status == 3) {
                    withCommentary.setEnabled(false);
                    withCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                }
                if (complementaryIdStatus == 1 || complementaryIdStatus == 3) {
                    withoutCommentary.setEnabled(false);
                    withoutCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                }
            } else {
                if (status == 1 || status == 3) {
                    withoutCommentary.setEnabled(false);
                    withoutCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                }
                if (complementaryIdStatus == 1 || complementaryIdStatus == 3) {
                    withCommentary.setEnabled(false);
                    withCommentary.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                }
            }
        }

        // Dismisses first, then reads which button is checked at tap time, not the initial
        // checkedCommentary.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int type_id = withCommentary.isChecked() ? R.id.with_commentary : R.id.without_commentary;
                // With commentary checked and the preference on, the action applies to this song.
                // With the preference off, it applies to the complementary song. The else branch
                // below is the mirror image.
                if (type_id == R.id.with_commentary) { // with commentary is checked
                    switch (type) {
                        case FAVORITE:
                            if (ClassicUtil.isCommentaryEnabled(mContext)) {
                                addToFavourite(song);
                            } else {
                                Song complementarySong = getComplementarySong(song.getComplementaryId());
                                addToFavourite(complementarySong);
                            }
                            break;

                        case OFFLINE:
                            if (ClassicUtil.isCommentaryEnabled(mContext)) {
                                downloadSong(song, position);
                            } else {
                                // The complementary song is looked up in mComplementarySongs by
                                // id. Offline branches skip the download when no match is found.
                                Song complementarySong = getComplementarySong(song.getComplementaryId());
                                if (complementarySong != null) {
                                    downloadSong(complementarySong, position);
                                }
                            }
                            break;

                        case ADDTOPLAYLIST:
                            if (msongOptionsClick != null) {
                                if (ClassicUtil.isCommentaryEnabled(mContext)) {
                                    msongOptionsClick.SongOptionClicked(song, SongOptions.ADDTOPLAYLIST);
                                } else {
                                    Song complementarySong = getComplementarySong(song.getComplementaryId());
                                    msongOptionsClick.SongOptionClicked(complementarySong, SongOptions.ADDTOPLAYLIST);
                                }
                            }
                            break;
                    }
                } else {
                    switch (type) {
                        case FAVORITE:
                            if (ClassicUtil.isCommentaryEnabled(mContext)) {
                                Song complementarySong = getComplementarySong(song.getComplementaryId());
                                addToFavourite(complementarySong);
                            } else {
                                addToFavourite(song);
                            }
                            break;

                        case OFFLINE:
                            if (ClassicUtil.isCommentaryEnabled(mContext)) {
                                Song complementarySong = getComplementarySong(song.getComplementaryId());
                                if (complementarySong != null) {
                                    downloadSong(complementarySong, position);
                                }
                            } else {
                                downloadSong(song, position);
                            }
                            break;

                        case ADDTOPLAYLIST:
                            if (msongOptionsClick != null) {
                                if (ClassicUtil.isCommentaryEnabled(mContext)) {
                                    Song complementarySong = getComplementarySong(song.getComplementaryId());
                                    msongOptionsClick.SongOptionClicked(complementarySong, SongOptions.ADDTOPLAYLIST);
                                } else {
                                    msongOptionsClick.SongOptionClicked(song, SongOptions.ADDTOPLAYLIST);
                                }
                            }
                            break;
                    }
                }
            }
        });

        // The close button, like a touch outside the dialog, dismisses it without taking any
        // action.
        View closeButton = (View) view.findViewById(R.id.dlg_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Linear search of mComplementarySongs using a case-insensitive id match. Returns null for a
     * null id or when nothing matches.
     */
    private Song getComplementarySong(String complementaryId) {
        if (complementaryId != null) {
            for (MediaModel model : mComplementarySongs) {
                Song song = (Song) model;
                if (song.get_id().equalsIgnoreCase(complementaryId)) {
                    return song;
                }
            }
        }

        return null;
    }

    /**
     * Recomputed on every bind from FavoriteManager's list, and the result is written back onto
     * the model. A song counts as favourited when its id contains any list entry as a substring.
     * Example: entries ["ab"] and id "xab1" give true. Each miss sets false, and the first hit
     * sets true and stops the loop.
     */
    private void handelFavouriteStatus(MediaModel song, ViewHolder holder, int i) {
        ArrayList<String> mediaArrayList = FavoriteManager.getInstance().getFavouriteSongsList();
        if (!mediaArrayList.isEmpty()) {
            for (int j = 0; j < mediaArrayList.size(); j++) {
                if (song != null && !TextUtils.isEmpty(song.get_id())) {
                    String str = song.get_id();
                    if (str.contains(mediaArrayList.get(j))) {
                        song.setSongFavourited(true);
                        break;
                    } else {
                        song.setSongFavourited(false);
                    }
                }
            }
        } else {
            song.setSongFavourited(false);
        }
        // The favourite icon is drawn on top of the text view, chosen by the flag set above.
        if (song.isSongFavourited()) {
            holder.mFavouriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_selected_button, 0, 0);
        } else {
            holder.mFavouriteIcon.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favourite_unselected_button, 0, 0);
        }
    }

    /**
     * Film lists use only the model's offline flag. Other lists switch on the numeric download
     * status.
     */
    private void handelDownloadStatus(MediaModel song, ViewHolder holder, int i) {
        if (mFragmentType == FragmentType.FILM) {
            handelDownloadStatusForFilmSong(song, holder);
        } else {
            handelDownloadStatus(song, holder);
        }
    }

    /**
     * Shows the success mark when the song is offlined, and otherwise the plain download icon.
     * downloadClicked is cleared either way.
     */
    private void handelDownloadStatusForFilmSong(MediaModel song, ViewHolder holder) {
        if (song.isSongOfflined()) {
            hideProgressView(holder);
            showUpdateSuccess(holder);

            song.setDownloadClicked(false);
        } else {
            hideProgressView(holder);
            song.setDownloadClicked(false);
        }
    }

    /**
     * Statuses 0 and 3 show the progress bar and set downloadClicked. 1 shows the success mark,
     * and 2, 4 and anything else show the plain download icon.
     */
    private void handelDownloadStatus(MediaModel song, ViewHolder holder) {
        int downloadStatus = song.getDownloadStatus();
        switch (downloadStatus) {
            case 0:
                showProgressView(holder);
                song.setDownloadClicked(true);

                // Status 0 shows the bar fixed at 95 rather than a measured value.
                updateProgress(holder, 95);
                break;

            case 1:
                hideProgressView(holder);
                showUpdateSuccess(holder);

                song.setDownloadClicked(false);
                break;

            case 2:
                hideProgressView(holder);
                song.setDownloadClicked(false);
                break;

            case 3:
                showProgressView(holder);
                int progress = song.getDownloadProgress();
                song.setDownloadClicked(true);
                // Reported progress is capped at 95. Example: 97 is drawn as 95 and 40 as 40.
                if (progress >= 95) {
                    updateProgress(holder, 95);
                } else {
                    updateProgress(holder, progress);
                }
                break;

            case 4:
                hideProgressView(holder);
                song.setDownloadClicked(false);
                break;

            default:
                hideProgressView(holder);
                song.setDownloadClicked(false);
                break;
        }
    }

    /**
     * Only ever hides the add-to-playlist button, and only in the playlist detail fragment.
     */
    private void handelPlaylistMenuItem(ViewHolder holder) {
        if (mFragmentType == FragmentType.MY_PLAYLIST_DETAIL) {
            holder.addplaylist.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setDataToList and updateData, accepts an empty list, so it can empty the rows and
     * redraw.
     */
    public void setData(ArrayList<? extends MediaModel> playlistItems) {
        if (playlistItems != null) {
            mLastOpenedMenuPosition = -1;
            mPlaylist.clear();
            mPlaylist.addAll(playlistItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows but sends no notify, so the caller has to call notifyDataSetChanged before
     * the RecyclerView reflects it.
     */
    public void clearData() {
        mLastOpenedMenuPosition = -1;
        mPlaylist.clear();
    }

    @Override
    public int getItemCount() {
        return mPlaylist.size();
    }

    /**
     * The download area has three mutually exclusive states: progress, plain icon and success
     * mark. Each of these three helpers shows one of them and hides the other two.
     */
    public void showProgressView(ViewHolder holder) {
        holder.mProgressContainer.setVisibility(View.VISIBLE);
        holder.offlineSong.setVisibility(View.GONE);
        holder.mDownloadSuccess.setVisibility(View.GONE);
    }

    public void hideProgressView(ViewHolder holder) {
        holder.mProgressContainer.setVisibility(View.GONE);
        holder.mDownloadSuccess.setVisibility(View.GONE);
        holder.offlineSong.setVisibility(View.VISIBLE);
    }

    public void showUpdateSuccess(ViewHolder holder) {
        holder.mProgressContainer.setVisibility(View.GONE);
        holder.offlineSong.setVisibility(View.GONE);
        holder.mDownloadSuccess.setVisibility(View.VISIBLE);
    }

    public void updateProgress(ViewHolder holder, int progress) {
        // Sets the bar directly. Callers pass values already capped at 95.
        holder.mDownloadProgress.setProgress(progress);
    }

    /**
     * A null name leaves the previous title in place.
     */
    public void setSongName(ViewHolder holder, String name) {
        if (name != null && holder.songTitle != null) {
            holder.songTitle.setText(name);
        }
    }

    /**
     * Swaps the options icon to its open form after starting the expand.
     */
    public void ShowOptions(final ViewHolder holder, boolean animate, int position,
                            OnListItemsClicked onListItemsClicked) {
        openMenu(holder, animate, position, onListItemsClicked);
        holder.showOptionsButton.setImageResource(R.drawable.ellipse_h);
    }

    /**
     * Swaps the options icon back to its closed form after starting the collapse.
     */
    public void HideOptions(final ViewHolder holder, boolean animate, int position, OnListItemsClicked onListItemsClicked) {
        collapseMenu(holder, animate, position, onListItemsClicked);
        holder.showOptionsButton.setImageResource(R.drawable.ellipse_v);
    }

    /**
     * With animation, the strip is measured with no size limits to get its natural height, then
     * its height grows from 0 to that value. onMoreButtonClicked fires only when the animation
     * ends. Without animation, the height is reset to WRAP_CONTENT because an earlier animated
     * collapse leaves it at 0.
     */
    private void openMenu(final ViewHolder holder, boolean animate, int position, OnListItemsClicked onListItemsClicked) {
        if (animate) {
            holder.optionsLayout.setVisibility(View.VISIBLE);

            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            holder.optionsLayout.measure(widthSpec, heightSpec);

            ValueAnimator mAnimator = slideAnimator(0, holder.optionsLayout.getMeasuredHeight(), holder.optionsLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onListItemsClicked != null) {
                        onListItemsClicked.onMoreButtonClicked(position);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.start();
        } else {
            holder.optionsLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.optionsLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.optionsLayout.setLayoutParams(layoutParams);
        }
        // Stored even for non-animated opens during binding, so the menu click handler can later
        // collapse this holder.
        mLastVisibleItemHolder = holder;
    }

    /**
     * With animation, the height shrinks from its current value to 0, and when it ends the strip
     * is set to GONE and onMoreButtonClicked fires. Without animation, the strip is only hidden
     * and its height is left as it is. openMenu restores the height.
     */
    private void collapseMenu(final ViewHolder holder, boolean animate, int position,
                              OnListItemsClicked onListItemsClicked) {
        if (animate) {
            final int finalHeight = holder.optionsLayout.getHeight();

            ValueAnimator mAnimator = slideAnimator(finalHeight, 0, holder.optionsLayout);
            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.optionsLayout.setVisibility(View.GONE);
                    if (onListItemsClicked != null) {
                        onListItemsClicked.onMoreButtonClicked(position);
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
            holder.optionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes each animated value into the view's layout height and re-applies the params so the
     * layout updates every frame. No duration is set, so ValueAnimator's default applies.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * onMoreButtonClicked is called with the row position after an animated expand or collapse
     * ends. onDownloadButtonClicked is called from downloadSong after the download listener is
     * told.
     */
    public interface OnListItemsClicked {
        void onMoreButtonClicked(int position);

        void onDownloadButtonClicked(int position);
    }

    /**
     * Looks up each row's views once in the constructor, so binding does no further findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View songsLayout;
        private RelativeLayout share;
        private ClassicTextView offlineSong;
        private ClassicTextView artistName;
        private RelativeLayout favourite;
        private ClassicTextView mFavouriteIcon;
        private RelativeLayout addplaylist;
        private ImageView deleteSong;
        private TextView songTitle;
        private ImageButton playPauseButton;
        private ImageView showOptionsButton;
        private LinearLayout optionsLayout;
        private ClassicTextView songCountText;
        private LinearLayout mProgressContainer;
        private ProgressBar mDownloadProgress;
        private ImageView arrowImage;
        private RelativeLayout btnOfflineSong;
        private ClassicTextView mDownloadSuccess;
        private ProgressWheel progressWheel;


        public ViewHolder(@NonNull View view) {
            super(view);
            songsLayout = view.findViewById(R.id.lin_songs_item_lyt);
            btnOfflineSong = view.findViewById(R.id.download_song);
            artistName = view.findViewById(R.id.txt_artist_name);
            favourite = view.findViewById(R.id.fav_btn);
            mFavouriteIcon = view.findViewById(R.id.fav_icon_tv);
            share = view.findViewById(R.id.share_btn);
            offlineSong = view.findViewById(R.id.download_icon_tv);
            arrowImage = view.findViewById(R.id.img_arrow);
            addplaylist = view.findViewById(R.id.btn_add_playlist);
            deleteSong = view.findViewById(R.id.img_delete_song);
            songTitle = view.findViewById(R.id.txt_song_name);
            songCountText = view.findViewById(R.id.txt_song_count);
            optionsLayout = view.findViewById(R.id.layout_options);
            playPauseButton = view.findViewById(R.id.btn_play_pause);
            showOptionsButton = view.findViewById(R.id.img_btn_options);
            progressWheel = view.findViewById(R.id.music_loading);
            mProgressContainer = view.findViewById(R.id.download_progress_view);
            mDownloadProgress = view.findViewById(R.id.media_download_progress);
            mDownloadSuccess = view.findViewById(R.id.download_success);
        }
    }

}

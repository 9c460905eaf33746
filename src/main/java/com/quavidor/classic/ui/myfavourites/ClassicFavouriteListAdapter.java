/*
 * Binds a list of favourited songs to recycled rows that each carry a play/pause button, a
 * favourite checkbox, an artist line and an expandable options strip with share, add-to-playlist
 * and download actions. onBindViewHolder rebuilds every row from its MediaModel and the current
 * media controller state, then re-attaches click listeners that report back through the three
 * callback interfaces passed to the constructor. The expanded/collapsed state lives on each
 * MediaModel, and the adapter tracks the single open row in mLastOpenedMenuPosition and
 * mLastVisibleItemHolder so that opening one menu collapses the previous one. Download progress
 * and status shown on a row are also read from the model on each bind.
 */
package com.quavidor.classic.ui.myfavourites;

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
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.play.MediaControllerProvider;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class ClassicFavouriteListAdapter extends RecyclerView.Adapter<ClassicFavouriteListAdapter.ViewHolder>{

    /**
     * Supplies the current MediaControllerCompat, which is read on every bind to decide whether a
     * row is the one currently playing.
     */
    private final MediaControllerProvider mMediaControllerProvider;
    private static final String TAG = ClassicFavouriteListAdapter.class.getSimpleName();
    private ArrayList<MediaModel> mFavouritesList;
    private OnListItemsClicked mOnListItemsClicked;
    private IOnSongsListItemClickListener mSongsItemClickListener;
    /**
     * Position of the row whose options strip is open, or -1 when none is; updateData and setData
     * reset it to -1 after replacing the list.
     */
    private int mLastOpenedMenuPosition = -1;
    /**
     * Holder of the last row whose options were shown; openMenu sets it, so a bind of an expanded
     * row also refreshes it. Used to collapse that row with animation when another row's menu
     * opens.
     */
    private ViewHolder mLastVisibleItemHolder;
    private ISongOptionsClick msongOptionsClick;
    private Context mContext;


    /**
     * Keeps the given list itself rather than a copy, so updateData and setData also change the
     * caller's list in place.
     */
    public ClassicFavouriteListAdapter(ArrayList<MediaModel> favouritesList, MediaControllerProvider mediaControllerProvider, Context context, IOnSongsListItemClickListener listener, ISongOptionsClick songOptionsClick, OnListItemsClicked onListItemsClicked) {
        mFavouritesList = favouritesList;
        mContext = context;
        mSongsItemClickListener = listener;
        msongOptionsClick = songOptionsClick;
        mOnListItemsClicked = onListItemsClicked;
        mMediaControllerProvider = mediaControllerProvider;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, null);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaModel mediaModel = mFavouritesList.get(position);
        setSongName(holder, mediaModel);

        if (mediaModel.isExpanded()) {
            ShowOptions(holder, false, position, null);
        } else {
            HideOptions(holder, false, position, null);
        }
        showCommentaryIcon(mediaModel, holder);
        hideFavouriteMenuIcon(holder);
        mediaControllerStateHandler(mediaModel, holder);
        handelMenuButtonClick(holder, position, mediaModel);
        handelPlayPauseButtonClick(holder, position, mediaModel);
        handelFavouriteStatus(holder, position, mediaModel);
        handelFavouriteButtonClick(holder, position, mediaModel);
        handelShareButtonClick(holder, mediaModel);
        handelAddToPlaylistButtonClick(holder, mediaModel);
        handelDownloadButtonClick(holder, position, mediaModel);
        handelDownloadStatus(holder, position, mediaModel);
        setArtistName(holder, mediaModel);
    }


    /**
     * Shows the commentary drawable at the end of the title for commentary songs, and clears it
     * otherwise so a recycled row does not keep an icon from its previous song.
     */
    private void showCommentaryIcon(MediaModel mediaModel, ClassicFavouriteListAdapter.ViewHolder holder) {
        if (((Song) mediaModel).isCommentary()) {
            Drawable commentory = ContextCompat.getDrawable(mContext, R.drawable.commentary);
            holder.songTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, commentory, null);
        } else {
            holder.songTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Maps the item's playback state to the row's visuals. Playing shows the pause image with the
     * playing text colour, buffering swaps the button for the loading wheel, and error, paused,
     * none, stopped and 777 all show the play image with the normal colour. Most rows get
     * STATE_NONE from getAudioPlayerState, so they fall into that last group.
     */
    private void mediaControllerStateHandler(MediaModel model, ViewHolder holder) {
        Context context = holder.artistName.getContext();
        final int audioState = getMediaPlayerState(model);
        switch (audioState) {
            case PlaybackStateCompat.STATE_ERROR:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_pause_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.playing_text));
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                holder.playPauseButton.setVisibility(View.GONE);
                holder.progressWheel.setVisibility(View.VISIBLE);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case 777:
                holder.progressWheel.setVisibility(View.GONE);
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
            default:
                // any other state leaves the loading wheel as it is
                holder.playPauseButton.setVisibility(View.VISIBLE);
                holder.playPauseButton.setImageResource(R.drawable.playlist_play_button);
                holder.songTitle.setTextColor(context.getResources().getColor(R.color.main_text_color));
                break;
        }
    }

    public ArrayList<? extends MediaModel> getSongsList() {
        return mFavouritesList;
    }

    private int getMediaPlayerState(MediaModel model) {
        return getAudioPlayerState(model);
    }

    /**
     * Returns the controller's real playback state only for the item whose id equals the media id
     * in the controller's current metadata. Every other item, and every item when there is no
     * controller or no metadata, gets STATE_NONE, so at most the matching row shows as playing or
     * buffering.
     */
    private int getAudioPlayerState(MediaModel model) {
        MediaControllerCompat mediaController = mMediaControllerProvider.getSupportableMediaController();
        if (mediaController != null
                && mediaController.getMetadata() != null) {
            String id = mediaController.getMetadata().getDescription().getMediaId();
            if (id != null && model.get_id() != null && id.equals(model.get_id())) {
                return mediaController.getPlaybackState().getState();
            }
        }

        return PlaybackStateCompat.STATE_NONE;
    }



    /**
     * A null name leaves the previous text on a recycled row, because the title is only written
     * when the name is non-null.
     */
    public void setSongName(ViewHolder holder, MediaModel mediaModel) {
        String mSongName = ((Song) mediaModel).getName();
        if (mSongName != null) {
            if (holder.songTitle != null) {
                holder.songTitle.setText(mSongName);
            }
        }
    }

    /**
     * Joins the artist names with ", " and drops the trailing separator. For example, {"A", "B"}
     * builds "A, B, ", and removing the last two characters gives "A, B". A null or empty array
     * leaves the cleared text.
     */
    private void setArtistName(ViewHolder holder, MediaModel model) {
        StringBuilder artistName = null;
        holder.artistName.setText("");
        // Artist text is cleared first and filled only when the song has at least one artist name.
        if (((Song) model).getArtistNames() != null && ((Song) model).getArtistNames().length > 0) {
            if (!TextUtils.isEmpty((Arrays.toString(((Song) model).getArtistNames())))) {
                artistName = new StringBuilder();
                for (String name : ((Song) model).getArtistNames()) {
                    artistName.append(name + ", ");
                }
            }

            String artistNameString = "";
            if (artistName != null) {
                if (artistName.length() > 0) {
                    artistNameString = artistName.substring(0, artistName.length() - 2);
                }
            }
            holder.artistName.setText(artistNameString);

        }
    }

    /**
     * Chooses the download widgets from the model's status code and also sets the model's
     * downloadClicked flag, which then drives the arrow image and selected state below. Codes 0
     * and 3 show the progress bar and set the flag. Code 1 shows the success view. Codes 2, 4 and
     * any other value show the plain download icon; all codes except 0 and 3 clear the flag.
     */
    private void handelDownloadStatus(ViewHolder holder, int position, MediaModel mediaModel) {
        int downloadStatus = mediaModel.getDownloadStatus();
        Log.e(TAG,"Download Status "+downloadStatus);
        switch (downloadStatus) {
            case 0:
                showProgressView(holder);
                mediaModel.setDownloadClicked(true);
                updateProgress(holder, 95);
                break;
            case 1:
                hideProgressView(holder);
                showUpdateSuccess(holder);
                mediaModel.setDownloadClicked(false);
                break;
            case 2:
                hideProgressView(holder);
                mediaModel.setDownloadClicked(false);
                break;
            case 3:
                // Progress is capped at 95. For example, a reported 120 displays as 95 and 40
                // displays as 40; code 0 always shows 95.
                showProgressView(holder);
                int progress = mediaModel.getDownloadProgress();

                mediaModel.setDownloadClicked(true);
                if (progress >= 95) {
                    updateProgress(holder, 95);
                } else {
                    updateProgress(holder, progress);
                }
                break;
            case 4:
                hideProgressView(holder);
                mediaModel.setDownloadClicked(false);
                break;
            default:
                hideProgressView(holder);
                mediaModel.setDownloadClicked(false);
                break;
        }

        // Because the flag was set in the switch above, the arrow drawable and the selected state
        // of the download button always match the status code.
        if (mediaModel.isDownloadClicked()) {
            holder.arrowImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_offline_selected));
            holder.btnOfflineSong.setSelected(true);
        } else {
            holder.arrowImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow));
            holder.btnOfflineSong.setSelected(false);
        }
    }

    public void updateProgress(ViewHolder holder, int progress){
        holder.mDownloadProgress.setProgress(progress);
    }

    /**
     * showProgressView, hideProgressView and showUpdateSuccess each make exactly one of the
     * progress container, the download icon and the success text visible and hide the other two.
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



    @Override
    public int getItemCount() {
        return mFavouritesList.size();
    }

    /**
     * The click is ignored when the database already records status 1 for this song and the
     * current user. Otherwise the song listener starts the download and the position callback is
     * told. notifyDataSetChanged rebinds all rows so handelDownloadStatus can reflect the new
     * status. When allowSampling refuses, the usage-over dialog is requested through
     * NotificationManager instead.
     */
    private void handelDownloadButtonClick(final ViewHolder holder, final int position, final MediaModel song) {
        holder.offlineDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, true)) {

                    // already downloaded
                    if (DatabaseHelper.getHelperInstance(mContext).getDownloadStatus(song.get_id(), ClassicUtil.getUserId(mContext)) == 1) {
                        return;
                    }
                    mSongsItemClickListener.onSongDownloadClicked(song);
                    mOnListItemsClicked.onDownloadButtonClicked(position);
                    notifyDataSetChanged();
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * Add-to-playlist and share both go through ISongOptionsClick with a SongOptions value, and
     * both show the usage-over dialog when allowSampling refuses.
     */
    private void handelAddToPlaylistButtonClick(final ViewHolder holder, final MediaModel song) {
        holder.addplaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    Log.d("PLAYLIST", "Adapter Playlist Item Clicked");
                    msongOptionsClick.SongOptionClicked(song, SongOptions.ADDTOPLAYLIST);
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    private void handelShareButtonClick(final ViewHolder holder, final MediaModel song) {
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    msongOptionsClick.SongOptionClicked(song, SongOptions.SHARE);
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    /**
     * The CheckBox has already toggled itself when onClick runs, so isChecked is the new state:
     * unchecked reports an unfavourite and checked reports a favourite. The model is updated to
     * match, and all rows are rebound. With no network only a popup is shown and the model is left
     * alone, so the next bind resets the box from isSongFavourited.
     */
    private void handelFavouriteButtonClick(final ViewHolder holder, final int position, final MediaModel song) {
        holder.favouriteSelectionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClassicUtil.allowSampling(mContext, false)) {
                    if (ClassicUtil.isNetworkConnected(mContext)) {
                        boolean isChecked = ((CheckBox) view).isChecked();
                        if (!isChecked) {
                            mOnListItemsClicked.onUnFavouritClicked(song.get_id(), position);
                            song.setSongFavourited(false);
                            notifyDataSetChanged();
                        } else {
                            mOnListItemsClicked.onFavouritClicked(song.get_id(), position);
                            song.setSongFavourited(true);
                            notifyDataSetChanged();
                        }
                    } else {
                        ClassicUtil.showPopupMessage(mContext,
                                                         mContext.getString(R.string.no_internet_connection), mContext.getString(R.string.internet_connection_message));
                    }
                } else {
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_USAGE_OVER_DIALOG, null);
                }
            }
        });
    }

    private void handelFavouriteStatus(ViewHolder holder, int position, MediaModel mediaModel) {
        if (mediaModel.isSongFavourited()){
            holder.favouriteSelectionIcon.setChecked(true);
        }else{
            holder.favouriteSelectionIcon.setChecked(false);
        }
    }

    /**
     * Tapping the play/pause button or anywhere in the song row does the same thing: it passes the
     * song's id, the whole list, the song and its bind-time position to onItemClick.
     */
    private void handelPlayPauseButtonClick(ViewHolder holder, final int position, final MediaModel song) {
        holder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSongsItemClickListener != null) {
                    mSongsItemClickListener.onItemClick(song.get_id(), mFavouritesList, song, position);
                }

            }
        });
        holder.songsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSongsItemClickListener != null) {
                    mSongsItemClickListener.onItemClick(song.get_id(), mFavouritesList, song, position);
                }

            }
        });
    }

    /**
     * Keeps at most one options strip open. Example: the strip at row 3 is open and row 5's button
     * is tapped. Row 3's model is collapsed and its holder animated shut. Then row 5 is toggled
     * open, mLastOpenedMenuPosition becomes 5, and the loop clears isExpanded on every other
     * model.
     */
    private void handelMenuButtonClick(final ViewHolder holder, final int position, final MediaModel song) {
        holder.showOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastOpenedMenuPosition != -1 && mLastOpenedMenuPosition != position) {
                    MediaModel model = mFavouritesList.get(mLastOpenedMenuPosition);
                    if (model != null) {
                        model.setIsExpanded(false);
                        // Closing the previous row and resetting the tracking fields happen only
                        // when its holder is still recorded; otherwise only its model flag is
                        // cleared here.
                        if (mLastVisibleItemHolder != null) {
                            HideOptions(mLastVisibleItemHolder, true, mLastOpenedMenuPosition, mOnListItemsClicked);
                            mLastVisibleItemHolder = null;
                            mLastOpenedMenuPosition = -1;
                        }
                    }

                }
                // Expanded state is flipped on the model first, so that any later rebind of this
                // row shows the strip in the same state the animation leaves it in.
                song.setIsExpanded(!song.isExpanded());
                if (song.isExpanded()) {
                    ShowOptions(holder, true, position, mOnListItemsClicked);
                    mLastOpenedMenuPosition = position;
                } else {
                    HideOptions(holder, true, position, mOnListItemsClicked);
                    mLastOpenedMenuPosition = -1;
                }

                for (int i = 0; i < mFavouritesList.size(); i++) {
                    if (position != i) {
                        mFavouritesList.get(i).setIsExpanded(false);
                    }
                }
            }
        });
    }

    /**
     * The favourite button inside the options strip is hidden on every row; favouriting on this
     * list goes through the checkbox.
     */
    private void hideFavouriteMenuIcon(ViewHolder holder) {
        holder.favourite.setVisibility(View.GONE);
    }

    /**
     * Returns the same live list that getSongsList returns, so changes made by a caller show up in
     * the adapter.
     */
    public ArrayList<MediaModel> getAdapterData() {
        return mFavouritesList;
    }

    /**
     * A null or empty argument leaves the current data untouched, so this method cannot clear the
     * list.
     */
    public void updateData(ArrayList<? extends MediaModel> songsList) {
        if (songsList != null && songsList.size() > 0) {
            mFavouritesList.clear();
            mFavouritesList.addAll(songsList);
            notifyDataSetChanged();
            mLastOpenedMenuPosition = -1;
        }
    }

    /**
     * Works like updateData but first marks every incoming model as favourited, so the favourite
     * checkbox is checked on every row after the rebind.
     */
    public void setData(ArrayList<? extends MediaModel> songsList) {
        if (songsList != null && songsList.size() > 0) {
            ArrayList<MediaModel> songs = new ArrayList<>();
            for (MediaModel model : songsList){
                    model.setSongFavourited(true);
                    songs.add(model);
            }
            mFavouritesList.clear();
            mFavouritesList.addAll(songs);
            notifyDataSetChanged();
            mLastOpenedMenuPosition = -1;
        }
    }


    /**
     * ShowOptions and HideOptions change the strip's visibility and height, then switch the menu
     * button between its horizontal and vertical ellipsis images.
     */
    public void ShowOptions(ViewHolder holder, boolean animate, int position, OnListItemsClicked onListItemsClicked) {
        openMenu(holder, animate, position, onListItemsClicked);
        holder.showOptionsButton.setImageResource(R.drawable.ellipse_h);
    }


    public void HideOptions(ViewHolder holder, boolean animate, int position, OnListItemsClicked onListItemsClicked) {
        collapseMenu(holder, animate, position, onListItemsClicked);
        holder.showOptionsButton.setImageResource(R.drawable.ellipse_v);
    }

    /**
     * With animation, the strip is measured with UNSPECIFIED specs to find its natural height. Its
     * height is then animated from 0 to that value, and onMoreButtonClicked fires when the
     * animation ends. Without animation it is simply set to WRAP_CONTENT.
     */
    private void openMenu(final ViewHolder holder, boolean animate, final int position, final OnListItemsClicked onListItemsClicked) {
        if (animate) {
            holder.optionsLayout.setVisibility(View.VISIBLE);
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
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
        mLastVisibleItemHolder = holder;
    }

    /**
     * With animation, the height shrinks from its current value to 0, and the strip is set to GONE
     * and onMoreButtonClicked fires only when the animation ends. Without animation the strip is
     * hidden at once and its height is left as is; a later non-animated open sets WRAP_CONTENT
     * again.
     */
    private void collapseMenu(final ViewHolder holder, boolean animate, final int position, final OnListItemsClicked onListItemsClicked) {
        if (animate) {
            ValueAnimator mAnimator = slideAnimator(holder.optionsLayout.getHeight(), 0, holder.optionsLayout);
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
     * Writes each animated integer into the view's layout height and reassigns the layout params,
     * which makes the view lay itself out again on every frame.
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

    public static class ViewHolder extends
            RecyclerView.ViewHolder {
        private ClassicTextView addPlaylist;
        private View songsLayout;
        private RelativeLayout btnOfflineSong;
        private ClassicTextView artistName;
        private ClassicTextView songCountText;
        private CheckBox favouriteSelectionIcon;
        private RelativeLayout favourite;
        private RelativeLayout share;
        private ImageView deleteSong;
        private RelativeLayout offlineDownload;
        private RelativeLayout addplaylist;
        private TextView songTitle;
        private ClassicTextView mFavouriteIcon;
        private ClassicTextView offlineSong;
        private ImageView arrowImage;
        private LinearLayout optionsLayout;
        private ImageView showOptionsButton;
        private ImageButton playPauseButton;
        private ProgressWheel progressWheel;
        private LinearLayout mProgressContainer;
        private ProgressBar mDownloadProgress;
        private ClassicTextView mDownloadSuccess;


        public ViewHolder(View rowView) {
            super(rowView);
            songsLayout = rowView.findViewById(R.id.lin_songs_item_lyt);
            btnOfflineSong = rowView.findViewById(R.id.download_song);
            // The artist name is looked up inside the song row layout rather than the whole row
            // view.
            artistName = songsLayout.findViewById(R.id.txt_artist_name);
            favouriteSelectionIcon = rowView.findViewById(R.id.fav_icon);
            // The favourite checkbox is made visible on every row this holder creates.
            favouriteSelectionIcon.setVisibility(View.VISIBLE);
            addplaylist = rowView.findViewById(R.id.btn_add_playlist);
            share = rowView.findViewById(R.id.share_btn);
            offlineDownload = rowView.findViewById(R.id.download_song);
            mFavouriteIcon = rowView.findViewById(R.id.fav_icon_tv);
            favourite = rowView.findViewById(R.id.fav_btn);
            offlineSong = rowView.findViewById(R.id.download_icon_tv);
            arrowImage = rowView.findViewById(R.id.img_arrow);
            songTitle = rowView.findViewById(R.id.txt_song_name);
            optionsLayout = rowView.findViewById(R.id.layout_options);
            playPauseButton = rowView.findViewById(R.id.btn_play_pause);
            showOptionsButton = rowView.findViewById(R.id.img_btn_options);
            progressWheel = (ProgressWheel) rowView.findViewById(R.id.music_loading);
            mProgressContainer = (LinearLayout) rowView.findViewById(R.id.download_progress_view);
            mDownloadProgress = (ProgressBar) rowView.findViewById(R.id.media_download_progress);
            mDownloadSuccess = (ClassicTextView) rowView.findViewById(R.id.download_success);
        }
    }


    /**
     * Implemented by the screen that hosts the list. Positions are the adapter positions captured
     * when the row was bound. onMoreButtonClicked fires only at the end of an animated open or
     * close.
     */
    public interface OnListItemsClicked {
        void onMoreButtonClicked(int position);

        void onFavouritClicked(String trackId, int position);

        void onUnFavouritClicked(String trackId, int position);

        void onDownloadButtonClicked(int position);
    }
}

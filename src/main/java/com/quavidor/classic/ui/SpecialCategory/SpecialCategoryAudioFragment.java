/*
 * Shows a scrollable list of audio songs for one category screen, whose mode comes from the
 * FragmentType in the arguments. In theme-of-day mode the songs and picture come from the Story
 * argument and nothing is fetched. Every other mode validates the token and then fetches pages
 * from the server. Film mode also splits each response into commentary and non-commentary lists
 * and offers a raaga filter spinner that triggers reloads. The stored commentary preference
 * decides which list the adapter shows as primary and which it holds as complementary. Playback,
 * favourite and download callbacks from the base player fragment refresh the adapter, with
 * download state read from the local database.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ArtistSongs;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.FilmLanguage;
import com.quavidor.classic.model.FilmSongs;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RaagaFilter;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.SpecialCategory;
import com.quavidor.classic.model.Story;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.custom.BlurTransformation;
import com.quavidor.classic.ui.custom.RoundedCornersTransformation;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.myplaylist.ClassicPlaylistAdapter;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.pagination.LoadMoreItemRecyclerViewScrollListener;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUrlUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the adapter's click, options and song-option listener and also the raaga
 * spinner's selection listener, so list taps, row menus and filter changes are all handled in this
 * class.
 */
public class SpecialCategoryAudioFragment extends BasePlayerFragment implements IOnSongsListItemClickListener, ClassicPlaylistAdapter.OnListItemsClicked, ISongOptionsClick, AdapterView.OnItemSelectedListener {
    /**
     * Bundle key for the language argument. The first factory stores a String under it and the
     * film factory stores a FilmLanguage parcelable; onAttach reads it back with getParcelable.
     */
    private static final String LANGUAGE = "language";
    /**
     * Recycler view root component
     */
    private RecyclerView mRecommendationRecyclerView;
    /**
     * Header image view; it receives either the blurred theme picture (loadBlurImage) or the
     * category banner (setAudioBannerImage).
     */
    private ImageView mSpecialCategory;
    private ImageView mThemeImageView;
    private ClassicPlaylistAdapter mRecommendationSongAdapter;
    private ClassicTextView mTxtNoRecordMessage;
    private ImageView mNothingFoundImage;
    private ProgressWheel mLoadingProgress;
    /**
     * Category id from the arguments; it is put into the special-category URL and sent as ref_id
     * in the screen-visit event.
     */
    private String mRecommendationId;
    private BaseFragment.FragmentType mFragmentType;
    private GridLayoutManager mLayoutManager;
    /**
     * Adapter position of the row whose more button was last clicked; it stays -1 until then, and
     * updateDownloadInfo does nothing while it is negative.
     */
    private int mOpenedMenuPosition = -1;

    /**
     * Becomes true once the scroll listener asks for a further page; after that the success
     * handlers append rows instead of replacing the list.
     */
    private boolean mIsPagination = false;

    private LinearLayout mFilmOptionContainer;
    /**
     * Selected raaga id; empty means no raaga filter. Spaces are sent as %20 when it goes into the
     * film URL.
     */
    private String mRaagaID = "";
    private String mScreenName;
    /**
     * Spinner entries: index 0 is the prompt, index 1 is "all", and each later index holds one
     * raaga of the current language.
     */
    private ArrayList<RaagaFilter> mRaagas;
    private FilmLanguage mLanguage;
    private static final String TAG = SpecialCategoryAudioFragment.class.getSimpleName();
    /**
     * Commentary and non-commentary film songs accumulated across pages; onItemSelected clears
     * both before a filtered reload.
     */
    private ArrayList<Song> mCommentarySongs = new ArrayList<>();
    private ArrayList<Song> mNonCommentarySongs = new ArrayList<>();
    private BitmapPool mPool;
    private RelativeLayout mThemeBannerContainer;
    /**
     * Story passed by the theme factory; it supplies both the song list and the banner picture.
     */
    private Story mThemeOfDayResponse;
    private RelativeLayout mRecommendationHeaderContainer;
    private RelativeLayout mCommentaryContainer;
    private ToggleButton mCommentaryToggle;
    private Spinner mSongFilter;
    /**
     * Stays -1 until a real raaga (index 2 or higher) has been picked; onItemSelected reloads only
     * once it is non-negative.
     */
    private int mCategoryCurrentSelection = -1;
    private ArrayList<Song> mThemeSongList = new ArrayList<>();

    /**
     * Factory for id-based categories; the language is stored as a plain String under LANGUAGE.
     */
    public static SpecialCategoryAudioFragment newInstance(BaseFragment.FragmentType categoryType, String id, String language) {
        SpecialCategoryAudioFragment fragment = new SpecialCategoryAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putString("special_category_id", id);
        bundle.putSerializable("fragment_type", categoryType);
        bundle.putString(LANGUAGE, language);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for film mode: it carries a FilmLanguage (which getFilmySongs and initFilter
     * dereference) and no category id.
     */
    public static SpecialCategoryAudioFragment newInstance(BaseFragment.FragmentType categoryType, FilmLanguage language) {
        SpecialCategoryAudioFragment fragment = new SpecialCategoryAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_type", categoryType);
        bundle.putParcelable(LANGUAGE, language);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Factory for theme-of-day mode; onCreateView reads songs and picture from the Story instead
     * of calling the server.
     */
    public static SpecialCategoryAudioFragment newInstance(BaseFragment.FragmentType categoryType, Story story, String id) {
        SpecialCategoryAudioFragment fragment = new SpecialCategoryAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fragment_type", categoryType);
        bundle.putString("special_category_id", id);
        bundle.putParcelable("theme_of_day_response", story);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Arguments are copied into fields here so mFragmentType and the other fields are set before
     * onCreateView uses them; any key that is absent leaves its field null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mRecommendationId = getArguments().getString("special_category_id");
            mFragmentType = (BaseFragment.FragmentType) getArguments().getSerializable("fragment_type");
            mLanguage = (FilmLanguage) getArguments().getParcelable(LANGUAGE);
            mThemeOfDayResponse = getArguments().getParcelable("theme_of_day_response");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recommendations_audio, container, false);
        // initUi must run first: it creates the recycler view and layout manager that
        // setSongAdapter and setPagination attach to.
        initUi(view);
        setSongAdapter();
        // Theme mode needs no request, because the Story already holds the songs.
        if(mFragmentType.equals(BaseFragment.FragmentType.THEME_OF_DAY)){
            initBannerImageForTheme(view);
            mThemeSongList = mThemeOfDayResponse.getSongs();
            // The same picture feeds the rounded banner through a density-adjusted URL and the
            // blurred header through the raw URL; the banner call must come first because it sets
            // mPool, which the blur transform uses.
            setThemeOfDayBannerImage(ClassicUtil.getImageDensityUrlCategory(getActivity(), mThemeOfDayResponse.getPicture()));
            loadBlurImage(mThemeOfDayResponse.getPicture());
            updateRecommendationAdapterWithThemeData();
        }else{
            // Loads the first page at offset 0, then attaches the scroll listener for later pages;
            // initFilter only acts in FILM mode.
            getSpecialCategory(0);
            setPagination();
            initFilter();
        }
        return view;
    }

    /**
     * Makes the theme banner visible and finds its image view, which setThemeOfDayBannerImage
     * loads into.
     */
    private void initBannerImageForTheme(View view) {
        mThemeBannerContainer.setVisibility(View.VISIBLE);
        mThemeImageView = view.findViewById(R.id.theme_of_day_banner_image);
    }

    /**
     * An empty URL leaves the banner blank. Otherwise the Glide bitmap pool is stored in mPool for
     * later reuse by loadBlurImage, and the image is loaded with a rounded-corners transform and a
     * fade-in animation.
     */
    private void setThemeOfDayBannerImage(String imageUrl){
        if(!TextUtils.isEmpty(imageUrl)) {

            mPool = Glide.get(getActivity()).getBitmapPool();
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(mPool, 30,0);

            Glide.with(getActivity())
                    .load(imageUrl)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .apply(new RequestOptions().transform(roundedCornersTransformation))
                    .listener(new RequestListener<Drawable>() {
                        // Both listener methods return false, so Glide carries on with its default
                        // handling and sets the image or error on the target itself.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .into(mThemeImageView);
        }
    }

    /**
     * Does nothing before the adapter exists. Otherwise it reveals the commentary toggle if any
     * theme song is commentary, then hands the whole list to the adapter unsplit.
     */
    private void updateRecommendationAdapterWithThemeData() {
        if(mRecommendationSongAdapter == null)
            return;
        checkForCommentarySongs(mThemeSongList);
        mRecommendationSongAdapter.setDataToList(mThemeSongList);
    }

    /**
     * Each item is cast to Song. The loop stops at the first commentary song; the container is
     * only ever made visible here, never hidden.
     */
    private void checkForCommentarySongs(ArrayList<? extends MediaModel> songsList) {
        for (MediaModel mediaModel : songsList){
            if(((Song)mediaModel).isCommentary()){
                mCommentaryContainer.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void initUi(View view) {

        mRecommendationRecyclerView = view.findViewById(R.id.recycler_view_recommendation);
        RecyclerView.ItemAnimator itemAnimator = mRecommendationRecyclerView.getItemAnimator();
        // With change animations off, rows updated through notifyItemChanged (as
        // updateDownloadInfo does for progress) redraw in place without the default cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // A grid with a span count of 1, so it lays out as a single column; updateDownloadInfo and
        // onMoreButtonClicked rely on this manager for positions.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecommendationRecyclerView.setLayoutManager(mLayoutManager);

        mFilmOptionContainer = view.findViewById(R.id.film_option_layout);
        mTxtNoRecordMessage = view.findViewById(R.id.txt_empty_list);
        mNothingFoundImage = view.findViewById(R.id.nothing_found);
        mLoadingProgress = view.findViewById(R.id.favourites_loading);
        mSpecialCategory = view.findViewById(R.id.recommendation_header);
        mThemeBannerContainer = view.findViewById(R.id.theme_of_day_banner_container);
        mCommentaryContainer = view.findViewById(R.id.commentary_container);
        mRecommendationHeaderContainer = view.findViewById(R.id.recommendation_header_container);
        // These three modes start without the header; handelRecommendationSuccess can make it
        // visible again after an empty view.
        if(mFragmentType == BaseFragment.FragmentType.WHATS_NEW || mFragmentType == BaseFragment.FragmentType.FILM || mFragmentType == BaseFragment.FragmentType.CLASSICAL_TALENT) {
            mRecommendationHeaderContainer.setVisibility(View.GONE);
        }
        mSongFilter = view.findViewById(R.id.filter);
        mCommentaryToggle = view.findViewById(R.id.toggleButton);
        // Saves the new preference first so that updateSongAdapter and closeMenu both read the new
        // value: the lists swap roles, then rows of the list now shown are collapsed.
        mCommentaryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClassicUtil.setIsCommentaryEnabled(getActivity(), isChecked);
                updateSongAdapter();
                closeMenu();
            }
        });

        // setChecked fires the listener only when the stored value differs from the current state.
        // setSongAdapter has not run yet, so updateSongAdapter finds a null adapter and returns at
        // once.
        mCommentaryToggle.setChecked(ClassicUtil.isCommentaryEnabled(getActivity()));
        setNotificationCount(view, ClassicUtil.getNotificationCount(getActivity()));
    }

    /**
     * The header is set to half opacity even when the URL is empty. The blur transform uses mPool,
     * which setThemeOfDayBannerImage filled just before.
     */
    private void loadBlurImage(String imageUrl) {
        mSpecialCategory.setAlpha(0.5f);
        if(!TextUtils.isEmpty(imageUrl)){
            Glide.with(getActivity())
                    .load(imageUrl)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .apply(new RequestOptions().transform(new BlurTransformation(getActivity(), mPool, 10, 2)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .transition(GenericTransitionOptions.with(R.anim.fade_in))
                    .into(mSpecialCategory);
        }
    }



    /**
     * Picks the list that matches the current preference and clears the expanded flag on each of
     * its songs; with both lists empty it does nothing.
     */
    private void closeMenu() {
        ArrayList<Song> songsList = ClassicUtil.isCommentaryEnabled(getActivity()) ? mCommentarySongs : mNonCommentarySongs;
        if (songsList != null) {
            for (Song song : songsList) {
                song.setIsExpanded(false);
            }
        }
    }

    /**
     * The adapter starts empty and gets this fragment in three listener roles; songs arrive later
     * through setDataToList or updateData.
     */
    private void setSongAdapter() {
        mRecommendationSongAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(), new ArrayList<MediaModel>(), getActivity(), this,
                this, null, this, mFragmentType);
        mRecommendationRecyclerView.setAdapter(mRecommendationSongAdapter);
    }

    /**
     * Null metadata, or no adapter yet, means there is nothing to redraw; otherwise every row
     * rebinds.
     */
    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        if (mRecommendationSongAdapter == null) {
            return;
        }
        mRecommendationSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Playback and favourite changes rebind the whole list rather than single rows.
        mRecommendationSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mRecommendationSongAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateNotificationCount(int notificationCount) {
        // Redraws the notification badge on the fragment's root view.
        setNotificationCount(getView(), notificationCount);
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mRecommendationSongAdapter.notifyDataSetChanged();
    }

    /**
     * The update is posted to the UI thread before the adapter is touched. Film songs use the
     * both-ids offline check in setDownloadStatusForFilmySong; other modes go through
     * addDownloadIdSong on a copy of the adapter data.
     */
    @Override
    protected void onDownloadStatusChanged(final Notification notification, Bundle extras) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecommendationSongAdapter != null) {
                        ArrayList tempList = new ArrayList<>(mRecommendationSongAdapter.getAdapterData());
                        // The activity is checked again inside the runnable because it runs later
                        // and the fragment may have detached by then.
                        if (getActivity() == null) {
                            return;
                        }
                        if (getView() != null && mFragmentType == BaseFragment.FragmentType.FILM) {
                            mRecommendationSongAdapter.updateData(setDownloadStatusForFilmySong(tempList));
                        } else {
                            mRecommendationSongAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), tempList));
                        }
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In film mode the toggle is re-synced with the stored preference; a changed value fires
        // the listener, which swaps the lists. The visit event is logged on each resume while the
        // fragment is added.
        if (isAdded()) {
            if (getView() != null && mFragmentType == BaseFragment.FragmentType.FILM) {
                mCommentaryToggle.setChecked(ClassicUtil.isCommentaryEnabled(getActivity()));
            }
            logScreenVisitEvent();
        }
    }

    /**
     * screen_type comes from the mode, and a mode not listed leaves it out. tab_name becomes
     * "Audios_" plus the language text when a language is set, for example "Audios_X" for text X,
     * and plain "Audios" otherwise.
     */
    private void logScreenVisitEvent() {
        Bundle params = new Bundle();
        if (mFragmentType == BaseFragment.FragmentType.MY_RECOMMENDATION) {
            params.putString("screen_type", "recommendationDetail");
        } else if (mFragmentType == BaseFragment.FragmentType.WHATS_NEW) {
            params.putString("screen_type", "whatsnew");
        } else if (mFragmentType == BaseFragment.FragmentType.FILM) {
            params.putString("screen_type", "filmusic");
        } else if (mFragmentType == BaseFragment.FragmentType.THEME_OF_DAY) {
            params.putString("screen_type", "themeDetail");
        } else if (mFragmentType == BaseFragment.FragmentType.CLASSICAL_TALENT) {
            params.putString("screen_type", "classicalTalent");
        }

        params.putString("screen_name", mScreenName);
        params.putString("tab_name", (mLanguage != null ? "Audios" +"_"+ mLanguage.getText() : "Audios"));
        params.putString("ref_id", mRecommendationId);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(params);
    }

    @Override
    protected void updateDownloadInfo() {
        // Film mode is skipped here; its offline state comes from setDownloadStatusForFilmySong
        // instead.
        if (mFragmentType == BaseFragment.FragmentType.FILM) {
            return;
        }
        // Runs only after a row menu has been opened. Every song gets its stored status, but only
        // the opened row is redrawn; counter tracks the adapter index that matches each song.
        if (mOpenedMenuPosition >= 0 && getActivity() != null && mRecommendationSongAdapter != null) {
            ArrayList<MediaModel> songs = mRecommendationSongAdapter.getAdapterData();

            if (!songs.isEmpty()) {
                int counter = 0;
                for (MediaModel song : songs) {
                    int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(song.get_id(), ClassicUtil.getUserId(getActivity()));
                    song.setDownloadStatus(status);
                    // 3 marks a download in progress
                    if (status == 3) {
                        int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), song.get_id(), song.getDownloadId());
                        song.setDownloadProgress(progress);
                        if (mOpenedMenuPosition == counter) {
                            mRecommendationSongAdapter.notifyItemChanged(counter);
                        }
                    }
                    counter++;
                }
            }
        }
    }

    /**
     * With no playback state the tap is ignored. Idle, stopped, error and paused states start
     * playback of the adapter's song list at songId. While playing or buffering, tapping the
     * current song pauses it and tapping another switches to it. An empty songId never starts
     * playback.
     */
    @Override
    public void onItemClick(String songId, ArrayList<MediaModel> songList, MediaModel item, int position) {
        PlaybackStateCompat playbackStateCompat = getPlaybackState();
        if (playbackStateCompat == null) {
            return;
        }
        int state = playbackStateCompat.getState();

        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if (!TextUtils.isEmpty(songId)) {
                    playFromMediaId(mRecommendationSongAdapter.getSongsList(), songId, false);
                }
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                if (!TextUtils.isEmpty(songId)) {
                    playFromMediaId(mRecommendationSongAdapter.getSongsList(), songId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(songId)) {
                    pause();
                } else if (!TextUtils.isEmpty(songId)) {
                    playFromMediaId(mRecommendationSongAdapter.getSongsList(), songId, false);
                }
                break;
        }
    }

    /**
     * With the Wi-Fi-only setting on, a download starts only on Wi-Fi and a popup explains
     * otherwise. With it off, Wi-Fi or mobile data both work, and with neither connected nothing
     * is shown. A failed startDownload shows a popup either way.
     */
    @Override
    public void onSongDownloadClicked(MediaModel media) {
        Song song = (Song) media;
        Log.d("URL","Downloaxd URL" + song.getProgressiveURL());
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }

    /**
     * Remembers the row for updateDownloadInfo. When that row is the last visible one, the list
     * scrolls to it so the row comes fully into view.
     */
    @Override
    public void onMoreButtonClicked(int position) {
        mOpenedMenuPosition = position;
        int lastVisibalePosition = mLayoutManager.findLastVisibleItemPosition();
        if (mLayoutManager != null && mOpenedMenuPosition == lastVisibalePosition) {
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mRecommendationRecyclerView.smoothScrollToPosition(mOpenedMenuPosition);
        }
    }

    @Override
    public void onDownloadButtonClicked(int position) {
        // Re-attaches download ids across the whole list after any row's download button, not only
        // the clicked one.
        if (mRecommendationSongAdapter != null) {
            ArrayList<MediaModel> tempList = mRecommendationSongAdapter.getAdapterData();
            mRecommendationSongAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), tempList));
        }
    }

    /**
     * The caller sets this before the fragment resumes; it is used only as screen_name in the
     * visit event.
     */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }


    private void hideSongProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showSongProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Pages are requested 15 rows apart: page 2, for example, asks for offset 30. The flag is set
     * before the call so the success handlers append rather than replace.
     */
    private void setPagination() {
        mRecommendationRecyclerView.addOnScrollListener(new LoadMoreItemRecyclerViewScrollListener(null, mLayoutManager) {

            @Override
            public void onLoadMore(int page) {

                mIsPagination = true;
                getSpecialCategory(page * 15);
            }
        });
    }

    /**
     * Offline, only the no-network dialog appears and no spinner is shown. Online, the spinner
     * shows, the token is validated, and then the film or generic request runs. If validation
     * fails, the user is signed out. Both callbacks return early once the fragment is detached.
     */
    private void getSpecialCategory(final int offset) {
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showSongProgressWheel();
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }

                    if (mFragmentType == BaseFragment.FragmentType.FILM) {
                        getFilmySongs(offset);
                    } else {
                        getSpecialCategoryAudioList(offset);
                    }
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            },TAG);
        } else {
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    private void getSpecialCategoryAudioList(final int offset) {
        // The URL carries the mode, the media kind "audio", the category id and the offset.
        String url = UrlConstants.getSpecialCategoryUrl(mFragmentType, "audio", mRecommendationId, offset);
        // Classical talent responses parse as ArtistSongs and all other modes as SpecialCategory;
        // both share the same error path.
        if(mFragmentType.equals(BaseFragment.FragmentType.CLASSICAL_TALENT)){
            GsonRequest<ArtistSongs> request = new GsonRequest<>(Request.Method.GET, url, ArtistSongs.class, null,
                    handelClassicalTalentVideoListSuccess(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) {
                                return;
                            }
                            handelGetSongError(error, offset);
                        }
                    });

            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        }else{
            GsonRequest<SpecialCategory> request = new GsonRequest<>(Request.Method.GET, url, SpecialCategory.class, null,
                    handelSongsListSuccess(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) {
                                return;
                            }
                            handelGetSongError(error, offset);
                        }
                    });

            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        }
    }

    private void getFilmySongs(final int offset) {
        // mLanguage comes from the film factory. Spaces in the raaga id are encoded, so an id "a
        // b" is sent as "a%20b"; an empty id means no filter.
        String url = UrlConstants.getFilmSongUrl(offset, mLanguage.getLanguage(), mRaagaID.replace(" ", "%20"));
        GsonRequest<FilmSongs> request = new GsonRequest<>(Request.Method.GET, url, FilmSongs.class, null,
                new Response.Listener<FilmSongs>() {
                    @Override
                    public void onResponse(FilmSongs response) {
                        if (!isAdded()) {
                            return;
                        }
                        handelGetSongSuccess(response, offset);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        handelGetSongError(error, offset);
                    }
                });

        VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * A failed later page only hides the spinner and keeps the rows already shown. A failed first
     * page hides the list, and it hides the filter row only when no raaga is selected.
     */
    private void handelGetSongError(VolleyError error, int offset) {
        hideSongProgressWheel();
        if (offset > 0) {
            return;
        }
        mRecommendationRecyclerView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(mRaagaID)) {
            mFilmOptionContainer.setVisibility(View.GONE);
        }
        // A server message under "meta" wins. Otherwise WHATS_NEW and FILM get the no-data text,
        // MY_RECOMMENDATION gets its own error text, and other modes end with the list hidden and
        // no empty view.
        ErrorMessage errorMessage = getVolleyError(error);
        if (errorMessage != null) {
            showEmptyView(errorMessage.getDebugMessage());
        } else {
            switch (mFragmentType) {
                case WHATS_NEW:
                case FILM: {
                    showEmptyView(getString(R.string.no_data_found));
                    break;
                }
                case MY_RECOMMENDATION: {
                    showEmptyView(getString(R.string.recommendation_error));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Later pages are merged through addSongsToAdapter. For the first page, the emptiness check
     * uses the size of this response's list for the active mode, not the accumulated list. The
     * other list is still passed to the adapter as complementary data, so a toggle can swap it in.
     */
    private void handelGetSongSuccess(FilmSongs filmSongs, int offset) {
        hideSongProgressWheel();
        mRecommendationRecyclerView.setVisibility(View.VISIBLE);
        mTxtNoRecordMessage.setVisibility(View.GONE);
        mNothingFoundImage.setVisibility(View.GONE);
        if (offset > 0) {
            addSongs(filmSongs);
            addSongsToAdapter();
        } else {
            addSongs(filmSongs);
            if (ClassicUtil.isCommentaryEnabled(getActivity())) {
                if (filmSongs.getData().getCommentarySong().size() > 0) {
                    hideEmptyView();
                    mRecommendationSongAdapter.setDataToList(setDownloadStatusForFilmySong(mCommentarySongs));
                    mRecommendationSongAdapter.setComplementaryDataToList(setDownloadStatusForFilmySong(mNonCommentarySongs));
                } else {
                    showEmptyView(getString(R.string.no_data_found));
                }
            } else {
                if (filmSongs.getData().getNonCommentarySong().size() > 0) {
                    hideEmptyView();
                    mRecommendationSongAdapter.setDataToList(setDownloadStatusForFilmySong(mNonCommentarySongs));
                    mRecommendationSongAdapter.setComplementaryDataToList(setDownloadStatusForFilmySong(mCommentarySongs));
                } else {
                    showEmptyView(getString(R.string.no_data_found));

                }
            }
        }
    }

    /**
     * Passes the full accumulated lists, not only the new page, with offline flags refreshed; the
     * list that matches the preference goes to updateData.
     */
    private void addSongsToAdapter() {
        if (mRecommendationSongAdapter == null) {
            return;
        }
        if (ClassicUtil.isCommentaryEnabled(getActivity())) {
            mRecommendationSongAdapter.updateData(setDownloadStatusForFilmySong(mCommentarySongs));
            mRecommendationSongAdapter.addDataToComplementaryList(setDownloadStatusForFilmySong(mNonCommentarySongs));
        } else {
            mRecommendationSongAdapter.updateData(setDownloadStatusForFilmySong(mNonCommentarySongs));
            mRecommendationSongAdapter.addDataToComplementaryList(setDownloadStatusForFilmySong(mCommentarySongs));
        }
    }

    private void updateSongAdapter() {
        // Theme mode keeps its list unsplit, so there is nothing to swap. Without an adapter it
        // also returns.
        if (mRecommendationSongAdapter == null || mFragmentType == BaseFragment.FragmentType.THEME_OF_DAY) {
            return;
        }
        // Decides emptiness from the accumulated list for the new preference; for example, with
        // three commentary songs and none of the other kind, turning commentary off shows the
        // no-data view.
        if (ClassicUtil.isCommentaryEnabled(getActivity())) {
            if (mCommentarySongs.size() > 0) {
                hideEmptyView();
                mRecommendationSongAdapter.updateData(setDownloadStatusForFilmySong(mCommentarySongs));
                mRecommendationSongAdapter.updateComplementaryData(setDownloadStatusForFilmySong(mNonCommentarySongs));
            } else {
                showEmptyView(getString(R.string.no_data_found));
            }
        } else {
            if (mNonCommentarySongs.size() > 0) {
                hideEmptyView();
                mRecommendationSongAdapter.updateData(setDownloadStatusForFilmySong(mNonCommentarySongs));
                mRecommendationSongAdapter.updateComplementaryData(setDownloadStatusForFilmySong(mCommentarySongs));
            } else {
                showEmptyView(getString(R.string.no_data_found));
            }
        }
    }

    /**
     * Appends, so a reload at offset 0 relies on onItemSelected having cleared both lists first.
     */
    private void addSongs(FilmSongs filmSongs) {
        mCommentarySongs.addAll(filmSongs.getData().getCommentarySong());
        mNonCommentarySongs.addAll(filmSongs.getData().getNonCommentarySong());
    }

    /**
     * Only film mode shows the filter. The entries are the prompt, "all" (preselected), then one
     * per raaga name, with each name used as both text and id.
     */
    private void initFilter() {
        if (mFragmentType == BaseFragment.FragmentType.FILM) {
            mFilmOptionContainer.setVisibility(View.VISIBLE);

            mRaagas = new ArrayList<>();
            RaagaFilter filtersText = new RaagaFilter();
            filtersText.setText(getString(R.string.filter_by_raagas));
            filtersText.setId("");
            mRaagas.add(filtersText);

            RaagaFilter clearLastSelection = new RaagaFilter();
            clearLastSelection.setId("");
            clearLastSelection.setSelected(true);
            mRaagas.add(clearLastSelection);
            clearLastSelection.setText(getString(R.string.all));

            ArrayList<String> raagaNameList = mLanguage.getRaagas();
            for (String name : raagaNameList) {
                RaagaFilter raaga = new RaagaFilter();
                raaga.setText(name);
                raaga.setId(name);
                mRaagas.add(raaga);

            }

            ClassicRaagaFilterAdapter adapter = new ClassicRaagaFilterAdapter(getActivity(), R.layout.item_ragaas_filter, mRaagas);
            mSongFilter.setAdapter(adapter);
            // A Spinner reports its initial selection (index 0) once it is laid out.
            // onItemSelected maps that to "all" and, with mCategoryCurrentSelection still -1, does
            // not reload.
            mSongFilter.setOnItemSelectedListener(this);
        }
    }

    /**
     * Wraps the generic success path; responses that arrive after the fragment is detached are
     * dropped.
     */
    private Response.Listener<SpecialCategory> handelSongsListSuccess() {
        return new Response.Listener<SpecialCategory>() {

            @Override
            public void onResponse(SpecialCategory specialCategory) {
                if (!isAdded()) {
                    return;
                }
                handelRecommendationSuccess(specialCategory);

            }
        };
    }

    /**
     * Pagination appends with download ids attached. On the first page with songs, a list hidden
     * by an earlier empty view is shown again along with its header, the adapter data is replaced,
     * and the banner is loaded; with no songs the empty view appears.
     */
    private void handelRecommendationSuccess(SpecialCategory specialCategory) {
        hideSongProgressWheel();
        if (mIsPagination) {
            mRecommendationSongAdapter.addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), specialCategory.getData().getSongs()));
        } else {
            if (specialCategory.getData().getSongs().size() > 0) {
                if (mRecommendationRecyclerView.getVisibility() == View.GONE) {
                    mRecommendationHeaderContainer.setVisibility(View.VISIBLE);
                    hideEmptyView();
                }

                mRecommendationSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), specialCategory.getData().getSongs()));

                setAudioBannerImage(specialCategory.getData().getBannerUrl());
            } else {
                showEmptyView(getString(R.string.no_data_found));
            }
        }
    }

    /**
     * Drops the response only when there is no activity, checked with getActivity instead of
     * isAdded.
     */
    private Response.Listener<ArtistSongs> handelClassicalTalentVideoListSuccess() {
        return new Response.Listener<ArtistSongs>() {

            @Override
            public void onResponse(ArtistSongs specialCategory) {
                if (getActivity() == null) {
                    return;
                }
                handelSpecialCategorySuccess(specialCategory.getData());

            }
        };
    }

    /**
     * Same flow as handelRecommendationSuccess, except that it neither touches the header nor
     * loads a banner.
     */
    private void handelSpecialCategorySuccess(ArrayList<Song> specialCategory) {
        hideSongProgressWheel();
        if (mIsPagination) {
            mRecommendationSongAdapter.addDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), specialCategory));
        } else {
            if (specialCategory.size() > 0) {
                if (mRecommendationRecyclerView.getVisibility() == View.GONE) {
                    hideEmptyView();
                }
                mRecommendationSongAdapter.setDataToList(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), specialCategory));
            } else {
                showEmptyView(getString(R.string.no_data_found));
            }
        }
    }

    /**
     * An empty URL keeps the current header. Otherwise the density-adjusted URL loads into the
     * same header view that loadBlurImage uses.
     */
    private void setAudioBannerImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = ClassicUtil.getImageDensityUrlCategory(getActivity(), url);
            Glide.with(getActivity())
                    .load(url)
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mSpecialCategory);
        }
    }


    /**
     * Hides both the list and the header; an empty message leaves the previous text on screen.
     */
    private void showEmptyView(String responseString) {

        mRecommendationRecyclerView.setVisibility(View.GONE);
        mTxtNoRecordMessage.setVisibility(View.VISIBLE);
        mNothingFoundImage.setVisibility(View.VISIBLE);
        mRecommendationHeaderContainer.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(responseString)) {
            mTxtNoRecordMessage.setText(responseString);
        }
    }

    /**
     * Leaves the header's visibility to the caller; handelRecommendationSuccess restores it
     * itself.
     */
    private void hideEmptyView() {
        mRecommendationRecyclerView.setVisibility(View.VISIBLE);
        mTxtNoRecordMessage.setVisibility(View.GONE);
        mNothingFoundImage.setVisibility(View.GONE);
    }

    /**
     * Reads the error body as JSON, takes its "meta" object and maps that to ErrorMessage with
     * Gson. It returns null when there is no response or body, or when the body or "meta" cannot
     * be parsed, because getJSONObject throws and the exception is caught. The bytes are decoded
     * with the platform default charset.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
                String respose = new String(error.networkResponse.data);
                try {
                    JSONObject errorMessagesJson = new JSONObject(respose);
                    errorMessagesJson = errorMessagesJson.getJSONObject("meta");
                    if (TextUtils.isEmpty(errorMessagesJson.toString())) {
                        return null;
                    }
                    Type type = new TypeToken<ErrorMessage>() {
                    }.getType();
                    return new Gson().fromJson(errorMessagesJson.toString(), type);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Share builds a caption from the song name and a share link from its id. Add-to-playlist
     * opens the playlist dialog with the song under the "song" key. Other options do nothing.
     */
    @Override
    public void SongOptionClicked(MediaModel song, SongOptions option) {
        Song playlistItem = (Song) song;
        Log.d(TAG, "Playlist Item Clicked");
        if (playlistItem == null) {
            return;
        }
        switch (option) {
            case SHARE:
                ShareModel shareModel = new ShareModel();
                shareModel.setmCaption(playlistItem.getName());
                shareModel.setmLink(ClassicUrlUtils.getSongShareLinkUrl(getActivity(), playlistItem.get_id()));
                ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(), shareModel);
                break;
            case ADDTOPLAYLIST:
                PlaylistDialogFragment playlistDialog = new PlaylistDialogFragment();
                playlistDialog = PlaylistDialogFragment.newInstance();
                playlistDialog.setArguments(getMediaModel(playlistItem, new Bundle()));
                playlistDialog.show(getFragmentManager().beginTransaction(), "playlist_dialog");
                break;

            default:
                break;

        }
    }

    /**
     * Songs and videos both go under the same "song" key; any other model leaves the bundle
     * unchanged.
     */
    private Bundle getMediaModel(MediaModel mediaModel, Bundle bundle) {
        if (mediaModel instanceof Song) {
            bundle.putParcelable("song", (Song) mediaModel);
        } else if (mediaModel instanceof Video) {
            bundle.putParcelable("song", (Video) mediaModel);
        }

        return bundle;
    }

    /**
     * Both film lists are cleared before any reload so that offset 0 starts fresh. The prompt
     * (index 0) is treated as "all" (index 1), which clears the raaga id. Picking index 3, for
     * example, sets mCategoryCurrentSelection to 2, takes that entry's id and logs the filter
     * event.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mCommentarySongs.clear();
        mNonCommentarySongs.clear();
        clearLastSelectedItem();
        if (position == 0) {
            position = 1;
        }
        mRaagas.get(position).setSelected(true);
        if (position == 1) {
            mRaagaID = "";
        } else {
            mCategoryCurrentSelection = position - 1;
            mRaagaID = mRaagas.get(position).getId();
            logRaagaFilterSelectedEvent(mRaagaID, mRaagas.get(position).getText());
        }
        // A reload happens only after a real raaga has been chosen at least once, so choosing
        // "all" after a raaga fetches the unfiltered list, while the spinner's initial callback
        // does not fetch.
        if (mCategoryCurrentSelection >= 0) {
            getSpecialCategory(0);
        }
    }

    /**
     * Sends a Filter event with the raaga id and name and a fixed filter type.
     */
    private void logRaagaFilterSelectedEvent(String id, String name){
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Filter_ID", id);
        parameters.put("Filter_Name", name);
        parameters.put("Filter_Type", "Raaga");
        ClassicTracker.get().logEvent("Filter", "Filer_Applied", "", parameters, true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Clears the selected flag on the first selected entry only; the other selection code keeps at
     * most one entry selected.
     */
    private void clearLastSelectedItem() {
        int position = 0;
        for (RaagaFilter raaga : mRaagas
        ) {
            if (raaga.isSelected()) {
                mRaagas.get(position).setSelected(false);
                break;
            }
            position++;
        }

    }

    /**
     * A song counts as offline only when both it and its complementary counterpart have a finished
     * download for the current user. The list is changed in place and returned, and null passes
     * through.
     */
    private ArrayList<Song> setDownloadStatusForFilmySong(ArrayList<Song> songList) {
        if (songList != null) {
            for (Song song : songList) {
                int status = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(song.get_id(), ClassicUtil.getUserId(getActivity()));
                int complementStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(song.getComplementaryId(), ClassicUtil.getUserId(getActivity()));

                // 1 marks a finished download
                if (status == 1 && complementStatus == 1) {
                    song.setIsSongOfflined(true);
                } else {
                    song.setIsSongOfflined(false);
                    continue;
                }
            }
        }
        return songList;
    }

    /**
     * Provides visibility of Cast Icon
     *
     * @param isCastAvailable shows if cast is available from cast framework
     */
    @Override
    protected void castIconVisibility(boolean isCastAvailable) {

    }

    /**
     * This method will call when user click on Cast button
     */
    @Override
    public void onMediaButtonClick() {

    }

    /**
     * The video callbacks are left empty, so video playback changes do not refresh this audio
     * list.
     */
    @Override
    protected void onVideoMetaChanged(Video song) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int updatedState, int totalDuration) {

    }

}

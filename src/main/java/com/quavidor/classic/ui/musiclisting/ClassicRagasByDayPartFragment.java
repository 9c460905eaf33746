/*
 * Shows a fragment with a picture and a one-column song list, loaded from the story whose id is
 * stored in preferences. When the view is created, the fragment checks the network and validates
 * the token. Only then does it request the story, and the first story in the response fills the
 * image and the adapter. Playback, metadata and favorite callbacks from BasePlayerFragment rebind
 * the list. Download callbacks re-tag the adapter's songs with download ids. Row taps go to the
 * player controls inherited from the base class.
 */
package com.quavidor.classic.ui.musiclisting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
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
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.ErrorMessage;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Story;
import com.quavidor.classic.model.StoryResponse;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.AlertDialogFragment;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.myplaylist.ClassicPlaylistAdapter;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.DateTimeHelper;
import com.quavidor.classic.utils.NetworkUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both listeners the adapter calls back: song taps and downloads through
 * IOnSongsListItemClickListener, and more and download buttons through OnListItemsClicked.
 */
public class ClassicRagasByDayPartFragment extends BasePlayerFragment implements IOnSongsListItemClickListener, ClassicPlaylistAdapter.OnListItemsClicked {

    private static final String TAG = "ClassicRagasByDayPartFragment";

    private ImageView       mDayPartImageView;
    private RecyclerView    mDayPartRecyclerView;
    private ProgressWheel   mLoadingProgress;
    private ClassicPlaylistAdapter mDayPartListAdapter;
    private ImageView       mRagaPlaceHolder;
    private ClassicTextView       mEmptyText;
    /**
     * Tab label used only in the analytics tab_name. It stays null until setRagaByDayPartTitle is
     * called, in which case the formatted name ends in "null".
     */
    private String          mRagaByDayPartTabName;
    /**
     * Made visible once any loaded song is a commentary, and never hidden again by this class.
     */
    private RelativeLayout mCommentaryContainer;
    /**
     * Kept as a field because onMoreButtonClicked needs findLastVisibleItemPosition from it.
     */
    private GridLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_day_part_raga, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run first, because validateToken shows the progress wheel and the request
        // callbacks fill the adapter, and both need the views found here.
        initUi(view);
        validateToken();
    }

    @Override
    public void onResume() {
        super.onResume();

        // getResources and getActivity need an attached fragment, so the analytics event is only
        // logged while added.
        if (isAdded()) {
            logScreenVisitEvent();
        }
    }

    private void logScreenVisitEvent() {
        // The category part of the name always comes from entry 2 of category_names, whatever
        // category is selected.
        String []categoryNames=getResources().getStringArray(R.array.category_names);
        int categoryIndex=CategoryUtil.getCategorySelectedIndex();
        String category=null;
        if(categoryNames!=null)
            category=categoryNames[2];

        String screenType=null;

        // Only indices 0 and 1 map to a screen type. Any other index leaves screenType null, and
        // null is stored in the bundle.
        switch (categoryIndex){
            case 0:
                screenType="Carnatic";
                break;

            case 1:
                screenType="Hindustani";
                break;
        }
        // If entry 2 were "Ragas" and the tab title "Morning", tab_name would be "Ragas_Morning".
        // Without a title it would be "Ragas_null".
        String screenName=String.format("%s_%s",category,mRagaByDayPartTabName);

        Bundle bundle=new Bundle();
        bundle.putString("screen_name",screenType);
        // Both screen_name and screen_type carry the same screenType value.
        bundle.putString("screen_type",screenType);
        bundle.putString("tab_name",screenName);
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);

    }

    /**
     * The owner should call this before the fragment resumes, because onResume reads the value for
     * analytics.
     */
    public void setRagaByDayPartTitle(String rangaByDayPartTitle){
        mRagaByDayPartTabName = rangaByDayPartTitle;
    }
    private void initUi(View view) {
        mDayPartImageView = view.findViewById(R.id.day_part_raga_image);
        // Hidden until a loaded story has a non-empty picture.
        mDayPartImageView.setVisibility(View.GONE);
        mCommentaryContainer = view.findViewById(R.id.commentary_container);

        mRagaPlaceHolder=view.findViewById(R.id.category_placeholder);

        mDayPartRecyclerView=view.findViewById(R.id.day_part_raga_recyclerView);
        RecyclerView.ItemAnimator animator = mDayPartRecyclerView.getItemAnimator();
        // With change animations off, rows updated in place redraw without the default cross-fade.
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        mLoadingProgress=view.findViewById(R.id.ragga_loading);

        mEmptyText = view.findViewById(R.id.txt_empty_list);

        // A span count of 1 makes the grid a single-column list.
        mLayoutManager  = new GridLayoutManager(getActivity(), 1);
        mDayPartRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with an empty list, and handleRagaDayPartResponse fills it later.
        // This fragment is passed as both click listeners.
        mDayPartListAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(), new ArrayList<MediaModel>(), getActivity(), this,null,null,this, BaseFragment.FragmentType.GENERAL);
        mDayPartRecyclerView.setAdapter(mDayPartListAdapter);
    }

    @Override
    protected void updateNotificationCount(int count) {
        // Forwards the count to the base class along with the current root view.
        setNotificationCount(getView(), count);
    }

    @Override
    protected void updateDownloadInfo() {

    }

    @Override
    protected void updateLeftDrawerSelection(Fragment newInst) {

    }

    /**
     * Token validation and get the
     * day part raga items
     */
    private void validateToken() {
        // The token is only checked and data only requested when a connection exists. Otherwise
        // the no-network dialog is shown and the list stays empty.
        if (ClassicUtil.isNetworkConnected(getActivity())) {
            showProgressWheel();
            // If only there is internet connection check for token
            // else is simply good to show that this is no internet connectivity
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached, and then nothing is
                    // requested.
                    if (!isAdded()) return;
                    getRagaByDayPart();
                }

                @Override
                public void onFailed() {
                    if (!isAdded()) return;
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        } else {
            hideProgressWheel();
            mFragmentInteractionListener.showNoNetworkDialog();
        }
    }

    /**
     * hide progress wheel
     */
    private void hideProgressWheel() {
            mLoadingProgress.setVisibility(View.GONE);

    }

    /**
     * show progress wheel
     */
    private void showProgressWheel() {
            mLoadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * get the story medias for the
     * stored raga story id
     */
    private void getRagaByDayPart() {

        // The story id comes from the "raga_story_id" preference. An empty id hides the wheel,
        // sends no request and shows no error.
        String id = ClassicPrefUtils.getInstance(getActivity()).getPrefString("raga_story_id", "");

        if (!TextUtils.isEmpty(id)) {
            // The URL combines the story id with the current GMT date-time from DateTimeHelper.
            String finalUrl = UrlConstants.getStoryUrl(id, DateTimeHelper.getCurrentDateTimeInGmt(getActivity()));
            // GsonRequest parses the body into StoryResponse. No headers are passed.
            GsonRequest request = new GsonRequest<>(Request.Method.GET, finalUrl, StoryResponse.class, null,
                    new Response.Listener<StoryResponse>() {
                        @Override
                        public void onResponse(StoryResponse response) {
                            if (!isAdded()) return;
                            hideProgressWheel();

                            // A null response, or one without data, is handled as an error without
                            // a VolleyError, which leads to the generic no-data message.
                            if (response != null && response.getData() != null) {
                                mEmptyText.setVisibility(View.GONE);
                                handleRagaDayPartResponse(response);
                            } else {
                                showErrorMessage(null);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) return;
                            hideProgressWheel();
                            showErrorMessage(error);
                        }
                    });

            VolleyWrapper.getInstance(getActivity()).addToRequestQueue(request);
        } else {
            hideProgressWheel();
        }
    }

    /**
     * Shows the empty-list text, then a dialog with either the server's debug message or
     * no_data_to_display.
     */
    private void showErrorMessage(VolleyError error){

        if (!isAdded()) return;

        mEmptyText.setVisibility(View.VISIBLE);
        ErrorMessage message = getVolleyError(error);
        if (message != null) {
            showErrorDialog(message.getDebugMessage());
        } else {
            showErrorDialog(getString(R.string.no_data_to_display));
        }
    }

    private void showErrorDialog(String message) {
        Logger.d(message);

        // The dialog is shown only while the fragment is visible. Otherwise the message is only
        // logged.
        if (isVisible()) {

            String dialogTitle = getString(R.string.content_not_found);
            String dialogMessage = message;
            String positiveBtnLabel = getString(R.string.ok);
            String negativeBtnLabel = null;
            AlertDialogFragment.AlertPositiveActionListener positiveActionListener = new AlertDialogFragment.AlertPositiveActionListener() {
                @Override
                public void onPositiveAction() {
                    //Dismiss the alert dialog.
                }
            };
            AlertDialogFragment.AlertNegativeActionListener negativeActionListener = null;
            // An icon id of 0 and a null negative label and listener leave a single OK button,
            // which simply dismisses the dialog.
            int iconId = 0;

            AlertDialogFragment f = AlertDialogFragment.create(dialogTitle, dialogMessage, positiveBtnLabel, negativeBtnLabel, positiveActionListener, negativeActionListener, iconId);
            f.show(getChildFragmentManager(), "AlertDialogFragment");
        }
    }

    /**
     * Returns null for a null error, for a missing response body, or when the body is not JSON or
     * lacks a "meta" object. getJSONObject throws JSONException, which is caught here.
     */
    private ErrorMessage getVolleyError(VolleyError error) {
        if (error == null) return null;
        if (error.networkResponse != null && error.networkResponse.data != null) {

            // The body bytes are decoded with the platform default charset.
            String errorString = new String(error.networkResponse.data);

            try {
                JSONObject jsonObject = new JSONObject(errorString);
                jsonObject = jsonObject.getJSONObject("meta");
                if (TextUtils.isEmpty(jsonObject.toString())) return null;
                Type typeToken = new TypeToken<ErrorMessage>() {
                }.getType();
                Gson gson = new Gson();
                // The "meta" object is mapped onto ErrorMessage by Gson. For example, a body
                // shaped {"meta":{...}} yields an ErrorMessage built from the inner object.
                return gson.fromJson(jsonObject.toString(), typeToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Update the data set to UI
     * whenever there is result from
     * getRagaByDayPart()
     *
     * @param playlistMediaResponse valid response
     */
    private void handleRagaDayPartResponse(StoryResponse playlistMediaResponse) {
        // The guard and the hide are repeated because this runs inside the Volley response
        // callback.
        if (!isAdded()) return;
        hideProgressWheel();

        // Only the first story in the response is displayed.
        Story story = playlistMediaResponse.getData().get(0);

        if (story == null || getActivity() == null) return;

        if(!TextUtils.isEmpty(story.getPicture())){
            mDayPartImageView.setVisibility(View.VISIBLE);
            // ClassicUtil picks a picture URL suited to the device's screen density.
            String pictureUrl=ClassicUtil.getImageDensityUrlCategory(getActivity(),story.getPicture());
            // DiskCacheStrategy.RESOURCE stores only the decoded result on disk, not the original
            // download.
            Glide.with(getActivity()).load(pictureUrl).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide go on with its default failure handling, so the
                    // placeholder stays visible.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if(getActivity()==null) return false;
                    // INVISIBLE rather than GONE hides the placeholder while it keeps its layout
                    // space. Returning false lets Glide still set the drawable into the view.
                    mRagaPlaceHolder.setVisibility(View.INVISIBLE);
                    return false;
                }
            })
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .into(mDayPartImageView);
        }

        // Lists with no songs leave the adapter empty and the commentary container unchanged.
        if (story.getSongs() != null) {
            checkForCommentarySongs(story.getSongs());
            mDayPartListAdapter.setDataToList(story.getSongs());
        }
    }

    private void checkForCommentarySongs(ArrayList<? extends MediaModel> songs){
        for(MediaModel song : songs){
            // Every item must be a Song, or the cast throws. The loop stops at the first
            // commentary song found.
            if(((Song)song).isCommentary()){
               mCommentaryContainer.setVisibility(View.VISIBLE);
               break;
            }
        }
    }
    @Override
    protected void castIconVisibility(boolean isDeviceAvailable) {

    }

    @Override
    protected void initializeUi() {

    }

    @Override
    protected int getInitialDelay() {
        // Tells the base class to use no initial delay.
        return 0;
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, Bundle data) {

        if (getActivity() != null) {
            // The adapter update is posted to the UI thread because it changes views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDayPartListAdapter != null) {
                        // The adapter data is copied into a new list, which addDownloadIdSong
                        // re-tags before it replaces the adapter's data.
                        ArrayList<MediaModel> listSongs = new ArrayList<>(mDayPartListAdapter.getAdapterData());
                        if (getActivity() == null)
                            return;
                        listSongs = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), listSongs);
                        mDayPartListAdapter.updateData(listSongs);
                    }
                }
            });
        }
    }


    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored. Otherwise every row is rebound so it can show the new
        // metadata.
        if (metadata == null) {
            return;
        }

        mDayPartListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Every state change rebinds all rows, with no check for null.
        mDayPartListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onVideoMetaChanged(Video video) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mDayPartListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mDayPartListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int castPlayerState) {

    }

    @Override
    public void onItemClick(String mediaId, ArrayList<MediaModel> mediaItems, MediaModel modelData,int position) {
        // Taps are ignored while the base class has no playback state.
        PlaybackStateCompat stateCompat = getPlaybackState();
        if (stateCompat == null) {
            return;
        }
        int state = stateCompat.getState();
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            // The app-specific state 777 is treated like the idle states, so a tap starts playback
            // of the tapped item.
            case 777: // app-specific playback state
                if (!TextUtils.isEmpty(mediaId)) {
                    // Playback starts at mediaId within the adapter's whole song list.
                    playFromMediaId(mDayPartListAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                // Tapping the item that is currently playing or buffering pauses it, and tapping
                // any other item switches to it. States not listed, such as connecting, ignore
                // taps.
                if (isCurrentPlaying(mediaId)) {
                    pause();
                } else {
                    if (!TextUtils.isEmpty(mediaId)) {
                        playFromMediaId(mDayPartListAdapter.getSongsList(), mediaId, false);
                    }
                }
                break;
        }
    }

    @Override
    public void onSongDownloadClicked(MediaModel media) {
        // The item must be a Song, or the cast throws.
        Song song = (Song) media;
        // With Wi-Fi-only on, a download starts only on Wi-Fi. Otherwise a popup explains the
        // setting.
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            //Wi-Fi Only Enabled.
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song))

                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            //Wi-Fi Only Disabled. Check for the network
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                // With Wi-Fi-only off, a Wi-Fi or mobile connection starts the download, and a
                // failed start shows a popup. With neither connection, nothing happens and no
                // message appears.
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song))
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song))
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
            }
        }

    }

    @Override
    public void onMoreButtonClicked(int position) {
        int index = mLayoutManager.findLastVisibleItemPosition();
        // The list scrolls only when the pressed row is the last visible one, which brings that
        // row into full view.
        if(mLayoutManager!=null &&  position == index) {
            mLayoutManager.setSmoothScrollbarEnabled(true);
            mDayPartRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onDownloadButtonClicked(int position) {
        if (mDayPartListAdapter != null) {
            ArrayList<MediaModel> songs = mDayPartListAdapter.getAdapterData();
            // Unlike onDownloadStatusChanged, this passes the adapter's own list to
            // addDownloadIdSong without copying it.
            songs = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), songs);
            mDayPartListAdapter.updateData(songs);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll(this) cancels queued Volley requests whose tag is this fragment.
        VolleyWrapper.getInstance(getActivity().getApplicationContext()).mRequestQueue.cancelAll(this);
    }
}

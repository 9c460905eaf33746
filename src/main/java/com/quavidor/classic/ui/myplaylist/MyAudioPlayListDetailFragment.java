/*
 * Shows the songs of one user audio playlist, taken from the fragment arguments, and lets the user
 * play, download, share, add elsewhere or edit them. Editing is staged: deleteSong moves songs
 * from the working list mEditPlaylist into mDeletePlaylist, and the toolbar title is swapped for
 * an EditText; nothing reaches the server until Save. Save sends the new name and the removed song
 * ids in one PUT after token validation, with a confirmation dialog first when songs were removed.
 * Cancel puts staged songs back and restores the earlier name. onAttach must run before
 * onCreateView, because the toolbar reads mPlaylist's name, and the player, favourite and download
 * callbacks from the base class redraw the adapter rows.
 */
package com.quavidor.classic.ui.myplaylist;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.IDeleteSong;
import com.quavidor.classic.interfaces.IFavourite;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AddSongPlaylistResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAudioPlayListDetailFragment extends BasePlayerFragment implements IDeleteSong, View.OnClickListener, ISongOptionsClick, IFavourite, ClassicPlaylistAdapter.OnListItemsClicked,IOnSongsListItemClickListener{
    /**
     * Used as the log tag, the FAQ dialog tag and the tag passed to token validation.
     */
    private static final String TAG = MyAudioPlayListDetailFragment.class.getSimpleName();
    private ClassicPlaylistAdapter mPlaylistRecyclerAdapter;
    private RecyclerView mPlaylistRecyclerView;
    private AddPlaylist mPlaylist;
    private LinearLayout mEmptyLayout;
    private VolleyWrapper mvolley;
    private RelativeLayout mCommentaryContainer;
    /**
     * Working copy of the playlist's songs, filled in onAttach; deleteSong removes from it and
     * cancelEditPlaylist refills it, and the adapter is rebuilt from it after each change.
     */
    private ArrayList<MediaModel> mEditPlaylist = new ArrayList<>();
    /**
     * Songs removed during the current edit but not yet saved; their ids become the "songs"
     * parameter of the PUT, and the list is cleared after a successful save or a cancel.
     */
    public ArrayList<MediaModel> mDeletePlaylist;
    private ClassicTextView mEmptyTextView;
    private ProgressWheel mLoadingProgress;
    private LinearLayout saveButtonLayout;
    private Button saveChanges,cancel;
    /**
     * Points at this fragment itself (set in onAttach) and is handed to the adapter so row delete
     * buttons call back into deleteSong.
     */
    private IDeleteSong mDeleteSongListener;
    private Toolbar mToolbar;
    private TextView editButton;
    private ClassicTextView playlistNameView;
    private ClassicTextView mToolbarTitle;
    /**
     * Title as it stood when the toolbar was built; Cancel and the dialog's No button write it
     * back over whatever resetEditPlaylist copied from the EditText.
     */
    private String previousPlaylistName;
    private MediaRouteButton mMediaRouteButton;
    private GridLayoutManager layoutManager;
    /**
     * Adapter position whose more-menu was last opened; -1 means none, and updateDownloadInfo does
     * nothing until a menu has been opened.
     */
    private int mOpenedMenuPosition = -1;


    public MyAudioPlayListDetailFragment() {

    }

    public static MyAudioPlayListDetailFragment newInstance() {
        return new MyAudioPlayListDetailFragment();
    }

    @Override
    protected void onFavoriteVideoStatusChanged() {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_song_playlist, container, false);
        initializeToolBar(fragmentView);
        mPlaylistRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.list_playlist_songs);
        // Rows are redrawn often by playback and download callbacks; turning off change animations
        // makes those redraws happen in place instead of cross-fading each time.
        RecyclerView.ItemAnimator animator = mPlaylistRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mEmptyLayout = (LinearLayout) fragmentView.findViewById(R.id.offline_empty_layout);
        mEmptyTextView = (ClassicTextView) fragmentView.findViewById(R.id.empty_view);
        mvolley = VolleyWrapper.getInstance(getActivity());
        // A one-column grid behaves as a plain list; kept in a field so onMoreButtonClicked can
        // ask for the last visible position.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        mPlaylistRecyclerView.setLayoutManager(layoutManager);
        mCommentaryContainer = (RelativeLayout) fragmentView.findViewById(R.id.commentary_container);
        saveButtonLayout = fragmentView.findViewById(R.id.saveLayout);
        saveChanges = saveButtonLayout.findViewById(R.id.savePlaylist);
        cancel = saveButtonLayout.findViewById(R.id.cancelPlaylist);
        mLoadingProgress = fragmentView.findViewById(R.id.playlist_loading);
        // mToolbar is only set by initializeToolBar, so that call at the top of this method must
        // stay before this lookup.
        mMediaRouteButton = (MediaRouteButton) mToolbar.findViewById(R.id.media_route_button);
        mMediaRouteButton.setVisibility(View.GONE);
        setMediaRouteButton(mMediaRouteButton);

        saveChanges.setOnClickListener(this);
        cancel.setOnClickListener(this);
        mDeletePlaylist = new ArrayList<>();
        // The adapter starts with an empty list; initializeUi fills it. This fragment serves as
        // several of its listeners, and mDeleteSongListener must already be set by onAttach at
        // this point.
        mPlaylistRecyclerAdapter = new ClassicPlaylistAdapter(getMediaControllerProvider(),new ArrayList<>(), getActivity(), this, this, mDeleteSongListener, MyAudioPlayListDetailFragment.this, BaseFragment.FragmentType.MY_PLAYLIST_DETAIL);
        mPlaylistRecyclerView.setAdapter(mPlaylistRecyclerAdapter);
        setNotificationCount(fragmentView, ClassicUtil.getNotificationCount(getActivity()));
        logScreenVisitEvent();
        return fragmentView;
    }

    @Override
    protected void initializeUi() {
        // With songs, the list gets download ids attached before display and the commentary banner
        // is decided; with none, the FAQ prompt is shown instead.
        if (!mPlaylist.getSongs().isEmpty()) {

            ArrayList<MediaModel> songList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mPlaylist.getSongs());
            mPlaylistRecyclerAdapter.setData(songList);
            checkForCommentarySongs(mPlaylist.getSongs());
            mLoadingProgress.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView(){
        // Builds the empty-state text with a clickable "click here" part; tapping it opens the FAQ
        // page in a web view dialog when online, or the no-network dialog when offline.
        ClassicUtil.setSpannableText(mEmptyTextView, getString(R.string.playlist_audio_faq_msg), getString(R.string.click_here), new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (ClassicUtil.isNetworkConnected(MyAudioPlayListDetailFragment.this.getActivity())) {
                    DialogWebView webViewDialog = new DialogWebView();
                    Bundle bundle = new Bundle();
                    bundle.putString("webview_title", "FAQs");
                    bundle.putString("webview_url", Constants.FAQ_LINK + MyAudioPlayListDetailFragment.this.getString(R.string.playlist_faq_tag));
                    webViewDialog.setArguments(bundle);
                    webViewDialog.show(MyAudioPlayListDetailFragment.this.getActivity().getSupportFragmentManager(), TAG);
                } else {
                    mFragmentInteractionListener.showNoNetworkDialog();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link part is drawn underlined and in the soft orange colour, on top of the
                // default span styling.
                ds.setUnderlineText(true);
                ds.setColor(MyAudioPlayListDetailFragment.this.getResources().getColor(R.color.very_soft_orange));
            }
        });
        // Also hides the spinner, since this can be reached while a load or save is still showing
        // it.
        mLoadingProgress.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void logScreenVisitEvent(){
        // Without a playlist there is no name or id to report, so no event is logged.
        if (mPlaylist == null) {
            return;
        }
        // Reports this screen as a playlist detail on the Audios tab, keyed by playlist name and
        // id.
        final Bundle bundle = new Bundle();
        bundle.putString("screen_name", mPlaylist.getName());
        bundle.putString("screen_type", "playlistDetail");
        bundle.putString("tab_name", "Audios");
        bundle.putString("ref_id", mPlaylist.get_id());
        AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
    }

    protected void initializeToolBar(View view) {
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((BaseMiniPlayerActivity) getActivity()).setSupportActionBar(mToolbar);
        ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((BaseMiniPlayerActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        // Reads mPlaylist, which onAttach sets from the arguments; without that argument this line
        // throws.
        mToolbarTitle.setText(mPlaylist.getName());
        // The standard navigation icon is removed and a custom back button in the toolbar layout
        // is used instead, which simply forwards to the activity's back handling.
        mToolbar.setNavigationIcon(null);
        mToolbar.findViewById(R.id.toolbar_back_button).setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.toolbar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        playlistNameView = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        // Captured once, when the view is created, so Cancel can restore the name even after
        // several edits.
        previousPlaylistName = playlistNameView.getText().toString();
        editButton = (TextView) mToolbar.findViewById(R.id.edit_playlist_toolbar);
        editButton.setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.edit_playlist_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode hides the title TextView, copies its text into the EditText
                // and shows that instead, then flags every row for editing.
                ClassicTextView title_toolbar = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
                title_toolbar.setVisibility(View.GONE);
                EditText editTitle = (EditText) mToolbar.findViewById(R.id.edit_title_toolbar);
                editTitle.setText(title_toolbar.getText());
                editTitle.setVisibility(View.VISIBLE);
                // The font is loaded from the app assets on every tap of the edit button.
                Typeface font = Typeface.createFromAsset(ClassicApplication.getContext().getAssets(), "fonts/Merriweather-Bold.ttf");
                editTitle.setTypeface(font);
                setEditPalylist();
            }
        });
    }

    private void hideProgressWheel() {
        mLoadingProgress.setVisibility(View.GONE);
    }

    private void showProgressWheel() {
        mLoadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, which relies on both mDeleteSongListener and mPlaylist being
        // set here.
        super.onAttach(context);
        try {
            mDeleteSongListener = MyAudioPlayListDetailFragment.this;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        if (getArguments() != null) {
            // The playlist object is stored under the key "playlist_id" as a parcelable
            // AddPlaylist, not as a bare id.
            mPlaylist = getArguments().getParcelable("playlist_id");
            if (mPlaylist != null && mPlaylist.getSongs() != null) {
                // Seeds the working copy; a missing playlist or song list leaves it empty.
                mEditPlaylist.addAll(mPlaylist.getSongs());
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored; any other change redraws every row.
        if (metadata == null) {
            return;
        }
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void updateNotificationCount(int count) {
        setNotificationCount(getView(), count);
    }

    @Override
    protected void onFavoriteSongStatusChanged() {
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Each entry is cast to Song; the banner is shown as soon as one commentary song is found and
     * hidden if none is.
     */
    private void checkForCommentarySongs(ArrayList<? extends MediaModel> songList){
        for (MediaModel model : songList){
            Song song = (Song) model;
            if (song.isCommentary()){
                mCommentaryContainer.setVisibility(View.VISIBLE);
                return;
            }

        }
        mCommentaryContainer.setVisibility(View.GONE);
    }

    @Override
    protected void updateLeftDrawerSelection(Fragment fragment) {

    }


    @Override
    protected int getInitialDelay() {
        return 0;
    }

    @Override
    public void deleteSong(MediaModel mediaModel) {
        // Models not in the working list are ignored, so a second delete of the same song is not
        // staged twice; e.g. deleting song A twice adds A to mDeletePlaylist once.
        if(!mEditPlaylist.contains(mediaModel))
            return;
        mDeletePlaylist.add(mediaModel);
        mEditPlaylist.remove(mediaModel);
        // The adapter is rebuilt from the working list with download ids reattached; when the last
        // song goes the empty view is shown, though nothing is saved yet.
        ArrayList<MediaModel> songList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mEditPlaylist);
        mPlaylistRecyclerAdapter.setData(songList);
        if(mEditPlaylist.isEmpty()){
            showEmptyView();
        }
    }

    public void setEditPalylist(){
        if (mPlaylistRecyclerAdapter == null) {
            return;
        }
        // Flags every row currently in the adapter for edit mode, then slides in the Save/Cancel
        // bar and hides the edit button so edit mode can't be entered twice.
        for(int i=0;i<mPlaylistRecyclerAdapter.mPlaylist.size();i++){
            mPlaylistRecyclerAdapter.mPlaylist.get(i).setIsEditModeEnabled(true);
        }
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
        saveButtonLayout.setVisibility(View.VISIBLE);
        openEditSaveLayout();
        editButton.setVisibility(View.GONE);
    }
    public void resetEditPlaylist(){
        if (mPlaylistRecyclerAdapter == null) {
            return;
        }
        // Slides the Save/Cancel bar away and puts the TextView title back, copying the EditText
        // text into it; on cancel the caller then overwrites it with previousPlaylistName.
        collapseEditSaveLayout();
        EditText title_toolbar = (EditText) mToolbar.findViewById(R.id.edit_title_toolbar);
        title_toolbar.setVisibility(View.GONE);
        ClassicTextView mToolbarTitle = (ClassicTextView) mToolbar.findViewById(R.id.title_toolbar);
        mToolbarTitle.setText(title_toolbar.getText());
        mToolbarTitle.setVisibility(View.VISIBLE);
    }

    private void resetSongsList(){
        if (mPlaylistRecyclerAdapter == null) {
            return;
        }
        Log.d(TAG,"Reset song is clicked.."+mDeletePlaylist.size());
        // Adds any staged songs back to the adapter's list and turns edit mode off for every row;
        // when called from cancelEditPlaylist, mDeletePlaylist is already empty, so only the edit
        // flags change there.
        mPlaylistRecyclerAdapter.mPlaylist.addAll(mDeletePlaylist);
        mDeletePlaylist.clear();
        for(int i=0;i<mPlaylistRecyclerAdapter.mPlaylist.size();i++){
            mPlaylistRecyclerAdapter.mPlaylist.get(i).setIsEditModeEnabled(false);
        }
        mPlaylistRecyclerAdapter.notifyDataSetChanged();
    }
    private void savePlaylistChanges(){
        EditText title = (EditText) mToolbar.findViewById(R.id.edit_title_toolbar);
        String playlistName = title.getText().toString();
        // An empty name shows an edit-playlist popup and nothing is sent; any non-empty name, even
        // unchanged, goes on to saveChanges.
        if(playlistName.equals("")){
            ClassicUtil.showPopupMessage(getActivity(),getResources().getString(R.string.edit_playlist),getResources().getString(R.string.edit_playlist_message));
        }else {
            saveChanges(playlistName);
        }
    }
    private void saveChanges(String name) {
        showProgressWheel();
        // Builds a PUT to the remove-song URL for this playlist with query parameters type=song
        // and action=remove_song.
        String url = UrlConstants.getRemoveSongPlayListUrl(mPlaylist.get_id());
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("type", "song");
        builder.appendQueryParameter("action", "remove_song");
        Map<String, String> params = new HashMap<>();
        // Collects the ids of staged songs; e.g. ids "a" and "b" give the form parameter
        // songs=["a","b"], and no staged songs give "[]" so only the name changes.
        String[] songArray = new String[mDeletePlaylist.size()];
       for(int i = 0;i<mDeletePlaylist.size();i++){
           songArray[i] = mDeletePlaylist.get(i).get_id();
       }
        JSONArray songETJsonArr = new JSONArray(Arrays.asList(songArray));
        params.put("name",name);
        params.put("songs",songETJsonArr.toString());
        showProgressWheel();
        // The Gson type token tells the request to parse the body as AddSongPlaylistResponse.
        Type type = new TypeToken<AddSongPlaylistResponse>() {
        }.getType();
        GsonRequest<AddSongPlaylistResponse> request = new GsonRequest<>(Request.Method.PUT, builder.toString(), type, AddSongPlaylistResponse.class, params, null, new Response.Listener<AddSongPlaylistResponse>() {
            @Override
            public void onResponse(AddSongPlaylistResponse response) {
                // Only a response carrying a playlist counts as success: it shows a confirmation,
                // leaves edit mode, clears staged deletions and shows the empty view if the
                // server's playlist has no songs.
                if (response != null) {
                    AddPlaylist playlist = response.getData();
                    if (playlist != null) {
                        ClassicUtil.showPopupMessage(getActivity(), "Playlist", "Playlist " + playlist.getName() + " Updated");
                        resetEditPlaylist();
                        mDeletePlaylist.clear();
                        for (int i = 0; i < mPlaylistRecyclerAdapter.mPlaylist.size(); i++) {
                            mPlaylistRecyclerAdapter.mPlaylist.get(i).setIsEditModeEnabled(false);
                        }
                        mPlaylistRecyclerAdapter.notifyDataSetChanged();
                        if (playlist.getSongs().isEmpty()){
                            showEmptyView();
                        }
                    }
                }
                // Runs for every response, including ones without data, so the edit button and
                // spinner never stay in the edit-state look.
                editButton.setVisibility(View.VISIBLE);
                hideProgressWheel();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server's error body is expected to hold a "meta" object whose debug message
                // is shown in an error popup; a body that isn't such JSON is only logged, and an
                // error with no body shows nothing.
                if(error.networkResponse != null && error.networkResponse.data!=null) {
                    String errorResponse = new String(error.networkResponse.data);
                    try {
                        JSONObject errorMetaJson = new JSONObject(errorResponse).getJSONObject("meta");
                        ClassicUtil.getErrorMessage(errorMetaJson);
                    ClassicUtil.showPopupMessage(getActivity(), getResources().getString(R.string.error), ClassicUtil.getErrorMessage(errorMetaJson).getDebugMessage());
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                // As on success, the edit button returns and the spinner stops whatever the error
                // was.
                editButton.setVisibility(View.VISIBLE);
                hideProgressWheel();
            }
        });
        mvolley.addToRequestQueue(request);
    }
    private void cancelEditPlaylist(){
        // Moves staged songs back into the working list; restored songs go to its end, so their
        // earlier order is not kept.
        mEditPlaylist.addAll(mDeletePlaylist);
        mDeletePlaylist.clear();
        ArrayList<MediaModel> songList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mEditPlaylist);
        mPlaylistRecyclerAdapter.setData(songList);
        // Hides the empty view only if songs came back; an empty playlist keeps it.
        if(mEditPlaylist.size() > 0){
            mEmptyLayout.setVisibility(View.GONE);
        }
        // resetEditPlaylist must run before the caller restores previousPlaylistName, because it
        // copies the EditText text into the title.
        resetEditPlaylist();
        resetSongsList();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.savePlaylist) {
            // With staged deletions the user must confirm first; with none, the save (a possible
            // rename) goes straight to token validation.
            if(mDeletePlaylist!=null){
                if(mDeletePlaylist.size()>0){
                    showSaveChangesDialog();
                }else {
                    // Requests are only made online; a failed token renewal signs the user out
                    // through the hosting activity.
                    if(ClassicUtil.isNetworkConnected(getActivity())) {
                        RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                            @Override
                            public void onSuccess() {
                                savePlaylistChanges();
                            }

                            @Override
                            public void onFailed() {
                                ((BaseMiniPlayerActivity) getActivity()).SignOut();
                            }
                        }, TAG);
                    } else {
                        mFragmentInteractionListener.showNoNetworkDialog();
                    }
                }
            }
        } else if (id == R.id.cancelPlaylist) {
            // Cancel discards staged deletions, restores the original title and shows the edit
            // button again.
            cancelEditPlaylist();
            playlistNameView.setText(previousPlaylistName);
            editButton.setVisibility(View.VISIBLE);
        }
    }

    private void  showSaveChangesDialog(){
        View viewDialog = View.inflate(getActivity(), R.layout.view_yes_no_dialog, null);
        ((TextView) viewDialog.findViewById(R.id.alert_title)).setText(getActivity().getString(R.string.edit_playlist));
        // Picks the plural for the count; e.g. 1 gives "delete 1 song?", 3 gives "delete 3
        // songs?".
        String str = (mDeletePlaylist.size() > 1)?(" songs"):(" song");
        String msg = "Are you sure you want to delete "+mDeletePlaylist.size() + str+"?";
        ((TextView) viewDialog.findViewById(R.id.alert_message)).setText(msg);
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(viewDialog);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not close the dialog, so the user has to choose one of its
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        viewDialog.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        viewDialog
                .findViewById(R.id.btn_yes)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Yes dismisses the dialog and runs the same online check and token
                        // validation as a direct save.
                        alertDialog.dismiss();
                        if(ClassicUtil.isNetworkConnected(getActivity())) {
                            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                                @Override
                                public void onSuccess() {
                                    savePlaylistChanges();
                                }

                                @Override
                                public void onFailed() {
                                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                                }
                            }, TAG);
                        } else {
                            mFragmentInteractionListener.showNoNetworkDialog();
                        }
                    }
                });
        viewDialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // No discards the whole edit, not only the deletions: staged songs come back and
                // the title is reset.
                cancelEditPlaylist();
                playlistNameView.setText(previousPlaylistName);
                editButton.setVisibility(View.VISIBLE);
            }
        });

        // A failure to show the dialog is only logged, leaving the fragment in edit mode.
        try {
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void SongOptionClicked(MediaModel mediaModel, SongOptions options) {
        switch (options) {
            // Opens the add-to-playlist dialog with the tapped song or video in its arguments.
            case ADDTOPLAYLIST:
                PlaylistDialogFragment playlistFragment = new PlaylistDialogFragment();
                playlistFragment = PlaylistDialogFragment.newInstance();
                Bundle bundle = new Bundle();
                playlistFragment.setArguments(getMediaModel(mediaModel, bundle));
                FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                playlistFragment.show(mFragmentTransaction, "playlist_dialog");
                break;
            case SHARE:
                ShareModel shareModel = new ShareModel();
                shareModel.setmCaption(((Song) mediaModel).getName());
                shareModel.setmDescription("Description of the Album or Songs");
                // The share link is BASE_URL followed by "songs/<id>/share"; e.g. id 42 gives
                // BASE_URL + "songs/42/share". The caption cast assumes the model is a Song.
                shareModel.setmLink(Constants.BASE_URL+"songs/"+mediaModel.get_id()+"/share");
                ClassicUtil.shareSongUrl((AppCompatActivity) getActivity(),shareModel);
                break;
        }

    }

    private Bundle getMediaModel(MediaModel model, Bundle bundle) {
        // Songs and videos both go under the key "song"; any other model type leaves the bundle
        // without it.
        if (model instanceof Song) {
            bundle.putParcelable("song", (Song) model);
        } else if (model instanceof Video) {
            bundle.putParcelable("song", (Video) model);
        }
        return bundle;
    }

    @Override
    public void FavouriteNotify() {

    }
    @Override
    public void onMediaButtonClick() {

    }

    @Override
    public void onMoreButtonClicked(int position) {
        mOpenedMenuPosition = position;
        // When the menu opens on the last visible row, the list scrolls to that row so the menu is
        // not cut off at the bottom.
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (layoutManager != null && mOpenedMenuPosition == lastVisible) {
            layoutManager.setSmoothScrollbarEnabled(true);
            mPlaylistRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onDownloadButtonClicked(int position) {
        // The clicked position is not used; download ids are reattached to every row and the
        // adapter is updated with the result.
        if(mPlaylistRecyclerAdapter != null){
            ArrayList<MediaModel> modelList = mPlaylistRecyclerAdapter.getAdapterData();
            modelList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), modelList);
            mPlaylistRecyclerAdapter.updateData(modelList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDownloadStatusChanged(Notification notification, final Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        // Download events are moved onto the UI thread, and the activity is checked again inside
        // because the fragment may detach before the runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPlaylistRecyclerAdapter == null) {
                    return;
                }
                // Works on a copy of the adapter's data, then hands the refreshed list back to the
                // adapter.
                ArrayList<MediaModel> modelList = new ArrayList<>(mPlaylistRecyclerAdapter.getAdapterData());
                if (getActivity() == null) {
                    return;
                }
                modelList = MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), modelList);
                mPlaylistRecyclerAdapter.updateData(modelList);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void updateDownloadInfo() {
        // Only runs once a more-menu has been opened, and only when the fragment is attached and
        // has rows.
        if (mOpenedMenuPosition < 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (mPlaylistRecyclerAdapter == null) {
            return;
        }
        ArrayList<MediaModel> modelList = mPlaylistRecyclerAdapter.getAdapterData();
        if (modelList.isEmpty()) {
            return;
        }
        int position = 0;
        for (MediaModel model : modelList) {
            // Each row's download status is read from the local database for the current user and
            // stored on the model.
            int downloadStatus = DatabaseHelper.getHelperInstance(getActivity()).getDownloadStatus(model.get_id(), ClassicUtil.getUserId(getActivity()));
            model.setDownloadStatus(downloadStatus);
            // For rows with status 3 the progress is read from the download manager, but only the
            // row whose menu is open is redrawn; other rows keep the new values until their next
            // redraw.
            if (downloadStatus == 3) {
                int downloadProgress = MediaDownloadManager.getInstance().getProgress(getActivity(), model.get_id(), model.getDownloadId());
                model.setDownloadProgress(downloadProgress);
                if (mOpenedMenuPosition == position) {
                    mPlaylistRecyclerAdapter.notifyItemChanged(position);
                }
            }
            position++;
        }
    }

    @Override
    protected void castIconVisibility(boolean isCastConnected) {
        if (mMediaRouteButton != null) {
            if (isCastConnected){
                mMediaRouteButton.setVisibility(View.GONE);
            } else {
                mMediaRouteButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Ignored when there is no playback state. When idle, stopped, paused, in error or in state
     * 777, a tap starts the whole adapter list from the tapped id. While playing or buffering, tapping
     * the current song pauses it, and tapping another song switches to it. All other states ignore
     * the tap.
     */
    @Override
    public void onItemClick(String mediaId, ArrayList<MediaModel> songList, MediaModel model, int position) {
        PlaybackStateCompat state = getPlaybackState();
        if (state == null) {
            return;
        }
        int playbackState = state.getState();
        switch (playbackState) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
            case 777:
                if (!TextUtils.isEmpty(mediaId)) {
                        // Playback starts from the adapter's full song list, not from the songList
                        // argument, so the queue is the whole playlist shown.
                        playFromMediaId(mPlaylistRecyclerAdapter.getSongsList(), mediaId, false);
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                if (isCurrentPlaying(mediaId)) {
                        pause();
                } else {
                    if (!TextUtils.isEmpty(mediaId)) {
                            playFromMediaId(mPlaylistRecyclerAdapter.getSongsList(), mediaId, false);
                    }
                }
        }
    }

    @Override
    protected void onVideoMetaChanged(Video mVideo) {

    }

    @Override
    protected void onVideoPlayStateChanged(PlaybackStateCompat state) {

    }

    @Override
    protected void onVideoCastPlayStateChanged(int state, int position) {

    }

    @Override
    public void onSongDownloadClicked(MediaModel model) {
        Song mediaModel = (Song) model;
        // With the Wi-Fi-only setting on, a download starts only on Wi-Fi and otherwise a settings
        // hint is shown.
        if (ClassicUtil.getWiFiEnaled(getActivity())) {
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else {
                ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
            }
        } else {
            // With the setting off, Wi-Fi or mobile data both allow the download; with neither,
            // nothing happens and no message is shown.
            if (NetworkUtils.isConnectedWifi(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            } else if (NetworkUtils.isConnectedMobile(getActivity())) {
                if (!MediaDownloadManager.getInstance().startDownload(getActivity(), mediaModel)) {
                    ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
                }
            }
        }
    }
    private void openEditSaveLayout(){
        saveButtonLayout.setVisibility(View.VISIBLE);
        // Measuring with unspecified specs gives the bar's natural height even when its layout
        // height is currently 0 after a collapse.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final  int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        saveButtonLayout.measure(widthSpec, heightSpec);

        // Grows the bar from 0 to that height; e.g. a measured height of 120 pixels animates the
        // height 0, ..., 120.
        ValueAnimator mAnimator = slideAnimator(0, saveButtonLayout.getMeasuredHeight(),saveButtonLayout);
        mAnimator.start();
    }

    private ValueAnimator slideAnimator(int start, int end, final LinearLayout view) {

        // The returned animator is not started; callers start it, and may add listeners first.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each frame writes the animated value into the view's layout height, so the view
                // ends at exactly the end value.
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void collapseEditSaveLayout(){
        // Shrinks from the current on-screen height to 0.
        ValueAnimator  mAnimator  = slideAnimator(saveButtonLayout.getHeight(),0,saveButtonLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the bar only at the end keeps it visible during the shrink; it is left
                // with height 0, which openEditSaveLayout re-measures past.
                saveButtonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }
}

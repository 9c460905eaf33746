/*
 * Shows a dialog that adds one song or video, passed in under the "song" argument, to one of the
 * user's playlists or to a newly named playlist. onCreate fixes the media type, onCreateDialog
 * builds a bare transparent window, and onCreateView wires the views and, after a token check,
 * loads the existing playlists into a list. Tapping a row and pressing done sends a PUT that
 * appends the media; typing a name and pressing done or the edit field's right-hand icon sends a
 * POST that creates a playlist holding it. Either success logs an analytics event, opens a second
 * dialog with a link into the playlist and closes this one. DIALOG_VISIBILITY notifications report
 * when a dialog is showing; mPlaylistAdded moves the final "hidden" notice from onDetach to the
 * success dialog's dismiss.
 */
package com.quavidor.classic.ui.myplaylist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.ClassicApplication;
import com.quavidor.classic.R;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.interfaces.IStartPlaylistSong;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.NotificationManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.model.AddPlaylistResponse;
import com.quavidor.classic.model.AddSongPlaylistResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.ui.widgets.CustomTypefaceSpan;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistDialogFragment extends DialogFragment{

    private static final String TAG = "PlaylistDialogFragment";
    private ClassicTextView songTitle;
    private EditText editTextPlaylist;
    private Button doneButton;
    /**
     * Id of the row last tapped in the list; once set it is never cleared, so from then on the
     * done button adds to this playlist and ignores any typed name.
     */
    private String selectedPlaylistID;
    private ListView playlistListView;
    /**
     * Playlist whose membership is checked for duplicates, replaced by the server's playlist after
     * a create; its name length also places the link in the success dialog.
     */
    private AddPlaylist mSelectedPlaylist;
    /**
     * The host activity cast in onCreateDialog; the playlist link in the success dialog opens the
     * playlist through it.
     */
    private IStartPlaylistSong mStartPlaylistSongs;
    private ClassicTextView mEmptyView;
    private ProgressWheel mProgressWheel;
    private VolleyWrapper mvolley;
    private ImageView closeButton;
    private ClassicSongPlaylistListAdapter mPlaylistListAdapter;
    /**
     * "video" for Video media and "song" otherwise; it picks the URLs, the JSON field, the query
     * action and the wording of every message.
     */
    private String mPlaylistType;
    /**
     * The media being added, read from the arguments; the create and add requests read its id
     * without a null check, so a request without this argument cannot add anything.
     */
    private MediaModel selectedPlaylistSong;
    /**
     * Set once a success dialog opens, so onDetach leaves the "hidden" notice to that dialog's
     * dismiss listener and observers keep seeing a dialog on screen.
     */
    private boolean mPlaylistAdded;



    public static PlaylistDialogFragment newInstance() {
        return new PlaylistDialogFragment();
    }

    /**
     * Tells observers a dialog is now visible, as soon as the fragment joins its activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle b = new Bundle();
        b.putBoolean("status", true);
        NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, b);
    }

    /**
     * Reports the dialog hidden unless a success dialog has taken over that duty.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(mPlaylistAdded){
            return;
        }
        Bundle b = new Bundle();
        b.putBoolean("status", false);
        NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, b);
    }

    /**
     * The media type must be set here because onCreateView reads it for the hint and the first
     * request; without arguments it stays null and every "video" check falls to the song branch.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if(getArguments() != null){
            selectedPlaylistSong =  (MediaModel)getArguments().getParcelable("song");
            setMediaType(selectedPlaylistSong);
        }
    }

    /**
     * Only a Video instance counts as video; a Song, any other MediaModel or null gives "song".
     */
    private void setMediaType(MediaModel model) {
        if(model instanceof Video){
            mPlaylistType = "video";
        }else{
            mPlaylistType = "song";
        }
    }

    /**
     * Runs before onCreateView, so mvolley is ready when the view code starts loading playlists.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The wrapper built here is discarded, and the dialog below uses the activity context
        // directly.
        new ContextThemeWrapper(getActivity(), R.style.DialogFragmentTheme);
        mvolley = VolleyWrapper.getInstance(getActivity());
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        // A placeholder layout; the view returned from onCreateView supplies the real content.
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);
        if(dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Keeps the keyboard hidden when the window opens and stops the window resizing when
            // it appears.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Only the close icon or a finished request closes this dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The host activity must implement IStartPlaylistSong, otherwise this cast throws
        // ClassCastException.
        mStartPlaylistSongs = (IStartPlaylistSong)getActivity();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialogfragment_playlist, container);
        songTitle = (ClassicTextView)rootview.findViewById(R.id.txt_song);
        editTextPlaylist = (EditText) rootview.findViewById(R.id.edittext_add_playlist);
        doneButton = (Button)rootview.findViewById(R.id.btn_playlist_done);
        playlistListView = (ListView)rootview.findViewById(R.id.lst_songplaylist);
        closeButton = (ImageView) rootview.findViewById(R.id.dlg_close_btn);
        mEmptyView = (ClassicTextView)rootview.findViewById(R.id.empty);
        mProgressWheel = (ProgressWheel) rootview.findViewById(R.id.progress_loading);
        // A tap only records the choice; nothing is sent until the done button is pressed.
        playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AddPlaylist addPlaylist = (AddPlaylist)adapterView.getAdapter().getItem(i);
                mSelectedPlaylist = addPlaylist;
                selectedPlaylistID = addPlaylist.get_id();
            }
        });

        // Formats the hint's placeholder with the "video" or "audio" label.
        if("video".equals(mPlaylistType)){
            editTextPlaylist.setHint(String.format(getString(R.string.label_new_playlist), getString(R.string.video)));
        }else{
            editTextPlaylist.setHint(String.format(getString(R.string.label_new_playlist), getString(R.string.audio)));
        }
        // With a row chosen, the media is checked against that playlist and then added; with none,
        // a playlist is created from the typed name, and an empty name shows a prompt instead.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (selectedPlaylistID != null) {
                        if (ClassicUtil.isNetworkConnected(getActivity())) {
                            // The token is checked before each request; on failure the host, which
                            // must be a BaseMiniPlayerActivity, signs the user out.
                            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                                        @Override
                                        public void onSuccess() {
                                            // The check can finish after the fragment has left its
                                            // activity, when getActivity and getString would fail,
                                            // so the callback stops early.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            boolean songExists = false;
                                            // Compares ids in the chosen playlist's video or song
                                            // list against the media's id; any match shows an
                                            // "already present" popup and blocks the add request.
                                            if (mSelectedPlaylist != null && selectedPlaylistSong != null) {
                                                ArrayList<? extends MediaModel> songList;
                                                if("video".equals(mPlaylistType)){
                                                    songList = mSelectedPlaylist.getVideos();
                                                }else{
                                                    songList = mSelectedPlaylist.getSongs();
                                                }
                                                if (songList.size() != 0) {
                                                    for (int i = 0; i < songList.size(); i++) {
                                                        // The loop does not stop at the first match, so
                                                        // repeated ids in the list give one popup each.
                                                        if (songList.get(i).get_id().equals(selectedPlaylistSong.get_id())) {
                                                            if ("video".equals(mPlaylistType)){
                                                                ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.video)), getResources().getString(R.string.add_playlist_video_present));
                                                            }else{
                                                                ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.audio)), getResources().getString(R.string.add_playlist_song_present));
                                                            }
                                                            songExists = true;
                                                        }

                                                    }
                                                }
                                            }
                                            if (!songExists) {
                                                addMediaToPlaylist(selectedPlaylistID);
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            ((BaseMiniPlayerActivity) PlaylistDialogFragment.this.getActivity()).SignOut();
                                        }
                                    }, TAG);
                        } else{
                            if ("video".equals(mPlaylistType)){
                                ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.video)), getString(R.string.internet_connection_message));
                            }else {
                                ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.audio)), getString(R.string.internet_connection_message));
                            }
                        }
                    } else {
                        // Logic for add playlist
                        if (editTextPlaylist.getText().toString() != null && !editTextPlaylist.getText().toString().equals("")) {
                            createPlaylist(editTextPlaylist.getText().toString());
                        } else {
                            ClassicUtil.showPopupMessage(getActivity(), getResources().getString(R.string.add_playlist_title), getResources().getString(R.string.add_playlist_description));
                        }
                    }
            }
        });

        // Closes only this dialog; onDetach then reports it hidden because no success dialog has
        // opened.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getDialog() != null){
                    getDialog().dismiss();
                }
            }
        });

        // Loads the user's playlists of the current type once the view exists; with no network
        // only a popup appears and the list stays empty.
        if(ClassicUtil.isNetworkConnected(getActivity())) {
            RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                @Override
                public void onSuccess() {
                    if (!isAdded()) {
                        return;
                    }
                    getPlaylist();
                }

                @Override
                public void onFailed() {
                    // Skips the sign-out if the fragment has already left its activity.
                    if (!isAdded()) {
                        return;
                    }
                    ((BaseMiniPlayerActivity) getActivity()).SignOut();
                }
            }, TAG);
        }else {
            if ("video".equals(mPlaylistType)){
                ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.video)), getString(R.string.internet_connection_message));
            }else {
                ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.audio)), getString(R.string.internet_connection_message));
            }
        }

        // Builds the title from "Add ", the media name and " To Playlist", with the name in the
        // semibold face.
        if(selectedPlaylistSong != null) {



            // For a name "Clair" (length 5) this is "Add Clair To Playlist", 21 characters long.
            String songName = "Add "+getMediaName(selectedPlaylistSong)+" To Playlist";
            String playlist = getMediaName(selectedPlaylistSong);
            int length = playlist.length();
            Log.d(TAG, "TITLE LENGTH "+length);
            int position = songName.length();
            Typeface semiBold = Typeface.createFromAsset(ClassicApplication.getContext().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
            Typeface regular = Typeface.createFromAsset(ClassicApplication.getContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");


            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(songName);

            // Span 0 to 4 covers "Add "; span 4 to 9 covers "Clair"; the last span runs from 10 to
            // 21 over "To Playlist".
            stringBuilder.setSpan (new CustomTypefaceSpan("", regular),0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan (new CustomTypefaceSpan("", semiBold),4,  4+length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan (new CustomTypefaceSpan("", regular),5+length, position, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            songTitle.setText(stringBuilder);
        }
        // Treats a release over the right-hand compound drawable as a press of an "add" button for
        // the typed name.
        editTextPlaylist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable; for a field 600 wide
                    // with a 48-wide icon, any touch at x 552 or beyond counts as a press.
                    if(event.getX() >= (editTextPlaylist.getWidth() - editTextPlaylist.getCompoundDrawables()[2].getBounds().width())) {
                        if (!TextUtils.isEmpty(editTextPlaylist.getText())) {
                                if (ClassicUtil.isNetworkConnected(getActivity())) {
                                    RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
                                                @Override
                                                public void onSuccess() {
                                                    createPlaylist(editTextPlaylist.getText().toString());
                                                }

                                                @Override
                                                public void onFailed() {
                                                    ((BaseMiniPlayerActivity) PlaylistDialogFragment.this.getActivity()).SignOut();
                                                }
                                            }, TAG);
                                } else {
                                    if ("video".equals(mPlaylistType)){
                                        ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.video)), getString(R.string.internet_connection_message));
                                    }else {
                                        ClassicUtil.showPopupMessage(getActivity(), String.format(getString(R.string.add_to_playlist_title), getString(R.string.audio)), getString(R.string.internet_connection_message));
                                    }
                                }
                        } else {
                            ClassicUtil.showPopupMessage(getActivity(), getResources().getString(R.string.add_playlist_title), getResources().getString(R.string.add_playlist_description));
                        }
                        // Consuming the event stops the text field from acting on the icon tap;
                        // other touches return false and reach the field as usual.
                        return true;
                    }
                }
                return false;
            }
        });


        return rootview;
    }


    /**
     * GETs the playlists of the current type and fills the list with a new adapter, which the
     * create path later appends to.
     */
    private void getPlaylist() {
        String url = UrlConstants.getAddPlayListUrl(mPlaylistType);
        // Sent empty; the GET needs no extra values.
        Map<String, String> postHeaders = new HashMap<String, String>();
        showProgress();
        Type responseType = new TypeToken<AddPlaylistResponse>() {}.getType();
        GsonRequest<AddPlaylistResponse> playListRequest = new GsonRequest<AddPlaylistResponse>(Request.Method.GET, url, responseType ,
                AddPlaylistResponse.class, postHeaders, null,
                new Response.Listener<AddPlaylistResponse>() {
                    @Override
                    public void onResponse(AddPlaylistResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        hideProgress();
                        if (response != null) {
                            ArrayList<AddPlaylist> addPlaylists = response.getData();
                            mPlaylistListAdapter = new ClassicSongPlaylistListAdapter(addPlaylists, getActivity(), mPlaylistType);
                            playlistListView.setAdapter(mPlaylistListAdapter);
                            mPlaylistListAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any error carrying a response body is shown as an empty playlist message, not as
                // an error, and the message is also set as the list's empty view.
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                if (error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {
                        String message;
                        if ("video".equals(mPlaylistType)){
                            message = getString(R.string.no_videos_in_playlist);
                        }else{
                            message = getString(R.string.no_songs_in_playlist);
                        }
                        mEmptyView.setText(message);
                        mEmptyView.setVisibility(View.VISIBLE);
                        playlistListView.setEmptyView(mEmptyView);
                    }
                    hideProgress();
                }
            }
        });

        mvolley.addToRequestQueue(playListRequest);
    }


    /**
     * POSTs a new playlist named songName with the media id as its only member, to the same URL
     * the list is loaded from.
     */
    private void createPlaylist(final String songName){
        Uri.Builder builder = Uri.parse(UrlConstants.getAddPlayListUrl(mPlaylistType)).buildUpon();
        Map<String, String> postHeaders = new HashMap<String, String>();
        postHeaders.put("name", songName);
        // The id goes in as a one-element JSON array string, such as ["abc"], under "videos" or
        // "songs".
        String songArray[] = new String[1];
        songArray[0] =  selectedPlaylistSong.get_id();
        JSONArray jsonArray = new JSONArray(Arrays.asList(songArray));
        if("video".equals(mPlaylistType)) {
            postHeaders.put("videos", jsonArray.toString());
        }else{
            postHeaders.put("songs", jsonArray.toString());
        }
        showProgress();
        Type responseType = new TypeToken<AddSongPlaylistResponse>() {}.getType();
        GsonRequest<AddSongPlaylistResponse> playListRequest = new GsonRequest<AddSongPlaylistResponse>(Request.Method.POST, builder.toString(), responseType,
                AddSongPlaylistResponse.class, postHeaders, null,
                new Response.Listener<AddSongPlaylistResponse>() {
                    @Override
                    public void onResponse(AddSongPlaylistResponse response) {
                        // A null response skips everything but hiding the progress wheel, leaving
                        // this dialog open.
                        if(response != null){
                            if (!isAdded()) {
                                return;
                            }
                            AddPlaylist playlistCreated = response.getData();
                            // The created playlist becomes the selection so the success dialog
                            // finds its name length.
                            mSelectedPlaylist = playlistCreated;
                            SpannableStringBuilder dialogMessage = ClassicUtil.getPlaylistMessage(getMediaName(selectedPlaylistSong), playlistCreated.getName());
                            if(mPlaylistListAdapter != null){
                                // Adds the new row to the list only when the list loaded earlier;
                                // if it failed there is no adapter to update.
                                mPlaylistListAdapter.addPlaylist(playlistCreated);
                            }
                            mSelectedPlaylist = playlistCreated;

                            // The event's media type is "video" or "audio", matching the label
                            // shown in the success title.
                            if("video".equals(mPlaylistType)) {
                                logAddedToPlaylistEvent(selectedPlaylistSong.get_id(), playlistCreated.getName(), "video");
                                showPlaylistHyperlinkDialog(playlistCreated, String.format(getString(R.string.added_to_playlist_title), getString(R.string.video)), dialogMessage);
                            }else{
                                logAddedToPlaylistEvent(selectedPlaylistSong.get_id(), playlistCreated.getName(), "audio");
                                showPlaylistHyperlinkDialog(playlistCreated, String.format(getString(R.string.added_to_playlist_title), getString(R.string.audio)), dialogMessage);
                            }

                            // Closing here comes after the success dialog has set mPlaylistAdded,
                            // so onDetach sends no "hidden" notice.
                            if(getDialog() != null)
                            {
                                getDialog().dismiss();
                            }
                        }
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // The error body is parsed as JSON with a "meta" object, and its debug message is
                // shown; a body that is not JSON is only logged.
                if (error != null && error.networkResponse != null) {
                    if(error.networkResponse.data != null) {
                        String response = new String(error.networkResponse.data);
                        try {
                            JSONObject errorResponse = new JSONObject(response);
                            JSONObject meta = errorResponse.getJSONObject("meta");
                            ClassicUtil.getErrorMessage(meta);
                            ClassicUtil.showPopupMessage(getActivity(), getResources().getString(R.string.error), ClassicUtil.getErrorMessage(meta).getDebugMessage());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                hideProgress();
            }
        });
        mvolley.addToRequestQueue(playListRequest);
    }

    /**
     * PUTs the media into the playlist with the given id, adding an action query of "add_video" or
     * "add_song" to the URL.
     */
    private void addMediaToPlaylist(final String playlistId){
        Uri.Builder builder = Uri.parse(UrlConstants.getAddSongPlayListUrl(playlistId, mPlaylistType)).buildUpon();
        if("video".equals(mPlaylistType)) {
            builder.appendQueryParameter("action", "add_video");
        }else{
            builder.appendQueryParameter("action", "add_song");
        }
        Map<String, String> postHeaders = new HashMap<String, String>();
        String songArray[] = new String[1];
        // Kept final so the response handler logs the id this request sent.
        final String songId =  selectedPlaylistSong.get_id();
        songArray[0] =  songId;
        JSONArray jsonArray = new JSONArray(Arrays.asList(songArray));
        if("video".equals(mPlaylistType)) {
            postHeaders.put("videos", jsonArray.toString());
        }else{
            postHeaders.put("songs", jsonArray.toString());
        }
        showProgress();
        Type responseType = new TypeToken<AddSongPlaylistResponse>() {}.getType();
        GsonRequest<AddSongPlaylistResponse> playListRequest = new GsonRequest<AddSongPlaylistResponse>(Request.Method.PUT, builder.toString(), responseType,
                AddSongPlaylistResponse.class, postHeaders, null,
                new Response.Listener<AddSongPlaylistResponse>() {
                    @Override
                    public void onResponse(AddSongPlaylistResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        if(response != null) {
                            AddPlaylist playlistCreated = response.getData();
                            // Without playlist data in the response, neither the event nor the
                            // success dialog happens, and this dialog stays open.
                            if (playlistCreated != null) {
                                hideProgress();
                                SpannableStringBuilder dialogMessage = ClassicUtil.getPlaylistMessage(getMediaName(selectedPlaylistSong), playlistCreated.getName());
                                if("video".equals(mPlaylistType)) {
                                    logAddedToPlaylistEvent(songId, playlistCreated.getName(), "video");
                                    showPlaylistHyperlinkDialog(playlistCreated, String.format(getString(R.string.added_to_playlist_title), getString(R.string.video)), dialogMessage);
                                }else{
                                    logAddedToPlaylistEvent(songId, playlistCreated.getName(), "audio");
                                    showPlaylistHyperlinkDialog(playlistCreated, String.format(getString(R.string.added_to_playlist_title), getString(R.string.audio)), dialogMessage);
                                }
                                if(getDialog() != null)
                                {
                                    getDialog().dismiss();
                                }
                            }
                        }
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // Unlike the create path, this reads error.networkResponse with no null check on
                // error.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String response = new String(error.networkResponse.data);
                    try {
                        JSONObject errorResponse = new JSONObject(response);
                        JSONObject meta = errorResponse.getJSONObject("meta");
                        ClassicUtil.getErrorMessage(meta);
                        ClassicUtil.showPopupMessage(getActivity(), getResources().getString(R.string.error), ClassicUtil.getErrorMessage(meta).getDebugMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideProgress();
            }
        });
        mvolley.addToRequestQueue(playListRequest);
    }

    /**
     * Logs one analytics event carrying the media id, its type and the playlist's name.
     */
    private void logAddedToPlaylistEvent(String mediaId, String playListName, String mediaType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Media_ID", mediaId);
        params.put("Media_Type",mediaType);
        params.put("Playlist_Name",playListName);
        ClassicTracker.get().logEvent("Playlist_Created", "Added_To_Playlist", "", params, true);
    }


    protected void showProgress() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        mProgressWheel.setVisibility(View.GONE);
    }

    /**
     * Opens a separate confirmation dialog whose message links to the playlist; it stays up after
     * this fragment's own dialog closes.
     */
    private void showPlaylistHyperlinkDialog(final AddPlaylist playlist, String title, SpannableStringBuilder dialogMessage) {
        mPlaylistAdded = true;
        final View view = View.inflate(getActivity(), R.layout.view_success_dialog, null);
        final Dialog alertDialog = new Dialog(getActivity());
        SpannableString ss = new SpannableString(dialogMessage);
        // Tapping the link opens the playlist through the host activity, asks for the
        // rate-and-review prompt and closes the confirmation.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (mStartPlaylistSongs != null) {
                    mStartPlaylistSongs.startPlaylistActivity(playlist, mPlaylistType);
                    NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                    alertDialog.dismiss();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Draws the link underlined and in the dialog's main text color.
                ds.setColor( ClassicApplication.getContext().getResources().getColor(R.color.dialog_main_text_color));
            }
        };

        // The link covers the last n characters of the message, n being the length of
        // mSelectedPlaylist's name; with a 30-character message and the name "Road", it spans 26
        // to 30. After an add to an existing playlist, mSelectedPlaylist is the tapped row, not
        // the returned playlist.
        ss.setSpan(clickableSpan, (dialogMessage.length() - mSelectedPlaylist.getName().length()), dialogMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView)view.findViewById(R.id.alert_message)).setText(ss);
        ((TextView)view.findViewById(R.id.alert_message)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)view.findViewById(R.id.alert_message)).setHighlightColor(Color.TRANSPARENT);
        ((TextView)view.findViewById(R.id.alert_title)).setText(title );
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(view);
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // OK also requests the rate-and-review prompt; the close icon does not.
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
                alertDialog.dismiss();
            }
        });
        // Every way of closing the confirmation sends the "hidden" notice that onDetach skipped.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Bundle b = new Bundle();
                b.putBoolean("status", false);
                NotificationManager.getInstance().notifyObservers(Notification.DIALOG_VISIBILITY, b);
            }
        });
        // Any exception from show is caught and only logged, so the confirmation can fail to
        // appear while this dialog still closes.
        try {
            alertDialog.show();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the name through the concrete class: a "video" media type is cast to Video, any other
     * type to Song; a null type throws NullPointerException in the string switch.
     */
    private String getMediaName(MediaModel model){
        String mediaType = model.getMediaType();
        switch (mediaType) {
            case "video":
                return((Video)model).getName();
        }
        return ((Song)model).getName();
    }

}

/*
 * Shows the signed-in user's favourite audio items in a one-column RecyclerView, fetched from the
 * server and merged with local download state. initializeUi checks connectivity and validates the
 * token through RenewTokenManager, then getFavouritesList sends a Volley GET. A non-empty result
 * goes to setListToAdapter; an empty result or an error goes to handleEmptyResponse, which shows
 * an empty state that can carry a clickable FAQ link. The fragment is the adapter's listener for
 * item taps, more, download and favourite buttons and song options, and base-class playback,
 * favourite and download callbacks redraw the adapter. initUi runs in onCreateView and must come
 * before any of these callbacks, because they use the views and adapter it creates.
 */
package com.quavidor.classic.ui.myfavourites;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.R;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.dboperation.DatabaseHelper;
import com.quavidor.classic.dialogfragments.DialogWebView;
import com.quavidor.classic.interfaces.IFragmentLaunchListener;
import com.quavidor.classic.interfaces.IOnSongsListItemClickListener;
import com.quavidor.classic.interfaces.ISongOptionsClick;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.manager.AnalyticsManager;
import com.quavidor.classic.manager.RenewTokenManager;
import com.quavidor.classic.model.FavouriteList;
import com.quavidor.classic.model.FavouriteResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.ShareModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.Video;
import com.quavidor.classic.ui.common.BaseMiniPlayerActivity;
import com.quavidor.classic.ui.common.BasePlayerFragment;
import com.quavidor.classic.ui.download.MediaDownloadManager;
import com.quavidor.classic.ui.myplaylist.PlaylistDialogFragment;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;
import com.quavidor.classic.utils.Log;
import com.quavidor.classic.utils.NetworkUtils;
import com.quavidor.classic.utils.SongOptions;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioFavouriteListFragment extends BasePlayerFragment implements ClassicFavouriteListAdapter.OnListItemsClicked,
		IOnSongsListItemClickListener, ISongOptionsClick {


	/**
	 * Used as the tag for token validation calls and as the fragment tag of the FAQ web dialog.
	 */
	private static final String TAG = "AudioFavouriteListFragment";

	/**
	 * Created empty in initUi and filled later by setListToAdapter, so it is non-null once the
	 * view exists.
	 */
	private ClassicFavouriteListAdapter mFavouritesListAdapter;
	private VolleyWrapper mVolleyQueue;
	private IFragmentLaunchListener mFragmentLaunchListener;
	private ProgressWheel mLoadingProgress;
	private RecyclerView mFavouritesListRecyclerView;
	private GridLayoutManager mFavouriteLayoutManager;
	private ClassicTextView txtNoRecordMessage;
	private ImageView nothingFoundImage;

	public ClassicTextView mToolbarTitle;
	private RelativeLayout mNotificationBadge;
	private ImageView mToolbarSearch;
	/**
	 * Index of the row whose more menu was opened last; -1 means none, and updateDownloadInfo then
	 * does nothing.
	 */
	private int mOpenedMenuPosition = -1;
	private RelativeLayout mCommentaryContainer;
	private boolean mIsFromCategory;
	private boolean mIsFromProfile;

	/**
	 * Both flags go into the arguments bundle under fixed keys, so they survive when the system
	 * recreates the fragment.
	 */
	public static AudioFavouriteListFragment newInstance(boolean isFromCategory, boolean isFromProfile) {
		AudioFavouriteListFragment fragment = new AudioFavouriteListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_from_category", isFromCategory);
		bundle.putBoolean("is_from_profile", isFromProfile);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Shared request queue taken once per instance; every network call in this fragment is
		// added to it.
		mVolleyQueue = VolleyWrapper.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(com.quavidor.classic.R.layout.fragment_favourites, container, false);
		initUi(v);
		// A browse event is logged each time the view is created, and onResume logs another one.
		logBrowsingData();
		return v;
	}

	/**
	 * Binds the views, attaches an empty adapter and shows the stored notification count; the list
	 * data arrives later through getFavouritesList.
	 */
	private void initUi(View v) {

		txtNoRecordMessage = (ClassicTextView) v.findViewById(R.id.txt_empty_list);
		nothingFoundImage = (ImageView) v.findViewById(R.id.nothing_found);
		mLoadingProgress = (ProgressWheel) v.findViewById(R.id.favourites_loading);
		mCommentaryContainer = (RelativeLayout) v.findViewById(R.id.commentary_container);

		mFavouritesListRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_favorites);
		RecyclerView.ItemAnimator animator = mFavouritesListRecyclerView.getItemAnimator();
		// Change animations are turned off so that the frequent notifyItemChanged and
		// notifyDataSetChanged calls redraw rows in place instead of cross-fading them.
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
		}

		// A span count of 1 makes the grid behave as a plain vertical list.
		mFavouriteLayoutManager = new GridLayoutManager(getActivity(), 1);
		mFavouritesListRecyclerView.setLayoutManager(mFavouriteLayoutManager);

		// The fragment is passed as each of the three listeners: item clicks, song-list clicks and
		// song options.
		mFavouritesListAdapter = new ClassicFavouriteListAdapter(new ArrayList<MediaModel>(), getMediaControllerProvider(), getActivity(), this, this, this);
		mFavouritesListRecyclerView.setAdapter(mFavouritesListAdapter);

		// Setting notification count
		int notificationCount = ClassicUtil.getNotificationCount(getActivity());
		setNotificationCount(v, notificationCount);

	}

	@Override
	protected void updateNotificationCount(int pCount) {
		View v = getView();
		setNotificationCount(v, pCount);

	}

	/**
	 * Shows the commentary banner first if needed, then has MediaDownloadManager attach local
	 * download ids before the list reaches the adapter.
	 */
	private void setListToAdapter(ArrayList<? extends MediaModel> dataList) {
		checkForCommentarySongs(dataList);
		if (mFavouritesListAdapter != null) {
			mFavouritesListAdapter.setData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), dataList));
		}
	}

	/**
	 * Stops at the first commentary song. This is the only place the container's visibility is
	 * set, and it is only ever made visible. Each element is cast to Song.
	 */
	private void checkForCommentarySongs(ArrayList<? extends MediaModel> dataList) {
		for (MediaModel media : dataList) {
			Song song = (Song) media;
			if (song.isCommentary()) {
				mCommentaryContainer.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Shows the spinner, then requests the user's favourites of type "song". The success path
	 * hides the spinner itself, and the error path hides it inside handleEmptyResponse.
	 */
	private void getFavouritesList() {
		showProgressWheel();
		final String favouriteListUrl = UrlConstants.getFavouriteListUrl(ClassicUtil.getUserId(getActivity()), "song");
		GsonRequest<FavouriteList> favouritesListRequest = new GsonRequest<FavouriteList>(com.android.volley.Request.Method.GET, favouriteListUrl, FavouriteList.class, null,
				new Response.Listener<FavouriteList>() {
					@Override
					public void onResponse(FavouriteList pFavouriteList) {
						// The fragment may have been detached while the request was in flight, and
						// its views or resources would no longer be usable, so the response is
						// dropped.
						if (!isAdded()) {
							return;
						}
						// A null body and an empty data list both take the empty-state path
						// without an error, which yields the default FAQ message.
						if (pFavouriteList != null && pFavouriteList.getData().size() > 0) {
							setListToAdapter(pFavouriteList.getData());
						} else {
							handleEmptyResponse(null);
						}
						hideProgressWheel();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (!isAdded()) {
							return;
						}
						handleEmptyResponse(volleyError);
					}
				});
		mVolleyQueue.addToRequestQueue(favouritesListRequest);
	}


	/**
	 * Uses the server's debug message from the "meta" object of an error body when that body
	 * parses as JSON. When there is no error, no body, or a JSONException (which is only printed),
	 * it falls back to the default favourites message.
	 */
	private void handleEmptyResponse(VolleyError volleyError) {
		String errorMessage = null;

		if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			String json = new String(volleyError.networkResponse.data);
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(json);
				errorMessage = ClassicUtil.getErrorMessage(jsonObj.getJSONObject("meta")).getDebugMessage();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(errorMessage)) {
			errorMessage = getString(R.string.favourite_audio_faq_msg);
		}
		// Only a message containing the "click" string gets a span, placed over the "click here"
		// text, that opens the FAQ page in a web dialog.
		if (errorMessage.contains(getString(R.string.click))) {
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					// Connectivity is checked when the link is tapped, not when the span is built,
					// because the tap can come much later.
					if (ClassicUtil.isNetworkConnected(getActivity())) {
						DialogWebView dialogWebView = new DialogWebView();
						Bundle args = new Bundle();
						args.putString("webview_title", "FAQs");
						args.putString("webview_url", "http://www.classic-app.example/classic-static/faq" + getString(R.string.favourite_faq_tag));
						dialogWebView.setArguments(args);
						dialogWebView.show(getActivity().getSupportFragmentManager(), TAG);
					} else {
						mFragmentInteractionListener.showNoNetworkDialog();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// The underline and colour mark the span as a link inside the plain message.
					ds.setUnderlineText(true);
					ds.setColor(getResources().getColor(R.color.very_soft_orange));
				}
			};
			ClassicUtil.setSpannableText(txtNoRecordMessage, errorMessage, getString(R.string.click_here), clickableSpan);
		}

		// Both empty-state views are shown and the spinner hidden on every path through this
		// method, including the offline path from initializeUi.
		txtNoRecordMessage.setVisibility(View.VISIBLE);
		nothingFoundImage.setVisibility(View.VISIBLE);
		hideProgressWheel();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	protected void onMetadataChanged(MediaMetadataCompat metadata) {
		// Null metadata is ignored. Any real change redraws all rows so that each row's playing
		// state matches the new track.
		if ( metadata == null )
			return;

		mFavouritesListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPlaybackStateChanged(PlaybackStateCompat state) {
		// Play, pause and buffering changes also redraw every row.
		mFavouritesListAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onFavoriteSongStatusChanged() {
		mFavouritesListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onFavoriteVideoStatusChanged() {
		mFavouritesListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isAdded())
			logBrowsingData();
	}

	/**
	 * When online, the favourites are fetched only after the token validates; if validation fails,
	 * the user is signed out through the host activity, which must be a BaseMiniPlayerActivity.
	 * When offline, it shows the empty state and the no-network dialog and sends no request.
	 */
	@Override
	protected void initializeUi() {
		if (ClassicUtil.isNetworkConnected(getActivity())) {
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					getFavouritesList();
				}

				@Override
				public void onFailed() {
					BaseMiniPlayerActivity miniPlayerActivity = (BaseMiniPlayerActivity) getActivity();
					miniPlayerActivity.SignOut();

				}
			}, TAG);


		} else {
			handleEmptyResponse(null);
			mFragmentInteractionListener.showNoNetworkDialog();
		}
	}

	@Override
	protected void onDownloadStatusChanged(Notification pNotification, Bundle pBundle) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mFavouritesListAdapter != null) {
						// The download ids are merged into a copy of the adapter's list, not into
						// the list the adapter currently holds.
						ArrayList<MediaModel> mediaModelArrayList = new ArrayList<MediaModel>(mFavouritesListAdapter.getAdapterData());
						// The activity can go away between posting the runnable and running it, so
						// it is checked again here.
						if (getActivity() == null) {
							return;
						}
						mFavouritesListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModelArrayList));
					}
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void castIconVisibility(boolean pIsVisible) {

	}

	@Override
	protected void updateLeftDrawerSelection(Fragment pFragment) {
		if (mFragmentLaunchListener != null) {
			mFragmentLaunchListener.onFragmentCreated(pFragment);
		}
	}

	@Override
	public void onMediaButtonClick() {

	}

	@Override
	protected void onVideoMetaChanged(Video video) {

	}

	@Override
	protected void onVideoPlayStateChanged(PlaybackStateCompat pPlaybackStateCompat) {

	}

	@Override
	protected void onVideoCastPlayStateChanged(int pState, int pExtra) {

	}

	@Override
	protected int getInitialDelay() {
		return 0;
	}

	/**
	 * Runs only after some row's menu has been opened. For each item it reads the download status
	 * from the local database for the current user, and for in-progress items it also reads the
	 * progress from MediaDownloadManager. Only the opened row is redrawn. Example: with the menu
	 * open on row 2 and items 2 and 4 both downloading, both get new progress, but only row 2 is
	 * notified; row 4 shows its value on its next rebind.
	 */
	@Override
	protected void updateDownloadInfo() {
		if (mOpenedMenuPosition >= 0 && getActivity() != null && mFavouritesListAdapter != null) {
			ArrayList<MediaModel> mediaModelArrayList = mFavouritesListAdapter.getAdapterData();
			if (!mediaModelArrayList.isEmpty()) {
				// Kept in step with the for-each loop, so it always equals the current item's
				// index.
				int position = 0;
				for (MediaModel mediaModel : mediaModelArrayList) {
					DatabaseHelper helper = DatabaseHelper.getHelperInstance(getActivity());
					int status = helper.getDownloadStatus(mediaModel.get_id(), ClassicUtil.getUserId(getActivity()));
					mediaModel.setDownloadStatus(status);
					// 3: download in progress
					if (status == 3) {
						int progress = MediaDownloadManager.getInstance().getProgress(getActivity(), mediaModel.get_id(), mediaModel.getDownloadId());
						mediaModel.setDownloadProgress(progress);
						if (mOpenedMenuPosition == position) {
							mFavouritesListAdapter.notifyItemChanged(position);
						}
					}
					position++;
				}
			}
		}
	}

	/**
	 * Stores the row for updateDownloadInfo. When the tapped row is the last visible one, the list
	 * scrolls smoothly to that position so the row comes into view.
	 */
	@Override
	public void onMoreButtonClicked(int pPosition) {
		mOpenedMenuPosition = pPosition;
		int lastItem = mFavouriteLayoutManager.findLastVisibleItemPosition();
		if (mFavouriteLayoutManager != null) {
			if (pPosition == lastItem) {
				mFavouriteLayoutManager.setSmoothScrollbarEnabled(true);
				mFavouritesListRecyclerView.smoothScrollToPosition(pPosition);
			}
		}
	}

	private void hideProgressWheel() {
		mLoadingProgress.setVisibility(View.GONE);
	}

	private void showProgressWheel() {
		mLoadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * The position is not used; download ids are refreshed for the whole current list, which is
	 * passed back to the adapter directly.
	 */
	@Override
	public void onDownloadButtonClicked(int pPosition) {
		if (mFavouritesListAdapter != null) {
			ArrayList<MediaModel> mediaModelArrayList = mFavouritesListAdapter.getAdapterData();
			mFavouritesListAdapter.updateData(MediaDownloadManager.getInstance().addDownloadIdSong(getActivity(), mediaModelArrayList));
		}
	}

	/**
	 * Follows the same pattern as initializeUi: validate the token, then call the server, and sign
	 * out on failure. When offline it only shows the dialog.
	 */
	@Override
	public void onFavouritClicked(final String songId, final int position) {
		if (ClassicUtil.isNetworkConnected(getActivity())) {
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					favouriteUnFavouritedSong(songId, position);
				}

				@Override
				public void onFailed() {
					BaseMiniPlayerActivity miniPlayerActivity = (BaseMiniPlayerActivity) getActivity();
					miniPlayerActivity.SignOut();
				}
			}, TAG);
		} else {
			mFragmentInteractionListener.showNoNetworkDialog();
		}
	}

	@Override
	public void onUnFavouritClicked(final String songId, final int position) {
		if (ClassicUtil.isNetworkConnected(getActivity())) {
			RenewTokenManager.getInstance().validateToken(getActivity(), new RenewTokenManager.IRenewTokenListener() {
				@Override
				public void onSuccess() {
					unFavouriteSong(songId, position);
				}

				@Override
				public void onFailed() {
					BaseMiniPlayerActivity miniPlayerActivity = (BaseMiniPlayerActivity) getActivity();
					miniPlayerActivity.SignOut();
				}
			}, TAG);
		} else {
			mFragmentInteractionListener.showNoNetworkDialog();
		}
	}

	/**
	 * Sends a POST to the song's favorite endpoint. A response with data carries the user's
	 * favourite id array, which replaces the cached list held by ClassicUtil.
	 */
	private void favouriteUnFavouritedSong(String songId, final int position) {
		Uri builtUri = Uri.parse(Constants.BASE_URL_V2 + "songs/" + songId + "/favorite").buildUpon().build();
		GsonRequest<FavouriteResponse> customMediaControlRequest = new GsonRequest<FavouriteResponse>(com.android.volley.Request.Method.POST,
				builtUri.toString(), FavouriteResponse.class, null, new Response.Listener<FavouriteResponse>() {
			@Override
			public void onResponse(FavouriteResponse favouriteResponse) {
				if (!isAdded()) {
					return;
				}
				if (favouriteResponse != null && favouriteResponse.getData() != null) {
					ArrayList<String> favouriteList = new ArrayList<>(Arrays.asList(favouriteResponse.getData()));
					ClassicUtil.setUserFavouriteSongsList(favouriteList);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		mVolleyQueue.addToRequestQueue(customMediaControlRequest);
	}

	/**
	 * The same as favouriteUnFavouritedSong, but it calls the unfavorite endpoint; the cached
	 * favourite list is again replaced from the response.
	 */
	private void unFavouriteSong(String songId, final int position) {
		Uri builtUri = Uri.parse(Constants.BASE_URL_V2 + "songs/" + songId + "/unfavorite").buildUpon().build();
		GsonRequest<FavouriteResponse> customMediaControlRequest = new GsonRequest<FavouriteResponse>(com.android.volley.Request.Method.POST,
				builtUri.toString(), FavouriteResponse.class, null, new Response.Listener<FavouriteResponse>() {
			@Override
			public void onResponse(FavouriteResponse response) {
				if (!isAdded()) {
					return;
				}
				if (response != null && response.getData() != null) {
					ArrayList<String> favouriteList = new ArrayList<>(Arrays.asList(response.getData()));
					ClassicUtil.setUserFavouriteSongsList(favouriteList);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		mVolleyQueue.addToRequestQueue(customMediaControlRequest);
	}

	/**
	 * What a tap does depends on the current playback state. From none, error, paused, stopped or
	 * 777, it starts the tapped item with the adapter's whole song list as the queue. While
	 * playing or buffering, tapping the current item pauses it and tapping another switches to
	 * that item. A null state, an empty parentID, skipping or any unlisted state does nothing.
	 * Example: while A plays, tapping A calls pause(), and tapping B calls playFromMediaId(list,
	 * B).
	 */
	@Override
	public void onItemClick(String parentID, ArrayList<MediaModel> songsList, MediaModel favouritesData, int position) {
		PlaybackStateCompat playbackState = getPlaybackState();
		if ( playbackState == null )
			return;

		int state = playbackState.getState();
		switch ( state )
		{
			case PlaybackStateCompat.STATE_NONE:
			case 777: // app-specific playback state
			case PlaybackStateCompat.STATE_ERROR:
				if ( !TextUtils.isEmpty( parentID ) )
					playFromMediaId( mFavouritesListAdapter.getSongsList(), parentID, false );

				break;
			case PlaybackStateCompat.STATE_PLAYING:
			case PlaybackStateCompat.STATE_BUFFERING:
				if ( isCurrentPlaying( parentID ) )
					pause();
				else if ( !TextUtils.isEmpty( parentID ) )
					playFromMediaId( mFavouritesListAdapter.getSongsList(), parentID, false );
				break;
			case PlaybackStateCompat.STATE_PAUSED:
			case PlaybackStateCompat.STATE_STOPPED:
				if ( !TextUtils.isEmpty( parentID ) )
					playFromMediaId( mFavouritesListAdapter.getSongsList(), parentID, false );
				break;
			case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
				break;
		}
	}

	/**
	 * With the WiFi-only setting on, it downloads only over WiFi and otherwise explains why. With
	 * the setting off, WiFi or mobile data both work, and with neither connected nothing happens.
	 * A false return from startDownload shows the failure popup.
	 */
	@Override
	public void onSongDownloadClicked(MediaModel pMediaModel) {
		Song song = (Song) pMediaModel;
		if (ClassicUtil.getWiFiEnaled(getActivity())) {
			if (NetworkUtils.isConnectedWifi(getActivity())) {
				if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song))
					ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
			} else {
				ClassicUtil.showPopupMessage(getActivity(), "Network", "Download only on WiFi is enabled. Please Check your settings");
			}
		} else {
			if (NetworkUtils.isConnectedWifi(getActivity())) {
				if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song))
					ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
			} else if (NetworkUtils.isConnectedMobile(getActivity())) {
				if (!MediaDownloadManager.getInstance().startDownload(getActivity(), song))
					ClassicUtil.showPopupMessage(getActivity(), "Failed to Offline", "Can't download media");
			}
		}
	}

	/**
	 * The fixed screen and tab labels mark this event as the Audios tab of the favourites screen.
	 */
	private void logBrowsingData() {
		Bundle bundle = new Bundle();
		bundle.putString("screen_type", "favorite");
		bundle.putString("screen_name", getString(R.string.my_favourites));
		bundle.putString("tab_name", "Audios");
		AnalyticsManager.getInstance(getActivity()).logAppBrowseEvent(bundle);
	}

	/**
	 * ADDTOPLAYLIST opens the playlist dialog with the item packed into its arguments. SHARE
	 * builds a share model from the song name and its share link and passes it to ClassicUtil. Any
	 * other option does nothing here.
	 */
	@Override
	public void SongOptionClicked(MediaModel mediaModel, SongOptions songOptions) {
		switch (songOptions) {
			case ADDTOPLAYLIST:
				Log.d("PLAYLIST", "Playlist Item Clicked");
				PlaylistDialogFragment dialogFragment = new PlaylistDialogFragment();
				dialogFragment = PlaylistDialogFragment.newInstance();
				Bundle bundle = new Bundle();
				bundle = getMediaModel(mediaModel, bundle);
				dialogFragment.setArguments(bundle);
				dialogFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "playlist_dialog");
				break;
			case SHARE:
				final ShareModel shareModel = new ShareModel();
				Song song = (Song) mediaModel;
				shareModel.setmCaption(song.getName());
				shareModel.setmDescription("Description of the Album or Songs");
				shareModel.setmLink(Constants.BASE_URL + "songs/" + mediaModel.get_id() + "/share");
				ClassicUtil.shareSongUrl(((AppCompatActivity) getActivity()), shareModel);
				break;
		}
	}

	/**
	 * Song and Video are both stored under the same "song" key, so the playlist dialog reads a
	 * single key. Any other type leaves the bundle unchanged.
	 */
	private Bundle getMediaModel(MediaModel pMediaModel, Bundle pBundle) {
		if (pMediaModel instanceof Song) {
			pBundle.putParcelable("song", (Song) pMediaModel);
		} else if (pMediaModel instanceof Video) {
			pBundle.putParcelable("song", (Video) pMediaModel);
		}
		return pBundle;
	}

	/**
	 * Set by the host. While it is null, updateLeftDrawerSelection does nothing.
	 */
	public void setFragmentLaunchListener(IFragmentLaunchListener pFragmentLaunchListener) {
		mFragmentLaunchListener = pFragmentLaunchListener;
	}
}

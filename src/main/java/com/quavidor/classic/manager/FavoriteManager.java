/*
 * Keeps in-memory lists of favourite song and video ids in step with the server and with stored
 * preferences. Favouriting or unfavouriting changes the local list at once and then posts the
 * change. A successful reply carries the server's list, which is stored through ClassicUtil,
 * reloaded from preferences by updateFavoriteMediaList and announced to NotificationManager
 * observers. fetchFavoriteList pulls both lists from the server, or falls back to the stored lists
 * when offline or on error. A media type of "video" selects the video list; any other value, null
 * included, selects songs.
 */
package com.quavidor.classic.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavidor.classic.analytics.ClassicTracker;
import com.quavidor.classic.apiclient.GsonRequest;
import com.quavidor.classic.apiclient.VolleyWrapper;
import com.quavidor.classic.internal.Notification;
import com.quavidor.classic.internal.UrlConstants;
import com.quavidor.classic.model.FavoriteList;
import com.quavidor.classic.model.FavouriteResponse;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FavoriteManager {

    private static final String TAG = "FavoriteManager";
    /**
     * Lazily created shared instance; both favourite lists live on it, so every caller going
     * through getInstance sees the same state.
     */
    private static FavoriteManager sFavoriteManager;
    /**
     * Reassigned with whatever ClassicPrefUtils returns on each reload, and edited in place by the
     * favourite methods in between.
     */
    private ArrayList<String> mFavouriteSongsList = new ArrayList<>();
    /**
     * Video counterpart of the song list, reloaded from the video preference key.
     */
    private ArrayList<String> mFavouriteVideosList = new ArrayList<>();
    private Context mContext;

    public static FavoriteManager getInstance() {
        if (sFavoriteManager == null) {
            sFavoriteManager = new FavoriteManager();
        }
        return sFavoriteManager;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this manager's state
     * directly.
     */
    public ArrayList<String> getFavouriteSongsList() {
        return mFavouriteSongsList;
    }

    public ArrayList<String> getFavouriteVideosList() {
        return mFavouriteVideosList;
    }

    /**
     * A null or empty type reloads both lists, "video" reloads only videos, and any other string
     * reloads only songs; each reload also sends its change notification. Example: a playlist
     * reply with mediaType "audio" reloads only the song list and sends only
     * SONGS_FAVORITE_CHANGED.
     */
    public void updateFavoriteMediaList(String type) {
        if (TextUtils.isEmpty(type)) {
            getSongFavList();
            getVideoFavList();
        } else {
            if ("video".equals(type)) {
                getVideoFavList();
            } else {
                getSongFavList();
            }
        }
    }

    /**
     * Rereads the stored video ids; when the stored list is empty the preference key is cleared.
     * Observers of VIDEOS_FAVORITE_CHANGED are told even if nothing changed, and they run
     * synchronously before this returns.
     */
    private void getVideoFavList() {
        mFavouriteVideosList = ClassicPrefUtils.getInstance().getArrayList("pref_user_favourites_video");
        if (mFavouriteVideosList.isEmpty()) {
            ClassicPrefUtils.getInstance().clearList("pref_user_favourites_video");
        }
        NotificationManager.getInstance().notifyObservers(Notification.VIDEOS_FAVORITE_CHANGED, null);
    }

    /**
     * Song counterpart of the video reload, under the song key and SONGS_FAVORITE_CHANGED.
     */
    private void getSongFavList() {
        mFavouriteSongsList = ClassicPrefUtils.getInstance().getArrayList("pref_user_favourites");
        if (mFavouriteSongsList.isEmpty()) {
            ClassicPrefUtils.getInstance().clearList("pref_user_favourites");
        }
        NotificationManager.getInstance().notifyObservers(Notification.SONGS_FAVORITE_CHANGED, null);
    }


    /**
     * actionType must be non-null; "favorite" in any letter case adds, and any other value
     * removes. The local list is changed before the request is sent, and the request's error
     * listener does nothing, so a failed call leaves the local change in place.
     */
    public void addMediaToFavorite(Context context,
                                   String mediaId,
                                   String actionType,
                                   String mediaType) {
        if (actionType.equalsIgnoreCase("favorite")) {
            // Sent before the id is added, and because dispatch is synchronous its observers still
            // see the list without the new id.
            NotificationManager.getInstance().notifyObservers(Notification.SHOW_RATE_AND_REVIEW_DIALOG, null);
            if ("video".equals(mediaType)) {
                // Adds without checking for an existing entry, so favouriting the same id twice
                // lists it twice until a later reload replaces the list.
                mFavouriteVideosList.add(mediaId);
            } else {
                mFavouriteSongsList.add(mediaId);
            }
            favoriteMedia(context, mediaId, mediaType);
        } else {
            if ("video".equals(mediaType)) {
                for (String favouriteId : mFavouriteVideosList) {
                    // The match is a substring test, but the removal takes out the first element
                    // equal to mediaId; with ["123", "12"] and mediaId "12", "123" matches and
                    // "12" is removed. The break is needed because continuing a for-each after
                    // removing would throw ConcurrentModificationException.
                    if (favouriteId.contains(mediaId)) {
                        mFavouriteVideosList.remove(mediaId);
                        break;
                    }
                }
            } else {
                for (String favouriteId : mFavouriteSongsList) {
                    if (favouriteId.contains(mediaId)) {
                        mFavouriteSongsList.remove(mediaId);
                        break;
                    }
                }
            }
            // The request is sent whether or not a local entry was found.
            unFavoriteMedia(context, mediaId, mediaType);
        }
    }

    /**
     * songsList and actionType must be non-null. Every song in songsList changes state locally,
     * then one request covers the whole playlist and its reply replaces the list for mediaType.
     */
    public void addPlayListSongToFavorite(Context context, String playslistId,
                                          ArrayList<MediaModel> songsList,
                                          String actionType,
                                          String mediaType) {
        if (actionType.equalsIgnoreCase("favorite")) {
            if ("video".equals(mediaType)) {
                for (MediaModel songs : songsList) {
                    mFavouriteVideosList.add(songs.get_id());
                }
            } else {
                for (MediaModel songs : songsList) {
                    mFavouriteSongsList.add(songs.get_id());
                }
            }
            favoriteAndUnFavoritePlaylist(context, playslistId, actionType, mediaType);
        } else {
            if ("video".equals(mediaType)) {
                // Matches are collected first and removed afterwards, because removing inside the
                // outer for-each would throw ConcurrentModificationException. The comparison
                // ignores case, and an id listed twice is collected twice, so list ["a","a","b"]
                // with song "a" gives ["a","a"] to remove and leaves ["b"].
                ArrayList<String> listToRemove = new ArrayList<String>();
                for (String favoriteID : mFavouriteVideosList) {
                    for (MediaModel songs : songsList) {
                        if (songs.get_id().equalsIgnoreCase(favoriteID)) {
                            listToRemove.add(songs.get_id());
                        }
                    }
                }

                for (String remId : listToRemove) {
                    mFavouriteVideosList.remove(remId.toString());
                    // Also drops the per-item preference entry kept for each removed id.
                    ClassicPrefUtils.getInstance().remove("pref_user_favourites_video_Item_" + remId);
                }
            } else {
                ArrayList<String> listToRemove = new ArrayList<String>();
                for (String favoriteID : mFavouriteSongsList) {
                    for (MediaModel songs : songsList) {
                        if (songs.get_id().equalsIgnoreCase(favoriteID)) {
                            listToRemove.add(songs.get_id());
                        }
                    }
                }
                for (String remId : listToRemove) {
                    mFavouriteSongsList.remove(remId.toString());
                    ClassicPrefUtils.getInstance().remove("pref_user_favourites_Item_" + remId);
                }

            }
            favoriteAndUnFavoritePlaylist(context, playslistId, actionType, mediaType);
        }
    }

    /**
     * Only deletes the per-item preference entries for ids currently in memory; the in-memory
     * lists and the stored id lists are left as they are.
     */
    public void removeAllSongAndVideos() {
        if (mFavouriteSongsList != null && !mFavouriteSongsList.isEmpty()) {
            for (String favoriteID : mFavouriteSongsList) {
                ClassicPrefUtils.getInstance().remove(
                        "pref_user_favourites_Item_" + favoriteID);
            }
        }

        if (mFavouriteVideosList != null && !mFavouriteVideosList.isEmpty()) {
            for (String favoriteVideoID : mFavouriteVideosList) {
                ClassicPrefUtils.getInstance().remove(
                        "pref_user_favourites_video_Item_" + favoriteVideoID);
            }

        }
    }


    public void favoriteMedia(Context context, String id, String type) {
        // Songs use the BASE_URL_V2 path while videos use BASE_URL; id "42" of type "video" posts
        // to BASE_URL + "videos/42/favorite". The Uri builder appends nothing, so the string is
        // used as built.
        String baseURL = Constants.BASE_URL_V2 + "songs/";
        if ("video".equals(type)) {
            baseURL = Constants.BASE_URL + "videos/";
        }
        final Uri.Builder builder = Uri.parse(baseURL + id + "/favorite").buildUpon();
        GsonRequest<FavouriteResponse> jsonRequest = new GsonRequest<FavouriteResponse>(Request.Method.POST, builder.toString(), FavouriteResponse.class, null,
                new Response.Listener<FavouriteResponse>() {
                    @Override
                    public void onResponse(FavouriteResponse response) {
                        if (response != null) {
                            if (response.getData() != null) {
                                // The reply's array replaces the stored list for this type, and
                                // the reload then puts it in memory and notifies observers.
                                ArrayList<String> value = new ArrayList<>(Arrays.asList(response.getData()));
                                if ("video".equals(type)) {
                                    ClassicUtil.setUserFavouriteVideosList(value);
                                    updateFavoriteMediaList(type);
                                    // The analytics event is logged only when the server answers
                                    // with data, not when the request fails.
                                    logAddedToFavouriteEvent(id, "video");
                                } else {
                                    ClassicUtil.setUserFavouriteSongsList(value);
                                    updateFavoriteMediaList(type);
                                    logAddedToFavouriteEvent(id, "audio");
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored: the local list keeps the change made before the call, and no
            // notification is sent.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyWrapper.getInstance(context).addToRequestQueue(jsonRequest, TAG);
    }

    /**
     * The second argument carries the media type, "video" or "audio", as passed from
     * favoriteMedia.
     */
    private void logAddedToFavouriteEvent(String id, String audio) {
        HashMap<String, String> param = new HashMap<>();
        param.put("Media_ID", id);
        param.put("Media_Type", audio);
        ClassicTracker.get().logEvent("Favourite_Added",
                "Favourite_Added", "", param, true);
    }

    /**
     * Mirrors favoriteMedia with the "/unfavorite" path, but logs no analytics event.
     */
    public void unFavoriteMedia(Context context, String id, String type) {
        String baseURL = Constants.BASE_URL_V2 + "songs/";
        if ("video".equals(type)) {
            baseURL = Constants.BASE_URL + "videos/";
        }
        final Uri.Builder builder = Uri.parse(baseURL + id + "/unfavorite").buildUpon();
        GsonRequest<FavouriteResponse> jsonRequest = new GsonRequest<FavouriteResponse>(Request.Method.POST, builder.toString(), FavouriteResponse.class, null,
                new Response.Listener<FavouriteResponse>() {
                    @Override
                    public void onResponse(FavouriteResponse response) {
                        if (response != null) {
                            if (response.getData() != null) {
                                ArrayList<String> value = new ArrayList<>(Arrays.asList(response.getData()));
                                if ("video".equals(type)) {
                                    ClassicUtil.setUserFavouriteVideosList(value);
                                    updateFavoriteMediaList(type);
                                } else {
                                    ClassicUtil.setUserFavouriteSongsList(value);
                                    updateFavoriteMediaList(type);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyWrapper.getInstance(context).addToRequestQueue(jsonRequest, TAG);
    }


    /**
     * One endpoint serves both actions; UrlConstants builds the URL from playlist id, media type
     * and action.
     */
    public void favoriteAndUnFavoritePlaylist(Context context, String playlistId, String actionType, String mediaType) {
        String url = UrlConstants.getFavoritePlaylistUrl(playlistId, mediaType, actionType);
        GsonRequest<FavouriteResponse> jsonRequest = new GsonRequest<FavouriteResponse>(Request.Method.POST, url, FavouriteResponse.class, null,
                new Response.Listener<FavouriteResponse>() {
                    @Override
                    public void onResponse(FavouriteResponse response) {
                        // A reply without data leaves both the stored and the local list as they
                        // are, and nothing is notified.
                        if (response == null || response.getData() == null) {
                            return;
                        }
                        ArrayList<String> value = new ArrayList<>(Arrays.asList(response.getData()));
                        if ("video".equals(mediaType)) {
                            ClassicUtil.setUserFavouriteVideosList(value);
                        } else {
                            ClassicUtil.setUserFavouriteSongsList(value);
                        }
                        updateFavoriteMediaList(mediaType);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyWrapper.getInstance(context).addToRequestQueue(jsonRequest, TAG);
    }


    /**
     * Exact, case-sensitive match against the in-memory song list, so it already reflects local
     * changes made before the server replied.
     */
    public boolean isSongFavorited(String songId) {
        if (mFavouriteSongsList != null) {
            return mFavouriteSongsList.contains(songId);
        }
        return false;
    }


    // Fetch from server
    public void fetchFavoriteList(Context context) {
        // Offline, the stored lists are reloaded instead, so observers still get both change
        // notifications.
        if (ClassicUtil.isNetworkConnected(context)) {
            String url = UrlConstants.getFavouriteListUrl(ClassicUtil.getUserId(context), "");
            GsonRequest<FavoriteList> mGsonRequest = new GsonRequest<FavoriteList>(Request.Method.GET, url,
                    FavoriteList.class, null, handelFavoriteResponseSuccess(),
                    handelFavoriteResponseError());
            VolleyWrapper.getInstance(context).addToRequestQueue(mGsonRequest, TAG);
        } else {
            updateFavoriteMediaList(null);
        }
    }

    private Response.ErrorListener handelFavoriteResponseError() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On any request error both stored lists are reloaded, so observers are still
                // notified.
                updateFavoriteMediaList(null);
            }
        };
    }

    private Response.Listener<FavoriteList> handelFavoriteResponseSuccess() {
        return new Response.Listener<FavoriteList>() {
            @Override
            public void onResponse(FavoriteList response) {
                // A null response reloads nothing and sends no notification.
                if (response != null) {
                    handleFavListSuccessResponse(response.getData());
                }
            }
        };
    }

    private void handleFavListSuccessResponse(FavoriteList.Data data) {
        // Whichever lists the server returned are stored before the single reload, so each
        // notification already sees the server data.
        if (data != null && data.getAudio() != null) {
            ArrayList<String> audioList = new ArrayList<>(Arrays.asList(data.getAudio()));
            ClassicUtil.setUserFavouriteSongsList(audioList);
        }
        if (data != null && data.getVideo() != null) {
            ArrayList<String> videoList = new ArrayList<>(Arrays.asList(data.getVideo()));
            ClassicUtil.setUserFavouriteVideosList(videoList);
        }
        // Runs even when data is null, so both lists are then reloaded from what was stored
        // before.
        updateFavoriteMediaList(null);
    }

}

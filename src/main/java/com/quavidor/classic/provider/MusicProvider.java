/*
 * Keeps one shared catalogue of the current playable list, plus recently played songs and radio
 * stations saved as JSON files. setSongsList wraps each MediaModel in a ClassicMediaMetadata and
 * marks the provider INITIALIZED. The id lookups, updates and list getters then scan that list in
 * order. addMediaToRecents resolves an id against the current list, writes it to the matching
 * recents file, and stores its media type in preferences. getRecentlyPlayedList later reads that
 * preference to choose which recents list to return.
 */
package com.quavidor.classic.provider;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RadioMediaMetadata;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.model.SongMediaMetadata;
import com.quavidor.classic.network.Deserializer;
import com.quavidor.classic.utils.ClassicPrefUtils;
import com.quavidor.classic.utils.ClassicUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class MusicProvider {

  private static final String TAG = MusicProvider.class.getSimpleName();
  public static final String CUSTOM_METADATA_TRACK_SOURCE = "__SOURCE__";
  public static final String CUSTOM_METADATA_LOCAL_SOURCE = "__LOCAL_SOURCE__";

  /**
   * Cap for the songs recents list; saveToRecentSongs drops the oldest entry when the list holds
   * exactly this many.
   */
  private static final int RECENT_SONGS_MAX_SIZE = 10;

  /**
   * Read once in the constructor, rewritten by saveToRecentRadio and deleted by clearRecentsList.
   */
  private static final String RECENT_RADIO_FILE_NAME = "recent_radio.json";

  private static final String RECENT_SONGS_FILE_NAME = "recent_songs.json";

  private static MusicProvider sMusicProvider;
  private Context mContext;

  // Metadata for the media items of the current list:
  private ArrayList<ClassicMediaMetadata> mMusicMetaDataList;

  /**
   * Stays NON_INITIALIZED until the first setSongsList; getMusicsList returns nothing before then,
   * and clearRecentsList does not reset it.
   */
  private volatile State mCurrentState = State.NON_INITIALIZED;
  private ArrayList<MediaModel> mRecentSongsList;
  private ArrayList<RadioModel> mRecentRadios;
  /**
   * Written only by setPlayerModeFor.
   */
  private volatile PlayerType mPlayerType = PlayerType.NONE;

  /**
   * setSongsList resets this to null, so a caller must set it again after each list replacement.
   */
  private String mCurrentPlaylistId;

  public String getCurrentPlaylistId() {
    return mCurrentPlaylistId;
  }

  public void setCurrentPlaylistId(String currentPlaylistId) {
    mCurrentPlaylistId = currentPlaylistId;
  }

  public enum PlayerType {
    RADIO, ON_DEMAND, NONE
  }

  /**
   * The first Context passed in is kept for the life of the instance; contexts passed on later
   * calls are ignored.
   */
  public synchronized static MusicProvider getInstance(Context context) {
    if (sMusicProvider == null) {
      sMusicProvider = new MusicProvider(context);
    }
    return sMusicProvider;
  }

  private MusicProvider(Context context) {
    mContext = context;
    mMusicMetaDataList = new ArrayList<>();
    // Both recents lists are loaded from disk once, at construction.
    mRecentSongsList = loadRecentSongs();
    mRecentRadios = loadRecentRadio();
  }

  /**
   * Missing or empty file content gives a fresh empty list; otherwise Gson-style deserialization
   * into a list of MediaModel.
   */
  private ArrayList<MediaModel> loadRecentSongs() {
    String listString =
        ClassicUtil.readFromFile(mContext, RECENT_SONGS_FILE_NAME);
    if (TextUtils.isEmpty(listString)) {
      return new ArrayList<>();
    }
    // The anonymous TypeToken subclass captures the full generic list type, which a plain class
    // literal cannot carry.
    Type listType = new TypeToken<ArrayList<MediaModel>>() {
    }.getType();
    return new Deserializer<ArrayList<MediaModel>>()
        .fromJSON(listString, listType);
  }

  /**
   * No empty-content check here, so the result is whatever fromJSON returns; saveToRecentRadio and
   * clearRecentsList both null-check the field before use.
   */
  private ArrayList<RadioModel> loadRecentRadio() {
    String listString =
        ClassicUtil.readFromFile(mContext, RECENT_RADIO_FILE_NAME);
    Type listType = new TypeToken<ArrayList<RadioModel>>() {
    }.getType();
    return new Deserializer<ArrayList<RadioModel>>()
        .fromJSON(listString, listType);
  }

  /**
   * Ids not in the current list are ignored. An item whose type is "radio" is cast to RadioModel,
   * so it must really be one, or a ClassCastException follows.
   */
  public synchronized void addMediaToRecents(String mediaId) {
    ClassicMediaMetadata data = getMusicMetaData(mediaId);
    if(data == null){
      return;
    }
    MediaModel mediaModel = data.getMediaItem();
    if("radio".equals(mediaModel.getMediaType())){
      saveToRecentRadio((RadioModel) mediaModel);
    }else{
      saveToRecentSongs(mediaModel);
    }
    // Records the type of the last item added; getRecentlyPlayedList picks its list from this
    // value.
    ClassicPrefUtils.getInstance().editPrefString("key_recent_media", mediaModel.getMediaType());
  }

  /**
   * Returns the first item whose get_id matches, so only the earliest of duplicate ids is
   * reachable; a null or empty id gives null.
   */
  public synchronized ClassicMediaMetadata getMusicMetaData(String mediaId) {
    if(TextUtils.isEmpty(mediaId))return null;
    for (ClassicMediaMetadata mediaMetaData : mMusicMetaDataList) {
      if(mediaId.equals(mediaMetaData.getMediaItem().get_id())){
        return mediaMetaData;
      }
    }
    return null;
  }

  /**
   * Clears before adding, so the radio recents list and its file always hold just the latest
   * station.
   */
  private void saveToRecentRadio(RadioModel mediaModel) {
    if (mRecentRadios == null) {
      mRecentRadios = new ArrayList<>();
    } else {
      mRecentRadios.clear();
    }
    mRecentRadios.add(mediaModel);
    String listJson = new Deserializer<ArrayList<RadioModel>>().toJSON(mRecentRadios);
    ClassicUtil.writeToFile(mContext, listJson, RECENT_RADIO_FILE_NAME);
  }

  /**
   * Skips items already present (as judged by MediaModel equality) and evicts from the front at
   * the cap. With 10 entries, a new one removes index 0 and is appended, leaving 10. The whole
   * list is then rewritten to the file.
   */
  private void saveToRecentSongs(MediaModel mediaModel) {
    if (mRecentSongsList == null) {
      mRecentSongsList = new ArrayList<>();
    }

    if (mRecentSongsList.contains(mediaModel)) {
      return;
    }
    if (mRecentSongsList.size() == RECENT_SONGS_MAX_SIZE) {
      mRecentSongsList.remove(0);
    }
    mRecentSongsList.add(mediaModel);
    String listJson = new Deserializer<ArrayList<MediaModel>>().toJSON(mRecentSongsList);
    ClassicUtil.writeToFile(mContext, listJson, RECENT_SONGS_FILE_NAME);
  }

  /**
   * Also empties the current playable list. The state stays INITIALIZED, so getMusicsList then
   * returns an empty list. The preference key is kept, so getRecentlyPlayedList returns the
   * now-empty list. A delete failure is only printed; the in-memory lists are already cleared.
   */
  public void clearRecentsList() {
    if (mRecentSongsList != null) {
      mRecentSongsList.clear();
    }
    if (mRecentRadios != null) {
      mRecentRadios.clear();
    }
    if(mMusicMetaDataList != null){
      mMusicMetaDataList.clear();
    }
    try {
      ClassicUtil.deleteFile(mContext, RECENT_RADIO_FILE_NAME);
      ClassicUtil.deleteFile(mContext, RECENT_SONGS_FILE_NAME);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same scan as getMusicMetaData, but returns only the MediaMetadataCompat.
   */
  public synchronized MediaMetadataCompat getMusic(String id) {
    if(TextUtils.isEmpty(id))return null;
    for (ClassicMediaMetadata mediaMetaData : mMusicMetaDataList) {
      if(id.equals(mediaMetaData.getMediaItem().get_id())){
        return mediaMetaData.getMediaMetadata();
      }
    }
    return null;
  }

  /**
   * Returns the provider's own list object, not a copy, so changes made by the caller affect the
   * stored recents. "radio" selects stations; any other non-empty type selects songs.
   */
  public ArrayList<? extends MediaModel> getRecentlyPlayedList() {
    String mediaType = ClassicPrefUtils.getInstance().getPrefString("key_recent_media", "");
    if(TextUtils.isEmpty(mediaType)){
      return new ArrayList<>();
    }
    switch (mediaType) {
      case "radio":
        return mRecentRadios;
      default:
        return mRecentSongsList;
    }
  }

  /**
   * Clears the existing list in place, then wraps each model. A null argument throws
   * NullPointerException in the loop, after the clear.
   */
  public synchronized void setSongsList(ArrayList<? extends MediaModel> list) {
    mCurrentPlaylistId = null;
    if(mMusicMetaDataList != null){
      mMusicMetaDataList.clear();
    }
    for (MediaModel mediaModel : list) {
      ClassicMediaMetadata mediaMetaData = getClassicMediaMetadata(mediaModel);
      mMusicMetaDataList.add(mediaMetaData);
    }
    mCurrentState = State.INITIALIZED;
  }

  /**
   * "song" and any unrecognised type both map to SongMediaMetadata. A null media type throws
   * NullPointerException, because switching on a null String throws.
   */
  private ClassicMediaMetadata getClassicMediaMetadata(MediaModel mediaModel) {
    switch (mediaModel.getMediaType()) {
      case "song":
        return new SongMediaMetadata(mediaModel);
      case "radio":
        return new RadioMediaMetadata(mediaModel);
      default:
        return new SongMediaMetadata(mediaModel);
    }
  }

  /**
   * Unknown ids are ignored; the matching entry is changed in place.
   */
  public synchronized void updateMusicMetaData(String mediaId, MediaMetadataCompat metaDataCompat) {
    ClassicMediaMetadata mediaMetadata = getMusicMetaData(mediaId);
    if(mediaMetadata == null){
      return;
    }
    mediaMetadata.setMediaMetadataCompat(metaDataCompat);
    int index = mMusicMetaDataList.indexOf(mediaMetadata);
    if(index != -1) {
      mMusicMetaDataList.set(index, mediaMetadata);
    }
  }

  /**
   * "radio" sets RADIO and any other type sets ON_DEMAND. An empty id, unknown id or null model
   * leaves the mode unchanged.
   */
  public void setPlayerModeFor(String mediaId){
    if(TextUtils.isEmpty(mediaId)){
      return;
    }else{
      ClassicMediaMetadata mediaMetadata = getMusicMetaData(mediaId);
      if(mediaMetadata == null){
        return;
      }
      MediaModel mediaModel = mediaMetadata.getMediaItem();
      if(mediaModel == null){
        return;
      }
      switch (mediaModel.getMediaType()){
        case "radio":
          mPlayerType = PlayerType.RADIO;
          break;
        default:
          mPlayerType = PlayerType.ON_DEMAND;
          break;
      }
    }
  }

  /**
   * Returns null for an empty or unknown id.
   */
  public String getMediaTypeFor(String mediaId) {
    if(TextUtils.isEmpty(mediaId)){
      return null;
    }else{
      ClassicMediaMetadata mediaMetadata = getMusicMetaData(mediaId);
      if(mediaMetadata != null) {
        return mediaMetadata.getMediaItem().getMediaType();
      }
    }
    return null;
  }

  /**
   * Builds a new list on each call, so callers get a snapshot of the metadata references in list
   * order.
   */
  public synchronized Iterable<MediaMetadataCompat> getMusicsList() {
    if(mCurrentState != State.INITIALIZED){
      return Collections.emptyList();
    }
    ArrayList<MediaMetadataCompat> mMusicList = new ArrayList<>();
    for (ClassicMediaMetadata mediaMetaData : mMusicMetaDataList) {
      mMusicList.add(mediaMetaData.getMediaMetadata());
    }
    return mMusicList;
  }

  /**
   * Swaps in a new MediaModel for the entry with the same id; a null argument throws
   * NullPointerException.
   */
  public synchronized void updateMusic(MediaModel mediaModel){
    ClassicMediaMetadata mediaMetadata = getMusicMetaData(mediaModel.get_id());
    if(mediaMetadata != null){
      mediaMetadata.setMediaItem(mediaModel);
      int index = mMusicMetaDataList.indexOf(mediaMetadata);
      if(index != -1){
        mMusicMetaDataList.set(index, mediaMetadata);
      }
    }
  }

  /**
   * Returns a new list of the wrapped models in list order.
   */
  public synchronized ArrayList<MediaModel> getSongsList() {
    ArrayList<MediaModel> list = new ArrayList<>();
    if(mMusicMetaDataList == null){
      return list;
    }
    for (ClassicMediaMetadata mediaMetaData : mMusicMetaDataList) {
      list.add(mediaMetaData.getMediaItem());
    }
    return list;
  }
}

/*
 * Holds one shared current video list, built by setVideoList by wrapping each MediaModel in
 * metadata. The constructor loads a saved video queue from a JSON file. setVideoList resets the
 * playlist id, replaces the list contents and marks the state INITIALIZED; no other method here
 * reads or changes them.
 */
package com.quavidor.classic.provider;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.model.ClassicMediaMetadata;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.VideoMediaMetadata;
import com.quavidor.classic.network.Deserializer;
import com.quavidor.classic.utils.ClassicUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VideoProvider {

  private static final String TAG = VideoProvider.class.getSimpleName();

  private static VideoProvider sVideoProvider;
  private final Context mContext;

  // Metadata for the media items of the current video list:
  private final ArrayList<ClassicMediaMetadata> mMusicMetaDataList;

  /**
   * Read once in the constructor to fill mRecentVideosList.
   */
  private static final String QUEUE_VIDEOS_FILE_NAME = "queue_video.json";
  private volatile State mCurrentState = State.NON_INITIALIZED;
  private ArrayList<MediaModel> mRecentVideosList;

  private String mCurrentPlaylistId;

  /**
   * Keeps the first Context it receives; later arguments are ignored.
   */
  public synchronized static VideoProvider getInstance(Context context) {
    if (sVideoProvider == null) {
      sVideoProvider = new VideoProvider(context);
    }
    return sVideoProvider;
  }

  private VideoProvider(Context context) {
    mContext = context;
    mMusicMetaDataList = new ArrayList<>();
    mRecentVideosList = loadRecentVideos();
  }

  /**
   * Missing or empty file content gives an empty list; otherwise the JSON is deserialized into a
   * list of MediaModel.
   */
  private ArrayList<MediaModel> loadRecentVideos() {
    String listString =
        ClassicUtil.readFromFile(mContext, QUEUE_VIDEOS_FILE_NAME);
    if (TextUtils.isEmpty(listString)) {
      return new ArrayList<>();
    }
    Type listType = new TypeToken<ArrayList<MediaModel>>() {
    }.getType();
    return new Deserializer<ArrayList<MediaModel>>()
        .fromJSON(listString, listType);
  }

  /**
   * Items whose type is not "video" are stored as null entries, because getClassicMediaMetadata
   * returns null for them.
   */
  public synchronized void setVideoList(ArrayList<? extends MediaModel> list) {
    mCurrentPlaylistId = null;
    if (mMusicMetaDataList != null) {
      mMusicMetaDataList.clear();
    }
    for (MediaModel mediaModel : list) {
      ClassicMediaMetadata mediaMetaData = getClassicMediaMetadata(mediaModel);
      mMusicMetaDataList.add(mediaMetaData);
    }
    mCurrentState = State.INITIALIZED;
  }

  /**
   * Only "video" produces metadata; any other type returns null, and a null type throws
   * NullPointerException.
   */
  private ClassicMediaMetadata getClassicMediaMetadata(MediaModel mediaModel) {
    switch (mediaModel.getMediaType()) {
      case "video":
        return new VideoMediaMetadata(mediaModel);
      default: return null;
    }
  }
}

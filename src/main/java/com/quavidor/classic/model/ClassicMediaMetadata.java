/*
 * Abstract base that pairs a media item with the MediaMetadataCompat a subclass builds for it.
 * Identity follows the item's id: equals and hashCode use only get_id, so two wrappers around
 * items with the same id are equal.
 */
package com.quavidor.classic.model;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

public abstract class ClassicMediaMetadata {

  private MediaModel mMediaItem;
  private MediaMetadataCompat mMediaMetadataCompat;

  public ClassicMediaMetadata(MediaModel mediaItem) {
    mMediaItem = mediaItem;
    // Calls the abstract builder before any subclass field initializers run, so implementations
    // should depend only on the argument.
    mMediaMetadataCompat = buildMediaMetaData(mediaItem);
  }

  public MediaMetadataCompat getMediaMetadata() {
    return mMediaMetadataCompat;
  }

  public void setMediaMetadataCompat(MediaMetadataCompat mediaMetadataCompat) {
    this.mMediaMetadataCompat = mediaMetadataCompat;
  }

  public MediaModel getMediaItem() {
    return mMediaItem;
  }

  /**
   * Rebuilds metadata for the new item but keeps the old duration. For example, a stored duration
   * of 215000 stays 215000; with no prior metadata, 0 is written.
   */
  public void setMediaItem(MediaModel mediaItem) {
    mMediaItem = mediaItem;

    long duration = 0;
    if (mMediaMetadataCompat != null) {
      duration = mMediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
    }

    mMediaMetadataCompat = buildMediaMetaData(mediaItem);
    mMediaMetadataCompat = new MediaMetadataCompat.Builder(mMediaMetadataCompat)
        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration).build();
  }

  @Override
  public int hashCode() {
    // Throws NullPointerException when the item or its id is null. Replacing the item while this
    // object sits in a hash set changes this value.
    return 37 + mMediaItem.get_id().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires an exact class match, so two different subclasses are never equal, even with the
    // same id.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MediaModel currentMediaItem = ((ClassicMediaMetadata) obj).getMediaItem();
    if (!TextUtils.equals(mMediaItem.get_id(), currentMediaItem.get_id())) {
      return false;
    }
    return true;
  }

  protected abstract MediaMetadataCompat buildMediaMetaData(MediaModel mediaItem);
}

/*
 * Binds a list of AddPlaylist entries to rows that show each playlist's name and how many items it
 * holds. The count uses getVideos when the media type is "video" and getSongs for any other value,
 * null included. addPlaylist appends to the list passed in at construction and redraws the list.
 */
package com.quavidor.classic.ui.myplaylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavidor.classic.R;
import com.quavidor.classic.model.AddPlaylist;
import com.quavidor.classic.ui.widgets.ClassicTextView;

import java.util.ArrayList;

public class ClassicSongPlaylistListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AddPlaylist> mSongPlaylist;
    private String mMediaType;

    public ClassicSongPlaylistListAdapter(ArrayList<AddPlaylist> songPlaylist, Context context, String mediaType) {
        this.context = context;
        this.mSongPlaylist = songPlaylist;
        mMediaType = mediaType;
    }

    @Override
    public int getCount() {
        return mSongPlaylist.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongPlaylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell playlists apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A recycled row is refilled below, since both text fields are set on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song_playlist, null);
        }

        if (mSongPlaylist != null) {
            ClassicTextView txtSongPlaylistName = (ClassicTextView) convertView.findViewById(R.id.txt_playlist_name);
            if (txtSongPlaylistName != null) {
                txtSongPlaylistName.setText((((AddPlaylist) getItem(position)).getName()));
            }

            ClassicTextView txtSongCount = (ClassicTextView) convertView.findViewById(R.id.txt_song_count);
            if (txtSongCount != null) {
                // The literal comes first so that a null media type falls through to the song
                // count instead of throwing.
                if (("video").equals(mMediaType)) {
                    txtSongCount.setText(
                            String.valueOf((((AddPlaylist) getItem(position)).getVideos())
                                    .size()));
                } else {
                    txtSongCount.setText(String.valueOf((((AddPlaylist) getItem(position)).getSongs()).size()));
                }
            }
        }

        return convertView;
    }

    /**
     * The stored list is the same object the caller passed in, so the caller also sees the
     * appended playlist. notifyDataSetChanged then makes the list view bind its rows again.
     */
    public void addPlaylist(AddPlaylist playlist) {
        mSongPlaylist.add(playlist);
        notifyDataSetChanged();
    }

}

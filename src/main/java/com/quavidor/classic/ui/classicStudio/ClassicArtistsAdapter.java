/*
 * Supplies artist names to a spinner. The closed spinner shows a plain name in a reused view. Each
 * drop-down row is built fresh, with a header style for the first item and a radio icon marking
 * selected artists on the rest. The artist list passed in is kept as the data source, and setData
 * refills it in place and asks the spinner to redraw.
 */
package com.quavidor.classic.ui.classicStudio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.Artists;

import java.util.ArrayList;

public class ClassicArtistsAdapter extends ArrayAdapter<Artists> {

    private Context mContext;
    private ArrayList<Artists> mArtists;

    public ClassicArtistsAdapter(Context context, int textViewResourceId, ArrayList<Artists> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mArtists = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated and given a ViewHolderItem tag only when none is supplied for reuse;
        // the cast below expects any recycled view to come from this method and already carry that
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.video_spinner_item, parent, false);

            ViewHolderItem viewHolder = new ViewHolderItem();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        }
        ViewHolderItem mainViewholder = (ViewHolderItem) convertView.getTag();
        mainViewholder.mName.setText(mArtists.get(position).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids follow list order rather than identifying an
        // artist.
        return position;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so header or row styling
     * never carries over from another position.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        Artists artist = mArtists.get(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View spinnerView = inflater.inflate(R.layout.video_spinner_customlayout, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mStrip = (ImageView) spinnerView.findViewById(R.id.div_lin_location);
        viewHolder.mName = (TextView) spinnerView.findViewById(R.id.language_text);
        viewHolder.mContainer = (LinearLayout) spinnerView.findViewById(R.id.language_item_container);
        viewHolder.radioButton = (ImageView) spinnerView.findViewById(R.id.radio_btn);
        viewHolder.arrowIcon = (ImageView) spinnerView.findViewById(R.id.arrow_dark);
        // Position 0 is drawn as a header with bold text, an arrow, no radio icon and the strip
        // hidden but still taking space; the other rows reverse each of these settings.
        if(position == 0){
            viewHolder.mName.setTypeface(null, Typeface.BOLD);
            viewHolder.radioButton.setVisibility(View.GONE);
            viewHolder.mStrip.setVisibility(View.INVISIBLE);
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mName.setTypeface(null, Typeface.NORMAL);
            viewHolder.arrowIcon.setVisibility(View.GONE);
            viewHolder.radioButton.setVisibility(View.VISIBLE);
            viewHolder.mStrip.setVisibility(View.VISIBLE);
        }

        // The radio icon's selected state comes from the artist, so a change to isSelected shows
        // on the next redraw of that row.
        if(artist.isSelected()){
            viewHolder.radioButton.setSelected(true);
        }else
            viewHolder.radioButton.setSelected(false);

        spinnerView.setTag(viewHolder);

        viewHolder.mName.setText(artist.getName());

        return spinnerView;
    }

    public void setData(ArrayList<Artists> artists) {
        // A null or empty list is ignored, so the current artists stay shown instead of the
        // spinner going blank.
        if (artists != null && artists.size() > 0) {
            mArtists.clear();
            mArtists.addAll(artists);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder {
        public TextView mName;
        public LinearLayout mContainer;
        private ImageView radioButton;
        public ImageView arrowIcon;
        public ImageView mStrip;
    }

    static class ViewHolderItem {
        public TextView mName;
    }
}

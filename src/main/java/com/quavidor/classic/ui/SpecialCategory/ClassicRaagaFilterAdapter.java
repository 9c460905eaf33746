/*
 * Backs a spinner of RaagaFilter entries with two row styles. getView builds the closed spinner's
 * plain text row and reuses recycled views through a ViewHolderItem tag. getDropDownView delegates
 * to getCustomView, which builds each open-list row with a radio icon and treats row 0 as a
 * header. setData replaces the list contents in place and refreshes the spinner.
 */
package com.quavidor.classic.ui.SpecialCategory;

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
import com.quavidor.classic.model.RaagaFilter;

import java.util.ArrayList;

public class ClassicRaagaFilterAdapter extends ArrayAdapter<RaagaFilter> {

    /**
     * The same list object is handed to the ArrayAdapter superclass, and getView and getCustomView
     * index into it directly by position.
     */
    private ArrayList<RaagaFilter> mRaagas;
    private Context mContext;

    public ClassicRaagaFilterAdapter(Context context, int textViewResourceId, ArrayList<RaagaFilter> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mRaagas = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.video_spinner_item, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(viewHolder);
        }
        // The holder is read back from the tag in both branches, so a freshly inflated row and a
        // recycled convertView are bound the same way.
        viewHolder = (ViewHolderItem) convertView.getTag();
        viewHolder.mName.setText(mRaagas.get(position).getText());
        return convertView;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so the header's bold text and
     * visibilities never carry over to another position.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        RaagaFilter raaga = mRaagas.get(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.video_spinner_customlayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mStrip = (ImageView) rowView.findViewById(R.id.div_lin_location);
        holder.mName = (TextView) rowView.findViewById(R.id.language_text);
        holder.mContainer = (LinearLayout) rowView.findViewById(R.id.language_item_container);
        holder.radioButton = (ImageView) rowView.findViewById(R.id.radio_btn);
        holder.arrowIcon = (ImageView) rowView.findViewById(R.id.arrow_dark);
        // The first row acts as a header
        if (position == 0) {
            holder.mName.setTypeface(null, Typeface.BOLD);
            holder.radioButton.setVisibility(View.GONE);
            holder.mStrip.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mName.setTypeface(null, Typeface.NORMAL);
            holder.arrowIcon.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.mStrip.setVisibility(View.VISIBLE);
        }
        // The radio icon's selected state always comes from RaagaFilter.isSelected, even on the
        // header row, where the icon is hidden.
        holder.radioButton.setSelected(raaga.isSelected());
        rowView.setTag(holder);
        holder.mName.setText(raaga.getText());
        return rowView;
    }

    /**
     * Null or empty input is ignored and the current rows stay. Otherwise the contents are
     * replaced in place and notifyDataSetChanged redraws the spinner.
     */
    public void setData(ArrayList<RaagaFilter> raagas) {
        if (raagas != null && raagas.size() > 0) {
            mRaagas.clear();
            mRaagas.addAll(raagas);
            notifyDataSetChanged();
        }

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list is reordered or replaced.
        return position;
    }

    /**
     * Holder for the closed-spinner row, which shows only the name.
     */
    static class ViewHolderItem {
        public TextView mName;
    }

    /**
     * Holder for drop-down rows, attached to each row as its tag by getCustomView.
     */
    static class ViewHolder {
        public TextView mName;
        public ImageView mStrip;
        public LinearLayout mContainer;
        private ImageView radioButton;
        public ImageView arrowIcon;
    }
}

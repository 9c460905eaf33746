/*
 * Supplies a spinner with VocalData names. The closed spinner shows a simple recycled text row.
 * Each dropdown row is inflated fresh, with position 0 styled as a bold header with an arrow and
 * later rows showing a radio image and strip. The radio is marked selected only at the position
 * stored by setSelected. mArtists is the same list given to the ArrayAdapter superclass, so
 * setData's clear-and-add changes what both read.
 */
package com.quavidor.classic.ui.arstist;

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
import com.quavidor.classic.model.VocalData;

import java.util.ArrayList;

public class FusionArtistAdapter extends ArrayAdapter<VocalData> {

	private Context mContext;
	private ArrayList<VocalData> mArtists;
	/**
	 * -1 is the "nothing selected" value; no dropdown position matches it.
	 */
	private int isSelected = -1;

	public FusionArtistAdapter(final Context context, final int textViewResourceId, final ArrayList<VocalData> artists) {
		super(context, textViewResourceId, artists);

		mContext = context;
		mArtists = artists;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// The holder is only created on first inflation, and a recycled view already carries it as
		// its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.video_spinner_item, parent, false);

			// Cached in a Holder
			ViewHolderItem holder = new ViewHolderItem();

			holder.mName = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		}

		// Retrieve view from the Holder & set data
		ViewHolderItem viewHolderItem = (ViewHolderItem) convertView.getTag();
		// The name comes from mArtists by position, the same list the superclass counts.
		viewHolderItem.mName.setText(mArtists.get(position).getName());
		return convertView;
	}

	static class ViewHolderItem {
		public TextView mName;
	}

	// Shows the custom dropdown layout
	@Override
	public View getDropDownView(final int position, View convertView, final ViewGroup parent) {

		// The dropdown ignores convertView, so every dropdown row is a new inflation built by
		// getCustomView.
		return getCustomView(position, convertView, parent);
	}

	private View getCustomView(final int position, final View convertView, final ViewGroup parent) {

		VocalData artistData = mArtists.get(position);

		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.video_spinner_customlayout, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.mStrip = (ImageView) row.findViewById(R.id.div_lin_location);
		holder.mName = (TextView) row.findViewById(R.id.language_text);
		holder.mContainer = (LinearLayout) row.findViewById(R.id.language_item_container);
		holder.radioButton = (ImageView) row.findViewById(R.id.radio_btn);
		holder.arrowIcon = (ImageView) row.findViewById(R.id.arrow_dark);

		// Row 0 is drawn as a header: bold text, arrow shown, radio hidden and strip invisible so
		// it keeps its space.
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

		// Only the row equal to isSelected gets a selected radio. Every other row is explicitly
		// cleared.
		if (isSelected == position) {
			holder.radioButton.setSelected(true);
		} else {
			holder.radioButton.setSelected(false);
		}

		row.setTag(holder);
		holder.mName.setText(artistData.getName());
		return row;
	}

	static class ViewHolder {
		public LinearLayout mContainer;
		public TextView mName;
		public ImageView arrowIcon;
		private ImageView radioButton;
		public ImageView mStrip;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Stores the position without calling notifyDataSetChanged, so it shows when dropdown rows are
	 * next built.
	 */
	public void setSelected(final int position) {
		isSelected = position;
	}

	public void setData(final ArrayList<VocalData> artistsArrayList) {
		// A null or empty list leaves the current data and display unchanged.
		if (artistsArrayList != null && artistsArrayList.size() > 0) {
			mArtists.clear();
			mArtists.addAll(artistsArrayList);
			notifyDataSetChanged();
		}
	}
}

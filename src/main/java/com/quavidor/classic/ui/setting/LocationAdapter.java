/*
 * Binds a list of States to a spinner-style widget: the closed view shows one state's name in one
 * of two layouts picked by the drop-down type, and each drop-down row shows the name with a radio
 * image set from the state's selected flag. The adapter reads from the same list it was given at
 * construction, so setData refills that list in place and then notifies observers.
 */
package com.quavidor.classic.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.States;

import java.util.ArrayList;

public class LocationAdapter extends ArrayAdapter<States> {

	private Context mContext;
	/**
	 * Same list reference handed to the ArrayAdapter superclass, so clearing and refilling it in
	 * setData changes what both this class and the superclass read.
	 */
	private ArrayList<States> mStates;
	private final DropDownType mDropDownType;

	public LocationAdapter(Context context, int resource, ArrayList<States> states, DropDownType dropDownType) {
		super(context, resource, states);
		mContext = context;
		mStates = states;
		this.mDropDownType = dropDownType;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view already carries its holder in its tag, so inflation and the text lookup
		// happen only when no view is passed in; the layout is chosen by mDropDownType at that
		// moment.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (mDropDownType == DropDownType.payment) {
				view = inflater.inflate(R.layout.payment_location_prompt, parent, false);
			} else {
				view = inflater.inflate(R.layout.setting_location_prompt, parent, false);
			}
			ViewHolderItem viewHolderItem = new ViewHolderItem();
			viewHolderItem.mName = (TextView) view.findViewById(R.id.text1);
			view.setTag(viewHolderItem);
		}

		ViewHolderItem viewHolder = (ViewHolderItem) view.getTag();

		// Position must be inside mStates; the shown text comes from getState of that entry.
		viewHolder.mName.setText(mStates.get(position).getState());

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflates a new row on each call and does not use convertView, so drop-down rows are not
	 * reused; the holder set as tag is not read back here.
	 */
	private View getCustomView(int position, View convertView, ViewGroup parent) {
		final States state = mStates.get(position);

		View inflatedView = null;
		ViewHolder viewHolder = null;

		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflatedView = inflater.inflate(R.layout.video_spinner_customlayout, parent, false);
		viewHolder = new ViewHolder();
		viewHolder.mStrip = (ImageView) inflatedView.findViewById(R.id.div_lin_location);
		viewHolder.mName = (TextView) inflatedView.findViewById(R.id.language_text);
		viewHolder.mContainer = (LinearLayout) inflatedView.findViewById(R.id.language_item_container);
		viewHolder.radioButton = (ImageView) inflatedView.findViewById(R.id.radio_btn);
		viewHolder.arrowIcon = (ImageView) inflatedView.findViewById(R.id.arrow_dark);
		viewHolder.arrowIcon.setVisibility(View.GONE);
		viewHolder.mStrip.setVisibility(View.VISIBLE);
		// The radio image's selected state mirrors isSelected, so its drawable can show which
		// entry is currently chosen.
		if (state.isSelected()) {
			viewHolder.radioButton.setSelected(true);
		} else {
			viewHolder.radioButton.setSelected(false);
		}
		inflatedView.setTag(viewHolder);
		viewHolder.mName.setText(state.getState());

		return inflatedView;
	}

	/**
	 * Null or empty input is ignored and the current entries stay; otherwise the contents are
	 * swapped in place and the widget is refreshed.
	 */
	public void setData(ArrayList<States> states) {
		if (states != null && states.size() > 0) {
			mStates.clear();
			mStates.addAll(states);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live backing list, so changes made through it affect the adapter directly.
	 */
	public ArrayList<States> getStates() {
		return mStates;
	}

	static class ViewHolderItem {

		public TextView mName;
	}

	static class ViewHolder {

		public TextView mName;
		public ImageView mStrip;
		private ImageView radioButton;
		public LinearLayout mContainer;
		public ImageView arrowIcon;
	}

	@Override
	public long getItemId(int position) {
		// IDs are just positions, so an item's ID changes if setData puts it at another index.
		return position;
	}

	/**
	 * Picks the closed-view layout in getView; any value other than payment gets the setting
	 * layout.
	 */
	public enum DropDownType {
		setting,
		payment
	}
}

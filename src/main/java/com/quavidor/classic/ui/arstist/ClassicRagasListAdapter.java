/*
 * Backs a list of raga names in one of two modes fixed at construction. One mode is a plain list
 * whose visible text view follows the current category index. The other is a checkbox list where
 * tapping a row toggles the name in a selection list and reports through IOnFilterCheckClick.
 * RagasFilter narrows the shown names to a case-insensitive prefix match by swapping
 * ragasFilteredList, while ragasList keeps the full set. setClickListener has to be called before
 * any tap in checkbox mode, and before clearSelectedRagaasList, because mListener is used without
 * a null check.
 */
package com.quavidor.classic.ui.arstist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

public class ClassicRagasListAdapter extends BaseAdapter {
	/*** Data Init **/
	private Context context;
	/**
	 * ragasList and ragasFilteredList start as the same reference. Filtering later replaces
	 * ragasFilteredList with a new list, or points it back at ragasList.
	 */
	private ArrayList<String> ragasList, ragasFilteredList, selectedRagaasList;
	private IOnSearchResultNotFoundListener mSearchListner;
	private IOnFilterCheckClick mListener;
	private boolean isFromArtistDetails;

	public ClassicRagasListAdapter(Context context, ArrayList<String> ragasList, boolean isFromArtistDetails, ArrayList<String> selectedRagaasList) {
		this.context = context;
		this.ragasList = this.ragasFilteredList = ragasList;
		this.isFromArtistDetails = isFromArtistDetails;
		// A non-empty selection list is kept by reference, so toggles here change the caller's
		// list. A null or empty one is replaced by a fresh list that the caller does not hold.
		if (selectedRagaasList != null && selectedRagaasList.size() > 0) {
			Log.d("PREF", "Ragas " + selectedRagaasList.toString());
			this.selectedRagaasList = selectedRagaasList;
		} else {
			Log.d("PREF", "Ragas is NULL");
			this.selectedRagaasList = new ArrayList<>();
		}
	}

	public void setClickListener(IOnFilterCheckClick listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		// A null filtered list is reported as zero rows rather than failing.
		return ragasFilteredList == null ? 0 : ragasFilteredList.size();
	}

	@Override
	public String getItem(int position) {
		return ragasFilteredList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// When isFromArtistDetails is false the rows are plain labels; when it is true they are
		// checkbox filter rows.
		if (!isFromArtistDetails) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_ragas, null);
			}
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ragaItem);
			TextView txt_raga = (TextView) convertView.findViewById(R.id.tv_ragas_item);
			TextView tv_ragas_item_hindustani = (TextView) convertView.findViewById(R.id.tv_ragas_item_hindustani);
			TextView tv_ragas_item_fusion = (TextView) convertView.findViewById(R.id.tv_ragas_item_fusion);
			//For showing Carnatic element text
			txt_raga.setText(getItem(position));
			// All three text views get the same name; the switch below only decides which one is
			// visible.
			tv_ragas_item_hindustani.setText(getItem(position));
			tv_ragas_item_fusion.setText(getItem(position));
			ClassicUtil.getAPILevel();
			// Any index other than 0, 1 or 2 falls to default. The row then keeps whatever
			// visibilities it already had, either from the layout or from a recycled view.
			int categoryIndex = CategoryUtil.getCategorySelectedIndex();
			
			/****
			 *  0 for Carnatic
			 *  1 for Hindustani
			 *  2 for Fusion
			 * 
			 */
			switch (categoryIndex) {
			case 0:
				txt_raga.setVisibility(View.VISIBLE);
				tv_ragas_item_hindustani.setVisibility(View.GONE);
				tv_ragas_item_fusion.setVisibility(View.GONE);
				
				break;
			case 1:
				txt_raga.setVisibility(View.GONE);
				tv_ragas_item_hindustani.setVisibility(View.VISIBLE);
				tv_ragas_item_fusion.setVisibility(View.GONE);

				break;

			case 2:
				txt_raga.setVisibility(View.GONE);
				tv_ragas_item_hindustani.setVisibility(View.GONE);
				tv_ragas_item_fusion.setVisibility(View.VISIBLE);

				break;
			default:
				break;
			}
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ragaas_filter, null);
			}
			//Raga level
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is set again on every bind so that it captures this row's
					// current position. The tap flips the checkbox and updates the selection. For
					// example, tapping an unchecked row whose name is missing from the selection
					// adds it and calls onFilterCheckClick(false). Tapping a checked row removes
					// the name and calls it with true. The listener is only called when the list
					// actually changed.
					CheckBox chkbox = (CheckBox) v.findViewById(R.id.checkbox_raga);

					TextView tv_artist = (TextView) v.findViewById(R.id.txt_artist_ragaa);
					Log.d("RAGA", "Item Selected" + selectedRagaasList.toString());
					if (chkbox.isChecked()) {
						chkbox.setChecked(false);
						// position indexes ragasFilteredList as it was at bind time, so the name
						// acted on is the one shown in that row.
						if (selectedRagaasList.contains(ragasFilteredList.get(position))) {
							selectedRagaasList.remove(ragasFilteredList.get(position));
							tv_artist.setTextColor(context.getResources().getColor(R.color.filter_by_text_color));
							mListener.onFilterCheckClick(true);
						}
						Log.d("RAGA", "Selected Item Uncheck Pos:" + selectedRagaasList.toString());
					} else {
						chkbox.setChecked(true);
						if (!selectedRagaasList.contains(ragasFilteredList.get(position))) {
							selectedRagaasList.add(ragasFilteredList.get(position));
							tv_artist.setTextColor(context.getResources().getColor(R.color.dialog_main_text_color));
							mListener.onFilterCheckClick(false);
						}

						Log.d("RAGA", "Selected Item Check Pos:" + selectedRagaasList.toString());
					}

				}
			});

			TextView txt_ragas = (TextView) convertView.findViewById(R.id.txt_artist_ragaa);
			CheckBox checkbox_ragas = (CheckBox) convertView.findViewById(R.id.checkbox_raga);
			// Check state and text colour are rebuilt from the selection list on every bind, so a
			// recycled row never shows the previous row's check.
			if (selectedRagaasList.contains(ragasFilteredList.get(position))) {
				checkbox_ragas.setChecked(true);
				txt_ragas.setTextColor(context.getResources().getColor(R.color.dialog_main_text_color));

			} else {
				checkbox_ragas.setChecked(false);
				txt_ragas.setTextColor(context.getResources().getColor(R.color.filter_by_text_color));

			}
			txt_ragas.setText(getItem(position));

		}

		return convertView;
	}

	/************ ****** Filter Implementation *****************************/

	public Filter getFilter() {
		// Returns a new filter on each call; all filter state lives in the adapter's fields.
		return new RagasFilter();
	}

	public class RagasFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			Log.d("RAGA", "From Filter Adapter" + String.valueOf(constraint));
			// A null or empty constraint puts the full ragasList back as the result.
			if (constraint != null && constraint.length() != 0) {
				String filter = constraint.toString();

				ArrayList<String> filterRagasList = new ArrayList<String>();
				for (int i = 0; i < ragasList.size(); i++) {
					String aValue = ragasList.get(i);
					String lowerCase = aValue.toLowerCase();
					// This is a prefix match on lower-cased text. For example, the constraint
					// "BHA" matches "Bhairav" but not "Abhogi".
					if (lowerCase.startsWith(filter.toLowerCase()))
						filterRagasList.add(aValue);
				}

				filterResults.count = filterRagasList.size();
				filterResults.values = filterRagasList;

			} else {

				filterResults.count = ragasList.size();
				filterResults.values = ragasList;
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			Log.d("RAGA", ragasFilteredList.toString());
			// Android's Filter runs performFiltering off the UI thread and publishResults on it,
			// so the shown list is swapped here before the refresh.
			ragasFilteredList = (ArrayList<String>) filterResults.values;
			if (mSearchListner != null)
				mSearchListner.onNoSearchResults(ragasFilteredList.size() == 0);
			notifyDataSetChanged();
		}
	}

	public interface IOnSearchResultNotFoundListener {
		public void onNoSearchResults(boolean isClear);
	}

	public interface IOnFilterCheckClick {
		public void onFilterCheckClick(boolean isClear);
	}

	public void setOnSearchResultListner(IOnSearchResultNotFoundListener listener) {
		this.mSearchListner = listener;
	}

	public void clearSelectedRagaasList() {
		selectedRagaasList.clear();
		// Clearing reports false to the click listener, the same value that a new check sends.
		mListener.onFilterCheckClick(false);
		notifyDataSetChanged();
	}

	public ArrayList<String> getSelectedRagaasList() {
		// Returns the live selection list, so later toggles show through this reference.
		return selectedRagaasList;
	}

}

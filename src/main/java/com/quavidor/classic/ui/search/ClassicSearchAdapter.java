/*
 * Spinner adapter over a list of strings. The closed spinner shows each string in a simple
 * one-line row, and the drop-down shows it in a custom row with a divider strip. Both views reuse
 * recycled rows through holders stored as view tags, and setData swaps the list and refreshes.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.classic.R;

import java.util.ArrayList;

public class ClassicSearchAdapter extends BaseAdapter {
    private ArrayList<String> mSearchItems = new ArrayList<String>();
    private Context mContext;


    public ClassicSearchAdapter(Context aContext, ArrayList<String> aItems) {
        mContext = aContext;
        mSearchItems = aItems;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows until setData supplies items.
        if (mSearchItems != null) {
            return mSearchItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int aPosition) {
        // Returns null for an empty or null list. Otherwise, an out-of-range position throws as
        // ArrayList.get does.
        if (mSearchItems != null && mSearchItems.size() > 0) {
            return mSearchItems.get(aPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int aPosition) {
        return aPosition;
    }

    @Override
    public View getView(int aPosition, View convertView,
                        ViewGroup aParentGroup) {

        // A recycled view already carries a ViewHolderItem tag, so only a fresh row is inflated
        // and tagged here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) aParentGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.simple_spinner_item, aParentGroup, false);
            ViewHolderItem holder = new ViewHolderItem();

            holder.mName = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        }

        ViewHolderItem hold = (ViewHolderItem) convertView.getTag();

        String searchItem = mSearchItems.get(aPosition);

        hold.mName.setText(searchItem);

        return convertView;
    }

    public View getDropDownView(int aPosition, View aView,
                                ViewGroup aParentGroup) {
        ViewHolder hold;
        if (aView == null) {
            LayoutInflater inflater = (LayoutInflater) aParentGroup.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            aView = inflater.inflate(R.layout.view_spinner_customlayout, aParentGroup, false);
            hold = new ViewHolder();

            hold.mStrip = aView.findViewById(R.id.div_lin_location);
            hold.mName = aView.findViewById(R.id.language_text);
            hold.mContainer = aView.findViewById(R.id.language_item_container);
            // When the row is created for the last item, its divider strip is hidden so no line is
            // drawn below it.
            if (aPosition == mSearchItems.size() - 1) {
                hold.mStrip.setVisibility(View.INVISIBLE);
            }
            aView.setTag(hold);
        }

        hold = (ViewHolder) aView.getTag();

        String searchItem = mSearchItems.get(aPosition);

        hold.mName.setText(searchItem);

        return aView;

    }

    /**
     * The list is kept by reference, so the caller's later changes appear after the next
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<String> aListData) {
        mSearchItems = aListData;
        notifyDataSetChanged();
    }

    static class ViewHolderItem {
        public TextView mName;
    }

    static class ViewHolder {
        public TextView mName;
        public LinearLayout mContainer;
        public ImageView mStrip;
    }

}

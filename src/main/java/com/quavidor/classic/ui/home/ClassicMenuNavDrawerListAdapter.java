/*
 * Binds navigation drawer items to recycled ListView rows, showing each item's icon, title and
 * count badge. getView reuses convertView when one is given. setCurrentSelectedPosition stores the
 * highlighted position and calls notifyDataSetChanged, so every visible row rebinds with the right
 * colour. Positions here are one less than the ListView's, so the comparison in getView adds one.
 */
package com.quavidor.classic.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.ClassicNavigationDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: icon, title and, for a row with a count (notifications), a badge.
 * HomeActivity adds the profile header to the ListView itself, so ListView position p shows item
 * p - 1 here; the selected position is given in ListView positions as well. Rows use plain
 * TextViews because HomeActivity hands in the application context.
 */
public class ClassicMenuNavDrawerListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference; getCount and getView read it directly, so it must not be null.
     */
    private final ArrayList<ClassicNavigationDrawerItem> mNavDrawerItems;
    /**
     * ListView position of the highlighted row; -1 highlights none.
     */
    private int mCurrentSelectedPosition = -1;

    public ClassicMenuNavDrawerListAdapter(Context context, ArrayList<ClassicNavigationDrawerItem> navDrawerItems) {
        mContext = context;
        mNavDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return mNavDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNavDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the item id.
        return position;
    }

    /**
     * Highlights the row at the given ListView position (1 is the first row under the header).
     */
    public void setCurrentSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has none to recycle. Every view below is then
        // set again, because a recycled row still shows its previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.image);
        TextView title = convertView.findViewById(R.id.title);
        TextView count = convertView.findViewById(R.id.notification_count);

        ClassicNavigationDrawerItem item = mNavDrawerItems.get(position);
        title.setText(item.getTitle());
        // The icon array gives -1 for a missing entry.
        if (item.getIcon() > 0) {
            icon.setImageResource(item.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        // A count of 0 or less hides the badge with GONE, so the layout keeps no space for it. A
        // missing icon uses INVISIBLE instead and keeps its slot, so the titles stay aligned.
        if (item.getCount() > 0) {
            count.setText(String.valueOf(item.getCount()));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }

        // Example: highlighted ListView position 3 is adapter item 2, so the row at position 2
        // matches (2 + 1 == 3). The default -1 matches no row.
        boolean selected = position + 1 == mCurrentSelectedPosition;
        convertView.setSelected(selected);
        // Both the selected state and the colour are set on every call, because a recycled row may
        // still carry the previous highlight.
        title.setTextColor(mContext.getResources().getColor(selected ? R.color.very_soft_orange : R.color.main_text_color));
        return convertView;
    }
}

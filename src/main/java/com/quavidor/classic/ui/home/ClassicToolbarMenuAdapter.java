/*
 * Lists category names for the toolbar dropdown in a RecyclerView, highlights one row and reports
 * taps. Callers set the data with setCategoriesList and the highlighted row with
 * setCurrentSelectedPosition, and both trigger a full rebind. During the rebind each row's
 * selected state and text colour are worked out again, and a click listener tied to that row's
 * category is attached.
 */
package com.quavidor.classic.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.Categories;
import com.quavidor.classic.ui.widgets.ClassicTextView;

import java.util.ArrayList;

/**
 * The category list of the toolbar menu that HomeActivity reveals under the toolbar. The category
 * of the screen on display is highlighted; a tap hands the category to the
 * OnToolbarMenuItemClickListener.
 */
public class ClassicToolbarMenuAdapter extends RecyclerView.Adapter<ClassicToolbarMenuAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<Categories> mCategoriesList = new ArrayList<>();
    /**
     * Adapter index of the highlighted row; the start value -1 highlights none. setCategoriesList
     * keeps it, so after a new list it marks whatever category sits at that index.
     */
    private int mCurrentSelectedPosition = -1;
    private OnToolbarMenuItemClickListener mToolbarMenuItemClickListener;

    public ClassicToolbarMenuAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the categories; null (no cached response yet) empties the menu.
     */
    public void setCategoriesList(ArrayList<Categories> categories) {
        // Held by reference: the adapter reads the caller's list directly.
        mCategoriesList = categories != null ? categories : new ArrayList<Categories>();
        notifyDataSetChanged();
    }

    public void setToolbarMenuItemClickListener(OnToolbarMenuItemClickListener listener) {
        mToolbarMenuItemClickListener = listener;
    }

    /**
     * Highlights the category at this list position.
     */
    public void setCurrentSelectedPosition(int position) {
        mCurrentSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_toolbar_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click listener reports the category bound here. A later rebind
        // attaches a new listener with the category then at this position.
        final Categories category = mCategoriesList.get(position);
        holder.title.setText(category.getName());
        // The selected state and the colour are reset on every bind, since a recycled holder can
        // still carry the previous highlight.
        boolean selected = position == mCurrentSelectedPosition;
        holder.itemView.setSelected(selected);
        holder.title.setTextColor(mContext.getResources().getColor(selected ? R.color.very_soft_orange : R.color.main_text_color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (mToolbarMenuItemClickListener != null) {
                    mToolbarMenuItemClickListener.onToolbarMenuItemClicked(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoriesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ClassicTextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_menu_item);
        }
    }
}

/*
 * Shows category names as tiles in a RecyclerView and reports taps. setCategoriesList replaces the
 * whole backing list and rebinds every tile. Each bound tile gets a click listener that looks up
 * its category in the current list at tap time and passes the position and category to the
 * listener set through setHomeItemSelectedListener.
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
 * The category tiles of the home screen. A tap hands the tile's position and category to the
 * OnHomeItemSelectedListener (HomeFragment), which opens that category's screen.
 */
public class ClassicHomeScreenAdapter extends RecyclerView.Adapter<ClassicHomeScreenAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Starts empty and is never null, so getItemCount and binding work before any data arrives.
     */
    private ArrayList<Categories> mCategoriesList = new ArrayList<>();
    private OnHomeItemSelectedListener mHomeItemSelectedListener;

    public ClassicHomeScreenAdapter(Context context) {
        mContext = context;
    }

    public void setCategoriesList(ArrayList<Categories> categories) {
        // The caller's list is kept by reference, not copied, so the adapter reads that list
        // directly from now on.
        mCategoriesList = categories != null ? categories : new ArrayList<Categories>();
        notifyDataSetChanged();
    }

    public void setHomeItemSelectedListener(OnHomeItemSelectedListener listener) {
        mHomeItemSelectedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_category_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(mCategoriesList.get(position).getName());
        // A new listener is attached on every bind and replaces the one left from the holder's
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it is right even after items moved.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION happens when the tapped holder was removed, or the data changed
                // before layout ran. The tap is then dropped, just as it is when no listener is
                // set.
                if (mHomeItemSelectedListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mHomeItemSelectedListener.onHomeListItemSelected(adapterPosition, mCategoriesList.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoriesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ClassicTextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.title);
        }
    }
}

/*
 * Shows instrument entries in a RecyclerView as a name with a circular thumbnail, and passes taps
 * to a listener. Two lists are kept. The constructor's source list is what InstrumentsFilter
 * searches. A separate displayed list is what binding and counting use, and filtering, addData and
 * setData change it. publishResults swaps in the filtered list and refreshes. Each tap reports the
 * tapped item, the tag "instrument" and the current selectedId.
 */
package com.quavidor.classic.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;

public class ClassicSearchInstrumentalListAdapter extends RecyclerView.Adapter<ClassicSearchInstrumentalListAdapter.ViewHolder> {


    /**
     * Source for filtering. It is assigned only in the constructor, so items passed to addData or
     * setData are never seen by the filter.
     */
    private ArrayList<VocalData> mInstrumentsList;
    /**
     * Bound to the rows. It starts as a separate list holding the same items, so clearing or
     * replacing it leaves the source list intact.
     */
    private ArrayList<VocalData> mInstrumentsFilteredList;
    private Context mContext;
    private IOnItemClickListener mItemClickListener;
    private BitmapPool mPool;
    /**
     * Not used in binding; it is only handed back to the listener on a tap.
     */
    private int selectedId;

    public ClassicSearchInstrumentalListAdapter(Context context, IOnItemClickListener iOnItemClickListener, ArrayList<VocalData> instrumentalList, int selectedId) {
        mInstrumentsFilteredList = new ArrayList<>();
        mInstrumentsList = instrumentalList;
        this.selectedId = selectedId;
        mInstrumentsFilteredList.addAll(mInstrumentsList);
        this.mContext = context;
        mPool = Glide.get(mContext).getBitmapPool();
        mItemClickListener = iOnItemClickListener;

    }

    public class InstrumentsFilter extends Filter {


        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults filterResults = new FilterResults();
            // A null or zero-length query takes the else branch and yields a fresh copy of the
            // whole source list.
            if (charSequence != null && charSequence.length() != 0) {


                String searchQuery = charSequence.toString();


                ArrayList<VocalData> filteredList = new ArrayList<>();
                for (int i = 0; i < mInstrumentsList.size(); i++) {

                    VocalData instrument = mInstrumentsList.get(i);

                    String vocalTitle = instrument.getName();
                    String vocalImage = instrument.getThumbnail();


                    // Case-insensitive prefix match: query "pi" keeps "Piano" but not "Grand
                    // piano".
                    if (vocalTitle.toLowerCase().startsWith(searchQuery.toLowerCase())) {
                        instrument.setName(vocalTitle);
                        instrument.setThumbnail(vocalImage);
                        filteredList.add(instrument);
                    }
                }


                filterResults.count = filteredList.size();
                filterResults.values = filteredList;
            } else {
                // an empty query restores the full list
                ArrayList<VocalData> fullList = new ArrayList<>(mInstrumentsList);
                filterResults.count = fullList.size();
                filterResults.values = fullList;
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // The displayed list now refers to the filter's own result list, so a later addData
            // appends to that filtered subset.
            mInstrumentsFilteredList = (ArrayList<VocalData>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to whatever is displayed, which may be a filtered subset. Null or empty data changes
     * nothing, not even selectedId.
     */
    public void addData(ArrayList<VocalData> data, int selectedId) {

        if (data != null && !data.isEmpty()) {
            mInstrumentsFilteredList.addAll(data);
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }
    }

    public void setData(ArrayList<VocalData> data, int selectedId) {

        if (data != null && !data.isEmpty()) {
            // The old list is cleared only when it is a different object, since clearing the
            // incoming list itself would wipe the data about to be shown.
            if (mInstrumentsFilteredList != data) {
                mInstrumentsFilteredList.clear();
            }
            // The caller's list is adopted by reference, so later changes the caller makes to it
            // appear here after the next refresh.
            mInstrumentsFilteredList = data;
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }
    }

    public Filter getFilter() {

        // A new filter is made on each call, but every instance reads the same source list.
        return new InstrumentsFilter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.instrumental_artist_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.txtArtistName.setText(mInstrumentsFilteredList.get(position).getName());
        // The radio indicator shared with the artist row layout is always hidden for instruments.
        holder.radioImageView.setVisibility(View.GONE);

        holder.artistContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    // Position is the one captured at bind time; if the list changes without a
                    // rebind, the item looked up may differ or the index may be out of range.
                    mItemClickListener.onSearchItemClick(view, mInstrumentsFilteredList.get(position), "instrument", selectedId);
                }
            }
        });

        // A new circle crop is built per bind but draws from Glide's shared bitmap pool, taken
        // once in the constructor.
        CropCircleTransformation circleTransformation = new CropCircleTransformation(mPool);

        String thumbnail = mInstrumentsFilteredList.get(position).getThumbnail();
        // With a null thumbnail the default_bg drawable goes through the same crop and crossfade,
        // so rows without images look like loaded ones.
        if (thumbnail!=null){
            String thumbUrl = ClassicUtil.getImageDensityUrl(thumbnail);
            Glide.with(mContext)
                    .load(thumbUrl)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().transform(circleTransformation))
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.artistImageView);

        }else {
            Glide.with(mContext)
                    .load(R.drawable.default_bg)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().transform(circleTransformation))
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.artistImageView);
        }

    }

    @Override
    public int getItemCount() {
        if (mInstrumentsFilteredList != null) {
            return mInstrumentsFilteredList.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever filtering reorders or shrinks the
        // list.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView artistImageView;
        private ClassicTextView txtArtistName;
        private ImageView radioImageView;
        private LinearLayout artistContainer;

        public ViewHolder(View view) {
            super(view);

            artistImageView = view.findViewById(R.id.img_artist);
            txtArtistName = view.findViewById(R.id.txt_img);
            artistContainer = view.findViewById(R.id.search_artist_container);
            radioImageView = view.findViewById(R.id.image_radio_active);
        }
    }
}

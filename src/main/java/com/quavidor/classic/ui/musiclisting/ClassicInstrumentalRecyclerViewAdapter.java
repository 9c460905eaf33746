/*
 * Binds VocalData items into grid cells, each showing a circle-cropped thumbnail, a name, a
 * category-specific border and an optional radio badge. Data arrives through the constructor,
 * addData (which appends) or setDataToAdapter (which replaces). Each of these also records the tab
 * kind ("artist" or "instrument"), selectedId and categoryId. The tab kind and selectedId are
 * forwarded to the click listener on each tap. Binding picks the border and badge from
 * CategoryUtil's global index at bind time, not from mCategoryId. Images load through Glide and
 * share the app's bitmap pool via CropCircleTransformation.
 */
package com.quavidor.classic.ui.musiclisting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

public class ClassicInstrumentalRecyclerViewAdapter extends RecyclerView.Adapter<ClassicInstrumentalRecyclerViewAdapter.ViewHolder> {

    /**
     * The constructor replaces this initial list with the caller's list. The caller's list is held
     * by reference, not copied.
     */
    private ArrayList<VocalData> mList = new ArrayList<>();
    private Context mContext;
    private final IOnItemClickListener mItemClickListener;
    private int selectedId;
    private String selectedTabItem;
    private int mCategoryId;
    private int mPreviousPosition = -1;
    private BitmapPool mPool;

    public ClassicInstrumentalRecyclerViewAdapter(ArrayList<VocalData> list, Context context, IOnItemClickListener itemClickListener, boolean isArtist, int selectedId, int categoryId) {
        mList = list;
        // The list must be non-null here, since size() is called on it straight away.
        Log.i("LIST","Obj" + mList.size());
        Log.d("ADAPTER", "INITIALIZE VOC ADAPTER");
        mContext = context;
        this.selectedId = selectedId;
        mItemClickListener = itemClickListener;

        if (isArtist) {
            selectedTabItem = "artist";
        } else {
            selectedTabItem = "instrument";
        }

        mCategoryId = categoryId;
        // The bitmap pool is fetched once and reused for every circle transformation in
        // onBindViewHolder.
        mPool = Glide.get(mContext).getBitmapPool();
    }

    /**
     * Appends after the existing items and then redraws all rows. If mList is the list given to
     * the constructor, the caller's list grows as well.
     */
    public void addData(ArrayList<VocalData> list, boolean isArtist, int selectedId, int categoryId) {
        this.selectedId = selectedId;

        if (isArtist) {
            selectedTabItem = "artist";
        } else {
            selectedTabItem = "instrument";
        }

        this.mCategoryId = categoryId;
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setDataToAdapter(ArrayList<VocalData> data, boolean isArtist, int selectedId, int categoryId) {
        // clear() empties the old list object, including a caller's copy of it. If data is that
        // same object, it is kept as is and adopted again.
        if (this.mList != data) {
            this.mList.clear();
        }
        this.selectedId = selectedId;

        if (isArtist) {
            selectedTabItem = "artist";
        } else {
            selectedTabItem = "instrument";
        }

        this.mCategoryId = categoryId;
        // Adopts data by reference, so later changes the caller makes to it show up on the next
        // refresh.
        this.mList = data;

        // A full refresh: every visible row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public ClassicInstrumentalRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes in the item XML are not
        // resolved against the grid.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.instrumental_artist_list, null);
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(ClassicInstrumentalRecyclerViewAdapter.ViewHolder holder, final int position) {

        String imgUrl = mList.get(position).getThumbnail();

        // A null thumbnail loads default_bg directly, with the same fade, crop and circle. A URL
        // first goes through getImageDensityUrl. DiskCacheStrategy.RESOURCE caches only the
        // transformed image on disk.
        if (imgUrl != null) {
            imgUrl = ClassicUtil.getImageDensityUrl(imgUrl);
            Logger.d("Image url " + imgUrl);
            Glide.with(mContext)
                    .load(imgUrl)
                    .load(imgUrl).transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(new RequestOptions().centerCrop())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .apply(new RequestOptions().transform(new CropCircleTransformation(mPool)))
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .into(holder.artistImageView);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.default_bg)
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(new RequestOptions().centerCrop())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .apply(new RequestOptions().transform(new CropCircleTransformation(mPool)))
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.artistImageView);
        }


        // 0: carnatic, 1: hindustani, 2: fusion
        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
                holder.circleBorder.setBackgroundResource(R.drawable.artist_carnatic_selector);
                if (mList.get(position).getcarnaticRadioActive()) {
                    holder.radioImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.radioImageView.setVisibility(View.GONE);
                }
                break;
            case 1:
                holder.circleBorder.setBackgroundResource(R.drawable.artist_selector);
                if (mList.get(position).gethindustaniRadioActive()) {
                    holder.radioImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.radioImageView.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.circleBorder.setBackgroundResource(R.drawable.artist_fusion_selector);
                if (mList.get(position).getfusionRadioActive()) {
                    holder.radioImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.radioImageView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // A new listener is set on every bind. It reads getAdapterPosition() at tap time, so a row
        // that has moved since it was bound still reports its current item.
        holder.circleBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onInstrumentsItemClick(v, mList.get(holder.getAdapterPosition()), selectedTabItem, selectedId);
                    // Set only when a listener exists. No notify call follows, so the row does not
                    // redraw until it is bound again.
                    mList.get(holder.getAdapterPosition()).setThumbImageSelected(true);
                }
            }
        });

        holder.txtArtistName.setText(mList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the four child views so that binding skips repeated findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ClassicTextView txtArtistName;
        private ImageView artistImageView;
        private ImageView circleBorder;
        private ImageView radioImageView;

        public ViewHolder(View mView) {
            super(mView);
            artistImageView = mView.findViewById(R.id.img_artist);
            txtArtistName = mView.findViewById(R.id.txt_img);
            circleBorder = mView.findViewById(R.id.image_selected_circle);
            radioImageView = (ImageView) mView.findViewById(R.id.image_radio_active);

        }
    }
}

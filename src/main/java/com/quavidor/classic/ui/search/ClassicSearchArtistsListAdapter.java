package com.quavidor.classic.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

/**
 * Adapter class for the artist search results list
 */
public class ClassicSearchArtistsListAdapter extends
        RecyclerView.Adapter<ClassicSearchArtistsListAdapter.ViewHolder> {


    //Define Context
    private Context mContext;

    //define arraylist
    private ArrayList<VocalData> mArtistFilteredList = new ArrayList<VocalData>();

    //Define category order
    private int selectedId;

    //Define item click listener
    private final IOnItemClickListener mItemClickListener;

    /**
     * Glide's shared bitmap pool is handed to each CropCircleTransformation so cropped bitmaps can
     * reuse pooled memory.
     */
    private BitmapPool mPool;


    /**
     * Constructor for adapter class
     *
     * @param aContext
     */
    public ClassicSearchArtistsListAdapter(Context aContext,
                                           IOnItemClickListener aItemClickListener, ArrayList<VocalData> aVocalsList, int aCategoryOrder) {
        mArtistFilteredList = aVocalsList;
        selectedId = aCategoryOrder;
        mContext = aContext;
        mItemClickListener = aItemClickListener;
        mPool = Glide.get(aContext).getBitmapPool();
    }

    /**
     * Null or empty input is ignored and the current rows stay. Otherwise the previous list object,
     * unless it is the one passed in, is cleared before it is swapped out, so any other holder of
     * that same list sees it emptied.
     */
    public void setData(ArrayList<VocalData> aVocalsList, int aCategoryOrder) {
        if (aVocalsList == null || aVocalsList.isEmpty()) {
            return;
        }
        if (mArtistFilteredList != aVocalsList) {
            mArtistFilteredList.clear();
        }
        mArtistFilteredList = aVocalsList;
        selectedId = aCategoryOrder;
        notifyDataSetChanged();
    }

    /**
     * Appends into the list currently held, which is the same object the caller passed to setData
     * or the constructor.
     */
    public void addData(ArrayList<VocalData> aVocalsList, int aCategoryOrder) {

        if (aVocalsList == null || aVocalsList.isEmpty()) {
            return;
        }
        mArtistFilteredList.addAll(aVocalsList);
        selectedId = aCategoryOrder;
        notifyDataSetChanged();
    }

    /**
     * Creates the view holder for an artist item
     *
     * @param aViewGroup ViewGroup container for the item
     * @param viewType   type of view to be inflated
     * @return viewHolder to the item view
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aViewGroup, int viewType) {
        // The item is inflated without a parent, so the root's layout width and height from XML
        // are not applied.
        View mListItem = LayoutInflater.from(aViewGroup.getContext()).inflate(R.layout.search_artists, null);
        return new ViewHolder(mListItem);
    }


    /**
     * Binds the artist at the given position to the view holder
     *
     * @param viewHolder RecyclerView.ViewHolder object
     * @param aPosition  position of the item
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int aPosition) {
        // A null thumbnail loads the default background through the same circle crop, so every row
        // looks alike.
        String url = mArtistFilteredList.get(aPosition).getThumbnail();

        if (url != null) {
            final String imageDensityUrl = ClassicUtil.getImageDensityUrl(url);

            Glide.with(mContext)
                    .load(imageDensityUrl)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().transform(new CropCircleTransformation(mPool)))
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .into(viewHolder.artistImageView);
        } else {


            Glide.with(mContext)
                    .load(R.drawable.default_bg)
                    .apply(new RequestOptions().centerCrop())
                    .apply(new RequestOptions().transform(new CropCircleTransformation(mPool)))
                    .apply(new RequestOptions().placeholder(R.drawable.default_bg))
                    .transition(new DrawableTransitionOptions().crossFade())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .into(viewHolder.artistImageView);
        }

        viewHolder.txtArtistName.setText(mArtistFilteredList.get(aPosition).getName());

        // Only the first role is shown. With no roles, the text view is cleared.
        if (mArtistFilteredList.get(aPosition).getRoles() != null && mArtistFilteredList.get(aPosition).getRoles().length > 0) {
            viewHolder.txtArtistRoles.setText(mArtistFilteredList.get(aPosition).getRoles()[0]);
        } else {
            viewHolder.txtArtistRoles.setText("");
        }


        viewHolder.artistContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mItemClickListener != null) {
                    // The position is read at click time instead of the bound aPosition, so a
                    // click still maps to the right item after rows are added.
                    mItemClickListener.onSearchItemClick(aView, mArtistFilteredList.get(viewHolder.getAdapterPosition()),
                            "artist", selectedId);
                }
            }
        });

    }


    /**
     * This method internally returns the size of the dataset
     *
     * @return size of the dataset
     */
    @Override
    public int getItemCount() {
        if (mArtistFilteredList != null)
            return mArtistFilteredList.size();
        else
            return 0;
    }


    /**
     * This method returns the position as the item id
     *
     * @return position of item
     */
    @Override
    public long getItemId(int aPosition) {

        return aPosition;
    }


    /**
     * Caches the item's views so binding avoids repeated findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView artistImageView;
        private ClassicTextView txtArtistName;
        private ClassicTextView txtArtistRoles;
        private RelativeLayout artistContainer;

        public ViewHolder(View aView) {

            super(aView);

            artistImageView = aView.findViewById(R.id.img_artist);
            txtArtistName = aView.findViewById(R.id.txt_img);
            txtArtistRoles = aView.findViewById(R.id.txt_roles);
            artistContainer = aView.findViewById(R.id.search_artist_container);


        }


    }


}

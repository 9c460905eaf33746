/*
 * Binds vocal artist entries to grid cells that show a circular thumbnail, a category-specific
 * border selector and a radio badge. The fragment either replaces the backing list with setData or
 * grows it with addData, and both trigger a full refresh. Binding reads the globally selected
 * category index to decide which drawable and which per-category radio flag to use. A tap on a
 * cell's border passes the artist at its current adapter position, plus selectedId, to the item
 * click listener.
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
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.classic.R;
import com.quavidor.classic.interfaces.IOnItemClickListener;
import com.quavidor.classic.model.VocalData;
import com.quavidor.classic.ui.custom.CropCircleTransformation;
import com.quavidor.classic.ui.widgets.ClassicTextView;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;

public class ClassicVocalRecyclerViewAdapter extends RecyclerView.Adapter<ClassicVocalRecyclerViewAdapter.ViewHolder> {

	private ArrayList<VocalData> mList = new ArrayList<VocalData>();
	private Context mContext;
	/**
	 * Bitmap pool from Glide, shared by every CropCircleTransformation this adapter creates.
	 */
	private BitmapPool mPool;
	private final IOnItemClickListener mItemClickListener;
	/**
	 * Id passed back with each click. It comes from the constructor's fourth argument and is then
	 * replaced by the last argument of addData or setData.
	 */
	private int selectedId;

	public ClassicVocalRecyclerViewAdapter(ArrayList<VocalData> list, Context ctx, IOnItemClickListener onItemClickListener, int selectedId, int categoryId) {
		this.mList = list;
		this.mContext = ctx;
		this.selectedId = selectedId;
		this.mItemClickListener = onItemClickListener;
		mPool = Glide.get(mContext).getBitmapPool();
	}

	/**
	 * Appends to the current list instance, so this assumes the list is mutable and owned by the
	 * adapter.
	 */
	public void addData(ArrayList<VocalData> list, int categorySelectedIndex, int selectedId) {
		this.selectedId = selectedId;
		this.mList.addAll(list);
		notifyDataSetChanged();
	}

	public void setData(ArrayList<VocalData> list, int categorySelectedIndex, int selectedId) {
		// Clears the old list only when a different list is supplied. The adapter then holds the
		// caller's list by reference instead of copying it.
		if (this.mList != list) {
			this.mList.clear();
		}
		this.mList = list;
		this.selectedId = selectedId;
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView artistImageView;
		private ImageView radioImageView;
		private ClassicTextView txtArtistName;
		private ImageView circleBorder;

		public ViewHolder(View view) {
			super(view);
			artistImageView = (ImageView) view.findViewById(R.id.img_artist);
			txtArtistName = (ClassicTextView) view.findViewById(R.id.txt_img);
			circleBorder = (ImageView) view.findViewById(R.id.image_selected_circle);
			radioImageView = (ImageView) view.findViewById(R.id.image_radio_active);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {
		viewHolder.txtArtistName.setText(mList.get(position).getName());
		// 0 = Carnatic, 1 = Hindustani, 2 = Fusion
		switch (CategoryUtil.getCategorySelectedIndex()) {
		case 0:
			viewHolder.circleBorder.setBackgroundResource(R.drawable.artist_carnatic_selector);
			if (mList.get(position).getcarnaticRadioActive()) {
				viewHolder.radioImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.radioImageView.setVisibility(View.GONE);
			}
			break;

		case 1:
			viewHolder.circleBorder.setBackgroundResource(R.drawable.artist_selector);
			if (mList.get(position).gethindustaniRadioActive()) {
				viewHolder.radioImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.radioImageView.setVisibility(View.GONE);
			}
			break;
		case 2:
			viewHolder.circleBorder.setBackgroundResource(R.drawable.artist_fusion_selector);
			if (mList.get(position).getfusionRadioActive()) {
				viewHolder.radioImageView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.radioImageView.setVisibility(View.GONE);
			}
			break;
		}
		
		// Determine the density-specific image file.
		String image = mList.get(position).getThumbnail();
		// A missing thumbnail loads the default drawable through the same pipeline, so it still
		// gets the fade-in and the circle crop.
		if (image != null) {
			String thumbImage = ClassicUtil.getImageDensityUrl(image);

			Glide.with(mContext).load(thumbImage).transition(GenericTransitionOptions.with(R.anim.list_item_fade_in)).apply(new RequestOptions().centerCrop()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
					.apply(new RequestOptions().transform(new CropCircleTransformation(mPool))).apply(new RequestOptions().placeholder(R.drawable.default_bg)).into(viewHolder.artistImageView);
		} else {
			Glide.with(mContext).load(R.drawable.default_bg).transition(GenericTransitionOptions.with(R.anim.list_item_fade_in)).apply(new RequestOptions().centerCrop()).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
					.apply(new RequestOptions().transform(new CropCircleTransformation(mPool))).apply(new RequestOptions().placeholder(R.drawable.default_bg)).into(viewHolder.artistImageView);
		}
		viewHolder.circleBorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time rather than captured at bind time, because
				// items can move after binding. NO_POSITION means the holder no longer maps to an
				// item.
				if (mItemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					mItemClickListener.onArtistItemClick(v, mList.get(viewHolder.getAdapterPosition()), selectedId);
					// The item is marked selected only after the listener has been notified.
					mList.get(viewHolder.getAdapterPosition()).setThumbImageSelected(true);
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return mList.size();
	}
}

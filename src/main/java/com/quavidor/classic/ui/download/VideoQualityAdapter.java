/*
 * Lists the available video qualities as rows with a radio button and a size, and keeps exactly
 * one row marked as the selection. A tap on either the row or its radio button moves the selection
 * and rebinds every row. The dialog reads the chosen entry through getSelectedVideoQuality.
 */
package com.quavidor.classic.ui.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.model.VideoQualityListResponse;
import com.quavidor.classic.ui.widgets.ClassicTextView;

import java.util.ArrayList;

public class VideoQualityAdapter extends RecyclerView.Adapter<VideoQualityAdapter.ViewHolder> implements View.OnClickListener{

    private Context mContext;
    private ArrayList<VideoQualityListResponse.Data> mVideoQualityList;
    /**
     * Index of the selected row; it defaults to 0, so the first row is selected before any tap.
     */
    private int mClickedPosition;

    public VideoQualityAdapter(Context context, ArrayList<VideoQualityListResponse.Data> videoQualityList) {
        mContext = context;
        mVideoQualityList = videoQualityList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.video_quality_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The selected row gets a checked radio button and the dark red text colour, and every other
     * row is unchecked and grey. Both the container and the radio button carry the position as a
     * tag, so the single onClick can tell which row was tapped.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mClickedPosition == position) {
            holder.mQualitySelected.setChecked(true);
            holder.mVideoQuality.setTextColor(mContext.getResources().getColor(R.color.very_dark_red));
        }
        else {
            holder.mQualitySelected.setChecked(false);
            holder.mVideoQuality.setTextColor(mContext.getResources().getColor(R.color.very_dark_grayish_red_color));
        }
        holder.mVideoQuality.setText(mVideoQualityList.get(position).getQuality());
        holder.mVideoSize.setText(mVideoQualityList.get(position).getSize());
        holder.mVideoQualityContainer.setTag(position);
        holder.mQualitySelected.setTag(position);
        holder.mVideoQualityContainer.setOnClickListener(this);
        holder.mQualitySelected.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mVideoQualityList.size();
    }

    /**
     * Both clickable views do the same thing, selecting the row whose position is stored in their
     * tag.
     */
    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.video_quality_container:
                position = (int)v.getTag();
                updateList(position);
                break;
            case R.id.quality_selected:
                position = (int)v.getTag();
                updateList(position);
                break;
        }
    }

    /**
     * Rebinding the whole list clears the old row's check. For example, moving from 0 to 2 redraws
     * row 0 unchecked and row 2 checked.
     */
    private void updateList(int position) {
        mClickedPosition = position;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<VideoQualityListResponse.Data> videoQualityList) {
        // The list passed to the constructor is refilled in place. The selection returns to the
        // first row after new data.
        mVideoQualityList.clear();
        mVideoQualityList.addAll(videoQualityList);
        mClickedPosition = 0;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mVideoQualityContainer;
        private ClassicTextView mVideoQuality;
        private ClassicTextView mVideoSize;
        private RadioButton mQualitySelected;

        public ViewHolder(View itemView) {
            super(itemView);
            mVideoQuality = (ClassicTextView)itemView.findViewById(R.id.video_quality_type);
            mVideoSize = (ClassicTextView)itemView.findViewById(R.id.video_size);
            mQualitySelected = (RadioButton)itemView.findViewById(R.id.quality_selected);
            mVideoQualityContainer = (LinearLayout)itemView.findViewById(R.id.video_quality_container);
        }
    }


    public VideoQualityListResponse.Data getSelectedVideoQuality() {
        // Throws on an empty list.
        return mVideoQualityList.get(mClickedPosition);

    }
}

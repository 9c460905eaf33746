/*
 * Shows media routes as rows with a radio button and keeps one selected row index. Binding checks
 * only the row at that index and tags each row with its position. A click reads the tag back,
 * stores it and redraws all rows. setData swaps in a new list and tries to keep the same route
 * selected.
 */
package com.quavidor.classic.ui.chromecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.mediarouter.media.MediaRouter;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.classic.R;
import com.quavidor.classic.ui.widgets.ClassicTextView;

import java.util.ArrayList;

public class MediaRouteAdapter extends RecyclerView.Adapter<MediaRouteAdapter.ViewHolder>
        implements View.OnClickListener{

    private ArrayList<MediaRouter.RouteInfo> mMediaRoutes;
    /**
     * Index of the checked row; as an int field it starts at 0, so the first route counts as
     * selected until a click or setData changes it.
     */
    private int mClickedPosition;
    private Context mContext;

    public MediaRouteAdapter(Context context, ArrayList<MediaRouter.RouteInfo> mediaRouteInfos) {
        mContext = context;
        mMediaRoutes = mediaRouteInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.media_route_item, parent, false);
        return new MediaRouteAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each bound row is set explicitly because a recycled holder keeps the checked state of
        // the row it showed before.
        if(mClickedPosition == position){
            holder.mQualitySelected.setChecked(true);
        }else{
            holder.mQualitySelected.setChecked(false);
        }

        holder.mCastDeviceName.setText(mMediaRoutes.get(position).getDescription());
        holder.mVideoQualityContainer.setTag(position);
        holder.mQualitySelected.setTag(position);
        holder.mVideoQualityContainer.setOnClickListener(this);
        holder.mQualitySelected.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mMediaRoutes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ClassicTextView mCastDeviceName;
        private RadioButton mQualitySelected;
        private LinearLayout  mVideoQualityContainer;

        public ViewHolder(View convertView) {
            super(convertView);

            mCastDeviceName = (ClassicTextView) convertView.findViewById(R.id.cast_device_name);
            mQualitySelected = (RadioButton) convertView.findViewById(R.id.quality_selected);
            mVideoQualityContainer = (LinearLayout) convertView.findViewById(R.id.video_quality_container);
        }
    }

    public void setData(ArrayList<MediaRouter.RouteInfo> mediaRoutesList) {
        // The selected route is taken before the list is replaced; an index past the end, as on an
        // empty list, gives null, and indexOf(null) then returns -1.
        MediaRouter.RouteInfo selected = mClickedPosition < mMediaRoutes.size()
                ? mMediaRoutes.get(mClickedPosition) : null;
        mMediaRoutes.clear();
        mMediaRoutes.addAll(mediaRoutesList);
        int index = mMediaRoutes.indexOf(selected);
        // Example: with routes A, B, C and C selected, a new list C, D gives index 0, so C stays
        // checked; an absent route falls back to the first row.
        mClickedPosition = index >= 0 ? index : 0;
        notifyDataSetChanged();
    }

    private void updateList(int position) {
        mClickedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Needs a non-empty list, since get throws IndexOutOfBoundsException when the index is outside
     * it.
     */
    public MediaRouter.RouteInfo getSelectedMediaRouteInfo() {
        return mMediaRoutes.get(mClickedPosition);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id){
            // The row container and its radio button share one action, so a tap anywhere on the
            // row selects it.
            case R.id.video_quality_container:
                updateList((int) v.getTag());
                break;
            case R.id.quality_selected:
                updateList((int) v.getTag());
                break;
        }

    }
}

/*
 * Binds notification models to RecyclerView rows and picks one of two row layouts depending on
 * whether an item starts a section. Each bind sets the title, shows or hides the banner area, and
 * marks unread items. Banners load through Glide after ClassicUtil adjusts the URL for screen
 * density. A tap on the row container, or focus landing on the title, ends in the click listener,
 * which receives the model at the holder's current adapter position. The adapter keeps the
 * caller's list by reference and appends to it in place.
 */
package com.quavidor.classic.ui.notificationlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavidor.classic.R;
import com.quavidor.classic.model.NotificationModel;
import com.quavidor.classic.utils.ClassicUtil;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationHolder> {
    private NotificationItemClickListener mListener;
    /**
     * The same list object the caller passed in, so addData grows the caller's list too; a null
     * list makes getItemCount report 0 and addData a no-op.
     */
    private ArrayList<NotificationModel> mNotificationList;
    private Context mContext;

    public interface NotificationItemClickListener {
        /**
         * Called when the user taps a notification item
         *
         * @param notificationModel the notification model associated with the list item pressed
         */
        void onNotificationItemClick(NotificationModel notificationModel);
    }

    public NotificationListAdapter(Context context, ArrayList<NotificationModel> list, NotificationItemClickListener listener) {
        this.mNotificationList = list;
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * Only view types 0 and 1, the two values getItemViewType returns, are mapped to layouts; type
     * 1 inflates the layout that carries a section label.
     */
    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_with_label, parent, false);
                break;
        }
        return new NotificationHolder(view);
    }

    /**
     * Appends the new page to the shared list and redraws every row, because the change is not
     * reported as a ranged insert.
     */
    public void addData(ArrayList<NotificationModel> data) {
        if (mNotificationList != null) {
            mNotificationList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns 1 for an item flagged as the first in its section, so it gets the labelled layout;
     * every other item gets 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (mNotificationList.get(position).isFirstItemInSection())
            return 1;

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final NotificationHolder holder, int position) {

        final NotificationModel notificationObj = mNotificationList.get(position);
        String bannerUrl = notificationObj.getBannerUrl();
        String text = notificationObj.getText();
        // Text with a banner shows both. Text alone hides the image area. A banner alone shows the
        // image and clears the title.
        if (!TextUtils.isEmpty(bannerUrl) && !TextUtils.isEmpty(text)) {
            holder.notificationTitle.setText(text);
            loadImage(bannerUrl, holder);
        } else if (!TextUtils.isEmpty(text)) {
            holder.notificationTitle.setText(text);
            holder.imageContainer.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(bannerUrl)) {
            holder.notificationTitle.setText("");
            holder.imageContainer.setVisibility(View.VISIBLE);
            loadImage(bannerUrl, holder);
        }

        // The Handler is bound to the thread running the bind, which is the main thread, so the
        // posted click runs after the focus change has finished dispatching.
        final Handler handler = new Handler();
        // Gaining focus on the title, for example through key or D-pad navigation, is turned into
        // a row click, but only when a listener is set.
        holder.notificationTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (mListener != null && hasFocus)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the click while text in the title is selected, so selecting
                            // text does not open the item.
                            if (!holder.notificationTitle.hasSelection()) {
                                // Focus is taken off the title area before the click is simulated.
                                holder.titleContainer.clearFocus();
                                holder.container.performClick();
                            }
                        }
                    });
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read when the click happens rather than captured at bind time,
                // since rows shift after addData; NO_POSITION means the holder is no longer tied
                // to an item.
                int adapterPosition = holder.getAdapterPosition();
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION)
                    mListener.onNotificationItemClick(mNotificationList.get(adapterPosition));
            }
        });

        // Recycled holders may carry a previous item's unread marker, so visibility is set in both
        // branches.
        if (!notificationObj.isRead())
            holder.unreadSign.setVisibility(View.VISIBLE);
        else
            holder.unreadSign.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        if (mNotificationList != null) {
            return mNotificationList.size();
        }

        return 0;
    }

    /**
     * Caches the child views of both row layouts once per holder so binds do not repeat
     * findViewById.
     */
    public static class NotificationHolder extends RecyclerView.ViewHolder {

        private ImageView notificationImage;
        private TextView notificationTitle;
        private LinearLayout container, titleContainer;
        private RelativeLayout imageContainer;
        private TextView unreadSign;
        private TextView sectionText;

        public NotificationHolder(@NonNull View itemView) {
            super(itemView);
            notificationImage = itemView.findViewById(R.id.notification_image);
            notificationTitle = itemView.findViewById(R.id.notification_title);
            container = itemView.findViewById(R.id.container);
            titleContainer = itemView.findViewById(R.id.title_container);
            imageContainer = itemView.findViewById(R.id.image_container);
            unreadSign = itemView.findViewById(R.id.unread_sign);
            sectionText = itemView.findViewById(R.id.section_text);
        }
    }

    /**
     * Does nothing when no Context was given. Otherwise it makes the image area visible and loads
     * the density-adjusted URL with a fade-in, a centre crop and disk caching of the transformed
     * image only.
     */
    private void loadImage(String url, final NotificationHolder holder) {
        if (mContext != null) {
            String imageUrl = ClassicUtil.getImageDensityUrlCategory(mContext, url);
            holder.imageContainer.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(imageUrl)
                    .transition(GenericTransitionOptions.with(R.anim.list_item_fade_in))
                    .apply(new RequestOptions().centerCrop())
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide, so any error
                            // drawable or default behaviour still applies.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            if (mContext == null)
                                return false;

                            // The image view is shown once the drawable is ready; returning false
                            // still lets Glide set the drawable on the target.
                            holder.notificationImage.setVisibility(View.VISIBLE);

                            return false;
                        }
                    })
                    .into(holder.notificationImage);
        }
    }
}

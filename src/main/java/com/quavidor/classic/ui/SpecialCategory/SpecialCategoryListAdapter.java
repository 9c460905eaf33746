/*
 * Feeds a RecyclerView with banner cards in one of two modes fixed at construction by the
 * FragmentType: recommendations or themes of the day. Each constructor fills only the list for its
 * mode, and onCreateViewHolder, onBindViewHolder and getItemCount all switch on that same type, so
 * only that list is read. Binding resolves the banner URL through ClassicUtil and loads it with
 * Glide using a fade-in. Once the image is ready it hides the loading wheel and placeholder, then
 * wires a click that reports the position and item to the SpecialCategoryItemSelected callback.
 * Theme cards size their images to half of the usable screen height.
 */
package com.quavidor.classic.ui.SpecialCategory;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quavidor.classic.R;
import com.quavidor.classic.custom.ProgressWheel;
import com.quavidor.classic.model.Recommendation;
import com.quavidor.classic.model.ThemeOfDayResponse;
import com.quavidor.classic.ui.common.BaseFragment;
import com.quavidor.classic.ui.custom.RoundedCornersTransformation;
import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.util.ArrayList;

/**
 * Class extend {@link RecyclerView.Adapter} for recommendations and themes of the day.
 */

public class SpecialCategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = SpecialCategoryListAdapter.class.getSimpleName();
    /**
     * Read only in MY_RECOMMENDATIONS mode, and left null when the themes constructor builds the
     * adapter.
     */
    private ArrayList<Recommendation> mCategoriesList;
    /**
     * Read only in THEMES_OF_DAY mode, and left null when the recommendations constructor builds
     * the adapter.
     */
    private ArrayList<ThemeOfDayResponse.Theme> mThemesList;
    private Context mContext;
    private SpecialCategoryItemSelected mRecommendationItemSelected;
    /**
     * Reassigned from Glide's shared bitmap pool on every theme bind and passed to the
     * rounded-corner transform.
     */
    private BitmapPool mPool;
    private final BaseFragment.FragmentType mFragmentType;
    /**
     * Static, so one value is shared by every adapter and holder. Each new ThemeOfDayViewHolder
     * recomputes it just before applying it.
     */
    private static int mDisplayHeight;

    /**
     * Expects fragmentType MY_RECOMMENDATIONS, because mThemesList stays null and the
     * THEMES_OF_DAY paths read it.
     */
    public SpecialCategoryListAdapter(ArrayList<Recommendation> categoriesList, Context context,
                                      SpecialCategoryItemSelected recommendationItemSelected, BaseFragment.FragmentType fragmentType) {
        mCategoriesList = categoriesList;
        mContext = context;
        mRecommendationItemSelected = recommendationItemSelected;
        mFragmentType = fragmentType;
    }

    /**
     * Expects THEMES_OF_DAY. The fragment itself serves as the selection callback, and
     * mCategoriesList stays null.
     */
    public SpecialCategoryListAdapter(ArrayList<ThemeOfDayResponse.Theme> categoriesList, Context context,
                                      SpecialCategoryListFragment recommendationItemSelected, BaseFragment.FragmentType fragmentType) {
        mThemesList = categoriesList;
        mContext = context;
        mRecommendationItemSelected = recommendationItemSelected;
        mFragmentType = fragmentType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View menuItems;
        // viewType is not consulted, so every row gets the holder for this adapter's mode. Any
        // other fragment type returns null.
        switch (mFragmentType) {
            case MY_RECOMMENDATIONS:
                menuItems = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendations_list, null);
                return new RecommendationViewHolder(menuItems);
            case THEMES_OF_DAY:
                menuItems = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_theme_of_day, null);
                return new ThemeOfDayViewHolder(menuItems);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fragment types other than these two bind nothing.
        switch (mFragmentType) {

            case MY_RECOMMENDATIONS:
                setMyRecommendationData(position, holder);
                break;
            case THEMES_OF_DAY:
                setThemeOfDayData(position, holder);
                break;

        }

    }

    private void setThemeOfDayData(final int position,
                                   RecyclerView.ViewHolder holder) {
        final ThemeOfDayViewHolder themeOfDayViewHolder = (ThemeOfDayViewHolder) holder;
        final ThemeOfDayResponse.Theme theme = mThemesList.get(position);

        mPool = Glide.get(mContext).getBitmapPool();
        String url = ClassicUtil.getImageDensityUrlCategory(mContext, theme.getBanner());


        RoundedCornersTransformation mRoundTransform = new RoundedCornersTransformation(mPool, 30, 0);

        // On 10-inch tablets the first banner is aligned to the end of its view and all later ones
        // to the start. Other devices keep the layout's scale type.
        if (ClassicUtil.is10InchTablet(mContext)) {
            if (position != 0) {
                themeOfDayViewHolder.mThemeImageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                themeOfDayViewHolder.mThemeImageView.setScaleType(ImageView.ScaleType.FIT_END);
            }
        }

        // into() ties the request to the image view, so rebinding a recycled holder replaces its
        // earlier load.
        Glide.with(mContext).load(url).
                transition(GenericTransitionOptions.<Drawable>with(R.anim.list_item_fade_in)).
                apply(new RequestOptions().transform(mRoundTransform)).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(
                            GlideException e, Object model,
                            Target<Drawable> target, boolean isFirstResource) {
                        // On failure only the wheel is hidden, and the placeholder stays visible
                        // where the banner would be.
                        themeOfDayViewHolder.mProgressWheel.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                            Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mContext == null) {
                            return false;
                        }
                        themeOfDayViewHolder.mThemePlaceHolder.setVisibility(View.INVISIBLE);
                        themeOfDayViewHolder.mProgressWheel.setVisibility(View.GONE);
                        // Returning false lets Glide still place the drawable into the view with
                        // the fade-in.
                        return false;
                    }
                })
                .into(themeOfDayViewHolder.mThemeImageView);

        // position and theme are captured at bind time. Both setters call notifyDataSetChanged,
        // which rebinds rows so the captured values match the new list.
        themeOfDayViewHolder.mThemeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecommendationItemSelected.onThemesOfDaySelected(position, theme);
            }
        });
    }

    private void setMyRecommendationData(final int position,
                                         RecyclerView.ViewHolder holder) {
        final Recommendation recommendation = mCategoriesList.get(position);
        final RecommendationViewHolder myRecommendationViewHolder = (RecommendationViewHolder) holder;

        // With no banner no load starts and any earlier one on this view is cleared; the wheel and
        // placeholder keep the state the bound view already has.
        if (!TextUtils.isEmpty(recommendation.getBanner())) {

            String url = ClassicUtil.getImageDensityUrlCategory(mContext, recommendation.getBanner());

            Glide.with(mContext)
                    .load(url)
                    .transition(GenericTransitionOptions.<Drawable>with(R.anim.list_item_fade_in))
                    .apply(new RequestOptions().centerCrop())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(
                                GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
                            // A failed recommendation load leaves both the wheel and the
                            // placeholder as they were.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable resource, Object model,
                                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (mContext == null) {
                                return false;
                            }
                            myRecommendationViewHolder.mProgressWheel.setVisibility(View.GONE);
                            myRecommendationViewHolder.mCategoryPlaceholder.setVisibility(View.INVISIBLE);

                            return false;
                        }
                    })
                    .into(myRecommendationViewHolder.mBackgroundImage);
        } else {
            Glide.with(mContext).clear(myRecommendationViewHolder.mBackgroundImage);
        }

        // The image itself is the click target, and the callback is skipped when no listener was
        // supplied.
        myRecommendationViewHolder.mBackgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRecommendationItemSelected != null) {
                    mRecommendationItemSelected.onRecommendationItemSelected(position, recommendation);
                }
            }
        });
    }

    /**
     * Method used to update the data and notifies the Adapter for update.
     *
     * @param data - List of data.
     */
    public void setData(ArrayList<Recommendation> data) {
        // An empty list is ignored so the current cards stay, and a null list is not accepted
        // since isEmpty is called on it.
        if (!data.isEmpty()) {
            mCategoriesList.clear();
            mCategoriesList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the number of items for the current fragment type.
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        switch (mFragmentType) {
            case MY_RECOMMENDATIONS:
                return mCategoriesList.size();

            case THEMES_OF_DAY:
                return mThemesList.size();
        }
        // Fragment types other than these two report zero items.
        return 0;
    }

    /**
     * Class extends RecyclerView.ViewHolder for recommendation item
     */
    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {

        private ImageView mBackgroundImage;
        private ImageView mCategoryPlaceholder;
        private ProgressWheel mProgressWheel;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            mBackgroundImage = itemView.findViewById(R
                    .id.img_category);
            mProgressWheel = itemView.findViewById(R.id
                    .home_banner_loading);
            mCategoryPlaceholder = itemView.findViewById(R
                    .id.category_placeholder);
        }

        public View getView() {
            return this.itemView;
        }
    }

    /**
     * Unlike setData, an empty list is applied too and clears every theme card. It needs the
     * themes constructor so that mThemesList already exists.
     */
    public void setThemeOfDayData(ArrayList<ThemeOfDayResponse.Theme> themesList) {
        mThemesList.clear();
        this.mThemesList.addAll(themesList);
        notifyDataSetChanged();
    }

    /**
     * Class extends RecyclerView.ViewHolder for Theme of the day item
     */
    public class ThemeOfDayViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mThemeContainer;
        private ImageView mThemeImageView;
        private ImageView mThemePlaceHolder;
        private ProgressWheel mProgressWheel;

        /**
         * This holder is an inner class because getScreenXY and getStatusBarHeight read the
         * adapter's mContext. Every construction recomputes the shared mDisplayHeight and gives
         * both the banner and its placeholder that height, so they take the same space.
         */
        public ThemeOfDayViewHolder(View itemView) {
            super(itemView);

            mThemeImageView = itemView.findViewById(R
                    .id.theme_of_day_banner_image);
            mProgressWheel = itemView.findViewById(R.id
                    .home_banner_loading);
            mThemePlaceHolder = itemView.findViewById(R.id.category_placeholder);
            mThemeContainer = itemView.findViewById(R.id.theme_container);
            getScreenXY();
            mThemeImageView.getLayoutParams().height = mDisplayHeight;
            mThemePlaceHolder.getLayoutParams().height = mDisplayHeight;

        }

        private void getScreenXY() {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Example: with a height of 1920, a status bar of 72, an action bar of 168 and a theme
            // margin of 16, the result is 1920 - 72 - 168 - 48 = 1632, and 1632 / 2 = 816 px. The
            // cast truncates the float before the integer halving.
            int height = size.y;
            // Two banners fit on screen below the status bar and action bar
            mDisplayHeight = (int) (height - getStatusBarHeight() - mContext.getResources().getDimension(R.dimen.action_bar_height)
                    - mContext.getResources().getDimension(R.dimen.theme_margin_top) * 3) / 2;
            // Only mDisplayHeight is used afterwards, and width is just logged.
            Log.d(TAG, " width = " + width);
            Log.d(TAG, " height = " + mDisplayHeight);
        }

        public int getStatusBarHeight() {
            int result = 0;
            // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was
            // not found, and the height then counts as 0.
            int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = mContext.getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        public View getView() {
            return this.itemView;
        }
    }
}

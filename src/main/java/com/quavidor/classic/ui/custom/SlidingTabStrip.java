/*
 * Draws a selection bar along the bottom edge of a horizontal row of tabs. The pager reports its
 * page and scroll fraction through onViewPagerPageChanged, which stores them and invalidates.
 * onDraw then blends the bar's left and right edges between the selected tab and the next one. The
 * colour is worked out again on every draw, so a change of selected category shows at the next
 * redraw without a call to setTabColor.
 */
package com.quavidor.classic.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.quavidor.classic.R;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;

/**
 * Row of tab views inside {@link CustomHorizontalScrollView}. It draws the selection indicator
 * under the selected tab and slides it towards the next tab while the pager is being swiped.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Thickness in dp. The constructor multiplies it by the display density once, so a device with
     * density 2.0 gets a 6 px bar.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    private final int mSelectedIndicatorThickness;
    private final Paint mSelectedIndicatorPaint;

    /**
     * Only onViewPagerPageChanged writes these and onDraw reads them. The position starts at 0, so
     * the first tab is marked before any pager callback.
     */
    private int mSelectedPosition;
    private float mSelectionOffset;
    private int mTabColor;

    SlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        mSelectedIndicatorPaint = new Paint();
    }

    /**
     * Colour of the indicator; 0 uses the colour of the selected category, as the tab texts do.
     */
    void setTabColor(int tabColor) {
        mTabColor = tabColor;
        invalidate();
    }

    /**
     * @param position       the page shown at the left of the pager
     * @param positionOffset how far (0..1) the pager has moved towards the next page
     */
    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int childCount = getChildCount();
        // Covers a position reported before the tabs are added or after some are removed; nothing
        // is drawn then.
        if (childCount == 0 || mSelectedPosition < 0 || mSelectedPosition >= childCount) {
            return;
        }
        View selectedTab = getChildAt(mSelectedPosition);
        int left = selectedTab.getLeft();
        int right = selectedTab.getRight();

        // Linear blend of the edges. With offset 0.25, the selected tab at 0..100 and the next tab
        // at 100..180, left becomes 25 and right becomes 120. The last tab has no neighbour, so
        // its own edges stay.
        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            View nextTab = getChildAt(mSelectedPosition + 1);
            left = (int) (mSelectionOffset * nextTab.getLeft() + (1.0f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTab.getRight() + (1.0f - mSelectionOffset) * right);
        }

        final int height = getHeight();
        mSelectedIndicatorPaint.setColor(getIndicatorColor());
        // The bar covers the bottom mSelectedIndicatorThickness pixels of the strip and is drawn
        // over the tabs.
        canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
    }

    /**
     * Same priority as the selected tab's text: the tab colour, then the general search colour,
     * then the colour of the selected category.
     */
    private int getIndicatorColor() {
        if (mTabColor != 0) {
            return mTabColor;
        }
        if (ClassicUtil.isGeneralSearch()) {
            return ContextCompat.getColor(getContext(), R.color.fav_text_color);
        }
        // Indices 0 to 2 map to fixed tab colours. Any other index falls back to the same colour
        // as general search.
        switch (CategoryUtil.getCategorySelectedIndex()) {
            case 0:
                return ContextCompat.getColor(getContext(), R.color.tab_carnatic_green);
            case 1:
                return ContextCompat.getColor(getContext(), R.color.tab_hindustani_red);
            case 2:
                return ContextCompat.getColor(getContext(), R.color.tab_fusion_purple);
            default:
                return ContextCompat.getColor(getContext(), R.color.fav_text_color);
        }
    }
}

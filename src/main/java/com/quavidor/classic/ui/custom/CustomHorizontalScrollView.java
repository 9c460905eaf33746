/*
 * A horizontally scrolling row of text tabs kept in step with a ViewPager. setViewPager clears the
 * inner SlidingTabStrip, adds one TextView per adapter page titled from the adapter, and registers
 * an internal page-change listener on the pager. That listener moves the strip's indicator,
 * scrolls this view toward the current tab, recolors every tab and then passes each event on to an
 * optional delegate. Tab clicks work the other way and set the pager's current item. Tab colors
 * come from three styleable attributes; when any of them is zero, colors based on the selected
 * category are used instead.
 */
package com.quavidor.classic.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.classic.R;
import com.quavidor.classic.utils.CategoryUtil;
import com.quavidor.classic.utils.ClassicUtil;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	private static final String TAG = "CustomHorizontalScrollView";

	/**
	 * Tab count of this strip alone. updateTextColor loops up to it, and the
	 * instanceof check there skips the null that getChildAt gives past the end of a strip.
	 */
	private int mTabCount = 0;

	/**
	 * Allows complete control over the colors drawn in the tab layout.
	 */
	public interface TabColorizer {

		/**
		 * @return return the color of the indicator used when {@code position} is selected.
		 */
		int getIndicatorColor(int position);

		/**
		 * @return return the color of the divider drawn to the right of {@code position}.
		 */
		int getDividerColor(int position);

	}

	/**
	 * Gap in dips kept to the left of the current tab after scrolling. At density 3.0 it becomes
	 * 72 px in the constructor.
	 */
	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 10;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 15;
	private static final int[] ATTRS = new int[]{android.R.attr.textSize, android.R.attr.textColor};

	private int tabTextColorSelected = Color.WHITE;
	/**
	 * Starts in sp and is replaced by a pixel value in the constructor and in setTextSize. For
	 * example, 15 sp at a scaled density of 2.0 gives 30 px. updateTextColor uses it as pixels.
	 */
	private int tabTextSize = TAB_VIEW_TEXT_SIZE_SP;

	private Typeface tabTypeface = null;
	private int tabTypefaceStyle = Typeface.NORMAL;

	private int mTitleOffset;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeDeligate;

	/**
	 * Set from the ClassicTab attributes, with 0 when an attribute is absent. Code below treats 0
	 * as "not set".
	 */
	private int mTabColor;
	private int mTabTextMainColor;
	private int mTabTextSecondaryColor;

	private final SlidingTabStrip mTabStrip;
	/**
	 * One LayoutParams instance with weight 1, shared by the strip and every tab view.
	 */
	private LinearLayout.LayoutParams mTabLayoutParams;

	public CustomHorizontalScrollView(Context context) {
		this(context, null);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);
		mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, metrics);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClassicTab);
		mTabColor = typedArray.getColor(R.styleable.ClassicTab_tab_color, 0);
		mTabTextMainColor = typedArray.getColor(R.styleable.ClassicTab_tab_text_main_color, 0);
		mTabTextSecondaryColor = typedArray.getColor(R.styleable.ClassicTab_tab_text_secondary_color, 0);
		mTabStrip = new SlidingTabStrip(context);
		mTabStrip.setTabColor(mTabColor);
		mTabStrip.setGravity(Gravity.CENTER);
		// The params are stored here so that populateTabStrip can reuse them for each tab.
		addView(mTabStrip, mTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
	}

	public void setTextSize(int size) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics);
	}

	/**
	 * Returns a pixel size picked by device class: 24 sp on a 10-inch tablet, 20 sp on a 7-inch
	 * tablet, otherwise 15 sp, each converted with the display metrics.
	 */
	private int getTabTextSize(Context context) {
		float tabTextSize;
		if (ClassicUtil.is10InchTablet(context))
			tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics());
		else if (ClassicUtil.is7InchTablet(context))
			tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		else
			tabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		return (int) tabTextSize;
	}

	/**
	 * Clearing the strip first keeps repeated calls from stacking duplicate tabs. A non-null pager
	 * must already have an adapter, or getCount throws.
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();

		mViewPager = viewPager;
		if (viewPager != null) {
			mTabCount = viewPager.getAdapter().getCount();
			viewPager.addOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	protected TextView createDefaultTabView(Context context, int position) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
		textView.setBackgroundResource(R.drawable.tab_strip_background);
		textView.setAllCaps(true);

		int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		textView.setGravity(Gravity.CENTER);

		// Attribute colors are used only when all three attributes are non-zero. Tab 0 starts out
		// in the selected color because the pager begins on page 0 before any page event.
		if (mTabColor != 0 && mTabTextMainColor != 0 && mTabTextSecondaryColor != 0) {
			textView.setTextSize(getTabTextSize(context));
			if (position == 0) {
				textView.setTextColor(mTabColor);
			} else {
				textView.setTextColor(mTabTextSecondaryColor);
			}
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			createInitialTabText(position, textView);
		}

		return textView;
	}

	/**
	 * A category index outside 0 to 2 leaves the TextView's default text color.
	 */
	private void createInitialTabText(int position, TextView textView) {
		// 0: Carnatic, 1: Hindustani, 2: Fusion
		switch (CategoryUtil.getCategorySelectedIndex()) {
		case 0:
			if (position == 0)
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_carnatic_green));
			else
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
			break;
		case 1:
			if (position == 0)
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_hindustani_red));
			else
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
			break;

		case 2:
			if (position == 0)
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_fusion_purple));
			else
				textView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
			break;
		}
	}

	/**
	 * Builds one tab per adapter page. All tabs share a single click listener, which finds the
	 * tab's position by identity.
	 */
	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		final TabClickListener tabClickListener = new TabClickListener();
		mTabCount = adapter.getCount();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tabView = null;

			tabView = createDefaultTabView(getContext(), i);

			if (tabView instanceof TextView) {
				tabView = (TextView) tabView;
			}

			tabView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);

			mTabStrip.addView(tabView, mTabLayoutParams);
		}
	}

	/**
	 * Precedence: the tab_color attribute first, then the general-search color, then a color for
	 * category 0 to 3. Any other category returns 0, which as an ARGB int is fully transparent.
	 */
	private int getTextColor() {
		if (mTabColor != 0) {
			return mTabColor;
		} else {
			if (ClassicUtil.isGeneralSearch()) {
				return ContextCompat.getColor(getContext(), R.color.fav_text_color);
			}

			// 0: Carnatic, 1: Hindustani, 2: Fusion, 3: Hindi Film
			switch (CategoryUtil.getCategorySelectedIndex()) {
			case 0:
				return ContextCompat.getColor(getContext(), R.color.tab_carnatic_green);

			case 1:
				return ContextCompat.getColor(getContext(), R.color.tab_hindustani_red);

			case 2:
				return ContextCompat.getColor(getContext(), R.color.tab_fusion_purple);

			case 3:
				return ContextCompat.getColor(getContext(), R.color.fav_text_color);
			}
		}
		return 0;
	}

	/**
	 * Brings the current page's tab back into view when the view is attached again.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * Scrolls so the tab's left edge plus positionOffset sits mTitleOffset from the left. For
	 * example, tab 2 at left 300 with a 72 px offset gives scrollTo(228). Tab 0 at rest gives
	 * scrollTo of its own left, with no gap.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild instanceof TextView) {
			TextView selectedTextView = (TextView) selectedChild;

			// When called from the page listener, updateTextColor runs right after and replaces
			// this color. Only the attach path keeps the selected color until the next page event.
			selectedTextView.setTextColor(tabTextColorSelected);
			if (selectedChild != null) {
				int targetScrollX = selectedChild.getLeft() + positionOffset;

				if (tabIndex > 0 || positionOffset > 0) {
					// If we're not at the first child and are mid-scroll, make sure we obey the offset
					targetScrollX -= mTitleOffset;
				}

				scrollTo(targetScrollX, 0);
			}
		}
	}

	/**
	 * Resets the size and typeface of every tab, using the same attribute test as
	 * createDefaultTabView for the size. It then makes the tab at position bold in getTextColor()
	 * and gives all other tabs main_text_color.
	 */
	public void updateTextColor(int position) {
		for (int i = 0; i < mTabCount; i++) {
			View selectedChild = mTabStrip.getChildAt(i);

			if (selectedChild instanceof TextView) {
				TextView selectedTextView = (TextView) selectedChild;

				if (mTabColor != 0 && mTabTextMainColor != 0 && mTabTextSecondaryColor != 0) {
					selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTabTextSize(selectedTextView.getContext()));
				} else {
					selectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				}

				selectedTextView.setTypeface(tabTypeface, tabTypefaceStyle);

				if (i == position) {
					selectedTextView.setTextColor(getTextColor());
					selectedTextView.setTypeface(tabTypeface, Typeface.BOLD);
				} else {
					selectedTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.main_text_color));
				}
				invalidate();
			}

		}
	}

	/**
	 * Replaces any earlier delegate. The delegate gets each pager event after the strip has
	 * handled it.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeDeligate = listener;
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Latest pager scroll state, read by onPageSelected.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			final int tabStripChildCount = mTabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}

			mTabStrip.onViewPagerPageChanged(position, positionOffset);

			View selectedTitle = mTabStrip.getChildAt(position);
			// Fraction of the current tab's width dragged so far. For example, an offset of 0.5 on
			// a 200 px tab adds 100 px, so the row glides along with the page.
			int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

			scrollToTab(position, extraOffset);

			updateTextColor(position);

			if (mViewPagerPageChangeDeligate != null) {
				mViewPagerPageChangeDeligate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;

			if (mViewPagerPageChangeDeligate != null) {
				mViewPagerPageChangeDeligate.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Outside the idle state, onPageScrolled is still running and already updates the
			// strip. Handling the selection only when idle avoids a jump mid-animation.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
				updateTextColor(position);
			}

			if (mViewPagerPageChangeDeligate != null) {
				mViewPagerPageChangeDeligate.onPageSelected(position);
			}
		}
	}

	/**
	 * setCurrentItem makes the pager send its own callbacks, which update the indicator and
	 * colors. The click handler does not recolor tabs itself.
	 */
	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

}

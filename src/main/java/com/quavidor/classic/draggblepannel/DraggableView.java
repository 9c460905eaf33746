/*
 * A ViewDragHelper moves the top view, and every position change flows through mDragLeft and
 * mDragTop into layoutChildren or layoutBottomView and then applyTransformation. There the
 * Transformer scales and places the player, and both alphas and the listener offsets are updated.
 * A move ends in onSettled, reached either directly or through the helper going idle, which
 * commits mTargetState to mState and tells the listener. Touches reach the helper through the
 * intercept and touch hooks, which lock each drag to one axis.
 */
package com.quavidor.classic.draggblepannel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.quavidor.classic.draggblepannel.transformer.Transformer;
import com.quavidor.classic.draggblepannel.transformer.TransformerFactory;

/**
 * A video panel with two children: the first is the top view (the player), the second the bottom
 * view (the list under it). The top view can be dragged down to a small player in the bottom right
 * corner (minimised) and back up (maximised); the minimised player closes when it is dragged off
 * to the left or right. The bottom view fades out and is hidden while the panel is minimised, and
 * touches beside the small player go to the views beneath this panel.
 * <p>
 * The top view is {@link #setTopViewHeight(int) topViewHeight} high (16:9 of the width until it is
 * set) and as wide as this view; the bottom view takes the rest of the height below it.
 */
public class DraggableView extends RelativeLayout {

    /**
     * Closed states cannot be dragged, because tryCaptureView only grabs the top view while it is
     * maximised or minimised.
     */
    private static final int STATE_MAXIMIZED = 0;
    private static final int STATE_MINIMIZED = 1;
    private static final int STATE_CLOSED_TO_LEFT = 2;
    private static final int STATE_CLOSED_TO_RIGHT = 3;

    /**
     * The axis a drag is locked to, chosen on its first clamp call and cleared on every down and
     * every settle.
     */
    private static final int AXIS_NONE = 0;
    private static final int AXIS_VERTICAL = 1;
    private static final int AXIS_HORIZONTAL = 2;

    /**
     * The minimised player is half as wide and half as high as the maximised one.
     */
    private static final float SCALE_FACTOR = 2f;
    /**
     * Gap kept to the right and below the minimised player, in dips; at density 3 it is 24 px.
     */
    private static final int MARGIN_DP = 8;
    /**
     * A minimised player released more than this part of the width away from its place closes.
     */
    private static final float CLOSE_THRESHOLD = 0.25f;
    /**
     * A player released lower than half way minimises, otherwise it maximises (unless flung).
     */
    private static final float MINIMIZE_THRESHOLD = 0.5f;

    private View mTopView;
    private View mBottomView;
    private ViewDragHelper mDragHelper;
    private Transformer mTransformer;
    private DraggableListener mDraggableListener;
    private int mTopViewHeight;
    private int mState = STATE_MAXIMIZED;
    /**
     * The state the current settle animation ends in.
     */
    private int mTargetState = STATE_MAXIMIZED;
    /**
     * The top view's left and top edges; layout reads these, so they must be set before
     * layoutChildren runs.
     */
    private int mDragTop;
    private int mDragLeft;
    private int mDragAxis = AXIS_NONE;
    private float mDownX;
    private float mDownY;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * -1 is never a real offset, so the first applyTransformation always reports both offsets to
     * the listener.
     */
    private float mLastVerticalOffset = -1f;
    private float mLastHorizontalOffset = -1f;
    private int mTouchSlop;
    private float mMinFlingVelocity;
    private final Rect mHitRect = new Rect();

    /**
     * Steps a settle animation once per frame until the top view arrives.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // continueSettling returns false once the view has arrived; the helper has then gone
            // idle, and onViewDragStateChanged calls onSettled.
            if (mDragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(DraggableView.this, this);
            }
        }
    };

    public DraggableView(Context context) {
        super(context);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        // Sensitivity 1 keeps the platform touch slop as the distance that starts a drag.
        mDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first two children make up the panel; any further children are measured
        // normally and laid out at the top-left corner.
        mTopView = getChildAt(0);
        mBottomView = getChildAt(1);
        if (mTopView != null) {
            int margin = Math.round(MARGIN_DP * getResources().getDisplayMetrics().density);
            mTransformer = new TransformerFactory().getTransformer(false, mTopView, this);
            mTransformer.setXScaleFactor(SCALE_FACTOR);
            mTransformer.setYScaleFactor(SCALE_FACTOR);
            mTransformer.setMarginRight(margin);
            mTransformer.setMarginBottom(margin);
        }
    }

    public void setDraggableListener(DraggableListener draggableListener) {
        mDraggableListener = draggableListener;
    }

    /**
     * Sets the height of the maximised top view, for example the full screen height in landscape.
     */
    public void setTopViewHeight(int topViewHeight) {
        mTopViewHeight = topViewHeight;
        // The new height changes the slot, so measurement, layout and the minimised place are all
        // worked out again.
        requestLayout();
    }

    public boolean isMaximized() {
        return mState == STATE_MAXIMIZED;
    }

    /**
     * Slides the top view up to full size; DraggableListener.onMaximized follows when it arrives.
     * While this view is hidden or not laid out yet, the change is made at once.
     */
    public void maximize() {
        moveTo(STATE_MAXIMIZED, true);
    }

    /**
     * Slides the top view down to the small player; DraggableListener.onMinimized follows.
     */
    public void minimize() {
        moveTo(STATE_MINIMIZED, true);
    }

    /**
     * Moves the top view out to the left at once and calls DraggableListener.onClosedToLeft. The
     * caller usually hides the panel right after, so there is no animation to wait for.
     */
    public void closeToLeft() {
        moveTo(STATE_CLOSED_TO_LEFT, false);
    }

    private void moveTo(int targetState, boolean animate) {
        // Without a top view only the state changes and the listener is told.
        if (mTopView == null) {
            mTargetState = targetState;
            onSettled();
            return;
        }
        // Drops the frame step of an earlier settle; a new animation posts it again below.
        removeCallbacks(mSettleRunnable);
        // Without a laid-out, visible view there is nothing to animate, so the top view is put at
        // the target at once.
        if (!animate || !ViewCompat.isLaidOut(this) || !isShown()) {
            // abort() first ends a settle still running, which reports where that move ended.
            mDragHelper.abort();
            // Set only after abort(), so the onSettled that abort() can trigger still reports the
            // earlier target before this one applies.
            mTargetState = targetState;
            mDragAxis = AXIS_NONE;
            placeForState(targetState);
            onSettled();
            // Before the first layout there are no measured sizes; requestLayout then places the
            // views from mState.
            if (ViewCompat.isLaidOut(this)) {
                layoutChildren();
            }
            requestLayout();
            return;
        }
        mTargetState = targetState;
        mDragAxis = AXIS_NONE;
        // smoothSlideViewTo returns false when the top view is already at the target, and then the
        // move ends at once.
        if (mDragHelper.smoothSlideViewTo(mTopView, getLeftForState(targetState), getTopForState(targetState))) {
            ViewCompat.postOnAnimation(this, mSettleRunnable);
        } else {
            onSettled();
        }
    }

    /**
     * Records the end of a move. The listener hears only about changes of state.
     */
    private void onSettled() {
        int previousState = mState;
        mState = mTargetState;
        mDragAxis = AXIS_NONE;
        // Calling this twice for one move is harmless, because the second call finds no change and
        // returns.
        if (previousState == mState || mDraggableListener == null) {
            return;
        }
        switch (mState) {
            case STATE_MAXIMIZED:
                mDraggableListener.onMaximized();
                break;
            case STATE_MINIMIZED:
                mDraggableListener.onMinimized();
                break;
            case STATE_CLOSED_TO_LEFT:
                mDraggableListener.onClosedToLeft();
                break;
            case STATE_CLOSED_TO_RIGHT:
                mDraggableListener.onClosedToRight();
                break;
            default:
                break;
        }
    }

    private int getSlotHeight(int width) {
        // 16:9 of the width is used when no height is set: a 1080 px wide view gives 1080 * 9 / 16
        // = 607 px, rounded down.
        return mTopViewHeight > 0 ? mTopViewHeight : width * 9 / 16;
    }

    private int getMinimizedTop() {
        return Math.max(0, mTransformer.getMinimizedTop());
    }

    private int getTopForState(int state) {
        return state == STATE_MAXIMIZED ? 0 : getMinimizedTop();
    }

    private int getLeftForState(int state) {
        if (state == STATE_CLOSED_TO_LEFT) {
            // Closed places are a whole width out, so the player ends fully off screen.
            return -getWidth();
        } else if (state == STATE_CLOSED_TO_RIGHT) {
            return getWidth();
        }
        return 0;
    }

    private void placeForState(int state) {
        mDragTop = getTopForState(state);
        mDragLeft = getLeftForState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size of each spec is taken whatever its mode, so the panel fills whatever the parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (mTopView == null) {
            return;
        }
        int slotHeight = getSlotHeight(width);
        mTransformer.setViewHeight(slotHeight);
        ViewGroup.LayoutParams layoutParams = mTopView.getLayoutParams();
        // A resizing transformer sets an exact width and height; otherwise the top view fills its
        // slot.
        boolean sizedByTransformer = layoutParams.width > 0 && layoutParams.height > 0;
        int topWidth = sizedByTransformer ? layoutParams.width : width;
        int topHeight = sizedByTransformer ? layoutParams.height : slotHeight;
        mTopView.measure(MeasureSpec.makeMeasureSpec(topWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
        if (mBottomView != null) {
            // The bottom view gets the height left under the slot, for example 1920 - 607 = 1313
            // px, and never less than 0.
            mBottomView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - slotHeight), MeasureSpec.EXACTLY));
        }
        for (int i = 2; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mTopView == null) {
            return;
        }
        // While a drag or settle runs, the top view stays where the drag helper has put it.
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            // At rest the position follows mState, so after a size change a minimised player moves
            // to its new place.
            placeForState(mState);
        }
        layoutChildren();
        for (int i = 2; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void layoutChildren() {
        mTopView.layout(mDragLeft, mDragTop, mDragLeft + mTopView.getMeasuredWidth(),
                mDragTop + mTopView.getMeasuredHeight());
        layoutBottomView();
        applyTransformation();
    }

    /**
     * The bottom view hangs under the top view's slot and follows it down while minimising.
     */
    private void layoutBottomView() {
        if (mBottomView == null) {
            return;
        }
        // Uses the slot height rather than the top view's measured height, so the bottom view does
        // not move when the player is resized; its left is always 0, so sideways drags leave it in
        // place.
        int top = mDragTop + getSlotHeight(getWidth());
        mBottomView.layout(0, top, getWidth(), top + mBottomView.getMeasuredHeight());
    }

    /**
     * 0 with the top view at the top, 1 when it is at its minimised place.
     */
    private float getVerticalDragOffset() {
        int range = getMinimizedTop();
        if (range <= 0) {
            // With no drag range the offset comes from the state alone.
            return mState == STATE_MAXIMIZED ? 0f : 1f;
        }
        // With the minimised top at 1000 px, a top view dragged to 250 px gives 0.25.
        return Math.max(0f, Math.min(1f, mDragTop / (float) range));
    }

    private float getHorizontalDragOffset() {
        if (getWidth() == 0) {
            return 0f;
        }
        // Dragging 270 px sideways on a 1080 px view gives 0.25 on either side, and the player is
        // then drawn at 0.75 alpha.
        return Math.min(1f, Math.abs(mDragLeft) / (float) getWidth());
    }

    private void applyTransformation() {
        float verticalOffset = getVerticalDragOffset();
        float horizontalOffset = getHorizontalDragOffset();
        mTransformer.updateScale(verticalOffset);
        mTransformer.updatePosition(verticalOffset);
        mTopView.setAlpha(1f - horizontalOffset);
        if (mBottomView != null) {
            mBottomView.setAlpha(1f - verticalOffset);
            // Hidden once fully minimised so it takes no touches, since ViewGroup only delivers
            // touches to visible children.
            mBottomView.setVisibility(verticalOffset >= 1f ? INVISIBLE : VISIBLE);
        }
        // This runs on every layout and every drag step, so the listener hears an offset only when
        // it has changed.
        if (verticalOffset != mLastVerticalOffset) {
            mLastVerticalOffset = verticalOffset;
            if (mDraggableListener != null) {
                mDraggableListener.onUpdateDragViewPosition(verticalOffset);
            }
        }
        if (horizontalOffset != mLastHorizontalOffset) {
            mLastHorizontalOffset = horizontalOffset;
            if (mDraggableListener != null) {
                mDraggableListener.onUpdateDragViewHorizontalPosition(horizontalOffset);
            }
        }
    }

    private boolean isTouchOnTopView(MotionEvent event) {
        mTopView.getHitRect(mHitRect);
        // The hit rect is in this view's coordinates and includes any scale or translation on the
        // top view, so it matches where the player is drawn.
        return mHitRect.contains((int) event.getX(), (int) event.getY());
    }

    private boolean isTap(MotionEvent event) {
        // A tap moves less than the touch slop from the down point: with a 24 px slop, moving 10
        // px across and 15 px down is 18 px, so it counts as a tap.
        return Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < mTouchSlop;
    }

    private void onTouchDown(MotionEvent event) {
        mDownX = event.getX();
        mDownY = event.getY();
        mDragAxis = AXIS_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTopView == null || !isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
        }
        // Stored before the helper sees the event, because the helper's clamp calls read it
        // through getDragAxis.
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Ends any drag the helper tracked for this gesture; nothing is intercepted on
            // release.
            mDragHelper.cancel();
            return false;
        }
        // While maximised, a drag is intercepted only once it passes the slop vertically, because
        // the horizontal drag range is 0 then.
        boolean intercept = mDragHelper.shouldInterceptTouchEvent(event);
        // The small player takes every touch on it: a tap maximises it instead of reaching the
        // video.
        if (action == MotionEvent.ACTION_DOWN && mState == STATE_MINIMIZED && isTouchOnTopView(event)) {
            intercept = true;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopView == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
            // Touches beside the top view go on to the screen under the panel.
            if (!isTouchOnTopView(event)) {
                // Returning false on down means this panel gets no more events from the gesture,
                // and the parent offers it to the views beneath.
                return false;
            }
        }
        mLastTouchX = event.getX();
        mLastTouchY = event.getY();
        // On down the helper captures the top view at once if tryCaptureView allows; later moves
        // go through the clamp methods and onViewPositionChanged.
        mDragHelper.processTouchEvent(event);
        // Runs after processTouchEvent has passed the release to onViewReleased, so maximize
        // replaces whatever settle that release started.
        if (action == MotionEvent.ACTION_UP && mState == STATE_MINIMIZED && isTap(event)) {
            maximize();
        }
        return true;
    }

    /**
     * The drag keeps to one axis, chosen from the first movement: sideways only for the small
     * player, vertical otherwise.
     */
    private int getDragAxis() {
        // Locked on the first call of a drag: moving 30 px across and 10 px down on the small
        // player gives a sideways drag, while any drag on the big player is vertical.
        if (mDragAxis == AXIS_NONE) {
            boolean sideways = Math.abs(mLastTouchX - mDownX) > Math.abs(mLastTouchY - mDownY);
            mDragAxis = (mState == STATE_MINIMIZED && sideways) ? AXIS_HORIZONTAL : AXIS_VERTICAL;
        }
        return mDragAxis;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the top view is ever grabbed, and never while it is out to a side.
            return child == mTopView && (mState == STATE_MAXIMIZED || mState == STATE_MINIMIZED);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets vertical movement count toward the slop, so the player can be
            // dragged down.
            return getMinimizedTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // The range is 0 while maximised, so sideways movement there never starts a drag.
            return mState == STATE_MINIMIZED ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (getDragAxis() != AXIS_HORIZONTAL) {
                // Returning the current left holds the view still on this axis.
                return child.getLeft();
            }
            return Math.max(-getWidth(), Math.min(getWidth(), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (getDragAxis() != AXIS_VERTICAL) {
                return child.getTop();
            }
            return Math.max(0, Math.min(getMinimizedTop(), top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mDragLeft = left;
            mDragTop = top;
            // No layout pass runs during a drag, so the bottom view and the transformation are
            // updated here directly.
            layoutBottomView();
            applyTransformation();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (mDragAxis == AXIS_HORIZONTAL) {
                // On a 1080 px view, a release at -300 px gives about -0.28, which is past -0.25,
                // so the player closes to the left; a fling in either direction also closes it.
                float part = mDragLeft / (float) getWidth();
                if (part < -CLOSE_THRESHOLD || xvel < -mMinFlingVelocity) {
                    mTargetState = STATE_CLOSED_TO_LEFT;
                } else if (part > CLOSE_THRESHOLD || xvel > mMinFlingVelocity) {
                    mTargetState = STATE_CLOSED_TO_RIGHT;
                } else {
                    mTargetState = STATE_MINIMIZED;
                }
            } else {
                // A fling decides first. Without one, the position decides, and a release below
                // half way minimises. A tap sets no axis, so it lands here too.
                boolean flungDown = yvel > mMinFlingVelocity;
                boolean flungUp = yvel < -mMinFlingVelocity;
                if (flungDown || (!flungUp && getVerticalDragOffset() > MINIMIZE_THRESHOLD)) {
                    mTargetState = STATE_MINIMIZED;
                } else {
                    mTargetState = STATE_MAXIMIZED;
                }
            }
            // When the view is already at the target nothing settles, and the helper going idle
            // ends the move through onSettled.
            if (mDragHelper.settleCapturedViewAt(getLeftForState(mTargetState), getTopForState(mTargetState))) {
                ViewCompat.postOnAnimation(DraggableView.this, mSettleRunnable);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // Every drag and settle ends here, which is how onSettled follows both a released
                // drag and a finished animation.
                onSettled();
            }
        }
    }
}

package com.quavidor.classic.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidor.classic.R;
import com.quavidor.classic.draggblepannel.DraggableView;

/**
 * Draggable view that does not intercept touches that land on the media progress bar in its
 * hierarchy.
 */
public class ExtendedDraggableView extends DraggableView {

    private View seekbar;

    public ExtendedDraggableView(Context context) {
        super(context);
    }

    public ExtendedDraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedDraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Let the seek bar handle touches that land on it
        seekbar = findViewById(R.id.mediacontroller_progress);
        if (seekbar != null) {
            Rect bounds = new Rect();
            seekbar.getDrawingRect(bounds);
            offsetDescendantRectToMyCoords(seekbar, bounds);
            if (bounds.contains(x, y)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}

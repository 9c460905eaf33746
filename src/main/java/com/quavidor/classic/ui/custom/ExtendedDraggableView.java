package com.quavidor.classic.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavidor.classic.R;
import com.quavidor.classic.draggblepannel.DraggableView;

/**
 * Draggable view that stops intercepting touches while a media progress bar is in its hierarchy.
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

        // Let the seek bar handle touches when it is present
        seekbar = findViewById(R.id.mediacontroller_progress);
        if (seekbar != null) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}

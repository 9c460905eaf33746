/*
 * Gives every RecyclerView item the same inset on all four sides, whatever its position.
 */
package com.quavidor.classic.ui.home;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for the home grid: half the space on every side of each item, so neighbouring
 * items end up the full space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    /**
     * @param space the gap between two items, in pixels
     */
    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Integer division drops an odd pixel: a space of 9 gives 4 per side, so neighbours sit 8
        // apart and the outer edges get 4.
        int half = mSpace / 2;
        outRect.set(half, half, half, half);
    }
}

/*
 * Stand-in for the old Android support library's RecyclerView type (not served by the registry here). The
 * slidinguppanel library only checks whether its scrollable view is one (the app's lists are AndroidX
 * RecyclerViews, so none is), and reads these members when it is.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract and inert here; the support library's RecyclerView is a concrete, working list widget.
 */
public abstract class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    public abstract Adapter getAdapter();

    public abstract LayoutManager getLayoutManager();

    public abstract int getChildLayoutPosition(View child);

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public abstract static class LayoutManager {
        public abstract int getDecoratedTop(View child);

        public abstract int getDecoratedBottom(View child);

        public abstract int getDecoratedMeasuredHeight(View child);
    }
}

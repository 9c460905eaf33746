/*
 * Behaves as the androidx LinearLayoutManager with its default vertical orientation; only the
 * separate app type is added.
 */
package com.quavidor.classic.ui.custom;

import android.content.Context;

/**
 * The app's vertical list layout manager. Screens with paged lists hold this type so that
 * LoadMoreItemRecyclerViewScrollListener can read their positions.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}

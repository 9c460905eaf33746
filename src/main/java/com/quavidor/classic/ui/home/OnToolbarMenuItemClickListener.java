/*
 * Single callback that carries one chosen category as a Categories object.
 */
package com.quavidor.classic.ui.home;

import com.quavidor.classic.model.Categories;

public interface OnToolbarMenuItemClickListener {
    void onToolbarMenuItemClicked(Categories category);
}

/*
 * Gives the host activity each category list the home screen fetches successfully.
 */
package com.quavidor.classic.ui.home;

import com.quavidor.classic.model.Categories;

import java.util.ArrayList;

public interface OnToolbarMenuItemFetchedListener {
    void onToolbarItemsFetched(ArrayList<Categories> categories);
}

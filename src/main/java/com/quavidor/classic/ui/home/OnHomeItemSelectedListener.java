/*
 * Callback the home grid adapter uses to report a tapped category and its position.
 */
package com.quavidor.classic.ui.home;

import com.quavidor.classic.model.Categories;

public interface OnHomeItemSelectedListener {

    void onHomeListItemSelected(int position, Categories category);
}

/*
 * Callback reporting a clicked tab's view and its index position.
 */
package com.quavidor.classic.interfaces;

import android.view.View;

public interface ITabClickNotifier {
    public void onTabClick(View v, int position);
}

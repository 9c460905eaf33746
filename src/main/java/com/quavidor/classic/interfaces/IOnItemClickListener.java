/*
 * Click callbacks from lists: artist items carry a position, search and instrument items carry a
 * name plus an int type, and toolbar items carry a ClassicToolBar model.
 */
package com.quavidor.classic.interfaces;

import android.view.View;

import com.quavidor.classic.model.ClassicToolBar;
import com.quavidor.classic.model.VocalData;

public interface IOnItemClickListener {

    void onArtistItemClick(View view, VocalData object, int position);
    void onSearchItemClick(View view, VocalData object, String name, int isType );
    void onInstrumentsItemClick(View view, VocalData object, String name, int isType );
    void onItemClick(ClassicToolBar toolBar);
}
